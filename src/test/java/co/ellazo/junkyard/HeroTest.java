package co.ellazo.junkyard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl.LwjglFiles;

import org.junit.Test;

/**
 * The hero's rules (TriggerForTom with tom.xml) on small levels loaded as the program loads them.
 * The map runs without a controller: ProcessTimeSlice reads it only for the frame-rate sample
 * taken when the hero ends a step short of his destination, so every walk here is one square.
 */
public class HeroTest {

	/** A level in LevelGenerator.getModXML()'s layout, rows split by '|'; extra is more level config. */
	static imMap level(String rows, String extra) {
		return load("<config>\r\n" + extra + "<level>\r\n<map>\r\n<![CDATA[\r\n" + rows.replace("|", "\r\n") + "\r\n]]>\r\n</map>\r\n</level>\r\n</config>");
	}

	static void files() {
		if (Gdx.files == null)
			Gdx.files = new LwjglFiles();
	}

	static imMap load(String xml) {
		files();
		imMap m = new imMap();
		m.Load(xml);
		return m;
	}

	static imObject hero(imMap m) {
		return m.MatchingObjects("behaviour=hero").get(0);
	}

	/** Gives the hero a destination (as a click does) and runs the map for a while. */
	static imObject send(imMap m, int x, int y) {
		imObject t = hero(m);
		t.Destination().setX(x);
		t.Destination().setY(y);
		run(m, 90);
		return t;
	}

	static void run(imMap m, int slices) {
		for (int i = 0; i < slices; i++)
			m.ProcessTimeSlice(null);
	}

	@Test
	public void givenADestinationHeWalksThereAndStops() {
		imObject t = send(level("T..", ""), 2, 1);
		assertEquals(2, t.X());
		assertEquals(false, t.getDestination());
	}

	@Test
	public void eatingATreasureRaisesTheScoreAndTakesItOffTheMap() {
		imMap m = level("TZ", "");
		hero(m).setTirednessLevel(40);
		send(m, 2, 1);
		assertEquals(100, m.Score());
		// Resting alone takes off no more than 4 in this time; the meal cuts it by a quarter.
		assertTrue(hero(m).getTirednessLevel() < 30);
		assertEquals(0, m.MatchingObjects("behaviour=treasure").size());
	}

	@Test
	public void onAPileHeIsOnPileAndOffItNormal() {
		imMap m = level("T4", "");
		assertEquals("on_pile", send(m, 2, 1).State());
		assertEquals("normal", send(m, 1, 1).State());
	}

	@Test
	public void boxedInOnAPileByDogsHeJumpsClear() {
		// The fullest pile (9) and a rested hero make the jump certain.
		imMap m = level("T........|....R....|...C9M...|....L....|.........", "");
		imObject t = hero(m);
		t.setX(5);
		t.setY(3);
		t.setAX(5);
		t.setAY(3);
		t.Destination().setX(1);
		t.Destination().setY(1);
		t.runTriggers();
		assertEquals(2, Math.abs(t.X() - 5) + Math.abs(t.Y() - 3));
		// From a corner only the two squares on the grid are offered.
		t.setAX(1);
		t.setAY(1);
		assertEquals(2, t.getHailMaryDestinations().size());
	}

	@Test
	public void theExitOpensWhenTheFoodIsGoneAndEscapingWinsTheLevel() {
		imMap m = level("TZX", "");
		imObject exit = m.MatchingObjects("behaviour=exit").get(0);
		assertEquals("closed", exit.State());
		send(m, 2, 1);
		assertEquals("open", exit.State());
		send(m, 3, 1);
		assertEquals("won", m.GameState());
	}

	@Test
	public void aTeleportSendsHimToAnother() {
		assertEquals(4, send(level("TQ.Q", ""), 2, 1).X());
	}

	@Test
	public void aDogReachingHimCatchesHim() {
		imMap m = level("T..R", "");
		run(m, 60);
		assertEquals("lost", m.GameState());
	}

	@Test
	public void inAttractModeHeWandersOnHisOwn() {
		// The treasure is the only neutral object, so readkey can only send him there.
		imMap m = level("TZ", "");
		m.setDemoMode(true);
		run(m, 90);
		assertEquals(2, hero(m).X());
	}
}
