package com.mivovan.lib.xml.parser;

import java.util.Hashtable;

import javax.swing.text.SimpleAttributeSet;

/**
 * Parses an XML stream and assists in reading XML files.
 */
@SuppressWarnings("unused")
public class XmlParser {

    /*
    =======================================================================
    Methods
    =======================================================================
    */

    /**
     * Constructor for XmlParser.
     */
    public XmlParser(
            XmlParserCallback cb) {
        super();
        this.cb = cb;

        // The entity table must exist before parse, because closing an '&...;' sequence looks
        // names up in it.
        initSpecialCharTable();
    }

    /**
     * Parser the given data passing the parsed information off to callback either
     * as a start tag, end tag or normal text.
     *
     * In some cases the parser may 'mutilate' a valid HTML file, and as a result
     * a file that was originally valid will not be readable in its parsed form. For
     * instance, consider the case of tags that do not contain
     * end tags, such as <BR> or <IMG ...>.  If a proper HMTL writer writes the first
     * tag, and then wrote the data of the element, the element would not contain a
     * closing tag.  This parser however wants all start tags to have an end, so
     * it will see a stand-alone start tag, e.g. <IMG ...>, and then it will
     * look for it's closing tag, and will see any data for that elemnt as its data.
     * Also, if there is an end tag by itself, e.g. </BODY>, it will see that as stand-
     * alone and not paired with a start tag.  The result is that when it writes
     * the file out it will be slightly differnt then the original, although this
     * new file is still perfectly valid.
     */
    public void parse(
            String data)
            throws IllegalCharacterException {

        char ch;

        // All parse state lives in fields, so a tag or text run may span several calls.
        for ( int x = 0; x < data.length();
                ++x) {
            ch = data.charAt( x);
            switch ( ch) {
                case tagStart :
                    startTag();
                    break;
                case tagEnd :
                    // A '>' outside a tag is ordinary text.
                    if ( inTag)
                        endTag();
                    else
                        text( ch);
                    break;
                case endTagStart :
                    // Inside a DOCTYPE or a quoted value '/' is literal. Elsewhere inside a tag it
                    // marks an end tag or a self-closing tag.
                    if ( isDocType || inAttrValue)
                        text( ch);
                    else if ( inTag)
                        tagEndStart();
                    else
                        text( ch);
                    break;
                case commentEnd :
                    // '-' right after '!' inside a tag starts a comment. Everything up to the next
                    // '>' is then dropped.
                    if ( inTag && lastChar == commentStart)
                        comment();
                    else
                        text( ch);
                    break;
                case '\n' :
                case attrStart :
                    // Only a space or line break starts an attribute, and only inside a start tag
                    // that is not a DOCTYPE. Either one inside an attribute is kept as text.
                    if ( isDocType || !inTag || isEndTag || inAttribute)
                        text( ch);
                    else {
                        startAttribute();
                    }
                    break;
                case attrNameEnd :
                    // '=' ends the attribute name only while an attribute is open and outside its
                    // value; elsewhere it is text.
                    if ( inTag && !isEndTag && inAttribute && !inAttrValue)
                        endAttrName();
                    else
                        text( ch);
                    break;
                case attrValueBorder :
                    // Quotes toggle the value on and off, so a value cannot contain a '"'.
                    if ( isDocType || !inTag || isEndTag)
                        text( ch);
                    else if ( inAttrValue) // end of attr value
                        endAttrValue();
                    else // start of attr value
                        startAttrValue();
                    break;
                case special :
                    // A second '&' inside an open entity is dropped.
                    if ( !inSpecial)
                        openSpecialChar();
                    break;
                case specialEnd :
                    if ( inSpecial)
                        closeSpecialChar();
                    else
                        text( ch);
                    break;
                default :
                    text( ch);
            }

            // Kept so '>' can recognize "/>" and '-' can recognize "<!-".
            lastChar = ch;
        }
    }

    // Starting a special character sequence
    private void openSpecialChar() {
        inSpecial = true;
        specialBuf = new StringBuffer();
    }

    // Closing a special character sequence; write
    // character to buffer
    private void closeSpecialChar() {
        // A numeric reference such as "#65" or "#x41" gives its character; an unknown name is kept
        // as it was written.
        String name = specialBuf.toString();
        Object value = specialChars.get( name);
        try {
            if ( value == null && name.startsWith( "#x"))
                value = new String( Character.toChars( Integer.parseInt( name.substring( 2), 16)));
            else if ( value == null && name.startsWith( "#"))
                value = new String( Character.toChars( Integer.parseInt( name.substring( 1))));
        } catch ( IllegalArgumentException e) {
            // not a character number
        }
        buf.append( value != null ? value : special + name + specialEnd);
        inSpecial = false;
    }

    private void initSpecialCharTable() {
        specialChars = new Hashtable();
        specialChars.put( "lt", "<");
        specialChars.put( "gt", ">");
        specialChars.put( "amp", "&");
        specialChars.put( "quot", "\"");
        specialChars.put( "apos", "'");
    }

