/*
 * Holds the daily check-in data and turns it into a CheckInState for the UI. signInfo and
 * signItems are filled by separate request callbacks, and each of them calls sendSignState. No
 * state is sent until both are present and the item list is non-empty, so the callbacks may arrive
 * in either order. The state goes to a weakly held Handler as message 6. A single CheckInState
 * instance is reused across builds, so flags such as locked and visible carry over.
 */
package com.syrevan.com.zenvovik.logic.manager;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.syrevan.com.zenvovik.logic.dialog.DailySignRuleDialog;
import com.syrevan.com.zenvovik.logic.dialog.DailySignSuccessDialog;
import com.syrevan.com.zenvovik.logic.model.CheckInDay;
import com.syrevan.com.zenvovik.logic.model.CheckInItem;
import com.syrevan.com.zenvovik.logic.model.CheckInState;
import com.syrevan.com.zenvovik.logic.model.SignInfo;
import com.zenvovik.logic.widget.TaskCenterPage;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 赚金币签到管理类
 */
public class  DailySignManager {
    static final String TAG = "a";

    //签到信息
    public SignInfo signInfo;
    // 签到列表
    public List<CheckInItem> signItems;
    // 签到时目前的状态
    CheckInState signState;
    // 签到请求弹窗显示
    DailySignSuccessDialog popupDialog;
    // 签到规则弹窗显示
    public DailySignRuleDialog signDialog;

    public boolean requesting;

    public Context context;

    //用来处理异步逻辑的handler
    private WeakReference<Handler> handlerRef;

    private boolean pendingShow;

    // 向本地传递请求更新
    final TaskCenterPage signView;

    /**
     * Shared by both dialogs. Clearing the matching reference lets a later success create a new
     * popup, since SignRequestCallback builds one only while popupDialog is null.
     */
    public DialogInterface.OnDismissListener dismissListener =
            new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (dialog == signDialog) {
                        signDialog = null;
                    } else if (dialog == popupDialog) {
                        popupDialog = null;
                    }
                }
            };

    public DailySignManager(Context context, Handler handler, TaskCenterPage view) {
        this.context = context;
        this.handlerRef = new WeakReference<Handler>(handler);
        this.signView = view;
    }

    // 向handler发送当前签到状态
    final void sendSignState() {
        if (signInfo == null || signItems == null || signItems.size() == 0) {
            return;
        }

        // If the handler has been garbage-collected, nothing is sent and pendingShow is left as it
        // was.
        Handler handler = handlerRef.get();
        if (handler != null) {
            CheckInState state = buildSignState();
            Message m = Message.obtain();
            m.what = 6;
            m.obj = state;
            handler.sendMessage(m);
            // pendingShow is set only for unlocked states; a state locked by a successful sign
            // request leaves it unchanged.
            if (!state.locked) {
                pendingShow = true;
            }
        }
    }

    // 构建签到状态
    private CheckInState buildSignState() {
        final int signedDays = signInfo.signedDays;
        // Number of calendar cells: 7 for up to three signed days, otherwise signedDays plus 3
        // once today is signed or plus 4 before that, e.g. 5 signed days gives 8 or 9 cells.
        final int dayCount =
                (signedDays > 3) ? ((signInfo.todaySigned) ? (signedDays + 3) : (signedDays + 4))
                        : 7;

        // 构建日历列表
        CheckInDay today = null;
        ArrayList<CheckInDay> days = new ArrayList<CheckInDay>();
        for (int day = 0; day < dayCount; day++) {
            CheckInItem item = null;
            if (signItems != null && signItems.size() != 0) {
                // Cells past the end of signItems reuse its last item, e.g. with 3 items, cells 4
                // to 7 all copy item 3; a null element stops the calendar at that cell.
                item = signItems.get(Math.min(Math.max(0, day), signItems.size() - 1));
            }
            if (item == null) {
                break;
            }

            CheckInDay signDay = new CheckInDay(item);
            signDay.day = day + 1;
            if (day < signedDays) { // 已领取
                signDay.signed = true;
            }

            // When today is signed, every signed cell overwrites today, so it ends at the last
            // signed one; otherwise today is the first unsigned cell. With 5 signed days and today
            // unsigned, today is day 6 and tomorrow day 7.
            if (signInfo.todaySigned ? signDay.signed
                    : (today == null && !signDay.signed)) { // 今天所对应内容
                today = signDay;
            }
            days.add(signDay);
        }

        // 构建签到
        CheckInDay tomorrow = null;
        // With no today cell (e.g. todaySigned with zero signed days) or with today in the last
        // cell, the exception is swallowed and tomorrow stays null.
        try {
            today.claimed = true;
            tomorrow = days.get(days.indexOf(today) + 1);
        } catch (Exception e) {
        }
        // The first build creates the state with visible set; later builds replace only days,
        // today and tomorrow, keeping locked and visible.
        if (signState == null) {
            signState = new CheckInState(days, today, tomorrow);
            signState.visible = true;
        } else {
            signState.days = days;
            signState.today = today;
            signState.tomorrow = tomorrow;
        }
        return signState;
    }

    final void showToast(final String msg) {
        // Null or empty messages are dropped; the toast uses the application context.
        if (!TextUtils.isEmpty(msg)) {
            Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
        }
    }
}
