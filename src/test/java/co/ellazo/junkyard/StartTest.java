/*
 * Checks two parts of start-up. The first test starts the shared running game, brings it to the
 * attract mode, waits for play and then waits for the demo hero to leave his cell with no input.
 * The second test checks that the asset validator accepts config/global.xml but rejects a copy
 * with one byte flipped, checked against global.xml's own table entry.
 */
package co.ellazo.junkyard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import co.ellazo.junkyard.JunkyardController.GameStatus;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl.LwjglFiles;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.Test;

public class StartTest {

	@Test
	public void startsPassesTheRomCheckAndPlaysTheAttractMode() throws Exception {
		RunningGame.start();
		RunningGame.toAttract();
		// toAttract can return while a demo level is still in its intro, so the hero is only
		// looked up once play has begun.
		RunningGame.waitForStatus(30000, GameStatus.PLAYING);
		final imObject hero = RunningGame.gl(new Callable<imObject>() {
			public imObject call() {
				return RunningGame.screen.getWorld().MatchingObjects("behaviour=hero").get(0);
			}
		});
		// The hero wanders on his own: within a few seconds he has a destination or has moved.
		final int x = hero.X(), y = hero.Y();
		// The cell captured above is compared with the hero's position every 50 ms, on the render
		// thread, for up to 20 seconds.
		RunningGame.waitFor(20000, new Callable<Boolean>() {
			public Boolean call() {
				return hero.X() != x || hero.Y() != y;
			}
		});
		assertTrue(RunningGame.screen.isDemoMode());
	}

	@Test
	public void romCheckTurnsDownAFileWhoseBytesDifferFromTheTable() throws Exception {
		if (Gdx.files == null)
			Gdx.files = new LwjglFiles();
		AssetValidator v = new AssetValidator();
		assertTrue(v.assetValid("config/global.xml"));
		// A copy of global.xml with one byte changed, checked against global.xml's entry.
		byte[] b = Gdx.files.internal("config/global.xml").readBytes();
		// Flipping the low bit of the second-last byte keeps the length unchanged, so only the
		// content can differ; the file needs at least two bytes.
		b[b.length - 2] ^= 1;
		File f = new File("changed.xml");
		Files.write(f.toPath(), b);
		// With the copy registered under global.xml's expected entry, a rejection can come only
		// from the changed byte and not from a missing entry.
		v.fileMD5.put("changed.xml", v.fileMD5.get("config/global.xml"));
		try {
			assertEquals(false, v.assetValid("changed.xml"));
		} finally {
			// The copy is written in the working directory and is removed even when the assertion
			// fails.
			f.delete();
		}
	}
}
