package co.ellazo.junkyardtriggers;

/**
 * The tom cat (config/characters/tom_3.xml): the hero's rules of TriggerForTom. What differs
 * from Tom lives in the XML.
 */
public class TriggerForTom3 extends TriggerForTom {
}
