/*
 * Desktop LWJGL host that also implements the game's sound, score, sound-factory and URL
 * interfaces, and wires itself into the JunkyardTom listener when constructed. Playback and stop
 * requests go through an imGDXSoundCache built with this object as its factory. canSubmit returns
 * false, so JunkyardTom skips score and achievement posting. URLs are only printed.
 */
package co.ellazo.junkyardtomdesktop;

import co.ellazo.junkyard.L;
import co.ellazo.junkyard.SoundFactory;
import co.ellazo.junkyard.URLLauncher;
import co.ellazo.junkyard.imGDXSound;
import co.ellazo.junkyard.imGDXSoundCache;
import co.ellazo.junkyard.imScorePoster;
import co.ellazo.junkyard.imSoundProvider;
import co.ellazo.junkyardtom.JunkyardTom;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.backends.lwjgl.LwjglApplication;

public class JunkyardTomDesktopGLApp extends LwjglApplication implements imSoundProvider,imScorePoster,SoundFactory,URLLauncher {
	imGDXSoundCache sounds=null;

	public JunkyardTomDesktopGLApp(ApplicationListener listener, String title, int width, int height,
			boolean useGL2) {
		super(listener, title, width, height, useGL2);
		// The cache is created before this object registers with the listener, and the casts
		// require the listener to be a JunkyardTom.
		sounds=new imGDXSoundCache(this);
		
		((JunkyardTom)listener).setAudioProvider(this);
		((JunkyardTom)listener).setURLLauncher(this);
	}

	@Override
	public void play(String audiofile) {
		L.d("Requested playback of audio: "+audiofile);
		sounds.play(audiofile);
	}

	@Override
	public boolean canSubmit() {
		return false;
	}

	@Override
	public void postScore(int score, int level, String difficulty) {		
	}

	@Override
	public void postAchievement(String achievement) {
	}

	@Override
	public imGDXSound getSoundObject(String audiofile) {
		// SoundFactory hook: each call builds a new desktop sound, which loads its file straight
		// away.
		return new imGDXSoundDesktop(audiofile);
	}

	@Override
	public void stopAll() {
		sounds.stopAll();
	}

	@Override
	public void open(String url) {
		System.err.println("LAUNCH URL: "+url);
	}

	@Override
	public imGDXSound getIfExists(String audiofile) {
		return sounds.getIfExists(audiofile);
	}

}
