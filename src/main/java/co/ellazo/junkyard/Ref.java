package co.ellazo.junkyard;

/**
 * Holder for a value a method may replace, like a Pascal var parameter.
 */
public class Ref<T> {
	private T v;

	public Ref(T v) {
		this.v = v;
	}

	public T get() {
		return v;
	}

	public void set(T v) {
		this.v = v;
	}
}
