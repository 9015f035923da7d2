/*
 * Fills MoreGamesPage's four view fields from the inflated layout in the Butter Knife style, and
 * unbind nulls them again. findRequiredViewAsType throws, naming the field, when an id is missing
 * or the view has the wrong type.
 */
package com.melratec.game.main.page.moregames;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melratec.game.cn.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class MoreGamesPage_ViewBinding implements Unbinder {
  private MoreGamesPage target;

  public MoreGamesPage_ViewBinding(MoreGamesPage target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.more_games_recyclerview, "field 'mRecyclerView'", RecyclerView.class);
    // The view is looked up as SmartRefreshLayout and stored in the page's RefreshLayout field.
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'mRefreshLayout'", SmartRefreshLayout.class);
    target.mTitleText = Utils.findRequiredViewAsType(source, R.id.titlebar_text, "field 'mTitleText'", TextView.class);
    target.mTitleBarImg = Utils.findRequiredViewAsType(source, R.id.title_bar_img, "field 'mTitleBarImg'", ImageView.class);
  }

  @Override
  public void unbind() {
    MoreGamesPage target = this.target;
    // Because target is cleared first, a second unbind throws instead of running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mRefreshLayout = null;
    target.mTitleText = null;
    target.mTitleBarImg = null;
  }
}
