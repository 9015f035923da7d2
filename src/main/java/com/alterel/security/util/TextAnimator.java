/*
 * Counts a TextView's number from an old value to a new one over 2 seconds, showing comma-grouped
 * digits on each frame. The running animator is stored in the view's tag under
 * R.id.text_animator_tag so a later call can cancel it, and also in a shared list so cancelAll can
 * stop all of them. Ending or cancelling sets the final text, clears the tag, removes the animator
 * from the list and posts the callback to the view.
 */
package com.alterel.security.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.IntEvaluator;
import android.animation.ValueAnimator;
import android.text.TextUtils;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.TextView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.alterel.security.res.R;
import com.drarivik.log.AppLog;


public final class TextAnimator {
  private static final List<Animator> runningAnimators = new CopyOnWriteArrayList<Animator>();

  public final static void animateNumber(final TextView view, CharSequence oldVal, CharSequence newVal, final Runnable callback) {
    if(AppLog.isDebugEnabled()) {
      assert view != null;
      assert !TextUtils.isEmpty(newVal);
    }
    // An empty old value counts from 0, and commas are stripped so "1,234" parses as 1234; both
    // values must fit in an int, or parseInt throws NumberFormatException.
    if(TextUtils.isEmpty(oldVal)) {
      oldVal = "0";
    }
    if(!TextUtils.isDigitsOnly(oldVal)) {
      oldVal = oldVal.toString().replaceAll(",", "");
    }
    if(!TextUtils.isDigitsOnly(newVal)) {
      newVal = newVal.toString().replaceAll(",", "");
    }
    if(AppLog.isDebugEnabled()) {
      assert TextUtils.isDigitsOnly(oldVal);
      assert TextUtils.isDigitsOnly(newVal);
    }
    final int oldInt = Integer.parseInt(oldVal.toString());
    final int newInt = Integer.parseInt(newVal.toString());
    // Equal values return without changing the text or any running animation, and the callback is
    // not run.
    if(oldInt == newInt) {
      return;
    }
    // Cancelling a started animator runs its end listener at once, which writes its target and
    // clears the tag. The new animator is stored in the tag only after this, so that clearing
    // cannot remove it.
    if(view.getTag(R.id.text_animator_tag) instanceof Animator) {
      Animator oldAnim = (Animator) view.getTag(R.id.text_animator_tag);
      oldAnim.cancel();
      if(runningAnimators.contains(oldAnim)) {
        runningAnimators.remove(oldAnim);
      }
    }
    final ValueAnimator anim = ValueAnimator.ofInt(oldInt, newInt);
    view.setTag(R.id.text_animator_tag, anim);
    anim.setEvaluator(new IntEvaluator());
    anim.addListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        view.setText(NumberFormatter.formatWithCommas(String.valueOf((long) newInt)));
        view.setTag(R.id.text_animator_tag, null);
        runningAnimators.remove(animation);
        if(callback != null) {
          view.post(callback);
        }
      }
    });
    anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator valueAnimator) {
        final Integer value = (Integer) valueAnimator.getAnimatedValue();
        view.setText(NumberFormatter.formatWithCommas(String.valueOf((long) value.intValue())));
      }
    });
    anim.setDuration(2000);
    anim.setInterpolator(new AccelerateDecelerateInterpolator());
    anim.start();
    runningAnimators.add(anim);
  }

  /**
   * Counts up from 0, since the null old value becomes "0"; a new value of 0 leaves the text
   * unchanged.
   */
  public final static void setNumber(final TextView view, final CharSequence newVal) {
    animateNumber(view, null, newVal, null);
  }

  public final static void cancelAll() {
    // The copy-on-write list lets each cancelled animator's end listener remove itself during this
    // loop without a ConcurrentModificationException.
    for(Animator animator : runningAnimators) {
      animator.cancel();
    }
    runningAnimators.clear();
  }
}
