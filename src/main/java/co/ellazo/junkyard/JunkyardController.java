/*
 * Runs the game's flow as a state machine. checkState switches on the public status field, but
 * only once the clock reaches nextStateCheck. Each handleState method does one step and sets the
 * next status: asset check, demo play, optional prescreen, the LS_ZOOM to LS_GO intro chain,
 * PLAYING, then a win, catch or game-over branch. Screen content comes from XML held in TConfig
 * objects. renderUIOverlay walks a node's child actions and renderUICommand carries them out, and
 * a waitstate action paces the chain by pushing nextStateCheck forward. World events reach
 * imEventHandler, which runs the actions listed under resources.events.<name> through a timed
 * action queue into handleActionQueued; the class also owns music, ambient sound, save/resume and
 * an on-screen text prompt.
 */
package co.ellazo.junkyard;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;

import java.util.ArrayList;
import java.util.Set;
import java.util.UUID;

import org.w3c.dom.Node;

/**
 * Registered with the renderer in the constructor and used as the responder passed to
 * world.ProcessTimeSlice, so world events come back through imEventHandler.
 */
public class JunkyardController implements imEventResponder {
	/**
	 * The level-start chain runs LS_ZOOM, LS_ACHIEVEMENTS, LS_TOKENS, LS_ENDSTAGE, LS_READY,
	 * LS_SET, LS_SET2, LS_SET3, LS_GO and then PLAYING. Harder difficulties and non-standard modes
	 * enter it further along. A status takes effect only through the branch checkState has for it.
	 */
	public enum GameStatus { ASSETCHECK, PREPAREDEMO, ELSEWHERE, VIDEO, PLAYING, PAUSED, CAUGHT, VICTORIUS, RECYCLE, REWIND, GAMEOVER, RESTART, PROMPT, HISCORE, CHECKPRESCREEN, PRESCREEN, PREPLAY, HELP, LC_ENDSTAGE, LS_ZOOM, LS_ACHIEVEMENTS, LS_TOKENS, LS_ENDSTAGE, LS_READY, LS_SET, LS_SET2, LS_GO, LS_SET3, COMPLETED, SKIP, QUITAD, EXIT }

	/**
	 * When true, handleStatePlaying runs one world time slice per object on each state check
	 * instead of a single slice.
	 */
	private boolean allAtOnce = true;
	imGDXMap world;
	GameScreen gamescreen;
	JunkyardRenderer renderer;
	/**
	 * Epoch milliseconds before which checkState returns without doing anything; 0 lets the next
	 * call run at once. Handlers reset it to 0 before rendering, so that a waitstate action inside
	 * the overlay can push it forward again.
	 */
	private long nextStateCheck = 0;
	private Music music;
	
	/**
	 * Interface config. gameInit loads it from config/interface.xml, and it supplies the
	 * messages.*, screens.*, ui.* and prescreen.* nodes.
	 */
	public TConfig ui = new TConfig();
	/**
	 * Achievement overlays. gameInit loads them, and the level-start handlers reload them when
	 * getLayerCount is 0.
	 */
	public TConfig ach = new TConfig();
	/**
	 * Zoom-screen config, loaded from config/zoom.xml the first time handleStateLSZoom finds it
	 * empty.
	 */
	public TConfig zcfg = new TConfig();
	/**
	 * Boss introduction overlays, keyed by the name the generator gives as the biggest dog and
	 * loaded lazily from config/boss.xml.
	 */
	public TConfig boss = new TConfig();
	/**
	 * End-of-stage bonus settings and screen for boss levels, loaded lazily from
	 * config/endstage.xml.
	 */
	public TConfig endstage = new TConfig();
	/**
	 * Completion screens keyed by difficulty name, loaded lazily from config/complete.xml.
	 */
	public TConfig complete = new TConfig();
	
	/**
	 * Starting lives read by gameInit from variables.lives, with a default of 3.
	 */
	private int lives;
	/**
	 * Cap on the attempts at one level. handleStateCaught compares it with world.Attempts(), which
	 * starts at 1, to choose between a rewind and a reload of the level.
	 */
	private int attempts;
	
	/**
	 * Prompt text, target variable and length limit set by requestInput. updateInput redraws
	 * inputString with indicateCursor appended.
	 */
	public String inputString = "";
	public String inputPrompt = "Enter value: ";
	public String inputVariable = "value";
	public long inputMaxLength = 100;
	public String indicateCursor = "";
	/**
	 * Holds the values typed at a prompt. imEventHandler reads goto.level and hiscore.player from
	 * it when an input_posted event arrives.
	 */
	public OGDLDocument input = new OGDLDocument();
	/**
	 * Name of the ui.<name> node currently shown in the demo or prescreen overlay chain. Its next
	 * attribute names the node that follows.
	 */
	public String overlayName = "init";
	/**
	 * Epoch ms when the current chain overlay was shown. The next one is due once the time reaches
	 * overlayDisplayedAt + overlayDisplayDuration.
	 */
	public long overlayDisplayedAt = 0;
	/**
	 * How long the current chain overlay stays up. It is taken from the node's duration attribute,
	 * which defaults to 5000 ms.
	 */
	public long overlayDisplayDuration = 1000;
	public boolean musicOn = true;
	private int tokensAwarded = 0;
	/**
	 * Makes sure the zoom overlay is rendered once per zoom rather than on every state check until
	 * the zoom finishes.
	 */
	private boolean displayedZoomOverlay = false; 
	
	private boolean useAltRate = true;
	
	private long lastRedrawMS = 100;

	/**
	 * Actions from world events wait here until their time comes. A wait action moves the queue's
	 * next process time forward, which holds back every action queued after it.
	 */
	private imEventActionQueue actionQueue = new imEventActionQueue();
	/**
	 * Demo play longer than this (300000 ms, five minutes) after lastGameEnd ends the attract mode
	 * through QUITAD.
	 */
	private long maxDemoTime = 300000;
	/**
	 * Refreshed on every non-demo PLAYING check and in prepareDemo, so the demo time-out counts
	 * from the end of the last real game.
	 */
	private long lastGameEnd = System.currentTimeMillis();

	/**
	 * A timed label. Once `seconds` has passed since levelStart, compared directly as
	 * milliseconds, every object matching `query` gets a hilight event and `message` is shown.
	 */
	public class Hilight {
		private int seconds;
		private String query;
		private String message;
		private int interval;
		private int expiry;

		/**
		 * Stores the fields unchanged; checkDescriptiveOverlays and doHighlight read them.
		 */
		public Hilight(int seconds, String query, String message, int interval, int expiry) {
			this.seconds = seconds;
			this.query = query;
			this.message = message;
			this.interval = interval;
			this.expiry = expiry;
		}
	}
	/**
	 * Pending labels. checkDescriptiveOverlays fires at most one per call, and handleStatePreplay
	 * waits for the list to empty before standard play starts.
	 */
	public ArrayList<Hilight> labels = new ArrayList<Hilight>();

	/**
	 * Zeroes start time and duration so the overlay is already due. The next checkDemoOverlay or
	 * checkPreScreenOverlay call therefore reads this node's next attribute and shows what it
	 * points to; setOverlay("gameover") starts the chain after ui.gameover.
	 */
	public void setOverlay(String name) {
		overlayName = name;
		overlayDisplayedAt = 0;
		overlayDisplayDuration = 0;
	}

	/**
	 * Reached after a failed level. It holds until the camera zoom is done, or at once in demo
	 * mode, and then resumes the chain at LS_ENDSTAGE.
	 */
	public void handleStateElsewhere() {
		if (world.isDemoMode() || renderer.zoomComplete()) {
			status = GameStatus.LS_ENDSTAGE;
			nextStateCheck = 0;
		}
	}

	/**
	 * Validates one asset per call, because assetOk advances assetIndex. With 12 files the check
	 * spans 12 state checks. A failed file exits the application.
	 */
	public void handleStateAssetCheck() {
		// All files are checked. prepareDemo leaves status at PLAYING, and lastIntroTime 0 makes
		// the intro video overlay due at once if music is on.
		if (assetsToCheck() == 0) {
			prepareDemo();
			lastIntroTime = 0;
			checkDemoOverlay();
			world.setSessionVars(new OGDLDocument());			
			return;
		}
		boolean r = assetOk();
		if (!r) {
			Gdx.app.exit();
			return;
		}
	}

	/**
	 * Returns `size` paths: the first six are fixed and the rest are drawn from arr through
	 * P.Random, so repeats are possible. size must be at least 6 or the fixed assignments overrun
	 * the array. For size 12 that means 6 fixed files plus 6 drawn ones.
	 */
	public String []getRandomChecksumFiles(String []arr, int size) {
		String []files = new String[size];		
		files[0] = "config/characters/tom.xml";
		files[1] = "config/interface.xml";
		files[2] = "config/levgen.xml";
		files[3] = "config/global.xml";
		files[4] = "sprites/64x64/tom1.png";
		files[5] = "sounds/pile8.ogg";
		
		for(int i=6;i<size;i++) {
			int idx = P.Random(arr.length);
			files[i] = arr[idx];
		}
		return files;
	}

	/**
	 * Shows the advert, then delays the next state check by 3000 ms. EXIT therefore quits the
	 * application about three seconds later.
	 */
	public void handleStateQuitAd() {
		renderUIOverlay(ui,"ui.advert");
		nextStateCheck = System.currentTimeMillis()+3000;
		// The attract screens wait until then too, so the time-out's advert is not cleared at once.
		overlayDisplayedAt = nextStateCheck;
		renderUIOverlay(ui,"ui.advertquit");
		status = GameStatus.EXIT;
	}
	public void handleStateExit() {
		Gdx.app.exit();		
	}
	
	/**
	 * Demo play skips straight to the win path. Real play renders the completion screen named
	 * after the current difficulty, such as the node "normal" in complete.xml.
	 */
	public void handleStateCompleted() {
		if (isDemoMode()) {
			status = GameStatus.VICTORIUS;
			nextStateCheck = 0;
			return;
		}
		if (complete.getLayerCount() == 0) {
			complete.Load("config/complete.xml");
		}
		renderUIOverlay(complete,world.getDifficulty());
	}
	
	/**
	 * Reached from initDescriptiveMessages while skip credits remain. It consumes one credit,
	 * zeroes the clock and goes to VICTORIUS, so the next check moves on to the following level
	 * without playing this one.
	 */
	public void handleStateSkip() {
		world.setSkipCounter(world.getSkipCounter()-1);
		renderer.lookStandard();
		status = GameStatus.VICTORIUS;
		world.setClock(0);
		renderUIOverlay(ui, "messages.level_skip");
	}
	
	/**
	 * Looks up prescreen.level<N> and returns its start attribute, or "" when there is no node;
	 * level 5 checks prescreen.level5. An empty result means the level has no prescreen.
	 */
	public String getPreScreen(int level) {
		Node n = ui.Exists("prescreen.level" + Integer.toString(level));
		if (n == null) return "";
		return attr(n,"start");
	}
	
	
	/**
	 * Awards the end-stage bonus after a boss level; other levels and demo play go straight to
	 * VICTORIUS.
	 */
	public void handleStateLevelComplete() {
		if (isDemoMode()) {
			status = GameStatus.VICTORIUS;
			nextStateCheck = 0;
			return;
		}
		if (!world.generator.isBossLevel()) {
			status = GameStatus.VICTORIUS;
			nextStateCheck = 0;
			return;
		}
		if (endstage.getLayerCount() == 0) {
			endstage.Load("config/endstage.xml");
		}
		
		// The divisor and the three weights all default to 1 when endstage.xml leaves them out.
		int x = P.StrToInt(endstage.getContentWithDefault("x", "1"));
		int foodMult = P.StrToInt(endstage.getContentWithDefault("food_mult", "1"));
		int pileMult = P.StrToInt(endstage.getContentWithDefault("pile_mult", "1"));
		int lifeMult = P.StrToInt(endstage.getContentWithDefault("life_mult", "1"));
		// Example: 30 food, 20 pile points and 2 lives lost with weights of 1 give a bonus of 48.
		int bonus = (world.getStageFoodCollected() * foodMult) + (world.getStagePilePoints() * pileMult) - (world.getStageLivesLost() * lifeMult);
		
		// Integer division, so x = 10 turns 48 into 4 tokens. A negative result is clamped to 0 on
		// the next line, so losing lives never takes credit away.
		int val = bonus / x;
		if (val < 0) val = 0;
		world.setPowerupCredit(world.getPowerupCredit() + val);
		tokensAwarded = val;
		nextStateCheck = 0;
		// Rendered before resetStageCounters, so @foodpoints, @trashpoints, @lifepoints and @award
		// in the screen still show this stage's figures.
		renderUIOverlay(endstage, "screen");
		// Level 120 ends the game with the completion screen instead of advancing.
		if (gamescreen.getLevel() == 120)
			status = GameStatus.COMPLETED;
		else
			status = GameStatus.VICTORIUS;
		
		world.resetStageCounters();
	}
	

	/**
	 * First step of the level-start chain. The first call shows one zoom overlay; later calls wait
	 * for the renderer's zoom to finish.
	 */
	public void handleStateLSZoom() {
		// Zoom done: clear the coin tally for this level, re-arm the overlay flag for the next
		// zoom and speed the fade up to 0.1 per step.
		if (renderer.zoomComplete()) {
			status = GameStatus.LS_ACHIEVEMENTS;
			nextStateCheck = 0;
			tokensAwarded = 0;
			displayedZoomOverlay = false;
			renderer.setFadeIncrement(0.1f);
			return;
		}

		if (!displayedZoomOverlay) {
			if (zcfg.getLayerCount() == 0) {
				zcfg.Load("config/zoom.xml");
			}
			displayedZoomOverlay = true;
			// Standard mode picks the first child of "months" whose level_lo..level_hi range holds
			// the current level. Example: a child with lo 13 and hi 24 is chosen for level 14.
			// Missing bounds default to 0, so such a child matches only level 0.
			if (world.getMode().equals("standard")) {
				Node nn = zcfg.Exists("months");
				if (nn == null)  {
					return;
				}
				Node c = nn.getFirstChild();
				boolean match = false;
				
				while(c != null && !match) {
					if (!c.getNodeName().equals("#text")) {
						int ll = P.StrToInt(zcfg.getAttributeWithDefault("months."+c.getNodeName(), "level_lo", "0"));
						int lh = P.StrToInt(zcfg.getAttributeWithDefault("months."+c.getNodeName(), "level_hi", "0"));
						if (gamescreen.getLevel() >= ll && gamescreen.getLevel() <= lh) {
							match = true;
							renderUIOverlay(zcfg, "months."+c.getNodeName());
							return;
						}
					}
					c = c.getNextSibling();
				}
			} else {
				// Other modes use the node named after the mode itself.
				renderUIOverlay(zcfg, world.getMode());
			}
		}
	}

