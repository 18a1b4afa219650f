/*
 * Per-tick behaviour script for the Codger object, written as an ordered chain of triggers. The
 * triggers read its state string (normal, frenzy, frustrated), its collision, proximity queries
 * and a few object variables. runTriggers calls each trigger only while the continue-processing
 * flag is set, so any trigger that clears the flag ends the pass. Order decides priority: catching
 * and collision handling come first, then frenzy, feeding, scent, frustration and movement, with
 * the danger-music checks last. The variables whimper, chasebird, scent and danger, plus the map's
 * oldmusic, carry state between passes.
 */
package co.ellazo.junkyardtriggers;

import co.ellazo.junkyard.P;
import co.ellazo.junkyard.Trigger;
import co.ellazo.junkyard.imEvent;
import co.ellazo.junkyard.imObject;
import co.ellazo.junkyard.imParamArray;

/**
 * State machine triggers for Codger, run in order until one of them stops processing.
 */
public class TriggerForCodger implements Trigger {

	/**
	 * Order is priority: a trigger that clears the flag hides every later one for this pass. For
	 * example, a codger that attacks during a frenzy never reaches the movement or danger checks
	 * until the next pass.
	 */
	@Override
	public void runTriggers(imObject me) {
		// check that we are still running, and that the original one wasn't killed off by 
		// some previous script.
		if (me.isContinueProcessing()) { 
			triggerCaughtCat(me);
		} else return;
		
		if (me.isContinueProcessing()) { 
			triggerAvoidSame(me);
		} else return;
		if (me.isContinueProcessing()) { 
			triggerFrenzyAttack(me);
		} else return;
		if (me.isContinueProcessing()) { 
			triggerFrenzyOff(me);
		} else return;
		if (me.isContinueProcessing()) { 
			triggerFrenzyOn1st(me);
		} else return;
		if (me.isContinueProcessing()) { 
			triggerFrenzyOn(me);
		} else return;
		if (me.isContinueProcessing()) { 
			triggerAttack(me);
		} else return;
		if (me.isContinueProcessing()) { 
			triggerHungry(me);
		} else return;
		if (me.isContinueProcessing()) { 
			triggerNotHungry(me);
		} else return;
		if (me.isContinueProcessing()) { 
			triggerFollowGophoid(me);
		} else return;
		if (me.isContinueProcessing()) { 
			triggerGophoidGone(me);
		} else return;
		if (me.isContinueProcessing()) { 
			triggerGophoidClose(me);
		} else return;
		if (me.isContinueProcessing()) { 
			triggerOnTreasure(me);
		} else return;
		if (me.isContinueProcessing()) { 
			triggerScentCurrent(me);
		} else return;		
		if (me.isContinueProcessing()) { 
			triggerScentOff(me);
		} else return;
		if (me.isContinueProcessing()) { 
			triggerScentTrigger(me);
		} else return;
		if (me.isContinueProcessing()) { 
			triggerBecomeFrustrated(me);
		} else return;
		if (me.isContinueProcessing()) { 
			triggerMoveRandomNocat(me);
		} else return;
		if (me.isContinueProcessing()) { 
			triggerBecomeCalm(me);
		} else return;
		if (me.isContinueProcessing()) { 
			triggerFollowTargetFrustrated(me);
		} else return;
		if (me.isContinueProcessing()) { 
			triggerFollowNearestFrustrated(me);
		} else return;
		if (me.isContinueProcessing()) { 
			triggerFollowTargetGone(me);
		} else return;
		if (me.isContinueProcessing()) { 
			triggerFollowTarget(me);
		} else return;
		if (me.isContinueProcessing()) { 
			triggerFollowNearest(me);
		} else return;
		if (me.isContinueProcessing()) { 
			triggerNoDangerFrenzy(me);
		} else return;
		if (me.isContinueProcessing()) { 
			triggerNoDanger(me);
		} else return;	
		if (me.isContinueProcessing()) { 
			triggerDanger(me);
		} else return;		
			
	}
	
