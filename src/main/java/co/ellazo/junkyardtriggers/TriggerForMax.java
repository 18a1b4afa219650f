/*
 * Runs a fixed, ordered list of behaviour rules for one game actor each time runTriggers is called
 * with that actor. Each rule reads the object's state string, collision, proximity results, object
 * counts and string variables ("whimper", "scent", "chasebird", "danger"). It reacts by changing
 * state, issuing script commands, raising events, or updating the map's score and music. Many
 * rules end the pass with setContinueProcessing(false), so the order in runTriggers decides which
 * rule wins. The class has no fields; rules share state through the object, its Vars and the map,
 * and runPollingTriggers does nothing.
 */
package co.ellazo.junkyardtriggers;

import co.ellazo.junkyard.P;
import co.ellazo.junkyard.Trigger;
import co.ellazo.junkyard.imEvent;
import co.ellazo.junkyard.imObject;
import co.ellazo.junkyard.imParamArray;

//-------------------------------------------------------------------------
//------------------------------------------------------------TriggerForMax
//-------------------------------------------------------------------------
public class TriggerForMax implements Trigger {
//-------------------------------------------------------------------------
//---------------------------------------------------------------runTriggers
//-------------------------------------------------------------------------
	public void runTriggers(imObject o) {
		// Each rule is guarded by isContinueProcessing, so once any rule clears the flag every
		// remaining rule is skipped for this pass. triggerCaughtCat does not clear it, so after a
		// catch later rules still run. Its new state "victorius" matches no "normal", "frenzy" or
		// "frustrated" guard, but the unguarded rules (hunger, gophoid eating, treasure, scent,
		// triggerNoDanger) can still fire.
		if (o.isContinueProcessing()==true) triggerCaughtCat(o);
		if (o.isContinueProcessing()==true) triggerAvoidSame(o);
		if (o.isContinueProcessing()==true) triggerFrenzyAttack(o);
		// Runs after triggerFrenzyAttack with the opposite facing-tile test, so in frenzy at most
		// one of the two acts per pass, and both stop processing.
		if (o.isContinueProcessing()==true) triggerFrenzyOff(o);
		// The two frenzy-on rules are split on whether "first_taunt_response" has occurred, so at
		// most one fires, and each stops processing.
		if (o.isContinueProcessing()==true) triggerFrenzyOn1st(o);
		if (o.isContinueProcessing()==true) triggerFrenzyOn(o);
		if (o.isContinueProcessing()==true) triggerAttack(o);
		if (o.isContinueProcessing()==true) triggerHungry(o);	
		if (o.isContinueProcessing()==true) triggerNotHungry(o);
		if (o.isContinueProcessing()==true) triggerFollowGophoid(o);
		if (o.isContinueProcessing()==true) triggerGophoidClose(o);
		if (o.isContinueProcessing()==true) triggerOnTreasure(o);
		if (o.isContinueProcessing()==true) triggerScentCurrent(o);
		if (o.isContinueProcessing()==true) triggerScentOff(o);
		if (o.isContinueProcessing()==true) triggerScentTrigger(o);
		if (o.isContinueProcessing()==true) triggerBecomeFrustrated(o);
		if (o.isContinueProcessing()==true) triggerMoveRandomNocat(o);
		if (o.isContinueProcessing()==true) triggerBecomeCalm(o);
		if (o.isContinueProcessing()==true) triggerFollowTargetFrustrated(o);
		if (o.isContinueProcessing()==true) triggerFollowNearestFrustrated(o);
		if (o.isContinueProcessing()==true) triggerFollowTargetGone(o);
		if (o.isContinueProcessing()==true) triggerFollowTarget(o);
		if (o.isContinueProcessing()==true) triggerFollowNearest(o);
		if (o.isContinueProcessing()==true) triggerNoDangerFrenzy(o);
		if (o.isContinueProcessing()==true) triggerNoDanger(o);
		if (o.isContinueProcessing()==true) triggerDanger(o);
	}
//-------------------------------------------------------------------------
//-------------------------------------------------------triggerCaughtCat
//--Catches the hero; the game is lost
//-------------------------------------------------------------------------
	private void triggerCaughtCat(imObject o) {
		// The null check must come first because every later test dereferences the collision; only
		// a collided object whose Behaviour is "hero" counts.
		if ((o.getCollision() !=null) && (o.getCollision().Behaviour().equals("hero")==true)) {
			// The hero is caught only in one of these three states; in any other state the
			// collision is ignored here.
			if (o.getCollision().State().equals("normal")==true || o.getCollision().State().equals("catnip")==true || o.getCollision().State().equals("on_pile")==true) {
				new	imEvent(o, null, "moved", "Gotcha!", new imParamArray());
				o.Map().setMusic(o.EvalExpr("resources.sounds.uhoh"));
				o.ExecCommand("foreach (id=@victim.id) event caught Uh oh!");
				new imEvent(o, null, "dogtaunt", "dogtaunt", new imParamArray());
				new	imEvent(o, null, "hide", "hide", new imParamArray());
				// "victorius" is the exact state string; it takes the object out of every
				// state-guarded rule below.
				o.setState("victorius");
				o.ExecCommand("set map.gamestate lost");
			}
		}
	}
//-------------------------------------------------------------------------
//-------------------------------------------------------triggerAvoidSame
//--Revokes the move when colliding with an object of the same alignment
//-------------------------------------------------------------------------
	private void triggerAvoidSame(imObject o) {		
		// Only a "normal" object revokes its move; in frenzy or frustrated states same-alignment
		// collisions are not revoked by this rule.
		if (o.State().equals("normal")==true) {
			if (o.getCollision()!=null) {
				if (o.getCollision().Alignment().equals(o.Alignment())==true) {
					o.ExecCommand("revoke");
					o.setContinueProcessing(false);
				}
			}
		}
	}
//-------------------------------------------------------------------------
//-------------------------------------------------------triggerFrenzyAttack
//----Frenzy: attacks the destroyable obstruction being faced
//-------------------------------------------------------------------------
	private void triggerFrenzyAttack(imObject o) {
		if (o.State().equals("frenzy")==true) {
			// Counts destroyable obstructions on the tile the object faces; any non-zero count
			// triggers the attack.
			if (o.countObjects("x=@facingx,y=@facingy,behaviour=obstruction,destroyable=true")!=0) {
				// The state is "frenzyattack" only while the attack command and both events are
				// issued, then goes back to "frenzy" before the call returns.
				o.setState("frenzyattack");
				o.ExecCommand("attack");
				new imEvent(o, null, "moved", "moved", new imParamArray());
				new imEvent(o, null, "frenzy_attack", "frenzy_attack", new imParamArray());
				// EvalExpr returns the sum as a string that P.StrToInt parses, e.g. a score of 40
				// evaluates to "50" and is stored as 50.
				o.Map().setScore(P.StrToInt(o.EvalExpr("@map.score+10")));
				o.setState("frenzy");
				o.setContinueProcessing(false);
			}
		}
	}
//-------------------------------------------------------------------------
//-------------------------------------------------------triggerFrenzyOff 
//--Change back to normal state, ends frenzy - once nothing destroyable is faced.
//-------------------------------------------------------------------------
	private void triggerFrenzyOff(imObject o) {
		if (o.State().equals("frenzy")==true) {
			if (o.countObjects("x=@facingx,y=@facingy,behaviour=obstruction,destroyable=true")==0) {
				o.setState("normal");
				new imEvent(o, null, "frenzy_off", "Time to take a Bex and have a good lie down...", new imParamArray());
				o.setContinueProcessing(false);
			}
		}
	}
//-------------------------------------------------------------------------
//-------------------------------------------------------triggerFrenzyOn1st
//-------------------------------------------------------------------------
	private void triggerFrenzyOn1st(imObject o) {
		if (o.State().equals("normal")==true) {
			// Needs the nearest object to be adjacent and its tile to hold a destroyable
			// obstruction before a frenzy can start.
			if (o.isAdjacentNearest()==true) {
				if (o.countObjects("x=@nearest.x,y=@nearest.y,behaviour=obstruction,destroyable=true")!=0) {
					// First-time branch: unlike triggerFrenzyOn it also sends "first_taunt" and
					// grants the "taunt_max" achievement.
					if (o.getEventOccurred("first_taunt_response")==false) {
						o.setState("frenzy");
						// Targets the good-aligned object at the nearest object's position, so the
						// following "foreach (id=@target.id)" command addresses it.
						o.ExecCommand("target x=@nearest.x,y=@nearest.y,alignment=good");
						new imEvent(o, null, "frenzy_on", "Grrrr! I'm gonna eat you kitty...", new imParamArray());
						o.ExecCommand("foreach (id=@target.id) event first_taunt pickle!");
						o.ExecCommand("achieve taunt_max");
						new imEvent(o, null, "first_taunt_response", "gherkin!", new imParamArray());
						// Both frenzy-on branches add 100, e.g. a score of 250 becomes 350, and
						// raise "score_update".
						o.Map().setScore(P.StrToInt(o.EvalExpr("@map.score+100")));
						new imEvent(o, null, "score_update", "score_update", new imParamArray());
						o.setContinueProcessing(false);
					}
				}
			}
		}
	}
//-------------------------------------------------------------------------
//-------------------------------------------------------triggerFrenzyOn
//-------------------------------------------------------------------------
	private void triggerFrenzyOn(imObject o) {
		if (o.State().equals("normal")==true) {
			if (o.isAdjacentNearest()==true) {
				if (o.countObjects("x=@nearest.x,y=@nearest.y,behaviour=obstruction,destroyable=true")!=0) {
					if (o.getEventOccurred("first_taunt_response")==true) {
						o.setState("frenzy");
						// Repeat taunts give the same 100 points but no achievement, and send
						// "taunt" rather than "first_taunt".
						o.Map().setScore(P.StrToInt(o.EvalExpr("@map.score+100")));
						new imEvent(o, null, "score_update", "score_update", new imParamArray());
						o.ExecCommand("target x=@nearest.x,y=@nearest.y,alignment=good");
						new imEvent(o, null, "frenzy_on", "Grrrr! I'm gonna eat you kitty...", new imParamArray());
						o.ExecCommand("foreach (id=@target.id) event taunt pickle!");
						new imEvent(o, null, "taunt_response", "gherkin!", new imParamArray());
						o.ExecCommand("error @name is at @x,@y");
						o.setContinueProcessing(false);
					}
				}
			}
		}
	}
//-------------------------------------------------------------------------
//-------------------------------------------------------triggerAttack
//-------------------------------------------------------------------------
	private void triggerAttack(imObject o) {
		// Only a "normal" object that is attacking scores here; frenzy attacks are handled above.
		if (o.State().equals("normal")) {
			if (o.Attacking()) {
				// The events are created while the state reads "attack"; restoring "normal"
				// afterwards keeps the object matching the normal-state guards on the next pass.
				o.setState("attack");
				new imEvent(o, null, "moved", "moved", new imParamArray());
				new imEvent(o, null, "attack", "attack", new imParamArray());				
				// An ordinary attack adds 5, against 10 for a frenzy attack and 100 for starting a
				// frenzy.
				o.Map().setScore(P.StrToInt(o.EvalExpr("@map.score+5")));
				o.setState("normal");
				o.setContinueProcessing(false);
			}
		}
	}
//-------------------------------------------------------------------------
//-------------------------------------------------------triggerHungry
//--raises the hungry event once while treasure remains
//-------------------------------------------------------------------------
	private void triggerHungry(imObject o) {
		// The "whimper" variable acts as a latch: "hungry" is raised once and not again until
		// triggerNotHungry resets it to "0". It also needs at least one treasure object left on
		// the map.
		if (o.isHungry()==true && !(o.Vars().getValue("whimper").equals("1")) && o.countObjects("behaviour=treasure")>0) {
			new imEvent(o, null, "hungry", "hungry", new imParamArray());
			o.Vars().setValue("whimper", "1");
		}
	}
//-------------------------------------------------------------------------
//-------------------------------------------------------triggerNotHungry
//--resets the whimper flag
//-------------------------------------------------------------------------
	private void triggerNotHungry(imObject o) {
		// Re-arms the hungry event once hunger has passed, so the next hungry spell raises it
		// again.
		if (o.Vars().getValue("whimper").equals("1")==true && o.isHungry()==false) {
			o.Vars().setValue("whimper", "0");
		}
	}
//-------------------------------------------------------------------------
//-------------------------------------------------------------triggerFollowGophoid
//--chases a gophoid within a few squares while no scent is active
//-------------------------------------------------------------------------
	private void triggerFollowGophoid(imObject o) {
		// Chases a gophoid closer than 4 only while the scent is inactive (below 1), so an active
		// scent takes priority over gophoids.
		if (o.proximityOf("behaviour=gophoid")<4 && o.State().equals("normal")) {
			if (P.StrToFloat(o.Vars().getValue("scent"))<1.0) {
				o.ExecCommand("follow proximity");
				o.ExecCommand("target proximity");
				new	imEvent(o, null, "bird", "bird", new imParamArray());
				// Setting "chasebird" to "1" keeps triggerScentTrigger from firing during the
				// chase; triggerGophoidClose clears it.
				o.Vars().setValue("chasebird", "1");
			}
		}
	}
//-------------------------------------------------------------------------
//-------------------------------------------------------------triggerGophoidClose
//--eats the gophoid in reach and removes it
//-------------------------------------------------------------------------
	private void triggerGophoidClose(imObject o) {
		// Has no state guard, so a gophoid closer than 1 is eaten in any state, and processing
		// stops.
		if (o.proximityOf("behaviour=gophoid")<1) {
			o.ExecCommand("follow proximity");
			o.ExecCommand("target proximity");
			o.execFeed();
			new	imEvent(o, null, "eaten", "eaten", new imParamArray());
			new	imEvent(o, null, "bird_eat", "bird_eat", new imParamArray());
			// The eaten object is removed after feeding and the events, then "chasebird" goes back
			// to "0" so the scent rule can fire again.
			o.execRemoveObject(o.Proximity());
			o.Vars().setValue("chasebird", "0");
			o.setContinueProcessing(false);
		}
	}
//-------------------------------------------------------------------------
//-------------------------------------------------------------triggerOnTreasure
//--eats the treasure collided with and respawns it
//-------------------------------------------------------------------------
	private void triggerOnTreasure(imObject o) {
		// Both the collided object's Behaviour and its Name must be "treasure".
		if ((o.getCollision() !=null) && (o.getCollision().Behaviour().equals("treasure")==true)) {
			if (o.getCollision().Name().equals("treasure")) {
				// The treasure is respawned rather than removed, so the count used by
				// triggerHungry does not drop when it is eaten.
				o.execRespawnObject(o.getCollision());
				o.execFeed();
				new	imEvent(o, null, "eaten", "the loot", new imParamArray());
				new	imEvent(o, null, "gulp", "gulp", new imParamArray());
				o.setContinueProcessing(false);
			}
		}			
	}
//-------------------------------------------------------------------------
//-------------------------------------------------------------triggerScentCurrent
//--counts the scent down by one
//-------------------------------------------------------------------------
	private	void triggerScentCurrent(imObject o) {
		// Counts the scent down one per pass. triggerScentTrigger sets 10, and passes starting at
		// 10 through 2 leave 9, 8, down to 1, so nine passes follow the pass that set it.
		if (P.StrToFloat(o.Vars().getValue("scent"))>1.0) {
			o.Vars().setValue("scent", o.EvalExpr("@var.scent-1"));
		}
	}
//-------------------------------------------------------------------------
//-------------------------------------------------------------triggerScentOff
//--change back to normal speed/attack strength only once w/in value range
//-------------------------------------------------------------------------
	private void triggerScentOff(imObject o) {
		// The open range (0, 2) catches the value 1 left by the countdown, e.g. 2 becomes 1 in
		// triggerScentCurrent and then 0 here in the same pass. Because the value is then 0, speed
		// and attack strength are reset once per scent cycle.
		if (P.StrToFloat(o.Vars().getValue("scent"))>0.0 && P.StrToFloat(o.Vars().getValue("scent"))<2.0) {
			o.Vars().setValue("scent", "0");
			// Restores the base increment of 0.26 on both axes, against 0.31 while scented.
			o.setIncrementX(P.StrToFloat(o.EvalExpr("0.26")));
			o.setIncrementY(P.StrToFloat(o.EvalExpr("0.26")));
			o.ExecCommand("set attack_strength 0.02");
		}		
	}	
//-------------------------------------------------------------------------
//-------------------------------------------------------------triggerScentTrigger
//--near a good-aligned object: sets the scent, speeds up and growls
//-------------------------------------------------------------------------
	private void triggerScentTrigger(imObject o) {
		// Fires only when a good-aligned object is closer than 4, no scent is active and no
		// gophoid chase is running.
		if (o.proximityOf("alignment=good")<4 && P.StrToFloat(o.Vars().getValue("scent"))<1.0 && P.StrToFloat(o.Vars().getValue("chasebird"))<1.0) {
			// 10 is the countdown start consumed by triggerScentCurrent and triggerScentOff.
			o.Vars().setValue("scent", "10");
			o.setIncrementX(P.StrToFloat(o.EvalExpr("0.31")));
			o.setIncrementY(P.StrToFloat(o.EvalExpr("0.31")));
			// Raises attack strength from 0.02 to 0.025 along with the speed boost for the scent's
			// duration.
			o.ExecCommand("set attack_strength 0.025");
			new	imEvent(o, null, "growl", "growl", new imParamArray());
		}
	}
//-------------------------------------------------------------------------
//-------------------------------------------------------triggerBecomeFrustrated
//--If getFrustrated is true while one good-aligned object is left, set state frustrated and tint
//-------------------------------------------------------------------------
	private void triggerBecomeFrustrated(imObject o) {
		if (o.State().equals("normal")) {
			if (o.getFrustrated()) {
				// Frustration starts only when exactly one good-aligned object remains on the map.
				if (o.countObjects("alignment=good")==1) {
					o.setState("frustrated");
					new	imEvent(o, null, "frustrated", "frustrated", new imParamArray());
					o.ExecCommand("tint 86400000 0 1.0 0.5 0.5");
				}
			}
		}
	}
//-------------------------------------------------------------------------
//-------------------------------------------------------triggerMoveRandomNocat
//--Wanders randomly when no good-aligned object is left
//-------------------------------------------------------------------------
	private void triggerMoveRandomNocat(imObject o) {
		if (o.State().equals("normal")) {
			// With no good-aligned objects left the object wanders; processing is not stopped
			// here.
			if (o.countObjects("alignment=good")==0) {
				o.ExecCommand("follow random");
			}		
		}
	}
//-------------------------------------------------------------------------
//-------------------------------------------------------triggerBecomeCalm
//--returns to normal when getFrustrated false conditions are met
//-------------------------------------------------------------------------
	private void triggerBecomeCalm(imObject o) {	
		if (o.State().equals("frustrated")) {
			// Leaves frustration once getFrustrated turns false; this runs after
			// triggerBecomeFrustrated, which has just required it true, so both cannot act on the
			// same check.
			if (o.getFrustrated()==false) {
					o.setState("normal");
			}
		}
	}
//-------------------------------------------------------------------------
//-------------------------------------------------------triggerFollowTargetFrustrated
//--Wanders randomly while frustrated and not yet at the target
//-------------------------------------------------------------------------
	private void triggerFollowTargetFrustrated(imObject o) {
		if (o.State().equals("frustrated")) {
			if (o.getFollowing()==true) {
				// Compares exact coordinates; once the object stands on the target's position no
				// random-follow command is issued.
				if ((o.X()!=o.Target().X()) || (o.Y()!=o.Target().Y())) {
					o.ExecCommand("follow random");				
				}
			}
		}
	}
//-------------------------------------------------------------------------
//-------------------------------------------------------triggerFollowNearestFrustrated
//--Wanders randomly while frustrated and not following
//-------------------------------------------------------------------------
	private void triggerFollowNearestFrustrated(imObject o) {
		// While frustrated, an object that is not following anything also wanders.
		if (o.State().equals("frustrated")) {
			if (o.getFollowing()==false) {
				o.ExecCommand("follow random");
			}
		}
	}
//-------------------------------------------------------------------------
//-------------------------------------------------------triggerFollowTargetGone
//--Chooses the closest target when the target has escaped
//-------------------------------------------------------------------------
	private void triggerFollowTargetGone(imObject o) {
		if (o.State().equals("normal")) {
			if (o.getFollowing()==true) {
				// Placed before triggerFollowTarget so an escaped target is replaced before the
				// follow command is considered.
				if (o.Target().State().equals("escaped")) {
					o.ExecCommand("target nearest");
				}
			}
		}
	}
//-------------------------------------------------------------------------
//-------------------------------------------------------triggerFollowTarget
//--Keeps following the target until its position is reached
//-------------------------------------------------------------------------
	private void triggerFollowTarget(imObject o) {
		if (o.State().equals("normal")) {
			if (o.getFollowing()==true) {
				// Positions must match exactly on both axes for the follow command to stop being
				// issued.
				if ((o.X()!=o.Target().X()) || (o.Y()!=o.Target().Y())) {
					o.ExecCommand("follow target");				
				}
			}
		}
	}
//-------------------------------------------------------------------------
//-------------------------------------------------------triggerFollowNearest
//--Follows the nearest object when not following anything
//-------------------------------------------------------------------------
	private void triggerFollowNearest(imObject o) {
		if (o.State().equals("normal")) {
			if (o.getFollowing()==false) {
				// In "normal" state an idle object picks up the nearest object to follow.
				o.ExecCommand("follow nearest");
			}
		}
	}
//-------------------------------------------------------------------------
//-------------------------------------------------------triggerNoDangerFrenzy
//-------------------------------------------------------------------------
	private void triggerNoDangerFrenzy(imObject o) {
		// Entering frenzy ends the danger mode and restores the music saved by triggerDanger,
		// without the escape achievement that triggerNoDanger grants.
		if (o.State().equals("frenzy")==true) {
			if (o.Vars().getValue("danger").equals("1")) {
				o.Vars().setValue("danger", "0");
				o.Map().setMusic(o.EvalExpr("@map.var.oldmusic")); 
			}
		}			
	}
//-------------------------------------------------------------------------
//-------------------------------------------------------triggerNoDanger
//-------------------------------------------------------------------------
	private void triggerNoDanger(imObject o) {
		// Uses distance greater than 1, the complement of triggerDanger's "less than 2". It has no
		// state guard, and each time danger is cleared this way "escaped_max" is granted.
		if (o.proximityOf("alignment=good")>1 && o.Vars().getValue("danger").equals("1")) {
			o.Vars().setValue("danger", "0");
			o.Map().setMusic(o.EvalExpr("@map.var.oldmusic"));
			o.ExecCommand("achieve escaped_max");
		}
	}
//-------------------------------------------------------------------------
//-------------------------------------------------------triggerDanger
//--Switches to danger music when a good-aligned object is close
//-------------------------------------------------------------------------
	private void triggerDanger(imObject o) {
		// The "danger" flag latches, so the music is saved and switched once per danger episode
		// and not on every pass.
		if (o.proximityOf("alignment=good")<2 && o.State().equals("normal") && !o.Vars().getValue("danger").equals("1")) {
			// Skips the switch if the danger track is already playing, so it is never saved as
			// "oldmusic".
			if (o.Eval("map.music ne \"resources.sounds.danger\"")==true) {
				o.Vars().setValue("danger", "1");
				// The current music must be saved before setMusic changes it; read afterwards,
				// "@map.music" would hold the danger track and the later restore would not bring
				// back the earlier music.
				o.Map().Vars().setValue("oldmusic", o.EvalExpr("@map.music"));
				o.Map().setMusic(o.EvalExpr("resources.sounds.danger"));
			}
		}
	}
//-------------------------------------------------------------------------
//---------------------------------------------------runPollingTriggers
//-------------------------------------------------------------------------
	public void runPollingTriggers(imObject o) {
	}

}
