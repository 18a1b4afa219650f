/*
 * Models one game object on a 16 by 9 grid, driven by a config tree of states, triggers and
 * actions: Learn fills its settings from the config, and runTriggers evaluates each trigger's
 * condition strings with Eval and runs its action strings through ExecCommand. Position is kept
 * twice: an integer target square (fX, fY) that Up, Down, Left and Right set, and a floating
 * actual position (fAX, fAY) that ExecuteAction steps toward the target until getMoveComplete
 * snaps it there, refills the moves and runs the triggers again. Query and SetValue form the
 * string attribute language used by conditions, expressions and commands, with dotted prefixes
 * that reach the target, proximity, map and variable stores. Hunger and tiredness rise while
 * moving or attacking, shrink movement steps and attack damage, and can put the object into a nap.
 * Map() supplies the shared object list, event log and search cache that most methods read.
 */
package co.ellazo.junkyard;

import com.badlogic.gdx.graphics.Color;

import java.math.BigDecimal;
import java.util.Random;

import org.w3c.dom.Node;

public class imObject {
	/**
	 * The move preference: vertical first ('v') or horizontal first ('h'), as "movepref" gives it
	 * in the config.
	 */
	private static final char MOVE_V_THEN_H='v';
	private static final char MOVE_H_THEN_V='h';

	private boolean destinationOnly=false;	// can only be moved to a destination.
	/**
	 * Cleared by the "done" command; runTriggers and runPollingTriggers set it back to true on
	 * entry, and their trigger loops stop walking further triggers once it is false.
	 */
	private boolean continueProcessing = true;

	/**
	 * Alias of Query, so every attribute path Query understands works here, and an unknown name
	 * gives the string "(null)".
	 */
	public String get(String attribute) { return Query(attribute); };
	public String Name() { return fName; }

	public void setName(String v) { fName = v;	}
	private String fName = "unknown";

	public String Alignment() { return fAlignment; }

	public void setAlignment(String v) { fAlignment = v;	}
	private String fAlignment = "neutral";

	public String Behaviour() { return fBehaviour; }

	public void setBehaviour(String v) { fBehaviour = v;	}
	private String fBehaviour = "mollusc";

	/**
	 * Re-reads "states.<state>.moves" (default "0") on every call and caches the result in fMoves
	 * as a side effect, so a state change shows up at once; a non-numeric config value makes
	 * StrToInt throw NumberFormatException.
	 */
	public int Moves() { int result;
		result = StrToInt(Config().getContentWithDefault("states." + State() + ".moves", "0"));
		fMoves = result;
		return result;
	}

	public void setMoves(int v) { fMoves = v;	}
	private int fMoves;
	//moves per turn in the current state

	public int MovesLeft() { return fMovesLeft; }

	public void setMovesLeft(int v) { fMovesLeft = v;	}
	private int fMovesLeft;
	//Moves left this turn

	public char MovePref() { return fMovePref; }

	public void setMovePref(char v) { fMovePref = v;	}
	private char fMovePref=MOVE_V_THEN_H;

	public char Orientation() { return fOrientation; }

	/**
	 * Any character other than 'R' is stored as given, including ones that getFacingX and
	 * getFacingY do not handle, which then leave the facing square equal to the object's own
	 * square.
	 */
	public void setOrientation(char value) {
		String orientations="NSEW";
		// 'R' picks a random orientation
		if (value=='R') value=orientations.charAt(Random(4));
		fOrientation = value;
	}

	/**
	 * Stores the character directly, without turning 'R' into a random direction.
	 */
	public void setOrientationStubbed(char v) { 
		fOrientation = v; 
	}
	
	private char fOrientation = 'N';

	public TConfig Config() { return fConfig; }

	public void setConfig(TConfig v) { fConfig = v;	}
	private TConfig fConfig;

	public imMap Map() { return fMap; }

	public void setMap(imMap v) { fMap = v;	}
	private imMap fMap;


	private int fID;		// ID of this object- maintained via Map() only - please don't mess with it.

	public int ID() { return fID; }

	public void setID(int v) { fID = v;	}

	/**
	 * With Destroyable set, the symbol is the digit of the rounded hit count, e.g. 2.6 rounds to 3
	 * and gives '3'; a count of 10 gives the character after '9'. A "states.<state>.symbol" entry
	 * in the config then replaces that with its first character.
	 */
	public char Symbol() { char result;
		if (Destroyable()) result = (char)('0'+Round(HitCount())); else result = fSymbol;
		result = Config().getContentWithDefault("states."+get("state")+".symbol",""+result).charAt(0);
		return result;
	}

	public void setSymbol(char v) { fSymbol = v;	}
	private char fSymbol;

	public String State() { return fState; }

	/**
	 * Only acts when "states.<v>" exists in the config, so an unknown state name is silently
	 * ignored. The state_change event and the cap on MovesLeft happen only on a real change.
	 */
	public void setState(String v) { 
		Node n;	
		n=Config().Exists("states."+v);
		if (n != null) { 
			if (!get("state").equals(v)) {
				String os = get("state"); 
				fState = v;  
				// state change event...
				new imEvent(this,null,"state_change","old: "+os+", new: "+v,new imParamArray());
				// Caps the moves still left this turn at the new state's allowance, e.g. 3 left
				// and a new state with 1 move leaves 1.
				if (Moves() < MovesLeft()) setMovesLeft(Moves());
			}
			// The map's search cache is cleared even when the state did not change, as long as the
			// state exists in the config.
			Map().getSearchCache().clear();
		}
	}
	/**
	 * Sets the state with no config check, event, move cap or cache clear.
	 */
	public void setStateStubbed(String v) { fState = v;	}
	private String fState = "";
	

	/**
	 * Rounds the actual position fAX, not the target square fX, so during a move X() can lag
	 * behind IX(); e.g. fAX 3.4 gives 3 and 3.5 gives 4.
	 */
	public int X() { int result;
		result = getRoundedX();
		return result;
	}
	
	/**
	 * Sets only the target square; ExecuteAction then moves fAX toward it step by step, so to jump
	 * at once set AX as well.
	 */
	public void setX(int v) { fX = v;	}
	private int fX;
	//simple position x and y

	public int Y() { int result;
		result = getRoundedY();
		return result;
	}

	public void setY(int v) { fY = v;	}
	private int fY;

	public double AX() { return fAX; }

	public void setAX(double v) { fAX = v;	}
	private double fAX;
	//actual (floating point) positions x and y

	public double AY() { return fAY; }

	public void setAY(double v) { fAY = v;	}
	private double fAY;

	/**
	 * The stored increment is scaled by the map's adjustment factor on every read, so a later
	 * change to that factor alters the speed of objects already moving.
	 */
	public double IncrementX() { double result;
		result = fIncrementX * Map().adjustmentFactor();
		return result;
	}

	public void setIncrementX(double v) { fIncrementX = v;	}
	private double fIncrementX;
	//define X step per move

	public double IncrementY() { double result;
		result = fIncrementY * Map().adjustmentFactor();
		return result;
	}

	public void setIncrementY(double v) { fIncrementY = v;	}
	private double fIncrementY;
	//define Y step per move

	public double MovementMultiplier() { return fMovementMultiplier; }

	public void setMovementMultiplier(double v) { fMovementMultiplier = v;	}
	private double fMovementMultiplier;

	/**
	 * Follow(Target()), getNearest and isAdjacentTarget all read this; getNearest returns it
	 * before any search when it is set.
	 */
	public imObject Target() { return fTarget; }

	public void setTarget(imObject v) { fTarget = v;	}
	private imObject fTarget;
	// defines the object's target this might be a pile or the player

	public imObject Proximity() { return fProximity; }

	public void setProximity(imObject v) { fProximity = v;	}
	private imObject fProximity;

	public boolean Exists() { return fExists; }

	public void setExists(boolean v) { fExists = v;	}
	private boolean fExists;

	public imKeyList Keys() { return fKeys; }

	public void setKeys(imKeyList v) { fKeys = v;	}
	private imKeyList fKeys;
	//key history, written out by getSolution()

	public imPositionList MoveLog() { return fMoveLog; }

	public void setMoveLog(imPositionList v) { fMoveLog = v;	}
	private imPositionList fMoveLog;
	//a list of all positions this critter has visited

	public double HitCount() { return fHitCount; }

	public void setHitCount(double v) { fHitCount = v;	}
	private double fHitCount;
	//for attackable objects, supports multiple 'lives'

	public double AttackPoints() { return fAttackPoints; }


	public void setAttackPoints(double v) { fAttackPoints = v;	}
	private double fAttackPoints;
	//accumulates attack points until they are enough to kill the given object

	public boolean Obstruction() { return fObstruction; }

	public void setObstruction(boolean v) { fObstruction = v;	}
	private boolean fObstruction;
	//true if this acts as an obstruction for others.

	public boolean Destroyable() { return fDestroyable; }

	public void setDestroyable(boolean v) { fDestroyable = v;	}
	private boolean fDestroyable;
	//true if this obstruction is destroyable

	public boolean ObstructSame() { boolean result; // true if can only be in same square as those of same align.
		result = fObstructSame;
		return result;
	}

	public void setObstructSame(boolean v) { fObstructSame = v;	}
	private boolean fObstructSame;

	/**
	 * getNormalNearest overwrites fNearestCriteria from the config on each search, so a value set
	 * here holds only until the next nearest lookup.
	 */
	public String NearestCriteria() { return fNearestCriteria; }

	public void setNearestCriteria(String v) { fNearestCriteria = v;	}
	private String fNearestCriteria="";

	/**
	 * Read and written through the "var." prefix in Query and SetValue; Learn replaces it with an
	 * empty document.
	 */
	public OGDLDocument Vars() { return fVars; }

	public void setVars(OGDLDocument v) { fVars = v;	}
	private OGDLDocument fVars;
	//these are the vars of this object

	private boolean fRevoked;
	public boolean Revoked() { return fRevoked; }


	public void setRevoked(boolean v) { fRevoked = v;	}

	private boolean fCurrentPlayer;
	public boolean CurrentPlayer() { return fCurrentPlayer; }


	public void setCurrentPlayer(boolean v) { fCurrentPlayer = v;	}

	public Object Resource() { return fResource; }

	public void setResource(Object v) { fResource = v;	}
	private Object fResource;

	public Object Overlay() { return fOverlay; }

	public void setOverlay(Object v) { fOverlay = v;	}
	private Object fOverlay;

	public imStack EventLog() { return fEventLog; }

	public void setEventLog(imStack v) { fEventLog = v;	}
	private imStack fEventLog;

	public int IdleTimeout() {
		int result;
		result = fIdleTimeout;
		return result;
	}

	public void setIdleTimeout(int v) {	fIdleTimeout = v;	}
	private int fIdleTimeout;

	public boolean Attacking() { return fAttacking; }

	/**
	 * The check_sprite event fires only when the flag actually changes, so repeated calls with the
	 * same value send nothing.
	 */
	public void setAttacking(boolean v) {
		if (fAttacking!=v) new imEvent(this,null,"check_sprite","check_sprite", new imParamArray());
		fAttacking = v;
	}
	private boolean fAttacking;
//true if currently attacking

	public boolean Diagonal() { return fDiagonal; }

	public void setDiagonal(boolean v) { fDiagonal = v;	}
	private boolean fDiagonal;

	public boolean TrashStopsFollow() { return fTrashStopsFollow; }

	public void setTrashStopsFollow(boolean v) { fTrashStopsFollow = v;	}
	private boolean fTrashStopsFollow;

	public imObject Attacked() { return fAttacked; }

	public void setAttacked(imObject v) { fAttacked = v;	}
	private imObject fAttacked;
//points to the critter being attacked last

	private TConfig fDemoConfig;
	public TConfig DemoConfig() { return fDemoConfig; }

	public void setDemoConfig(TConfig v) { fDemoConfig = v;	}
	private int fDemoIndex;
	public int DemoIndex() { return fDemoIndex; }

	public void setDemoIndex(int v) { fDemoIndex = v;	}
	private String fDemoFile = "";
	public String DemoFile() { return fDemoFile; }
	
	/**
	 * A non-empty name loads a new demo config; an empty name keeps the previously loaded
	 * fDemoConfig and only clears the stored file name. fDemoIndex is not reset here.
	 */
	public void setDemoFile(String value) {
	if (value.equals("") == false) {

		fDemoConfig = new TConfig();
		fDemoConfig.Load(value);
	
		
	}



	setDemoFileStubbed(value);
}
public void setDemoFileStubbed(String v) { fDemoFile = v;	}
private String fGenome = "";
public String Genome() { return fGenome; }

public void setGenome(String v) { fGenome = v;	}
private String fActivity = "none";
//this defines what the critter is doing during 'animation' while the user is waiting for them to complete their move

public String Activity() { return fActivity; }

public void setActivity(String v) { fActivity = v;	}
private double fAttackStrength;
/**
 * Scaled by the map's adjustment factor on every read, like IncrementX.
 */
public double AttackStrength() { double result;
	result = fAttackStrength * Map().adjustmentFactor();
	return result;
}
public void setAttackStrength(double v) { fAttackStrength = v;	}


private double fAttackMultiplier;
public double AttackMultiplier() { return fAttackMultiplier; }

public void setAttackMultiplier(double v) { fAttackMultiplier = v;	}


private double fFrustrationThreshold;
/**
 * A threshold of 0 or below turns frustration off, since getFrustrated then returns false whatever
 * the count.
 */
public double FrustrationThreshold() { return fFrustrationThreshold; }

public void setFrustrationThreshold(double v) { fFrustrationThreshold = v;	}

//counts the number of blocked moves
private double fFrustrationCount;
public double FrustrationCount() { return fFrustrationCount; }

public void setFrustrationCount(double v) { fFrustrationCount = v;	}
//this is subtracted from frustration count every time the critter moves

private double fFrustrationReduce;
public double FrustrationReduce() { return fFrustrationReduce; }

public void setFrustrationReduce(double v) { fFrustrationReduce = v;	}

 // x/y of -1 means this critter has no destination.
private imPosition fDestination;
	public imPosition Destination() { return fDestination; }


	public void setDestination(imPosition v) { fDestination = v;	}

	private long lastMovement=System.currentTimeMillis();

	/**
	 * Example: threshold 3 and count 2.8 gives false; one more blocked move takes the count to 3.8
	 * and gives true.
	 */
	public boolean getFrustrated() { boolean result;
		result = FrustrationThreshold() > 0 && FrustrationCount() >= FrustrationThreshold();
		return result;
	}

	/**
	 * Counts runTriggers calls since getDestination last found a pending destination; isIdle
	 * treats a hero as idle once this exceeds 1.
	 */
	private long cyclesSinceMoveComplete=0;

	/**
	 * Truncated and compared against 100 in FollowXY to decide whether a step becomes a random
	 * move; 0 switches this off, and only the "normal" state uses it.
	 */
	private double fMovementRandomness;

	/**
	 * Truncates toward zero, e.g. 2.7 gives 2, -2.7 gives -2 and -1.0 gives -1; the movement code
	 * uses it to turn a difference divided by its own absolute value into a direction of 1 or -1.
	 */
	public int Trunc(Double x) {
		BigDecimal bd=new BigDecimal(x.doubleValue());
		bd=bd.setScale(0, BigDecimal.ROUND_DOWN);
		return bd.intValue();
	}

