/*
 * Wraps a set of libGDX Sprite frames for one on-screen object and decides which frame to draw and
 * where. Frames are textures named by path, base and format. They are set directly, read from a
 * config node by loadFromResource, or chosen by updateSprite from the bound actor's state and
 * attack flag. Each Update refreshes position and orientation from the actor or a follow target.
 * Then, at most once per interval_ms, it advances the wobble angle and the frame index according
 * to the FrameSource mode. Surface returns the current frame posed with that position, size and
 * rotation, while the blink and tint helpers only answer timing questions for the caller.
 */
package co.ellazo.junkyard;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;

import org.w3c.dom.Node;

public class imGDXSprite {
	/**
	 * Set by the constructors and loadFromResource from boolean flags; Update reads it to decide
	 * how frameNumber moves.
	 */
	public enum FrameSource {FIXED, SEQUENTIAL, PINGPONG, RANDOM, HITCOUNT, ONCE}
	
	/**
	 * Draw width and height; Surface sizes the sprite with them and centres its rotation origin on
	 * them.
	 */
	public float SIZEW=1, SIZEH=1;
	
	public Vector2 position=new Vector2();
	public int frameCount = 1;
	/**
	 * One-based index into frames; Surface reads element frameNumber-1, so it must stay within
	 * 1..frameCount.
	 */
	public int frameNumber = 1;
	public long expiry_ms = 0;
	public long created_ms = System.currentTimeMillis();
	/**
	 * Step added to frameNumber on each flip; PINGPONG negates it at either end.
	 */
	public int frameModifier = 1;
		
	public Rectangle bounds = new Rectangle();
	public String allowedOrientations = "NSEW";
	public char Orientation = 'N';
	public imObject actor = null;
	public String base = "sprite";
	public String path = "sprites";
	public String intPath = "";
	
	public imGDXTextureSet frames = new imGDXTextureSet();
	public boolean visible = true;
	public boolean random = false;
	public boolean animated = true;
	public boolean hitcount = false;
	public boolean once = false;
	public String lastActorState = "";
	public String format;
	public FrameSource mode = FrameSource.SEQUENTIAL;
	public long interval_ms = 100;
	/**
	 * Time of the last flip; Update does nothing more until interval_ms has passed since it,
	 * unless forceRefresh is set.
	 */
	public long last_frameflip = System.currentTimeMillis();
	public char command = 0;
	private boolean pingpong;
	private boolean follow;
	/**
	 * Offsets added to the follow target's converted position in refreshPosition.
	 */
	private long followX;
	private long followY;
	private imObject followTarget;
	/**
	 * Set after a reload so the next Update flips even inside the interval.
	 */
	private boolean forceRefresh=false;
	private int blinkMS=1000;
	private long blinkUntil=0;
	private Color tintColor = Color.WHITE;
	private long tintUntil=0;
	private long tintBlinkMS = 0;
	private long tintStart;
	private boolean lastActorAttack;
	private boolean wobble=false;
	/**
	 * Wobble state: rotmod is the current extra angle, stepped by rotdiff on each flip and turned
	 * back past rotmax.
	 */
	private float rotdiff=1f;
	private float rotmod=0;
	private float rotmax=5f;
	
	
	/**
	 * With an actor, frames are first reloaded if its state changed, then its position is copied
	 * with y negated and shifted by one, e.g. AY 3 gives y -4. Without an actor, a follow target
	 * is converted the same way and offset by followX and followY; with neither, position stays as
	 * set.
	 */
	public void refreshPosition() {
		if (actor!=null){
			updateSprite();
			position.x=(float)actor.AX();
			position.y=(float)(-actor.AY()-1);
		} else if (follow && followTarget!=null) {
			position.x=(float)followTarget.AX()+followX;
			position.y=(float)(-followTarget.AY()-1)+followY;
		}
		if (actor!=null) Orientation = actor.Orientation();
	}
	
