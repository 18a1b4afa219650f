/*
 * Tests the level generator and the map offline, and then the jobs the controller does in the
 * running game. The offline tests build maps with HeroTest's level, load, send and run helpers and
 * call ProcessTimeSlice directly, so no application is needed. The controller tests drive the
 * shared game through RunningGame. gameAt starts a hard game at a chosen level, play waits for
 * PLAYING and puts the dogs to sleep, and end forces a won or lost state and clicks through the
 * pause that follows. Every gl call runs on the render thread, and tests that change saved user
 * vars reset them in finally.
 */
package co.ellazo.junkyard;

import static co.ellazo.junkyard.HeroTest.hero;
import static co.ellazo.junkyard.HeroTest.level;
import static co.ellazo.junkyard.HeroTest.load;
import static co.ellazo.junkyard.HeroTest.run;
import static co.ellazo.junkyard.HeroTest.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import co.ellazo.junkyard.JunkyardController.GameStatus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import org.junit.Test;

/** The rest of the world: the level generator and the map as the program joins them. */
public class WorldTest {
	/**
	 * Extra level config that maps the row symbols G, B, S, K and c to character files, so level
	 * rows can place a gopher, bird, squirrel, snake or coin.
	 */
	static final String CRITTERS = "<characters><symbol_G config=\"config/characters/gopher.xml\"/>"
			+ "<symbol_B config=\"config/characters/bird.xml\"/><symbol_S config=\"config/characters/squirrel.xml\"/>"
			+ "<symbol_K config=\"config/characters/snake.xml\"/><symbol_c config=\"config/characters/coin.xml\"/></characters>";

	/**
	 * Gdx.files is set up first because generation reads config files; 0 is the second argument,
	 * as in every call in this class.
	 */
	static LevelGenerator generated(int level) {
		HeroTest.files();
		LevelGenerator g = new LevelGenerator();
		g.GenerateGame(level, 0);
		return g;
	}

	static int count(imMap m, String criteria) {
		return m.MatchingObjects(criteria).size();
	}

	/**
	 * Loads the generated level and adds up, for each enemy on it, the cost of every DogRec with
	 * the same name. Example: two enemies that each match one record of cost 3 give 6; an enemy
	 * with no matching record adds 0.
	 */
	static int dogCost(LevelGenerator g) {
		int cost = 0;
		for (imObject d : load(g.getModXML()).MatchingObjects("behaviour=enemy"))
			for (DogRec r : g.Dogs())
				cost += r.getName().equals(d.Name()) ? r.getCost() : 0;
		return cost;
	}

	@Test
	public void theGeneratorKeepsPowerupsAndTheGopherOffTheMapAsTransients() {
		// A generation can come out with no transients, so up to 20 more generations of level 30
		// are tried before the final assertion.
		LevelGenerator g = generated(30);
		for (int i = 0; i < 20 && !g.hasTransients(); i++)
			g.GenerateGame(30, 0);
		imMap m = load(g.getModXML());
		// Each transient must be absent from the loaded map; it is held back rather than placed.
		for (imObject o : g.getTransients().values())
			assertEquals(0, count(m, "name=" + o.Name()));
		assertTrue(g.hasTransients());
	}

	@Test
	public void theHeroPicksUpAPowerupWithItsEffect() {
		// Tom is at cell (1,1) and the coin at (2,1), so one step reaches it.
		imMap m = level("Tc", CRITTERS);
		send(m, 2, 1);
		assertEquals(1, m.getPowerupCredit());
		assertEquals(0, count(m, "name=coin"));
	}

	@Test
	public void onABossLevelTheUmbrellaIsNeitherPlacedNorSold() {
		LevelGenerator g = generated(30);
		// Ten fresh generations of boss level 30 are checked for a placed umbrella, then 200
		// purchases for a sold one.
		for (int i = 0; i < 10; i++) {
			g.GenerateGame(30, 0);
			for (imObject o : g.getTransients().values())
				assertTrue(!o.Name().equals("umbrella"));
		}
		for (int i = 0; i < 200; i++)
			assertTrue(!g.buyPowerup().Name().equals("umbrella"));
	}

	@Test
	public void crittersWanderFleeWithTheirSoundAndADogEatsThem() {
		final List<String> ev = new ArrayList<String>();
		// once as it comes on the map, then again as Tom is near
		imMap m = level("T.G", CRITTERS);
		// Records each event as "sender:event" so the assertions can count them by name.
		m.setEventReceiver(e -> ev.add(e.Sender().Name() + ":" + e.Name()));
		run(m, 5);
		assertTrue(Collections.frequency(ev, "gopher:bird") > 1);
		// The dog starts four cells from the gopher; the slices run until no gophoid is left or
		// 3000 have passed.
		m = level("R...G|.....", CRITTERS);
		m.setEventReceiver(e -> ev.add(e.Sender().Name() + ":" + e.Name()));
		for (int i = 0; i < 3000 && count(m, "behaviour=gophoid") > 0; i++)
			m.ProcessTimeSlice(null);
		assertTrue(ev.contains("gopher:move_complete"));
		assertTrue(ev.contains("rufus:bird_eat"));
	}

