package com.mivovan.lib.xml.io;

import com.mivovan.lib.xml.parser.IllegalCharacterException;
import com.mivovan.lib.xml.parser.XmlParser;
import com.mivovan.lib.xml.parser.XmlParserCallback;

import java.io.BufferedReader;
import java.io.Reader;

/**
 * Read XML file into hierarchy of tags.
 */
@SuppressWarnings("unused")
public class XmlReader extends BufferedReader {

    /*
    ===========================================================================
    Methods
    ===========================================================================
    */

    public XmlReader( Reader in) {
        super( in);
    }

    public void read( XmlParserCallback cb)
            throws java.io.IOException, IllegalCharacterException {
        // One parser serves the whole stream, so tag state carries from one line to the next.
        XmlParser parser = new XmlParser( cb);

        // read in tag components until end of file
        String line = readLine();
		while ( line != null) {
		    // readLine drops line terminators, so each line is passed on with its '\n'.
		    parser.parse( line + '\n');
            line = readLine();
		}
    }
}
