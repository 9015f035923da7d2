/*
 * Defines an account-login interface that can be called across processes over Android Binder, with
 * a Stub for the serving side and a Proxy for callers. asInterface gives the Stub itself when the
 * binder is in the same process, and a Proxy otherwise. Each Proxy method writes an interface
 * token and its arguments into a Parcel and sends them under a fixed transaction code.
 * Stub.onTransact reads them back in the same order and calls the matching abstract method.
 * Callbacks passed in travel as binders and are rebuilt the same way on the serving side. login
 * and setLogoutCallback are sent one-way; the other calls wait for a reply.
 */
package com.syrevan.com.zenvovik;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * When the object is a Proxy, every method may throw RemoteException if the binder call fails.
 */
public interface IAccountLogin extends IInterface {
    AccountInfo getAccountInfo() throws RemoteException;

    int getLoginState() throws RemoteException;

    int getLoginType() throws RemoteException;

    /**
     * Through a Proxy this returns without waiting for the service, so the result can only come
     * back through the callback.
     */
    void login(int type, String value, ILoginCallback callback) throws RemoteException;

    void setDeviceLoginCallback(IDeviceLoginCallback deviceLoginCallback) throws RemoteException;

    /**
     * Also one-way through a Proxy, so the caller never learns whether the service accepted the
     * callback.
     */
    void setLogoutCallback(ILogoutCallback logoutCallback) throws RemoteException;

    void setRetryCount(int count) throws RemoteException;

    void setSwitcher(IAccountSwitcher switcher) throws RemoteException;

    /**
     * Serving-side base: a subclass implements the interface methods, and incoming binder calls
     * reach them through onTransact.
     */
    abstract class Stub extends Binder implements IAccountLogin {
        /**
         * A null binder gives null. A binder that has this descriptor attached locally is used
         * directly, with no marshalling. Any other binder is wrapped in a Proxy, so calls go
         * through transact.
         */
        public static IAccountLogin asInterface(final IBinder binder) {
            if (binder == null) {
                return null;
            }
            final IInterface queryLocalInterface = binder.queryLocalInterface("com.syrevan.com.zenvovik.IAccountLogin");
            if (queryLocalInterface != null && queryLocalInterface instanceof IAccountLogin) {
                return (IAccountLogin) queryLocalInterface;
            }
            return new Proxy(binder);
        }

        public Stub() {
            // Registers this object under the descriptor so queryLocalInterface finds it. Without
            // this, callers in the same process would get a Proxy instead of the object itself.
            this.attachInterface(this, "com.syrevan.com.zenvovik.IAccountLogin");
        }