	/**
	 * One update step of the object: it either finishes a completed move or attack and runs the
	 * triggers, steps the actual position toward the target square, or deals damage to the facing
	 * object. getMoveComplete is tested first and decides which of these happens.
	 */
	public void ExecuteAction() {

		// Snapshot taken before any early return, so moved() compares against the state at the
		// start of this step even for sleeping, napping or inert objects.
		lastAX=fAX;
		lastAY=fAY;
		lastAttackPoints=fAttackPoints;


		if (inert) return;
	
		// While a wait set by pause or a blocked evil move is pending, a sleep event is sent at
		// most once every 2000 ms.
		if (getWaitUntilTime() > System.currentTimeMillis()) {
			long epoch;
			epoch=System.currentTimeMillis();
			if (epoch>lastSnore+2000) {
				// send a sleep announce
				lastSnore=epoch;
				new imEvent(this,null,"sleep","sleep", new imParamArray());
			}
			return;
		}

		if (isNapping()) return;
		
		// A hero's last teleport landing square is forgotten as soon as it stands anywhere else,
		// which lets teleport() use that teleport again later.
		if (Behaviour().equals("hero")) {
			if ( (lastTeleportX != -1) && (X() != lastTeleportX || Y() !=lastTeleportY)) {
				lastTeleportX = -1;
				lastTeleportY = -1;
			}
		}
		
		// With activity "none", getMoveComplete returns true, so an object that is not moving or
		// attacking takes this branch and runs its triggers on every call.
		if (getMoveComplete()) {
			if (isExhausted())  {
				triggerExhaustionResponse();
				return;
			}

			setMovesLeft(Moves());

			// The actual position is snapped onto the target square so that rounding drift from
			// the fractional steps does not build up across moves.
			setAX(IX());
			setAY(IY());
			setX(IX());
			setY(IY());
			
			// Attack points are cleared here before the triggers run, so each new attack starts
			// counting from zero.
			setAttackPoints(0); 
			runTriggers();

			decreaseTiredness();

			long now = System.currentTimeMillis();
			long diff = now - epochMoveStart;

			// For evil objects the measured duration is capped at 1000 ms, e.g. 1800 ms becomes
			// 1000.
			if (Alignment().equals("evil")) 
				diff = diff > 1000 ? 1000 : diff;

			// msForMove is only updated while a destination is pending or for evil objects; Up,
			// Down, Left and Right use it as the wait time for a blocked evil move.
			if ( getDestination() || Alignment().equals("evil") ) {
				msForMove=diff;

				fLastMoveDuration=diff;

				epochMoveStart=now;
			}
		} else
		if (Activity().equals("move")) {
			setAttacking(false);
						
			int dx,dy;
			// dx and dy are -1, 0 or 1, pointing from the actual position toward the target
			// square.
			if (AX()!=fX) dx=Trunc((fX-AX())/Math.abs(fX-AX())); else dx=0;
			if (AY()!=fY) dy=Trunc((fY-AY())/Math.abs(fY-AY())); else dy=0;
			double xdiff,ydiff;
			// Example: IncrementX 0.1 with an adjustment factor of 1 and multiplier 1, at
			// tiredness 20 (factor 0.8), moves 0.08 per step, so AX goes from 3.0 to 3.08 toward
			// fX 4.
			xdiff=dx*IncrementX()*MovementMultiplier();
			ydiff=dy*IncrementY()*MovementMultiplier();

			// useHungerMod is never changed in this class, so the tiredness factor is applied here
			// on every step.
			if (useHungerMod) {
				xdiff*=getTirednessFactor();
				ydiff*=getTirednessFactor();
			} 
			setAX( AX()+xdiff);
			setAY( AY()+ydiff);
			
			increaseHunger();
			increaseTiredness();
			
			
			} 
		else if (Activity().equals("attack")) {
			// Each call in attack activity deals one round of damage to the facing object until
			// getMoveComplete reports the attack done.
			setAttacking(true);
			Attack();
			
			increaseHunger();
			increaseTiredness();
			
		} else {
			// Any other activity runs the triggers and lets the object recover some tiredness.
			runTriggers();
			decreaseTiredness();
		}
	}


	/**
	 * Maps tiredness 0..100 to a speed and damage factor 1..0, e.g. tiredness 30 gives 0.7; values
	 * over 100 are clamped to 0.
	 */
	private double getTirednessFactor() {
		double factor=(100-this.fTirednessLevel)/100;
		if (factor < 0) factor=0;
		return factor;
	}

	/**
	 * Returns the target square, unlike Y(), which rounds the actual position.
	 */
	public int IY() {
		int result;
		result=fY;
		return result;
	}

	public int IX() {
		int result;
		result=fX;
		return result;
	}

	public void setIX(int ix) { fX = ix;	}

	public void setIY(int iy) { fY = iy;	}



	private long epochMoveStart;
	private long msForMove;

/**
 * For a move, this is true once the remaining distance on both axes is no more than one step,
 * using the same step size ExecuteAction would add, so the next snap never overshoots by more than
 * one step.
 */
public boolean getMoveComplete() {
	boolean result; result=true;
	if (Activity().equals("move")) {
		int dx,dy;
		if (AX()!=fX) dx=Trunc((fX-AX())/Math.abs(fX-AX())); else dx=0;
		if (AY()!=fY) dy=Trunc((fY-AY())/Math.abs(fY-AY())); else dy=0;
		double xdiff,ydiff;
		xdiff=dx*IncrementX()*MovementMultiplier();
		ydiff=dy*IncrementY()*MovementMultiplier();

		if (useHungerMod) {
			xdiff*=getTirednessFactor();
			ydiff*=getTirednessFactor();
		} 

		// When dx is 0 the allowed gap is 0, which already holds because dx is 0 only when AX
		// equals fX.
		result= ( (Math.abs(fX-AX()) <= Math.abs(xdiff)) && (Math.abs(fY-AY()))<=Math.abs(ydiff) );
		// Fires move_complete on every call that finds the move done, so callers that poll this
		// method repeatedly send repeated events.
		if (result) new imEvent(this,null,"move_complete","done", new imParamArray());
	} else
	if (Activity().equals("attack")) {
		// Attacking a destroyable obstruction only completes once a full attack point has built
		// up, e.g. three rounds at 0.4 points; the points are then cleared. Attacking anything
		// else completes at once.
		imObject obj = getFacing();
		if (obj!=null) {
			if (obj.Behaviour().equals("obstruction")) {
				if (obj.Destroyable()) {
					L.d("getMoveComplete()"+" AttackPoints = "+AttackPoints());
					result=false; // not complete until enough attack points have built up
					if (AttackPoints()>=1) {
						result=true;
						setAttackPoints(0);
					} 
				}
			}
		}

	}
	
	return result;
}

/**
 * The last teleport landing square, or -1 when there is none; teleport() will not send the object
 * from that square.
 */
private int lastTeleportX=-1;
private int lastTeleportY=-1;


	public int getRoundedX() { int result;
		result = Round(fAX);
		return result;
	}

	/**
	 * Rounds half up, e.g. 2.5 gives 3 and -2.5 gives -2.
	 */
	private int Round(double value) { return (int)Math.round(value); }

	public int getRoundedY() { int result;
		result = Round(fAY);
		return result;
	}

	/**
	 * Builds a text block with an element named after the object, holding its first logged square
	 * and one command line per recorded key except 'a' and ' '. Example: start (2,3) and keys r, u
	 * give two command lines between the moves tags. An empty move log gives "".
	 */
	public String getSolution() { String result;
		result="";
		if (fMoveLog.size()==0) return result;
		String indent="    ";
		result=indent+'<'+get("name")+" x='"+IntToStr(fMoveLog.get(0).X())+"' y='"+IntToStr(fMoveLog.get(0).Y())+"'>\r\n";
		result=result+indent+indent+"<moves>\r\n";
		if (Keys().size()>0) {
			Object[] os=Keys().toArray();
			for (int i=0;i<os.length;i++) {
				imKey k=(imKey)os[i];
				if (k.Key()!='a' && k.Key()!=' ') {
					result=result+indent+indent+"<command key='"+k.Key()+"' x='"+IntToStr(k.X())+"' y='"+IntToStr(k.Y())+"'/>\r\n";
				}
			}
		}
		result=result+indent+indent+"</moves>\r\n";
		result=result+indent+"</"+get("name")+">\r\n";
		return result;
	}

	/**
	 * Reads the map's event log, which all objects on the same map share, so an event recorded by
	 * one object is seen by every other.
	 */
	public boolean getEventOccurred(String idx) { boolean result;
		result = Map().fEventLog.Contains(idx);
		return result;
	}

	/**
	 * Passing false does nothing; an already recorded event is not pushed again, so the log holds
	 * each name at most once.
	 */
	public void setEventOccurred(String idx, boolean value) {
		if (value) {
			if (!Map().fEventLog.Contains(idx)) Map().fEventLog.Push(idx);
		}
	}

