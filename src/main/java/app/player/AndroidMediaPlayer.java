/*
 * Wraps the platform MediaPlayer behind the VideoPlayer interface. Video is drawn into a full-size
 * SurfaceView, and when AppState enables subtitles, into a second transparent SurfaceView stacked
 * above it. preparePlayer builds the player only once every needed surface exists, so a URL passed
 * to configure before then is parked in pendingUrl and replayed afterwards. configure resets the
 * player, sets the data source and prepares asynchronously; the prepared callback starts playback,
 * then applies any deferred seek and layout. setLayout turns the requested rectangle into a
 * LayoutSpec plus an optional clip rectangle, which applyViewport pushes to both views on the UI
 * thread.
 */
package app.player;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import api.VideoPlayer;
import app.system.AppState;
import common.LayoutSpec;
import common.ScreenInfo;
import com.cytetor.subsurfaceinvoke.SubSurfaceInvoke;
import logging.Logger;

import java.io.IOException;

public class AndroidMediaPlayer extends BasePlayer implements VideoPlayer {
    private static final String TAG = "RcMediaPlayer";
    private SurfaceView playerView;
    private SurfaceView subtitleView;

    private Surface surface;
    private Surface subtitleSurface;

    private SurfaceHolder playerHolder;

    /**
     * URL from a configure call made before the player existed; preparePlayer replays it through
     * setSubtitle and then clears it.
     */
    private String pendingUrl;
    /**
     * Guards layoutPending, which setLayout writes and the prepared callback reads and clears.
     */
    private final Object lock = new Object();

    private DrmManager drmManager;
    private ViewGroup parentView;

    /**
     * Set when a layout arrives while nothing is playing, so the prepared callback applies the
     * stored layoutSpec again once playback has started.
     */
    private boolean layoutPending;
    /**
     * True from the end of preparePlayer until releasePlayer; it keeps the two surface callbacks
     * from building a second player.
     */
    private boolean playerCreated;
    /**
     * Read once in the constructor; when false no subtitle view is made and preparePlayer waits
     * only for the video surface.
     */
    private boolean subtitleEnabled;
    /**
     * Records whether subtitleOffset currently holds the inset position, so applySubtitleShift
     * only moves the view when the state really changes.
     */
    private boolean subtitleShifted;
    /**
     * False only when both the manufacturer and the model match; any other device hands the
     * surface to AppState.resetSurface on release.
     */
    private boolean releaseSurfaceOnStop;
    /**
     * Callback stored by runWhenReady; start runs it on every call and never clears it.
     */
    private Runnable pendingAction;

    private int subtitleOffset = 0;

    /**
     * Clip rectangle for the player view in its own coordinates; setLayout sets it to null when
     * there is nothing to crop, which removes any earlier clip.
     */
    Rect viewportCrop = new Rect();

