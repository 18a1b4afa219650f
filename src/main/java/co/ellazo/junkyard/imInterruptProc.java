package co.ellazo.junkyard;

/**
 * Interrupt hook of a map; nothing sets or calls it.
 */
public interface imInterruptProc {
}
