package co.ellazo.junkyard;

import co.ellazo.junkyardtom.JunkyardTom;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.Vector2;

/**
 * Represents the game screen.
 */
public class GameScreen implements Screen, InputProcessor {

	// Refresh rate while playing.
	public static float FPS = 16;

	// World and renderer. 2D.
	private imGDXMap world;
	/**
	 * Created in show(); render(), input handlers and updateFPS() all dereference these, so show()
	 * must run before any of them.
	 */
	private JunkyardRenderer renderer;
	private JunkyardController controller;

	// Current game level.
	private int level = 1;

	// Main game object.
	private JunkyardTom core;

	// Tracks whether we are currently dragging the map or not.
	private boolean dragging = false;

	// Start of a drag operation
	private Vector2 dragStart = new Vector2();

	// End of a drag operation, i.e., where it ends
	private Vector2 dragEnd = new Vector2();

	// Tracks how much we have dragged around in a certain direction during a drag operation.
	// Cumulative.
	// We typically start this at 0 and accrue as we track mouse or finger movement.
	private float cumulativeDrag = 0;

	// Tracks how many game loop frames we have passed through.
	// Useful when alternating artwork, etc..
	private long frameCount = 0;

	// Tracks how much time (in ms) it takes to do each redraw.
	// This is used in case the game drops below our desired frame rate, due to high load,
	// since we adaptively adjust FPS based on current load.
	private long lastRedrawMS = 100;

	// Are we adapting the frame rate to the measured redraw time?
	private boolean useAltRate = true;

	// This will track the last time we changed pan amount during a drag.
	private long lastDragChange;

	// This will indicate if an ACTUAL touch UP occurred rather than the implied one we generate
	// when the user holds down a finger for longer than TURBOTIME ms.
	private boolean ignoreTouchUp = false;

	// This will track the last place we clicked during a drag operation.
	private Vector2 lastDragClick;

	// Last location of dragging finger.
	private int lastDragX;
	private int lastDragY;

	/*
	 * This defines a time threshold (in ms) after which point we assume that the user is "turbo scrolling" or
	 * "kamikazing" a zombie to his possible doom. We assume that if they held down a finger for longer than
	 * this value, that they want to treat this action essentially as a touchUp event that can possibly end a
	 * level or cause a zombie to eaten up.
	 */
	private static final int TURBOTIME = 500;

	private boolean testMode = false;

	public GameScreen(JunkyardTom junkyardTom) {

		// Initialize our core.
		this.core = junkyardTom;
	}

	@Override
	public void show() {
		
		LevelGenerator generator = new LevelGenerator();
		// The demo level is generated before the map loads its XML, because Load() reads the
		// generator's output.
		generator.GenerateDemo(level, 0);
		world = new imGDXMap();
		world.setDemoMode(true);
		world.setGenerator(generator);
		world.Load(generator.getModXML());
		renderer = new JunkyardRenderer(world, false);
		// The controller needs the world, this screen and the renderer, so it is built last and
		// only then registered as the world's event receiver.
		setController(new JunkyardController(world, this, renderer));
		world.setEventReceiver(controller);

		// Initially, handle escapes within our loop rather than device.
		Gdx.input.setCatchBackKey(true);

		// Set our input processor as the game screen itself.
		Gdx.input.setInputProcessor(this);
		
		// Stop any background music that might be playing.
		controller.doMusicStop();
		// Runs after the music stop so the overlay is chosen once demo mode and the controller are
		// set up.
		controller.checkDemoOverlay();
		
		
		// Set up a fresh session.
		world.setSessionVars(new OGDLDocument());
		
		// Init asset check tracking.
		controller.initAssetCheck();
		
	}

	/*
	 * 
	 * FPS is clamped to the range of 4 to 25 (16 on Android).
	 * This way we have a consistent time offset.
	 * 
	 */
	public void updateFPS(float fps) {
		
		// Example: 40 fps is clamped to 25, or 16 on Android, and 2 fps is raised to 4.
		float upper = 25;
		
		if (Gdx.app.getType() == Application.ApplicationType.Android) {
			upper = 16;
		}
		
		if (fps > upper) {
			fps = upper;
		}
		if (fps < 4) {
			fps = 4;
		}
		FPS = fps;
		// Reached through the controller, so this throws if called before show() sets one.
		if (controller.world != null) {
		  controller.world.setActualFPS(fps);
		}
	}

