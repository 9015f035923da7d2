/*
 * Manual test screen for the account store. The first button saves a user built from the nickname
 * and token fields plus fixed sample values. The second button shows every stored user in a list.
 */
package com.cmcm.cn.loginsdk;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.cmcm.cn.loginsdk.bean.UserInfoBean;
import com.cmcm.cn.loginsdk.newstorage.UserInfoStore;
import com.cmcm.cn.loginsdk.view.AccountListAdapter;

import java.util.ArrayList;
import java.util.List;
import com.melratec.game.cn.R;

public class TestActivity extends Activity {
	
	private Button loginButton;
	private Button logoutButton;
	private ListView historyList;
	private EditText nickNameEdit;
	private EditText tokenEdit;
	
	private AccountListAdapter historyAdapter;
	private boolean flag = true;
	
	/**
	 * This starting list is only the adapter's initial data. The second button later replaces the
	 * adapter's cuser field rather than changing this list.
	 */
	private List<UserInfoBean> userInfoList = new ArrayList<UserInfoBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.historylistview);
		loginButton = (Button)this.findViewById(R.id.button1);
		logoutButton = (Button)this.findViewById(R.id.button2);
		historyList = (ListView)this.findViewById(R.id.historylist);
		// The history list stays hidden until the second button is pressed, and saving a user
		// hides it again.
		historyList.setVisibility(View.GONE);
		nickNameEdit = (EditText)this.findViewById(R.id.editText2);
		tokenEdit = (EditText)this.findViewById(R.id.editText3);
		historyAdapter = new AccountListAdapter(this, userInfoList);
		historyList.setAdapter(historyAdapter);
		
		loginButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String nickname = nickNameEdit.getText().toString();
				String token = tokenEdit.getText().toString();
				UserInfoBean userinfo = new UserInfoBean();
				userinfo.setToken(token);
				// Apart from the nickname and token, every field gets a fixed sample value, so
				// each saved test user shares the same account id, "6".
				userinfo.setGender("2");
				userinfo.setLocation("3");
				userinfo.setNickName(nickname);
				userinfo.setHeadIconUrl("99999");
				userinfo.setAccountId("6");
				userinfo.setLoginType(1);
				userinfo.setHeadSid("1");
				userinfo.setHeadSig("2");
				// saveUser runs on the UI thread here, before the toast is shown.
				UserInfoStore.getInstance(TestActivity.this).saveUser(userinfo);
				historyList.setVisibility(View.GONE);
				Toast.makeText(TestActivity.this, "登录成功，请查看CM", Toast.LENGTH_LONG).show();
			}
			
		});
		
		logoutButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				historyList.setVisibility(View.VISIBLE);
				// Reloads all stored users from UserInfoStore into the adapter's cuser field.
				// notifyDataSetChanged then redraws the list with them.
				historyAdapter.cuser = UserInfoStore.getInstance(TestActivity.this).getAllUsers();
				historyAdapter.notifyDataSetChanged();
				Toast.makeText(TestActivity.this, "退出登录成功，请查看历史记录", Toast.LENGTH_SHORT).show();
			}
		});

	}
	

}
