/*
 * Lists the user's past withdrawals page by page. onCreate shows or hides a warning tip from a
 * registry switch and requests page 1. Each loadRecords call posts currentPage and pageSize, and
 * its callback appends results to the one shared records list, toggles the empty view and creates
 * the adapter on the first success. The list's load-more event raises currentPage and requests the
 * next page after a delay, and onError steps the page back.
 */
package com.syrevan.com.zenvovik.logic.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.sdk.GameSdk;

import com.syrevan.com.zenvovik.R;
import com.syrevan.com.zenvovik.logic.adapter.WithdrawAdapter;
import com.syrevan.com.zenvovik.logic.model.ZenvoVikRepository.WithdrawRecordsListener;
import com.syrevan.com.zenvovik.logic.model.ZenvoVikRepository.WithdrawRecordsErrorListener;
import com.syrevan.com.zenvovik.logic.model.ZenvoVikRepository;
import com.syrevan.com.zenvovik.logic.model.ResultCallback;
import com.syrevan.com.zenvovik.logic.model.WithdrawRecord;
import com.syrevan.com.zenvovik.logic.ui.LoadMoreListView;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 提现记录
 */
public class WithdrawCashRecordActivity extends Activity implements View.OnClickListener, LoadMoreListView.OnLoadMoreListener {

	private LinearLayout noRecordLayout;
	private ImageView backButton;
	private LoadMoreListView recordList;
	private WithdrawAdapter recordAdapter;
	/**
	 * One-based page number sent with each request; only onLoadMore raises it.
	 */
	private int currentPage = 1;
	private static int pageSize = 10, maxItems = 500;
	private ArrayList<WithdrawRecord> records = new ArrayList<WithdrawRecord>();
	private LinearLayout warningTipLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_withdraw_cash_record);

		backButton = (ImageView) findViewById(R.id.record_back);
		noRecordLayout = (LinearLayout) findViewById(R.id.no_record_layout);
		recordList = (LoadMoreListView) findViewById(R.id.record_lv);
		recordList.setOnILoadListener(this);
		warningTipLayout = (LinearLayout) findViewById(R.id.withdraw_warning_tip);
		// The tip shows only when the switch value is 2; any other value, including 1, hides it.
		boolean warningSwitch = 2 == GameSdk.getInstance().moduleRegistry.getInt("qugame_switch", "withdraw_warning_switch", 1) ;
		if(!warningSwitch){
			warningTipLayout.setVisibility(View.GONE);
		}else{
			warningTipLayout.setVisibility(View.VISIBLE);
		}
		backButton.setOnClickListener(this);
		
		loadRecords();
	}

	private void loadRecords() {
		ZenvoVikRepository repository = ZenvoVikRepository.getInstance();
		ResultCallback callback = new ResultCallback() {

			@Override
			public void onSuccess(Object result) {
				List<WithdrawRecord> newRecords = (List<WithdrawRecord>) result;
				if (newRecords == null) {
					return;
				}
				// Pages accumulate and the list is never cleared. Example: page 1 returns 10
				// records and page 2 returns none, so size stays 10 and the empty view stays
				// hidden.
				records.addAll(newRecords);
				if (records.size() == 0) {
					noRecordLayout.setVisibility(View.VISIBLE);
				} else {
					noRecordLayout.setVisibility(View.INVISIBLE);
				}

				// The adapter is built once over the shared records list; later pages only notify
				// it.
				if (recordAdapter == null) {
					recordAdapter = new WithdrawAdapter(WithdrawCashRecordActivity.this, records);
					recordList.setAdapter(recordAdapter);
				} else {
					recordAdapter.notifyDataSetChanged();
				}
			}

			// Errors leave the list and the empty-state view as they are. A failed page is
			// requested again on the next load-more.
			@Override
			public void onError(int errorCode, String message) {
				if (currentPage > 1) {
					currentPage--;
				}

			}
		};
		JSONObject params = repository.buildParams();
		// JSONObject.put declares JSONException. If it is thrown, the key is missing but the
		// request is still sent.
		try {
			params.put("page", currentPage);
			params.put("page_size", pageSize);
		} catch (Exception e) {
			e.printStackTrace();
		}
		repository.requestSender.post("https://api.example/5/api/withdraw/list", JsonObject.class,
				new WithdrawRecordsListener(repository, callback), new WithdrawRecordsErrorListener(repository, callback), params);
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.record_back){
			finish();
		}
	}

	@Override
	public void onLoadMore() {
		(new Handler()).postDelayed(new Runnable() {
			@Override
			public void run() {
				currentPage++ ;
				loadRecords();
				recordAdapter.notifyDataSetChanged();
				recordList.loading = false;
				recordList.footerView.findViewById(R.id.load_layout).setVisibility(View.GONE);
			}
		}, 1000);
	}
}
