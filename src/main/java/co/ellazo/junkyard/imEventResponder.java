package co.ellazo.junkyard;

/**
 * Receives the events a map dispatches.
 */
public interface imEventResponder {
	void imEventHandler(imEvent event);
}
