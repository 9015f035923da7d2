/*
 * Defines a Binder interface for account notifications. IAccountLogin's Stub builds it from a
 * binder received in setSwitcher, so the login service can call back into the client. Proxy writes
 * the token, a null flag and the AccountInfo, then makes a blocking transact. Stub.onTransact
 * reads the same layout back and dispatches by code.
 */
package com.syrevan.com.zenvovik;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IAccountSwitcher extends IInterface {
    void onAccountAdded(final AccountInfo accountInfo) throws RemoteException;

    void onAccountSwitched(final AccountInfo accountInfo) throws RemoteException;

    /**
     * Implemented by whoever receives the notifications, and handed to IAccountLogin.setSwitcher.
     */
    abstract class Stub extends Binder implements IAccountSwitcher {

        public Stub() {
            // Attaching the descriptor lets IAccountLogin's Stub use a local switcher directly
            // instead of through a Proxy.
            this.attachInterface(this, "com.syrevan.com.zenvovik.IAccountSwitcher");
        }

        @Override
        public boolean onTransact(final int code, final Parcel data, final Parcel reply, final int flags) throws RemoteException {
            switch (code) {
                default:
                    return super.onTransact(code, data, reply, flags);
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.syrevan.com.zenvovik.IAccountSwitcher");
                    return true;
                case 1:
                    data.enforceInterface("com.syrevan.com.zenvovik.IAccountSwitcher");
                    AccountInfo accountInfo;
                    // Reads the flag the Proxy writes: nonzero means an AccountInfo follows, and 0
                    // delivers null to the method.
                    if (data.readInt() != 0) {
                        accountInfo = AccountInfo.CREATOR.createFromParcel(data);
                    } else {
                        accountInfo = null;
                    }
                    this.onAccountSwitched(accountInfo);
                    reply.writeNoException();
                    return true;
                case 2:
                    data.enforceInterface("com.syrevan.com.zenvovik.IAccountSwitcher");
                    AccountInfo addedAccountInfo;
                    if (data.readInt() != 0) {
                        addedAccountInfo = AccountInfo.CREATOR.createFromParcel(data);
                    } else {
                        addedAccountInfo = null;
                    }
                    this.onAccountAdded(addedAccountInfo);
                    reply.writeNoException();
                    return true;
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Package-private so IAccountLogin's Stub can wrap a remote switcher binder with it.
         */
        static final class Proxy implements IAccountSwitcher {
            private IBinder remote;

            Proxy(final IBinder remote) {
                this.remote = remote;
            }

            @Override
            public final IBinder asBinder() {
                return this.remote;
            }

            @Override
            public final void onAccountSwitched(final AccountInfo accountInfo) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.syrevan.com.zenvovik.IAccountSwitcher");
                    // A leading int 1 or 0 tells the Stub whether to read an AccountInfo or pass
                    // null.
                    if (accountInfo != null) {
                        data.writeInt(1);
                        accountInfo.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Blocks until the receiving side has handled the notification, and any
                    // exception it recorded is rethrown by readException.
                    this.remote.transact(1, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final void onAccountAdded(final AccountInfo accountInfo) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.syrevan.com.zenvovik.IAccountSwitcher");
                    if (accountInfo != null) {
                        data.writeInt(1);
                        accountInfo.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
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
