package com.mivovan.lib.xml.parser;

/**
 * Exception thrown when XML interpreter encounters characters
 * that are incorrectly placed in the XML file.
 */
public class IllegalCharacterException extends Exception {

    /**
     * Thrown by XmlParser with a message naming the misplaced character.
     */
    public IllegalCharacterException( String msg) {
        super( msg);
    }
}
