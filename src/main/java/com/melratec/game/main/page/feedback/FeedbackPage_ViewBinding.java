package com.melratec.game.main.page.feedback;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.melratec.game.cn.R;
import ks.cm.antivirus.common.ui.TypefacedTextView;

/**
 * View binding for FeedbackPage, written from its @BindView and @OnClick annotations (the form
 * butterknife-compiler generates). ButterKnife.bind loads it by name.
 */
public class FeedbackPage_ViewBinding implements Unbinder {
    private FeedbackPage target;
    private View view0;
    private View view1;

    public FeedbackPage_ViewBinding(final FeedbackPage target, View source) {
        this.target = target;
        target.mFeedBackIMTypeView = Utils.findRequiredViewAsType(source, R.id.feedback_IMtypes_view, "field 'mFeedBackIMTypeView'", TextView.class);
        target.mTopLayout = Utils.findRequiredViewAsType(source, R.id.feedback_top_layout, "field 'mTopLayout'", LinearLayout.class);
        target.mBottomLayout = Utils.findRequiredViewAsType(source, R.id.feedback_bottom_layout, "field 'mBottomLayout'", LinearLayout.class);
        target.mConnectEditContent = Utils.findRequiredViewAsType(source, R.id.feedback_connect_contet, "field 'mConnectEditContent'", EditText.class);
        target.qq_group = Utils.findRequiredViewAsType(source, R.id.qq_group, "field 'qq_group'", TextView.class);
        target.mEditContent = Utils.findRequiredViewAsType(source, R.id.ev_feekback_content, "field 'mEditContent'", EditText.class);
        target.mEditLayout = Utils.findRequiredViewAsType(source, R.id.lll_feedback_content, "field 'mEditLayout'", RelativeLayout.class);
        target.mFeedback = Utils.findRequiredViewAsType(source, R.id.feedback_commit, "field 'mFeedback'", TextView.class);
        target.mSubmitLayout = Utils.findRequiredViewAsType(source, R.id.feedback_commit_layout, "field 'mSubmitLayout'", LinearLayout.class);
        target.mIvTextClear = Utils.findRequiredViewAsType(source, R.id.iv_text_clear, "field 'mIvTextClear'", ImageView.class);
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_feedback, "field 'progressBar'", ProgressBar.class);
        target.mFeedbackLayout = Utils.findRequiredViewAsType(source, R.id.linearlayout_feedback, "field 'mFeedbackLayout'", LinearLayout.class);
        target.mTvFeedBackQuestionView = Utils.findRequiredViewAsType(source, R.id.feedback_linearlayout_question, "field 'mTvFeedBackQuestionView'", TextView.class);
        target.titlebar_text = Utils.findRequiredViewAsType(source, R.id.titlebar_text_translate, "field 'titlebar_text'", TypefacedTextView.class);
        target.mIvTitleBar = Utils.findRequiredViewAsType(source, R.id.iv_titlebar_back, "field 'mIvTitleBar'", ImageView.class);
        target.mImageViewLayout = Utils.findRequiredViewAsType(source, R.id.image_view_layout, "field 'mImageViewLayout'", LinearLayout.class);
        target.mBtnScrrenShotImage = Utils.findRequiredViewAsType(source, R.id.image_bt_screen_shot, "field 'mBtnScrrenShotImage'", ImageView.class);
        View view;
        view = Utils.findRequiredView(source, R.id.feedback_Screen_Shot, "method 'addImage'");
        view0 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.addImage();
            }
        });
        view = Utils.findRequiredView(source, R.id.feedback_commit, "method 'feedbackCommit'");
        view1 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.feedbackCommit();
            }
        });
    }

    @Override
    public void unbind() {
        FeedbackPage target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mFeedBackIMTypeView = null;
        target.mTopLayout = null;
        target.mBottomLayout = null;
        target.mConnectEditContent = null;
        target.qq_group = null;
        target.mEditContent = null;
        target.mEditLayout = null;
        target.mFeedback = null;
        target.mSubmitLayout = null;
        target.mIvTextClear = null;
        target.progressBar = null;
        target.mFeedbackLayout = null;
        target.mTvFeedBackQuestionView = null;
        target.titlebar_text = null;
        target.mIvTitleBar = null;
        target.mImageViewLayout = null;
        target.mBtnScrrenShotImage = null;
        view0.setOnClickListener(null);
        view0 = null;
        view1.setOnClickListener(null);
        view1 = null;
    }
}
