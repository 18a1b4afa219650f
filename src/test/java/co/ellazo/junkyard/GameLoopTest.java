package co.ellazo.junkyard;

import static co.ellazo.junkyard.RunningGame.*;
import static org.junit.Assert.*;

import co.ellazo.junkyard.JunkyardController.GameStatus;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.Vector3;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** Issue 5: the whole game loop, played through the running game's own input handlers and state machine. */
public class GameLoopTest {

	static imGDXMap world() {
		return screen.getWorld();
	}

	static imObject hero() {
		return world().MatchingObjects("behaviour=hero").get(0);
	}

	static GameStatus status() {
		return controller().status;
	}

	static OrthographicCamera cam() {
		return screen.getRenderer().getCam();
	}

	static void run(final Runnable r) throws Exception {
		gl(() -> {
			r.run();
			return null;
		});
	}

	/** The text of the UI layer tagged tag, "" when there is none. */
	static String text(String tag) {
		imLayerStack l = screen.getRenderer().getUi().get(tag);
		return l == null ? "" : l.getText();
	}

	/** Waits until status s, noting each new text shown under the given tags as "tag:text". */
	static List<String> watchUntil(final GameStatus s, final String... tags) throws Exception {
		final List<String> seen = new ArrayList<String>();
		waitFor(60000, () -> {
			for (String t : tags)
				if (!text(t).isEmpty() && !seen.contains(t + ":" + text(t)))
					seen.add(t + ":" + text(t));
			return status() == s;
		});
		return seen;
	}

	/** From the attract mode, opens the start screen and clicks difficulty d. */
	static void startGame(String d) throws Exception {
		RunningGame.start();
		toAttract();
		click("title");
		click(d);
	}

	/** An easy game in play with the dogs asleep, as the flute puts them, so nothing ends it unasked. */
	static void playing() throws Exception {
		RunningGame.start();
		newGame("easy");
		gl(() -> hero().ExecCommand("sleep alignment=evil 120000"));
	}

	/** A press and release on map cell (x, y): the inverse of JunkyardRenderer.ScreenPosToXY. */
	static void clickCell(final int x, final int y, final long holdMs) throws Exception {
		final int[] p = gl(() -> {
			Vector3 v = new Vector3(x + 0.5f, -y - 0.5f, 0);
			cam().project(v);
			int[] r = { (int) v.x, Gdx.graphics.getHeight() - 1 - (int) v.y };
			screen.touchDown(r[0], r[1], 0, 0);
			return r;
		});
		Thread.sleep(holdMs);
		gl(() -> screen.touchUp(p[0], p[1], 0, 0));
	}

	/** The first click on the map while zoomed out zooms in there. */
	static void zoomInAt(int x, int y) throws Exception {
		clickCell(x, y, 0);
		waitFor(5000, () -> screen.getRenderer().zoomComplete());
	}

	/** Tom is caught, as a dog's trigger has it; a click skips the pause that follows. */
	static void caught() throws Exception {
		run(() -> world().setGameState("lost"));
		waitForStatus(5000, GameStatus.CAUGHT);
		clickAt(5, 5);
	}

	@Test
	public void aClickInTheAttractModeShowsTheStartScreenForWhatIsHeld() throws Exception {
		RunningGame.start();
		toAttract();
		// Each row: a real user var set as the program sets it, then the start screen shown and a text on it.
		final String[][] rows = { { "", "", "menu", "easy", "easy" },
				{ "achievement.perm.unlock_house_cat", "true", "menu2", "unlocked", "house cat unlocked" },
				{ "achievement.perm.unlock_tom_cat", "true", "menu3", "unlocked", "tom cat unlocked" },
				{ "inprogress.game.level", "3", "menuresume", "resume", "resume" } };
		try {
			// The first click comes while the demo's Tom is caught (jobs.md D39).
			waitFor(20000, () -> {
				if (status() == GameStatus.PLAYING)
					world().setGameState("lost");
				return status() == GameStatus.CAUGHT;
			});
			for (final String[] r : rows) {
				run(() -> world().setUserVarReal(r[0], r[1]));
				click("title");
				waitFor(2000, () -> controller().overlayName.equals(r[2]));
				assertEquals(r[4], gl(() -> text(r[3])));
			}
		} finally {
			run(() -> {
				world().setUserVarReal(rows[1][0], "false");
				world().setUserVarReal(rows[2][0], "false");
				controller().discardSave();
			});
		}
	}

