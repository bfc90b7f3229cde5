/*
 * Turns renderer events, given as an event code plus a text payload, into work for an Android
 * player reached through the service registered as "dmr". controledByDMC takes each event, and
 * either parses the payload, calls the player controller obtained from that service, or broadcasts
 * an action object through the service. The open event stores the current item in static fields:
 * playPath, duration, DmrfileType, dmrFileInfo, hasRangeSeekFlag, ContentType and ContentLength.
 * Later play, seek and time events read those fields, so open has to come first for them to carry
 * the right item. Three notify callbacks keep two activity flags, which decide whether play and
 * seek broadcast a new action or call the running player directly.
 */
package com.selnelor.dlna.dmr;

import android.content.Intent;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.SystemClock;

import com.selnelor.dlna.dmr.action.BaseAction;
import com.selnelor.dlna.dmr.action.CloseAction;
import com.selnelor.dlna.dmr.action.Controller;
import com.selnelor.dlna.dmr.action.OpenAction;
import com.selnelor.dlna.dmr.action.PauseAction;
import com.selnelor.dlna.dmr.action.PlayAction;
import com.selnelor.dlna.dmr.action.SeekAction;
import com.selnelor.dlna.dmr.action.SetURLAction;
import com.selnelor.dlna.dmr.action.SetVolAction;
import com.selnelor.dlna.dmr.action.StopAction;
import com.selnelor.dlna.dmr.util.DMRFileHandler;
import com.selnelor.dlna.dmr.util.DMRFileInfo;
import com.selnelor.dlna.dmr.util.ResNode;
import com.selnelor.dlna.file.FileType;
import com.selnelor.dlna.util.CommonDef;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * All state is static, so every caller shares one current item and one set of activity flags. The
 * instance exists for the interface methods and the native methods.
 */
public class DMRNative implements DMRAbstractNative{
    private static final String TAG = "DMRNative";
    public static String DEVICE_NAME="device_name";
    public static String DMR_OP_TYPE="op_type";
    //The Time flag of the Video duration
    public static String duration = "00:00:00";

    /**
     * Event codes that controledByDMC and constructAction switch on. The same int arrives as the
     * action argument.
     */
    public static final byte EV_PLAY_OPEN =0;
    public static final byte EV_PLAY_CLOSE =1;
    public static final byte EV_PLAY_PLAYing =2;
    public static final byte EV_PLAY_PAUSE =3;
    public static final byte EV_PLAY_JUMP = 4;
    public static final byte EV_PLAY_NEXT = 5;
    public static final byte EV_PLAY_PRE = 6;
    public static final byte EV_PLAY_STOPPED =7;
    public static final byte EV_PLAY_FASTFORWARD =8;
    public static final byte EV_PLAY_SEEK =9;
    public static final byte EV_PLAY_VOL =10;
    public static final byte EV_PLAY_MUTE =11;
    public static final byte EV_PLAY_CURTIME =12;
    public static final byte EV_PLAY_ALLTIME = 13;
    public static final byte EV_PLAY_GETVOL =14;
    public static final byte EV_PLAY_GETJAVATIME =15;
    public static final byte EV_PLAY_ERROR =127;

    static {System.loadLibrary("dmr_jni"); }

    public static final int CALLED_BY_OTHER=515;
    private static final int EVENT_BY_FILETYPE=257;

    /**
     * Metadata of the current item, replaced by each open that gets as far as metadata parsing.
     * Play, seek and SetURL actions carry it to the player.
     */
    private static DMRFileInfo dmrFileInfo;
    /**
     * URL handed to the player. Open builds it, and it may carry an "lpcm-" prefix, a "?range=no"
     * suffix, or be replaced by an image resource URL.
     */
    private static String playPath;
    private static DMRNative instant;
    /**
     * Media kind of the current item. Open resets it to UNKNOW and then sets it from the item
     * class, the content type or the URL text. Play, seek and the return value of open all branch
     * on it.
     */
    private static FileType DmrfileType = FileType.UNKNOW;
    /**
	 * Get the only one instant object
	 */
	public static DMRNative getInstance(){
		// Created on the first call and returned on every later one.
		if(instant==null){
			instant=new DMRNative();
		}
		return instant;
	}

    /**
     * Both values are parsed by setContent in lowercase and sent as extras with every sendAction
     * broadcast. A header text that lacks one of them leaves the earlier value in place.
     */
    private static String ContentType;
    private static String ContentLength;

   	/**
	 * New controlled Actions defines
	 */
    
    /*control actions*/
	public static final int START_DMR = (0x200);
	public static final int STOP_DMR = (0x201);
	public static final int RESET_NAME = (0x202);

