// Stand-in for media3's androidx.media3.common.VideoSize (media3 is not served here).
package androidx.media3.common;

/**
 * Size of the decoded video and the width-to-height ratio of its pixels.
 */
public final class VideoSize {
    public final int width;
    public final int height;
    public final float pixelWidthHeightRatio;

    public VideoSize(int width, int height, float pixelWidthHeightRatio) {
        this.width = width;
        this.height = height;
        this.pixelWidthHeightRatio = pixelWidthHeightRatio;
    }
}
