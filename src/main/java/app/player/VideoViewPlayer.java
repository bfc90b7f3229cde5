/*
 * Plays a single stream through an Android VideoView placed at the back of a caller-supplied
 * container, and adapts it to the VideoPlayer interface. configure loads a URI and marks playback
 * as requested. The prepared callback then starts playback, applies any layout deferred by
 * setLayout and hides the idle background. stop shows that background again, and release detaches
 * the view so that later calls return early. Most view work is passed to runOnMain, while the
 * flags and the stored URL are read and written on the calling thread.
 */
package app.player;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.VideoView;
import api.VideoPlayer;
import logging.Logger;
import bg.brasano.csw.tv.R;
import app.system.AppState;
import common.LayoutSpec;
import common.ScreenInfo;

public class VideoViewPlayer extends BasePlayer implements VideoPlayer {
    private final String logTag = getClass().getSimpleName();

    private Logger logger;
    private ViewGroup container;
    private VideoView videoView;
    private String currentUrl;
    private Runnable pendingAction;
    private LayoutSpec displayRect;
    private boolean backgroundShown = false;
    /**
     * Guards layoutPending between setLayout and the prepared callback.
     */
    private final Object layoutLock;
    /**
     * Set when a layout must be applied again once the video is prepared, because the rect was
     * computed before playback began.
     */
    private boolean layoutPending;

    /**
     * Becomes true in configure and false in pause and stop; initVideoView reads it to decide
     * whether to reload currentUrl.
     */
    private boolean wasPlaying;
    /**
     * Lets start tell a first start, which must load currentUrl, from a later one, which only
     * resumes.
     */
    private boolean playRequested;

    public VideoViewPlayer(Activity activity, ViewGroup container) {
        super(activity);
        this.videoView = null;
        this.container = container;
        this.mediaPlayer = null;
        this.currentUrl = null;
        this.displayRect = null;
        this.layoutPending = false;
        this.layoutLock = new Object();
        this.pendingSeek = 0;
        this.wasPlaying = false;
        this.playRequested = false;
        logger = Logger.getInstance();
        this.initVideoView();
    }

