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
	 * Order matters: a trigger that clears continueProcessing stops every trigger after it. Many
	 * later triggers also require state "normal", so state changes made earlier in the pass gate
	 * them.
	 */
	@Override
	public void runTriggers(imObject menus) {
		// check that we are still running, and that the original one wasn't killed off by 
		// some previous script.
		if (menus.isContinueProcessing()) { 
			triggerCaughtCat(menus);
		} else return;
		
		if (menus.isContinueProcessing()) { 
			triggerAvoidSame(menus);
		} else return;
		if (menus.isContinueProcessing()) { 
			triggerFrenzyAttack(menus);
		} else return;
		if (menus.isContinueProcessing()) { 
			triggerFrenzyOff(menus);
		} else return;
		if (menus.isContinueProcessing()) { 
			triggerFrenzyOn1st(menus);
		} else return;
		if (menus.isContinueProcessing()) { 
			triggerFrenzyOn(menus);
		} else return;
		if (menus.isContinueProcessing()) { 
			triggerAttack(menus);
		} else return;
		if (menus.isContinueProcessing()) { 
			triggerHungry(menus);
		} else return;
		if (menus.isContinueProcessing()) { 
			triggerNotHungry(menus);
		} else return;
		if (menus.isContinueProcessing()) { 
			triggerFollowGophoid(menus);
		} else return;
		if (menus.isContinueProcessing()) { 
			triggerGophoidGone(menus);
		} else return;
		if (menus.isContinueProcessing()) { 
			triggerGophoidClose(menus);
		} else return;
		if (menus.isContinueProcessing()) { 
			triggerOnTreasure(menus);
		} else return;
		if (menus.isContinueProcessing()) { 
			triggerScentCurrent(menus);
		} else return;		
		if (menus.isContinueProcessing()) { 
			triggerScentOff(menus);
		} else return;
		if (menus.isContinueProcessing()) { 
			triggerScentTrigger(menus);
		} else return;
		if (menus.isContinueProcessing()) { 
			triggerBecomeFrustrated(menus);
		} else return;
		if (menus.isContinueProcessing()) { 
			triggerMoveRandomNocat(menus);
		} else return;
		if (menus.isContinueProcessing()) { 
			triggerBecomeCalm(menus);
		} else return;
		if (menus.isContinueProcessing()) { 
			triggerFollowTargetFrustrated(menus);
		} else return;
		if (menus.isContinueProcessing()) { 
			triggerFollowNearestFrustrated(menus);
		} else return;
		if (menus.isContinueProcessing()) { 
			triggerFollowTargetGone(menus);
		} else return;
		if (menus.isContinueProcessing()) { 
			triggerFollowTarget(menus);
		} else return;
		if (menus.isContinueProcessing()) { 
			triggerFollowNearest(menus);
		} else return;
		if (menus.isContinueProcessing()) { 
			triggerNoDangerFrenzy(menus);
		} else return;
		if (menus.isContinueProcessing()) { 
			triggerNoDanger(menus);
		} else return;	
		if (menus.isContinueProcessing()) { 
			triggerDanger(menus);
		} else return;		
			
	}
	
	private void triggerCaughtCat(imObject menus) {
		// Only a hero in state normal, catnip or on_pile is caught. This trigger does not stop
		// processing, but state "victorius" keeps normal-only triggers from acting.
		if ((menus.getCollision()!=null)&&(menus.getCollision().Behaviour().equals("hero"))) {				
			if (menus.getCollision().State().equals("normal")||(menus.getCollision().State().equals("catnip"))||
					(menus.getCollision().State().equals("on_pile"))) {
				new imEvent(menus, null,  "moved","Gotcha!",new imParamArray());								
				menus.Map().setMusic(menus.EvalExpr("resources.sounds.uhoh"));
				menus.ExecCommand("foreach (id=@victim.id) event caught Uh oh!");					
				new imEvent(menus,null, "dogtaunt","dogtaunt",new imParamArray());
				new imEvent(menus,null, "hide","hide",new imParamArray());
				menus.setState("victorius");
				menus.ExecCommand("set map.gamestate lost");							
			}
		}								
	}
	private void triggerAvoidSame(imObject menus) {
		if ((menus.State().equals("normal"))&&(menus.getCollision()!=null)) {
			// Bumping into an object of the same alignment revokes the move and ends the pass.
			if ( menus.getCollision().Alignment().equals(menus.Alignment()) ) {									
				menus.ExecCommand("revoke");
				menus.setContinueProcessing(false);
			}
		}						
	}
	private void triggerFrenzyAttack(imObject menus) {
		if (menus.State().equals("frenzy")) {
			// frenzy state / criteria
			if ( menus.countObjects("x=@facingx,y=@facingy,behaviour=obstruction,destroyable=true") != 0 ) {
				// frenzy - attack
					new imEvent(menus,null, "frenzy_attack", "Get out of my way!",new imParamArray());
										
					menus.ExecCommand("attack");
					// Each frenzy attack on a destroyable obstruction adds 25 to the map score.
					menus.Map().setScore(P.StrToInt(menus.EvalExpr("@map.score+25")));
					menus.setContinueProcessing(false);
			}							
		}								
	}
	private void triggerFrenzyOff(imObject menus) {
		if (menus.State().equals("frenzy")) {
			if ( menus.countObjects("x=@facingx,y=@facingy,behaviour=obstruction,destroyable=true") == 0 ) {
				// frenzy - off
				menus.setState("normal");
				new imEvent(menus, null, "frenzy_off", "Time to take a Bex and have a good lie down...",new imParamArray());
				menus.setContinueProcessing(false);
			}
		}								
	}
	private void triggerFrenzyOn1st(imObject menus) {
		// This branch runs only until first_taunt_response has occurred. It grants taunt_codger
		// and adds 50; afterwards triggerFrenzyOn handles taunts and adds 100.
		if ((menus.State().equals("normal"))&&
			(menus.isAdjacentNearest())&&
			( menus.countObjects("x=@nearest.x,y=@nearest.y,behaviour=obstruction,destroyable=true") != 0 )&&
			(!menus.getEventOccurred("first_taunt_response"))) {
			
			menus.setState("frenzy");
			menus.ExecCommand("target x=@nearest.x,y=@nearest.y,alignment=good");
											
			new imEvent(menus,null, "frenzy_on","Grrrr! I'm gonna eat you kitty...",new imParamArray());
			menus.ExecCommand("achieve taunt_codger");
			menus.ExecCommand("foreach (id=@target.id) event first_taunt pickle!");					
			// Raising this event is what routes later frenzies to triggerFrenzyOn.
			new imEvent(menus,null, "first_taunt_response","gherkin!",new imParamArray());
			menus.Map().setScore(P.StrToInt(menus.EvalExpr("@map.score+50")));
			menus.setContinueProcessing(false);								
		}								
	}
	private void triggerFrenzyOn(imObject menus) {
		if ((menus.State().equals("normal"))&&
			(menus.isAdjacentNearest())&&
			( menus.countObjects("x=@nearest.x,y=@nearest.y,behaviour=obstruction,destroyable=true") != 0 )&&
			(menus.getEventOccurred("first_taunt_response"))) {
			// frenzy - on							
			menus.setState("frenzy");
			menus.Map().setScore(P.StrToInt(menus.EvalExpr("@map.score+100")));
			new imEvent(menus,null, "score_update","score_update",new imParamArray());											
			menus.ExecCommand("target x=@nearest.x,y=@nearest.y,alignment=good");
			new imEvent(menus,null, "frenzy_on","Grrrr! I'm gonna eat you kitty...",new imParamArray());
			menus.ExecCommand("foreach (id=@target.id) event taunt pickle!");				
			new imEvent(menus,null, "taunt_response","gherkin!",new imParamArray());
			menus.ExecCommand("error @name is at @x,@y");
			menus.setContinueProcessing(false);								
		}								
	}
	private void triggerAttack(imObject menus) {
		// A normal-state attack moves the codger and adds 5 to the score.
		if ((menus.State().equals("normal"))&&
			(menus.Attacking())) {
			menus.ExecCommand("move");
			new imEvent(menus,null,"attack","attack",new imParamArray());
			menus.Map().setScore(P.StrToInt(menus.EvalExpr("@map.score+5")));
			menus.setContinueProcessing(false);									
		}									
	}
	private void triggerHungry(imObject menus) {
		if ((menus.isHungry())&&
		(menus.Vars().getValue("whimper").equals("1")==false)) {
			if (menus.countObjects("behaviour=treasure")>0)	{				
				new imEvent(menus,null,"hungry","hungry",new imParamArray());
				menus.Vars().setValue("whimper","1");
			}
		}			
	}		
	private void triggerNotHungry(imObject menus) {
		if (menus.Vars().getValue("whimper").equals("1")) {
			if (menus.isHungry()==false) {
				menus.Vars().setValue("whimper", "0");					
			}
		}				
	}		
	private void triggerFollowGophoid(imObject menus) {
		// follow nearest gophoid if it's nearby.
		if ((menus.proximityOf("behaviour=gophoid")<4)&&
				(menus.State().equals("normal"))&&
				(P.StrToFloat(menus.Vars().getValue("scent"))<1.0)) {
			menus.ExecCommand("follow proximity");
			menus.ExecCommand("target proximity");					
			new imEvent(menus,null,"bird","bird",new imParamArray());
			menus.Vars().setValue("chasebird", "1");
		}								
	}
	private void triggerGophoidGone(imObject menus) {
		// The flag is cleared only when the gophoid is strictly beyond 4. At exactly 4 it stays
		// set.
		if ((menus.proximityOf("behaviour=gophoid")>4)&&
			(menus.Vars().getValue("chasebird").equals("1"))) {
			menus.Vars().setValue("chasebird", "0");					
		}									
	}
	private void triggerGophoidClose(imObject menus) {
		// This trigger has no state check, so a gophoid closer than 1 is eaten in any state that
		// reaches it. The gophoid is then removed and the pass ends.
		if (menus.proximityOf("behaviour=gophoid")<1) {
			menus.ExecCommand("follow proximity");
			menus.ExecCommand("target proximity");
			menus.execFeed();					
			new imEvent(menus,null,"eaten","eaten",new imParamArray());
			new imEvent(menus,null,"bird_eat","bird_eat",new imParamArray());
			menus.execRemoveObject(menus.Proximity());
			menus.Vars().setValue("chasebird", "0");
			menus.setContinueProcessing(false);
		}									
	}
	private void triggerOnTreasure(imObject menus) {
		if ((menus.getCollision()!=null)&&
			(menus.getCollision().Behaviour().equals("treasure"))&&
			(menus.getCollision().Name().equals("treasure"))) { 
			// respawn the treasure somewhere else in the world						
			menus.execRespawnObject(menus.getCollision());
			menus.execFeed();									
			new imEvent(menus,null,"eaten","the loot",new imParamArray());
			new imEvent(menus,null,"gulp","gulp",new imParamArray());
			menus.setContinueProcessing(false);
		}									
	}
	private void triggerScentCurrent(imObject menus) {
		// Scent counts down by 1 per pass while above 1. Starting from 10, the pass that takes it
		// from 2 to 1 also lets triggerScentOff reset it, so a chase lasts 9 passes.
		if (P.StrToFloat(menus.Vars().getValue("scent"))>1.0) {
			menus.Vars().setValue("scent",menus.EvalExpr("@var.scent-1"));
		}									
	}
	private void triggerScentOff(imObject menus) {
		// The open range (0,2) catches that last step. Speed 0.2 and attack strength 0.015 undo
		// the 0.24 and 0.02 set by triggerScentTrigger.
		if ((P.StrToFloat(menus.Vars().getValue("scent"))>0.0)&&(P.StrToFloat(menus.Vars().getValue("scent"))<2.0)) {
			menus.Vars().setValue("scent", "0");
			menus.setIncrementX(P.StrToFloat(menus.EvalExpr("0.2")));
			menus.setIncrementY(P.StrToFloat(menus.EvalExpr("0.2")));
			menus.ExecCommand("set attack_strength 0.015");
			menus.ExecCommand("target none");									
		}										
	}
	private void triggerScentTrigger(imObject menus) {
		// A good-aligned object within 4, with no scent and no gophoid chase, starts a faster,
		// stronger chase lasting 10 scent steps.
		if ((menus.proximityOf("alignment=good")<4)&&
			(P.StrToFloat(menus.Vars().getValue("scent"))<1.0)&&
			P.StrToFloat(menus.Vars().getValue("chasebird"))<1.0) {
			// Setting scent to 10 runs after triggerScentCurrent, so the countdown begins on the
			// next pass.
			menus.Vars().setValue("scent", "10");
			menus.setIncrementX(P.StrToFloat(menus.EvalExpr("0.24")));
			menus.setIncrementY(P.StrToFloat(menus.EvalExpr("0.24")));
			menus.ExecCommand("set attack_strength 0.02");
			menus.ExecCommand("target id=@proximity.id");										
			new imEvent(menus, null,"growl","growl",new imParamArray());
			new imEvent(menus, null,"scent","scent",new imParamArray());
		}					
	}

	private void triggerBecomeFrustrated(imObject menus) {
		// The codger becomes frustrated only when exactly one good-aligned object remains.
		if ((menus.State().equals("normal"))&&
			(menus.getFrustrated())&&
			menus.countObjects("alignment=good")==1) {
			menus.setState("frustrated");																
			new imEvent(menus, null, "frustrated","frustrated",new imParamArray());
			menus.ExecCommand("tint 86400000 0 1.0 0.5 0.5");
		}					
	}
	private void triggerMoveRandomNocat(imObject menus) {
		// With no good-aligned objects left, a normal codger wanders randomly.
		if ((menus.State().equals("normal"))&&(menus.countObjects("alignment=good")==0)) {
			menus.ExecCommand("follow random");
		} 
	}
	private void triggerBecomeCalm(imObject menus) {
		if ((menus.State().equals("frustrated"))&&(menus.getFrustrated()==false)) {
			menus.setState("normal");
		}
	}
	private void triggerFollowTargetFrustrated(imObject menus) {
		// if we're frustrated and chasing next waypoint (i.e. in mid-move)
		if ((menus.State().equals("frustrated"))&&(menus.getFollowing())&&
				(
					(menus.X() != menus.Target().X())||
					(menus.Y() != menus.Target().Y()) 
				)) {
			menus.ExecCommand("follow random");						
		}				
	}
	private void triggerFollowNearestFrustrated(imObject menus) {
		// if we're frustrated but not chasing yet. 
		if ((menus.State().equals("frustrated"))&&(menus.getFollowing()==false)) {
			menus.ExecCommand("follow random");						
		}				
	}
	private void triggerFollowTargetGone(imObject menus) {
		// The target is dropped once its state is no longer normal.
		if ((menus.State().equals("normal"))&&
				(menus.getFollowing())&&
				(menus.Target().State().equals("normal")==false)) {
			menus.ExecCommand("target none");									
		}										
	}
	private void triggerFollowTarget(imObject menus) {
		// while chasing the next waypoint...
		if ((menus.State().equals("normal"))&&(menus.getFollowing())&&
			(	(menus.X() != menus.Target().X())||
				(menus.Y() != menus.Target().Y()) 
			)) {
			menus.ExecCommand("follow target");				
		}				
	}
	private void triggerFollowNearest(imObject menus) {
		// if not chasing any waypoint yet...
		if ((menus.State().equals("normal"))&&(menus.getFollowing()==false)) {
			menus.ExecCommand("follow nearest");						
		}					
	}
	private void triggerNoDangerFrenzy(imObject menus) {
		if ((menus.State().equals("frenzy"))&&
				(menus.Vars().getValue("danger").equals("1"))) {
			menus.Vars().setValue("danger", "0");						
			menus.Map().setMusic(menus.EvalExpr("@map.var.oldmusic"));							
		} 								
	}
	private void triggerNoDanger(imObject menus) {
		// Danger starts at proximity under 2 and ends at over 1. Ending it restores the saved
		// music and grants escaped_codger.
		if ((menus.proximityOf("alignment=good")>1)&&
			(menus.Vars().getValue("danger").equals("1"))) {
			
			menus.Vars().setValue("danger", "0");						
			menus.Map().setMusic(menus.EvalExpr("@map.var.oldmusic"));							
			menus.ExecCommand("achieve escaped_codger");
			
		} 								
	}		
	private void triggerDanger(imObject menus) {
		if ((menus.proximityOf("alignment=good")<2)&&
			(menus.State().equals("normal"))&&
			(menus.Vars().getValue("danger").equals("1")==false)&&
		(menus.Eval("map.music ne \"resources.sounds.danger\""))) {
			
			menus.Vars().setValue("danger","1");
			// The current music is saved before switching, so triggerNoDanger and
			// triggerNoDangerFrenzy can restore it.
			menus.Map().Vars().setValue("oldmusic", menus.EvalExpr("@map.music"));							
			menus.Map().setMusic(menus.EvalExpr("resources.sounds.danger"));
						
		}								
	}
	@Override
	public void runPollingTriggers(imObject menus) {
		// not used
	}	
}
