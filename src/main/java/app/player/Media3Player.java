/*
 * Wraps a Media3 ExoPlayer behind the VideoPlayer interface, drawing video into a SurfaceView and
 * cues into a SubtitleView that it adds to the given parent view. configure stops any current
 * playback, builds a media source for the URL's inferred content type (with a Widevine session
 * manager when asked), and starts it. Player.Listener callbacks then drive the prepared, ready and
 * completion listeners, run two 6-second watchdogs for a stalled start and for rebuffering, and
 * rebuild the language maps used to pick audio and text tracks by id. Player calls from public
 * methods go through runOnMain and block on a semaphore until they finish. The prepared, paused
 * and watchdog flags are shared by these paths and reset by stop and configure.
 */
package app.player;

import android.app.Activity;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.media3.common.AudioAttributes;
import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.Player;
import androidx.media3.common.Timeline;
import androidx.media3.common.TrackGroup;
import androidx.media3.common.Tracks;
import androidx.media3.common.VideoSize;
import androidx.media3.common.text.CueGroup;
import androidx.media3.common.util.Util;
import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DefaultDataSource;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.datasource.TransferListener;
import androidx.media3.exoplayer.DefaultLivePlaybackSpeedControl;
import androidx.media3.exoplayer.DefaultLoadControl;
import androidx.media3.exoplayer.DefaultRenderersFactory;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.analytics.AnalyticsListener;
import androidx.media3.exoplayer.audio.AudioSink;
import androidx.media3.exoplayer.dash.DashMediaSource;
import androidx.media3.exoplayer.drm.DefaultDrmSessionManager;
import androidx.media3.exoplayer.drm.DrmSessionManager;
import androidx.media3.exoplayer.drm.FrameworkMediaDrm;
import androidx.media3.exoplayer.drm.HttpMediaDrmCallback;
import androidx.media3.exoplayer.drm.UnsupportedDrmException;
import androidx.media3.exoplayer.hls.HlsMediaSource;
import androidx.media3.exoplayer.smoothstreaming.SsMediaSource;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.source.ProgressiveMediaSource;
import androidx.media3.exoplayer.source.TrackGroupArray;
import androidx.media3.exoplayer.trackselection.AdaptiveTrackSelection;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;
import androidx.media3.exoplayer.trackselection.MappingTrackSelector;
import androidx.media3.exoplayer.upstream.DefaultBandwidthMeter;
import androidx.media3.extractor.DefaultExtractorsFactory;
import androidx.media3.ui.SubtitleView;

import com.google.common.collect.ImmutableList;
import com.brasano.webview.BroadcastListeners.NetworkChangeReceiver;

import api.VideoPlayer;
import app.webplayer.bridge.AmbientCallbacks;
import logging.Logger;
import app.system.AppState;
import common.LayoutSpec;
import common.ScreenInfo;
import common.TrackLabels;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicReference;

public class Media3Player extends BasePlayer2 implements  VideoPlayer, NetworkChangeReceiver.ConnectionListener {

    private static final String TAG = "Media3Player";
    /**
     * Static, so every instance in the process reuses the one HTTP factory built lazily by
     * getSharedDataSourceFactory, along with the cookie handler installed with it.
     */
    private static DataSource.Factory sharedDataSourceFactory;
    /**
     * Passed as transfer listener to the media data source factory, so every loaded chunk feeds
     * the bandwidth estimate that adaptive track selection reads.
     */
    DefaultBandwidthMeter bandwidthMeter;
    private DefaultTrackSelector trackSelector;
    /**
     * Last parameters pushed to trackSelector; setVolume and setAspectMode read the current audio
     * or text preference back from it so that changing one keeps the other.
     */
    private DefaultTrackSelector.Parameters trackParameters;

    private DataSource.Factory dataSourceFactory;
    private ExoPlayer player;
    private SurfaceView surfaceView;
    private final String userAgent;

    /**
     * Becomes true on a READY state and false again in stop and configure; it decides whether
     * BUFFERING starts the rebuffer watchdog or the start watchdog.
     */
    private boolean prepared;
    /**
     * True while bufferingRunnable is posted; clearBufferingHandler removes the callback only when
     * this is set.
     */
    private boolean bufferingWaiting;
    /**
     * Set by runWhenReady and run on the caller's thread at the end of every start call, not when
     * the player reaches READY.
     */
    private Runnable readyRunnable;

    /**
     * Network type from the last onConnectionChanged; -1 is treated there as no connection.
     */
    private int connectionType;
    /**
     * Clip rectangle applied to the surface by applyViewport; setLayout sets it to null when no
     * crop is needed, which removes any clipping.
     */
    Rect clipRect = new Rect();
    /**
     * Holds the state before the current callback, because onPlaybackStateChanged assigns it only
     * after its switch has used the old value.
     */
    private int playbackState = Player.STATE_IDLE;

    /**
     * Maps the id from computeTrackId to the track's language, filled in onTracksChanged and read
     * by setVolume and setAspectMode.
     */
    private ConcurrentHashMap trackLanguages;
    private TrackLabels trackLabels;
    private ViewGroup parentView;
    private SubtitleView subtitleView;
    /**
     * Guards layoutPending and the deferred applyLayout between setLayout and the READY callback.
     */
    private final Object lock = new Object();
    private AmbientCallbacks errorCallback;
    /**
     * Follows the surface holder's lifetime; stop hands the surface to AppState.resetSurface only
     * while this is true.
     */
    private boolean surfaceReady = false;

    private Handler handler;
    /**
     * Reused by getDuration as the out parameter of timeline.getPeriod to avoid allocating a new
     * Period on each call.
     */
    private Timeline.Period period = new Timeline.Period();
    private PreparedListener preparedListener;
    private StateListener readyListener;
    private ActionListener completionListener;
    private UrlListener errorListener;
    private boolean paused = false;
    /**
     * Together with drmLicenseUrl, remembers what the current drmSessionManager was built for, so
     * setupDrm rebuilds it only when either changes.
     */
    UUID drmUuid = null;
    String drmLicenseUrl = "";

