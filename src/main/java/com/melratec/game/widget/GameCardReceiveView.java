/*
 * Chat card for a received game message: it inflates its layout, marks the inner card as the
 * left-side variant, and fills the title, icon and card from a GameBean. setResultText changes the
 * result line's text and color later.
 */
package com.melratec.game.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melratec.game.cn.R;
import com.melratec.game.main.page.main.adapter.bean.GameBean;

import de.hdodenhof.circleimageview.CircleImageView;
import ks.cm.antivirus.common.ui.RoundImageView;

public class GameCardReceiveView extends RelativeLayout {
	public RelativeLayout resultLayout;
	private TextView resultStatusView;
	private TextView gameNameView;
	public ChatGameCardView cardView;
	@SuppressWarnings("unused")
	private GameBean gameBean;
	public Context context;
	private CircleImageView avatarView;
	private RoundImageView gameIconView;
	public GameCardReceiveView(Context context) {
		this(context, null);
	}

	public GameCardReceiveView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public GameCardReceiveView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		// Inflates straight into this view, so every findViewById below searches the inflated
		// layout.
		LayoutInflater.from(context).inflate(R.layout.game_card_receive_layout, this, true);
		avatarView = (CircleImageView) findViewById(R.id.id_chat_game_card_avatar);
		gameIconView = (RoundImageView) findViewById(R.id.id_chat_game_card_game_icon);
		cardView = (ChatGameCardView) findViewById(R.id.id_chat_game_card_cgcv);
		// true selects the left-side appearance of the card, the side used for received messages.
		cardView.setLeft(true);
		resultLayout = (RelativeLayout) findViewById(R.id.id_chat_game_card_result_rl);
		resultStatusView = (TextView) findViewById(R.id.id_chat_game_card_game_result_states);
		gameNameView= (TextView) findViewById(R.id.id_chat_game_card_game_name_tv);
		// Default result color is ARGB with alpha 0x4D, a translucent black, until setResultText
		// replaces it.
		resultStatusView.setTextColor(0x4D000000);
		gameIconView.setMode(1);
		gameIconView.setType(2);
		gameIconView.setBorderRadius(12);
	}
	
	public void setGameBean(GameBean bean){
		// A null bean changes nothing, and any earlier content stays.
		if(bean == null){
			return;
		}
		gameBean = bean;
		if(cardView != null){
			cardView.setGameBean(bean);
		}
		// An empty title keeps the previous name text.
		if(!TextUtils.isEmpty(bean.getTitle())){
			gameNameView.setText(bean.getTitle());
		}
		setGameIcon(bean.getAvatar());
		cardView.setGameBean(bean);
	}
	
	private void setGameIcon(String url) {
		// Glide loads the image asynchronously; an empty URL leaves the current icon in place.
		if(!TextUtils.isEmpty(url) && gameIconView != null){
			Glide.with(this.context).load(url)
			.into(gameIconView);
		}
	}
	
	public final void setResultText(String text, int color){
		// An empty text changes neither the text nor the color.
		if(resultStatusView != null && !TextUtils.isEmpty(text)){
			resultStatusView.setTextColor(color);
			resultStatusView.setText(text);
		}
	}
}
