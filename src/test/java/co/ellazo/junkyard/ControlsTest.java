package co.ellazo.junkyard;

import static co.ellazo.junkyard.RunningGame.click;
import static co.ellazo.junkyard.RunningGame.gl;
import static co.ellazo.junkyard.RunningGame.newGame;
import static co.ellazo.junkyard.RunningGame.toAttract;
import static co.ellazo.junkyard.RunningGame.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import co.ellazo.junkyard.JunkyardController.GameStatus;
import co.ellazo.junkyardtom.JunkyardTom;
import co.ellazo.junkyardtomdesktop.JunkyardTomDesktopGLApp;
import co.ellazo.junkyardtomdesktop.imGDXSoundDesktop;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.utils.BufferUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** Issue 6: the in-game controls and the session, tried through the running game. */
public class ControlsTest {
	static final String AD = "ad:https://example.com/", HISS = "sounds/cathiss.wav";

	static JunkyardController c() {
		return RunningGame.controller();
	}

	static imGDXMap world() {
		return RunningGame.screen.getWorld();
	}

	static imUIParts ui() {
		return RunningGame.screen.getRenderer().getUi();
	}

	static imObject hero() {
		return world().MatchingObjects("behaviour=hero").get(0);
	}

	/** A private field of the controller (the music it plays is not exposed); on the render thread. */
	static Object field(String name) throws Exception {
		Field f = JunkyardController.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(c());
	}

	static boolean musicPlays() throws Exception {
		return gl(() -> field("music") != null && ((Music) field("music")).isPlaying());
	}

	/** When a cached sound last played, or -1 when it is not in the cache; on the render thread. */
	static long played(String file) {
		imGDXSound s = ((JunkyardTomDesktopGLApp) Gdx.app).getIfExists(file);
		return s == null ? -1 : s.getCreated_ms();
	}

	/** A game in play is left paused: the next test's toAttract needs no wait, and no dog catches Tom meanwhile. */
	static void leavePaused() throws Exception {
		if (gl(() -> c().status) == GameStatus.PLAYING)
			click("pause");
	}

	static void raise(String event) throws Exception {
		gl(() -> new imEvent(hero(), null, event, event, new imParamArray()));
	}

	@Test
	public void pauseStopsAndDimsTheWorldAndPauseAgainResumes() throws Exception {
		RunningGame.start();
		newGame("easy");
		click("pause");
		// While paused the hero is sent towards another object, as a click before the pause would.
		int[] at = gl(() -> {
			for (imObject o : world().Objects())
				if (o.X() != hero().X() || o.Y() != hero().Y()) {
					imPosition p = new imPosition();
					p.setX(o.X());
					p.setY(o.Y());
					hero().setDestination(p);
					break;
				}
			return new int[] { hero().X(), hero().Y() };
		});
		Thread.sleep(1500);
		// Still, dimmed, with help and exit.
		assertEquals("PAUSED true true true", gl(() -> c().status + " " + (hero().X() == at[0] && hero().Y() == at[1]) + " "
				+ (c().getRenderer().getFadeLevel() > 0.3f) + " " + (ui().containsKey("help") && ui().containsKey("exit"))));
		click("pause");
		waitFor(10000, () -> hero().X() != at[0] || hero().Y() != at[1]);
		assertFalse(gl(() -> ui().containsKey("help") || ui().containsKey("exit")));
		leavePaused();
	}

	@Test
	public void helpFillsTheScreenWithHowToPlayAndAClickReturnsToThePause() throws Exception {
		RunningGame.start();
		newGame("easy");
		click("pause");
		click("help");
		// One frame drawn on a black screen, read back at the corners and the centre.
		int[] rgb = gl(() -> {
			Gdx.gl.glClearColor(0, 0, 0, 1);
			Gdx.gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
			RunningGame.screen.getRenderer().render();
			int w = Gdx.graphics.getWidth() - 4, h = Gdx.graphics.getHeight() - 4;
			int[] xy = { 3, 3, w, 3, w / 2, h / 2, 3, h, w, h }, v = new int[15];
			ByteBuffer b = BufferUtils.newByteBuffer(4);
			for (int i = 0; i < 15; i++) {
				Gdx.gl.glReadPixels(xy[i / 3 * 2], xy[i / 3 * 2 + 1], 1, 1, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, b);
				v[i] = b.get(i % 3) & 0xff;
			}
			return v;
		});
		for (int v : rgb)
			assertEquals("howtoplay.jpg is grey 0x60", 0x60, v, 8);
		RunningGame.clickAt(640, 360);
		assertEquals(GameStatus.PAUSED, gl(() -> c().status));
	}

