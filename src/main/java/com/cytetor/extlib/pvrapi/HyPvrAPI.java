/*
 * Java front for the native methods in the "hyext" library: each public HYPVR method passes its
 * arguments to a private native counterpart and returns that result unchanged. The static block
 * loads the library and runs native_init before any instance exists. The constructor picks a
 * looper for EventHandler, then hands native_setup a weak reference to itself so that events come
 * back through postEventFromNative without keeping the object alive. Those events are read on the
 * chosen looper's thread and ignored once mNativeContext is 0.
 */
package com.cytetor.extlib.pvrapi;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.cytetor.extlib.utils.Version;

import java.lang.ref.WeakReference;

public class HyPvrAPI {
    private final static String TAG = "HyExtlib_HyPvrAPI_" + Version.VERSION;

    private long mNativeContext; // accessed by native methods
    /**
     * Stays null when neither the calling thread nor the main thread has a looper, and then events
     * from the native side are dropped.
     */
    private EventHandler mEventHandler;
    /**
     * Holds the holder last given to HYPVRPlaybackSetDisplay; only its Surface is passed to the
     * native side.
     */
    private SurfaceHolder mSurfaceHolder;
    private long mNativeSurfaceTexture; // accessed by native methods

    private class EventHandler extends Handler {
        private HyPvrAPI mHyPvrAPI;

        public EventHandler(HyPvrAPI mp, Looper looper) {
            super(looper);
            mHyPvrAPI = mp;
        }

        @Override
        public void handleMessage(Message msg) {
            // 0 means there is no native context, so a queued message is dropped.
            if (mHyPvrAPI.mNativeContext == 0) {
                // native side is not set up or already released
                return;
            }
            if (msg.obj != null && msg.obj instanceof Parcel) {
                Parcel parcel = (Parcel) msg.obj;
                // Rewinds the parcel so reading starts at its first int.
                parcel.setDataPosition(0);
                // the message type is read, but no type is handled
                parcel.readInt();
            }
        }
    }

    static {
        // Runs once when the class is initialised, so every native method is linked before the
        // first constructor call.
        loadLibrary("hyext");
        native_init();
    }

    private static void loadLibrary(String libName) {
        // not caught: the natives cannot link without the library, so its own error is passed on
        System.loadLibrary(libName);
    }

    private static native final void native_init();

    private native final void native_setup(Object pvrapi_this);

    /**
     * Event handling is set up before native_setup, so events from the native side have a handler
     * from the start.
     */
    public HyPvrAPI() {
        
        Looper looper;
        // The calling thread's looper is preferred; the main looper is the fallback.
        if ((looper = Looper.myLooper()) != null) {  
            mEventHandler = new EventHandler(this, looper);
        } else if ((looper = Looper.getMainLooper()) != null) {
            mEventHandler = new EventHandler(this, looper);
        } else {
            mEventHandler = null;
        }
        // A weak reference lets the object be collected even while the native side keeps this
        // handle.
        native_setup(new WeakReference<HyPvrAPI>(this));
    }

    private native final void native_release();

    /**
     * Calls native_release, which handles the native side; the Java fields are left untouched.
     */
    public void release() {
        native_release();
    }

    /**
     * Takes the weak reference given to native_setup and returns quietly if the object has been
     * collected or has no handler. Otherwise it posts what and obj as a Message to that handler's
     * looper.
     */
    private static void postEventFromNative(Object pvrapi_ref, int what,
            Object obj) {
        HyPvrAPI mp = (HyPvrAPI) ((WeakReference) pvrapi_ref).get();
        if (mp == null) {
            return;
        }
        if (mp.mEventHandler != null) {
            Message m = mp.mEventHandler.obtainMessage(what, obj);
            mp.mEventHandler.sendMessage(m);
        }
    }

    /**
     * A null holder passes a null Surface down; otherwise the holder's current Surface is used.
     */
    public void HYPVRPlaybackSetDisplay(final SurfaceHolder sh) {
        mSurfaceHolder = sh;
        Surface surface;
        if (sh != null) {
            surface = sh.getSurface();
        } else {
            surface = null;
        }
        CytetorPVRPlaybackSetDisplay(surface);
    }

    /**
     * Status codes come straight from the native call; their meaning is set on the native side.
     */
    public int HYPVRInit() {
        return CytetorPVRInit();
    }

    public void HYPVRDestroy() {
        CytetorPVRDestroy();
    }

    public int HYPVRPlaybackInit() {
        return CytetorPVRPlaybackInit();
    }

    public void HYPVRPlaybackDestroy() {
        CytetorPVRPlaybackDestroy();
    }
    
    /**
     * name selects the recording to play.
     */
    public int HYPVRPlaybackStart(String name) {
        return CytetorPVRPlaybackStart(name);
    }

    public int HYPVRPlaybackPause() {
        return CytetorPVRPlaybackPause();
    }

    public int HYPVRPlaybackResume() {
        return CytetorPVRPlaybackResume();
    }

