package co.ellazo.junkyard;

import java.util.HashMap;

import org.w3c.dom.Node;

/**
 * TConfig's cache of element lookups, keyed by layer and path.
 */
public class DOMNodeHash extends HashMap<String, Node> {
}
