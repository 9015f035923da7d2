/*
 * Shows a full-screen gift box animation. Tapping it plays the animation and requests the coin
 * reward at the same time, then opens the treasure dialog with either the award or an error and
 * dismisses itself. The caller sets the box and ad counts, the newbie flag and an optional dismiss
 * listener before the tap, because the click handler reads them at that point. Events are reported
 * through CoinBoxStat with code 1 on show, 2 on tap, 3 on the home key and 4 on cancel.
 */
package com.zenvovik.logic.widget;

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
import android.view.WindowManager;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.syrevan.com.zenvovik.R;
import com.syrevan.com.zenvovik.CashCenter;
import com.syrevan.com.zenvovik.logic.HomeReceiver;
import com.syrevan.com.zenvovik.logic.api.KTypeEarnCoinApi;
import com.syrevan.com.zenvovik.logic.dialog.BaseWindowDialog;
import com.syrevan.com.zenvovik.logic.manager.TransActivity;
import com.syrevan.com.zenvovik.logic.manager.TreasureManager;
import com.syrevan.com.zenvovik.logic.manager.CoinRequestConsumer;
import com.syrevan.com.zenvovik.logic.manager.ServerTimeErrorConsumer;
import com.syrevan.com.zenvovik.logic.manager.ServerTimeFunction;
import com.syrevan.com.zenvovik.logic.stats.CoinBoxStat;
import com.google.gson.JsonObject;
import com.drarivik.log.AppLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.Maybe;
import io.reactivex.MaybeEmitter;
import io.reactivex.MaybeOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public final class GiftBoxDialog extends BaseWindowDialog implements HomeReceiver.HomeKeyListener {
    /**
     * These counts go into the coin request and the award dialog. boxCount is also narrowed to a
     * byte for each stat report, so a value of 300 would be reported as 44.
     */
    public int boxCount;
    public int rewardAdCount;
    public int nativeAdCount;
    public boolean isNewbie;
    /**
     * Called from the dialog's own dismiss listener installed in initContent, so it can be
     * assigned any time before the dialog closes.
     */
    public DialogInterface.OnDismissListener dismissListener;
    private View contentView;
    public TextView countView;
    LottieAnimationView lottieView;
    private boolean cancelable;

    /**
     * Both JsonObjects act as markers and are recognised by reference, not by content. A network
     * error writes its code and msg into errorResult before emitting it.
     */
    JsonObject errorResult;
    JsonObject animResult;
    private Context context;

    public GiftBoxDialog(Context context, IBinder iBinder) {
        super(context,iBinder);
        this.boxCount = 0;
        this.rewardAdCount = 0;
        this.nativeAdCount = 0;
        this.isNewbie = false;
        this.cancelable = true;
        this.errorResult = new JsonObject();
        this.animResult = new JsonObject();

        this.errorResult.addProperty("k","error");
        this.animResult.addProperty("k","anim");

        this.context = context;

        WindowManager.LayoutParams windowParams = getWindow().getAttributes();
        // -1 is MATCH_PARENT for both sizes, so the window covers the screen, centered.
        windowParams.height = -1;
        windowParams.width = -1;
        windowParams.gravity = Gravity.CENTER;
        applyWindowParams(windowParams);
        getWindow().setAttributes(windowParams);

        // When a token is given, the dialog is attached to that window and made not focusable, so
        // it does not take key focus.
        if (iBinder != null) {
            windowParams.token = iBinder;
            getWindow().setAttributes(windowParams);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }

    @Override
    protected final void initContent() {
        // In landscape this only requests a dismiss; the content below is still inflated and
        // wired.
        if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            dismiss();
        }

        this.contentView = LayoutInflater.from(getContext()).inflate(R.layout.box_dialog_layout, null);
        setContentView(this.contentView);

        this.countView = this.findViewById(R.id.tv_count);
        this.lottieView = this.findViewById(R.id.box_lottie);

        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface dialog) {
                new CoinBoxStat((byte) 4, (byte) boxCount).report();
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
                new CoinBoxStat((byte) 1, (byte) boxCount).report();
            }
        });

        lottieView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                CashCenter.getInstance().reportGameTab();
                // Emits animResult when the Lottie animation ends. If the animation does not end
                // within 5 seconds, the timeout turns this source into an error.
                Maybe<JsonObject> anim = Maybe.create(new MaybeOnSubscribe<JsonObject>() {
                    @Override
                    public final void subscribe(final MaybeEmitter<JsonObject> emitter) {

                        lottieView.playAnimation();
                        lottieView.addAnimatorListener(new AnimatorListenerAdapter() {
                            @Override
                            public final void onAnimationEnd(Animator animator) {
                                AppLog.logToFile("_gift", "Animation on end");
                                emitter.onSuccess(animResult);
                            }
                        });

                    }
                }).timeout(5L, TimeUnit.SECONDS);

                // The callback passes the server object on success and errorResult on error, both
                // as success values, so only the 10-second timeout turns this source into an
                // error.
                Maybe<JsonObject> net = Maybe.create(new MaybeOnSubscribe<JsonObject>() {
                    @Override
                    public final void subscribe(final MaybeEmitter<JsonObject> emitter) {
                        Context context = getContext().getApplicationContext();
                        // The request takes the newbie flag as 1 or 0.
                        int isNewbie = GiftBoxDialog.this.isNewbie ? 1 : 0;
                        final TreasureManager manager = TreasureManager.getInstance();
                        TreasureManager.ResultCallback callback = new TreasureManager.ResultCallback() {
                            @Override
                            public final void onSuccess(JsonObject result) {
                                AppLog.logToFile("_gift", "Network rec:" + (result == null ? "null" : result.toString()));
                                emitter.onSuccess(result);
                            }

                            @Override
                            public final void onError(int code, String msg) {
                                AppLog.logToFile("_gift", "Network error: code=" + code + ", msg=" + (msg == null ? "null" : msg));
                                // The properties are added to the shared object, so a later error
                                // would overwrite the code and msg.
                                errorResult.addProperty("code",code);
                                errorResult.addProperty("msg",msg);
                                emitter.onSuccess(errorResult);
                            }
                        };
                        // The server-time step runs on an io thread, and its result goes to
                        // CoinRequestConsumer on the trampoline scheduler. Failures of that step
                        // go to ServerTimeErrorConsumer with the same callback.
                        Maybe.just(KTypeEarnCoinApi.API_HOST).subscribeOn(Schedulers.io())
                                .map(new ServerTimeFunction(manager))
                                .observeOn(Schedulers.trampoline())
                                .subscribe(new CoinRequestConsumer(manager, context, boxCount,
                                                rewardAdCount, nativeAdCount, isNewbie, callback),
                                        new ServerTimeErrorConsumer(manager, callback));

                    }
                }).timeout(10L, TimeUnit.SECONDS);

                // merge the animation and network results
                final List<JsonObject> results = new ArrayList<>();
                // Both sources run at once, and each success reaches onNext on the main thread.
                // results keeps only the non-animation values, in arrival order. If either source
                // errors, onError handles whatever has arrived; otherwise onComplete runs after
                // both finish. For example, if the network answers at 3 s and the animation is
                // still running at 5 s, the animation timeout fires and onError runs, but it still
                // shows the award dialog from results.
                Maybe.merge(anim, net).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Object>() {
                            @Override
                            public final void accept(Object item) {
                                JsonObject result = (JsonObject) item;
                                if(result != null && result != animResult){
                                    results.add(result);
                                }

                                if(result == animResult) {
                                    AppLog.logToFile("_gift", "onNext (Animation)");
                                }else{
                                    AppLog.logToFile("_gift", "onNext (Network)");
                                }
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public final void accept(Throwable error) {
                                Throwable e = error;
                                AppLog.logToFile("_gift", "onError:"+(e == null ? "null" :(e.getClass().getSimpleName() + ":" + e.getMessage())));
                                // If nothing was collected, for example because the network missed
                                // its 10-second limit, errorResult is used without a code or msg,
                                // so the error dialog gets -1 and an empty message.
                                if(results.size() == 0)results.add(errorResult);

                                JsonObject mainResult = results.get(0);
                                if(mainResult == errorResult){
                                    int code = errorResult.has("code") ? errorResult.get("code").getAsInt() : -1;
                                    String msg = errorResult.has("msg") ? errorResult.get("msg").getAsString() : "";

                                    AppLog.logToFile("_gift","show error dialog : "+code+"|"+msg);
                                    // The error dialog passes zero coins and zero box and ad
                                    // counts but keeps isNewbie.
                                    TransActivity.launchTreasureDialog(0, 0, 0, 0, 0, isNewbie, code, msg);
                                }else{
                                    AppLog.logToFile("_gift","show award dialog");
                                    // The award dialog receives the parsed addcoin and total_coin
                                    // values plus the counts the request used.
                                    TransActivity.launchTreasureDialog(Integer.parseInt(mainResult.get("addcoin").getAsString()), Integer.parseInt(mainResult.get("total_coin").getAsString()), boxCount, rewardAdCount, nativeAdCount, isNewbie, 0, "");
                                }

                                // Dismissing here also fires the forwarded dismiss listener.
                                dismiss();
                            }
                        }, new Action() {
                            @Override
                            public final void run() {
                                AppLog.logToFile("_gift", "onComplete");

                                // Uses the same fallback and dialog choice as the error path; this
                                // path is reached when both sources finished without an error.
                                if(results.size() == 0)results.add(errorResult);

                                JsonObject mainResult = results.get(0);
                                if(mainResult == errorResult){
                                    int code = errorResult.has("code") ? errorResult.get("code").getAsInt() : -1;
                                    String msg = errorResult.has("msg") ? errorResult.get("msg").getAsString() : "";

                                    AppLog.logToFile("_gift","show error dialog : "+code+"|"+msg);
                                    TransActivity.launchTreasureDialog(0, 0, 0, 0, 0, isNewbie, code, msg);
                                }else{
                                    AppLog.logToFile("_gift","show award dialog");
                                    TransActivity.launchTreasureDialog(Integer.parseInt(mainResult.get("addcoin").getAsString()), Integer.parseInt(mainResult.get("total_coin").getAsString()), boxCount, rewardAdCount, nativeAdCount, isNewbie, 0, "");
                                }

                                dismiss();
                            }
                        });

                // Turning off clicks after the first tap keeps a second tap from starting another
                // animation and request.
                lottieView.setClickable(false);
                new CoinBoxStat((byte) 2, (byte) boxCount).report();

            }
        });
    }

    @Override
    public final void onHomeKey(){
        new CoinBoxStat((byte) 3, (byte) boxCount).report();
    }

    @Override
    public final void applyWindowParams(WindowManager.LayoutParams layoutParams) {
        // FLAG_DIM_BEHIND with a dimAmount of 0 gives no system dimming, so the shading comes from
        // the color resource set as the window background.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        layoutParams.dimAmount = 0.0F;
        getWindow().setBackgroundDrawable(new ColorDrawable(getContext().getResources().getColor(R.color.cms_black_80pa)));
    }

    @Override
    public final boolean shouldIntercept(){
        // Returns the cancelable flag, which the constructor sets to true.
        return this.cancelable;
    }

    public static float measureTextHeight(Typeface tf, float textSize) {
        Paint paint = new Paint();
        paint.setTextSize(textSize);
        paint.setTypeface(tf);
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // The height is bottom minus top of the font metrics. Because top is negative, top=-30 and
        // bottom=8 give 38.
        return fontMetrics.bottom - fontMetrics.top;
    }

}
