/*
 * Constructs the PVR wrapper and checks that its calls reach natives that answer 0, 0L or null
 * here. A null display and index 0 are passed straight through, and release() ends the test.
 */
package com.cytetor.extlib.pvrapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HyPvrAPITest {

    /** The device library stands in with natives that answer their defaults. */
    @Test
    public void loadsAndForwardsToItsNatives() {
        HyPvrAPI pvr = new HyPvrAPI();
        assertEquals(0, pvr.HYPVRInit());
        pvr.HYPVRPlaybackSetDisplay(null);
        assertEquals(0, pvr.HYPVRPlaybackStart("rec1"));
        assertEquals(0L, pvr.HYPVRPlaybackGetTotaltime());
        assertNull(pvr.HYPVRFileGetFileNameByIndex(0));
        pvr.release();
    }
}