	@Test
	public void teleportsComeInFromTheLevelsLevgenSets() {
		LevelGenerator g = generated(45);
		// Teleports do not appear in every generation of level 45, so up to 40 more are tried;
		// once any appear there must be exactly four.
		for (int i = 0; i < 40 && count(load(g.getModXML()), "behaviour=teleport") == 0; i++)
			g.GenerateGame(45, 0);
		assertEquals(4, count(load(g.getModXML()), "behaviour=teleport"));
	}

	@Test
	public void bonusLevelsAreFoodFrenzyOrEndurance() {
		LevelGenerator g = generated(1);
		Set<String> seen = new HashSet<String>();
		// Stops as soon as both modes have been seen, or after 40 generations of level 9, with
		// clearBonus called before each one.
		for (int i = 0; i < 40 && seen.size() < 2; i++) {
			g.clearBonus();
			g.GenerateGame(9, 0);
			imMap m = load(g.getModXML());
			seen.add(m.getMode());
			// A food frenzy has no dogs and plenty of food; every other bonus level must be
			// endurance, with dogs and no exit.
			if (m.getMode().equals("foodfrenzy")) {
				assertEquals(0, count(m, "behaviour=enemy"));
				assertTrue(count(m, "behaviour=treasure") >= 10);
				assertTrue(count(m, "name=catnip") > 0);
			} else {
				assertEquals("endurance", m.getMode());
				assertTrue(count(m, "behaviour=enemy") > 0);
				assertEquals(0, count(m, "behaviour=exit"));
			}
		}
		assertEquals(2, seen.size());
	}

	@Test
	public void bossLevelsBringMoreDogs() {
		LevelGenerator g = generated(10);
		assertTrue(g.isBossLevel());
		// Level 11 is generated fresh so the boss level's dog cost is compared with a regular
		// level's.
		assertTrue(dogCost(g) > dogCost(generated(11)));
	}

	@Test
	public void aPauseDoesNotSetTheSkipCounter() {
		imMap m = level("T", "");
		hero(m).ExecCommand("skip 10");
		// The command runs without changing the counter, which stays at 0.
		assertEquals(0, m.getSkipCounter());
	}

	@Test
	public void theAttractModeEarnsNoAchievements() {
		imMap m = level("T", "");
		m.setDemoMode(true);
		hero(m).ExecCommand("achieve bird_hunter");
		assertEquals(0, m.getAchievementCache().size());
	}

	@Test
	public void everyNameTheCodeAchievesIsInAchievementXml() {
		HeroTest.files();
		TConfig a = new TConfig();
		a.Load("config/achievement.xml");
		// getAttributeWithDefault gives "" for a missing node, so a missing name fails with itself
		// as the message.
		for (String n : ("taunt_rufus taunt_codger taunt_max taunt_luiz escaped_rufus escaped_codger escaped_max escaped_luiz "
				+ "bird_hunter squirrel_hunter snake_hunter unlock_house_cat unlock_tom_cat").split(" "))
			assertEquals(n, a.getAttributeWithDefault(n, "id", ""));
		// unlocks outlast clearTempAchievements at each new game
		assertEquals("true", a.getAttributeWithDefault("unlock_tom_cat", "permanent", ""));
		assertEquals("true", a.getAttributeWithDefault("unlock_house_cat", "permanent", ""));
	}

	@Test
	public void aLevelsTriggersReadTheClockAtLoadAndTheirActionsSetTheMapAndItsObjects() {
		// The condition already holds when the level loads, so both actions run during Load: the
		// score is set, and foreach sets the var on every hero.
		imMap m = level("T", "<triggers><t><conditions><a>gametime lt \"60\"</a></conditions><actions>"
				+ "<a>set score 500</a><b>foreach (behaviour=hero) set var.seen 1</b></actions></t></triggers>");
		assertEquals(500, m.Score());
		assertEquals("1", hero(m).Query("var.seen"));
		imObject o = new imObject();
		m.Add(o);
		assertTrue(m.Objects().contains(o));
	}

