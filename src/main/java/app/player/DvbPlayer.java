/*
 * Plays TV-input channels through an Android TvView behind the VideoPlayer interface; every TvView
 * step runs only on API 26 or higher. The constructor builds the callbacks and then creates the
 * TvView, adding it to the container. configure turns a URL into a DvbChannel and then tunes it,
 * resumes it, or starts time-shift playback at a position. The TvView callbacks write shared
 * fields: videoAvailable, the channel's start and current positions, and the track labels. The
 * getters, pause and configure read those fields, so their results depend on which callbacks have
 * already arrived.
 */
package app.player;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.media.tv.TvContentRating;
import android.media.tv.TvInputInfo;
import android.media.tv.TvInputManager;
import android.media.tv.TvTrackInfo;
import android.media.tv.TvView;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import api.VideoPlayer;
import logging.Logger;
import app.system.DvbChannel;
import common.LayoutSpec;
import common.ScreenInfo;
import common.TrackLabels;

public class DvbPlayer extends BasePlayer implements VideoPlayer {
    private static final String TAG = DvbPlayer.class.getSimpleName();

    public static List channelList;
    String inputId;
    DvbChannel currentChannel;
    /**
     * Holds the joined track summaries from the latest onTracksChanged; both video callbacks reset
     * it to "".
     */
    String lastTrackInfo = "";
    Uri channelUri;
    /**
     * Set by onVideoAvailable and cleared by onVideoUnavailable and stop; pause, isPlaying,
     * release and configure's same-channel path all depend on it.
     */
    boolean videoAvailable = false;
    /**
     * Flipped only by pause, and cleared by playChannel so that a newly tuned channel starts
     * unpaused.
     */
    boolean paused = false;
    private final Object lock = new Object();
    private final Handler messageHandler;
    private final TvInputManager.TvInputCallback inputCallback;
    private final TvView.TvInputCallback tvViewCallback;
    private final TvView.TimeShiftPositionCallback timeShiftCallback;

    private View addedView;
    private View initialChild;
    private Context appContext;
    private Activity activity;
    private ViewGroup rootView;
    private ViewGroup container;
    private int retryCount = 0;
    /**
     * Set by runWhenReady and kept after it runs, so each later start runs it again.
     */
    private Runnable pendingRunnable;
    private boolean layoutPending;
    private boolean started;
    private boolean attached;
    private boolean supportsTvView;
    private String lastUrl;

    private TvInputManager tvInputManager;
    private TvView tvView;

    /**
     * Maps the 1-based position of each track, in sorted order, to its language, with "" standing
     * for no language.
     */
    private ConcurrentHashMap trackLanguages;
    private TrackLabels trackState;