	/**
	 * With an actor, Update pulls frames from the actor's config; otherwise the default path, base
	 * and frameCount are loaded.
	 */
	public imGDXSprite(imObject actor) {
		this.actor = actor;
		if (actor!=null) Update(); else loadTextureSet();
	}
	/**
	 * Single fixed frame cut from the given region, placed at x,y with size w by h.
	 */
	public imGDXSprite(TextureRegion texture, float x, float y, float w, float h) {
		SIZEH = h;
		SIZEW = w;
		position.x=x;position.y=y;
		bounds.height = SIZEH;
		bounds.width = SIZEW;
		mode = FrameSource.FIXED;
		frames.clear();

        Sprite sprite = new Sprite(texture);
        frames.add(sprite);
	}
	/**
	 * Fixed-mode sprite whose frames come from the config node at spritePath; that node's flags
	 * may still change the mode, and the frame is reset to the first.
	 */
	public imGDXSprite(TConfig cfg, String spritePath, float x, float y, float w, float h) {
		SIZEH = h;
		SIZEW = w;
		position.x=x;position.y=y;
		bounds.height = SIZEH;
		bounds.width = SIZEW;
		mode = FrameSource.FIXED;
		frames.clear();

        loadFromResource(cfg, spritePath);
        frameNumber=1;
	}
	/**
	 * Offsets the value in thousandths by 10000000 so positions above -10000 print with no minus
	 * sign, e.g. 1.5 gives 10001500 and -2 gives 9998000.
	 */
	private String zPad(float f) {
		return Integer.toString((int)Math.floor(f*1000+10000000));
	}
	/**
	 * Built from position, base name and frame count in hex, e.g. position (1.5, -2), base sprite
	 * and 12 frames give x10001500y9998000spritec.
	 */
	public String spriteKey() {
		String xs = zPad(position.x);
		String ys = zPad(position.y);
		return "x"+xs+"y"+ys+base+Integer.toHexString(frameCount);
	}
	
	/**
	 * Flags are applied in order, each overriding the mode set before it, so once beats hitcount,
	 * pingpong, random and animated; with none set, mode stays SEQUENTIAL. With an actor, Update
	 * may then replace these settings from the actor's config.
	 */
	public imGDXSprite(imObject actor, String allowedOrientations, String path, String base, String format, int numFrames, boolean random, boolean animated,boolean pingpong, boolean hitcount, boolean once) {
		this.actor = actor;
		this.allowedOrientations = allowedOrientations;
		this.path = path;
		this.base = base;
		this.frameCount = numFrames;
		this.format = format;
		bounds.height = SIZEH;
		bounds.width = SIZEW;
		position.x=0;position.y=0;
		if (animated) {this.animated = true; mode = FrameSource.SEQUENTIAL;}
		if (random) {this.random = true; mode = FrameSource.RANDOM;}
		if (pingpong) {this.pingpong = true; mode = FrameSource.PINGPONG;}
		if (hitcount) {this.hitcount = true; mode = FrameSource.HITCOUNT;}
		if (once) {this.once = true; mode = FrameSource.ONCE;}
		if (actor!=null) Update(); else loadTextureSet();
	}
	/**
	 * Texture names are path/64x64/base, followed by the one-based frame number when there are
	 * several frames (e.g. sprites/64x64/sprite2.png) or by nothing for a single frame. frameCount
	 * is then reset to the number of frames held, and frameNumber falls back to 1 if now out of
	 * range. When the random flag is set, a frame is picked in 1..frameCount here, since Update
	 * never changes it in RANDOM mode.
	 */
	public void loadTextureSet() {
		intPath=path+"/64x64/"+base;
		frames.clear();
		for (int j=1;j<=frameCount; j++) {
			Texture tex;
	    		if (frameCount>1) tex = TexMex.getTexture(intPath+Integer.toString(j)+"."+format);
	    		else {
	    			L.d("loading sprite "+intPath+"."+format);
	    			tex = TexMex.getTexture(intPath +"."+ format);
	    		}
            Sprite sprite = new Sprite(new TextureRegion(tex));
            frames.add(sprite);
		}
		frameCount = frames.size();
		if (frameNumber > frameCount) frameNumber=1;
		if (random) {
			java.util.Random rg = new java.util.Random();
			frameNumber = rg.nextInt(frameCount)+1;
		}
		forceRefresh=true;
	}
	/**
	 * Returns the shared Sprite for the current frame after posing it, so each call overwrites the
	 * previous pose. The origin is the centre, or the bottom centre while wobbling so the sprite
	 * rocks about its base.
	 */
	public Sprite Surface() {	
		if (!visible) return null;
		Sprite surface = frames.get(frameNumber-1);
		surface.setOrigin(SIZEW/2, SIZEH/2);
		if (wobble) surface.setOrigin(SIZEW/2, 0f);
		surface.setRotation(Rotation());
		surface.setBounds(position.x, position.y, SIZEW, SIZEH);
		return surface;
	}
	/**
	 * New region spanning the whole texture behind the current frame, not just the part the Sprite
	 * was cut from.
	 */
	public TextureRegion SurfaceTexture() {	
		if (!visible) return null;
		Sprite surface = frames.get(frameNumber-1);
		return new TextureRegion(surface.getTexture());
	}
	
