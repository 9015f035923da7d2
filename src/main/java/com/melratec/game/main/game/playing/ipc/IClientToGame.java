package com.melratec.game.main.game.playing.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.melratec.game.main.game.bean.GameScoreResultBean;
import com.melratec.game.main.game.bean.PlayGameInfoBean;
import com.syrevan.com.zenvovik.logic.model.enity.ScoreBean;

/**
 * Calls from the main process to the game process (implemented there by GamePlayingServer).
 */
public interface IClientToGame extends IInterface {
    void registerCallback(IGameToClient callback) throws RemoteException;

    boolean joinGame(String packageName, PlayGameInfoBean gameInfo) throws RemoteException;

    boolean isReady() throws RemoteException;

    void sendMessage(String eventName, String data) throws RemoteException;

    void sendStatus(String message, int status) throws RemoteException;

    void reportScore(ScoreBean score, GameScoreResultBean result) throws RemoteException;

    public static abstract class Stub extends Binder implements IClientToGame {
        private static final String DESCRIPTOR = "com.melratec.game.main.game.playing.ipc.IClientToGame";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The local object in the same process, else a proxy that writes each call into a Parcel.
         */
        public static IClientToGame asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IClientToGame) {
                return (IClientToGame) local;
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
                    IGameToClient callback = IGameToClient.Stub.asInterface(_data.readStrongBinder());
                    registerCallback(callback);
                    _reply.writeNoException();
                    return true;
                }
                case 2: {
                    _data.enforceInterface(DESCRIPTOR);
                    String packageName = _data.readString();
                    PlayGameInfoBean gameInfo = _data.readInt() != 0 ? PlayGameInfoBean.CREATOR.createFromParcel(_data) : null;
                    boolean result = joinGame(packageName, gameInfo);
                    _reply.writeNoException();
                    _reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 3: {
                    _data.enforceInterface(DESCRIPTOR);
                    boolean result = isReady();
                    _reply.writeNoException();
                    _reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 4: {
                    _data.enforceInterface(DESCRIPTOR);
                    String eventName = _data.readString();
                    String data = _data.readString();
                    sendMessage(eventName, data);
                    _reply.writeNoException();
                    return true;
                }
                case 5: {
                    _data.enforceInterface(DESCRIPTOR);
                    String message = _data.readString();
                    int status = _data.readInt();
                    sendStatus(message, status);
                    _reply.writeNoException();
                    return true;
                }
                case 6: {
                    _data.enforceInterface(DESCRIPTOR);
                    ScoreBean score = _data.readInt() != 0 ? ScoreBean.CREATOR.createFromParcel(_data) : null;
                    GameScoreResultBean result = _data.readInt() != 0 ? GameScoreResultBean.CREATOR.createFromParcel(_data) : null;
                    reportScore(score, result);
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

        private static final class Proxy implements IClientToGame {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void registerCallback(IGameToClient callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    remote.transact(1, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean joinGame(String packageName, PlayGameInfoBean gameInfo) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageName);
                    if (gameInfo != null) {
                        _data.writeInt(1);
                        gameInfo.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    remote.transact(2, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean isReady() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(3, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void sendMessage(String eventName, String data) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(eventName);
                    _data.writeString(data);
                    remote.transact(4, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void sendStatus(String message, int status) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(message);
                    _data.writeInt(status);
                    remote.transact(5, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void reportScore(ScoreBean score, GameScoreResultBean result) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (score != null) {
                        _data.writeInt(1);
                        score.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    if (result != null) {
                        _data.writeInt(1);
                        result.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    remote.transact(6, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
