/*
 * Draws each game frame with libGDX using two cameras. A world camera and sprite batch draw
 * backdrops, map objects, overlays, highlights and a fade tint; a fixed UI camera and batch draw
 * UI layers and text. render() drives everything: it handles the asset-check screen, runs the
 * controller's action queue and state checks, then applies one queued camera keyframe. After that
 * it draws a video frame, the help image or the full scene. Camera moves are appended to track by
 * startPanAndZoom and consumed one per render by checkZoom. setController must be called before
 * render or startVideo, since both dereference the controller.
 */
package co.ellazo.junkyard;

import co.ellazo.junkyard.JunkyardController.GameStatus;
import co.ellazo.junkyard.imLayerStack.Align;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer.ShapeType;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

import java.util.ArrayList;

import org.w3c.dom.Node;

public class JunkyardRenderer {
	/**
	 * Visible world is 18 by 10 units; the map occupies 16 by 9 of it, inset by OFFSET_X and
	 * OFFSET_Y, with world y growing negative downward (the map spans y -1 to -10).
	 */
	public static final float CAMERA_WIDTH = 18.0f;
	public static final float CAMERA_HEIGHT = 10f;
	public static final float MAP_WIDTH = 16f;
	public static final float MAP_HEIGHT = 9f;
	public static final float OFFSET_X = 1;
	public static final float OFFSET_Y = 0.5f;
	public static final float MAP_CENTER_X = 9f;
	public static final float MAP_CENTER_Y = -5.5f;

	private imGDXMap map;
	private OrthographicCamera cam;
	private OrthographicCamera uiCam;
	/**
	 * Draws outlines only when debug is true; see drawDebug.
	 */
	public ShapeRenderer debugRenderer = new ShapeRenderer();
	private SpriteBatch spriteBatch;
	private SpriteBatch uiBatch;
	private boolean debug = false;
	private int width;
	private int height;
	private float ppuX;
	private float ppuY;

	public imLayerStack overlays = new imLayerStack();// textbox
	private JunkyardController controller;
	
	private imUIParts ui = new imUIParts();
	private imUIParts ui_lower = new imUIParts();
	private imGDXFont font = new imGDXFont("font/64x64");
	private imSpriteList backdrops = new imSpriteList();
	private imSpriteList hilights = new imSpriteList();
	private boolean zoom = false;
	/**
	 * Queue of camera keyframes: startPanAndZoom appends to its tail and checkZoom removes the
	 * head once per render.
	 */
	private CamTrack track = new CamTrack();
	int videoFrame = 0;
	int videoFrameCount = 0;
	int videoFramesPerSecond = 8;
	long videoLastFrame = 0;
	String videoPath = "";
	String videoBase = "";
	String videoExt = "jpg";
	String audioTrack = "";
	Texture videoTexture = null;
	public GameStatus oldStatus;
	long loadMSAvg = 5;
	/**
	 * Absolute wall-clock millisecond time at which each video frame becomes due, filled by
	 * startVideo.
	 */
	long[] frameTimings;
	private String oldMusic;
	/**
	 * Text layer drawn over video playback and the asset-check screen; it is replaced on each
	 * startVideo and on each change of the check percentage.
	 */
	private imLayerStack tts;
	private imGDXSprite fade; 
	/**
	 * checkFade moves fadeLevel toward fadeTarget by fadeIncrement per frame; from 0 to 0.25 at
	 * 0.005 that is about 50 frames.
	 */
	private float fadeLevel = 0.0f;
	private float fadeTarget = 0.25f;
	private float fadeIncrement = 0.005f;
	
	/**
	 * Switches the controller to VIDEO status, precomputes frame due times, starts optional music
	 * and sound, queues a return to the full view and builds the skip prompt; frames are then
	 * pulled by getVideoFrame during render.
	 */
	public void startVideo(String path, String base, String ext, int count, int fps, String audiofile, String musicfile, float volume, GameStatus nextStatus) {

		oldStatus = nextStatus; // set before call, always one frame skip
		videoPath = path;
		videoBase = base;
		videoExt = ext;
		videoFrameCount = count;
		videoFrame = 0;
		videoFramesPerSecond = fps;
		audioTrack = path + "/" + audiofile;
		controller.status = GameStatus.VIDEO;

		// build frame timings
		long fTime = System.currentTimeMillis() + 5;
		frameTimings = new long[videoFrameCount];
		for (int i = 0; i < videoFrameCount; i++) {
			frameTimings[i] = fTime;
			fTime += (1000 / videoFramesPerSecond);
		}

		// music
		if (!musicfile.equals("")) {
			// When both files are given, the sound branch below runs last, so audioTrack ends as
			// the sound path and oldMusic is reset to empty.
			audioTrack = path + "/" + musicfile;
			oldMusic = controller.world.Music();
			controller.doVideoMusic(audioTrack, volume);
		}

		// sfx
		if (!audiofile.equals("")) {
			audioTrack = path + "/" + audiofile;
			controller.gamescreen.getCore().play(audioTrack);
			oldMusic = "";
			controller.getAmbient().setVolume(controller.getAmbientVolume());
		}

		// Queues a pan back to the standard full view, so the scene is unzoomed when playback
		// ends.
		lookStandard();

		// dispose of previous texture if still in memory TODO cache
		if (videoTexture != null) {
			// Releases the GPU memory of a frame left from an earlier video, so that getVideoFrame
			// begins with a fresh load.
			videoTexture.dispose();
			videoTexture = null;
		}

		tts = new imLayerStack();

		tts.setText(getFont(), Align.TopRight, 1.f, 1.f, 0.5f, "tap to skip", 0, true);
		tts.setBlink(1000);

		
		tts.setTag("tappy");
		tts.setXOffset(1);
		tts.setYOffset(0.5f);
		tts.setText("tap to skip");

	}

