/*
 * Holds event actions in first-in, first-out order and releases them only after a wall-clock pause
 * has passed.
 */
package co.ellazo.junkyard;

import java.util.ArrayList;

public class imEventActionQueue {
	
	ArrayList<imEventAction> q = new ArrayList<imEventAction>();
	private long nextProcessTime;

	public void setNextProcessTime(long ms) {
		nextProcessTime = ms;
	}
	public long getNextProcessTime() {
		return nextProcessTime;
	}

	public boolean hasItems() {
		if ( q.size() > 0 ) {
			return true;
		} else {
			return false;
		}
	}
	
	public boolean canProcess() {
		// The comparison is strict, so pause(0) still blocks for the rest of the current
		// millisecond.
		if (  hasItems() && System.currentTimeMillis() > getNextProcessTime() ) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns null both when empty and when paused, so callers cannot tell the two cases apart.
	 */
	public imEventAction remove() {
		if ( canProcess() ) {
			return q.remove(0);
		} else {
			return null;
		}
	}

	public void add(imEventAction ea) {
		q.add(ea);
	}

	public void pause(long ms) {
		setNextProcessTime(System.currentTimeMillis() + ms);
	}

	/**
	 * Leaves the pause time as it is.
	 */
	public void empty() {
		q.clear();
	}
}
