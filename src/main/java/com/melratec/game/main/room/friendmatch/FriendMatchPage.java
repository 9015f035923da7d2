package com.melratec.game.main.room.friendmatch;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.alterel.security.util.NetworkUtil;
import com.melratec.game.cn.R;
import com.melratec.game.main.app.MelraTecApplication;
import com.melratec.game.main.page.AbstractPage;
import com.melratec.game.main.page.room.ChatMessageHandler;
import com.melratec.game.main.page.room.RoomPageHandler;
import com.melratec.game.main.router.Router;
import com.melratec.game.main.router.Screen;
import com.melratec.game.security.NetworkUtils;

public class FriendMatchPage extends AbstractPage {
    @BindView(R.id.create_room_ly)
    FrameLayout mRelativeLayoutCreateRoom;
    @BindView(R.id.search_room_ly)
    FrameLayout mRelativeLayoutGotoPassword;
    @BindView(R.id.title_bar_img)
    ImageView mTitleBarImg;
    @BindView(R.id.titlebar_text)
    TextView mTitleBarText;
    private Activity activity;
    public FriendMatchPage(ViewGroup container, Activity activity) {
        super(container);
        this.activity = activity;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.room_friends_match;
    }

    @Override
    public void attach(Screen screen) {
        super.attach(screen);

        mRelativeLayoutCreateRoom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtil.isNetworkAvailable(MelraTecApplication.getInstance())){
                    ChatMessageHandler.ChatMessageParams params = new ChatMessageHandler.ChatMessageParams(1,null,null);
                    Router.getInstance().goTo(params);
                } else {
                    NetworkUtils.showNetworkUnavailablePopup(activity);
                }
            }
        });

        mRelativeLayoutGotoPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RoomPageHandler.RoomEventParams params = new RoomPageHandler.RoomEventParams();
                Router.getInstance().goTo(params);
            }
        });

        mTitleBarImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Router.getInstance().goBack();
            }
        });
    }

    @Override
    public boolean isBackIntercepted() {
        return super.isBackIntercepted();
    }

    public FriendMatchComponent component;
}
