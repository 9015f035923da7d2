/*
 * Handles the server's reply to an apply-add-coin request and, when it succeeds, chains a second
 * AddCoinModel request that actually credits the coins. Both replies pass the same guards first: a
 * null context or a finishing Activity ends handling with only a log line. On a credited reply the
 * manager's totalCoin and uuid are updated and the uuid is saved under "cash_last_uuid". If the
 * manager already holds a TypeEarnDialog, that dialog is filled for the current orientation, its
 * close countdown is restarted and show and scene stats are reported. Code -18 puts the dialog
 * into its error state; other codes, empty data and transport errors go to the manager's
 * showError, and only empty data and transport errors also go to reportErrorCode.
 */
package com.syrevan.com.zenvovik.logic.manager;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.ViewStub;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrevan.com.zenvovik.AdHelper;
import com.syrevan.com.zenvovik.R;
import com.syrevan.com.zenvovik.logic.dialog.AnimateCountRunnable;
import com.syrevan.com.zenvovik.logic.dialog.TypeEarnDialog;
import com.syrevan.com.zenvovik.logic.model.AddCoinModel;
import com.syrevan.com.zenvovik.logic.model.Callbacks;
import com.syrevan.com.zenvovik.logic.model.enity.AddCoinBean;
import com.syrevan.com.zenvovik.logic.model.enity.ApplyAddCoinBean;
import com.syrevan.com.zenvovik.logic.stats.CoinAlertStat;
import com.zenvovik.logic.widget.CountDownView;
import com.alterel.PrefsManager;
import com.alterel.security.util.NumberFormatter;
import com.alterel.security.util.OrientationUtil;
import com.alterel.security.util.ScreenUtil;
import com.alterel.security.util.TextAnimator;
import com.melratec.game.cn.report.CoinsScenesReport;
import com.melratec.game.core.net.model.ApiResponse;
import com.drarivik.log.AppLog;
import app.sdk.GameSdk;

/**
 * 申请加金币请求回调处理, 申请成功后请求加金币并更新弹窗
 */
public final class ApplyAddCoinCallback implements Callbacks.SimpleCallback {
    /**
     * Used by both reply handlers: a null value or a finishing Activity makes each reply a no-op
     * apart from logging. It is also what the AddCoinModel and the -18 error dialog are built
     * with.
     */
    final Context context;
    final ZenvoVikManager zenvoVikManager;
    /**
     * May be null; called only after the credit reply returns code 0, before the dialog is
     * updated.
     */
    final ZenvoVikManager.CoinUpdateCallback successCallback;
    /**
     * Attached only to a TypeEarnDialog created by this class in the -18 branch; a dialog the
     * manager already holds is not given it here.
     */
    final DialogInterface.OnDismissListener dismissListener;

    public ApplyAddCoinCallback(ZenvoVikManager manager,
                                Context context,
                                ZenvoVikManager.CoinUpdateCallback successCallback,
                                DialogInterface.OnDismissListener dismissListener) {
        this.zenvoVikManager = manager;
        this.context = context;
        this.successCallback = successCallback;
        this.dismissListener = dismissListener;

    }

    @Override public void onSuccess(Object object) {
        ApiResponse response = (ApiResponse) object;
        if (context == null) {
            AppLog.logToFile("ZenvoVikManager", "applyAddCoin ret:ctx=null");
            return;
        }

        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            AppLog.logToFile("ZenvoVikManager", "applyAddCoin ret:act finishing");
            return;
        }