    /**
     * The view is inserted at index 0, so other children of the container are drawn above the
     * video.
     */
    private void initVideoView(){
        runOnMain(new Runnable() {
            @Override
            public void run() {
                videoView = new VideoView(activity);
            }
        });
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        container.addView(videoView, 0, lp);
        // Runs before the error listener below is installed, so that listener replaces the one set
        // by setUrlListener and errors lead to stop instead of onUrlChanged.
        setActionListener(this.actionListener);
        setUrlListener(this.urlListener);
        setStateListener(this.stateListener);
        setPreparedListener(this.preparedListener);
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                logger.error(logTag, "VideoView onError: + " + Integer.toString(what) + " " + Integer.toString(extra));
                stop();
                return true;
            }
        });
        this.playRequested = false;
        // currentUrl is still null when this is called from the constructor, so the reload block
        // runs only if the method is reached with a stored URL.
        if(this.currentUrl != null && this.wasPlaying){
            this.setSubtitle(this.currentUrl);
            if(this.pendingSeek > 0){
                this.seekTo(this.pendingSeek);
                this.pendingSeek = 0;
            }
            if(this.displayRect != null){
                this.layoutPending = true;
            }
        }
    }

    /**
     * The flag flips as soon as the runnable is handed to runOnMain, not when the background
     * actually changes, so repeated calls alternate between showing and clearing it.
     */
    private void toggleBackground(){
        if(!backgroundShown){
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    AppState.resetSurface(videoView.getHolder().getSurface());
                    videoView.setBackgroundResource(R.drawable.video_bgnd);
                }
            });
        } else {
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    AppState.resetSurface(videoView.getHolder().getSurface());
                    videoView.setBackgroundResource(0);
                } });
        }
        backgroundShown = ! backgroundShown;
    }

    protected void applyLayout(LayoutSpec rect) {
        if(videoView == null) return;
        final RelativeLayout.LayoutParams layoutParams = BasePlayer2.buildLayoutParams(rect);
        runOnMain(new Runnable() {
            @Override
            public void run() {
                videoView.setLayoutParams(layoutParams);
            }
        });
    }

    @Override
    public String getVideoUrl() {
        return "VideoViewPlayer";
    }

    @Override
    public void start(){
        // If no stream has been requested yet, the stored URL is loaded through setSubtitle and
        // then configure. Otherwise a view that is not playing is resumed.
        if(videoView == null) return;
        if(!this.playRequested) {
            if (this.currentUrl != null) {
                this.setSubtitle(this.currentUrl);
            }
        } else if(!videoView.isPlaying()) {
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    videoView.resume();
                } });
        }
        // The action is not cleared, so each later start runs it again.
        if(this.pendingAction != null){
            this.pendingAction.run();
        }
    }

    @Override
    public int getDuration() {
        if(videoView == null) return 0;
        // Reports the current playback position, not the clip length, in whole seconds; for
        // example, 125400 ms truncates to 125.
        int msec = videoView.getCurrentPosition();
        return msec / 1000;
    }

    @Override
    public void setUrlListener(final VideoPlayer.UrlListener listener) {
        if (listener != null && videoView != null) {
            if (this.urlListener != listener) {
                this.urlListener = listener;
            }
            // The empty string tells the listener that the current URL failed. Returning false
            // leaves the error unconsumed by this handler.
            videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    listener.onUrlChanged("");
                    return false;
                }
            });
        }
    }

    @Override
    public void seekTo(int seconds) {
        if(videoView == null) return;
        videoView.seekTo(seconds * 1000);
    }

    @Override
    public int getPosition() {
        return 3;
    }

    @Override
    public boolean isPlaying() {
        return videoView != null && videoView.isPlaying();
    }

    @Override
    public int getBufferPercent() {
        if(videoView == null) return 0;
        // VideoView reports -1 while the length is unknown, and that maps to 0. Any other value is
        // the clip length in seconds, so 5400000 ms gives 5400.
        int msec = videoView.getDuration();
        if(msec == -1){
            return 0;
        }
        return msec / 1000;
    }

    @Override
    public void setSubtitle(String subtitle) {
        this.configure(subtitle, null, null);
    }

    @Override
    public void release() {
        if(videoView == null) return;
        if(videoView.isPlaying()){
            videoView.stopPlayback();
        }
        // After the view is removed and every reference is nulled, each method that checks
        // videoView returns early.
        videoView.suspend();
        container.removeView(videoView);
        videoView = null;
        mediaPlayer = null;
        activity = null;
        stateListener = null;
        actionListener = null;
        urlListener = null;
        preparedListener = null;
        container = null;
        displayRect = null;
    }

    @Override
    public void configure(String videoUrl, String subtitleUrl, String licenseUrl) {
        // The URL is stored before the null check, so state() and any later reload still see the
        // latest URL. Only videoUrl is used; the subtitle and license arguments are ignored.
        this.currentUrl = videoUrl;
        logger.debug(logTag, String.format("Play(%s) - %s", videoUrl, PlayerHolder.getPlayer().getAgent()));
        if (videoView == null) return;
        // A stream that is playing is stopped and suspended before the new URI is set; a paused
        // view just receives the new URI.
        if (videoView.isPlaying()) {
            videoView.stopPlayback();
            videoView.suspend();
        }
        final Uri uri = Uri.parse(videoUrl);

        runOnMain(new Runnable() {
            @Override
            public void run() {
                videoView.setVideoURI(uri);
            }
        });
        this.wasPlaying = true;
        this.playRequested = true;
    }

    @Override
    public String getAgent() {
        return "VideoViewPlayer";
    }

    @Override
    public void pause() {
        // wasPlaying is cleared only if a pause actually happens.
        if(videoView != null && videoView.isPlaying() && videoView.canPause()){
            videoView.pause();
            this.wasPlaying = false;
        }
    }

    @Override
    public void runWhenReady(Runnable action) {
        // Holds one action only, so each call replaces the previous one. It is run by start, not
        // by the prepared callback.
        this.pendingAction = action;
    }

    @Override
    public void setPreparedListener(final PreparedListener listener) {
        if (listener != null && videoView != null) {
            if(this.preparedListener != listener){
                this.preparedListener = listener;
            }
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Playback starts here as soon as preparation finishes, with no separate call
                    // to start.
                    mp.start();
                    mediaPlayer = mp;
                    // The flag is read outside the lock. The stored displayRect is applied again
                    // as it is, without recomputing its aspect ratio.
                    if(layoutPending) {
                            synchronized (layoutLock) {
                                applyLayout(displayRect);
                                layoutPending = false;
                            }
                        }
                    if(backgroundShown) {
                        toggleBackground();
                    }
                    listener.onPrepared();
                }
            });
        }
    }

    @Override
    public void setActionListener(final ActionListener listener){
        if(listener != null && videoView != null){
            if(this.actionListener != listener){
                this.actionListener = listener;
            }
            // Reaching the end of the stream is reported to the listener as onBufferEmpty.
            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    listener.onBufferEmpty();
                }
            });
        }
    }

    @Override
    public int state() {
        // Returns 0 when there is no URL or view, 1 while playing, and 2 for any other state, such
        // as paused, preparing or stopped.
        if(this.currentUrl == null || videoView == null){
            return 0;
        }
        return videoView.isPlaying() ? 1 : 2;
    }

    @Override
    public void stop() {
        // Does nothing unless the view is playing. Otherwise it stops playback, clears wasPlaying
        // and shows the idle background if that background is hidden.
        if(videoView != null && videoView.isPlaying()){
            videoView.stopPlayback();
            this.wasPlaying = false;
            if(!backgroundShown) {
                toggleBackground();
            }
        }
    }

    @Override
    public void setLayout(int x, int y, int w, int h, String mode){
        float ar;
        if(this.videoView != null && this.videoView.isPlaying()){
            ar = this.getAspectRatio();
        } else {
            ar = 1.7777F;   // default to 16:9 until the video is playing
        }
        // The aspect ratio is only known from a playing video. Otherwise 1.7777 is used, and the
        // rect is marked pending so that onPrepared applies it again.
        this.displayRect = LayoutSpec.create(ar, x, y, w, h, mode, ScreenInfo.of(activity));
        if(!this.isPlaying()){
            synchronized (this.layoutLock) {
                this.layoutPending = true;
            }
        }
        // Applied right away as well, so the view has its position before preparation finishes.
        this.applyLayout(this.displayRect);
    }

    @Override public void reset() {}

    @Override
    public void setStateListener(final StateListener listener) {
        if (listener != null && videoView != null) {
            if (this.stateListener != listener) {
                this.stateListener = listener;
            }
            videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer mp, int what, int extra) {
                    // The start of buffering is reported as onError and the end as onComplete.
                    // Returning false leaves these events unconsumed by this handler.
                    switch (what) {
                        case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                            listener.onError();
                            break;
                        case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                            listener.onComplete();
                            break;
                    }
                    return false;
                }
            });
        }
    }
}
