package co.ellazo.junkyard;

import java.util.Comparator;

/**
 * The objects of a map. Add() is the only place objects are numbered: IDs start at 0 and are
 * never repeated, also after removals or when an object with a higher ID was inserted directly.
 */
public class imObjectList extends imObjectArray {
	private imMap owner;
	private int nextID = 0;

	public imObjectList(imMap owner) {
		this.owner = owner;
	}

	/**
	 * Appends a new object that belongs to the owner map and has a unique ID.
	 */
	public imObject Add() {
		for (imObject o : this) {
			if (o.ID() >= nextID)
				nextID = o.ID() + 1;
		}
		imObject o = new imObject();
		o.setMap(owner);
		o.setID(nextID++);
		add(o);
		return o;
	}

	/**
	 * Stable ascending sort on imObject.getObjectScore: neutral objects first, then good, then
	 * evil, each group by ID.
	 */
	public void sort() {
		sort(new Comparator<imObject>() {
			@Override
			public int compare(imObject a, imObject b) {
				return Integer.compare(a.getObjectScore(), b.getObjectScore());
			}
		});
	}
}