	/**
	 * Maps an event code to a new action object for Controller.DMR. Play also carries ExtraData.
	 * Close and every code other than open, play, pause and stopped yield null.
	 */
	public static BaseAction constructAction(int ActionId, String ExtraData)
	{
		BaseAction dealAction=null;
		switch(ActionId)
		{
			case EV_PLAY_OPEN:
				dealAction = new OpenAction(Controller.DMR);
				break;
		    case EV_PLAY_PLAYing:
		    	
		    	dealAction = new PlayAction(Controller.DMR, ExtraData);
		        break;
		    case EV_PLAY_PAUSE:
		        dealAction = new PauseAction(Controller.DMR);
		        break;
		    case EV_PLAY_CLOSE:
		        break;
            case EV_PLAY_STOPPED:
                dealAction = new StopAction(Controller.DMR);
                break;
		    default:
		        new StringBuilder().append("actionCode:").append(ActionId).append("has no Action Class");
		    	break;
		}
		return dealAction;
	}
	
    /**
     * Control Media Play Event
     * @param action   one of the EV_PLAY_* codes
     * @param data     the data sent by the DMC for this action
     * @param contentType media type and header information of the current item
     * @return the result for the DMC, or null
     */
	public static String controledByDMC(int action, String data,String contentType){	
		new StringBuilder().append("action=")
			.append(action).append(",URL=")
			.append(data);
		// The service is looked up on every call. If it is not registered, the method returns null
		// before parsing, so an open event leaves the previous item's static state as it was.
		if(ServiceManager.checkService("dmr")==null){
			return null;
		}
		IDMRServer server = IDMRServer.Stub.asInterface(ServiceManager.getService("dmr"));
		if(server==null){
			return null;
		}
            // Each case fetches the controller again just before using it. Exceptions from remote
            // calls are swallowed, so an absent or failing player leaves the case's default
            // result.
            IDMRPlayerController controller = null;
            switch (action) {
                case DMRNative.EV_PLAY_OPEN: {
                    if (data == null) {
                        break;
                    }
                    try {
                        int urlStart = data.indexOf('\'') + 1;
                        int tagEnd = data.indexOf('>');
                        int urlEnd = tagEnd - 1;
                        int metaStart = tagEnd + 1;
                        int metaEnd = data.lastIndexOf('<');
                        // Per-item state is reset before any parsing, so nothing from the previous
                        // item survives. If a later step throws, these reset values stay.
                        DmrfileType = FileType.UNKNOW;
                        duration = "00:00:00";
                        hasRangeSeekFlag = true;
                        // Breaking out of this labelled block skips the plain URL parsing below;
                        // only the raw LPCM branch does so.
                        parsePath: {
                            // For audio/L16 items, each "DLNA.ORG_PN=" occurrence is checked in
                            // turn. The loop continues only while the four characters after it
                            // read "LPCM". An occurrence followed by anything else ends the loop
                            // and leads to plain parsing. Running out of occurrences, including
                            // having none, takes the raw LPCM branch.
                            if (data.contains("audio/L16")) {
                                int from = 0;
                                int pnEnd;
                                do {
                                    int pnIndex = data.indexOf("DLNA.ORG_PN=", from);
                                    if (pnIndex < 0) {
                                        // raw LPCM stream: the format parameters are passed along with the url
                                        int rateStart = data.indexOf("rate=") + 5;
                                        int rateEnd = data.indexOf(";", rateStart);
                                        int channelsStart = data.indexOf("channels=") + 9;
                                        int channelsEnd = data.indexOf(":", channelsStart);
                                        int sizeStart = data.indexOf("size=\"") + 6;
                                        int sizeEnd = data.indexOf("\"", sizeStart);
                                        int durationStart = data.indexOf("duration=\"") + 10;
                                        int durationEnd = data.indexOf("\"", durationStart);
                                        // rateStart equal to 4 means "rate=" was not found (-1 +
                                        // 5). The format values are then read from the res
                                        // attributes, with bitsPerSample standing in for size.
                                        if (rateStart == 4) {
                                            // no "rate=" found, take the res attributes instead
                                            rateStart = data.indexOf("sampleFrequency=\"") + 17;
                                            rateEnd = data.indexOf("\"", rateStart);
                                            channelsStart = data.indexOf("nrAudioChannels=\"") + 17;
                                            channelsEnd = data.indexOf("\"", channelsStart);
                                            sizeStart = data.indexOf("bitsPerSample=\"") + 15;
                                            sizeEnd = data.indexOf("\"", sizeStart);
                                            durationStart = data.indexOf("duration=\"") + 10;
                                            durationEnd = data.indexOf("\"", durationStart);
                                        }
                                        // For rate 44100, channels 2, size 16 and duration
                                        // 0:03:00, the result is "lpcm-<decoded
                                        // url>?#audio=L16;#rate=44100;#channels=2;#size=16;duration=0:03:00".
                                        playPath = "lpcm-" + replaceHTMLSpecialEntities(data.substring(urlStart, urlEnd))
                                                + "?#audio=L16;#rate=" + data.substring(rateStart, rateEnd)
                                                + ";#channels=" + data.substring(channelsStart, channelsEnd)
                                                + ";#size=" + data.substring(sizeStart, sizeEnd)
                                                + ";duration=" + data.substring(durationStart, durationEnd);
                                        new StringBuilder().append("playPath:").append(playPath);
                                        duration = data.substring(durationStart, durationEnd);
                                        break parsePath;
                                    }
                                    // from skips the 12 characters of "DLNA.ORG_PN=", and pnEnd
                                    // marks the four characters compared with "LPCM".
                                    from = pnIndex + 12;
                                    pnEnd = pnIndex + 16;
                                } while (data.substring(from, pnEnd).equalsIgnoreCase("LPCM"));
                            }
                            // Only the first duration attribute in the payload is used.
                            int durationIndex = data.indexOf("duration=\"");
                            // The duration attribute is optional. Without it, the reset value
                            // "00:00:00" stays and the player is asked.
                            if (durationIndex > 0) {
                                // Adding 10 skips the text duration=" so the value runs to the
                                // next quote.
                                int durationStart = durationIndex + 10;
                                duration = data.substring(durationStart, data.indexOf("\"", durationStart));
                            }
                            // Entity decoding lets an escaped '&' in the query string reach the
                            // player as a real '&'.
                            playPath = replaceHTMLSpecialEntities(data.substring(urlStart, urlEnd));
                            new StringBuilder().append("playPath:").append(playPath);
                        }
                        // duration given in milliseconds
                        if (!duration.contains(":")) {
                            // A value without a colon that is not a whole number throws
                            // NumberFormatException, which is caught below, so open returns null.
                            long durationMs = Long.parseLong(duration);
                            SimpleDateFormat msFormat = new SimpleDateFormat("HH:mm:ss");
                            // a length, not a time of day: formatted in UTC so the local zone adds no hours
                            msFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                            // For example, 185000 ms gives "00:03:05". HH is an hour of the day,
                            // so 90000000 ms (25 hours) gives "01:00:00".
                            duration = msFormat.format(durationMs);
                        }
                        // An empty URL, such as a quote directly before '>', ends the open event
                        // with null.
                        if (playPath.length() == 0) {
                            break;
                        }
                        // The item class decides first. If both audio and video classes appear,
                        // audio wins. An item that is neither keeps range seeking on and becomes
                        // IMAGE only for an image class.
                        if (!data.contains("object.item.audioItem") && !data.contains("object.item.videoItem")) {
                            hasRangeSeekFlag = true;
                            if (data.contains("object.item.imageItem")) {
                                DmrfileType = FileType.IMAGE;
                            }
                        } else if (data.contains("object.item.audioItem")) {
                            DmrfileType = FileType.AUDIO;
                        } else if (data.contains("object.item.videoItem")) {
                            DmrfileType = FileType.VIDEO;
                        }
                        // setMediaType is always evaluated. It returns true at once when the class
                        // already set a type, and otherwise derives one from contentType. The
                        // text-based fallback runs only when both give nothing. Example:
                        // contentType "text/plain" returns true with type still UNKNOW, so the
                        // fallback is skipped. "716" is returned before the metadata is parsed, so
                        // dmrFileInfo still holds the previous item.
                        if (!setMediaType(contentType) && DmrfileType == FileType.UNKNOW) {
                            if (data.contains("mp3")) {
                                DmrfileType = FileType.AUDIO;
                            } else if (data.contains("mp4")) {
                                DmrfileType = FileType.VIDEO;
                            } else if (data.contains("jpg")) {
                                DmrfileType = FileType.IMAGE;
                            } else {
                                return "716";
                            }
                        }
                        // The parsed info replaces dmrFileInfo even when the handler returns null;
                        // that case is filled in further down.
                        String metaData = data.substring(metaStart, metaEnd);
                        DMRFileHandler handler = new DMRFileHandler();
                        handler.parse(metaData);
                        DMRFileInfo fileInfo = handler.getFileInfo();
                        dmrFileInfo = fileInfo;
                        List<ResNode> currentResInfs = null;
                        if (fileInfo != null) {
                            currentResInfs = fileInfo.getCurrentResInfs();
                            // A null contentType stores nothing and keeps the previous values.
                            setContent(contentType);
                            // contentType becomes the class when the metadata has none, or when
                            // the class names none of image, video, audio or unknow.
                            if (dmrFileInfo.getUpnpClass() == null) {
                                dmrFileInfo.setUpnpClass(contentType);
                            } else {
                                String upnpClass = dmrFileInfo.getUpnpClass();
                                if (!upnpClass.contains("image") && !upnpClass.contains("video")
                                        && !upnpClass.contains("audio") && !upnpClass.contains("unknow")) {
                                    dmrFileInfo.setUpnpClass(contentType);
                                }
                            }
                        }
                        // Only resources whose URL occurs in playPath count, and only for audio or
                        // video. OP=10 or OP=00 turns range seeking off. protocolInfo without any
                        // OP field leaves it on only if contentType contains "can_seek". Any other
                        // case turns it on. When several resources match, the last one decides.
                        if (currentResInfs != null) {
                            new StringBuilder().append("currentResInfs size= ").append(currentResInfs.size());
                            for (ResNode node : currentResInfs) {
                                String resUrl = node.getResUrl();
                                new StringBuilder().append("resUrl = ").append(resUrl);
                                if (!playPath.contains(resUrl)) {
                                    continue;
                                }
                                new StringBuilder().append("temPlayPath contains resUrl = ").append(playPath);
                                String protocolInfo = node.getProtocolInfo();
                                if (protocolInfo != null) {
                                    new StringBuilder().append("protocolInfo = ").append(protocolInfo);
                                }
                                // Images and unknown types skip the decision, so they keep the
                                // true value set at reset.
                                if (DmrfileType != FileType.AUDIO && DmrfileType != FileType.VIDEO) {
                                    continue;
                                }
                                if (protocolInfo != null && (protocolInfo.contains("DLNA.ORG_OP=10")
                                        || protocolInfo.contains("DLNA.ORG_OP=00"))) {
                                    hasRangeSeekFlag = false;
                                } else if (protocolInfo != null && !protocolInfo.contains("DLNA.ORG_OP")) {
                                    hasRangeSeekFlag = contentType != null && contentType.contains("can_seek");
                                } else {
                                    hasRangeSeekFlag = true;
                                }
                            }
                        } else {
                            hasRangeSeekFlag = true;
                        }
                        new StringBuilder().append("alex hasRangeSeekFlag is ").append(hasRangeSeekFlag);
                        // The suffix goes onto playPath itself, so play and seek actions pass it
                        // to the player as well.
                        if (!hasRangeSeekFlag) {
                            playPath = playPath + "?range=no";
                        }
                        // for images, play the first resource that is not a converted one
                        if (currentResInfs != null && DmrfileType == FileType.IMAGE) {
                            for (ResNode node : currentResInfs) {
                                String resUrl = node.getResUrl();
                                String protocolInfo = node.getProtocolInfo();
                                new StringBuilder().append("original image Url = ").append(resUrl);
                                // The loop stops at the first resource without DLNA.ORG_CI=1. If
                                // that resource's URL is empty, playPath keeps its earlier value.
                                if (protocolInfo == null || !protocolInfo.contains("DLNA.ORG_CI=1")) {
                                    if (resUrl != null && resUrl.length() > 0) {
                                        playPath = resUrl;
                                    }
                                    break;
                                }
                            }
                        }
                        // Without parsed metadata, a fresh info object takes contentType as its
                        // class. The content headers are parsed here because the earlier
                        // setContent call sat in the skipped branch.
                        if (dmrFileInfo == null) {
                            dmrFileInfo = new DMRFileInfo();
                            dmrFileInfo.setUpnpClass(contentType);
                            setContent(contentType);
                        }
                        // The stored duration is the one already converted from milliseconds when
                        // needed, so AllTime and the player see the same "HH:mm:ss" text.
                        dmrFileInfo.setDuration(duration);
                        // Video returns without broadcasting; its player is started by the play
                        // event. In certification mode, images and audio do the same.
                        if (DmrfileType == FileType.VIDEO) {
                            return "200";
                        }
                        if (CommonDef.isSupportCertification()
                                && (DmrfileType == FileType.IMAGE || DmrfileType == FileType.AUDIO)) {
                            return "200";
                        }
                        new StringBuilder().append("start Image/Audio PlayerActivity from setURLAction dmrFileInfo :")
                                .append(dmrFileInfo);
                        // Outside those cases, images and audio are handed to the player at once
                        // with a SetURL action. Audio then falls through to the break and returns
                        // null, while images return "206".
                        sendAction(server, "com.selnelor.dlna.dmr.action.player",
                                new SetURLAction(Controller.DMR, playPath, dmrFileInfo), ContentType, ContentLength);
                        if (DmrfileType == FileType.IMAGE) {
                            return "206";
                        }
                    } catch (IndexOutOfBoundsException e) {
                        new StringBuilder().append("malformed url data:").append(data);
                        break;
                    } catch (NumberFormatException e) {
                        new StringBuilder().append("malformed duration:").append(duration);
                        break;
                    }
                    break;
                }
                // Play uses the playPath and dmrFileInfo stored by the last open. With no earlier
                // open, both may be null.
                case DMRNative.EV_PLAY_PLAYing:
                    new StringBuilder().append("play action playPath : ")
                            .append(playPath);
                    PlayAction playAction = new PlayAction(Controller.DMR, playPath,
                            dmrFileInfo);
                    // In certification mode a new activity is broadcast only while none is open.
                    // Otherwise the running player gets the path directly.
                    if (CommonDef.isSupportCertification()) {
                        if (!mIsActivityOpened) {
                            mIsActivityOpenning = true;
                            sendAction(server, "com.selnelor.dlna.dmr.action.player",
                                    playAction, ContentType, ContentLength);
                        } else {
                            try {
                                controller = server.getDMRPlayerController();
                                if (controller != null) {
                                    controller.dmcPlayAction(playPath);
                                }
                            } catch (Exception e) {
                            }
                        }
                    } else {
                        // Outside certification mode, video always broadcasts a new action, even
                        // with a player open. Other types reuse an open player.
                        if (!mIsActivityOpened || DmrfileType == FileType.VIDEO) {
                            // The opening flag is raised before the broadcast, so a seek that
                            // arrives before openActivityNotify goes to the controller and does
                            // not start a second activity.
                            mIsActivityOpenning = true;
                            sendAction(server, "com.selnelor.dlna.dmr.action.player",
                                    playAction, ContentType, ContentLength);
                        } else {
                            try {
                                controller = server.getDMRPlayerController();
                                if (controller != null) {
                                    controller.dmcPlayAction(playPath);
                                }
                            } catch (Exception e) {
                            }
                        }
                    }

                    break;
                // Pause only reaches an existing controller. Without one, nothing happens and null
                // is returned.
                case DMRNative.EV_PLAY_PAUSE:
                    try {
                        controller = server.getDMRPlayerController();
                        if (controller != null) {
                            controller.dmcPauseAction();
                        }
                    } catch (Exception e) {
                    }
                    break;
                case DMRNative.EV_PLAY_CLOSE:
                    // A sticky broadcast stays with the system, so a receiver registered after the
                    // close still gets the CloseAction.
                    sendStickyAction(server, "com.selnelor.dlna.dmr.CALLED_ACTION", new CloseAction(Controller.DMR));
                    break;
                case EV_PLAY_VOL:
                    // The first run of digits anywhere in data is the volume, for example "Master
                    // 35" gives 35. Data that names none of Master, LF or RF is dropped without a
                    // volume change.
                    Matcher matchVol = Pattern.compile("\\d+").matcher(data);
                    if (matchVol.find()) {
                        int cur = Integer.parseInt(matchVol.group());
                        SetVolAction.VolType type;
                        if (data.contains("Master")) {
                            type = SetVolAction.VolType.Master;
                        } else if (data.contains("LF")) {
                            type = SetVolAction.VolType.Master;
                        } else if (data.contains("RF")) {
                            type = SetVolAction.VolType.Master;
                        } else {
                            new StringBuilder()
                                    .append("Set Volume Type is unknown:")
                                    .append(data);
                            break;
                        }
                        try {
                            controller = server.getDMRPlayerController();
                            if (controller != null) {
                                controller.dmcSetVol(cur);
                            }
                        } catch (Exception e) {
                        }
                    }
                    break;
                // As with volume, data naming no known channel is dropped before the controller is
                // asked.
                case EV_PLAY_MUTE: {
                    SetVolAction.VolType type;
                    if (data.contains("Master")) {
                        type = SetVolAction.VolType.Master;
                    } else if (data.contains("LF")) {
                        type = SetVolAction.VolType.Master;
                    } else if (data.contains("RF")) {
                        type = SetVolAction.VolType.Master;
                    } else {
                        new StringBuilder()
                                .append("Set Volume Type is unknown:")
                                .append(data);
                        break;
                    }
                    // Any '1' anywhere in data turns mute on. "Master 1" mutes and "Master 0"
                    // unmutes.
                    boolean mute = false;
                    if (data.contains("1")) {
                        mute = true;
                    }
                    try {
                        controller = server.getDMRPlayerController();
                        if (controller != null) {
                            controller.dmcSetMute(mute);
                        }
                    } catch (Exception e) {
                    }
                    break;
                }
                case EV_PLAY_CURTIME: {
                    int curTime = 0;
                    try {
                        controller = server.getDMRPlayerController();
                        if (controller != null) {
                            curTime = controller.getCurrentPosition();
                        }
                    } catch (Exception e) {
                        curTime = 0;
                    }
                    new StringBuilder().append("curTime: ").append(curTime);

                    // Milliseconds become H:MM:SS, with hours padded only below 10. For example,
                    // 3725000 ms gives 3725 s, then 62 min and 5 s, then 1 h and 2 min, so
                    // "01:02:05". A failure or missing controller gives "00:00:00".
                    int current_sec = curTime / 1000;
                    int current_min = current_sec / 60;
                    current_sec %= 60;

                    int current_hour = current_min / 60;
                    current_min %= 60;
                    return (current_hour < 10 ? "0" : "")
                            + current_hour + ":"
                            + (current_min < 10 ? "0" + current_min : current_min)
                            + ":"
                            + (current_sec < 10 ? "0" + current_sec : current_sec);
                }
                case EV_PLAY_ALLTIME: {
                    int allTime = 0;
                    try {
                        controller = server.getDMRPlayerController();
                        if (controller != null) {
                            allTime = controller.getDuration();
                        }
                    } catch (Exception e) {
                        allTime = 0;
                    }
                    new StringBuilder().append("allTime: ").append(allTime);
                    int all_sec = allTime / 1000;
                    int all_min = all_sec / 60;
                    all_sec %= 60;

                    int all_hour = all_min / 60;
                    all_min %= 60;
                  // A duration stored by open takes precedence over the player's. The player's
                  // value is used only while the stored one is "00:00:00". If the player also
                  // reports 0, "00:00:00" is returned. For example, 5400000 ms gives "01:30:00".
                  if(!duration.equals("00:00:00")){
                      return duration;
                  }
                 if (allTime != 0) {
                     return (all_hour < 10 ? "0" : "") + all_hour
                             + ":"
                             + (all_min < 10 ? "0" + all_min : all_min)
                             + ":"
                             + (all_sec < 10 ? "0" + all_sec : all_sec);
                } else {
                     return duration;
                  }
                }
                // The volume is returned as a decimal string. A failure or missing controller
                // breaks out, so the result is null.
                case EV_PLAY_GETVOL:
                    try {
                        controller = server.getDMRPlayerController();
                        if (controller != null) {
                            int cur = controller.getVolume();
                            new StringBuilder().append("getVolume : ").append(cur);
                            return String.valueOf(cur);
                        }
                    } catch (Exception e) {
                    }
                    break;
                case EV_PLAY_GETJAVATIME:
                    // Returns the current wall-clock time of day in the default time zone, with
                    // milliseconds, for example "14:05:09.123".
                    java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat(
                            "HH:mm:ss.SSS");
                    String javaTime = sdf.format(new java.util.Date());
                    new StringBuilder()
                            .append("get java time action:").append(javaTime);
                    return javaTime;
                // Fast forward, next and previous change nothing and return null.
                case EV_PLAY_FASTFORWARD:
                    break;
                case EV_PLAY_SEEK: {
                    SeekAction.SeekMode mode = null;
                    int typeValue;
                    SeekAction.DataType type;
                    String loc_real;
                    SeekAction seekAction;
                    // Group 1 is the mode digits, group 2 the type digits directly before "'>",
                    // and group 3 the target up to "</seek>". For "<seek mode='1'
                    // type='2'>00:01:30</seek>" that gives 1, 2 and "00:01:30".
                    Matcher matchSeek = Pattern.compile(
                            "(\\d+)[^\\d]*(\\d+)'>(.+)</seek>").matcher(data);
                    if (matchSeek.find()) {
                        int modeValue = Integer.parseInt(matchSeek.group(1));
                        mode = SeekAction.SeekMode.getSeekModeByValue(modeValue);
                        // Unknown mode or type values end the seek with no effect.
                        if (mode == null) {
                            break;
                        }
                        typeValue = Integer.parseInt(matchSeek.group(2));
                        type = SeekAction.DataType.getDataTypeByValue(typeValue);
                        if (type == null) {
                            new StringBuilder()
                                    .append("wrong seek data type :").append(typeValue);
                            break;
                        }
                        loc_real = matchSeek.group(3);
                        seekAction = new SeekAction(Controller.DMR,
                                mode, type, loc_real,
                                playPath, dmrFileInfo);
                        // A seek may itself start the player: in certification mode when no
                        // activity is open, or for video when none is open or opening. Otherwise
                        // the raw mode and type values go straight to the running controller.
                        if (CommonDef.isSupportCertification() && !mIsActivityOpened) {
                            sendAction(server, "com.selnelor.dlna.dmr.action.player",
                                    seekAction, ContentType, ContentLength);
                        } else if (DmrfileType == FileType.VIDEO
                                && !mIsActivityOpened
                                && !mIsActivityOpenning) {
                            sendAction(server, "com.selnelor.dlna.dmr.action.player",
                                    seekAction, ContentType, ContentLength);
                        } else {
                            try {
                                controller = server.getDMRPlayerController();
                                if (controller != null) {
                                    controller.dmcSeekAction(modeValue, typeValue, loc_real,
                                            playPath);
                                }
                            } catch (Exception e) {
                            }
                        }
                    } else {
                        new StringBuilder().append("not found Pattern:")
                                .append(data);
                    }
                    break;
                }
                case DMRNative.EV_PLAY_NEXT:
                    break;
                case DMRNative.EV_PLAY_PRE:
                    break;
                case DMRNative.EV_PLAY_STOPPED:
                    // Clearing the stored duration makes the next AllTime query ask the player.
                    duration = "00:00:00";
                    try {
                        controller = server.getDMRPlayerController();
                        if (controller != null) {
                            controller.dmcStopAction();
                        }
                    } catch (Exception e) {
                    }
                    // "200" is returned only when no activity is open. With an open player, the
                    // result is null.
                    if (!mIsActivityOpened) {
                        return "200";
                    }
                    break;
                default:
                    break;

            }
        
		// Events that have no reply, or that ended early, return null.
		return null;
	}
	
