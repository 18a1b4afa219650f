package co.ellazo.junkyardtomdesktop;

import co.ellazo.junkyardtom.JunkyardTom;

/**
 * This class is responsible for launching the application in desktop mode.
 */
public class JunkyardTomDesktop	{
	public static void main (String[] args) {
		// Constructing the LWJGL app starts the game, so the reference is never read.
		@SuppressWarnings("unused")
		JunkyardTomDesktopGLApp desktop=new JunkyardTomDesktopGLApp(new JunkyardTom(), "Junk Yard Tom: Arcade", 1280, 720, true);
	}
}
