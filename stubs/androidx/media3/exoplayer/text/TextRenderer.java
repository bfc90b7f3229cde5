// Stand-in for media3's androidx.media3.exoplayer.text.TextRenderer (media3 is not served here):
// the subtitle renderer. It renders nothing here.
package androidx.media3.exoplayer.text;

import androidx.media3.common.C;
import androidx.media3.exoplayer.Renderer;

public class TextRenderer implements Renderer {
    @Override
    public int getTrackType() {
        return C.TRACK_TYPE_TEXT;
    }
}
