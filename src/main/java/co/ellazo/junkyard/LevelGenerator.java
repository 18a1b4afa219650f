/*
 * Builds playable levels for the junkyard map, scaling object counts, distances and spawn chances
 * with the level number from tuning values in config/levgen.xml, each with a built-in default. The
 * constructor reads those values and the dog roster once; GenerateGame or GenerateDemo then runs
 * Generate, which places the exit, trash piles, hero, dogs, treasures, teleports and, on
 * food-frenzy levels, catnip on a fresh imMap and stores its map text in fMapData for getXML and
 * getModXML to wrap. Powerups and gophers go into the transients map instead, for callers to
 * withdraw by key. GenerateWithMonkeys regenerates until Evaluate, which replays getXML through
 * ThrowMonkeysAt, sees a win. Bonus and boss state (lastBonusAt, bonusPiles, bossLevel,
 * biggestDog) carries over between Generate calls, so the order of calls shapes later levels.
 */
package co.ellazo.junkyard;

import java.util.HashMap;
import java.util.Iterator;

import org.w3c.dom.Node;

public class LevelGenerator
{
	/**
	 * Generate resets the type to STANDARD on every call and picks FOODFRENZY or ENDURANCE only in
	 * its bonus-level branch; the type decides which XML header getXML and getModXML emit and
	 * whether trash piles, dogs and gophers are placed.
	 */
	public enum LevelType {
		STANDARD, ENDURANCE, FOODFRENZY
	};
	
    /**
     * Defaults handed to getAttributeWithDefault by the constructor when config/levgen.xml lacks
     * the attribute; they are strings so that they pass through the same P.StrToFloat parse as
     * configured values.
     */
    private static final String GOPHER_START_FREQUENCY   = "0.05";
    private static final String GOPHER_MOD_FREQUENCY     = "0.01";
    private static final String GOPHER_MIN_DURATION      = "2000";
    private static final String GOPHER_MAX_DURATION      = "10000";
    
    private static final String TELEPORT_START_FREQUENCY = "0.05";
    private static final String TELEPORT_MOD_FREQUENCY   = "0.01";
    private static final String TELEPORT_MIN_DISTANCE_MOD   = "0.01";
    private static final String TELEPORT_MIN_DISTANCE_START = "5";
    
    private static final String MOVE_START = "1";
    private static final String MOVE_MOD = "0.1";
    private static final String TRASH_START = "150";
    private static final String TRASH_MOD = "60";
    private static final String TRASH_DOG_RATIO = "10";
    private static final String TREASURE_START = "1";
    private static final String DOG_TREASURE_RATIO = "0.10";
    private static final String TREASURE_MOD = "2.1";
    private static final String LOW_START = "1";
    private static final String LOW_MOD = "0.2";
    private static final String HIGH_START = "2";
    private static final String HIGH_MOD = "0.2";
    private static final String DOG_DIST_LOW_START = "1";
    private static final String DOG_DIST_LOW_MOD = "0.2";
    private static final String DOG_DIST_HIGH_START = "2";
    private static final String DOG_DIST_HIGH_MOD = "0.2";
    private static final String ENEMY_DISTANCE = "16";
    private static final String ENEMY_MOD = "0.31";
    private static final String EXIT_DISTANCE = "2";
    private static final String EXIT_MOD = "0.27";
    private static final String GOLD_DISTANCE = "2";
    private static final String GOLD_MOD = "0.05";
    private static final String CT_START = "3";
    private static final String CT_MOD = "0.67";
    private static final String MONKEY_START = "1";
    private static final String MONKEY_MOD = "0.4273482";
    
    /**
     * Of this group Generate reads only the teleport distance pair, for the minimum spacing of
     * teleports; its teleport and gopher chances come from the pc_* attributes of the config
     * nodes, and within this class the frequency and duration values are only returned by their
     * getters.
     */
    private double fGopherFrequencyStart;
    private double fGopherFrequencyMod;
    private double fGopherDurationMin;
    private double fGopherDurationMax;
    private double fTeleportMinDistanceStart;
    private double fTeleportMinDistanceMod;
    private double fTeleportFrequencyStart;
    private double fTeleportFrequencyMod;
    
    /**
     * Where Generate uses a Start/Mod pair it forms start + mod*level, directly or through
     * MoveCount and the bound methods; with the defaults, fEnemyMovesStart 1 and fEnemyMovesMod
     * 0.1 give 2.5 at level 15.
     */
    private double fEnemyMovesStart;
    private double fEnemyMovesMod;
    private double fMonkeyStart;
    private double fMonkeyMod;
    private double fEnemyDistanceStart;
    private double fEnemyDistanceMod;
    private double fTrashHitStart;
    private double fTrashHitsMod;
    private double fTrashDogRatio;
    private double fTreasureStart;
    private double fTreasureMod;
    private double fDogTreasureRatio;
    private double fLowStart;
    private double fLowMod;
    private double fHighStart;
    private double fHighMod;
    private double fDogLowStart;
    private double fDogLowMod;
    private double fDogHighStart;
    private double fDogHighMod;
    private double fExitDistanceStart;
    private double fExitDistanceMod;
    private double fTreasureDistanceStart;
    private double fTreasureDistanceMod;
    private double fCatTrashStart;
    private double fCatTrashMod;
    /**
     * Roster built by the constructor from the children of the dogs config node; Generate draws
     * from it at random within the dog-cost budget, and an empty list means no dogs are placed.
     */
    private DogList Dogs;
    private String fXML;
    private String fMapData;
    /**
     * Set equal to fMapData at the end of every Generate, so getModXML matches getXML until
     * setModMapData supplies other map text.
     */
    private String fModMapData;
    private imMap fMap;
    private TConfig fConfig;
    
	/**
	 * Starts as ENDURANCE, so getXML called before any Generate emits the endurance header with
	 * clock, bonusWin and bonusSurvive all 0; each Generate overwrites it.
	 */
	private LevelType type = LevelType.ENDURANCE;
	/**
	 * Last rawlevel that became a bonus level; starting at 1 means rawlevel 1 is never a bonus
	 * level, and a second Generate for the same rawlevel yields a standard level because the check
	 * needs lastBonusAt < rawlevel.
	 */
	private int lastBonusAt = 1;
	/**
	 * Extra trash points added to the next Generate's pile budget; each Generate lowers it by 5,
	 * not below 0.
	 */
	private int bonusPiles = 0;
	
	/**
	 * Powerups and a gopher chosen by Generate, keyed by a random number; Generate replaces this
	 * map through initTransients, so a reference taken from getTransients before that keeps
	 * pointing at the old map.
	 */
	private HashMap<Long,imObject> transients = new HashMap<Long,imObject>();
	
	/**
	 * Clock value written into the food-frenzy and endurance headers; Generate sets it only on
	 * bonus levels.
	 */
	private int clock;
	private int bonusSurvive, bonusWin;
	
	/**
	 * Set by GenerateDemo and GenerateGame before Generate runs; a demo level never becomes a
	 * bonus or boss level. GenerateWithMonkeys calls Generate directly and keeps whatever the last
	 * of those two set.
	 */
	private boolean isDemo = false;
	private boolean puFlood = false;
	
	/**
	 * Read from config on every Generate: a rawlevel divisible by bossEvery is a boss level, and
	 * bossDogMult sets how many extra dog-cost points it gets.
	 */
	private int bossEvery, bossDogMult;
	private String stageEvent;
	
	private int extraDogPoints;
	private int extraFoodPoints;
	private int bossExtraFood;
	
	/**
	 * True only for the level made by the last Generate; it zeroes the chance of powerups marked
	 * exclude_boss and keeps them out of getRandomPowerup and getRandomPowerupByPC.
	 */
	private boolean bossLevel;
	
