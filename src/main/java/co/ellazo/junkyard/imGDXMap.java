/*
 * Extends the base map with a libGDX sprite for each object, a background image and a timer for
 * ambient sounds. Load, Add and the transient spawner each wrap an object in a new sprite and add
 * it to the sprite list, and Remove drops the sprite before the object, so the sprite list follows
 * the object list. Ambient timing reads a minimum and maximum in seconds from configuration and
 * schedules the next sound at a random point in that window.
 */
package co.ellazo.junkyard;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class imGDXMap extends imMap {
	private imSpriteList sprites = new imSpriteList();
	public TextureRegion bgImage;
	public long nextAmbientSound = 0;

	public void resetAmbient() {
		// set the next ambient sound timer
		// reset timer between min and max
		long epoch = System.currentTimeMillis();
		// An already scheduled time is kept until it has passed.
		if ( epoch < nextAmbientSound) {
			return;
		}
		int min = P.StrToInt(Config().getAttributeWithDefault("ambient_noise", "min", "60"));
		int max = P.StrToInt(Config().getAttributeWithDefault("ambient_noise", "max", "90"));
		// With the defaults of 60 and 90, lo is 60000 ms and diff is 30000 ms, which P.Random
		// spreads the delay over.
		long lo = 1000 * min;
		long hi = 1000 * max;
		long diff = hi - lo;
		long s = P.Random((int)diff);
		nextAmbientSound = System.currentTimeMillis() + lo + s;
	}

	@Override
	public void Load(String mapfile) {
		// load the map
		super.Load(mapfile);
		// set up objects array
		sprites.clear();

		// set up sprites for objects
		for(imObject obj : Objects()) {
			imGDXSprite spr = new imGDXSprite(obj, "NSEW", "sprites", "sprite", "png", 1, false, true, false, false, false);
			// preLoad runs once per object, against that object's own configuration.
			TexMex.preLoad(obj.Config(), "resources.sprites");  // preload a set of static sprite image resources
			obj.setResource(spr);
			sprites.add(spr);
		}
		
		resetAmbient();
	}

	public imSpriteList Sprites() {
		return sprites;
	}

	@Override
	protected void checkTransientAvailability() {
		// Runs only once the transient timer has passed, and resets the timer whether or not an
		// object was spawned.
		if ( nextTransient < System.currentTimeMillis() ) {
			if ( generator.hasTransients() ) {
				imObject noob = generator.withdrawTransient(getGameTime());
				if ( noob != null ) {
					int tries = 0;
					// Both coordinates start at 2 and are offset by P.Random of 14 and 7.
					int x = P.Random(14) + 2;
					int y = P.Random(7) + 2;
					noob.setX(x);
					noob.setY(y);
					// One more than the highest existing ID, so the new ID is unique among the
					// current objects.
					noob.setID(maxID()+1);
					RespawnWithBlink(noob);
					noob.setMap(this);
					// resource
					imGDXSprite spr = new imGDXSprite(noob, "NSEW", "sprites", "sprite", "png", 1, false, true, false, false, false);
					noob.setResource(spr);
					// The object goes to the front of the object list but the sprite goes to the
					// end of the sprite list.
					Objects().add(0, noob);
					sprites.add(spr);
					spr.visible = true;
				}
			}
			resetTransientTimer();
		}
	}

	private int maxID() {
		// Starts at -1, so on an empty map the first ID assigned is 0.
		int id = -1;
		for(imObject o : Objects()) {
			if ( o.ID() > id) {
				id = o.ID();
			}
		}
		return id;
	}

	@Override
	public void Add(imObject thing) {
		imGDXSprite spr = new imGDXSprite(thing, "NSEW", "sprites", "sprite", "png", 1, false, true, false, false, false);
		thing.setResource(spr);
		sprites.add(spr);
		super.Add(thing);		
	}

	@Override
	public void updateProtagonist(imObject obj) {
		if ( obj.Resource() != null ) { 
			((imGDXSprite)obj.Resource()).Update(); 
		}		
	}

	@Override
	public void Remove(imObject thing) {
		if ( thing.Resource() != null ) { 
			int i = sprites.indexOf(thing.Resource());
			// A sprite that is not found in the list is skipped.
			if ( i >= 0 ) {
				sprites.remove(i);
			}
		}
		super.Remove(thing);
	}

	public void buyPowerup() {
		if ( canBuyPowerup() ) {
			// One credit is spent before the generator picks the object, and that object's name is
			// stored in var.powerup.
			setPowerupCredit(getPowerupCredit()-1);
			imObject b = generator.buyPowerup();
			// set var.powerup to that object
			SetValue("var.powerup", b.Name());
		}
	}
	public boolean ambientSoundTime() {
		// determine if it's time to play an ambient sound
		if ( System.currentTimeMillis() > nextAmbientSound ) {
			return true;
		}
		return false;
	}

	public void reinitVar() {
		// Replaces the user variable document with a new empty one.
		fakeUserVars = new OGDLDocument();
	}

	
}
