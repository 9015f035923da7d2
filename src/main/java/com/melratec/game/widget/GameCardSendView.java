/*
 * Chat card for a sent game message, the right-side counterpart of the received card, with no
 * avatar. It inflates its own layout and fills the name, icon and inner card from a GameBean.
 * setResultText updates the result line.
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

import ks.cm.antivirus.common.ui.RoundImageView;

public class GameCardSendView extends RelativeLayout {
	public RelativeLayout resultLayout;
	private TextView resultStatusView;
	private TextView gameNameView;
	public ChatGameCardView cardView;
	@SuppressWarnings("unused")
	private GameBean gameBean;
	public Context context;
	private RoundImageView gameIconView;

	public GameCardSendView(Context context) {
		this(context, null);
	}

	public GameCardSendView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public GameCardSendView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.game_card_send_layout, this, true);
		cardView = (ChatGameCardView) findViewById(R.id.id_chat_game_card_cgcv);
		// false selects the right-side appearance of the card, the side used for sent messages.
		cardView.setLeft(false);
		resultLayout = (RelativeLayout) findViewById(R.id.id_chat_game_card_result_rl);
		resultStatusView = (TextView) findViewById(R.id.id_chat_game_card_game_result_states);
		gameNameView= (TextView) findViewById(R.id.id_chat_game_card_game_name_tv);
		// Translucent black, as ARGB with alpha 0x4D, until setResultText sets a color.
		resultStatusView.setTextColor(0x4D000000);
		gameIconView = (RoundImageView)findViewById(R.id.id_chat_game_card_game_icon);
		gameIconView.setMode(1);
		gameIconView.setType(2);	
		gameIconView.setBorderRadius(12);
	}
	
	public void setGameBean(GameBean bean){
		// A null bean is ignored and the earlier content stays.
		if(bean == null){
			return;
		}
		gameBean = bean;
		if(cardView != null){
			cardView.setGameBean(bean);
		}
		if(!TextUtils.isEmpty(bean.getTitle())){
			gameNameView.setText(bean.getTitle());
		}
		// An empty avatar URL keeps the current icon.
		setGameIcon(bean.getAvatar());
		cardView.setGameBean(bean);
	}
	
	private void setGameIcon(String url) {
		// Glide loads the image asynchronously into the icon view.
		if(!TextUtils.isEmpty(url) && gameIconView != null){
			Glide.with(this.context).load(url)
			.into(gameIconView);
		}
	}
	
	public final void setResultText(String text, int color){
		// Both the color and the text are skipped for empty text.
		if(resultStatusView != null && !TextUtils.isEmpty(text)){
			resultStatusView.setTextColor(color);
			resultStatusView.setText(text);
		}
	}
}
