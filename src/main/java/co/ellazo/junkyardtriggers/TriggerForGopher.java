package co.ellazo.junkyardtriggers;

import co.ellazo.junkyard.Trigger;
import co.ellazo.junkyard.imEvent;
import co.ellazo.junkyard.imObject;
import co.ellazo.junkyard.imParamArray;

public class TriggerForGopher implements Trigger {

    @Override
    public void runTriggers(imObject obj) {
        // Each trigger runs only while processing has not been stopped by an earlier one
        if(obj.isContinueProcessing())
        triggerInstantiate(obj);
        if(obj.isContinueProcessing())
        triggerDemoWander(obj);
        if(obj.isContinueProcessing())
        triggerChased(obj);
        if(obj.isContinueProcessing())
        triggerChased2(obj);
    }

    /**
     * The "alive" variable latches this, so the bird event fires once per object; any value other
     * than "1" counts as not yet fired.
     */
    private void triggerInstantiate(imObject obj) {
        // Fire the bird event once and mark the object as alive
        if (!obj.Vars().getValue("alive").equals("1")) {
            new imEvent(obj, null, "bird", "bird", new imParamArray());
            obj.Vars().setValue("alive", "1");
        }
    }

    private void triggerDemoWander(imObject obj) {
        // Follow some random bloke if nowhere else to go.
        if (!obj.getDestination()) {
            obj.ExecCommand("follow random");
        }
    }

    private void triggerChased(imObject obj) {
        // Stops processing so that triggerChased2 cannot send a second bird event in the same pass
        // when both alignments are within range.
        if (obj.proximityOf("alignment=good") < 4) {
            new imEvent(obj, null, "bird", "bird", new imParamArray());
            obj.setContinueProcessing(false);
        }
    }

    private void triggerChased2(imObject obj) {
        if (obj.proximityOf("alignment=evil") < 4) {
            new imEvent(obj, null, "bird", "bird", new imParamArray());
            obj.setContinueProcessing(false);
        }
    }

    @Override
    public void runPollingTriggers(imObject obj) {
    }
}