	/**
	 * Singleton, use getInstance().
	 */
	private DMRNative(){		
	}

	/**
	 * This function was invoked to notify the Controller(Player or Manager, etc...) the the Player State changed
	 * @param state
	 * @param duration
	 * @return
	 */
	@Override
    public native byte HI_MediaPlayerStateNotify(byte state, String duration);

	/**
	 * Sets the path of the description file of the DMR.
	 * @param desPath
	 */
	@Override
    public native void HI_DmrSetDescriptionPath(String desPath);

	/**
	 * Gets a header value of the DMR, the headerType like below:<br>
	 * USN<br>
	 * ST<br>
	 * LOCATION<br>
	 * @param headerType
	 * @return
	 */
	public native String HI_DmrGetHead(String headerType);

	/**
	 * Initializes the DMR.
	 * @return
	 */
	@Override
    public native byte HI_DmrInit();

	/**
	 * Deinitializes the DMR.
	 * @return
	 */
	@Override
    public native byte HI_DmrDeInit();

	/**
	 * This function was destructing and realeasing the heap memories and condition status
	 * @return
	 */
	@Override
    public native byte HI_DmrDestroy();

	/**
	 * this API set DMR device unique: UDN<br>
	 * <br>
	 * @param uuid
	 * @return
	 */
	@Override
    public native byte HI_DmrCreate(String uuid);
	
