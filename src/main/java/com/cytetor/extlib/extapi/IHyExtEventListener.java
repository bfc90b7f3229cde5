/*
 * Defines a Binder callback contract with a single call that carries an int and a string and
 * returns an int, in the usual AIDL stub/proxy shape. A caller in another process gets a Proxy
 * from Stub.asInterface. The Proxy's onHyExtEvent writes the interface token and both arguments
 * into a Parcel and sends transaction 1. In the implementing process, Stub.onTransact checks the
 * token, reads the fields back in the same order, calls the subclass's onHyExtEvent and writes its
 * int reply. The field order and transaction codes must match on both sides.
 */
package com.cytetor.extlib.extapi;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IHyExtEventListener extends IInterface
{
    public static abstract class Stub extends Binder implements IHyExtEventListener {
        /**
         * The string literals used throughout this file repeat this value, so all of them must
         * change together with it.
         */
        private static final String DESCRIPTOR = "com.cytetor.extlib.extapi.IHyExtEventListener";
        /**
         * This value equals IBinder.FIRST_CALL_TRANSACTION, and both Proxy and onTransact key on
         * it.
         */
        static final int TRANSACTION_onHyExtEvent = 1;

        public Stub() {
            attachInterface(this, "com.cytetor.extlib.extapi.IHyExtEventListener");
        }

        public static IHyExtEventListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }

            // In the same process, queryLocalInterface returns the Stub itself, so calls skip
            // marshalling. Otherwise the raw binder is wrapped in a Proxy.
            IInterface iin = obj.queryLocalInterface("com.cytetor.extlib.extapi.IHyExtEventListener");
            if ((iin != null) && ((iin instanceof IHyExtEventListener))) {
                return (IHyExtEventListener) iin;
            }
            return new Proxy(obj);
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
            case INTERFACE_TRANSACTION:
                reply.writeString("com.cytetor.extlib.extapi.IHyExtEventListener");
                return true;
            case TRANSACTION_onHyExtEvent:
                data.enforceInterface("com.cytetor.extlib.extapi.IHyExtEventListener");
                // The int is read before the string, matching the order the Proxy writes them.
                // Swapping the two reads would misread the stream.
                int _result = onHyExtEvent(data.readInt(), data.readString());
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }

            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IHyExtEventListener {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return "com.cytetor.extlib.extapi.IHyExtEventListener";
            }

            public int onHyExtEvent(int nEvtId, String pszEvtInfo) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.cytetor.extlib.extapi.IHyExtEventListener");
                    _data.writeInt(nEvtId);
                    _data.writeString(pszEvtInfo);
                    // Flags 0 makes this a blocking call that waits for the reply.
                    this.mRemote.transact(Stub.TRANSACTION_onHyExtEvent, _data, _reply, 0);
                    // If the implementation side reported an exception instead of calling
                    // writeNoException, it is rethrown here before the int is read.
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    public abstract int onHyExtEvent(int nEvtId, String pszEvtInfo)
            throws RemoteException;
}
