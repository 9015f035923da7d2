/*
 * Binder interface with one call, onCallback(String), that carries a string result from one
 * process to another. Stub is the receiving side: it registers the descriptor and unpacks
 * transaction 1 into onCallback. Proxy is the sending side: it writes the descriptor and the
 * string into a parcel, transacts code 1 and rethrows any exception the remote side reported.
 */
package com.melratec.game.main.game.playing.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface GameToClientCallback extends IInterface {
    void onCallback(String str) throws RemoteException;

    public static abstract class Stub extends Binder implements GameToClientCallback {
        public Stub() {
            // queryLocalInterface and enforceInterface match against this descriptor, so Stub,
            // Proxy and asInterface must all use the identical string.
            attachInterface(this, "com.melratec.game.main.game.playing.ipc.IGameToClientCallback");
        }

        /**
         * The local object in the same process, else a Proxy over the binder.
         */
        public static GameToClientCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface("com.melratec.game.main.game.playing.ipc.IGameToClientCallback");
            if (local instanceof GameToClientCallback) {
                return (GameToClientCallback) local;
            }
            return new Proxy(obj);
        }

        @Override
        public boolean onTransact(int code, Parcel _data, Parcel _reply, int flags) throws RemoteException {
            switch (code) {
                case 1:
                    // enforceInterface throws SecurityException when the parcel's token differs
                    // from this descriptor.
                    _data.enforceInterface("com.melratec.game.main.game.playing.ipc.IGameToClientCallback");
                    onCallback(_data.readString());
                    // Marks the reply as a success, so the caller's readException returns
                    // normally.
                    _reply.writeNoException();
                    return true;
                // Answers an interface query with the descriptor, which identifies the interface
                // behind this binder.
                case INTERFACE_TRANSACTION:
                    _reply.writeString("com.melratec.game.main.game.playing.ipc.IGameToClientCallback");
                    return true;
                default:
                    return super.onTransact(code, _data, _reply, flags);
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static final class Proxy implements GameToClientCallback {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public final IBinder asBinder() {
                return this.remote;
            }

            @Override
            public final void onCallback(String data) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.melratec.game.main.game.playing.ipc.IGameToClientCallback");
                    _data.writeString(data);
                    // Flag 0 makes this a blocking call that waits for the reply, not a one-way
                    // call.
                    this.remote.transact(1, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
