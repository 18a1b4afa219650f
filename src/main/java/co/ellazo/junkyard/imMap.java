package co.ellazo.junkyard;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

import org.w3c.dom.Node;


/**
 * Holds one level: its objects, configuration, score and timers, and the script interpreter for
 * triggers (PreParse, Query, Eval, EvalExpr, ExecCommand). It also receives its own events.
 */
public class imMap implements imEventResponder
{

	private ObjectMatchCache searchCache; 
	private TriggerRunner triggerRunner = new TriggerRunner();
	
	float enemyRecoveryMult=1;
	
	private String fMapData;
	private int fWidth;
	private int fHeight;
	private imObjectList fObjects;
	private String fMusic;
	private String fMapBackground;
	private TConfig fConfig;
	private int fIdx;
	private int fLives;
	private String fGameState;
	private imObjectArray fPlayerList;
	private imInputProc pInputProc;
	private imEventProc pEventProc;
	private imInterruptProc pIntrProc;
	private TDateTime fLastStartTurn;
	private TDateTime fLevelStart;
	private imObject fCurrentPlayer;
	private OGDLDocument fVars;
	private int fScore;
	private String fLevel="1";
	private String fKeyFile;
	private OGDLDocument fScoreFile;
	private String fTitle;
	private char fNextHeroKey;
	private imEventNotifier fEN;
	private int attempts;
	protected LevelGenerator generator;
	// Flag dictating if the current map load is for a demo
	private boolean demoMode=false;
	// The session lifetime high score list
	private imHiScoreTable hiscore=new imHiScoreTable();
	// Number of retry items the user has to prevent death
	private int fRetries=1;
	// Timer used for invoking the refresh of the map's transient objects
	protected long nextTransient=0;
	// IDLE trigger polling interval timer
	private long lastPoll;
	// Enemy hunger multiplier
	private float enemyHungerMult=1;
	
	// The events list
	public imStack fEventLog = new imStack();    
	
	// Measured framerate, used to make the game world adjust to the actual framerate and not the FPS specified in the config  
	private float actualFPS=16; 
	private long lastFrameCount;
	private int skip=2;
	private int maxSamples=5;
	private int discard=3;
    private int sampleCount=0;
    private float fps[] = new float[maxSamples];
    
    // Difficulty settings
    private float scoreMultiplier=1.0f;
    private int levelOffset=0;
    private String fDifficulty="easy";
    
    // Countdown clock in seconds for the timed modes, -1 when unused
    private int Clock=-1;
    
    // used to control the game behaviour
    private String fMode;
	
	
	// Session wide holding variables
	private OGDLDocument sessionVars;

	private imUserVars userVars = new imUserVars();
	protected OGDLDocument fakeUserVars = new OGDLDocument();
		
	// Privately cached achievement TConfig object
	private TConfig aConfig;
	
	// The critter match criteria to sleep
	private String sleepMatch;
	
	// The time until which the matched critters sleep
	private long critterSleepUntil;
	
	// Records the list of achievements posted during THE MAP LIFESPAN! Use within stat reporting screens
	private ArrayList<String> achievementCache = new ArrayList<String>();

	// Powerup credit "wallet"
	private int powerupCredit=0;

	// Player stats
	private int stageFoodCollected=0;
	private int stagePilePoints=0;
	private int stageLivesLost=0;
	
	private int skipCounter=0;

	// Total number of achievements posted (not to be confused with achievements cached)
	private int achievementCount=0;
	
	// Sets the current stage counters to zero
	public void resetStageCounters()
	{
		stageFoodCollected=0;
		stagePilePoints=0;
		stageLivesLost=0;	
	}
	
	// Increase the lives lost counter
	public void incLivesLost() 
	{
		stageLivesLost++;
	}
	
	// Increase the counter for points scored in the dump trucks
	public void incPilePoints()
	{
		stagePilePoints++;
	}
	
	// Increase the counter for food picked up by the cat
	public void incFoodCollected()
	{
		stageFoodCollected++;
	}
		
	
	// Restart the framerate sampling
	public void recalibrate()
	{
		// Clears the sample count, so the next three hero moves are discarded again and five new
		// samples are taken. actualFPS is not changed here.
		maxSamples=5;
	    discard=3;
	    sampleCount=0;
	    fps = new float[maxSamples];
	}

	// Returns true if there is sufficient funds to purchase a powerup
	public boolean canBuyPowerup()
	{
			
		if(getPowerupCredit()>0)
			return true;
		else
			return false;
	}
	
	// Raw read only map data string
	public String MapData() { return fMapData; }
	// Set the raw data for the map
	public void setMapData(String v)
	{
	      fMapData = v;
	    
	}
	// The width of the current map
	public int Width() { return fWidth; }
	
	public boolean hasRetry()
	{
		if(getRetries()>0)
			return true;
		else
			return false;
	}
	
	// Use a retry
	public void useRetry()
	{
		// There is no lower bound here; hasRetry is the check that keeps the count from going
		// below 0.
		setRetries(getRetries()-1);
	}

	// Reset the retries
	public void resetRetry()
	{
		setRetries(1);
	}
	
	// Set the width of the current map
	public void setWidth(int v)
	{
	      fWidth = v;
	    
	}
	// The height of the current map
	public int Height() { return fHeight; }
	// Set the height of the current map
	public void setHeight(int v)
	{
	      fHeight = v;
	    
	}
	// The current list of objects
	public imObjectList Objects() { return fObjects; }
	// Set the list of things that are on the map
	public void setObjects(imObjectList v)
	{
	      fObjects = v;
	    
	}
	// The currently playing music
	public String Music() { return fMusic; }

	// Hook for subclasses
	public void updateProtagonist(imObject obj)
	{
	}
	// Set the name of the background music
	public void setMusicStubbed(String v)
	{
	      fMusic = v;
	    
	}
	// The background image for the level
	public String MapBackground() { return fMapBackground; }
	// Set the background image
	public void setMapBackgroundStubbed(String v)
	{
	      fMapBackground = v;
	    
	}
	// The configuration object.  Contains all the sundry bits and pieces for this level
	public TConfig Config() { return fConfig; }
	// Set the config object
	public void setConfig(TConfig v)
	{
	      fConfig = v;
	    
	}
	// Index of the object being processed
	public int Idx() { return fIdx; }
	// Set the index of the object being processed
	public void setIdx(int v)
	{
	      fIdx = v;
	    
	}
	// How many lives are left
	public int Lives() { return fLives; }
	// Set the number of lives left
	public void setLives(int v)
	{
		  fLives = v;
	      new imEvent(Objects().get(0), null, "lives_update", "Lives == "+IntToStr(v), "map", new imParamArray());	      
	    
	}
	// Current status of the game
	public String GameState() { return fGameState; }
	// Set the status of the game
	public void setGameState(String v)
	{
	      fGameState = v;
	    
	}
	// A list of all the player imObject types
	public imObjectArray PlayerList() { return fPlayerList; }
	// Set the list of player objects
	public void setPlayerList(imObjectArray v)
	{
	      fPlayerList = v;
	    
	}
	// The input procedure used
	public imInputProc pInputProc() { return pInputProc; }
	
	public void setAttempts(int i)
	{
		attempts=i;
	}
	
	public int Attempts()
	{
		return attempts;
	}

	public boolean isRewindable()
	{
		boolean result=false;
		
		for(imObject obj: Objects())
		{
			// True if any object has at least one logged move. Every object is still visited.
			result|=obj.MoveLog().size()>0;
		}	
		
		return result;
	}
	
	public void setGenerator(LevelGenerator generator)
	{
		this.generator=generator;
	}
	
	public LevelGenerator getGenerator()
	{
		return generator;
	}
	
	
	
	// Replace current InputProc
	public void setpInputProc(imInputProc v)
	{
	      pInputProc = v;
	    
	}
	// Primary message handler
	public imEventProc pEventProc() { return pEventProc; }
	
	
	public void setpEventProc(imEventProc v)
	{
	      pEventProc = v;
	    
	}
	// pIntrProc
	public imInterruptProc pIntrProc() { return pIntrProc; }
	// pIntrProc
	public void setpIntrProc(imInterruptProc v)
	{
	      pIntrProc = v;
	    
	}
	// The last time a hero started a move
	public TDateTime LastStartTurn() { return fLastStartTurn; }
	// set the last time a hero started a move
	public void setLastStartTurn(TDateTime v)
	{
	      fLastStartTurn = v;
	}

	public TDateTime LevelStart() { return fLevelStart; }

	public void setLevelStart(TDateTime v)
	{
	      fLevelStart = v;
	}
	
	// Start the game timer
    public void startClock()
    {
            fLevelStart=new TDateTime();
    }
	
	// Which player's turn it is
	public imObject CurrentPlayer() { return fCurrentPlayer; }
	// Which player's turn it is
	public void setCurrentPlayer(imObject v)
	{
	      fCurrentPlayer = v;
	    
	}
	// A key-value pair store
	public OGDLDocument Vars() { return fVars; }
	
	
	public void setVars(OGDLDocument v)
	{
	      fVars = v;
	    
	}
	// How many game points had been scored
	public int Score() { return fScore; }
	// update the score
	public void setScoreStubbed(int v)
	{
	      fScore = v;
	    
	}
	// The name of the current level
	public String Level() { return fLevel; }
	// Set the name of the current level
	public void setLevel(String v)
	{
		  // Restarting from level 1 drops the demo variables and achievements kept in the fake
		  // store.
		  if(v.equals("1"))
			  fakeUserVars = new OGDLDocument();
	      fLevel = v;
	    
	}
	// The demo key file
	public String KeyFile() { return fKeyFile; }
	// Set the demo key file
	public void setKeyFile(String v)
	{
	      fKeyFile = v;
	    
	}
	// The high score file
	public OGDLDocument ScoreFile() { return fScoreFile; }
	// Set the high score file
	public void setScoreFile(OGDLDocument v)
	{
	      fScoreFile = v;
	    
	}
	// The title text for the level
	public String Title() { return fTitle; }
	// Set the title
	public void setTitle(String v)
	{
	      fTitle = v;
	    
	}
	// The next character to advance.  Used when there are more than one "good" critter on the map
	public char NextHeroKey() { return fNextHeroKey; }
	// The next character to advance.  Used when there are more than one "good" critter on the map
	public void setNextHeroKey(char v)
	{
	      fNextHeroKey = v;
	    
	}