	private void triggerCaughtCat(imObject me) {
		// Contact with the hero in normal, catnip or on_pile state ends the game. Events are
		// fired, the hero gets a caught event, the codger turns victorius and map.gamestate
		// becomes lost.
		if ((me.getCollision()!=null)&&(me.getCollision().Behaviour().equals("hero"))) {				
			if (me.getCollision().State().equals("normal")||(me.getCollision().State().equals("catnip"))||
					(me.getCollision().State().equals("on_pile"))) {
				new imEvent(me, null,  "moved","Gotcha!",new imParamArray());								
				me.Map().setMusic(me.EvalExpr("resources.sounds.uhoh"));
				me.ExecCommand("foreach (id=@victim.id) event caught Uh oh!");					
				new imEvent(me,null, "dogtaunt","dogtaunt",new imParamArray());
				new imEvent(me,null, "hide","hide",new imParamArray());
				me.setState("victorius");
				me.ExecCommand("set map.gamestate lost");							
			}
		}								
	}
	private void triggerAvoidSame(imObject me) {
		if ((me.State().equals("normal"))&&(me.getCollision()!=null)) {
			if ( me.getCollision().Alignment().equals(me.Alignment()) ) {									
				// Bumping an object of the same alignment while in normal state revokes the move
				// and stops the pass.
				me.ExecCommand("revoke");
				me.setContinueProcessing(false);
			}
		}						
	}
	private void triggerFrenzyAttack(imObject me) {
		// Frenzy lasts while a destroyable obstruction sits on the facing tile. Each such pass
		// attacks it for 25 points, and triggerFrenzyOff returns the codger to normal once that
		// tile is clear.
		if (me.State().equals("frenzy")) {
			// frenzy state / criteria
			if ( me.countObjects("x=@facingx,y=@facingy,behaviour=obstruction,destroyable=true") != 0 ) {
				// frenzy - attack
					new imEvent(me,null, "frenzy_attack", "Get out of my way!",new imParamArray());
										
					me.ExecCommand("attack");
					// The new score comes from evaluating @map.score+25 as an expression and
					// converting the text to an int; a score of 100 becomes 125.
					me.Map().setScore(P.StrToInt(me.EvalExpr("@map.score+25")));
					me.setContinueProcessing(false);
			}							
		}								
	}
	private void triggerFrenzyOff(imObject me) {
		if (me.State().equals("frenzy")) {
			if ( me.countObjects("x=@facingx,y=@facingy,behaviour=obstruction,destroyable=true") == 0 ) {
				// frenzy - off
				me.setState("normal");
				new imEvent(me, null, "frenzy_off", "Time to take a Bex and have a good lie down...",new imParamArray());
				me.setContinueProcessing(false);
			}
		}								
	}
	private void triggerFrenzyOn1st(imObject me) {
		// Entering frenzy needs the nearest good object to be adjacent, with a destroyable
		// obstruction on its tile. The first_taunt_response event separates the first taunt
		// (achievement, 50 points) from later ones (100 points, handled by triggerFrenzyOn).
		if ((me.State().equals("normal"))&&
			(me.isAdjacentNearest())&&
			( me.countObjects("x=@nearest.x,y=@nearest.y,behaviour=obstruction,destroyable=true") != 0 )&&
			(!me.getEventOccurred("first_taunt_response"))) {
			
			me.setState("frenzy");
			me.ExecCommand("target x=@nearest.x,y=@nearest.y,alignment=good");
											
			new imEvent(me,null, "frenzy_on","Grrrr! I'm gonna eat you kitty...",new imParamArray());
			me.ExecCommand("achieve taunt_codger");
			me.ExecCommand("foreach (id=@target.id) event first_taunt pickle!");					
			new imEvent(me,null, "first_taunt_response","gherkin!",new imParamArray());
			me.Map().setScore(P.StrToInt(me.EvalExpr("@map.score+50")));
			me.setContinueProcessing(false);								
		}								
	}
	private void triggerFrenzyOn(imObject me) {
		if ((me.State().equals("normal"))&&
			(me.isAdjacentNearest())&&
			( me.countObjects("x=@nearest.x,y=@nearest.y,behaviour=obstruction,destroyable=true") != 0 )&&
			(me.getEventOccurred("first_taunt_response"))) {
			// frenzy - on							
			me.setState("frenzy");
			me.Map().setScore(P.StrToInt(me.EvalExpr("@map.score+100")));
			new imEvent(me,null, "score_update","score_update",new imParamArray());											
			me.ExecCommand("target x=@nearest.x,y=@nearest.y,alignment=good");
			new imEvent(me,null, "frenzy_on","Grrrr! I'm gonna eat you kitty...",new imParamArray());
			me.ExecCommand("foreach (id=@target.id) event taunt pickle!");				
			new imEvent(me,null, "taunt_response","gherkin!",new imParamArray());
			me.ExecCommand("error @name is at @x,@y");
			me.setContinueProcessing(false);								
		}								
	}
	private void triggerAttack(imObject me) {
		// Attacking in normal state moves, fires the attack event and earns 5 points, then ends
		// the pass.
		if ((me.State().equals("normal"))&&
			(me.Attacking())) {
			me.ExecCommand("move");
			new imEvent(me,null,"attack","attack",new imParamArray());
			me.Map().setScore(P.StrToInt(me.EvalExpr("@map.score+5")));
			me.setContinueProcessing(false);									
		}									
	}
	private void triggerHungry(imObject me) {
		// whimper latches the hungry event so it fires once per hungry spell, and only when
		// treasure exists. triggerNotHungry clears the latch when hunger ends, re-arming it.
		if ((me.isHungry())&&
		(me.Vars().getValue("whimper").equals("1")==false)) {
			if (me.countObjects("behaviour=treasure")>0)	{				
				new imEvent(me,null,"hungry","hungry",new imParamArray());
				me.Vars().setValue("whimper","1");
			}
		}			
	}		
	private void triggerNotHungry(imObject me) {
		if (me.Vars().getValue("whimper").equals("1")) {
			if (me.isHungry()==false) {
				me.Vars().setValue("whimper", "0");					
			}
		}				
	}		
	/**
	 * A gophoid within 4 is only chased while scent is below 1, so not during a cat chase. Setting
	 * chasebird then blocks triggerScentTrigger until triggerGophoidGone clears it beyond 4.
	 */
	private void triggerFollowGophoid(imObject me) {
		// follow nearest gophoid if it's nearby.
		if ((me.proximityOf("behaviour=gophoid")<4)&&
				(me.State().equals("normal"))&&
				(P.StrToFloat(me.Vars().getValue("scent"))<1.0)) {
			me.ExecCommand("follow proximity");
			me.ExecCommand("target proximity");					
			new imEvent(me,null,"bird","bird",new imParamArray());
			me.Vars().setValue("chasebird", "1");
		}								
	}
	private void triggerGophoidGone(imObject me) {
		if ((me.proximityOf("behaviour=gophoid")>4)&&
			(me.Vars().getValue("chasebird").equals("1"))) {
			me.Vars().setValue("chasebird", "0");					
		}									
	}
	private void triggerGophoidClose(imObject me) {
		// This runs in any state: a gophoid closer than 1 is eaten and removed, which also ends
		// the pass.
		if (me.proximityOf("behaviour=gophoid")<1) {
			me.ExecCommand("follow proximity");
			me.ExecCommand("target proximity");
			me.execFeed();					
			new imEvent(me,null,"eaten","eaten",new imParamArray());
			new imEvent(me,null,"bird_eat","bird_eat",new imParamArray());
			me.execRemoveObject(me.Proximity());
			me.Vars().setValue("chasebird", "0");
			me.setContinueProcessing(false);
		}									
	}
	private void triggerOnTreasure(imObject me) {
		// Only a collision with an object whose behaviour and name are both treasure counts; that
		// object is respawned elsewhere rather than removed.
		if ((me.getCollision()!=null)&&
			(me.getCollision().Behaviour().equals("treasure"))&&
			(me.getCollision().Name().equals("treasure"))) { 
			// respawn the treasure somewhere else in the world						
			me.execRespawnObject(me.getCollision());
			me.execFeed();									
			new imEvent(me,null,"eaten","the loot",new imParamArray());
			new imEvent(me,null,"gulp","gulp",new imParamArray());
			me.setContinueProcessing(false);
		}									
	}
	private void triggerScentCurrent(imObject me) {
		// Scent is a countdown set to 10 by triggerScentTrigger; each pass with scent above 1
		// stores the result of @var.scent-1. From 10 it reaches 1 on the ninth later pass.
		// triggerScentOff then resets it to 0 in that same pass and restores the slower speed,
		// provided no earlier trigger ended the pass.
		if (P.StrToFloat(me.Vars().getValue("scent"))>1.0) {
			me.Vars().setValue("scent",me.EvalExpr("@var.scent-1"));
		}									
	}
	private void triggerScentOff(imObject me) {
		// The open range 0 to 2 catches only the last step of the countdown, so a scent already at
		// 0 is not reset again.
		if ((P.StrToFloat(me.Vars().getValue("scent"))>0.0)&&(P.StrToFloat(me.Vars().getValue("scent"))<2.0)) {
			me.Vars().setValue("scent", "0");
			me.setIncrementX(P.StrToFloat(me.EvalExpr("0.2")));
			me.setIncrementY(P.StrToFloat(me.EvalExpr("0.2")));
			me.ExecCommand("set attack_strength 0.015");
			me.ExecCommand("target none");									
		}										
	}
	private void triggerScentTrigger(imObject me) {
		// A good object within 4, with no active scent and no bird chase, starts a scent. Speed
		// rises from 0.2 to 0.24, attack strength rises from 0.015 to 0.02, and the codger targets
		// the nearby object.
		if ((me.proximityOf("alignment=good")<4)&&
			(P.StrToFloat(me.Vars().getValue("scent"))<1.0)&&
			P.StrToFloat(me.Vars().getValue("chasebird"))<1.0) {
			me.Vars().setValue("scent", "10");
			me.setIncrementX(P.StrToFloat(me.EvalExpr("0.24")));
			me.setIncrementY(P.StrToFloat(me.EvalExpr("0.24")));
			me.ExecCommand("set attack_strength 0.02");
			me.ExecCommand("target id=@proximity.id");										
			new imEvent(me, null,"growl","growl",new imParamArray());
			new imEvent(me, null,"scent","scent",new imParamArray());
		}					
	}