	@Test
	public void eachDifficultyStartsLevelOneWithItsMultiplierOffsetHeroAndCountdown() throws Exception {
		// difficulty, score multiplier, level offset, hero, first countdown word
		String[][] rows = { { "easy", "1.0", "0", "tom", "ready" }, { "normal", "1.5", "5", "tom2", "steady" },
				{ "hard", "2.0", "10", "tom3", "get set" } };
		for (String[] r : rows) {
			startGame(r[0]);
			List<String> seen = watchUntil(GameStatus.PLAYING, "countdown");
			assertEquals(r[0], "countdown:" + r[4], seen.get(0));
			assertEquals(Arrays.asList(1, Float.parseFloat(r[1]), Integer.parseInt(r[2]), r[3]), gl(() -> Arrays.asList(
					screen.getLevel(), world().getScoreMultiplier(), world().getLevelOffset(), hero().Name())));
			// Tom's 100 points for food come out scaled by the multiplier, and the map's score event shows them.
			final int score = gl(() -> {
				hero().ExecCommand("set map.score @map.score+100");
				return world().Score();
			});
			assertEquals(Math.round(100 * Float.parseFloat(r[1])), score);
			waitFor(2000, () -> text("score").equals("score " + score));
		}
	}

	@Test
	public void theLevelIntroZoomsInShowsTheMonthAndCountsDownToPlay() throws Exception {
		startGame("easy");
		waitForStatus(10000, GameStatus.LS_ZOOM);
		assertTrue(gl(() -> cam().viewportWidth < 1));
		// Nothing was earned, so no achievements or tokens screen comes between.
		List<String> seen = watchUntil(GameStatus.PLAYING, "month", "achievement", "award", "countdown");
		assertEquals(Arrays.asList("month:january\nlevel 1", "countdown:ready", "countdown:steady", "countdown:get set",
				"countdown:set", "countdown:go!"), seen);
		assertEquals(Arrays.asList(18f, true, "score 0", "lives 3"), gl(() -> Arrays.asList(cam().viewportWidth,
				screen.getRenderer().getUi().containsKey("pause"), text("score"), text("lives"))));
	}

	@Test
	public void aClickZoomsInThereAnEdgeDragPansAndTheWheelZooms() throws Exception {
		playing();
		zoomInAt(3, 2);
		assertEquals(Arrays.asList(true, 9f, 4.5f, -3f), gl(() -> Arrays.asList(screen.getRenderer().isZoom(),
				cam().viewportWidth, cam().position.x, cam().position.y)));
		final int w = Gdx.graphics.getWidth(), h = Gdx.graphics.getHeight();
		// Held near the right edge, a drag moves the view one unit right.
		assertEquals(5.5f, gl(() -> {
			screen.touchDown(w - 5, h / 2, 0, 0);
			screen.touchDragged(w - 4, h / 2, 0);
			float x = cam().position.x;
			screen.touchUp(w - 4, h / 2, 0, 0);
			return x;
		}), 0.001f);
		waitFor(5000, () -> screen.getRenderer().zoomComplete());
		assertEquals(18 * 0.9f, gl(() -> {
			screen.scrolled(-1);
			return cam().viewportWidth;
		}), 0.001f);
		assertEquals(18 * 0.9f * 1.1f, gl(() -> {
			screen.scrolled(1);
			return cam().viewportWidth;
		}), 0.001f);
	}

	@Test
	public void aClickNearAnObjectGivesTomADestinationEmptyGroundIsRefusedAndALongPressIsKamikaze() throws Exception {
		playing();
		// A pile, and a cell with no object within a click's reach.
		final int[] at = gl(() -> {
			imObject p = world().MatchingObjects("behaviour=obstruction").get(0);
			for (int y = 1; y <= 9; y++)
				for (int x = 1; x <= 16; x++) {
					boolean empty = true;
					for (imObject o : world().Objects())
						empty &= o == hero() || Math.round(Math.hypot(o.X() - x, o.Y() - y)) > 1;
					if (empty)
						return new int[] { p.X(), p.Y(), x, y };
				}
			return null;
		});
		zoomInAt(at[0], at[1]);
		clickCell(at[0], at[1], 0);
		final imPosition d = gl(() -> hero().Destination());
		assertEquals(Arrays.asList(true, at[0], at[1]), gl(() -> Arrays.asList(hero().getEventOccurred("accept"), d.X(), d.Y())));
		waitFor(5000, () -> screen.getRenderer().zoomComplete());
		zoomInAt(at[2], at[3]);
		clickCell(at[2], at[3], 0);
		// No new destination.
		assertEquals(Arrays.asList(true, d), gl(() -> Arrays.asList(hero().getEventOccurred("reject"), hero().Destination())));
		waitFor(5000, () -> screen.getRenderer().zoomComplete());
		assertFalse(gl(() -> hero().getEventOccurred("kamikaze")));
		zoomInAt(at[0], at[1]);
		clickCell(at[0], at[1], 800);
		assertTrue(gl(() -> hero().getEventOccurred("kamikaze")));
	}