	// Ignore
	public void Thaw(String dir)
	{
	}
	
	// Ignore
	public void Freeze( String dir)
	{
	  
	}
	
	public String getSolutionFile()
	{
		return Config().getAttributeWithDefault("level.solution", "keyfile", "");
	}
	
	public int getSolutionCost()
	{
		return 0;
	}
	
	public String getScoreList()
	{
		// Return the top 10 records
		int scmax=10;
		
		String result = "";
		
		// At most ten entries, joined by newlines with no trailing newline. An empty table gives
		// an empty string.
		for(int x=0;x<hiscore.size() && x<scmax;x++)
		{
			imGameScore score = hiscore.get(x);
			if(x>0)
				result+="\n";
			result+=score.toString();
		}
		
		return result;
	}
	
	private int Random(int i)
	{
		Random rg = new Random();
		return rg.nextInt(i);
	}
	
	private String IntToStr(int i)
	{
		return Integer.toString(i);
	}
	
	/**
	 * Pops an event with the new score value onto the eventq
	 * @param value The new score value to set
	 */
	public void setScore(int value)
	{
		// Only gains are scaled by the difficulty multiplier; losses apply in full. Example: score
		// 100, new value 110 and multiplier 1.5 give round(15) = 15, so the score becomes 115.
		if(value>fScore)
		{
			int diff=Math.round((value-fScore)*getScoreMultiplier());
			value=fScore+diff;
		}
		
		fScore=value;
		// The high score check uses the scaled value and runs before the score event is raised.
		CheckUpdateScore(Level(), Score());
		new imEvent(Objects().get(0), null, "score_update", "Score == "+IntToStr(value), "map", new imParamArray());
	}
	
	// Returns the level solution as a legacy solution string
	public String getSolution()
	{
		String result="<solution>\r\n";
		
		imObjectArray o = MatchingObjects("alignment=good,behaviour=hero");
		for(int z=0;z<=o.size()-1;z++)
		{
			result+=o.get(z).getSolution();
		}

		result+="</solution>\r\n";
		
		return result;
	}
	
	// Sets the background image to the supplied one
	public void setMapBackground(String value)
	{
		fMapBackground=value;
		
		imParamArray pp = new imParamArray();
		pp.add(value);
		
		new imEvent(CurrentPlayer(), null, "background_change", "Background has changed", pp);
	}
	
	// Sets the background music to the supplied track
	public void setMusic(String value)
	{
		fMusic=value;
		
		imParamArray pp = new imParamArray();
		pp.add(value);
		
		new imEvent(CurrentPlayer(), null, "music_change", "Music has changed", pp);
	}
	
	// Returns a list of all the objects in the map which match the criteria, after any @ queries are substituted
	public imObjectArray MatchingObjects(String criteria)
	{
		criteria = PreParse(criteria);
 
		return getSearchCache().getMatch(criteria);
	}
	
	private String TrimRight(String string)
	{
		// Only spaces, tabs, CR and LF are trimmed.
		return string.replaceFirst("[ \t\r\n]*$", "");
	}
	
	private String TrimLeft(String string)
	{
		return string.replaceFirst("^[ \t\r\n]*", "");
	}
	
	private String Trim(String string)
	{
		return TrimLeft(TrimRight(string));
	}
	
	public static String Copy(String str, int start, int count)
	{
		// When start+count reaches P.Length(str), count is cut back so the substring ends at that
		// point.
		if (start+count >= P.Length(str))
		{
			// get to end
			count = P.Length(str)-start;
		}
		return str.substring(start, (start+count));
	}
	
	public int StrToInt(String str)
	{
		return Integer.parseInt(str);
	}
	
	// Filters through the supplied string and swaps out any substrings preceded with the @ symbol
	// Used to dynamically construct parts of the scripts by using customised data
	public String PreParse(String attr)
	{
		
		String a;
		
		String m;
		
		String b;
		
		int x;
		
		int i;
				
		
		// Null gives an empty criteria string instead of an exception.
		if(attr==null)
			return "";
		
		// Each pass replaces the first @name, taking the name up to the next comma or semicolon.
		// Example: with a score of 40, "behaviour=hero,points=@score" becomes
		// "behaviour=hero,points=40". If a replacement itself contains @, the next pass expands it
		// again. A name that Query does not handle expands to an empty string.
		while (attr.indexOf('@')>-1)
		{
			// Work on the first @ only.  Get the preceding characters into b
			 x = attr.indexOf('@');
			 b = Copy(attr, 0, x);
			 attr = P.Delete(attr, 0, x);
			// Now scan for the next , or ; char
			 i=0;
			while(i<attr.length() )
			{
				if ((attr.charAt(i)==',')||(attr.charAt(i)==';'))
				{
					break;
				}
				i++;
			}
			
			// Now pull out this whole query string
			 m = Copy(attr, 0, i);
			
			// Now delete the query string from attr
			attr = P.Delete(attr, 0, P.Length(m));
			
			// And assign the rest of the string to 'a'
			
			 a = attr;
			
			// Query called to find the replacement
			 m = Query(Copy(m, 1, m.length()-1));
			
			// And then reassemble the attribute string
			attr = b+m+a;
			
		}

		return attr;
	}

	
	/**
	 * Removes count characters from start by matching a caret plus start+count dots and replacing
	 * that prefix with the first start characters. Example: Delete("set x 5", 0, 4) matches
	 * "^...." and leaves "x 5". The dots do not match line terminators, so the removed span must
	 * sit on one line.
	 */
	public String Delete(String str, int start, int count)
	{
		String chunk = Copy(str, start, count);
		String first = Copy(str, 0, start);
		String pad="^";
		while(pad.length()<(first.length()+chunk.length()+1))
		{
			pad+=".";
		}
		
		return str.replaceFirst(pad, first);
	}
	
	public int Pos(char ss, String str)
	{
		return str.indexOf(ss);
	}

	public int Pos(String ss, String str)
	{
		return str.indexOf(ss);
	}
	
	public int Length(String str)
	{
		return str.length();
	}
	
	// Run the command script embedded in the trigger object
	public boolean ExecCommand(String command)
	{
		// result is never set to false, so runActions always runs every action in a block.
		boolean result=true;
		String value;
		//----------------------------------------------------------------------------------------------------
		//
		// SET command.  Expected syntax is set 'attr' 'newvalue' where newvalue is evaluated by EvalExpr
		//----------------------------------------------------------------------------------------------------
	      
		if(Copy(command, 0, 4).equals("set "))
	      {
	            command=Delete(command, 0, 4);
	            
	            String attr = Copy(command, 0, command.indexOf(' '));
	            
	            command=Delete(command, 0, attr.length()+1);
	            
	            
	            // The rest of the command is evaluated arithmetically before it is assigned, so
	            // set values may use @names and + - * /.
	            value=EvalExpr(command);
	            
	            SetValue(attr, value);
	            
		      }
	      
	      else if(Copy(command, 0, 7).equals("remove "))
	      {
	            command=Delete(command, 0, 7);
	            
	            // The Query result must be an integer ID; other text makes Integer.parseInt throw
	            // NumberFormatException. An ID with no matching object removes nothing.
	            int idx=StrToInt(Query(command));
	            
	           int v=-1;
	           int c;
	            
	            for(c=0;c<=Objects().size()-1;c++)
	            {
	                  if(Objects().get(c).ID()==idx)
	                  {
	                        v=c;
	                        break;
	                  }
	            }
	            
	            
	            if(v>=0 && v<Objects().size())
	                  Objects().remove(v);
	      }
	      else if(Copy(command, 0, 6).equals("event "))
	      {
	            command=Delete(command, 0, 6);
	            
	            String attr;
	            
	            if(Pos(' ', command)>-1)
	            {
	                  attr= Copy(command, 0, Pos(' ', command));
	                  command=Delete(command, 0, Length(attr)+1);
	                  
	                  value=command;
	            }
	            else
	            {
	                 attr=command;
	                 value=command;
	            }
	            
	            // The event is raised with no source or target object.
	            new imEvent(null, null, attr, value, new imParamArray());
	            
	      }
	      else if(Copy(command, 0, 9).equals("foreach ("))
	      {
	    	  imObjectArray matches;
	            
	            
	            command=Delete(command, 0, 9);
	            
	            String attr = Copy(command, 0, Pos(") ", command));
	            command=Delete(command, 0, Length(attr) + 2);
	            
	            // Runs the remaining command on each object matching the bracketed criteria,
	            // through that object's own ExecCommand.
	            matches=MatchingObjects(attr);
	            
	            for(int c1=0;c1<=matches.size()-1;c1++)
	            {
	                  matches.get(c1).ExecCommand(command);
	            }
	            
	            
	            
	      }
		
		return result;
		
	}
	
	

	// Scans the XML fragment and executes the action against matching objects
	public void runActions(String path)
	{
		org.w3c.dom.Node c;
		
		org.w3c.dom.Node n=Config().Exists(path);
		
		if(n!=null)
		{
			c = n.getFirstChild();
			
			while(c!=null)
			{
				// Skip whitespace elements
				if(c.getNodeName().equals("#text"))
				{
					c=c.getNextSibling();
					continue;
				}
				
				String command = c.getTextContent();
				
				// A false result would stop the remaining actions.
				if(ExecCommand(command))
				{
					c=c.getNextSibling();
				}
				else
				{
					break;
				}
			}
		}

		
	}
	
