package com.melratec.game.main.page.room;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.melratec.game.cn.R;
import com.melratec.game.main.page.AbstractPage;
import com.melratec.game.main.page.widget.PassCodeView;
import com.melratec.game.main.router.Router;
import com.melratec.game.main.router.Screen;
import com.melratec.game.message.GameRoomMessenger;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 共享房间密码输入页面
 */

public class RoomPage extends AbstractPage {
    
    @BindView(R.id.titlebar_text)
    TextView mTitleTv;
    
    @BindView(R.id.pass_code_view)
    PassCodeView mPassCodeView;
    
    public RoomPageHandler controller;
    
    private Activity activity;
    
    public RoomPage(ViewGroup layout, Activity activity) {
        super(layout);
        this.activity = activity;
    }
    
    @Override
    public final void attach(Screen screen) {
        super.attach(screen);
        
        // Shared between listener calls so the code is sent once per completed four-character
        // entry and re-armed only when the length leaves four.
        final AtomicBoolean canShowError = new AtomicBoolean(true);
        mTitleTv.setText(R.string.qugame_room_code);
        mPassCodeView.setOnTextChangeListener(new PassCodeView.OnTextChangeListener() {
            @Override
            public void onTextChanged(String pwd) {
                // Typing the fourth character sends the code to the room server, whose answer
                // (14 joined, 1001/1002 wrong code) reaches RoomPageHandler.reportEvent; later
                // callbacks at length 4 do nothing. Deleting one character stops the countdown and
                // re-arms the flag.
                if (pwd.length() == 4 && canShowError.get()) {
                    GameRoomMessenger.joinRoomManual(pwd);
                    canShowError.set(false);
                } else {
                    if (pwd.length() != 4) {
                        controller.stopCountdown();
                        canShowError.set(true);
                    }
                }
            }
        });
    }
    
    @Override
    public final void onResume() {
        super.onResume();
    }
    
    @Override
    public final void onLeave() {
        super.onLeave();
        // Each entry to the page starts with an empty code.
        mPassCodeView.reset();
    }
    
    @Override
    public final boolean isBackIntercepted() {
        return super.isBackIntercepted();
    }
    
    @Override
    protected final int getLayoutId() {
        return R.layout.pwd_page_layout;
    }
    
    @OnClick
    public void onTitleBackClicked() {
        Router.getInstance().goBack();
    }
}
