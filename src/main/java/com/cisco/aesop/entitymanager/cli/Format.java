/*
 * Prints labelled values to a PrintWriter as aligned lines. The label and a colon are padded with
 * spaces to 20 characters, then the value follows. A list of strings is joined with single spaces
 * and split over several lines, each repeating the label.
 */
package com.cisco.aesop.entitymanager.cli;

import java.io.PrintWriter;
import java.util.Iterator;
import java.util.List;

public class Format {
	PrintWriter out;

	public Format(PrintWriter out) {
		this.out = out;
	}

	public void format(String label, String value) {
		StringBuffer sb = new StringBuffer();

		/*
		 * build the param/value pair, padding the label to 20 chars.
		 */
		sb.append(label);
		sb.append(':');
		// A label of 19 or more characters gets no padding, so its value follows the colon
		// directly.
		while (sb.length() < 20) {
			sb.append(" ");
		}

		/*
		 * add the value
		 */
		sb.append(value);

		/*
		 * print the thing...
		 */
		out.println(sb);
	}

	public void format(String label, int value) {
		format(label, String.valueOf(value));
	}

	public void format(String label, List values) {
		Iterator iter = values.iterator();
		StringBuffer sb = new StringBuffer();
		String sep = "";
		while (iter.hasNext()) {
			String value = (String) iter.next();
			// Starts a new line before a value would bring the line to 59 characters or more. For
			// example, a 50-character line plus a 9-character value gives 59, so that value moves
			// to the next line.
			if (sb.length() + value.length() >= 59) {
				format(label, sb.toString());
				sb.setLength(0);
				sep = "";
			}
			sb.append(sep);
			sb.append(value);
			sep = " ";
		}
		// An empty list still prints the label with an empty value.
		if (sb.length() > 0 || values.size() == 0) {
			format(label, sb.toString());
		}
	}
}
