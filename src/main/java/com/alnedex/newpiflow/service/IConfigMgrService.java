/*
 * A caller turns an IBinder into this interface with Stub.asInterface. Inside the service's own
 * process it gets the Stub itself and calls setHost directly; elsewhere it gets a Proxy that packs
 * the arguments into a Parcel and sends them through transact. On the service side onTransact
 * unpacks them and calls the setHost that a Stub subclass implements. Proxy and onTransact must
 * agree on the descriptor, the transaction code and the argument order: string, then long.
 */
package com.alnedex.newpiflow.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * What aidl makes of: interface IConfigMgrService { void setHost(String configs, long timeStamp); }
 */
public interface IConfigMgrService extends IInterface {

    public static abstract class Stub extends Binder implements IConfigMgrService {
        private static final String DESCRIPTOR = "com.alnedex.newpiflow.service.IConfigMgrService";

        static final int TRANSACTION_setHost = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface finds it within
            // its own process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * The service itself in its own process, a Proxy to it from another; null for null.
         */
        public static IConfigMgrService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IConfigMgrService) {
                return (IConfigMgrService) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
            case INTERFACE_TRANSACTION:
                reply.writeString(DESCRIPTOR);
                return true;
            case TRANSACTION_setHost:
                // Throws when the caller did not write this descriptor first, as the Proxy does.
                data.enforceInterface(DESCRIPTOR);
                String configs = data.readString();
                long timeStamp = data.readLong();
                this.setHost(configs, timeStamp);
                // Pairs with readException in the Proxy, which rethrows any exception the remote
                // side wrote in its place.
                reply.writeNoException();
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IConfigMgrService {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void setHost(String configs, long timeStamp) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(configs);
                    data.writeLong(timeStamp);
                    // Flags 0 makes the call synchronous: it returns only once the service has
                    // answered.
                    mRemote.transact(Stub.TRANSACTION_setHost, data, reply, 0);
                    reply.readException();
                } finally {
                    // Parcels come from a pool, so both are returned in every case.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    void setHost(String configs, long timeStamp) throws RemoteException;
}
