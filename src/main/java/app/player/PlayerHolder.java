/*
 * Keeps a single VideoPlayer for the whole process in static fields, along with weak references to
 * the activity, container and ambient callbacks that initialize stores. initialize must run first,
 * or getPlayer throws IllegalArgumentException. initPlayer and getPlayer build the player through
 * PlayerFactory on the UI thread, while the calling thread blocks on a semaphore until that work
 * ends. Registered listeners then get onPlayerCreated. clearReferences and reset tear the state
 * down.
 */
package app.player;

import android.app.Activity;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Semaphore;

import api.PlayerCallback;
import api.VideoPlayer;
import app.webplayer.bridge.AmbientCallbacks;
import factory.PlayerFactory;
import logging.Logger;

public abstract class PlayerHolder {
    private static final String TAG = "PlayerAmbientContext";

    /**
     * Replaced only inside the UI-thread runnable; getOrCreatePlayer reads it without the lock on
     * its fast path.
     */
    private static VideoPlayer player;
    private static WeakReference<Activity> activityRef;
    private static WeakReference<ViewGroup> containerRef;
    private static WeakReference<AmbientCallbacks> ambientRef;

    /**
     * Stays -1 until the first creation; reset sets it to 0.
     */
    private static int playerType = -1;

    private final static Object lock = new Object();

    private static Set<PlayerCallback> listeners = new HashSet<>();

    /**
     * The key and value from setConfig, handed to the factory the next time a player is built.
     */
    private static String configValue = "";
    private static String configKey = "";
    private static boolean parametersSet;

    static void releaseInstance() {
        releasePlayer();
    }

    private static void createPlayerInstancePrivate(int playerType, boolean updateConfig) {
        // Trace: with type 2 already built, initPlayer(2) does nothing, while initPlayer(3)
        // releases the old player and builds a new one.
        if (updateConfig || PlayerHolder.playerType != playerType || player == null) {
            Logger.getInstance().debug(TAG, "createPlayerInstancePrivate: " + playerType);
            // done starts with no permits, and release sits in finally so the caller wakes even if
            // the factory throws.
            Semaphore done = new Semaphore(0);
            // The activity reference must still hold its activity. Activity.runOnUiThread runs the
            // task immediately on the UI thread, so the acquire below then returns at once.
            activityRef.get().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The old player is released before the factory runs, so two players never
                        // share the container.
                        releaseInstance();
                        player = PlayerFactory.createByType(activityRef.get(),
                                containerRef.get(), ambientRef.get(), playerType, configKey, configValue);
                        // The type is recorded only after the factory returns; if the factory
                        // throws, the type stays as it was and player stays null.
                        setPlayerType(playerType);
                    } finally {
                        done.release();
                    }
                }
            });
            try {
                done.acquire();
                // Listeners are notified on the calling thread even when creation failed; after an
                // interrupt they are not notified.
                notifyListeners();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public static void initialize(Activity activity, ViewGroup container, AmbientCallbacks ambientCallbacks) {
        setActivity(activity);
        setContainer(container);
        setAmbientCallbacks(ambientCallbacks);
        parametersSet = true;
    }

    private static void setActivity(Activity activity) {
        PlayerHolder.activityRef = new WeakReference<>(activity);
    }

    private static void setContainer(ViewGroup container) {
        PlayerHolder.containerRef = new WeakReference<>(container);
    }

    private static void setAmbientCallbacks(AmbientCallbacks ambientCallbacks) {
        PlayerHolder.ambientRef = new WeakReference<>(ambientCallbacks);
    }

    public static void addListener(PlayerCallback listener) {
        if (listener == null) {
            return;
        }

        listeners.add(listener);
    }

    private static void setPlayerType(int playerType) {
        PlayerHolder.playerType = playerType;
    }

    public static void reset() {
        clearReferences();
        // A fresh set is needed after clearReferences nulled the old one, so that addListener
        // works again.
        listeners = new HashSet<>();
        parametersSet = false;
        playerType = 0;
    }

    /**
     * Holds both the class monitor and lock, so initPlayer and getOrCreatePlayer creations never
     * overlap.
     */
    public static synchronized void initPlayer(int playerType) {
        synchronized (lock) {
            createPlayerInstancePrivate(playerType, false);
        }
    }

    private static void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    public static VideoPlayer getPlayer() {
        return getOrCreatePlayer(true);
    }

    public static VideoPlayer getOrCreatePlayer(boolean create) {
        if (player == null) {
            if (parametersSet) {
                synchronized (lock) {
                    // Checking again under the lock keeps two threads from both building a player;
                    // with create false, the method returns null instead.
                    if (player == null && create) {
                        createPlayerInstancePrivate(playerType, false);
                    }
                }
            } else {
                throw new IllegalArgumentException("Player parameters are not set.");
            }
        }
        return player;
    }

    private static void notifyListeners() {
        for (PlayerCallback listener : listeners) {
            listener.onPlayerCreated();
        }
    }

    /**
     * Leaves listeners null, so addListener throws until reset runs, and getPlayer throws until
     * initialize runs.
     */
    public static void clearReferences() {
        releasePlayer();
        parametersSet = false;

        if (listeners != null) {
            listeners.clear();
            listeners = null;
        }

        if (activityRef != null) {
            activityRef.clear();
            activityRef = null;
        }

        if (containerRef != null) {
            containerRef.clear();
            containerRef = null;
        }

        if (ambientRef != null) {
            ambientRef.clear();
            ambientRef = null;
        }
    }

    /**
     * Storing a key and value does not rebuild the current player; a null argument is ignored, and
     * the result is always true.
     */
    public static boolean setConfig(final String key, final String value) {
        if (key != null && value != null) {
            if (!key.equals(configKey) || !value.equals(configValue)) {
                configValue = value;
                configKey = key;
            }
        }

        return true;
    }

    public static void setPlayerRunnable(Runnable r) {
        // A player must already exist, since this calls runWhenReady on it directly.
        player.runWhenReady(r);
    }
}
