/*
 * Turns DIDL-Lite XML into a DMRFileInfo through SAX callbacks: startElement creates the item or a
 * pending res node, characters gathers text, and endElement stores that text into the info. parse
 * runs the whole pass and reports whether it finished.
 */
package com.selnelor.dlna.dmr.util;

import com.selnelor.dlna.file.util.BaseHandler;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Reads the DIDL-Lite metadata of one item: its "upnp:class" and every "res" with its url and
 * protocolInfo. The file info exists once an "item" has started, and is null again when the
 * metadata cannot be parsed.
 */
public class DMRFileHandler extends BaseHandler {
    private static final String TAG = "DMRFileHandler";

    private DMRFileInfo fileInfo;
    private ResNode resNode;
    private StringBuffer tagBuffer = new StringBuffer();

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        if (qName.equals("item")) {
            // A second item start replaces the info, so only the last item's data survives.
            fileInfo = new DMRFileInfo();
        }
        else if (qName.equals("res")) {
            resNode = new ResNode();
            resNode.setProtocolInfo(attributes.getValue("protocolInfo"));
        }
        // Cleared at every start tag, so at an end tag the buffer holds only the text after the
        // most recent start tag.
        tagBuffer.setLength(0);
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        tagBuffer.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        // Nothing is stored before an item starts.
        if (fileInfo == null) {
            return;
        }
        if (qName.equals("upnp:class")) {
            fileInfo.setUpnpClass(tagBuffer.toString().trim());
        }
        else if (qName.equals("res") && resNode != null) {
            resNode.setResUrl(tagBuffer.toString().trim());
            fileInfo.getCurrentResInfs().add(resNode);
            // Cleared so that a stray second res end tag adds nothing.
            resNode = null;
        }
    }

    @Override
    public boolean parse(String xml) {
        try {
            parseXML(this, xml);
        }
        catch (ParserConfigurationException | SAXException | IOException e) {
            // A failed parse drops any half-filled info, so callers get null rather than partial
            // data.
            fileInfo = null;
            return false;
        }
        return true;
    }

    public DMRFileInfo getFileInfo() {
        return fileInfo;
    }
}
