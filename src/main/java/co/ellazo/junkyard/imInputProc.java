package co.ellazo.junkyard;

/**
 * Reads the next command for an object that waits for a key.
 */
public interface imInputProc {
	imCommand readCommand(imObject obj);
}
