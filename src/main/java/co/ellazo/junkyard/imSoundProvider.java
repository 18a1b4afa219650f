/*
 * Contract for playing, stopping and looking up sounds by key.
 */
package co.ellazo.junkyard;

public interface imSoundProvider
{
    void play(String key);
    void stopAll();
    imGDXSound getIfExists(String key);
}