	/**
	 * Name of the highest-cost dog placed by the last Generate that placed dogs; a level without
	 * dogs, such as a food frenzy, leaves the earlier name.
	 */
	private String biggestDog = "rufus";
	
	
    /**
     * dp gets P.Trunc of es+em*level and fc the part of that sum above dp; with es 1, em 0.1 and
     * level 15 the sum is 2.5, so if P.Trunc yields 2, fc is 0.5. The bound methods below use dp
     * as a step count and fc as a blend weight.
     */
    public void MoveCount(int level, double es, double em, Ref<Integer> dp, Ref<Double> fc)
    {
        dp.set(P.Trunc(es+(em*level)));
        fc.set(es+(em*level)-dp.get());
    }

    /**
     * Blends from the low bound toward the high one: both bounds grow by their mod per whole step
     * mc, and fc picks the point between them. With the default treasure values at level 15 (mc 2,
     * fc 0.5) tl is 1.4, th is 2.4 and tval is 1.9.
     */
    public void TreasureBounds(int level, double es, double em, double tls, double tlm, double ths, double thm, Ref<Double> tval) 
    {
        Ref<Integer> mc = new Ref<Integer>(0);
        Ref<Double> fc = new Ref<Double>(0.0);
        
        MoveCount(level, es, em, mc, fc);
        
        Double tl = tls+mc.get()*tlm;
        Double th = ths+mc.get()*thm;
        tval.set(tl+(th-tl)*fc.get());
    }

    /**
     * Unlike TreasureBounds, blends from the high bound down toward the low one, so the value
     * drops as fc rises within a step and jumps back when mc steps; ProbabilityOfGophoid,
     * ProbabilityOfTeleport and DistanceBounds use the same formula. Generate treats the result
     * for a powerup as a percent chance.
     */
    public void ProbabilityOfPowerup(int level, double es, double em, double tls, double tlm, double ths, double thm, Ref<Double> tval) 
    {
        Ref<Integer> mc = new Ref<Integer>(0);
        Ref<Double> fc = new Ref<Double>(0.0);
        
        MoveCount(level, es, em, mc, fc);
        
        double tl = tls+mc.get()*tlm;
        double th = ths+mc.get()*thm;

        tval.set(th-(th-tl)*fc.get());
    }

    /**
     * Generate computes the gopher chance with ProbabilityOfTeleport, whose result is the same as
     * this one for equal arguments.
     */
    public void ProbabilityOfGophoid(int level, double es, double em, double tls, double tlm, double ths, double thm, Ref<Double> tval) 
    {
        Ref<Integer> mc = new Ref<Integer>(0);
        Ref<Double> fc = new Ref<Double>(0.0);
        
        MoveCount(level, es, em, mc, fc);
        
        double tl = tls+mc.get()*tlm;
        double th = ths+mc.get()*thm;

        tval.set(th-(th-tl)*fc.get());
    }
    
    public void ProbabilityOfTeleport(int level, double es, double em, double tls, double tlm, double ths, double thm, Ref<Double> tval) 
    {
        Ref<Integer> mc = new Ref<Integer>(0);
        Ref<Double> fc = new Ref<Double>(0.0);
        
        MoveCount(level, es, em, mc, fc);
        
        double tl = tls+mc.get()*tlm;
        double th = ths+mc.get()*thm;
        
        tval.set(th-(th-tl)*fc.get());
    }
    

    /**
     * Generate passes the result to P.Trunc to get fMinEnemy, the least distance a dog may be
     * placed from the hero. With the default dog values at level 15 (mc 2, fc 0.5): tl 1.4, th
     * 2.4, tval 1.9.
     */
    public void DistanceBounds(int level, double es, double em, double tls, double tlm, double ths, double thm, Ref<Double> tval) 
    {
        Ref<Integer> mc = new Ref<Integer>(0);
        Ref<Double> fc = new Ref<Double>(0.0);
        
        MoveCount(level, es, em, mc, fc);
        
        double tl = tls+mc.get()*tlm;
        double th = ths+mc.get()*thm;
        
        tval.set(th-(th-tl)*fc.get());
    }

    /**
     * These accessors expose the tuning values the constructor read; Generate reads the fields on
     * each call, so a setter on a value Generate uses affects the next generated level.
     */
    public double EnemyMovesStart () { return fEnemyMovesStart; }
    public void setEnemyMovesStart (double v) { fEnemyMovesStart  = v; }

    public double EnemyMovesMod () { return fEnemyMovesMod; }
    public void setEnemyMovesMod (double v) { fEnemyMovesMod  = v; }

    public double MonkeyStart () { return fMonkeyStart; }
    public void setMonkeyStart (double v) { fMonkeyStart  = v; }

    public double MonkeyMod () { return fMonkeyMod; }
    public void setMonkeyMod (double v) { fMonkeyMod  = v; }

    public double EnemyDistanceStart () { return fEnemyDistanceStart; }
    public void setEnemyDistanceStart (double v) { fEnemyDistanceStart  = v; }

    public double EnemyDistanceMod () { return fEnemyDistanceMod; }
    public void setEnemyDistanceMod (double v) { fEnemyDistanceMod  = v; }

    public double TrashHitStart () { return fTrashHitStart; }
    public void setTrashHitStart (double v) { fTrashHitStart  = v; }

    public double TrashHitsMod () { return fTrashHitsMod; }
    public void setTrashHitsMod (double v) { fTrashHitsMod  = v; }

    public double TrashDogRatio () { return fTrashDogRatio; }
    public void setTrashDogRatio (double v) { fTrashDogRatio  = v; }

    public double TreasureStart () { return fTreasureStart; }
    public void setTreasureStart (double v) { fTreasureStart  = v; }

    public double TreasureMod () { return fTreasureMod; }
    public void setTreasureMod (double v) { fTreasureMod  = v; }

    public double DogTreasureRatio () { return fDogTreasureRatio; }
    public void setDogTreasureRatio (double v) { fDogTreasureRatio  = v; }

    public double LowStart () { return fLowStart; }
    public void setLowStart (double v) { fLowStart  = v; }

    public double LowMod () { return fLowMod; }
    public void setLowMod (double v) { fLowMod  = v; }

    public double HighStart () { return fHighStart; }
    public void setHighStart (double v) { fHighStart  = v; }

    public double HighMod () { return fHighMod; }
    public void setHighMod (double v) { fHighMod  = v; }

    public double DogLowStart () { return fDogLowStart; }
    public void setDogLowStart (double v) { fDogLowStart  = v; }

    public double DogLowMod () { return fDogLowMod; }
    public void setDogLowMod (double v) { fDogLowMod  = v; }

    public double DogHighStart () { return fDogHighStart; }
    public void setDogHighStart (double v) { fDogHighStart  = v; }

    public double DogHighMod () { return fDogHighMod; }
    public void setDogHighMod (double v) { fDogHighMod  = v; }

    public double ExitDistanceStart () { return fExitDistanceStart; }
    public void setExitDistanceStart (double v) { fExitDistanceStart  = v; }

    public double ExitDistanceMod () { return fExitDistanceMod; }
    public void setExitDistanceMod (double v) { fExitDistanceMod  = v; }

    public double TreasureDistanceStart () { return fTreasureDistanceStart; }
    public void setTreasureDistanceStart (double v) { fTreasureDistanceStart  = v; }

    public double TreasureDistanceMod () { return fTreasureDistanceMod; }
    public void setTreasureDistanceMod (double v) { fTreasureDistanceMod  = v; }

    public double CatTrashStart () { return fCatTrashStart; }
    public void setCatTrashStart (double v) { fCatTrashStart  = v; }

    public double CatTrashMod () { return fCatTrashMod; }
    public void setCatTrashMod (double v) { fCatTrashMod  = v; }

    public DogList Dogs () { return Dogs; }
    public void setDogs (DogList v) { Dogs  = v; }

    public String XML () { return fXML; }
    public void setXML (String v) { fXML  = v; }

    public String MapData () { return fMapData; }
    public void setMapData (String v) { fMapData  = v; }
    public String ModMapData () { return fModMapData; }
    public void setModMapData (String v) { fModMapData  = v; }

    public imMap Map () { return fMap; }
    public void setMap (imMap v) { fMap  = v; }

    public TConfig Config () { return fConfig; }
    public void setConfig (TConfig v) { fConfig  = v; }

