/*
 * Turns an XML media listing into a list of DMSFile entries through SAX callbacks. Each start tag
 * empties one shared text buffer. Each end tag stores the buffered text into the matching field
 * for the current item. A POS end tag creates the file object, and the item end tag copies all
 * gathered fields into it and appends it. The total attribute of rootmedia is stamped onto each
 * file added after it, and endDocument then sets that total to -1.
 */
package com.selnelor.dlna.file.util;

import com.selnelor.dlna.file.AbstractFile;
import com.selnelor.dlna.file.DMSFile;
import com.selnelor.dlna.file.FileType;

import java.io.IOException;
import java.util.Stack;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class FileHandler extends BaseHandler {
    private static final String TAG = "FileHandler";

    private Stack<String> tagStack = new Stack<String>();
    private Vector<AbstractFile> files = new Vector<AbstractFile>();
    private DMSFile file;
    private String id;
    private String name;
    private FileType type;
    private String url;
    private String album;
    private String artist;
    private String date;
    private String genre;
    private String albumArtURI;
    private long fileSize;
    private int numOfChildren;
    /**
     * Copied onto each file that is added, e.g. total="25" gives 25 on every item that follows.
     */
    private int sumNumFile = 0;
    /**
     * One buffer serves every element; startElement empties it instead of replacing it.
     */
    private StringBuffer tagBuffer = new StringBuffer();

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        // 将刚读到的元素压入堆栈中
        tagStack.push(qName);
        if (qName.equals("rootmedia")) {
            try {
                // A missing total attribute gives null, which Integer.parseInt rejects with
                // NumberFormatException, so it falls to 0 just like malformed text.
                sumNumFile = Integer.parseInt(attributes.getValue("total"));
            }
            catch (NumberFormatException e) {
                sumNumFile = 0;
            }
        }
        // Clearing here means an end tag sees only text after the latest start tag, so a parent
        // element's buffered text is just what follows its last child.
        tagBuffer.setLength(0);
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        tagBuffer.append(new String(ch, start, length));
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        // Every startElement pushes, so each end tag pops exactly one entry.
        tagStack.pop();
        if (qName.equals("item")) {
            // An item is dropped if no POS has closed inside it yet, or if OBJID, NAME or a
            // recognised TYPE is missing. Its values are reset all the same.
            if (file != null && id != null && name != null && type != null) {
                file.setId(id);
                file.setName(name);
                file.setFileType(type);
                // URL and the metadata fields are optional and may be passed on as null.
                file.setUrl(url);
                file.setSumNumOfSubFiles(sumNumFile);
                file.setNumOfChildren(numOfChildren);
                file.setAlbum(album);
                file.setArtist(artist);
                file.setFileSize(fileSize);
                file.setDate(date);
                file.setGenre(genre);
                file.setAlbumArtURI(albumArtURI);
                files.add(file);
            }

            // Resetting stops one item's values leaking into the next, e.g. an item without album
            // would otherwise inherit the previous album.
            file = null;
            id = null;
            name = null;
            type = null;
            url = null;
            numOfChildren = 0;
            album = null;
            artist = null;
            fileSize = 0;
            date = null;
            genre = null;
            albumArtURI = null;
        }
        else if (qName.equals("OBJID")) {
            id = tagBuffer.toString();
        }
        else if (qName.equals("NAME")) {
            name = tagBuffer.toString();
        }
        else if (qName.equals("TYPE")) {
            try {
                // Codes 1 to 4 map to a type; any other number or non-numeric text leaves type as
                // it was, which is null unless an earlier TYPE in this item set it.
                switch (Integer.parseInt(tagBuffer.toString())) {
                    case 1:
                        type = FileType.VIDEO;
                        break;
                    case 2:
                        type = FileType.AUDIO;
                        break;
                    case 3:
                        type = FileType.IMAGE;
                        break;
                    case 4:
                        type = FileType.DIRECTORY;
                        break;
                }
            }
            catch (NumberFormatException e) {
            }
        }
        else if (qName.equals("URL")) {
            url = tagBuffer.toString();
        }
        else if (qName.equals("POS")) {
            // Values are held in fields and applied only at the item end, so POS may close before
            // or after the other child elements.
            file = new DMSFile();
        }
        else if (qName.equals("childCount")) {
            // Empty or malformed counts both become 0, e.g. "" or "abc".
            if (tagBuffer.toString().length() == 0) {
                numOfChildren = 0;
            }
            else {
                try {
                    numOfChildren = Integer.parseInt(tagBuffer.toString());
                }
                catch (NumberFormatException e) {
                    numOfChildren = 0;
                }
            }
        }
        else if (qName.equals("album")) {
            album = tagBuffer.toString();
        }
        else if (qName.equals("artist")) {
            artist = tagBuffer.toString();
        }
        else if (qName.equals("size")) {
            try {
                // A long holds sizes beyond the int range; unparsable text gives 0.
                fileSize = Long.parseLong(tagBuffer.toString());
            }
            catch (NumberFormatException e) {
                fileSize = 0;
            }
        }
        else if (qName.equals("date")) {
            date = tagBuffer.toString();
        }
        else if (qName.equals("genre")) {
            genre = tagBuffer.toString();
        }
        else if (qName.equals("albumArtURI")) {
            albumArtURI = tagBuffer.toString();
        }
    }

    /**
     * Any of the three caught exceptions yields false; the file list is never cleared, so files
     * accumulate across calls on one instance.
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
    public void startDocument() {
    }

    @Override
    public void endDocument() {
        // Items have already copied the total by now, but a later document with no rootmedia would
        // stamp -1 on its files.
        sumNumFile = -1;
    }

    @Override
    public Vector<AbstractFile> getFiles() {
        // Returns the handler's own list rather than a copy.
        return files;
    }
}
