/*
 * Defines the Binder contract for a DMR server: callers fetch the controller of the running player
 * and ask the server to send normal or sticky broadcasts on their behalf. The Stub unpacks each
 * transaction into the abstract methods an implementation overrides, and the Proxy packs the same
 * calls for a remote binder. The controller crosses the boundary as a binder and is turned back
 * into an IDMRPlayerController by that interface's asInterface.
 */
package com.selnelor.dlna.dmr;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the "dmr" system service: sends the renderer's broadcasts for it and hands
 * out the controller of the running player.
 */
public interface IDMRServer extends IInterface
{
    public static abstract class Stub extends Binder implements IDMRServer
    {
        private static final String DESCRIPTOR = "com.selnelor.dlna.dmr.IDMRServer";
        /**
         * The wire protocol, shared by Stub and Proxy.
         */
        static final int TRANSACTION_getDMRPlayerController = 1;
        static final int TRANSACTION_sendBroadcast = 2;
        static final int TRANSACTION_sendStickyBroadcast = 3;

        public Stub()
        {
            // Attaching under the descriptor lets asInterface return this object directly within
            // its own process.
            attachInterface(this, DESCRIPTOR);
        }

        public static IDMRServer asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A local binder attached under the descriptor comes back as is; anything else is
            // reached through a Proxy.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if ((iin != null) && ((iin instanceof IDMRServer))) {
                return (IDMRServer) iin;
            }
            return new Proxy(obj);
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * An intent travels as int 1 followed by the intent, or int 0 for null.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
            case INTERFACE_TRANSACTION:
                reply.writeString(DESCRIPTOR);
                return true;
            case TRANSACTION_getDMRPlayerController:
                data.enforceInterface(DESCRIPTOR);
                IDMRPlayerController _result = getDMRPlayerController();
                reply.writeNoException();
                // A null controller goes out as a null binder, which the Proxy reads back as null,
                // and asInterface then returns null.
                reply.writeStrongBinder(_result != null?_result.asBinder():null);
                return true;
            case TRANSACTION_sendBroadcast:
                data.enforceInterface(DESCRIPTOR);
                // Intent.CREATOR rebuilds the intent from the bytes sendIntent wrote with
                // writeToParcel; the flag is read first to keep the parcel position aligned.
                sendBroadcast(data.readInt() != 0 ? Intent.CREATOR.createFromParcel(data) : null);
                reply.writeNoException();
                return true;
            case TRANSACTION_sendStickyBroadcast:
                data.enforceInterface(DESCRIPTOR);
                sendStickyBroadcast(data.readInt() != 0 ? Intent.CREATOR.createFromParcel(data) : null);
                reply.writeNoException();
                return true;
            }
            // Codes not listed here go to Binder's own handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IDMRServer {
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

            public IDMRPlayerController getDMRPlayerController() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_getDMRPlayerController, _data, _reply, 0);
                    _reply.readException();
                    // A controller in this process comes back as the same object; a remote one is
                    // wrapped in IDMRPlayerController's Proxy.
                    return IDMRPlayerController.Stub.asInterface(_reply.readStrongBinder());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void sendBroadcast(Intent intent) throws RemoteException {
                sendIntent(Stub.TRANSACTION_sendBroadcast, intent);
            }

            public void sendStickyBroadcast(Intent intent) throws RemoteException {
                sendIntent(Stub.TRANSACTION_sendStickyBroadcast, intent);
            }

            /**
             * Shared by both broadcast calls, which differ only in the transaction code that picks
             * the Stub's target method.
             */
            private void sendIntent(int code, Intent intent) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (intent != null) {
                        _data.writeInt(1);
                        intent.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Blocks until the remote method returns; the reply holds only the exception
                    // header, which the next line checks.
                    this.mRemote.transact(code, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    // Recycled in finally, so both parcels go back even when transact or
                    // readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    public abstract IDMRPlayerController getDMRPlayerController()
            throws RemoteException;

    public abstract void sendBroadcast(Intent intent)
            throws RemoteException;

    public abstract void sendStickyBroadcast(Intent intent)
            throws RemoteException;
}
