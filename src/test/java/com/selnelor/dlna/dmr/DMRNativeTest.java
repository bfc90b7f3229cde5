/*
 * Drives the static DMRNative.controledByDMC entry with an event code, a data string and a content
 * type. Robolectric's service manager holds a fake "dmr" service whose player controller records
 * calls and reports a settable position and duration; the service also collects normal and sticky
 * broadcasts in lists. An open parses the DMC data into a url and DIDL-Lite, picks a resource and
 * a type, and answers with a status. Playback then goes out as broadcast actions, or as controller
 * calls while an activity is marked open. Each test begins stopped, with no activity marked open.
 */
package com.selnelor.dlna.dmr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.selnelor.dlna.dmr.action.CloseAction;
import com.selnelor.dlna.dmr.action.PlayAction;
import com.selnelor.dlna.dmr.action.SeekAction;
import com.selnelor.dlna.dmr.action.SetURLAction;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowServiceManager;

@RunWith(RobolectricTestRunner.class)
public class DMRNativeTest {
    private static final String PLAYER = "com.selnelor.dlna.dmr.action.player";
    /**
     * Controller calls in order, written as short strings so one test can compare the whole
     * sequence.
     */
    private final List<String> calls = new ArrayList<>();
    private final List<Intent> sent = new ArrayList<>();
    private final List<Intent> sticky = new ArrayList<>();
    /**
     * Milliseconds the controller reports from getCurrentPosition and getDuration; tests set them
     * before asking for times.
     */
    private int position;
    private int length;

    private final IDMRPlayerController.Stub player = new IDMRPlayerController.Stub() {
        public void dmcPlayAction(String path) { calls.add("play " + path); }
        public void dmcPauseAction() { calls.add("pause"); }
        public void dmcStopAction() { calls.add("stop"); }
        public void dmcSeekAction(int mode, int type, String target, String path) {
            calls.add("seek " + mode + " " + type + " " + target + " " + path);
        }
        public void dmcSetVol(int volume) { calls.add("vol " + volume); }
        public void dmcSetMute(boolean mute) { calls.add("mute " + mute); }
        public int getCurrentPosition() { return position; }
        public int getDuration() { return length; }
        public int getVolume() { return 35; }
    };

    @Before
    public void publishService() {
        // Registered again before each test, so every lookup of "dmr" in the test reaches these
        // lists and this controller.
        ShadowServiceManager.addBinderService("dmr", IDMRServer.class, new IDMRServer.Stub() {
            public IDMRPlayerController getDMRPlayerController() { return player; }
            public void sendBroadcast(Intent intent) { sent.add(intent); }
            public void sendStickyBroadcast(Intent intent) { sticky.add(intent); }
        });
        // DMRNative keeps state across calls through its instance and static entry. Closing the
        // activity and stopping playback, then clearing the calls this causes, leaves nothing from
        // an earlier test.
        DMRNative.getInstance().destroyActivityNotify(0);
        DMRNative.controledByDMC(DMRNative.EV_PLAY_STOPPED, "", "");
        calls.clear();
    }

    /** The DMC's open data: the url in quotes, then the item's DIDL-Lite. */
    private static String item(String url, String upnpClass, String res) {
        // The url goes in single quotes ahead of the DIDL-Lite; the test for unusable data shows
        // that data without a quoted url opens to null.
        return "<url='" + url + "'><DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\""
                + " xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\"><item id=\"1\">"
                + "<upnp:class>" + upnpClass + "</upnp:class>" + res + "</item></DIDL-Lite></url>";
    }

    private static String open(String data, String contentType) {
        return DMRNative.controledByDMC(DMRNative.EV_PLAY_OPEN, data, contentType);
    }

    @Test
    public void videoIsOpenedThenPlayedThroughABroadcast() {
        // The &amp; entity is decoded to & in both the play url and the resource url.
        String url = "http://media.example/v.mp4?a=1&amp;b=2";
        String data = item(url, "object.item.videoItem",
                "<res protocolInfo=\"http-get:*:video/mp4:DLNA.ORG_OP=10\" duration=\"00:01:30\">" + url + "</res>");
        // An open of video answers "200" and sends nothing yet. The content type carries key:value
        // pairs split by semicolons, and length and type come out as extras.
        assertEquals("200", open(data, "content-length:1000;content-type:video/mp4;"));
        assertTrue(sent.isEmpty());

        // PLAYing sends the stored open as a PlayAction broadcast and returns null.
        assertNull(DMRNative.controledByDMC(DMRNative.EV_PLAY_PLAYing, "", ""));
        Intent intent = sent.get(0);
        assertEquals(PLAYER, intent.getAction());
        assertEquals("video/mp4", intent.getStringExtra("ContentType"));
        assertEquals("1000", intent.getStringExtra("ContentLength"));
        PlayAction play = (PlayAction) intent.getSerializableExtra("action");
        // entities decoded, and DLNA.ORG_OP=10 turns range requests off
        assertEquals("http://media.example/v.mp4?a=1&b=2?range=no", play.getUrl());
        assertEquals("object.item.videoItem", play.getFileInfo().getUpnpClass());
        assertEquals("http://media.example/v.mp4?a=1&b=2", play.getFileInfo().getCurrentResInfs().get(0).getResUrl());
        // ALLTIME gives the res element's duration attribute as written.
        assertEquals("00:01:30", DMRNative.controledByDMC(DMRNative.EV_PLAY_ALLTIME, "", ""));

        // the next item has no duration: the player is asked
        length = 5000;
        open(item(url, "object.item.videoItem", "<res protocolInfo=\"http-get:*:video/mp4:*\">" + url + "</res>"), "video/mp4");
        // 5000 ms from the controller becomes 00:00:05 in hours, minutes and seconds.
        assertEquals("00:00:05", DMRNative.controledByDMC(DMRNative.EV_PLAY_ALLTIME, "", ""));
    }