	/**
	 * Shows one cached achievement per state check. Pacing comes from the overlay's own waitstate,
	 * since this handler does not set nextStateCheck when it renders.
	 */
	public void handleStateLSAchievements() {
		if (world.isDemoMode()) {
			status = GameStatus.LS_ENDSTAGE;
			nextStateCheck = 0;
			return;
		}

		// Cache empty, so move on to crediting the coins.
		if (world.getAchievementCache().size() == 0) {
			status = GameStatus.LS_TOKENS;
			nextStateCheck = 0;
		} else {
			if (ach.getLayerCount() == 0) {
				ach.Load("config/achievement.xml");
			}

			// The name is removed before the lookup, so a name with no node in achievement.xml is
			// dropped without display or coins.
			String s = world.getAchievementCache().remove(0);
			Node nn = ach.Exists(s);

			if (nn != null) {
				renderUIOverlay(ach, s);

				// Each achievement is worth its coins attribute, 1 by default, added to the
				// running tally.
				int tokens = P.StrToInt(ach.getAttributeWithDefault(s, "coins", "1"));
				tokensAwarded += tokens;

				// Achievements count toward the achievement total unless marked hiscore="false".
				boolean ac = P.StrToBoolean(ach.getAttributeWithDefault(s, "hiscore", "true"));
				if (ac) {
					world.setAchievementCount(world.getAchievementCount() + 1);
				}
			}
		}
	}

	/**
	 * Credits the tally once. Standard mode continues to LS_ENDSTAGE; other modes jump to LS_GO
	 * and skip the ready/set countdown.
	 */
	public void handleStateLSTokens() {
		if (world.isDemoMode() || tokensAwarded == 0) {
			status = GameStatus.LS_ENDSTAGE;
			if (!world.getMode().equals("standard")) {
				status = GameStatus.LS_GO;
			}			
			nextStateCheck = 0;
		} else {
			if (ach.getLayerCount() == 0) {
				ach.Load("config/achievement.xml");
			}
			// Rendered while tokensAwarded still holds the tally, so @award shows it. @credit
			// still shows the credit from before this award.
			renderUIOverlay(ach, "award_screen");
			status = GameStatus.LS_ENDSTAGE;
			if (!world.getMode().equals("standard")) {
				status = GameStatus.LS_GO;
			}			
			world.setPowerupCredit(world.getPowerupCredit() + tokensAwarded);
			tokensAwarded = 0;
		}
	}


	/**
	 * Boss levels show an introduction for the generator's biggest dog first. Both branches then
	 * choose where the countdown begins: LS_READY by default, LS_SET on "normal" and LS_SET2 on
	 * "hard", so harder games see fewer countdown screens.
	 */
	public void handleStateLSEndStage() {
		if (world.isDemoMode() || !world.generator.isBossLevel()) {
			status = GameStatus.LS_READY;
			if (world.getDifficulty().equals("normal")) {
				status = GameStatus.LS_SET;
			}
			if (world.getDifficulty().equals("hard")) {
				status = GameStatus.LS_SET2;
			}			
			nextStateCheck = 0;
			return;
		} else {
			if (boss.getLayerCount() == 0) {
				boss.Load("config/boss.xml");
			}
			nextStateCheck = 0;
			String dog = world.generator.getBiggestDog();
			renderUIOverlay(boss,dog);
			status = GameStatus.LS_READY;
			if (world.getDifficulty().equals("normal")) {
				status = GameStatus.LS_SET;
			}
			if (world.getDifficulty().equals("hard")) {
				status = GameStatus.LS_SET2;
			}
		}
	}

	/**
	 * Countdown steps. Each shows its message and advances one step: READY to SET to SET2 to SET3
	 * to GO. The delay between them comes from any waitstate inside the message nodes. In demo
	 * mode they advance with no display.
	 */
	public void handleStateLSReady() {
		if (world.isDemoMode()) {
			status = GameStatus.LS_SET;
			nextStateCheck = 0;
			return;
		}
		renderUIOverlay(ui, "messages.level_ready");
		status = GameStatus.LS_SET;
	}

	public void handleStateLSSet() {
		if (world.isDemoMode()) {
			status = GameStatus.LS_SET2;
			nextStateCheck = 0;
			return;
		}
		renderUIOverlay(ui, "messages.level_set");
		status = GameStatus.LS_SET2;
	}

	public void handleStateLSSet2() {
		if (world.isDemoMode()) {
			status = GameStatus.LS_SET3;
			nextStateCheck = 0;
			return;
		}
		renderUIOverlay(ui, "messages.level_set2");
		status = GameStatus.LS_SET3;
	}

	public void handleStateLSSet3() {
		if (world.isDemoMode()) {
			status = GameStatus.LS_GO;
			nextStateCheck = 0;
			return;
		}
		renderUIOverlay(ui, "messages.level_set3");
		status = GameStatus.LS_GO;
	}

	/**
	 * Final countdown step. It starts the level clock and the level's music and draws the
	 * controls. Demo play only switches to PLAYING.
	 */
	public void handleStateLSGo() {
		if (world.isDemoMode()) {
			status = GameStatus.PLAYING;
			nextStateCheck = 0;
			return;
		}

		renderUIOverlay(ui, "messages.level_go");

		renderUIOverlay(ui, "messages.game_start");

		status = GameStatus.PLAYING;
		// Starting the clock here, rather than when the level loads, keeps the zoom and countdown
		// from using up level time.
		world.startClock();
		doMusicChange(world.Config(), world.Music());
		renderInGameControls();
		
		renderUIOverlay(ui, "messages." + world.getMode() );
	}
	
	/**
	 * Advances the prescreen overlay chain while status is PRESCREEN. Each ui.<name> node is shown
	 * for its duration and then replaced by the node its next attribute names.
	 */
	public void checkPreScreenOverlay() {
		if (isDemoMode()) {
			return;
		}
		// Outside PRESCREEN the chain position is cleared, so a later prescreen starts from its
		// own first node.
		if (status != GameStatus.PRESCREEN) {
			overlayDisplayDuration = 0;
			overlayDisplayedAt = 0;
			overlayName = "";
			return;
		}
		long epoch = System.currentTimeMillis();
		if (epoch < overlayDisplayedAt + overlayDisplayDuration) {
			return;
		}

		// A name with no node stops the chain here, and status stays PRESCREEN.
		Node overlay = ui.Exists("ui." + overlayName);
		if (overlay == null) return;
		String nextOverlay = attr(overlay,"next");
		// The chain has ended. The UI is wiped, the controls are redrawn and the level-start
		// sequence begins.
		if (nextOverlay.equals("")) {
			status = GameStatus.PLAYING;
			overlayDisplayDuration = 0;
			overlayDisplayedAt = 0;
			overlayName = "";
			doTextClear(renderer.getUi_lower());
			doTextClear(renderer.getUi());

			renderInGameControls();
			renderInGameOverlay(ui, "messages.game_start");

			if (world.getMode().equals("standard")) {
				renderInGameOverlay(ui, "messages.countdown");
			} else {
				renderInGameOverlay(ui, "messages.countdown_end");
			}
			// Sets status again, to PREPLAY, SKIP or LS_ZOOM, over the PLAYING assigned above.
			initDescriptiveMessages();
			return;
		}

		ui.Exists("ui." + nextOverlay);

		// The node named by handleStateCheckPreScreen serves as the entry point: its next
		// attribute decides the first overlay actually rendered.
		overlayName = nextOverlay;
		// Duration defaults to 5000 ms when the node has none.
		overlayDisplayDuration = P.StrToLong(ui.getAttributeWithDefault("ui."+overlayName,"duration","5000"));
		overlayDisplayedAt = epoch;
		renderUIOverlay(ui,"ui." + overlayName);
	}
	
	/**
	 * Epoch ms of the last intro video overlay. timeBetweenIntros spaces them 120000 ms (two
	 * minutes) apart, and lastSBonus holds the game time at which the last endurance survival
	 * bonus was paid.
	 */
	long lastIntroTime = 0;
	private long timeBetweenIntros = 120000;
	private long lastSBonus;

	/**
	 * Attract-mode loop. It cycles the ui.* overlay chain, plays the intro video every two minutes
	 * while music is on, and quits through the advert after five minutes of demo play.
	 */
	public void checkDemoOverlay() {
		if (!isDemoMode()) {
			return;
		}
		long epoch = System.currentTimeMillis();
		if (epoch < overlayDisplayedAt + overlayDisplayDuration) {
			return;
		}

		// The time-out only fires during PLAYING. The save marker is wiped first, so no resume is
		// offered afterwards.
		if (epoch > lastGameEnd + maxDemoTime && status == GameStatus.PLAYING) {
			wipeGame();
			status = GameStatus.QUITAD;
			setNextStateCheck(0);
			return;
		}		
		

		if (epoch >= lastIntroTime + timeBetweenIntros && musicOn) {
			lastIntroTime = epoch;
			renderUIOverlay(ui,"messages.intro_video");
		}

		// Same chain walk as the prescreen loop, except that the end of the chain wraps round.
		// Example: "a" points to "b" and "b" has no next, so "first" is shown after "b".
		Node overlay = ui.Exists("ui." + overlayName);
		if (overlay == null) return;
		String nextOverlay = attr(overlay,"next");
		if (nextOverlay.equals("")) {
			nextOverlay = "first";
		}

		ui.Exists("ui." + nextOverlay);

		overlayName = nextOverlay;
		overlayDisplayDuration = P.StrToLong(ui.getAttributeWithDefault("ui."+overlayName,"duration","5000"));
		overlayDisplayedAt = epoch;
		renderUIOverlay(ui,"ui." + overlayName);
	}
	
	/**
	 * Wires the controller to the renderer, applies the stored music preference and starts the
	 * asset check. The whole game flow begins from status ASSETCHECK.
	 */
	public JunkyardController(imGDXMap world, GameScreen gs, JunkyardRenderer renderer) {
		this.world = world;
		gamescreen = gs;
		this.renderer = renderer;
		this.renderer.setController(this);
		
		// Only an explicit "false" turns music off. A missing variable leaves musicOn at its
		// default of true.
		String v = this.world.getUserVarReal("music.enabled");
		if (v!=null) {
			if (v.equals("false")) {
				setMusicOn(false);
			}
		}
		
		// Must run last. It sets status to ASSETCHECK over the field's initial PLAYING and stops
		// any music.
		initAssetCheck();
	}
	
	/**
	 * Copies the validator's asset set into an array, picks 12 files from it, then resets
	 * assetIndex. The index serves first as the fill counter and afterwards as the check cursor.
	 */
	void initAssetCheck() {
		assetValidator = new AssetValidator();
		Set<String> assets = assetValidator.getAssetList();
		String[] arr = new String[assets.size()];
		assetIndex = 0;
		for(String s : assets) {
			arr[assetIndex++] = s;
		}
		assetList = getRandomChecksumFiles(arr, 12);
		assetIndex = 0;		
		status = GameStatus.ASSETCHECK;
		doMusicStop();
		
	}
	
	/**
	 * Files not yet validated; it falls to 0 once assetIndex reaches the end of assetList.
	 */
	private int assetsToCheck() {
		return assetList.length - assetIndex;
	}

	/**
	 * Validates the next file and advances the cursor. It reports success once nothing is left.
	 */
	private boolean assetOk() {
		if (assetsToCheck() == 0) {
			return true;
		}
		return assetValidator.assetValid(assetList[assetIndex++]);
	}
	
	/**
	 * Resets the game through gameInit, starts the cricket ambience with music stopped, and
	 * restarts the demo time-out clock.
	 */
	public void prepareDemo() {
		gameInit();

		doAmbientChange(ui, "resources.sounds.cricket");

		doMusicStop();
		lastGameEnd = System.currentTimeMillis();
		world.reinitVar();
	}
	
