/*
 * Builds a list of DLNA devices from an XML document by acting as a SAX callback handler. Each
 * start tag gives the element a fresh text buffer. The UUID, name and type end tags store that
 * text in fields until the enclosing dev element closes. At that point a complete device is
 * appended to the list that getDevices returns.
 */
package com.selnelor.dlna.file.util;

import com.selnelor.dlna.file.DLNADevice;
import com.selnelor.dlna.file.DMRDevice;
import com.selnelor.dlna.file.DMSDevice;

import java.io.IOException;
import java.util.Stack;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class DeviceHandler extends BaseHandler {
    private static final String TAG = "DeviceHandler";

    /**
     * The dev tag is never pushed, and only the UUID, name and type end tags pop.
     */
    private Stack<String> tagStack = new Stack<String>();
    private Vector<DLNADevice> devices = new Vector<DLNADevice>();
    private DLNADevice device = null;
    private String UUID;
    private String name;
    private StringBuffer tagBuffer = null;

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        // 将刚读到的元素压入堆栈中
        if (!qName.equals("dev")) {
            tagStack.push(qName);
        }
        // A new buffer per start tag means an end tag reads only the text since the latest start
        // tag, e.g. <name>Hall</name> yields "Hall".
        tagBuffer = new StringBuffer();
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        tagBuffer.append(new String(ch, start, length));
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        if (qName.equals("dev")) {
            // If any part is missing, the device is dropped; either way each "dev" starts afresh.
            if (device != null && name != null && UUID != null) {
                device.setUUID(UUID);
                device.setName(name);
                devices.add(device);
            }
            UUID = null;
            name = null;
            device = null;
        }
        else if (qName.equals("UUID")) {
            UUID = tagBuffer.toString();
            tagStack.pop();
        }
        else if (qName.equals("name")) {
            name = tagBuffer.toString();
            tagStack.pop();
        }
        else if (qName.equals("type")) {
            // A type other than DMS or DMR leaves device as it was, so a dev whose only type is,
            // say, "XYZ" keeps device null and is dropped when it closes.
            if (tagBuffer.toString().equals("DMS")) {
                device = new DMSDevice();
            }
            else if (tagBuffer.toString().equals("DMR")) {
                device = new DMRDevice();
            }
            tagStack.pop();
        }
    }

    @Override
    public void startDocument() {

    }

    @Override
    public void endDocument() {

    }

    /**
     * Failure is reported as false rather than rethrown; the device list is never cleared here, so
     * repeated calls on one instance append to the same list.
     */
    @Override
    public boolean parse(String xml) {
        try {
            parseXML(this, xml);
        }
        catch (ParserConfigurationException | SAXException | IOException e) {
            return false;
        }
        return true;
    }

    @Override
    public Vector<DLNADevice> getDevices() {
        // Hands out the handler's own list rather than a copy.
        return devices;
    }
}
