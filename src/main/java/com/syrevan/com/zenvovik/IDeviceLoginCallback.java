/*
 * Defines a Binder callback for the device-login result, registered through
 * IAccountLogin.setDeviceLoginCallback. The serving side calls onSuccess with a string or
 * onFailure with nothing. Proxy sends these under codes 1 and 2 and waits for the reply.
 * Stub.onTransact checks the token, calls the method and writes the no-exception marker.
 */
package com.syrevan.com.zenvovik;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IDeviceLoginCallback extends IInterface {
    void onFailure() throws RemoteException;

    void onSuccess(final String result) throws RemoteException;

    abstract class Stub extends Binder implements IDeviceLoginCallback {
        public Stub() {
            this.attachInterface(this, "com.syrevan.com.zenvovik.IDeviceLoginCallback");
        }

        @Override
        public boolean onTransact(final int code, final Parcel data, final Parcel reply, final int flags) throws RemoteException {
            switch (code) {
                default:
                    return super.onTransact(code, data, reply, flags);
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.syrevan.com.zenvovik.IDeviceLoginCallback");
                    return true;
                case 1:
                    data.enforceInterface("com.syrevan.com.zenvovik.IDeviceLoginCallback");
                    // readString can return null here, because a null written by the Proxy is sent
                    // as null.
                    this.onSuccess(data.readString());
                    reply.writeNoException();
                    return true;
                case 2:
                    data.enforceInterface("com.syrevan.com.zenvovik.IDeviceLoginCallback");
                    this.onFailure();
                    reply.writeNoException();
                    return true;
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Used by IAccountLogin's Stub to wrap a device-login callback binder that comes from
         * another process.
         */
        static final class Proxy implements IDeviceLoginCallback {
            private IBinder remote;

            Proxy(final IBinder remote) {
                this.remote = remote;
            }

            @Override
            public final IBinder asBinder() {
                return this.remote;
            }

            @Override
            public final void onSuccess(final String result) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.syrevan.com.zenvovik.IDeviceLoginCallback");
                    data.writeString(result);
                    // Blocking call, so the service waits until the client's onSuccess returns.
                    this.remote.transact(1, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final void onFailure() throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.syrevan.com.zenvovik.IDeviceLoginCallback");
                    // Only the token is sent, since onFailure takes no arguments.
                    this.remote.transact(2, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