    /**
     * Wraps fMapData in a CDATA map element inside a config document; a standard level gets only
     * the level element, a food-frenzy level adds mode and clock, and an endurance level adds
     * mode, bonus_win, bonus_survive and clock, all as set by the last Generate.
     */
    public String getXML()
    {
    	  String result = ""
        	  	+"<config>\r\n"
        	  	+"<level>\r\n"
        	  	+"<map>\r\n"
        	  	+"<![CDATA[\r\n"
        	  	+fMapData+"\r\n"
        	  	+"]]>\r\n"
        	  	+"</map>\r\n"
        	  	+"</level>\r\n"
        	  	+"</config>";
    	  
    	  if (type==LevelType.FOODFRENZY) {
    	  	  result = ""
    	  	  	+"<config>"
    	  	  	+"<mode>foodfrenzy</mode>"
    	  	  	+"<clock>"+Integer.toString(clock)+"</clock>\r\n"
    	  	  	+"<level>\r\n"
    	  	  	+"<map>\r\n"
    	  	  	+"<![CDATA[\r\n"
    	  	  	+fMapData+"\r\n"
    	  	  	+"]]>\r\n"
    	  	  	+"</map>\r\n"
    	  	  	+"</level>\r\n"
    	  	  	+"</config>";
    	  }
    	  if (type==LevelType.ENDURANCE) {
    		    result = ""
    		    	+"<config>"
    		    	+"<mode>endurance</mode>"
    		    	+"<bonus_win>"+Integer.toString(bonusWin)+"</bonus_win>"
    		    	+"<bonus_survive>"+Integer.toString(bonusSurvive)+"</bonus_survive>"
    		    	+"<clock>"+Integer.toString(clock)+"</clock>\r\n"
    		    	+"<level>\r\n"
    		    	+"<map>\r\n"
    		    	+"<![CDATA[\r\n"
    		    	+fMapData+"\r\n"
    		    	+"]]>\r\n"
    		    	+"</map>\r\n"
    		    	+"</level>\r\n"
    		    	+"</config>";
    	    }
    	  
    	  return result;
    }
    
    /**
     * Same three layouts as getXML, but around fModMapData, which Generate sets equal to fMapData.
     */
    public String getModXML()
    {
    	  String result = ""
        	  	+"<config>\r\n"
        	  	+"<level>\r\n"
        	  	+"<map>\r\n"
        	  	+"<![CDATA[\r\n"
        	  	+fModMapData+"\r\n"
        	  	+"]]>\r\n"
        	  	+"</map>\r\n"
        	  	+"</level>\r\n"
        	  	+"</config>";
    	  
    	  if (type==LevelType.FOODFRENZY) {
    		  result = ""
    				+"<config>"
    				+"<mode>foodfrenzy</mode>"
    				+"<clock>"+Integer.toString(clock)+"</clock>\r\n"
    	    	  	+"<level>\r\n"
    	    	  	+"<map>\r\n"
    	    	  	+"<![CDATA[\r\n"
    	    	  	+fModMapData+"\r\n"
    	    	  	+"]]>\r\n"
    	    	  	+"</map>\r\n"
    	    	  	+"</level>\r\n"
    	    	  	+"</config>";
    	  }
    	  if (type==LevelType.ENDURANCE) {
    		  	result = ""
    		  			+"<config>"
    		  			+"<mode>endurance</mode>"
    		  			+"<bonus_win>"+Integer.toString(bonusWin)+"</bonus_win>"
    		  			+"<bonus_survive>"+Integer.toString(bonusSurvive)+"</bonus_survive>"
    		  			+"<clock>"+Integer.toString(clock)+"</clock>\r\n"
    		  			+"<level>\r\n"
    		  			+"<map>\r\n"
    		  			+"<![CDATA[\r\n"
    		  			+fModMapData+"\r\n"
    		  			+"]]>\r\n"
    		  			+"</map>\r\n"
    		  			+"</level>\r\n"
    		  			+"</config>";
    	  }
    	  
    	  return result;
    }
    
    /**
     * Sums treasure across passes 0..level-1: each pass sets fTreasures to fTreasureMod*l plus a
     * base, and the base is refreshed to fTreasures*factor only on passes where the fraction of
     * the enemy-move value is below 0.1, so factor carries a share of earlier treasure past those
     * points. With defaults and level 2 the result is 3.1 for any factor: pass 0 gives 0, pass 1
     * gives 2.1, plus fTreasureStart 1. A level of 0 or less skips the loop and returns
     * fTreasureStart.
     */
    public double TreasureScoreAtLevel(int level, double factor)
    {
    	  Double base = 0.0;

        Double result = 0.0;

        Double fTreasures = 0.0;

        for (int l=0; l<=level-1; l++) {
            
            int fEnemyMoves = P.Trunc(fEnemyMovesStart + fEnemyMovesMod * l);
            // When start+mod*l is below 1 the count is lifted to 1, making the fraction negative,
            // so those passes also refresh the base.
            if (fEnemyMoves<1) fEnemyMoves = 1;
            Double fEnemyMovesFrac = fEnemyMovesStart + fEnemyMovesMod * l - fEnemyMoves;

            if (fEnemyMovesFrac < 0.1) {
                base = fTreasures*factor;
            }
            L.d("base == "+base);
            fTreasures = fTreasureMod * l + (base);
        }

        result = (fTreasures + fTreasureStart);
        
        return result;
    }
    

    /**
     * Plays mf+1 games on the level that Generate made, and passes if at least one is won. With
     * the defaults at level 10, 1 + 10*0.4273482 = 5.27; if
     * P.Trunc yields 5, six games are played.
     */
    public boolean Evaluate(int level)
    {
        Ref<Integer> su = new Ref(0);
        Ref<Integer> mv = new Ref(0);
        Ref<Integer> sc = new Ref(0);
        
        int mf = (P.Trunc(fMonkeyStart+(level*fMonkeyMod)));
        int mt = mf+1;
        
        ThrowMonkeysAt(mt,su,mv,sc);
        
        boolean result = false;
        // A single win in mt runs passes; the move and score averages filled by ThrowMonkeysAt are
        // not consulted.
        if (su.get()>=1) result=true;
        return result;
    }
    

