/*
 * Runs MarkupParserTest's documents and checks through XmlParser, which must build the same
 * Element tree from them, closing tags matched by name.
 */
package com.ixnelix.tourweaver.parser;

import static org.junit.Assert.*;

import com.ixnelix.tourweaver.parse.Element;
import com.ixnelix.tourweaver.parse.MarkupParserTest;
import java.io.ByteArrayInputStream;
import org.junit.Test;

public class XmlParserTest {

	// joined to parse.Element, closing tags matched by name: the same tree as MarkupParser
	@Test
	public void parsesTheSameTree() throws Exception {
		// The # line is taken out before XmlParser reads the document; what is left must give the
		// tree that check expects.
		String doc = MarkupParserTest.DOC.replace("# a line comment\n", "");
		XmlParser p = new XmlParser();
		p.parse(new ByteArrayInputStream(doc.getBytes("ISO-8859-1")));
		MarkupParserTest.check(p.getRoot());
	}

	/**
	 * Like MarkupParserTest's parse, but the root comes from getRoot.
	 */
	static Element parse(String doc) throws Exception {
		XmlParser p = new XmlParser();
		p.parse(new ByteArrayInputStream(doc.getBytes("ISO-8859-1")));
		return p.getRoot();
	}

	@Test
	public void slashBeforeATag() throws Exception {
		assertEquals("img/", MarkupParserTest.checkSiblings(parse(MarkupParserTest.SLASH_DOC)).getText());
	}

	@Test
	public void nestedElementsOfOneName() throws Exception {
		MarkupParserTest.checkSiblings(parse(MarkupParserTest.NESTED_DOC));
	}
}