	public void checkFade() {
		// ease into level
		float fadeDiff = getFadeTarget() - getFadeLevel();
		if (Math.abs(fadeDiff) > getFadeIncrement()) {
			if (fadeDiff > 0) {
				setFadeLevel(getFadeLevel() + getFadeIncrement());
			} else {
				setFadeLevel(getFadeLevel() - getFadeIncrement());
			}
		}

	}

	/**
	 * Returns the texture for the current time, or null once every frame has been passed, which
	 * makes render fall through to the normal scene. The texture loaded by the previous call is
	 * reused until the current frame's due time.
	 */
	public Texture getVideoFrame() {

		// TODO idea, animated textures based on filmstrip TODO idea, scale them
		// in togther

		if (!videoRunning())
			return null;

		long epoch = System.currentTimeMillis();

		// easy wins
		if (videoTexture != null) {
			// videoFrame is below videoFrameCount here, because videoRunning was checked above.
			if (epoch < frameTimings[videoFrame]) {
				return videoTexture;
			}
		}

		// frame maxed
		if (videoFrame >= videoFrameCount)
			return null;

		// dispose old frame
		if (videoTexture != null) {
			// Each frame is loaded without the texture cache, so the previous one must be disposed
			// here or it would leak.
			videoTexture.dispose();
		}
		String num = Integer.toString(videoFrame + 1);
		// Zero-padding width follows the total count: with 120 frames, frame 7 is named "007";
		// with 9 frames it is "7". Counts of 1000 or more still pad to three digits.
		int digits = 1;
		if (videoFrameCount >= 10)
			digits = 2;
		if (videoFrameCount >= 100)
			digits = 3;
		while (num.length() < digits) {
			num = "0" + num;
		}
		String filename = videoPath + '/' + videoBase + num + '.' + videoExt;

		videoTexture = TexMex.getTextureNoCache(filename);

		// get max frame missed for difference between lagging and catching up
		while (videoFrame < videoFrameCount && frameTimings[videoFrame] < epoch) {
			videoFrame++;
		}

		return videoTexture;

	}

	public boolean videoRunning() {
		if (videoFrame < videoFrameCount) {
			return true;
		}
		return false;
	}

	/**
	 * One camera keyframe: the center and viewport size in world units.
	 */
	public class CamPos {
		public float x = 0;
		public float y = 0;
		public float viewPortWidth = JunkyardRenderer.CAMERA_WIDTH;
		public float viewPortHeight = JunkyardRenderer.CAMERA_HEIGHT;

		public CamPos(float x1, float y1, float vpw, float vph) {
			x = x1;
			y = y1;
			viewPortWidth = vpw;
			viewPortHeight = vph;
		}

	}

	public class CamTrack extends ArrayList<CamPos> {

		private static final long serialVersionUID = 4235826403513107945L;

	}

	private String attr(Node node, String attrname) {
		Node aNode = node.getAttributes().getNamedItem(attrname);
		if (aNode == null)
			return "";
		return aNode.getNodeValue();
	}

	/**
	 * Reloads the global config into the map before rebuilding the layers, because all three
	 * loaders read from map.Config().
	 */
	public void refreshBackdrops() {
		TConfig cfg = new TConfig();
		cfg.Load("config/global.xml");
		map.setConfig(cfg);
		loadBackdrops();
		loadHilights(); 
		loadFade(); 
	}

	private void loadFade() { 
		// Full-camera tint placed at (0, -10.5), the same rectangle that video frames and the help
		// image cover.
		fade = new imGDXSprite(map.Config(), "level.options.layers.tints.fade", 0, -10.5f, CAMERA_WIDTH, CAMERA_HEIGHT);  
	}