	// Scans the XML fragment and executes the actions when the conditions are true
	public void runPollingTriggers()
	{
		String path = "polling_triggers";
		
		org.w3c.dom.Node c;
		
		org.w3c.dom.Node n=Config().Exists(path);
		
		if(n!=null)
		{
			c = n.getFirstChild();
			
			while(c!=null)
			{
				// Skip whitespace elements
				if(c.getNodeName().equals("#text"))
				{
					c=c.getNextSibling();
					continue;
				}

				
				boolean r=true;

				org.w3c.dom.Node conditions = Config().Exists(path+"."+c.getNodeName()+".conditions");
				
				// A trigger without a conditions node never runs its actions. Conditions are
				// ANDed, and scanning stops at the first false one.
				if(conditions!=null)
				{
					org.w3c.dom.Node test = conditions.getFirstChild();
					
					while(test!=null && r)
					{
						// Skip whitespace elements
						if(test.getNodeName().equals("#text"))
						{
							test=test.getNextSibling();
							continue;
						}
						
						boolean rr = Eval(test.getTextContent());
						
						r=r&&rr;
											
						test=test.getNextSibling(); 
						
					}
					
			        if(r)
			        {
			              runActions(path+"."+c.getNodeName()+".actions");
			        }
					
					
				}
				
				c = c.getNextSibling();
			}
		}
	}
	
	
	// Scans the XML fragment and executes the actions when the conditions are true
	public void runTriggers()
	{
		String path = "triggers";
		
		org.w3c.dom.Node c;
		
		org.w3c.dom.Node n=Config().Exists(path);
		
		if(n!=null)
		{
			c = n.getFirstChild();
			
			while(c!=null)
			{
				// Skip whitespace elements
				if(c.getNodeName().equals("#text"))
				{
					c=c.getNextSibling();
					continue;
				}

				
				boolean r=true;

				// Same rules as runPollingTriggers, read from the triggers block. StartTurn runs
				// this once per turn.
				org.w3c.dom.Node conditions = Config().Exists(path+"."+c.getNodeName()+".conditions");
				
				if(conditions!=null)
				{
					org.w3c.dom.Node test = conditions.getFirstChild();
					
					while(test!=null && r)
					{
						// Skip whitespace elements
						if(test.getNodeName().equals("#text"))
						{
							test=test.getNextSibling();
							continue;
						}
						
						boolean rr = Eval(test.getTextContent());
						
						r=r&&rr;
											
						test=test.getNextSibling(); 
						
					}
					
			        if(r)
			        {
			              runActions(path+"."+c.getNodeName()+".actions");
			        }
					
					
				}
				
				c = c.getNextSibling();
			}
		}
	}
	
	
	
	public long getIdleTime()
	{
		TDateTime now=new TDateTime();
		
		// Whole seconds since the last hero move. fLastStartTurn has no initial value, so this
		// needs a hero move or setLastStartTurn first.
		return (now.getTime()-fLastStartTurn.getTime())/1000;
		
	}
	
	public long getGameTime()
	{
		TDateTime now=new TDateTime();
		
		// fLevelStart is set by Load and startClock and is null before either runs.
		return (now.getTime()-fLevelStart.getTime())/1000;
		
	}
	
	public boolean getAutopilot()
	{
		boolean result=false;
		
		imObjectArray o=MatchingObjects("destination=true");
		
		// True when any object has destination=true.
		if(Length(o)>0)
			result=true;
		
		return result;
	}
	
	// Write a string to one of the standard map properties or to a map variable (var.xxxx)
	public void SetValue(String attribute, String value)
	{
		if(attribute.equals("score"))
		{
			setScore(P.Round(P.StrToDouble(value)));
		}
		else if(attribute.equals("credit"))
		{
			setPowerupCredit(P.Round(P.StrToDouble(value)));
		}
		else if(attribute.equals("lives"))
		{
			setLives(P.Round(P.StrToDouble(value)));
		}
		else if(attribute.equals("gamestate"))
		{
			setGameState(value);
		}
		else if(attribute.equals("music"))
		{
			setMusic(value);
		}
		else if(attribute.equals("background"))
		{
			setMapBackground(value);
		}
		else if(Copy(attribute, 0, 4).equals("var."))
		{
			attribute=P.Delete(attribute, 0, 4);
			Vars().setValue(attribute, value);
		}
	}
	
	// Evaluate the boolean expression
	// Supports the comparisons eq, ne, lt and gt, the operators and, or and not, and brackets
	public boolean Eval(String expression)
	{
		boolean result;
		
		
		String operand="";
		
		result=false;
		
		imStack attributes = new imStack();
		imStack comparators = new imStack();
		imStack results = new imStack();
		imStack bool = new imStack();
		
		expression = Trim(expression);
		
		// Looks like no comparison was given, so we will add a final eq "true"
		if(expression.indexOf(' ')==-1 && expression.indexOf('(')==-1)
		{
			// A single bare token becomes a test against the text true, so "var.open" is read as
			// var.open eq "true".
			expression+=" eq \"true\"";
		}
		
		boolean err=false;
		// Tokens are split on spaces only, so a quoted literal cannot contain a space. A bracket
		// that starts a new token is evaluated recursively, and its boolean result goes straight
		// onto results.
		for(int z=0;z<expression.length() && !err;z++)
		{
			switch(expression.charAt(z))
			{
				case ' ':
				{
					if(operand.equals("eq") || operand.equals("ne") || operand.equals("lt") || operand.equals("gt"))
					{
						comparators.Push(operand);
					}
					else if (operand.equals("and") || operand.equals("or") || operand.equals("not"))
					{
						bool.Push(operand);
					}
					else if(!operand.equals(""))
					{
						attributes.Push(operand);
					}
					operand="";
					break;
				}
				case '(':
				{
					if(operand.equals(""))
					{
						// pick up the contents of the brackets
						int bc=1;
						
						int c=z;
						
						while(bc>0 && c<expression.length())
						{
							c++;
							if(expression.charAt(c)=='(')
								bc++;
							if(expression.charAt(c)==')')
								bc--;
						}
						
						// c is the location of the "matching" closing bracket
						String subexpr = Copy(expression, z+1, c-z-1);
						results.Push(Eval(subexpr));
						
						// Set the next starting point by advancing z
						z=c;
					}
					else
					{
						operand+=expression.charAt(z);
					}
					break;
					
				}
				default:
				{
					operand+=expression.charAt(z);
					break;
				}
			}
		}

		if(!operand.equals(""))
		{
			if(operand.equals("eq") || operand.equals("ne") || operand.equals("lt")|| operand.equals("gt") )
			{
				comparators.Push(operand);
			}
			else if (operand.equals("and")|| operand.equals("or"))
			{
				bool.Push(operand);
			}
			else
			{
				attributes.Push(operand);
			}
			operand="";
		}
		
		
		// Evaluate the comparisons
		while(comparators.Count()>0)
		{
			operand=comparators.Pop();
			// Each comparison needs two operands. With too few, the whole expression is false
			// instead of throwing.
			if(attributes.Count()<2)
			{
				result=false;
				return result;
			}
	
			String a2=attributes.Pop();
			String a1=attributes.Pop();
			
			String e1;
			String e2;
			
			// A quoted operand is used literally with its quotes removed. Anything else is
			// resolved through Query, so an unknown name compares as an empty string.
			if(a1.charAt(0)=='"')
			{
				a1=P.Delete(a1, 0, 1);
				a1=P.Delete(a1, P.Length(a1)-1, 1);
				e1=a1;
			}
			else
			{
				e1=Query(a1);
			}
	      
			if(a2.charAt(0)=='"')
			{
				a2=P.Delete(a2, 0, 1);
				a2=P.Delete(a2, P.Length(a2)-1, 1);
				e2=a2;
			}
			else
			{
				e2=Query(a2);
			}
	      
			if(operand.equals("eq"))
			{
				results.Push(e1.equals(e2));
			}
	      else if(operand.equals("ne"))
			{
				results.Push(!e1.equals(e2));
			}
			else if(operand.equals("lt"))
			{
				// lt and gt read an unset config value ("(null)") as 0 and then parse both sides
				// as int. Any other non-integer text throws NumberFormatException.
				if(e1.equals("(null)"))
					e1="0";
				if(e2.equals("(null)"))
					e2="0";
				
				results.Push(StrToInt(e1)<StrToInt(e2));
			}
			else if(operand.equals("gt"))
			{
				if(e1.equals("(null)"))
					e1="0";
				if(e2.equals("(null)"))
					e2="0";
				
				results.Push(StrToInt(e1)>StrToInt(e2));
			}
		}
		
		// Boolean operators run only after every comparison has pushed its result. An and/or with
		// fewer than two results, or a not with none, makes the expression false.
		while(bool.Count()>0)
		{
			operand = bool.Pop();
			
			if(operand.equals("or") || operand.equals("and"))
			{
				if(results.Count()<2)
				{
					result=false;
					return result;
				}
				boolean r2 = results.PopBoolean();
				boolean r1 = results.PopBoolean();
				
				if(operand.equals("or"))
				{
					results.Push(r1||r2);
				}
				else if(operand.equals("and"))
				{
					results.Push(r1&&r2);
				}
			}
			if(operand.equals("not"))
			{
				if(results.Count()<1)
				{
					result=false;
					return result;
				}
				results.Push(!results.PopBoolean());
			}

		}
		
		result = results.PopBoolean();
		
		return result;
	}

