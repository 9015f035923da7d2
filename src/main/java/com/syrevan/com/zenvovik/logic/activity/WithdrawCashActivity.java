/*
 * Shows the user's coin balance and its cash value, lets them pick one withdrawal amount from a
 * grid, and starts a withdrawal. Each onResume calls loadWithdrawInfo, whose success callback
 * records stat values and posts message 500 to ActivityHandler. The handler fills the balance
 * texts, builds the grid adapter and selects the first option, which sets selectedAmount and
 * selectedCoinCost. On a withdraw click, onClick checks balance, selection, client install, amount
 * and account binding before passing those two strings to WithdrawConfirmDialog through
 * WithdrawParams. The dialog's refresh hook reloads the data.
 */
package com.syrevan.com.zenvovik.logic.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syrevan.com.zenvovik.R;
import com.syrevan.com.zenvovik.util.MoneyFormatter;
import com.syrevan.com.zenvovik.data.WithdrawParams;
import com.syrevan.com.zenvovik.logic.adapter.CashAmountAdapter;
import com.syrevan.com.zenvovik.logic.dialog.AccountBindWechatDialog;
import com.syrevan.com.zenvovik.logic.dialog.CashNotEnoughDialog;
import com.syrevan.com.zenvovik.logic.dialog.WithdrawConfirmDialog;
import com.syrevan.com.zenvovik.logic.model.ZenvoVikRepository.WithdrawInfoListener;
import com.syrevan.com.zenvovik.logic.model.ZenvoVikRepository.WithdrawInfoErrorListener;
import com.syrevan.com.zenvovik.logic.model.ZenvoVikRepository;
import com.syrevan.com.zenvovik.logic.model.ResultCallback;
import com.syrevan.com.zenvovik.logic.model.WithdrawInfo;
import com.syrevan.com.zenvovik.logic.model.WithdrawOption;
import com.syrevan.com.zenvovik.logic.model.Refreshable;
import com.syrevan.com.zenvovik.logic.stats.WithdrawButtonClickStat;
import com.syrevan.com.zenvovik.logic.stats.WithdrawPageStat;
import com.zenvovik.logic.widget.GrideViewScroll;
import com.cmcm.cn.loginsdk.LoginSDK;
import com.cmcm.cn.loginsdk.bean.UserInfoBean;
import com.cmcm.cn.loginsdk.newstorage.UserInfoStore;
import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 提现界面
 */
public class WithdrawCashActivity extends Activity implements View.OnClickListener{

	private Button withdrawButton;
	private GrideViewScroll amountGrid;
	private ImageView backButton;
	private TextView balanceYuanText;
	private TextView virtualCoinText;
	private ImageView recordButton;
	private RelativeLayout wechatWithdrawLayout;
	
	/**
	 * Set only by the handler: amountItems holds info.withdrawOptions, and the grid listener flips
	 * their checked flags and then notifies amountAdapter to redraw.
	 */
	CashAmountAdapter amountAdapter; 
	ArrayList<WithdrawOption> amountItems;
	private String totalYuan;
	
	/**
	 * Both stay empty until an option is chosen. onClick parses selectedAmount, so an empty value
	 * makes parseFloat throw, and the catch there only prints the stack trace.
	 */
	String selectedAmount = "";
	private String placeholder = "";
	
	String selectedCoinCost = "";
	private int coinCount = 0;

	/**
	 * Created during activity construction on the main thread, so handleMessage runs on the UI
	 * thread whatever thread the network callback used.
	 */
	private final ActivityHandler handler = new ActivityHandler(this);
    /**
     * Static with a weak reference so a queued message does not keep a finished activity alive; a
     * message arriving after the activity is collected is dropped.
     */
    private static final class ActivityHandler extends Handler {

        private final WeakReference<WithdrawCashActivity> activityRef;