	@Test(timeout = 20000)
	public void randomElementsArePickedAfreshAndAReplacedLayerIsRead() {
		LevelGenerator g = generated(1);
		Set<String> picks = new HashSet<String>();
		// 60 reads of the same attribute must give more than one value, which shows the pick is
		// made again on each read.
		for (int i = 0; i < 60; i++)
			picks.add(g.Config().getAttribute("gopher", "config"));
		assertTrue(picks.size() > 1);
		TConfig c = new TConfig();
		c.LoadString("<c><a v=\"1\"/><t randelem=\"true\"> </t></c>");
		assertEquals("t", c.Exists("t").getNodeName());
		assertEquals("1", c.getAttribute("a", "v"));
		// Replacing layer 0 with a new document makes the next read return that document's value.
		c.setLayer(0, DOMCache.getStringXMLDocument("<c><a v=\"2\"/></c>"));
		assertEquals("2", c.getAttribute("a", "v"));
	}

	// The controller-side jobs, in the running game.

	static <T> T gl(Callable<T> c) throws Exception {
		return RunningGame.gl(c);
	}

	static GameStatus status() {
		return RunningGame.controller().status;
	}

	static imLayerStack ui(String tag) {
		return RunningGame.screen.getRenderer().getUi().get(tag);
	}

	static int lvl() {
		return RunningGame.screen.getLevel();
	}

	/**
	 * A new hard game (the shortest countdown) that starts at level n: as resuming does, the level
	 * is set before it is generated. also runs in the same frame, before that level loads.
	 */
	static imGDXMap gameAt(final int n, final Runnable also) throws Exception {
		RunningGame.start();
		RunningGame.toAttract();
		return gl(() -> {
			// The click, the level change and also all run in one posted task, so no frame passes
			// between them.
			RunningGame.screen.doHandleDemoUIClick("hard");
			RunningGame.screen.setLevel(n);
			also.run();
			return RunningGame.screen.getWorld();
		});
	}

	/** Waits for play, then puts the dogs to sleep as the flute does, so no catch cuts a test short. */
	static void play(final imMap w) throws Exception {
		RunningGame.waitForStatus(60000, GameStatus.PLAYING);
		gl(() -> hero(w).ExecCommand("sleep alignment=evil 60000"));
	}

	/** Ends the level as won or lost and clicks away the wait that follows. */
	static void end(final imMap w, final String state, GameStatus then) throws Exception {
		gl(() -> {
			w.setGameState(state);
			return null;
		});
		RunningGame.waitForStatus(10000, then);
		// The centre of the 1280x720 window that RunningGame.start opens.
		RunningGame.clickAt(640, 360);
	}

	@Test
	public void aPowerupComesOnTheMapAtItsSecondAndACatchReturnsIt() throws Exception {
		final imGDXMap w = gameAt(1, () -> {});
		play(w);
		final imObject coin = gl(() -> {
			// The only transient: the generator keeps one a name, so a coin of its own would refuse this one.
			w.getGenerator().getTransients().clear();
			imObject c = new imObject();
			c.Init("config/characters/coin.xml", "");
			return c;
		});
		// due the next game second; a second the check misses is tried again
		for (int i = 0; i < 5 && !gl(() -> w.Objects().contains(coin)); i++) {
			// The coin is due one game second ahead; each retry puts it at a fresh key, up to five
			// times 1.5 seconds apart.
			gl(() -> w.getGenerator().getTransients().put(w.getGameTime() + 1, coin));
			Thread.sleep(1500);
		}
		assertTrue(gl(() -> w.Objects().contains(coin)));
		end(w, "lost", GameStatus.CAUGHT);
		RunningGame.waitFor(10000, () -> status() != GameStatus.CAUGHT);
		// Once the catch has been handled, the coin must be back among the transients, ready to
		// come on again.
		assertTrue(gl(() -> w.getGenerator().getTransients().containsValue(coin)));
	}

	@Test
	public void crittersGiveTheirHunterAchievementsWhenTomComesClose() throws Exception {
		RunningGame.start(); // achievements go to the user settings, which need the application
		List<String> got = gl(() -> {
			imMap m = level("BTS|.K.", CRITTERS);
			m.clearTempAchievements(); // as a new game does; and none are left behind
			run(m, 30);
			m.clearTempAchievements();
			return m.getAchievementCache();
		});
		assertTrue(got.containsAll(Arrays.asList("bird_hunter", "squirrel_hunter", "snake_hunter")));
	}

	@Test
	public void aBonusStageShowsItsClockAndIsWonWhenTheClockEnds() throws Exception {
		final imGDXMap w = gameAt(9, () -> {});
		play(w);
		final int score = gl(() -> {
			// The clock runs out two game seconds from now; the score is noted so the later points
			// can be compared with it.
			w.setClock((int) w.getGameTime() + 2);
			return w.Score();
		});
		assertTrue(gl(() -> !w.getMode().equals("standard")));
		// The text is trimmed before it is compared with the map's own time left.
		RunningGame.waitFor(2000, () -> ui("timeleft") != null && ui("timeleft").getText().trim().equals("" + w.timeLeft()));
		RunningGame.waitForStatus(10000, GameStatus.VICTORIUS);
		// endurance pays points each second
		assertTrue(gl(() -> w.getMode().equals("foodfrenzy") || w.Score() > score));
		RunningGame.clickAt(640, 360);
	}

