/*
 * Binds OpponentRecordPage's view fields to views of its layout by id, and connects the back arrow
 * and the praise icon to the page's onBack and onPraise through debounced click listeners. unbind
 * reverses the construction: it nulls every bound field, detaches both listeners and drops the
 * page reference, so a second call throws.
 */
package com.melratec.game.main.page.gameresult;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;
import com.melratec.game.cn.R;

public class OpponentRecordPage_ViewBinding implements Unbinder {
    /**
     * Cleared by unbind; a null target is how a repeated unbind is detected.
     */
    private OpponentRecordPage target;
    /**
     * The back and praise views are kept so that unbind can remove their click listeners.
     */
    private View titleBackView;
    private View praiseClickView;

    /**
     * Each required lookup fails when its id is missing from the given view's hierarchy; the
     * quoted text names the field and method for that failure's message.
     */
    public OpponentRecordPage_ViewBinding(final OpponentRecordPage opponentRecordPage, View view) {
        this.target = opponentRecordPage;
        opponentRecordPage.mTopViewRoot = Utils.findRequiredViewAsType(view, R.id.opponent_info_ly, "field 'mTopViewRoot'", RelativeLayout.class);
        // The back view is looked up once, then cast to ImageView for the field and reused as the
        // click target.
        View findRequiredView = Utils.findRequiredView(view, R.id.id_opponent_title_left_back, "field 'mTitleBarImg' and method 'onBack'");
        opponentRecordPage.mTitleBarImg = Utils.castView(findRequiredView, R.id.id_opponent_title_left_back, "field 'mTitleBarImg'", ImageView.class);
        this.titleBackView = findRequiredView;
        // The debouncing listener drops further clicks until the current one has been handled on
        // the main thread, so a quick double tap calls onBack once.
        findRequiredView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View view) {
                opponentRecordPage.onBack();
            }
        });
        opponentRecordPage.mBackgroudView = Utils.findRequiredViewAsType(view, R.id.id_opponent_bg_image_view, "field 'mBackgroudView'", ImageView.class);
        opponentRecordPage.mNickNameView = Utils.findRequiredViewAsType(view, R.id.id_opponent_nickname_view, "field 'mNickNameView'", TextView.class);
        opponentRecordPage.mIdView = Utils.findRequiredViewAsType(view, R.id.id_opponent_id_view, "field 'mIdView'", TextView.class);
        View findRequiredView2 = Utils.findRequiredView(view, R.id.id_opponent_praise_view, "field 'mPraiseView' and method 'onPraise'");
        opponentRecordPage.mPraiseView = Utils.castView(findRequiredView2, R.id.id_opponent_praise_view, "field 'mPraiseView'", ImageView.class);
        this.praiseClickView = findRequiredView2;
        findRequiredView2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View view) {
                opponentRecordPage.onPraise();
            }
        });
        opponentRecordPage.mPraiseCountView = Utils.findRequiredViewAsType(view, R.id.id_opponent_praise_count_view, "field 'mPraiseCountView'", TextView.class);
        opponentRecordPage.mAgeView = Utils.findRequiredViewAsType(view, R.id.id_opponent_age_view, "field 'mAgeView'", TextView.class);
        opponentRecordPage.mLocationView = Utils.findRequiredViewAsType(view, R.id.id_opponent_location_view, "field 'mLocationView'", TextView.class);
        opponentRecordPage.mRecyclerView = Utils.findRequiredViewAsType(view, R.id.opponent_history_recycerview, "field 'mRecyclerView'", RecyclerView.class);
        opponentRecordPage.mAlwaysPlayLayout = Utils.findRequiredViewAsType(view, R.id.opponent_always_play_ly, "field 'mAlwaysPlayLayout'", RelativeLayout.class);
        opponentRecordPage.mAlwaysPlayEmptyView = Utils.findRequiredViewAsType(view, R.id.id_opponent_always_play_empty_rl, "field 'mAlwaysPlayEmptyView'", LinearLayout.class);
        opponentRecordPage.lottieAnimationView = Utils.findRequiredViewAsType(view, R.id.result_top_crown_lose, "field 'lottieAnimationView'", LottieAnimationView.class);
    }

    @Override
    public final void unbind() {
        OpponentRecordPage opponentRecordPage = this.target;
        if (opponentRecordPage != null) {
            // Nulling target first makes any later call fall through to the IllegalStateException.
            this.target = null;
            opponentRecordPage.mTopViewRoot = null;
            opponentRecordPage.mTitleBarImg = null;
            opponentRecordPage.mBackgroudView = null;
            opponentRecordPage.mNickNameView = null;
            opponentRecordPage.mIdView = null;
            opponentRecordPage.mPraiseView = null;
            opponentRecordPage.mPraiseCountView = null;
            opponentRecordPage.mAgeView = null;
            opponentRecordPage.mLocationView = null;
            opponentRecordPage.mRecyclerView = null;
            opponentRecordPage.mAlwaysPlayLayout = null;
            opponentRecordPage.mAlwaysPlayEmptyView = null;
            opponentRecordPage.lottieAnimationView = null;
            // Listeners are removed before the views are dropped, so the views no longer hold the
            // page through the anonymous listeners that capture it.
            this.titleBackView.setOnClickListener(null);
            this.titleBackView = null;
            this.praiseClickView.setOnClickListener(null);
            this.praiseClickView = null;
            return;
        }
        throw new IllegalStateException("Bindings already cleared.");
    }
}
