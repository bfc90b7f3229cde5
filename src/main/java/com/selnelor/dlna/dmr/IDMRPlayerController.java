/*
 * Defines the Binder contract for driving a running DMR player from another process. The Stub
 * receives transactions and dispatches each one to the abstract method an implementation
 * overrides, while the Proxy packs the same calls into parcels and sends them to a remote binder
 * through one shared helper. asInterface chooses between the two: a binder in the same process is
 * used as is, and any other is wrapped in a Proxy. Both sides must agree on the descriptor, the
 * transaction numbers and the order of values in each parcel; changing one side alone corrupts the
 * reads.
 */
package com.selnelor.dlna.dmr;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the running DMR player: the DMC's play, pause, stop, seek, volume and mute
 * requests, and its position, duration and volume.
 */
public interface IDMRPlayerController extends IInterface
{
    /**
     * Server side: an implementation extends this, overrides the abstract methods and hands the
     * Stub out as its binder.
     */
    public static abstract class Stub extends Binder implements IDMRPlayerController
    {
        private static final String DESCRIPTOR = "com.selnelor.dlna.dmr.IDMRPlayerController";
        /**
         * The wire protocol, shared by Stub and Proxy.
         */
        static final int TRANSACTION_dmcPlayAction = 1;
        static final int TRANSACTION_dmcPauseAction = 2;
        static final int TRANSACTION_dmcStopAction = 3;
        static final int TRANSACTION_dmcSeekAction = 4;
        static final int TRANSACTION_dmcSetVol = 5;
        static final int TRANSACTION_dmcSetMute = 6;
        static final int TRANSACTION_getCurrentPosition = 7;
        static final int TRANSACTION_getDuration = 8;
        static final int TRANSACTION_getVolume = 9;

        public Stub()
        {
            // Registers this object under the descriptor, so asInterface called in the same
            // process finds it through queryLocalInterface and skips the Proxy.
            attachInterface(this, DESCRIPTOR);
        }

        public static IDMRPlayerController asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // The instanceof check rejects some other object attached under the same descriptor;
            // that case falls through to a Proxy.
            if ((iin != null) && ((iin instanceof IDMRPlayerController))) {
                return (IDMRPlayerController) iin;
            }
            return new Proxy(obj);
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Each case reads arguments in the order its Proxy method writes them; booleans travel as
         * int 1 or 0.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
            // This descriptor query is sent by the framework itself and carries no interface
            // token, so none is enforced.
            case INTERFACE_TRANSACTION:
                reply.writeString(DESCRIPTOR);
                return true;
            case TRANSACTION_dmcPlayAction:
                // Throws SecurityException when the leading token is not this descriptor, which
                // every Proxy method writes first.
                data.enforceInterface(DESCRIPTOR);
                dmcPlayAction(data.readString());
                reply.writeNoException();
                return true;
            case TRANSACTION_dmcPauseAction:
                data.enforceInterface(DESCRIPTOR);
                dmcPauseAction();
                reply.writeNoException();
                return true;
            case TRANSACTION_dmcStopAction:
                data.enforceInterface(DESCRIPTOR);
                dmcStopAction();
                reply.writeNoException();
                return true;
            case TRANSACTION_dmcSeekAction:
                data.enforceInterface(DESCRIPTOR);
                // Java evaluates arguments left to right, which is what makes these four reads
                // line up with the writes.
                dmcSeekAction(data.readInt(), data.readInt(), data.readString(), data.readString());
                reply.writeNoException();
                return true;
            case TRANSACTION_dmcSetVol:
                data.enforceInterface(DESCRIPTOR);
                dmcSetVol(data.readInt());
                reply.writeNoException();
                return true;
            case TRANSACTION_dmcSetMute:
                data.enforceInterface(DESCRIPTOR);
                // Any non-zero int reads as true, not only the 1 that Proxy writes.
                dmcSetMute(data.readInt() != 0);
                reply.writeNoException();
                return true;
            case TRANSACTION_getCurrentPosition:
                data.enforceInterface(DESCRIPTOR);
                int _result = getCurrentPosition();
                // The no-exception header must come before the result, because Proxy reads that
                // header first and the int after it.
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            case TRANSACTION_getDuration:
                data.enforceInterface(DESCRIPTOR);
                int _duration = getDuration();
                reply.writeNoException();
                reply.writeInt(_duration);
                return true;
            case TRANSACTION_getVolume:
                data.enforceInterface(DESCRIPTOR);
                int _volume = getVolume();
                reply.writeNoException();
                reply.writeInt(_volume);
                return true;
            }
            // Codes not listed here go to Binder's own handling.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Client side: each method writes the token and its arguments into a new parcel and hands
         * it to call, which then owns the parcel.
         */
        private static class Proxy implements IDMRPlayerController {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            public void dmcPlayAction(String path) throws RemoteException {
                Parcel _data = Parcel.obtain();
                _data.writeInterfaceToken(DESCRIPTOR);
                _data.writeString(path);
                // The int that call returns is dropped, since this transaction answers nothing.
                call(Stub.TRANSACTION_dmcPlayAction, _data);
            }

