package co.ellazo.junkyard;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

import java.util.HashMap;
import java.util.Map;

/**
 * User settings. Every time a setting is created or altered it is written to the
 * preference store, so it can be read back at will in the program.
 */
public class imUserVars
{
    private HashMap<String, String> var;
    
    /**
     * Instantiates the variables by reading them from the preference store
     */
    public imUserVars()
    {
        loadUserVars();
    }
    
    /**
     * Loads all the user variables from the preference store
     */
    public void loadUserVars()
    {
        // The map is replaced before reading, so a failed read leaves it empty rather than stale.
        var = new HashMap<>();

        try
        {
            Preferences prefs = Gdx.app.getPreferences("user");
            Map<String, ?> map = prefs.get();
            for (String key : map.keySet())
            {
                String value = prefs.getString(key);
                var.put(key, value);
            }
        }
        catch (Exception ignored) {}
    }
    
    public void saveUserVars()
    {
        // Writes every held key on each save and flushes right away.
        Preferences prefs = Gdx.app.getPreferences("user");
       
        for (String key : var.keySet())
        {
            prefs.putString(key, var.get(key));
        }

        prefs.flush();
    }
    
    public void setValue(String key, String value)
    {
        var.put(key, value);
        
        saveUserVars();
    }
    
    public String getValue(String key)
    {
        // Reloads on every call so the value reflects the stored state.
        loadUserVars();
        return var.get(key);
    }
    
    public void resetPrefix(String prefix, String val)
    {
        loadUserVars();
        // Changes only keys already stored. Replacing values does not alter the key set, so it is
        // allowed during this loop.
        for (String key : var.keySet())
        {
            if (key.startsWith(prefix)) var.put(key, val);
        }
        saveUserVars();
    }
    
}