	// Take an arbitrary string representing an expression
	// and if it can be interpreted as a number, will do so
	// otherwise no effect.
	// Evaluate should handle: +,-,*,/ operators, and (,) parens
	public String EvalExpr(String expression)
	{
		String result;
		
		String operand="";
		
		result="0";
		
		imStack summands = new imStack();
		imStack operators = new imStack();
		
		// clean up the expression, so we can double check it quickly
		expression = Trim(expression);
		
		boolean err = false;
		// Spaces are dropped and every + - * / ends the current operand, so a leading minus is
		// read as an operator, not a sign. Operators have no precedence; they are applied in the
		// order the stacks give them.
		for(int z=0;z<expression.length() && !err;z++)
		{
			
			switch(expression.charAt(z))
			{
		
				
				case '+':
				{
					if(!operand.equals(""))
					{
						summands.Push(operand);
						operand="";
					}

					char c= expression.charAt(z);
					operators.Push(""+c);
					break;
				}
				case '-':
				{
					if(!operand.equals(""))
					{
						summands.Push(operand);
						operand="";
					}
					
					char c = expression.charAt(z);

					operators.Push(""+c);
					break;
				}
				case '*':
				{
					if(!operand.equals(""))
					{
						summands.Push(operand);
						operand="";
					}
					operators.Push(expression.charAt(z)+"");
			        break;
				}
				case '/':
				{
					if(!operand.equals(""))
					{
						summands.Push(operand);
						operand="";
					}
					operators.Push(expression.charAt(z)+"");
					break;
				}
				case '(':
				{
					if(operand.equals(""))
					{
						// pick up the contents of the brackets
						int bc=1;
						
						int c=z;
						
						while(bc>0 && c<expression.length())
						{
							c++;
							if(expression.charAt(c)=='(')
								bc++;
							if(expression.charAt(c)==')')
								bc--;
						}
						
						// c is the location of the "matching" closing bracket
						String subexpr = Copy(expression, z+1, (c-z)-1);
						
						summands.Push(EvalExpr(subexpr));
						
						// Set the next starting point by advancing z
						z=c;
					}
					else
					{
						operand+=expression.charAt(z);
					}
					break;
				}
				case ' ':
				{
					break;
					
				}
				default:
				{
					operand+=expression.charAt(z);
					break;
				}
			}
		}
		
		if(!operand.equals(""))
		{
			summands.Push(operand);
			operand="";
		}
		
		// Apply the operators to the summands
		while(operators.Count()>0 && !err)
		{
			String op=operators.Pop();
			// An operator without two operands stops evaluation and leaves the stacks as they are.
			if(summands.Count()>=2)
			{
				String s2=summands.Pop();
				// @ operands are substituted only here, when an operator uses them. "(null)" from
				// an unset config value counts as 0.
				if(s2.charAt(0)=='@')
				{
					s2=PreParse(s2);
				}
				if(s2.equals("(null)"))
					s2="0";
				String s1 = summands.Pop();
				if(s1.charAt(0)=='@')
				{
				    s1=PreParse(s1);
				}
				if(s1.equals("(null)"))
					s1="0";
				
				switch(op.charAt(0))
				{
					case '*':
					{
						summands.Push(StrToFloat(s1)*StrToFloat(s2));
						break;
					}
							
					case '-':
					{
						summands.Push(StrToFloat(s1)-StrToFloat(s2));
						break;
					}
					case '+':
					{
						summands.Push(StrToFloat(s1)+StrToFloat(s2));
						break;
					}
					case '/':
					{
						summands.Push(StrToFloat(s1)/StrToFloat(s2));
						break;
					}
				}
					
			}
			else
			{
				err=true;
			}
		}
		
		
		// With no operator, the single operand is only passed through PreParse, so non-numeric
		// text such as a file name comes back unchanged. Example: "@score + 10" with a score of 40
		// pushes 50.
		result=PreParse(summands.Pop());
		
		return result;
	}

	
	private double StrToFloat(String s1)
	{
		return Double.parseDouble(s1);
	}
	
	// Returns the number of "bad" critters on the level
	public int Kennel()
	{
		// Counts behaviour=enemy matches. Load uses this count to choose the enemy multipliers.
		return ObjectsOfType("behaviour=enemy", null).size();
	}
		
	// Seconds left on the clock in the timed modes, 0 otherwise
	public int timeLeft()
	{
		
		// fMode is null until Load has run, so this throws NullPointerException before any level
		// is loaded.
		if(!getMode().equals("foodfrenzy") && !getMode().equals("endurance"))
			return 0;
		
		// Clock minus the elapsed whole seconds, never below 0. Example: a clock of 60 gives 15
		// after 45 s and 0 after 70 s.
		return Clock - (int)getGameTime()>0?Clock - (int)getGameTime():0;
	}
	
	public int sleepTimeLeft()
	{
		long epoch=System.currentTimeMillis();
		
		long until=critterSleepUntil;
		
		// Truncates to whole seconds: 1500 ms left reads as 1, and anything under a second reads
		// as 0.
		long diff=(until-epoch)/1000;
		
		if(diff>0)
			return (int) diff;
		else
			return 0;
		
	}
	
	
	
	// Evaluates the supplied string and returns it's corresponding value.
	// Supports several attribute names, among them:
	//
	// score
	//    value returned is the current score
	// scorelist
	//    value returned is the top 10 scores in the scoreboard
	// lives
	//    value returned is the current numer of lives
	// title
	//    value returned is the title text for this level
	// config.key
	//    key may be a dot delimited path of identifiers; result returned is the content of the XML node
	// var.key
	//    value returned is the value bound to the supplied key
	// width
	//    Returns the Map.Width
	// height
	//    Returns the Map.Height
	//  music
	//    returns the filename of the current background music file
	//  background
	//    returns the filename of the current background image
	//  mapdata
	//    returns the ASCII representation of the current map
	//  demomode
	//    returns true if the map runs in demo mode
	//  running
	//    returns true if the game state is running
	public String Query(String attribute)
	{
		// Unknown attributes give an empty string.
		String result="";
		
		if(attribute.equals("scorelist"))
		{
			result=getScoreList();
		}
		else if(attribute.equals("title"))
		{
			result=Title();
		}
		else if(attribute.equals("level"))
		{
			result=Level();
		}
		else if(attribute.equals("score"))
		{
			result=IntToStr(Score());
		}
		else if(attribute.equals("kennel"))
		{
			result=IntToStr(Kennel());
		}
		else if(attribute.equals("solution_cost"))
		{
			result=IntToStr(getSolutionCost());
		}
		else if(attribute.equals("lives"))
		{
			result=IntToStr(Lives());
		}
		else if(attribute.equals("credit"))
		{
			result=IntToStr(getPowerupCredit());
		}
		else if(attribute.equals("mode"))
		{
			result=getMode();
		}
		else if(attribute.equals("timeleft"))
		{
			// timeleft is the clock countdown in the timed modes and the remaining sleep time in
			// standard mode. Otherwise it is empty.
			if(getMode().equals("endurance"))
				result=Integer.toString(timeLeft());
			else if(getMode().equals("foodfrenzy"))
				result=Integer.toString(timeLeft());
			else if(getMode().equals("standard") && sleepTimeLeft()>0)
				result=Integer.toString(sleepTimeLeft());
			else
				result="";
		}
		else if(attribute.equals("gamestate"))
		{
			result=GameState();
		}
		
		else if(attribute.equals("gametime"))
		{
			result=IntToStr( (int) getGameTime());
		}
		
		
		else if(attribute.equals("mapdata"))
		{
			result=MapData();
		}
		else if(attribute.equals("width"))
		{
			result=IntToStr(Width());
		}
		else if(attribute.equals("height"))
		{
			result=IntToStr(Height());
		}
		else if(Copy(attribute, 0, 7).equals("config."))
		{
			attribute=Delete(attribute, 0, 7);
			// An absent config key gives the text "(null)", which Eval and EvalExpr treat as 0 in
			// ordering and arithmetic.
			result=Config().getContentWithDefault(attribute, "(null)");
		}
		else if(Copy(attribute, 0, 4).equals("var."))
		{
			attribute= Delete(attribute, 0, 4);
			// Only a non-empty var value replaces the empty default.
			if(!Vars().getValue(attribute).equals(""))
				result=Vars().getValue(attribute);
		}
		else if (attribute.equals("music"))
	      {
	            result=this.Music();
	      }
	      else if (attribute.equals("background"))
	      {
	            result=this.MapBackground();
	      }
	      
	      else if(attribute.equals("running"))
	      {
	    	  result="false";
	    	  if(Running())
	    		  result="true";
	      }
	      
	      else if(attribute.equals("demomode"))
	      {
	    	  result="false";
	    	  if(isDemoMode())
	    		  result="true";
	      }
	      
	      else if(attribute.equals("idletime"))
	      {
	    	result=IntToStr((int) getIdleTime());
	      }
	      
	      else if(attribute.equals("music"))
	      {
	    	result=this.Music();
	      }
	      
	      else if(attribute.equals("background"))
	      {
	    	result=this.MapBackground();
	      }
	      else if(attribute.equals("difficulty"))
	      {
	    	  result=getDifficulty();
	      }
	      
	      else if(attribute.equals("coin"))
	      {
	    	  result=CoinFlip();
	      }
	      
		
		return result;
	}

	
	
	public boolean Running()
	{
		boolean result=true;
		
		if(!GameState().equals("running"))
			result=false;
		
		return result;
	}
	
	
	
	// Announces the level start.  Calling this before the level is loaded causes a null pointer error
	public void startLevel()
	{
		new imEvent(Objects().get(0), null, "level_start", "Level has started!", "map", new imParamArray());
	    
	    // generator must be set before this call.
	    if(generator.isBossLevel())
	    	new imEvent(Objects().get(0), null, "boss_level_start_"+generator.getBiggestDog(), "Level has started!", "map", new imParamArray());
	}
	