	@Test
	public void retryRestartsTheLevelAtItsStartScoreOncePerLevel() throws Exception {
		RunningGame.start();
		newGame("easy");
		String map = gl(() -> {
			world().setScore(250);
			return world().getGenerator().MapData();
		});
		click("retry");
		RunningGame.waitForStatus(30000, GameStatus.PLAYING);
		// Score back to the level's start, level 1 on a new layout, and the button used.
		assertEquals("0 1 true true", gl(() -> world().Score() + " " + RunningGame.screen.getLevel() + " "
				+ !map.equals(world().getGenerator().MapData()) + " " + (ui().containsKey("noretry") && !ui().containsKey("retry"))));
		leavePaused();
	}

	@Test
	public void exitGivesTheGameUpAndTheAttractModeReturns() throws Exception {
		RunningGame.start();
		newGame("easy");
		click("pause");
		gl(() -> {
			c().saveGame();
			return null;
		});
		click("exit");
		waitFor(5000, () -> ui().containsKey("title"));
		// Attract mode playing, the save given up, no in-game controls left.
		assertEquals("true PLAYING false false", gl(() -> RunningGame.screen.isDemoMode() + " " + c().status + " " + c().hasSavedGame()
				+ " " + (ui().containsKey("pause") || ui().containsKey("exit") || ui().containsKey("help"))));
	}

	@Test
	public void musicToggleStopsAndStartsTheLevelMusicAndTheChoiceIsKept() throws Exception {
		RunningGame.start();
		newGame("easy");
		assertTrue(musicPlays());
		assertEquals("resources.sounds.ambient", gl(() -> field("currentAmbient")));
		click("musictoggle");
		assertFalse(musicPlays());
		assertEquals("false", Gdx.app.getPreferences("user").getString("music.enabled"));
		// The next start reads it: a controller built as at start-up begins with the music off.
		assertFalse(gl(() -> {
			boolean on = new JunkyardController(world(), RunningGame.screen, RunningGame.screen.getRenderer()).isMusicOn();
			RunningGame.screen.getRenderer().setController(c());
			return on;
		}));
		click("musictoggle");
		assertTrue(musicPlays());
		assertEquals("true", Gdx.app.getPreferences("user").getString("music.enabled"));
		leavePaused();
	}

	@Test
	public void powerupButtonSpendsACreditAndTheHeroGetsAPowerup() throws Exception {
		RunningGame.start();
		newGame("easy");
		// The button's look follows the credit: a coin, and from 10 and 100 on two richer ones.
		assertEquals("goldentom powerup tom-coin ", gl(() -> {
			String s = "";
			for (int credit : new int[] { 100, 10, 1 }) {
				world().setPowerupCredit(credit);
				c().renderInGameControls();
				s += ui().get("powerup").values().iterator().next().base + " ";
			}
			return s;
		}));
		long t0 = System.currentTimeMillis();
		click("powerup");
		// insert_coin sounds, and so does the powerup the hero got: one levgen.xml offers for coins.
		waitFor(5000, () -> played("sounds/insert-coin.ogg") >= t0 && Math.max(Math.max(played("sounds/1up.wav"),
				played("sounds/panflute.ogg")), Math.max(played("sounds/umbrella.ogg"), played("sounds/spot.wav"))) >= t0);
		// No credit left, the bought powerup used up, and no button.
		assertEquals("0  false", gl(() -> world().getPowerupCredit() + " " + world().Vars().getValue("powerup") + " "
				+ ui().containsKey("powerup")));
		leavePaused();
	}

