/*
 * Feeds small XML documents to two handlers, one turning browse results into files and one turning
 * device lists into devices, then checks the objects built. parse returns whether the whole
 * document was read, and objects completed before an error stay available.
 */
package com.selnelor.dlna.file.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.selnelor.dlna.file.AbstractFile;
import com.selnelor.dlna.file.DLNADevice;
import com.selnelor.dlna.file.DMRDevice;
import com.selnelor.dlna.file.DMSDevice;
import com.selnelor.dlna.file.DMSFile;
import com.selnelor.dlna.file.FileType;

import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DlnaHandlerTest {

    @Test
    public void browseResultBecomesFiles() {
        FileHandler handler = new FileHandler();
        // TYPE 1 maps to VIDEO and TYPE 4 to DIRECTORY; an item without POS is dropped, as the
        // inline note says.
        assertTrue(handler.parse("<rootmedia total=\"3\">"
                + "<item><POS>0</POS><OBJID>64$1</OBJID><NAME>Clip</NAME><TYPE>1</TYPE>"
                + "<URL>http://media.example/c.mp4</URL></item>"
                + "<item><POS>1</POS><OBJID>64$2</OBJID><NAME>Music</NAME><TYPE>4</TYPE><childCount>12</childCount></item>"
                // no POS: dropped
                + "<item><OBJID>64$3</OBJID><NAME>Song</NAME><TYPE>2</TYPE></item>"
                + "</rootmedia>"));
        Vector<AbstractFile> files = handler.getFiles();
        assertEquals(2, files.size());
        DMSFile clip = (DMSFile) files.get(0);
        assertEquals("64$1", clip.getId());
        assertEquals("Clip", clip.getName());
        assertEquals(FileType.VIDEO, clip.getFileType());
        assertEquals("http://media.example/c.mp4", clip.getUrl());
        // The rootmedia total of 3 is copied onto each file even though only two files are kept.
        assertEquals(3, clip.getSumNumOfSubFiles());
        DMSFile folder = (DMSFile) files.get(1);
        assertEquals(FileType.DIRECTORY, folder.getFileType());
        assertEquals(12, folder.getNumOfChildren());
        // The folder's childCount of 12 becomes its child count; with no URL element its url stays
        // null.
        assertNull(folder.getUrl());
    }

    @Test
    public void deviceListBecomesServersAndRenderers() {
        DeviceHandler handler = new DeviceHandler();
        // Only DMS and DMR entries become devices, as DMSDevice and DMRDevice in document order;
        // the DMP entry is skipped.
        assertTrue(handler.parse("<devlist>"
                + "<dev><type>DMS</type><name>NAS</name><UUID>uuid:1</UUID></dev>"
                + "<dev><type>DMR</type><name>TV</name><UUID>uuid:2</UUID></dev>"
                + "<dev><type>DMP</type><name>Phone</name><UUID>uuid:3</UUID></dev>"
                + "</devlist>"));
        Vector<DLNADevice> devices = handler.getDevices();
        assertEquals(2, devices.size());
        assertTrue(devices.get(0) instanceof DMSDevice);
        assertEquals("NAS", devices.get(0).getName());
        assertEquals("uuid:1", devices.get(0).getUUID());
        assertTrue(devices.get(1) instanceof DMRDevice);
        assertEquals("TV", devices.get(1).getName());
    }

    @Test
    public void brokenXmlFailsButKeepsWhatWasRead() {
        DeviceHandler handler = new DeviceHandler();
        // The trailing unclosed dev makes parse return false, yet the device finished before it
        // remains in the list.
        assertFalse(handler.parse("<devlist><dev><type>DMR</type><name>TV</name><UUID>u</UUID></dev><dev>"));
        assertEquals(1, handler.getDevices().size());
    }
}