    /**
     * Calls Generate with bias 0, so the exit is drawn with P.Random(2)+1, and retries with no
     * attempt limit until Evaluate passes. Each retry replaces fMap, fMapData and the transients
     * and lowers bonusPiles again; a retry at a bonus rawlevel comes out standard, since the first
     * attempt already set lastBonusAt to that rawlevel.
     */
    public void GenerateWithMonkeys(int level)
    {
        int x =1;
        L.d("Attempt #"+x);
        Generate(level,  0);
        while(!Evaluate(level)) {
            x++;
            L.d("Attempt #"+x);
            Generate(level,  0);
        }
    }
    
    
    /**
     * Reads each tuning field from config/levgen.xml through getAttributeWithDefault, falling back
     * to the string constants, then builds the dog roster. Generate rereads bonus, boss, powerup,
     * teleport and gopher settings from fConfig on each call instead of caching them here.
     */
    public LevelGenerator ()
    {
        fConfig = new TConfig();
        fConfig.Load("config/levgen.xml");

        fEnemyMovesStart = P.StrToFloat(fConfig.getAttributeWithDefault("enemies", "start", MOVE_START));
        fEnemyMovesMod = P.StrToFloat(fConfig.getAttributeWithDefault("enemies", "mod", MOVE_MOD));

        fEnemyDistanceStart = P.StrToFloat(fConfig.getAttributeWithDefault("enemies", "distance_start", ENEMY_DISTANCE));
        fEnemyDistanceMod = P.StrToFloat(fConfig.getAttributeWithDefault("enemies", "distance_mod", ENEMY_MOD));

        fDogLowStart = P.StrToFloat(fConfig.getAttributeWithDefault("enemies", "low_start", DOG_DIST_LOW_START));
        fDogLowMod = P.StrToFloat(fConfig.getAttributeWithDefault("enemies", "low_mod", DOG_DIST_LOW_MOD));
        fDogHighStart = P.StrToFloat(fConfig.getAttributeWithDefault("enemies", "high_start", DOG_DIST_HIGH_START));
        fDogHighMod = P.StrToFloat(fConfig.getAttributeWithDefault("enemies", "high_mod", DOG_DIST_HIGH_MOD));

        fTrashHitStart = P.StrToFloat(fConfig.getAttributeWithDefault("trashpiles", "start", TRASH_START));
        fTrashHitsMod = P.StrToFloat(fConfig.getAttributeWithDefault("trashpiles", "mod", TRASH_MOD));
        fTrashDogRatio = P.StrToFloat(fConfig.getAttributeWithDefault("trashpiles", "trash_dog_ratio", TRASH_DOG_RATIO));

        fTreasureStart = P.StrToFloat(fConfig.getAttributeWithDefault("treasures", "start", TREASURE_START));
        fTreasureMod = P.StrToFloat(fConfig.getAttributeWithDefault("treasures", "mod", TREASURE_MOD));
        fTreasureDistanceStart = P.StrToFloat(fConfig.getAttributeWithDefault("treasures", "distance_start", GOLD_DISTANCE));
        fTreasureDistanceMod = P.StrToFloat(fConfig.getAttributeWithDefault("treasures", "distance_mod", GOLD_MOD));
        fDogTreasureRatio = P.StrToFloat(fConfig.getAttributeWithDefault("treasures", "dtr", DOG_TREASURE_RATIO));
        fLowStart = P.StrToFloat(fConfig.getAttributeWithDefault("treasures", "low_start", LOW_START));
        fLowMod = P.StrToFloat(fConfig.getAttributeWithDefault("treasures", "low_mod", LOW_MOD));
        fHighStart = P.StrToFloat(fConfig.getAttributeWithDefault("treasures", "high_start", HIGH_START));
        fHighMod = P.StrToFloat(fConfig.getAttributeWithDefault("treasures", "high_mod", HIGH_MOD));

        fExitDistanceStart = P.StrToFloat(fConfig.getAttributeWithDefault("exits", "distance_start", EXIT_DISTANCE));
        fExitDistanceMod = P.StrToFloat(fConfig.getAttributeWithDefault("exits", "distance_mod", EXIT_MOD));

        fCatTrashStart = P.StrToFloat(fConfig.getAttributeWithDefault("cat_trash_proximity", "start", CT_START));
        fCatTrashMod = P.StrToFloat(fConfig.getAttributeWithDefault("cat_trash_proximity", "mod", CT_MOD));
        
        fMonkeyStart = P.StrToFloat(fConfig.getAttributeWithDefault("monkeys", "start", MONKEY_START));
        fMonkeyMod = P.StrToFloat(fConfig.getAttributeWithDefault("monkeys", "mod", MONKEY_MOD));
        
        fGopherFrequencyStart = P.StrToFloat(fConfig.getAttributeWithDefault("gopher", "frequency_start", GOPHER_START_FREQUENCY));
        fGopherFrequencyMod = P.StrToFloat(fConfig.getAttributeWithDefault("gopher", "frequency_mod", GOPHER_MOD_FREQUENCY));
        fGopherDurationMin = P.StrToFloat(fConfig.getAttributeWithDefault("gopher", "duration_min", GOPHER_MIN_DURATION));
        fGopherDurationMax = P.StrToFloat(fConfig.getAttributeWithDefault("gopher", "duration_max", GOPHER_MAX_DURATION));        
        
        fTeleportFrequencyStart = P.StrToFloat(fConfig.getAttributeWithDefault("teleport", "frequency_start", TELEPORT_START_FREQUENCY));
        fTeleportFrequencyMod = P.StrToFloat(fConfig.getAttributeWithDefault("teleport", "frequency_mod", TELEPORT_MOD_FREQUENCY));
        fTeleportMinDistanceMod = P.StrToFloat(fConfig.getAttributeWithDefault("teleport", "distance_mod", TELEPORT_MIN_DISTANCE_MOD));
        fTeleportMinDistanceStart = P.StrToFloat(fConfig.getAttributeWithDefault("teleport", "distance_start", TELEPORT_MIN_DISTANCE_START));
        
        Dogs = new DogList();
        
        // DYNAMIC DOG CONFIGURATIONS SUPPORT
        Node n = fConfig.Exists("dogs");
        if (n == null) {
            // dogs not configured
        } else {
        	
        	L.d("FOUND DOG CONFIG");
        	
            // retrieve dog info
        	
            Node c = n.getFirstChild();
            // Walks the children of the dogs node; nodes named "#text", the text between elements,
            // are skipped, so each remaining child becomes one roster entry named after its tag.
            while (c!=null) {
            	if (!c.getNodeName().equals("#text")) {
                	L.d("name = ["+c.getNodeName()+"]");
                    // The cost is the content at dogs.<name>, defaulting to "1"; Generate spends
                    // these costs against its enemy-move budget.
                    DogRec dr = new DogRec(c.getNodeName(),P.StrToInt(fConfig.getContentWithDefault("dogs."+c.getNodeName(), "1")));
                    Dogs.add(dr);
                }
            	c = c.getNextSibling();
            }
        }
        
    }

    
    /**
     * Demo levels skip the bonus and boss rules in Generate.
     */
    public void GenerateDemo(int rawlevel, int bias)
    {
    	isDemo = true;
    	Generate(rawlevel,bias);
    }
    
    /**
     * Game levels may become bonus or boss levels depending on rawlevel.
     */
    public void GenerateGame(int rawlevel, int bias)
    {
    	isDemo = false;
    	Generate(rawlevel, bias);
    }
    