        private ActivityHandler(WithdrawCashActivity activity) {
            activityRef = new WeakReference<WithdrawCashActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            WithdrawCashActivity activity = activityRef.get();
            switch(msg.what){
			case 500:
				WithdrawInfo info = (WithdrawInfo) msg.obj;
				if (info == null || activity == null) {
					return;
				}
				
				// Example: totalCoin 5000 and exchangeRate 10000 give 0.5, shown as "0.50" by the
				// DecimalFormat pattern.
				float money = info.totalCoin / info.exchangeRate;
				activity.balanceYuanText.setText(new DecimalFormat("0.00").format(money));
				
				activity.virtualCoinText.setText(MoneyFormatter.format(info.totalCoin) + "");

				// 兑换的提现条目列表
				activity.amountGrid = (GrideViewScroll) activity.findViewById(R.id.amountGridView);
				activity.amountItems = info.withdrawOptions;
								
				activity.amountAdapter = new CashAmountAdapter(info, activity);
				activity.amountGrid.setAdapter(activity.amountAdapter);
				activity.amountGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// Keeps single selection: only the tapped position ends up checked.
						for (int i = 0; i < activity.amountItems.size(); i++) {

							if (position == i) {
								activity.amountItems.get(i).checked = true;
							} else {
								activity.amountItems.get(i).checked = false;
							}
						}
						WithdrawOption selectedOptions = activity.amountItems.get(position);
						float selectedOptionsMoney = selectedOptions.money;

						// Example: money 100, exchangeRate 10000, discount 0.9 gives 100 / 100 *
						// 10000 * 0.9 = 9000 coins. The division by 100 matches onClick, which
						// compares selectedAmount / 100 with the balance value.
						float coinCost = selectedOptionsMoney / 100 * info.exchangeRate * selectedOptions.discount;

						activity.selectedAmount =  MoneyFormatter.format(selectedOptionsMoney);
						activity.selectedCoinCost = MoneyFormatter.format(coinCost);

						activity.amountAdapter.notifyDataSetChanged();
					}
				});
				// 模拟选中第一个选项
				if (!activity.amountItems.isEmpty()) {
					// Calls the listener directly with a null view; the listener reads only the
					// position, so this fills the selected strings for option 0. With an empty
					// list they stay empty.
					activity.amountGrid.getOnItemClickListener().onItemClick(activity.amountGrid, null, 0, 0);
				}
				break;
			default:
				break;
			}
        }
    }

	 /**
	  * Given to WithdrawConfirmDialog so the balance and options can be fetched again after a
	  * withdrawal.
	  */
	 private Refreshable reloadListener = new Refreshable(){

		@Override
		public void refresh() {
			loadWithdrawInfo();
		}};
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_withdraw_cash);
		
		balanceYuanText = (TextView) findViewById(R.id.current_coin_tv);
		virtualCoinText = (TextView) findViewById(R.id.virual_coin_tv);
		backButton = (ImageView) findViewById(R.id.btn_back);
		recordButton = (ImageView) findViewById(R.id.icon_record);
		withdrawButton = (Button) findViewById(R.id.with_draw_btn);
		wechatWithdrawLayout = (RelativeLayout) findViewById(R.id.wechat_withdraw_ll);
		
		// Marked selected from the start; its branch in onClick is empty, so the selection never
		// changes.
		wechatWithdrawLayout.setSelected(true);
		wechatWithdrawLayout.setOnClickListener(this);
		
		backButton.setOnClickListener(this);
		recordButton.setOnClickListener(this);
		withdrawButton.setOnClickListener(this);
	}
	
	@Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from the record screen reloads balance and options.
        loadWithdrawInfo();
        new WithdrawPageStat((byte)0).report();
    }
	
	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.icon_record) {
			Intent intent = new Intent(this, WithdrawCashRecordActivity.class);
			startActivity(intent);
			new WithdrawPageStat((byte)3).report();
		} else if(view.getId() == R.id.wechat_withdraw_ll){
		} else if (view.getId() == R.id.with_draw_btn) {
			try {
				// Checks run in order: zero balance, zero amount, client missing, amount above
				// balance, binding needed. The first failing check decides the outcome.
				String str = (String) balanceYuanText.getText();
				if(Float.parseFloat(str) == 0){
					Toast.makeText(this, R.string.with_draw_amount_not_enough, Toast.LENGTH_SHORT).show();  
				}else if(Float.parseFloat(selectedAmount) == 0){
					Toast.makeText(this, R.string.choose_with_draw_amount, Toast.LENGTH_SHORT).show(); 
				}else if(! isWechatInstalled(this)){
					Toast.makeText(this, R.string.wechat_not_install, Toast.LENGTH_SHORT).show(); 
				}else{
					float balanceYuan = Float.parseFloat(str);
					// Example: selectedAmount "3000" becomes 30.0, which is more than a balance of
					// 12.50, so the not-enough dialog opens.
					if(Float.parseFloat(selectedAmount) / 100.0f > balanceYuan){
						new CashNotEnoughDialog(this,this).show();
					}else{
						boolean needWxAutherization = false;
						
						UserInfoBean u = UserInfoStore.getInstance(this).getLoggedInUser();
						
						// Binding is needed only for a phone login with a logged-in user whose
						// account id is not bound by open id. With no logged-in user the flow goes
						// straight to confirmation.
						if(LoginSDK.isPhoneLoginSP() && u != null && !LoginSDK.isBoundByOpenId(u.getAccountId())){
							needWxAutherization = true;
						}
						
						if(needWxAutherization ){
							new AccountBindWechatDialog(this, 2).show();
						}else{
							// WithdrawParams static fields carry the amount and coin cost to the
							// confirm dialog, so they are set just before it is shown.
							WithdrawParams.amount = String.valueOf(selectedAmount);
							WithdrawParams.money = String.valueOf(selectedCoinCost);
							new WithdrawConfirmDialog(this,reloadListener).show();
						}
					}
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
			// Reported after every withdraw click, whatever branch ran. The values come from the
			// last successful load; before any load, totalYuan is null and coinCount is 0.
			new WithdrawButtonClickStat(totalYuan,coinCount).report();
			new WithdrawPageStat((byte) 1).report();
		} else if (view.getId() == R.id.btn_back) {
			finish();
		}
	}
	
	/**
	 * Posts to the withdraw entry endpoint. The two repository listeners route the response to
	 * callback as onSuccess with a WithdrawInfo or as onError.
	 */
	private void loadWithdrawInfo(){
		ZenvoVikRepository repository = ZenvoVikRepository.getInstance();
		ResultCallback callback = new ResultCallback() {

			@Override
			public void onSuccess(Object result) {

				WithdrawInfo info = (WithdrawInfo) result;

				if(info == null){
					return;
				}
				// The stat fields are set here on the callback's thread, and all view work is
				// handed to handler.
				coinCount = Integer.parseInt(MoneyFormatter.format(Float.valueOf(info.totalCoin)));
				totalYuan = String.valueOf(info.totalCoin / info.exchangeRate);
				new WithdrawPageStat(coinCount).report();
				
				Message msg = Message.obtain();
				msg.obj = info;
				msg.what = 500;
				handler.sendMessage(msg);
			}

			@Override
			public void onError(int errorCode, String message) {
				// On failure only a toast appears; the texts and grid keep their previous values.
				Toast.makeText(WithdrawCashActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
			}
		};
		JSONObject params = repository.buildParams();
		repository.requestSender.post("https://api.example/5/api/withdraw/entry", JsonObject.class,
				new WithdrawInfoListener(repository, callback), new WithdrawInfoErrorListener(repository, callback), params);
	}
	//返回该手机是否安装微信客户端
	public static boolean isWechatInstalled(Context context)
	{
		boolean installed = false;
		// Scans the installed package list first. The SDK check runs only if the scan finds
		// nothing, so either test can return true.
		List<PackageInfo> packageInfos = context.getPackageManager().getInstalledPackages(0);
		if(packageInfos != null){
			for(int i = 0; i < packageInfos.size(); i++){
				PackageInfo packageInfo = packageInfos.get(i);
				String pn = packageInfo.packageName;
				if( pn.equals("com.tencent.mm") ){
					installed = true;
					break;
				}
			}
		}
		if(!installed){
			IWXAPI api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", true);
			installed = api.isWXAppInstalled();
		}
		return installed; 
	}
}
