/*
 * Builds a markup element from the text inside a tag and links elements into a tree. addChild sets
 * the child's parent and appends it, so children keep insertion order. Attribute names and values
 * sit in two parallel vectors, where index i of each describes the same attribute, and repeated
 * names are all kept.
 */
package com.ixnelix.tourweaver.parse;

import java.util.Vector;

/** A markup node: its tag name, its attributes in order, its body text and its children. */
public class Element {
	String name;
	Vector attributeNames = new Vector();
	Vector attributeValues = new Vector();
	String text = null;
	boolean closed = false;
	Element parent = null;
	Vector children = new Vector();

	// tag text: the name, then name="value" attributes (a bare one gets "")
	public Element(String tag) {
		int len = tag.length();
		int i = 0;
		while (i < len && !Character.isWhitespace(tag.charAt(i))) {
			i++;
		}
		this.name = tag.substring(0, i);
		// Example: img src = "a b.png" alt=x hidden gives name img and attributes src "a b.png",
		// alt "x" and hidden "". Whitespace around '=' is skipped. A quoted value runs to the
		// matching quote or to the end of the text, and an unquoted one runs to the next
		// whitespace and may hold '=' or quotes.
		while (i < len) {
			while (i < len && Character.isWhitespace(tag.charAt(i))) {
				i++;
			}
			int start = i;
			while (i < len && tag.charAt(i) != '=' && !Character.isWhitespace(tag.charAt(i))) {
				i++;
			}
			// A position that starts with '=' gives an empty key, which ends parsing and drops the
			// rest of the tag.
			if (i == start) {
				break;
			}
			String key = tag.substring(start, i);
			String value = "";
			int j = i;
			while (j < len && Character.isWhitespace(tag.charAt(j))) {
				j++;
			}
			if (j < len && tag.charAt(j) == '=') {
				j++;
				while (j < len && Character.isWhitespace(tag.charAt(j))) {
					j++;
				}
				if (j < len && (tag.charAt(j) == '"' || tag.charAt(j) == '\'')) {
					char quote = tag.charAt(j);
					int end = tag.indexOf(quote, j + 1);
					if (end < 0) {
						end = len;
					}
					value = tag.substring(j + 1, end);
					i = Math.min(end + 1, len);
				} else {
					int end = j;
					while (end < len && !Character.isWhitespace(tag.charAt(end))) {
						end++;
					}
					value = tag.substring(j, end);
					i = end;
				}
			}
			this.attributeNames.addElement(key);
			this.attributeValues.addElement(value);
		}
	}

	public String getName() {
		return this.name;
	}

	public int getAttributeCount() {
		return this.attributeNames.size();
	}

	public String getAttributeName(int i) {
		return (String) this.attributeNames.elementAt(i);
	}

	public String getAttributeValue(int i) {
		return (String) this.attributeValues.elementAt(i);
	}

	public boolean isClosed() {
		return this.closed;
	}

	public void setClosed(boolean closed) {
		this.closed = closed;
	}

	public String getText() {
		return this.text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public Element getParent() {
		return this.parent;
	}

	public void addChild(Element child) {
		child.parent = this;
		this.children.addElement(child);
	}

	public Vector getChildren() {
		return this.children;
	}
}