    /**
     * Builds a new level in a fixed order: exit, trash piles, hero, dogs, powerups, treasures,
     * catnip, teleports, gopher. The order matters because trash placement avoids the exit square,
     * the hero must be far from the exit and near trash, and dogs are kept away from the hero.
     * Sizes come from level = rawlevel + bias (plus the endurance offset), while the bonus and
     * boss checks and the food-frenzy counts use rawlevel.
     */
    private void Generate(int rawlevel, int bias)
    {
        int i = 0;
        int c = 0;
        int p = 0;
        int q = 0;
        int x = 0;
        int y = 0;
        int n = 0;
        
        int tries = 0;
        
        Ref<Double> tval = new Ref<Double>(0.0);
        Ref<Double> pc_powerup = new Ref<Double>(0.0);
        
        // bias shifts difficulty without changing the bonus and boss schedules, which test
        // rawlevel.
        int level = rawlevel+bias;

        //configuration
        int bonusEvery = Integer.parseInt(fConfig.getContentWithDefault("bonus.every", "-1"));
        
        int ffLevelBias = 100;
        
        float ffFoodMult = 1.5f;
        float ffClockMult = 1.5f;
        float ffClockBase = 30.f;
        float ffFoodBase = 0.f;
        
        // Read on every call so getXML reports configured bonus values; the endurance branch
        // rereads the same keys.
        bonusWin = Integer.parseInt(fConfig.getContentWithDefault("bonus.endurance.bonus_win", "3000"));
        bonusSurvive = Integer.parseInt(fConfig.getContentWithDefault("bonus.endurance.bonus_survive", "10"));
        
        bossEvery = Integer.parseInt(fConfig.getContentWithDefault("boss.every", "10"));
        bossDogMult = Integer.parseInt(fConfig.getContentWithDefault("boss.dog_level_mult", "3"));
        bossExtraFood = Integer.parseInt(fConfig.getContentWithDefault("boss.extra_food", "1"));

        stageEvent = fConfig.getContentWithDefault("boss.event", "end_stage_level");
        
        extraDogPoints = 0;
        extraFoodPoints = 0;
        
        // Reset on every call so a bonus type never carries over; bonus.every defaults to -1,
        // which keeps every level standard.
        type = LevelType.STANDARD;
        
        // A bonus level needs bonus.every above 0, a non-demo level, rawlevel one past a multiple
        // of bonusEvery, and rawlevel above lastBonusAt; with bonusEvery 5 the candidates are 6,
        // 11, 16 and so on, since rawlevel 1 fails lastBonusAt < rawlevel.
        if (bonusEvery>0 && !isDemo && ((rawlevel-1)%bonusEvery)==0 && lastBonusAt < rawlevel) {
        	
        	lastBonusAt = rawlevel;
        	
        	// This local int shadows the field, which is why the branches assign this.type.
        	int type = P.Random(2); // 0 = ff, 1 = endurance
            
            if (type==0) {
            	this.type = LevelType.FOODFRENZY;
            	// foodfrenzy
            	ffFoodMult = Float.parseFloat(fConfig.getContentWithDefault("bonus.foodfrenzy.food_mod", "1.0"));
            	ffClockMult = Float.parseFloat(fConfig.getContentWithDefault("bonus.foodfrenzy.clock_mod", "1.0"));
            	ffFoodBase = Float.parseFloat(fConfig.getContentWithDefault("bonus.foodfrenzy.food_base", "0"));
            	ffClockBase = Float.parseFloat(fConfig.getContentWithDefault("bonus.foodfrenzy.clock_base", "30"));
            
            	// With the defaults clock_mod 1.0 and clock_base 30, rawlevel 6 gives a clock of
            	// 36.
            	clock = Math.round(((ffClockMult*rawlevel)+ffClockBase)); 
            	
            } else {
            	
            	this.type = LevelType.ENDURANCE;
            	// endurance
            	
            	ffLevelBias = Integer.parseInt(fConfig.getContentWithDefault("bonus.endurance.offset", "100"));
            	bonusWin = Integer.parseInt(fConfig.getContentWithDefault("bonus.endurance.bonus_win", "3000"));
            	bonusSurvive = Integer.parseInt(fConfig.getContentWithDefault("bonus.endurance.bonus_survive", "10"));
            	
            	ffClockMult = Float.parseFloat(fConfig.getContentWithDefault("bonus.endurance.clock_mod", "1.0"));
            	ffClockBase = Float.parseFloat(fConfig.getContentWithDefault("bonus.endurance.clock_base", "30"));
            	
            	clock = Math.round(((ffClockMult*rawlevel)+ffClockBase)); 
            	// Endurance levels are sized as if 100 levels harder by default; at rawlevel 6
            	// with bias 0, level becomes 106.
            	level += ffLevelBias;
            }

        }
        
        bossLevel = false;
        // Boss levels fall on multiples of bossEvery; with defaults 10 and 3, rawlevel 20 adds
        // (20/10)*3 = 6 dog-cost points and 1 extra treasure. Unlike bonus levels, nothing stops
        // the same rawlevel from being a boss level on every Generate.
        if (bossEvery>0 && !isDemo && (rawlevel%bossEvery)==0) {
        	extraDogPoints = (rawlevel/bossEvery)*bossDogMult;
        	extraFoodPoints = bossExtraFood;
        	bossLevel = true;
        }
        
        
        // fEnemyMoves, the dog-cost budget, includes the boss points; fEnemyMovesAlt leaves them
        // out so a boss level's trash count matches a normal level of the same size. Both are
        // raised to at least 1.
        int fEnemyMoves = P.Trunc(fEnemyMovesStart + fEnemyMovesMod * level + extraDogPoints);
        int fEnemyMovesAlt = P.Trunc(fEnemyMovesStart + fEnemyMovesMod * level);
        if (fEnemyMoves<1) fEnemyMoves = 1;
        if (fEnemyMovesAlt<1) fEnemyMovesAlt = 1;
        Double fEnemyMovesFrac = fEnemyMovesStart + fEnemyMovesMod * level - fEnemyMoves;
        Double fEnemyMovesFracAlt = fEnemyMovesStart + fEnemyMovesMod * level - fEnemyMovesAlt;
        
        // Trash shrinks with the fractional part of the move value and with each whole move; with
        // defaults at level 15 (moves 2, fraction 0.5) this is 150 - 30 - 20 = 100 if P.Trunc
        // keeps 100. A result of 0 or below places no piles unless bonusPiles adds some.
        int fTrashPoints = P.Trunc(fTrashHitStart - fTrashHitsMod * fEnemyMovesFracAlt - (fEnemyMovesAlt*fTrashDogRatio));
        
        TreasureBounds(level, fEnemyMovesStart, fEnemyMovesMod, fLowStart, fLowMod, fHighStart, fHighMod, tval);
        
        // With the defaults at level 15 tval is 1.9; a count below 1 is raised to 1 before
        // placement.
        int fTreasures = P.Trunc(tval.get());
        L.d(Integer.toString(fTreasures));
        
        DistanceBounds(level, fEnemyMovesStart, fEnemyMovesMod, fDogLowStart, fDogLowMod, fDogHighStart, fDogHighMod, tval);
        int fMinEnemy = P.Trunc(tval.get());

        // With defaults at level 15 the sums are 6.05 for the exit distance and 13.05 for the
        // hero-to-trash limit.
        int fExitProximity = P.Trunc(fExitDistanceStart + fExitDistanceMod * level);
        int fTreasureProximity = P.Trunc(fTreasureDistanceStart + fTreasureDistanceMod * level);
        int fCatTrashProximity = P.Trunc(fCatTrashStart + fCatTrashMod * level);

        fMap = new imMap();
        
        // Drops transients from the previous level before this level deposits powerups and a
        // gopher.
        initTransients();

        imObject e;
        // On a standard level the exit joins fMap's objects; on bonus levels it is a detached
        // object, still positioned so trash avoids its square and the hero keeps away from it.
        if (this.type==LevelType.STANDARD) {
        	e = fMap.Objects().Add();
        } else {
        	e = new imObject();
        }
        e.Init("config/characters/exit.xml","");
        // Cases 1 and 2 put the exit on row 1 or row 9, cases 3 and 4 on column 16 or column 1;
        // bias 0 draws n with P.Random(2)+1, a nonzero bias with P.Random(4)+1.
        if (bias==0) {
        	n = P.Random(2)+1; 
        } else {
        	n = P.Random(4)+1; 
        }
        
        // place the exit on one of the edges
        switch (n) {
            case 1: {x = P.Random(12)+2; y = 1;};break;
            case 2: {x = P.Random(12)+2; y = 9;};break;
            case 3: {x = 16; y = P.Random(7)+2;};break;
            case 4: {x = 1; y = P.Random(7)+2;};break;
            default: {};
        }
        e.setAX(x);
        e.setAY(y);
        e.setSymbol('X');

        // Each pile takes P.Random(6)+4 points, cut to what remains, and its config file and hit
        // count both follow that size; with 3 points left the last pile is trashpile3.xml with hit
        // count 3. Food-frenzy levels place no trash.
        c=fTrashPoints+this.getBonusPiles();
        while ((c>0)&&(this.type!=LevelType.FOODFRENZY)) {
            n = P.Random(6)+4;
            
            if (n>c) n = c;

            String config = "trashpile"+P.IntToStr(n)+".xml";
            
            imObject o = fMap.Objects().Add();
            o.Init("config/characters/"+config,"");
            o.setAX(P.Random(16)+1);
            o.setAY(P.Random(9)+1);
            o.setHitCount(n);
            tries = 0;
            // Re-rolls up to 100 times while the pile's trashpile proximity is below 2 or it sits
            // on the exit square; after 100 tries the last roll stays.
            while (((o.proximityOf("name=trashpile")<2)||((o.AX()==e.AX())&&(o.AY()==e.AY())))&&(tries<100)) { 
                o.setAX(P.Random(16)+1);
                o.setAY(P.Random(9)+1);
                tries++;
            };
            
            c-=n;
            
        };
        
        // The carried bonus piles decay by 5 per Generate, e.g. 12 becomes 7, then 2, then 0.
        this.setBonusPiles(this.getBonusPiles()-5);
        if (this.getBonusPiles()<0) this.setBonusPiles(0);
        	
        imObject t = fMap.Objects().Add();
        t.Init("config/characters/tom.xml","");
        
        L.d("Heroes name is "+t.Name());
        
        // Out-of-range starting values force at least one pass; the loop accepts a spot whose exit
        // distance p is at least fExitProximity and at least 1, whose trashpile proximity q is at
        // most fCatTrashProximity, and that has no collision, giving up after 20 tries.
        p = -900;
        q = 900;
        tries=0;
        while (((p<fExitProximity)||(q>fCatTrashProximity)||(p<1)||(t.getCollisionState()))&&(tries<20)) {
            n = P.Random(4)+1;
            
            switch (n) {
                // Each case keeps the hero off the exit's edge by flipping to the opposite row or
                // column; with the exit at (5,1), case 1 moves the hero to row 9.
                case 1: {x = P.Random(14)+2; y = 1; if (e.AY()==y) y = 9;};break;
                case 2: {x = P.Random(14)+2; y = 9; if (e.AY()==y) y = 1;};break;
                case 3: {x = 16; y = P.Random(7)+2; if (e.AX()==x) x = 1;};break;
                case 4: {x = 1; y = P.Random(7)+2; if (e.AX()==x) x = 16;};break;
                default: {};
            }
            t.setAX(x);
            t.setAY(y);
            // p is P.Round of P.Sqrt of dx*dx+dy*dy; hero (5,9) against exit (5,1) puts 64 under
            // the root.
            p = P.Round(P.Sqrt((e.AX()-x)*(e.AX()-x)+(e.AY()-y)*(e.AY()-y)));
            q = t.proximityOf("name=trashpile");
            tries++;
        }
        // The last roll is kept even when all 20 tries failed.
        t.setAX(x);
        t.setAY(y);
        t.setSymbol('T');
        
        c = fEnemyMoves;
        
        
        
        int numDogs = 0; int highestDog = -1;
        // Spends the enemy-move budget on dogs drawn at random; each pick must cost no more than
        // what is left. The inner draw repeats until such a dog comes up, so the roster needs a
        // dog whose cost fits every remainder the budget can reach, such as a cost-1 dog.
        while ((c>0) && (Dogs.size()>0) && (this.type!=LevelType.FOODFRENZY)) {
            String config = "";
            while (config.equals("")) {
                q = P.Random(Dogs.size());
                if (Dogs.get(q).getCost()<=c) {
                    config = Dogs.get(q).getName()+".xml";
                    n = Dogs.get(q).getCost();
                    
                    // Tracks the costliest dog placed on this level; highestDog starts at -1 so
                    // the first dog placed always sets biggestDog.
                    if (Dogs.get(q).getCost()>highestDog) {
                    	this.setBiggestDog(Dogs.get(q).getName());
                    	highestDog = Dogs.get(q).getCost();
                    }
                    
                }
            }
            c -= n;
            
            imObject o = fMap.Objects().Add();
            o.Init("config/characters/"+config,"");
            
            p = -1; q = -1; tries = 0;
            
            L.d("fMinEnemy == "+fMinEnemy);
            
            x = P.Random(16)+1;
            y = P.Random(9)+1;
            o.setAX(x);
            o.setAY(y);
  
            // p starts at -1 to force the loop; a spot needs the summed P.abs of the x and y gaps
            // to the hero to be at least fMinEnemy and at least 1, with no collision, for up to
            // 100 tries. Hero (1,5) and dog (4,7) have gaps of 3 and 2.
            while(((p<fMinEnemy)||(p<1)||(o.getCollisionState()))&&(tries<100)) {
                x = P.Random(16)+1;
                y = P.Random(9)+1;
                o.setAX(x);
                o.setAY(y);
                p = P.Trunc(P.abs(t.AX() - o.AX()) + P.abs(t.AY() - o.AY()));
                tries++;
            }

            o.setAX(x);
            o.setAY(y);

            numDogs++;
            
        }
        
        Node node = fConfig.Exists("powerups");
        // Powerups are rolled only when at least two dogs were placed, or puFlood is set.
        if ((node!=null) && ((numDogs>1) || puFlood)) {
            
            Node powerup = node.getFirstChild();
            while (powerup!=null) {
                
                String symbol = fConfig.getAttributeWithDefault("powerups."+powerup.getNodeName(), "symbol", ".");
                String objname = fConfig.getAttributeWithDefault("powerups."+powerup.getNodeName(), "base", "unknown");
                
                double pls = P.StrToFloat(fConfig.getAttributeWithDefault("powerups."+powerup.getNodeName(), "pc_low_start", "0")); 
                double plm = P.StrToFloat(fConfig.getAttributeWithDefault("powerups."+powerup.getNodeName(), "pc_low_mod", "0"));
                double phs = P.StrToFloat(fConfig.getAttributeWithDefault("powerups."+powerup.getNodeName(), "pc_high_start", "0"));
                double phm = P.StrToFloat(fConfig.getAttributeWithDefault("powerups."+powerup.getNodeName(), "pc_high_mod", "0"));
                boolean exBoss = P.StrToBoolean(fConfig.getAttributeWithDefault("powerups."+powerup.getNodeName(), "exclude_boss", "false"));
                
                ProbabilityOfPowerup(level, fEnemyMovesStart, fEnemyMovesMod, pls, plm, phs, phm, pc_powerup);
                
                /*
                 * On a boss level, excluded powerups should not appear
                 * */
                if (exBoss && this.bossLevel) {
                	pc_powerup.set(0.0);
                }
                
                L.d("Percent chance of "+objname+" powerup is "+pc_powerup.get());
                
                // A child whose base reads as "unknown" is skipped; otherwise the powerup appears
                // when P.Random(100) falls below P.Round of the computed percent, which boss
                // levels force to 0 for exclude_boss entries.
                if (!objname.equals("unknown") && ((P.Random(100)<P.Round(pc_powerup.get()))||puFlood)) {
                    L.d("Adding a powerup ["+objname+"]...");
                    
                    imObject g = new imObject();
                    g.Init("config/characters/"+objname+".xml","");
                    x = P.Random(14)+2;
                    y = P.Random(7)+2;
                    g.setAX(x);
                    g.setAY(y);
                    g.setSymbol(symbol.charAt(0));
                    
                    // Not added to fMap's objects; it is kept in transients, and depositTransient
                    // skips it when one with the same name is already held.
                    depositTransient(g);
                    
                }
                
                powerup = powerup.getNextSibling();
            }
        }
        
        // The floor of 1 and the boss extra apply to the computed count; food frenzy replaces the
        // count entirely below.
        if (fTreasures<1) fTreasures = 1;
        
        fTreasures += extraFoodPoints;
        
        if (this.type==LevelType.FOODFRENZY) {
        	// Food frenzy uses round(food_mod*rawlevel + food_base), capped at 50; with defaults
        	// 1.0 and 0, rawlevel 6 gives 6 and rawlevel 60 gives 50.
        	fTreasures = ((Math.round(((ffFoodMult*rawlevel)+ffFoodBase))>50)) ? 50 : Math.round(((ffFoodMult*rawlevel)+ffFoodBase)); 
        }
        
        for (i=1; i<=fTreasures; i++) {
            imObject g = fMap.Objects().Add();
            g.Init("config/characters/treasure.xml","");
            g.setSymbol('Z');
            // Treasure positions are not set here; fMap.Respawn is called for each one after it
            // joins the map.
            fMap.Respawn(g);
        }
        
        if (this.type==LevelType.FOODFRENZY) {
        	// Uses level, not rawlevel, so bias raises the catnip count; with food_mod 1.0,
        	// rawlevel 16 and bias 0 this is round(1.6) = 2.
        	int catnips = (int)Math.round(ffFoodMult*level*0.1);
            
            for (i=1; i<=catnips; i++) {
                imObject g = fMap.Objects().Add();
                g.Init("config/characters/catnip.xml","");
                g.setSymbol('N');
                fMap.Respawn(g);
            }
        }
        
        
        //------------------------------------------------------------------------------ TELEPORT
        
        node = fConfig.Exists("teleport");
        if (node != null) {
        	Ref<Double> pc_teleport = new Ref<Double>(0.0);
        	
            double pls = P.StrToFloat(fConfig.getAttributeWithDefault("teleport", "pc_low_start", "0")); 
            double plm = P.StrToFloat(fConfig.getAttributeWithDefault("teleport", "pc_low_mod", "0"));
            double phs = P.StrToFloat(fConfig.getAttributeWithDefault("teleport", "pc_high_start", "0"));
            double phm = P.StrToFloat(fConfig.getAttributeWithDefault("teleport", "pc_high_mod", "0"));
           
        	ProbabilityOfTeleport(level, fEnemyMovesStart, fEnemyMovesMod, pls, plm, phs, phm, pc_teleport);
            
            // Unlike the powerup roll, the percent is compared unrounded with <=; food-frenzy
            // levels skip the roll. Teleports are added to fMap, not to transients.
            if (P.Random(100)<=pc_teleport.get() || (this.type==LevelType.FOODFRENZY)) {
            	

            	double min_distance = 0;
            	min_distance = fTeleportMinDistanceStart + (fTeleportMinDistanceMod*level);
            	// Minimum spacing between teleports, held within 5..14; with defaults at endurance
            	// level 106, 5 + 1.06 = 6.06.
            	if (min_distance<5)  min_distance = 5;
            	if (min_distance>14) min_distance = 14;

            	int teleports= 0;
            	int two = P.StrToInt(fConfig.getAttributeWithDefault("teleport", "two", "15"));
            	int three = P.StrToInt(fConfig.getAttributeWithDefault("teleport", "three", "30"));
            	int four = P.StrToInt(fConfig.getAttributeWithDefault("teleport", "four", "45"));
            	// Below the two threshold teleports stays 0, so no teleport is placed even when the
            	// chance passes. With the defaults, rawlevel 20 gives 2 teleports, 30 gives 3 and
            	// 45 or more gives 4.
            	if (rawlevel>=two) teleports = 2;
            	if (rawlevel>=three) teleports = 3;
            	if (rawlevel>=four) teleports = 4;
            	
            	for (n=0; n<teleports; n++) {
	            	imObject g = fMap.Objects().Add();
	            	g.Init("config/characters/teleport.xml","");
	            	p = -1; q = -1; int z = -1;
	                    x = P.Random(14)+2;
	                    y = P.Random(7)+2;
	                    g.setAX(x);
	                    g.setAY(y);
                    q = g.proximityOf("name=teleport");                   
	                tries=0;
	                // Re-rolls up to 30 times while the teleport collides or its teleport
	                // proximity is below min_distance; the last roll is kept after that.
	                while ((g.getCollisionState()||(q<min_distance))&&(tries<30)) {
	                    x = P.Random(14)+2;
	                    y = P.Random(7)+2;
	                    g.setAX(x);
	                    g.setAY(y);
	                    q = g.proximityOf("name=teleport");
	                    tries++;
	                }
	                g.setAX(x);
	                g.setAY(y);
	            	g.setSymbol('Q');
            	}
            }
        }
        

        node = fConfig.Exists("gopher");
        // Gopher settings are attributes read directly off the gopher node through attr and nvl,
        // so a missing or empty attribute falls back to the default given here; no gopher is
        // placed on food-frenzy levels.
        if (node != null && this.type!=LevelType.FOODFRENZY) {
        	Ref<Double> pc_gophoid = new Ref<Double>(0.0);
        	String gconfig = nvl(attr(node,"config"),"config/characters/gopher.xml");
        	
        	double pls = P.StrToFloat(nvl(attr(node, "pc_low_start"),"0")); 
            double plm = P.StrToFloat(nvl(attr(node, "pc_low_mod"),"0"));
            double phs = P.StrToFloat(nvl(attr(node, "pc_high_start"),"0"));
            double phm = P.StrToFloat(nvl(attr(node, "pc_high_mod"),"0"));
            
        	// Same formula as ProbabilityOfGophoid; the roll uses <= on the unrounded percent like
        	// the teleport roll.
        	ProbabilityOfTeleport(level, fEnemyMovesStart, fEnemyMovesMod, pls, plm, phs, phm, pc_gophoid);
            if (P.Random(100)<=pc_gophoid.get()) {
            	
            	imObject g = new imObject();
            	g.Init(gconfig,"");
            	
            	depositTransient(g);
                
                // The symbol is set after the deposit; the HashMap holds a reference to this same
                // object, so a stored gopher carries it, unless depositTransient skipped it for a
                // duplicate name.
                g.setSymbol('G');    
            }
        }

        fMap.DumpPretty();
        
        L.d(fMap.MapData());
        
        
        // fModMapData starts equal to the new map text; getXML and getModXML read these strings,
        // not fMap.
        fMapData = fMap.MapData();
        fModMapData = fMapData;
    }
    
