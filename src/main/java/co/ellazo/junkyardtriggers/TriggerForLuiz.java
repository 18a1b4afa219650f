/*
 * Runs one fixed chain of condition-action rules against a single imObject on each runTriggers
 * call. Each rule reads the object's state string, its vars (whimper, scent, chasebird, danger),
 * its collision, nearby objects or the map, and may change state, issue script commands, raise
 * imEvents, or change map music or score. A rule that fully handles the situation clears the
 * continue-processing flag, and every later rule is then skipped, so the call order is part of the
 * behaviour. runPollingTriggers does nothing.
 */
package co.ellazo.junkyardtriggers;

import co.ellazo.junkyard.P;
import co.ellazo.junkyard.Trigger;
import co.ellazo.junkyard.imEvent;
import co.ellazo.junkyard.imObject;
import co.ellazo.junkyard.imParamArray;

public class TriggerForLuiz implements Trigger {
    @Override
    public void runTriggers(imObject obj) {
        // Each trigger runs only while processing has not been stopped by an earlier one
        if(obj.isContinueProcessing())
        triggerMoveRandomNocat(obj);
        if(obj.isContinueProcessing())
        triggerCaughtCat(obj);
        if(obj.isContinueProcessing())
        triggerAvoidSame(obj);
        // In frenzy state exactly one of these two rules fires, depending on whether the facing
        // tile holds a destroyable obstruction. Both clear the flag, so a frenzy call never
        // reaches any later rule.
        if(obj.isContinueProcessing())
        triggerFrenzyAttack(obj);
        if(obj.isContinueProcessing())
        triggerFrenzyOff(obj);
        // Both frenzy-on rules test the same conditions. The first also requires that
        // first_taunt_response has not occurred and raises that event itself, so it must run first
        // to claim the opening taunt.
        if(obj.isContinueProcessing())
        triggerFrenzyOn1st(obj); // Put the frenzy triggers in an order so
        if(obj.isContinueProcessing())
        triggerFrenzyOn(obj); // it can be determined which one is 1st
        if(obj.isContinueProcessing())
        triggerAttack(obj);
        if(obj.isContinueProcessing())
        triggerHungry(obj);
        if(obj.isContinueProcessing())
        triggerNotHungry(obj);
        if(obj.isContinueProcessing())
        triggerFollowGophoid(obj);
        if(obj.isContinueProcessing())
        triggerGophoidClose(obj);
        if(obj.isContinueProcessing())
        triggerOnTreasure(obj);
        if(obj.isContinueProcessing())
        triggerScentCurrent(obj);
        if(obj.isContinueProcessing())
        triggerScentOff(obj);
        if(obj.isContinueProcessing())
        triggerScentTrigger(obj);
        if(obj.isContinueProcessing())
        triggerBecomeFrustrated(obj);
        if(obj.isContinueProcessing())
        triggerBecomeCalm(obj);
        if(obj.isContinueProcessing())
        triggerFollowTargetFrustrated(obj);
        if(obj.isContinueProcessing())
        triggerFollowNearestFrustrated(obj);
        if(obj.isContinueProcessing())
        triggerFollowTargetGone(obj);
        if(obj.isContinueProcessing())
        triggerFollowTarget(obj);
        if(obj.isContinueProcessing())
        triggerFollowNearest(obj);
        if(obj.isContinueProcessing())
        triggerNoDangerFrenzy(obj);
        if(obj.isContinueProcessing())
        triggerNoDanger(obj);
        if(obj.isContinueProcessing())
        triggerDanger(obj);
    }

    private void triggerMoveRandomNocat(imObject obj) {
        // If there are no cats then follow some random bloke.
        if (obj.State().equals("normal") && obj.countObjects("alignment=good") == 0) {
            // Only applies with no good-aligned objects at all; other movement rules below may
            // still issue a different follow command in the same call.
            obj.ExecCommand("follow random");
        }
    }

