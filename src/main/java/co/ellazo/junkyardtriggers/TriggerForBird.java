/*
 * Per-tick script for the bird object. Five triggers run in fixed order, and each runs only while
 * the bird's continue-processing flag is still set, so a trigger that clears the flag skips the
 * rest of that pass. Together they award an achievement, fire a one-time bird event, keep the bird
 * wandering, and fire a bird event when a good- or evil-aligned object comes within 4.
 */
package co.ellazo.junkyardtriggers;

import co.ellazo.junkyard.Trigger;
import co.ellazo.junkyard.imEvent;
import co.ellazo.junkyard.imObject;
import co.ellazo.junkyard.imParamArray;

public class TriggerForBird implements Trigger {

	@Override
	public void runTriggers(imObject bird) {
	
		// check that we are still running, and that the original one wasn't killed off by 
		// some previous script.
		if (bird.isContinueProcessing()) { 
			triggerBirdHunter(bird);
		} else return;
			
		if (bird.isContinueProcessing()) {
			triggerInstantiate(bird);
		} else return;
		
		if (bird.isContinueProcessing()) { 
			triggerDemoWander(bird);
		} else return;
		
		if (bird.isContinueProcessing()) { 
			triggerChased(bird);
		} else return;		

		if (bird.isContinueProcessing()) { 
			triggerChased2(bird);
		} else return;		
	}
		
	private void triggerBirdHunter(imObject bird) {
		// Once the achievement is held nothing is executed; otherwise a good object closer than 2
		// awards it.
		if (bird.Map().hasAchievement(bird, "bird_hunter")) {
			// no need to execute...
		} else if (bird.proximityOf("alignment=good")<2) {
			bird.ExecCommand("achieve bird_hunter");
		}
	}
	private void triggerInstantiate(imObject bird) {
		// The alive variable makes this bird event fire once; after it is set to 1 this branch no
		// longer runs.
		if (!bird.Vars().getValue("alive").equals("1")) {
			new imEvent(bird,null,"bird","bird",new imParamArray());
			bird.Vars().setValue("alive", "1");
		}
		
	}
	private void triggerDemoWander(imObject bird) {
		if (bird.getDestination()==false) {
			bird.ExecCommand("follow random");					
		} 
	}
	private void triggerChased(imObject bird) {
		// cat proximity
		if (bird.proximityOf("alignment=good")<4) {
			new imEvent(bird,null,"bird","bird",new imParamArray());
			// Stopping here means the evil-proximity check below is skipped on this pass.
			bird.setContinueProcessing(false);
		}
	}
	private void triggerChased2(imObject bird) {
		// dog proximity
		if (bird.proximityOf("alignment=evil")<4) {
			new imEvent(bird,null,"bird","bird",new imParamArray());
			bird.setContinueProcessing(false);
		}
	}
	
	@Override
	public void runPollingTriggers(imObject bird) {
		
	}

}