    /**
     * Returns "" when the node lacks the attribute, which nvl then maps to a default.
     */
    private String attr(Node node, String attrname)
    { Node aNode = node.getAttributes().getNamedItem(attrname); if (aNode==null) return ""; else return aNode.getNodeValue(); }

    /**
     * Treats null and "" alike, returning def for both.
     */
    private String nvl(String act, String def)
    { if ((act==null)||(act.equals(""))) return def; else return act; }
    
    
    /**
     * su counts wins. sc2 and mv are not true means: each win halves the running value and adds
     * half the new one, with integer division. Scores 100 then 300 give 50, then 175. Every run
     * reloads the generated level, getXML(), and loops with no cap until the state leaves "running".
     */
    public void ThrowMonkeysAt(int count, Ref<Integer> su, Ref<Integer> mv, Ref<Integer> sc2)
    {
        int c = 0;
        int sc = 0;
        su.set(new Integer(0));
        mv.set(new Integer(0));
        sc2.set(new Integer(0));
        // One imMap serves all runs; each run loads getXML afresh, so every run starts from the
        // same level text.
        imMap map = new imMap();
        
        for (c=1; c<=count; c++) {
            map.Load(getXML());
            
            // reset the score before each run
            map.setScore(0);
            
            sc = 0;
            // Each ProcessTimeSlice call counts as one move in sc.
            while (map.GameState().equals("running")) {
                map.ProcessTimeSlice(null);
                sc++;
            }
            // Only won runs count toward su and the averages; runs ending in any other state leave
            // all three untouched.
            if (map.GameState().equals("won")) {
                su.set(su.get()+1);
                sc2.set((sc2.get()+map.Score())/2);
                mv.set((mv.get()+sc)/2);
            }
        }
    }