	/**
	 * Builds the on-screen entry screen as tagged layers in the renderer's UI: prompt, typed text,
	 * blinking cursor, pointer, backspace and enter icons, and a keyboard strip.
	 */
	public void requestInput(String prompt,String varname,String def, int length) {
		// The status before the prompt is kept so loadPreviousStatus can return to it after input.
		saveCurrentStatus();
		inputString = def;
		inputPrompt = prompt;
		inputVariable = varname;
		inputMaxLength = length;

		imLayerStack promptLayer = new imLayerStack();
		promptLayer.setText(renderer.getFont(), imLayerStack.Align.Top, 1.0f, 1.0f, 0.5f,inputPrompt, 0, true);
		promptLayer.setTag("__inputprompt__");
		promptLayer.setXOffset(1);
		promptLayer.setYOffset(0.5f);
		renderer.getUi().put(promptLayer.getTag(),promptLayer);

		imLayerStack inputLayer = new imLayerStack();
		inputLayer.setText(renderer.getFont(), imLayerStack.Align.None, 1.0f, 1.0f, 0.5f, inputString+indicateCursor, 0, true);
		inputLayer.setTag("__userinput__");
		inputLayer.setXOffset(1);
		inputLayer.setYOffset(0.5f);
		inputLayer.setY(7f);
		inputLayer.reDimension();
		// Centers the typed text horizontally. Its left edge sits at CAMERA_WIDTH/2 minus half its
		// width.
		inputLayer.setX(JunkyardRenderer.CAMERA_WIDTH/2-inputLayer.getWidth()/2);
		renderer.getUi().put(promptLayer.getTag(),promptLayer);
		renderer.getUi().put(inputLayer.getTag(),inputLayer);

		imLayerStack pointerLayer = new imLayerStack();
		imGDXSprite pointerSprite = new imGDXSprite(TexMex.getTextureRegion("sprites/64x64/hand1.png"), 0,0,2,2);
		pointerLayer.setSprite(imLayerStack.Align.None, pointerSprite, 0);
		pointerLayer.setTag("__pointer__");
		pointerLayer.setXOffset(1);
		pointerLayer.setYOffset(0.5f);
		pointerLayer.setX(17.0f/2);
		pointerLayer.setY(2f);
		renderer.getUi().put(pointerLayer.getTag(),pointerLayer);

		imLayerStack cursorLayer = new imLayerStack();
		cursorLayer.setText(renderer.getFont(), imLayerStack.Align.None, 1.0f, 1.0f, 0.5f, "^1", 0, true);
		cursorLayer.setTag("__cursor__");
		cursorLayer.setBlink(250);
		cursorLayer.setXOffset(1);
		cursorLayer.setYOffset(0.5f);
		cursorLayer.setY(7f);
		cursorLayer.reDimension();
		// The cursor sits at the right edge of the centered text. Text 4 units wide spans W/2-2 to
		// W/2+2, and the cursor goes at W/2+2.
		cursorLayer.setX(JunkyardRenderer.CAMERA_WIDTH/2+inputLayer.getWidth()/2);
		renderer.getUi().put(cursorLayer.getTag(),cursorLayer);

		imLayerStack backspaceLayer = new imLayerStack();
		imGDXSprite backspaceSprite = new imGDXSprite(TexMex.getTextureRegion("sprites/64x64/redx.png"), 0,0,2,2);
		backspaceLayer.setSprite(imLayerStack.Align.None, backspaceSprite, 0);
		backspaceLayer.setTag("__backspace__");
		backspaceLayer.setXOffset(1);
		backspaceLayer.setYOffset(0.5f);
		backspaceLayer.setX(9.0f/2);
		backspaceLayer.setY(2f);
		renderer.getUi().put(backspaceLayer.getTag(),backspaceLayer);

		imLayerStack enterLayer = new imLayerStack();
		imGDXSprite enterSprite = new imGDXSprite(TexMex.getTextureRegion("sprites/64x64/greentick.png"), 0,0,2,2);
		enterLayer.setSprite(imLayerStack.Align.None, enterSprite, 0);
		enterLayer.setTag("__enter__");
		enterLayer.setXOffset(1);
		enterLayer.setYOffset(0.5f);
		enterLayer.setX(24.0f/2);
		enterLayer.setY(2f);
		renderer.getUi().put(enterLayer.getTag(),enterLayer);

		// Characters shown on the keyboard strip.
		String keytext = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789!.?<>()";
		imLayerStack keyboardLayer = new imLayerStack();
		keyboardLayer.setText(renderer.getFont(), imLayerStack.Align.Center, 2.0f, 2.0f, 1.0f, keytext, 0,true);
		keyboardLayer.setTag("__keyboard__");
		keyboardLayer.setXOffset(1);
		keyboardLayer.setYOffset(0.5f);
		renderer.getUi().put(keyboardLayer.getTag(),keyboardLayer);

		// PROMPT's handler does nothing, so the game flow holds while the prompt is up.
		status = GameStatus.PROMPT;
	}
	
	/**
	 * Redraws the typed text after a change and re-centers it. The cursor follows the new right
	 * edge. It expects __cursor__ to exist whenever __userinput__ does.
	 */
	public void updateInput() {
		imLayerStack inputLayer = renderer.getUi().get("__userinput__");
		if (inputLayer != null) {
			inputLayer.setText(inputString+indicateCursor);
			inputLayer.reDimension();
			inputLayer.setX(JunkyardRenderer.CAMERA_WIDTH/2-inputLayer.getWidth()/2);
			imLayerStack cursorLayer = renderer.getUi().get("__cursor__");
			cursorLayer.setX(JunkyardRenderer.CAMERA_WIDTH/2+inputLayer.getWidth()/2);
		}
	}
	
	/**
	 * Reports the finished input as an input_posted event whose message is inputVariable, sent
	 * from the world's first object. imEventHandler then reads the value from `input` under that
	 * name.
	 */
	public void doneInput() {
		imParamArray pp = new imParamArray();
		new imEvent(world.Objects().get(0),null, "input_posted", inputVariable, "controller", pp);		
	}
	
	/**
	 * Resets score, level, credit, achievements and lives for a fresh game and loads the interface
	 * and achievement configs. It leaves status at PLAYING.
	 */
	public void gameInit() {
		status = GameStatus.PLAYING;
		SOLScore = 0;
		ui.Load("config/interface.xml");
		ach.Load("config/achievement.xml");
		renderInGameOverlay(ui, "messages.level_start");

		// Integer.parseInt throws if variables.lives or variables.attempts is not a whole number.
		lives = Integer.parseInt(ui.getContentWithDefault("variables.lives", "3"));

		attempts = Integer.parseInt(ui.getContentWithDefault("variables.attempts", "3"));
		world.setLives(lives);

		gamescreen.setLevel(1);
		// Attempts count from 1. handleStateCaught compares the incremented value with the cap in
		// `attempts`.
		world.setAttempts(1);
		world.setScore(0);
		world.setPowerupCredit(0);
		world.setAchievementCount(0);

		renderInGameControls();
		renderInGameOverlay(ui, "messages.game_start");

		if (world.getMode().equals("standard")) {
			renderInGameOverlay(ui, "messages.countdown");
		} else {
			renderInGameOverlay(ui, "messages.countdown_end");
		}

	}
	
	/**
	 * Prepares a rewind. Every object returns to its default state, every sprite is shown again,
	 * and the score goes back to SOLScore, the score banked when the level began.
	 */
	public void initReverse() {
		for(imObject obj : world.Objects()) {
			obj.setState(obj.getDefaultState());
			((imGDXSprite)obj.Resource()).visible = true;
		}
		renderer.lookStandard();
		world.setScore(SOLScore);
	}
	
	/**
	 * One rewind step. Each object with recorded moves undoes one of them, and the world refreshes
	 * its protagonist tracking. handleStateRewind repeats it every 75 ms.
	 */
	public void reverse() {
		for(imObject obj : world.Objects()) {
			if (obj.MoveLog().size() > 0) {
				obj.Reverse();
				world.updateProtagonist(obj);
			}
		}
	}


	/**
	 * Called repeatedly. It does nothing until nextStateCheck has passed, then runs the handler
	 * for the current status.
	 */
	public void checkState() {
		long epoch = System.currentTimeMillis();
		if (epoch < getNextStateCheck()) return;
		// VICTORIUS and GAMEOVER clear the retry before their handler runs.
		if (status == GameStatus.ELSEWHERE) 								handleStateElsewhere();
		else if (status == GameStatus.ASSETCHECK) 					handleStateAssetCheck();
		else if (status == GameStatus.VIDEO) 									handleStateVideo();
		else if (status == GameStatus.PLAYING) 								handleStatePlaying();
		else if (status == GameStatus.PREPLAY) 								handleStatePreplay();
		else if (status == GameStatus.PAUSED) 									handleStatePaused();
		else if (status == GameStatus.REWIND) 									handleStateRewind();
		else if (status == GameStatus.CAUGHT) 									handleStateCaught();
		else if (status == GameStatus.VICTORIUS) 							{ world.resetRetry(); handleStateVictorius(); }
		else if (status == GameStatus.GAMEOVER) 							{ world.resetRetry(); handleStateGameOver(); }
		else if (status == GameStatus.RESTART) 								handleStateRestart();
		else if (status == GameStatus.PROMPT) 										handleStatePrompt();
		else if (status == GameStatus.CHECKPRESCREEN)					handleStateCheckPreScreen();
		else if (status == GameStatus.PRESCREEN)						handleStatePreScreen();
		else if (status == GameStatus.LS_ZOOM) 										handleStateLSZoom();
		else if (status == GameStatus.LS_ACHIEVEMENTS)						handleStateLSAchievements();
		else if (status == GameStatus.LS_TOKENS)								handleStateLSTokens();
		else if (status == GameStatus.LC_ENDSTAGE) 						handleStateLevelComplete();
		else if (status == GameStatus.LS_ENDSTAGE) 						handleStateLSEndStage();
		else if (status == GameStatus.LS_READY) 									handleStateLSReady();
		else if (status == GameStatus.LS_SET) 										handleStateLSSet();
		else if (status == GameStatus.LS_SET2) 										handleStateLSSet2();
		else if (status == GameStatus.LS_SET3) 										handleStateLSSet3();
		else if (status == GameStatus.LS_GO) 											handleStateLSGo();
		else if (status == GameStatus.COMPLETED) 									handleStateCompleted();
		else if (status == GameStatus.SKIP) 												handleStateSkip();
		else if (status == GameStatus.QUITAD) 											handleStateQuitAd();
		else if (status == GameStatus.EXIT) 											handleStateExit();
	}
	
	/**
	 * "-1" is the no-saved-game marker tested by hasSavedGame and checkResume.
	 */
	public void wipeGame() {
		world.setUserVar("inprogress.game.level", "-1");				
	}
	
	/**
	 * Writes the resumable state to user variables, but only during real PLAYING or PAUSED play.
	 * Any other state clears the marker.
	 */
	public void saveGame() {
		imGDXMap map = world;
		if ((status == GameStatus.PLAYING || status == GameStatus.PAUSED) && !map.isDemoMode()) {
			map.setUserVar("inprogress.game.level", map.Level());
			// The banked level-start score is saved, not the live one, so a resumed game restarts
			// the level with the score it began with.
			map.setUserVar("inprogress.game.score", P.IntToStr(SOLScore));
			map.setUserVar("inprogress.game.credits", P.IntToStr(map.getPowerupCredit()));
			map.setUserVar("inprogress.game.attempts", P.IntToStr(map.Attempts()));
			map.setUserVar("inprogress.game.lives", P.IntToStr(map.Lives()));
			map.setUserVar("inprogress.game.difficulty", map.getDifficulty());			
			map.setUserVar("inprogress.game.offset", P.IntToStr(map.getLevelOffset()));
			map.setUserVar("inprogress.game.achievementcount", P.IntToStr(map.getAchievementCount()));			
			map.setUserVar("inprogress.game.scoremult", P.FloatToStr(map.getScoreMultiplier()));			
			// The generator's map data is saved, so the level can be rebuilt exactly rather than
			// generated again.
			map.setUserVar("inprogress.game.map", map.generator.MapData());
		} else {
			map.setUserVar("inprogress.game.level", "-1");			
		}		
	}

	/**
	 * A save exists when the level variable is present and is anything but "-1".
	 */
	public boolean hasSavedGame() {
		String ll = world.getUserVarReal("inprogress.game.level");
		if (ll != null) {
			if (!ll.equals("-1")) {
				return true;
			}
		}
		return false;
	}
	
	public void discardSave() {
		world.setUserVarReal("inprogress.game.level","-1");
	}
	
	/**
	 * Rebuilds a saved game. The level is generated normally, the saved map replaces the
	 * generator's data and the world is reloaded from it.
	 */
	public void checkResume() {
		String ll = world.getUserVarReal("inprogress.game.level");
		if (ll != null && !ll.equals("-1")) {
			world.setDemoMode(false);
			world.setScore(P.StrToInt(world.getUserVarReal("inprogress.game.score")));
			world.setPowerupCredit(P.StrToInt(world.getUserVarReal("inprogress.game.credits")));
			SOLScore = world.Score();
			gamescreen.setLevel(P.StrToInt(world.getUserVarReal("inprogress.game.level")));
			world.setLevelOffset(P.StrToInt(world.getUserVarReal("inprogress.game.offset")));
			world.setLives(P.StrToInt(world.getUserVarReal("inprogress.game.lives")));
			world.setScoreMultiplier((float)P.StrToFloat(world.getUserVarReal("inprogress.game.scoremult")));
			world.setDifficulty(world.getUserVarReal("inprogress.game.difficulty"));
			// Run before the map data is restored. loadNewLevel generates a level and starts the
			// intro sequence, and the restore then swaps in the saved layout.
			loadNewLevel();
			world.generator.setMapData(world.getUserVarReal("inprogress.game.map"));
			world.generator.setModMapData(world.getUserVarReal("inprogress.game.map"));
			world.setAchievementCount(P.StrToInt(world.getUserVarReal("inprogress.game.achievementcount")));
			// Clearing the marker means the same save is not resumed a second time.
			world.setUserVar("inprogress.game.level", "-1");			

			world.Load(world.generator.getModXML());

			// Without a prescreen CHECKPRESCREEN would generate the level again and lose the saved map.
			if (!getPreScreen(gamescreen.getLevel()).equals("")) status = GameStatus.CHECKPRESCREEN;
		}
	}
	
	/**
	 * Polls every 25 ms while the renderer's video plays. Afterwards play resumes with the music
	 * resource remembered in oldMusic.
	 */
	private void handleStateVideo() {
		if (!renderer.videoRunning()) {
			status = GameStatus.PLAYING;
			doMusicChange(world.Config(), oldMusic);
		} else {
			setNextStateCheck(System.currentTimeMillis() + 25);
		}
		
	}
	
	/**
	 * Zoom and ready phases last 6000 and 4000 ms. zoomInSteps is 6000 / 40 = 150, and
	 * initDescriptiveMessages uses it for the fade: 1 / (150 × 0.6) is about 0.011 per step, about
	 * 90 steps from full fade to none.
	 */
	long zoomtime = 6000;
	private long readytime = 4000;
	private long preplaytime = zoomtime + readytime;
	int zoomInSteps = (int) (zoomtime/40);
	/**
	 * Resource key of the playing track, or "" after a stop. doMusicChange returns early on a
	 * matching key so the track is not restarted; doVideoMusic stores a file path here instead.
	 */
	private String currentMusic;
	/**
	 * Set in standard mode once get_ready has been shown and levelStart recorded. It separates the
	 * waiting half of PREPLAY from its start.
	 */
	private boolean beeped;
	
	/**
	 * Runs on every check. Standard mode waits for the zoom, shows get_ready, then waits readytime
	 * and for all pending labels before play starts. Other modes start as soon as the zoom
	 * completes.
	 */
	private void handleStatePreplay() {
		long epoch = System.currentTimeMillis();
		// The zero delay keeps this handler running on every tick.
		setNextStateCheck(0);
		
		// Zoom finished and get_ready not yet shown.
		if (renderer.zoomComplete() && !beeped) {
			if (world.getMode().equals("standard")) {
				levelStart = System.currentTimeMillis();
				renderInGameOverlay(ui, "messages.get_ready");
				beeped = true;
			} else {
				renderInGameOverlay(ui, "messages." + world.getMode() );
				renderInGameControls();
				renderInGameOverlay(ui, "messages.game_start");
				// is this standard or endurance?
				if (world.getMode().equals("standard")) {
					renderInGameOverlay(ui, "messages.countdown");
				} else {
					renderInGameOverlay(ui, "messages.countdown_end");
				}

				
				status = GameStatus.PLAYING;
				world.startClock();
				beeped = false;
				doMusicChange(world.Config(), world.Music());		
			}
		} else if (epoch - levelStart > readytime && labels.size() == 0 && beeped) {
				// Example: get_ready at time t with no pending labels starts play at the first
				// check after t + 4000 ms.
				renderInGameControls();
				renderInGameOverlay(ui, "messages.game_start");
				// is this standard or endurance?
				if (world.getMode().equals("standard")) {
					renderInGameOverlay(ui, "messages.countdown");
				} else {
					renderInGameOverlay(ui, "messages.countdown_end");
				}

				
				status = GameStatus.PLAYING;
				world.startClock();
				beeped = false;
				doMusicChange(world.Config(), world.Music());		
		} else {
			// While waiting, labels that are due are fired one per check.
			checkDescriptiveOverlays();
		}
	}

