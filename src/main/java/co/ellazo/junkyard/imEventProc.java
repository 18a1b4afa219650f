package co.ellazo.junkyard;

/**
 * Event hook of a map; nothing sets or calls it.
 */
public interface imEventProc {
}