	@Override
	public void render(float delta) {

		// Set current level.
		world.setLevel(Integer.toString(this.getLevel()));

		// Pads each frame to 1/FPS seconds. Example: FPS 16 gives 0.0625 s; with delta 0.02 s it
		// sleeps 42 ms, the cast dropping the fraction. An interrupt simply ends the sleep early.
		float frameTime = 1 / FPS;
		if (delta < frameTime) {
			try {
				Thread.sleep((long) (1000 * (frameTime - delta)));
			} catch (InterruptedException e) {
			}
		}
		
		
		// Timing starts after the sleep, so only clearing and drawing are measured.
		long begin = System.currentTimeMillis();

		// Clear the screen, of course.
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		renderer.render();

		// Let's get a rolling average going. Computing actual FPS can lead to
		// issues if there are heavy loads on the system, and we just want some
		// way to estimate everything.
		long end = System.currentTimeMillis();
		long diff = (end - begin);
		// Each new sample carries half the weight. Example: average 100 and a 20 ms draw give 60.
		// Integer division can bring the average down to 0.
		lastRedrawMS = (diff + lastRedrawMS) / 2;
		if (useAltRate) {
			// Example: a 50 ms average gives 20 fps, which updateFPS lowers to 16 on Android. A 0
			// ms average gives infinity, which the clamp turns into the upper limit.
			float fps = 1000.0f / lastRedrawMS;
			updateFPS(fps);
		}

		/*
		 * Now let's check on users holding down their fingers.
		 */
		if (dragging) {

			// lastDragChange is set at touchDown and again whenever a zoomed drag moves the point.
			// So this measures time since the last movement, not since the press.
			long hold = (System.currentTimeMillis() - lastDragChange);

			// If they held down for TURBOTIME milliseconds, then go into
			// turbo mode.
			if (hold > TURBOTIME) {

				// Simulates lifting the finger at its last known spot. touchUp clears dragging, so
				// this fires once per hold.
				touchUp(lastDragX, lastDragY, 0, 0);
				// Set only after the simulated touchUp. Set earlier, it would make touchUp swallow
				// the simulated event instead of the real lift that follows.
				ignoreTouchUp = true;
			}
		}

		frameCount++;
	}

	@Override
	public void resize(int width, int height) {
	  
	  renderer.setSize(width, height);
	}

	@Override
	public void hide() {

	}

	@Override
	public void pause() {

	}

	@Override
	public void resume() {

	}

	@Override
	public void dispose() {

	}

	@Override
	public boolean keyDown(int keycode) {
		return false;
	}

	@Override
	public boolean keyUp(int keycode) {

		if (keycode == Keys.MENU) {

			// MENU toggles pause only outside demo mode. In demo mode it shows the start screen
			// through the empty-tag path.
			if (controller.status == JunkyardController.GameStatus.PAUSED) {

				// User wants to resume.
				controller.status = JunkyardController.GameStatus.PLAYING;
				controller.renderInGameControls();

			} else if ((controller.status == JunkyardController.GameStatus.PLAYING) && (!controller.world.isDemoMode())) {

				// User wants to pause.
				controller.status = JunkyardController.GameStatus.PAUSED;
				controller.renderInGameControls();
				
			} else if ((controller.status == JunkyardController.GameStatus.PLAYING) && (controller.world.isDemoMode())) {

			  // In demo mode, fall back to the start screen.
				doHandleDemoUIClick("");
			}

			// Mark that we took care of the event.
			return true;
		}

		// BACK resumes when paused. While playing it quits, going to the demo quit path or the
		// in-game quit tag depending on demo mode.
		if (keycode == Keys.BACK) {

			if (controller.status == JunkyardController.GameStatus.PAUSED) {

				// User wants to resume.
				controller.status = JunkyardController.GameStatus.PLAYING;
				controller.renderInGameControls();

			} else if ((controller.status == JunkyardController.GameStatus.PLAYING) && (!controller.world.isDemoMode())) {

			  doHandleUIClick("quit");

			} else if ((controller.status == JunkyardController.GameStatus.PLAYING) && (controller.world.isDemoMode())) {

        doHandleDemoUIClick("quit");
			}

			// Mark that we took care of the event.
			return true;
		}
		// If still going, we didn't handle the event.
		return false;
	}

