/*
 * Chooses and builds the concrete VideoPlayer for a device or a requested type. create picks a
 * default by device manufacturer and model, and createByType maps an integer type to a player
 * class, falling back to create for any type it does not list.
 */
package factory;

import android.app.Activity;
import android.os.Build;
import android.view.ViewGroup;

import api.VideoPlayer;

import app.player.AndroidMediaPlayer;
import app.player.DvbPlayer;
import app.player.Media3Player;
import app.player.VideoViewPlayer;
import app.webplayer.bridge.AmbientCallbacks;

public abstract class PlayerFactory {

	/**
	 * Only a SelneLor a312 gets AndroidMediaPlayer, and every other device gets Media3Player.
	 * Both fields are lower-cased, so the match ignores case.
	 */
	public static VideoPlayer create(Activity activity, ViewGroup container) {
		if (Build.MANUFACTURER.toLowerCase().equals("selnelor") && Build.MODEL.toLowerCase().equals("a312")) {
			return new AndroidMediaPlayer(activity, container);
		} else {
			return new Media3Player(activity, container);
		}
	}
	
	/**
	 * Types 1 and 5 build a Media3Player and configure DRM with an empty first argument plus the
	 * given drm and drmConfig; 2, 3 and 4 build AndroidMediaPlayer, VideoViewPlayer and DvbPlayer
	 * with no DRM setup. For example, type 0 goes to create, so on most devices it yields a
	 * Media3Player without setupDrm being called.
	 */
	public static VideoPlayer createByType(Activity activity, ViewGroup container, AmbientCallbacks callback, int type, String drm, String drmConfig) {
        switch (type) {
            case 1:
            case 5: {
                // The callback-taking constructor is used only when a callback is supplied;
                // otherwise the two-argument one is used, and both paths then apply the same DRM
                // settings.
                if (callback != null) {
                    Media3Player player = new Media3Player(activity, container, callback);
                    player.setupDrm("", drm, drmConfig);
                    return player;
                } else {
                    Media3Player player = new Media3Player(activity, container);
                    player.setupDrm("", drm, drmConfig);
                    return player;
                }
            }
            case 2: {
                return new AndroidMediaPlayer(activity, container);
            }
            case 3: {
                return new VideoViewPlayer(activity, container);
            }
            case 4: {
                return new DvbPlayer(activity, container);
            }
            default: {
                return create(activity, container);
            }
        }
    }
}
