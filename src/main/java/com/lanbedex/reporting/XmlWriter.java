/*
 * Builds an XML document as a string by appending tags in call order after a UTF-8 declaration.
 * Callers must pair startTag and endTag themselves, because nothing checks nesting. A null tag or
 * value is logged and skipped, so that element is simply missing from the output.
 */
package com.lanbedex.reporting;

import com.lanbedex.util.Logger;

/**
 * Minimal XML writer for report logs.
 */

public final class XmlWriter {

    /**
     * A scratch buffer that is emptied after every call, so it never carries text from one tag
     * into the next.
     */
    private StringBuffer tagBuffer;
    private StringBuffer xmlBuffer;

    /**
     * The constructor is package-private, so only classes in the reporting package can create a
     * writer.
     */
    XmlWriter() {
        tagBuffer = new StringBuffer();
        xmlBuffer = new StringBuffer();
        xmlBuffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");

    }
    /**
     * Returns the text written so far; calling it before every tag is closed gives incomplete XML.
     */
    public final String getXml() {
        return xmlBuffer.toString();
    }

    public final void startTag(String tag) {
        if (tag==null) {
            Logger.error("MspotXmlSerializer", "startTag: tag parameter is null; did not add to xml.");
            return;
        }
        tagBuffer.append("<");
        tagBuffer.append(tag);
        tagBuffer.append(">");
        xmlBuffer.append(tagBuffer);
        tagBuffer.delete(0,tagBuffer.length());
    }

    public final void addElement(String tag, String value) {
        if (tag==null) {
            Logger.error("MspotXmlSerializer", "attribute: tag parameter is null; did not add to xml.");
            return;
        }
        if (value==null) {
            Logger.error("MspotXmlSerializer", "attribute: value parameter is null; did not add to xml. tag=" + tag);
            return;
        }
        tagBuffer.append("<");
        tagBuffer.append(tag);
        tagBuffer.append(">");
        // "&" is replaced first so the entities added afterwards are not escaped again: "a<b & c"
        // becomes "a&lt;b &amp; c".
        tagBuffer.append(value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
        tagBuffer.append("</");
        tagBuffer.append(tag);
        tagBuffer.append(">");
        xmlBuffer.append(tagBuffer);
        tagBuffer.delete(0,tagBuffer.length());
    }

    public final void endTag(String tag) {
        if (tag==null) {
            Logger.error("MspotXmlSerializer", "endTag: tag parameter is null; did not add to xml.");
            return;
        }
        tagBuffer.append("</");
        tagBuffer.append(tag);
        tagBuffer.append(">");
        xmlBuffer.append(tagBuffer);
        tagBuffer.delete(0,tagBuffer.length());
    }

}
