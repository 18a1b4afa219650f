/*
 * Contract for a cached sound: it wraps a libGDX Sound with its path and its creation and expiry
 * times, and reports whether it is expired or playing, so a cache can reuse it or purge it.
 */
package co.ellazo.junkyard;

import com.badlogic.gdx.audio.Sound;

public interface imGDXSound {
	public void touch();
	public long play(float volume);
	public long play();
	public void stop();
	public void stop(long soundId);
	public void dispose();
	public void finalize() throws Throwable;
	public boolean isExpired();
	public Sound getHandle();

	public void setHandle(Sound handle);

	public String getPath();

	public void setPath(String path);

	public long getCreated_ms();

	public void setCreated_ms(long created_ms);

	public long getExpiry_ms();

	public void setExpiry_ms(long expiry_ms);
	public boolean isPlaying();
}
