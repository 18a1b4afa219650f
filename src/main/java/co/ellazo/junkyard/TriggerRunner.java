/*
 * Maps fixed trigger names to compiled Trigger instances built once in the constructor, and
 * forwards runTriggers or runPollingTriggers for a name to the matching instance. An unknown name
 * does nothing, so callers can use hasCompiledTriggers to find out whether a name has compiled
 * code at all.
 */
package co.ellazo.junkyard;

import co.ellazo.junkyardtriggers.TriggerForBird;
import co.ellazo.junkyardtriggers.TriggerForCodger;
import co.ellazo.junkyardtriggers.TriggerForGopher;
import co.ellazo.junkyardtriggers.TriggerForLuiz;
import co.ellazo.junkyardtriggers.TriggerForMax;
import co.ellazo.junkyardtriggers.TriggerForRufus;
import co.ellazo.junkyardtriggers.TriggerForSnake;
import co.ellazo.junkyardtriggers.TriggerForSquirrel;
import co.ellazo.junkyardtriggers.TriggerForTom;
import co.ellazo.junkyardtriggers.TriggerForTom2;
import co.ellazo.junkyardtriggers.TriggerForTom3;

import java.util.HashMap;

public class TriggerRunner {
	
	/**
	 * Keys are lowercase and lookups are exact, so a caller's name must match that case.
	 */
	HashMap<String, Trigger> tmap;
	
	public TriggerRunner() {
		// load the triggers into a <name, Trigger> map for quick retrieval
		tmap = new HashMap<String, Trigger>();
		// One instance per name serves every object run under that name, so any state it holds is
		// shared between them.
		tmap.put("tom", new TriggerForTom());
		tmap.put("tom2", new TriggerForTom2());
		tmap.put("tom3", new TriggerForTom3());
		tmap.put("rufus", new TriggerForRufus());
		tmap.put("codger", new TriggerForCodger());
		tmap.put("max", new TriggerForMax());
		tmap.put("luiz", new TriggerForLuiz());
		tmap.put("gopher", new TriggerForGopher());
		tmap.put("bird", new TriggerForBird());
		tmap.put("squirrel", new TriggerForSquirrel());
		tmap.put("snake", new TriggerForSnake());		
	}
	
	public boolean hasCompiledTriggers(String name) {
		if ( tmap.get(name) != null ) {
			return true;
		}
		return false;
	}
	
	public void runTriggers(String name, imObject obj) {
		// named trigger is run against the given object
		Trigger t = tmap.get(name);
		// A name with no entry is ignored without error.
		if ( t != null ) {
			t.runTriggers(obj);
		}
	}

	public void runPollingTriggers(String name, imObject obj) {
		// named trigger is polled against the given object
		Trigger t = tmap.get(name);
		if ( t != null ) {
			t.runPollingTriggers(obj);
		}
	}
}
