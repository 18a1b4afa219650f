package co.ellazo.junkyard;

import java.util.ArrayList;

/**
 * The dogs a level generator can choose from.
 */
public class DogList extends ArrayList<DogRec> {
}
