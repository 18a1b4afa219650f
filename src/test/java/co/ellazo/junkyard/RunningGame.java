package co.ellazo.junkyard;

import static org.junit.Assert.assertTrue;

import co.ellazo.junkyard.JunkyardController.GameStatus;
import co.ellazo.junkyardtom.JunkyardTom;
import co.ellazo.junkyardtomdesktop.JunkyardTomDesktopGLApp;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl.LwjglApplication;
import com.badlogic.gdx.backends.lwjgl.LwjglApplicationConfiguration;
import com.badlogic.gdx.backends.lwjgl.LwjglGraphics;
import com.badlogic.gdx.math.Vector2;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Assume;

/**
 * Test helper: the game started as JunkyardTomDesktop.main starts it, once for the whole test run,
 * and driven through its own input handlers on the render thread.
 */
final class RunningGame {
	static JunkyardTom core;
	static GameScreen screen;

	/** Starts the game (libGDX 0.9.9's natives are x86 only) and waits until the attract mode plays. */
	static GameScreen start() throws Exception {
		Assume.assumeTrue("libGDX 0.9.9 natives are x86 only", System.getProperty("os.arch").matches("amd64|x86(_64)?|i[3-6]86"));
		if (screen == null) {
			core = new JunkyardTom();
			final JunkyardTomDesktopGLApp app = new JunkyardTomDesktopGLApp(core, "Junk Yard Tom: Arcade", 1280, 720, true);
			// When the test run ends, the game is closed as its own exit closes it (sound first),
			// less the forced System.exit, so OpenAL is not torn down under its mixer.
			Runtime.getRuntime().addShutdownHook(new Thread() {
				public void run() {
					try {
						Field running = LwjglApplication.class.getDeclaredField("running");
						Field config = LwjglGraphics.class.getDeclaredField("config");
						Field loop = LwjglApplication.class.getDeclaredField("mainLoopThread");
						running.setAccessible(true);
						config.setAccessible(true);
						loop.setAccessible(true);
						// A game that ended by its own exit has closed already.
						if (!running.getBoolean(app))
							return;
						((LwjglApplicationConfiguration) config.get(app.getGraphics())).forceExit = false;
						app.exit();
						((Thread) loop.get(app)).join(10000);
					} catch (Exception e) {
					}
				}
			});
			for (int i = 0; i < 600 && (Gdx.app == null || core.getScreen() == null); i++)
				Thread.sleep(100);
			screen = (GameScreen) core.getScreen();
		}
		waitFor(60000, new Callable<Boolean>() {
			public Boolean call() {
				return screen.getController().status != GameStatus.ASSETCHECK;
			}
		});
		return screen;
	}

	static JunkyardController controller() {
		return screen.getController();
	}

	/** Runs c on the render thread and returns its result. */
	static <T> T gl(final Callable<T> c) throws Exception {
		final AtomicReference<T> result = new AtomicReference<T>();
		final AtomicReference<Throwable> error = new AtomicReference<Throwable>();
		final CountDownLatch done = new CountDownLatch(1);
		Gdx.app.postRunnable(new Runnable() {
			public void run() {
				try {
					result.set(c.call());
				} catch (Throwable e) {
					error.set(e);
				} finally {
					done.countDown();
				}
			}
		});
		assertTrue("render thread did not answer", done.await(30, java.util.concurrent.TimeUnit.SECONDS));
		if (error.get() instanceof Error)
			throw (Error) error.get();
		if (error.get() != null)
			throw (Exception) error.get();
		return result.get();
	}

	/** Waits until cond, checked on the render thread, holds. */
	static void waitFor(long ms, Callable<Boolean> cond) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (!gl(cond)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(50);
		}
	}

	static void waitForStatus(long ms, final GameStatus s) throws Exception {
		waitFor(ms, new Callable<Boolean>() {
			public Boolean call() {
				return controller().status == s;
			}
		});
	}

	/** A press and release at a screen point, as the mouse sends them. */
	static void clickAt(final int x, final int y) throws Exception {
		gl(new Callable<Object>() {
			public Object call() {
				screen.touchDown(x, y, 0, 0);
				screen.touchUp(x, y, 0, 0);
				return null;
			}
		});
	}

	/** Clicks the UI layer tagged tag at a screen point where it is the top-most layer. */
	static void click(final String tag) throws Exception {
		int[] at = gl(new Callable<int[]>() {
			public int[] call() {
				imUIParts ui = screen.getRenderer().getUi();
				for (int y = 5; y < Gdx.graphics.getHeight(); y += 10)
					for (int x = 5; x < Gdx.graphics.getWidth(); x += 10) {
						Vector2 v = screen.getRenderer().ScreenPosToVector2(x, y);
						imLayerStack l = ui.isLayerClicked(v);
						if (l != null && l.getTag().equals(tag))
							return new int[] { x, y };
					}
				return null;
			}
		});
		assertTrue("no layer tagged " + tag, at != null);
		clickAt(at[0], at[1]);
	}

	/** Back to the attract mode the way a player gets there: a game in play is paused and exited. */
	static void toAttract() throws Exception {
		if (gl(new Callable<Boolean>() {
			public Boolean call() {
				return screen.isDemoMode();
			}
		}))
			return;
		waitFor(60000, new Callable<Boolean>() {
			public Boolean call() {
				return controller().status == GameStatus.PLAYING || controller().status == GameStatus.PAUSED;
			}
		});
		if (controller().status == GameStatus.PLAYING)
			click("pause");
		click("exit");
	}

	/** From the attract mode, a click opens the start screen and a second starts a game at difficulty d; returns once it plays. */
	static void newGame(String d) throws Exception {
		toAttract();
		click("title");
		click(d);
		waitForStatus(60000, GameStatus.PLAYING);
	}
}