	/**
	 * Maps orientation to degrees (N 0, W 90, S 180, E 270) plus the wobble offset; any other
	 * character gives just the offset. E.g. E with rotmod -3 gives 267.
	 */
	public float Rotation () {
		float diff = 0;
		if (isWobble()) diff = getRotmod();
		switch (Orientation) {
		case 'N':
			return diff;
		case 'E':
			return 270f+diff;
	    case 'S':
	    	return 180f+diff;
	    case 'W':
	    	return 90f+diff;
		}
		return diff;
	}
	
	/**
	 * Position is refreshed on every call, but frames hold still while the actor is idle, napping
	 * or unmoved, and between flips closer than interval_ms.
	 */
	public void Update() {
		refreshPosition();
		if (actor!=null && (actor.isIdle() || actor.isNapping() || !actor.moved())) return;
		long epoch = System.currentTimeMillis();
		if (epoch<last_frameflip+interval_ms && !forceRefresh) return;
		forceRefresh=false;
		last_frameflip = epoch;
		// With the defaults rotdiff 1 and rotmax 5, rotmod climbs to 6, passes the limit, so the
		// step flips and it drops back to 5; it thus swings between -5 and 5.
		if (isWobble()) {
			setRotmod(getRotmod()+getRotdiff());
			if (Math.abs(getRotmod())>getRotmax()) {
				setRotdiff(-getRotdiff());
				setRotmod(getRotmod()+getRotdiff());
			}
			// Surface is null while the sprite is invisible.
			if (visible) Surface().setOrigin(SIZEW/2, SIZEH/2);
		}
		if (mode==FrameSource.FIXED) return;
		// Wraps after the last frame, e.g. with 3 frames: 1, 2, 3, 1.
		if (mode==FrameSource.SEQUENTIAL) {
			frameNumber = frameNumber+frameModifier;
			if (frameNumber>frameCount) frameNumber = 1;
			return;
		}
		// Stops on the last frame and stays there.
		if (mode==FrameSource.ONCE) {
			frameNumber = frameNumber+frameModifier;
			if (frameNumber>frameCount) frameNumber = frameCount;
			return;
		}
		// Reverses at each end and shows the end frame twice, e.g. with 3 frames: 1, 2, 3, 3, 2,
		// 1, 1, 2.
		if (mode==FrameSource.PINGPONG) {
			frameNumber = frameNumber+frameModifier;
			if (frameNumber > frameCount || frameNumber < 1) {
				frameModifier = 0-frameModifier;
				frameNumber = frameNumber + frameModifier; 
			}
			return;
		}
		// Shows the frame matching the actor's rounded hit count, falling back to 1 when out of
		// range. FIXED, RANDOM, and HITCOUNT without an actor leave the frame unchanged.
		if (mode==FrameSource.HITCOUNT) {
			if (actor!=null) {
				frameNumber=P.Round(actor.HitCount());
				if (frameNumber > frameCount || frameNumber < 1) frameNumber = 1;
				return;
			}
		}
	}
	public long getInterval_ms() {
		return interval_ms;
	}
	public void setInterval_ms(long interval_ms) {
		this.interval_ms = interval_ms;
	}
	
