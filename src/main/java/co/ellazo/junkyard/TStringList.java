package co.ellazo.junkyard;

import java.util.ArrayList;

/**
 * List of lines. setText splits on CRLF, LF or CR (each one break; a trailing break adds no empty
 * line) and Text joins with CRLF after every line.
 */
public class TStringList extends ArrayList<String> {
	public String Text() {
		StringBuilder sb = new StringBuilder();
		for (String s : this) {
			sb.append(s).append("\r\n");
		}
		return sb.toString();
	}

	public void setText(String text) {
		clear();
		String[] lines = text.split("\r\n|\r|\n", -1);
		int n = lines.length;
		if (lines[n - 1].isEmpty())
			n--;
		for (int i = 0; i < n; i++) {
			add(lines[i]);
		}
	}
}