	/**
	 * Turns each child element of the backdrops config node into a sprite; whitespace between
	 * elements appears as "#text" nodes and is skipped. A missing node leaves the list empty.
	 */
	public void loadBackdrops() {
		backdrops.clear();
		Node b = map.Config().Exists("level.options.layers.backdrops");
		if (b != null) {
			Node c = b.getFirstChild();
			while (c != null) {
				// skip plain text
				if (c.getNodeName().equals("#text")) {
					c = c.getNextSibling();
					continue;
				}
				String uiPath = "level.options.layers.backdrops." + c.getNodeName();
				imGDXSprite spr = new imGDXSprite(map.Config(), uiPath, 0, -10.5f, CAMERA_WIDTH, CAMERA_HEIGHT);
				L.d("Added backdrop: " + uiPath);
				backdrops.add(spr);

				c = c.getNextSibling();
			}
		}
	}

	/**
	 * Same walk as loadBackdrops, over the hilights node.
	 */
	public void loadHilights() {
		hilights.clear();
		Node b = map.Config().Exists("level.options.layers.hilights");
		if (b != null) {
			Node c = b.getFirstChild();
			while (c != null) {
				// skip plain text
				if (c.getNodeName().equals("#text")) {
					c = c.getNextSibling();
					continue;
				}
				String uiPath = "level.options.layers.hilights." + c.getNodeName();
				imGDXSprite spr = new imGDXSprite(map.Config(), uiPath, 0, -10.5f, CAMERA_WIDTH, CAMERA_HEIGHT);
				hilights.add(spr);
				L.d("Added hilight: " + uiPath);
				c = c.getNextSibling();
			}
		}
	}

	/**
	 * Any non-negative amount widens the view by 10 percent and a negative one narrows it by 10
	 * percent; the magnitude is ignored. The next queued keyframe in track overwrites this change.
	 */
	public void adjustZoom(int amount) {
		float value = 1.1f;
		if (amount < 0) {
			value = 0.9f;
		}
		getCam().viewportHeight = getCam().viewportHeight * value;
		getCam().viewportWidth = getCam().viewportWidth * value;
		getCam().update();
		spriteBatch.setProjectionMatrix(getCam().combined);
	}

	public imGDXFont getFont() {
		return font;
	}

	public void setFont(imGDXFont font) {
		this.font = font;
	}

	public void setSize(int w, int h) {
		width = w;
		height = h;
		// how many pixels in one world unit
		ppuX = width / CAMERA_WIDTH;
		ppuY = height / CAMERA_HEIGHT;
	}

	/**
	 * The world camera starts on the map center; the UI camera sits at (9, 6), so UI coordinates
	 * stay positive and do not move with zooms. The layer loaders need the map's config to be
	 * present already.
	 */
	public JunkyardRenderer(imGDXMap map, boolean debug) {
		this.map = map;
		setCam(new OrthographicCamera(CAMERA_WIDTH, CAMERA_HEIGHT));
		getCam().position.set(MAP_CENTER_X, MAP_CENTER_Y, 0);

		getCam().update();

		uiCam = new OrthographicCamera(CAMERA_WIDTH, CAMERA_HEIGHT);
		uiCam.position.set(MAP_CENTER_X, 6, 0);
		uiCam.update();

		this.debug = debug;
		spriteBatch = new SpriteBatch(64);
		uiBatch = new SpriteBatch(64);

		spriteBatch.setProjectionMatrix(getCam().combined);

		loadBackdrops();
		loadHilights();
		loadFade(); 
	}

	// screen to unified world
	public com.badlogic.gdx.math.Vector2 ScreenPosToXYFrac(int px, int py) {
		Vector3 worldpos = screenPosToWorldPos(px, py);
		L.d("************************** Screen pos px = " + px + "," + py + " mapped to " + worldpos.x + "," + worldpos.y);

		float relX = Math.round(worldpos.x);
		float relY = Math.round(worldpos.y);

		L.d("-----------------------------------------------> Relative X = " + relX + ", Y = " + relY);

		return new Vector2(relX, relY);
	}
	
	public imPosition ScreenPosToXY(int px, int py) {
		Vector3 worldpos = screenPosToWorldPos(px, py);
		L.d("************************** Screen pos px = " + px + "," + py + " mapped to " + worldpos.x + "," + worldpos.y);

		int relX = P.Trunc(worldpos.x);
		// y is negated, so rows below the world origin come out as positive numbers.
		int relY = P.Trunc(-worldpos.y);

		L.d("-----------------------------------------------> Relative X = " + relX + ", Y = " + relY);

		imPosition result = new imPosition(); 
		result.setX(relX);
		result.setY(relY);

		return result;
	}
	
	
	/**
	 * Uses the UI camera, so the result ignores any zoom on the world camera, then shifts so the
	 * origin lies at the map's corner.
	 */
	public Vector2 ScreenPosToVector2(int px, int py) {
		Vector3 vec = new Vector3(px,py,0);  
		uiCam.unproject(vec); 
		return new Vector2(vec.x - OFFSET_X,vec.y - OFFSET_Y);
	}

