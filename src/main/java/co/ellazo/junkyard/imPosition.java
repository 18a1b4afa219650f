/*
 * Mutable square and facing character; each setter stores its argument unchecked, so any int or
 * char is accepted.
 */
package co.ellazo.junkyard;

/**
 * A map square with an orientation; 0,0 and 'N' until set.
 */
public class imPosition {
	private int X = 0;
	private int Y = 0;
	private char orientation = 'N';

	public imPosition() {
	}

	/**
	 * Orientation keeps its default 'N' when only coordinates are given.
	 */
	public imPosition(int x, int y) {
		X = x;
		Y = y;
	}
	public int X() {
		return X;
	}
	public void setX(int x) {
		X = x;
	}
	public int Y() {
		return Y;
	}
	public void setY(int y) {
		Y = y;
	}
	public char Orientation() {
		return orientation;
	}
	public void setOrientation(char orientation) {
		this.orientation = orientation;
	}
}
