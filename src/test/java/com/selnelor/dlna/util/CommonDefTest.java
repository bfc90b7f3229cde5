/*
 * Tests the static CommonDef helpers against Robolectric's application. The helpers choose a
 * network adapter name from the connectivity state, wrap starting activities and services, binding
 * and broadcasting, and show a toast only when a system property allows it. Each check reads what
 * the shadowed application recorded, so the wrappers are shown to end in the ordinary framework
 * calls.
 */
package com.selnelor.dlna.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.EthernetManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CommonDefTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds network info of the given type; the connected flag sets both the detailed state and
     * the last argument, isConnected.
     */
    private static NetworkInfo network(int type, boolean connected) {
        return ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, connected);
    }

    @Test
    public void adapterNameFollowsTheActiveNetwork() {
        // A null context gives an empty name instead of an exception.
        assertEquals("", CommonDef.getCurrentAdapterName(null));
        // no Ethernet service
        assertEquals("unknow", CommonDef.getCurrentAdapterName(app));

        // Registering an EthernetManager on the base context, where the system service is looked
        // up, lets the adapter name be worked out from here on.
        ShadowContextImpl context = Shadow.extract(app.getBaseContext());
        context.setSystemService(Context.ETHERNET_SERVICE, new EthernetManager(app, null));
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        shadowOf(connectivity).setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI, true));
        // With Wi-Fi as the active network the name is wlan0.
        assertEquals("wlan0", CommonDef.getCurrentAdapterName(app));

        // Ethernet with Wi-Fi connected too: the default adapter decides
        shadowOf(connectivity).setActiveNetworkInfo(network(ConnectivityManager.TYPE_ETHERNET, true));
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, true));
        // The default adapter name is static state, so finally resets it to eth0 for the check
        // below and for other tests.
        CommonDef.setDefaultAdapterName("wlan0");
        try {
            assertEquals("wlan0", CommonDef.getCurrentAdapterName(app));
        } finally {
            CommonDef.setDefaultAdapterName("eth0");
        }
        // the framework's EthernetManager names no interface
        assertEquals("unknow", CommonDef.getCurrentAdapterName(app));
    }

    @Test
    public void userAwareHelpersReachTheFramework() {
        // NEW_TASK is needed because the application context, not an activity, starts the
        // activity.
        CommonDef.startActivityEx(app, new Intent("a.START").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        assertEquals("a.START", shadowOf(app).getNextStartedActivity().getAction());
        Intent service = new Intent().setClassName("com.example.dlna", "com.example.dlna.DmrService");
        CommonDef.startServiceEx(app, service);
        // The started service is matched by its component.
        assertEquals(service.getComponent(), shadowOf(app).getNextStartedService().getComponent());
        ServiceConnection connection = new ServiceConnection() {
            public void onServiceConnected(ComponentName name, IBinder binder) { }
            public void onServiceDisconnected(ComponentName name) { }
        };
        CommonDef.bindServiceEx(app, service, connection, Context.BIND_AUTO_CREATE);
        // The bind is recorded along with the same connection object.
        assertEquals(connection, shadowOf(app).getBoundServiceConnections().get(0));
        CommonDef.sendBroadcastEx(app, new Intent("a.BROADCAST"));
        // Index 0 holds because each test gets a fresh application and nothing earlier in this one
        // broadcast.
        assertEquals("a.BROADCAST", shadowOf(app).getBroadcastIntents().get(0).getAction());
    }

    @Test
    public void toastsShowOnlyWhenEnabled() {
        // Without the property, toastEx shows no toast at all.
        CommonDef.toastEx(app, "hidden", Toast.LENGTH_SHORT);
        assertNull(ShadowToast.getLatestToast());
        // Once ro.toastshow.enable is "true", the next toast is shown with its text.
        ShadowSystemProperties.override("ro.toastshow.enable", "true");
        CommonDef.toastEx(app, "shown", Toast.LENGTH_SHORT);
        assertEquals("shown", ShadowToast.getTextOfLatestToast());
    }
}