	@Test
	public void escapingMakesTheLevelWonAndTheNextLevelIsIntroduced() throws Exception {
		playing();
		final imObject exit = gl(() -> world().MatchingObjects("behaviour=exit").get(0));
		final String level1 = gl(() -> world().getGenerator().getXML());
		// The exit opens as its trigger opens it once the food is gone; Tom lands beside it as a hail mary puts him.
		final int[] at = gl(() -> {
			exit.setState("open");
			int x = exit.X(), y = exit.Y() == 1 ? 2 : exit.Y() - 1;
			hero().setX(x);
			hero().setY(y);
			hero().setAX(x);
			hero().setAY(y);
			return new int[] { exit.X(), exit.Y() };
		});
		zoomInAt(at[0], at[1]);
		clickCell(at[0], at[1], 0);
		waitForStatus(10000, GameStatus.VICTORIUS);
		assertEquals(Arrays.asList("won", "escaped"), gl(() -> Arrays.asList(world().GameState(), hero().State())));
		clickAt(5, 5); // cuts the victory pause short
		assertEquals(Arrays.asList("month:january\nlevel 2"), watchUntil(GameStatus.PLAYING, "month"));
		assertEquals(Arrays.asList(2, "running", false), gl(() -> Arrays.asList(screen.getLevel(), world().GameState(),
				world().getGenerator().getXML().equals(level1))));
	}

	@Test
	public void catchesRewindTheLevelThenGiveANewLayoutAndTheLastLifeEndsTheGame() throws Exception {
		RunningGame.start();
		newGame("easy");
		final String layout = gl(() -> world().getGenerator().getXML());
		Thread.sleep(2000); // the dog's steps give the rewind something to undo
		caught();
		final List<Object> rewind = new ArrayList<Object>();
		waitFor(5000, () -> {
			if (status() == GameStatus.REWIND) {
				rewind.addAll(Arrays.asList(world().isRewindable(), text("message")));
				screen.touchDown(5, 5, 0, 0);
				screen.touchUp(5, 5, 0, 0);
				rewind.add(controller().abortRewind);
			}
			return !rewind.isEmpty();
		});
		assertEquals(Arrays.asList(true, "caught! rewind", true), rewind);
		waitForStatus(3000, GameStatus.PLAYING);
		assertEquals(Arrays.asList(2, layout, "lives 2"), gl(() -> Arrays.asList(world().Lives(),
				world().getGenerator().getXML(), text("lives"))));
		caught();
		waitForStatus(5000, GameStatus.PLAYING);
		// A 1up, as Tom's trigger applies it, leaves a life for the third catch: a new layout of the same level.
		run(() -> hero().ExecCommand("set map.lives @map.lives+1"));
		caught();
		assertEquals("caught! new yard", gl(() -> text("message")));
		waitForStatus(30000, GameStatus.PLAYING);
		assertEquals(Arrays.asList(1, 1, false), gl(() -> Arrays.asList(world().Lives(), screen.getLevel(),
				world().getGenerator().getXML().equals(layout))));
		// The last life: game over, and with no points above the table's lowest, straight back to the attract mode.
		caught();
		waitFor(5000, () -> screen.isDemoMode() && controller().overlayName.equals("over"));
	}

	/** An easy game with score points, caught on its last life. */
	static void lastLifeCaught(final int score) throws Exception {
		RunningGame.start();
		newGame("easy");
		run(() -> {
			world().setScore(score);
			world().setLives(1);
		});
		caught();
		waitForStatus(5000, GameStatus.PROMPT);
		assertEquals("Hi-score!", gl(() -> text("__inputprompt__")));
	}