	public void render() {

		// The asset check takes the whole frame; nothing else is updated or drawn until it is
		// left.
		if (controller.status == GameStatus.ASSETCHECK) {
			controller.handleStateAssetCheck();
			showAssetCheck();
			return;
		}
		
		// some actions override controller state or shouldn't fire when no
		// switch between screens
		controller.processActionQueue();

		// During normal play, state changes wait until a queued camera move has finished, so
		// scripted zooms complete first; other states and demo mode check every frame.
		if (zoomComplete() || controller.status != GameStatus.PLAYING || controller.world.isDemoMode()) {
			controller.checkState();
		}
		// Applies one camera keyframe per render, so a move's length in frames equals its keyframe
		// count.
		checkZoom();

		if (controller.status == GameStatus.VIDEO) {

			// TODO sfx, captions...
			// got to worry that client needs to start timer

			Texture t = getVideoFrame();

			if (t != null) {
				// draw
				spriteBatch.begin();
				spriteBatch.draw(t, 0, -10.5f, CAMERA_WIDTH, CAMERA_HEIGHT);
				spriteBatch.end();

				// tts
				uiBatch.begin();
				tts.render(uiBatch, ppuX, ppuY);
				uiBatch.end();

				return;

			}

		}

		if (controller.status == GameStatus.HELP) {

			Texture t = TexMex.getTexture("sprites/64x64/howtoplay.jpg");

			// A missing help texture falls through to the normal scene.
			if (t != null) {
				// draw
				spriteBatch.begin();
				spriteBatch.draw(t, 0, -10.5f, CAMERA_WIDTH, CAMERA_HEIGHT);
				spriteBatch.end();
				return;

			}

		}

		checkFade();

		// render map
		if (controller.status != GameStatus.PRESCREEN && controller.status != GameStatus.CHECKPRESCREEN) {
			spriteBatch.begin();

			drawBackdropsNouveau();
			drawObjectsNouveau();
			drawOverlaysNouveau();
			drawHilightsNouveau();
			drawFade(); 

			spriteBatch.end();
		}

		uiBatch.begin();

		// The controller checks run while the UI batch is open; the lower UI layers are drawn
		// first so the main UI appears above them.
		controller.checkPreScreenOverlay();
		controller.checkDemoOverlay();
		drawUIParts_lower();
		drawUIParts();
		uiBatch.end();

		// render debug overlay
		if (debug) {
			drawDebug();
		}
	}
	
	/**
	 * Starts at -100 so that the first showAssetCheck call always builds its text.
	 */
	private int lastPC = -100;
	private void showAssetCheck() {
		int pc = controller.getAssetCheckPercent();
		
		// Rebuilds the text layer only when the percentage changes, not on every frame.
		if (pc!=lastPC) {
			tts = new imLayerStack();
			tts.setText(getFont(), Align.TopRight, 1.f, 1.f, 0.5f, "ROM CHECK... " + P.IntToStr(pc) + "%", 0, true);
			tts.setBlink(0); 
			tts.setTag("tappy");
			tts.setXOffset(1);
			tts.setYOffset(0.5f);
			tts.setText("ROM CHECK... " + P.IntToStr(pc) + "%");
		}
		lastPC = pc;
		

		uiBatch.begin();
		tts.render(uiBatch,ppuX,ppuY);
		uiBatch.end();
		
		
	}

	private void drawFade() {
		// At zero nothing is drawn; otherwise the fade level becomes the alpha of a white tint on
		// the fade sprite.
		if (fadeLevel == 0) return;
		
		Sprite bg = fade.Surface();
		bg.setColor(new Color(1,1,1,getFadeLevel()));
		bg.draw(spriteBatch);
			
	}

	/**
	 * An expiry of 0 keeps a layer forever; a positive expiry keeps it while created plus expiry
	 * is after now, so a layer created at 1000 with expiry 500 is drawn through 1499 and removed
	 * at 1500. A negative expiry is removed on the first pass. Removal happens after the loop and
	 * is keyed by tag.
	 */
	public void drawUIParts() {
		// order is ok
		long epoch = System.currentTimeMillis();
		TStringList removeMe = new TStringList();
		for (imLayerStack layer : getUi().sorted()) {
			String key = layer.getTag();
			if (layer.getExpiry_ms() == 0 || (layer.getExpiry_ms() > 0 && layer.getCreated_ms() + layer.getExpiry_ms() > epoch)) {
				layer.render(uiBatch, ppuX, ppuY);
			} else {
				removeMe.add(key);
			}
		}
		for (String key : removeMe) {
			getUi().remove(key);
		}
	}// TODO if we could sort on canvas?

