/*
 * Desktop sound wrapper that loads one internal audio file into a LibGDX Sound and tracks when it
 * was last used. Every play calls touch, which resets created_ms. isExpired and JunkyardTom's
 * isSoundAvailable therefore measure time since the last play, not since loading.
 */
package co.ellazo.junkyardtomdesktop;

import co.ellazo.junkyard.imGDXSound;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;

public class imGDXSoundDesktop implements imGDXSound {
	private Sound handle=null;
	private String path="";
	private long created_ms=System.currentTimeMillis();
	private long expiry_ms=120000; // 2 mins

	public imGDXSoundDesktop(String filepath) {
		this.path=filepath;
		// Loading happens here, so Gdx.audio must already be initialised when an instance is
		// built.
		this.handle=Gdx.audio.newSound(Gdx.files.internal(this.path));
	}

	@Override
	public void touch() {
		created_ms=System.currentTimeMillis();
	}

	@Override
	public long play(float vol) {
		touch();
		return handle.play(vol);		
	}

	@Override
	public long play() {
		touch();
		return handle.play();
	}

	@Override
	public void stop() {
		handle.stop();		
	}

	@Override
	public void stop(long soundId) {
		handle.stop(soundId);		
	}

	@Override
	public void dispose() {
		// Stops every playing instance of the sound before releasing its native resources.
		this.stop();
		handle.dispose();
	}
	@Override
	public void finalize() throws Throwable {
		this.dispose();
	}
	@Override
	public boolean isExpired() {
		// Example: if the sound was last played at 1000 ms with the default 120000 expiry, this
		// returns true only once the clock passes 121000.
		if (System.currentTimeMillis()>(created_ms+expiry_ms)) {
			return true;
		}
		return false;
	}

	@Override
	public Sound getHandle() {
		return handle;
	}

	@Override
	public void setHandle(Sound handle) {
		this.handle = handle;
	}

	@Override
	public String getPath() {
		return path;
	}

	@Override
	public void setPath(String path) {
		this.path = path;
	}

	@Override
	public long getCreated_ms() {
		return created_ms;
	}

	@Override
	public void setCreated_ms(long created_ms) {
		this.created_ms = created_ms;
	}

	@Override
	public long getExpiry_ms() {
		return expiry_ms;
	}

	@Override
	public void setExpiry_ms(long expiry_ms) {
		this.expiry_ms = expiry_ms;
	}
	@Override
	public boolean isPlaying() {
		return false;
	}

}
