/*
 * Listens for connectivity broadcasts and passes each change on in two ways: a coarse
 * ConnectionType event goes to the web page through the bridge, and the raw network type goes to
 * the current player if that player implements the nested callback.
 */
package com.brasano.webview;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import api.VideoPlayer;
import api.WebBridge;

import app.player.PlayerHolder;

import events.ConnectionType;

public class BroadcastListeners {

    /**
     * Tells the page the connection type on each connectivity change, and the current player,
     * when it listens, the active network's type (-1 without one).
     */
    public static class NetworkChangeReceiver extends BroadcastReceiver {

        /**
         * A player opts in by implementing this; it receives the ConnectivityManager type int, or
         * -1 when no connected network exists.
         */
        public interface ConnectionListener {
            void onConnectionChanged(int type);
        }

        private final WebBridge webBridge;

        public NetworkChangeReceiver(WebBridge webBridge) {
            this.webBridge = webBridge;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            // A network that is active but not connected counts the same as no network; both give
            // -1.
            int type = info != null && info.isConnected() ? info.getType() : -1;

            ConnectionType connection;
            switch (type) {
                case -1:
                    connection = ConnectionType.NONE;
                    break;
                case ConnectivityManager.TYPE_WIFI:
                    connection = ConnectionType.WIFI;
                    break;
                case ConnectivityManager.TYPE_ETHERNET:
                    connection = ConnectionType.ETHERNET;
                    break;
                // Every other connected type lands here, so the page only ever sees NONE, WIFI,
                // ETHERNET or MOBILE.
                default:
                    connection = ConnectionType.MOBILE;
                    break;
            }
            webBridge.dispatchEvent(connection);

            VideoPlayer player = PlayerHolder.getOrCreatePlayer(false);
            if (player instanceof ConnectionListener) {
                ((ConnectionListener) player).onConnectionChanged(type);
            }
        }
    }
}
