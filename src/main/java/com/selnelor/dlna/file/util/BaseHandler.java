package com.selnelor.dlna.file.util;

import com.selnelor.dlna.file.AbstractFile;
import com.selnelor.dlna.file.DLNADevice;

import java.io.IOException;
import java.io.StringReader;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX base of the DLNA XML handlers. A handler parses with {@link #parse} and hands out what it
 * built; the list a handler does not build is null.
 */
public abstract class BaseHandler extends DefaultHandler {

    /** Returns false when the XML cannot be parsed. */
    public abstract boolean parse(String xml);

    public Vector<DLNADevice> getDevices() {
        return null;
    }

    public Vector<AbstractFile> getFiles() {
        return null;
    }

    /** Runs the handler over the whole of xml. */
    protected static void parseXML(DefaultHandler handler, String xml)
            throws ParserConfigurationException, SAXException, IOException {
        SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(new StringReader(xml)), handler);
    }
}
