package co.ellazo.junkyard;

import java.util.ArrayList;

/**
 * A list of sprites.
 */
public class imSpriteList extends ArrayList<imGDXSprite> {
}
