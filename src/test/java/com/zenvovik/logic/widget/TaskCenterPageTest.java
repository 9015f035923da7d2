package com.zenvovik.logic.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cmcm.cn.loginsdk.newstorage.AppSaveAccountInfoUtils;
import com.melratec.game.MainActivity;
import com.melratec.game.MainTabContainer;
import com.melratec.game.cn.R;
import com.melratec.game.standin.StandInServer;
import com.syrevan.com.zenvovik.logic.adapter.TaskListAdapter;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The task center in the home page's cash tab: the user's coins and the task list come from the
 * server.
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

    @Test
    public void cashTabShowsTheUsersCoinsAndTasks() throws Exception {
        waitFor(() -> !AppSaveAccountInfoUtils.getDeviceLoginAccessToken(RuntimeEnvironment.getApplication()).isEmpty());
        String token = AppSaveAccountInfoUtils.getDeviceLoginAccessToken(RuntimeEnvironment.getApplication());
        server.setCoins(token, 1234);
        server.takeRequests("/1/api/me");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainTabContainer tabs = main.findViewById(R.id.main_tab_container);
        tabs.onTabItemClickListener.onTabItemClick(MainTabContainer.Tab.CASH_COIN);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        final RecyclerView list = main.findViewById(R.id.rv_main);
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
        assertEquals("Lucky wheel", adapter.billList.tasks.get(0).title);
    }
}