	/**
	 * Sets the name of the DMR.
	 * @param name
	 * @return
	 */
	@Override
    public native byte HI_DmrSetName(String name);

	/**
	 * Resets the name of the DMR.
	 * @param name
	 * @return
	 */
	@Override
    public native byte HI_DmrResetName(String name);

	/**
	 * Sets a value of the native DMR.
	 * @param key
	 * @param attrname
	 * @param value
	 * @return
	 */
	@Override
    public native byte HI_DmrSetProcValue(String key, String attrname,String value);
	
	/**
	 * Sets the device name and the version code.
	 * @param deviceName
	 * @param versionCode
	 */
	@Override
    public native byte HI_DmrSetDeviceName(String deviceName,String versionCode);

    /**
     * Set only through the notify callbacks below. Play and seek read them to choose between
     * broadcasting a new action and calling the controller.
     */
    private static boolean mIsActivityOpened = false;
    private static boolean mIsActivityOpenning = false;

    /**
     * The index is ignored. Both flags are cleared, so the next play or seek broadcasts a new
     * action.
     */
    @Override
    public void destroyActivityNotify(int index) {
        mIsActivityOpened = false;
        mIsActivityOpenning = false;
    }

    /**
     * Marks a player as running and ends the opening phase. The index is ignored.
     */
    @Override
    public void openActivityNotify(int index) {
        mIsActivityOpened = true;
        mIsActivityOpenning = false;
    }