	/**
	 * The prescreen chain is advanced by checkPreScreenOverlay. This handler only clears beeped so
	 * PREPLAY begins afresh after the prescreen.
	 */
	private void handleStatePreScreen() {
		beeped = false;
	}

	/**
	 * Snapshot used by requestInput and loadPreviousStatus to go back to the status that was
	 * active before a prompt.
	 */
	private GameStatus savedStatus;

	public void saveCurrentStatus() {
		savedStatus = status;				
	}
	
	public void loadPreviousStatus() {
		status = savedStatus;
	}
	
	private void handleStatePrompt() {
		// could handle blinky cursor here
		
	}

	/**
	 * Replays the current level from scratch with the same level offset, restores the banked
	 * score, clears achievements and retries, and restarts the intro sequence.
	 */
	private void handleStateRestart() {
		world.purgeAchievements();
		renderer.refreshBackdrops();		
		world.setScore(SOLScore);
		world.setRetries(0);
		world.setMusic("");
		doTextClear(renderer.getUi());
		renderInGameControls();
		renderInGameOverlay(ui, "messages.game_start");
		
		if (world.getMode().equals("standard")) {
			renderInGameOverlay(ui, "messages.countdown");
		} else {
			renderInGameOverlay(ui, "messages.countdown_end");
		}

		// Regenerated before loading, so the world is built from a new copy of the level rather
		// than the rewound state.
		world.getGenerator().GenerateGame(gamescreen.getLevel(), world.getLevelOffset());
		world.Load(world.getGenerator().getModXML());
		
		doMusicStop();
		
		world.setGameState("running");
		world.setAttempts(1);
		setNextStateCheck(System.currentTimeMillis()+0);
		renderer.lookStandard();
		renderInGameControls();
		renderInGameOverlay(ui, "messages.game_start");
		if (world.getMode().equals("standard")) {
			renderInGameOverlay(ui, "messages.countdown");
		} else {
			renderInGameOverlay(ui, "messages.countdown_end");
		}
		world.startLevel();
		// initDescriptiveMessages may replace this with SKIP or LS_ZOOM.
		status = GameStatus.PREPLAY;
		initDescriptiveMessages();
	}

	/**
	 * Loads the level held by gamescreen. Real play regenerates it, resets attempts and retries,
	 * starts the ambience and runs the level-start sequence. Demo play generates a demo map with 9
	 * lives and delays the next check by 3000 ms.
	 */
	public void loadNewLevel() {
		world.setLevel(Integer.toString(gamescreen.getLevel()));
		if (!isDemoMode()) {
			renderer.refreshBackdrops();
			status = GameStatus.PLAYING;
			doTextClear(renderer.getUi());

			renderInGameControls();
			renderInGameOverlay(ui, "messages.game_start");
			if (world.getMode().equals("standard")) {
				renderInGameOverlay(ui, "messages.countdown");
			} else {
				renderInGameOverlay(ui, "messages.countdown_end");
			}


			// Generation uses the level number and the world's level offset. The world is then
			// loaded from the generator's modified map XML.
			world.getGenerator().GenerateGame(gamescreen.getLevel(), world.getLevelOffset());
			world.Load(world.getGenerator().getModXML());
			
			world.setGameState("running");
			world.setAttempts(1);
			setNextStateCheck(System.currentTimeMillis()+0);

			world.resetRetry();

			renderer.lookStandard();
			
			renderInGameControls();
			renderInGameOverlay(ui, "messages.game_start");
			if (world.getMode().equals("standard")) {
				renderInGameOverlay(ui, "messages.countdown");
			} else {
				renderInGameOverlay(ui, "messages.countdown_end");
			}
			world.startLevel();
			doAmbientChange(ui, "resources.sounds.ambient");
			initDescriptiveMessages();
		} else {
			// Demo branch. No intro sequence runs, and status stays PLAYING.
			renderer.refreshBackdrops();

			world.getGenerator().GenerateDemo(P.Random(30)+1, 0);
			world.Load(world.getGenerator().getModXML());					

			status = GameStatus.PLAYING;
			world.setGameState("running");
			world.setAttempts(1);
			world.setLives(9);
			world.startLevel();

			world.resetRetry();
			
			setNextStateCheck(System.currentTimeMillis()+3000);
			renderer.lookStandard();
		}
	}
		
	/**
	 * Stamps levelStart and chooses how the level opens. Demo play gets a slow camera pull-in in
	 * PREPLAY. Real play either skips the level or runs the zoom-and-fade intro through LS_ZOOM.
	 */
	private void initDescriptiveMessages() {
		levelStart = System.currentTimeMillis();
		status = GameStatus.PREPLAY;
		if (world.isDemoMode()) {
			status = GameStatus.PREPLAY;

			renderer.lookFar();
			renderer.lookStandardSlowMo();
			
			setNextStateCheck(0);			
		} else {
			// Skip credits are not spent on boss levels.
			if (world.getSkipCounter() > 0 && !world.generator.isBossLevel()) {
				status = GameStatus.SKIP;
			} else {
				renderer.lookFar();
				renderer.lookStandardSlowMo();
				setNextStateCheck(0);
				// Reaching the intro discards leftover skip credits. Example: with 2 credits left
				// at a boss level, both are lost and the boss must be played.
				world.setSkipCounter(0);
				status = GameStatus.LS_ZOOM;
				renderer.setFadeLevel(1.0f);
				renderer.setFadeTarget(0);
				// Fades from 1 to 0 in steps of 1 / (zoomInSteps × 0.6), about 0.011 each.
				renderer.setFadeIncrement(1.0f /(zoomInSteps * 0.6f));				
			}			
		}		
	}
	
	/**
	 * Shows a description at the top of the screen under the fixed tag "describe", so each new
	 * description replaces the previous one.
	 */
	private void createTextOverlay(String message,int expiry) {
		imLayerStack l = new imLayerStack();
		imLayerStack.Align align = imLayerStack.Align.Top;
		l.setText(renderer.getFont(),align, 1.0f, 1.0f, 0.5f, message, expiry, true);
		l.setBlink(-1);
		l.setTag("describe");
		l.setXOffset(1);
		l.setYOffset(0.5f);
		renderer.getUi().put("describe", l);		
	}

	/**
	 * Sends a hilight event to every object matching the query and shows the message. When nothing
	 * matches, no message is shown.
	 */
	private void tagLevelItems(String query,String message,int interval,int expiry) {
		imObjectArray things = world.ObjectsOfType(query, null);
		for(imObject obj : things) {
			new imEvent(obj, null, "hilight", "hilight", new imParamArray());
			createTextOverlay(message, expiry);
		}		
	}
	
	/**
	 * Ends a game. The save marker is wiped. Demo play restarts the demo at once. Real play posts
	 * the score and either prompts for a high-score name or returns to the demo with the gameover
	 * overlay chain.
	 */
	private void handleStateGameOver() {
		wipeGame();
		if (world.isDemoMode()) {
			world.setDemoMode(true);
			gameInit();
			loadNewLevel();
			status = GameStatus.PLAYING;
			return;
		}
		// Moves the next intro video two minutes past the end of the game.
		lastIntroTime = System.currentTimeMillis();
		imGameScore score = new imGameScore("",gamescreen.getLevel(),world.Score(),world.getAchievementCount(),world.getDifficulty());
		// Kept until the name comes back through input_posted, where the name is set and the entry
		// stored.
		lasthi = score;
		gamescreen.getCore().postScore(this, world.Score(),gamescreen.getLevel(),world.getDifficulty());
		// Compares against the list's last entry, so the list must hold at least one score. A
		// higher score asks for a name of up to 10 characters.
		if (world.getHiscore().get(world.getHiscore().size()-1).getScore() < score.getScore()) {
			requestInput("Hi-score!", "hiscore.player","", 10);
		} else {
			prepareDemo();				
			world.setDemoMode(true);
			gameInit();
			loadNewLevel();
			status = GameStatus.PLAYING;
			// Starts the attract chain after ui.gameover, which is due at once.
			setOverlay("gameover");
		}
		world.setSessionVars(new OGDLDocument());
	}
		
	/**
	 * Dims the screen to half while paused.
	 */
	private void handleStatePaused() {
		renderer.setFadeTarget(0.5f);
	}
	/**
	 * Shows the level's prescreen chain if one is configured; otherwise the level loads and the
	 * intro begins.
	 */
	private void handleStateCheckPreScreen() {
		String preScreen = getPreScreen(gamescreen.getLevel());
		if (preScreen != null && !preScreen.equals("")) {
			doMusicStop();
			overlayName = preScreen;
			overlayDisplayedAt = System.currentTimeMillis();
			// Zero duration makes the first checkPreScreenOverlay call move on from the entry node
			// straight away.
			overlayDisplayDuration = 0;			
			doTextClear(renderer.getUi());
			status = GameStatus.PRESCREEN;
		} else {
			loadNewLevel();
			initDescriptiveMessages();
		}
	}
	private imGameScore lasthi;
	
	/**
	 * Credits a won level. Standard mode advances the level number, endurance adds bonus_win
	 * (default 100) times the level, and the score is banked as the new level-start score.
	 * CHECKPRESCREEN then loads the next level.
	 */
	private void handleStateVictorius() {
		if (world.getMode().equals("standard")) {
			gamescreen.setLevel(gamescreen.getLevel()+1);
		}
		if (world.getMode().equals("endurance")) {
			// Example: level 4 with the default gives 400 points.
			int amt = Integer.parseInt(world.Config().getContentWithDefault("bonus_win","100")) * gamescreen.getLevel();
			world.setScore(world.Score() + amt);
		}
		SOLScore = world.Score();
		status = GameStatus.CHECKPRESCREEN;
		if (!world.isDemoMode()) {
			gamescreen.getCore().postScore(this,world.Score(),gamescreen.getLevel(),world.getDifficulty());
		} 
	}
	
	/**
	 * Redraws the on-screen buttons for the current status after clearing them. Nothing is drawn
	 * in demo mode.
	 */
	public void renderInGameControls() {
		if (!isDemoMode()) {
			renderInGameOverlay(ui, "screens.clear");
			if (status == GameStatus.PLAYING || status == GameStatus.PREPLAY) 		
				renderInGameOverlay(ui, "screens.pause");
			else if (status == GameStatus.PAUSED) 
				renderInGameOverlay(ui, "screens.upause");
		
			if (status == GameStatus.PLAYING || status == GameStatus.PREPLAY) {
				// The button shows the action it would take, so musicoff appears while music is
				// on.
				if (musicOn) {
					renderInGameOverlay(ui, "screens.musicoff");
				} else {
					renderInGameOverlay(ui, "screens.musicon");
				}
				if (world.canBuyPowerup() && world.getMode().equals("standard")) {
					String suffix = "";
					// Picks the powerup button by credit: below 10 is "powerup", 10 to 99 is
					// "powerup2", 100 and above is "powerup3". Example: credit 42 shows
					// screens.powerup2.
					if (world.getPowerupCredit() >= 10) suffix = "2";
					if (world.getPowerupCredit() >= 100) suffix = "3";
					renderInGameOverlay(ui, "screens.powerup" + suffix);
				}
			}

			if (world.hasRetry() && world.getMode().equals("standard")) {
				if (status == GameStatus.PLAYING || status == GameStatus.PREPLAY) 		
					renderInGameOverlay(ui, "screens.retry");
				else if (status == GameStatus.PAUSED) 
					renderInGameOverlay(ui, "screens.pretry");										
			} 

			// noretry appears during play whenever a retry cannot be offered, including every
			// non-standard mode.
			if ((!world.hasRetry() || !world.getMode().equals("standard")) && (status == GameStatus.PLAYING || status == GameStatus.PREPLAY)) {
				renderInGameOverlay(ui, "screens.noretry");
			}
			
			if (status == GameStatus.PAUSED) 
				renderInGameOverlay(ui, "screens.help");
		
			if (status == GameStatus.PAUSED)  {
				renderInGameOverlay(ui, "screens.exit");
			}
			
			renderInGameOverlay(ui, "messages.game_start");
		}
	}
	
	/**
	 * Public and written directly by the handlers. The constructor switches it from this initial
	 * value to ASSETCHECK.
	 */
	public GameStatus status = GameStatus.PLAYING;
	/**
	 * Score banked at the start of the current level. It is restored on rewind, restart and
	 * failure, and it is the score that saveGame writes.
	 */
	private int SOLScore;
	/**
	 * Epoch ms when the level's ready phase or label timing began.
	 */
	private long levelStart;
	
	/**
	 * Music resource in play when a video began, restored by handleStateVideo.
	 */
	private String oldMusic;
	
	/**
	 * Handles a caught hero. In standard mode each catch costs a life and an attempt: with no
	 * lives left the game ends, within the attempt cap the level rewinds, and past it the level
	 * reloads. Endurance mode reloads the level and keeps the score.
	 */
	private void handleStateCaught() {
		world.purgeAchievements();
		renderer.setFadeTarget(0);
		if (world.getMode().equals("standard")) {
			if (!world.isDemoMode()) {
				// Each real catch adds 5 bonus piles to the generator's settings.
				world.generator.setBonusPiles(world.generator.getBonusPiles()+5);
			}
			world.setAttempts(world.Attempts()+1);
			world.setLives(world.Lives()-1);
			world.incLivesLost();
			// Checked before the attempt cap, so losing the last life always ends the game even
			// when attempts remain.
			if (world.Lives() < 1) {
				status = GameStatus.GAMEOVER;
			} else if (world.Attempts() <= attempts) {
				// Example with a cap of 3: the first catch makes attempts 2 and the second makes
				// 3, both of which rewind; the third makes 4 and reloads the level.
				world.Objects().get(0).ExecCommand("replenish");
				status = GameStatus.REWIND;
				initReverse();
				L.d("Engage rewind...");
				renderInGameOverlay(ui, "messages.level_retry");
				renderInGameControls();
			} else {
				// The banked score is restored, so points earned on the failed try are lost.
				world.setScore(SOLScore);
				loadNewLevel();
				world.resetRetry();
				renderInGameOverlay(ui, "messages.level_fail");
				setNextStateCheck(System.currentTimeMillis()+3000);
				status = GameStatus.ELSEWHERE;
			}	
		} else if (world.getMode().equals("endurance")) {
			// Endurance keeps the current score and replays at once through the intro, without
			// ELSEWHERE.
			world.setScore(world.Score());
			loadNewLevel();
			world.resetRetry();
			setNextStateCheck(System.currentTimeMillis()+3000);
			status = GameStatus.PREPLAY;
			initDescriptiveMessages();
		}
	}

