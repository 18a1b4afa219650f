/*
 * Runs one pass of behaviour rules for a single creature that hunts "hero" and good-aligned
 * objects, eats birds and treasure, and drives the map's music, score and lost state. runTriggers
 * calls the rule methods in a fixed order, and each call is made only while the object's
 * continue-processing flag is still set. Any rule that clears the flag ends the pass. The rules
 * share the object's state string ("normal", "frenzy", "frustrated", "victorius"), its vars
 * whimper, scent, chasebird and danger, and the map var oldmusic.
 */
package co.ellazo.junkyardtriggers;

import co.ellazo.junkyard.P;
import co.ellazo.junkyard.Trigger;
import co.ellazo.junkyard.imEvent;
import co.ellazo.junkyard.imObject;
import co.ellazo.junkyard.imParamArray;

public class TriggerForRufus implements Trigger {

	/**
	 * The order matters. The two frenzy rules come before the frenzy-on rules, so a frenzy started
	 * in this pass is first acted on in the next pass. Collision rules run first so that a
	 * same-alignment bump ends the pass before any catch or treasure check.
	 */
	public void runTriggers(imObject me) {

		//If continue processing is on
		if (me.isContinueProcessing()) {

			//Avoid an object that shares alignment to us
			triggerAvoidSame(me);

			//If the object is still remaining on
			if (me.isContinueProcessing()) {

				// This rule does not clear the flag. After a catch the state is "victorius", so
				// the normal-gated rules below do nothing, while rules that check no state still
				// run.
				triggerCaughtCat(me);

				if (me.isContinueProcessing()) {

					triggerFrenzyAttack(me);

					if (me.isContinueProcessing()) {

						triggerFrenzyOff(me);

						if (me.isContinueProcessing()) {

							triggerFrenzyOn1st(me);

							if (me.isContinueProcessing()) {

								triggerFrenzyOn(me);

								if (me.isContinueProcessing()) {

									triggerAttack(me);

									if (me.isContinueProcessing()) {

										triggerHungry(me);

										if (me.isContinueProcessing()) {

											triggerNotHungry(me);

											if (me.isContinueProcessing()) {

												triggerFollowGophoid(me);

												if (me.isContinueProcessing()) {

													triggerGophoidGone(me);

													if (me.isContinueProcessing()) {

														triggerGophoidClose(me);

														if (me.isContinueProcessing()) {

															triggerOnTreasure(me);

															if (me.isContinueProcessing()) {

																triggerScentCurrent(me);

																if (me.isContinueProcessing()) {

																	triggerScentOff(me);

																	if (me.isContinueProcessing()) {

																		triggerScentTrigger(me);

																		if (me.isContinueProcessing()) {

																			triggerBecomeFrustrated(me);

																			if (me.isContinueProcessing()) {

																				triggerMoveRandomNocat(me);

																				if (me.isContinueProcessing()) {

																					triggerBecomeCalm(me);

																					if (me.isContinueProcessing()) {

																						triggerFollowTargetFrustrated(me);

																						if (me.isContinueProcessing()) {

																							triggerFollowNearestFrustrated(me);

																							if (me.isContinueProcessing()) {

																								triggerFollowTargetGone(me);

																								if (me.isContinueProcessing()) {

																									triggerFollowTarget(me);

																									if (me.isContinueProcessing()) {

																										triggerFollowNearest(me);

																										if (me.isContinueProcessing()) {

																											triggerNoDangerFrenzy(me);

																											if (me.isContinueProcessing()) {

																												triggerNoDanger(me);

																												if (me.isContinueProcessing()) {

																													triggerDanger(me);
}
}
}
}
}
}
}
}
}
}
}
}
}
}
}
}
}
}
}
}
}
}
}
}
}
}
}
}
	

	    /**
	     * The polling hook does nothing; all behaviour comes from runTriggers.
	     */
	    public void runPollingTriggers(imObject me) {}

    /**
     * In "normal" state, touching an object of the same alignment issues "revoke" and ends the
     * pass. The catch and treasure collision rules are then skipped for this pass.
     */
    private void triggerAvoidSame(imObject me) {
		if (me.State().equals("normal") && me.getCollision() != null) {

			if (me.getCollision().Alignment().equals(me.Alignment())) {

				me.ExecCommand("revoke");
				me.setContinueProcessing(false);

			}

		}

	}