    private void triggerCaughtCat(imObject obj) {
        if (obj.getCollision() != null) {
            // A hero collision only counts while the hero is in one of the three listed states;
            // any other hero state is ignored here.
            if (obj.getCollision().Behaviour().equals("hero") && (obj.getCollision().State().equals("normal") || obj.getCollision().State().equals("catnip") || obj.getCollision().State().equals("on_pile"))) {
                // Collision with hero; game over.
                new imEvent(obj, null, "moved", "Gotcha!", new imParamArray());
                obj.Map().setMusic(obj.EvalExpr("resources.sounds.uhoh"));
                // Runs the caught event on every object matching the victim's id, not on this
                // object.
                obj.ExecCommand("foreach (id=@victim.id) event caught Uh oh!");
                new imEvent(obj, null, "dogtaunt", "dogtaunt", new imParamArray());
                new imEvent(obj, null, "hide", "hide", new imParamArray()); // Hide Luiz
                // The flag is not cleared, but the new state no longer matches "normal", so every
                // later rule that needs "normal" stays inert.
                obj.setState("victorius");
                obj.ExecCommand("set map.gamestate lost"); // Game over!
            }
        }
    }

    private void triggerAvoidSame(imObject obj) {
        // Bumping into an object of its own alignment revokes the move and ends this call.
        if (obj.State().equals("normal") && obj.getCollision() != null && obj.getCollision().Alignment().equals(obj.Alignment())) { // Avoid same alignment
            obj.ExecCommand("revoke");
            obj.setContinueProcessing(false);
        }
    }

    private void triggerFrenzyAttack(imObject obj) {
        // The facing coordinates must hold a destroyable obstruction; the attack keeps the object
        // in frenzy until the tile is clear.
        if (obj.State().equals("frenzy") && obj.countObjects("x=@facingx,y=@facingy,behaviour=obstruction,destroyable=true") != 0) {
            obj.ExecCommand("attack");
            new imEvent(obj, null, "frenzy_attack", "Get out of my way!", new imParamArray());
            obj.setContinueProcessing(false);
        }
    }

    private void triggerFrenzyOff(imObject obj) {
        if (obj.State().equals("frenzy") && obj.countObjects("x=@facingx,y=@facingy,behaviour=obstruction,destroyable=true") == 0) {
            // Leaving frenzy happens only once the facing tile has no destroyable obstruction
            // left.
            obj.setState("normal");
            new imEvent(obj, null, "frenzy_off", "Time to take a Bex and have a good lie down...", new imParamArray());
            obj.setContinueProcessing(false);
        }
    }

    private void triggerFrenzyOn1st(imObject obj) {
        // Frenzy starts only when the nearest object is adjacent and its tile holds a destroyable
        // obstruction; the target command then aims at a good-aligned object on that same tile.
        if (obj.State().equals("normal") && obj.isAdjacentNearest() && obj.countObjects("x=@nearest.x,y=@nearest.y,behaviour=obstruction,destroyable=true") != 0 && !obj.getEventOccurred("first_taunt_response")) {
            obj.setState("frenzy");
            obj.ExecCommand("target x=@nearest.x,y=@nearest.y,alignment=good");
            new imEvent(obj, null, "frenzy_on", "Grrrr! I'm gonna eat you kitty...", new imParamArray());
            obj.ExecCommand("achieve taunt_luiz");
            obj.ExecCommand("foreach (id=@target.id) event first_taunt pickle!");
            new imEvent(obj, null, "first_taunt_response", "gherkin!", new imParamArray());
            // The new score comes from evaluating the expression string and parsing it, so a score
            // of 120 evaluates to 170 if the expression yields a plain number.
            obj.Map().setScore(P.StrToInt(obj.EvalExpr("@map.score+50")));
            obj.setContinueProcessing(false);
        }
    }

    private void triggerFrenzyOn(imObject obj) {
        if (obj.State().equals("normal") && obj.isAdjacentNearest() && obj.countObjects("x=@nearest.x,y=@nearest.y,behaviour=obstruction,destroyable=true") != 0) {
            obj.setState("frenzy");
            obj.ExecCommand("target x=@nearest.x,y=@nearest.y,alignment=good");
            new imEvent(obj, null, "frenzy_on", "Grrrr! I'm gonna eat you kitty...", new imParamArray());
            obj.ExecCommand("foreach (id=@target.id) event taunt pickle!");
            obj.setContinueProcessing(false);
        }
    }

