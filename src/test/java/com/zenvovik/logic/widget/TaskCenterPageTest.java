package com.zenvovik.logic.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alterel.PrefsManager;
import com.cmcm.cn.loginsdk.LoginSDK;
import com.cmcm.cn.loginsdk.bean.UserInfoBean;
import com.cmcm.cn.loginsdk.callback.LoginStateCallback;
import com.cmcm.cn.loginsdk.newstorage.AppSaveAccountInfoUtils;
import com.cmcm.cn.loginsdk.newstorage.UserInfoStore;
import com.melratec.game.MainActivity;
import com.melratec.game.MainTabContainer;
import com.melratec.game.cn.R;
import com.melratec.game.standin.StandInServer;
import com.syrevan.com.zenvovik.logic.activity.AccountManagementActivity;
import com.syrevan.com.zenvovik.logic.activity.H5GameActivity;
import com.syrevan.com.zenvovik.logic.adapter.TaskListAdapter;
import com.syrevan.com.zenvovik.logic.dialog.DailySignSuccessDialog;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The task center in the home page's cash tab: the user's coins and the task list come from the
 * server, a task's button starts it, and the daily sign-in.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskCenterPageTest {
    static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.shared();
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    /** Opens the home page on its cash tab and returns the tab's task list. */
    static RecyclerView openCashTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainTabContainer tabs = main.findViewById(R.id.main_tab_container);
        tabs.onTabItemClickListener.onTabItemClick(MainTabContainer.Tab.CASH_COIN);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return main.findViewById(R.id.rv_main);
    }

    static String deviceToken() throws InterruptedException {
        waitFor(() -> !AppSaveAccountInfoUtils.getDeviceLoginAccessToken(RuntimeEnvironment.getApplication()).isEmpty());
        return AppSaveAccountInfoUtils.getDeviceLoginAccessToken(RuntimeEnvironment.getApplication());
    }

    /**
     * The game opens at most once per 2 s of the device clock (ClickThrottle); the clock starts
     * again with each test while the throttle keeps the last call of an earlier test of the run.
     */
    static void allowNextClick() throws Exception {
        java.lang.reflect.Field last = com.alterel.security.util.ClickThrottle.class.getDeclaredField("lastCallTime");
        last.setAccessible(true);
        ((java.util.concurrent.atomic.AtomicLong) last.get(null)).set(0);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
    }

    @Test
    public void cashTabShowsTheUsersCoinsAndTasks() throws Exception {
        server.setCoins(deviceToken(), 1234);
        server.takeRequests("/1/api/me");
        final RecyclerView list = openCashTab();
        // The cash page's own title bar (the game page has one with the same ids).
        View page = list;
        while (page.findViewById(R.id.title_today_coin) == null) {
            page = (View) page.getParent();
        }
        final TextView coins = page.findViewById(R.id.title_today_coin);
        final TaskListAdapter adapter = (TaskListAdapter) list.getAdapter();
        waitFor(() -> adapter.getListCount() > 0 && "1234".equals(coins.getText().toString()));
        assertNotNull(server.awaitRequest("/1/api/me", 1000));
        assertEquals("1234", coins.getText().toString());
        // The rows the user sees: the server's tasks, each with its action button.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 6000);
        UserItemView knife = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row instanceof UserItemView && ((UserItemView) row).taskData != null
                    && "32".equals(((UserItemView) row).taskData.id) && row.getVisibility() == View.VISIBLE) {
                knife = (UserItemView) row;
            }
        }
        assertNotNull(knife);
        assertEquals("Knife game", knife.titleView.getText().toString());

        // Its button opens the knife game at the task's page.
        allowNextClick();
        knife.actionView.performClick();
        Intent game = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(H5GameActivity.class.getName(), game.getComponent().getClassName());
        assertEquals(server.url("/h5/game/fly_knife/html/"), game.getStringExtra("url"));
    }

    /** The text starting with text in a row of the given class, laid out on a tall screen. */
    static TextView rowText(RecyclerView list, Class<?> row, String text) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 6000);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView found = row.isInstance(list.getChildAt(i)) ? findText(list.getChildAt(i), text) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static TextView findText(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().startsWith(text)) {
            return (TextView) v;
        }
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            TextView found = findText(((android.view.ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void newerTaskCardsAndDailyTasksDoWhatTheirTaskDoes() throws Exception {
        deviceToken();
        final RecyclerView list = openCashTab();
        final TaskListAdapter adapter = (TaskListAdapter) list.getAdapter();
        waitFor(() -> adapter.cardData != null && adapter.taskList != null && adapter.getListCount() > 0);
        Application app = RuntimeEnvironment.getApplication();
        // The withdraw card (94) of a user without a phone or WeChat login opens the login page.
        TextView withdraw = rowText(list, CardListView.class, app.getString(R.string.new_withdraw));
        Shadows.shadowOf(app).clearNextStartedActivities();
        withdraw.performClick();
        Intent login = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(com.cmcm.cn.loginsdk.LoginActivity.class.getName(), login.getComponent().getClassName());

        // The daily game task (100) switches the home page to its game tab.
        MainTabContainer tabs = ((android.app.Activity) list.getContext()).findViewById(R.id.main_tab_container);
        View daily = (View) rowText(list, DailyTaskView.class, app.getString(R.string.duoduoshou_daily_title)).getParent();
        daily.performClick();
        assertEquals(MainTabContainer.Tab.GAME_CENTER, tabs.getCurrentSelected());
        assertFalse(ShadowDialog.getLatestDialog() instanceof com.syrevan.com.zenvovik.logic.dialog.DailySignRuleDialog);
    }

    /** The sign-in success dialog shown, or null. */
    static DailySignSuccessDialog signedDialog() {
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof DailySignSuccessDialog) {
                return (DailySignSuccessDialog) d;
            }
        }
        return null;
    }

    @Test
    public void signInMarksTheDayAndTheServerRefusesASecondSign() throws Exception {
        deviceToken();
        // Signing in needs a logged-in user: a WeChat login.
        final Application app = RuntimeEnvironment.getApplication();
        loginWx(app, "wx-open-sign", "wx-token-sign");
        String user = UserInfoStore.getInstance(app).getLoggedInUser().getAccessToken();
        int before = server.coinsOf(user);
        try {
            signInAndAgain(user, before);
        } finally {
            // The next tests of the run speak for the device account again.
            UserInfoStore.getInstance(app).clearLoginState();
        }
    }

    /** A WeChat login through the login SDK. */
    static void loginWx(Application app, String openId, String token) throws InterruptedException {
        LoginSDK.getInstance().loginWx(app, openId, token, new LoginStateCallback() {
            @Override
            public void onError(int errcode, String errmsg) {
            }

            @Override
            public void onSuccess(UserInfoBean info) {
            }
        });
        waitFor(() -> UserInfoStore.getInstance(app).hasLoggedInUser());
    }

    @Test
    public void aWeChatUserOpensTheAccountPageFromTheAvatarAndLogsOut() throws Exception {
        deviceToken();
        final Application app = RuntimeEnvironment.getApplication();
        loginWx(app, "wx-open-account", "wx-token-account");
        // What the WeChat login's success also writes (LoginManager).
        PrefsManager.getInstance().put("key_is_wechat_auth", true);
        try {
            View page = openCashTab();
            while (page.findViewById(R.id.title_avater) == null) {
                page = (View) page.getParent();
            }
            Shadows.shadowOf(app).clearNextStartedActivities();
            page.findViewById(R.id.title_avater).performClick();
            Intent open = Shadows.shadowOf(app).getNextStartedActivity();
            assertEquals(AccountManagementActivity.class.getName(), open.getComponent().getClassName());
            AccountManagementActivity account = Robolectric.buildActivity(AccountManagementActivity.class, open).setup().get();
            RecyclerView rows = account.findViewById(R.id.recycler_view);
            rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            rows.layout(0, 0, 1080, 1920);
            // The head row of a user without a bound avatar shows the WeChat error image.
            ImageView head = rows.getChildAt(0).findViewById(R.id.account_right_iv_icon);
            assertEquals(R.drawable.melratec_cn_wechat_error, Shadows.shadowOf(head.getDrawable()).getCreatedFromResId());

            account.findViewById(R.id.logout_btn).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
            assertTrue(account.isFinishing());
            waitFor(() -> !UserInfoStore.getInstance(app).hasLoggedInUser());
            assertFalse(UserInfoStore.getInstance(app).hasLoggedInUser());
            assertFalse(LoginSDK.isWeChatLoginSP());
        } finally {
            UserInfoStore.getInstance(app).clearLoginState();
            PrefsManager.getInstance().setWechatAuthorized(false);
        }
    }

    static void signInAndAgain(String user, int before) throws Exception {

        final TaskListAdapter adapter = (TaskListAdapter) openCashTab().getAdapter();
        waitFor(() -> adapter.header != null && adapter.header.today != null);
        assertFalse(adapter.header.today.signed);
        server.takeRequests("/v1/signs/sign");
        // What the calendar's sign button sends.
        adapter.itemClickListener.onDayClick(101);
        waitFor(() -> signedDialog() != null);
        TextView message = signedDialog().findViewById(com.syrevan.com.zenvovik.R.id.tv_daily_sign_dialog_msg);
        assertEquals("签到成功，获得10金币", message.getText().toString());
        assertNotNull(server.awaitRequest("/v1/signs/sign", 1000));
        assertTrue(adapter.header.today.signed);
        assertEquals(before + 10, server.coinsOf(user));

        // A page that still thinks today is open signs again: the server refuses it.
        ((TaskItemClickListener) adapter.itemClickListener).page.taskManager.signInfo.todaySigned = false;
        adapter.itemClickListener.onDayClick(101);
        waitFor(() -> "already signed today".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("already signed today", ShadowToast.getTextOfLatestToast());
        assertEquals(before + 10, server.coinsOf(user));
    }
}
