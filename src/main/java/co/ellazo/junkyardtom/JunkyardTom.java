package co.ellazo.junkyardtom;

import co.ellazo.junkyard.GameScreen;
import co.ellazo.junkyard.JunkyardController;
import co.ellazo.junkyard.TConfig;
import co.ellazo.junkyard.URLLauncher;
import co.ellazo.junkyard.imGDXSound;
import co.ellazo.junkyard.imScorePoster;
import co.ellazo.junkyard.imSoundProvider;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;

/**
 * This class extends LibGDX's Game class and is responsible for providing game callbacks from
 * the LibGDX main loop.  It will in turn send events to the game window (subclass of
 * the LGDX Screen class), which performs most of the work.  This class is mainly responsible
 * for some initialization of the platform-level dependencies, which come from the desktop
 * or platform runtime wrappers.
 */
public class JunkyardTom extends Game {
	/**
	 * Platform hooks stay null until the runtime wrapper sets them. While null, play,
	 * stopAllSounds, postScore and open do nothing.
	 */
	imSoundProvider sndp=null;
	imScorePoster poster=null;
	URLLauncher launch=null;
	private TConfig aConfig;
	
	@Override
	public void create () {
		// The game always starts on level 1. Only errors are logged from then on.
		GameScreen gs = new GameScreen(this);
		gs.setLevel(1);
		this.setScreen(gs);
		Gdx.app.setLogLevel(Application.LOG_ERROR);
	}
	
	public void setAudioProvider(imSoundProvider provider) {
		sndp = provider;		
	}
	public void play(String audiofile) {
		if (sndp!=null) sndp.play(audiofile);
	}
	public void stopAllSounds() {
		if (sndp!=null) sndp.stopAll();
	}
	
	public void setScoreProvider(imScorePoster poster) {
		this.poster = poster;		
	}
	
	public void setURLLauncher(URLLauncher url) {
		launch = url;		
	}
	
	/**
	 * A score is sent only when a poster is set and it reports canSubmit. The cont argument is not
	 * used here.
	 */
	public void postScore(JunkyardController cont, int score, int level, String difficulty) {
		if ((poster!=null)&&(poster.canSubmit())) {
			poster.postScore(score, level, difficulty);
		}
	}
	
	// each function implemented by the specific target should do the following:
	//  update the local achievement map file (so that it won't get requested again) and
	//  pass the internal achievement key to the platform implementation (internal is mapped
	//  to platform type like GameCenter).
	
	public void registerAchievement(JunkyardController cont, String achievment) {
		// look up in platform settings to determine the achievment unique ID.
		if (aConfig==null) {
			// The achievement map is loaded once, on first use by either method, and then kept.
			aConfig = new TConfig();
			aConfig.Load("config/achievement.xml");
		}
		String mappedId=aConfig.getAttributeWithDefault(achievment, "id", "");
			
		// An achievement with no id in the map is ignored: nothing is posted or stored.
		if (mappedId.length()==0) 
			return;
		if ((poster!=null)&&(poster.canSubmit())) {
			poster.postAchievement(mappedId);
		}
		// The flag is stored even when the poster can't submit, so hasAchievement still reports it
		// locally.
		cont.getWorld().setUserVar("achievement."+mappedId, "true");
	}
	
	public boolean hasAchievement(JunkyardController cont, String achievment) {
		if (aConfig==null) {
			aConfig = new TConfig();
			aConfig.Load("config/achievement.xml");
		}
		String mappedId=aConfig.getAttributeWithDefault(achievment, "id", "");
			
		if (mappedId.length()==0) 
			return false;
		String r=cont.getWorld().getUserVar("achievement."+mappedId);
		// Only the exact string "true" counts. A missing var counts as not achieved.
		if ((r!=null)&&(r.equals("true")))
			return true;
		return false;
		
	}

	public void open(String url) {
		if (launch!=null) launch.open(url);
	}

	/**
	 * Returns true when block is negative, when the sound isn't cached, or when more than block ms
	 * have passed since its created_ms stamp. For example, with block 500 and a stamp of 10000,
	 * the result is false at 10400 and true at 10501.
	 */
	public boolean isSoundAvailable(String audiofile,long block) {
		if (block<0) return true;
		// With no sound provider nothing is cached.
		if (sndp==null) return true;
		imGDXSound snd=sndp.getIfExists(audiofile);
		if (snd==null) return true;
		long last=snd.getCreated_ms();
		long epoch= System.currentTimeMillis();
		if (epoch>(last+block))	return true;
		return false;			
	}
}