    @Test
    public void audioAndImageAreSentAsSetUrl() {
        String audio = "http://media.example/a.mp3";
        // Audio is broadcast as a SetURLAction on open itself, and the open returns null. With
        // DLNA.ORG_OP=01 the url keeps no range suffix.
        assertNull(open(item(audio, "object.item.audioItem.musicTrack",
                "<res protocolInfo=\"http-get:*:audio/mpeg:DLNA.ORG_OP=01\">" + audio + "</res>"), "audio/mpeg"));
        assertEquals(audio, ((SetURLAction) sent.get(0).getSerializableExtra("action")).getUrl());

        // an image plays its first resource that is not a converted one
        String image = item("http://media.example/t.jpg", "object.item.imageItem.photo",
                "<res protocolInfo=\"http-get:*:image/jpeg:DLNA.ORG_CI=1\">http://media.example/t.jpg</res>"
                        + "<res protocolInfo=\"http-get:*:image/jpeg:DLNA.ORG_CI=0\">http://media.example/o.jpg</res>");
        // Images answer "206" rather than null; sent index 1 holds this image because the audio
        // took index 0.
        assertEquals("206", open(image, "image/jpeg"));
        SetURLAction setUrl = (SetURLAction) sent.get(1).getSerializableExtra("action");
        // The DLNA.ORG_CI=1 resource is passed over, so the second res plays even though the
        // quoted url names the first.
        assertEquals("http://media.example/o.jpg", setUrl.getUrl());
        assertEquals("object.item.imageItem.photo", setUrl.getFileInfo().getUpnpClass());

        // a res without protocolInfo is not a converted one
        assertEquals("206", open(item("http://media.example/p.jpg", "object.item.imageItem.photo",
                "<res>http://media.example/p.jpg</res>"), "image/jpeg"));
        // Index 2: a bare res counts as an original, so its url is used unchanged.
        assertEquals("http://media.example/p.jpg", ((SetURLAction) sent.get(2).getSerializableExtra("action")).getUrl());

        // no content type: the extension names the type, and there is no can_seek
        String song = "http://media.example/b.mp3";
        assertNull(open(item(song, "object.item", "<res protocolInfo=\"http-get:*:audio/mpeg:*\">" + song + "</res>"), null));
        // Index 3 is this song. With neither an OP flag nor can_seek, its url gains ?range=no.
        assertEquals(song + "?range=no", ((SetURLAction) sent.get(3).getSerializableExtra("action")).getUrl());
    }

