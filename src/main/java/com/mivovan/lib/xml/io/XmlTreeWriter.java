package com.mivovan.lib.xml.io;

import com.mivovan.lib.ui.JXmlTree;
import com.mivovan.lib.xml.XmlTag;

import java.io.BufferedWriter;
import java.io.Writer;
import java.util.Enumeration;

import javax.swing.text.AttributeSet;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Writes XmlTree tags to XML file.
 */
@SuppressWarnings("unused")
public class XmlTreeWriter extends BufferedWriter {

	/**
	 * Constructor for XmlTreeWriter.
	 */
	public XmlTreeWriter(Writer out) {
		super(out);
	}

    public void write( JXmlTree tree) throws java.io.IOException {
        System.out.println( "write tree");
        // The tree model's root and every child must be DefaultMutableTreeNode, or the casts fail.
        writeNode( (DefaultMutableTreeNode) tree.getModel().getRoot());
    }

    private void writeNode( DefaultMutableTreeNode startNode) throws java.io.IOException {
        System.out.println( "write node " +startNode);
        Object nodeObj = startNode.getUserObject();
        int count = startNode.getChildCount();

        // does object have an XML tag
        if ( nodeObj instanceof XmlTag) {
            XmlTag tag = (XmlTag) nodeObj;
            boolean hasChildren = count > 0;

            // write the start tag
            indent( indentLen); // write indent
            writeTag( tag, hasChildren);
            // A parent writes its data on its own line, its children two columns deeper, and its
            // end tag back at the parent's indent.
            if ( hasChildren) {
                // write data
                if ( tag.hasData()) {
                    newLine();
                    indentLen += INDENT_INCREMENT;
                    indent( indentLen);
                    writeData( tag);
                } else
                    indentLen += INDENT_INCREMENT;
                newLine();
                for ( int x = 0; x < count; ++x)
                    writeNode( (DefaultMutableTreeNode) startNode.getChildAt( x));
                // Restores the indent raised above, so siblings line up.
                indentLen -= INDENT_INCREMENT;
                indent( indentLen);
                writeEndTag( tag);
                newLine();
            } else { // no children
                // A leaf writes its data inline, e.g. <a>x</a>. Without data the start tag was
                // already self-closing (<a/>), so no end tag follows.
                writeData( tag);
                if ( tag.hasData()) // need end tag if we wrote data
                    writeEndTag( tag);
                newLine();
            }
        } else { // just write children
            for ( int x = 0; x < count; ++x) {
                writeNode( (DefaultMutableTreeNode) startNode.getChildAt( x));
            }
        }
    }

    private void writeData( XmlTag tag) throws java.io.IOException {
        Object data = tag.getData();
        String s;
        if ( data != null) {
            s = data.toString();
            if ( s.length() > 0) {
                // For example, "a<b" is written as "a&lt;b".
                write( maskSpecialChars( s));
            }
        }
    }

    /**
     * Substitutes occurences of the special characters with their string equivalents
	 * (i.e. '<' is written as '&lt;').
     * @param source    string containing characters to be masked.
     * @return string   new string with special characters masked.
     */
    private String maskSpecialChars( String source) {
        // '&' goes first so the entities added below are not masked again
        return source.replaceAll( "&", "&amp;")
                .replaceAll( "<", "&lt;")
                .replaceAll( ">", "&gt;")
                .replaceAll( "\"", "&quot;")
                .replaceAll( "'", "&apos;");
    }

    /**
     * Writes an element tag, including attributes; returns true if the tag has data or children.
     * @param tag           tag to write
     * @param hasChildren   true if is parent tag, which means there is a matching end tag.
     */
    private boolean writeTag( XmlTag tag, boolean hasChildren) throws java.io.IOException {
        boolean containsTag = false;
		if ( hasChildren) {
            containsTag = true;
            writeStartTag( tag, false);
        } else if ( tag.hasData()) {
            containsTag = true;
            writeStartTag( tag, false);
        } else
            writeStartTag( tag, true);

        return containsTag;
    }

    private void writeStartTag( XmlTag tag, boolean selfClosing) throws java.io.IOException {
	    System.out.println( "XmlTreeWriter writeStartTag tag=" +tag.getTag());
		// The lowercase copy is only used for the checks below; the name is written in its
		// original case.
		String tagName = tag.getTag().toLowerCase();

		write( TAG_START);
		write( tag.getTag());
        AttributeSet attrs = tag.getAttributes();
		if ( attrs.getAttributeCount() > 0)
			writeTagAttributes( attrs);
        // A DOCTYPE tag never gets the closing '/'.
        if ( selfClosing && !tagName.startsWith( "!doctype"))
		    write( END_TAG_INDICATOR);
        // Gives the declaration its closing '?', e.g. <?xml version="1.0" ?>.
        if (tagName.equalsIgnoreCase( "?xml"))
            write( XML_TAG_INDICATOR);
		write( TAG_END);
	}

	private void writeEndTag( XmlTag tag) throws java.io.IOException {
	    System.out.println( "XmlTreeWriter writeEndTag tagName=" +tag.getTag());
        // The XML declaration never gets an end tag.
        if ( !tag.getTag().equalsIgnoreCase( "?xml")) {
            write( TAG_START);
            write( END_TAG_INDICATOR);
            write( tag.getTag());
            write( TAG_END);
        }
	}

	/**
	 * Writes all the tag's attributes.
	 * @param attrs			attributes of tag
	 */
	private void writeTagAttributes( AttributeSet attrs) throws java.io.IOException {
		Enumeration en = attrs.getAttributeNames();
		while ( en.hasMoreElements()) {
			Object name = en.nextElement();
			// Each attribute is written with a space before and after, e.g. ' id="1" '.
			write( ATTR_NAME_START);
			write( name.toString());
			write( ATTR_SEPARATOR);
			write( ATTR_VALUE_BORDER);
			write( maskSpecialChars( attrs.getAttribute( name).toString()));
			write( ATTR_VALUE_BORDER);
            write( ATTR_NAME_START);
		}
	}

    public void indent( int len) throws java.io.IOException {
        if ( len > 0) {
            // The buffer is rebuilt only when a deeper indent is needed; shallower indents reuse
            // its prefix.
            if ( indentBuf == null || indentBuf.length < len) {
                indentBuf = new char[ len];
                for ( int x = 0; x < len; ++x)
                    indentBuf[ x] = INDENT_CHAR;
            }
            write( indentBuf, 0, len);
        }
    }

    /**
     * Starts at 0 and changes in steps of two per nesting level.
     */
    protected int indentLen = 0; // number of characters to indent
    private char[] indentBuf;

    public static final int INDENT_INCREMENT = 2;
    public static final char INDENT_CHAR = ' ';
    public static final char TAG_START = '<';
    public static final char TAG_END = '>';
    public static final char END_TAG_INDICATOR = '/';
    public static final char ATTR_NAME_START = ' ';
    public static final char ATTR_SEPARATOR = '=';
    public static final char ATTR_VALUE_BORDER = '"';
    public static final char XML_TAG_INDICATOR = '?';
}