	@Test
	public void advertLinkGoesToTheUrlLauncher() throws Exception {
		RunningGame.start();
		toAttract();
		gl(() -> {
			c().setOverlay("init");
			return null;
		});
		waitFor(5000, () -> ui().containsKey(AD));
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		PrintStream old = System.err;
		System.setErr(new PrintStream(err, true));
		try {
			click(AD);
		} finally {
			System.setErr(old);
		}
		assertTrue(err.toString().contains("LAUNCH URL: https://example.com/"));
		assertFalse("no start screen", gl(() -> ui().containsKey("easy")));
	}

	@Test
	public void saveThenResumeRestoresTheGame() throws Exception {
		RunningGame.start();
		newGame("normal");
		String[] saved = gl(() -> {
			world().setPowerupCredit(7);
			world().setLives(2);
			c().saveGame();
			// The start score of a later level, where it is not 0.
			world().setUserVar("inprogress.game.score", "1500");
			return new String[] { world().Level(), world().getGenerator().MapData() };
		});
		toAttract();
		// Exit gives the game up: the save is put back, and the difficulty, as if the program had
		// been closed and started again instead.
		gl(() -> {
			world().setUserVarReal("inprogress.game.level", saved[0]);
			world().setDifficulty("easy");
			return null;
		});
		click("title");
		click("resume");
		RunningGame.waitForStatus(30000, GameStatus.PLAYING);
		// Level, score, credit, lives, difficulty and map as saved; the save is used up.
		assertEquals("false " + saved[0] + " 1500 7 2 normal true false", gl(() -> RunningGame.screen.isDemoMode() + " "
				+ world().Level() + " " + world().Score() + " " + world().getPowerupCredit() + " " + world().Lives() + " "
				+ world().getDifficulty() + " " + saved[1].equals(world().getGenerator().MapData()) + " " + c().hasSavedGame()));
		leavePaused();
	}

	@Test
	public void newOnTheStartScreenDiscardsTheSave() throws Exception {
		RunningGame.start();
		toAttract();
		gl(() -> {
			world().setUserVarReal("inprogress.game.level", "3");
			return null;
		});
		click("title");
		click("new");
		assertFalse(gl(() -> c().hasSavedGame()));
		waitFor(5000, () -> ui().containsKey("easy") && !ui().containsKey("resume"));
	}

	@Test
	public void soundsPlayThroughTheCacheWhichDropsUnusedOnesAndBlocksRepeats() throws Exception {
		// Before a sound provider is set nothing is cached, so every sound is available.
		assertTrue(new JunkyardTom().isSoundAvailable(HISS, 1000));
		RunningGame.start();
		toAttract();
		long t0 = System.currentTimeMillis();
		raise("taunt"); // tom.xml: cathiss.wav, block="1000"
		waitFor(5000, () -> played(HISS) >= t0);
		assertTrue(gl(() -> ((JunkyardTomDesktopGLApp) Gdx.app).getIfExists(HISS) instanceof imGDXSoundDesktop));
		long first = gl(() -> played(HISS));
		raise("taunt");
		Thread.sleep(300);
		assertEquals("blocked within 1000 ms", first, (long) gl(() -> played(HISS)));
		Thread.sleep(1000);
		raise("taunt");
		waitFor(1000, () -> played(HISS) > first);
		// Unused for two minutes: the next play of any sound drops it from the cache.
		gl(() -> {
			((JunkyardTomDesktopGLApp) Gdx.app).getIfExists(HISS).setCreated_ms(System.currentTimeMillis() - 121000);
			return null;
		});
		raise("accept");
		waitFor(1000, () -> played(HISS) == -1);
		// The attract mode's ambient loop is the crickets; danger music comes and goes with the map's
		// music, raised as Max raises it, in the turn of an object.
		waitFor(10000, () -> world().CurrentPlayer() != null);
		assertEquals("resources.sounds.cricket resources.sounds.danger true", gl(() -> {
			String old = world().Music(), s = field("currentAmbient") + " ";
			world().setMusic("resources.sounds.danger");
			s += field("currentMusic");
			world().setMusic(old);
			return s + " " + old.equals(field("currentMusic"));
		}));
	}

