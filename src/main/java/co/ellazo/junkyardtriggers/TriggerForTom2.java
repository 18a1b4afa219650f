package co.ellazo.junkyardtriggers;

/**
 * The house cat (config/characters/tom_2.xml): the hero's rules of TriggerForTom. What differs
 * from Tom lives in the XML.
 */
public class TriggerForTom2 extends TriggerForTom {
}
