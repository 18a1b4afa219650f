package co.ellazo.junkyard;

/**
 * Answers object searches for a map. Each call matches the map's current objects afresh and
 * returns a new list the caller may change: criteria can test positions and other values that
 * change without notice, so no result is kept and clear/refresh have nothing to drop.
 */
public class ObjectMatchCache {
	private imMap owner;

	public ObjectMatchCache(imMap owner) {
		this.owner = owner;
	}

	/**
	 * The owner's objects that Match the criteria, in list order.
	 */
	public imObjectArray getMatch(String criteria) {
		imObjectArray result = new imObjectArray();
		for (imObject o : owner.Objects()) {
			if (o.Match(criteria))
				result.add(o);
		}
		return result;
	}

	public void clear() {
	}

	public void refresh() {
	}
}
