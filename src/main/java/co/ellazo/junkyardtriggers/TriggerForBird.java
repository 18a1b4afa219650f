package co.ellazo.junkyardtriggers;

import co.ellazo.junkyard.Trigger;
import co.ellazo.junkyard.imEvent;
import co.ellazo.junkyard.imObject;
import co.ellazo.junkyard.imParamArray;

/**
 * Bird triggers run in order. Any step that clears continueProcessing skips the rest of this pass.
 */
public class TriggerForBird implements Trigger {

	@Override
	public void runTriggers(imObject menus) {
	
		// check that we are still running, and that the original one wasn't killed off by 
		// some previous script.
		if (menus.isContinueProcessing()) { 
			triggerBirdHunter(menus);
		} else return;
			
		if (menus.isContinueProcessing()) {
			triggerInstantiate(menus);
		} else return;
		
		if (menus.isContinueProcessing()) { 
			triggerDemoWander(menus);
		} else return;
		
		if (menus.isContinueProcessing()) { 
			triggerChased(menus);
		} else return;		

		if (menus.isContinueProcessing()) { 
			triggerChased2(menus);
		} else return;		
	}
		
	private void triggerBirdHunter(imObject menus) {
		if (menus.Map().hasAchievement(menus, "bird_hunter")) {
			// no need to execute...
		} else if (menus.proximityOf("alignment=good")<2) {
			menus.ExecCommand("achieve bird_hunter");
		}
	}
	private void triggerInstantiate(imObject menus) {
		// An "alive" var that isn't "1" means the first pass. The bird event is then sent once and
		// alive is marked.
		if (!menus.Vars().getValue("alive").equals("1")) {
			new imEvent(menus,null,"bird","bird",new imParamArray());
			menus.Vars().setValue("alive", "1");
		}
		
	}
	private void triggerDemoWander(imObject menus) {
		// The bird wanders randomly whenever it has no destination.
		if (menus.getDestination()==false) {
			menus.ExecCommand("follow random");					
		} 
	}
	private void triggerChased(imObject menus) {
		// cat proximity
		if (menus.proximityOf("alignment=good")<4) {
			new imEvent(menus,null,"bird","bird",new imParamArray());
			menus.setContinueProcessing(false);
		}
	}
	private void triggerChased2(imObject menus) {
		// dog proximity
		if (menus.proximityOf("alignment=evil")<4) {
			new imEvent(menus,null,"bird","bird",new imParamArray());
			menus.setContinueProcessing(false);
		}
	}
	
	@Override
	public void runPollingTriggers(imObject menus) {
		
	}

}
