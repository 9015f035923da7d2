/*
 * ButterKnife binding that fills EntrancePage's four @BindView fields from the source view and
 * clears them again on unbind.
 */
package com.melratec.game.main.page.main;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melratec.game.MainTabContainer;
import com.melratec.game.cn.R;
import com.melratec.game.main.page.widget.BlockViewPager;
import com.melratec.game.main.page.widget.ErrorLayout;

public class EntrancePage_ViewBinding implements Unbinder {
  private EntrancePage target;

  public EntrancePage_ViewBinding(EntrancePage target, View source) {
    this.target = target;

    // findRequiredView throws if an id is missing or, for typed lookups, has the wrong view type.
    target.mBlockViewPager = Utils.findRequiredViewAsType(source, R.id.main_viewpager, "field 'mBlockViewPager'", BlockViewPager.class);
    target.mMainTabContainer = Utils.findRequiredViewAsType(source, R.id.main_tab_container, "field 'mMainTabContainer'", MainTabContainer.class);
    target.mStatusBarView = Utils.findRequiredView(source, R.id.main_status_view, "field 'mStatusBarView'");
    target.mErrorLayout = Utils.findRequiredViewAsType(source, R.id.main_error_layout, "field 'mErrorLayout'", ErrorLayout.class);
  }

  @Override
  public final void unbind() {
    EntrancePage target = this.target;
    // A second unbind throws, because the target is cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBlockViewPager = null;
    target.mMainTabContainer = null;
    target.mStatusBarView = null;
    target.mErrorLayout = null;
  }
}
