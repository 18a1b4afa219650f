package co.ellazo.junkyard;

import java.util.ArrayList;

/**
 * A list of positions, such as an object's move log.
 */
public class imPositionList extends ArrayList<imPosition> {
}