    /**
     * Only the opening flag is raised; the opened flag keeps its value.
     */
    @Override
    public void openningActivityNotify(int index){
        mIsActivityOpenning = true;
    }

    /**
     * Elapsed-realtime milliseconds of the last broadcast, shared by both senders. At 0, the first
     * send never waits.
     */
    private static long mlPreTime = 0;

    /**
     * The intent carries the action object and both content headers. It is sent through the
     * service's sendBroadcast, not from a local Context.
     */
    static private void sendAction(IDMRServer server, String action,
            BaseAction actionObj, String ContentType, String ContentLength) {
        Intent intentActivity = new Intent();
        intentActivity.setAction(action);
        intentActivity.putExtra("action", actionObj);
        intentActivity.putExtra("ContentType", ContentType);
        intentActivity.putExtra("ContentLength", ContentLength);
        long TimeInterval = SystemClock.elapsedRealtime()
                - mlPreTime;
        // Sends that come close together are spaced out: if the last one was 8 ms ago, this one
        // sleeps 10 ms. Waiting 10 ms and not the full 15 can leave the gap under 15 ms.
        if (TimeInterval < 15) {
            SystemClock.sleep(10);
        }
        try {
            server.sendBroadcast(intentActivity);
        } catch (RemoteException e) {

        }
        // The timestamp is updated even when the remote call failed, so the next send is spaced
        // from this attempt.
        mlPreTime = SystemClock.elapsedRealtime();
    }