	/**
	 * Same expiry rules as drawUIParts, applied to the lower UI set, which render draws first.
	 */
	public void drawUIParts_lower() {
		// order is ok
		long epoch = System.currentTimeMillis();
		TStringList removeMe = new TStringList();
		for (imLayerStack layer : getUi_lower().sorted()) {
			String key = layer.getTag();
			if (layer.getExpiry_ms() == 0 || (layer.getExpiry_ms() > 0 && layer.getCreated_ms() + layer.getExpiry_ms() > epoch)) {
				layer.render(uiBatch, ppuX, ppuY);
			} else {
				removeMe.add(key);
			}
		}
		for (String key : removeMe) {
			getUi_lower().remove(key);
		}
	}// TODO if we could sort on canvas?

	/**
	 * Renders overlays scaled by pixels per unit, whereas drawOverlaysNouveau renders in GL units.
	 */
	public void drawOverlays() {

		overlays.render(spriteBatch, ppuX, ppuY);
	}

	public void drawOverlaysNouveau() {

		overlays.renderGLPos(spriteBatch);
	}

	public void drawBackdrop() {
		// draw layers
		for (imGDXSprite spr : backdrops) {
			TextureRegion bg = spr.Surface();
			// TODO use paralax data here instead of single scroll values
			if (bg != null) {
				// Stretches each layer to the pixel size given by setSize, not to world units.
				spriteBatch.draw(bg, 0, 0, width, height);
			}
		}
	}

	public Vector3 screenPosToWorldPos(int px, int py) {
		Vector3 vec = new Vector3(px, py, 0);
		getCam().unproject(vec);
		return vec;
	}

	public void drawBackdropsNouveau() {
		// draw layers
		for (imGDXSprite spr : backdrops) {
			Sprite sfc = spr.Surface();
			if (sfc != null) {
				sfc.draw(spriteBatch);
			}
		}
	}
	
	
	public void drawHilightsNouveau() {
		// draw layers
		for (imGDXSprite spr : hilights) {
			Sprite sfc = spr.Surface();
			if (sfc != null) {
				sfc.draw(spriteBatch);
			}
		}
	}

	public void drawHilights() {
		// draw layers
		for (imGDXSprite spr : hilights) {
			TextureRegion bg = spr.Surface();
			// TODO use paralax data here instead of single scroll values
			if (bg != null) {
				spriteBatch.draw(bg, 0, 0, width, height);
			}
		}
	}

	// old version, draws full texture rect uses absolute positions
	public void drawObjects() {
		for (int x = 0; x < map.Objects().size(); x++) {
			imGDXSprite spr = (imGDXSprite) map.Objects().get(x).Resource();
			if (spr.getActor().getVisible() && spr.Surface() != null)
				spriteBatch.draw(spr.Surface(), spr.getPosition().x * ppuX, spr.getPosition().y * ppuY, 0.5f * ppuX, 0.5f * ppuY, spr.SIZEW * ppuX, spr.SIZEH * ppuY, 1f, 1f, spr.Rotation());
		}
	}

	// new version uses positions in GL units and can scale up
	public void drawObjectsNouveau() {
		// Skips objects that have no sprite, or whose object, sprite, blink or surface hides them.
		for (imObject obj : map.Objects()) {

			imGDXSprite spr = (imGDXSprite) obj.Resource();
			if (spr!=null && obj.getVisible()) {
				if (spr.isVisible() && spr.isBlinkVisible() && spr.Surface() != null) {
					Sprite sfc = spr.Surface();
					if (spr.isTintVisible()) {
						sfc.setColor(spr.getTintColor());
					}
					sfc.draw(spriteBatch, 1);
					// The tint is reset to white after drawing, so a tint set for this draw is not
					// left on the sprite for later draws.
					sfc.setColor(Color.WHITE);
				}
			}

		}
	}

	public void drawObjectsNouveauBack() {
		for (int x = 0; x < map.Objects().size(); x++) {
			imGDXSprite spr = (imGDXSprite) map.Objects().get(x).Resource();
			if (spr.getActor().getVisible() && spr.Surface() != null) {
				Sprite sfc = spr.Surface();
				sfc.draw(spriteBatch, 1f);
			}

		}
	}

	// TODO build debug colors collection configed
	public Color debugColorFromType(imObject o) {
		// Alignment is checked before behaviour; the default grey, treasure and exit colors all
		// have zero alpha.
		Color result = new Color(0.5f, 0.5f, 0.5f, 0f);
		if (o.Alignment().equals("evil"))
			result = new Color(1f, 0f, 0f, 0.5f);
		else if (o.Alignment().equals("good"))
			result = new Color(0f, 1f, 0f, 0.5f);
		else if ((o.Behaviour().equals("treasure")))
			result = new Color(0.75f, 0.5f, 0.0f, 0f);
		else if ((o.Behaviour().equals("exit")))
			result = new Color(1f, 1f, 0.0f, 0f);

		return result;
	}