	/** Back in the attract mode, the entry shows in the table, which keeps ten and is saved in the Preferences. */
	static void inTable(final String name, final int score) throws Exception {
		waitFor(5000, () -> screen.isDemoMode() && text("scorelist").contains(name + " "));
		for (imHiScoreTable t : gl(() -> Arrays.asList(world().getHiscore(), new imHiScoreTable()))) {
			assertEquals(10, t.size());
			boolean found = false;
			for (imGameScore s : t)
				found |= s.getPlayer().equals(name) && s.getScore() == score;
			assertTrue(name, found);
		}
	}

	@Test
	public void aTopScoreAtGameOverTakesANameTypedOrOnTheSoftKeyboard() throws Exception {
		lastLifeCaught(60000);
		run(() -> {
			for (char c : "ab\bc\r".toCharArray())
				screen.keyTyped(c);
		});
		inTable("ac", 60000);
		lastLifeCaught(55000);
		final int w = Gdx.graphics.getWidth(), h = Gdx.graphics.getHeight();
		// A drag to the right turns the keyboard by one letter.
		assertEquals(")ABC", gl(() -> {
			screen.touchDown(100, h / 2, 0, 0);
			screen.touchDragged(400, h / 2, 0);
			screen.touchUp(400, h / 2, 0, 0);
			return text("__keyboard__").substring(0, 4);
		}));
		clickAt(w / 2, h / 2);
		assertEquals(1, (int) gl(() -> controller().inputString.length()));
		click("__backspace__");
		assertEquals("", gl(() -> controller().inputString));
		click("__enter__");
		inTable("tom", 55000); // an empty name
	}

	@Test
	public void aDogBesideTomOnAPileIsTauntedIntoAFrenzyAndDigsAtThePile() throws Exception {
		start();
		// A level of the dog's own, as HeroTest loads them; the running game holds the achievements.
		assertEquals("frenzy true true true", gl(() -> {
			imMap m = HeroTest.level("T4R", "");
			imObject rufus = m.MatchingObjects("name=rufus").get(0), pile = m.MatchingObjects("name=trashpile").get(0);
			HeroTest.hero(m).Destination().setX(2);
			HeroTest.hero(m).Destination().setY(1);
			HeroTest.run(m, 150);
			return rufus.State() + " " + (m.Score() >= 50) + " " + m.hasRealAchievement(null, "taunt_rufus") + " " + (pile.HitCount() < 3);
		}));
	}

	@Test
	public void randomActionsOfEventsAndOverlaysRunAndAnOverlaySpriteNeedsAnObject() throws Exception {
		start();
		toAttract();
		final imObject o = gl(() -> {
			imObject x = new imObject();
			x.setMap(world());
			x.setVars(new OGDLDocument());
			x.setConfig(new TConfig());
			x.Config().LoadString("<c><resources><events><probe><pick randelem=\"true\">"
					+ "<a type=\"varchange\" variable=\"var.probe\" value=\"1\"/></pick></probe></events></resources></c>");
			new imEvent(x, null, "probe", "", new imParamArray());
			return x;
		});
		waitFor(5000, () -> o.Query("var.probe").equals("1"));
		assertTrue(gl(() -> {
			TConfig ui = new TConfig();
			ui.LoadString("<c><ui><probe><pick randelem=\"true\"><a type=\"text_set\" id=\"probe\" message=\"x\" size=\"1\"/></pick>"
					+ "<s type=\"sprite_overlay\" resource=\"x\" frames=\"1\" delay=\"10\"/></probe></ui></c>");
			controller().renderUIOverlay(ui, "ui.probe");
			return screen.getRenderer().getUi().remove("probe") != null;
		}));
	}

	@Test
	public void anUpdatedTextKeepsItsWobbleAHiddenGlyphStillUpdatesAndASpriteFollowsItsActor() throws Exception {
		start();
		assertEquals("false true", gl(() -> {
			imLayerStack l = new imLayerStack();
			l.setText(screen.getRenderer().getFont(), 1f, 1f, 0.5f, "ab", 0, false);
			l.setText("cd");
			boolean wobble = false;
			for (imGDXSprite g : l.values())
				wobble |= g.isWobble();
			l.setText(screen.getRenderer().getFont(), 1f, 1f, 0.5f, "ab", 0, true);
			imGDXSprite g = l.values().iterator().next();
			g.visible = false;
			g.last_frameflip = 0;
			g.Update();
			return wobble + " " + (new imGDXSprite(hero()).position.x == (float) hero().AX());
		}));
	}
}