    /**
     * Same spacing as sendAction, but the sticky intent carries only the action object, with no
     * content headers.
     */
    static private void sendStickyAction(IDMRServer server, String action,
            BaseAction actionObj) {
        Intent intentBroad = new Intent();
        intentBroad.setAction(action);
        intentBroad.putExtra("action", actionObj);
        long TimeInterval = SystemClock.elapsedRealtime()
                - mlPreTime;
        if (TimeInterval < 15) {
            SystemClock.sleep(10);
        }
        try {
            server.sendStickyBroadcast(intentBroad);
        } catch (RemoteException e) {

        }
        mlPreTime = SystemClock.elapsedRealtime();
    }

    /**
     * Reads the content headers out of free text, case-insensitively, and stores them in
     * lowercase. "Content-Type: video/mp4;" gives " video/mp4": from after the colon up to the
     * final character, which is dropped. The length runs from its colon to the next ';', so
     * "content-length:1000;" gives "1000". A length with no ';' after it throws from substring.
     */
    public static void setContent(String MediaType) {
        new StringBuilder().append("setContent MediaType : ").append(MediaType);
        if (MediaType == null) {
            return;
        }
        //set ContentType
        if (MediaType.toLowerCase().contains("content-type")){
            int typeStart = MediaType.toLowerCase().indexOf("content-type")
                    + "content-type".length();
            typeStart = MediaType.toLowerCase().indexOf(":",
                    typeStart) + 1;
            int typeEnd = MediaType.length() - 1;
            new StringBuilder().append("setConten type : ")
                    .append(MediaType.toLowerCase().substring(typeStart, typeEnd));
            ContentType = MediaType.toLowerCase()
                    .substring(typeStart, typeEnd);
        }
        //set ContentLength
        if (MediaType.toLowerCase().contains("content-length")){
            int lengthStart = MediaType.toLowerCase().indexOf(
                    "content-length")
                    + "content-length".length();
            lengthStart = MediaType.toLowerCase().indexOf(":",
                    lengthStart) + 1;
            int lengthEnd = MediaType.toLowerCase().indexOf(
                    ";", lengthStart);
            new StringBuilder().append("setConten length : ")
                    .append(MediaType.toLowerCase().substring(lengthStart, lengthEnd));
            ContentLength = MediaType.toLowerCase()
                    .substring(lengthStart, lengthEnd);
        }
    }

