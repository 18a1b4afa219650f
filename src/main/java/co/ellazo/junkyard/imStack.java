package co.ellazo.junkyard;

/**
 * A stack of strings whose top is the last list element. Booleans and numbers are stored as their
 * string forms.
 */
public class imStack
{
    private TStringList fItems;
    
    /**
     * Retrieves the list of objects contained in the stack
     */
    public TStringList Items()
    {
        // Returns the internal list itself, so changes to it change the stack.
        return fItems;
    }
    
    /**
     * Sets the internal list of objects contained in the stack
     */
    public void setItems(TStringList v)
    {
        fItems = v;
    }
    
    /**
     * Constructs a new instance of a stack
     */
    public imStack()
    {
        Empty();
    }
    
    /**
     * Removes all items from the stack
     */
    public void Empty()
    {
        fItems = new TStringList();
    }
    
    /**
     * Adds a string item to the stack
     */
    public void Push(String i)
    {
        fItems.add(i);
    }
    
    /**
     * Adds a boolean to the stack as the string "true" or "false"
     */
    public void Push(Boolean i)
    {
        String v = "false";
        if (i) v = "true";
        fItems.add(v);
    }
    
    /**
     * Adds an integer to the stack as a string
     */
    public void Push(int i)
    {
        String v = Integer.toString(i);
        fItems.add(v);
    }
    
    /**
     * Adds a double to the stack as a string
     */
    public void Push(double i)
    {
        // Stores Java's double text form, so 1 becomes "1.0".
        String v = Double.toString(i);
        fItems.add(v);
    }
    
    /**
     * Returns the # of items contained in the stack
     */
    public int Count()
    {
        return fItems.size();
    }
    
    /**
     * Returns the last item pushed to the stack, doesn't remove it from the stack
     *
     * @return last item added to stack, or null if the stack is empty
     */
    public String Peek()
    {
        String result = null;
        if (Count () > 0)
        {
            result = fItems.get(fItems.size() - 1);
        }
        
        return result;
    }
    
    /**
     * Removes the last item pushed to the stack and returns it.
     */
    public String Pop()
    {
        String result = null;
        
        if (Count () > 0)
        {
            result = fItems.get(fItems.size() - 1);
            fItems.remove(fItems.size() - 1);
        }
        return result;
    }
    
    /**
     * Removes the last item pushed to the stack and returns a Boolean.
     */
    public boolean PopBoolean()
    {
        // Any top value other than "true" pops as false. An empty stack also gives false, so false
        // alone cannot tell the two apart.
        boolean result = false;
        
        if (Count () > 0)
        {
            if(fItems.get(fItems.size() - 1).equals("true"))
                result = true;
            
            fItems.remove(fItems.size() - 1);
        }
        return result;
    }
    
    /**
     * Returns the last item pushed to the stack as a boolean, without removing it.
     *
     * @return false if last item is not the string "true", or if the stack is empty.
     */
    public boolean PeekBoolean()
    {
        boolean result = false;
        if (Count () > 0)
        {
            if (fItems.get(fItems.size() - 1).equals("true"))
                result = true;
        }
        
        return result;
    }
    
    
    
    /**
     * Returns true if string is on the stack
     */
    public boolean Contains(String i)
    {
        boolean result = false;
        
        for (int x = 0; x < fItems.size(); x++)
        {
            // Matches by equals, scanning from the bottom of the stack.
            if (fItems.get(x).equals(i))
            {
                result = true;
                break;
            }
        }
        
        return result;
    }
}