    /**
	 * @return the fGopherFrequencyStart
	 */
	public double getGopherFrequencyStart() {
		return fGopherFrequencyStart;
	}

	/**
	 * @param fGopherFrequencyStart the fGopherFrequencyStart to set
	 */
	public void setGopherFrequencyStart(double fGopherFrequencyStart) {
		this.fGopherFrequencyStart = fGopherFrequencyStart;
	}

	/**
	 * @return the fGopherFrequencyMod
	 */
	public double getGopherFrequencyMod() {
		return fGopherFrequencyMod;
	}

	/**
	 * @param fGopherFrequencyMod the fGopherFrequencyMod to set
	 */
	public void setGopherFrequencyMod(double fGopherFrequencyMod) {
		this.fGopherFrequencyMod = fGopherFrequencyMod;
	}

	/**
	 * @return the fGopherDurationMin
	 */
	public double getGopherDurationMin() {
		return fGopherDurationMin;
	}

	/**
	 * @param fGopherDurationMin the fGopherDurationMin to set
	 */
	public void setGopherDurationMin(double fGopherDurationMin) {
		this.fGopherDurationMin = fGopherDurationMin;
	}

	/**
	 * @return the fGopherDurationMax
	 */
	public double getGopherDurationMax() {
		return fGopherDurationMax;
	}

	/**
	 * @param fGopherDurationMax the fGopherDurationMax to set
	 */
	public void setGopherDurationMax(double fGopherDurationMax) {
		this.fGopherDurationMax = fGopherDurationMax;
	}

	/**
	 * @return the fTeleportMinDistanceStart
	 */
	public double getTeleportMinDistanceStart() {
		return fTeleportMinDistanceStart;
	}