	public void drawDebug() {
		debugRenderer.setProjectionMatrix(getCam().combined);
		debugRenderer.begin(ShapeType.Line);
		for (imGDXSprite o : map.Sprites()) {

			if (o.getActor().getVisible()) {
				Rectangle rect = o.getBounds();
				float x1 = o.getPosition().x;
				float y1 = o.getPosition().y;
				debugRenderer.setColor(debugColorFromType(o.getActor()));
				debugRenderer.rect(x1, y1, rect.width, rect.height);
			}
		}
		// Outlines the map area: 16 by 9 units, starting at x 1 and y -10.
		debugRenderer.rect(1, -10, MAP_WIDTH, MAP_HEIGHT);
		debugRenderer.end();
	}

	public void setController(JunkyardController c) {
		controller = c;

	}

	public imUIParts getUi() {
		return ui;
	}

	public void setUi(imUIParts ui) {
		this.ui = ui;
	}
	
	
	public boolean isZoom() {
		return zoom;
	}

	public void setZoom(boolean zoom) {
		this.zoom = zoom;
	}

	/**
	 * Picks one of four 9 by 5 quarter views: x center 4.5 or 13.5, y center -3 or -8. For
	 * example, pos (10, -6) gives (13.5, -8).
	 */
	public void lookAt(Vector2 pos) {
		setZoom(true);

		float x = 4.5f;
		float y = -3f;
		if (pos.x >= 9f)
			x += 9f;
		if (pos.y <= -5f)
			y -= 5f;

		startPanAndZoom(x, y, 9f, 5f, 10, false);
	}

	public void flexDemoFocus() {

		// Frames every good and evil object together, then starts a quick one-step move.
		imObjectArray arr1 = controller.world.MatchingObjects("alignment=good");
		imObjectArray arr2 = controller.world.MatchingObjects("alignment=evil");
		imObjectArray arr = new imObjectArray();
		for (imObject o : arr1) {
			arr.add(o);
		}
		for (imObject o : arr2) {
			arr.add(o);
		}

		setZoom(true);

		Vector2 pos = new Vector2(0, 0);

		float x1 = 8.5f;
		float y1 = MAP_HEIGHT / 2;
		float x2 = 8.5f;
		float y2 = MAP_HEIGHT / 2;

		// The box starts as the single point (8.5, 4.5), so it always contains that point; each
		// object adds one unit to its right, and one unit above and below its Y.
		for (imObject o : arr) {

			if (o.X() < x1)
				x1 = o.X();
			if (o.X() + 1 > x2)
				x2 = o.X() + 1;

			if (o.Y() - 1 < y1)
				y1 = o.Y() - 1;
			if (o.Y() + 1 > y2)
				y2 = o.Y() + 1;

		}

		// size is 1.8 wide for each one high as ratio for CAMERA_WIDTH 18 and
		// CAMERA_HEIGHT 10
		// meaning that if wider then ratio we cap at a ratio of 1.8
		// if narrower we get to pad to ratio 1.8
		// if our ratio is wider we expand to ratio 1.8 by adjusting height
		// if our ratio is higher we expand to ratio 1.8 by adjusting width

		float w = Math.abs(x1 - x2);
		float h = Math.abs(y1 - y2);

		float pr = 1.8f; // our preferred ratio
		float cr = w / h; // our current ratio

		// Examples: 6 by 5 (ratio 1.2) widens to 9 by 5; 4 by 2 becomes 4 by 2.22 and then hits
		// the 9 by 5 minimum. With no objects, w and h are 0, the ratio is NaN, both tests fail,
		// and the minimum gives 9 by 5.
		if (cr > pr) {
			h = w / pr;
		} else if (pr > cr) {
			w = pr * h;
		}

		if (w < 9f) {
			w = 9f;
			h = 5f;
		}

		float cx = (x1 + x2) / 2;
		float cy = (y1 + y2) / 2;

		pos.x = cx;
		// Map Y counts downward while world y is negative, hence the negation and the shift by one
		// row.
		pos.y = (-cy - 1) + OFFSET_Y;

		// now see if we are off-screen beloved
		// x1 and x2 should be used in case we need scrolling of map
		// we only set to keep grass in frame
		// we'd have had to widen otherwise
		x1 = (w / 2);
		// Bounds on the vertical center: with h = 5 it must lie between -3 and -8, the same range
		// lookAt uses.
		y1 = (-h / 2) - OFFSET_Y;
		x2 = (w / 2) + w;
		y2 = (-h / 2) - OFFSET_Y - h;

		// could replace to exclude border
		if (pos.x < 0.5f + w / 2)
			pos.x = 0.5f + w / 2;
		if (pos.x + w / 2 > CAMERA_WIDTH)
			pos.x = CAMERA_WIDTH - w / 2;

		if (pos.y > y1)
			pos.y = y1;
		if (pos.y < y2)
			pos.y = y2;
		// Keeps the bottom edge of the view at or above -10.5, the bottom of the camera area.
		if (pos.y - h / 2 < -10.5)
			pos.y = (float) (-10.5 + h / 2);

		startPanAndZoom(pos.x, pos.y, w, h, 1, false);

	}

