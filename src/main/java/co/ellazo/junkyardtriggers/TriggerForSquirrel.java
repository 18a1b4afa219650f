package co.ellazo.junkyardtriggers;

import co.ellazo.junkyard.Trigger;
import co.ellazo.junkyard.imEvent;
import co.ellazo.junkyard.imObject;
import co.ellazo.junkyard.imParamArray;

/**
 * Trigger chain for the squirrel. Each step runs only while continue-processing is on, and the
 * chase triggers clear it.
 */
public class TriggerForSquirrel implements Trigger {
	public void runTriggers(imObject me) {

		//If continue processing is still on
		if (me.isContinueProcessing()) {

			//Award the achievement if a good character is near
			triggerSquirrelHunter(me);


			// The achievement check (under 2) runs before the chase checks (under 4), so it is
			// granted before a chase ends the pass.
			if (me.isContinueProcessing()) {
				//Instantiate our creature
				triggerInstantiate(me);

				if (me.isContinueProcessing()) {
					//If there is no destination, make one.
					triggerDemoWander(me);

					if (me.isContinueProcessing()) {
						//Stop processing if a good character is near
						triggerChased(me);

						if (me.isContinueProcessing()) {
							//Same for evil characters
							triggerChased2(me);


						}
					}
				}
			}
		}
	}
	public void runPollingTriggers(imObject me) {}
	private void triggerSquirrelHunter(imObject me) {

		if (!me.Map().hasAchievement(me, "squirrel_hunter")) {
			if (me.proximityOf("alignment=good") < 2) {
				//Give me the award for getting near a good character
				me.ExecCommand("achieve squirrel_hunter");
			}
		}
	}

private void triggerInstantiate(imObject me) {

	// "alive" latches the "squirrel" event so it is raised once.
	if (!me.Vars().getValue("alive").equals("1")) {

		new imEvent(me, null, "squirrel", "squirrel", new imParamArray());

		me.Vars().setValue("alive", "1");
	}

}

  private void triggerDemoWander(imObject me) {

    //If there's no destination
    if (!me.getDestination()) {
      // Runs before the chase checks, so wandering is still issued on passes a chase stops.
      me.ExecCommand("follow random");
    }
  }

private void triggerChased(imObject me) {
	if (me.proximityOf("alignment=good") < 4) {
        new imEvent(me, null, "squirrel", "squirrel", new imParamArray());
	    me.setContinueProcessing(false);
	}
    }

private void triggerChased2(imObject me) {
	if (me.proximityOf("alignment=evil") < 4) {
        new imEvent(me, null, "squirrel", "squirrel", new imParamArray());
	    me.setContinueProcessing(false);
	}
    }

}
