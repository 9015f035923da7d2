package com.melratec.game.main.room.friendmatch;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melratec.game.cn.R;

public class FriendMatchPage_ViewBinding implements Unbinder
{
  private FriendMatchPage target;

  public FriendMatchPage_ViewBinding(FriendMatchPage target, View source)
  {
    this.target = target;
    target.mRelativeLayoutCreateRoom = Utils.findRequiredViewAsType(source, R.id.create_room_ly, "field 'mRelativeLayoutCreateRoom'", FrameLayout.class);
    target.mRelativeLayoutGotoPassword = Utils.findRequiredViewAsType(source, R.id.search_room_ly, "field 'mRelativeLayoutGotoPassword'", FrameLayout.class);
    target.mTitleBarImg = Utils.findRequiredViewAsType(source, R.id.title_bar_img, "field 'mTitleBarImg'", ImageView.class);
    target.mTitleBarText = Utils.findRequiredViewAsType(source, R.id.titlebar_text, "field 'mTitleBarText'", TextView.class);
  }

  @Override
  public void unbind()
  {
    FriendMatchPage target = this.target;
    if (target == null)
      throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    target.mRelativeLayoutCreateRoom = null;
    target.mRelativeLayoutGotoPassword = null;
    target.mTitleBarImg = null;
    target.mTitleBarText = null;
  }
}
