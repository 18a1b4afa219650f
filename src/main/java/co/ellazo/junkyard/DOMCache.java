package co.ellazo.junkyard;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * Parses XML from an internal file (text cached by ConfigCache) or from a string. Whitespace text
 * nodes are kept and comments dropped. Both return null when the file is missing or the text does
 * not parse.
 */
public class DOMCache {
	public static Document getXMLDocument(String path) {
		String xml;
		try {
			xml = ConfigCache.gettextfile(path);
		} catch (RuntimeException e) {
			return null;
		}
		return getStringXMLDocument(xml);
	}

	public static Document getStringXMLDocument(String xml) {
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setIgnoringComments(true);
			return f.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
		} catch (Exception e) {
			return null;
		}
	}
}