	/**
	 * @param fTeleportMinDistanceStart the fTeleportMinDistanceStart to set
	 */
	public void setTeleportMinDistanceStart(double fTeleportMinDistanceStart) {
		this.fTeleportMinDistanceStart = fTeleportMinDistanceStart;
	}

	/**
	 * @return the fTeleportMinDistanceMod
	 */
	public double getTeleportMinDistanceMod() {
		return fTeleportMinDistanceMod;
	}

	/**
	 * @param fTeleportMinDistanceMod the fTeleportMinDistanceMod to set
	 */
	public void setTeleportMinDistanceMod(double fTeleportMinDistanceMod) {
		this.fTeleportMinDistanceMod = fTeleportMinDistanceMod;
	}

	/**
	 * @return the fTeleportFrequencyStart
	 */
	public double getTeleportFrequencyStart() {
		return fTeleportFrequencyStart;
	}

	/**
	 * @param fTeleportFrequencyStart the fTeleportFrequencyStart to set
	 */
	public void setTeleportFrequencyStart(double fTeleportFrequencyStart) {
		this.fTeleportFrequencyStart = fTeleportFrequencyStart;
	}

	/**
	 * @return the fTeleportFrequencyMod
	 */
	public double getTeleportFrequencyMod() {
		return fTeleportFrequencyMod;
	}

	/**
	 * @param fTeleportFrequencyMod the fTeleportFrequencyMod to set
	 */
	public void setTeleportFrequencyMod(double fTeleportFrequencyMod) {
		this.fTeleportFrequencyMod = fTeleportFrequencyMod;
	}

	/**
	 * @return the transients
	 */
	public HashMap<Long, imObject> getTransients() {
		return transients;
	}

	/**
	 * @param transients the transients to set
	 */
	public void setTransients(HashMap<Long, imObject> transients) {
		this.transients = transients;
	}
	
	public boolean hasTransients()
	{
		if (transients.size()>0) return true;
		return false;
	}
	
	/**
	 * Returns null when nothing is held or the key is absent; a found object is removed and
	 * flagged with setTransient(true), so each transient can be withdrawn once.
	 */
	public imObject withdrawTransient(long t)
	{
		if (!hasTransients()) return null;
		imObject o = transients.remove(t);
		if (o!=null) o.setTransient(true);
		return o;
	}
	
	/**
	 * Skips the object when any held transient has the same Name, so one of each name is kept;
	 * otherwise it is stored under a key from P.Random(120). If that key is taken, HashMap.put
	 * replaces the earlier object.
	 */
	public void depositTransient(imObject o)
	{
		Iterator<imObject> i = transients.values().iterator();
		boolean found = false;
		while (i.hasNext()) {
			imObject j = i.next();
			if (j.Name().equals(o.Name())) found = true;
		}
		if (!found) this.transients.put((long) P.Random(120), o);
	}

	/**
	 * Replaces rather than clears the map, so a map returned earlier by getTransients is left as
	 * it was.
	 */
	public void initTransients()
	{
		this.transients = new HashMap<Long,imObject>();
	}

	/**
	 * @return the bonusPiles
	 */
	public int getBonusPiles() {
		return bonusPiles;
	}

	/**
	 * @param bonusPiles the bonusPiles to set
	 */
	public void setBonusPiles(int bonusPiles) {
		this.bonusPiles = bonusPiles;
	}

	/**
	 * @return the bossLevel
	 */
	public boolean isBossLevel() {
		return bossLevel;
	}

	/**
	 * @param bossLevel the bossLevel to set
	 */
	public void setBossLevel(boolean bossLevel) {
		this.bossLevel = bossLevel;
	}

	/**
	 * @return the biggestDog
	 */
	public String getBiggestDog() {
		return biggestDog;
	}

	/**
	 * @param biggestDog the biggestDog to set
	 */
	public void setBiggestDog(String biggestDog) {
		this.biggestDog = biggestDog;
	}

	/**
	 * Draws child indexes of the powerups node at random until one passes: a base other than
	 * "unknown", a P.Random(100) roll below 50, not exclude_boss on a boss level, and not
	 * exclude_coin. Nothing else ends the loop, so at least one child must qualify.
	 */
	private imObject getRandomPowerup()
    {
		imObject g = null;
		
	    Node node = fConfig.Exists("powerups");
	    Node c = node.getFirstChild();
	    
        while (g==null) {
        	
	    	int idx = P.Random(node.getChildNodes().getLength());
	    	c = node.getChildNodes().item(idx);
        	
            String symbol = fConfig.getAttributeWithDefault("powerups."+c.getNodeName(), "symbol", ".");
            String objname = fConfig.getAttributeWithDefault("powerups."+c.getNodeName(), "base", "unknown");
            boolean exBoss = P.StrToBoolean(fConfig.getAttributeWithDefault("powerups."+c.getNodeName(), "exclude_boss", "false"));
            boolean exCoin = P.StrToBoolean(fConfig.getAttributeWithDefault("powerups."+c.getNodeName(), "exclude_coin", "false"));

        	
        	if (!objname.equals("unknown") && ((P.Random(100)<50)) && !(exBoss&&this.bossLevel) && !exCoin) {
	             System.err.println("Adding a powerup ["+objname+"]...");
	             g = new imObject();
	             g.Init("config/characters/"+objname+".xml","");
	             int x = P.Random(14)+2;
	             int y = P.Random(7)+2;
	             g.setAX(x);
	             g.setAY(y);
	             g.setSymbol(symbol.charAt(0));
         	} 
        }
        return g;
    }
	
	/**
	 * Walks the powerup children once in order, rolling P.Random(100) afresh for each, and returns
	 * the first eligible one whose roll lies within its coin_low..coin_high range, inclusive;
	 * returns null if the walk ends without one. With ranges 0..29 and 30..99, the second child is
	 * checked with its own roll, so the ranges do not split a single draw.
	 */
	public imObject getRandomPowerupByPC()
    {
		imObject g = null;
		
	    Node node = fConfig.Exists("powerups");
	    Node c = node.getFirstChild();
	    
        while ((g==null) && (c!=null)) {
        	
        	int idx = P.Random(100);
        	
            String symbol = fConfig.getAttributeWithDefault("powerups."+c.getNodeName(), "symbol", ".");
            String objname = fConfig.getAttributeWithDefault("powerups."+c.getNodeName(), "base", "unknown");
            boolean exBoss = P.StrToBoolean(fConfig.getAttributeWithDefault("powerups."+c.getNodeName(), "exclude_boss", "false"));
            boolean exCoin = P.StrToBoolean(fConfig.getAttributeWithDefault("powerups."+c.getNodeName(), "exclude_coin", "false"));
            
            int low = P.StrToInt(fConfig.getAttributeWithDefault("powerups."+c.getNodeName(), "coin_low", "0"));
            int high = P.StrToInt(fConfig.getAttributeWithDefault("powerups."+c.getNodeName(), "coin_high", "99"));
            
        	if (!objname.equals("unknown") && ((idx>=low && idx<=high))
        			&& (!(exBoss&&this.bossLevel)) && !exCoin) {
	             System.err.println("Adding a powerup ["+objname+"]...");
	             g = new imObject();
	             g.Init("config/characters/"+objname+".xml","");
	             int x = P.Random(14)+2;
	             int y = P.Random(7)+2;
	             g.setAX(x);
	             g.setAY(y);
	             g.setSymbol(symbol.charAt(0));
         	} 
	        
        	c = c.getNextSibling();
        }
        return g;
    }
	
    /**
     * Retries getRandomPowerupByPC until it returns an object, with no attempt limit, so at least
     * one powerup must be eligible and not exclude_coin.
     */
    public imObject buyPowerup()
    {
    	imObject g=null;
    	while (g==null) {
    		g = getRandomPowerupByPC();
    	}
    	System.err.println("----------------------------> GOT ["+g.Name()+"]");
    	return g;
    }
    
    /**
     * Resets lastBonusAt so the next bonus-eligible rawlevel, including one already used, can
     * become a bonus level again.
     */
    public void clearBonus()
    {
    	lastBonusAt = 1;
    }
}
