// Stand-in for media3's androidx.media3.common.PlaybackException (media3 is not served here).
package androidx.media3.common;

/**
 * A playback failure with its error code.
 */
public class PlaybackException extends Exception {
    public static final int ERROR_CODE_UNSPECIFIED = 1000;
    public static final int ERROR_CODE_IO_UNSPECIFIED = 2000;
    public static final int ERROR_CODE_DECODING_FAILED = 4003;
    public static final int ERROR_CODE_DRM_UNSPECIFIED = 6000;

    public final int errorCode;

    public PlaybackException(String message, Throwable cause, int errorCode) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    /**
     * Only these four codes get a name in this stub, while media3 names every error code it
     * defines.
     */
    public String getErrorCodeName() {
        switch (errorCode) {
            case ERROR_CODE_UNSPECIFIED:
                return "ERROR_CODE_UNSPECIFIED";
            case ERROR_CODE_IO_UNSPECIFIED:
                return "ERROR_CODE_IO_UNSPECIFIED";
            case ERROR_CODE_DECODING_FAILED:
                return "ERROR_CODE_DECODING_FAILED";
            case ERROR_CODE_DRM_UNSPECIFIED:
                return "ERROR_CODE_DRM_UNSPECIFIED";
            default:
                return "invalid error code " + errorCode;
        }
    }
}