	/**
	 * renderUIOverlay with demo suppression. In-game messages are hidden in attract mode, while UI
	 * chains still call renderUIOverlay directly.
	 */
	private void renderInGameOverlay(TConfig uiConfig, String resource) {
		if (isDemoMode()) {
			return;
		}
		renderUIOverlay(uiConfig, resource);
	}
	
	
	/**
	 * Set from outside to end a rewind early. It is cleared when the rewind ends.
	 */
	public boolean abortRewind = false;
	/**
	 * Steps the rewind every 75 ms while the world can still rewind. After the last step the level
	 * reloads from the generator's modified map, play resumes and the music restarts.
	 */
	private void handleStateRewind() {
		if (world.isRewindable() && !abortRewind) {
			reverse();
			setNextStateCheck(System.currentTimeMillis()+75);
		} else {
			abortRewind = false;
			world.Load(world.getGenerator().getModXML());
			world.setGameState("running");
			status = GameStatus.PLAYING;
			world.startLevel();
			renderInGameControls();
			renderInGameOverlay(ui, "messages.game_start");
			if (world.getMode().equals("standard")) {
				renderInGameOverlay(ui, "messages.countdown");
			} else {
				renderInGameOverlay(ui, "messages.countdown_end");
			}
			doMusicChange(world.Config(), world.Music());
			
			// Remaining treasure brings the level_set2 message back.
			imObjectArray treasures = world.MatchingObjects("behaviour=treasure");
			if (treasures.size() > 0) {
				renderInGameOverlay(ui, "messages.level_set2");
			}
			
			
		}
	}
	
	/**
	 * While set, handleStatePlaying runs up to ten rounds of time slices per check. The
	 * kamikaze_off event or the end of the run clears it.
	 */
	private boolean kamikazeMode;
	
	private AssetValidator assetValidator;

	private String[] assetList;

	private int assetIndex;
	
	/**
	 * Drives active play. When the world stops running, it routes to the boss bonus, the win or
	 * the catch with an 8000 ms delay. While it runs, it handles ambience, demo dimming, labels,
	 * mode timers and bonuses, then advances the world by time slices.
	 */
	private void handleStatePlaying() {
		if (!world.Running()) {
			// Boss wins go through LC_ENDSTAGE for the bonus; other wins go straight to VICTORIUS.
			if (world.GameState().equals("won") && world.generator.isBossLevel()) {
				status = GameStatus.LC_ENDSTAGE;
				setNextStateCheck(System.currentTimeMillis()+8000);
			} else 
			if (world.GameState().equals("won")) {
				status = GameStatus.VICTORIUS;
				setNextStateCheck(System.currentTimeMillis()+8000);
			}
			else if (world.GameState().equals("lost")) {
				status = GameStatus.CAUGHT;
				setNextStateCheck(System.currentTimeMillis()+8000);
			}
		} else {
			// Plays the configured ambient noise when the world says it is due, then resets the
			// world's timer. A config without the node plays nothing.
			if (world.ambientSoundTime()) {
				String res = "resources.sounds.ambient_noise";
				Node noise = world.Config().Exists(res);
				if (noise != null) {
					String audiofile = noise.getTextContent();
					gamescreen.getCore().play( audiofile );
					world.resetAmbient();
				}
			}
			// Demo play is dimmed to 0.25. Real play clears the dim and keeps refreshing
			// lastGameEnd, which holds back the demo time-out.
			if (world.isDemoMode()) {
				renderer.setFadeTarget(0.25f);
			} else {
				renderer.setFadeTarget(0);
				lastGameEnd = System.currentTimeMillis();
			}
			checkDescriptiveOverlays();

			if (world.getMode().equals("standard")) {
				renderInGameOverlay(ui, "messages.countdown");
			}
			if (world.getMode().equals("foodfrenzy")) {
				renderInGameOverlay(ui, "messages.countdown_end");
				if (world.timeLeft() == 0) {
					status = GameStatus.VICTORIUS;
					setNextStateCheck(System.currentTimeMillis()+8000);
					imObjectArray oa = world.MatchingObjects("behaviour=hero");
					new imEvent(oa.get(0), null, "won_foodfrenzy", "Won!", new imParamArray());							
				}
			}
			if (world.getMode().equals("endurance")) {
				renderInGameOverlay(ui, "messages.countdown_end");
				// The survival bonus is paid once per new game-time value. Example: bonus_survive
				// 1 on level 5 gives 5 points each time the game time changes.
				if (world.getGameTime() != lastSBonus) {
					lastSBonus = world.getGameTime();
					int amt = Integer.parseInt(world.Config().getContentWithDefault("bonus_survive","1")) * gamescreen.getLevel();
					world.setScore(world.Score() + amt);
				}
				if (world.timeLeft() == 0) {
					status = GameStatus.VICTORIUS;
					setNextStateCheck(System.currentTimeMillis()+8000);
					// Endurance completion pays bonus_win, 1000 by default here, in addition to
					// the per-level bonus given later in VICTORIUS.
					int amt = Integer.parseInt(world.Config().getContentWithDefault("bonus_win","1000"));
					world.setScore(world.Score() + amt);
					imObjectArray oa = world.MatchingObjects("behaviour=hero");
					new imEvent(oa.get(0), null, "score_update", "Won!", new imParamArray());							
					new imEvent(oa.get(0), null, "won_endurance", "Won!", new imParamArray());						
				}				
			}

			// One slice per object on each check. Leftover skip credits end the level as a win
			// straight away.
			if (allAtOnce && !isKamikazeMode()) {
				for(int i=0;i<world.Objects().size();i++) {
					world.ProcessTimeSlice(this);			
				}
				if (world.getSkipCounter() > 0) {
					status = GameStatus.VICTORIUS;
				}
				return;
			} else if (allAtOnce && isKamikazeMode()) {
				// Kamikaze loop: up to 10 rounds of one slice per object. It goes on only while
				// the game is running, the hero is missing or its getDestination() is true, and
				// kamikaze is still on; otherwise kamikaze is cleared and the method returns.
				imObjectArray arr = world.MatchingObjects("behaviour=hero");
				imObject hero = arr.get(0);
				
				for(int r=0;r<10;r++) {
					for(int i=0;i<world.Objects().size();i++) {
						world.ProcessTimeSlice(this);			
						if (world.GameState().equals("running")) {
							if (hero == null || hero.getDestination()) {
								if (isKamikazeMode()) {
									continue;
								}
							}
						}
						setKamikazeMode(false);
						if (world.getSkipCounter() > 0) {
							status = GameStatus.VICTORIUS;
						}
						return;
					}
				}
				if (world.getSkipCounter() > 0) {
					status = GameStatus.VICTORIUS;
				}
				return;
			}
			// Reached only when allAtOnce is false: a single slice per check.
			world.ProcessTimeSlice(this);			
		}
	}
	
	/**
	 * Fires the first label whose time has come. Returning right after the removal means the loop
	 * never continues over the modified list, and it also limits firing to one label per call.
	 */
	private void checkDescriptiveOverlays() {
		for(Hilight h : labels) {
			if (h.seconds + levelStart <= System.currentTimeMillis()) {
				tagLevelItems(h.query, h.message,h.interval,h.expiry);				
				labels.remove(h);
				return;
			}
		}		
	}

	/**
	 * Carries out one action from a UI overlay node, chosen by its type attribute. UI actions have
	 * no sender, so sprite_overlay, composite_overlay and varchange do nothing here. Unknown types
	 * are ignored.
	 */
	public void renderUICommand(Node action,TConfig cfg) {
		String type = attr(action, "type");

		if (type.equals("hilight")) {
			doHighlight(action);
		} else if (type.equals("animation")) {
			doAnimation(action,cfg);				
		} else if (type.equals("sound")) {
			doSound(action,cfg,null,null);
		} else if (type.equals("waitstate")) {
			doWaitUIState(action);
		} else if (type.equals("wait")) {
			doWaitUI(action);
		} else if (type.equals("sprite_overlay")) {
			doSpriteOverlay(action,null);
		} else if (type.equals("composite_overlay")) {
			doCompositeOverlay(action,null);
		} else if (type.equals("varchange")) {
			doVarChange(action,null);
		} else if (type.equals("text_set")) {
			doTextSet(action,null,null,renderer.getUi());
		} else if (type.equals("text_update")) {
			doTextUpdate(action,null,null,renderer.getUi());
		} else if (type.equals("text_remove")) {
			// UI-side removal clears the id from both layers. The queued variant touches only the
			// one it names.
			doTextRemove(action,renderer.getUi());
			doTextRemove(action,renderer.getUi_lower());
		} else if (type.equals("text_clear") || type.equals("clear") ) {
			doTextClear(renderer.getUi());
			doTextClear(renderer.getUi_lower());
		} else if (type.equals("utext_set") ) {
			doTextSet(action,null,null,renderer.getUi_lower());
		} else if (type.equals("utext_update")) {
			doTextUpdate(action,null,null,renderer.getUi_lower());
		} else if (type.equals("utext_remove")) {
			doTextRemove(action,renderer.getUi_lower());
		} else if (type.equals("utext_clear") || type.equals("uclear")) {
			doTextClear(renderer.getUi_lower());
		} else if (type.equals("sprite_set") || type.equals("graphic")) {
			doGraphic(action,cfg);
		} else if (type.equals("focus")) {
			// Example: zoom 2 at (x, y) pans there with a view of half the camera width and
			// height. Each value defaults to 1.
			float zoom = Float.parseFloat(nvl(attr(action,"zoom"), "1"));
			float x = Float.parseFloat(nvl(attr(action,"x"), "1"));
			float y = Float.parseFloat(nvl(attr(action,"y"), "1"));
			renderer.startPanAndZoom(x, y, JunkyardRenderer.CAMERA_WIDTH/zoom, JunkyardRenderer.CAMERA_HEIGHT/zoom, 10, false);
		} else if (type.equals("unfocus")) {
			// Returns to the full view centered on the map.
			renderer.startPanAndZoom(JunkyardRenderer.MAP_CENTER_X, JunkyardRenderer.MAP_CENTER_Y, JunkyardRenderer.CAMERA_WIDTH, JunkyardRenderer.CAMERA_HEIGHT, 10, false);
		} else if (type.equals("gameover")) {
			doGameOver(action);
		} else if (type.equals("restart")) {
			doRestartGame(action);
		} 
	}
	
	/**
	 * Tags matching objects at once through tagLevelItems. The message defaults to "pickles", the
	 * query to state=normal and the expiry to 0.
	 */
	private void doHighlight(Node action) {
		String message = nvl(attr(action,"message"), "pickles");
		String query = nvl(attr(action,"query"), "state=normal");
		int at = Integer.parseInt(nvl(attr(action,"when"), "0"));
		int expiry = Integer.parseInt(nvl(attr(action,"expiry"), "0"));
		Hilight h = new Hilight(at,query,message,1000,expiry);
		tagLevelItems(h.query, h.message,h.interval,h.expiry);
	}

	/**
	 * Pauses the state machine: checkState does nothing for `delay` ms. The delay attribute is
	 * required.
	 */
	private void doWaitUIState(Node action) {
		int ms = Integer.parseInt(attr(action,"delay"));
		setNextStateCheck(System.currentTimeMillis() + ms);
	}

	/**
	 * Pauses the action queue instead: queued actions wait `delay` ms, while checkState carries
	 * on.
	 */
	private void doWaitUI(Node action) {
		int ms = Integer.parseInt(attr(action,"delay"));
		long when = System.currentTimeMillis() + ms;
		getActionQueue().setNextProcessTime(when);
	}

	/**
	 * Pauses the state machine and holds the camera for the same number of ms.
	 */
	private void doHoldUI(Node action) {
		int ms = Integer.parseInt(attr(action,"delay"));
		setNextStateCheck(System.currentTimeMillis() + ms);
		renderer.lookHold(ms);
	}
	
