/*
 * Holds one high-score entry and orders entries by score, highest first, so a sorted list puts the
 * best at index 0; toString lays an entry out as a fixed-width text row.
 */
package co.ellazo.junkyard;

public class imGameScore implements Comparable<imGameScore> {
	private int score = 0;
	private int level = 1;
	private int achievements = 0;
	private String player = "Tom";
	private String difficulty = "easy";
	
	/**
	 * Negative when this score is higher, so an ascending sort yields descending scores; equal
	 * scores compare as 0 whatever the level or name.
	 */
	public int compareTo(imGameScore other) {
		int result=0;
		if (getScore() > other.getScore())
		    result = -1;
		else if (getScore() < other.getScore())
		    result = 1;
		return result;

	}
	
	public int getScore() {
		return score;
	}
	public void setScore(int score) {
		this.score = score;
	}
	public int getLevel() {
		return level;
	}
	public void setLevel(int level) {
		this.level = level;
	}
	public imGameScore(String player, int level, int score, int achievements, String difficulty) {
		this.score = score;
		this.level = level;
		this.player = player;
		this.difficulty = difficulty;
		this.achievements = achievements;
	}
	public String getPlayer() {
		return player;
	}
	public void setPlayer(String player) {
		this.player = player;
	}
	/**
	 * Difficulty is cut to its first letter, and e, n and h become two-character codes while other
	 * letters pass through. The bar is 19-achievements dots then one ^! per achievement, e.g. 3
	 * gives 16 dots and three ^!.
	 */
	public String toString() {
		String out = "";
		String code = difficulty.substring(0, 1);
		if (code.equals("e")) code = "^6";
		if (code.equals("n")) code = "^5";
		if (code.equals("h")) code = "^1";
		
		String fill="";
		for (int i=0;i<(19-achievements);i++) fill+=".";
		for (int i=0;i<achievements;i++) fill+="^!";
		
		out = String.format("%-10s %s lvl %3d %s / %6d", player, fill, level, code, score);
		
		return out;
	}
	public String getDifficulty() {
		return difficulty;
	}
	public void setDifficulty(String difficulty) {
		this.difficulty = difficulty;
	}
	public int getAchievements() {
		return achievements;
	}
	public void setAchievements(int achievements) {
		this.achievements = achievements;
	}
}