    /**
     * Read by withDrm when a media source is built; null means sources are created without DRM.
     */
    DrmSessionManager drmSessionManager = null;
    /**
     * Video width, height and pixel ratio from onVideoSizeChanged; configure sets them to null so
     * getAspectRatio falls back to the base class until the new source reports a size.
     */
    private Integer videoWidth;
    private Integer videoHeight;
    private Float pixelRatio;
    /**
     * Set when setLayout runs before preparation; READY then applies the saved layoutSpec again,
     * now with the video's real aspect ratio.
     */
    private boolean layoutPending;
    private boolean playbackStartWaiting;
    /**
     * Rebuffer watchdog posted 6 seconds after a BUFFERING state once prepared; if READY does not
     * cancel it first, it reports onError to the state listener.
     */
    private Runnable bufferingRunnable = new Runnable() {
        @Override
        public void run() {
            Logger.getInstance().debug(TAG, "mPlaybackBufferingWaitRunnable: onBufferingStart");
            if(player != null) {
                readyListener.onError();
            }
        }
    };


    /**
     * Maps a missing or undetermined language to an empty string, so a track tagged "und" and one
     * with no tag both give "" and both are skipped for text labels.
     */
    private static String languageOf(Format f) {
        return f.language == null || Util.areEqual(f.language, C.LANGUAGE_UNDETERMINED)
                ? "" : f.language;
    }

    /**
     * Start watchdog posted 6 seconds after the first BUFFERING that follows IDLE; if the player
     * has still not reached READY it is stopped and the failure goes to the URL listener.
     */
    private Runnable startingRunnable = new Runnable() {
        @Override
        public void run() {
            // Both the cached playbackState and the live player state are checked, so a READY that
            // arrived just before the timer fired stops the runnable from acting.
            if (player != null && playbackState == Player.STATE_BUFFERING && player.getPlaybackState() != Player.STATE_READY) {
                Logger.getInstance().debug(TAG, "mPlaybackStartingWaitRunnable: unable to start playback: " + player.getPlaybackState());
                player.stop();
                Media3Player.this.errorListener.onUrlChanged("unable to start playback");
            }
        }
    };

    /**
     * Small functional types for the two main-thread helpers: one returns a value, the other only
     * runs.
     */
    private interface ValueSupplier<X> { X get(); }
    private interface Action { void run(); }

    /**
     * errorCallback is assigned after the other constructor has already built the player, which is
     * why onPlayerError checks it for null before use.
     */
    public Media3Player(Activity activity, ViewGroup parentView, AmbientCallbacks errorCallback) {
        this(activity, parentView);
        this.errorCallback = errorCallback;
    }
    public Media3Player(Activity activity, ViewGroup parentView) {
        super(activity);
        this.parentView = parentView;
        String appName = AppState.getAppName(this.activity);
        this.userAgent = Util.getUserAgent(this.activity, appName);
        // A Handler made with no Looper binds to the constructing thread's looper, so both
        // watchdog runnables run on that thread.
        this.handler = new Handler();
        this.trackLanguages = new ConcurrentHashMap();
        this.trackLabels = new TrackLabels();
        // Starts with no language preferences, so applyTrackSelection always has a previous
        // parameter set to compare against.
        this.trackParameters = this.buildTrackParameters(null, null);
        this.prepared = false;
        this.layoutPending = false;
        this.initPlayer();
    }

    /**
     * Raises the parent first and then the surface and subtitle views, so the subtitle view ends
     * above the video inside the parent.
     */
    private void bringOverlaysToFront() {
        if (this.parentView != null) {
            this.parentView.bringToFront();
        }

        if (this.surfaceView != null) {
            this.surfaceView.bringToFront();
        }

        if (this.subtitleView != null) {
            this.subtitleView.bringToFront();
        }

    }

    /**
     * These thin wrappers call the ExoPlayer directly and are used only inside the lambdas given
     * to runOnPlaybackThread or runOnPlaybackThreadAndWait, so the player is always touched from
     * the main thread.
     */
    private Long getDurationMs() {
        return this.player.getDuration();
    }

    private Long getPositionMs() {
        return this.player.getCurrentPosition();
    }

    private Timeline getTimeline() {
        return this.player.getCurrentTimeline();
    }

    private Integer getCurrentPeriodIndex() {
        return this.player.getCurrentPeriodIndex();
    }

    private Integer getPlaybackStateValue() {
        return this.player.getPlaybackState();
    }

    private Boolean getPlayWhenReady() {
        return this.player.getPlayWhenReady();
    }

    private void stopPlayer() {
        this.player.stop();
    }

    private void releasePlayer() {
        // The surface is detached before release so the player no longer holds the view's surface
        // when it is freed.
        this.player.clearVideoSurface();
        this.player.release();
    }

    /**
     * Packs the three indices as decimal digits, e.g. renderer 2, group 1, track 3 gives 2000 +
     * 100 + 30 = 2130; ids stay distinct while group and track indices are below 10.
     */
    private int computeTrackId(int rendererIndex, int groupIndex, int trackIndex) {
        return rendererIndex * 1000 + groupIndex * 100 + trackIndex*10;
    }

    private void pausePlayer() {
        this.player.setPlayWhenReady(false);
    }

    /**
     * Ignores its argument and returns the shared HTTP factory, so DRM license requests go through
     * DefaultHttpDataSource and the process-wide cookie handler.
     */
    private DataSource.Factory createDataSourceFactory(TransferListener byteCounting) {
        return getSharedDataSourceFactory();
    }

    private void attachVideoSurface() {
        this.player.setVideoSurfaceView(this.surfaceView);
    }