	/**
	 * A collision with a "hero" in state normal, catnip or on_pile loses the game. The hero gets a
	 * "caught" event, the music switches, and the state becomes "victorius", which stops this rule
	 * from firing again.
	 */
	private void triggerCaughtCat(imObject me) {
		if (me.getCollision() != null) {

			if (me.getCollision().Behaviour().equals("hero")) {

				if ((me.getCollision().State().equals("normal")) || (me.getCollision().State().equals("catnip")) || (me.getCollision().State().equals("on_pile"))) {

					new imEvent(me, null, "moved", "Gotcha!", new imParamArray());
					me.Map().setMusic(me.EvalExpr("resources.sounds.uhoh"));
					me.ExecCommand("foreach (id=@victim.id) event caught Uh oh!");
					new imEvent(me, null, "dogtaunt", "dogtaunt", new imParamArray());
					new imEvent(me, null, "hide", "hide", new imParamArray());
					me.setState("victorius");
					me.ExecCommand("set map.gamestate lost");
				}
			}
		}
	}

	/**
	 * This rule and triggerFrenzyOff test the same query with opposite conditions, and this one
	 * ends the pass when it fires. So any pass that starts in "frenzy" state ends at one of the
	 * two.
	 */
	private void triggerFrenzyAttack(imObject me) {
		if (me.State().equals("frenzy")) {
			if (me.countObjects("x=@facingx,y=@facingy,behaviour=obstruction,destroyable=true") != 0) {

				new imEvent(me, null, "frenzy_attack", "Get out of my way!", new imParamArray());
				me.ExecCommand("attack"); //Do it!
				// The score is computed as an expression and parsed back to an int, e.g. a map
				// score of 100 becomes 125.
				me.Map().setScore(P.StrToInt(me.EvalExpr("@map.score+25")));
				me.setContinueProcessing(false);
			}
		}
	}

	/**
	 * When nothing destroyable is left in the facing cell, the frenzy ends and the state returns
	 * to "normal" for the next pass.
	 */
	private void triggerFrenzyOff(imObject me) {
		if (me.State().equals("frenzy")) {
			if (me.countObjects("x=@facingx,y=@facingy,behaviour=obstruction,destroyable=true") == 0) {

				me.setState("normal");
				new imEvent(me, null, "frenzy_off", "Time to take a Bex and have a good lie down...", new imParamArray());
				me.setContinueProcessing(false);
			}
		}
	}

	/**
	 * This fires only until the "first_taunt_response" event has occurred, and it raises that
	 * event itself, so every later taunt goes to triggerFrenzyOn. It leaves the flag set. With the
	 * state now "frenzy", the normal-gated rules below skip, but triggerNoDangerFrenzy can still
	 * run in this same pass.
	 */
	private void triggerFrenzyOn1st(imObject me) {
		if (me.State().equals("normal")) {
			if (me.isAdjacentNearest()) {
				if (me.countObjects("x=@nearest.x,y=@nearest.y,behaviour=obstruction,destroyable=true") != 0) {
					if (!me.getEventOccurred("first_taunt_response")) {

						me.setState("frenzy");
						me.ExecCommand("target x=@nearest.x,y=@nearest.y,alignment=good");
						me.ExecCommand("achieve taunt_rufus");
						new imEvent(me, null, "frenzy_on", "Grrrr! I'm gonna eat you kitty...", new imParamArray());
						me.ExecCommand("foreach (id=@target.id) event first_taunt pickle!");
						new imEvent(me, null, "first_taunt_response", "gherkin!", new imParamArray());
						me.Map().setScore(P.StrToInt(me.EvalExpr("@map.score+50")));
					}
				}
			}
		}
	}

	/**
	 * This handles repeat taunts after the first one: it awards 100 points, announces a score
	 * update and ends the pass.
	 */
	private void triggerFrenzyOn(imObject me) {
		if (me.State().equals("normal")) {
			if (me.isAdjacentNearest()) {
				if (me.countObjects("x=@nearest.x,y=@nearest.y,behaviour=obstruction,destroyable=true") != 0) {
					if (me.getEventOccurred("first_taunt_response")) {

						me.setState("frenzy");
						me.Map().setScore(P.StrToInt(me.EvalExpr("@map.score+100")));
						new imEvent(me, null, "score_update", "score_update", new imParamArray());
						me.ExecCommand("target x=@nearest.x,y=@nearest.y,alignment=good");
						new imEvent(me, null, "frenzy_on", "Grrrr! I'm gonna eat you kitty...", new imParamArray());
						me.ExecCommand("foreach (id=@target.id) event taunt pickle!");
						new imEvent(me, null, "taunt_response", "gherkin!", new imParamArray());
						me.ExecCommand("error @name is at @x,@y");
						me.setContinueProcessing(false);
					}
				}
			}
		}
	}

	/**
	 * While attacking in "normal" state, each pass tries a move, adds 5 points and ends the pass.
	 */
	private void triggerAttack(imObject me) {
		if (me.State().equals("normal")) {
			if (me.Attacking()) {

				me.ExecCommand("move"); //Try to, anyway
				new imEvent(me, null, "attack", "attack", new imParamArray()); //Do it!
				me.Map().setScore(P.StrToInt(me.EvalExpr("@map.score+5")));
				me.setContinueProcessing(false);
			}
		}
	}

