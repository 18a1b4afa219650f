package co.ellazo.junkyard;

import java.util.ArrayList;

/**
 * String parameters carried by an imEvent.
 */
public class imParamArray extends ArrayList<String> {
}
