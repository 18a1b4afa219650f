package co.ellazo.junkyard;

/**
 * A command read from input: key is 'l', 'r', 'u', 'd' or 'w'.
 */
public class imCommand {
	public char key;
}