	/**
	 * Frames every object sharing obj's behaviour, using the same box, ratio and clamping as
	 * flexDemoFocus, over 10 steps.
	 */
	public void lookAtFluid(imObject obj) {

		String match = "behaviour=" + obj.Behaviour();
		imObjectArray arr = controller.world.MatchingObjects(match);

		setZoom(true);

		Vector2 pos = new Vector2(0, 0);

		float x1 = 8.5f;
		float y1 = MAP_HEIGHT / 2;
		float x2 = 8.5f;
		float y2 = MAP_HEIGHT / 2;

		for (imObject o : arr) {

			if (o.X() < x1)
				x1 = o.X();
			if (o.X() + 1 > x2)
				x2 = o.X() + 1;

			if (o.Y() - 1 < y1)
				y1 = o.Y() - 1;
			if (o.Y() + 1 > y2)
				y2 = o.Y() + 1;

		}

		// size is 1.8 wide for each one high as ratio for CAMERA_WIDTH 18 and
		// CAMERA_HEIGHT 10
		// meaning that if wider then ratio we cap at a ratio of 1.8
		// if narrower we get to pad to ratio 1.8
		// if our ratio is wider we expand to ratio 1.8 by adjusting height
		// if our ratio is higher we expand to ratio 1.8 by adjusting width

		float w = Math.abs(x1 - x2);
		float h = Math.abs(y1 - y2);

		float pr = 1.8f; // our preferred ratio
		float cr = w / h; // our current ratio

		if (cr > pr) {
			h = w / pr;
		} else if (pr > cr) {
			w = pr * h;
		}

		if (w < 9f) {
			w = 9f;
			h = 5f;
		}

		float cx = (x1 + x2) / 2;
		float cy = (y1 + y2) / 2;

		pos.x = cx;
		pos.y = (-cy - 1) + OFFSET_Y;

		// now see if we are off-screen beloved
		// x1 and x2 should be used in case we need scrolling of map
		// we only set to keep grass in frame
		// we'd have had to widen otherwise
		x1 = (w / 2);
		y1 = (-h / 2) - OFFSET_Y;
		x2 = (w / 2) + w;
		y2 = (-h / 2) - OFFSET_Y - h;

		// could replace to exclude border
		if (pos.x < 0.5f + w / 2)
			pos.x = 0.5f + w / 2;
		if (pos.x + w / 2 > CAMERA_WIDTH)
			pos.x = CAMERA_WIDTH - w / 2;

		if (pos.y > y1)
			pos.y = y1;
		if (pos.y < y2)
			pos.y = y2;
		if (pos.y - h / 2 < -10.5)
			pos.y = (float) (-10.5 + h / 2);

		startPanAndZoom(pos.x, pos.y, w, h, 10, false);

	}

	/**
	 * Clamps the center so that a 9 by 5 view stays inside x 0 to 18 and y -0.5 to -10.5; the
	 * caller's vector is modified in place.
	 */
	public void lookAtFluid(Vector2 pos) {
		setZoom(true);

		float x1 = 4.5f;
		float y1 = -3f;
		float x2 = 13.5f;
		float y2 = -8f;

		if (pos.x < x1)
			pos.x = x1;
		if (pos.x > x2)
			pos.x = x2;
		if (pos.y > y1)
			pos.y = y1;
		if (pos.y < y2)
			pos.y = y2;

		startPanAndZoom(pos.x, pos.y, 9f, 5f, 5, false); // fast

	}

	/**
	 * Same clamp as lookAtFluid, but sets the camera directly; the track is not cleared, so any
	 * queued move resumes on the next render.
	 */
	public void lookAtInstant(Vector2 pos) {
		setZoom(true);

		float x1 = 4.5f;
		float y1 = -3f;
		float x2 = 13.5f;
		float y2 = -8f;

		if (pos.x < x1)
			pos.x = x1;
		if (pos.x > x2)
			pos.x = x2;
		if (pos.y > y1)
			pos.y = y1;
		if (pos.y < y2)
			pos.y = y2;

		getCam().position.x = pos.x;
		getCam().position.y = pos.y;
		getCam().viewportHeight = 5f;
		getCam().viewportWidth = 9f;
		getCam().update();
		spriteBatch.setProjectionMatrix(getCam().combined);

	}

