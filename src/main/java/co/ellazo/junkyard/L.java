package co.ellazo.junkyard;

import com.badlogic.gdx.Gdx;

/**
 * Debug log through Gdx.app, so it shows only at the debug log level. Nothing is logged before the
 * application exists.
 */
public class L {
	public static void d(String msg) {
		if (Gdx.app != null)
			Gdx.app.debug("L", msg);
	}
}
