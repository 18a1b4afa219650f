package co.ellazo.junkyard;

import com.badlogic.gdx.graphics.g2d.Sprite;

import java.util.ArrayList;

/**
 * The animation frames of a sprite.
 */
public class imGDXTextureSet extends ArrayList<Sprite> {
}
