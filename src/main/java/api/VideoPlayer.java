/*
 * Defines the contract for a video player: playback control (start, pause, stop, seek, reset,
 * release), source setup through configure with cookies and referer, on-screen placement through
 * setLayout, and queries for duration, position, buffer percentage and an integer state. Callbacks
 * reach the caller through four nested listener interfaces, each registered by its own setter.
 */
package api;

public interface VideoPlayer {

    void start();

    void pause();

    void stop();

    void reset();

    void seekTo(int pos);

    void release();

    boolean isPlaying();

    void configure(String url, String cookies, String referer);

    String getAgent();

    String getVideoUrl();

    String getTitle();

    void setPreparedListener(PreparedListener listener);

    void setUrlListener(UrlListener listener);

    void setActionListener(ActionListener listener);

    void setLayout(int x, int y, int width, int height, String mode);

    void setAspectMode(int audioTrack);

    int getDuration();

    int getPosition();

    void setSubtitle(String url);

    void setVolume(int subtitleTrack);

    void setStateListener(StateListener listener);

    void runWhenReady(Runnable action);

    int getBufferPercent();

    String getPlaybackInfo();

    int state();

    interface PreparedListener {
        void onPrepared();
    }

    interface UrlListener {
        void onUrlChanged(String url);
    }

    interface ActionListener {
        void onBufferEmpty();
    }

    /**
     * Unlike the other listeners, this one carries two callbacks, one for normal completion and
     * one for failure.
     */
    interface StateListener {
        void onComplete();

        void onError();
    }
}