    public AndroidMediaPlayer(Activity activity, ViewGroup parentView) {
        super(activity);
        this.parentView = parentView;
        this.pendingUrl = null;
        this.layoutPending = false;
        this.subtitleShifted = false;

        // the surface is not released explicitly on SelneLor A312 devices
        this.releaseSurfaceOnStop = !Build.MANUFACTURER.toLowerCase().equals("selnelor") || !Build.MODEL.toLowerCase().equals("a312");
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        playerView = new SurfaceView(this.activity);
        // Index 0 places the video view beneath the parent's other children.
        parentView.addView(playerView, 0, layoutParams);

        playerHolder = playerView.getHolder();
        playerHolder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                Logger.getInstance().debug(TAG, "player holder created");
                // Either surface may be created last, so each callback tries preparePlayer, which
                // returns early until every surface it needs is present.
                surface = holder.getSurface();

                if (!playerCreated) {
                    preparePlayer();
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                Logger.getInstance().debug(TAG, "Player surface size changed" + String.format("format: %d, width: %d, height: %d", format, width, height));
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                Logger.getInstance().debug(TAG, "Player surface destroyed");
                // Only the reference is dropped; an existing MediaPlayer stays bound to the
                // holder.
                surface = null;
            }
        });

        this.subtitleEnabled = AppState.isSubtitleEnabled();
        if (!this.subtitleEnabled) {
            this.subtitleView = null;
            // Returning here leaves subtitleSurface null for good, which preparePlayer accepts
            // because subtitleEnabled is false.
            return;
        }

        this.subtitleView = new SurfaceView(this.activity);
        layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Index 1 puts the subtitle view directly after the video view among the parent's
        // children.
        parentView.addView(subtitleView, 1, layoutParams);

        SurfaceHolder holder = subtitleView.getHolder();
        holder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                Logger.getInstance().debug(TAG, "Subtitle holder created");
                subtitleSurface = holder.getSurface();

                if (!playerCreated) {
                    preparePlayer();
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                Logger.getInstance().debug(TAG, "Subtitle surface size changed" + String.format("format: %d, width: %d, height: %d", format, width, height));
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                Logger.getInstance().debug(TAG, "Subtitle surface destroyed");
                subtitleSurface = null;
            }
        });
        holder.setKeepScreenOn(true);
        holder.setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
        // A transparent format together with setZOrderOnTop lets the subtitle surface composite
        // over the video surface and the window rather than hiding them.
        holder.setFormat(PixelFormat.TRANSPARENT);
        subtitleView.setZOrderOnTop(true);
    }

    /**
     * Passing true while shifted moves the subtitle view back to 0; passing false while not
     * shifted sets it to minus the bottom inset, so bottomInset 48 gives setY(-48); the other two
     * pairings change nothing and post nothing.
     */
    private synchronized void applySubtitleShift(boolean shouldShift) {
        if (subtitleView == null) return;

        final ScreenInfo si = ScreenInfo.of(activity);

        if (subtitleShifted && shouldShift) {
            this.subtitleOffset = 0;
            this.subtitleShifted = false;
        } else if (!subtitleShifted && !shouldShift) {
            this.subtitleOffset = -si.bottomInset;
            this.subtitleShifted = true;
        } else {
            return;
        }

        // Copying into a final local fixes the value the posted runnable applies, even if another
        // call changes subtitleOffset before it runs.
        final int offset = subtitleOffset;
        runOnMain(new Runnable() {
            @Override
            public void run() {
                subtitleView.setY(offset);
            }
        });
    }

    /**
     * Player first, then subtitles, so the subtitle view ends up last among the parent's children
     * and is drawn above the video.
     */
    private void bringViewsToFront() {
        if (playerView != null) {
            playerView.bringToFront();
        }

        if (subtitleView != null) {
            subtitleView.bringToFront();
        }
    }

    private void releasePlayer() {
        if (mediaPlayer == null) return;

        mediaPlayer.release();
        mediaPlayer = null;
        // Clearing the flag lets a later start or configure build a fresh player through
        // preparePlayer.
        playerCreated = false;

        if (this.releaseSurfaceOnStop) {
            if (surface != null && surface.isValid()) {
                AppState.resetSurface(surface);
            }
        }
    }

    /**
     * Called from both surface callbacks, from configure and from start; synchronized so only one
     * caller can build the player, and it returns silently while the video surface, or the
     * subtitle surface when enabled, is missing.
     */
    private synchronized void preparePlayer() {
        if (playerCreated) return;
        if (surface == null || (subtitleEnabled && subtitleSurface == null)) return;

        mediaPlayer = new MediaPlayer();
        // Before API 26 the stream type selects the audio route; from API 26 on, AudioAttributes
        // with music content are used instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        } else {
            mediaPlayer.setAudioAttributes(
                    new AudioAttributes.Builder()
                            .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                            .build()
            );
        }
        mediaPlayer.setDisplay(playerHolder);

        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Playback starts as soon as preparation ends, before the prepared listener hears
                // of it.
                mp.start();
                if (preparedListener != null) {
                    preparedListener.onPrepared();
                }

                // pendingSeek is in seconds and only positive values count; seekTo works here
                // because the player has just been started, and zeroing it keeps a later prepare
                // from seeking again.
                if (pendingSeek > 0) {
                    seekTo(pendingSeek);
                    pendingSeek = 0;
                }

                // Re-applies a layout that setLayout flagged while nothing was playing.
                if (layoutPending) {
                    synchronized (lock) {
                        applyViewport(layoutSpec);
                        layoutPending = false;
                    }

                }
            }
        });

        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (actionListener != null) {
                    // Fires at the end of the media and, because onError returns false, also after
                    // any playback error.
                    actionListener.onBufferEmpty();
                }
            }
        });

        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                String msg;
                switch (what) {
                    case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                        msg = "" + "MEDIA_ERROR_SERVER_DIED";
                        break;

                    case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                        msg = "" + "MEDIA_ERROR_UNKNOWN";
                        break;

                    default:
                        msg = "MEDIA_ERROR_UNKNOWN" + ":" + what;
                        break;
                }

                // The extra code is appended to the text from the first switch; for example what 1
                // with extra -1004 gives "MEDIA_ERROR_UNKNOWN, MEDIA_ERROR_IO", and what -38 with
                // extra 0 gives "MEDIA_ERROR_UNKNOWN:-38, 0".
                switch (extra) {
                    case MediaPlayer.MEDIA_ERROR_IO:
                        msg += ", MEDIA_ERROR_IO";
                        break;

                    case MediaPlayer.MEDIA_ERROR_MALFORMED:
                        msg += ", MEDIA_ERROR_MALFORMED";
                        break;

                    case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
                        msg += ", MEDIA_ERROR_UNSUPPORTED";
                        break;

                    case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
                        msg += ", MEDIA_ERROR_TIMED_OUT";
                        break;

                    default:
                        msg += ", " + extra;
                        break;
                }

                Logger.getInstance().info(TAG, "RCMediaPlayer: OnErrorListener: " + msg);
                if (urlListener != null) {
                    // The composed error text is delivered through onUrlChanged; there is no
                    // separate error callback here.
                    urlListener.onUrlChanged(msg);
                }

                // Returning false tells MediaPlayer the error was not handled, so it goes on to
                // call the completion listener.
                return false;
            }
        });

        mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                // Events are only inspected when a state listener is set; without one nothing is
                // logged either.
                if (stateListener != null) {
                    switch (what) {
                        case MediaPlayer.MEDIA_ERROR_IO:
                            Logger.getInstance().info(TAG, "RCMediaPlayer: MEDIA_ERROR_IO");
                            break;
                        case MediaPlayer.MEDIA_INFO_AUDIO_NOT_PLAYING:
                            Logger.getInstance().info(TAG, "RCMediaPlayer: MEDIA_INFO_AUDIO_NOT_PLAYING");
                            break;
                        case MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
                            Logger.getInstance().info(TAG, "RCMediaPlayer: MEDIA_INFO_BAD_INTERLEAVING");
                            break;
                        case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                            Logger.getInstance().info(TAG, "RCMediaPlayer: MEDIA_INFO_BUFFERING_END");
                            // End of buffering is reported to the state listener as onComplete.
                            stateListener.onComplete();
                            break;
                        case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                            Logger.getInstance().info(TAG, "RCMediaPlayer: MEDIA_INFO_BUFFERING_START");
                            // Start of buffering is reported to the state listener as onError.
                            stateListener.onError();
                            break;
                        case MediaPlayer.MEDIA_INFO_METADATA_UPDATE:
                            Logger.getInstance().info(TAG, "RCMediaPlayer: MEDIA_INFO_METADATA_UPDATE ");
                            break;
                        // Codes without a named constant are only logged under the labels written
                        // here.
                        case 703:
                            Logger.getInstance().info(TAG, "RCMediaPlayer: MEDIA_INFO_NETWORK_BANDWIDTH: " + extra);
                            break;
                        case MediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
                            Logger.getInstance().info(TAG, "RCMediaPlayer: MEDIA_INFO_NOT_SEEKABLE");
                            break;
                        case 10972:
                            Logger.getInstance().info(TAG, "RCMediaPlayer: MEDIA_INFO_NO_AUDIO ");
                            break;
                        case 10973:
                            Logger.getInstance().info(TAG, "RCMediaPlayer: MEDIA_INFO_NO_VIDEO ");
                            break;
                        case 803:
                            Logger.getInstance().info(TAG, "RCMediaPlayer: MEDIA_INFO_EXTERNAL_METADATA_UPDATE");
                            break;
                        case 900:
                            Logger.getInstance().info(TAG, "RCMediaPlayer: MEDIA_INFO_TIMED_TEXT_ERROR ");
                            break;
                        case MediaPlayer.MEDIA_INFO_UNSUPPORTED_SUBTITLE:
                            Logger.getInstance().info(TAG, "RCMediaPlayer: MEDIA_INFO_UNSUPPORTED_SUBTITLE");
                            break;
                        case 10950:
                            Logger.getInstance().info(TAG, "RCMediaPlayer: MEDIA_INFO_UNSUPPORTED_AUDIO ");
                            break;
                        case 10951:
                            Logger.getInstance().info(TAG, "RCMediaPlayer: MEDIA_INFO_UNSUPPORTED_VIDEO  ");
                            break;
                        case MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
                            Logger.getInstance().info(TAG, "RCMediaPlayer: MEDIA_INFO_VIDEO_TRACK_LAGGING");
                            break;
                        case MediaPlayer.MEDIA_INFO_VIDEO_NOT_PLAYING:
                            Logger.getInstance().info(TAG, "RCMediaPlayer: MEDIA_INFO_VIDEO_NOT_PLAYING");
                            break;
                        case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                            Logger.getInstance().info(TAG, "RCMediaPlayer: MEDIA_INFO_VIDEO_RENDERING_START");
                            break;
                        case 10970:
                            Logger.getInstance().info(TAG, "RCMediaPlayer: MEDIA_INFO_CODEC_TYPE_HEVC");
                            break;
                        default:
                            Logger.getInstance().info(TAG, "RCMediaPlayer: unknown state: " + what + ", " + extra);
                            break;
                    }
                }
                return false;
            }
        });

        // Set before replaying pendingUrl, so the preparePlayer call inside configure returns at
        // once instead of building again.
        playerCreated = true;

        // setSubtitle forwards to configure with no DRM data; configure does not park the URL
        // again because mediaPlayer now exists, so clearing it afterwards is final.
        if (pendingUrl != null) {
            setSubtitle(pendingUrl);
            pendingUrl = null;
        }
    }

    /**
     * Layout params are built from the spec on the calling thread; the params, the crop and the
     * same params for the subtitle view are then applied on the UI thread, so both views keep the
     * same bounds.
     */
    protected void applyViewport(LayoutSpec layoutSpec) {
        if (playerView == null) return;

        RelativeLayout.LayoutParams layoutParams = BasePlayer2.buildLayoutParams(layoutSpec);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                playerView.setLayoutParams(layoutParams);
                if (viewportCrop != null) {
                    Logger.getInstance().debug(
                            TAG,
                            "setViewportCrop (w:"  + (viewportCrop.right - viewportCrop.left)
                                    + ", h:" + (viewportCrop.bottom - viewportCrop.top)
                                    + ", t:" + viewportCrop.top
                                    + ", l:" + viewportCrop.left
                                    + ", r:" + viewportCrop.right
                                    + ", b:" + viewportCrop.bottom
                                    + ", rP:" + (layoutParams.width - layoutParams.rightMargin)
                                    + ", bP:" + (layoutParams.height - layoutParams.bottomMargin) + ")"
                    );
                }
                // Per View.setClipBounds, a null viewportCrop removes any earlier clip.
                playerView.setClipBounds(viewportCrop);
                Logger.getInstance().debug(
                        TAG,
                        "setViewportState (w:"  + layoutParams.width
                        + ", h:" + layoutParams.height
                        + ", t:" + layoutParams.topMargin
                        + ", l:" + layoutParams.leftMargin
                        + ", r:" + layoutParams.rightMargin
                        + ", b:" + layoutParams.bottomMargin
                        + ", rP:" + (layoutParams.width - layoutParams.rightMargin)
                        + ", bP:" + (layoutParams.height - layoutParams.bottomMargin) + ")"
                );
                if (subtitleView != null) {
                    subtitleView.setLayoutParams(layoutParams);
                }
            }
        });
    }

    /**
     * Only "widevine" with both type and data present does anything: it lazily creates one
     * DrmManager reused across calls, then sets the property, registers the URL and requests
     * rights, logging each failure. Every path returns false, and configure goes on loading
     * regardless.
     */
    public boolean configureDrm(String url, String drmType, String data) {
        if (drmType != null && data != null) {
            if (drmType.equals("widevine")) {
                if (drmManager == null) {
                    drmManager = new DrmManager(activity);
                }

                if (drmManager != null) {
                    if (drmManager.isProvisioned()) {
                        try {
                            // A failing setProperty is printed, and registration and rights
                            // acquisition still go ahead.
                            drmManager.setProperty(drmType, data);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        drmManager.registerContent(url);
                        int ret = drmManager.acquireRights(url);
                        if (ret != 0) {
                            Logger.getInstance().error(TAG, "Unable to acquire drm rights for:" + url);
                        }
                    } else {
                        Logger.getInstance().error(TAG, "Device not drm provisioned");
                    }

                } else {
                    Logger.getInstance().error(TAG, "Unable to init drm");
                }

            } else {
                Logger.getInstance().error(TAG, "Unknown drm type:" + drmType);
                Logger.getInstance().error(TAG, "remove mSubtitleView from mParentView");
            }
        }

        return false;
    }

    @Override
    public String getVideoUrl() {
        return "RcMediaPlayer";
    }

    @Override
    public void setVolume(int volume) {
        if (volume < 0) {
            // A negative volume only moves the subtitle view to the inset position and leaves the
            // volume unchanged; any other value restores the view to 0 and is passed to
            // BasePlayer.
            applySubtitleShift(false);
        } else {
            applySubtitleShift(true);
            super.setVolume(volume);
        }
    }

    @Override
    public void start() {
        // With a player already built, start reloads the last configured url through configure,
        // which resets and re-prepares it; without one it only tries to build it, which needs the
        // surfaces to exist.
        if (mediaPlayer != null) {
            setSubtitle(url);
        } else if (mediaPlayer == null) {
            preparePlayer();
        }

        // Runs after the load request on every start, whether or not a player could be built.
        if (pendingAction != null) {
            pendingAction.run();
        }
    }

    @Override
    public int getDuration() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            try {
                return mediaPlayer.getCurrentPosition() / 1000;
            } catch (Exception e) {
                e.printStackTrace();
                return 0;
            }
        }
        return 0;
    }

    @Override
    public void setUrlListener(UrlListener urlListener) {
        this.urlListener = urlListener;
    }

    @Override
    public void seekTo(int position) {
        // Position is in seconds and converted to milliseconds; calls made while not playing are
        // dropped.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.seekTo(position * 1000);
        }
    }

    @Override
    public int getPosition() {
        return 2;
    }

    @Override
    public boolean isPlaying() {
        return (mediaPlayer != null) && mediaPlayer.isPlaying();
    }

    @Override
    public int getBufferPercent() {
        try {
            if ((mediaPlayer != null) && mediaPlayer.isPlaying()) {
                final int duration = mediaPlayer.getDuration();
                if (duration == -1) {
                    return 0;
                } else {
                    return duration / 1000;
                }

            } else {
                return 0;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return 0;
    }

    @Override
    public void setSubtitle(String url) {
        // Loads the URL as the main data source through configure, with no DRM.
        configure(url, null, null);
    }

    @Override
    public void release() {
        Logger.getInstance().debug(TAG, "onDestroy");
        if (mediaPlayer != null) {
            if (isPlaying()) {
                mediaPlayer.stop();
            }

            releasePlayer();
        }

        // Views are removed from the parent and nulled, so later applyViewport and
        // bringViewsToFront calls skip them.
        if (parentView != null) {
            if (playerView != null) {
                Logger.getInstance().debug(TAG, "remove mPlayerView from mParentView");
                parentView.removeView(playerView);
                playerView = null;
            }

            if (subtitleView != null) {
                Logger.getInstance().debug(TAG, "remove mSubtitleView from mParentView");
                parentView.removeView(subtitleView);
                subtitleView = null;
            }
        }
    }

    @Override
    public void configure(String url, String drmType, String drmData) {
        // preparePlayer runs first so a player can exist by the time the URL is loaded; DRM is
        // configured even when loading is deferred below.
        preparePlayer();
        configureDrm(url, drmType, drmData);

        if (mediaPlayer == null) {
            // Surfaces are not ready yet, so the URL waits for preparePlayer to replay it.
            pendingUrl = url;
            return;
        }

        try {
            // reset returns the player to the idle state, where setDataSource is allowed; it also
            // clears the audio settings, which are therefore applied again.
            mediaPlayer.reset();
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            } else {
                mediaPlayer.setAudioAttributes(
                        new AudioAttributes.Builder()
                                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                                .build()
                );
            }
            mediaPlayer.setDataSource(url);
            if (subtitleSurface != null) {
                try {
                    // The subtitle surface is bound through SubSurfaceInvoke; a failure there is
                    // printed and loading continues without it.
                    SubSurfaceInvoke.setSubtitleSurfaceInvoke(subtitleSurface, mediaPlayer);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Preparation completes in the prepared listener, which starts playback.
            mediaPlayer.prepareAsync();

            // url is stored only after setDataSource and prepareAsync return, so a failed load
            // keeps the previous value for start to reload.
            this.url = url;
            AppState.setPlaybackState(3);
        } catch (IOException e) {
            // Load failures are logged and swallowed, so the caller receives no error.
            Logger.getInstance().error(TAG, e.getLocalizedMessage());
            e.printStackTrace();
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e.getLocalizedMessage());
            e.printStackTrace();
        }
    }

    @Override
    public String getAgent() {
        return "RcMediaPlayer";
    }

    @Override
    public void pause() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            AppState.setPlaybackState(2);
            // Pausing moves the subtitle view to the inset position.
            applySubtitleShift(false);
        }
    }

    @Override
    public void runWhenReady(Runnable callback) {
        // Replaces any earlier callback; start runs it.
        this.pendingAction = callback;
    }

    @Override
    public void setPreparedListener(PreparedListener listener) {
        this.preparedListener = listener;
    }

    @Override
    public void setActionListener(ActionListener listener) {
        this.actionListener = listener;
    }

    @Override
    public int state() {
        // Returns 0 with no url or no player, 1 while playing, and 2 for a player that exists but
        // is not playing, such as when paused or still preparing.
        if (url == null || mediaPlayer == null) return 0;
        return mediaPlayer.isPlaying() ? 1 : 2;
    }

    @Override
    public void stop() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }

            // releasePlayer drops the player, so the next start must build a new one.
            applySubtitleShift(false);
            releasePlayer();
        }
    }

    /**
     * A positive top or left becomes an offset for LayoutSpec and is zeroed; a negative one leaves
     * the offset at 0 and stays in top or left, where the crop below cuts that part off.
     */
    @Override
    public void setLayout(int left, int top, int width, int height, String scaleMode) {
        // negative offsets are kept in top/left and turned into a crop of the player view
        int extraRight = 0;
        int offsetTop;
        if (top < 0) {
            offsetTop = 0;
        } else {
            offsetTop = top;
            top = 0;
        }
        int offsetLeft;
        if (left < 0) {
            offsetLeft = 0;
        } else {
            offsetLeft = left;
            left = 0;
        }

        float aspectRatio = getAspectRatio();
        ScreenInfo screenInfo = ScreenInfo.of(activity);
        viewportCrop = null;

        int extraBottom;
        if (parentView != null) {
            final int rawWidth  = parentView.getWidth();
            final int rawHeight = parentView.getHeight();
            // By Java precedence this reads (no offsets and width exceeds the parent) or (height
            // exceeds the parent and mode is "fit"); the size is then clamped to the parent, and
            // the overflow becomes negative extra margins. For example, height 1200 in a 1080-high
            // parent with top 0 gives extraBottom -120.
            if (offsetTop == 0 && offsetLeft == 0 && rawWidth < width || rawHeight < height && scaleMode.equals("fit")) {
                extraBottom = top <= 0 ? -(height - rawHeight + top) : 0;
                if (left <= 0) {
                    extraRight = -(width - rawWidth + left);
                }
                width  = rawWidth;
                height = rawHeight;
            } else {
                extraBottom = 0;
            }
        } else {
            extraBottom = 0;
        }

        layoutSpec = LayoutSpec.create(aspectRatio, offsetLeft, offsetTop, width, height, scaleMode, screenInfo);
        // For example, top -50, left 0 and a 1920x1080 size inside a parent of the same size give
        // viewportCrop (0, 50, 1920, 1030) and move the spec's y down by 50.
        if (top < 0 || left < 0 || extraRight < 0 || extraBottom < 0) {
            viewportCrop = new Rect(-left, -top, width + left + extraRight, height + top + extraBottom);
            layoutSpec = new LayoutSpec(
                    layoutSpec.getAspectRatio(),
                    layoutSpec.getX(),
                    layoutSpec.getY() - top,
                    layoutSpec.getWidth() - left,
                    layoutSpec.getHeight(),
                    layoutSpec.getMode()
            );
        }

        // Before playback the layout is flagged so the prepared callback applies it once more; it
        // is still applied right away below.
        if (!isPlaying()) {
            synchronized (lock) {
                layoutPending = true;
            }
        }

        applyViewport(layoutSpec);
    }

    @Override
    public void reset() {
        // Raises both views above their siblings on the main thread.
        runOnMain(() -> bringViewsToFront());
    }

    @Override
    public void setStateListener(StateListener listener) {
        this.stateListener = listener;
    }
}