	// Processes the next object in the list
	public void ProcessTimeSlice(JunkyardController cont)
	{
		{
			
			// fIdx must be a valid index. It wraps to 0 below once it passes the end of the list.
			imObject o = Objects().get(fIdx);
			o.setCurrentPlayer(true);
			
			
			
			setCurrentPlayer(o);
			
			if(o.isInert() ||  o.isIdle())
			{
				// Idle characters recover, and idle heroes poll their triggers
				if(!o.isInert() && o.isIdle())
				{
					o.decreaseTiredness();
					if(o.Behaviour().equals("hero"))
					{
						// Hero polling triggers run at most once every 250 ms, however often time
						// slices arrive.
						if((System.currentTimeMillis()-lastPoll)>250)
						{
							o.runPollingTriggers();
							lastPoll=System.currentTimeMillis();
						}
					}
				}
				else
				{
					L.d("Skipping inert or IDLE character "+o.Name());
				}
			}
			else
			{
				o.ExecuteAction();
				// Do the framerate sampling and averaging
				if(o.Behaviour().equals("hero"))
				{
					fLastStartTurn=new TDateTime();
					
					// Only sample if cat has arrived at destination
					if(o.getMoveComplete() && o.getDestination())
					{
						
				        // The first discard (3) completed hero moves only reset the frame counter.
				        // The next maxSamples (5) fill fps, and after that every completed move
				        // averages those five values.
				        if(sampleCount>=maxSamples+discard)
				        {
			        		float t=0;
			        		for(float f:fps)
		        				t+=f;
			        		float r=t/maxSamples;
			        		// The screen is told only when the average differs from actualFPS.
			        		if(actualFPS != r)
			        		{
			        			cont.gamescreen.updateFPS(r);
			        		}
			        		
				        }
				        else
				        {
				        	// Frames elapsed since the last sample
				        	long frame = cont.gamescreen.getFrameCount();
				        	// Frames since the previous sample. lastFrameCount also advances
				        	// during the discard phase, so the first kept sample covers a single
				        	// move.
				        	long nowf = frame-lastFrameCount;
				        	lastFrameCount=frame;
				        	
				        	if(sampleCount<discard)
				        	{
				        		sampleCount++;
				        	}
				        	else
				        	{
					        	if(nowf!=0 && sampleCount>=discard)
					        	{
					        		// Milliseconds per frame must be above 0 and below 60. Other
					        		// moves are not counted, and the next move is measured
					        		// instead. Example: a 400 ms move over 10 frames is 40 ms per
					        		// frame, so 1000 / 40 = 25 fps.
					        		if(o.getMsForMove()/nowf>0 && o.getMsForMove()/nowf<60)
					        		{
					        			float mfps=(1000/(o.getMsForMove()/nowf));

					        			fps[sampleCount-discard]=mfps;
						        		
						        		sampleCount++;
					        		}

					        	}
				        	}
				        }
					}
				}
			}
			
			updateProtagonist(o);
			
			
			// CurrentPlayer is set to o again after the hook, so it still refers to o when the
			// slice ends.
			setCurrentPlayer(o);
			
			o.setCurrentPlayer(false);
		}
		
		// Advance the object to be processed 
		fIdx++;
		
		// If we are out of objects then reset the index and check the transients
		if(fIdx>=Objects().size())
		{
        	// Transient checks run once per full pass over the object list, not once per slice.
        	fIdx=0;
        	
        	checkTransientAvailability();
		}
	}

	// If you have transient foods or characters you need to spawn then override this to do it.
	// Called after each full pass over the objects
	protected void checkTransientAvailability()
	{
	}

	// Process of all the triggers
	public void Process()
	{
		// No more moves to be processed in this turn?
		if(MovesLeft()==0)
		{
			// StartTurn resets fIdx to 0, so it must run before the object is fetched.
			StartTurn();
		}
		
		// fIdx stays on this object while it has moves left, so its triggers run on every call
		// until its MovesLeft reaches 0.
		imObject o = Objects().get(fIdx);
		
		if(o.MovesLeft()>0)
		{
			fLastStartTurn=new TDateTime();
			
			o.setCurrentPlayer(true);
			
			
			fCurrentPlayer=o;
			
			o.runTriggers();
			
			o.setCurrentPlayer(false);
			
			setCurrentPlayer(null);
		}
		else
		{
			fIdx++;
			
			if(fIdx>=Objects().size())
			{
				StartTurn();
			}
		}
	}
	
	public void StartTurn()
	{
		// Every object starts its turn before the map-level triggers are evaluated.
		fIdx=0;
		for(int c=0;c<=Objects().size()-1;c++)
		{
			imObject o = Objects().get(c);
			
			o.StartTurn();
		}

		runTriggers();
	}
	
	
	// Returns the total move allocation for the current set of player objects
	public int MovesLeft()
	{
		int result;
		
		result=0;
		
		for(int c=0;c<=Objects().size()-1;c++)
		{
			imObject o = Objects().get(c);
			
			result+=o.MovesLeft();
		}
		
		return result;
	}
	
	// Returns the object(s) at the X and Y co-ordinate on the map.
	// The Object types are filtered by the parsed properties.
	public imObjectArray ObjectsAtPosition(int X, int Y, String ObjType, imObject Caller)
	{
		imObjectArray result;
		
		int c;
		
		imObject o;
		
		imObjectArray shortList = MatchingObjects(ObjType);
		
		result = new imObjectArray(); 
		
		for(c=0;c<=shortList.size()-1;c++)
		{
			o = shortList.get(c);
			
			if(o.X()==X && o.Y()==Y)
			{
				result.add(o);
			}
		}
		
		
		return result;
	}
	
	// Returns a list of on map objects that satisfy the parsed criteria
	public imObjectArray ObjectsOfType(String ObjType, imObject Caller)
	{
		imObjectArray result;
		
		result=getSearchCache().getMatch(ObjType);
		
		if(Caller!=null)
		{
			result.remove(Caller);
		}
		
		return result;
	}


	// Looks through the score file and returns the score for the specified level
	public int HighScoreForLevel(String level)
	{
		String sc=fScoreFile.getValue("score."+level);
		
		// A level with no entry reads as 0.
		if(sc.equals(""))
			sc="0";
		return StrToInt(sc);
	}
	
	// Checks if the new score is the highest so far and if so updates the entry in the score file
	public void CheckUpdateScore(String level, int score)
	{
		// Suppress recording high scores when a demo key file is in use
		if(!KeyFile().equals(""))
			return;
		
		// Only a strictly higher score is written. Within this class, the file is saved to disk
		// only by the next Load.
		if(HighScoreForLevel(level)<score)
		{
			// Update or add the entry
			fScoreFile.setValue("score."+level, IntToStr(score));
		}
	}
	
	public void PreGenerate()
	{
	}

	public void PostGenerate()
	{
	}
	
	// Sorts the object list
	public void sortObjects()
	{
		Objects().sort();
	}
	