	/**
	 * Chains from the last queued keyframe if one exists, otherwise from the live camera. Steps
	 * are 25 fps frames of 0.04 s each, converted to GameScreen.FPS frames; at an FPS of 50, 10
	 * steps give roughly 20 keyframes.
	 */
	public void startPanAndZoom(float x, float y, float vpw, float vph, int steps, boolean force) {

		float c_vpw = getCam().viewportWidth;
		float c_vph = getCam().viewportHeight;
		float c_x = getCam().position.x;
		float c_y = getCam().position.y;

		float timeAt25 = 0.04f * steps;
		int stepsAtReal = (int) Math.floor(timeAt25 / (1.0f / GameScreen.FPS));// waaaaaay too delicate

		if (track.size() > 0) {
			CamPos last = track.get(track.size() - 1);
			c_vpw = last.viewPortWidth;
			c_vph = last.viewPortHeight;
			c_x = last.x;
			c_y = last.y;
		}

		// A move to where the queue already ends is dropped, unless force is set; lookHold relies
		// on force.
		if (x == c_x && y == c_y && vpw == c_vpw && vph == c_vph) {
			if (!force)
				return;
		}

		float n_vpw = vpw;
		float n_vph = vph;
		float n_x = x;
		float n_y = y;

		float dx = (n_x - c_x) / stepsAtReal;
		float dy = (n_y - c_y) / stepsAtReal;
		float dw = (n_vpw - c_vpw) / stepsAtReal;
		float dh = (n_vph - c_vph) / stepsAtReal;

		// The first keyframe equals the start, and the exact target is appended after the loop.
		// When the converted count is 0, the loop adds nothing and the move becomes a one-frame
		// jump.
		for (int z = 0; z < stepsAtReal; z++) {
			CamPos cp = new CamPos(c_x, c_y, c_vpw, c_vph);
			track.add(cp);
			c_x += dx;
			c_y += dy;
			c_vpw += dw;
			c_vph += dh;
		}

		track.add(new CamPos(n_x, n_y, n_vpw, n_vph));

	}

	/**
	 * Pops the head keyframe, applies it, and refreshes the batch projection so that this frame
	 * draws with it.
	 */
	public void checkZoom() {
		if (track.size() == 0)
			return;
		CamPos cp = track.get(0);
		track.remove(0);
		getCam().position.x = cp.x;
		getCam().position.y = cp.y;
		getCam().viewportHeight = cp.viewPortHeight;
		getCam().viewportWidth = cp.viewPortWidth;
		getCam().update();
		spriteBatch.setProjectionMatrix(getCam().combined);

	}

	public void lookStandard() {
		setZoom(false);
		startPanAndZoom(MAP_CENTER_X, MAP_CENTER_Y, CAMERA_WIDTH, CAMERA_HEIGHT, 10, false);
	}

	/**
	 * Holds the view by queuing repeated copies of the last position: at 40 ms per nominal frame,
	 * 1000 ms gives 25 steps.
	 */
	public void lookHold(long ms) { // hold for ms from current position
		setZoom(false);
		long msPerFrame = 40;
		int frames = (int) (ms / msPerFrame);
		float c_vpw = getCam().viewportWidth;
		float c_vph = getCam().viewportHeight;
		float c_x = getCam().position.x;
		float c_y = getCam().position.y;
		if (track.size() > 0) {
			CamPos last = track.get(track.size() - 1);
			c_vpw = last.viewPortWidth;
			c_vph = last.viewPortHeight;
			c_x = last.x;
			c_y = last.y;
		}
		startPanAndZoom(c_x, c_y, c_vpw, c_vph, frames, true);

	}

	public void lookStandardSlowMo() {
		setZoom(false);
		// Clearing first makes the return start from the live camera, with the step count taken
		// from the controller.
		track.clear();
		startPanAndZoom(MAP_CENTER_X, MAP_CENTER_Y, CAMERA_WIDTH, CAMERA_HEIGHT, controller.zoomInSteps, false);
	}

	public void lookFar() {

		track.clear();
		setZoom(false);
		getCam().position.x = MAP_CENTER_X;
		getCam().position.y = MAP_CENTER_Y;
		// The viewport becomes 0.36 by 0.2 units around the map center, with any queued moves
		// discarded.
		getCam().viewportHeight = CAMERA_HEIGHT / 50;
		getCam().viewportWidth = CAMERA_WIDTH / 50;
		getCam().update();
		spriteBatch.setProjectionMatrix(getCam().combined);

	}

	public imUIParts getUi_lower() {
		return ui_lower;
	}

	public void setUi_lower(imUIParts ui_lower) {
		this.ui_lower = ui_lower;
	}

	/**
	 * True when no camera keyframes are queued; render uses this to let state checks run during
	 * play.
	 */
	public boolean zoomComplete() {
		if (track.size() == 0) {
			return true;
		}
		return false;
	}

	public float getFadeLevel() {
		return fadeLevel;
	}

	public void setFadeLevel(float fadeLevel) {
		this.fadeLevel = fadeLevel;
	}

	public float getFadeTarget() {
		return fadeTarget;
	}

	public void setFadeTarget(float fadeTarget) {
		this.fadeTarget = fadeTarget;
	}

	public float getFadeIncrement() {
		return fadeIncrement;
	}

	public void setFadeIncrement(float fadeIncrement) {
		this.fadeIncrement = fadeIncrement;
	}

	public OrthographicCamera getCam() {
		return cam;
	}

	public void setCam(OrthographicCamera cam) {
		this.cam = cam;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	} 
	
	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}
}
