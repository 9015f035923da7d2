/*
 * Wraps the presenter's callback stub in a GameToClientCallback for the handler's
 * registerListener, so both direct calls and binder access lead to that stub.
 */
package com.melratec.game.main.game.cocos2d.presenter;

import android.os.IBinder;

import com.melratec.game.main.game.playing.ipc.GameToClientCallback;

/* package */ final class TreasureCallback implements GameToClientCallback {
    final CocosGamePresenter presenter;
    final GameToClientCallback.Stub stub;

    TreasureCallback(CocosGamePresenter presenter, GameToClientCallback.Stub stub) {
        this.presenter = presenter;
        this.stub = stub;
    }

    @Override
    public void onCallback(String state) {
        // 回调交给 stub 处理 (跨进程时经 asBinder())
        try {
            // A RemoteException from the stub is printed and swallowed.
            stub.onCallback(state);
        } catch (android.os.RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public IBinder asBinder() {
        // Code that needs a binder for this callback gets the stub's binder.
        return stub;
    }
}