	// Loads the level from a file name or from an inline XML string
	public void Load(String mapfile)
	{
	    int maxc=0;
	    int dogindex=1,friendindex=1,heroindex=1;
	    
	    resetTransientTimer();
	    
	     getSearchCache().clear();
	    String kf="";
	    
	    // Zap the MAP var space
	    fVars=new OGDLDocument();
	    
	    // Clear the event log
	    fEventLog.Empty();
	    
	    setCurrentPlayer(null);
	    
	    // The previous level's scores are written before the file is read back, so scores recorded
	    // during that level are kept.
	    // The scores live in the working directory as score.dat, apart from the checked asset
	    // config/score.dat, so that recording a score never fails the ROM check.
	    if(fScoreFile!=null)
	    {
	        // Save the scores
	    	OGDLDocument.WriteOGDLFile("score.dat", fScoreFile);
	    }
	    
	    // Pull in the scores
	    File f = new File("score.dat");
	    if (f.exists())
	    {
	        fScoreFile = OGDLDocument.ReadOGDLFile("score.dat");
	    }
	    else
	    {
	  	  // Generate a default file
	  	  fScoreFile=new OGDLDocument();
	  	  	// A new score file starts with only the unlocked.1a entry.
	  	  	fScoreFile.setValue("unlocked"+"."+"1a", "yes");
	    }
	        
	    // Make sure that the objects in the level get reloaded from scratch
	    fObjects=new imObjectList(this);
	    
	    fConfig = new TConfig();
	    
	    // Global settings load first, and the level file is layered on top of them.
	    fConfig.Load("config/global.xml");
	    
	    // A string starting with '<' is taken as inline XML, anything else as a path. An empty
	    // string throws StringIndexOutOfBoundsException.
	    if(mapfile.charAt(0)=='<')
	    {
	    	fConfig.LoadString(mapfile);
	    }
	    else
	    {
	    	fConfig.Load(mapfile);
	    }
	    
	    Clock = -1;
	    
	    // Init the content type of the level
	    String mode=  fConfig.getContentWithDefault("mode", "standard");
	    
	    fMode = mode;
	    
	    // Only the timed modes use the clock, with a default of 60 seconds. The other modes keep
	    // -1.
	    if(getMode().equals("foodfrenzy") || getMode().equals("endurance"))
	    	Clock=Integer.parseInt(fConfig.getContentWithDefault("clock", "60"));
	          
	       
	     kf=Config().getAttributeWithDefault("demo", "keyfile", "");
	    
	    // Remember the demo key file
	    setKeyFile(kf);
	    
	    int r=1;
		    
	    int c1=1;
	    
	    String map_txt="";
	    
	    Node j = Config().Exists("level.map");
	    
        if(j!=null)
        {
        	map_txt = j.getTextContent();
        }
	    
	    // Without map text the load stops here: the game state is not set to running, and Width
	    // and Height keep their earlier values.
	    if(map_txt.equals(""))
	    	return;
	    
	    String line="";
	    

	    // Spaces and tabs are dropped, so only other characters count as columns. CR becomes LF,
	    // so a CRLF line end produces an empty line, which is skipped without advancing the row.
	    for(char inch1 : map_txt.toCharArray())
	    {
	    	// Cheap and nasty hack to turn all \r's into \n's
	    	if(inch1=='\r') inch1='\n';
	    	switch(inch1)
	    	{
	    		case ' ':
	    		{
	    			break;
	    		}
	    		case '\t':
	    		{
	    			break;
	    		}
	    		case '\n':
	    		{
	    			if(!line.equals(""))
	    			{
	    				
	    				// Read the contents of line and process each char as a character definition
					    c1=1;
					    
					    for(char ch1:line.toCharArray())
					    {
					    	// Width is the length of the longest row. Columns and rows start at 1.
					    	if (c1>maxc)
						        maxc=c1;
						    
						    imObject o=null;
						    
						    // A symbol with no characters.symbol_<ch> entry leaves its cell empty
						    // but still takes up a column.
						    String charPath="characters.symbol_"+ch1;
						    
						    j = Config().Exists(charPath);
						    
						    if(j!=null)
						    {
						    	o=Objects().Add();
						    	
				                String filename = Config().getAttribute(charPath, "config");
			                    
			                    // A config_<difficulty> attribute, when present, replaces the
			                    // default object file.
			                    String alt = Config().getAttributeWithDefault(charPath, "config_"+getDifficulty(), "");
			                    
			                    if(!alt.equals(""))
			                    {
			                    	filename=alt;
			                    }
			                    
			                    
						    	// Xml file is now loaded in, but properties may be overriden below
			                    o.Init(filename, kf);
						    	
						    	o.setX(c1);
						    	o.setY(r);
						    	
						    	o.setAX(c1);
						    	o.setAY(r);
						    	
						    	
						    	o.setSymbol(ch1);
						    	o.setMap(this);
						    	
						    	
						    	
						    	o.debug();
						    	
						    	
						    	// In food frenzy mode the hero starts with some catnip
						    	if(o.Behaviour().equals("hero") && getMode().equals("foodfrenzy"))
						    	{
						    		// The catnip is created right after the hero, in the same
						    		// cell.
						    		imObject catnip=Objects().Add();
						    		catnip.Init("config/characters/catnip.xml", kf);
						    		catnip.setX(c1);
						    		catnip.setY(r);
						    		catnip.setAX(c1);
						    		catnip.setAY(r);
						    		catnip.setSymbol('N');
						    		catnip.setMap(this);
						    		catnip.debug();
						    	}
						    	
						    	
						    	// Exits on the border face into the map
						    	if(o.Behaviour().equals("exit"))
						    	{
						    		// Column 16 is treated as the right edge whatever the parsed
						    		// width is. An exit anywhere else keeps its configured facing.
						    		if(o.X()==1)
						    			o.setOrientation('E');
						    		else if(o.X()==16)
						    			o.setOrientation('W');
						    		else if(o.Y()==1)
						    			o.setOrientation('S');
						    	}
						    	
						    	
						    	// Do we need an inline xml override for the object
						    	String o_xml = Config().getContentWithDefault("characters.symbol_"+ch1+"_override", "");
						    	
						        // Now reload the object with the custom xml we got from the level xml file
						    	if(!o_xml.equals(""))
						    	{
							    		// The override is loaded into the object's config after
							    		// Init and before Learn is called.
							    		o.Config().LoadString(o_xml);
							    		o.Learn();
						    	}
						    	
						    	
						    	
						    	
						        if(!o.Alignment().equals("neutral"))
						        {
						        	
						        	
						        	// Face towards the centre of the map
						        	int dx=Math.abs(8-o.X());
						        	int dy=Math.abs(4-o.Y());
						        	
						            if(dy>dx)
						            {
						            	imDirection d = new imDirection(o.X(), o.Y(), 8, 4);
						            	if(d.DY<0)
						            		o.setOrientation('N');
						            		
						            	else
						            		o.setOrientation('S');
						            }
						            else
						            {
						            	imDirection d = new imDirection(o.X(), o.Y(), 8, 4);
						            	if(d.DX<0)
						            		o.setOrientation('W');
						            	
						            	else
						            		o.setOrientation('E');
						            	
						            	
						            }
		
						        }
						        
						        
						        // Run the character's spawn script, if any
								j = Config().Exists("characters.symbol_"+ch1+"_script");
								
								if(j!=null)
								{
									// The spawn script runs through the object's own runActions
									// after all setup, including any override.
									o.runActions("characters.symbol_"+ch1+"_script");
								}
	

						    }
						    
						    c1++;
					    }
					    
					    r++;
					    
					    line="";
	    				
	    			}
	    			break;
	    		}
	    		default:
	    		{
	    			line+=inch1;
	    			break;
	    		}
	    	}
	    }
	    
	
	       
	          // Fish out the music and background
	         fMusic=Config().getContentWithDefault("level.options.music","");
	          
	         setTitle(Config().getContentWithDefault("level.title", "Unknown"));
	          
	         // Music is assigned directly with no event, while the background goes through
	         // setMapBackground and raises background_change. CurrentPlayer is still null at this
	         // point.
	         setMapBackground(Config().getContentWithDefault("level.options.background", ""));
	          
	          
	          setWidth(maxc);
	          
	          // r has already moved past the last row, so the height is r-1.
	          setHeight(r-1);
	           
	          // Note the level start time, before the first turn's triggers can read it
	          
	          fLevelStart=new TDateTime();
	          
	           // Now perform a pre-game turn initialisation
	          StartTurn();
	          
	          // At this point level is ready to play!
	          
	          setGameState("running");
	          
	       
	          // Multipliers are keyed by the number of enemies on the map, for example
	          // multipliers.recovery.num_3. A missing key reads as -1, which falls back to the
	          // default entry.
	          String dognum=Integer.toString(Kennel());
	    	   float v=(float) StrToFloat(Config().getContentWithDefault("multipliers.recovery.num_"+dognum, "-1"));
		       
	           // Use the default
	           if(v==-1)
	           { 
	        	   	v=(float) StrToFloat(Config().getContentWithDefault("multipliers.recovery.default", "1"));  
	           }
	           
	           // In any non-standard mode, the endurance values replace both enemy-count choices.
	           if(!getMode().equals("standard"))
	        	   v=(float) StrToFloat(Config().getContentWithDefault("endurance.recovery", "1.0"));  
	           
	          setEnemyRecoveryMult(v);
	          
	    	   v=(float) StrToFloat(Config().getContentWithDefault("multipliers.hunger.num_"+dognum, "-1"));
		       
	           // Use the default
	           if(v==-1)
	           { 
	        	   	v=(float) StrToFloat(Config().getContentWithDefault("multipliers.hunger.default", "1"));  
	           }
	           
	           if(!getMode().equals("standard"))
	        	   v=(float) StrToFloat(Config().getContentWithDefault("endurance.hunger", "1.0"));  
	           
	          setEnemyHungerMult(v);
	          
	          
	          // Make sure the characters are in the right order
	          sortObjects();
	}

	
	/**
	 * @return String value of current game mode
	 */
	public String getMode()
	{
	    return fMode;
	}
	
	
	
	
	
	protected void resetTransientTimer()
	{
		nextTransient=System.currentTimeMillis()+1000;
	}


	// Fetch the XML resource, if it exists
	 public String GetResourceAsString(String resource)
	 {
		  org.w3c.dom.Node c;

	      String result="";

	      c = Config().Exists(resource);
	            
	      if(c!=null)
	    	  result=c.getTextContent();

	      return result;
	 }

	public String CoinFlip()
	 {
			String result;
			
			// Of the values 0 to 99, 50 to 99 give heads, so each side has even odds.
			if(Random(100)>=50)
				result="heads";
			else 
				result="tails";
			
			
			return result;
	 }
	
	public imEventNotifier dispatcher()
	{
		return fEN;
	}
	
	
	public imMap()
	{
	     // These 16 by 9 defaults hold until Load sets the size from the map text. Config stays
	     // null until Load.
	     fWidth = 16;
	     fHeight = 9;

	     
	     fMapData = "";

	     fObjects = new imObjectList(this);
	     fMusic = "";
	     fMapBackground = "";

	     fConfig = null;
	     
	     
	     fKeyFile = "";

	     fScore = 0;
	     
	     // Local VARS is for this game instance
	     fVars=new OGDLDocument();
	     
	     // Setup the session holding variables
	     sessionVars=new OGDLDocument();
	     
	     // The map registers itself as the receiver of its own events.
	     setEventReceiver(this);
	     
	      setSearchCache(new ObjectMatchCache(this));
	     
	}
	
	
	@Override
	public void imEventHandler(imEvent event)
	{
		L.d("MAP Received event: "+event.Name());
	}
	
	public void setEventReceiver(imEventResponder er)
	{
		fEN = new imEventNotifier(er);
	}
	
	
	public void Dump()
	{
	}

	public void DumpPretty()
	{
		int r, c;
		
		imObjectArray evil;
		imObjectArray good;
		imObjectArray neutral;
		
		char ch;
		
		this.fMapData="";
		
        for(r=1;r<=Height();r++)
        {
            for(c=1;c<=Width();c++)
            {
            	ch='.';
            	
            	evil = ObjectsAtPosition(c, r, "alignment=evil", null);
            	good = ObjectsAtPosition(c, r, "alignment=good", null);
            	neutral = ObjectsAtPosition(c, r, "alignment=neutral", null);
            	
            	// Good overrides evil, which overrides neutral. Only the first object of each
            	// group is looked at, and it shows only if it is visible.
            	if(Length(neutral)>0 && neutral.get(0).getVisible() && neutral.get(0).Behaviour().equals("treasure"))
            	{
            		ch=neutral.get(0).Symbol();
            	}
            	else if(Length(neutral)>0 && neutral.get(0).getVisible() && neutral.get(0).Behaviour().equals("exit"))
            	{
            		ch=neutral.get(0).Symbol();
            	}
            	else if(Length(neutral)>0 && neutral.get(0).getVisible() && neutral.get(0).Behaviour().equals("obstruction"))
            	{
            		ch=neutral.get(0).Symbol();
            	}
            	else if(Length(neutral)>0 && neutral.get(0).getVisible())
            	{
            		ch=neutral.get(0).Symbol();
            	}
            	
            	if(Length(evil)>0 && evil.get(0).getVisible())
            	{
            		ch=evil.get(0).Symbol();
            	}
            	
            	if(Length(good)>0 && good.get(0).getVisible())
            	{
            		ch=good.get(0).Symbol();
            	}
            	
            	
            	this.fMapData+=ch;
            }
			// Each row ends with CRLF. Coordinates start at 1.
			this.fMapData+="\r\n";
        }

	}

	
	// Adds a gopher at position 2,2
	public void spawnTheGopher()
	{
		{
			imObject gopher = Objects().Add();
			
			gopher.Init("config/characters/gopher.xml", "");
			
			gopher.setAX(2);
			gopher.setAY(2);
			
			gopher.setX(2);
			gopher.setY(2);
		}
	}
	
