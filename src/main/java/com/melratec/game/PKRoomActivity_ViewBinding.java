/*
 * Connects PKRoomActivity's annotated fields and click methods to its layout. The constructor
 * resolves eleven views by id into target fields. It wires four click targets: the start button,
 * the network-unavailable container, the back icon and the help icon. unbind clears the fields,
 * detaches the four listeners and refuses to run twice.
 */
package com.melratec.game;

import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.melratec.game.cn.R;
import com.melratec.game.main.page.widget.RoundRecyclerView;

import de.hdodenhof.circleimageview.CircleImageView;

public class PKRoomActivity_ViewBinding implements Unbinder {
  private PKRoomActivity target;

  private View startView;
  private View retryView;
  private View backView;
  private View helpView;

  public PKRoomActivity_ViewBinding(PKRoomActivity target, View source) {
    this.target = target;

    // Each required lookup throws if its id is missing or the view is not the expected type. The
    // quoted description identifies the field in the error message.
    target.mUserAvatar = Utils.findRequiredViewAsType(source, R.id.riv_user_avatar, "field 'mUserAvatar'", CircleImageView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_rank, "field 'mRecyclerView'", RoundRecyclerView.class);
    target.mTitleName = Utils.findRequiredViewAsType(source, R.id.tv_title_bar_title, "field 'mTitleName'", TextView.class);
    target.mUserRank = Utils.findRequiredViewAsType(source, R.id.tv_user_rank, "field 'mUserRank'", TextView.class);
    target.mUserScore = Utils.findRequiredViewAsType(source, R.id.tv_user_score, "field 'mUserScore'", TextView.class);
    target.mUserRewardCoinCount = Utils.findRequiredViewAsType(source, R.id.tv_user_reward_coin, "field 'mUserRewardCoinCount'", TextView.class);
    View view;
    // The start button is both stored as mStartButton and used as the click target for clickStart,
    // so its view is also kept in startView for unbind.
    view = Utils.findRequiredView(source, R.id.btn_start_game, "field 'mStartButton' and method 'clickStart'");
    target.mStartButton = Utils.castView(view, R.id.btn_start_game, "field 'mStartButton'", Button.class);
    startView = view;
    // Debounced, so taps that follow too closely after a previous one do not call clickStart
    // again.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickStart();
      }
    });
    // The whole network-unavailable container is the click target for retryRequest, not a button
    // inside it.
    view = Utils.findRequiredView(source, R.id.cl_network_unavailable_container, "field 'mNetworkUnavailableContainer' and method 'retryRequest'");
    target.mNetworkUnavailableContainer = Utils.castView(view, R.id.cl_network_unavailable_container, "field 'mNetworkUnavailableContainer'", ConstraintLayout.class);
    retryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.retryRequest();
      }
    });
    target.mNetworkFailImage = Utils.findRequiredViewAsType(source, R.id.iv_request_fail, "field 'mNetworkFailImage'", ImageView.class);
    target.mRootView = Utils.findRequiredViewAsType(source, R.id.root_layout, "field 'mRootView'", ConstraintLayout.class);
    target.mTimerContainer = Utils.findRequiredViewAsType(source, R.id.timer_container, "field 'mTimerContainer'", ViewGroup.class);
    // The back and help icons are not stored in target fields; they are only kept here so unbind
    // can detach their listeners.
    view = Utils.findRequiredView(source, R.id.iv_title_bar_back, "method 'onBack'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBack();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_title_bar_help, "method 'onClickHelp'");
    helpView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickHelp();
      }
    });
  }

  @Override
  public void unbind() {
    PKRoomActivity target = this.target;
    // target is nulled on the first call, so calling unbind again throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mUserAvatar = null;
    target.mRecyclerView = null;
    target.mTitleName = null;
    target.mUserRank = null;
    target.mUserScore = null;
    target.mUserRewardCoinCount = null;
    target.mStartButton = null;
    target.mNetworkUnavailableContainer = null;
    target.mNetworkFailImage = null;
    target.mRootView = null;
    target.mTimerContainer = null;

    // Every listener is cleared before its view reference is dropped, so the views no longer call
    // into the activity.
    startView.setOnClickListener(null);
    startView = null;
    retryView.setOnClickListener(null);
    retryView = null;
    backView.setOnClickListener(null);
    backView = null;
    helpView.setOnClickListener(null);
    helpView = null;
  }
}
