/*
 * Fixes imGenStack's element type to Boolean; one constructor passes another stack up.
 */
package co.ellazo.junkyard;

/**
 * Stack of booleans.
 */
public class imBooleanStack extends imGenStack<Boolean> {
	public imBooleanStack() {
	}

	public imBooleanStack(imBooleanStack thing) {
		super(thing);
	}
}
