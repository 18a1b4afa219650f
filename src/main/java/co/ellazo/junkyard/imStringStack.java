/*
 * Fixes imGenStack's element type to String; one constructor passes another stack up.
 */
package co.ellazo.junkyard;

/**
 * Stack of strings.
 */
public class imStringStack extends imGenStack<String> {
	public imStringStack() {
	}

	public imStringStack(imStringStack thing) {
		super(thing);
	}
}
