package co.ellazo.junkyard;

/**
 * Makes the platform's sound object for a sound file.
 */
public interface SoundFactory {
	imGDXSound getSoundObject(String path);
}
