/*
 * Holds one XML element as a tag name, an optional data object and a Swing attribute set. toString
 * renders these as a single line, for example "item: text [a=1, b=2]", and hasData reports whether
 * the data should be treated as present.
 */
package com.mivovan.lib.xml;

import java.util.Enumeration;

import javax.swing.text.AttributeSet;

public class XmlTag {

    /*
    ===========================================================================
    Methods
    ===========================================================================
    */

    public XmlTag(  String tag, Object data, AttributeSet attributes) {
        this.tag = tag;
        this.data = data;
        this.attributes = attributes;
    }

    /**
     * Returns tag name plus data and attributes as string.
     */
    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append( tag);

        if ( data != null) {
            buf.append( ": ");
            // Surrounding whitespace is dropped only in this display form; getData still returns
            // the untrimmed object.
            buf.append( data.toString().trim());
        }

        // Requires a non-null attribute set. attrCount tells the loop which attribute is last, so
        // that one gets "]" and the others get ", ". With two attributes the result is " [a=1,
        // b=2]"; with none, nothing is added.
        int attrCount = attributes.getAttributeCount(), index = 0;
        Enumeration en = attributes.getAttributeNames();
        while ( en.hasMoreElements()) {
            Object name = en.nextElement();
            Object value = attributes.getAttribute( name);

            if ( index == 0)
                buf.append( " [");
            buf.append( name);
            buf.append( "=");
            buf.append( value);
            ++index;
            if ( index == attrCount)
                buf.append( "]");
            else
                buf.append( ", ");
        }

        return buf.toString();
    }

    public void setData( Object data) {
        this.data = data;
    }


    /*
    ===========================================================================
    Properties
    ===========================================================================
    */

    public String getTag() {
        return tag;
    }

    public Object getData() {
        return data;
    }

    public AttributeSet getAttributes() {
        return attributes;
    }

    public void setAttributes( AttributeSet a) {
        attributes = a;
    }

    /**
     * Data whose string form is empty counts as absent, but whitespace-only data such as " "
     * counts as present.
     */
    public boolean hasData() {
        return data != null && data.toString().length() > 0;
    }


    /*
    ===========================================================================
    Members
    ===========================================================================
    */

    private String tag;
    private Object data;
    private AttributeSet attributes;
}
