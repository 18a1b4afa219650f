package co.ellazo.junkyardtriggers;

import co.ellazo.junkyard.Trigger;
import co.ellazo.junkyard.imObject;

// SKELETON: being written (issue 3)
public class TriggerForTom3 implements Trigger {

    @Override
    public void runTriggers(imObject obj) {
    }

    @Override
    public void runPollingTriggers(imObject obj) {
    }
}
