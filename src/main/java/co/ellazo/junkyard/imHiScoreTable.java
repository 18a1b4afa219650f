/*
 * Keeps at most ten scores sorted highest first and stores them in the libGDX Preferences named
 * hiscore. Construction loads the saved scores, or a built-in list when none are saved or reading
 * fails. Every add sorts and trims, and saveToFile writes entries under 1-based scores.N keys.
 */
package co.ellazo.junkyard;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

import java.util.ArrayList;
import java.util.Collections;

public class imHiScoreTable extends ArrayList<imGameScore> {
 
	private static final long serialVersionUID = 1270364613799079323L;

	public void sort() {
		 Collections.sort(this);
	}
	public imHiScoreTable() {
		loadFromFile();
	}
	private void loadDummyScores() {
		add(new imGameScore("Grumpy",100,10000,4,"easy"));
		add(new imGameScore("Pokey",83,9000,4,"easy"));
		add(new imGameScore("Tom",74,8000,3,"easy"));
		add(new imGameScore("Morris",64,7000,3,"easy"));
		add(new imGameScore("Mittens",31,6000,3,"easy"));
		add(new imGameScore("Roomba",19,5000,2,"easy"));
		add(new imGameScore("Yogi",11,4000,2,"easy"));
		add(new imGameScore("Maurice",5,2000,1,"easy"));
		add(new imGameScore("Earl",2,500,1,"easy"));
		add(new imGameScore("Garfield",1,50,0,"easy"));
	}
	
	public void addTrimmed(imGameScore score) {
		super.add(score);
		sort();
		while (this.size()>10) remove(10);
	}
	/**
	 * Appends, sorts, drops everything past index 9, then reports whether the new score survived.
	 * The sort is stable, so a score tying the tenth entry lands after it and is dropped, e.g.
	 * adding 50 to a full table whose lowest is 50 returns false.
	 */
	public boolean add(imGameScore score) {
		super.add(score);
		sort();
		while (this.size()>10) remove(10);
		return contains(score);
	}
	public void saveToFile() {
		
		Preferences prefs = Gdx.app.getPreferences("hiscore");

		for (int x=0;x<this.size();x++) {
			imGameScore score = this.get(x);
			String prefix = "scores";
			String index = Integer.toString(x+1);
			prefs.putString(prefix+"."+index+".player", score.getPlayer());
			prefs.putInteger(prefix+"."+index+".level", score.getLevel());
			prefs.putInteger(prefix+"."+index+".score", score.getScore());
			prefs.putInteger(prefix+"."+index+".ac", score.getAchievements());
			prefs.putString(prefix+"."+index+".difficulty", score.getDifficulty());
		}
		L.d(prefs.toString());
		prefs.flush();
	
	}
	public void loadFromFile() {
		try {
			Preferences prefs = Gdx.app.getPreferences("hiscore");
			String firstPlayer=prefs.getString("scores.1.player"); 
			// An empty first name counts as no saved table; otherwise ten slots are read, and
			// libGDX gives empty strings and zeros for missing keys.
			if (firstPlayer.length()==0) { this.loadDummyScores(); return;}
			this.clear();
			for (int x=0;x<10;x++) {
				String prefix = "scores";
				String index = Integer.toString(x+1);
				String player = prefs.getString(prefix+"."+index+".player");
				String difficulty = prefs.getString(prefix+"."+index+".difficulty");
				int level = prefs.getInteger(prefix+"."+index+".level");
				int score = prefs.getInteger(prefix+"."+index+".score");
				int ac = prefs.getInteger(prefix+"."+index+".ac");
				if ((difficulty == null) || (difficulty.equals(""))) difficulty="easy";
				L.d(index+": "+player);
				add(new imGameScore(player,level, score, ac, difficulty));
			}
			
		} catch (Exception e) {
			loadDummyScores();
		}
	}


}
