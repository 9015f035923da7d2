package com.melratec.game.main.game.playing.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Callback from the game process to the client: one string per call, sent as transaction code 1.
 */
public interface GameToClientCallback extends IInterface {
    void onCallback(String str) throws RemoteException;

    public static abstract class Stub extends Binder implements GameToClientCallback {
        public Stub() {
            // Registers the descriptor so a lookup in the same process gets this object back
            // instead of a proxy.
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
        public boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
            switch (i) {
                case 1:
                    // Rejects parcels whose interface token does not match the descriptor that
                    // Proxy writes.
                    parcel.enforceInterface("com.melratec.game.main.game.playing.ipc.IGameToClientCallback");
                    onCallback(parcel.readString());
                    parcel2.writeNoException();
                    return true;
                // This code only writes the descriptor string into the reply and runs no callback.
                case 1598968902:
                    parcel2.writeString("com.melratec.game.main.game.playing.ipc.IGameToClientCallback");
                    return true;
                default:
                    return super.onTransact(i, parcel, parcel2, i2);
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static final class Proxy implements GameToClientCallback {
            private IBinder remote;

            Proxy(IBinder remote2) {
                this.remote = remote2;
            }

            @Override
            public final IBinder asBinder() {
                return this.remote;
            }

            @Override
            public final void onCallback(String data) throws RemoteException {
                Parcel data2 = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    // Write order (token, then string) must match the reads in Stub.onTransact
                    // case 1.
                    data2.writeInterfaceToken("com.melratec.game.main.game.playing.ipc.IGameToClientCallback");
                    data2.writeString(data);
                    this.remote.transact(1, data2, _reply, 0);
                    // Throws here if the receiving side wrote an exception into the reply.
                    _reply.readException();
                } finally {
                    // Both parcels are recycled even when transact or readException throws.
                    _reply.recycle();
                    data2.recycle();
                }
            }
        }
    }
}
