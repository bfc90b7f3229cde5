package app.device;

import android.os.Build;

public final class DeviceInfo2 {

    private DeviceInfo2() {
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * Build.getSerial needs a privileged permission; without it the public Build.SERIAL is used.
     */
    @SuppressWarnings("deprecation")
    public static String getSerialNumber() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                return Build.getSerial();
            } catch (SecurityException e) {
                return Build.SERIAL;
            }
        }
        return Build.SERIAL;
    }
}