	public int Length(imObjectArray x)
	{
		return x.size();
	}
	
	 
	public void Render()
	{
		int r, c;
		
		imObjectArray enemies;
		imObjectArray trash;
		imObjectArray xit;
		imObjectArray heros;
		imObjectArray gold;
		
		char ch;
		
		this.fMapData="";
		
		
		for(r=1;r<=Height();r++)
        {
            for(c=1;c<=Width();c++)
            {
            	ch='.';
            	
            	enemies = ObjectsAtPosition(c, r, "behaviour=enemy", null);
            	heros = ObjectsAtPosition(c, r, "alignment=good", null);
            	trash = ObjectsAtPosition(c, r, "destroyable=true", null);
            	gold = ObjectsAtPosition(c, r, "behaviour=treasure", null);
            	xit = ObjectsAtPosition(c, r, "behaviour=exit", null);
            	
            	// Later checks overwrite earlier ones, so on a shared cell the order of priority
            	// is hero, treasure, enemy, destroyable, exit, then '.'.
            	if(Length(xit)>0 && xit.get(0).getVisible())
            	{
            		ch=xit.get(0).Symbol();
            	}
            	
            	if(Length(trash)>0 && trash.get(0).getVisible())
            	{
            		ch=trash.get(0).Symbol();
            	}
            	
            	if(Length(enemies)>0 && enemies.get(0).getVisible())
            	{
            		ch=enemies.get(0).Symbol();
            	}
            	
            	if(Length(gold)>0 && gold.get(0).getVisible())
            	{
            		ch=gold.get(0).Symbol();
            	}
            	
            	if(Length(heros)>0 && heros.get(0).getVisible())
            	{
            		ch=heros.get(0).Symbol();
            	}
            	this.fMapData+=ch;

            }
			this.fMapData+="\r\n";
        }

	}

	
	public void Add(imObject thing)
	{
		Objects().add(thing);
		// The search cache is refreshed after every addition and cleared after every removal, so
		// criteria matches follow the object list.
		getSearchCache().refresh();
	}


	
	public void Remove(imObject thing)
	{
		int c;
		
		c=Index(thing);
		
		if(c>=0)
		{
			Objects().remove(c);
		}
		getSearchCache().clear();
	}


	public int Index(imObject thing)
	{
		int result;
		
		imObject o;
		
		int c;
		
		result=-1;
		
		for(c=0;c<=Objects().size()-1;c++)
		{
			o=Objects().get(c);
			
			if(o.ID()==thing.ID())
			{
				result=c;
				return result;
			}
		}
		
		
		return result;
	}


	
	public imObjectArray protagonists()
	{
		imObjectArray result;
		
		imObject o;
		
		int c;
		
		result = new imObjectArray();
		
		for(c=0;c<=Objects().size()-1;c++)
		{
			o=Objects().get(c);
			
			if(o.Alignment().equals("good"))
			{
				result.add(o);
			}
		}
		
		return result;
	}
	
	
	// Is an interrupt supposed to happen now?
	public boolean OnIntrRequired(imObject imObject)
	{
		return false;
	}


	// External call back for user input
	public Object OnInputRequired()
	{
		return null;
	}


	// External call back for user input
	public char OnInputRequired(imObject Source)
	{
		return 'w';
	}

	public boolean isDemoMode()
	{
		return demoMode;
	}


	/**
	 * Sets the demo flag on the map
	 * @param demoMode
	 */
	public void setDemoMode(boolean demoMode)
	{
		this.demoMode = demoMode;
	}


	public imHiScoreTable getHiscore()
	{
		return hiscore;
	}


	public void setHiscore(imHiScoreTable hiscore)
	{
		this.hiscore = hiscore;
	}

	// Generic respawn routine to be used with std lives mode
	// It pays heed to the other characters
	public void Respawn(imObject o)
	{
		int nx;
		int ny;

		// Get a random non-border X and Y
		
		nx=P.Random(14)+2; 
		ny=P.Random(7)+2;

		// ObjectsAtPosition does not use its Caller argument, so o itself blocks its own cell if
		// it is visible. The loop has no attempt limit and keeps drawing until it finds a cell
		// with no visible object.
		imObjectArray ob = ObjectsAtPosition(nx,ny, "visible=true", o);

		// Re-throw until the spot is free
		while(ob.size()>0)
		{
			nx=P.Random(14)+2; 
			ny=P.Random(7)+2;
        
			ob = ObjectsAtPosition(nx,ny, "visible=true", o);
		}
        
		// Both coordinate pairs are set, the same way Load places objects.
		o.setAX(nx);
		o.setAY(ny);
		o.setX(nx);
		o.setY(ny);        
		
	}
	
	// Same as Respawn, but also apply a blink effect
	public void RespawnWithBlink(imObject o)
	{
		Respawn(o);
		
		if(o.Resource()!=null)
		{
			// The resource is cast to imGDXSprite; any other type throws ClassCastException. The
			// sprite blinks every 250 ms for one second.
			imGDXSprite spr = (imGDXSprite) o.Resource();
			spr.setBlinkMS(250);
			spr.setBlinkUntil(System.currentTimeMillis()+1000);
			
		}
	}

	public boolean hasGopher()
	{
		return true;
	}
	
	public boolean hasTeleports()
	{
		return true;
	}


	public float getEnemyRecoveryMult()
	{
		return enemyRecoveryMult;
	}


	/**
	 * @param enemyRecoveryMult
	 */
	public void setEnemyRecoveryMult(float enemyRecoveryMult)
	{
		this.enemyRecoveryMult = enemyRecoveryMult;
	}
	
	public float getEnemyHungerMult()
	{
		return enemyHungerMult;
	}
	
	public void setEnemyHungerMult(float enemyHungerMult)
	{
		this.enemyHungerMult = enemyHungerMult;
	}



	/**
	 * @return the fRetries
	 */
	public int getRetries()
	{
		return fRetries;
	}




	/**
	 * @param fRetries the fRetries to set
	 */
	public void setRetries(int fRetries)
	{
		this.fRetries = fRetries;
	}
	
	/**
	 * Adjust mult to keep speed of game constant across "slower" platforms
	 */
	
	public float adjustmentFactor()
	{
		// 25 divided by the measured rate: 1 at 25 fps and 1.5625 at the default 16. This is float
		// division, so a rate of 0 gives infinity instead of an exception.
		return 25/actualFPS;
	}

	/**
	 * @return the actualFPS
	 */
	public float getActualFPS()
	{
		return actualFPS;
	}



	/**
	 * @param actualFPS the actualFPS to set
	 */
	public void setActualFPS(float actualFPS)
	{
		this.actualFPS = actualFPS;
	}


	/**
	 * @return the multiplier
	 */
	public float getScoreMultiplier()
	{
		return scoreMultiplier;
	}


	/**
	 * @param scoreMultiplier the multiplier to set
	 */
	public void setScoreMultiplier(float scoreMultiplier)
	{
		this.scoreMultiplier = scoreMultiplier;
	}


	/**
	 * @return the levelOffset
	 */
	public int getLevelOffset()
	{
		return levelOffset;
	}


	/**
	 * @param levelOffset the levelOffset to set
	 */
	public void setLevelOffset(int levelOffset)
	{
		this.levelOffset = levelOffset;
	}
	
	
    public void setDifficulty(String level)
    {
    	
    	// Reads the current Config, which is null until Load has run, so call this after a level
    	// is loaded. Missing entries give a multiplier of 1.0 and an offset of 0.
    	setScoreMultiplier(Float.parseFloat(Config().getContentWithDefault("difficulty."+level+".score", "1.0")));
    	
		setLevelOffset(Integer.parseInt(Config().getContentWithDefault("difficulty."+level+".level", "0")));
		
		fDifficulty=level;
    }
    
    public String getDifficulty()
    {
    	return fDifficulty;
    }


	public int getClock()
	{
		return Clock;
	}


	public void setClock(int clock)
	{
		Clock = clock;
	}



	/**
	 * @return the sessionVars
	 */
	public OGDLDocument getSessionVars()
	{
		return sessionVars;
	}



	/**
	 * @param sessionVars the sessionVars to set
	 */
	public void setSessionVars(OGDLDocument sessionVars)
	{
		this.sessionVars = sessionVars;
	}

	
	// The persistent user variables
	public imUserVars getUserVars()
	{
		return userVars;
	}



	/**
	 * @param userVars the userVars to set
	 */
	public void setUserVars(imUserVars userVars)
	{
		this.userVars = userVars;
	}

	// key=value will store the value in userVars with the key specified
	// @param key Name of the record to set
	// @param value New value to place in this key record
	public void setUserVar(String key, String value)
	{
		if(isDemoMode())
			fakeUserVars.setValue(key, value);
		else
			userVars.setValue(key, value);
	}
	