    private void startTag()
            throws IllegalCharacterException {
        // Nested '<' is rejected, so '<' in content must be written as "&lt;".
        if ( !inTag) {
            flushBuffer();
            isEndTag = false;
            inTag = true;
            tagName = null;
        } else
            throw new IllegalCharacterException("'<' is not legal inside content");
    }

    /**
     * Start of attribute.
     */
    private void startAttribute() {
        // need to intercept tag name
        if ( tagName == null) {
            // The first space inside a tag ends its name. The buffer is cleared so the name is not
            // taken as attribute text.
            tagName = buf.toString().trim();
            // Check for DOCTYPE
            if ( tagName.equalsIgnoreCase( "!DOCTYPE"))
                isDocType = true;
            buf = new StringBuffer();
        }
        inAttribute = true;
    }

    /**
     * Start of value of attribute.
     */
    private void startAttrValue() {
        inAttrValue = true;
    }

    /**
     * End of attribute name.
     */
    private void endAttrName() {
        // Surrounding spaces are trimmed, so both "a=" and "a =" name attribute "a".
        attrName = buf.toString().trim();
        buf = new StringBuffer();
    }

    /**
     * End of value attribute.
     */
    private void endAttrValue() {
        // add attribute
        attributes.addAttribute( attrName, buf.toString());
        buf = new StringBuffer();
        inAttribute = false;
        inAttrValue = false;
    }

    // Ending a tag
    private void endTag() {
        // Until a space or line break splits the name off, the whole buffer is the name; a
        // DOCTYPE's name follows "!DOCTYPE".
        if ( tagName == null || isDocType)
            tagName = buf.toString();
        flushBuffer();
        isEndTag = false;
        inTag = false;
        inComment = false;
        isQTag = false;
        inAttribute = false;
    }

    // Ending the tag which is a '<' immediately followed by '/'
    private void tagEndStart() {
        isEndTag = true;
    }

    // Flush buffer and pass it off to handle method
    private void flushBuffer() {
        if ( isDocType) {
            // DOCTYPE is reported as a start tag immediately followed by its end tag.
            cb.handleStartTag( "!DOCTYPE " +tagName.trim() +" ", attributes);
            cb.handleEndTag( tagName);
            isDocType = false;
        } else if ( buf != null && !inComment && !isQTag) {
            if ( inTag) {
                if ( isEndTag) {
                    // In "<img src=\"x\"/>" the '/' directly precedes '>', so a start tag is
                    // reported before the end tag.
                    if ( lastChar == endTagStart) // handle case of <IMG SRC="..." />
                        cb.handleStartTag( tagName, attributes);
                    cb.handleEndTag( lastChar == endTagStart ? tagName : buf.toString());
                } else {
                    cb.handleStartTag( tagName, attributes);
                }
            }
            else {
                // white space between tags is not data
                cb.handleText( buf.toString().trim());
            }
        }

        // A new attribute set is made after each flush, so a callback may keep the one it was
        // given.
        buf = new StringBuffer();
        attributes = new SimpleAttributeSet();
    }

    // Add character to output text
    private void text( char ch) {
        // Characters inside a comment or a '?' tag are discarded.
        if ( inSpecial)
            specialBuf.append( ch);
        else if ( !inComment && !isQTag)
            buf.append( ch);
    }

    // Beginning of a comment; ignore everything until end of comment
    private void comment() {
        inComment = true;
    }

    /*
    =======================================================================
    Members
    =======================================================================
    */

    private XmlParserCallback cb;
    // Collects attributes for start tag; once the end of the tag is encountered,
    // the attributes are put into a MutableAttributeSet and sent to the callback.
    private SimpleAttributeSet attributes = new SimpleAttributeSet();
    private StringBuffer buf = new StringBuffer();
    private StringBuffer specialBuf;
    private Hashtable specialChars;
    private char lastChar; // last character
    private String tagName;
    private String attrName;
    private boolean isDocType = false; // is at the beginning of a DOCTYPE tag
    private boolean inTag = false; // is between tag delim '<' and '>'
    private boolean inAttribute = false; // is in attribute, but not value
    private boolean inAttrValue = false; // is in attribute's value
    private boolean isEndTag = false; // a '/' was seen inside the current tag
    private boolean inComment = false; // is inside a comment, usually <!-- ... -->
    private boolean inSpecial = false; // parsing a special character, i.e. "&ast;"
    private boolean isQTag = false; // is inside an XML question tag, i.e. <? ?>

    /**
     * Switch labels in parse; commentStart and exChar are both '!'.
     */
    public static final char tagStart = '<';
    public static final char tagEnd = '>';
    public static final char endTagStart = '/';
    public static final char qChar = '?';
    public static final char exChar = '!';
    public static final char attrStart = ' ';
    public static final char attrValueBorder = '"';
    public static final char attrNameEnd = '=';
    public static final char specialEnd = ';';
    public static final char commentStart = '!';
    public static final char commentEnd = '-';
    public static final char special = '&';
}
