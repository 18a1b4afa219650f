/*
 * Reads internal text files through libGDX on first request and keeps each file's contents in a
 * static map keyed by filename; later requests return the stored string, and isLoaded reports
 * whether a file was already read.
 */
package co.ellazo.junkyard;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

import java.util.HashMap;

/**
 * Autocaching class to store the contents of internal text files in one central location.
 */
public class ConfigCache {

	private static HashMap<String, String> textfiles = null;

	public static String gettextfile(String filename) {
		if (textfiles == null) {
			textfiles = new HashMap<String, String>();
		}
		String tex = textfiles.get(filename);
		// On a miss the file is read and cached; if reading throws, nothing is stored for that
		// name.
		if (tex == null) {
			FileHandle fh = Gdx.files.internal(filename);
			tex = fh.readString();
			textfiles.put(filename, tex);
		}
		return tex;
	}

	public static boolean isLoaded(String filename) {
		if (textfiles == null) {
			textfiles = new HashMap<String, String>();
		}
		String tex = textfiles.get(filename);
		if (tex != null)
			return true;
		return false;
	}
}