	/**
	 * A missing node leaves everything unchanged, and missing attributes take the listed defaults;
	 * a non-numeric frames value makes parseInt throw. The mode changes only for attributes equal
	 * to true, with later ones winning, and the textures are reloaded at the end.
	 */
	public void loadFromResource(TConfig cfg, String spritePath) {
		Node node = cfg.Exists(spritePath);
		if (node==null) return;
		String base=cfg.getAttributeWithDefault(spritePath, "base", "moo");
		String path=cfg.getAttributeWithDefault(spritePath, "path", "sprites");
		int numFrames = Integer.parseInt(cfg.getAttributeWithDefault(spritePath, "frames", "1"));
		String format=cfg.getAttributeWithDefault(spritePath, "format", "png");
		String ao=cfg.getAttributeWithDefault(spritePath, "orientation", "N");
		String animated = cfg.getAttributeWithDefault(spritePath, "animated", "false");
		String random = cfg.getAttributeWithDefault(spritePath, "random", "false");
		String hitcount = cfg.getAttributeWithDefault(spritePath, "hitcount", "false");
		String once = cfg.getAttributeWithDefault(spritePath, "once", "false");
		this.base = base;
		this.path = path;
		this.frameCount = numFrames;
		this.format = format;
		this.allowedOrientations = ao;
		this.animated = false;
		if (animated.equals("true")) {this.mode =  FrameSource.SEQUENTIAL; this.animated=true;}
		this.random= false;
		if (random.equals("true")) {this.mode =  FrameSource.RANDOM;this.random=true;}
		this.hitcount = false;
		if (hitcount.equals("true")) {this.mode =  FrameSource.HITCOUNT; this.hitcount=true;}
		if (once.equals("true")) {this.mode =  FrameSource.ONCE; this.once=true;}
		loadTextureSet();
	}

