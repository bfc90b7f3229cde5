package com.selnelor.dlna.dmr;

/**
 * The calls into the native DMR and the notifications the player activity gives about its state.
 */
public interface DMRAbstractNative {
    byte HI_MediaPlayerStateNotify(byte state, String duration);

    void HI_DmrSetDescriptionPath(String desPath);

    byte HI_DmrInit();

    byte HI_DmrDeInit();

    byte HI_DmrDestroy();

    byte HI_DmrCreate(String uuid);

    byte HI_DmrSetName(String name);

    byte HI_DmrResetName(String name);

    byte HI_DmrSetProcValue(String key, String attrname, String value);

    byte HI_DmrSetDeviceName(String deviceName, String versionCode);

    /** The player activity has been destroyed. */
    void destroyActivityNotify(int index);

    /** The player activity is open. */
    void openActivityNotify(int index);

    /** The player activity is being opened. */
    void openningActivityNotify(int index);
}
