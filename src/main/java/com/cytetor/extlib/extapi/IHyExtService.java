/*
 * Defines a Binder service interface with six calls: string-keyed parameter set and get, two
 * command calls that return a string or an int, a system-property setter, and registration of an
 * IHyExtEventListener callback. A client turns the service's IBinder into an IHyExtService with
 * Stub.asInterface. Across processes, each Proxy method writes the interface token and its
 * arguments, makes a blocking transact with its fixed code, and reads back either an exception or
 * the result. On the service side, Stub.onTransact dispatches on the same code, checks the token,
 * reads the arguments in the written order, calls the subclass implementation and writes the
 * result. Booleans travel as ints: 1 for true, 0 for false.
 */
package com.cytetor.extlib.extapi;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IHyExtService extends IInterface
{
    public static abstract class Stub extends Binder implements IHyExtService
    {
        private static final String DESCRIPTOR = "com.cytetor.extlib.extapi.IHyExtService";
        /**
         * These codes run from 1 to 6, with setParam as 1 and setSystemProperty as 6. Client and
         * service must agree on every value, or a call would run the wrong method or misread its
         * arguments.
         */
        static final int TRANSACTION_HyExtCallInt = 4;
        static final int TRANSACTION_HyExtCallStr = 3;
        static final int TRANSACTION_getParam = 2;
        static final int TRANSACTION_setHyExtEventListener=5;
        static final int TRANSACTION_setParam = 1;
        static final int TRANSACTION_setSystemProperty = 6;

        public Stub()
        {
            attachInterface(this, "com.cytetor.extlib.extapi.IHyExtService");
        }

        public static IHyExtService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A service living in the caller's own process is returned directly, so no Parcel is
            // used. A remote one is wrapped in a Proxy.
            IInterface iin = obj.queryLocalInterface("com.cytetor.extlib.extapi.IHyExtService");
            if ((iin != null) && ((iin instanceof IHyExtService))) {
                return (IHyExtService) iin;
            }
            return new Proxy(obj);
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
            // This answers the framework's descriptor query, which lets a remote holder learn
            // which interface the binder implements.
            case INTERFACE_TRANSACTION:
                reply.writeString("com.cytetor.extlib.extapi.IHyExtService");
                return true;
            case TRANSACTION_setParam:
                data.enforceInterface("com.cytetor.extlib.extapi.IHyExtService");
                // The key is read first and the value second, as the Proxy's setParam writes them.
                boolean _result = setParam(data.readString(), data.readString());
                reply.writeNoException();
                // The boolean is sent as an int; the Proxy turns any nonzero value back into true.
                reply.writeInt(_result?1:0);
                return true;
            case TRANSACTION_getParam:
                data.enforceInterface("com.cytetor.extlib.extapi.IHyExtService");
                String _param = getParam(data.readString());
                reply.writeNoException();
                reply.writeString(_param);
                return true;
            case TRANSACTION_HyExtCallStr:
                data.enforceInterface("com.cytetor.extlib.extapi.IHyExtService");
                String _strResult = HyExtCallStr(data.readString(), data.readString());
                reply.writeNoException();
                reply.writeString(_strResult);
                return true;
            case TRANSACTION_HyExtCallInt:
                data.enforceInterface("com.cytetor.extlib.extapi.IHyExtService");
                int _intResult = HyExtCallInt(data.readString(), data.readString());
                reply.writeNoException();
                reply.writeInt(_intResult);
                return true;
            case TRANSACTION_setHyExtEventListener:
                data.enforceInterface("com.cytetor.extlib.extapi.IHyExtService");
                // The listener arrives as a binder. asInterface gives the listener object itself
                // when it lives in this process, a Proxy when it is remote, and null when the
                // client sent null, so implementations can receive null here.
                boolean _listenerSet = setHyExtEventListener(IHyExtEventListener.Stub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                reply.writeInt(_listenerSet?1:0);
                return true;
            case TRANSACTION_setSystemProperty:
                data.enforceInterface("com.cytetor.extlib.extapi.IHyExtService");
                boolean _propertySet = setSystemProperty(data.readString(), data.readString()); 
                reply.writeNoException();
                reply.writeInt(_propertySet?1:0);
                return true;
            }

            // Codes not matched above fall back to Binder.onTransact, which handles the
            // framework's own transaction codes.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IHyExtService {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return "com.cytetor.extlib.extapi.IHyExtService";
            }

            public boolean setParam(String pszkey, String pszVal) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.cytetor.extlib.extapi.IHyExtService");
                    _data.writeString(pszkey);
                    _data.writeString(pszVal);
                    this.mRemote.transact(Stub.TRANSACTION_setParam, _data, _reply, 0);
                    // readException throws if the service reported an exception. Otherwise the
                    // reply holds the int written by onTransact, for example 1 for true.
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    // Recycling in finally returns both parcels to the pool even when transact
                    // throws a RemoteException.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public String getParam(String pszKey) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.cytetor.extlib.extapi.IHyExtService");
                    _data.writeString(pszKey);
                    this.mRemote.transact(Stub.TRANSACTION_getParam, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public String HyExtCallStr(String pszKey, String pszCmd) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.cytetor.extlib.extapi.IHyExtService");
                    _data.writeString(pszKey);
                    _data.writeString(pszCmd);
                    this.mRemote.transact(Stub.TRANSACTION_HyExtCallStr, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public int HyExtCallInt(String pszKey, String pszCmd) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.cytetor.extlib.extapi.IHyExtService");
                    _data.writeString(pszKey);
                    _data.writeString(pszCmd);
                    this.mRemote.transact(Stub.TRANSACTION_HyExtCallInt, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public boolean setHyExtEventListener(IHyExtEventListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.cytetor.extlib.extapi.IHyExtService");
                    // A null listener is sent as a null binder, which the service side receives as
                    // a null IHyExtEventListener.
                    _data.writeStrongBinder(listener != null?listener.asBinder():null);
                    this.mRemote.transact(Stub.TRANSACTION_setHyExtEventListener, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
            
            /**
             * This has the same wire layout as setParam, key then value with an int reply, but
             * uses transaction code 6.
             */
            public boolean setSystemProperty(String pszkey, String pszVal)  throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.cytetor.extlib.extapi.IHyExtService");
                    _data.writeString(pszkey);
                    _data.writeString(pszVal);
                    this.mRemote.transact(Stub.TRANSACTION_setSystemProperty, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    /**
     * A Stub subclass implements these methods in the service process; each Proxy implements them
     * by forwarding over the binder.
     */
    public abstract String HyExtCallStr(String pszKey, String pszCmd)
            throws RemoteException;

    public abstract int HyExtCallInt(String pszKey, String pszCmd)
            throws RemoteException;

    public abstract boolean setParam(String pszKey, String pszVal)
            throws RemoteException;

    public abstract String getParam(String pszKey)
            throws RemoteException;

    public abstract boolean setHyExtEventListener(IHyExtEventListener listener)
            throws RemoteException;
    public abstract boolean setSystemProperty(String pszkey, String pszVal)
            throws RemoteException;
}