	// Returns the value corresponding to the key specified
	// @param key The name of the record whose value is to be returned
	public String getUserVar(String key)
	{
		if(isDemoMode())
			return fakeUserVars.getValue(key);
		else
			return userVars.getValue(key);
	}
	
	// Simply returns the corresponding value for this key placed inside the fake user vars
	public String getUserVarFake(String key)
	{
		return fakeUserVars.getValue(key);
	}
	
	// Always sets the fake userVars key to this value
	public void setUserVarFake(String key, String value)
	{
		fakeUserVars.setValue(key, value);
	}
	
	// Returns the real user vars value, even in demo mode
	public String getUserVarReal(String key)
	{
		return userVars.getValue(key);
	}
	
	// Sets the real user vars value, even in demo mode
	public void setUserVarReal(String key, String value)
	{
		userVars.setValue(key, value);
	}
	
	
	/**
	 * @param caller Reference to the object calling this
	 * @param name Easier to use string name of the achievement
	 * @return true if this acievement has been posted
	 */
	public boolean hasRealAchievement(imObject caller, String name)
	{
		boolean result = false;
		
		// Check the replacement key in the config directory
		if(aConfig==null)
		{
			// achievement.xml is read once and then kept for the lifetime of the map.
			aConfig=new TConfig();
			
			aConfig.Load("config/achievement.xml");
		}
		
		
		// Names map to ids in achievement.xml. The stored key is achievement.perm.<id> or
		// achievement.temp.<id>, and a name without an id counts as not awarded.
		String mappedId = aConfig.getAttributeWithDefault(name, "id", "");
		boolean perm = P.StrToBoolean(aConfig.getAttributeWithDefault(name, "permanent", "false"));
		String prefix="temp";
		if(perm)
			prefix="perm";
        
        
		if(mappedId.length()==0)
			return false;

		String v;
		
		// Reads the real store even in demo mode.
		v=getUserVarReal("achievement."+prefix+"."+mappedId);
		if(v!=null && v.equals("true"))
			return true;
		
		
		return result;
	}
	
	
	/**
	 * @param caller Reference to the object calling this
	 * @param name Easier to use string name of the achievement
	 * @return true if this achievement has been posted
	 */
	public boolean hasAchievement(imObject caller, String name)
	{
		boolean result = false;
		
		// Check the replacement key in the config directory
		if(aConfig==null)
		{
			aConfig=new TConfig();
			
			aConfig.Load("config/achievement.xml");
		}
		
		
		String mappedId = aConfig.getAttributeWithDefault(name, "id", "");
		boolean perm = P.StrToBoolean(aConfig.getAttributeWithDefault(name, "permanent", "false"));
		String prefix="temp";
		if(perm)
			prefix="perm";
        
        
		if(mappedId.length()==0)
			return false;

		String v;
		
		
		// If demo, achievements are stored differently
		if(isDemoMode())
		{
			v=getUserVarFake("achievement."+prefix+"."+mappedId);
			if(v!=null && v.equals("true"))
				return true;
		}
		else
		{
			v=getUserVarReal("achievement."+prefix+"."+mappedId);
			if(v!=null && v.equals("true"))
				return true;
		}
		
		return result;
	}
	
	
	public void postAchievement(imObject caller, String name)
	{
		// Check the replacement key in the config directory
		if(aConfig==null)
		{
			aConfig=new TConfig();
			aConfig.Load("config/achievement.xml");
		}
		
		
		String mappedId = aConfig.getAttributeWithDefault(name, "id", "");
		boolean perm = P.StrToBoolean(aConfig.getAttributeWithDefault(name, "permanent", "false"));
		
		
		String prefix="temp";
		if(perm)
			prefix="perm";
        
        
		if(mappedId.length()==0)
			return;

		// Not been awarded yet?  Then post it
		if(!hasAchievement(caller, name))
		{
			// If demo, achievements are stored differently
			if(isDemoMode())
			{
				// Demo mode writes only to the fake store, so demo play never sets real
				// achievements. The name is cached once for the debriefing list.
				setUserVarFake("achievement."+prefix+"."+mappedId,"true");

				// Cache for real time debriefing
				if(!achievementCache.contains(name))
					achievementCache.add(name);
			}
			else
			{
				setUserVarReal("achievement."+prefix+"."+mappedId,"true");
				// Cache for real time debriefing
				if(!achievementCache.contains(name))
					achievementCache.add(name);
			}
		}
	}
	
	public void unpostAchievement(imObject caller, String name)
	{
		// Check the replacement key in the config directory
		if(aConfig==null)
		{
			aConfig=new TConfig();
			aConfig.Load("config/achievement.xml");
		}
		
		String mappedId = aConfig.getAttributeWithDefault(name, "id", "");
		boolean perm = P.StrToBoolean(aConfig.getAttributeWithDefault(name, "permanent", "false"));
		
		
		String prefix="temp";
		if(perm)
			prefix="perm";
        
        
		if(mappedId.length()==0)
			return;

		// Not been awarded yet?  Then don't touch it
		if(hasAchievement(caller, name))
		{
			// Outside demo mode the real store is rolled back, where postAchievement wrote it
			if(isDemoMode())
			{
				setUserVarFake("achievement."+prefix+"."+mappedId,"false");
			}
			else
			{
				setUserVarReal("achievement."+prefix+"."+mappedId,"false");
			}
		}
	}

	
	/**
	 * @return the triggerRunner
	 */
	public TriggerRunner getTriggerRunner()
	{
		return triggerRunner;
	}


	/**
	 * @param triggerRunner the triggerRunner to set
	 */
	public void setTriggerRunner(TriggerRunner triggerRunner)
	{
		this.triggerRunner = triggerRunner;
	}



	/**
	 * @return the searchCache
	 */
	public ObjectMatchCache getSearchCache()
	{
		return searchCache;
	}




	/**
	 * @param searchCache the searchCache to set
	 */
	public void setSearchCache(ObjectMatchCache searchCache)
	{
		this.searchCache = searchCache;
	}



	/**
	 * Put the matching animals to sleep for ms
	 * @param critter
	 * @param ms
	 */
	public void sleepEnemies(String critter, long ms)
	{
		// The match and end time are stored first so that sleepTimeLeft can report the countdown.
		// Every matched object waits for the same span.
		sleepMatch=critter;
		critterSleepUntil=System.currentTimeMillis()+ms;
		
		
		imObjectArray arr = MatchingObjects(critter);
		for(imObject o:arr)
		{
			o.setWaitUntilTime(System.currentTimeMillis()+ms);
		}
	}




	/**
	 * @return the achievementCache
	 */
	public ArrayList<String> getAchievementCache()
	{
		return achievementCache;
	}




	/**
	 * @param achievementCache the achievementCache to set
	 */
	public void setAchievementCache(ArrayList<String> achievementCache)
	{
		this.achievementCache = achievementCache;
	}



	/**
	 * @return the powerupCredit
	 */
	public int getPowerupCredit()
	{
		return powerupCredit;
	}




	/**
	 * @param powerupCredit the powerupCredit to set
	 */
	public void setPowerupCredit(int powerupCredit)
	{
		this.powerupCredit = powerupCredit;
	}




	/**
	 * @return the stageFoodCollected
	 */
	public int getStageFoodCollected()
	{
		return stageFoodCollected;
	}




	/**
	 * @param stageFoodCollected the stageFoodCollected to set
	 */
	public void setStageFoodCollected(int stageFoodCollected)
	{
		this.stageFoodCollected = stageFoodCollected;
	}




	/**
	 * @return the stagePilePoints
	 */
	public int getStagePilePoints()
	{
		return stagePilePoints;
	}




	/**
	 * @param stagePilePoints the stagePilePoints to set
	 */
	public void setStagePilePoints(int stagePilePoints)
	{
		this.stagePilePoints = stagePilePoints;
	}




	/**
	 * @return the stageLivesLost
	 */
	public int getStageLivesLost()
	{
		return stageLivesLost;
	}




	/**
	 * @param stageLivesLost the stageLivesLost to set
	 */
	public void setStageLivesLost(int stageLivesLost)
	{
		this.stageLivesLost = stageLivesLost;
	}




	/**
	 * @return the skipCounter
	 */
	public int getSkipCounter()
	{
		return skipCounter;
	}




	/**
	 * @param skipCounter the skipCounter to set
	 */
	public void setSkipCounter(int skipCounter)
	{
		this.skipCounter = skipCounter;
	}




	/**
	 * @return the achievementCount
	 */
	public int getAchievementCount()
	{
		return achievementCount;
	}




	/**
	 * @param achievementCount the achievementCount to set
	 */
	public void setAchievementCount(int achievementCount)
	{
		this.achievementCount = achievementCount;
	}




	/**
	 * @return the critterSleepUntil
	 */
	public long getCritterSleepUntil()
	{
		return critterSleepUntil;
	}




	/**
	 * @param critterSleepUntil the critterSleepUntil to set
	 */
	public void setCritterSleepUntil(long critterSleepUntil)
	{
		// Waits are only shortened, never lengthened, so moving the time earlier wakes sleeping
		// objects sooner.
		this.critterSleepUntil = critterSleepUntil;
		
		// Cap the wait time of every object to the new sleep time
		for(imObject o: Objects())
			if(o.getWaitUntilTime()>critterSleepUntil)
				o.setWaitUntilTime(critterSleepUntil);
	}




	public void purgeAchievements()
	{
		// Unpost the cached achievements so that they can be rolled back
		while(getAchievementCache().size()>0)
		{
			// Each entry is removed as it is unposted, so the cache ends up empty.
			String name = getAchievementCache().remove(0);
			unpostAchievement(null, name);
		}
	}

	
	// Just nuke the temporary achievements 
	public void clearTempAchievements()
	{
		userVars.resetPrefix("achievement.temp.", "false");
	}


}
