/*
 * Shows a full-screen coin box that, when tapped, plays its Lottie animation and requests a coin
 * reward at the same time. It then passes the outcome to TransActivity.startTreasureDialog and
 * dismisses itself. The tap handler merges two Singles, each with its own timeout, and collects
 * the non-animation values into a list shared by the subscriber callbacks. Whichever terminal
 * callback fires shows the first collected value, or the shared errorResult if nothing was
 * collected. animResult and errorResult are compared by identity, so they serve as markers as well
 * as data. CoinBoxStat events tagged with source are reported on show, tap, home key and cancel.
 */
package com.syrevan.com.zenvovik.logic.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.syrevan.com.zenvovik.AppState;
import com.syrevan.com.zenvovik.logic.HomeReceiver;
import com.syrevan.com.zenvovik.logic.dialog.AppDialog;
import com.syrevan.com.zenvovik.logic.manager.TransActivity;
import com.syrevan.com.zenvovik.logic.manager.TreasureManager;
import com.syrevan.com.zenvovik.logic.stats.CoinBoxStat;
import com.syrevan.com.zenvovik.R;
import com.google.gson.JsonObject;
import com.drarivik.log.AppLog;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public final class CoinBoxDialog extends AppDialog implements HomeReceiver.HomeKeyListener {

    private Context context;

    LottieAnimationView lottieView;

    /**
     * source, position and slot are passed unchanged to the coin request and the award dialog, and
     * source also tags every CoinBoxStat report, so set them before the box is tapped.
     */
    public int source = 0;
    private boolean cancelable = true;
    private View contentView;
    public TextView countText;
    public int position = 0;
    public int slot = 0;
    /**
     * Sent to the coin request as 1 or 0, and forwarded as is to both the award dialog and the
     * error dialog.
     */
    public boolean doubleReward = false;

    /**
     * Invoked by the dismiss listener installed in initViews; assign this rather than calling
     * setOnDismissListener, which would replace that forwarding listener.
     */
    public DialogInterface.OnDismissListener dismissListener;

    /**
     * errorResult and animResult already exist here because field initializers run before the
     * constructor body, even though they are declared at the end of the class.
     */
    public CoinBoxDialog(Context context, IBinder binder) {
        super(context,binder);
        errorResult.addProperty("k", "error");
        animResult.addProperty("k", "anim");
        this.context = context;
        WindowManager.LayoutParams windowParams = getWindow().getAttributes();
        windowParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        windowParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        windowParams.gravity = Gravity.CENTER;
        applyWindowParams(windowParams);
        getWindow().setAttributes(windowParams);
        // With a binder, the window is attached to that token and flagged not focusable, so it
        // does not take key input focus.
        if(binder != null){
            windowParams.token = binder;
            getWindow().setAttributes(windowParams);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }

    @Override
    protected void initViews() {
        // In landscape the dialog is dismissed, but the views and listeners below are still set
        // up.
        if(getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
            dismiss();
        }
        contentView = LayoutInflater.from(getContext()).inflate(R.layout.box_dialog_layout, null);
        setContentView(contentView);
        countText = (TextView) findViewById(R.id.tv_count);
        lottieView = (LottieAnimationView) findViewById(R.id.box_lottie);

        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface dialog) {
                // Report codes used here are 1 on show, 2 on tapping the box, 3 on the home key
                // and 4 on cancel, each tagged with source.
                new CoinBoxStat((byte) 4, (byte) source).report();
            }
        });
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public final void onDismiss(DialogInterface dialog) {
                if (dismissListener != null) {
                    dismissListener.onDismiss(dialog);
                }
            }
        });
        setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public final void onShow(DialogInterface dialog) {
                new CoinBoxStat((byte) 1, (byte) source).report();
            }
        });

        lottieView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppState.getInstance().onGiftBoxOpen();
                // Shared by the three subscriber callbacks and only ever given network values, so
                // its first entry is the coin response or errorResult.
                final ArrayList<JsonObject> result = new ArrayList<>();

                // Plays the box and succeeds with animResult when the animation ends; if no end
                // event arrives within 5 seconds, the timeout raises an error instead.
                Single<JsonObject> animation = Single.create(new SingleOnSubscribe<JsonObject>() {
                    @Override
                    public void subscribe(final SingleEmitter<JsonObject> emitter) {
                        lottieView.playAnimation();
                        lottieView.addAnimatorListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animator) {
                                AppLog.log("_gift","Animation on end");
                                emitter.onSuccess(animResult);
                            }
                        });
                    }
                }).timeout(5L, TimeUnit.SECONDS);

                // Asks TreasureManager for the coin reward and succeeds with the response or with
                // errorResult; it errors if neither arrives within 10 seconds.
                Single<JsonObject> network = Single.create(new SingleOnSubscribe<JsonObject>() {
                    @Override
                    public void subscribe(final SingleEmitter<JsonObject> emitter) {
                        Context appContext = getContext().getApplicationContext();
                        int reward = doubleReward ? 1 : 0;
                        TreasureManager.getInstance().requestAddCoin(appContext,source,position,slot,0,reward, new TreasureManager.CoinCallback() {
                            @Override
                            public void onSuccess(JsonObject response) {
                                AppLog.log("_gift", "Network rec:" + (response == null ? "null" : response.toString()));
                                emitter.onSuccess(response);
                            }

                            @Override
                            public void onFailure(int i, String msg) {
                                AppLog.log("_gift","Network error: code="+i+", msg="+(msg == null ? "null" : msg));
                                // A reported failure is folded into the shared errorResult and
                                // emitted as a success, so a server failure does not end the
                                // merged stream with an error.
                                errorResult.addProperty("code",i);
                                errorResult.addProperty("msg",msg);
                                emitter.onSuccess(errorResult);
                            }
                        });
                    }
                }).timeout(10L, TimeUnit.SECONDS);

                // Both the animation and the reward request must finish; the first network result decides the dialog.
                Single.merge(animation, network).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object v) {
                        JsonObject v1 = (JsonObject)v;
                        // Only values other than animResult are collected, so a null response
                        // never reaches result and the terminal callbacks fall back to
                        // errorResult.
                        if (v1 != null && v1 != animResult)
                            result.add(v1);
                        if (v1 == animResult)
                            AppLog.log("_gift", "onNext (Animation)");
                        else
                            AppLog.log("_gift", "onNext (Network)");
                    }
                }, new Consumer<Object>() {
                    @Override
                    public void accept(Object v) {
                        Throwable v1 = (Throwable)v;
                        AppLog.log("_gift", "onError:" + (v1 == null ? "null" : v1.getClass().getSimpleName() + ":" + v1.getMessage()));

                        // A timeout ends the merge early. If the network value already arrived
                        // (say the request answered in 2 s but the animation had not ended by 5
                        // s), that value is still shown. Otherwise errorResult is shown, and with
                        // no code set showResult passes -1 and an empty message.
                        if (result.size() == 0)
                            result.add(errorResult);
                        showResult(result.get(0));
                    }
                }, new Action() {
                    @Override
                    public void run() {
                        AppLog.log("_gift", "onComplete");
                        // Reached after both Singles have emitted; result then holds the network
                        // value.
                        if (result.size() == 0)
                            result.add(errorResult);
                        showResult(result.get(0));
                    }
                });

                // Clicks are turned off right after subscribing, so a second tap cannot start
                // another animation and request.
                lottieView.setClickable(false);
                new CoinBoxStat((byte) 2, (byte) source).report();
            }
        });
    }

    /**
     * Chooses by identity: only the shared errorResult object leads to the error dialog. Any other
     * object is treated as a coin response and needs addcoin and total_coin values that parse as
     * integers.
     */
    private void showResult(JsonObject selectedResult) {
        if(selectedResult == errorResult){
            int code = errorResult.has("code") ? (errorResult.b("code").f()) : -1;
            String msg = errorResult.has("msg") ? (errorResult.b("msg").c()) : "";
            AppLog.log("_gift", "show error dialog : " + code + "|" + msg);
            TransActivity.startTreasureDialog(0, 0, 0, 0, 0, doubleReward, code, msg);
        }else {
            AppLog.log("_gift", "show award dialog");
            //noinspection ConstantConditions
            TransActivity.startTreasureDialog(Integer.parseInt(selectedResult.b("addcoin").c()), Integer.parseInt(selectedResult.b("total_coin").c()), source, position, slot, doubleReward, 0, "");
        }

        // Dismissing after the follow-up dialog is started also runs the dismissListener
        // forwarding.
        dismiss();
    }

    @Override
    public void applyWindowParams(WindowManager.LayoutParams windowParams) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        windowParams.dimAmount = 0.0f;
        getWindow().setBackgroundDrawable(new ColorDrawable(getContext().getResources().getColor(R.color.cms_black_80pa)));
    }

    /**
     * Returns the span from the font's top to bottom metrics, which covers the tallest glyphs
     * rather than only ascent to descent; for example, a top of -40 and a bottom of 10 give 50.
     */
    public static float measureFontHeight(Typeface typeface, float textSize) {
        Paint paint = new Paint();
        paint.setTextSize(textSize);
        paint.setTypeface(typeface);
        Paint.FontMetrics fm = paint.getFontMetrics();
        return (fm.bottom - fm.top);
    }

    @Override
    public void onHomeKey() {
        new CoinBoxStat((byte) 3, (byte) source).report();
    }

    @Override
    public boolean shouldIntercept() {
        return cancelable;
    }

    /**
     * Marker objects compared by reference in the subscriber and in showResult; errorResult also
     * gathers the failure code and message, while animResult never reaches showResult.
     */
    JsonObject errorResult = new JsonObject();
    JsonObject animResult = new JsonObject();
}
