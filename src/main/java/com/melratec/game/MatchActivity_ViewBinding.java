/*
 * Connects MatchActivity's annotated fields and click methods to its layout. The constructor looks
 * up each view by id, assigns it to the matching target field, and wires the start and back views
 * to onClickStart and onImgBack. unbind undoes all of this.
 */
package com.melratec.game;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.melratec.game.cn.R;
import com.melratec.game.widget.DragView;
import com.melratec.game.widget.pk.WaveView;

public class MatchActivity_ViewBinding implements Unbinder {
  private MatchActivity target;

  private View startView;
  private View backView;

  public MatchActivity_ViewBinding(MatchActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent or of the wrong type. The quoted text
    // names the field in that error.
    target.mMatchStatusTv = Utils.findRequiredViewAsType(source, R.id.match_status_tv, "field 'mMatchStatusTv'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.match_start_tv, "field 'mMatchStartTv' and method 'onClickStart'");
    target.mMatchStartTv = Utils.castView(view, R.id.match_start_tv, "field 'mMatchStartTv'", TextView.class);
    startView = view;
    // DebouncingOnClickListener drops clicks that come too close after a previous one, so a double
    // tap cannot start the game twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickStart();
      }
    });
    target.mWaveView = Utils.findRequiredViewAsType(source, R.id.match_wave_view, "field 'mWaveView'", WaveView.class);
    target.mMatchText = Utils.findRequiredViewAsType(source, R.id.match_tips, "field 'mMatchText'", TextView.class);
    target.mTimerContainer = Utils.findRequiredViewAsType(source, R.id.timer_container, "field 'mTimerContainer'", ViewGroup.class);
    target.mCountDownTimeLy = Utils.findRequiredViewAsType(source, R.id.countdown_time_ly, "field 'mCountDownTimeLy'", DragView.class);
    view = Utils.findRequiredView(source, R.id.match_back_iv, "method 'onImgBack'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onImgBack();
      }
    });
  }

  @Override
  public void unbind() {
    MatchActivity target = this.target;
    // A second unbind throws instead of silently running again, because target is cleared on the
    // first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mMatchStatusTv = null;
    target.mMatchStartTv = null;
    target.mWaveView = null;
    target.mMatchText = null;
    target.mTimerContainer = null;
    target.mCountDownTimeLy = null;

    // Removing the listeners drops their references to the activity. The views themselves are kept
    // only until the lines that null them.
    startView.setOnClickListener(null);
    startView = null;
    backView.setOnClickListener(null);
    backView = null;
  }
}