	/**
	 * Runs every element child of the named node in document order and skips whitespace text
	 * nodes. A missing node does nothing.
	 */
	public void renderUIOverlay(TConfig cfg, String eresource) {
		Node enode = cfg.Exists(eresource);
		if (enode != null) {
			Node action = enode.getFirstChild();
			while(action != null) {
				if (action.getNodeName().equals("#text")) {
					action = action.getNextSibling();
					continue;
				}
				// For randelem="true" the child is looked up again by the dotted path
				// eresource.childName, and the node found is run instead.
				boolean rnd = P.StrToBoolean(nvl(attr(action,"randelem"),"false"));
				if (rnd) {
					String re = eresource + "." + action.getNodeName();
					Node raction = cfg.Exists(re);
					renderUICommand(raction,cfg);
				} else {
					renderUICommand(action,cfg);
				}
				action = action.getNextSibling();
			}
			
		}
	}

	
	/**
	 * Handles world events in a fixed order. Built-in events are acted on first: achievements,
	 * input, state changes, kamikaze steps, treasure removal, music and posted input. The actions
	 * configured under resources.events.<name> in the sender's config, or the world's config for
	 * map events, then run unless the node's exclude expression is true.
	 */
	@Override
	public void imEventHandler(imEvent event) {
		imObject sender = event.Sender();
		imObject target = event.Target();

		// achievement_<name> registers <name> with the core; the rest of the processing continues.
		if (event.Name().startsWith("achievement_")) {
			String aname = event.Name().replaceFirst("achievement_", "");
			gamescreen.getCore().registerAchievement(this, aname);
		}

		// Raw input events stop here, before any configured actions.
		if (event.Name().equals("input")) {
			return;
		}
		
		// The search cache is refreshed before the sprite update, and object queries made
		// afterwards see the new states.
		if (event.Name().equals("state_change")) {
			world.getSearchCache().refresh();
		}

		// The sender's sprite is updated to match its state, when it has one.
		if (event.Name().equals("state_change") || event.Name().equals("check_sprite")) {
			if (sender.Resource() != null) {
				imGDXSprite spr = (imGDXSprite)sender.Resource();
				spr.updateSprite();
			}
		}

		if (event.Name().equals("kamikaze_off")) {
			setKamikazeMode(false);
		}

		// Each completed move in kamikaze mode takes one tick off the clock in non-standard modes.
		if (event.Name().equals("move_complete")) {
			if (isKamikazeMode()) {
				if (!world.getMode().equals("standard")) {
					if (world.getClock() > 0) {
						world.setClock(world.getClock()-1);
					}
				}
				// step the critter sleepers
				if (world.getCritterSleepUntil() > System.currentTimeMillis()) {
					
					// Each such move brings the critters' wake-up time 667 ms closer.
					world.setCritterSleepUntil(world.getCritterSleepUntil() - 667);
				}
			}
		}
		
		if (event.Name().equals("treasure_remove")) {
			doTreasureRemove(event);
		}
		
		if (event.Name().equals("music_change")) {
			doMusicChange(event);
		}
		
		if (event.Name().equals("input_posted")) {
			if (event.Message().equals("goto.level")) {
				// Example: entering 7 sets level 6 and goes to VICTORIUS, which makes it 7 in
				// standard mode. Values of 1 or less are ignored.
				int lvl = Integer.parseInt(input.getValue("goto.level"));
				if (lvl > 1) {
					gamescreen.setLevel(lvl-1);
					status = GameStatus.VICTORIUS;
					// will provoke increment of level
				}
			} else if (event.Message().equals("hiscore.player")) {
				// An empty name is replaced with a default before the entry is stored.
				if (input.getValue("hiscore.player").equals("")) {
					input.setValue("hiscore.player","tom");
				}
				if (!input.getValue("hiscore.player").equals("")) {
					lasthi.setPlayer(input.getValue("hiscore.player")); 
					world.getHiscore().addTrimmed(lasthi);
					world.getHiscore().saveToFile();
				}				
				// After a name is entered the game returns to demo play with the gameover overlay
				// chain, as when there is no high score.
				prepareDemo();		
				world.setDemoMode(true);
				loadNewLevel();
				gameInit();
				status = GameStatus.PLAYING;
				setOverlay("gameover");
			}			
		}

		// Events with no sender stop here, since the configured actions need one.
		if (sender == null) return;
		TConfig cfg = sender.Config();
		// Map-origin events read their actions from the world's config instead of the sender's.
		if (event.getOrigin().equals("map")) {
			cfg = world.Config();
		}
		String eresource = "resources.events." + event.Name();
		Node enode = cfg.Exists(eresource);
		if (enode != null) {
			// A non-empty exclude expression is evaluated on the map or the sender, and a true
			// result cancels all the actions.
			String exclude = attr(enode,"exclude");
			if (!exclude.equals("")) {
				boolean result; 
				if (event.getOrigin().equals("map")) {
					result = sender.Map().Eval(exclude); 
				} else {
					result = sender.Eval(exclude);
				}
				if (result) {
					return;
				}
			}
			Node action = enode.getFirstChild();
			while(action != null) {
				if (action.getNodeName().equals("#text")) {
					action = action.getNextSibling();
					continue;
				}
				// Same randelem indirection as renderUIOverlay, with the path rooted at
				// resources.events.<name>.
				boolean rnd = P.StrToBoolean(nvl(attr(action,"randelem"),"false"));
				if (rnd) {
					String re = "resources.events." + event.Name() + "." + action.getNodeName();
					Node raction = cfg.Exists(re);
					handleAction(raction,event,cfg,sender,target);
				} else {
					handleAction(action,event,cfg,sender,target);
				}
				action = action.getNextSibling();
			}
		}
	}
	
	/**
	 * Plays a video soundtrack by file path. The world's music resource is remembered so
	 * handleStateVideo can restore it. With music off the old track still stops and currentMusic
	 * records the file.
	 */
	public void doVideoMusic(String musicFile, float volume) {
		oldMusic = world.Music();
		doMusicStop();			
		currentMusic = musicFile;
		if (!isMusicOn()) {
			return;
		}

		if (!musicFile.equals("")) {
			if (getAmbient() != null) {
				getAmbient().setVolume(getAmbientMusicVolume());
			}
			music = Gdx.audio.newMusic(Gdx.files.internal(musicFile));
			music.setLooping(true);
			music.play();
			music.setVolume(volume);
		}
	}

	
	/**
	 * Resource key of the running ambience, "" once stopped. Ambience plays at AmbientVolume alone
	 * and is lowered to AmbientMusicVolume while music plays; both are set from the node in
	 * doAmbientChange.
	 */
	private Object currentAmbient;
	private Music ambient;
	private float AmbientVolume = 0.05f;
	private float AmbientMusicVolume = 0.025f;
	/**
	 * Swaps the looping ambient track for the one named by musicResource. The node must exist,
	 * since its text is read without a check.
	 */
	private void doAmbientChange(TConfig cfg, String musicResource) {
		Node n = cfg.Exists(musicResource);
		String musicFile = n.getTextContent();
		float vol = (float)P.StrToFloat(nvl(attr(n, "volume"),"0.05"));
		setAmbientVolume(vol);
		// Music-time ambience is half the normal level. Example: volume 0.05 drops to 0.025 while
		// a track plays.
		setAmbientMusicVolume(vol * 0.5f);
		
		doAmbientStop();
		if (!musicFile.equals("")) {
			setAmbient( Gdx.audio.newMusic(Gdx.files.internal(musicFile)) );			
			getAmbient().setLooping(true);
			getAmbient().play();
			getAmbient().setVolume(getAmbientVolume());
			currentAmbient = musicResource;
		}
	}
	
	/**
	 * Starts the track named by a config resource. Nothing happens when music is off or the same
	 * resource is already playing. loop defaults to true and volume to 0.3.
	 */
	void doMusicChange(TConfig cfg, String musicResource) {
		if (!isMusicOn()) {
			return;
		}

		String musicFile = cfg.getContent(musicResource);
		boolean looptrack = P.StrToBoolean(cfg.getAttributeWithDefault(musicResource, "loop", "true"));
		float mvolume = (float)P.StrToFloat(cfg.getAttributeWithDefault(musicResource, "volume", "0.3"));

		// The config is read before this check, but an unchanged resource returns before any audio
		// changes.
		if (currentMusic != null) {
			if (currentMusic.equals(musicResource)) {
				return;
			}
		}

		doMusicStop();			
		if (!musicFile.equals("")) {
			// Ambience is lowered while music plays; doMusicStop restores it.
			if (getAmbient() != null) {
				getAmbient().setVolume(getAmbientMusicVolume());
			}
			music = Gdx.audio.newMusic(Gdx.files.internal(musicFile));						
			music.setLooping(looptrack);
			music.play();
			music.setVolume(mvolume);
			currentMusic = musicResource;
		}
	}

	/**
	 * Stops and releases the ambient track and forgets its key.
	 */
	private void doAmbientStop() {
		currentAmbient = "";
		if (getAmbient() != null) {
			getAmbient().stop();
			getAmbient().dispose();
			setAmbient(null);
		}
	}

	/**
	 * Stops and releases the music track and restores the ambient volume.
	 */
	void doMusicStop() {
		// Clearing the key lets the next doMusicChange play even the resource that was just
		// stopped.
		currentMusic = "";
		if (music != null) {
			music.stop();
			music.dispose();
			music = null;
		}
		if (getAmbient() != null) {
			getAmbient().setVolume(getAmbientVolume());
		}
	}

	/**
	 * Event-driven music change. The resource comes from the first event parameter and is looked
	 * up in the sender's map config. Ambience is lowered even when music is off.
	 */
	private void doMusicChange(imEvent event) {
		if (getAmbient() != null) {
			getAmbient().setVolume(getAmbientMusicVolume());
		}

		if (!isMusicOn()) {
			return;
		}

		String musicResource = event.Params().get(0);
		String musicFile = event.Sender().Map().Config().getContent(musicResource);
		boolean looptrack = P.StrToBoolean(event.Sender().Map().Config().getAttributeWithDefault(musicResource, "loop", "true"));
		float mvolume = (float)P.StrToFloat(event.Sender().Map().Config().getAttributeWithDefault(musicResource, "volume", "0.3"));

		if (currentMusic != null) {
			if (currentMusic.equals(musicResource)) {
				return;
			}
		}
		
		doMusicStop();			
		if (!musicFile.equals("")) {
			if (getAmbient() != null) {
				getAmbient().setVolume(getAmbientMusicVolume());
			}

			music = Gdx.audio.newMusic(Gdx.files.internal(musicFile));						
			music.setLooping(looptrack);
			music.play();
			music.setVolume(mvolume);
			currentMusic = musicResource;
		}
	}
	
	/**
	 * Marks a collected treasure in the generator's modified map text, so the map's cell becomes
	 * '.' and later rebuilds from getModXML omit it.
	 */
	private void doTreasureRemove(imEvent event) {
		LevelGenerator lg = world.getGenerator();
		if (lg != null) {
			String mapdata = lg.ModMapData();
			TStringList sl = new TStringList();
			sl.setText(mapdata);
			imParamArray pp = event.Params();
			// Coordinates are 1-based. Example: parameters "3","2" change the third character of
			// the second line.
			int x = P.StrToInt(pp.get(0));
			int y = P.StrToInt(pp.get(1));
			String mapline = sl.get(y-1);
			StringBuilder aschars = new StringBuilder(mapline);
			aschars.setCharAt(x-1, '.');
			mapline = aschars.toString();
			sl.set(y-1, mapline);
			
			mapdata = sl.Text();
			lg.setModMapData(mapdata);
		}		
	}

	/**
	 * Returns "" for a missing attribute, and nvl treats "" the same as no value.
	 */
	private String attr(Node node,String attrname) {
		Node aNode = node.getAttributes().getNamedItem(attrname);
		if (aNode == null) {
			return "";
		}
		return aNode.getNodeValue();
	}

	
	/**
	 * Wait actions set the queue's timer at once; every other action is queued. The queue is then
	 * drained as far as its timer allows, so actions after a wait hold until it expires.
	 */
	private void handleAction(Node action, imEvent event, TConfig cfg, imObject sender, imObject target) {
		String type = attr(action, "type");
		if (type.equals("wait")) {
			doWaitUI(action);
		} else {
			imEventAction ea = new imEventAction(action,event,cfg,sender,target);
			getActionQueue().add(ea);
		} 
		processActionQueue();		
	}
	
	/**
	 * Hands each ready action to its own execute with this controller, until the queue reports
	 * that it cannot go on.
	 */
	public void processActionQueue() {
		while(getActionQueue().canProcess()) {
			imEventAction ea = getActionQueue().remove();
			if (ea != null) {
				ea.execute(this);
			}
		}		
	}
	
	/**
	 * Carries out one queued event action with its sender and target. Text actions are skipped in
	 * demo mode. Unknown types are ignored.
	 */
	public void handleActionQueued(Node action, imEvent event, TConfig cfg, imObject sender, imObject target) {
		String type = attr(action, "type");
		if (type.equals("sound")) {				
			doSound(action,cfg,sender,target);
		} else if (type.equals("animation")) {
			doAnimation(action,cfg);				
		} else if (type.equals("fade")) {
			doFade(action);				
		} else if (type.equals("wait")) {
			doWaitUI(action);
		} else if (type.equals("sprite_state") || type.equals("set_state")) {
			doUpdateSpriteState(action,sender);
		} else if (type.equals("sprite_overlay")) {
			doSpriteOverlay(action,sender);
		} else if (type.equals("composite_overlay")) {
			doCompositeOverlay(action,sender);
		} else if (type.equals("varchange")) {
			doVarChange(action,sender);
		} else if (type.equals("text_set") && !world.isDemoMode()) {
			doTextSet(action,event,sender,renderer.getUi());
		} else if (type.equals("text_update") && !world.isDemoMode()) {
			doTextUpdate(action,event,sender,renderer.getUi());
		} else if (type.equals("text_remove") && !world.isDemoMode()) {
			doTextRemove(action,renderer.getUi());
		} else if (type.equals("text_clear") && !world.isDemoMode()) {
			doTextClear(renderer.getUi());
		} else if (type.equals("utext_set") && !world.isDemoMode()) {
			doTextSet(action,event,sender,renderer.getUi_lower());
		} else if (type.equals("utext_update") && !world.isDemoMode()) {
			doTextUpdate(action,event,sender,renderer.getUi_lower());
		} else if (type.equals("utext_remove") && !world.isDemoMode()) {
			doTextRemove(action,renderer.getUi_lower());
		} else if (type.equals("utext_clear") && !world.isDemoMode()) {
			doTextClear(renderer.getUi_lower());
		} else if (type.equals("sprite_set")) {
			doGraphic(action,cfg);
		} else if (type.equals("focus")) {
			float zoom = Float.parseFloat(nvl(attr(action,"zoom"), "2"));
			float x = Float.parseFloat(nvl(attr(action, "x"), Float.toString(sender.X())));
			float y = Float.parseFloat(nvl(attr(action, "y"), Float.toString(-sender.Y())));
			Vector2 pos = new Vector2(x,y);
			renderer.lookAtFluid(sender);	
		} else if (type.equals("unfocus")) {
			renderer.lookStandard();
		} else if (type.equals("hold")) {
			doHoldUI(action);
		} else if (type.equals("look")) {
			float x = Float.parseFloat(nvl(attr(action, "x"), Float.toString(sender.X())));
			float y = Float.parseFloat(nvl(attr(action, "y"), Float.toString(-sender.Y())));
			Vector2 pos = new Vector2(x,y);
			renderer.lookAtFluid(pos);
		} else if (type.equals("blink")) {
			doBlink(action,sender);
		} else if (type.equals("tint")) {
			doTint(action,sender);
		} else if (type.equals("pause")) {
			doPause(action,sender);
		} else if (type.equals("stop_music")) {
			doMusicStop();
		}
	}

