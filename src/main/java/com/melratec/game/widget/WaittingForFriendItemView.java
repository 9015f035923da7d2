/*
 * Item view for waiting for a friend in a room. It inflates a content layout, sizes it as
 * fractions of the screen and shows a room number with its digits spread out.
 */
package com.melratec.game.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alterel.security.util.ScreenUtil;
import com.melratec.game.cn.R;

public class WaittingForFriendItemView extends LinearLayout {

    private final LinearLayout contentView;
    private final RelativeLayout containerLayout;
    private TextView roomNumberText;
    String roomNumberPrefix="No.";

	public WaittingForFriendItemView(Context context) {
		this(context, null);
	}

	public WaittingForFriendItemView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WaittingForFriendItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
        setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        setGravity(Gravity.CENTER_HORIZONTAL);
        // Inflating with this as the parent but without attaching still gives the root
        // LinearLayout params, which are resized below before addView.
        contentView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.pkroom_wait_for_friend_layout, this, false);
        containerLayout= (RelativeLayout) contentView.findViewById(R.id.rl_container);
        roomNumberText = (TextView) contentView.findViewById(R.id.tv_room_number);
        int height = ScreenUtil.getScreenHeight();
        int widthPixels = ScreenUtil.getScreenWidth();
        ViewGroup.LayoutParams layoutParams = containerLayout.getLayoutParams();
        // The container takes 29% of the screen height and the content 73% of the screen width,
        // e.g. 1920 and 1080 give 556 and 788 pixels.
        layoutParams.height=(int) (0.29 * height);
        ViewGroup.LayoutParams layoutParams1 = contentView.getLayoutParams();
        layoutParams1.width=(int) (0.73 * widthPixels);
        addView(contentView);
	}


    public void setRoomNumber(String roomNumber){
        // Needs at least four characters and shows only the first four, space-separated: "1234"
        // becomes "No. 1 2 3 4". A shorter string throws ArrayIndexOutOfBoundsException.
        char[] chars = roomNumber.toCharArray();
        roomNumberText.setText(roomNumberPrefix+" "+chars[0]+" "+chars[1]+" "+chars[2]+" "+chars[3]);
    }

}
