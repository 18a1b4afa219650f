package co.ellazo.junkyard;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * String values keyed by dotted path (e.g. "score.3"); a missing key reads as "". The file form is
 * OGDL text: a tree by indentation (two spaces a level), one node per line, where path a.b holds
 * the leaf under node a, node b:
 * <pre>
 * unlocked
 *   1a
 *     yes
 * </pre>
 * Nodes holding blanks, quotes, '#', ',' or parentheses, or empty, are written in double quotes
 * with \" and \\ escaped. Values are single-line. File errors are swallowed.
 */
public class OGDLDocument {
	private LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();

	public String getValue(String key) {
		String v = values.get(key);
		return v == null ? "" : v;
	}

	public void setValue(String key, String value) {
		values.put(key, value);
	}

	/**
	 * An unreadable file gives an empty document.
	 */
	public static OGDLDocument ReadOGDLFile(String file) {
		OGDLDocument doc = new OGDLDocument();
		String text;
		try {
			text = new String(Files.readAllBytes(Paths.get(file)), "UTF-8");
		} catch (IOException e) {
			return doc;
		}
		// A line is a leaf, and so a value, when the next line is not indented deeper; its key is
		// the path of the open nodes above it.
		ArrayList<Integer> indents = new ArrayList<Integer>();
		ArrayList<String> names = new ArrayList<String>();
		for (String line : text.split("\r\n|\r|\n")) {
			String t = line.trim();
			if (t.isEmpty())
				continue;
			indents.add(line.indexOf(t.charAt(0)));
			names.add(unquote(t));
		}
		ArrayList<String> path = new ArrayList<String>();
		ArrayList<Integer> pathIndents = new ArrayList<Integer>();
		for (int i = 0; i < names.size(); i++) {
			int ind = indents.get(i);
			while (!pathIndents.isEmpty() && pathIndents.get(pathIndents.size() - 1) >= ind) {
				pathIndents.remove(pathIndents.size() - 1);
				path.remove(path.size() - 1);
			}
			if (i + 1 < names.size() && indents.get(i + 1) > ind) {
				path.add(names.get(i));
				pathIndents.add(ind);
			} else if (!path.isEmpty()) {
				StringBuilder key = new StringBuilder();
				for (String p : path) {
					key.append(key.length() > 0 ? "." : "").append(p);
				}
				doc.setValue(key.toString(), names.get(i));
			}
		}
		return doc;
	}

	public static void WriteOGDLFile(String file, OGDLDocument doc) {
		Node root = new Node();
		for (Map.Entry<String, String> e : doc.values.entrySet()) {
			Node n = root;
			for (String part : e.getKey().split("\\.", -1)) {
				Node c = n.children.get(part);
				if (c == null) {
					c = new Node();
					n.children.put(part, c);
				}
				n = c;
			}
			n.value = e.getValue();
		}
		StringBuilder sb = new StringBuilder();
		write(sb, root, "");
		try {
			Files.write(Paths.get(file), sb.toString().getBytes("UTF-8"));
		} catch (IOException e) {
		}
	}

	private static class Node {
		String value;
		LinkedHashMap<String, Node> children = new LinkedHashMap<String, Node>();
	}

	private static void write(StringBuilder sb, Node n, String indent) {
		for (Map.Entry<String, Node> e : n.children.entrySet()) {
			sb.append(indent).append(quote(e.getKey())).append('\n');
			Node c = e.getValue();
			if (c.value != null)
				sb.append(indent).append("  ").append(quote(c.value)).append('\n');
			write(sb, c, indent + "  ");
		}
	}

	private static String quote(String s) {
		if (!s.isEmpty() && !s.matches(".*[\\s\"'#,()\\\\].*"))
			return s;
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	private static String unquote(String s) {
		if (!s.startsWith("\""))
			return s;
		StringBuilder sb = new StringBuilder();
		for (int i = 1; i < s.length() - 1; i++) {
			char c = s.charAt(i);
			if (c == '\\')
				c = s.charAt(++i);
			sb.append(c);
		}
		return sb.toString();
	}
}
