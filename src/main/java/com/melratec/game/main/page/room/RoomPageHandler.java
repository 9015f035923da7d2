/*
 * Presenter for the room-code page; it handles the room server's answer to a code typed on
 * RoomPage. Codes 1001 and 1002 mark the code view as wrong and show the same invalid-entry toast.
 * Code 14 opens the chat page with the event output as its parameters, and other codes or failed
 * results are ignored. It also holds an Rx countdown that stopCountdown disposes when the page is
 * left or the code is edited.
 */
package com.melratec.game.main.page.room;

import com.melratec.game.cn.R;
import com.melratec.game.main.app.MelraTecApplication;
import com.melratec.game.main.page.AbstractPage;
import com.melratec.game.main.page.PagePresenter;
import com.melratec.game.main.router.Router;
import com.melratec.game.main.router.ScreenHolder;
import com.melratec.game.main.toast.ToastManager;

/**
 * 房间密码页面表现类
 */

public final class RoomPageHandler extends PagePresenter {
    
    public static class RoomEventParams extends ScreenHolder {
        
    }
    
    private io.reactivex.disposables.Disposable countdown;
    
    private final RoomPage page;
    
    public RoomPageHandler(AbstractPage argPage) {
        super(argPage);
        page = (RoomPage) argPage;
    }
    
    @Override
    public Class getPageClass() {
        return RoomEventParams.class;
    }
    
    @Override
    public void onLeave() {
        // stopCountdown runs before super.onLeave each time the page is left.
        stopCountdown();
        super.onLeave();
    }
    
    @Override
    public void reportEvent(boolean result, String output, String event) {
        if (!result) {
            return;
        }
        // A non-numeric event string throws NumberFormatException out of this method.
        int code = Integer.valueOf(event);
        switch (code) {
            case 1001:
                showPasswordError();
                ToastManager.showText(MelraTecApplication.getInstance()
                    .getResources().getString(R.string.game_enter_invalid));
                break;
            case 1002:
                showPasswordError();
                ToastManager.showText(MelraTecApplication.getInstance()
                    .getResources().getString(R.string.game_enter_invalid));
                break;
            case 14:
                // Passes type 2, the server output in the name slot and the event string "14" in
                // the avatar slot; ChatMessageHandler.attach needs both non-empty before it parses
                // the output for players and room_id.
                ChatMessageHandler.ChatMessageParams params = new ChatMessageHandler.ChatMessageParams(2,
                    output, event);
                Router.getInstance().goTo(params);
                break;
            default:
                break;
        }
    }
    
    public void showPasswordError() {
        page.mPassCodeView.setPwdError(true);
    }
    
    final void stopCountdown() {
        // Safe to call repeatedly: a null or already-disposed countdown is left alone.
        if (countdown != null && !countdown.isDisposed()) {
            countdown.dispose();
        }
    }
}