        final ApplyAddCoinBean result = (ApplyAddCoinBean) response.data;
        // A null data field is treated as an empty response and reported with ERROR_EMPTY_RESPONSE
        // (10003).
        if (result != null) {
            AppLog.logToFile("ZenvoVikManager", "applyAddCoin ret:" + result.toString());
            if (result.code == 0) {
                // trimTask is queued on the manager's handler rather than run inline, and the
                // credit request is started right after it.
                zenvoVikManager.handler.post(zenvoVikManager.trimTask);
                //申请成功后请求加金币
                AddCoinModel addCoinModel = new AddCoinModel(context, result.uuid);
                AppLog.logToFile("ZenvoVikManager", "addCoin:");
                addCoinModel.requestWithLogin(new Callbacks.SimpleCallback() {
                    // Repeats the context guards because the Activity may have started finishing
                    // while the second request was in flight.
                    @Override public void onSuccess(Object object) {
                        ApiResponse response = (ApiResponse) object;
                        if (context == null) {
                            AppLog.logToFile("ZenvoVikManager", "addCoin ret:ctx=null");
                            return;
                        }

                        if (context instanceof Activity && ((Activity) context).isFinishing()) {
                            AppLog.logToFile("ZenvoVikManager", "addCoin ret:act finishing");
                            return;
                        }

                        AddCoinBean coinResult = (AddCoinBean) response.data;
                        if (coinResult != null) {
                            AppLog.logToFile("ZenvoVikManager", "addCoin ret:" + coinResult.toString());
                            if (coinResult.code == 0) {
                                // Notified before any manager field changes, so the callback still
                                // sees the previous totalCoin and uuid.
                                if(null != successCallback) {
                                    successCallback.onCoinUpdate();
                                }
                                int addedCoin = Integer.valueOf(coinResult.coin);

                                // The server's total replaces the local value outright rather than
                                // adding addedCoin to it.
                                zenvoVikManager.totalCoin = Integer.valueOf(coinResult.total_coin);
                                zenvoVikManager.uuid = result.uuid;
                                PrefsManager.getInstance();
                                // Saved under the key "cash_last_uuid"; the value comes from the
                                // apply reply, not from the credit reply.
                                GameSdk.getInstance().requestManager.putString("cash_last_uuid", result.uuid);
                                //dialog自己的逻辑
                                if (zenvoVikManager.typeEarnDialog != null) {
                                    zenvoVikManager.typeEarnDialog.setLoading(false);
                                    TypeEarnDialog dialog = zenvoVikManager.typeEarnDialog;
                                    // The total just stored from coinResult, and the manager's coin rate.
                                    int totalCoin = zenvoVikManager.totalCoin;
                                    int coinRate = zenvoVikManager.coinRate;

                                    // status 0 is the value the show-stat check further down tests
                                    // for.
                                    dialog.addCoin = addedCoin;
                                    dialog.totalCoin = totalCoin;
                                    dialog.status = 0;

                                    // Landscape: coinText gets one styled string built from three
                                    // spans: "+ ", addedCoin passed through formatWithCommas, and
                                    // a suffix. All three are coloured #FFEE57, and only the first
                                    // two are drawn 2.5 times larger.
                                    if (!OrientationUtil.isPortrait(dialog.getContext()))//横屏
                                    {
                                        SpannableStringBuilder spannableStringBuilder =
                                                new SpannableStringBuilder();
                                        SpannableString spanStr = new SpannableString("+ ");

                                        float tvFactor =
                                                dialog.getContext().getResources().getDisplayMetrics().scaledDensity;
                                        spanStr.setSpan(new ForegroundColorSpan(Color.parseColor("#FFEE57")),
                                                        0,
                                                        spanStr.length(),
                                                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                                        spanStr.setSpan(new RelativeSizeSpan(2.5f),
                                                        0,
                                                        spanStr.length(),
                                                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                                        spannableStringBuilder.append(spanStr);

                                        spanStr = new SpannableString(NumberFormatter.formatWithCommas(
                                                String.valueOf(addedCoin)));
                                        spanStr.setSpan(new ForegroundColorSpan(Color.parseColor("#FFEE57")),
                                                        0,
                                                        spanStr.length(),
                                                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                                        spanStr.setSpan(new RelativeSizeSpan(2.5f),
                                                        0,
                                                        spanStr.length(),
                                                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                                        spannableStringBuilder.append(spanStr);

                                        spanStr = new SpannableString(" \u91d1\u5e01");
                                        spanStr.setSpan(new ForegroundColorSpan(Color.parseColor("#FFEE57")),
                                                        0,
                                                        spanStr.length(),
                                                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                                        spannableStringBuilder.append(spanStr);

                                        dialog.coinText.setText(spannableStringBuilder);

                                    } else  //竖屏
                                    {
                                        // Portrait: the stub is inflated only while it is still in
                                        // the view tree. Once inflated it is replaced,
                                        // findViewById returns null for its id, and a later credit
                                        // reuses the views already inflated.
                                        ViewStub vsCloseLayout = (ViewStub) dialog.findViewById(R.id.vs_type_earncoin_layout);
                                        if (vsCloseLayout != null) {
                                            vsCloseLayout.inflate();
                                        }

                                        TextView describe = (TextView) dialog.findViewById(R.id.tv_describe);
                                        TextView add_coin_count = (TextView) dialog.findViewById(R.id.tv_add_coin_count);

                                        // In portrait coinText is hidden and the amount goes to
                                        // tv_add_coin_count instead. A count animation is posted
                                        // to run after setNumber, and the coin flight animation is
                                        // started.
                                        dialog.coinText.setVisibility(View.GONE);

                                        // 设置展示的数值
                                        TextAnimator.setNumber(add_coin_count, NumberFormatter.formatWithCommas(String.valueOf(addedCoin)));
                                        dialog.coinText.post(new AnimateCountRunnable(dialog, add_coin_count));
                                        // 播放飞行动画
                                        dialog.flyCoinAnimation.playAnimation();
                                        //奖励类型描述
                                        describe.setVisibility(View.GONE);
                                    }

                                    // A second orientation check, separate from the one above. In
                                    // portrait it sets coinText margins to 15/14/15/0 dp and the
                                    // scroll bias to 0.7; the -18 branch later puts the bias of an
                                    // existing dialog back to 0.5.
                                    if (OrientationUtil.isPortrait(dialog.getContext()))//竖屏 调整widgets
                                    {
                                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) dialog.coinText.getLayoutParams();
                                        lp.setMargins(ScreenUtil.dpToPx(15.0f), ScreenUtil.dpToPx(14.0f),
                                                      ScreenUtil.dpToPx(15.0f), 0);
                                        dialog.coinText.setLayoutParams(lp);

                                        dialog.setScrollBias(0.7f);
                                    }

                                    // Total line: the formatted total, followed by " = " and the
                                    // yuan amount only when coinRate is positive and formatYuan
                                    // returns non-null. With coinRate 0, a total of 5000 shows the
                                    // formatted 5000 alone.
                                    SpannableStringBuilder sb = new SpannableStringBuilder();
                                    sb.append(NumberFormatter.formatWithCommas(String.valueOf(totalCoin)));
                                    if (coinRate > 0) {
                                        String yuan = NumberFormatter.formatYuan(totalCoin, coinRate);
                                        if (yuan != null) {
                                            sb.append(" = ");
                                            sb.append(yuan);
                                        }
                                    }
                                    dialog.comboCountText.setText(sb);

                                    // The coin layout is shown only while AdHelper reports the
                                    // center ready.
                                    if (AdHelper.isCenterReady()) {
                                        dialog.coinLayout.setVisibility(View.VISIBLE);
                                    } else {
                                        dialog.coinLayout.setVisibility(View.GONE);
                                    }
                                    dialog.topImage.setVisibility(View.VISIBLE);
                                    dialog.lightStarView.setVisibility(View.VISIBLE);
                                    dialog.doubleButton.setVisibility(dialog.doubleEnabled ? View.VISIBLE : View.GONE);
                                    dialog.getCoinButton.setVisibility(dialog.coinEnabled ? View.VISIBLE : View.GONE);

                                    dialog.adContainer.setVisibility(View.VISIBLE);

                                    // The network-failed group stands in for the ad while
                                    // adContainer has no child views.
                                    if (dialog.adContainer.getChildCount() > 0) {
                                        dialog.networkFailedGroup.setVisibility(View.GONE);
                                    } else {
                                        dialog.networkFailedGroup.setVisibility(View.VISIBLE);
                                    }
                                    dialog.coinView.setVisibility(View.GONE);

                                    // 重新开始关闭按钮倒计时
                                    CountDownView closeView = dialog.closeView;
                                    // Pending ticks are removed first so a restart never leaves
                                    // two tick chains queued. The count then goes back to maxNum,
                                    // and the next tick is scheduled one second later only when
                                    // maxNum is above zero.
                                    closeView.removeCallbacks(closeView.tickRunnable);
                                    closeView.currentNum = closeView.maxNum;
                                    closeView.invalidate();
                                    if (closeView.currentNum > 0) {
                                        closeView.postDelayed(closeView.tickRunnable, 1000L);
                                    }

                                    // Reports the ACTION_SHOW stat with the dialog's alert source
                                    // while status is 0.
                                    if (dialog.status == 0) {
                                        new CoinAlertStat(CoinAlertStat.ACTION_SHOW, dialog.getAlertSource()).report();
                                    }

                                    // Scene code for the report: dialogFrom 115 maps to 7, 112 to
                                    // 4 and any other value to 1, with addedCoin as the amount.
                                    CoinsScenesReport.report(" ",
                                                             dialog.dialogFrom == 115 ? (byte) 7 :
                                                                     dialog.dialogFrom == 112 ?
                                                                             (byte) 4 : (byte) 1,
                                                             addedCoin
                                    );

                                    dialog.reportClose();
                                }
                            } else {
                                // A credit reply with a non-zero code shows the server's code and
                                // message; unlike empty or failed replies, it is not passed to
                                // reportErrorCode.
                                zenvoVikManager.showError(coinResult.code, coinResult.msg, false);
                                String msg = coinResult.msg;
                            }
                        } else {
                            AppLog.logToFile("ZenvoVikManager", "addCoin ret:error");
                            zenvoVikManager.showError(ErrorCodes.ERROR_EMPTY_RESPONSE, ZenvoVikManager.errorMessage(ErrorCodes.ERROR_EMPTY_RESPONSE), false);
                            ZenvoVikManager.reportErrorCode(ErrorCodes.ERROR_EMPTY_RESPONSE);
                        }
                    }

                    // Transport failure of the credit request, handled exactly like a failure of
                    // the apply request.
                    @Override public void onError(int errorCode) {
                        zenvoVikManager.showError(errorCode, ZenvoVikManager.errorMessage(errorCode), false);
                        ZenvoVikManager.reportErrorCode(errorCode);
                    }
                });
            } else if(result.code == -18) {
                // 显示错误状态的弹窗
                if (zenvoVikManager.typeEarnDialog == null) {
                    // Code -18 with no dialog yet: a non-cancelable dialog carrying
                    // dismissListener is built and kept on the manager, so later replies reuse it.
                    zenvoVikManager.typeEarnDialog = new TypeEarnDialog(context, (byte) 0);
                    zenvoVikManager.typeEarnDialog.setOnDismissListener(dismissListener);
                    zenvoVikManager.typeEarnDialog.setCancelable(false);
                    zenvoVikManager.typeEarnDialog.setLoading(false);
                    zenvoVikManager.typeEarnDialog.showError();
                    zenvoVikManager.typeEarnDialog.show();
                } else {
                    // An existing dialog switches to its error state, and its scroll bias returns
                    // to 0.5 from the 0.7 a portrait credit sets.
                    zenvoVikManager.typeEarnDialog.setLoading(false);
                    zenvoVikManager.typeEarnDialog.showError();
                    zenvoVikManager.typeEarnDialog.setScrollBias(0.5f);
                }
            } else {
                // Any other apply code shows the server's code and message without calling
                // reportErrorCode.
                zenvoVikManager.showError(result.code, result.msg, false);
                String msg = result.msg;
            }
        } else {
            AppLog.logToFile("ZenvoVikManager", "applyAddCoin ret:error");
            zenvoVikManager.showError(ErrorCodes.ERROR_EMPTY_RESPONSE, ZenvoVikManager.errorMessage(ErrorCodes.ERROR_EMPTY_RESPONSE), false);
            ZenvoVikManager.reportErrorCode(ErrorCodes.ERROR_EMPTY_RESPONSE);
        }
    }

    /**
     * Request-level failure of the apply step: the code is shown with the manager's message for it
     * and then reported.
     */
    @Override public void onError(int errorCode) {
        zenvoVikManager.showError(errorCode, ZenvoVikManager.errorMessage(errorCode), false);
        ZenvoVikManager.reportErrorCode(errorCode);
    }
}
