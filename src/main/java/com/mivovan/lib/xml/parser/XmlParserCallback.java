/*
 * Receives the parser's start tags with attributes, end tags and trimmed text.
 */
package com.mivovan.lib.xml.parser;

import javax.swing.text.AttributeSet;

/**
 * Callback for XmlParser.
 */
public interface XmlParserCallback {

    void handleStartTag(String tag, AttributeSet attributes);
    void handleEndTag(String tag);
    void handleText(String text);

}
