package co.ellazo.junkyard;

/**
 * Opens a URL on the platform.
 */
public interface URLLauncher {
	void open(String url);
}
