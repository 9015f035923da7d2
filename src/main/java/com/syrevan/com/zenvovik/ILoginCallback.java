/*
 * Defines a Binder callback that receives the outcome of IAccountLogin.login. The service calls
 * onLoginSuccess with an AccountInfo, or onLoginError with an int code and a message. Proxy
 * marshals these under codes 1 and 2 and waits for the reply, even though login itself was sent
 * one-way. Stub.onTransact reads the same layout and dispatches.
 */
package com.syrevan.com.zenvovik;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public interface ILoginCallback extends android.os.IInterface {
    void onLoginError(final int code, final String msg) throws RemoteException;

    void onLoginSuccess(final AccountInfo accountInfo) throws RemoteException;

    /**
     * Implemented by the caller of login and sent to the service as a binder.
     */
    abstract class Stub extends Binder implements ILoginCallback {

        public Stub() {
        }

        @Override
        public boolean onTransact(final int code, final Parcel data, final Parcel reply, final int flags) throws RemoteException {
            switch (code) {
                default:
                    return super.onTransact(code, data, reply, flags);
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.syrevan.com.zenvovik.ILoginCallback");
                    return true;
                case 1:
                    data.enforceInterface("com.syrevan.com.zenvovik.ILoginCallback");
                    AccountInfo accountInfo;
                    // A flag of 0 means the Proxy sent a null account, so onLoginSuccess can
                    // receive null.
                    if (data.readInt() != 0) {
                        accountInfo = AccountInfo.CREATOR.createFromParcel(data);
                    } else {
                        accountInfo = null;
                    }
                    this.onLoginSuccess(accountInfo);
                    reply.writeNoException();
                    return true;
                case 2:
                    data.enforceInterface("com.syrevan.com.zenvovik.ILoginCallback");
                    // Reads the int before the string, matching the write order in
                    // Proxy.onLoginError.
                    this.onLoginError(data.readInt(), data.readString());
                    reply.writeNoException();
                    return true;
            }
        }

        /**
         * Used by IAccountLogin's Stub to wrap a login callback binder that comes from another
         * process.
         */
        static final class Proxy implements ILoginCallback {
            private IBinder remote;

            Proxy(final IBinder remote) {
                this.remote = remote;
            }

            @Override
            public final IBinder asBinder() {
                return this.remote;
            }

            @Override
            public final void onLoginSuccess(final AccountInfo accountInfo) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.syrevan.com.zenvovik.ILoginCallback");
                    // The presence flag must come first, because the Stub reads it before deciding
                    // whether to read an AccountInfo.
                    if (accountInfo != null) {
                        data.writeInt(1);
                        accountInfo.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Flags 0 make the service wait until the client's handler has returned.
                    this.remote.transact(1, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final void onLoginError(final int code, final String msg) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.syrevan.com.zenvovik.ILoginCallback");
                    data.writeInt(code);
                    data.writeString(msg);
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