    @Test
    public void lpcmStreamCarriesItsFormatAndMillisecondDurationIsFormattedInUtc() {
        TimeZone zone = TimeZone.getDefault();
        // Switching the default zone to one far from UTC would show a duration formatted in local
        // time; finally restores the zone for the other tests.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        try {
            String url = "http://media.example/a.pcm";
            // An L16 resource is rewritten with an lpcm- prefix and gets the format, rate,
            // channels, size and duration appended, as the expected url below shows.
            assertNull(open(item(url, "object.item.audioItem",
                    "<res protocolInfo=\"http-get:*:audio/L16;rate=44100;channels=2:*\" size=\"1234\""
                            + " duration=\"90000\">" + url + "</res>"), "audio/L16"));
        } finally {
            TimeZone.setDefault(zone);
        }
        // no DLNA.ORG_OP: range follows "can_seek" in the content type
        assertEquals("lpcm-http://media.example/a.pcm?#audio=L16;#rate=44100;#channels=2;#size=1234;duration=90000?range=no",
                ((SetURLAction) sent.get(0).getSerializableExtra("action")).getUrl());
        // The duration 90000 is milliseconds: 90 s is 00:01:30.
        assertEquals("00:01:30", DMRNative.controledByDMC(DMRNative.EV_PLAY_ALLTIME, "", ""));
    }

    @Test
    public void openWithoutUsableDataGivesNoPlayback() {
        // no quoted url
        assertNull(open("x", "video/mp4"));
        // neither class, content type nor extension names a type
        assertEquals("716", open(item("http://media.example/f.bin", "object.item", ""), "unknow"));
        // Neither refused open broadcasts anything.
        assertTrue(sent.isEmpty());
    }

    @Test
    public void playerRequestsReachTheControllerAndAnswersAreFormatted() {
        String url = "http://media.example/a.mp3";
        open(item(url, "object.item.audioItem", "<res protocolInfo=\"http-get:*:audio/mpeg:*\">" + url + "</res>"),
                "audio/mpeg;can_seek");
        // The audio open has already broadcast its SetURLAction; clearing it lets the final check
        // show that the later requests reached only the controller.
        sent.clear();
        // With an activity marked open, playback events become calls on the controller instead of
        // broadcasts.
        DMRNative.getInstance().openActivityNotify(0);
        DMRNative.controledByDMC(DMRNative.EV_PLAY_PLAYing, "", "");
        DMRNative.controledByDMC(DMRNative.EV_PLAY_PAUSE, "", "");
        DMRNative.controledByDMC(DMRNative.EV_PLAY_SEEK, "<seek mode='1' type='2'>00:01:00</seek>", "");
        // Only mode 1 is forwarded; the expected calls hold a single seek, so mode 7 adds none.
        DMRNative.controledByDMC(DMRNative.EV_PLAY_SEEK, "<seek mode='7' type='2'>00:01:00</seek>", "");
        DMRNative.controledByDMC(DMRNative.EV_PLAY_VOL, "Master 35", "");
        // Only the Master channel reaches dmcSetVol; Center 20 does not show up in the calls.
        DMRNative.controledByDMC(DMRNative.EV_PLAY_VOL, "Center 20", "");
        // Master 1 becomes dmcSetMute(true).
        DMRNative.controledByDMC(DMRNative.EV_PLAY_MUTE, "Master 1", "");
        // A stop while an activity is marked open returns null.
        assertNull(DMRNative.controledByDMC(DMRNative.EV_PLAY_STOPPED, "", ""));
        assertEquals(List.of("play " + url, "pause", "seek 1 2 00:01:00 " + url, "vol 35", "mute true", "stop"), calls);

        position = 3725000;
        length = 5000;
        // 3725000 ms is 3725 s, which is 1 h 2 min 5 s, so 01:02:05.
        assertEquals("01:02:05", DMRNative.controledByDMC(DMRNative.EV_PLAY_CURTIME, "", ""));
        // after a stop the length comes from the player
        assertEquals("00:00:05", DMRNative.controledByDMC(DMRNative.EV_PLAY_ALLTIME, "", ""));
        // GETVOL reports the controller's volume of 35 as text.
        assertEquals("35", DMRNative.controledByDMC(DMRNative.EV_PLAY_GETVOL, "", ""));
        assertTrue(sent.isEmpty());

        DMRNative.getInstance().destroyActivityNotify(0);
        // Once the activity is closed, a stop answers "200" instead of null.
        assertEquals("200", DMRNative.controledByDMC(DMRNative.EV_PLAY_STOPPED, "", ""));
        // Close goes out as a sticky broadcast with the CALLED_ACTION action and a CloseAction.
        DMRNative.controledByDMC(DMRNative.EV_PLAY_CLOSE, "", "");
        assertEquals("com.selnelor.dlna.dmr.CALLED_ACTION", sticky.get(0).getAction());
        assertTrue(sticky.get(0).getSerializableExtra("action") instanceof CloseAction);
    }

    @Test
    public void videoSeekWithoutOpenPlayerIsBroadcast() {
        String url = "http://media.example/v.mp4";
        open(item(url, "object.item.videoItem", "<res protocolInfo=\"http-get:*:video/mp4:*\">" + url + "</res>"), "video/mp4");
        // No activity is marked open, so the seek is broadcast as a SeekAction with type='2' read
        // as TIME, and the controller gets no call.
        DMRNative.controledByDMC(DMRNative.EV_PLAY_SEEK, "<seek mode='1' type='2'>00:01:00</seek>", "");
        SeekAction seek = (SeekAction) sent.get(0).getSerializableExtra("action");
        assertEquals("00:01:00", seek.getTarget());
        assertEquals(SeekAction.DataType.TIME, seek.getDataType());
        assertTrue(calls.isEmpty());
    }

    @Test
    public void withoutTheServiceNothingIsAnswered() {
        // With the service unavailable, CURTIME gets no controller and returns null rather than a
        // time.
        ShadowServiceManager.setServiceAvailability("dmr", false);
        assertNull(DMRNative.controledByDMC(DMRNative.EV_PLAY_CURTIME, "", ""));
    }
}
