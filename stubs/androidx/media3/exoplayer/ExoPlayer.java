// Stand-in for media3's androidx.media3.exoplayer.ExoPlayer (media3 is not served here). The engine
// is not rebuilt: this player decodes and shows nothing. It is a plain state machine on the main
// looper: prepare moves IDLE -> BUFFERING, then READY once the looper runs; stop returns to IDLE;
// the position follows the clock while READY with play-when-ready set; the duration is unknown.
package androidx.media3.exoplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceView;

import androidx.media3.common.AudioAttributes;
import androidx.media3.common.C;
import androidx.media3.common.Player;
import androidx.media3.common.Timeline;
import androidx.media3.exoplayer.analytics.AnalyticsListener;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ExoPlayer implements Player {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Renderer[] renderers;
    private final DefaultTrackSelector trackSelector;
    private final List<Player.Listener> listeners = new CopyOnWriteArrayList<>();
    private final Runnable becomeReady = () -> setState(STATE_READY);

    private MediaSource mediaSource;
    private int playbackState = STATE_IDLE;
    private boolean playWhenReady;
    /** The position at clock time positionClockMs. */
    private long positionMs;
    private long positionClockMs;

    private ExoPlayer(Builder builder) {
        this.renderers = builder.renderersFactory.createRenderers(handler);
        this.trackSelector = builder.trackSelector;
    }

    public void addListener(Player.Listener listener) {
        listeners.add(listener);
    }

    /** The stand-in raises no analytics events, so the listener is not kept. */
    public void addAnalyticsListener(AnalyticsListener listener) {
    }

    /** Replaces the media; playback of it starts from 0 once prepared. */
    public void setMediaSource(MediaSource mediaSource) {
        this.mediaSource = mediaSource;
        this.positionMs = 0;
        this.positionClockMs = SystemClock.elapsedRealtime();
    }

    /** From IDLE with media set: BUFFERING now, READY when the main looper next runs. */
    public void prepare() {
        if (playbackState != STATE_IDLE || mediaSource == null) {
            return;
        }
        trackSelector.selectTracks(renderers);
        setState(STATE_BUFFERING);
        handler.post(becomeReady);
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        rebasePosition();
        this.playWhenReady = playWhenReady;
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public int getPlaybackState() {
        return playbackState;
    }

    /** Back to IDLE, keeping the media and the position. */
    public void stop() {
        handler.removeCallbacks(becomeReady);
        setState(STATE_IDLE);
    }

    public void seekTo(long positionMs) {
        this.positionMs = positionMs;
        this.positionClockMs = SystemClock.elapsedRealtime();
    }

    public long getCurrentPosition() {
        if (playbackState == STATE_READY && playWhenReady) {
            return positionMs + SystemClock.elapsedRealtime() - positionClockMs;
        }
        return positionMs;
    }

    /** Unknown: the stand-in reads no media. */
    public long getDuration() {
        return C.TIME_UNSET;
    }

    /** One period once media is set, none before. */
    public Timeline getCurrentTimeline() {
        return mediaSource == null ? Timeline.EMPTY : new Timeline(1);
    }

    public int getCurrentPeriodIndex() {
        return 0;
    }

    /** The track type of the renderer at that index, as the renderers factory built them. */
    public int getRendererType(int index) {
        return renderers[index].getTrackType();
    }

    /** Nothing is drawn, so the surface is not kept. */
    public void setVideoSurfaceView(SurfaceView surfaceView) {
    }

    public void clearVideoSurface() {
    }

    /** Stops and drops the media and every listener; the player is not used again. */
    public void release() {
        stop();
        mediaSource = null;
        listeners.clear();
    }

    private void rebasePosition() {
        positionMs = getCurrentPosition();
        positionClockMs = SystemClock.elapsedRealtime();
    }

    private void setState(int state) {
        if (state == playbackState) {
            return;
        }
        rebasePosition();
        playbackState = state;
        for (Player.Listener listener : listeners) {
            listener.onPlaybackStateChanged(state);
        }
    }

    public static final class Builder {
        private DefaultRenderersFactory renderersFactory;
        private DefaultTrackSelector trackSelector;

        public Builder(Context context) {
        }

        public Builder setRenderersFactory(DefaultRenderersFactory renderersFactory) {
            this.renderersFactory = renderersFactory;
            return this;
        }

        public Builder setTrackSelector(DefaultTrackSelector trackSelector) {
            this.trackSelector = trackSelector;
            return this;
        }

        /** Nothing is loaded, so the stand-in takes no use of a load control. */
        public Builder setLoadControl(DefaultLoadControl loadControl) {
            return this;
        }

        /** Nothing is heard, so the stand-in neither routes audio nor asks for audio focus. */
        public Builder setAudioAttributes(AudioAttributes audioAttributes, boolean handleAudioFocus) {
            return this;
        }

        /** The stand-in plays at normal speed only. */
        public Builder setLivePlaybackSpeedControl(DefaultLivePlaybackSpeedControl control) {
            return this;
        }

        public ExoPlayer build() {
            return new ExoPlayer(this);
        }
    }
}