	/**
	 * True only for orthogonal neighbours on rounded positions; a diagonal neighbour or the same
	 * square gives false.
	 */
	public boolean isAdjacentTarget() { boolean result;
	result=false;  if (Target()!=null) {if ((Math.abs(X()-Target().X())==0)&&(Math.abs(Y()-Target().Y())==1)) return true; if ((Math.abs(X()-Target().X())==1)&&(Math.abs(Y()-Target().Y())==0)) return true; }
		return result;
	}

/**
 * Manhattan distance, e.g. (1,1) to (3,4) is 2+3 = 5.
 */
private int Distance(int x, int y, int x2, int y2) { return (Math.abs(x-x2)+Math.abs(y-y2)); }


/**
 * Same orthogonal test as isAdjacentTarget, but against getNearest(), which may fire a hungry_food
 * event as a side effect.
 */
public boolean isAdjacentNearest() { boolean result;
	result=false; imObject n=getNearest(); if ((n!=null) && (Math.abs(X()-n.X())==0)&&(Math.abs(Y()-n.Y())==1)) return true; if (n!=null) { if ((Math.abs(X()-n.X())==1)&&(Math.abs(Y()-n.Y())==0)) return true; }
	return result;
}


public void StartTurn() {
	setMovesLeft(Moves());
	setRevoked(false);
}

/**
 * Returns true while a destination is set and not yet reached. On arrival it stores the square in
 * fLastDestination and clears the destination to -1, so calling it has side effects even from
 * queries such as "destination".
 */
public boolean getDestination() { boolean result;
	result = false;
	if (Destination().X() == -1 || Destination().Y() == -1) return result;

	if ((X() == Destination().X()) && (Y() == Destination().Y())) {
		fLastDestination = new imPosition();
		fLastDestination.setX(Destination().X());
		fLastDestination.setY(Destination().Y());

		Destination().setX(-1);
		Destination().setY(-1);

		return result;
	}
	result = true;
	// A pending destination resets the idle counter that isIdle uses.
	if (result) cyclesSinceMoveComplete=0;
	return result;
}

/**
 * A null object is ignored, so "follow nearest" with nothing found does not move.
 */
public void Follow(imObject obj) {
	if (obj==null) return;
	FollowXY(obj.X(),obj.Y());
}


/**
 * Turns toward the dominant axis; on ties, including the object's own square, the vertical branch
 * wins, e.g. dx 2 and dy -2 gives 'N' and dx 0, dy 0 gives 'S'.
 */
public void face(int x, int y) {
	int dx=x-X();
	int dy=y-Y();
	if (Math.abs(dx)>Math.abs(dy)) {
		if (dx<0) setOrientation('W'); else setOrientation('E');
	} else {
		if (dy<0) setOrientation('N'); else setOrientation('S');
	}
}

/**
 * Decides whether FollowXY may step onto a square. Neutral objects accept every square, and evil
 * ones every square until they become frustrated; the grid bounds are only checked after those two
 * cases.
 */
public boolean isSquareSafeish(int sx,int sy) {
	boolean result;
	result=true;

	if (Alignment().equals("neutral")) { result=true; return result; };
	if (Alignment().equals("evil") && !getFrustrated()) { result=true; return result; };
	// Squares outside the 16 by 9 grid, columns 1 to 16 and rows 1 to 9, are rejected.
	if (sx < 1 || sx >16 || sy < 1 || sy >9) {result=false; return result; };

	// a hero does not step straight back to the square it came from, unless it just reached its destination
	if (fMoveLog.size() > 0 && Behaviour().equals("hero") && !(fLastDestination!=null && fLastDestination.X()==X() && fLastDestination.Y()==Y())) {
		imPosition p = fMoveLog.get(fMoveLog.size()-1);
		if (sx==p.X() && sy==p.Y()) {
			result=false; return result;
		}
	}

	// trash piles and teleports are always safe for good critters
	if (Alignment().equals("good")) {
		// For good objects a trash pile or teleport on the square takes precedence over any nearby
		// enemy.
		imObjectArray piles = Map().ObjectsAtPosition(sx, sy, "name=trashpile", this);
		if (piles.size()>0) {
			result=true; return result; }

		piles = Map().ObjectsAtPosition(sx, sy, "name=teleport", this);
		if (piles.size()>0) {
			result=true; return result; }
	}

		// Any other evil object standing on the square rejects it, whatever this object's
		// alignment.
		imObjectArray enemies=Map().MatchingObjects("alignment=evil");
		for (int c=0;c<=enemies.size()-1;c++) {
			if (enemies.get(c) != this) {
			int dx, dy, d;
			dx=Math.abs(enemies.get(c).X()-sx);
			dy=Math.abs(enemies.get(c).Y()-sy);
			d=dx+dy;
			if (d==0) { result=false; return result; };
			// Example: an enemy at (5,5) with 2 moves makes (6,6) rejected for a good object,
			// since the distance 2 is within reach, unless the map's sleep time is running or that
			// enemy is in "frenzy".
			if (Alignment().equals("good") && Map().sleepTimeLeft()==0 && d<=enemies.get(c).Moves() && enemies.get(c).State().equals("frenzy") == false) { result=false; return result; };
			}
		}
return result;
}

/**
 * Chooses one step toward (objx, objy) and takes it through Up, Down, Left, Right or Wait, testing
 * each candidate square with isSquareSafeish.
 */
public void FollowXY(int objx, int objy) {
	char key=' ';
	// Only in state "normal": when the roll from P.Random(100) exceeds 100 minus the truncated
	// randomness, the step is handed to "follow random" instead.
	if (fMovementRandomness>0 && State().equals("normal")) {
		int r=P.Trunc(fMovementRandomness);
		int v=P.Random(100);
		if (v>100-r) {
			P.writeln("Random movement for "+Name());
			ExecCommand("follow random");
			return;
		}
	}
	// prefdir keeps the current preference before a diagonal mover flips it, so the flipped value
	// applies from the next call.
	char prefdir=MovePref();
	// diagonal movers alternate their preferred direction
	if (Diagonal()) {
		if (MovePref()==MOVE_V_THEN_H) setMovePref(MOVE_H_THEN_V); else setMovePref(MOVE_V_THEN_H);
	}
	int mex=X();
	int mey=Y();
	imDirection d=new imDirection(mex,mey,objx,objy);
	// After at least one move this turn, the axis with the larger remaining distance is preferred;
	// equal distances keep the configured preference.
	if (MovesLeft()<Moves()) {
		int yl=Math.abs(objy-mey);
		int xl=Math.abs(objx-mex);
		if (yl>xl) prefdir=MOVE_V_THEN_H;
		if (xl>yl) prefdir=MOVE_H_THEN_V;
	}
	// After a revoked move, a non-diagonal mover tries the other axis first.
	if (Revoked() && !Diagonal()) {
		switch (prefdir) {
			case MOVE_H_THEN_V: prefdir=MOVE_V_THEN_H; break;
			case MOVE_V_THEN_H: prefdir=MOVE_H_THEN_V; break;
		}
	}
	// hx, hy is the square reached by adding d.DX to x, and vx, vy the square reached by adding
	// d.DY to y; a component that does not change the coordinate skips that branch.
	int hx=mex+d.DX;
	int hy=mey;
	int vx=mex;
	int vy=mey+d.DY;
	int nex=mex;
	int ney=mey;
	if (prefdir==MOVE_H_THEN_V && hx!=mex && isSquareSafeish(hx,hy)) {
		nex=hx; ney=hy;
		if (hx>mex) Right(); else Left();
	} else if (prefdir==MOVE_H_THEN_V && vy!=mey && isSquareSafeish(vx,vy)) {
		nex=vx; ney=vy;
		if (vy>mey) Down(); else Up();
	} else if (prefdir==MOVE_V_THEN_H && vy!=mey && isSquareSafeish(vx,vy)) {
		nex=vx; ney=vy;
		if (vy>mey) Down(); else Up();
	} else if (prefdir==MOVE_V_THEN_H && hx!=mex && isSquareSafeish(hx,hy)) {
		nex=hx; ney=hy;
		if (hx>mex) Right(); else Left();
	} else {
		// try again with the direction components swapped
		int y=d.DX;
		int x=d.DY;
		hx=mex+x;
		hy=mey;
		vx=mex;
		vy=mey+y;
		// The preference is reset to MovePref(), dropping the distance and revoke adjustments made
		// above.
		prefdir=MovePref();
		if (prefdir==MOVE_H_THEN_V && hx!=mex && isSquareSafeish(hx,hy)) {
			nex=hx; ney=hy;
			if (hx>mex) Right(); else Left();
		} else if (prefdir==MOVE_H_THEN_V && vy!=mey && isSquareSafeish(vx,vy)) {
			nex=vx; ney=vy;
			if (vy>mey) Down(); else Up();
		} else if (prefdir==MOVE_V_THEN_H && vy!=mey && isSquareSafeish(vx,vy)) {
			nex=vx; ney=vy;
			if (vy>mey) Down(); else Up();
		} else if (prefdir==MOVE_V_THEN_H && hx!=mex && isSquareSafeish(hx,hy)) {
			nex=hx; ney=hy;
			if (hx>mex) Right(); else Left();
		} else {
			// take the first safe neighbouring square
			for (int c=1;c<6;c++) {
				// Tried in the order left, up, right, down, then wait on the current square; if
				// none passes isSquareSafeish, nothing happens this call.
				switch (c) {
					case 1: nex=mex-1; ney=mey; key='l'; break;
					case 2: nex=mex; ney=mey-1; key='u'; break;
					case 3: nex=mex+1; ney=mey; key='r'; break;
					case 4: nex=mex; ney=mey+1; key='d'; break;
					case 5: nex=mex; ney=mey; key='w'; break;
				}
				if (isSquareSafeish(nex,ney)) {
					switch (key) {
						case 'd': Down(); 	break;
						case 'l': Left(); 	break;
						case 'r': Right(); 	break;
						case 'u': Up(); 		break;
						case 'w': Wait(); 	break;
					}
					return;
				}
			}
		}
	}
}

/**
 * Looks up "states.<state>.nearest_criteria" first, then the top-level "nearest_criteria", then
 * "".
 */
public String getNearestCriteria() { String result;
	result=Config().getContentWithDefault("states."+get("state")+".nearest_criteria", Config().getContentWithDefault("nearest_criteria",""));
	return result;
}

public String getHungryNearestCriteria() { String result;
	result=Config().getContentWithDefault("hungry_nearest_criteria","");
	return result;
}

/**
 * Finds the nearest other object matching "behaviour=treasure" by straight-line distance; only
 * objects closer than 500 count, and null is returned if none is found.
 */
public imObject getHungryNearest() { imObject result;
	result=null;
	Double maxd=500.0;
	String criteria="behaviour=treasure";
	if (criteria.equals("")) return result;
	for (int c=0;c<=Map().Objects().size()-1;c++) {
		imObject o=Map().Objects().get(c);
		if (o!=this && o.Match(criteria)) {
			Double dx=(double)(o.X()-X());
			Double dy=(double)(o.Y()-Y());
			Double d=Math.sqrt(dx*dx+dy*dy);
			if (d<maxd) {
				maxd=d;
				result=o;
			}
		}
	}
	return result;
}

/**
 * A set Target always wins. Otherwise, while hungry, the normal candidate's distance is inflated
 * by hunger and food is chosen when it ends up nearer.
 */
public imObject getNearest() {
	if (Target()!=null) return Target();
	imObject n_nearest=getNormalNearest();
	if (!isHungry()) return n_nearest;
	imObject h_nearest=getHungryNearest();
	if (h_nearest==null) return n_nearest;
	if (n_nearest==null) return h_nearest;

	// the hungrier the critter, the further the normal target appears
	double h_range=100.0-getHungerTirednessThreshold();
	double h_level=getHungerLevel()-getHungerTirednessThreshold();
	double hungry_ratio=100.0*(h_level/h_range);
	double hungry_d=Math.abs(X()-h_nearest.X())+Math.abs(Y()-h_nearest.Y());
	double nearest_d=Math.abs(X()-n_nearest.X())+Math.abs(Y()-n_nearest.Y());
	double revised_nearest_d=9000.0;
	// Example: threshold 50 and hunger 75 give ratio 50; a normal target 4 squares away counts as
	// 4*100/50 = 8, so food 6 squares away wins. At ratio 100 the normal target counts as 9000.
	if (hungry_ratio<100.0) revised_nearest_d=nearest_d*(100.0/(100.0-hungry_ratio));
	if (revised_nearest_d<hungry_d) return n_nearest;
	new imEvent(this,h_nearest,"hungry_food","Going for FOOD",null);
	return h_nearest;
}

/**
 * Picks the nearest other object by straight-line distance, among objects matching the criteria,
 * or among every object when the criteria are ""; objects 500 or more away are not chosen, and
 * null means none was found.
 */
public imObject getNormalNearest() { imObject result;
	result=null;
	Double maxd=500.0;
	fNearestCriteria=getNearestCriteria();
	for (int c=0;c<=Map().Objects().size()-1;c++) {
		imObject o=Map().Objects().get(c);
		if (o!=this) {
			if (fNearestCriteria.equals("")) {
				Double dx=(double)(o.X()-X());
				Double dy=(double)(o.Y()-Y());
				Double d=Math.sqrt(dx*dx+dy*dy);
				if (d<maxd) {
					maxd=d;
					result=o;
				}
			} else if (o.Match(fNearestCriteria)) {
				Double dx=(double)(o.X()-X());
				Double dy=(double)(o.Y()-Y());
				Double d=Math.sqrt(dx*dx+dy*dy);
				if (d<maxd) {
					maxd=d;
					result=o;
				}
			}
		}
	}
	return result;
}

/**
 * Calls getDestination first for its side effect of clearing a reached destination. Objects that
 * are not heroes are idle only while waiting.
 */
public boolean isIdle() {
	getDestination();
	if (getWaitUntilTime() > System.currentTimeMillis()) {
		long epoch=System.currentTimeMillis();
		if (epoch>lastSnore+2000) {
			lastSnore=epoch;
			new imEvent(this,null,"sleep","sleep", new imParamArray());
		}
		return true;
	}
	if (Behaviour().equals("hero")) {
		if (cyclesSinceMoveComplete>1) return true;
		return false;
	}
	return false;
}

/**
 * Deals one round of damage to the first destroyable object on the facing square, logging an 'a'
 * key and adding the same amount to this object's attack points.
 */
public void Attack() {
	setAttacking(true);
	setActivity("attack");
	logMove('a',X(),Y(),Orientation());
	for (int c=0;c<=Map().Objects().size()-1;c++) {
		imObject o=Map().Objects().get(c);
		if (o!=this && o.X()==getFacingX() && o.Y()==getFacingY() && o.Destroyable()) {
			Double oh=o.HitCount();
			setAttacked(o);
			// Example: strength 0.5, multiplier 1 and tiredness 0 deal 0.5, so a hit count of 3
			// drops to 2.5.
			o.setHitCount(o.HitCount()-AttackStrength()*AttackMultiplier()*getTirednessFactor());
			setAttackPoints(AttackPoints()+AttackStrength()*AttackMultiplier()*getTirednessFactor());
			L.d("Attackpoints = "+AttackPoints());
			// Events fire only when the rounded hit count changes: 3 to 2.5 still rounds to 3 and
			// sends nothing, while 2.5 to 2.0 sends both events.
			if (Round(o.HitCount())!=Round(oh.doubleValue())) {
				new imEvent(this,o,"attack",get("name")+" attacks "+o.get("name")+" (id == "+o.get("id")+")",new imParamArray());
				new imEvent(o,this,"attacked",get("name")+" attacks "+o.get("name")+" (id == "+o.get("id")+")",new imParamArray());
			}
			// Below 1 the object is removed from the map, this attacker goes back to activity
			// "none" and the map's pile points go up.
			if (o.HitCount()<1) {
				Map().Remove(o);
				setActivity("none");
				Map().incPilePoints();
			}
			return;
		}
	}
}

/**
 * Steps back to the last logged square, facing opposite to the orientation stored there, and drops
 * that entry; an empty log leaves everything unchanged.
 */
public void Reverse() {
	if (fMoveLog.size()>0) {
		imPosition p=fMoveLog.get(fMoveLog.size()-1);
		setAX(p.X());
		setAY(p.Y());
		setX(p.X());
		setY(p.Y());
		switch (p.Orientation()) {
			case 'E': setOrientation('W'); break;
			case 'N': setOrientation('S'); break;
			case 'S': setOrientation('N'); break;
			case 'W': setOrientation('E'); break;
		}
		fMoveLog.remove(fMoveLog.size()-1);
	}
}

/**
 * The target square is read before logMove adds the current square to the log, so the object
 * returns to the previous entry. An empty log throws IndexOutOfBoundsException.
 */
public void Backtrack() {
	imPosition p=fMoveLog.get(fMoveLog.size()-1);
	logMove(' ',X(),Y(),Orientation());
	setX(p.X());
	setY(p.Y());
	setAX(p.X());
	setAY(p.Y());
	setOrientation(p.Orientation());
}

/**
 * Snaps both the target and actual position back to the last logged square without removing it; Up
 * and the others log the square being left just before calling this. An empty log throws.
 */
public void Revoke() {
	imPosition p=fMoveLog.get(fMoveLog.size()-1);
	setX(p.X());
	setY(p.Y());
	setAX(p.X());
	setAY(p.Y());
	setOrientation(p.Orientation());
}

/**
 * Strips trailing spaces, tabs and line breaks.
 */
private String TrimRight(String string) {
	return string.replaceFirst("[ \t\r\n]*$","");
}

private String TrimLeft(String string) {
	return string.replaceFirst("^[ \t\r\n]*","");
}

private String Trim(String string) {
	return TrimLeft(TrimRight(string));
}

/**
 * The count is clamped to the end of the string, e.g. Copy("hello",1,10) gives "ello", which lets
 * prefix tests such as Copy(command,0,9) run on shorter commands.
 */
public static String Copy(String str, int start, int count) {
	if (start+count>=P.Length(str)) count=P.Length(str)-start;
	return str.substring(start,start+count);
}

/**
 * Throws NumberFormatException for non-numeric text, including "(null)".
 */
public int StrToInt(String str) {
	return Integer.parseInt(str);
}

// replaces the first start+count characters with the first start characters
public String Delete(String str, int start, int count) {
	String chunk=Copy(str,start,count);
	String first=Copy(str,0,start);
	String pad;
	// Builds "^" plus start+count dots, e.g. Delete("event.foo",0,6) builds "^......" and gives
	// "foo".
	for (pad="^";pad.length()<first.length()+chunk.length()+1;pad=pad+".") {}
	return str.replaceFirst(pad,first);
}

/**
 * Evaluates a condition string split on spaces into attributes, comparators (eq, ne, lt, gt) and
 * boolean words (and, or, not); text in parentheses is evaluated recursively into a result.
 * Comparisons run before the boolean words, each taking the two most recently pushed attributes.
 */
public boolean Eval(String expression) {
	String operand="";
	boolean result=false;
	imStack attributes=new imStack();
	imStack comparators=new imStack();
	imStack results=new imStack();
	imStack bool=new imStack();
	expression=Trim(expression);
	// a lone attribute is compared against "true"
	if (expression.indexOf(' ')==-1 && expression.indexOf('(')==-1) expression=expression+" eq \"true\"";
	boolean err=false;
	// Example: state eq "frenzy" pushes the attributes state and "frenzy" and the comparator eq. A
	// quoted value cannot hold a space, since the space ends the token.
	for (int z=0;z<expression.length() && !err;z++) {
		switch (expression.charAt(z)) {
			case ' ':
				if (operand.equals("eq") || operand.equals("ne") || operand.equals("lt") || operand.equals("gt")) {
					comparators.Push(operand);
				} else if (operand.equals("and") || operand.equals("or") || operand.equals("not")) {
					bool.Push(operand);
				} else if (!operand.equals("")) {
					attributes.Push(operand);
				}
				operand="";
				break;
			// A "(" that starts a token opens a nested expression up to its matching ")"; within a
			// token it is kept as part of the name, as in objects.count(...).
			case '(':
				if (operand.equals("")) {
					int bc=1;
					int c=z;
					while (bc>0 && c<expression.length()) {
						c++;
						if (expression.charAt(c)=='(') bc++;
						if (expression.charAt(c)==')') bc--;
					}
					String subexpr=Copy(expression,z+1,c-z-1);
					results.Push(Boolean.valueOf(Eval(subexpr)));
					z=c;
					break;
				}
				operand=operand+expression.charAt(z);
				break;
			default:
				operand=operand+expression.charAt(z);
				break;
		}
	}
	// The last token has no trailing space, so it is classified here.
	if (!operand.equals("")) {
		if (operand.equals("eq") || operand.equals("ne") || operand.equals("lt") || operand.equals("gt")) {
			comparators.Push(operand);
		} else if (operand.equals("and") || operand.equals("or")) {
			bool.Push(operand);
		} else {
			attributes.Push(operand);
		}
		operand="";
	}
	// Too few attributes for a comparator makes the whole expression false.
	while (comparators.Count()>0) {
		operand=comparators.Pop();
		if (attributes.Count()<2) { result=false; return result; }
		String a2=attributes.Pop();
		String a1=attributes.Pop();
		String e1, e2;
		// quoted values are literals, anything else is queried
		if (a1.charAt(0)=='"') {
			a1=P.Delete(a1,0,1);
			a1=P.Delete(a1,P.Length(a1)-1,1);
			e1=a1;
		} else e1=Query(a1);
		if (a2.charAt(0)=='"') {
			a2=P.Delete(a2,0,1);
			a2=P.Delete(a2,P.Length(a2)-1,1);
			e2=a2;
		} else e2=Query(a2);
		if (operand.equals("eq")) {
			results.Push(Boolean.valueOf(e1.equals(e2)));
		} else if (operand.equals("ne")) {
			results.Push(Boolean.valueOf(!e1.equals(e2)));
		} else if (operand.equals("lt")) {
			// For lt and gt a missing value counts as 0, so "hitcount gt 0" works on objects
			// without that value; other non-numeric text throws NumberFormatException.
			if (e1.equals("(null)")) e1="0";
			if (e2.equals("(null)")) e2="0";
			results.Push(Boolean.valueOf(StrToFloat(e1)<StrToFloat(e2)));
		} else if (operand.equals("gt")) {
			if (e1.equals("(null)")) e1="0";
			if (e2.equals("(null)")) e2="0";
			results.Push(Boolean.valueOf(StrToFloat(e1)>StrToFloat(e2)));
		}
	}
	// Boolean words are applied last-pushed first to the results; missing operands make the
	// expression false.
	while (bool.Count()>0) {
		operand=bool.Pop();
		if (operand.equals("or") || operand.equals("and")) {
			if (results.Count()<2) { result=false; return result; }
			boolean r2=results.PopBoolean();
			boolean r1=results.PopBoolean();
			if (operand.equals("or")) results.Push(Boolean.valueOf(r1 || r2));
			else if (operand.equals("and")) results.Push(Boolean.valueOf(r1 && r2));
		}
		if (operand.equals("not")) {
			if (results.Count()<1) { result=false; return result; }
			results.Push(Boolean.valueOf(!results.PopBoolean()));
		}
	}
	// With several results and no boolean word, only the last result pushed is returned.
	result=results.PopBoolean();
	return result;
}

public String EvalExpr(String expression) {
	String operand="";
	String result="0";
	imStack summands=new imStack();
	imStack operators=new imStack();
	expression=Trim(expression);
	boolean err=false;
	for (int z=0;z<expression.length() && !err;z++) {
		switch (expression.charAt(z)) {
			case ' ':
				break;
			case '(':
				if (operand.equals("")) {
					int bc=1;
					int c=z;
					while (bc>0 && c<expression.length()) {
						c++;
						if (expression.charAt(c)=='(') bc++;
						if (expression.charAt(c)==')') bc--;
					}
					String subexpr=Copy(expression,z+1,c-z-1);
					summands.Push(EvalExpr(subexpr));
					z=c;
					break;
				}
				operand=operand+expression.charAt(z);
				break;
			case '*':
			case '+':
			case '-':
			case '/':
				if (!operand.equals("")) {
					summands.Push(operand);
					operand="";
				}
				operators.Push(""+expression.charAt(z));
				break;
			default:
				operand=operand+expression.charAt(z);
				break;
		}
	}
	if (!operand.equals("")) {
		summands.Push(operand);
		operand="";
	}
	// Example: "2*3+4" applies + first to give 7, then * to give 14. Missing operands stop the
	// evaluation, and the top of the stack is returned.
	while (operators.Count()>0 && !err) {
		String op=operators.Pop();
		if (summands.Count()>=2) {
			String s2=summands.Pop();
			if (s2.charAt(0)=='@') s2=PreParse(s2);
			if (s2.equals("(null)")) s2="0";
			String s1=summands.Pop();
			if (s1.charAt(0)=='@') s1=PreParse(s1);
			if (s1.equals("(null)")) s1="0";
			switch (op.charAt(0)) {
				case '*': summands.Push(StrToFloat(s1)*StrToFloat(s2)); break;
				case '+': summands.Push(StrToFloat(s1)+StrToFloat(s2)); break;
				case '-': summands.Push(StrToFloat(s1)-StrToFloat(s2)); break;
				case '/': summands.Push(StrToFloat(s1)/StrToFloat(s2)); break;
			}
		} else {
			err=true;
		}
	}
	// A lone operand such as "@var.count" is resolved through PreParse here.
	result=PreParse(summands.Pop());
	return result;
}

private double StrToFloat(String s1) {
	return Double.parseDouble(s1);
}

/**
 * Splits the criteria on commas and semicolons into name=value pairs, all of which must equal this
 * object's Query values as strings. A pair without "=" or with an empty value makes the match
 * fail.
 */
public boolean Match(String params) {
	String[] plist=params.split("[,;]");
	String chunk="";
	params=params+';';
	boolean r=true;
	for (int c=0;c<plist.length;c++) {
		chunk=plist[c];
		// Spaces around "=" are allowed, e.g. "x = 3".
		String[] parts=chunk.split("[ ]*=[ ]*");
		if (parts.length<2) return false;
		String n=parts[0];
		String v=parts[1];
		// @attribute values are looked up on this object
		if (v.charAt(0)=='@') {
			String ov=v.replaceFirst("^[@]","");
			v=Query(ov);
		}
		// Comparison is by exact string, so "x=03" does not match an object at x 3.
		boolean rr=Query(n).equals(v);
		r=r && rr;
		if (!r) return false;
	}
	return r;
}

/**
 * A key of ' ' logs only the position, not a key. A position equal to the last logged one is not
 * added again, so Wait leaves a key but no new position.
 */
public void logMove(char key, int cx, int cy, char o) {
	imPosition p=new imPosition();
	imKey kk=new imKey(' ');
	if (key!=' ') {
		kk.setKey(key);
		kk.setX(cx);
		kk.setY(cy);
		fKeys.add(kk);
	}
	p.setX(cx);
	p.setY(cy);
	p.setOrientation(o);
	boolean recMove=true;
	if (fMoveLog.size()>0) {
		imPosition pp=fMoveLog.get(fMoveLog.size()-1);
		if (pp.X()==p.X() && pp.Y()==p.Y()) recMove=false;
	}
	if (recMove) fMoveLog.add(p);
}

/**
 * Tries to move one square up. The move is counted before any check, so an out-of-range or blocked
 * attempt still costs a move unless a branch below gives it back.
 */
public void Up() {
	if (MovesLeft()<1) return;
	setMovesLeft(MovesLeft()-1);
	// Heroes keep their facing until the move actually succeeds.
	if (!Behaviour().equals("hero")) setOrientation('N');
	int nx=X();
	int ny=Y()-1;
	// Leaving the grid ends the call after the move is spent, with nothing logged.
	if (ny<1 || ny>9 || nx<1 || nx>16) return;
	// The square being left is logged first, so Revoke and "revoke" can snap back to it.
	logMove('u',X(),Y(),Orientation());
	// A non-destroyable obstruction blocks the move; "revoke" snaps back and, the first time this
	// turn, returns the spent move.
	if (getTarget("destroyable=false,behaviour=obstruction,x="+IntToStr(nx)+",y="+IntToStr(ny))!=null) {
		ExecCommand("revoke");
		fFrustrationCount+=1;
		return;
	}
	// A destination-only object blocks the square unless that square is this object's current
	// destination; the preferred axis is flipped so the next FollowXY tries the other one.
	if (getTarget("destination_only=true,x="+IntToStr(nx)+",y="+IntToStr(ny))!=null && (!getDestination() || Destination().X()!=nx || Destination().Y()!=ny)) {
		Revoke();
		switch (MovePref()) {
			case MOVE_H_THEN_V: fMovePref=MOVE_V_THEN_H; break;
			case MOVE_V_THEN_H: fMovePref=MOVE_H_THEN_V; break;
		}
		fFrustrationCount+=1;
		if (Alignment().equals("evil")) setWaitUntilTime(System.currentTimeMillis()+msForMove);
		return;
	}
	// An evil mover attacks a destroyable obstruction instead of moving, and gets the spent move
	// back because it stays put.
	if (Alignment().equals("evil") && getTarget("destroyable=true,behaviour=obstruction,x="+IntToStr(nx)+",y="+IntToStr(ny))!=null) {
		setMovesLeft(MovesLeft()+1);
		Attack();
		return;
	}
	// ix and iy are target squares, so a same-alignment object already heading for that square
	// blocks it too.
	if (ObstructSame() && countObjects("alignment=@alignment,ix="+IntToStr(nx)+",iy="+IntToStr(ny))>0) {
		if (Alignment().equals("evil")) setWaitUntilTime(System.currentTimeMillis()+msForMove);
		fFrustrationCount+=1;
		return;
	}
	setX(nx);
	setY(ny);
	setOrientation('N');
	setActivity("move");
	// Example: a count of 1.0 with a reduction of 0.2 becomes 0.8; the count is only reduced while
	// above 0, so it can stop slightly below 0.
	if (FrustrationCount()>0) setFrustrationCount(FrustrationCount()-FrustrationReduce());
}

/**
 * Same checks and order as Up, one square down.
 */
public void Down() {
	if (MovesLeft()<1) return;
	setMovesLeft(MovesLeft()-1);
	if (!Behaviour().equals("hero")) setOrientation('S');
	int nx=X();
	int ny=Y()+1;
	if (ny<1 || ny>9 || nx<1 || nx>16) return;
	logMove('d',X(),Y(),Orientation());
	if (getTarget("destroyable=false,behaviour=obstruction,x="+IntToStr(nx)+",y="+IntToStr(ny))!=null) {
		ExecCommand("revoke");
		fFrustrationCount+=1;
		return;
	}
	if (getTarget("destination_only=true,x="+IntToStr(nx)+",y="+IntToStr(ny))!=null && (!getDestination() || Destination().X()!=nx || Destination().Y()!=ny)) {
		Revoke();
		switch (MovePref()) {
			case MOVE_H_THEN_V: fMovePref=MOVE_V_THEN_H; break;
			case MOVE_V_THEN_H: fMovePref=MOVE_H_THEN_V; break;
		}
		fFrustrationCount+=1;
		if (Alignment().equals("evil")) setWaitUntilTime(System.currentTimeMillis()+msForMove);
		return;
	}
	if (Alignment().equals("evil") && getTarget("destroyable=true,behaviour=obstruction,x="+IntToStr(nx)+",y="+IntToStr(ny))!=null) {
		setMovesLeft(MovesLeft()+1);
		Attack();
		return;
	}
	if (ObstructSame() && countObjects("alignment=@alignment,ix="+IntToStr(nx)+",iy="+IntToStr(ny))>0) {
		if (Alignment().equals("evil")) setWaitUntilTime(System.currentTimeMillis()+msForMove);
		fFrustrationCount+=1;
		return;
	}
	setX(nx);
	setY(ny);
	setOrientation('S');
	setActivity("move");
	if (FrustrationCount()>0) setFrustrationCount(FrustrationCount()-FrustrationReduce());
}

/**
 * Same checks and order as Up, one square left.
 */
public void Left() {
	if (MovesLeft()<1) return;
	setMovesLeft(MovesLeft()-1);
	if (!Behaviour().equals("hero")) setOrientation('W');
	int nx=X()-1;
	int ny=Y();
	if (ny<1 || ny>9 || nx<1 || nx>16) return;
	logMove('l',X(),Y(),Orientation());
	if (getTarget("destroyable=false,behaviour=obstruction,x="+IntToStr(nx)+",y="+IntToStr(ny))!=null) {
		ExecCommand("revoke");
		fFrustrationCount+=1;
		return;
	}
	if (getTarget("destination_only=true,x="+IntToStr(nx)+",y="+IntToStr(ny))!=null && (!getDestination() || Destination().X()!=nx || Destination().Y()!=ny)) {
		Revoke();
		switch (MovePref()) {
			case MOVE_H_THEN_V: fMovePref=MOVE_V_THEN_H; break;
			case MOVE_V_THEN_H: fMovePref=MOVE_H_THEN_V; break;
		}
		fFrustrationCount+=1;
		if (Alignment().equals("evil")) setWaitUntilTime(System.currentTimeMillis()+msForMove);
		return;
	}
	if (Alignment().equals("evil") && getTarget("destroyable=true,behaviour=obstruction,x="+IntToStr(nx)+",y="+IntToStr(ny))!=null) {
		setMovesLeft(MovesLeft()+1);
		Attack();
		return;
	}
	if (ObstructSame() && countObjects("alignment=@alignment,ix="+IntToStr(nx)+",iy="+IntToStr(ny))>0) {
		if (Alignment().equals("evil")) setWaitUntilTime(System.currentTimeMillis()+msForMove);
		fFrustrationCount+=1;
		return;
	}
	setX(nx);
	setY(ny);
	setOrientation('W');
	setActivity("move");
	if (FrustrationCount()>0) setFrustrationCount(FrustrationCount()-FrustrationReduce());
}

/**
 * Same checks and order as Up, one square right.
 */
public void Right() {
	if (MovesLeft()<1) return;
	setMovesLeft(MovesLeft()-1);
	if (!Behaviour().equals("hero")) setOrientation('E');
	int nx=X()+1;
	int ny=Y();
	if (ny<1 || ny>9 || nx<1 || nx>16) return;
	logMove('r',X(),Y(),Orientation());
	if (getTarget("destroyable=false,behaviour=obstruction,x="+IntToStr(nx)+",y="+IntToStr(ny))!=null) {
		ExecCommand("revoke");
		fFrustrationCount+=1;
		// Only in this direction, a permanent obstruction also sets the frustration count to the
		// threshold, so getFrustrated becomes true at once whenever the threshold is above 0.
		setFrustrationCount(FrustrationThreshold());
		return;
	}
	if (getTarget("destination_only=true,x="+IntToStr(nx)+",y="+IntToStr(ny))!=null && (!getDestination() || Destination().X()!=nx || Destination().Y()!=ny)) {
		Revoke();
		switch (MovePref()) {
			case MOVE_H_THEN_V: fMovePref=MOVE_V_THEN_H; break;
			case MOVE_V_THEN_H: fMovePref=MOVE_H_THEN_V; break;
		}
		fFrustrationCount+=1;
		if (Alignment().equals("evil")) setWaitUntilTime(System.currentTimeMillis()+msForMove);
		return;
	}
	if (Alignment().equals("evil") && getTarget("destroyable=true,behaviour=obstruction,x="+IntToStr(nx)+",y="+IntToStr(ny))!=null) {
		setMovesLeft(MovesLeft()+1);
		Attack();
		return;
	}
	if (ObstructSame() && countObjects("alignment=@alignment,ix="+IntToStr(nx)+",iy="+IntToStr(ny))>0) {
		if (Alignment().equals("evil")) setWaitUntilTime(System.currentTimeMillis()+msForMove);
		fFrustrationCount+=1;
		return;
	}
	setX(nx);
	setY(ny);
	setOrientation('E');
	setActivity("move");
	if (FrustrationCount()>0) setFrustrationCount(FrustrationCount()-FrustrationReduce());
}

/**
 * Spends a move and logs a 'w' key; the unchanged position is not logged twice.
 */
public void Wait() {
	if (MovesLeft()<1) return;
	logMove('w',X(),Y(),Orientation());
	setMovesLeft(MovesLeft()-1);
}

/**
 * Returns the first object, in map order, whose rounded position is the facing square.
 */
public imObject getFacing() { imObject result;
	result=null;
	for (int c=0;c<=Map().Objects().size()-1;c++) {
		imObject o=Map().Objects().get(c);
		if (o.X()==getFacingX() && o.Y()==getFacingY()) { result=o; return result; }
	}
	return result;
}

/**
 * Example: an object at (4,5) facing 'W' gives 3; an unknown orientation gives its own x.
 */
public int getFacingX() {
	int mx=X();
	int my=Y();
	switch (Orientation()) {
		case 'E': mx++; break;
		case 'N': my--; break;
		case 'S': my++; break;
		case 'W': mx--; break;
	}
	return mx;
}

public int getFacingY() {
	int mx=X();
	int my=Y();
	switch (Orientation()) {
		case 'E': mx++; break;
		case 'N': my--; break;
		case 'S': my++; break;
		case 'W': mx--; break;
	}
	return my;
}

public String getDefaultState() { String result;
	result=Config().getContentWithDefault("default_state","normal");
	return result;
}

/**
 * Resets all per-object state and rereads every setting from the config; the state is set
 * directly, so no state_change event fires.
 */
public void Learn() {
	fEventLog=new imStack();
	fVars=new OGDLDocument();
	// An existing destination object is reused and cleared to -1, so other references to it see
	// the reset.
	if (fDestination==null) fDestination=new imPosition();
	fDestination.setX(-1);
	fDestination.setY(-1);
	fFrustrationThreshold=StrToFloat(Config().getContentWithDefault("frustration_threshold","0"));
	fFrustrationCount=0;
	fFrustrationReduce=StrToFloat(Config().getContentWithDefault("frustration_reduce","0.2"));
	fKeys=new imKeyList();
	fNearestCriteria="";
	fMoveLog=new imPositionList();
	fIdleTimeout=StrToInt(Config().getContentWithDefault("idle_timeout","0"));
	fMovementRandomness=0;
	setName(Config().getContentWithDefault("name","johndoe"));
	setAlignment(Config().getContentWithDefault("alignment","neutral"));
	setBehaviour(Config().getContentWithDefault("behaviour","object"));
	fState=Config().getContentWithDefault("default_state","normal");
	// Runs after fState is set, so the first turn gets that state's move count.
	setMovesLeft(Moves());
	setOrientation(Config().getContentWithDefault("orientation","N").charAt(0));
	setDestroyable(StrToBoolean(Config().getContentWithDefault("destroyable","no")));
	setObstruction(StrToBoolean(Config().getContentWithDefault("obstruction","no")));
	setObstructSame(StrToBoolean(Config().getContentWithDefault("obstruct_same","no")));
	setDiagonal(StrToBoolean(Config().getContentWithDefault("diagonal","false")));
	setTrashStopsFollow(StrToBoolean(Config().getContentWithDefault("trash_stops_follow","false")));
	setHitCount(StrToFloat(Config().getContentWithDefault("hitcount","0")));
	setMovementRandomness(StrToFloat(Config().getContentWithDefault("randomness","0")));
	setDestinationOnly(StrToBoolean(Config().getContentWithDefault("destination_only","false")));
	setMovePref(Config().getContentWithDefault("movepref","h").charAt(0));
	setExists(true);
	setNearestCriteria(Config().getContentWithDefault("nearest_criteria",""));
	setIncrementX(StrToFloat(Config().getContentWithDefault("x_increment","0.1")));
	setIncrementY(StrToFloat(Config().getContentWithDefault("y_increment","0.1")));
	setMovementMultiplier(StrToFloat(Config().getContentWithDefault("movement_multiplier","1")));
	setAttackStrength(StrToFloat(Config().getContentWithDefault("attack_strength","1")));
	setAttackMultiplier(StrToFloat(Config().getContentWithDefault("attack_multiplier","1")));
	setHungerIncrement(StrToFloat(Config().getContentWithDefault("hunger_increment","0.1")));
	setTirednessIncrement(StrToFloat(Config().getContentWithDefault("tiredness_increment","0.025")));
	setRecoveryTirednessDecrement(StrToFloat(Config().getContentWithDefault("recovery_tiredness_decrement","0.05")));
	setHungerTirednessThreshold(StrToFloat(Config().getContentWithDefault("hunger_tiredness_threshold","50")));
	setHungerAttractionFactor(StrToFloat(Config().getContentWithDefault("hunger_attraction_factor","0.1")));
	setNapTime(StrToFloat(Config().getContentWithDefault("nap_time","10")));
	setPostNapTiredness(StrToFloat(Config().getContentWithDefault("post_nap_tiredness","30")));
	fTirednessReduction=StrToFloat(Config().getContentWithDefault("tiredness_reduction","0.25"));
	setExhaustionResponse(Config().getContentWithDefault("exhaustion_response","nap"));
	inert=false;
	// objects without triggers never act
	Node triggers=Config().Exists("triggers");
	// Without a "triggers" node the object is inert, so ExecuteAction and runTriggers return
	// early.
	if (triggers==null) {
		inert=true;
		L.d("Object "+Name()+" is inert ...");
	}
}

private void setRecoveryTirednessDecrement(double d) {
	fRecoveryTirednessDecrement=d;
}


/**
 * Returns the key of the demo entry at fDemoIndex, skipping text nodes, and advances the index; 0
 * means there is no demo config or no entry left. The key is the first character of the entry's
 * first attribute.
 */
public char getSolutionMove() {
	char result;
	result=0;

	if (DemoConfig()!=null && DemoConfig().Exists(get("name")+".moves")!=null) {
		Node node;
		node = DemoConfig().Exists(get("name")+".moves");
		Node child=node.getFirstChild();
		int skipped=0;
		while (child!=null && skipped<fDemoIndex) {
			if (child.getNodeName().equals("#text")) {
				child=child.getNextSibling();
				continue;
			}
			skipped++;
			child=child.getNextSibling();
		}
		if (child!=null) {
			fDemoIndex++;
			result = child.getAttributes().item(0).getNodeValue().charAt(0);
		}
	}
	return result;
}


/**
 * Example: value 3.0004, target 3 and error 0.001 gives true.
 */
public boolean Within(Double value, int target, Double error) {
	boolean result;
	result=false;

	result = (Math.abs( (value.doubleValue()-target) ) <= error );
	return result;
}


/**
 * Steps by the full increments without checking their direction, and only runs the triggers once
 * both axes are within 0.001 of the rounded position.
 */
public void Act() {
	// finish moving first, then act.
	if ( Within(AX(),X(),0.001) && (Within(AY(),Y(),0.001))) {
		runTriggers();
	} else { 
		setAX( AX()+IncrementX());
		setAY( AY()+IncrementY());
	}
}


/**
 * Runs one action string. Returns false only for "revoke", which stops runActions from running the
 * remaining actions of that trigger; every other command returns true.
 */
public boolean ExecCommand(String command) {
	boolean result;
	result = true;

	// Each transient object is handed to the map generator and removed afterwards, so the list
	// being iterated is not changed during the loop.
	if (Copy(command, 0,9).equals("replenish")) {
		
		imObjectArray transients=new imObjectArray();
		for (imObject mo : Map().Objects()) {
			if (mo.isTransient()) {
				Map().generator.depositTransient(mo);
				transients.add(mo);
			}
		}
		
		for (imObject mo: transients) {
			Map().Remove(mo);
		}
		
	} else
	if (Copy(command, 0,4).equals("calm")) {
		setFrustrationCount(0);
	} else
	if (Copy(command, 0,6).equals("vanish")) {
		Map().Remove(this);
	} else
	if (Copy(command, 0,5).equals("flush")) {
		Map().getSearchCache().clear();
	} else
	if (Copy(command, 0,4).equals("done")) {
		setContinueProcessing(false);
	} else
	if (command.equals("skip")) {
		// Example: map level "20" gives the bound (int)(3+1.0) = 4 for P.Random; a result of 0 is
		// raised to 1.
		int level=P.Random((int)(3+0.05*Integer.parseInt(Map().Level())));
		if (level==0) level=1;
		Map().setSkipCounter(level);
	} else
	if (Copy(command, 0,6).equals("sleep ")) {
		command=P.Delete(command,0,6);
		String part[] = command.split(" ");
		long ms = Long.parseLong(part[1]);
		sleepCritter(part[0],ms);
	} else
	if (Copy(command, 0,8).equals("achieve ")) {
		command=P.Delete(command,0,8);
		// Achievements are not posted while the map is in demo mode.
		if (!Map().isDemoMode()) Map().postAchievement(this,command);
	}	

	// A second chain of tests starts here, so a command handled above is tested again against
	// these prefixes.
	if (Copy(command, 0,4).equals("set ")) {

		command=P.Delete(command,0,4);

			// Format "set <attribute> <expression>", e.g. "set var.count @var.count+1"; the
			// attribute runs up to the first space and the rest goes through EvalExpr before
			// SetValue.
			String attr=Copy(command,0,command.indexOf(' '));
			command=P.Delete(command,0,attr.length()+1);
			String value=EvalExpr(command);
			SetValue(attr,value);
	} else
	if (Copy(command, 0,5).equals("wait ")) {

		command=P.Delete(command,0,5);

			// The argument goes through PreParse, so "wait @var.delay" works; the value must be a
			// whole number of milliseconds.
			int idx=StrToInt(PreParse(command));
			pause(idx);
	} else
	if (Copy(command, 0,8).equals("hailmary")) {
		// chance of escape depends on pile points and tiredness
		
		imPositionList free=getHailMaryDestinations();

		double chance=chanceOfHailMary();
		int thresh=(int)Math.round(chance);

		// Example: a chance of 40.0 gives a threshold of 40, compared against P.Random(100); the
		// escape also needs at least one free landing square.
		if ((P.Random(100) < thresh) && free.size()>0) {
			imPosition sq=free.get(P.Random(free.size()));
			setX(sq.X());
			setY(sq.Y());
			setAX(sq.X());
			setAY(sq.Y());

			new imEvent(this,null,"hailmary",Name()+" escapes!",new imParamArray());
		} else {
			// A failed escape clears the destination.
			Destination().setX(-1);
			Destination().setY(-1);
			new imEvent(this,null,"failmary",Name()+" stays trapped!",new imParamArray());
		}
	} else
	if (command.equals("slow")) {
		new imEvent(this,null,"kamikaze_off",Name()+" chills!",new imParamArray());
	} else
	if (Copy(command, 0,5).equals("skip ")) {

		// Same effect as "wait ": the object pauses for the given number of milliseconds.
		command=P.Delete(command,0,5);

			int idx=StrToInt(PreParse(command));
			pause(idx);
	} else
	if (Copy(command, 0,5).equals("tint ")) {

		command=P.Delete(command,0,5);

			// ms, blink ms, red, green, blue and optional alpha
			String parts[]=command.split(" ");
			// Example: "tint 2000 250 1 0 0" tints red for 2000 ms blinking every 250 ms with
			// alpha 1; any part count other than 5 or 6 is ignored.
			if (parts.length==6) {
				int ms=P.StrToInt(parts[0]);
				int bms=P.StrToInt(parts[1]);

				float r=(float)P.StrToFloat(parts[2]);
				float g=(float)P.StrToFloat(parts[3]);
				float b=(float)P.StrToFloat(parts[4]);
				float a=(float)P.StrToFloat(parts[5]);

				tint(ms,bms,new Color(r,g,b,a));
			} else if (parts.length==5) {
				int ms=P.StrToInt(parts[0]);
				int bms=P.StrToInt(parts[1]);

				float r=(float)P.StrToFloat(parts[2]);
				float g=(float)P.StrToFloat(parts[3]);
				float b=(float)P.StrToFloat(parts[4]);
				float a=1.0f;

				tint(ms,bms,new Color(r,g,b,a));
			}
	} else
	if (Copy(command, 0,6).equals("blink ")) {

		command=P.Delete(command,0,6);

			// The argument is the blink duration in milliseconds.
			int idx=StrToInt(PreParse(command));
			blink(idx);
	} else
	if (Copy(command, 0,7).equals("remove ")) {

		command=P.Delete(command,0,7);

			// The argument is an attribute name resolved with Query, e.g. "remove proximity.id";
			// this object itself is never matched.
			int idx=StrToInt(Query(command));
			// find object ...

			int v=-1;
			for (int c=0;c<=Map().Objects().size()-1;c++) {
				if ((Map().Objects().get(c).ID()==idx) && (Map().Objects().get(c).ID()!=ID()) ) {
					v=c;
					break;
				}
			} 
			// No matching object ends the command and returns true.
			if (v < 0 || v >= Map().Objects().size()) return result;
			imObject o = Map().Objects().get(v);
			execRemoveObject(o);
	} else
	if (Copy(command, 0,8).equals("respawn ")) {

		command=P.Delete(command,0,8);

			// Same lookup as "remove", but the object is respawned.
			int idx=StrToInt(Query(command));
			// find object ...

			int v=-1;
			for (int c=0;c<=Map().Objects().size()-1;c++) {
				if ((Map().Objects().get(c).ID()==idx) && (Map().Objects().get(c).ID()!=ID()) ) {
					v=c;
					break;
				}
			} 
			if (v < 0 || v >= Map().Objects().size()) return result;
			imObject o = Map().Objects().get(v);
			execRespawnObject(o);
	
	} else
	if (command.equals("teleport")) {
		execTeleport();
	} else
	if (command.equals("feed")) {
		execFeed();
	} else
	if (command.equals("backtrack")) {
		Backtrack();
	} else
	if (command.equals("revoke")) {
		// Only the first revoke of a turn sends the event and gives the move back; later ones this
		// turn just snap back.
		Revoke();
		if (Revoked()==false) { 
			new imEvent(this, Target(), "revoke", get("name")+" was unable to move in default direction.", new imParamArray() ); 
			setMovesLeft(MovesLeft()+1);  // don't count this!
			setRevoked(true);
		}
		result = false;
	} else
	if (command.equals("attack")) {
		setActivity("attack");
		Attack();
	} else
	if (Copy(command, 0,7).equals("target ")) {

		command=P.Delete(command,0,7);

			// Sets the target from the first object matching the criteria, or null, and turns
			// toward it, horizontal first; a target on the same square leaves the orientation
			// unchanged.
			setTarget(getTarget(command));
			if (Target()!=null) { imDirection dir=new imDirection(X(),Y(),Target().X(),Target().Y()); if (dir.DX<0) setOrientation('W'); else if (dir.DX>0) setOrientation('E'); else if (dir.DY<0) setOrientation('N'); else if (dir.DY>0) setOrientation('S'); }
	} else
	if (command.equals("follow nearest")) {
		Follow(getNearest());
	} else
	if (command.equals("follow destination")) {

		// When the map reports that an interruption is required, the destination is dropped
		// instead of followed.
		if (Map().OnIntrRequired(this)==false) {
			FollowXY(Destination().X(),Destination().Y());
		} else {
			// drop the destination
			Destination().setX(-1);
			Destination().setY(-1);

		}
	} else
	if (command.equals("follow proximity")) {
		Follow(Proximity());
	} else
	if (command.equals("follow target")) {
		Follow(Target());
	} else
	if (command.equals("follow turn")) {
	// Rolls 0 to 99: 0-32 turns to one side, 68-99 to the other and 33-67 keeps going ahead.
	int roll=Random(100);
	switch (Orientation()) {
		case 'E': 	if (roll<33) Up(); else if (roll>67) Down(); else Right(); break;
		case 'W': 	if (roll<33) Down(); else if (roll>67) Up(); else Left(); break;
		case 'N': 	if (roll<33) Left(); else if (roll>67) Right(); else Up(); break;
		case 'S': 	if (roll<33) Right(); else if (roll>67) Left(); else Down(); break;
		}
	} else
	if (command.equals("follow random")) {
		// With a target, a "heads" coin flip follows it; otherwise one random step or Wait is
		// taken, then a second step based on the new orientation, each costing a move if any are
		// left.
		if (Target() != null && Map().CoinFlip()=="heads") {
			Follow(Target());
		} else {
			switch( Random(5)) {
					case 0: Up(); break;
					case 1: Down(); break;
					case 2: Left(); break;
					case 3: Right(); break;
					case 4: Wait(); break;
				}
			//randomise orientation		
			int roll=Random(100);
			switch (Orientation()) {
				case 'E': 	if (roll<25) Up(); else if (roll>75) Down(); else Right(); break;
				case 'W': 	if (roll<25) Down(); else if (roll>75) Up(); else Left(); break;
				case 'N': 	if (roll<25) Left(); else if (roll>75) Right(); else Up(); break;
				case 'S': 	if (roll<25) Right(); else if (roll>75) Left(); else Down(); break;
			}
		}

	} else if (Copy(command, 0,7).equals("choose ")) {
		// pick a random matching object as destination
		command=P.Delete(command,0,7);
		// Sets the destination to a random object matching the criteria; with no match the
		// destination is unchanged.
		imObjectArray arr=MatchingObjects(command);
		if (arr.size()>0) {
			int ridx=P.Random(arr.size());
			Destination().setX( arr.get(ridx).X());
			Destination().setY( arr.get(ridx).Y());
		}
	} else if (Copy(command, 0,14).equals("choosenearest ")) {
		// pick the nearest matching object as destination
		command=P.Delete(command,0,14);
		imObjectArray arr=MatchingObjects(command);
		// proximityOf sets fProximity to the nearest match, which then becomes the destination.
		if (proximityOf(command)>0 && fProximity!=null) {
			Destination().setX(fProximity.X());
			Destination().setY(fProximity.Y());
		}
	} else if (Copy(command, 0,6).equals("event ")) {
		command=P.Delete(command,0,6);
		
		String subcommand; 
		String data;
		// "event <name> <data>" sends name with the rest as data; a single word is used as both.
		if (command.indexOf(' ')>-1) {
			subcommand=Copy(command,0,command.indexOf(' '));
			command=P.Delete(command,0,subcommand.length()+1);
			data=command;
		} else {
			subcommand=command;
			data=command;
		}
		
		new imEvent(this, Target(), subcommand, data, new imParamArray() );
	} else if (command.equals("readkey")) {	
	// reads a key from the input stream
	
	if (Map().isDemoMode()) {
		
		// in demo mode wander towards random neutral objects
		if (getDestination()==false) {
			// In demo mode a new destination is only picked when none is pending, from the objects
			// with alignment neutral.
			imObjectArray obs=MatchingObjects("alignment=neutral");
			if (obs.size()>0) {
				int oidx=P.Random(obs.size());
				Destination().setX(obs.get(oidx).X());
				Destination().setY(obs.get(oidx).Y());				
			}
		}
	
	} else {
	if (DemoConfig()!=null && DemoConfig().Exists(get("name")+".moves")!=null) {
		L.d("YOU ARE TRYING TO MOVE IN DEMO MODE");
		Node node;
		node = DemoConfig().Exists(get("name")+".moves");
		Node child=node.getFirstChild();
		int skipped=0;
		// Skips text nodes and the fDemoIndex entries already used; the key comes from the "key"
		// attribute.
		while (child!=null && (child.getNodeName().equals("#text") || skipped<fDemoIndex)) {
			if (child.getNodeName().equals("#text")) {
				child=child.getNextSibling();
				continue;
			}
			skipped++;
			child=child.getNextSibling();
		}
		if (child!=null) {
			fDemoIndex++;
			L.d("LOGGED MOVE "+fDemoIndex);
			char ch = ' ';
			L.d("nodename = "+child.getNodeName()+", value = "+child.getNodeValue());
			for (int aidx=0;aidx<child.getAttributes().getLength();aidx++) {
				if (child.getAttributes().item(aidx).getNodeName().equals("key")) {
					ch = child.getAttributes().item(aidx).getNodeValue().charAt(0);
						break;
				}
			}
		L.d("key> "+ch);
		switch (ch) {
			case 'l': Left(); 	break;
			case 'r': Right(); 	break;
			case 'u': Up(); 		break;
			case 'd': Down(); 	break;
			case 'w': Wait(); 	break;
			}
		
		} else {
			// When the demo moves run out, the object falls back to random movement.
			ExecCommand("follow random");
			}
	
		}	else 
		if (Genome().equals("")==false) {
			// The genome is read from index 1, e.g. "xlru" plays l, r, u and then falls back to
			// random movement.
			if (fDemoIndex<Genome().length()-1) {
		
				char ch=Genome().charAt(fDemoIndex+1);
				fDemoIndex++;	
				switch (ch) {
					case 'l': Left(); 	break;
					case 'r': Right(); 	break;
					case 'u': Up(); 		break;
					case 'd': Down(); 	break;
					case 'w': Wait(); 	break;
					}
			
			} else {
				ExecCommand("follow random");
				}
		
			}		
			else
		if (Map().pInputProc() != null) {
			// get the next key from the input processor
			imCommand cmd = Map().pInputProc().readCommand(this);
			// Keys other than l, r, u, d and w do nothing.
			switch (cmd.key) {
				case 'l': Left(); 	break;
				case 'r': Right(); 	break;
				case 'u': Up(); 		break;
				case 'd': Down(); 	break;
				case 'w': Wait(); 	break;
				}
		}

	}
	
	} else
	if (Copy(command, 0, 9).equals("foreach (")) {
		command=P.Delete(command,0,9);
		
			// Format "foreach (<criteria>) <command>", e.g. "foreach (name=rat) vanish"; the ")"
			// and one following space are removed before the command runs on each match, this
			// object included.
			String attr=Copy(command,0,command.indexOf(")"));
			command=P.Delete(command,0,attr.length()+2);
		// run the command on every matching object
		imObjectArray matches=MatchingObjects(attr);
		for (int c=0;c<matches.size();c++) {
			matches.get(c).ExecCommand(command);
		}
		
	} else
	if (Copy(command, 0, 9).equals("foritem (")) {
		command=P.Delete(command,0,9);
		
			// Takes one id off the head of the named list, which consumes it, and runs the command
			// on the object with that id.
			String attr=Copy(command,0,command.indexOf(")"));
			command=P.Delete(command,0,attr.length()+2);
		// run the command on the object at the head of the list
		if (listHasItems(attr)) {
			String strid=listGetItem(attr);
			imObjectArray matches=MatchingObjects("id="+strid);
			for (int c=0;c<matches.size();c++) {
				matches.get(c).ExecCommand(command);
			}
		}
		
	} else 
	if (Copy(command, 0, 8).equals("forall (")) {
		command=P.Delete(command,0,8);
		
			String attr=Copy(command,0,command.indexOf(")"));
			// Repeats until the list is empty, so the list must be one that listGetItem can
			// shorten, such as a "var." list.
			command=P.Delete(command,0,attr.length()+2);
		// run the command on every object in the list, consuming it
		while (listHasItems(attr)) {
			String strid=listGetItem(attr);
			imObjectArray matches=MatchingObjects("id="+strid);
			for (int c=0;c<matches.size();c++) {
				matches.get(c).ExecCommand(command);
			}
		}
		
	} else		if (Copy(command, 0, 8).equals("overlay ")) {
		command=P.Delete(command,0,8);
		// The rest of the command is loaded into this object's config.
		Config().LoadString(command);
		
	}
	return result;
}


public void execRespawnObject(imObject o) {
	// A treasure sends its position with the event before the map respawns it.
	if (o.Behaviour().equals("treasure")) {
		
		imParamArray pp = new imParamArray();
		pp.add(IntToStr(o.X()));
		pp.add(IntToStr(o.Y()));
		new imEvent(this,Target(),"treasure_respawn",get("name")+" respawns treasure.",pp);
	}
	Map().RespawnWithBlink(o);
	
}

public void execRemoveObject(imObject o) {
	// Removing a treasure counts as food collected and sends its position.
	if (o.Behaviour().equals("treasure")) {
	// send an event to say that you made off with treasure.
		Map().incFoodCollected();
		
		imParamArray pp = new imParamArray();
		pp.add(IntToStr(o.X()));
		pp.add(IntToStr(o.Y()));
		new imEvent(this,Target(),"treasure_remove",get("name")+" removes treasure.",pp);
	
	}
	Map().Remove(o);

}

public void execFeed() {
// Food is consumed before the event, so triggers reacting to it see the reduced hunger.
consumeFood();

imParamArray pp = new imParamArray();
pp.add(IntToStr(X()));
pp.add(IntToStr(Y()));
new imEvent(this,Target(),"treasure_eaten",get("name")+" eats treasure.",pp);
	
}

public void execTeleport() {
teleport();

imParamArray pp = new imParamArray();
new imEvent(this,Target(),"teleport",get("name")+" teleports.",pp);	
}

private long lastSnore=0;



/**
 * Only works while standing on a teleport; the object lands on a random other teleport and its
 * destination is cleared.
 */
public void teleport() {
	// jump from the teleport we are standing on to another one
imObjectArray oa=Map().ObjectsAtPosition(X(), Y(), "behaviour=teleport", this);

if (oa.size()==0) return;
	
	imObject myTeleport = oa.get(0);
	
	// cannot use the teleport we just arrived on
	if (myTeleport.X() == lastTeleportX && myTeleport.Y() == lastTeleportY) return; 
	// With a pending destination, the teleport is only used when it is that destination.
	if (getDestination() && (Destination().X() != myTeleport.X() || Destination().Y() != myTeleport.Y())) return;
	
	// find a random teleport besides mine.
	oa=myTeleport.MatchingObjectsNotSelf("behaviour=teleport");
	if (oa.size()==0) return;
		int idx=P.Random(oa.size());
	
		imObject newTeleport=oa.get(idx);
		// Both the actual and target positions are set, so the jump is instant rather than
		// stepped.
		fAX=newTeleport.X();
		fAY=newTeleport.Y();
		fX=newTeleport.X();
		fY=newTeleport.Y();

		Destination().setX(-1);
		Destination().setY(-1);
		
		
		// The landing teleport is remembered so the object is not sent straight back from it.
		lastTeleportX=newTeleport.X();
		lastTeleportY=newTeleport.Y();
		
		new imEvent(myTeleport,newTeleport,"teleport_send","Blah!",new imParamArray());
		new imEvent(newTeleport,myTeleport,"teleport_receive","Blah!",new imParamArray());
		
	
	
}

/**
 * Returns 0 to i-1; i must be positive or nextInt throws IllegalArgumentException.
 */
private int Random(int i) {
	Random rg=new Random();
	return rg.nextInt(i); 
}

/**
 * Runs each child of the path as a command, from this object's config if the path exists there,
 * otherwise from the map's config. A false result stops the rest of the list.
 */
public void runActions(String path) {
	Node n;

	n=Config().Exists(path);
	if (n != null) {
		// run each non-text child as a command
		String command;
		Node child;
		child=n.getFirstChild();
		while (child!=null) {
		if (child.getNodeName().equals("#text")) { child=child.getNextSibling(); continue; } 
			command=child.getTextContent();
			if (ExecCommand(command)==false) return;
			child=child.getNextSibling();
		}
	
		return;
	} 

	if (Map().Config().Exists(path) != null) {
		n=Map().Config().Exists(path);
		// fall back to the map's actions
		String command;
		Node child;
		child=n.getFirstChild();
		while (child!=null) {
		if (child.getNodeName().equals("#text")) { child=child.getNextSibling(); continue; } 
			command=child.getTextContent();
			if (ExecCommand(command)==false) return;
			child=child.getNextSibling();
		}
	
		return;
	}

}




/**
 * Example: a good object with ID 7 scores 5007; good, evil and other alignments start at 5000,
 * 10000 and 1000.
 */
public int getObjectScore() {
	int base = 1000;
	if (Alignment().equals("good")) {
		base=5000;
	} else 
	if (Alignment().equals("evil")) {
		base=10000;
	} 
	return base+ID();
}

/**
 * Set by Learn when the config has no triggers; ExecuteAction and runTriggers do nothing while it
 * is set.
 */
boolean inert=false;


/**
 * Evaluates every trigger in config order, running its actions when all its conditions are true,
 * or hands over to the map's compiled triggers for this name. Movement caused by the actions then
 * sets activity "move" and sends an event.
 */
public void runTriggers() {
	setContinueProcessing(true);

	if (inert) {
		L.d("================================> "+"Skipping inert object "+Name());
		return;
	}

	int ox,oy;
	ox=X(); oy=Y();
	// Attacking and activity are cleared first, so only actions run in this pass can start a new
	// move or attack.
	setAttacking(false);
	setActivity("none");
	Node n;

	n=Config().Exists("triggers");	
	// only run uncompiled triggers if they exist in the config but have not been compiled.
	if ((n != null) && (Map().getTriggerRunner().hasCompiledTriggers(Name())==false)) {

		Node child, test;
		Node conditions;
		child=n.getFirstChild();
		// Conditions are checked in order and stop at the first false one; a trigger without a
		// conditions node never runs.
		while (child!=null && continueProcessing) {
		if (child.getNodeName().equals("#text")) { child=child.getNextSibling(); continue; } 

			// Eval all of the conditions elements.
			boolean r;
			r=true;

			// map-level overrides take precedence
			conditions = Map().Config().Exists("trigger_overrides_"+get("name")+"."+child.getNodeName()+".conditions");

			// A map-level override replaces the object's own trigger of the same name entirely,
			// conditions and actions alike.
			if (conditions != null) 
		    {
			test=conditions.getFirstChild();
			while (test!=null && r) {
				if (test.getNodeName().equals("#text")) { test=test.getNextSibling(); continue; } 
				boolean rr=true;
				rr = Eval(test.getTextContent());
				r=r&&rr;
				test=test.getNextSibling();			
			}
			if (r) 
			{
				runActions("trigger_overrides_"+get("name")+"."+child.getNodeName()+".actions");
			}
		    }  else {

			conditions = Config().Exists("triggers."+child.getNodeName()+".conditions");
			
			if (conditions != null) 
		    {
			test=conditions.getFirstChild();
			while (test!=null && r) {
				if (test.getNodeName().equals("#text")) { test=test.getNextSibling(); continue; } 
				boolean rr=true;
				rr = Eval(test.getTextContent());
				r=r&&rr;
				test=test.getNextSibling();			
			}
			if (r) 
			{
				runActions("triggers."+child.getNodeName()+".actions");
			}
		    }   

		    }

			child=child.getNextSibling();
		}
	} else {
		if (Map().getTriggerRunner().hasCompiledTriggers(Name())) {
			long start,end;
			start=System.currentTimeMillis();
				Map().getTriggerRunner().runTriggers(Name(),this);
			end=System.currentTimeMillis();
		}
	}

	// Only a visible object on a running map reports a move; the autopilot flag picks the event
	// name.
	if ( ((X()!=ox) || (Y()!=oy)) && (Map().Running()==true) && getVisible()) {
		setActivity("move");
		
		if (Map().getAutopilot()) new imEvent(this,null,"autopilot",get("name")+" moved to (" + get("x") + "," + get("y")+")", new imParamArray());
		else new imEvent(this,null,"moved",get("name")+" moved to (" + get("x") + "," + get("y")+")", new imParamArray());
	}
	
	cyclesSinceMoveComplete	++;
}


/**
 * Same walk as runTriggers over "polling_triggers", without map overrides, attack reset or
 * activity change; any move sends a "moved" event.
 */
public void runPollingTriggers() {
	setContinueProcessing(true);
	int ox,oy;

	ox=X(); oy=Y();
	Node n = Config().Exists("polling_triggers");
	if (n != null && (Map().getTriggerRunner().hasCompiledTriggers(Name())==false) ) {

		Node child, test;
		Node conditions;
		child=n.getFirstChild();
		while (child!=null && continueProcessing) {
		if (child.getNodeName().equals("#text")) { child=child.getNextSibling(); continue; } 
			// Eval all of the conditions elements.
			boolean r;
			r=true;

			if (Config().Exists("polling_triggers."+child.getNodeName()+".conditions") != null) 
		    {
			conditions = Config().Exists("polling_triggers."+child.getNodeName()+".conditions");
				test=conditions.getFirstChild();
				while (test!=null && r) {
					if (test.getNodeName().equals("#text")) { test=test.getNextSibling(); continue; } 
					boolean rr=true;
					rr = Eval(test.getTextContent());
					r=r&&rr;
					test=test.getNextSibling();			
				}

				if (r) 
				{
					runActions("polling_triggers."+child.getNodeName()+".actions");
				}
		    }

			child=child.getNextSibling();
		}
	} else {
		if (Map().getTriggerRunner().hasCompiledTriggers(Name())) {
			Map().getTriggerRunner().runPollingTriggers(Name(),this);
		}
	}

	if ( ((X()!=ox) || (Y()!=oy)) && (Map().Running()==true) ) {
		new imEvent(this,null,"moved",get("name")+" moved to (" + get("x") + "," + get("y")+")", new imParamArray());
	}
}


/**
 * Only "no" or "false" under "states.<state>.visible" hide the object; any other value or none
 * leaves it visible.
 */
public boolean getVisible() { boolean result;
	result=true;

	String v=Config().getContentWithDefault("states."+State()+".visible","true");

	if (v.equals("no") || v.equals("false")) result=false;
	return result;
}


// blocked on all four sides by evil objects or the map edge

public boolean isBlocked() { boolean result;
	// Neighbours are matched on alignment=evil. Rows 1 and 9 and columns 1 and 16 count as walls.
	imObjectArray n,s,w,e;
	// Rows 1 and 9 and columns 1 and 16 count as blocked sides, so in a corner only two evil
	// neighbours are needed.
	n=Map().ObjectsAtPosition(X(),Y()-1,"alignment=evil",this);
	s=Map().ObjectsAtPosition(X(),Y()+1,"alignment=evil",this);
	w=Map().ObjectsAtPosition(X()-1,Y(),"alignment=evil",this);
	e=Map().ObjectsAtPosition(X()+1,Y(),"alignment=evil",this);

	if ( (n.size()>0 || Y()==1) && (s.size()>0 || Y()==9)  && (w.size()>0 || X()==1)  && (e.size()>0 || X()==16)) result=true; else result=false;

	return result;

}


/**
 * The hit count of the first trash pile on this square, or 0 with none.
 */
public double pilePoints(){ 
	imObjectArray n;
	n=Map().ObjectsAtPosition(X(),Y(),"name=trashpile",this);
	if (n.size()==0) return 0.0;
	return n.get(0).HitCount();
}


/**
 * Example: pile points 4.5 and tiredness 20 give 4.5/9 = 0.5 times 0.8 times 100 = 40; an object
 * that is not blocked gets 0.
 */
public double chanceOfHailMary() {
	if (isBlocked() == false) return 0.0;
	
	double pile_pc = pilePoints()/9;
	double tiredness_pc = (100.0-this.fTirednessLevel)/100.0;
	return pile_pc * tiredness_pc*100.0;
}

public imPositionList getHailMaryDestinations() {
	// Candidate squares lie two steps away on each axis, jumping over the neighbour that isBlocked
	// checks.
	imPositionList pl = new imPositionList();
	imObjectArray n,s,w,e;
	n=Map().ObjectsAtPosition(X(),Y()-2,"alignment=evil",this);
	s=Map().ObjectsAtPosition(X(),Y()+2,"alignment=evil",this);
	w=Map().ObjectsAtPosition(X()-2,Y(),"alignment=evil",this);
	e=Map().ObjectsAtPosition(X()+2,Y(),"alignment=evil",this);

	// A square is skipped when an evil object stands there, or when the jump from rows 1-2,
	// rows 8-9, columns 1-2 or columns 15-16 would land off the grid.
	if ( (n.size()>0 || Y()<=2) == false) pl.add(new imPosition(X(),Y()-2));	
	if ( (s.size()>0 || Y()>=8) == false) pl.add(new imPosition(X(),Y()+2));	
	if ( (e.size()>0 || X()>=15) == false) pl.add(new imPosition(X()+2,Y()));	
	if ( (w.size()>0 || X()<=2) == false) pl.add(new imPosition(X()-2,Y()));	
	
	return pl;
}

public void debug() {
}


public boolean isInert() {
	return inert;
}


public void setInert(boolean inert) {
	this.inert = inert;
}

private double fHungerLevel;
private double fTirednessLevel;
private double fHungerTirednessThreshold;
private double fHungerIncrement;
private double fTirednessIncrement;
private double fNapTime;
private double fPostNapTiredness;
private double fHungerAttractionFactor;

private double fTirednessReduction;

private String fExhaustionResponse;

/**
 * Time in ms until which the object is napping; set by a "nap" exhaustion response.
 */
private long fIgnoreMoveUntil=0;

public double getHungerLevel() {
	return fHungerLevel;
}

public void setHungerLevel(double fHungerLevel) {
	this.fHungerLevel = fHungerLevel;
}

public double getTirednessLevel() {
	return fTirednessLevel;
}

public void setTirednessLevel(double fTirednessLevel) {
	this.fTirednessLevel = fTirednessLevel;
}

public double getHungerTirednessThreshold() {
	return fHungerTirednessThreshold;
}

public void setHungerTirednessThreshold(double fHungerTirednessThreshold) {
	this.fHungerTirednessThreshold = fHungerTirednessThreshold;
}

/**
 * Scaled by the map's adjustment factor on every read.
 */
public double getHungerIncrement() {
	return fHungerIncrement*Map().adjustmentFactor();
}

public void setHungerIncrement(double fHungerIncrement) {
	this.fHungerIncrement = fHungerIncrement;
}

public double getTirednessIncrement() {
	return fTirednessIncrement*Map().adjustmentFactor();
}

public void setTirednessIncrement(double fTirednessIncrement) {
	this.fTirednessIncrement = fTirednessIncrement;
}

private void setHungerAttractionFactor(double d) {
	this.fHungerAttractionFactor=d;
}



public boolean isHungry() {
	// Example: threshold 50 with hunger 50 is hungry.
	if (fHungerLevel >= fHungerTirednessThreshold) return true;
	return false;
}

public boolean isExhausted() {
	// The limit of 50 is fixed here rather than read from the config, and a napping object also
	// counts as exhausted.
	if (fTirednessLevel >= 50 || isNapping()) return true;
	return false;
}

public boolean isNapping() {
	if (fIgnoreMoveUntil > System.currentTimeMillis()) return true;
	return false;  
}


/**
 * Tiredness only builds while hungry and not napping; non-heroes use the map's enemy multiplier.
 * The result is capped at 100.
 */
public void increaseTiredness() {
	if (isNapping()) return;
	
	// tiredness only builds up while hungry
	if (isHungry())
		if (Behaviour().equals("hero")) {
			fTirednessLevel+=getTirednessIncrement();
		} else {
			fTirednessLevel+=getTirednessIncrement()*Map().getEnemyHungerMult();
		}
	
	fTirednessLevel=fTirednessLevel < 100 ? fTirednessLevel :100;
	
}


/**
 * Non-heroes grow hungry by the map's enemy multiplier; the level is capped at 100.
 */
public void increaseHunger() {
	if (Behaviour().equals("hero")) {
		fHungerLevel+=getHungerIncrement();
	} else {
		fHungerLevel+=getHungerIncrement()*Map().getEnemyHungerMult();
	}

	fHungerLevel=fHungerLevel < 100 ? fHungerLevel :100;
}


public void consumeFood() {
	
	// Example: tiredness 40 with a reduction of 0.25 drops to 30; hunger is reset to 0.
	fTirednessLevel=fTirednessLevel-(fTirednessLevel*fTirednessReduction);
	fHungerLevel=0;
}

public double getNapTime() {
	return fNapTime;
}

public void setNapTime(double fNapTime) {
	this.fNapTime = fNapTime;
}

public double getPostNapTiredness() {
	return fPostNapTiredness;
}

public void setPostNapTiredness(double fPostNapTiredness) {
	this.fPostNapTiredness = fPostNapTiredness;
}

/**
 * Non-heroes recover by the map's enemy recovery multiplier; tiredness is floored at 0.
 */
public void decreaseTiredness() {
	if (Behaviour().equals("hero")) {
		fTirednessLevel-=fRecoveryTirednessDecrement;
	} else {
		fTirednessLevel-=fRecoveryTirednessDecrement*Map().getEnemyRecoveryMult();
	}
	fTirednessLevel=fTirednessLevel > 0 ? fTirednessLevel :0;
}


public String getExhaustionResponse() {
	return fExhaustionResponse;
}

public void setExhaustionResponse(String fExhaustionResponse) {
	this.fExhaustionResponse = fExhaustionResponse;
}

/**
 * "nap" blocks actions for nap_time seconds, e.g. 10 gives 10000 ms, and resets tiredness; any
 * other response only clears the destination.
 */
public void triggerExhaustionResponse() {
	if (fExhaustionResponse.equals("nap")) {
		new imEvent(this,null,"nap",Name() + " takes a nap as they are exhausted...", null );
		fIgnoreMoveUntil = System.currentTimeMillis() + Math.round((fNapTime*1000));
		if (Behaviour().equals("hero")) {
			setTirednessLevel(fPostNapTiredness);
		} else {
			setTirednessLevel(fPostNapTiredness*Map().getEnemyRecoveryMult());
		}
	} else {
		new imEvent(this,null,"rest",Name() + " takes a rest as they are exhausted...", null );
		Destination().setX(-1);
		Destination().setY(-1);
	}
	
}

public String getHungerNearestCriteria() {
	return fHungerNearestCriteria;
}

public void setHungerNearestCriteria(String fHungerNearestCriteria) {
	this.fHungerNearestCriteria = fHungerNearestCriteria;
}

private boolean useHungerMod=true;

private double fRecoveryTirednessDecrement;
public void setMovementRandomness(double v) { fMovementRandomness = v;	}
public double MovementRandomness() {
	return fMovementRandomness;
}
private String fHungerNearestCriteria;

/**
 * Accepts y, yes, true and 1 in any case; everything else is false.
 */
private boolean StrToBoolean(String str) {
	str=str.toLowerCase();
	if (str.equals("y") || str.equals("yes") || str.equals("true") || str.equals("1")) return true;
	return false;
}


/**
 * Loads the object config from params and a demo config from "config/demo/" plus keyfile when one
 * is given, places the object at (1,1) with hunger and tiredness at 0, then runs Learn.
 */
public void Init(String params, String keyfile) {
		
		fConfig = new TConfig();
		fConfig.Load(params);

		fDemoIndex=0;
	
		if (!(keyfile.equals(""))) {

			fDemoConfig = new TConfig();
			fDemoConfig.Load("config/demo/"+keyfile);
		}

		
		
		if (fConfig==null) return;

		setX(1); setY(1);
		setAX(1); setAY(1);
		fProximity=null;
	
		setHungerLevel(0);
		setTirednessLevel(0);
	
		Learn();
}

/**
 * Writes one attribute from a string; names not listed are ignored without error. Numeric names
 * throw NumberFormatException on bad text, and the victim, proximity and target forms do nothing
 * when that object is null.
 */
public void SetValue(String attribute,String value) {
	if (attribute.equals("demofile")) { 
		setDemoFile(value);
	} else
	if (attribute.equals("name")) { setName(value); } else
	if (attribute.equals("alignment")) { setAlignment(value); } else
	if (attribute.equals("movesleft")) { setMovesLeft(StrToInt(value)); } else
	if (attribute.equals("timeout")) { setIdleTimeout(StrToInt(value)); } else
	if (attribute.equals("x")) { setX(StrToInt(value)); } else
	if (attribute.equals("y")) { setY(StrToInt(value)); } else
			if (attribute.equals("attack_multiplier")) { setAttackMultiplier(StrToFloat(value)); } else
			if (attribute.equals("attack_strength")) { setAttackStrength(StrToFloat(value)); } else
	if (attribute.equals("nearest_criteria")) { setNearestCriteria(value); } else
	if (attribute.equals("movement_multiplier")) { setMovementMultiplier(StrToFloat(value)); } else
	if (attribute.equals("x_increment")) { setIncrementX(StrToFloat(value)); } else
	if (attribute.equals("y_increment")) { setIncrementY(StrToFloat(value)); } else
	if (attribute.equals("orientation")) { setOrientation(value.charAt(0)); } else
	if (attribute.equals("behaviour")) { setBehaviour(value); } else
	if (attribute.equals("state")) { setState(value); } else
	if (attribute.equals("exists")) { setExists(StrToBoolean(value)); } else
	if (attribute.equals("diagonal")) { setDiagonal(StrToBoolean(value)); } else
	if (Copy(attribute,0,7).equals("victim.")) { attribute=P.Delete(attribute,0,7); if (getCollision() != null) getCollision().SetValue(attribute,value); } else
	if (Copy(attribute,0,10).equals("proximity.")) { attribute=P.Delete(attribute,0,10); if (Proximity() != null) Proximity().SetValue(attribute,value); } else
	if (Copy(attribute,0,7).equals("target.")) { attribute=P.Delete(attribute,0,7); if (Target() != null) Target().SetValue(attribute,value); } else
	if (attribute.equals("target") && value.equals("(null)")) { setTarget(null); } else
	if (Copy(attribute,0,4).equals("map.")) { attribute=P.Delete(attribute,0,4); Map().SetValue(attribute,value); } else 
	if (Copy(attribute,0,4).equals("var.")) { attribute=P.Delete(attribute,0,4); Vars().setValue(attribute,value); } else 
	if (Copy(attribute,0,12).equals("session.var.")) { attribute=P.Delete(attribute,0,12); Map().getSessionVars().setValue(attribute,value); } else 
	if (Copy(attribute,0,9).equals("user.var.")) { attribute=P.Delete(attribute,0,9); Map().setUserVar(attribute,value); } 

}

public String IntToStr(int i) { return Integer.toString(i); }

/**
 * Uses the map's ObjectsOfType with this object passed in, matching name=Name().
 */
public int Kin() {
	// number of other objects with the same name
	int c;
	c=Map().ObjectsOfType("name="+Name(),this).size();

	return c;
}

/**
 * Passes null instead of this object to ObjectsOfType.
 */
public int Kennel() {
	// number of enemy objects
	int c;
	c=Map().ObjectsOfType("behaviour=enemy",null).size();

	return c;
}


/**
 * Reads one attribute as a string, or "(null)" for unknown names and missing related objects.
 * Exact names are tested before the prefixed forms, which delegate to the config, map, collision,
 * proximity, nearest or target objects, list helpers and variable stores. An empty var,
 * session.var or user.var value also gives "(null)".
 */
public String Query(String attribute) {
	String result;
	result="(null)";
	if (attribute.equals("name") ) { result = Name(); } else
	if (attribute.equals("symbol") ) { result = ""+Symbol(); } else
	if (attribute.equals("alignment") ) { result = Alignment(); } else
	if (attribute.equals("moves") ) { result = IntToStr(Moves()); } else
	if (attribute.equals("kin") ) { result = IntToStr(Kin()); } else
	if (attribute.equals("kennel") ) { result = IntToStr(Kennel()); } else
	if (attribute.equals("movesleft") ) { result = IntToStr(MovesLeft()); } else
	if (attribute.equals("x") ) { result = IntToStr(X()); } else
	if (attribute.equals("y") ) { result = IntToStr(Y()); } else
	if (attribute.equals("ix") ) { result = IntToStr(IX()); } else
	if (attribute.equals("iy") ) { result = IntToStr(IY()); } else
	if (attribute.equals("facingx") ) { result = IntToStr(getFacingX()); } else
	if (attribute.equals("facingy") ) { result = IntToStr(getFacingY()); } else
	if (attribute.equals("id") ) { result = IntToStr(ID()); } else
	if (attribute.equals("orientation") ) { result = ""+Orientation(); } else
	if (attribute.equals("behaviour") ) { result = Behaviour(); } else
	if (attribute.equals("state") ) { result = State(); } else
	if (attribute.equals("hitcount") ) { result = IntToStr(Round(HitCount())); } else
	if (attribute.equals("timeout") ) { result = IntToStr(IdleTimeout()); } else
	if (attribute.equals("blocked") ) { result = "false"; if (isBlocked()) result = "true"; } else
	if (attribute.equals("collision_imminent") ) { result = "false"; if (getCollisionImminent()!=null) result = "true"; } else
	if (attribute.equals("destination_only") ) { result = "false"; if (isDestinationOnly()) result = "true"; } else
	if (attribute.equals("frustrated") ) { result = "false"; if (getFrustrated()) result = "true"; } else
	if (attribute.equals("collision") ) {	result="false"; 
		if (getCollision()!=null) result="true";
	} else
	if (attribute.equals("diagonal") ) { result = "false"; if (Diagonal()) result = "true"; } else
	if (attribute.equals("attacking") ) { result = "false"; if (Attacking()) result = "true"; } else
	if (attribute.equals("adjacenttarget") ) { result = "false"; if (isAdjacentTarget()) result = "true"; } else 
	if (attribute.equals("adjacentnearest") ) { result = "false"; if (isAdjacentNearest()) result = "true"; } else
	if (attribute.equals("obstructsame") ) { result = "false"; if (ObstructSame()) result = "true"; } else

	if (attribute.equals("obstruction") ) { result = "false"; if (Obstruction()) result = "true"; } else
	if (attribute.equals("destroyable") ) { result = "false"; if (Destroyable()) result = "true"; } else
	if (attribute.equals("visible") ) { result = "false"; if (getVisible()) result = "true"; } else

	if (attribute.equals("following") ) { result = "false"; if (getFollowing()) result = "true"; } else

	if (attribute.equals("destination") ) { result = "false"; if (getDestination()) result = "true"; } else

	// recursive query. 
	if (attribute.startsWith("config.")) { attribute=attribute.replaceFirst("config.",""); result=Config().getContentWithDefault(attribute,"(null)"); } else
	if (attribute.startsWith("map.")) { attribute=attribute.replaceFirst("map.",""); result=Map().Query(attribute); } else
	if (attribute.startsWith("victim.")) { attribute=attribute.replaceFirst("victim.",""); if (getCollision()!=null) result=getCollision().Query(attribute); else result="(null)"; } else
	if (attribute.startsWith("victim_imminent.")) { attribute=attribute.replaceFirst("victim_imminent.",""); if (getCollisionImminent()!=null) result=getCollisionImminent().Query(attribute); else result="(null)"; } else
	if (attribute.startsWith("proximity.")) { attribute=attribute.replaceFirst("proximity.",""); if (Proximity()!=null) result=Proximity().Query(attribute); else result="(null)"; } else
	if (attribute.startsWith("nearest.")) { attribute=attribute.replaceFirst("nearest.",""); if (getNearest()!=null) result=getNearest().Query(attribute); else result="(null)"; } else
	if (attribute.startsWith("target.")) { attribute=attribute.replaceFirst("target.",""); if (Target()!=null) result=Target().Query(attribute); else result="(null)"; } else
	if (attribute.startsWith("objects.count(")) { attribute=P.Delete(attribute,0,14); attribute=P.Delete(attribute,P.Length(attribute)-1,1); result=IntToStr(countObjects(attribute)); } else
	if (attribute.startsWith("listOf(")) { attribute=P.Delete(attribute,0,7); attribute=P.Delete(attribute,P.Length(attribute)-1,1); result=collect(attribute); } else
	if (attribute.startsWith("has(")) { attribute=P.Delete(attribute,0,4); attribute=P.Delete(attribute,P.Length(attribute)-1,1); boolean result2=listHasItems(attribute); result="false"; if (result2) result="true";} else 
	if (attribute.startsWith("get(")) { attribute=P.Delete(attribute,0,4); attribute=P.Delete(attribute,P.Length(attribute)-1,1); result=listGetItem(attribute); } else 
	if (attribute.startsWith("proximity(")) { attribute=P.Delete(attribute,0,10); attribute=P.Delete(attribute,P.Length(attribute)-1,1); result=IntToStr(proximityOf(attribute)); } else 
	if (Copy(attribute, 0, 6).equals("event.")) {
			// Example: "event.door_open" becomes "door_open" and is looked up in the map's shared
			// event log.
			attribute=Delete(attribute,0,6);
				if (getEventOccurred(attribute)) result="true"; else result="false";
	} else
	if (attribute.startsWith("var.")) { attribute=attribute.replaceFirst("var.",""); if (Vars().getValue(attribute).equals("")==false) result=Vars().getValue(attribute); } else 
	if (attribute.startsWith("session.var.")) { attribute=attribute.replaceFirst("session.var.",""); if (Map().getSessionVars().getValue(attribute).equals("")==false) result=Map().getSessionVars().getValue(attribute); } else 
	if (attribute.startsWith("achievement.")) { attribute=attribute.replaceFirst("achievement.",""); if (!Map().hasAchievement(this,attribute)) result="false"; else result="true"; } else 
	if (attribute.startsWith("user.var.")) { attribute=attribute.replaceFirst("user.var.",""); if (Map().getUserVar(attribute).equals("")==false) result=Map().getUserVar(attribute); } else
	if (attribute.equals("movement_multiplier")) { result = FloatToStr(MovementMultiplier()); } else 
	if (attribute.equals("x_increment")) { result = FloatToStr(IncrementX()); } else 
	if (attribute.equals("y_increment")) { result = FloatToStr(IncrementY()); } else 
	if (attribute.equals("attack_strength")) { result = FloatToStr(AttackStrength()); } else
	if (attribute.equals("attack_multiplier")) { result = FloatToStr(AttackMultiplier()); } else
	if (attribute.equals("hungry") ) {result="false"; if (isHungry()) result="true"; } else
	if (attribute.equals("napping") ) {result="false"; if (isNapping()) result="true"; } else
	if (attribute.equals("exhausted") ) {result="false"; if (isExhausted()) result="true"; }
	return result;
}

private String FloatToStr(Double x) {
	return Double.toString(x.doubleValue());
}

/**
 * "none" gives null; otherwise the criteria are resolved with PreParse against this object and the
 * first matching object in map order is returned, possibly this object itself.
 */
public imObject getTarget(String attr) {
	imObject result;	
	result=null;

	if (attr.equals("none")) return result;

	attr=PreParse(attr);

	imObjectList p=Map().Objects();
	for (int i=0;i<=p.size()-1;i++) {
		imObject o=p.get(i);
		if (o.Match(attr)) {result = o; return result; } };

	return result;
}

public String PreParse(String attr) {
// replaces each @attribute (up to the next ',' or ';') with its queried value

if (attr==null) return "";


// Each "@name" up to the next ',' or ';' is replaced by this object's Query value, e.g.
// "x=@x,y=@y" at (3,4) gives "x=3,y=4"; an unknown name becomes "(null)".
while (attr.indexOf('@')>-1) {
	int x=attr.indexOf('@');
	String b=Copy(attr,0,x);
	attr=P.Delete(attr,0,x);int i;for (i=0;i<attr.length();i++) { if (attr.charAt(i)==',' || attr.charAt(i)==';') { break; }};
	String m=Copy(attr,0,i); attr=P.Delete(attr,0,P.Length(m)); String a=attr;
	m=Query(Copy(m,1,m.length()-1));
	attr=b+m+a;
}

return attr;
}

/**
 * Counts matches on the map, this object included, after resolving "@" references against this
 * object.
 */
public int countObjects(String attr) { int result;
	result=0;
	attr=PreParse(attr);

	imObjectArray p=Map().MatchingObjects(attr);
	result=p.size();
	return result;
}


/**
 * A list is a comma-separated string in an attribute; "" and "(null)" count as empty.
 */
public boolean listHasItems(String listname) {
String result=Query(listname);
if (result!=null && (result.equals("")==false) && (result.equals("(null)")==false)) return true;	
return false;
}

/**
 * Example: with var.q "5,7", adding 9 stores "5,7,9"; an empty list becomes just "9".
 */
public void listAddItem(String listname, String item) {

	String result=Query(listname);
	if (result == null || result.equals("") || result.equals("(null)")) result="";
	if (result.length()==0) { 
		result=item; 
	} else {
		result+=","+item;
	}
	SetValue(listname, result);
}

/**
 * Removes and returns the head, e.g. "5,7,9" returns "5" and stores "7,9"; a single item leaves
 * "". An empty list returns "(null)" and is not written back.
 */
public String listGetItem(String listname) { String result;
		result=Query(listname);
		if (result==null || result.equals("") || result.equals("(null)")) result="(null)"; else { 
			//return head of list
			String part[]=result.split(",");
			String retval=part[0];
			String rest=result.replaceFirst("[^,]+,","");	
			if (part.length==1) rest="";
			SetValue(listname,rest);
			return retval;
			}
			
		return result;
}

/**
 * Comma-joined ids of the other objects matching the criteria, e.g. "3,8,12", or "" when none
 * match; feeds the list helpers.
 */
public String collect(String attr) { String result;
	result="";

	attr=PreParse(attr);
	imObjectList p=Map().Objects();
	for (int i=0;i<=p.size()-1;i++) {
		imObject o=p.get(i);
		if (o!=this && o.Match(attr)) { 
			if (result.length()==0) result=""+o.ID(); else result=result+","+o.ID();
		}
	};
	return result;
}

/**
 * Sets fProximity to the nearest matching object by Manhattan distance and returns that distance,
 * or 500 with fProximity null when none is found.
 */
public int proximityOf(String attr) { int result;
	result=500;
fProximity=null;
attr=PreParse(attr);

Double ld;
ld=(double) 500;
imObjectArray p=Map().ObjectsOfType(attr,this);
for (imObject o : p) {
Double d=(double)Distance(X(),Y(),o.X(),o.Y());
if (d > 1 && d < 2) d=2.0;
if (d<ld) {
	fProximity=o;
	ld=d;
	result=Round(d);
}
}
return result;
}

/**
 * Same lookup as Moves() but without caching the result in fMoves.
 */
public int getMoveCount() { int result;
	result = StrToInt(Config().getContentWithDefault("states."+State()+".moves","0"));
	return result; }

/**
 * Looks for others on the same rounded square. The first non-neutral one is returned at once;
 * otherwise the last neutral one found is returned.
 */
public imObject getCollision() {
imObject result;
result=null;

	// non-neutral objects on the same square take precedence
	imObjectList p=Map().Objects();
	for (int i=0;i<=p.size()-1;i++) {
		imObject o=p.get(i);
		if ( (o !=this) && (o.X()==X()) && (o.Y()==Y())) {
			if (o.Alignment().equals("neutral")==false) { result=o; return result; } else result=o;
			};
	}

return result;
}


/**
 * Uses target squares rather than rounded positions, so objects heading for the same square
 * collide before they arrive; hidden objects are skipped.
 */
public imObject getCollisionImminent() {
imObject result;
result=null;

	imObjectList p=Map().Objects();
	for (int i=0;i<=p.size()-1;i++) {
		imObject o=p.get(i);
		if ( (o !=this) && (o.IX()==IX()) && (o.IY()==IY()) && (o.getVisible()) ) { result=o; return result; };
	}

return result;
}


public boolean getCollisionState() {
	boolean result=false; if (getCollision() != null) result=true;  return result;
}

public boolean getCollisionImminentState() {
	boolean result=false; if (getCollisionImminent() != null) result=true;  return result;
	
}

/**
 * True whenever a target is set, whether or not any follow command runs.
 */
public boolean getFollowing() {
	boolean result=false;
	
	if (Target() != null) result=true;
	return result;
}

/**
 * Criteria are resolved against this object before matching, then this object is left out of the
 * results.
 */
public imObjectArray MatchingObjectsNotSelf(String criteria) { imObjectArray result;
	criteria=PreParse(criteria);
	result=new imObjectArray();

	for (int c=0;c<=Map().Objects().size()-1;c++) {
		imObject o=Map().Objects().get(c);
		if ((o != this) && (o.Match(criteria))) result.add(o);
	}
	return result;
}


/**
 * Unlike MatchingObjectsNotSelf, this object is included when it matches.
 */
public imObjectArray MatchingObjects(String criteria) { imObjectArray result;
	criteria=PreParse(criteria);
	result=new imObjectArray();

	for (int c=0;c<=Map().Objects().size()-1;c++) {
		imObject o=Map().Objects().get(c);
		if (o.Match(criteria)) result.add(o);
	}
	return result;

}

private long fLastMoveDuration;
/**
 * Set by getDestination on arrival; isSquareSafeish lets a hero step back to its previous square
 * while standing on it.
 */
private imPosition fLastDestination;

public void pause(long ms) {
	// ExecuteAction and isIdle treat the object as waiting until this time passes.
	setWaitUntilTime(System.currentTimeMillis()+ms);
}

public void blink(long ms) {
	imGDXSprite spr=(imGDXSprite)Resource();
	if (spr!=null) {
		spr.setBlinkUntil(System.currentTimeMillis()+ms);
		// The blink interval is fixed at 500 ms; an object without a sprite resource is ignored.
		spr.setBlinkMS(500);
	}
}

public void tint(long ms, long blink, Color tintColor) {
	imGDXSprite spr=(imGDXSprite)Resource();
	if (spr!=null) {
		spr.setTintUntil(System.currentTimeMillis()+ms);
		spr.setTintColor(tintColor);
		spr.setTintBlinkMS(blink);
	}
}

public long getMsForMove() {
	return msForMove;
}

public void setMsForMove(long msForMove) {
	this.msForMove = msForMove;
}

/**
 * Transient objects are handed to the map generator and removed by the "replenish" command.
 */
private boolean fTransient;

private double lastAX;
private double lastAY;
private double lastAttackPoints;


public void setTransient(boolean b) {
	fTransient=b;
}

public boolean isTransient() {
	return fTransient;
}

public double getLastAX() {
	return lastAX;
}


public void setLastAX(double lastAX) {
	this.lastAX = lastAX;
}


public double getLastAY() {
	return lastAY;
}


public void setLastAY(double lastAY) {
	this.lastAY = lastAY;
}


/**
 * True when the actual position or attack points changed since the snapshot taken at the start of
 * the last ExecuteAction.
 */
public boolean moved() {
	if (AX()==getLastAX() && AY()==getLastAY() && AttackPoints() == getLastAttackPoints()) return false; else return true;
}

public double getLastAttackPoints() {
	return lastAttackPoints;
}

public void setLastAttackPoints(double lastAttackPoints) {
	this.lastAttackPoints = lastAttackPoints;
}

public boolean isContinueProcessing() {
	return continueProcessing;
}

public void setContinueProcessing(boolean continueProcessing) {
	this.continueProcessing = continueProcessing;
}

/**
 * Absolute time in ms; 0 means no wait is pending.
 */
private long waitUntilTime;

public long getWaitUntilTime() {
	return waitUntilTime;
}

public void setWaitUntilTime(long waitUntilTime) {
	this.waitUntilTime = waitUntilTime;
}

public void sleepCritter(String critter, long ms) {
	// Delegates to the map with the name and duration from the "sleep" command.
	Map().sleepEnemies(critter,ms);
}

public boolean isDestinationOnly() {
	return destinationOnly;
}

public void setDestinationOnly(boolean destinationOnly) {
	this.destinationOnly = destinationOnly;
}
}
