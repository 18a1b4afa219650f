package co.ellazo.junkyard;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

import java.util.ArrayList;

/**
 * A list of texture regions, such as a font's glyphs.
 */
public class imGDXTextureList extends ArrayList<TextureRegion> {
}