	/**
	 * Reloads only when the actor's state name or attack flag changed since the last load. While
	 * attacking it uses states.<state>.sprite_attack if that node exists, otherwise
	 * states.<state>.sprite. forceRefresh then makes the next Update flip at once.
	 */
	public void updateSprite() {
		if (actor==null) return;
		if (lastActorState.equals(actor.State()) && lastActorAttack==actor.Attacking()) {
			return;
		}
		String spritePath = "states."+getActor().State()+".sprite";
		String spriteAttackPath = "states."+getActor().State()+".sprite_attack";
		
		Node n = getActor().Config().Exists(spriteAttackPath);
		if (n!=null && getActor().Attacking()) {
			spritePath = spriteAttackPath;
		}
		
		loadFromResource(getActor().Config(), spritePath);
		lastActorState=actor.State();
		lastActorAttack=actor.Attacking();
		forceRefresh = true;
	}
	public Vector2 getPosition() {
		return position;
	}
	public void setPosition(Vector2 position) {
		this.position = position;
	}
	public int getFrameCount() {
		return frameCount;
	}
	public void setFrameCount(int frameCount) {
		this.frameCount = frameCount;
	}
	public int getFrameNumber() {
		return frameNumber;
	}
	public void setFrameNumber(int frameNumber) {
		this.frameNumber = frameNumber;
	}
	public Rectangle getBounds() {
		return bounds;
	}
	public void setBounds(Rectangle bounds) {
		this.bounds = bounds;
	}
	public String getAllowedOrientations() {
		return allowedOrientations;
	}
	public void setAllowedOrientations(String allowedOrientations) {
		this.allowedOrientations = allowedOrientations;
	}
	public char getOrientation() {
		return Orientation;
	}
	public void setOrientation(char orientation) {
		Orientation = orientation;
	}
	public imObject getActor() {
		return actor;
	}
	public void setActor(imObject actor) {
		this.actor = actor;
	}
	public String getBase() {
		return base;
	}
	public void setBase(String base) {
		this.base = base;
	}
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
	public String getIntPath() {
		return intPath;
	}
	public void setIntPath(String intPath) {
		this.intPath = intPath;
	}
	public imGDXTextureSet getFrames() {
		return frames;
	}
	public void setFrames(imGDXTextureSet frames) {
		this.frames = frames;
	}
	public boolean isVisible() {
		return visible;
	}
	/**
	 * Always visible once blinkUntil has passed. Before that, visible only in the second half of
	 * each blinkMS period by wall clock, e.g. with 1000, when the time modulo 1000 is 500 to 999.
	 * A blinkMS of zero makes the modulo throw while blinking.
	 */
	public boolean isBlinkVisible() {
		long epoch = System.currentTimeMillis();
		if (getBlinkUntil()<epoch) return true;
		if (epoch%getBlinkMS()>=getBlinkMS()/2) return true;
		else return false;
	}
	
	
	public void setVisible(boolean visible) {
		this.visible = visible;
	}
	public boolean isRandom() {
		return random;
	}
	public void setRandom(boolean random) {
		this.random = random;
	}
	public String getFormat() {
		return format;
	}
	public void setFormat(String format) {
		this.format = format;
	}
	public float getSizeH() {
		return SIZEH;
	}
	public float getSizeW() {
		return SIZEW;
	}
	public char getCommand() {
		return command;
	}
	public void setCommand(char command) {
		this.command = command;
	}
	public void setFollow(boolean follow) {
		this.follow = follow;
	}
	public void setFollowX(long ox) {
		this.followX=ox;
	}
	public void setFollowY(long oy) {
		this.followY=oy;
	}
	public void setFollowTarget(imObject sender) {
		this.followTarget = sender;
		
	}
	public long getBlinkUntil() {
		return blinkUntil;
	}
	public void setBlinkUntil(long blinkUntil) {
		this.blinkUntil = blinkUntil;
	}
	public int getBlinkMS() {
		return blinkMS;
	}
	public void setBlinkMS(int blinkMS) {
		this.blinkMS = blinkMS;
	}
	public long getTintBlinkMS() {
		return tintBlinkMS;
	}
	public void setTintBlinkMS(long blink) {
		tintBlinkMS=blink;
	}
	public void setTint(Color color) {
		setTintColor(color);
	}
	public Color getTintColor() {
		return tintColor;
	}
	public void setTintColor(Color tintColor) {
		this.tintColor = tintColor;
	}
	/**
	 * Also records the start time, so the tint blink phase begins at this call.
	 */
	public void setTintUntil(long l) {
		tintUntil = l;
		tintStart = System.currentTimeMillis();
	}
	public boolean isTinted(){
		if (tintUntil > System.currentTimeMillis()) return true; else return false;
	}
	/**
	 * False once tintUntil has passed, and steady true while tintBlinkMS is zero. Otherwise true
	 * in the second half of each period counted from tintStart, e.g. 100 to 199 ms into each 200
	 * ms period.
	 */
	public boolean isTintVisible() {
		long epoch = System.currentTimeMillis();
		if (getTintUntil()<epoch) return false;
		if (getTintBlinkMS()==0) return true;
		if ((epoch-tintStart)%getTintBlinkMS()>=getTintBlinkMS()/2) return true;
		else return false;
	}
	public long getTintUntil() {
		return tintUntil;
	}
	public boolean isWobble() {
		return wobble;
	}
	public void setWobble(boolean wobble) {
		this.wobble = wobble;
	}
	public float getRotmod() {
		return rotmod;
	}
	public void setRotmod(float rotmod) {
		this.rotmod = rotmod;
	}
	public float getRotdiff() {
		return rotdiff;
	}
	public void setRotdiff(float rotdiff) {
		this.rotdiff = rotdiff;
	}
	public float getRotmax() {
		return rotmax;
	}
	public void setRotmax(float rotmax) {
		this.rotmax = rotmax;
	}
}