        @Override
        public boolean onTransact(final int code, final Parcel data, final Parcel reply, final int flags) throws RemoteException {
            switch (code) {
                default:
                    // Codes not handled here go to Binder's own handling.
                    return super.onTransact(code, data, reply, flags);
                case INTERFACE_TRANSACTION:
                    // Answers the framework's descriptor query with the same string used for the
                    // token.
                    reply.writeString("com.syrevan.com.zenvovik.IAccountLogin");
                    return true;
                case 1:
                    // Rejects a parcel whose leading token is not this descriptor, before any
                    // argument is read.
                    data.enforceInterface("com.syrevan.com.zenvovik.IAccountLogin");
                    IAccountSwitcher switcher = null;
                    final IBinder switcherBinder = data.readStrongBinder();
                    // A null binder leaves the switcher null, so setSwitcher must accept null. A
                    // binder from this process is used as-is, and a remote one is wrapped in the
                    // switcher's Proxy.
                    if (switcherBinder != null) {
                        final IInterface switcherInterface = switcherBinder.queryLocalInterface("com.syrevan.com.zenvovik.IAccountSwitcher");
                        if (switcherInterface != null && switcherInterface instanceof IAccountSwitcher) {
                            switcher = (IAccountSwitcher) switcherInterface;
                        } else {
                            switcher = new IAccountSwitcher.Stub.Proxy(switcherBinder);
                        }
                    }
                    this.setSwitcher(switcher);
                    // Marks success so that the Proxy's readException passes and the call returns
                    // normally.
                    reply.writeNoException();
                    return true;
                case 3:
                    data.enforceInterface("com.syrevan.com.zenvovik.IAccountLogin");
                    ILogoutCallback callback = null;
                    final IBinder logoutBinder = data.readStrongBinder();
                    if (logoutBinder != null) {
                        final IInterface logoutInterface = logoutBinder.queryLocalInterface("com.syrevan.com.zenvovik.ILogoutCallback");
                        if (logoutInterface != null && logoutInterface instanceof ILogoutCallback) {
                            callback = (ILogoutCallback) logoutInterface;
                        } else {
                            callback = new ILogoutCallback.Stub.Proxy(logoutBinder);
                        }
                    }
                    this.setLogoutCallback(callback);
                    // No reply is written: the Proxy sends this one-way with a null reply parcel.
                    return true;
                case 4:
                    data.enforceInterface("com.syrevan.com.zenvovik.IAccountLogin");
                    final int loginState = this.getLoginState();
                    // The no-exception marker must come before the int, because the Proxy calls
                    // readException before readInt.
                    reply.writeNoException();
                    reply.writeInt(loginState);
                    return true;
                case 5:
                    data.enforceInterface("com.syrevan.com.zenvovik.IAccountLogin");
                    final AccountInfo accountInfo = this.getAccountInfo();
                    reply.writeNoException();
                    // Presence flag: 1 followed by the object, or only 0 for null. The Proxy's
                    // getAccountInfo reads this flag first.
                    if (accountInfo != null) {
                        reply.writeInt(1);
                        // Flag 1 is Parcelable.PARCELABLE_WRITE_RETURN_VALUE, which marks the
                        // object as a return value.
                        accountInfo.writeToParcel(reply, 1);
                        return true;
                    }
                    reply.writeInt(0);
                    return true;
                case 6:
                    data.enforceInterface("com.syrevan.com.zenvovik.IAccountLogin");
                    final int loginType = this.getLoginType();
                    reply.writeNoException();
                    reply.writeInt(loginType);
                    return true;
                case 7:
                    data.enforceInterface("com.syrevan.com.zenvovik.IAccountLogin");
                    this.setRetryCount(data.readInt());
                    reply.writeNoException();
                    return true;
                case 8:
                    data.enforceInterface("com.syrevan.com.zenvovik.IAccountLogin");
                    IDeviceLoginCallback deviceLoginCallback = null;
                    final IBinder deviceLoginBinder = data.readStrongBinder();
                    if (deviceLoginBinder != null) {
                        final IInterface deviceLoginInterface = deviceLoginBinder.queryLocalInterface("com.syrevan.com.zenvovik.IDeviceLoginCallback");
                        if (deviceLoginInterface != null && deviceLoginInterface instanceof IDeviceLoginCallback) {
                            deviceLoginCallback = (IDeviceLoginCallback) deviceLoginInterface;
                        } else {
                            deviceLoginCallback = new IDeviceLoginCallback.Stub.Proxy(deviceLoginBinder);
                        }
                    }
                    this.setDeviceLoginCallback(deviceLoginCallback);
                    reply.writeNoException();
                    return true;
                case 2:
                    data.enforceInterface("com.syrevan.com.zenvovik.IAccountLogin");
                    // Reads type, then value, then the callback binder, in the same order that
                    // Proxy.login writes them.
                    final int type = data.readInt();
                    final String value = data.readString();
                    ILoginCallback loginCallback = null;
                    final IBinder loginBinder = data.readStrongBinder();
                    if (loginBinder != null) {
                        final IInterface loginInterface = loginBinder.queryLocalInterface("com.syrevan.com.zenvovik.ILoginCallback");
                        if (loginInterface != null && loginInterface instanceof ILoginCallback) {
                            loginCallback = (ILoginCallback) loginInterface;
                        } else {
                            loginCallback = new ILoginCallback.Stub.Proxy(loginBinder);
                        }
                    }
                    this.login(type, value, loginCallback);
                    // One-way call: no reply parcel is filled.
                    return true;
            }
        }

