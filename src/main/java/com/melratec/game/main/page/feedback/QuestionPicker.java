package com.melratec.game.main.page.feedback;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.melratec.game.cn.R;

/**
 * The two choice lists of the feedback form, shown as a dialog: type 1 the question category,
 * type 2 the IM type of the contact field. The pick goes to {@link #listener}.
 */
final class QuestionPicker {
    interface OnSelectListener {
        void onSelect(int type, FeedbackOption option);
    }

    private static final FeedbackOption[] QUESTIONS = {
            new FeedbackOption(R.string.feedback_question_game, 1),
            new FeedbackOption(R.string.feedback_question_coin, 2),
            new FeedbackOption(R.string.feedback_question_account, 3),
            new FeedbackOption(R.string.feedback_question_other, 4),
    };
    private static final FeedbackOption[] IM_TYPES = {
            new FeedbackOption(R.string.feedback_im_qq, 0),
            new FeedbackOption(R.string.feedback_im_wechat, 0),
    };

    private final Activity activity;
    OnSelectListener listener;

    QuestionPicker(Activity activity) {
        this.activity = activity;
    }

    void show(final int type) {
        if (activity.isFinishing()) {
            return;
        }
        final FeedbackOption[] options = type == 1 ? QUESTIONS : IM_TYPES;
        String[] labels = new String[options.length];
        for (int i = 0; i < options.length; i++) {
            labels[i] = activity.getString(options[i].labelRes);
        }
        new AlertDialog.Builder(activity)
                .setItems(labels, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onSelect(type, options[which]);
                        }
                    }
                })
                .show();
    }
}
