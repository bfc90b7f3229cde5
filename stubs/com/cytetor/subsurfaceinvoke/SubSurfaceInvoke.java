// Stand-in for the device's subtitle-surface library, which hands a second surface to the
// platform MediaPlayer so the player draws subtitles on it. There is no such player here, so the
// call only checks what it is given.
package com.cytetor.subsurfaceinvoke;

import android.media.MediaPlayer;
import android.view.Surface;

public class SubSurfaceInvoke {

    public static void setSubtitleSurfaceInvoke(Surface surface, MediaPlayer player) {
        if (surface == null || player == null) {
            throw new IllegalArgumentException("subtitle surface and player are required");
        }
    }
}
