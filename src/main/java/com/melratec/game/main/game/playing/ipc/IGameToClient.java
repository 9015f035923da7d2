package com.melratec.game.main.game.playing.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Calls from the game process to the main process (implemented there by GameClientStub).
 */
public interface IGameToClient extends IInterface {
    void sendCommand(String eventName, String data) throws RemoteException;

    void onEventWithParams(String eventName, String data, String extra) throws RemoteException;

    String onEventForResult(String eventName, String data) throws RemoteException;

    long queryTime(int gameId) throws RemoteException;

    void registerListener(String event, String message, GameToClientCallback callback) throws RemoteException;

    void updateDailyTask(int gameId, int score) throws RemoteException;

    void uploadPkScore(int gameId, int score) throws RemoteException;

    void uploadScore(String gameId, int mode, int score, int level, boolean pass) throws RemoteException;

    void setFlag(String name, byte flag) throws RemoteException;

    public static abstract class Stub extends Binder implements IGameToClient {
        private static final String DESCRIPTOR = "com.melratec.game.main.game.playing.ipc.IGameToClient";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The local object in the same process, else a proxy that writes each call into a Parcel.
         */
        public static IGameToClient asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IGameToClient) {
                return (IGameToClient) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel _data, Parcel _reply, int flags) throws RemoteException {
            switch (code) {
                case 1: {
                    _data.enforceInterface(DESCRIPTOR);
                    String eventName = _data.readString();
                    String data = _data.readString();
                    sendCommand(eventName, data);
                    _reply.writeNoException();
                    return true;
                }
                case 2: {
                    _data.enforceInterface(DESCRIPTOR);
                    String eventName = _data.readString();
                    String data = _data.readString();
                    String extra = _data.readString();
                    onEventWithParams(eventName, data, extra);
                    _reply.writeNoException();
                    return true;
                }
                case 3: {
                    _data.enforceInterface(DESCRIPTOR);
                    String eventName = _data.readString();
                    String data = _data.readString();
                    String result = onEventForResult(eventName, data);
                    _reply.writeNoException();
                    _reply.writeString(result);
                    return true;
                }
                case 4: {
                    _data.enforceInterface(DESCRIPTOR);
                    int gameId = _data.readInt();
                    long result = queryTime(gameId);
                    _reply.writeNoException();
                    _reply.writeLong(result);
                    return true;
                }
                case 5: {
                    _data.enforceInterface(DESCRIPTOR);
                    String event = _data.readString();
                    String message = _data.readString();
                    GameToClientCallback callback = GameToClientCallback.Stub.asInterface(_data.readStrongBinder());
                    registerListener(event, message, callback);
                    _reply.writeNoException();
                    return true;
                }
                case 6: {
                    _data.enforceInterface(DESCRIPTOR);
                    int gameId = _data.readInt();
                    int score = _data.readInt();
                    updateDailyTask(gameId, score);
                    _reply.writeNoException();
                    return true;
                }
                case 7: {
                    _data.enforceInterface(DESCRIPTOR);
                    int gameId = _data.readInt();
                    int score = _data.readInt();
                    uploadPkScore(gameId, score);
                    _reply.writeNoException();
                    return true;
                }
                case 8: {
                    _data.enforceInterface(DESCRIPTOR);
                    String gameId = _data.readString();
                    int mode = _data.readInt();
                    int score = _data.readInt();
                    int level = _data.readInt();
                    boolean pass = _data.readInt() != 0;
                    uploadScore(gameId, mode, score, level, pass);
                    _reply.writeNoException();
                    return true;
                }
                case 9: {
                    _data.enforceInterface(DESCRIPTOR);
                    String name = _data.readString();
                    byte flag = _data.readByte();
                    setFlag(name, flag);
                    _reply.writeNoException();
                    return true;
                }
                case INTERFACE_TRANSACTION:
                    _reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    return super.onTransact(code, _data, _reply, flags);
            }
        }

        private static final class Proxy implements IGameToClient {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void sendCommand(String eventName, String data) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(eventName);
                    _data.writeString(data);
                    remote.transact(1, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onEventWithParams(String eventName, String data, String extra) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(eventName);
                    _data.writeString(data);
                    _data.writeString(extra);
                    remote.transact(2, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String onEventForResult(String eventName, String data) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(eventName);
                    _data.writeString(data);
                    remote.transact(3, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public long queryTime(int gameId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(gameId);
                    remote.transact(4, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readLong();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void registerListener(String event, String message, GameToClientCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(event);
                    _data.writeString(message);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    remote.transact(5, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void updateDailyTask(int gameId, int score) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(gameId);
                    _data.writeInt(score);
                    remote.transact(6, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void uploadPkScore(int gameId, int score) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(gameId);
                    _data.writeInt(score);
                    remote.transact(7, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void uploadScore(String gameId, int mode, int score, int level, boolean pass) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(gameId);
                    _data.writeInt(mode);
                    _data.writeInt(score);
                    _data.writeInt(level);
                    _data.writeInt(pass ? 1 : 0);
                    remote.transact(8, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setFlag(String name, byte flag) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(name);
                    _data.writeByte(flag);
                    remote.transact(9, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
