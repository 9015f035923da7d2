package com.syrevan.com.zenvovik.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.syrevan.com.zenvovik.R;
import com.zenvovik.logic.widget.CoinDetailsItemView;
import com.zenvovik.logic.widget.WalletHeaderView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Coin details: the list shows the wallet header, the details title and a detail row, once each. */
@RunWith(RobolectricTestRunner.class)
public class CoinDetailsActivityTest {

    @Test
    public void theListShowsTheHeaderTheTitleAndADetailRow() {
        CoinDetailsActivity page = Robolectric.buildActivity(CoinDetailsActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        RecyclerView list = page.findViewById(R.id.coin_main);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);

        assertEquals(3, list.getChildCount());
        assertTrue(list.getChildAt(0) instanceof WalletHeaderView);
        assertEquals("收支明细", ((TextView) list.getChildAt(1)).getText().toString());
        assertTrue(list.getChildAt(2) instanceof CoinDetailsItemView);
    }
}
