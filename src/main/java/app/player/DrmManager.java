package app.player;

import android.content.Context;
import android.drm.DrmInfo;
import android.drm.DrmInfoRequest;
import android.drm.DrmManagerClient;

import logging.Logger;

/**
 * The widevine steps for AndroidMediaPlayer on DrmManagerClient: is the device provisioned, which
 * license server to use, register an asset and acquire its rights.
 */
public class DrmManager {
    private static final String TAG = "DrmManager";
    private static final String MIME_TYPE = "video/wvm";
    private static final String STATUS_KEY = "WVDrmInfoRequestStatusKey";
    private static final String PROVISIONED = "0";

    private final DrmManagerClient client;
    private String licenseServer = "";

    public DrmManager(Context context) {
        this.client = new DrmManagerClient(context);
    }

    public boolean isProvisioned() {
        DrmInfo info = client.acquireDrmInfo(buildRequest(DrmInfoRequest.TYPE_REGISTRATION_INFO, ""));
        return info != null && PROVISIONED.equals(String.valueOf(info.get(STATUS_KEY)));
    }

    /**
     * The data given with the widevine type is its license server.
     */
    public void setProperty(String drmType, String data) {
        this.licenseServer = data;
    }

    public void registerContent(String url) {
        DrmInfo info = client.acquireDrmInfo(buildRequest(DrmInfoRequest.TYPE_REGISTRATION_INFO, url));
        if (info != null) {
            client.processDrmInfo(info);
        } else {
            Logger.getInstance().error(TAG, "No registration info for: " + url);
        }
    }

    /**
     * Returns DrmManagerClient's status, 0 on success.
     */
    public int acquireRights(String url) {
        return client.acquireRights(buildRequest(DrmInfoRequest.TYPE_RIGHTS_ACQUISITION_INFO, url));
    }

    private DrmInfoRequest buildRequest(int type, String url) {
        DrmInfoRequest request = new DrmInfoRequest(type, MIME_TYPE);
        request.put("WVDRMServerKey", licenseServer);
        request.put("WVAssetURIKey", url);
        return request;
    }
}
