/*
 * Holds a key character together with an integer X and Y, each readable and settable.
 */
package co.ellazo.junkyard;

public class imKey {
	private char key = 0;
	private int X = 0;
	private int Y = 0;
	
	public imKey(char key) {
		this.key = key;	
	}
	public char Key() {
		return key;
	}
	public void setKey(char key) {
		this.key = key;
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
}
