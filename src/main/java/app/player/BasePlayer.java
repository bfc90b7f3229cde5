/*
 * Turns a MediaPlayer's track list into labels, and selects or clears audio and subtitle tracks by
 * their index in that list. Failures the player throws are logged instead of passed on. Subclasses
 * build and own mediaPlayer; while it is null, getTitle returns the title of an empty label set
 * and the two select methods return at once.
 */
package app.player;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;

import common.TrackLabels;
import logging.Logger;

/**
 * Base of the players built on android.media.MediaPlayer. Their track methods carry other names
 * on purpose: getTitle lists the tracks, setAspectMode selects an audio track and setVolume a
 * subtitle track, -1 turning subtitles off. Track ids are indices into getTrackInfo.
 */
public abstract class BasePlayer extends BasePlayer2 {
    private static final String TAG = "BasePlayer";

    /**
     * Null until a subclass sets it; every public track method below checks it first.
     */
    MediaPlayer mediaPlayer;
    /**
     * Seconds to seek to once playback has started, 0 for none.
     */
    int pendingSeek;
    Context context;

    BasePlayer(Activity activity) {
        super(activity);
        this.context = activity;
    }

    void runOnUiThread(Runnable runnable) {
        runOnMain(runnable);
    }

    public String getTitle() {
        TrackLabels labels = new TrackLabels();
        if (mediaPlayer != null) {
            try {
                MediaPlayer.TrackInfo[] tracks = mediaPlayer.getTrackInfo();
                for (int i = 0; i < tracks.length; i++) {
                    // "und" is the code for an undetermined language; it becomes an empty language
                    // so the label carries none, while i stays the track id.
                    String language = "und".equals(tracks[i].getLanguage()) ? "" : tracks[i].getLanguage();
                    // Tracks of other types, such as video or metadata, get no label but still use
                    // up an index, so ids stay equal to positions in getTrackInfo.
                    switch (tracks[i].getTrackType()) {
                        case MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO:
                            labels.addAudioLabel(language, i);
                            break;
                        case MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT:
                        case MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_SUBTITLE:
                            labels.addTextLabel(language, i);
                            break;
                    }
                }
            } catch (RuntimeException e) {
                Logger.getInstance().error(TAG, "getTrackInfo: " + e.getMessage());
            }
        }
        return labels.getTitle();
    }

    public void setAspectMode(int track) {
        if (mediaPlayer == null) return;
        try {
            mediaPlayer.selectTrack(track);
        } catch (RuntimeException e) {
            Logger.getInstance().error(TAG, "select audio track " + track + ": " + e.getMessage());
        }
    }

    public void setVolume(int track) {
        if (mediaPlayer == null) return;
        try {
            if (track >= 0) {
                mediaPlayer.selectTrack(track);
            } else {
                // Off means deselecting the selected track of both text types, since a subtitle
                // may come as timed text or as a subtitle track.
                deselect(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT);
                deselect(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_SUBTITLE);
            }
        } catch (RuntimeException e) {
            Logger.getInstance().error(TAG, "select subtitle track " + track + ": " + e.getMessage());
        }
    }

    private void deselect(int trackType) {
        // A negative result means no track of this type is selected, and nothing is deselected.
        int selected = mediaPlayer.getSelectedTrack(trackType);
        if (selected >= 0) {
            mediaPlayer.deselectTrack(selected);
        }
    }
}
