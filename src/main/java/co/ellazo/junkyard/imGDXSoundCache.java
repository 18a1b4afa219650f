/*
 * Caches sound objects by path and creates them through a SoundFactory on a miss. A cached sound
 * that is still playing is replaced with a new one, so one key can start overlapping playbacks.
 * Each play call first purges expired entries and disposes them.
 */
package co.ellazo.junkyard;

import com.badlogic.gdx.Application.ApplicationType;
import com.badlogic.gdx.Gdx;

import java.util.HashMap;

public class imGDXSoundCache extends HashMap<String, imGDXSound> {
	SoundFactory factory;
	
	public imGDXSoundCache(SoundFactory f) {
		factory = f;
	}
	
	public imGDXSound get(String key) {
		imGDXSound snd = super.get(key);
		
		// need to reload sound if it's missing, or if the cached one is still playing
		if ( snd == null || snd.isPlaying() ) {
			L.d("[MISS] imGDXSoundCache loads resource into CACHE: " + key);
			if ( Gdx.app.getType() == ApplicationType.Android ) {
				snd = factory.getSoundObject(key);
			} else {
				snd = factory.getSoundObject(key);
			}
			// This overwrites a playing instance, so only the new one stays reachable through the
			// cache.
			put(key, snd);
		} else {
			L.d("[HIT] imGDXSoundCache returns resource from CACHE: " + key);
		}
		return snd;
	}
	
	public imGDXSound getIfExists(String key) {
		return super.get(key);
	}
	
	public void flush() {
		// Keys are collected first and removed afterwards, because removing entries while
		// iterating values would throw ConcurrentModificationException.
		TStringList s = new TStringList();
		for(imGDXSound snd : this.values() ) {
			if ( snd.isExpired() ) {
				s.add(snd.getPath());
			}
		}
		for(String key : s) {
			L.d("[EXPIRE] imGDXSoundCache PURGING from CACHE: " + key);
			imGDXSound snd = getIfExists(key);
			snd.dispose();
			this.remove(key);
		}
	}

	public void play(String key) {
		// The purge runs before the lookup, so an expired entry for this key is reloaded rather
		// than played.
		flush();
		imGDXSound snd = get(key);
		if ( snd != null ) {
			snd.play();
		}		
	}
	
	public void play(String key, float volume) {
		flush();
		imGDXSound snd = get(key);
		if ( snd != null ) {
			snd.play(volume);
		}
	}	
	
	public void stopAll() {
		for(imGDXSound snd : this.values() ) {
			if ( snd != null ) {
				snd.stop();
			}	
		}
	}
}
