package co.ellazo.junkyardtriggers;

import co.ellazo.junkyard.Trigger;
import co.ellazo.junkyard.imEvent;
import co.ellazo.junkyard.imObject;
import co.ellazo.junkyard.imParamArray;

/**
 * Trigger chain for the hero. TriggerForTom2 and TriggerForTom3 run the same chain; what differs
 * between the cats (states, moves, sprites, sounds) lives in their XML files.
 */
public class TriggerForTom implements Trigger {
	// Names of the objects picked up as powerups; a bought powerup's name is one of them too.
	private static final String POWERUPS=" 1up coin flute umbrella spot catnip ";

	public void runTriggers(imObject o) {
		// Order matters: the square just reached (exit, food, powerups, teleport, pile) is dealt
		// with before the next step is taken. The exit and the hail mary end the pass.
		if (o.isContinueProcessing()==true) triggerOnExit(o);
		if (o.isContinueProcessing()==true) triggerOnTreasure(o);
		if (o.isContinueProcessing()==true) triggerOnPowerup(o);
		if (o.isContinueProcessing()==true) triggerBoughtPowerup(o);
		if (o.isContinueProcessing()==true) triggerOnTeleport(o);
		if (o.isContinueProcessing()==true) triggerOnPile(o);
		if (o.isContinueProcessing()==true) triggerOffPile(o);
		if (o.isContinueProcessing()==true) triggerHailMary(o);
		if (o.isContinueProcessing()==true) triggerDemoWander(o);
		if (o.isContinueProcessing()==true) triggerWalk(o);
	}

	/**
	 * Run by the map while the hero is idle.
	 */
	public void runPollingTriggers(imObject o) {
		// A pile the dogs tear down under an idle hero leaves him "normal" again.
		if (o.isContinueProcessing()==true) triggerOffPile(o);
		if (o.isContinueProcessing()==true) triggerDemoWander(o);
	}

	private void triggerOnExit(imObject o) {
		// An open exit: he escapes and the level is won.
		if ((o.getCollision()!=null) && o.getCollision().Behaviour().equals("exit") && o.getCollision().State().equals("open")) {
			o.setState("escaped");
			new imEvent(o, null, "escaped", "escaped", new imParamArray());
			// Escaping the first two boss levels unlocks the other cats. "achieve" is ignored in
			// attract mode.
			if (o.Map().Level().equals("10")) o.ExecCommand("achieve unlock_house_cat");
			if (o.Map().Level().equals("20")) o.ExecCommand("achieve unlock_tom_cat");
			o.ExecCommand("set map.gamestate won");
			o.setContinueProcessing(false);
		}
	}

	private void triggerOnTreasure(imObject o) {
		// "remove" counts the food and raises treasure_remove, which blanks it in the map.
		if ((o.getCollision()!=null) && o.getCollision().Behaviour().equals("treasure")) {
			o.ExecCommand("remove victim.id");
			o.execFeed();
			o.ExecCommand("set map.score @map.score+100");
			new imEvent(o, null, "eaten", "the loot", new imParamArray());
		}
	}

	private void triggerOnPowerup(imObject o) {
		// A powerup (or catnip) lying on the map is picked up.
		if ((o.getCollision()!=null) && POWERUPS.contains(" "+o.getCollision().Name()+" ")) {
			String name=o.getCollision().Name();
			o.ExecCommand("remove victim.id");
			usePowerup(o, name);
		}
	}

	private void triggerBoughtPowerup(imObject o) {
		// imGDXMap.buyPowerup leaves the bought object's name in the map var "powerup". It is
		// cleared before use, so it works once.
		String name=o.Map().Vars().getValue("powerup");
		if (name.equals("")==false) {
			o.Map().Vars().setValue("powerup", "");
			usePowerup(o, name);
		}
	}

	private void usePowerup(imObject o, String name) {
		if (name.equals("1up")) o.ExecCommand("set map.lives @map.lives+1");
		if (name.equals("coin")) o.ExecCommand("set map.credit @map.credit+1");
		// The flute puts the dogs to sleep; Spot holds them off for a shorter while.
		if (name.equals("flute")) o.ExecCommand("sleep alignment=evil 10000");
		if (name.equals("spot")) o.ExecCommand("sleep alignment=evil 5000");
		// The umbrella carries him past some levels.
		if (name.equals("umbrella")) o.ExecCommand("skip");
		if (name.equals("catnip")) o.setState("catnip");
		// An XML element name cannot start with a digit, hence the prefix (powerup_1up).
		new imEvent(o, null, "powerup_"+name, name, new imParamArray());
	}

	private void triggerOnTeleport(imObject o) {
		// teleport() itself refuses the pad he arrived on, and a pad that is not his destination.
		if ((o.getCollision()!=null) && o.getCollision().Behaviour().equals("teleport")) {
			o.ExecCommand("teleport");
		}
	}

	private void triggerOnPile(imObject o) {
		// On a trash pile the dogs have to dig him out.
		if (o.State().equals("normal") && o.pilePoints()>0) {
			o.setState("on_pile");
			new imEvent(o, null, "pile_on", "pile_on", new imParamArray());
		}
	}

	private void triggerOffPile(imObject o) {
		if (o.State().equals("on_pile") && o.pilePoints()==0) {
			o.setState("normal");
			new imEvent(o, null, "pile_off", "pile_off", new imParamArray());
		}
	}

	private void triggerHailMary(imObject o) {
		// Boxed in on a pile, a move becomes a jump of two squares, or a "failmary" that drops
		// the destination.
		if (o.pilePoints()>0 && o.getDestination() && o.isBlocked()) {
			o.ExecCommand("hailmary");
			o.setContinueProcessing(false);
		}
	}

	private void triggerDemoWander(imObject o) {
		// In attract mode readkey sends him to a random neutral object.
		if (o.Map().isDemoMode() && o.getDestination()==false) {
			o.ExecCommand("readkey");
		}
	}

	private void triggerWalk(imObject o) {
		// The destination comes from a click (GameScreen.movePlayerBasedOnTouch) or readkey.
		if (o.getDestination()) {
			o.ExecCommand("follow destination");
		}
	}
}
