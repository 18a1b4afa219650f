package co.ellazo.junkyard;

import java.util.ArrayList;

/**
 * A list of keys with their positions.
 */
public class imKeyList extends ArrayList<imKey> {
}
