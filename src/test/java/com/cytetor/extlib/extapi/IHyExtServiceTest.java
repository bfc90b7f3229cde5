/*
 * Runs IHyExtService end to end in one process through its binder marshalling. A Stub backed by a
 * map sits behind a plain Binder that only forwards onTransact, so asInterface returns a Proxy.
 * Every call is then written to a Parcel, dispatched by the Stub and read back from the reply.
 * Each method gets inputs whose answer shows it crossed intact, and the event listener argument
 * crosses too.
 */
package com.cytetor.extlib.extapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IHyExtServiceTest {

    /** Calls through the Proxy cross a binder into the service's Stub, listener included. */
    @Test
    public void proxyCallsReachTheServiceAndItsListener() throws Exception {
        final Map<String, String> params = new HashMap<>();
        final IHyExtService.Stub service = new IHyExtService.Stub() {
            public String HyExtCallStr(String key, String cmd) { return key + ":" + cmd; }
            public int HyExtCallInt(String key, String cmd) { return cmd.length(); }
            // Map.put returns the old value, so the first set of a key answers true and each later
            // set of that key answers false.
            public boolean setParam(String key, String val) { return params.put(key, val) == null; }
            public String getParam(String key) { return params.get(key); }
            public boolean setSystemProperty(String key, String val) { return false; }
            public boolean setHyExtEventListener(IHyExtEventListener listener) throws RemoteException {
                // True only if the listener's answer comes back unchanged: for "ready" it returns
                // id + 1, so 7 gives 8.
                return listener.onHyExtEvent(7, "ready") == 8;
            }
        };
        // A binder with no local interface, as one from another process: asInterface gives a Proxy.
        IHyExtService remote = IHyExtService.Stub.asInterface(new Binder() {
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                // The Stub decodes the proxy's data parcel by transaction code and writes the
                // result into the same reply parcel the proxy reads.
                return service.onTransact(code, data, reply, flags);
            }
        });

        assertTrue(remote.setParam("volume", "12"));
        // "12" is already stored, so this set answers false, yet it still replaces the value with
        // "13".
        assertFalse(remote.setParam("volume", "13"));
        assertEquals("13", remote.getParam("volume"));
        assertEquals("tuner:scan", remote.HyExtCallStr("tuner", "scan"));
        // The service returns the command's length: "scan" gives 4.
        assertEquals(4, remote.HyExtCallInt("tuner", "scan"));
        assertFalse(remote.setSystemProperty("sys.x", "1"));
        assertTrue(remote.setHyExtEventListener(new IHyExtEventListener.Stub() {
            public int onHyExtEvent(int id, String info) { return "ready".equals(info) ? id + 1 : 0; }
        }));
    }
}