	@Test
	public void userVarsGoToPreferencesOutsideTheAttractModeAndBestScoresToScoreDat() throws Exception {
		RunningGame.start();
		toAttract();
		// A key of this run alone: the Preferences file outlives it.
		final String key = "tc.probe" + System.currentTimeMillis();
		String[] r = gl(() -> {
			// The attract mode keeps its own vars in memory, outside Preferences.
			world().setUserVar(key, "demo");
			String demo = world().getUserVar(key) + Gdx.app.getPreferences("user").getString(key);
			world().setUserVarReal(key, "real");
			// A level's best score is written out by the next Load.
			imMap m = new imMap();
			String xml = world().getGenerator().getModXML();
			m.Load(xml);
			m.CheckUpdateScore("99", m.HighScoreForLevel("99") + 1);
			m.Load(xml);
			return new String[] { demo, "" + m.HighScoreForLevel("99"), OGDLDocument.ReadOGDLFile("score.dat").getValue("score.99") };
		});
		assertEquals("demo", r[0]);
		assertTrue(new String(Files.readAllBytes(new File(System.getProperty("user.home"), ".prefs/user").toPath()))
				.contains("<entry key=\"" + key + "\">real</entry>"));
		assertEquals(r[1], r[2]);
		assertFalse(new File("config/score.dat").exists());
	}

	@Test
	public void quitAndTheAttractTimeOutShowTheAdvertThenEndTheProgram() throws Exception {
		// Each child works in a folder of its own under the working directory.
		File home = new File("quit-home"), dirs[] = { new File("quit-click"), new File("quit-timeout") };
		for (File d : dirs)
			d.mkdirs();
		Process[] ps = { child("quit", home, dirs[0]), child("timeout", home, dirs[1]) };
		for (int i = 0; i < 2; i++) {
			assertTrue("ended on its own", ps[i].waitFor(60, TimeUnit.SECONDS));
			String out = new String(Files.readAllBytes(new File(dirs[i], "out.txt").toPath()));
			long asked = stamp(out, "asked "), advert = stamp(out, "advert "), ended = stamp(out, "ended ");
			assertTrue(out, asked > 0 && advert >= asked && ended >= advert);
			assertTrue("the advert stays ~3 s: " + (ended - asked), ended - asked >= 2500);
		}
	}

	/** This class's main in another JVM, working in dir. */
	static Process child(String mode, File home, File dir) throws Exception {
		return new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-Duser.home=" + home.getAbsolutePath(), "-cp",
				System.getProperty("java.class.path"), ControlsTest.class.getName(), mode).directory(dir).redirectErrorStream(true)
				.redirectOutput(new File(dir, "out.txt")).start();
	}

	static long stamp(String out, String key) {
		int i = out.indexOf(key);
		return i < 0 ? -1 : Long.parseLong(out.substring(i + key.length(), out.indexOf('\n', i)).trim());
	}

	/** The child program: starts the game as RunningGame does, asks it to quit and tells what it sees. */
	public static void main(String[] a) throws Exception {
		RunningGame.start();
		Runtime.getRuntime().addShutdownHook(new Thread(() -> System.out.println("ended " + System.currentTimeMillis())));
		toAttract();
		if (a[0].equals("quit")) {
			click("title");
			System.out.println("asked " + System.currentTimeMillis());
			click("quit");
		} else
			gl(() -> {
				// Five minutes of attract mode gone by, and the current screen's time up.
				Field f = JunkyardController.class.getDeclaredField("lastGameEnd");
				f.setAccessible(true);
				f.set(c(), 0L);
				c().overlayDisplayedAt = 0;
				return System.out.printf("asked %d%n", System.currentTimeMillis());
			});
		while (true) {
			if (gl(() -> ui().containsKey(AD) && ui().containsKey("bye"))) {
				System.out.println("advert " + System.currentTimeMillis());
				Thread.sleep(60000);
			}
			Thread.sleep(20);
		}
	}
}