	/**
	 * Sets a timed fade. Without a delay attribute nothing changes, whatever the increment says.
	 */
	private void doFade(Node action) {
		float target = (float) P.StrToFloat(nvl(attr(action, "target"), "0f"));
		float increment = (float) P.StrToFloat(nvl(attr(action, "increment"), "0f"));
		long delay = P.StrToInt(nvl(attr(action, "delay"), "-1"));
		
		// specifying delay always takes precedence over increment.
		
		if (delay != -1) {
			// The distance to cover is spread evenly over the frames in the delay. Example at 30
			// FPS: level 1 to target 0 over 500 ms is 15 frames, about 0.067 per frame.
			float diff = Math.abs( renderer.getFadeLevel() - target );
			long frames = (long)((delay / 1000.0f) * GameScreen.FPS);
			diff /= frames;
			
			renderer.setFadeTarget(target);
			renderer.setFadeIncrement(diff);
		}
	}

	/**
	 * Places a config sprite on the UI using an 800×450 design grid. The id defaults to resource
	 * plus a random UUID, so repeats add layers instead of replacing one.
	 */
	private void doSpriteSet(Node action,TConfig cfg) {
		String resource = attr(action, "resource");
		String id = nvl(attr(action, "id"), resource + UUID.randomUUID().toString());

		long expiry = Long.parseLong(nvl(attr(action, "expiry"), "0"));
		long delay = Long.parseLong(nvl(attr(action, "delay"), "0"));
		
		float x = Float.parseFloat(nvl(attr(action, "x"), "0"));
		float y = Float.parseFloat(nvl(attr(action, "y"), "0"));
		float w = Float.parseFloat(nvl(attr(action, "w"), "1"));
		float h = Float.parseFloat(nvl(attr(action, "h"), "1"));
		
		// Design coordinates scale to camera units, so x = 400 becomes CAMERA_WIDTH/2.
		float nw = w/800*JunkyardRenderer.CAMERA_WIDTH;
		float nh = h/450*JunkyardRenderer.CAMERA_HEIGHT; 		
		float nx = x/800*JunkyardRenderer.CAMERA_WIDTH;
		// Design y counts down from the top while camera y counts up, so the value is flipped.
		// Example: y = 0 gives the full camera height.
		float ny = (450-y)/450*JunkyardRenderer.CAMERA_HEIGHT;
		
		// Lowering by the height makes (x, y) the sprite's top-left corner.
		ny -= nh;

		imGDXSprite spr = new imGDXSprite(cfg, resource, 0,0,nw,nh);
		spr.setInterval_ms(delay);
		spr.expiry_ms = expiry;
		spr.visible = true;
				
		imLayerStack l = new imLayerStack();
		l.setTag(id);
		l.setSprite(nx, ny, spr, expiry);
		l.setXOffset(1);
		l.setYOffset(0.5f);
		L.d("Adding UI layer " + id + " at x = " + nx + ", y = " + ny);
		renderer.getUi().put(id,l);		
	}
	
	/**
	 * Plays a frame-sequence video described by the config node the action names. The action queue
	 * waits for the whole video.
	 */
	private void doAnimation(Node action, TConfig cfg) {
		String resource = attr(action, "resource");
	
		Node n = cfg.Exists(resource);
		if (n == null) {
			return;
		}

		String base = attr(n,"base");
		String path = nvl(attr(n,"path"), "sprites/animation");
		String ext = nvl(attr(n,"ext"), "jpg");
		int fps = Integer.parseInt(nvl(attr(n,"fps"), "8"));
		int frames = Integer.parseInt(nvl(attr(n,"frames"), "0"));
		String music = nvl(attr(n,"music"),"");
		String audio = nvl(attr(n,"audio"),"");
		// A music track takes the place of the audio track.
		if (music.length() > 0) audio = "";
		float volume = (float)P.StrToFloat(nvl(attr(n,"volume"), "0.3"));

		if (base == null) return;
		// A node with no frames plays nothing.
		if (frames <= 0) return;

		// Remembered so handleStateVideo can switch back afterwards.
		oldMusic = world.Music();
		renderer.startVideo(path, base, ext, frames, fps, audio, music, volume,status);
		
		// Example: 40 frames at the default 8 fps is 125 ms per frame, so the queue waits 5000 ms.
		long msPerFrame = 1000 / fps;
			
		long ms = msPerFrame * frames;			
		getActionQueue().setNextProcessTime(System.currentTimeMillis()+ms);
	}
	
	/**
	 * Like a plain sprite placement, with an optional align attribute. With alignment the layer
	 * positions itself and nx/ny are only logged.
	 */
	private void doGraphic(Node action,TConfig cfg) {
		String resource = attr(action, "resource");
		String id = nvl(attr(action, "id"), resource + UUID.randomUUID().toString());

		long expiry = Long.parseLong(nvl(attr(action, "expiry"), "0"));
		long delay = Long.parseLong(nvl(attr(action, "delay"), "0"));
		
		float x = Float.parseFloat(nvl(attr(action, "x"), "0"));
		float y = Float.parseFloat(nvl(attr(action, "y"), "0"));
		float w = Float.parseFloat(nvl(attr(action, "w"), "1"));
		float h = Float.parseFloat(nvl(attr(action, "h"), "1"));
		
		// A missing or unknown align gives None, which means absolute design coordinates.
		imLayerStack.Align align = textToAlign(attr(action, "align"));
		
		float nw = w/800*JunkyardRenderer.CAMERA_WIDTH;
		float nh = h/450*JunkyardRenderer.CAMERA_HEIGHT; 		
		float nx = x/800*JunkyardRenderer.CAMERA_WIDTH;
		float ny = (450-y)/450*JunkyardRenderer.CAMERA_HEIGHT;
		
		ny -= nh;

		imGDXSprite spr = new imGDXSprite(cfg, resource, 0,0,nw,nh);
		spr.setInterval_ms(delay);
		spr.expiry_ms = expiry;
		spr.visible = true;
				
		imLayerStack l = new imLayerStack();

		if (align == imLayerStack.Align.None) {
			l.setTag(id);
			l.setSprite(nx, ny, spr, expiry);
			l.setXOffset(1);
			l.setYOffset(0.5f);
			L.d("Adding UI layer " + id + " at x = " + nx + ", y = " + ny);
		} else {
			l.setTag(id);
			l.setSprite(align, spr, expiry);
			l.setXOffset(1);
			l.setYOffset(0.5f);
			L.d("Adding UI layer " + id + " at x = " + nx + ", y = " + ny);
		}
		renderer.getUi().put(id,l);		
	}
	
	/**
	 * Removes every layer from the given UI layer set.
	 */
	void doTextClear(imUIParts ui) {
		ui.clear();
	}

	
	/**
	 * The GAMEOVER handler runs at the next state check.
	 */
	private void doGameOver(Node action) {
		status = GameStatus.GAMEOVER;
	}
	
	/**
	 * Starts a new game at level 1 with the difficulty in the level attribute, "hard" by default.
	 * Bonus piles are reset and the level is generated and loaded. CHECKPRESCREEN then shows the
	 * prescreen or loads the level.
	 */
	private void doRestartGame(Node action) {
		String id = nvl(attr(action,"level"), "hard");
		world.setDifficulty(id);

		status = GameStatus.CHECKPRESCREEN;
		world.getGenerator().setBonusPiles(0);
		gamescreen.setLevel(1);
		world.getGenerator().GenerateGame(gamescreen.getLevel(), world.getLevelOffset());
		world.Load(world.getGenerator().getModXML());
		renderer.refreshBackdrops();
	}
	
	/**
	 * Removes one layer by id, or clears the whole set when the action has no id.
	 */
	private void doTextRemove(Node action,imUIParts ui) {
		String id = attr(action,"id");
		if (!id.equals("")) {
			imLayerStack l = ui.get(id);
			if (l != null) {
				// Removal holds the layer set's lock.
				synchronized (ui) {
					ui.remove(id);
				}
			}
		} else {
			doTextClear(ui);
		}
	}
	
	/**
	 * Replaces the text of an existing layer after substituting the placeholders. With no id a
	 * fresh UUID is used, which matches no layer, so nothing changes.
	 */
	private void doTextUpdate(Node action, imEvent event, imObject sender, imUIParts ui) {
		String message = attr(action, "message");
		// @scorelist is replaced before @score. The other order would replace its @score prefix
		// and leave "list" behind.
		if (P.Pos("@scorelist", message)> -1) {
			message = message.replaceAll("@scorelist", world.getScoreList());
		}
		if (P.Pos("@score", message)> -1) {
			message = message.replaceAll("@score", world.Query("score"));
		}
		if (P.Pos("@lives", message)> -1) {
			message = message.replaceAll("@lives", world.Query("lives"));
		}
		// Level numbers only have meaning in standard mode, so other modes drop the placeholder.
		if (P.Pos("@level", message)> -1) {
			if (world.getMode().equals("standard")) {
				message = message.replaceAll("@level", Integer.toString(gamescreen.getLevel()));
			} else {
				message = message.replaceAll("@level", "");
			}
		}
		if (P.Pos("@timeleft", message)> -1) {
			message = message.replaceAll("@timeleft", world.Query("timeleft"));
		}
		if (P.Pos("@award", message)> -1) {
			message = message.replaceAll("@award", Integer.toString(tokensAwarded));
		}
		if (P.Pos("@foodpoints", message)> -1) {
			message = message.replaceAll("@foodpoints", Integer.toString(world.getStageFoodCollected()));
		}
		if (P.Pos("@trashpoints", message)> -1) {
			message = message.replaceAll("@trashpoints", Integer.toString(world.getStagePilePoints()));
		}
		if (P.Pos("@lifepoints", message)> -1) {
			message = message.replaceAll("@lifepoints", Integer.toString(world.getStageLivesLost()));
		}
		if (P.Pos("@credit", message)> -1) {
			message = message.replaceAll("@credit", Integer.toString(world.getPowerupCredit()));
		}
		if (P.Pos("@proximity.name", message)> -1) {
			String name = "thingy";
			if (sender != null) {
				name = sender.Query("proximity.name");
			}
			message = message.replaceAll("@proximity.name", name);
		}
		// @br becomes a line break.
		while (P.Pos("@br",message) > -1) {
			message = message.replaceAll("@br", "\n");
		}
		
		// Remaining tokens are expanded by the sender's map for map events or by the sender for
		// object events.
		if (event != null && sender != null) {
			if (event.getOrigin().equals("map")) {
				message = sender.Map().PreParse(message);
			} else if (event.getOrigin().equals("object")) {
				message = sender.PreParse(message);
			}
		}
		
		String id = nvl(attr(action, "id"), UUID.randomUUID().toString());
		imLayerStack l = ui.get(id);
		if (l != null) {
			l.setText(message);
		}	
	}

	/**
	 * Builds a new text layer after the same placeholder substitution as doTextUpdate. The size
	 * attribute is required and halved, so size 2 draws at 1.
	 */
	private void doTextSet(Node action, imEvent event, imObject sender, imUIParts ui) {
		String message = attr(action, "message");
		if (P.Pos("@scorelist", message)> -1) {
			message = message.replaceAll("@scorelist", world.getScoreList());
		}
		if (P.Pos("@score", message)> -1) {
			message = message.replaceAll("@score", world.Query("score"));
		}
		if (P.Pos("@lives", message)> -1) {
			message = message.replaceAll("@lives", world.Query("lives"));
		}
		if (P.Pos("@level", message)> -1) {
			if (world.getMode().equals("standard")) {
				message = message.replaceAll("@level", Integer.toString(gamescreen.getLevel()));
			} else {
				message = message.replaceAll("@level", "");
			}
		}
		if (P.Pos("@timeleft", message)> -1) {
			message = message.replaceAll("@timeleft", world.Query("timeleft"));
		}
		if (P.Pos("@award", message)> -1) {
			message = message.replaceAll("@award", Integer.toString(tokensAwarded));
		}
		if (P.Pos("@foodpoints", message)> -1) {
			message = message.replaceAll("@foodpoints", Integer.toString(world.getStageFoodCollected()));
		}
		if (P.Pos("@trashpoints", message)> -1) {
			message = message.replaceAll("@trashpoints", Integer.toString(world.getStagePilePoints()));
		}
		if (P.Pos("@lifepoints", message)> -1) {
			message = message.replaceAll("@lifepoints", Integer.toString(world.getStageLivesLost()));
		}
		if (P.Pos("@credit", message)> -1) {
			message = message.replaceAll("@credit", Integer.toString(world.getPowerupCredit()));
		}
		if (P.Pos("@proximity.name", message)> -1) {
			String name = "thingy";
			if (sender != null) {
				name = sender.Query("proximity.name");
			}
			message = message.replaceAll("@proximity.name", name);
		}
		
		while (P.Pos("@br",message) > -1) {
			message = message.replaceAll("@br", "\n");
		}
		

		if (event != null && sender != null) {
			if (event.getOrigin().equals("map")) {
				message = sender.Map().PreParse(message);
			} else if (event.getOrigin().equals("object")) {
				message = sender.PreParse(message);
			}
		}

		String id = nvl(attr(action, "id"), UUID.randomUUID().toString());
		imLayerStack.Align align = textToAlign(attr(action, "align"));
		float size = 0.5f * Float.parseFloat(attr(action,"size"));
		float x = Float.parseFloat(nvl(attr(action, "x"), "0"));
		float y = Float.parseFloat(nvl(attr(action, "y"), "0"));
		long expiry = Long.parseLong(nvl(attr(action, "expiry"), "0"));
		long blink = Long.parseLong(nvl(attr(action, "blink"), "0"));
		float kerning = Float.parseFloat(nvl(attr(action, "kerning"), "0.5"));

		float opacity = Float.parseFloat(nvl(attr(action, "opacity"), "1.0"));
		
		boolean wobble = P.StrToBoolean(nvl(attr(action, "wobble"), "true"));
		
		// Wobble is switched off at 15 FPS or below.
		if (GameScreen.FPS <= 15) wobble = false;
		
		imLayerStack l = new imLayerStack();
		l.setOpacity(opacity);
		// Without alignment the text goes at the absolute x and y attributes.
		if (align == imLayerStack.Align.None) {
			l.setText(renderer.getFont(), x, y, size, size, kerning, message, expiry, wobble);
		} else {
			l.setText(renderer.getFont(), align, size, size, kerning, message, expiry, wobble);
		}
		l.setBlink(blink);		
		l.setTag(id);
		l.setXOffset(1);
		l.setYOffset(0.5f);
		
		// A new id is always added, and any other existing id is replaced.
		imLayerStack old = ui.get(id);
		if (old == null) {
			ui.put(id, l);			
		} else {
			// The "timeleft" layer is replaced only when its old text is empty or differs, so an
			// unchanged countdown keeps its existing layer.
			if (!id.equals("timeleft")) {
				ui.put(id, l);
			} else {
				if (old.getText().equals("")) {
					ui.put(id, l);
				} else {
					if (!old.getText().equals(message)) {
						ui.put(id, l);
					}
				}				
			}
		}
	}

