// Stand-in for media3's androidx.media3.exoplayer.video.MediaCodecVideoRenderer (media3 is not
// served here): the video renderer on platform decoders, which its selector picks. It decodes
// nothing here.
package androidx.media3.exoplayer.video;

import androidx.media3.common.C;
import androidx.media3.exoplayer.Renderer;

public class MediaCodecVideoRenderer implements Renderer {
    @Override
    public int getTrackType() {
        return C.TRACK_TYPE_VIDEO;
    }
}
