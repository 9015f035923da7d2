/*
 * Shows a rotating congratulation line made of a random phone-user name and a random coin amount,
 * with the amount onward drawn in blue. A self-reposting runnable on the main looper builds the
 * next line and animates the switch from the current one. Attaching the row restarts the loop, and
 * detaching it clears the queue. bindData is empty because the text is generated here.
 */
package com.melratec.game.main.page.main.adapter.viewholder;

import android.graphics.Color;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.melratec.game.cn.R;
import com.melratec.game.main.page.main.adapter.bean.TypedBean;
import com.melratec.game.main.page.widget.TextSwitchView;

import java.util.Random;

import ks.cm.antivirus.common.HandlerPoster;

public final class CongratulationViewHolder extends BaseViewHolder {

    SpannableStringBuilder currentText;
    SpannableStringBuilder nextText;
    Random random = new Random();
    private TextSwitchView switchView;
    /**
     * handler.handler is the underlying Handler; it is used to clear the queue.
     */
    private HandlerPoster handler = new HandlerPoster(Looper.getMainLooper());

    public CongratulationViewHolder(View itemView) {
        super(itemView);

        switchView = (TextSwitchView) itemView.findViewById(R.id.switch_view);

        // Shown before the first tick, which then treats it as the current text.
        nextText = buildCongratulation();
        switchView.setText(nextText);

        final Runnable ticker = new Runnable() {

            @Override
            public final void run() {
                // Clearing the queue first keeps only one tick pending. Without it, a ticker
                // posted on attach while another is already queued would run two loops.
                handler.handler.removeCallbacksAndMessages(null);
                // The previous next line becomes current, and a fresh line becomes the next one.
                currentText = nextText;
                nextText = buildCongratulation();

                TextSwitchView switchView = CongratulationViewHolder.this.switchView;
                SpannableStringBuilder cur = currentText;
                SpannableStringBuilder tar = nextText;
                switchView.setInAnimation(AnimationUtils.loadAnimation(switchView.context, R.anim.in_animation));
                switchView.setOutAnimation(AnimationUtils.loadAnimation(switchView.context, R.anim.out_animation));
                // The switch view is given the current line and the new line, to switch between
                // them with the animations loaded above.
                switchView.setCurrentText(cur);
                switchView.setText(tar);

                // Reposts itself, so the text keeps switching. The loop stops when the row leaves
                // the window and starts again when it returns.
                handler.post(this);

            }
        };
        // Starts the loop at construction, before the row is attached.
        handler.post(ticker);
        itemView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                handler.post(ticker);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                handler.handler.removeCallbacksAndMessages(null);
            }
        });
    }

    private SpannableStringBuilder buildCongratulation() {

        double randomN = random.nextDouble();
        // Suffix is 0 to 9998, since 9999 × [0,1) is truncated. For example, randomN 0.5 gives
        // 4999.
        String userName = "手机用户_" + ((int) (9999 * randomN));

        // Coin amount is 100 to 499: 400 × [0,1) truncates to 0–399, plus 100.
        int coin = 100 + ((int) (400 * random.nextDouble()));
        String coinText = String.valueOf(coin);
        String res = String.format(itemView.getContext().getString(R.string.qu_radio_congratulation), userName, coinText);
        int startIndex = res.indexOf(coinText);
        int nameIndex = res.indexOf(userName);
        // If the coin digits are first found inside the name, the search resumes after it. For
        // example, with name 手机用户_2150 and coin 150, the first match lies in the name, so the next
        // match is used.
        if (nameIndex >= 0 && startIndex >= nameIndex && startIndex < nameIndex + userName.length()) {
            startIndex = res.indexOf(coinText, nameIndex + userName.length());
        }
        String text = "" + res.trim();
        SpannableStringBuilder sb = new SpannableStringBuilder(text);
        ForegroundColorSpan blueSpan = new ForegroundColorSpan(Color.parseColor("#4897FF"));
        // Colors from the coin amount to the end of the text. EXCLUSIVE_INCLUSIVE means text
        // appended at the end would also take the color.
        sb.setSpan(blueSpan, startIndex, text.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        return sb;
    }

    @Override
    public final void bindData(TypedBean data) {
    }
}