	/**
	 * Sets a variable on the sender. UI-triggered actions have no sender and change nothing.
	 */
	private void doVarChange(Node action, imObject sender) {
		if (sender == null) return;
		
		String variable = attr(action, "variable");
		String value = attr(action, "value");
		sender.SetValue(variable, value);
	}
	
	
	/**
	 * Shows an animated overlay on the sender, plus one more for each child element, all at the
	 * sender's sprite position with its bounds and facing.
	 */
	private void doCompositeOverlay(Node action, imObject sender) {
		// The overlay is placed on the sender, so without one (a UI overlay) nothing is shown.
		if (sender == null) return;
		String resource = attr(action, "resource");
				

		// frames and delay are required. The overlay lives delay × frames ms, so 8 frames of 100
		// ms last 800 ms.
		long frames = Long.parseLong(attr(action, "frames"));
		long delay = Long.parseLong(attr(action, "delay"));
		boolean once = P.StrToBoolean(nvl(attr(action,"once"),"false"));
		imGDXSprite spr = new imGDXSprite(null, "NSEW","sprites","noexit",
				 "png",1,false, true, false, false, once);

		spr.loadFromResource(sender.Config(), resource);
		spr.expiry_ms = delay * frames;
		spr.created_ms = System.currentTimeMillis();
		spr.Orientation = sender.Orientation();

		spr.position.x = ((imGDXSprite)sender.Resource()).position.x;
		spr.position.y = ((imGDXSprite)sender.Resource()).position.y;
		L.d("Overlay x = "+ spr.position.x + ", y = "+spr.position.y);		
		spr.bounds = ((imGDXSprite)sender.Resource()).bounds;
		spr.visible = true;
		spr.setInterval_ms(delay);
		// Keyed by base name, frame count and position, so the same overlay at the same spot
		// replaces the earlier one instead of stacking.
		String sprkey = spr.base +""+Integer.toHexString(spr.frameCount)+"x"+Float.toHexString(spr.position.x) + "y"+Float.toHexString(spr.position.y); 
		synchronized(renderer.overlays) {
			renderer.overlays.put(sprkey, spr);
		}		
		
		// Each child adds a layer from its resource. from="collision" reads it from the collided
		// object's config when there is one.
		Node c = action.getFirstChild();
		while(c != null) {
			if (c.getNodeName().equals("#text")) {
				c = c.getNextSibling();
				continue;
			}
			String muxresource = attr(c, "resource");
			String from = attr(c,"from");
			
			TConfig cfg1 = sender.Config();
			if (from.equals("collision") && sender.getCollision() != null) {
				cfg1 = sender.getCollision().Config();
			}
	
			imGDXSprite spr1 = new imGDXSprite(null, "NSEW","sprites","noexit",
					 "png",1,false, true, false, false, once);
	
			spr1.loadFromResource(cfg1, muxresource);
			spr1.expiry_ms = delay * frames;
			spr1.created_ms = System.currentTimeMillis();
			spr1.Orientation = sender.Orientation();
	
			spr1.position.x = ((imGDXSprite)sender.Resource()).position.x;
			spr1.position.y = ((imGDXSprite)sender.Resource()).position.y;
	
			spr1.bounds = ((imGDXSprite)sender.Resource()).bounds;
			spr1.visible = true;
			spr1.setInterval_ms(delay);
			String sprkey1 = spr1.base +""+Integer.toHexString(spr1.frameCount)+"x"+Float.toHexString(spr1.position.x) + "y"+Float.toHexString(spr1.position.y); 
			synchronized(renderer.overlays) {
				renderer.overlays.put(sprkey1, spr1);
			}
			c = c.getNextSibling();
		}
		
	}
	
	/**
	 * Shows one animated overlay on the sender. It can follow the sender at an offset of (ox, oy),
	 * and its lifetime is delay × frames ms.
	 */
	private void doSpriteOverlay(Node action, imObject sender) {
		// The overlay is placed on the sender, so without one (a UI overlay) nothing is shown.
		if (sender == null) return;
		String resource = attr(action, "resource");

		long frames = Long.parseLong(attr(action, "frames"));
		long delay = Long.parseLong(attr(action, "delay"));
		long ox = Long.parseLong(nvl(attr(action, "ox"), "0"));
		long oy = Long.parseLong(nvl(attr(action, "oy"), "0"));
		boolean once = P.StrToBoolean(nvl(attr(action,"once"),"false"));
        
		imGDXSprite spr = new imGDXSprite(null, "NSEW","sprites","noexit",
				 "png",1,false, true, false, false, once);

		spr.loadFromResource(sender.Config(), resource);
		spr.expiry_ms = delay * frames;
		spr.created_ms = System.currentTimeMillis();
		spr.Orientation = sender.Orientation();
		
		boolean follow = P.StrToBoolean(nvl(attr(action,"follow"),"false"));
		spr.setFollow(follow);
		spr.setFollowX(ox);
		spr.setFollowY(oy);
		spr.setFollowTarget(sender);

		String o = attr(action,"orientation");
		// collision.facing turns the overlay to face the collided object: E becomes W, W becomes
		// E, S becomes N and N becomes S. The sender must have a collision.
		if (o.equals("collision.facing")) {
			imObject c = sender.getCollision();
			switch(c.Orientation()) {
				case 'E': spr.setOrientation('W');break;
				case 'W': spr.setOrientation('E');break;
				case 'S': spr.setOrientation('N');break;
				case 'N':
					spr.setOrientation('S');
					break;
			}
		}
		
		spr.position.x = ((imGDXSprite)sender.Resource()).position.x;
		spr.position.y = ((imGDXSprite)sender.Resource()).position.y;
		L.d("Overlay x = "+ spr.position.x + ", y = "+spr.position.y);		
		spr.bounds = ((imGDXSprite)sender.Resource()).bounds;
		spr.visible = true;
		spr.setInterval_ms(delay);
		// Same key scheme as the composite overlay, so a repeat at the same place replaces it.
		String sprkey = spr.base +""+Integer.toHexString(spr.frameCount)+"x"+Float.toHexString(spr.position.x) + "y"+Float.toHexString(spr.position.y); 
		synchronized(renderer.overlays) {
			renderer.overlays.put(sprkey, spr);
		}
	}
	
	/**
	 * Shows or hides the sender's sprite. off/no/false hide it and on/yes/true show it, in any
	 * case; other values leave it as it is.
	 */
	private void doUpdateSpriteState(Node action, imObject sender) {
		String visible = attr(action,"visible").toLowerCase();
		imGDXSprite spr = (imGDXSprite)sender.Resource();
		if (visible.equals("off") || visible.equals("no") || visible.equals("false")) {
			spr.visible = false;
			return;
		}
		if (visible.equals("on") || visible.equals("yes") || visible.equals("true")) {
			spr.visible = true;
			return;
		}
	}
	
	/**
	 * Pauses the sender for the expiry value, which is required.
	 */
	private void doPause(Node action, imObject sender) {
		int delay = Integer.parseInt(attr(action,"expiry"));
		if (sender != null) {
			sender.pause(delay);
		}
	}

	/**
	 * Makes the sender blink for the expiry value, which is required.
	 */
	private void doBlink(Node action, imObject sender) {
		int delay = Integer.parseInt(attr(action,"expiry"));
		if (sender != null) {
			sender.blink(delay);
		}
	}
	
	/**
	 * Tints the sender or the objects at its destination for the expiry period, optionally
	 * blinking. Each colour channel defaults to 1.0.
	 */
	private void doTint(Node action, imObject sender) {
		long delay = Integer.parseInt(attr(action,"expiry"));
		long blink = Integer.parseInt(nvl(attr(action,"blink"),"0"));
		float r = Float.parseFloat(nvl(attr(action, "r"), "1.0"));
		float g = Float.parseFloat(nvl(attr(action, "g"), "1.0"));
		float b = Float.parseFloat(nvl(attr(action, "b"), "1.0"));
		float a = Float.parseFloat(nvl(attr(action, "a"), "1.0"));
		String dest = nvl(attr(action, "target"), "sender");
		
		if (dest.equals("sender") && sender != null) {
			sender.tint(delay,blink,new Color(r,g,b,a));
		} 
		// At the destination, objects in state=normal are tinted. If there are none, the exit
		// objects there are tinted instead.
		if (dest.equals("destination") && sender != null) {
			imObjectArray arr = sender.Map().ObjectsAtPosition(sender.Destination().X(), sender.Destination().Y(),"state=normal", null);
			if (arr.size() == 0) {
				arr = sender.Map().ObjectsAtPosition(sender.Destination().X(), sender.Destination().Y(),"behaviour=exit", null);
			}
			for(imObject o : arr) {
				o.tint(delay, blink, new Color(r,g,b,a));
			}
		}
		
	}

	/**
	 * Plays the sound that a config resource names. Indexed sounds add a hit count to the resource
	 * name.
	 */
	private void doSound(Node action,TConfig cfg,imObject sender,imObject target) {
		String resource = attr(action,"resource");
		String indexed = nvl(attr(action,"indexed"), "no");
		String index = attr(action,"index");
		long block = P.StrToLong(nvl(attr(action,"block"),"-1"));
		// The suffix is P.Round of the sender's hit count, or of the target's when index is
		// target.hitcount.
		if (!indexed.equals("no")) {
			if (index.equals("hitcount")) {
				resource += P.Round(sender.HitCount());
			} else if (index.equals("target.hitcount") && target != null) {
				resource += P.Round(target.HitCount());				
			}
			L.d("======= SOUND: "+resource);
		}
		// A resource with no file is silent.
		String audiofile = cfg.getContentWithDefault(resource, "");
		if (!audiofile.equals("")) {
			// The core decides, using the block value (default -1), whether the sound may play
			// now.
			if (gamescreen.getCore().isSoundAvailable(audiofile, block)) {
				gamescreen.getCore().play( audiofile );				
			}
		}
	}

	/**
	 * Treats null and "" alike as missing and returns def.
	 */
	public String nvl(String value, String def) {
		if (value == null) return def;
		if (value.equals("")) return def;
		return value;
	}
	
	/**
	 * Maps an align name, case-insensitively, to an Align value. Empty or unknown names give None,
	 * which callers take as absolute positioning.
	 */
	public imLayerStack.Align textToAlign(String s) {
		imLayerStack.Align a = imLayerStack.Align.None;
		s = s.toLowerCase();
		if (s.equals("top")) a = imLayerStack.Align.Top;
		else if (s.equals("topleft")) a = imLayerStack.Align.TopLeft;
		else if (s.equals("topright")) a = imLayerStack.Align.TopRight;
		else if (s.equals("bottom")) a = imLayerStack.Align.Bottom;
		else if (s.equals("bottomleft")) a = imLayerStack.Align.BottomLeft;
		else if (s.equals("bottomright")) a = imLayerStack.Align.BottomRight;
		else if (s.equals("left")) a = imLayerStack.Align.Left;
		else if (s.equals("right")) a = imLayerStack.Align.Right;
		else if (s.equals("center")) a = imLayerStack.Align.Center;
		return a;	
	}
	
	public imGDXMap getWorld() {
		return world;
	}

	public void setWorld(imGDXMap world) {
		this.world = world;
	}

	public GameScreen getGamescreen() {
		return gamescreen;
	}

	public void setGamescreen(GameScreen gamescreen) {
		this.gamescreen = gamescreen;
	}

	public JunkyardRenderer getRenderer() {
		return renderer;
	}

	public void setRenderer(JunkyardRenderer renderer) {
		this.renderer = renderer;
	}

	/**
	 * Uses the game screen's demo flag. Several other paths check world.isDemoMode() instead.
	 */
	public boolean isDemoMode() {
		return getGamescreen().isDemoMode();
	}
	
	public long getNextStateCheck() {
		return nextStateCheck;
	}

	public void setNextStateCheck(long nextStateCheck) {
		this.nextStateCheck = nextStateCheck;
	}

	public boolean isMusicOn() {
		return musicOn;
	}

	/**
	 * Starts the world's current music or stops it, then stores the choice under music.enabled,
	 * where the constructor reads it next time.
	 */
	public void setMusicOn(boolean musicOn) {
		this.musicOn = musicOn;
		
		// After a stop currentMusic is "", so switching on always restarts the track.
		if (this.musicOn) {
			doMusicChange(world.Config(), world.Music());
		} else {
			doMusicStop();
		}
		
		if (isMusicOn()) {
			world.setUserVar("music.enabled", "true");
		} else {
			world.setUserVar("music.enabled", "false");
		}
	}

	/**
	 * Drops every sprite overlay held by the renderer.
	 */
	public void dumpOverlays() {
		renderer.overlays.clear();
	}

	public void toggleMusic() {
		setMusicOn(!isMusicOn());
	}

	/**
	 * Stops music here and every sound the core is playing.
	 */
	public void stopAllSounds() {
		doMusicStop();
		getGamescreen().getCore().stopAllSounds();
	}

	public imEventActionQueue getActionQueue() {
		return actionQueue;
	}

	public void setActionQueue(imEventActionQueue actionQueue) {
		this.actionQueue = actionQueue;
	}

	/**
	 * Same effect as setKamikazeMode.
	 */
	public void setKamikaze(boolean b) {
		kamikazeMode = b;		
	}

	public boolean isKamikazeMode() {
		return kamikazeMode;
	}

	public void setKamikazeMode(boolean kamikazeMode) {
		this.kamikazeMode = kamikazeMode;
	}

	/**
	 * Music handle of the running ambient track, or null when none is playing.
	 */
	public Music getAmbient() {
		return ambient;
	}

	public void setAmbient(Music ambient) {
		this.ambient = ambient;
	}

	public float getAmbientMusicVolume() {
		return AmbientMusicVolume;
	}

	public void setAmbientMusicVolume(float ambientMusicVolume) {
		AmbientMusicVolume = ambientMusicVolume;
	}

	public float getAmbientVolume() {
		return AmbientVolume;
	}

	public void setAmbientVolume(float ambientVolume) {
		AmbientVolume = ambientVolume;
	}

	/**
	 * Share of the asset list already validated, as a whole percentage. Example: 3 of 12 checked
	 * gives 25.
	 */
	public int getAssetCheckPercent() {
		return P.Trunc(100 * ( (double)assetIndex / (double)assetList.length));
	}

}