	private void triggerBecomeFrustrated(imObject me) {
		// Frustration starts only when exactly one good object is left; triggerBecomeCalm returns
		// the codger to normal once getFrustrated is false.
		if ((me.State().equals("normal"))&&
			(me.getFrustrated())&&
			me.countObjects("alignment=good")==1) {
			me.setState("frustrated");																
			new imEvent(me, null, "frustrated","frustrated",new imParamArray());
			me.ExecCommand("tint 86400000 0 1.0 0.5 0.5");
		}					
	}
	private void triggerMoveRandomNocat(imObject me) {
		// With no good objects at all, a normal codger just wanders.
		if ((me.State().equals("normal"))&&(me.countObjects("alignment=good")==0)) {
			me.ExecCommand("follow random");
		} 
	}
	private void triggerBecomeCalm(imObject me) {
		if ((me.State().equals("frustrated"))&&(me.getFrustrated()==false)) {
			me.setState("normal");
		}
	}
	/**
	 * A frustrated codger wanders both while mid-move and when not following, in place of the
	 * target chase used in normal state.
	 */
	private void triggerFollowTargetFrustrated(imObject me) {
		// if we're frustrated and chasing next waypoint (i.e. in mid-move)
		if ((me.State().equals("frustrated"))&&(me.getFollowing())&&
				(
					(me.X() != me.Target().X())||
					(me.Y() != me.Target().Y()) 
				)) {
			me.ExecCommand("follow random");						
		}				
	}
	private void triggerFollowNearestFrustrated(imObject me) {
		// if we're frustrated but not chasing yet. 
		if ((me.State().equals("frustrated"))&&(me.getFollowing()==false)) {
			me.ExecCommand("follow random");						
		}				
	}
	/**
	 * Runs before triggerFollowTarget in each pass and clears a target that is no longer in normal
	 * state.
	 */
	private void triggerFollowTargetGone(imObject me) {
		if ((me.State().equals("normal"))&&
				(me.getFollowing())&&
				(me.Target().State().equals("normal")==false)) {
			me.ExecCommand("target none");									
		}										
	}
	/**
	 * follow target is reissued on each pass while the codger's position differs from its
	 * target's; when the codger is not following, triggerFollowNearest picks the nearest instead.
	 */
	private void triggerFollowTarget(imObject me) {
		// while chasing the next waypoint...
		if ((me.State().equals("normal"))&&(me.getFollowing())&&
			(	(me.X() != me.Target().X())||
				(me.Y() != me.Target().Y()) 
			)) {
			me.ExecCommand("follow target");				
		}				
	}
	private void triggerFollowNearest(imObject me) {
		// if not chasing any waypoint yet...
		if ((me.State().equals("normal"))&&(me.getFollowing()==false)) {
			me.ExecCommand("follow nearest");						
		}					
	}
	/**
	 * Entering frenzy ends danger quietly: the music is restored from the map variable oldmusic
	 * without the escaped_codger achievement.
	 */
	private void triggerNoDangerFrenzy(imObject me) {
		if ((me.State().equals("frenzy"))&&
				(me.Vars().getValue("danger").equals("1"))) {
			me.Vars().setValue("danger", "0");						
			me.Map().setMusic(me.EvalExpr("@map.var.oldmusic"));							
		} 								
	}
	private void triggerNoDanger(imObject me) {
		// Danger ends once proximity to good alignment exceeds 1; this restores the saved music
		// and awards escaped_codger.
		if ((me.proximityOf("alignment=good")>1)&&
			(me.Vars().getValue("danger").equals("1"))) {
			
			me.Vars().setValue("danger", "0");						
			me.Map().setMusic(me.EvalExpr("@map.var.oldmusic"));							
			me.ExecCommand("achieve escaped_codger");
			
		} 								
	}		
	private void triggerDanger(imObject me) {
		// Danger starts when a good object is closer than 2 and the codger is normal. The music
		// check stops oldmusic being overwritten with the danger track itself, so triggerNoDanger
		// can restore the earlier music.
		if ((me.proximityOf("alignment=good")<2)&&
			(me.State().equals("normal"))&&
			(me.Vars().getValue("danger").equals("1")==false)&&
		(me.Eval("map.music ne \"resources.sounds.danger\""))) {
			
			me.Vars().setValue("danger","1");
			me.Map().Vars().setValue("oldmusic", me.EvalExpr("@map.music"));							
			me.Map().setMusic(me.EvalExpr("resources.sounds.danger"));
						
		}								
	}
	@Override
	public void runPollingTriggers(imObject me) {
		// not used
	}	
}
