package com.dradalia.treeagepro.util;

import com.google.common.xml.XmlEscapers;

/**
 * Escapes text that is put into XML documents.
 */
public final class StringEscapeUtil {

    private StringEscapeUtil() {
    }

    /**
     * Escapes the XML special characters (&amp; &lt; &gt; and both quotes), so the text can stand in
     * element content or attribute values.
     */
    public static String forXML(String text) {
        return XmlEscapers.xmlAttributeEscaper().escape(text);
    }

    /**
     * Escapes a value written into the element content of a BIRT report design.
     */
    public static String forBIRT(String text) {
        return XmlEscapers.xmlContentEscaper().escape(text);
    }
}