    private void triggerAttack(imObject obj) {
        // Attacking only counts in normal state; a frenzy or frustrated object never earns these
        // points.
        if (obj.State().equals("normal") && obj.Attacking()) {
            obj.ExecCommand("move");
            new imEvent(obj, null, "attack", "attack", new imParamArray());
            // Same expression-and-parse path as the taunt bonus, adding 5 instead of 50.
            obj.Map().setScore(P.StrToInt(obj.EvalExpr("@map.score+5"))); // 5 Points
            obj.setContinueProcessing(false);
        }
    }

    private void triggerHungry(imObject obj) {
        // The whimper var latches to 1 so the hungry event fires once per hungry spell, and only
        // while some treasure object exists.
        if (obj.isHungry() && !obj.Vars().getValue("whimper").equals("1") && obj.countObjects("behaviour=treasure") > 0) {
            new imEvent(obj, null, "hungry", "hungry", new imParamArray());
            obj.Vars().setValue("whimper", "1");
        }
    }

    private void triggerNotHungry(imObject obj) {
        // Clears the latch once hunger ends, so the next hungry spell can raise the event again.
        if (obj.Vars().getValue("whimper").equals("1") && !obj.isHungry()) {
            obj.Vars().setValue("whimper", "0");
        }
    }

    private void triggerFollowGophoid(imObject obj) {
        // Chasing the gophoid is skipped while a scent countdown is active, that is while scent is
        // 1 or more.
        if (obj.proximityOf("behaviour=gophoid") < 4 && obj.State().equals("normal") && P.StrToFloat(obj.Vars().getValue("scent")) < 1.0) {
            obj.ExecCommand("follow proximity");
            obj.ExecCommand("target proximity");
            new imEvent(obj, null, "bird", "bird", new imParamArray());
            obj.Vars().setValue("chasebird", "1");
        }
    }

    private void triggerGophoidClose(imObject obj) {
        // Proximity below 1 means the gophoid is caught; the object returned by Proximity() is
        // removed after feeding.
        if (obj.proximityOf("behaviour=gophoid") < 1) {
            obj.ExecCommand("follow proximity");
            obj.ExecCommand("target proximity");
            obj.execFeed();
            new imEvent(obj, null, "eaten", "eaten", new imParamArray());
            new imEvent(obj, null, "bird_eat", "bird_eat", new imParamArray());
            obj.execRemoveObject(obj.Proximity());
            // Resetting chasebird lets the scent rule fire again.
            obj.Vars().setValue("chasebird", "0");
            obj.setContinueProcessing(false);
        }
    }

    private void triggerOnTreasure(imObject obj) {
        // A treasure collision needs both behaviour and name equal to treasure; the treasure is
        // respawned rather than removed.
        if (obj.getCollision() != null && obj.getCollision().Behaviour().equals("treasure") && obj.getCollision().Name().equals("treasure")) {
            obj.execRespawnObject(obj.getCollision()); // Respawn the treasure
            obj.execFeed();
            new imEvent(obj, null, "eaten", "the loot", new imParamArray());
            new imEvent(obj, null, "gulp", "gulp", new imParamArray());
            obj.setContinueProcessing(false);
        }
    }

    private void triggerScentCurrent(imObject obj) {
        // Counts scent down by one per call while above 1. From 10, the ninth later call lowers it
        // from 2 to 1, and the off rule below resets it to 0 in that same call. A call ended early
        // by an earlier rule skips the decrement.
        if (P.StrToFloat(obj.Vars().getValue("scent")) > 1.0) {
            obj.Vars().setValue("scent", obj.EvalExpr("@var.scent-1"));
        }
    }

    private void triggerScentOff(imObject obj) {
        // Only a value strictly between 0 and 2 ends the countdown; this restores the slower 0.31
        // step and the 0.025 attack strength.
        if (P.StrToFloat(obj.Vars().getValue("scent")) > 0 && P.StrToFloat(obj.Vars().getValue("scent")) < 2) {
            obj.Vars().setValue("scent", "0");
            obj.setIncrementX(P.StrToFloat(obj.EvalExpr("0.31")));
            obj.setIncrementY(P.StrToFloat(obj.EvalExpr("0.31")));
            obj.ExecCommand("set attack_strength 0.025");
        }
    }