        @Override
        public IBinder asBinder() {
            // The Stub is itself the binder handed to other processes.
            return this;
        }

        /**
         * Client side for a remote binder: each method obtains parcels, writes the token and
         * arguments, transacts under its code, then reads back any exception and the result.
         */
        private static final class Proxy implements IAccountLogin {
            /**
             * The binder that every transact call goes through.
             */
            private IBinder remote;

            Proxy(final IBinder remote) {
                this.remote = remote;
            }

            @Override
            public final IBinder asBinder() {
                return this.remote;
            }

            @Override
            public final void setSwitcher(final IAccountSwitcher accountSwitcher) throws RemoteException {
                // Parcels come from a shared pool and are recycled in finally, so they return to
                // the pool even when transact throws.
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.syrevan.com.zenvovik.IAccountLogin");
                    IBinder asBinder;
                    if (accountSwitcher != null) {
                        asBinder = accountSwitcher.asBinder();
                    } else {
                        asBinder = null;
                    }
                    // A null switcher is written as a null binder, which the Stub turns back into
                    // null.
                    data.writeStrongBinder(asBinder);
                    // Flags 0 block until the remote onTransact has finished and filled the reply.
                    this.remote.transact(1, data, reply, 0);
                    // Rethrows any exception the serving side recorded in the reply, instead of
                    // returning normally.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final void login(final int type, final String value, final ILoginCallback loginCallback) throws RemoteException {
                final Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.syrevan.com.zenvovik.IAccountLogin");
                    data.writeInt(type);
                    data.writeString(value);
                    IBinder asBinder;
                    if (loginCallback != null) {
                        asBinder = loginCallback.asBinder();
                    } else {
                        asBinder = null;
                    }
                    data.writeStrongBinder(asBinder);
                    // Flag 1 is IBinder.FLAG_ONEWAY with no reply parcel: transact returns at
                    // once, and no exception from the service reaches the caller.
                    this.remote.transact(2, data, null, 1);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public final void setLogoutCallback(final ILogoutCallback logoutCallback) throws RemoteException {
                final Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.syrevan.com.zenvovik.IAccountLogin");
                    IBinder asBinder;
                    if (logoutCallback != null) {
                        asBinder = logoutCallback.asBinder();
                    } else {
                        asBinder = null;
                    }
                    data.writeStrongBinder(asBinder);
                    // One-way like login, matching the Stub's case 3, which writes no reply.
                    this.remote.transact(3, data, null, 1);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public final int getLoginState() throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.syrevan.com.zenvovik.IAccountLogin");
                    this.remote.transact(4, data, reply, 0);
                    reply.readException();
                    // Valid only after readException has consumed the marker the Stub writes ahead
                    // of the int.
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final AccountInfo getAccountInfo() throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.syrevan.com.zenvovik.IAccountLogin");
                    this.remote.transact(5, data, reply, 0);
                    reply.readException();
                    AccountInfo accountInfo;
                    // 0 means the service returned null, as written by the Stub's case 5.
                    if (reply.readInt() != 0) {
                        accountInfo = AccountInfo.CREATOR.createFromParcel(reply);
                    } else {
                        accountInfo = null;
                    }
                    return accountInfo;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final int getLoginType() throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.syrevan.com.zenvovik.IAccountLogin");
                    this.remote.transact(6, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final void setRetryCount(final int count) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.syrevan.com.zenvovik.IAccountLogin");
                    data.writeInt(count);
                    // Waits for the service, so an exception thrown by setRetryCount on the
                    // serving side surfaces here.
                    this.remote.transact(7, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final void setDeviceLoginCallback(final IDeviceLoginCallback deviceLoginCallback) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.syrevan.com.zenvovik.IAccountLogin");
                    IBinder asBinder;
                    if (deviceLoginCallback != null) {
                        asBinder = deviceLoginCallback.asBinder();
                    } else {
                        asBinder = null;
                    }
                    data.writeStrongBinder(asBinder);
                    // Blocking, unlike setLogoutCallback, so the caller knows the callback was
                    // registered before this returns.
                    this.remote.transact(8, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
