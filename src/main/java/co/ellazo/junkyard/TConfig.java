package co.ellazo.junkyard;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Layered XML configuration: lookups search from the last layer back to the first, so later layers
 * override earlier ones.
 */
public class TConfig {
	private ArrayList<Document> fLayers;
	private DOMNodeHash fNodeHash;
	private DOMAttrHash fAttrHash;
	
	public int getLayerCount() {
		return fLayers.size();
	}
	
	public TConfig() {
		fLayers = new ArrayList<Document>();
		fNodeHash = new DOMNodeHash();
		fAttrHash = new DOMAttrHash();
	}

	/**
	 * Parses the XML text and appends it as the top layer; when parsing gives null, nothing is
	 * added and false is returned.
	 */
	public boolean LoadString(String xml) {
		Document doc = DOMCache.getStringXMLDocument(xml);
		if (doc != null) {
			fLayers.add(doc);
			return true; 
		} else {
			return false;
		}
	}

	/**
	 * Appends whatever DOMCache.getXMLDocument returns for the argument as the top layer; on null,
	 * nothing is added and false is returned.
	 */
	public boolean Load(String xml) {
		Document doc = DOMCache.getXMLDocument(xml);
		if (doc != null) {
			fLayers.add(doc);
			return true; 
		} else {
			return false;
		}
	}

	/**
	 * An index at or past the end appends instead, so the document lands at the end rather than at
	 * index i. Replacing a layer leaves the layer count alone, so the caches are cleared.
	 */
	public void setLayer(int i, Document doc) {
		if ( i >= fLayers.size() ) {
			fLayers.add(doc);
		} else {
			fLayers.set(i, doc);
			fNodeHash.clear();
			fAttrHash.clear();
		}
	}
	
	/**
	 * Returns null past the end; a negative index still throws from ArrayList.get.
	 */
	public Document getLayer(int i) {
		if ( i >= fLayers.size() ) {
			return null;
		} else {
			return fLayers.get(i);
		}		
	}	
	
	/**
	 * Each step follows only the first child whose name matches. An empty path returns the
	 * document element itself.
	 */
	public Node PathExists(String[] path, Document doc) {
		Node node = null;
		Node x = doc.getDocumentElement();
		boolean found = false;
		// run through the path looking for each part, starting below the document element
		for (int i=0; i < path.length; ++i) {
			Node c = x.getFirstChild();
			while ( c != null && !c.getNodeName().equals(path[i])) {
				c = c.getNextSibling();
			}
			if ( c == null ) {
				// couldn't find it
				return null;
			} else {
				x = c;
			}
		}
		// at this point, x is the last node if the path exists
		node = x;

		// return the result
		return node;
	}

	/**
	 * The key is prefixed with the layer count in hex, so adding a layer stops old entries
	 * matching, e.g. 3 layers and "a.b" give "3!a.b".
	 */
	public String getCacheKey(String nodepath) {
		return Integer.toHexString(fLayers.size())+"!"+nodepath;
	}

	public String getAttrCacheKey(String nodepath, String attribute) {
		return Integer.toHexString(fLayers.size())+"!"+nodepath+"/"+attribute;
	}

	public Node Exists(String path) {
		Node node = null;
		
		// check the node cache
		String cachekey = getCacheKey(path);
		node = fNodeHash.get(cachekey);
		if (node != null) {
			// found in the cache, handle randomize check
			if ( node.hasAttributes() && node.hasChildNodes() ) {
				// A pick needs an element child, since text children are never picked.
				if ( attr(node, "randelem").equals("true") && ((Element) node).getElementsByTagName("*").getLength() > 0 ) {
					Node potential = node.getChildNodes().item( P.Random(node.getChildNodes().getLength()) );
					// FIXME - watch out for Random not returning an element
					while ( potential.getNodeName().equals("#text") ) {
						potential = node.getChildNodes().item( P.Random(node.getChildNodes().getLength()) );
					}
					node = potential;
				}
			}
		} else {
			// Both '.' and ':' separate path parts, e.g. "resources.sprites" becomes ["resources",
			// "sprites"].
			String[] pathlist = path.replace('.', ':').split(":");

			// Searches from the top layer down; the first layer holding the path wins.
			for(int i=fLayers.size()-1; i>=0; --i) {
				// result will be non-null if *any* layer contains the path we're looking for
				node = PathExists(pathlist, fLayers.get(i));
				if (node != null) {
					// put it in the cache
					fNodeHash.put(cachekey, node);
					// take the node before randomizing and cache the return node.
					if ( node.hasAttributes() && node.hasChildNodes() ) {
						if ( attr(node, "randelem").equals("true") && ((Element) node).getElementsByTagName("*").getLength() > 0 ) {
							Node potential = node.getChildNodes().item( P.Random(node.getChildNodes().getLength()) );
							// FIXME - watch out for Random not returning an element
							while ( potential.getNodeName().equals("#text") ) {
								potential = node.getChildNodes().item( P.Random(node.getChildNodes().getLength()) );
							}
							node = potential;
						}
					}
					break;
				}
			}
		}

		// return the result
		return node;
	}

	/**
	 * A missing attribute gives "" rather than null.
	 */
	private String attr(Node node, String attrname) {
		Node aNode = node.getAttributes().getNamedItem(attrname);
		if (aNode == null) {
			return "";
		} else {
			return aNode.getNodeValue();
		}		
	}

	/**
	 * Returns the attribute node, or null when the path or attribute is missing. Hits are cached
	 * under the layer-count key, but not those of a random pick, which is made afresh each call.
	 */
	public Node ExistsAttribute(String path, String attribute) {
		Node node = null;
		Node result = null;

		node = null;
		node = Exists(path);
		if ( node != null ) {
			// check the attr cache
			String attrcachekey = getAttrCacheKey(path, attribute);
			boolean cached = (node == fNodeHash.get(getCacheKey(path)));
			result = cached ? fAttrHash.get(attrcachekey) : null;
			if ( result != null ) {
				return result;
			}
			// not in cache, proceed
			if ( node.hasAttributes() ) {
				// ok, maybe there's such beast as the attribute we're looking for
				for(int x=0; x<node.getAttributes().getLength(); ++x) {
					if ( node.getAttributes().item(x).getNodeName().equals(attribute) ) {
						node = node.getAttributes().item(x);
						result = node;
						// add to cache
						if ( cached ) fAttrHash.put(attrcachekey, result);
						break;
					}
				}
			}
		}
		return result;		
	}

	/**
	 * A missing path gives "".
	 */
	public String getContent(String path) {
		Node node = Exists(path);
		String result = "";
		if (node != null) {
			result = node.getTextContent();
		}

		return result;
	}

	/**
	 * def replaces the result when the path is missing, because both sides are the same interned
	 * "" literal.
	 */
	public String getContentWithDefault(String path, String def) {
		String result = getContent(path);
		if ( result == "" ) {
			result = def;
		}
		return result;
	}

	public String getAttribute(String path, String attribute) {
		Node node = ExistsAttribute(path, attribute);
		String result = "";
		if (node != null) {
			result = node.getNodeValue();
		}

		return result;
	}
	/**
	 * def replaces the result when the path or attribute is missing, by the same interned ""
	 * literal.
	 */
	public String getAttributeWithDefault(String path, String attribute, String def) {
		String result = getAttribute(path, attribute);
		if ( result == "" ) {
			result = def;
		}
		return result;
	}
}