	@Test
	public void skipPassesLevelsWithTheSkipMessageAndStopsAtABossLevel() throws Exception {
		// the command draws the count; 2 from level 19 would carry past boss level 20
		final imGDXMap w = gameAt(19, () -> {
			// Skip is executed again until the counter it draws reaches at least 2.
			while (RunningGame.screen.getWorld().getSkipCounter() < 2)
				hero(RunningGame.screen.getWorld()).ExecCommand("skip");
		});
		RunningGame.waitFor(20000, () -> ui("message") != null && ui("message").getText().equals("level skipped"));
		play(w);
		// Play resumes at boss level 20, not at a level past it.
		assertEquals(20, (int) gl(() -> lvl()));
	}

	@Test
	public void aBossLevelShowsItsDogAndPaysEndStageTokensAndWinningLevel120EndsTheGame() throws Exception {
		// level 120 is a boss level too
		final imGDXMap w = gameAt(120, () -> {});
		RunningGame.waitFor(30000, () -> ui("boss") != null);
		// The boss overlay names the level's biggest dog and shows before play begins.
		assertTrue(gl(() -> status() != GameStatus.PLAYING && ui("boss").getText().contains(w.getGenerator().getBiggestDog())));
		play(w);
		final int credit = gl(() -> {
			// five treasures eaten in this stage give (5 x food_mult) / x = 1 token
			for (int i = 0; i < 5; i++)
				w.incFoodCollected();
			return w.getPowerupCredit();
		});
		end(w, "won", GameStatus.LC_ENDSTAGE);
		// The token is paid during the end-stage screen, after the level is won.
		RunningGame.waitFor(10000, () -> w.getPowerupCredit() == credit + 1);
		// complete.xml's overlay for hard ends in the game over
		RunningGame.waitFor(15000, () -> ui("complete") != null);
		RunningGame.waitFor(15000, () -> RunningGame.screen.isDemoMode());
	}

	@Test
	public void achievementsShowAtTheNextIntroWithTheirCoinAndCountAndAFailedAttemptRollsThemBack() throws Exception {
		final imGDXMap w = gameAt(1, () -> hero(RunningGame.screen.getWorld()).ExecCommand("achieve bird_hunter"));
		RunningGame.waitFor(30000, () -> ui("achievement") != null);
		play(w);
		// The achievement earned before the level loads is shown at the intro and has brought one
		// token.
		assertEquals(1, (int) gl(() -> w.getPowerupCredit()));
		assertEquals(1, (int) gl(() -> w.getAchievementCount()));
		gl(() -> hero(w).ExecCommand("achieve snake_hunter"));
		end(w, "lost", GameStatus.CAUGHT);
		RunningGame.waitFor(10000, () -> status() != GameStatus.CAUGHT);
		// An achievement earned during an attempt that ended in a catch is taken back.
		assertEquals(false, gl(() -> w.hasAchievement(null, "snake_hunter")));
	}

	@Test
	public void escapingLevels10And20UnlocksTheOtherStartScreens() throws Exception {
		RunningGame.start();
		RunningGame.toAttract();
		final String[] unlock = { "unlock_house_cat", "unlock_tom_cat" };
		try {
			for (int i = 0; i < 2; i++) {
				final int n = i;
				gl(() -> {
					imMap m = level("TX", "");
					// Levels 10 and then 20, each escaped through the exit one cell away.
					m.setLevel("" + (n + 1) * 10);
					return send(m, 2, 1);
				});
				// stored in the user settings file, so later starts see it
				String prefs = new String(java.nio.file.Files.readAllBytes(new java.io.File(System.getProperty("user.home"), ".prefs/user").toPath()));
				assertTrue(prefs.contains("achievement.perm." + unlock[n] + "\">true"));
				// Start screen 2 after the first unlock, and 3 after the second.
				assertEquals("game_main_init" + (n + 2), gl(() -> {
					RunningGame.screen.showStartScreen();
					return RunningGame.controller().overlayName;
				}));
			}
		} finally {
			// Both unlocks are reset even after a failure, so other tests see the plain start
			// screen.
			gl(() -> {
				for (String u : unlock)
					RunningGame.screen.getWorld().setUserVarReal("achievement.perm." + u, "false");
				return null;
			});
		}
	}
}