    /**
     * Uses DefaultDataSource, which handles local and asset URIs as well as HTTP, with the
     * bandwidth meter attached so media loads are measured.
     */
    private DataSource.Factory createHttpDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        return new DefaultDataSource.Factory(this.activity).setTransferListener(bandwidthMeter);
    }

    private void startPlayer() {
        this.player.setPlayWhenReady(true);
    }

    /**
     * Below API 18 returns null, and withDrm then builds sources without DRM. The license callback
     * posts key requests to drmLicenseUrl; multi-session lets separate keys be held at once.
     */
    private DrmSessionManager createDrmSessionManager(UUID drmUuid, String drmLicenseUrl, Map keyRequestProperties) throws UnsupportedDrmException {
        if (Util.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return null;
        } else {
            HttpMediaDrmCallback drmCallback = new HttpMediaDrmCallback(drmLicenseUrl, false, this.createDataSourceFactory(this.bandwidthMeter));
            return new DefaultDrmSessionManager.Builder().setUuidAndExoMediaDrmProvider(drmUuid, FrameworkMediaDrm.DEFAULT_PROVIDER).setMultiSession(true).build(drmCallback);
        }
    }

    private Integer getPlaybackStateInt() {
        return this.player.getPlaybackState();
    }

    /**
     * The factory is chosen by Util.inferContentType from the URI's extension or path, e.g.
     * ".../index.m3u8" gives HLS and ".../clip.mp4" gives TYPE_OTHER; any other type throws
     * IllegalStateException out of configure.
     */
    private MediaSource createMediaSource(Uri uri) {
        MediaSource mediaSource;
        switch (Util.inferContentType(uri)) {
            case C.TYPE_SS:
                mediaSource = withDrm(new SsMediaSource.Factory(this.dataSourceFactory)).createMediaSource(MediaItem.fromUri(uri));
                break;
            case C.TYPE_DASH:
                mediaSource = withDrm(new DashMediaSource.Factory(this.dataSourceFactory)).createMediaSource(MediaItem.fromUri(uri));
                break;
            case C.TYPE_HLS:
                // HLS items carry a live configuration that lets the player drift between 0.9x and
                // 1.1x speed to hold its live offset; for non-live streams it has no effect.
                MediaItem liveMediaItem = new MediaItem.Builder()
                        .setUri(uri)
                        .setLiveConfiguration(
                                new MediaItem.LiveConfiguration.Builder()
                                        .setMaxPlaybackSpeed(1.1f)
                                        .setMinPlaybackSpeed(0.9f)
                                        .build())
                        .build();
                mediaSource = withDrm(new HlsMediaSource.Factory(this.dataSourceFactory)).createMediaSource(liveMediaItem);
                break;
            case C.TYPE_OTHER:
                // Progressive sources get their own extractor factory so the TS extractor flags
                // below can be set; each branch passes through withDrm.
                mediaSource = withDrm(new ProgressiveMediaSource.Factory(
                        this.dataSourceFactory
                        , new DefaultExtractorsFactory().setTsExtractorFlags(
                                8 | 1
                        )
                )).createMediaSource(MediaItem.fromUri(uri));
                break;
            default:
                throw new IllegalStateException("Unsupported type: " + Util.inferContentType(uri));
        }
        return mediaSource;
    }

    // The session manager made by setupDrm, when there is one, goes to the source factory.
    private MediaSource.Factory withDrm(MediaSource.Factory factory) {
        return drmSessionManager == null ? factory : factory.setDrmSessionManagerProvider(item -> drmSessionManager);
    }

    /**
     * Callers pass List.toString() text, so brackets are stripped: "[de]" becomes "de" and "[en,
     * fr]" becomes "en, fr", which is passed as one string. "[]" becomes "" and is still set as a
     * preference; null or empty leaves the preference unset.
     */
    private DefaultTrackSelector.Parameters buildTrackParameters(String sTextLangList, String sAudioLangList){
        String textLangList = null;
        String audioLangList = null;
        if (sTextLangList != null && !sTextLangList.isEmpty()) {
            textLangList = sTextLangList.replace("[", "").replace("]", "");
        }
        if (sAudioLangList != null && !sAudioLangList.isEmpty()) {
            audioLangList = sAudioLangList.replace("[", "").replace("]", "");
        }

        // Limits are all raised to their maximum and every exceed flag is on, so a track is never
        // dropped for size, bitrate or renderer capability; the viewport is unbounded so the
        // screen size does not cap video resolution.
        DefaultTrackSelector.Parameters.Builder builder =
                new DefaultTrackSelector.Parameters.Builder(this.activity)
                        .setSelectUndeterminedTextLanguage(true)
                        .setDisabledTextTrackSelectionFlags(0)
                        .setForceLowestBitrate(false)
                        .setAllowAudioMixedMimeTypeAdaptiveness(true)
                        .setAllowVideoMixedMimeTypeAdaptiveness(true)
                        .setAllowVideoNonSeamlessAdaptiveness(true)
                        .setMaxVideoSize(Integer.MAX_VALUE, Integer.MAX_VALUE)
                        .setMaxVideoBitrate(Integer.MAX_VALUE)
                        .setExceedVideoConstraintsIfNecessary(true)
                        .setExceedAudioConstraintsIfNecessary(true)
                        .setExceedRendererCapabilitiesIfNecessary(true)
                        .setViewportSize(Integer.MAX_VALUE,Integer.MAX_VALUE, false);

        if (audioLangList != null) {
            builder.setPreferredAudioLanguage(audioLangList);
        }
        if (textLangList != null) {
            builder.setPreferredTextLanguage(textLangList);
        }

        return builder.build();
    }


    private void stopPlayingPlayer() {
        this.player.stop();
    }

    // Runs the supplier on the main thread and blocks until its result is available.
    private Object runOnPlaybackThread(ValueSupplier supplier) {
        // Zero permits, so acquire blocks until storeResult releases once after setting the value.
        Semaphore semaphore = new Semaphore(0);
        final AtomicReference ref = new AtomicReference();
        this.runOnMain(() -> {
            storeResult(ref, supplier, semaphore);
        });
        try {
            semaphore.acquire();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return ref.get();
    }

    private void stopPausedPlayer() {
        this.player.stop();
    }

    private void seekPlayer(long pos) {
        this.player.seekTo(pos);
    }

    /**
     * Surface and subtitle share the same layout params so cues stay aligned with the video.
     */
    private void applyViewport(RelativeLayout.LayoutParams viewport) {
        this.surfaceView.setLayoutParams(viewport);
        if(clipRect != null) {
            Logger.getInstance().debug(TAG,
                "setViewportCrop (w:"+(clipRect.right-clipRect.left)+", h:"+(clipRect.bottom-clipRect.top)+", t:"+clipRect.top+", l:"+clipRect.left+
                        ", r:"+clipRect.right+", b:"+clipRect.bottom+", rP:"+(viewport.width-viewport.rightMargin)+", bP:"+ (viewport.height-viewport.bottomMargin)+")");
        }
        surfaceView.setClipBounds(clipRect);
        Logger.getInstance().debug(TAG,
                "setViewportState (w:"+viewport.width+", h:"+viewport.height+", t:"+viewport.topMargin+", l:"+viewport.leftMargin+
                        ", r:"+viewport.rightMargin+", b:"+viewport.bottomMargin+", rP:"+(viewport.width-viewport.rightMargin)+", bP:"+ (viewport.height-viewport.bottomMargin)+")");
        if (this.subtitleView != null) {
            this.subtitleView.setLayoutParams(viewport);
        }

    }

    private void clearVideoSurface() {
        this.player.clearVideoSurface();
    }

    private void prepareSource(MediaSource mediaSource) {
        // Stopping first discards the old source; playWhenReady is set right after prepare, so
        // each configured source starts on its own once ready.
        this.player.stop();
        this.player.setMediaSource(mediaSource);
        this.player.prepare();
        this.player.setPlayWhenReady(true);
    }

    private static void storeResult(AtomicReference ref, ValueSupplier supplier, Semaphore semaphore) {
        // The value is stored before release so the thread waking from acquire sees it.
        ref.set(supplier.get());
        semaphore.release();
    }

    // Runs the action on the main thread and blocks until it has finished.
    private void runOnPlaybackThreadAndWait(Action action) {
        // Same pattern as runOnPlaybackThread without a result; an interrupt ends the wait early
        // while the action may still be pending.
        Semaphore semaphore = new Semaphore(0);
        this.runOnMain(() -> {
            runAction(action, semaphore);
        });
        try {
            semaphore.acquire();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private static void runAction(Action action, Semaphore semaphore) {
        action.run();
        semaphore.release();
    }

    /**
     * Also called from start when player is null. It builds the selector, renderers and player,
     * then the surface and subtitle views, then the listeners; the views must exist before
     * listeners that write to them fire.
     */
    private void initPlayer() {
        if (this.bandwidthMeter == null) {
            this.bandwidthMeter = new DefaultBandwidthMeter.Builder(this.activity).build();
        }

        // Arguments are minimum buffered time before raising quality (0 ms), maximum before
        // lowering it (3000 ms), time to keep after discarding (25000 ms) and the share of
        // estimated bandwidth used (0.75).
        AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory(0, 3000, 25000, 0.75F);
        this.trackSelector = new DefaultTrackSelector(this.activity, videoTrackSelectionFactory);
        this.dataSourceFactory = createHttpDataSourceFactory(this.bandwidthMeter);
        DefaultLoadControl loadControl = new DefaultLoadControl();
        DefaultRenderersFactory rendererFactory = new FfmpegRenderersFactory(this.activity);
        // PREFER puts extension renderers ahead of platform decoders, and decoder fallback lets a
        // failed decoder init try the next one in the selector's list.
        rendererFactory.setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER);
        rendererFactory.setMediaCodecSelector(new DecoderFilterSelector());
        rendererFactory.setEnableDecoderFallback(true);

        // Live speed limits of 0.1x to 2.0x apply only when the media item gives none; HLS items
        // set their own 0.9x to 1.1x range in createMediaSource.
        this.player = new ExoPlayer.Builder(this.activity).setRenderersFactory(rendererFactory).setTrackSelector(this.trackSelector).setLoadControl(loadControl).setAudioAttributes(AudioAttributes.DEFAULT, true).setLivePlaybackSpeedControl(
                new DefaultLivePlaybackSpeedControl.Builder().setFallbackMaxPlaybackSpeed(2.0F).setFallbackMinPlaybackSpeed(0.1F).
                setProportionalControlFactor(3.0f).
                 build()).build();

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.surfaceView = new SurfaceView(this.activity);
        this.surfaceView.setKeepScreenOn(true);
        // Index 0 puts the surface under existing children of the parent; the subtitle view is
        // added last so it draws on top.
        this.parentView.addView(this.surfaceView, 0, params);
        this.surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                Media3Player.this.surfaceReady = true;
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                Media3Player.this.surfaceReady = false;
            }
        });
        this.subtitleView = new SubtitleView(this.activity);
        this.subtitleView.setUserDefaultStyle();
        this.subtitleView.setUserDefaultTextSize();
        this.parentView.addView(this.subtitleView, params);
        this.player.addListener(new Player.Listener() {
            @Override
            public void onIsLoadingChanged(boolean isLoading) {
                Logger.getInstance().debug(TAG, "onLoadingChanged " + isLoading);
                Player.Listener.super.onIsLoadingChanged(isLoading);
            }

            @Override
            public void onLoadingChanged(boolean isLoading) {
                Player.Listener.super.onLoadingChanged(isLoading);
            }

            @Override
            public void onPlaybackStateChanged(int newState) {
                switch (newState) {
                    case Player.STATE_BUFFERING:
                        // playbackState here still holds the previous state. Once prepared,
                        // BUFFERING is a stall and arms the rebuffer watchdog; before that, only
                        // BUFFERING straight from IDLE arms the start watchdog.
                        if (Media3Player.this.prepared) {
                            Logger.getInstance().debug(TAG, "ExoPlayer.STATE_BUFFERING: start runnable");
                            // Each timer is cleared before it is posted, so repeated BUFFERING
                            // callbacks leave at most one pending copy.
                            Media3Player.this.clearBufferingHandler();
                            bufferingWaiting = true;
                            Media3Player.this.handler.postDelayed(bufferingRunnable, 6_000);
                        } else if (playbackState == Player.STATE_IDLE) {
                            Media3Player.this.clearStartingHandler();
                            playbackStartWaiting = true;
                            Media3Player.this.handler.postDelayed(startingRunnable, 6_000);
                        }
                        break;
                    case Player.STATE_ENDED:
                        // The player is stopped on ENDED before notifying, so it goes back to IDLE
                        // and a new configure is needed to play again.
                        player.stop();
                        Media3Player.this.completionListener.onBufferEmpty();
                        break;
                    case Player.STATE_IDLE:
                        Media3Player.this.clearStartingHandler();
                        break;
                    case Player.STATE_READY:
                        // The state listener hears about every READY, including recovery from a
                        // stall, before any prepared handling.
                        Media3Player.this.readyListener.onComplete();
                        if (prepared) {
                            // Recovery from a stall clears the rebuffer timer and returns early,
                            // which also skips the assignment at the end, so playbackState stays
                            // BUFFERING.
                            if (bufferingWaiting) {
                                Media3Player.this.clearBufferingHandler();
                                return;
                            }
                        }
                        // Any other READY cancels the start watchdog, counts as prepared and
                        // reports onPrepared, so the prepared listener can be called more than once
                        // per source.
                        Media3Player.this.clearStartingHandler();
                        prepared = true;
                        Media3Player.this.preparedListener.onPrepared();
                        // Applies the layout saved by setLayout before preparation, now that the
                        // video size is likely known.
                        if (layoutPending) {
                            synchronized(lock) {
                                Media3Player.this.applyLayout(
                                    Media3Player.this.layoutSpec);
                            }
                        }
                    default:
                        break;
                }

                Player.Listener.super.onPlaybackStateChanged(newState);
                playbackState = newState;
            }

            @Override
            public void onPlayerError(PlaybackException error) {
                // Exceptions from the callback are swallowed so the default handler still runs and
                // the listener stays attached.
                try {
                    Logger.getInstance().debug(TAG,"onPlayerError:" + error.toString() + " " + error.errorCode + " " + error.getErrorCodeName());
                    if (Media3Player.this.errorCallback != null)
                        Media3Player.this.errorCallback.onPlayerError(error.getLocalizedMessage());
                }catch (Exception e) {}
                Player.Listener.super.onPlayerError(error);
            }

            @Override
            public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
                Logger.getInstance().debug(TAG,
                    "onPositionDiscontinuity: " + reason);
                Player.Listener.super.onPositionDiscontinuity(oldPosition, newPosition, reason);
            }

            @Override
            public void onTimelineChanged(Timeline timeline, int reason) {
                Logger.getInstance().debug(TAG,
                        "onTimelineChanged");
                Player.Listener.super.onTimelineChanged(timeline, reason);
            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {
                Logger.getInstance().debug(TAG, "onRepeatModeChanged: " + repeatMode);
                Player.Listener.super.onRepeatModeChanged(repeatMode);
            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
                Logger.getInstance().debug(TAG,
                        "onShuffleModeEnabledChanged: " + shuffleModeEnabled);
                Player.Listener.super.onShuffleModeEnabledChanged(shuffleModeEnabled);
            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
                Logger.getInstance().debug(TAG,
                        "onPlaybackParametersChanged");
                Player.Listener.super.onPlaybackParametersChanged(playbackParameters);
            }

            @Override
            public void onRenderedFirstFrame() {
                Logger.getInstance().debug(TAG,
                        "onRenderedFirstFrame");
                Player.Listener.super.onRenderedFirstFrame();
            }

            @Override
            public void onTracksChanged(Tracks tracksInfo) {
                String message;
                // An empty group list returns before anything is cleared, so the previous labels
                // and languages stay in use.
                ImmutableList<Tracks.Group> trackGroups = tracksInfo.getGroups();
                if(trackGroups.size() == 0) {
                    return;
                }
                Media3Player.this.trackLabels.clear();
                Media3Player.this.trackLanguages.clear();
                message = "";
                // First pass only builds a log line: mime type, codec, language and the group's
                // selected, supported and adaptive flags for each track.
                Iterator<Tracks.Group> iterator = trackGroups.iterator();
                while (iterator.hasNext()) {
                    Tracks.Group trackGroupInfo = iterator.next();
                    for(int trackIndex = 0; trackIndex < trackGroupInfo.length; trackIndex++) {
                        Format format = trackGroupInfo.getTrackFormat(trackIndex);
                        String lng = languageOf(format);

                        message = message + format.sampleMimeType;
                        if(format.codecs != null) {
                            message = message + ",codec=" + format.codecs;
                        }
                        if(lng!= null && lng != "") {
                            message = message + ",lng=" + lng;
                        }

                        if(trackGroupInfo.isSelected()) {
                            message = message + ",selected";
                        }
                        if(trackGroupInfo.isSupported()) {
                            message = message + ",supported";
                        }
                        if(trackGroupInfo.isAdaptiveSupported()) {
                            message = message + ",adaptive";
                        }
                        message = message + ";  ";

                    }
                }
                Logger.getInstance().debug(TAG, "onTracksChanged1:" + message);
                // Second pass walks the selector's mapping per renderer; only audio and text
                // renderers get ids, languages and labels, and other renderers are just logged.
                MappingTrackSelector.MappedTrackInfo mappedTrackInfo = Media3Player.this.trackSelector.getCurrentMappedTrackInfo();
                message = "";
                for (int rendererIndex = 0; rendererIndex < mappedTrackInfo.getRendererCount(); rendererIndex++) {
                    TrackGroupArray rendererTrackGroups = mappedTrackInfo.getTrackGroups(rendererIndex);
                    if (rendererTrackGroups.length != 0) {
                        int rendererType = player.getRendererType(rendererIndex);
                        switch (rendererType) {
                            case C.TRACK_TYPE_AUDIO:
                            case C.TRACK_TYPE_TEXT:
                                for (int groupIndex = 0; groupIndex < rendererTrackGroups.length; groupIndex++) {
                                    TrackGroup trackGroup = rendererTrackGroups.get(groupIndex);
                                    for (int trackIndex = 0; trackIndex < trackGroup.length; trackIndex ++) {
                                        Format format = trackGroup.getFormat(trackIndex);
                                        String lng = languageOf(format);
                                        int id = computeTrackId(rendererIndex, groupIndex, trackIndex);
                                        Media3Player.this.trackLanguages.put(id, lng);
                                        // Text tracks are labelled only when they have a language;
                                        // audio tracks are labelled even with an empty language.
                                        if (rendererType == C.TRACK_TYPE_TEXT
                                                && lng != null && !lng.equals("")) {
                                            Media3Player.this.trackLabels.addTextLabel(lng, id);
                                        } else if (rendererType == C.TRACK_TYPE_AUDIO) {
                                            Media3Player.this.trackLabels.addAudioLabel(lng, id);
                                        }
                                        message += format.sampleMimeType + ": " + format.codecs + ":" + lng + ":" + id;
                                    }
                                    message += ";  ";
                                }
                                break;
                            default:
                                for (int groupIndex = 0; groupIndex < rendererTrackGroups.length; groupIndex++) {
                                    TrackGroup trackGroup = rendererTrackGroups.get(groupIndex);
                                    for (int trackIndex = 0; trackIndex < trackGroup.length; trackIndex++) {
                                        Format format = trackGroup.getFormat(trackIndex);
                                        String lng = languageOf(format);
                                        message += format.sampleMimeType + ": " + format.codecs + ":" + lng;
                                    }
                                    message += ";  ";
                                }
                                break;
                        }
                    }
                }
                Logger.getInstance().debug(TAG, "onTracksChanged2:" + message);
                Player.Listener.super.onTracksChanged(tracksInfo);
            }

            @Override
            public void onVideoSizeChanged(VideoSize videoSize) {
                // Stored for getAspectRatio; the pixel ratio is kept so anamorphic video can be
                // corrected there.
                Media3Player.this.videoWidth = videoSize.width;
                Media3Player.this.videoHeight = videoSize.height;
                Media3Player.this.pixelRatio = videoSize.pixelWidthHeightRatio;
                Logger.getInstance().debug(TAG,
                    "onVideoSizeChanged w:" + String.valueOf(Media3Player.this.videoWidth) + " h:" + String.valueOf(Media3Player.this.videoHeight));
                Player.Listener.super.onVideoSizeChanged(videoSize);
            }

            @Override
            public void onCues(CueGroup cueGroup) {
                // Cues go straight to the subtitle view, which may already be null after release.
                if (Media3Player.this.subtitleView != null) Media3Player.this.subtitleView.setCues(cueGroup.cues);
                Player.Listener.super.onCues(cueGroup);
            }
        });

        this.player.addAnalyticsListener(new AnalyticsListener() {
            @Override
            public void onEvents(Player player, AnalyticsListener.Events events) {
                AnalyticsListener.super.onEvents(player, events);
            }

            @Override
            public void onPositionDiscontinuity(EventTime eventTime, Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
                AnalyticsListener.super.onPositionDiscontinuity(eventTime,oldPosition,newPosition,reason);
            }

            @Override
            public void onDrmSessionAcquired(EventTime eventTime, int state) {
                AnalyticsListener.super.onDrmSessionAcquired(eventTime, state);
            }

            @Override
            public void onTracksChanged(EventTime eventTime, Tracks tracks) {
                // Shares trackLabels and trackLanguages with the player listener's
                // onTracksChanged; this one clears both and writes only a log line, leaving them
                // empty.
                ImmutableList<Tracks.Group> trackGroups = tracks.getGroups();
                if(trackGroups.size() == 0) {
                    return;
                }
                Media3Player.this.trackLabels.clear();
                Media3Player.this.trackLanguages.clear();
                String message = "";
                Iterator<Tracks.Group> iterator = trackGroups.iterator();
                while (iterator.hasNext()) {
                    Tracks.Group trackGroupInfo = iterator.next();
                    for(int trackIndex = 0; trackIndex < trackGroupInfo.length; trackIndex++) {
                        Format format = trackGroupInfo.getTrackFormat(trackIndex);
                        String lng = languageOf(format);
                        message = message + format.sampleMimeType;
                        if(format.codecs != null) {
                            message = message + ",codec=" + format.codecs;
                        }
                        if(lng!= null && lng != "") {
                            message = message + ",lng=" + lng;
                        }

                        if(trackGroupInfo.isSelected()) {
                            message = message + ",selected";
                        }
                        if(trackGroupInfo.isSupported()) {
                            message = message + ",supported";
                        }
                        if(trackGroupInfo.isAdaptiveSupported()) {
                            message = message + ",adaptive";
                        }
                        message = message + ";  ";

                    }
                }
                Logger.getInstance().debug(TAG, "onTracksChanged3:" + message);
                AnalyticsListener.super.onTracksChanged(eventTime,tracks);
            }

            @Override
            public void onAudioTrackInitialized(EventTime eventTime, AudioSink.AudioTrackConfig audioTrackConfig) {
                AnalyticsListener.super.onAudioTrackInitialized(eventTime, audioTrackConfig);
            }

            @Override
            public void onVideoDecoderInitialized(EventTime eventTime, String decoderName, long initializedTimestampMs, long initializationDurationMs) {
                AnalyticsListener.super.onVideoDecoderInitialized(eventTime, decoderName, initializedTimestampMs, initializationDurationMs);
            }

        });
    }

    @Override
    public String getVideoUrl() {
        String message = "";
        if (this.parentView!= null ) {
            message += "\n mParentView Visible:"+this.parentView.getVisibility();
        }

        if (this.surfaceView!= null ) {
            message += "\n mSurfaceView Visible:"+this.surfaceView.getVisibility();
        }
        if (this.subtitleView != null ) {
            message += "\n mSubtitleView Visible:"+this.subtitleView.getVisibility();
        }


        return message;
    }



    /**
     * Parameters are rebuilt on every call, but the selector is updated only when a preferred list
     * differs from the previous one; the bracket stripping below affects only the log line.
     */
    private void applyTrackSelection(String audioLanguageList, String textLanguageList) {
        DefaultTrackSelector.Parameters previous = this.trackParameters;
        this.trackParameters = this.buildTrackParameters(textLanguageList, audioLanguageList);
        boolean changeRequested = !this.trackParameters.preferredTextLanguages.equals(previous.preferredTextLanguages)
                || !this.trackParameters.preferredAudioLanguages.equals(previous.preferredAudioLanguages);
        if (textLanguageList != null) {
            textLanguageList = textLanguageList.replace("[", "").replace("]", "");
        }
        if (audioLanguageList != null) {
            audioLanguageList = audioLanguageList.replace("[", "").replace("]", "");
        }

        if (changeRequested) {
            // A selection change can make the player rebuffer or reload, so pending watchdogs are
            // cleared first to stop them reporting a false failure.
            clearBufferingHandler();
            clearStartingHandler();
            this.trackSelector.setParameters(this.trackParameters);
        }
        Logger.getInstance().debug(TAG, "setSelectedTrackParameters audio: " +audioLanguageList+ ", subtitle:" + textLanguageList +  ". changeRequested:" + changeRequested);
    }

    /**
     * Safe to call repeatedly; the flag makes later calls a no-op until the timer is posted again.
     */
    private void clearBufferingHandler() {
        Logger.getInstance().debug(TAG, "clearBufferingHandler");
        if(bufferingWaiting) {
            this.handler.removeCallbacks(bufferingRunnable);
            bufferingWaiting = false;
        }
    }

    private void clearStartingHandler() {
        if(playbackStartWaiting) {
            Logger.getInstance().debug(TAG, "clearPlaybackStartingHandler");
            this.handler.removeCallbacks(startingRunnable);
            playbackStartWaiting = false;
        }
    }

    /**
     * Built once per process and never rebuilt. Creating it installs a default CookieManager that
     * stores cookies only for the server that set them, which then applies to all
     * HttpURLConnection traffic in the app.
     */
    public DataSource.Factory getSharedDataSourceFactory() {
        if (sharedDataSourceFactory == null) {
            CookieManager cm = new CookieManager();

            cm.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);

            CookieHandler.setDefault(cm);

            sharedDataSourceFactory = new DefaultHttpDataSource.Factory();
        }

        return sharedDataSourceFactory;
    }

    @Override
    public void setVolume(int track) {
        String textLanguage = null;
        if (track != -1) {
            textLanguage = (String)this.trackLanguages.get(track);
        }
        String audioLanguages = this.trackParameters.preferredAudioLanguages.toString();

        this.applyTrackSelection(audioLanguages, textLanguage);
    }

    @Override
    public void start() {
        // With a player it resumes on the main thread and waits; without one it only builds the
        // player, which has no source until configure.
        if(this.player != null) {
            runOnPlaybackThreadAndWait(() -> {this.startPlayer();});
        } else if(this.player == null) {
            initPlayer();
        }
        if (this.readyRunnable != null) {
            this.readyRunnable.run();
        }


    }

    @Override
    public int getDuration() {


        long pos = (long) runOnPlaybackThread(() -> {  return  this.getPositionMs(); });
        Timeline timeline = (Timeline) runOnPlaybackThread(() -> {  return  this.getTimeline(); });
        if (!timeline.isEmpty()) {
            Integer periodIndex = (Integer) runOnPlaybackThread(() -> {  return  this.getCurrentPeriodIndex(); });
            long windowOffsetInFirstPeriodMs = timeline.getPeriod(periodIndex, this.period).getPositionInWindowMs();
             pos -= windowOffsetInFirstPeriodMs;
        }

        return (int) (pos / 1000L);
    }

    @Override
    public void setUrlListener(UrlListener urlListener) {
        this.errorListener = urlListener;
    }

    @Override
    public void seekTo(int seconds) {
        // Seeks only in READY; calls in any other state are dropped without notice.
        if ((int)runOnPlaybackThread(()->{ return getPlaybackStateInt(); })==Player.STATE_READY) {
            long ms = (long) (seconds * 1000);
            runOnPlaybackThreadAndWait(()-> {
                this.seekPlayer(ms);
            });
        }

    }

    @Override
    public String getTitle() {
        // Labels come from the last onTracksChanged that listed tracks.
        return this.trackLabels.getTitle();
    }

    @Override
    public int getPosition() {
        // Always returns 1, whatever the player state.
        return 1;
    }

    /**
     * Only the type "widevine" with both type and URL set builds a session manager, returning true
     * when one is current; other types return false and leave any earlier manager in place. An
     * UnsupportedDrmException from the device also returns false.
     */
    public boolean setupDrm(String drmId,String drmType, String drmUrl) {
        if(drmType!= null && drmUrl!= null) {
            boolean recreate = false;

            switch (drmType) {
                case "widevine":
                    // Compares UUID references; C.WIDEVINE_UUID is one shared constant, so after
                    // the first set this only changes when a different UUID object was stored.
                    if(this.drmUuid != C.WIDEVINE_UUID) {
                        this.drmUuid = C.WIDEVINE_UUID;
                        recreate = true;
                    }
                    if(drmUrl.equals(drmLicenseUrl) == false) {
                        drmLicenseUrl = drmUrl;
                        recreate = true;
                    }
                    if(recreate) {
                        try {
                            drmSessionManager = createDrmSessionManager(drmUuid,this.drmLicenseUrl, null);

                        } catch (UnsupportedDrmException e) {
                            e.printStackTrace();
                            return false;
                        }
                    }
                    return true;
            }
        }
        return false;


    }

    @Override
    public void onConnectionChanged(int type) {
        this.connectionType = type;
        boolean isPlaying = isPlaying();
        // Reloads the current URL when a connection appears while prepared, not playing and not in
        // a pending stall; isPlaying blocks on the main thread, so this must not be called from
        // it.
        if(type != -1  && this.player!= null && !isPlaying && prepared && bufferingWaiting==false) {
            setSubtitle(this.url);
        }
        Logger.getInstance().debug(TAG, "connection type is: " + type);
    }

    @Override public boolean isPlaying() {
        // Counts as playing in READY or BUFFERING only when playWhenReady is also true, so a
        // paused or buffering-paused player is not playing.
        int state = (int) runOnPlaybackThread(() -> getPlaybackStateValue());
        return  (state == Player.STATE_READY || state == Player.STATE_BUFFERING)&&  (boolean) runOnPlaybackThread(() -> {  return  getPlayWhenReady(); });

    }

    @Override
    public int getBufferPercent() {

        // Duration in seconds from the player's millisecond duration; the int cast applies before
        // the division by 1000.
        long durationMs = (long)runOnPlaybackThread( this::getDurationMs);
        return  (int) durationMs / 1000;

    }

    @Override
    public void setSubtitle(String url) {
        // Reloads through configure with no DRM type, so the URL is played without a session
        // manager change.
        this.configure(url,null,null);
    }

    @Override
    public void release() {
        // Watchdogs are cleared first so none fires on a released player. The player field is not
        // cleared, so release is final for this instance.
        clearBufferingHandler();
        clearStartingHandler();
        if(isPlaying() ) {
            runOnPlaybackThreadAndWait(()-> { this.stopPlayer(); });
        }

        runOnPlaybackThreadAndWait(()-> {
            this.releasePlayer();
        });

        if (this.surfaceView != null) {
            this.parentView.removeView(this.surfaceView);
            this.surfaceView = null;
        }

        if(this.subtitleView != null) {
            this.parentView.removeView(this.subtitleView);
            this.subtitleView = null;
        }

    }

    @Override
    public void setAspectMode(int aspectMode) {

        String audioLanguages = null;
        if (aspectMode != -1) {
            audioLanguages = (String)this.trackLanguages.get(aspectMode);
        }

        String textLanguages = this.trackParameters.preferredTextLanguages.toString();
        this.applyTrackSelection(audioLanguages, textLanguages);
    }

    @Override
    public void configure(String videoUrl, String drmId, String licenseUrl) {
        // stop detaches the surface, so it is attached again before the new source is prepared.
        stop();
        runOnPlaybackThreadAndWait(()-> {
            this.attachVideoSurface();
        });

        this.prepared = false;
        this.url = videoUrl;

        Uri uri = Uri.parse(videoUrl);
        // Language preferences can ride on the URL, e.g. "...?alng=de&slng=en" prefers German
        // audio and English text; absent parameters leave that preference unset.
        String slng = uri.getQueryParameter("slng");
        String alng = uri.getQueryParameter("alng");
        this.trackParameters = this.buildTrackParameters(slng, alng);
        this.trackSelector.setParameters(this.trackParameters);
        this.trackLabels.clear();
        // drmId is passed as the DRM type, so only "widevine" sets up DRM here. This must run
        // before createMediaSource because withDrm reads drmSessionManager when the source is
        // built.
        this.setupDrm("", drmId, licenseUrl);
        MediaSource mediaSource = createMediaSource(uri);

        runOnPlaybackThreadAndWait(()-> {
            this.prepareSource(mediaSource);
        });
        this.videoWidth = null;
        this.videoHeight = null;
        this.pixelRatio = null;
        AppState.setPlaybackState(3);
    }

    @Override
    public String getAgent() {
        return "Media3Player";
    }

    @Override
    public void pause() {
        // Watchdogs are cleared after pausing so a stall that ends in pause is not reported;
        // paused tells stop to stop the player even though isPlaying is false.
        runOnPlaybackThreadAndWait(()-> { this.pausePlayer(); });


        clearBufferingHandler();
        clearStartingHandler();
        AppState.setPlaybackState(2);
        this.paused = true;

    }

    @Override
    public void runWhenReady(Runnable runnable) {
        readyRunnable = runnable;
    }

    @Override
    public void setPreparedListener(PreparedListener preparedListener) {
        this.preparedListener = preparedListener;
    }

    @Override
    public void setActionListener(ActionListener actionListener) {
        this.completionListener = actionListener;
    }

    @Override
    public int state() {
        // 0 when no URL was configured or the views were released, otherwise 1 while playing and 2
        // when not.
        if (this.url != null && this.surfaceView!= null) {
            return this.isPlaying()? 1 : 2 ;
        } else {
            return 0;
        }
    }

    @Override
    public void stop() {
        if (this.player != null) {
            // The player is stopped only when playing or paused; the surface is cleared in every
            // case.
            if(this.isPlaying()) {
                runOnPlaybackThreadAndWait(()-> { this.stopPlayingPlayer(); });
            } else if(this.paused) {
                runOnPlaybackThreadAndWait(()-> { this.stopPausedPlayer(); });
            }

            runOnPlaybackThreadAndWait(()-> {this.clearVideoSurface(); });
            this.clearBufferingHandler();
            this.clearStartingHandler();

        }
        // The surface is handed to AppState only while its holder reports it alive.
        if(this.surfaceView != null && this.surfaceReady) {
            AppState.resetSurface(this.surfaceView.getHolder().getSurface());
        }

        // Resetting prepared makes the next READY after configure run the first-ready path again.
        this.prepared = false;
        this.paused = false;
    }

    @Override
    public void setLayout(int x, int y, int width, int height, String fit) {
        // Negative offsets are kept as crop amounts; the position itself is clamped to 0.
        int leftCrop = 0;
        if (x < 0) {
            leftCrop = x;
            x = 0;
        }

        int topCrop = 0;
        if (y < 0) {
            topCrop = y;
            y = 0;
        }
        float videoAspect = this.getAspectRatio();
        ScreenInfo screenInfo = ScreenInfo.of(this.activity);
        this.clipRect = null;


        int widthCrop = 0;
        int heightCrop = 0;
        if (this.parentView!= null ) {
            int parentWidth =  this.parentView.getWidth();
            int parentHeight = this.parentView.getHeight();

            // Only a full-screen-origin "fit" request larger than the parent is shrunk to the
            // parent, with the overflow turned into crop; fit is read only when the earlier tests
            // pass.
            if(x == 0 && y == 0 && (
                    parentWidth < width ||
                            parentHeight < height
            ) && fit.equals("fit")) {
                if(topCrop <= 0 ) {
                    heightCrop = - (height - parentHeight + topCrop);
                }
                if(leftCrop <= 0) {
                    widthCrop =  -  (width - parentWidth + leftCrop);
                }

                width = parentWidth;
                height = parentHeight;
            }
        }


        this.layoutSpec = LayoutSpec.create(videoAspect, x, y, width, height, fit,screenInfo);
        if(leftCrop < 0 || topCrop <0 || widthCrop < 0 || heightCrop <0) {
            // Crops are negative, so negating them moves the clip's left and top in and adding
            // them pulls the right and bottom in. The spec is widened by the left crop and moved
            // down by the top crop so the visible part lines up.
            this.clipRect = new Rect(-leftCrop,-topCrop,width + leftCrop+ widthCrop ,height + topCrop + heightCrop);
            this.layoutSpec = new LayoutSpec(this.layoutSpec.getAspectRatio(), this.layoutSpec.getX(),  this.layoutSpec.getY()-topCrop, this.layoutSpec.getWidth()-leftCrop, this.layoutSpec.getHeight(), this.layoutSpec.getMode());
        }

        // Before preparation the aspect ratio may still be the fallback, so the layout is marked
        // to be applied again at READY as well as now.
        if(this.prepared == false) {
            synchronized (this.lock) {
                this.layoutPending = true;
            }
        }

        this.applyLayout(this.layoutSpec);
    }

    @Override
    public void reset() {
        this.runOnMain(() -> {
            this.bringOverlaysToFront();
        });
    }

    protected void applyLayout(LayoutSpec layout) {
        // The layout params are built on the calling thread; only the view changes are posted to
        // the main thread.
        RelativeLayout.LayoutParams viewport = buildLayoutParams(layout);
        this.runOnMain(() -> {
            this.applyViewport(viewport);
        });
    }

    @Override
    public void setStateListener(StateListener stateListener) {
        this.readyListener = stateListener;
    }

    @Override
    protected float getAspectRatio() {
        if(this.player!=null && videoWidth != null && videoHeight != null) {
            float aspect = videoWidth.floatValue() / videoHeight.floatValue();
            if(AppState.getNetworkType(this.activity).equals("mobile")) {
                if(pixelRatio != null) {
                    aspect = aspect * pixelRatio;
                }
            }
            return aspect;
        }
       return super.getAspectRatio();
    }
}
