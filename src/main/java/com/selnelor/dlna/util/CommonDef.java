/*
 * Collects static helpers that choose between per-user and plain Context calls by API level, show
 * toasts only when a system property allows it, and work out which network interface name to use.
 * The *Ex methods compare the SDK level read at class load with JELLY_BEAN_MR1 (17). At that level
 * or newer, they direct activities, services and bindings to the current user and broadcasts to
 * all users. getCurrentAdapterName combines hotspot state, the active network type and the
 * preference set by setDefaultAdapterName. It returns wlan0, the Ethernet interface name, or
 * "unknow". getEthInterfaceName looks up the Ethernet name through reflection.
 */
package com.selnelor.dlna.util;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.EthernetManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.SystemProperties;
import android.os.UserHandle;
import android.widget.Toast;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class CommonDef {
    /**
     * This preference is shared process-wide and replaced by setDefaultAdapterName. Any value
     * containing "wlan" makes getCurrentAdapterName return wlan0 when the hotspot is on, or when
     * both Wi-Fi and Ethernet are connected with Ethernet active.
     */
    private static String   defaultUse_WifiWithEthernet = "eth0";
    private static String   TAG = "CommonDef";
    private static final String NIC_DEFAULT_NAME = "unknow";
    private static final String NIC_WIFI_NAME = "wlan0";

    private static int       MinimumApiVersion = Build.VERSION_CODES.JELLY_BEAN_MR1;
    /**
     * The SDK level is read once when the class loads, so every *Ex call takes the same branch for
     * the life of the process.
     */
    private static int       currentapiVersion = Build.VERSION.SDK_INT;

    public static boolean isSupportCertification(){
        return false;
    }

    static public void bindServiceEx(Context context, Intent service, ServiceConnection conn, int flags){
        if (currentapiVersion >= MinimumApiVersion)
            context.bindServiceAsUser(service, conn, flags, UserHandle.CURRENT);
        else
            context.bindService(service, conn, flags);
    }

    static public void startActivityEx(Context context, Intent intent){
        if (currentapiVersion >= MinimumApiVersion)
            context.startActivityAsUser(intent,UserHandle.CURRENT);
        else
            context.startActivity(intent);
    }

    static public void startServiceEx(Context context, Intent service){
        if (currentapiVersion >= MinimumApiVersion)
            context.startServiceAsUser(service,UserHandle.CURRENT);
        else
            context.startService(service);
    }


    static public void sendStickyBroadcastEx(Context context, Intent intent){
        if (currentapiVersion >= MinimumApiVersion)
            context.sendStickyBroadcastAsUser(intent,UserHandle.ALL);
        else
            context.sendStickyBroadcast(intent);
    }

    static public void removeStickyBroadcastEx(Context context, Intent intent){
        if (currentapiVersion >= MinimumApiVersion)
            context.removeStickyBroadcastAsUser(intent,UserHandle.ALL);
        else
            context.removeStickyBroadcast(intent);
    }

    static public void sendBroadcastEx(Context context, Intent intent){
        if (currentapiVersion >= MinimumApiVersion)
            context.sendBroadcastAsUser(intent, UserHandle.ALL);
        else
            context.sendBroadcast(intent);
    }

    static public void toastEx(Context context, CharSequence text, int duration){
        // The toast appears only when the property equals exactly "true"; any other value,
        // including unset, suppresses it.
        if(SystemProperties.get("ro.toastshow.enable").equals("true"))
            Toast.makeText(context, text, duration).show();
    }

    static public void toastEx(Context context, int text, int duration){
        if(SystemProperties.get("ro.toastshow.enable").equals("true"))
            Toast.makeText(context, text, duration).show();
    }

    public static void setDefaultAdapterName(String currentAdapter){
        defaultUse_WifiWithEthernet = currentAdapter;
    }


    public static String getCurrentAdapterName(Context context) {
        // A null context yields an empty string, while missing system managers below yield
        // "unknow".
        if (context == null)
            return "";

        ConnectivityManager connManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        EthernetManager ethManager = (EthernetManager) context.getSystemService(
                Context.ETHERNET_SERVICE);
        String strAdapterName = NIC_DEFAULT_NAME;

        if (ethManager == null || connManager == null)
            return strAdapterName;

        WifiManager mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        // With the hotspot enabled, wlan0 becomes the fallback answer. It is returned at once only
        // if the preference contains "wlan"; otherwise the active network checks below may
        // override it.
        if((mWifiManager != null) && mWifiManager.getWifiApState() == WifiManager.WIFI_AP_STATE_ENABLED){
            strAdapterName = NIC_WIFI_NAME;
            if(defaultUse_WifiWithEthernet.contains("wlan")){
                return NIC_WIFI_NAME;
            }
        }

        NetworkInfo activeNetwork = connManager.getActiveNetworkInfo();
        // With no active network the type is -1, which matches neither branch. For example,
        // hotspot on, preference eth0 and no active network gives wlan0, while the same case
        // without a hotspot gives "unknow".
        int activeType = activeNetwork == null ? -1 : activeNetwork.getType();
        if(activeType == ConnectivityManager.TYPE_WIFI){
            strAdapterName = NIC_WIFI_NAME;
        }else if(activeType == ConnectivityManager.TYPE_ETHERNET){
            // When Ethernet is active and Wi-Fi is also connected, the preference decides. With
            // preference "eth0", the reflected Ethernet name is used; with "wlan0", the result is
            // wlan0.
            NetworkInfo wifiNetwork = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if(wifiNetwork == null || !wifiNetwork.isConnected()){
                strAdapterName = getEthInterfaceName(ethManager);
            }else
            {
                if(!defaultUse_WifiWithEthernet.contains("wlan")){
                    strAdapterName = getEthInterfaceName(ethManager);
                }else{
                    strAdapterName = NIC_WIFI_NAME;
                }
            }
        }

        new StringBuilder().append("getCurrentAdapterName start strAdapterName=").append(strAdapterName);
        return strAdapterName;
    }

    private static String getEthInterfaceName(EthernetManager ethManager)
    {
        String ethInterfaceName = NIC_DEFAULT_NAME;
        Class<?> cls;
        try {
            cls = Class.forName("android.net.EthernetManager");

        } catch (ClassNotFoundException e) {
            e.getMessage();
            return ethInterfaceName;
        }

        Method nameMethod = null;
        try {
            // getDatabaseInterfaceName is tried first and getInterfaceName second. getMethod finds
            // only public methods, so if neither exists the default "unknow" is kept.
            nameMethod = cls.getMethod("getDatabaseInterfaceName");
        } catch (NoSuchMethodException e) {
            e.getMessage();
        }
        if (nameMethod == null)
        {
            try {
                nameMethod = cls.getMethod("getInterfaceName");
            } catch (NoSuchMethodException e) {
                e.getMessage();
            }
        }

        try
        {
            if(nameMethod != null)
            {
                // Any failure during the reflective call leaves the default "unknow". A successful
                // call returns the method's value cast to String.
                ethInterfaceName = (String) nameMethod.invoke(ethManager);
            }
        }
        catch(InvocationTargetException e)
        {
            e.getMessage();
        } catch (IllegalAccessException e)
        {
            e.getMessage();
        }
        return ethInterfaceName;
    }
}
