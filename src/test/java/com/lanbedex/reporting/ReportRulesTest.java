/*
 * Writes one element whose text holds & and < through XmlWriter, then parses the result with the
 * JDK's DOM parser. Left unescaped, those characters would make the document malformed and the
 * parse would throw. Getting the text back unchanged shows the writer escapes them.
 */
package com.lanbedex.reporting;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;

/** Job 34: the report document keeps a reported value as it was. */
public class ReportRulesTest {
    @Test
    public void aValueWithAnAmpersandOrAngleBracketStaysText() throws Exception {
        XmlWriter writer = new XmlWriter();
        writer.startTag("reportinglog");
        writer.addElement("value", "Tom & Jerry <3");
        writer.endTag("reportinglog");
        String value = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(writer.getXml().getBytes(StandardCharsets.UTF_8)))
                .getDocumentElement().getTextContent();
        assertEquals("Tom & Jerry <3", value);
    }
}
