/*
 * Shows a screen whose layout holds one list, filled by a bill-detail adapter that is given this
 * activity as its context; getIds returns an empty array.
 */
package com.syrevan.com.zenvovik.logic;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import com.syrevan.com.zenvovik.R;
import com.syrevan.com.zenvovik.logic.adapter.BillDetailAdapter;
import com.alterel.security.BaseFragmentActivity;

public class CoinDetailsActivity extends BaseFragmentActivity {

    private RecyclerView recyclerView;

    @Override
    public final int[] getIds() {
        return new int[0];
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_coin_details);
        // The list is looked up only after setContentView, because findViewById searches the
        // layout that call inflated.
        recyclerView = findViewById(R.id.coin_main);
        BillDetailAdapter adapter = new BillDetailAdapter(this);

        recyclerView.setAdapter(adapter);

    }
}
