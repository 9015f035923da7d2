package com.melratec.game.main.room.choosegame;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melratec.game.cn.R;

public class ChooseGamePage_ViewBinding implements Unbinder
{
  private ChooseGamePage target;

  public ChooseGamePage_ViewBinding(ChooseGamePage target, View source)
  {
    this.target = target;
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.choose_game_recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.mTitleBarImg = Utils.findRequiredViewAsType(source, R.id.title_bar_img, "field 'mTitleBarImg'", ImageView.class);
  }

  @Override
  public void unbind()
  {
    ChooseGamePage target = this.target;
    if (target == null)
      throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    target.mRecyclerView = null;
    target.mTitleBarImg = null;
  }
}