    /**
     * Returns the first child in index order whose visibility is VISIBLE, or null; children that
     * are invisible or gone are passed over.
     */
    private View findVisibleChild(ViewGroup parent) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child.getVisibility() == View.VISIBLE) {
                describeView(child);
                return child;
            }

        }
        return null;
    }

    private String describeView(View child) {
        // For a visible child with id 12 at top 0, height 720, left 0 and width 1280, the text
        // ends "12/0/…/0-720/0-1280", because VISIBLE is 0.
        return child.getId() + "/" + child.getVisibility() + "/" + child.toString() + "/" + child.getTop() + "-" + child.getHeight() + "/" + child.getLeft() + "-" + child.getWidth();
    }

    /**
     * Params are built on the calling thread. Only setLayoutParams is posted, because view changes
     * must run on the UI thread; without a view (below API 26 or after release) nothing is set.
     */
    protected void applyLayoutParams(LayoutSpec lspec){
        RelativeLayout.LayoutParams params = BasePlayer2.buildLayoutParams(lspec);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (tvView != null) {
                    tvView.setLayoutParams(params);
                }
            }
        });
    }

    private void releaseTvView() {
        // Without a view there is nothing to detach, so repeated calls do nothing.
        if (tvView == null) return;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            tvView.releasePointerCapture();
            tvView.clearFocus();
            // The callbacks are removed before the view leaves the container, so no TvView event
            // reaches this player while it is being torn down.
            tvView.setCallback(null);
            tvView.setTimeShiftPositionCallback(null);
            container.removeView(tvView);
            // With tvView null, start, configure, pause and stop skip their TvView work; attached
            // stays true, so createTvView returns early afterwards.
            tvView = null;
            tvInputManager.unregisterCallback(inputCallback);
        }

    }

    public DvbPlayer(Activity activity, ViewGroup rootView) {
        super(activity);
        this.rootView = rootView;
        this.started = false;
        this.layoutPending = false;
        this.lastUrl = null;
        // TvView support is turned off for one manufacturer and model pair; both values are
        // compared in lower case.
        this.supportsTvView = !(Build.MANUFACTURER.toLowerCase().equals("selnelor") && Build.MODEL.toLowerCase().equals("a312"));
        this.tvViewCallback = new TvView.TvInputCallback() {
            @Override
            public void onVideoSizeChanged(String inputId, int width, int height) {
                super.onVideoSizeChanged(inputId, width, height);
            }

            @Override
            public void onVideoAvailable(String inputId) {
                lastTrackInfo = "";
                // Captions are enabled again each time video appears, because a tune can bring a
                // new stream.
                tvView.setCaptionEnabled(true);
                videoAvailable = true;
                updateLayout(container);
                updateLayout(tvView);
                super.onVideoAvailable(inputId);
            }

            @Override
            public void onVideoUnavailable(String inputId, int reason) {
                lastTrackInfo = "";
                String unavailableReason = "";
                // Codes are mapped to names; a code outside these five leaves the name "", which
                // is still reported below.
                if (reason == TvInputManager.VIDEO_UNAVAILABLE_REASON_UNKNOWN) {
                    unavailableReason = "UNKNOWN";
                } else if (reason == TvInputManager.VIDEO_UNAVAILABLE_REASON_TUNING) {
                    unavailableReason = "TUNING";
                    // This relies on playChannel having set currentChannel. A tune restarts the
                    // position at 0 and counts as prepared.
                    currentChannel.setCurrentPosition(0L);
                    if (preparedListener != null) {
                        preparedListener.onPrepared();
                    }
                } else if (reason == TvInputManager.VIDEO_UNAVAILABLE_REASON_WEAK_SIGNAL) {
                    unavailableReason = "WEAK_SIGNAL";
                    // For a weak signal, listeners hear onBufferEmpty and then
                    // onUrlChanged("WEAK_SIGNAL").
                    if (actionListener != null) {
                        actionListener.onBufferEmpty();
                    }
                } else if (reason == TvInputManager.VIDEO_UNAVAILABLE_REASON_BUFFERING) {
                    unavailableReason = "BUFFERING";
                } else if (reason == TvInputManager.VIDEO_UNAVAILABLE_REASON_AUDIO_ONLY) {
                    unavailableReason = "AUDIO_ONLY";
                }
                videoAvailable = false;
                // Every reason except tuning, including an unknown code reported as "", asks the
                // URL listener to reconnect.
                boolean needReconnect = !unavailableReason.equals("TUNING");
                if (needReconnect && urlListener != null) {
                    urlListener.onUrlChanged(unavailableReason);
                }
                super.onVideoUnavailable(inputId, reason);
            }

            @Override
            public void onContentAllowed(String inputId) {
                super.onContentAllowed(inputId);
            }

            @Override
            public void onContentBlocked(String inputId, TvContentRating rating) {
                super.onContentBlocked(inputId, rating);
            }

            @Override
            public void onTimeShiftStatusChanged(String inputId, int status) {
                super.onTimeShiftStatusChanged(inputId, status);
            }

            @Override
            public void onTrackSelected(String inputId, int type, String trackId) {
                super.onTrackSelected(inputId, type, trackId);
            }

            @Override
            public void onTracksChanged(String inputId, List tracks) {
                // Labels are rebuilt from nothing on every change, so tracks that are no longer
                // offered disappear.
                trackState.clear();
                trackLanguages.clear();

                String trackInfo = "";
                // Sorting by id, ignoring case, runs only above API 23; on API 23 the indices
                // follow the order the tracks were delivered in.
                if (Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.M) {
                    tracks.sort(new Comparator<TvTrackInfo>() {
                        @Override
                        public int compare(TvTrackInfo t1, TvTrackInfo t2) {
                            return t1.getId().compareToIgnoreCase(t2.getId());
                        }
                    });
                }
                int index = 0;
                for (Iterator it = tracks.iterator(); it.hasNext(); ) {
                    // Incrementing before use makes the first track index 1; sorted ids "A1", "a2"
                    // and "s1" get 1, 2 and 3.
                    index++;
                    TvTrackInfo track = (TvTrackInfo) it.next();
                    int trackType = track.getType();
                    // Any track type other than audio, video or subtitle gets an empty type name.
                    String trackTypeName = track.getType() == TvTrackInfo.TYPE_AUDIO ? "audio" : (track.getType() == TvTrackInfo.TYPE_VIDEO ? "video" : (track.getType() == TvTrackInfo.TYPE_SUBTITLE ? "subt" : ""));
                    trackInfo += new StringBuilder().append("TvTrackInfo{").append(trackTypeName).append(",").append(track.getId()).append(",").append(track.getLanguage())
                            .append(", descr=").append(track.getDescription())
                            .append(trackType == TvTrackInfo.TYPE_AUDIO ? ", aChanCnt=" + track.getAudioChannelCount() + ", aSampleRate=" + track.getAudioSampleRate() : "")
                            .append(trackType == TvTrackInfo.TYPE_VIDEO ? ", vWidth=" + track.getVideoWidth() + ", vHeight=" + track.getVideoHeight() + ", vFrameRate=" + track.getVideoFrameRate() + ", vPixelAspectRatio=" + track.getVideoPixelAspectRatio() : "")
                            .append("}").toString()
                            + ", ";

                    // ConcurrentHashMap rejects null values, so a missing language is stored as
                    // "".
                    String trackLang = track.getLanguage() == null ? "" : track.getLanguage();
                    trackLanguages.put(index, trackLang);
                    if (trackType == TvTrackInfo.TYPE_SUBTITLE) {
                        trackState.addTextLabel(trackLang, index);
                    } else if (trackType == TvTrackInfo.TYPE_AUDIO) {
                        trackState.addAudioLabel(trackLang, index);
                    }

                    // Without a saved selection, preferences are applied again after each track is
                    // added, so the last call sees the full list.
                    if (!currentChannel.hasTrackSelection()) {
                        trackState.applyPreferences(currentChannel.getAudioPreference(), currentChannel.getSubtitlePreference(), 0.0f, 1.0f);
                    }
                }
                if (!lastTrackInfo.equals(trackInfo)) {
                    lastTrackInfo = trackInfo;
                }

                super.onTracksChanged(inputId, tracks);
            }

            @Override
            public void onChannelRetuned(String inputId, Uri channelUri) {
                super.onChannelRetuned(inputId, channelUri);
            }

            @Override
            public void onConnectionFailed(String inputId) {
                super.onConnectionFailed(inputId);
            }

            @Override
            public void onDisconnected(String inputId) {
                super.onDisconnected(inputId);
            }

        };
        this.timeShiftCallback = new TvView.TimeShiftPositionCallback() {

            @Override
            public void onTimeShiftStartPositionChanged(String inputId, long timeMs) {
                DvbChannel ch = DvbPlayer.this.currentChannel;

                if (ch != null) {
                    ch.getStartPosition();
                    ch.getLiveTime();
                    // The start position is in milliseconds; configure treats a requested position
                    // below it as unavailable and stays live.
                    ch.setStartPosition(timeMs);
                }
                super.onTimeShiftStartPositionChanged(inputId, timeMs);
            }

            @Override
            public void onTimeShiftCurrentPositionChanged(String inputId, long timeMs) {
                DvbChannel ch = DvbPlayer.this.currentChannel;
                if (ch != null) {
                    // Positions are in milliseconds. getDuration and getBufferPercent divide them by
                    // 1000.
                    ch.setCurrentPosition(timeMs);
                }
                super.onTimeShiftCurrentPositionChanged(inputId, timeMs);
            }
        };
        this.activity = activity;
        this.appContext = activity.getApplicationContext();
        this.container = rootView;
        this.trackLanguages = new ConcurrentHashMap();
        this.trackState = new TrackLabels();
        this.inputCallback = new TvInputManager.TvInputCallback() {
            @Override
            public void onTvInputInfoUpdated(TvInputInfo info) {
                super.onTvInputInfoUpdated(info);
            }

            @Override
            public void onInputStateChanged(String inputId, int state) {
                super.onInputStateChanged(inputId, state);
            }

            @Override
            public void onInputAdded(String inputId) {
            }

            @Override
            public void onInputRemoved(String inputId) {
                super.onInputRemoved(inputId);
            }

            @Override
            public void onInputUpdated(String inputId) {
                super.onInputUpdated(inputId);
            }
        };
        // The no-argument Handler binds to the Looper of the constructing thread, so input-manager
        // events are delivered there, and that thread must have a Looper.
        this.messageHandler = new Handler() {
            @Override
            public String getMessageName(Message message) {
                return super.getMessageName(message);
            }
        };

        DvbChannel.init(context.getApplicationContext());

        // This runs last because createTvView installs the callbacks and handler assigned above;
        // called earlier, it would register null fields.
        createTvView();
    }

    /**
     * inputId and channelUri are recorded only after tune has been issued.
     */
    private void tuneChannel(String inputId, Uri channelUri) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (tvView != null) {
                tvView.tune(inputId, channelUri);
                this.inputId = inputId;
                this.channelUri = channelUri;
            }
        }
    }

    // Creates the TvView once, adds it to the container and keeps the previously visible child on top.
    private synchronized void createTvView() {
        // The attached flag and the method lock make a second call do nothing, so only one TvView
        // is added.
        if (attached) {
            return;
        }

        // The visible child is captured before the TvView is added, so the new view can never be
        // the child found.
        initialChild = findVisibleChild(container);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            tvInputManager = (TvInputManager) appContext.getSystemService(Context.TV_INPUT_SERVICE);
            tvInputManager.registerCallback(inputCallback, messageHandler);
            tvView = new TvView(this.appContext) {
                @Override
                protected void onVisibilityChanged(View child, int visibility) {
                    super.onVisibilityChanged(child, visibility);
                }

                @Override
                protected void onFocusChanged(boolean focus, int direction, Rect previouslyFocusedRect) {
                    super.onFocusChanged(focus, direction, previouslyFocusedRect);
                }

                @Override
                protected void onAttachedToWindow() {
                    super.onAttachedToWindow();
                }

                @Override
                public void onViewAdded(View view) {
                    // Keeps the most recent child view that the TvView adds to itself.
                    addedView = view;
                    super.onViewAdded(view);
                }
            };
            tvView.setCallback(tvViewCallback);
            tvView.setTimeShiftPositionCallback(timeShiftCallback);
            updateLayout(container);
            // addView puts the TvView last, on top of its siblings; the earlier visible child is
            // raised again below so it stays above the video.
            container.addView(tvView);
            attached = true;

            if (initialChild != null) {
                initialChild.bringToFront();
            }
        }
    }

    /**
     * Below API 26 or without a view, the call is ignored and currentChannel, paused and the
     * last-channel record stay unchanged.
     */
    public void playChannel(final DvbChannel channel) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (tvView != null) {
                // The tune is issued before currentChannel changes, and the old track labels are
                // cleared after it.
                tuneChannel(channel.getInputInfo().getId(), channel.getUri());
                currentChannel = channel;
                paused = false;
                // Stores the channel key through DvbChannel.rememberLast as the last played
                // channel.
                DvbChannel.rememberLast(appContext, channel.getKey());
                trackState.clear();
                trackLanguages.clear();
            }
        }
    }

    @Override
    public String getVideoUrl() {
        // Returns the class's simple name, "DvbPlayer", as getAgent does, instead of a stream URL.
        return TAG;
    }

    @Override
    public void start() {
        // Once the view is attached, start re-tunes the current channel. When the view is missing,
        // start only creates it, and no tune happens in the same call.
        if (tvView != null && attached) {
            if (currentChannel != null) {
                playChannel(currentChannel);
            }
        }
        if (!attached) {
            createTvView();
        }
        if (pendingRunnable != null) {
            pendingRunnable.run();
        }
    }

    private void updateLayout(ViewGroup rootView) {
        // No layout adjustment is applied here.
    }

    @Override
    public void setSubtitle(String subtitle) {
        // Passes the argument to configure as its URL, with the referer and header set to null;
        // configure reads neither of them.
        configure(subtitle, null, null);
    }

    @Override
    public String getPlaybackInfo() {
        return super.getPlaybackInfo();
    }

    @Override
    public int getDuration() {
        // The millisecond position in whole seconds, for example 125400 ms gives 125. The result is
        // 0 while paused or without video.
        int duration = 0;
        if (tvView != null && isPlaying()) {
            duration = (int) (currentChannel.getCurrentPosition() / 1000);
        }
        return duration;
    }

    @Override
    public int getPosition() {
        return 4;
    }

    /**
     * Returns the time-shift position in whole seconds, or 0 before any channel.
     */
    @Override
    public int getBufferPercent() {
        return currentChannel == null ? 0 : (int) (currentChannel.getCurrentPosition() / 1000);
    }

    @Override
    public int state() {
        return 0;
    }

    @Override
    public boolean isPlaying() {
        // True only between onVideoAvailable and the next unavailable event or stop, and never
        // while time-shift is paused.
        return videoAvailable && !paused;
    }

    @Override
    public void pause() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Toggling needs video and a live time above 0. The first call pauses time-shift and
            // the next resumes it, and paused flips only when one of these calls was made.
            if (tvView != null && videoAvailable && currentChannel.getLiveTime() > 0) {
                if (!paused) {
                    tvView.timeShiftPause();
                } else {
                    tvView.timeShiftResume();
                }
                paused = !paused;
            }
        }
    }

    @Override
    public void setUrlListener(UrlListener listener) {
        this.urlListener = listener;
    }

    @Override
    public void setStateListener(StateListener listener) {
        this.stateListener = listener;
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
    public String getTitle() {
        return trackState.getTitle();
    }

    @Override
    public void release() {
        Logger.getInstance().debug(TAG, "DvbPlayer:onDestroy");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (tvView != null) {
                // TvView.reset runs only while video shows, and the view is released either way.
                if (videoAvailable) {
                    tvView.reset();
                }
                releaseTvView();
            }
        }
    }

    @Override
    public void seekTo(int time) {
    }

    @Override
    public void configure(String url, String referer, String mftHeaderXml) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (tvView != null) {
                // A value of -1 means no seek, so the channel is tuned or left live; only the
                // same-channel branch below can make it positive.
                long playbackTimeMs = -1;
                String channelId = DvbChannel.idFromUrl(url);
                DvbChannel channel = DvbChannel.find(channelId);

                if (channel != null) {
                    // The URL position is read only when the requested channel is the one already
                    // showing video; any other channel goes straight to playChannel.
                    if (videoAvailable && currentChannel != null && currentChannel.getId().equals(channelId)) {
                        // When paused, calling pause resumes playback and the value stays -1, so
                        // the request is logged as already playing.
                        if (paused) {
                            pause();
                        } else {
                            playbackTimeMs = DvbChannel.positionFromUrl(url);

                            // Trace: if the start position is 60000 ms, a URL position of 90000
                            // seeks there, but 30000 falls before it and becomes -1, so playback
                            // stays live.
                            if ((playbackTimeMs > 0) && (playbackTimeMs < currentChannel.getStartPosition())) {
                                Logger.getInstance().error(TAG, "DvbChannel play: " + channelId + ", switch to live, timeShifPosition:" + playbackTimeMs
                                        + "< timeShifStartPosition:" + currentChannel.getStartPosition() + ", diff:" + (playbackTimeMs - currentChannel.getStartPosition())
                                        + ", url:" + url);
                                playbackTimeMs = -1;
                            }
                        }
                    }

                    // A positive value can come only from the same-channel branch, so
                    // currentChannel is non-null here.
                    if (playbackTimeMs > 0) {
                        Logger.getInstance().info(TAG, "DvbChannel play: " + channelId + ", timeShifPosition:" + playbackTimeMs + ", timeShifStartPosition:" + currentChannel.getStartPosition() + ", diff:" + (playbackTimeMs - currentChannel.getStartPosition()) + ", url:" + url);
                        // The seek follows timeShiftPlay so that it applies to the recorded
                        // playback that the call starts.
                        Uri startPointUri = DvbChannel.getTimeShiftUri(appContext);

                        tvView.timeShiftPlay(currentChannel.getInputId(), startPointUri);
                        tvView.timeShiftSeekTo(playbackTimeMs);
                    } else {
                        // The current channel is not retuned while its video shows, for example
                        // when a pause was just undone; without video, as after a stop, it is.
                        if (videoAvailable && currentChannel != null && currentChannel.getId().equals(channelId)) {
                            Logger.getInstance().info(TAG, "DvbChannel play: already plaing: " + channelId + ", url:" + url);
                        } else {
                            Logger.getInstance().info(TAG, "DvbChannel play: " + channelId + ", url:" + url);
                            playChannel(channel);
                        }
                    }
                } else {
                    Logger.getInstance().error(TAG, "DvbChannel not found: " + channelId);
                }
            }
        }
    }

    @Override
    public String getAgent() {
        return TAG;
    }

    @Override
    public void runWhenReady(Runnable runnable) {
        this.pendingRunnable = runnable;
    }

    @Override
    public void stop() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (tvView != null) {
                // TvView.reset is posted to the UI thread, while the fields below are cleared at
                // once on the calling thread, so videoAvailable is false before the reset has run.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tvView.reset();
                    }
                });
                trackState.clear();
                trackLanguages.clear();
                if (currentChannel != null) {
                    // The position goes back to 0, so getDuration and getBufferPercent report 0
                    // until time-shift updates arrive.
                    currentChannel.setCurrentPosition(0L);
                }
                videoAvailable = false;
            }
        }
    }

    @Override
    public void setLayout(int width, int height, int top, int left, String mode) {
        // layoutPending is raised, under lock, only while video is showing.
        layoutSpec = LayoutSpec.create(getAspectRatio(), width, height, top, left, mode, ScreenInfo.of(context));
        // The new spec is stored and applied whether or not video shows; only the pending flag
        // depends on it.
        if (videoAvailable) {
            synchronized (lock) {
                layoutPending = true;
            }
        }

        applyLayoutParams(layoutSpec);
    }

    @Override
    public void reset() {
        // bringToFront moves each child to the end of rootView's child list, which changes the
        // children the later indices point to.
        for (int i = 0; i < rootView.getChildCount(); i++) {
            View child = rootView.getChildAt(i);
            if (child != null) {
                child.bringToFront();
            }
        }
    }

    @Override
    void runOnUiThread(Runnable runnable) {
        super.runOnUiThread(runnable);
    }
}
