package co.ellazo.junkyard;

import java.util.ArrayList;

/**
 * A list of objects, such as the result of a match.
 */
public class imObjectArray extends ArrayList<imObject> {
}
