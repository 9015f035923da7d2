package com.syrevan.com.zenvovik.logic.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.cmcm.cn.loginsdk.newstorage.AppSaveAccountInfoUtils;
import com.google.gson.JsonObject;
import com.melratec.game.standin.StandInServer;
import com.syrevan.com.zenvovik.R;
import com.syrevan.com.zenvovik.logic.dialog.CashNotEnoughDialog;
import com.syrevan.com.zenvovik.logic.dialog.WithdrawConfirmDialog;
import com.syrevan.com.zenvovik.logic.model.ErrorCodes;
import com.syrevan.com.zenvovik.logic.model.ResultCallback;
import com.syrevan.com.zenvovik.logic.model.ZenvoVikRepository;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/**
 * Withdrawal: the page shows the balance and the server's options; an option worth more than the
 * balance is refused, one the balance covers goes on to the confirm dialog, and a reply that cannot
 * be read is reported as a failed request; the records page lists the server's records.
 */
@RunWith(RobolectricTestRunner.class)
public class WithdrawCashActivityTest {
    static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.shared();
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    /** Opens the page for a device account holding the given coins; returns it once loaded. */
    static WithdrawCashActivity open(int coins) throws InterruptedException {
        final Application app = RuntimeEnvironment.getApplication();
        waitFor(() -> !AppSaveAccountInfoUtils.getDeviceLoginAccessToken(app).isEmpty());
        server.setCoins(AppSaveAccountInfoUtils.getDeviceLoginAccessToken(app), coins);
        // WeChat, where the cash goes, is installed.
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        Shadows.shadowOf(app.getPackageManager()).installPackage(wechat);
        final WithdrawCashActivity page = Robolectric.buildActivity(WithdrawCashActivity.class).setup().get();
        waitFor(() -> page.amountAdapter != null);
        return page;
    }

    @Test
    public void anOptionWorthMoreThanTheBalanceIsRefused() throws Exception {
        WithdrawCashActivity page = open(5000);
        assertEquals("0.50", ((TextView) page.findViewById(R.id.current_coin_tv)).getText().toString());
        ListAdapter options = page.amountAdapter;
        assertEquals(3, options.getCount());

        // The first option (1 yuan) is selected; the balance is 0.50 yuan.
        page.findViewById(R.id.with_draw_btn).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof CashNotEnoughDialog);
    }

    @Test
    public void anOptionTheBalanceCoversGoesToTheConfirmDialog() throws Exception {
        WithdrawCashActivity page = open(30000);
        assertEquals("3.00", ((TextView) page.findViewById(R.id.current_coin_tv)).getText().toString());
        page.findViewById(R.id.with_draw_btn).performClick();
        assertNotNull(ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog() instanceof WithdrawConfirmDialog);
        // The first option, 100 fen, asks in yuan.
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("确认提现1元？", message.getText().toString());
    }

    @Test
    public void aWithdrawInfoReplyThatCannotBeReadIsReportedAsAFailedRequest() {
        AtomicInteger error = new AtomicInteger();
        JsonObject reply = new JsonObject();
        reply.addProperty("code", ErrorCodes.CODE_OK);
        new ZenvoVikRepository.WithdrawInfoListener(null, new ResultCallback<Object>() {
            @Override
            public void onSuccess(Object data) {
            }

            @Override
            public void onError(int errCode, String errMsg) {
                error.set(errCode);
            }
        }).onResponse(reply);
        assertEquals(ErrorCodes.CODE_REQUEST_FAILED, error.get());
    }

    @Test
    public void theRecordsPageShowsTheServersEmptyRecord() throws Exception {
        WithdrawCashActivity page = open(30000);
        server.takeRequests("/5/api/withdraw/list");
        page.findViewById(R.id.icon_record).performClick();
        Intent records = Shadows.shadowOf(page).getNextStartedActivity();
        assertEquals(WithdrawCashRecordActivity.class.getName(), records.getComponent().getClassName());
        final WithdrawCashRecordActivity list = Robolectric.buildActivity(WithdrawCashRecordActivity.class, records).setup().get();
        final View none = list.findViewById(R.id.no_record_layout);
        waitFor(() -> none.getVisibility() == View.VISIBLE);
        assertNotNull(server.awaitRequest("/5/api/withdraw/list", 1000));
        assertEquals(View.VISIBLE, none.getVisibility());
    }
}