	/**
	 * The whimper var makes "hungry" a one-shot event. It fires once per hungry spell, and only
	 * while some treasure exists on the map.
	 */
	private void triggerHungry(imObject me) {
			if (me.isHungry()) {
				if (!me.Vars().getValue("whimper").equals("1")) {
					if (me.countObjects("behaviour=treasure") > 0) {

						new imEvent(me, null, "hungry", "hungry", new imParamArray());
						me.Vars().setValue("whimper", "1");
					}
				}
			}
	}

	/**
	 * Clearing whimper once hunger passes lets the next hungry spell raise the event again.
	 */
	private void triggerNotHungry(imObject me) {
		if (me.Vars().getValue("whimper").equals("1")) {
			if (!me.isHungry()) {
				me.Vars().setValue("whimper", "0");
			}
		}
	}

	/**
	 * A bird closer than 4 is chased only when no scent chase is active (scent below 1). Setting
	 * chasebird then blocks triggerScentTrigger.
	 */
	private void triggerFollowGophoid(imObject me) {
		if (me.proximityOf("behaviour=gophoid") < 4) {
			if (me.State().equals("normal")) {
				if (P.StrToFloat(me.Vars().getValue("scent")) < 1) {

					me.ExecCommand("follow proximity");
					me.ExecCommand("target proximity");
					new imEvent(me, null, "bird", "bird", new imParamArray());
					me.Vars().setValue("chasebird", "1");
				}
			}
		}
	}

	/**
	 * This uses "> 4" where the chase rule uses "< 4", so at a proximity of exactly 4 the
	 * chasebird flag stays as it is.
	 */
	private void triggerGophoidGone(imObject me) {
		if (me.proximityOf("behaviour=gophoid") > 4) {
			if (me.Vars().getValue("chasebird").equals("1")) {
				me.Vars().setValue("chasebird", "0");
			}
		}
	}

	/**
	 * This checks no state, so a bird within reach is eaten and removed even during a scent chase.
	 * It then ends the pass.
	 */
	private void triggerGophoidClose(imObject me) {
		if (me.proximityOf("behaviour=gophoid") < 1) {

			me.ExecCommand("follow proximity");
			me.ExecCommand("target proximity");
			me.execFeed();
			new imEvent(me, null, "eaten", "eaten", new imParamArray());
			new imEvent(me, null, "bird_eat", "bird_eat", new imParamArray());
			me.execRemoveObject(me.Proximity());
			me.Vars().setValue("chasebird", "0");
			me.setContinueProcessing(false);
		}
	}

	/**
	 * A treasure is respawned rather than removed after it is eaten, and the pass ends.
	 */
	private void triggerOnTreasure(imObject me) {
		if (me.getCollision() != null) {

			if (me.getCollision().Behaviour().equals("treasure")) {
				if (me.getCollision().Name().equals("treasure")) {

					me.execRespawnObject(me.getCollision());
					me.execFeed();
					new imEvent(me, null, "eaten", "the loot", new imParamArray());
					new imEvent(me, null, "gulp", "gulp", new imParamArray());
					me.setContinueProcessing(false);
				}
			}
		}
	}

	/**
	 * This counts scent down by one per pass while it is above 1. It runs before triggerScentOff,
	 * so the final step happens in a single pass.
	 */
	private void triggerScentCurrent(imObject me) {
		if (P.StrToFloat(me.Vars().getValue("scent")) > 1) {

			me.Vars().setValue("scent", me.EvalExpr("@var.scent-1"));
		}
	}

	/**
	 * Trace from 10: passes reduce it 10→9 … 3→2. In the next pass, 2 becomes 1 here, and then
	 * this rule sees 1 and resets it to 0, restoring the slow speed and weak attack. A good object
	 * still near can re-arm the chase below in that same pass.
	 */
	private void triggerScentOff(imObject me) {
		if (P.StrToFloat(me.Vars().getValue("scent")) > 0) {
			if (P.StrToFloat(me.Vars().getValue("scent")) < 2) {

				me.Vars().setValue("scent", "0");
				me.setIncrementX(P.StrToFloat(me.EvalExpr("0.15")));
				me.setIncrementY(P.StrToFloat(me.EvalExpr("0.15")));
				me.ExecCommand("set attack_strength 0.01"); //Wimp it up
				me.ExecCommand("target none");
			}
		}
	}