	@Override
	public boolean keyTyped(char character) {

		if (isDemoMode() == true) {

			// If we are in demo mode, abort.
			return false;
		}

		/*
		 * While a prompt is active, typed characters edit the input string; enter finishes the input.
		 */
		if (controller.status == JunkyardController.GameStatus.PROMPT) {

			// Enter commits the typed string into the prompt's variable before the previous status
			// is restored.
			if ((character == '\r') || (character == '\n')) {

				controller.input.setValue(controller.inputVariable, controller.inputString);
				controller.loadPreviousStatus();
								
				// Always remove to avoid future complications.
				renderer.getUi().remove("__userinput__");

				// Once the controller is done, we will remove the input dialog.
				controller.doneInput();

			} else if (character == '\b') {

				// Removes only the last character, and does nothing once the string is empty.
				if (controller.inputString.length() > 0) {

					controller.inputString = P.Delete(controller.inputString, P.Length(controller.inputString) - 1, 1);
				}
				controller.updateInput();

			} else {

				// Characters past inputMaxLength are dropped, but the prompt is still redrawn.
				if (controller.inputMaxLength > controller.inputString.length()) {

					// Append the character.
					controller.inputString = controller.inputString + character;
				}
				controller.updateInput();
			}

		} else {

			// Debug keys act only while testMode is set, and each checks the status first.
			if (testMode) {

				// If a p key was received, then it is a toggle for toggling between pause and play.
				if (character == 'p') {

					// Toggle paused/unpaused by checking status.
					if (controller.status == JunkyardController.GameStatus.PLAYING) {
						controller.status = JunkyardController.GameStatus.PAUSED;
					} else if (controller.status == JunkyardController.GameStatus.PAUSED) {
						controller.status = JunkyardController.GameStatus.PLAYING;
					}
				} else if (character == 'r') {

					// Restart the level.
					if (controller.status == JunkyardController.GameStatus.PLAYING) {
						controller.status = JunkyardController.GameStatus.RESTART;
					}

				} else if (character == 'w') {

					if (controller.status == JunkyardController.GameStatus.PLAYING) {
						// Simulate winning the level.
						world.setGameState("won");
					}

				} else if (character == 'l') {

					if (controller.status == JunkyardController.GameStatus.PLAYING) {
						// Opens a prompt that stores at most 3 characters into goto.level, with
						// "1" as the default.
						controller.requestInput("Enter level: ", "goto.level", "1", 3);
					}

				} else if (character == 'z') {

					if (controller.status == JunkyardController.GameStatus.PLAYING) {
					  controller.world.Load("config/demo/demo007.xml");
					}

				} else if (character == 'c') {

					if (controller.status == JunkyardController.GameStatus.PLAYING) {
						// Grant an extra powerup credit.
						controller.world.setPowerupCredit(controller.world.getPowerupCredit() + 1);
						controller.renderInGameControls();
					}

				} else if (character == 's') {

					if (controller.status == JunkyardController.GameStatus.PLAYING) {
						// Save the current game.
						controller.saveGame();
					}
				}
			}
		}

		// Always false, so typed characters are never reported as consumed.
		return false;
	}

	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {

		
		// Now we are dragging.
		dragging = true;

		// Track the start of the drag.
		dragStart = renderer.ScreenPosToVector2(screenX, screenY);
		// Each press starts a new drag total. touchUp uses it to tell a keyboard tap from a
		// keyboard drag.
		cumulativeDrag = 0;

		// Track time of the drag.
		lastDragChange = System.currentTimeMillis();

		// Track dragging position.
		lastDragX = screenX;
		lastDragY = screenY;

		return false;
	}

	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button) {

		/*
		 * 
		 * Remember, if the user is holding down on a finger for longer than TURBOTIME milliseconds without actually
		 * lifting their finger, then we will implicitly simulate a touchUp event, at the current finger location. But
		 * when they finally lift their finger up, we get this event.
		 * 
		 * We need to ignore the next touchUp event after an implicit touchUp event is done.
		 * This way, if at the end of zombie kamikaze actions, the player accidentally hits a smacker or something else
		 * funky, the funkiness won't be propagated.
		 */
		if (ignoreTouchUp) {

			// We saw a touch up but ignore it.
			ignoreTouchUp = false;
			// Reports the real lift as handled so nothing else reacts to it.
			return true;
		}

		// Now we are not dragging anymore.
		dragging = false;

		// On the prescreen, a touch ends the overlay display.
		//
		// Note that there are a variety of checks, one for each type of overlay that can appear and we need to fully
		// support them all.
		if (controller.status == JunkyardController.GameStatus.PRESCREEN) {
		
			// Status checks run before any layer lookup, so in these states the tap never reaches
			// the UI below.
			controller.overlayDisplayDuration = 0;			
			return true;
		}
		
		if (controller.status == JunkyardController.GameStatus.VIDEO) {
			// Jumps the video to its last frame and lets the action queue run at once.
			renderer.videoFrame = renderer.videoFrameCount;
			if (!controller.isMusicOn()) {
			  controller.doMusicStop();
			}
      controller.getActionQueue().setNextProcessTime(0);
			return true;
		}

		if (controller.status == JunkyardController.GameStatus.HELP) {

			controller.status = JunkyardController.GameStatus.PAUSED;
			return true;
		}

		// In the demo these clicks go on to the start screen (below) instead.
		if (controller.status == JunkyardController.GameStatus.REWIND && !isDemoMode()) {
			controller.abortRewind = true;
			controller.getActionQueue().empty();
			return true;
		}

		if ((controller.status == JunkyardController.GameStatus.VICTORIUS
				|| controller.status == JunkyardController.GameStatus.LC_ENDSTAGE) && !isDemoMode()) {

			// Asks for the next state check immediately instead of waiting out the end-of-stage
			// display.
			controller.setNextStateCheck(System.currentTimeMillis());
			controller.doTextClear(controller.renderer.getUi());

			// Clear any overlays present.
			controller.dumpOverlays();
			controller.stopAllSounds();

			// All animation events are flushed too.
			controller.getActionQueue().empty();

			return true;
		}

		if (controller.status == JunkyardController.GameStatus.CAUGHT && !isDemoMode()) {
			
			controller.setNextStateCheck(System.currentTimeMillis());
			controller.doTextClear(controller.renderer.getUi());

			// Clear any overlays present.
			controller.dumpOverlays();
			controller.stopAllSounds();

			// All animation events are flushed too.
			controller.getActionQueue().empty();

			return true;
		}

		dragging = false;
		dragEnd = renderer.ScreenPosToVector2(screenX, screenY);
		Vector2 click = renderer.ScreenPosToVector2(screenX, screenY);

		L.d("Vector2 click position is x = " + click.x + ", y = " + click.y);

		imLayerStack l = this.getRenderer().getUi().isLayerClicked(click);

		// A keyboard tap counts only if the press moved the keyboard less than 2 units in total.
		// Otherwise the gesture was a drag that rotated the letters.
		if ((l != null) && (controller.status == JunkyardController.GameStatus.PROMPT)
				&& (l.getTag().equals("__keyboard__")) && (cumulativeDrag < 2)) {

			softKeyboardKeypress(click, l);

		} else if ((l != null) && (controller.status == JunkyardController.GameStatus.PROMPT)
				&& (l.getTag().equals("__backspace__"))) {

			softKeyboardBackspace();

		} else if ((l != null) && (controller.status == JunkyardController.GameStatus.PROMPT)
				&& (l.getTag().equals("__pointer__"))) {

			softKeyboardInsertPointed();

		} else if ((l != null) && (controller.status == JunkyardController.GameStatus.PROMPT)
				&& (l.getTag().equals("__enter__"))) {

			softKeyboardEnterPressed();

		} else if (((getController().status != JunkyardController.GameStatus.PLAYING)
				&& (getController().status != JunkyardController.GameStatus.PAUSED)) || isDemoMode()) {

			if (isDemoMode() == true) {

				L.d("click in demo mode");

				// We are in demo mode. Handle the click and see if they pressed something important.
				if (l != null) {

					L.d("Clicked layer with info = " + l.getTag());
					doHandleDemoUIClick(l.getTag());
				}
			}

		} else if ((l != null) && ((getController().status == JunkyardController.GameStatus.PAUSED)
				|| ((l.getTag().equals("musictoggle")) || (l.getTag().equals("pause"))
						|| (l.getTag().equals("retry")) || (l.getTag().equals("powerup"))))) {

			doHandleUIClick(l.getTag());

		} else if (getController().status != JunkyardController.GameStatus.PAUSED) {

			// If not zoomed in, then that's the first action.
			if ((renderer.isZoom() == false) && (renderer.zoomComplete() == true)) {

				imPosition pos = renderer.ScreenPosToXY(screenX, screenY);
				Vector2 vec = new Vector2(pos.X(), -pos.Y());
				renderer.lookAtFluid(vec);

			} else {

				// We were zoomed in, zap controller.
				imPosition pos = renderer.ScreenPosToXY(screenX, screenY);
				if (pos != null) {
					movePlayerBasedOnTouch(pos);
				}
				renderer.lookStandard();
			}
		}

		return false;
	}

	/*
	 * 
	 * This method handles what happens when the user presses "enter" at the end of typing their input.
	 */
	public void softKeyboardEnterPressed() {

		// Same commit sequence as the hardware Enter key, but it also removes every soft-keyboard
		// layer.
		controller.input.setValue(controller.inputVariable, controller.inputString);
		controller.loadPreviousStatus();
		
		// Always remove to avoid future complications.
		renderer.getUi().remove("__userinput__");
		
		renderer.getUi().remove("__keyboard__");
		renderer.getUi().remove("__backspace__");
		renderer.getUi().remove("__enter__");
		renderer.getUi().remove("__inputprompt__");
		renderer.getUi().remove("__pointer__");
		renderer.getUi().remove("__cursor__");
		
		// Once the controller is done, we will remove the input dialog.
		controller.doneInput();
	}

	/*
	 * 
	 * When the user presses the backspace key, remove the last character of the input.
	 */
	public void softKeyboardBackspace() {

		if (controller.inputString.length() > 0) {

			controller.inputString = P.Delete(controller.inputString, controller.inputString.length() - 1, 1);
		}
		controller.updateInput();
	}

	/*
	 * 
	 * When the user presses the pointer key, we insert the keyboard character currently at the center of the screen.
	 */
	public void softKeyboardInsertPointed() {

		// Get coordinates for center of screen.
		int px = (Gdx.app.getGraphics().getWidth() / 2);
		// Uses the UI layer under the screen centre, so the picked character depends on how far
		// the keyboard has been rotated.
		int py = (Gdx.app.getGraphics().getHeight() / 2);

		Vector2 click2 = renderer.ScreenPosToVector2(px, py);
		L.d("Vector2 click position is x = " + click2.x + ", y = " + click2.y);

		// Get the char that would be typed.
		imLayerStack clickedLayer = this.getRenderer().getUi().isLayerClicked(click2);

		if (clickedLayer != null) {

			if (clickedLayer.getTag().equals("__keyboard__")) {

				// Find the letter clicked on.
				char ch = clickedLayer.isCharClicked(click2);

				// Sanity check to ensure that the character actually belongs to the keyboard.
				if (ch != 0) {

					// Append to input, up to inputMaxLength as typed characters are.
					if (controller.inputMaxLength > controller.inputString.length()) controller.inputString = controller.inputString + ch;

					controller.updateInput();
				}
			}
		}

	}

	/*
	 * 
	 * We will have the renderer tell us exactly what char to insert. If ch = 0, then we did not trigger a char
	 * insertion, for instance if a user hit one of our special graphics objects.
	 */
	public void softKeyboardKeypress(Vector2 click, imLayerStack l) {

		// Find the letter clicked on.
		char ch = l.isCharClicked(click);

		// Sanity check to ensure that the character actually belongs to the keyboard.
		if (ch != 0) {

			P.writeln("!!! =====> During prompt virtual keyboard received keypress: " + ch);
			
			// Append to input, up to inputMaxLength as typed characters are.
			if (controller.inputMaxLength > controller.inputString.length()) controller.inputString = controller.inputString + ch;

			controller.updateInput();
		}
	}

	/**
	 * An empty or unknown tag falls through to showStartScreen(). "resume" with no save reuses
	 * that path.
	 */
	void doHandleDemoUIClick(String tag) {

		if (tag.equals("easy") || tag.equals("normal") || tag.equals("hard")) {

			world.generator.clearBonus();
			world.purgeAchievements();
			// Clear temporary achievements as well.
			world.clearTempAchievements();
			// Demo mode is switched off before gameInit() and before the real level is generated.
			world.setDemoMode(false);
			world.setDifficulty(tag);
			controller.gameInit();
			
			// Start new game.
			controller.status = JunkyardController.GameStatus.CHECKPRESCREEN;
			// Generate the new game with no bonus piles.
			world.getGenerator().setBonusPiles(0);
			// Bonus piles are set to 0 before generating, so the new game starts with none. The
			// map then loads the generator's fresh XML.
			world.getGenerator().GenerateGame(this.getLevel(), world.getLevelOffset());
			world.Load(world.getGenerator().getModXML());

			// Prepare new set of backgrounds.
			renderer.refreshBackdrops();

			world.recalibrate();

			// Set up a session. Wipes existing session.
			world.setSessionVars(new OGDLDocument());

			// Ready to rumble.
			controller.setNextStateCheck(System.currentTimeMillis());

			// Reset the stage counters.
			world.resetStageCounters();

		} else {

			// If it starts with the AD: tag, then it is an advertisement clicked on.
			// We need to pull out the associated link and open it.
			if (tag.startsWith("ad:")) {

				// The "ad:" prefix is removed and the rest is handed to core.open().
				String url = tag.replaceFirst("ad:", "");
				core.open(url);
			} else {
				
			    if (tag.equals("quit")) {
			    	
			    	// Wipe any game in progress.
			    	controller.wipeGame();
			    	controller.status = JunkyardController.GameStatus.QUITAD;
           	// A next-check time of 0 is already due, so the quit status is acted on at once.
           	controller.setNextStateCheck(0);
         			    	
			    } else if (tag.equals("new")) {
			    	
			    	// Discard the saved game and show the start screen.
			    	controller.discardSave();
			    	showStartScreen();
			    	
			    } else if (tag.equals("resume")) {
			    	
			    	if (controller.hasSavedGame()) {
			    		
			    		controller.checkResume();
			    		
			    	} else {			    		
			    		
			    		// Fall back to the start screen.
			    		doHandleDemoUIClick("");
			    	}
			    	
			    } else {

					showStartScreen();
					
			    }
			    
			}
		}
	}

	public void showStartScreen() {
		
		// Later checks override earlier ones: a saved game wins over the tom_cat unlock, which
		// wins over house_cat, which wins over the default.
		String scr = "game_main_init";

		// Unlocked content gets its own start screen.
		if (world.hasRealAchievement(null, "unlock_house_cat")) {
			scr = "game_main_init2";
		}

		// Unlocked content gets its own start screen.
		if (world.hasRealAchievement(null, "unlock_tom_cat")) {
			scr = "game_main_init3";
		}

		if (controller.hasSavedGame()) {
			scr = "resume";
		}
		
		controller.setOverlay(scr);
		
	}
	
	/**
	 * 
	 * Be given the ui tag and then handles the clicks.
	 * 
	 * @param tag
	 */
	private void doHandleUIClick(String tag) {

		// Stamped on every in-game UI click, whatever the tag.
		controller.lastIntroTime = System.currentTimeMillis();

		if (tag.equals("pause")) {

			if (controller.status == JunkyardController.GameStatus.PLAYING) {

				// User wants to pause.
				controller.status = JunkyardController.GameStatus.PAUSED;
				controller.renderInGameControls();
				renderer.lookStandard();
				
			} else if (controller.status == JunkyardController.GameStatus.PAUSED) {

				// User wants to resume.
				controller.status = JunkyardController.GameStatus.PLAYING;
				controller.renderInGameControls();
			}

		} else if (tag.equals("retry")) {
			
			// User wants to restart the level.
			controller.status = JunkyardController.GameStatus.RESTART;
			
		} else if (tag.equals("powerup")) {

			// If it is a powerup click, ensure we have a powerup available. An event will handle
			// this on the game side.

			controller.world.buyPowerup();

			// We need to re-render the controls. Otherwise they were never updated on the screen.
			controller.renderInGameControls();

			// Find tom and give him a destination at his current position if he has none.
			imObjectArray arr = controller.world.MatchingObjects("behaviour=hero");
			// A hero with no destination gets its own position as one, so its triggers run without
			// it moving.
			imPosition p = new imPosition();
			imObject h = arr.get(0);
			p.setX(h.X());
			p.setY(h.Y());
			if (h.getDestination() == false) {
				h.setDestination(p);
				h.runTriggers();
			}

			// We pull on the insert_coin trigger event.
			new imEvent(h, null, "insert_coin", "insert_coin", new imParamArray());

		} else if (tag.equals("help")) {

			renderer.lookStandard();
			controller.status = JunkyardController.GameStatus.HELP;
			
		} else if (tag.equals("exit")) {

			// Wipe any game in progress. Player is giving up.
			controller.wipeGame();
			
			// User wants to exit. Go back to the demo.
			world.setDemoMode(true);
			controller.loadNewLevel();
			controller.setOverlay("init");
			controller.prepareDemo();
			
			// Use the appropriate config string, and then update the demo overlay.
			controller.doMusicChange(world.Config(), world.Music());
			controller.checkDemoOverlay();
			
	    // Set up a fresh session.
	    world.setSessionVars(new OGDLDocument());
			
		} else if (tag.equals("musictoggle")) {
			
			controller.toggleMusic();
			controller.renderInGameControls();
			
		}
	}

	/**
	 * 
	 * We will move the hero (presumably our only one) to the nearest suitable object near pos, but only
	 * if it's close enough. If not, we will issue a reject event instead.
	 */
	private void movePlayerBasedOnTouch(imPosition pos) {
		
		// Taps are ignored while a kamikaze is in progress.
		if (this.controller.isKamikazeMode() == true) {
		  return;
		}
		
			// Get our hero.
			imObjectArray heroes = world.ObjectsOfType("behaviour=hero", null);
			if (heroes.size() > 0) {

				imObject hero = heroes.get(0);
	
				// Now we try to find if there is anything interesting in the vicinity.
				// If so, the hero will target it.
				imObject nearest = null;
				// Only objects closer than 900 units are considered. Ties keep the first object
				// found, because the comparison is strict.
				long bestDistance = 900;
				imPosition target = new imPosition();
				target.setX(pos.X());
				target.setY(pos.Y());
				
				// Start with the simple real objects.
				for (imObject obj : world.Objects()) {

					if (obj != hero) {
						
					  // Skip evil objects unless they obstruct.
					  if ((obj.Alignment().equals("evil") == false) || (obj.Obstruction() == true)) {
  				    
					    // Exits are only valid targets when open.
					    if ((obj.Behaviour().equals("exit") == false) || (obj.State().equals("open"))) {
  			    	   int dx = Math.abs((pos.X() - obj.X()));
  			    	   int dy = Math.abs((pos.Y() - obj.Y()));
         			   // Example: dx 1 and dy 1 give sqrt(2) ≈ 1.41, rounded to 1, which is within
         			   // the normal threshold. dx 2 and dy 0 give 2, which is accepted only while
         			   // zooming.
         			   long dist = Math.round(Math.sqrt((dx * dx) + (dy * dy)));
  	    		       if (dist < bestDistance) {
  	    			     target.setX(obj.X());
  	    			     target.setY(obj.Y());
  	    			     bestDistance = dist;
  	    			     nearest = obj;
  	    		       }
					    }
					  }
					}
				}
	
				// The radius widens from 1 to 3 while a zoom is still animating.
				int threshold = 1;
				if (renderer.zoomComplete() == false) {
					threshold = 3;
				}
				
				// Threshold is at most 3 and the starting distance is 900, so nearest is always
				// non-null on this branch.
				if (bestDistance <= threshold) {
	
					// We found it. Set the destination.
					hero.setDestination(target);
					new imEvent(hero, nearest, "accept",
							"Set destination for " + nearest.Name(), new imParamArray());
					
					// If the finger was held longer than TURBOTIME since the last drag change, treat it as a kamikaze.
					long dragms = (System.currentTimeMillis() - lastDragChange);
					// Uses the same hold measure as render(), so a long press that lands on a
					// valid target also sends a kamikaze event.
					if (dragms > TURBOTIME) {

						new imEvent(hero, nearest, "kamikaze", "KAMIKAZE! for " + nearest.Name(), new imParamArray());
						controller.setKamikaze(true);
					}
	
				} else {
	
					// Message and nope out. Invalid destination.
					new imEvent(hero, null, "reject", "Invalid destination", new imParamArray());
				}
			}
	}
	
	/*
	 * While prompting, dragging the keyboard rotates its letters: dragging to the
	 * right moves the last letter to the front, dragging to the left moves the first
	 * letter to the end. While playing zoomed in, dragging near a screen edge pans the camera.
	 */
	@Override
	public boolean touchDragged(int screenX, int screenY, int pointer) {

		lastDragX = screenX;
		lastDragY = screenY;
		L.d("Touch dragged: screenX = " + screenX + ", screenY = " + screenY + " / pointer = " + pointer);

		if (dragging) {

			if (controller.status == JunkyardController.GameStatus.PROMPT) {
				
				Vector2 click = renderer.ScreenPosToVector2(screenX, screenY);
				
				imLayerStack l = renderer.getUi().isLayerClicked(click);
				if (l != null) {

					// Keyboard is dragged around.
					if (l.getTag().equals("__keyboard__")) {

						// Distance is measured from the last point where a rotation happened, not
						// from the original press.
						float dragDistance = (float) Math.sqrt(
								(dragStart.x - click.x) * (dragStart.x - click.x) + (dragStart.y - click.y)
										* (dragStart.y - click.y));

						// Get the horizontal difference
						float dx = click.x - dragStart.x;

						// Let's see if we have "significant" dragging. At least 2 has to be the minimum. One could be
						// the
						// difference between a click and a drag.
						if (dragDistance > 2) {

							// Accrue drag.
							cumulativeDrag += dragDistance;

							// Now reset drag start, so that we can prepare for the next one.
							dragStart = click;

							// Now move the letters either left or right.
							String s = l.getText();

							// Each step rotates by exactly one letter whatever the distance.
							// Example: dragging right turns "ABC" into "CAB", and dragging left
							// turns it into "BCA".
							if (dx > 0) {
								// Grab last
								char ch = s.charAt(s.length() - 1);
								s = P.Delete(s, s.length() - 1, 1);
								s = ch + s;
							} else {
								// Grab first
								char ch = s.charAt(0);
								s = P.Delete(s, 0, 1);
								s = s + ch;
							}
							l.setText(s);
						}
					}
				}
			} else {

				if ((controller.status == JunkyardController.GameStatus.PLAYING) && (world.isDemoMode() == false)
						&& (renderer.isZoom())) {

					/*
					 * We are dragging the map around. When the finger is near an edge of the screen, the camera
					 * moves one unit in that direction.
					 */

					Vector2 click = renderer.ScreenPosToXYFrac(screenX, screenY);

					Vector2 ccposorig = new Vector2(renderer.getCam().position.x, renderer.getCam().position.y); 
					Vector2 ccpos = new Vector2(renderer.getCam().position.x, renderer.getCam().position.y);
					
					// Margins are 10% of each side. Example: at width 800, x above 720 pans right
					// and x below 80 pans left. Screen y grows downward, so the bottom edge lowers
					// the camera's y.
					if (screenX > (renderer.getWidth() * .90f)) {
						ccpos.x += 1;
					}
					if (screenX < (renderer.getWidth() * .10f)) {
						ccpos.x = ccpos.x - 1;
					}
					if (screenY > (renderer.getHeight() * .90f)) {
						ccpos.y = ccpos.y - 1;
					}
					if (screenY < (renderer.getHeight() * .10f)) {
						ccpos.y += 1;
					}

					// We are going to use instant camera transitions so that we don't drift with easing.
					if ((ccpos.x != ccposorig.x) || (ccpos.y != ccposorig.y)) {

						// Zoom is set again after the instant jump so the view stays in zoomed
						// mode.
						renderer.lookAtInstant(ccpos);
						renderer.setZoom(true);
					}

					if (lastDragClick != null) {
						// Any change in the fractional map position resets the hold timer. A
						// finger held still then triggers the turbo touchUp in render().
						if ((click.x != lastDragClick.x) || (click.y != lastDragClick.y)) {

							lastDragChange = System.currentTimeMillis();
						}
					}

					// Kept across drags and never cleared, so the first move of a new drag is
					// compared with the end of the previous one.
					lastDragClick = click;
				}
			}
		}

		return false;
	}

	@Override
	public boolean mouseMoved(int screenX, int screenY) {
		return false;
	}

	@Override
	public boolean scrolled(int amount) {

		L.d("Mouse wheel scrolled = " + amount);

		// The raw wheel amount, including its sign, is passed straight to the renderer.
		renderer.adjustZoom(amount);

		return false;
	}

	public JunkyardController getController() {
		return controller;
	}

	public void setController(JunkyardController controller) {
		this.controller = controller;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public imGDXMap getWorld() {
		return world;
	}

	public void setWorld(imGDXMap world) {
		this.world = world;
	}

	public JunkyardRenderer getRenderer() {
		return renderer;
	}

	public void setRenderer(JunkyardRenderer renderer) {
		this.renderer = renderer;
	}

	public JunkyardTom getCore() {
		return core;
	}

	public void setCore(JunkyardTom core) {
		this.core = core;
	}

	public boolean isDemoMode() {
		return world.isDemoMode();
	}

	public void setDemoMode(boolean demomode) {
		world.setDemoMode(demomode);
	}

	public long getFrameCount() {
		return frameCount;
	}

	public void setFrameCount(long frameCount) {
		this.frameCount = frameCount;
	}
}
