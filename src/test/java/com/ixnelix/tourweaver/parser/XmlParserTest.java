package com.ixnelix.tourweaver.parser;

import com.ixnelix.tourweaver.parse.MarkupParserTest;
import java.io.ByteArrayInputStream;
import org.junit.Test;

public class XmlParserTest {

	// joined to parse.Element, closing tags matched by name: the same tree as MarkupParser
	@Test
	public void parsesTheSameTree() throws Exception {
		String doc = MarkupParserTest.DOC.replace("# a line comment\n", "");
		XmlParser p = new XmlParser();
		p.parse(new ByteArrayInputStream(doc.getBytes("ISO-8859-1")));
		MarkupParserTest.check(p.getRoot());
	}
}
