/*
 * Logic that TriggerRunner runs against an object, either directly or when polled.
 */
package co.ellazo.junkyard;

public interface Trigger {

	void runTriggers(imObject obj);

	void runPollingTriggers(imObject obj);
}