    public int HYPVRPlaybackStop() {
        return CytetorPVRPlaybackStop();
    }

    public int HYPVRPlaybackGetStatus() {
        return CytetorPVRPlaybackGetStatus();
    }

    public long HYPVRPlaybackGetCurrentTime() {
        return CytetorPVRPlaybackGetCurrentTime();
    }

    public long HYPVRPlaybackGetTotaltime() {
        return CytetorPVRPlaybackGetTotaltime();
    }

    /**
     * speed goes unchanged to the native call; HYPVRPlaybackGetSpeed reads back the current value.
     */
    public int HYPVRPlaybackFastForward(int speed) {
        return CytetorPVRPlaybackFastForward(speed);
    }

    public int HYPVRPlaybackRewind(int speed) {
        return CytetorPVRPlaybackRewind(speed);
    }

    /**
     * second is passed to the native seek as an int count of seconds.
     */
    public int HYPVRPlaybackSeekTo(int second) {
        return CytetorPVRPlaybackSeekTo(second);
    }

    public int HYPVRPlaybackGetSpeed() {
        return CytetorPVRPlaybackGetSpeed();
    }

    /**
     * Passes address, port and name to CytetorPVRRecordStart and returns its int result.
     */
    public int HYPVRRecordStartMulitcast(String addr, int port, String name) {
        return CytetorPVRRecordStart(addr, port, name);
    }

    /**
     * Handle is passed unchanged to CytetorPVRRecordStop.
     */
    public int HYPVRRecordStop(int Handle) {
        return CytetorPVRRecordStop(Handle);
    }

    /**
     * The file methods below address recordings by an int index; this one maps a name to that
     * index.
     */
    public int HYPVRFileGetIndexByName(String name) {
        return CytetorPVRFileGetIndexByName(name);
    }

    public int HYPVRFileGetNum() {
        return CytetorPVRFileGetNum();
    }

    public String HYPVRFileGetFileNameByIndex(int index) {
        return CytetorPVRFileGetFileNameByIndex(index);
    }

    public String HYPVRFileGetCreateDateByIndex(int index) {
        return CytetorPVRFileGetCreateDateByIndex(index);
    }

    public String HYPVRFileGetCreateTimeByIndex(int index) {
        return CytetorPVRFileGetCreateTimeByIndex(index);
    }

    public String HYPVRFileGetDurationByIndex(int index) {
        return CytetorPVRFileGetDurationByIndex(index);
    }

    public int HYPVRFileGetFileSizeByIndex(int index) {
        return CytetorPVRFileGetFileSizeByIndex(index);
    }

    public int HYPVRFileDelFileByIndex(int index) {
        return CytetorPVRFileDelFileByIndex(index);
    }

    public int HYPVRFileRenameByIndex(int index, String new_name) {
        return CytetorPVRFileRenameByIndex(index, new_name);
    }

    /**
     * Same as HYPVRFileDelFileByIndex, but also passes inform to the native call.
     */
    public int HYPVRFileDelFileByIndexSync(int index, int inform) {
        return CytetorPVRFileDelFileByIndexSync(index, inform);
    }

    /**
     * Native counterparts of the public methods, each called only by its HYPVR wrapper in this
     * class.
     */
    private native void CytetorPVRPlaybackSetDisplay(Surface surface);

    private native int CytetorPVRInit();

    private native void CytetorPVRDestroy();

    private native int CytetorPVRPlaybackInit();

    private native void CytetorPVRPlaybackDestroy();

    private native int CytetorPVRPlaybackStart(String name);

    private native int CytetorPVRPlaybackPause();

    private native int CytetorPVRPlaybackResume();

    private native int CytetorPVRPlaybackStop();

    private native int CytetorPVRPlaybackGetStatus();

    private native long CytetorPVRPlaybackGetCurrentTime();

    private native long CytetorPVRPlaybackGetTotaltime();

    private native int CytetorPVRPlaybackFastForward(int speed);

    private native int CytetorPVRPlaybackRewind(int speed);

    private native int CytetorPVRPlaybackSeekTo(int seconds);

    private native int CytetorPVRPlaybackGetSpeed();

    private native int CytetorPVRRecordStart(String addr, int port, String name);

    private native int CytetorPVRRecordStop(int handle);

    private native int CytetorPVRFileGetIndexByName(String name);

    private native int CytetorPVRFileGetNum();

    private native String CytetorPVRFileGetFileNameByIndex(int index);

    private native String CytetorPVRFileGetCreateDateByIndex(int index);

    private native String CytetorPVRFileGetDurationByIndex(int index);

    private native String CytetorPVRFileGetCreateTimeByIndex(int index);

    private native int CytetorPVRFileGetFileSizeByIndex(int index);

    private native int CytetorPVRFileDelFileByIndex(int index);

    private native int CytetorPVRFileRenameByIndex(int index, String new_name);

    private native int CytetorPVRFileDelFileByIndexSync(int index, int inform);
}