	/**
	 * This starts a chase at a good object closer than 4 when neither a scent chase nor a bird
	 * chase is running. Scent is set to 10, and the speed rises from 0.15 to 0.24.
	 */
	private void triggerScentTrigger(imObject me) {
		if (me.proximityOf("alignment=good") < 4) {
			if (P.StrToFloat(me.Vars().getValue("scent")) < 1) {
				if (P.StrToFloat(me.Vars().getValue("chasebird")) < 1) {

					me.Vars().setValue("scent", "10");
					me.setIncrementX(P.StrToFloat(me.EvalExpr("0.24")));
					me.setIncrementY(P.StrToFloat(me.EvalExpr("0.24")));
					me.ExecCommand("set attack_strength 0.02"); //Make him go faster
					me.ExecCommand("target id=@proximity.id");
					new imEvent(me, null, "growl", "growl", new imParamArray()); //Descriptive
					new imEvent(me, null, "scent", "scent", new imParamArray()); //Mechanical
				}
			}
		}
	}

	/**
	 * This becomes frustrated only when exactly one good object is on the map.
	 */
	private void triggerBecomeFrustrated(imObject me) {
		if (me.State().equals("normal")) {
			if (me.getFrustrated()) {
				if (me.countObjects("alignment=good") == 1) {

					me.setState("frustrated");
					new imEvent(me, null, "frustrated", "frustrated", new imParamArray());
					me.ExecCommand("tint 86400000 0 1.0 0.5 0.5"); //Make him reddish to show frustration
				}
			}
		}
	}

	/**
	 * With no good object on the map, the creature wanders at random.
	 */
	private void triggerMoveRandomNocat(imObject me) {
		if (me.State().equals("normal")) {
			if (me.countObjects("alignment=good") == 0) {

				me.ExecCommand("follow random");
			}
		}
	}

	/**
	 * This is the only way out of "frustrated" state: the state returns to "normal" once
	 * getFrustrated is false.
	 */
	private void triggerBecomeCalm(imObject me) {
		if (me.State().equals("frustrated")) {
			if (!me.getFrustrated()) {

				me.setState("normal");
			}
		}
	}

	/**
	 * While frustrated, the creature wanders instead of chasing, whether or not it currently has a
	 * target.
	 */
	private void triggerFollowTargetFrustrated(imObject me) {
		if (me.State().equals("frustrated")) {
			if (me.getFollowing()) {
				if (me.X() != me.Target().X() || me.Y() != me.Target().Y()) {

					me.ExecCommand("follow random");
				}
			}
		}
	}

	private void triggerFollowNearestFrustrated(imObject me) {
		if (me.State().equals("frustrated")) {
			if (!me.getFollowing()) {

				me.ExecCommand("follow random");
			}
		}
	}

	/**
	 * This drops a target that has left "normal" state. It runs before triggerFollowTarget in the
	 * same pass.
	 */
	private void triggerFollowTargetGone(imObject me) {
		if (me.State().equals("normal")) {
			if (me.getFollowing()) {
				if (!me.Target().State().equals("normal")) {

					me.ExecCommand("target none");
				}
			}
		}
	}

	/**
	 * The creature follows its target only while their positions differ.
	 */
	private void triggerFollowTarget(imObject me) {
		if (me.State().equals("normal")) {
			if (me.getFollowing()) {
				if (me.X() != me.Target().X() || me.Y() != me.Target().Y()) {

					me.ExecCommand("follow target");
				}
			}
		}
	}

	private void triggerFollowNearest(imObject me) {
		if (me.State().equals("normal")) {
			if (!me.getFollowing()) {

				me.ExecCommand("follow nearest");
			}
		}
	}

	/**
	 * Leaving danger while in frenzy restores the saved music without granting the escape
	 * achievement.
	 */
	private void triggerNoDangerFrenzy(imObject me) {
		if (me.State().equals("frenzy")) {
			if (me.Vars().getValue("danger").equals("1")) {

				me.Vars().setValue("danger", "0");
				me.Map().setMusic(me.EvalExpr("@map.var.oldmusic"));
			}
		}
	}

	/**
	 * Once no good object is within 1, the saved music is restored and "escaped_rufus" is granted.
	 * This runs before triggerDanger in the same pass.
	 */
	private void triggerNoDanger(imObject me) {
		if (me.proximityOf("alignment=good") > 1) {
			if (me.Vars().getValue("danger").equals("1")) {

				me.Vars().setValue("danger", "0");
				me.Map().setMusic(me.EvalExpr("@map.var.oldmusic"));
				me.ExecCommand("achieve escaped_rufus");
			}
		}
	}

	/**
	 * The music is saved only when the current track is not the danger track, so oldmusic never
	 * holds the danger track itself.
	 */
	private void triggerDanger(imObject me) {
		if (me.proximityOf("alignment=good") < 2) {
			if (me.State().equals("normal")) {
				if (!me.Vars().getValue("danger").equals("1")) {
					if (me.Eval("map.music ne \"resources.sounds.danger\"")) {

						me.Vars().setValue("danger", "1");
						me.Map().Vars().setValue("oldmusic", me.EvalExpr("@map.music"));
						me.Map().setMusic(me.EvalExpr("resources.sounds.danger"));
					}
				}
			}
		}
	}
}
