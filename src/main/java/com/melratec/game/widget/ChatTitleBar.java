/*
 * Title bar for a two-player match, with your own avatar, name and score on one side and the
 * opponent's on the other. Construction inflates chat_title_bar, gives both avatars white borders,
 * and starts the loading indicator. It also fills your own avatar and name from UserSession. The
 * opponent's name, score and avatar arrive later through the setters.
 */
package com.melratec.game.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.alterel.security.util.ScreenUtil;
import com.melratec.game.main.app.MelraTecApplication;
import com.melratec.game.security.UserSession;
import com.melratec.game.widget.loading.AVLoadingIndicatorView;
import com.melratec.game.widget.loading.LoadingIndicator;

import de.hdodenhof.circleimageview.CircleImageView;

import org.cocos2dx.lib.R;

public class ChatTitleBar extends RelativeLayout{
    private CircleImageView selfAvatarView;
    private CircleImageView battleAvatarView;
    private TextView myNameView;
    private TextView battleNameView;
    private TextView myScoreView;
    private TextView battleScoreView;
    private TextView vsView;
    private ImageView backIconView;

    public AVLoadingIndicatorView loadingView;
    /**
     * Created along with the field, so it is already set when the constructor hands it to
     * loadingView.
     */
    private LoadingIndicator indicator = new LoadingIndicator();

    public ChatTitleBar(Context context) {
        // Delegates to the attribute constructor so the layout is inflated here as well.
        this(context, null);
    }

    public ChatTitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflated with this view as root, so the bar's children attach directly under this
        // RelativeLayout and mView is this view.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mView = inflater.inflate(R.layout.chat_title_bar, this);
        selfAvatarView = (CircleImageView) mView.findViewById(R.id.icon_self);
        battleAvatarView = (CircleImageView) mView.findViewById(R.id.icon_battle);

        myNameView = (TextView) mView.findViewById(R.id.my_name);
        battleNameView = (TextView) mView.findViewById(R.id.battle_name);
        myScoreView = (TextView) mView.findViewById(R.id.my_score);
        battleScoreView = (TextView) mView.findViewById(R.id.battle_score);
        vsView = (TextView) mView.findViewById(R.id.vs);
        backIconView = (ImageView) mView.findViewById(R.id.chat_back_icon);
        loadingView = (AVLoadingIndicatorView) mView.findViewById(R.id.player2_loading);

        // Both avatars start with a 2 dp white border; setmSelfAvatar below then narrows your own
        // avatar's border to 1 dp.
        selfAvatarView.setBorderWidth(ScreenUtil.dpToPx(2));
        selfAvatarView.setBorderColor(MelraTecApplication.getInstance().getResources().getColor(com.melratec.game.cn.R.color.circle_image_white));
        battleAvatarView.setBorderWidth(ScreenUtil.dpToPx(2));
        battleAvatarView.setBorderColor(MelraTecApplication.getInstance().getResources().getColor(com.melratec.game.cn.R.color.circle_image_white));

        if (indicator != null) {
            loadingView.setIndicator(indicator);
        }
        // The loader is visible from construction; nothing in this class hides it again.
        loadingView.setVisibility(View.VISIBLE);
        loadingView.smoothToShow();

        setmSelfAvatar(UserSession.getInstance().name);
        String userName = UserSession.getInstance().getDisplayName();
        // An empty or null display name falls back to a fixed guest label.
        if(TextUtils.isEmpty(userName)){
            myNameView.setText("游客");
        }
        else
        {
            myNameView.setText(userName);
        }
    }

    public ChatTitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setMyScore(String myScore) {
        myScoreView.setText(myScore);
    }

    public void setBattleScore(String battleScore) {
        battleScoreView.setText(battleScore);
    }

    public void setBattleName(String battleName) {
        battleNameView.setText(battleName);
    }

    /**
     * Chooses the image by value: empty or null shows the error drawable, "-" in any case shows
     * the guest animal picture, and anything else is loaded by Glide. The border is reset to 1 dp
     * white on each call.
     */
    public void setmSelfAvatar(String mSelfAvatar) {
        selfAvatarView.setBorderWidth(ScreenUtil.dpToPx(1));
        selfAvatarView.setBorderColor(MelraTecApplication.getInstance().getResources().getColor(com.melratec.game.cn.R.color.circle_image_white));
        if(!TextUtils.isEmpty(mSelfAvatar)){
            if("-".equalsIgnoreCase(mSelfAvatar)){
                selfAvatarView.setImageDrawable(this.getContext().getResources().getDrawable(com.melratec.game.cn.R.drawable.melratec_pic_personal_guest_animal1));
            }
            else
            {
                Glide.with(this.getContext()).load(mSelfAvatar).into(selfAvatarView);
            }
        }else{
            selfAvatarView.setImageDrawable(this.getContext().getResources().getDrawable(com.melratec.game.cn.R.drawable.melratec_cn_wechat_error));
        }
    }

    public void setBattleAvatar(String battleAvatar) {
        // Glide is bound to this view, and no placeholder or fallback drawable is set here.
        Glide.with(this).load(battleAvatar).into(battleAvatarView);
    }
}
