/*
 * Defines a Binder callback for logout results, registered through
 * IAccountLogin.setLogoutCallback. The service calls onLogout when logout succeeds, or
 * onLogoutError with an int code and a message. Proxy sends these under codes 1 and 2 with
 * blocking transacts. Stub.onTransact checks the token, calls the matching method and writes the
 * no-exception marker.
 */
package com.syrevan.com.zenvovik;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ILogoutCallback extends IInterface {
    void onLogout() throws RemoteException;

    void onLogoutError(final int code, final String msg) throws RemoteException;

    abstract class Stub extends Binder implements ILogoutCallback {
        @Override
        public boolean onTransact(final int code, final Parcel data, final Parcel reply, final int flags) throws RemoteException {
            switch (code) {
                default:
                    return super.onTransact(code, data, reply, flags);
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.syrevan.com.zenvovik.ILogoutCallback");
                    return true;
                case 1:
                    data.enforceInterface("com.syrevan.com.zenvovik.ILogoutCallback");
                    this.onLogout();
                    reply.writeNoException();
                    return true;
                case 2:
                    data.enforceInterface("com.syrevan.com.zenvovik.ILogoutCallback");
                    // Argument order must match Proxy.onLogoutError, which writes the code before
                    // the message.
                    this.onLogoutError(data.readInt(), data.readString());
                    reply.writeNoException();
                    return true;
            }
        }

        /**
         * Used by IAccountLogin's Stub to wrap a logout callback binder that comes from another
         * process.
         */
        static final class Proxy implements ILogoutCallback {
            private IBinder remote;

            Proxy(final IBinder remote) {
                this.remote = remote;
            }

            @Override
            public final IBinder asBinder() {
                return this.remote;
            }

            @Override
            public final void onLogout() throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.syrevan.com.zenvovik.ILogoutCallback");
                    // Sends only the token and blocks until the client's onLogout returns.
                    this.remote.transact(1, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final void onLogoutError(final int code, final String msg) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.syrevan.com.zenvovik.ILogoutCallback");
                    data.writeInt(code);
                    data.writeString(msg);
                    // Blocks until the client's onLogoutError returns, and any exception it
                    // recorded is rethrown by readException.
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