    /**
     * Returns true whenever a type is already known, so the item class is never overridden.
     * Otherwise it matches image, video, then audio case-sensitively, for example "video/mp4"
     * gives VIDEO. "unknow" returns false, and any other non-null text returns true while leaving
     * the type unchanged.
     */
    public static boolean setMediaType(String MediaType){
        if(DmrfileType != FileType.UNKNOW){
            return true;
        }

        if(MediaType == null){
            return false;
        }

        if (MediaType.contains("image")) {
            DmrfileType = FileType.IMAGE;
        } else if (MediaType.contains("video")) {
            DmrfileType = FileType.VIDEO;
        } else if (MediaType.contains("audio")) {
            DmrfileType = FileType.AUDIO;
        } else if (MediaType.contains("unknow")) {
            DmrfileType = FileType.UNKNOW;
            return false;
        }
        return true;
    }
    /**
     * Starts true and is reset to true by each open. Only the open event's protocolInfo check can
     * clear it, and a cleared flag appends "?range=no" to playPath.
     */
    private static boolean hasRangeSeekFlag = true;

    /**
     * Order matters: &amp; is decoded after &quot; but before &lt; and &gt;, so "&amp;lt;" ends as
     * "<" while "&amp;quot;" stays "&quot;".
     */
    private static String replaceHTMLSpecialEntities(String lp_url) {
        // replaceAll takes a regular expression, but none of these entity strings contains a
        // metacharacter, so each is replaced as literal text.
        lp_url = lp_url.replaceAll("&quot;", "\"");
        lp_url = lp_url.replaceAll("&amp;", "&");
        lp_url = lp_url.replaceAll("&lt;", "<");
        lp_url = lp_url.replaceAll("&gt;", ">");
        // A non-breaking space entity becomes a plain space in the URL.
        lp_url = lp_url.replaceAll("&nbsp;", " ");
        return lp_url;
    }
};
