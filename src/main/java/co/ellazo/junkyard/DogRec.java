package co.ellazo.junkyard;

/**
 * A dog's name (its config file without ".xml") and its cost against a level's budget.
 */
public class DogRec {
	private String name;
	private int cost;

	public DogRec(String name, int cost) {
		this.name = name;
		this.cost = cost;
	}
	public String getName() {
		return name;
	}
	public int getCost() {
		return cost;
	}
}
