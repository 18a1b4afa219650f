package co.ellazo.junkyard;

import java.util.HashMap;

import org.w3c.dom.Node;

/**
 * TConfig's cache of attribute lookups, keyed by layer, path and attribute name.
 */
public class DOMAttrHash extends HashMap<String, Node> {
}
