/*
 * Checks MarkupParser on small documents: the Element tree it builds, with attributes in order,
 * bodies, parents and closing. The documents and checks are public and static, so the parser test
 * in the other package runs the same cases on XmlParser.
 */
package com.ixnelix.tourweaver.parse;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import org.junit.Test;

public class MarkupParserTest {

	public static final String DOC = "<tour title=\"My tour\" w=\"800\" bare>\n"
			+ "# a line comment\n"
			+ "<pano name=\"p1\">caf\\u00e9 /* a comment */ bar</pano>\n"
			+ "<pano name=\"p2\"><spot id=\"s\">x</spot></pano>\n"
			+ "</tour>";

	public static void check(Element root) {
		assertEquals("tour", root.getName());
		assertEquals(3, root.getAttributeCount());
		assertEquals("title", root.getAttributeName(0));
		assertEquals("My tour", root.getAttributeValue(0));
		assertEquals("800", root.getAttributeValue(1));
		assertEquals("bare", root.getAttributeName(2));
		// An attribute written without a value reads back as the empty string.
		assertEquals("", root.getAttributeValue(2));
		assertTrue(root.isClosed());
		assertEquals(2, root.getChildren().size());
		// getChildren returns a Vector, so entries are cast to Element.
		Element p1 = (Element) root.getChildren().elementAt(0);
		Element p2 = (Element) root.getChildren().elementAt(1);
		assertSame(root, p2.getParent());
		assertEquals("p2", p2.getAttributeValue(0));
		assertEquals(1, p2.getChildren().size());
		assertEquals("x", ((Element) p2.getChildren().elementAt(0)).getText());
		assertEquals(p1.getText(), "caf\u00e9  bar");
	}

	// body text ending in a slash before a tag; nested elements of one name
	public static final String SLASH_DOC = "<tour><dir>img/</dir><pano>x</pano></tour>";
	public static final String NESTED_DOC = "<tour><g><g>x</g></g><pano>y</pano></tour>";

	// each closing tag closed its own element, so the root has both children
	public static Element checkSiblings(Element root) {
		// It returns the first child so each caller can check that child's body.
		assertEquals(2, root.getChildren().size());
		Element first = (Element) root.getChildren().elementAt(0);
		assertTrue(first.isClosed());
		return first;
	}

	/**
	 * Encodes as ISO-8859-1, one byte per char, so the stream holds the same characters as the
	 * string.
	 */
	static Element parse(String doc) throws Exception {
		MarkupParser p = new MarkupParser();
		p.parse(new ByteArrayInputStream(doc.getBytes("ISO-8859-1")));
		return p.getRootElement();
	}

	@Test
	public void slashBeforeATag() throws Exception {
		assertEquals("img/", checkSiblings(parse(SLASH_DOC)).getText());
	}

	@Test
	public void nestedElementsOfOneName() throws Exception {
		checkSiblings(parse(NESTED_DOC));
	}

	@Test
	public void parsesPlainMarkup() throws Exception {
		MarkupParser p = new MarkupParser();
		p.parse(new ByteArrayInputStream(DOC.getBytes("ISO-8859-1")));
		check(p.getRootElement());

		MarkupParser s = new MarkupParser();
		// parseString takes the markup as a String instead of a stream.
		s.parseString("<a k=\"v\">t<b>u</b></a>");
		Element a = s.getRootElement();
		assertEquals("v", a.getAttributeValue(0));
		assertEquals("u", ((Element) a.getChildren().elementAt(0)).getText());
	}

	@Test(expected = IllegalArgumentException.class)
	public void badUnicodeEscape() throws Exception {
		new MarkupParser().parseTokens(new ByteArrayInputStream("<a>\\u00zz</a>".getBytes()));
	}
}
