/*
 * Last-in first-out stack on an ArrayList whose last element is the top; peek and pop return null
 * when empty.
 */
package co.ellazo.junkyard;

import java.util.ArrayList;

public class imGenStack<T> {
	private ArrayList<T> items = new ArrayList<T>();

	public imGenStack() {
	}

	public imGenStack(imGenStack<T> thing) {
		copy(thing);
	}

	public int size() {
		return items.size();
	}

	public T peek() {
		int i = items.size() - 1;
		if (i >= 0) {
			return items.get(i);
		} else
			return null;
	}

	public T pop() {
		T result;
		int i = items.size() - 1;
		if (i >= 0) {
			result = items.get(i);
			items.remove(i);
			return result;
		} else
			return null;
	}

	public void push(T item) {
		items.add(item);
	}

	public boolean contains(T item) {
		return items.contains(item);
	}

	public void clear() {
		items.clear();
	}

	/**
	 * Replaces this stack's contents with another's elements in the same order; the element
	 * objects are shared, not copied.
	 */
	public void copy(imGenStack<T> thing) {
		items.clear();
		for (int x = 0; x < thing.size(); x++) {
			items.add(thing.items.get(x));
		}
	}
}