            public void dmcPauseAction() throws RemoteException {
                Parcel _data = Parcel.obtain();
                _data.writeInterfaceToken(DESCRIPTOR);
                call(Stub.TRANSACTION_dmcPauseAction, _data);
            }

            public void dmcStopAction() throws RemoteException {
                Parcel _data = Parcel.obtain();
                _data.writeInterfaceToken(DESCRIPTOR);
                call(Stub.TRANSACTION_dmcStopAction, _data);
            }

            public void dmcSeekAction(int mode, int type, String target, String path) throws RemoteException {
                Parcel _data = Parcel.obtain();
                _data.writeInterfaceToken(DESCRIPTOR);
                // This order must match the reads in onTransact's seek case; swapping two writes
                // swaps the values on the other side.
                _data.writeInt(mode);
                _data.writeInt(type);
                _data.writeString(target);
                _data.writeString(path);
                call(Stub.TRANSACTION_dmcSeekAction, _data);
            }

            public void dmcSetVol(int volume) throws RemoteException {
                Parcel _data = Parcel.obtain();
                _data.writeInterfaceToken(DESCRIPTOR);
                _data.writeInt(volume);
                call(Stub.TRANSACTION_dmcSetVol, _data);
            }

            public void dmcSetMute(boolean mute) throws RemoteException {
                Parcel _data = Parcel.obtain();
                _data.writeInterfaceToken(DESCRIPTOR);
                _data.writeInt(mute?1:0);
                call(Stub.TRANSACTION_dmcSetMute, _data);
            }

            public int getCurrentPosition() throws RemoteException {
                Parcel _data = Parcel.obtain();
                _data.writeInterfaceToken(DESCRIPTOR);
                // The reply carries the header and then the position, so call's readInt yields the
                // value.
                return call(Stub.TRANSACTION_getCurrentPosition, _data);
            }

            public int getDuration() throws RemoteException {
                Parcel _data = Parcel.obtain();
                _data.writeInterfaceToken(DESCRIPTOR);
                return call(Stub.TRANSACTION_getDuration, _data);
            }

            public int getVolume() throws RemoteException {
                Parcel _data = Parcel.obtain();
                _data.writeInterfaceToken(DESCRIPTOR);
                return call(Stub.TRANSACTION_getVolume, _data);
            }

            /**
             * Blocks on transact (flags 0) and recycles both parcels. Returns the int the reply
             * carries, or 0 for a call that answers none.
             */
            private int call(int code, Parcel _data) throws RemoteException {
                Parcel _reply = Parcel.obtain();
                try {
                    // If the binder's process has died, transact throws DeadObjectException, a
                    // RemoteException that reaches the caller.
                    this.mRemote.transact(code, _data, _reply, 0);
                    // Rethrows an exception that the other side wrote in place of the no-exception
                    // header; the return below is then never reached.
                    _reply.readException();
                    // readException has already consumed the header, so a getter's reply still
                    // holds 4 bytes: getVolume answering 15 returns 15, while a void call's reply
                    // has nothing left.
                    return _reply.dataAvail() > 0 ? _reply.readInt() : 0;
                } finally {
                    // Because call recycles _data, no caller may use that parcel after call
                    // returns.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    public abstract void dmcPlayAction(String path)
            throws RemoteException;

    public abstract void dmcPauseAction()
            throws RemoteException;

    public abstract void dmcStopAction()
            throws RemoteException;

    public abstract void dmcSeekAction(int mode, int type, String target, String path)
            throws RemoteException;

    public abstract void dmcSetVol(int volume)
            throws RemoteException;

    public abstract void dmcSetMute(boolean mute)
            throws RemoteException;

    public abstract int getCurrentPosition()
            throws RemoteException;

    public abstract int getDuration()
            throws RemoteException;

    public abstract int getVolume()
            throws RemoteException;
}
