/*
 * Chat card that shows a game's title and cover with a countdown bar, plus either an action row or
 * a cancel view depending on the side of the chat it sits on. The attribute constructor inflates
 * the layout and reads isLeft from XML; setLeft and setGameBean fill the card later.
 * startCountDown drives timerProgressBar once a second and calls the listener at the end.
 * showProgress, setProgress and hideProgress swap the action row for a percentage bar and back.
 */
package com.melratec.game.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melratec.game.cn.R;
import com.melratec.game.main.page.main.adapter.bean.GameBean;

public class ChatGameCardView extends LinearLayout {
    private boolean isLeft;
    private GameBean gameBean;

    private ImageView cardImage;
    public TimerProgressBar timerProgressBar;
    private TextView gameNameView;
    private TextView cancelView;
    private TextView ignoreView;
    private TextView receiveView;
    private LinearLayout actionLayout;
    private FrameLayout progressLayout;
    private ProgressBar progressBar;
    private TextView progressText;
    private Context context;

    /**
     * Notified once when a countdown runs out, after the timer bar has been hidden.
     */
    public CountDownFinishListener countDownFinishListener;
    private CountDownTimer countDownTimer;

    /**
     * This constructor only stores the context; it inflates no layout, so the view fields stay
     * null.
     */
    public ChatGameCardView(Context context) {
        super(context);
        this.context = context;
    }

    public ChatGameCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        final LayoutInflater layoutInflater = LayoutInflater.from(context);
        layoutInflater.inflate(R.layout.chat_game_card_layout, this, true);
        cardImage = (ImageView) findViewById(R.id.id_chat_game_card_image);
        timerProgressBar = (TimerProgressBar) findViewById(R.id.id_chat_game_card_timer);
        gameNameView = (TextView) findViewById(R.id.id_chat_game_card_game_name);
        cancelView = (TextView) findViewById(R.id.id_chat_game_card_cancel);
        ignoreView = (TextView) findViewById(R.id.id_chat_game_card_ignore);
        receiveView = (TextView) findViewById(R.id.id_chat_game_card_receive);
        actionLayout = (LinearLayout) findViewById(R.id.id_chat_game_card_ll);
        progressLayout = (FrameLayout) findViewById(R.id.id_chat_game_card_progressbar_fl);
        progressBar = (ProgressBar) findViewById(R.id.id_chat_game_card_progressbar);

        progressText = (TextView) findViewById(R.id.id_chat_game_card_progressbar_tv);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ChatGameCardView);
        // Reads the isLeft attribute, defaulting to false.
        isLeft = typedArray.getBoolean(R.styleable.ChatGameCardView_isLeft, false);
        typedArray.recycle();
    }

    /**
     * A time of zero or less hides the bar and stops any running timer. A positive time in
     * milliseconds replaces any earlier timer with a fresh one that ticks every second.
     */
    public final void startCountDown(long countDownTime) {
        if (countDownTime > 0) {
            timerProgressBar.setVisibility(View.VISIBLE);
        } else {
            timerProgressBar.setVisibility(View.GONE);
            cancelCountDown();
            return;
        }
        if (countDownTime > 0) {
            if (this.countDownTimer != null) {
                cancelCountDown();
                this.countDownTimer = null;
            }
            this.countDownTimer = new CountDownTimer(countDownTime, 1000L) {
                @Override
                public final void onTick(long millisUntilFinished) {
                    // The bar is scaled to 30 steps and shows whole seconds left. Example: with
                    // 12500 ms left, 12500 / 1000 = 12, so 12 of 30 steps are filled.
                    ChatGameCardView.this.timerProgressBar.setMax(30);
                    ChatGameCardView.this.timerProgressBar.setProgress((int) millisUntilFinished / 1000);
                }

                @Override
                public final void onFinish() {
                    // The bar is hidden before the listener is told, so the listener already sees
                    // it gone.
                    if (ChatGameCardView.this.timerProgressBar != null) {
                        ChatGameCardView.this.timerProgressBar.setVisibility(View.GONE);
                    }
                    if (countDownFinishListener != null) {
                        countDownFinishListener.onFinish();
                    }
                }
            };
            this.countDownTimer.start();
        }
    }

    /**
     * Stops the timer without clearing the field or hiding the bar; startCountDown clears the
     * field when it replaces the timer.
     */
    public final void cancelCountDown() {
        if (this.countDownTimer != null) {
            this.countDownTimer.cancel();
        }
    }

    /**
     * true shows the action row and hides the cancel view, and false does the reverse; both views
     * come from the attribute constructor.
     */
    public void setLeft(boolean isLeft) {
        this.isLeft = isLeft;
        if (this.isLeft) {
            cancelView.setVisibility(View.GONE);
            actionLayout.setVisibility(View.VISIBLE);
        } else {
            cancelView.setVisibility(View.VISIBLE);
            actionLayout.setVisibility(View.GONE);
        }
    }

    /**
     * null is ignored and the previous bean stays; the title and picture are applied only when the
     * view fields were found.
     */
    public void setGameBean(GameBean gameBean) {
        if (gameBean == null) {
            return;
        }
        this.gameBean = gameBean;
        if (gameNameView != null) {
            setGameName(gameBean.getTitle());
            setImage(gameBean.getPic());
        }
    }
    /**
     * Always sets the bundled cover drawable, whatever url is passed.
     */
    private void setImage(String url) {
        cardImage.setImageResource(R.drawable.melratec_pk_game_cover_petfight);
    }

    /**
     * An empty or null name leaves the current text in place.
     */
    private void setGameName(String name) {
        if (TextUtils.isEmpty(name)){
            return;
        }
        gameNameView.setText(name);
    }

    /**
     * Swaps the action row for the progress bar and resets its max to 100, so setProgress values
     * read as percentages.
     */
    public final void showProgress() {
        if (progressLayout != null) {
            progressLayout.setVisibility(View.VISIBLE);
            actionLayout.setVisibility(View.GONE);
            setMax(100);
        }
    }

    public final void hideProgress() {
        if (progressLayout != null) {
            progressLayout.setVisibility(View.GONE);
            // The action row comes back only on the left side; on the right it stays hidden,
            // matching setLeft.
            if (isLeft) {
                actionLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    public void setProgress(int progress) {
        if (progressBar != null) {
            progressBar.setProgress(progress);
        }
        if (progressText != null) {
            // Example: 42 sets the bar to 42 and the label to "42%".
            progressText.setText(progress + "%");
        }
    }

    public void setMax(int max) {
        progressBar.setMax(max);
    }

    public interface CountDownFinishListener {
        void onFinish();
    }

    public void setCountDownFinishLis(CountDownFinishListener countDownFinishListener) {
        this.countDownFinishListener = countDownFinishListener;
    }
}