    private void triggerScentTrigger(imObject obj) {
        // A good-aligned object within 4 starts a countdown at 10, raising speed to 0.35 and
        // attack strength to 0.030. It is blocked while a countdown runs or a bird chase is on.
        if (obj.proximityOf("alignment=good") < 4 && P.StrToFloat(obj.Vars().getValue("scent")) < 1.0 && P.StrToFloat(obj.Vars().getValue("chasebird")) < 1.0) { // Not while chasing the bird
            obj.Vars().setValue("scent", "10");
            obj.setIncrementX(P.StrToFloat(obj.EvalExpr("0.35")));
            obj.setIncrementY(P.StrToFloat(obj.EvalExpr("0.35")));
            obj.ExecCommand("set attack_strength 0.030");
            new imEvent(obj, null, "growl", "growl", new imParamArray());
        }
    }

    private void triggerBecomeFrustrated(imObject obj) {
        // Frustration is only entered when exactly one good-aligned object remains.
        if (obj.State().equals("normal") && obj.getFrustrated() && obj.countObjects("alignment=good") == 1) {
            obj.setState("frustrated");
            new imEvent(obj, null, "frustrated", "frustrated", new imParamArray());
            obj.ExecCommand("tint 86400000 0 1.0 0.5 0.5"); //Turns bloke red
        }

    }

    private void triggerBecomeCalm(imObject obj) {
        // The state returns to normal as soon as getFrustrated() is false; no event is raised on
        // the way back.
        if (obj.State().equals("frustrated") && !obj.getFrustrated()) {
            obj.setState("normal");
        }
    }

    private void triggerFollowTargetFrustrated(imObject obj) {
        // While frustrated, a target that sits on a different tile is ignored in favour of a
        // random follow.
        if (obj.State().equals("frustrated") && obj.getFollowing() && (obj.X() != obj.Target().X() || obj.Y() != obj.Target().Y())) {
            obj.ExecCommand("follow random");
        }
    }

    private void triggerFollowNearestFrustrated(imObject obj) {
        if (obj.State().equals("frustrated") && !obj.getFollowing()) {
            obj.ExecCommand("follow random");
        }
    }

    private void triggerFollowTargetGone(imObject obj) {
        // Clears the target once it has left normal state, before the follow-target rule below
        // would chase it.
        if (obj.State().equals("normal") && obj.getFollowing() && !obj.Target().State().equals("normal")) { // Target gone
            obj.ExecCommand("target none");
        }
    }

    private void triggerFollowTarget(imObject obj) {
        // Re-issues follow target only while the target's coordinates differ from this object's.
        if (obj.State().equals("normal") && obj.getFollowing() && (obj.X() != obj.Target().X() || obj.Y() != obj.Target().Y())) {
            obj.ExecCommand("follow target");
        }
    }

    private void triggerFollowNearest(imObject obj) {
        // With nothing to follow in normal state, falls back to the nearest object.
        if (obj.State().equals("normal") && !obj.getFollowing()) {
            obj.ExecCommand("follow nearest");
        }
    }

    private void triggerNoDangerFrenzy(imObject obj) {
        if (obj.State().equals("frenzy") && obj.Vars().getValue("danger").equals("1")) {
            obj.Vars().setValue("danger", "0");
            obj.Map().setMusic(obj.EvalExpr("@map.var.oldmusic"));
        }
    }

    private void triggerNoDanger(imObject obj) {
        // Ends danger once good-aligned objects are farther than 1. It restores the music saved in
        // the map var oldmusic and grants the escape achievement.
        if (obj.proximityOf("alignment=good") > 1 && obj.Vars().getValue("danger").equals("1")) { // No Danger
            obj.Vars().setValue("danger", "0");
            obj.Map().setMusic(obj.EvalExpr("@map.var.oldmusic"));
            obj.ExecCommand("achieve escaped_luiz");
        }

    }

    private void triggerDanger(imObject obj) {
        // Entering danger saves the current map music into oldmusic before switching, so the
        // danger track never overwrites the saved one. The music test avoids saving the danger
        // track itself.
        if (obj.proximityOf("alignment=good") < 2 && obj.State().equals("normal") && !obj.Vars().getValue("danger").equals("1") && obj.Eval("map.music ne \"resources.sounds.danger\"")) {
            obj.Vars().setValue("danger", "1");
            obj.Map().Vars().setValue("oldmusic", obj.EvalExpr("@map.music"));
            obj.Map().setMusic(obj.EvalExpr("resources.sounds.danger"));
        }
    }

    @Override
    public void runPollingTriggers(imObject obj) {
    }
}
