/*
 * Binds the rows of an account settings list (head icon, nickname, phone and WeChat), choosing
 * what each row's right side shows from its type number. Each bind reads the logged-in user from
 * the user store, and the phone and WeChat login flags from the login SDK, again. Rows therefore
 * reflect the state at bind time rather than at construction. The phone number comes from the game
 * SDK's request manager. If a click listener is set before a row is bound, tapping that row
 * reports its position.
 */
package com.syrevan.com.zenvovik.logic.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.sdk.GameSdk;
import com.syrevan.com.zenvovik.R;
import com.syrevan.com.zenvovik.data.AccountItem;
import com.bumptech.glide.Glide;
import com.alterel.PrefsManager;
import com.alterel.security.util.ScreenUtil;
import com.cmcm.cn.loginsdk.LoginSDK;
import com.cmcm.cn.loginsdk.bean.UserInfoBean;
import com.cmcm.cn.loginsdk.newstorage.UserInfoStore;

import java.util.ArrayList;

import de.hdodenhof.circleimageview.CircleImageView;

public final class AccountAdapter extends RecyclerView.Adapter {
    /**
     * Login-mode flags: read in the constructor, then read again on every bind.
     */
    boolean isPhoneLogin;
    boolean isWeChatLogin;
    /**
     * Never null after construction, because a null list passed in becomes an empty one. A
     * non-null list is kept by reference.
     */
    ArrayList<AccountItem> accounts;
    /**
     * Read at bind time, so rows bound before it is set get no click handler until they are bound
     * again.
     */
    public OnItemClickListener itemClickListener;
    private Activity activity;
    /**
     * Shared scratch state that every onBindViewHolder call overwrites, so it holds the most
     * recent bind's user state, not a per-row value.
     */
    private boolean isBound;
    private String headIconUrl;

    public AccountAdapter(ArrayList<AccountItem> list, Activity activity) {
        if (list != null) {
            this.accounts = list;
        } else {
            this.accounts = new ArrayList<>();
        }
        this.activity = activity;
        isPhoneLogin = LoginSDK.isPhoneLoginSP();
        isWeChatLogin = LoginSDK.isWeChatLoginSP();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(activity).inflate(R.layout.account_item, viewGroup, false);
        ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
        // Each row is 12% of the screen height, for example 240 px on a 2000 px screen; the cast
        // truncates any fraction.
        layoutParams.height = (int) (ScreenUtil.getScreenHeight() * 0.12);
        return new AccountViewHolder(v);
    }

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        AccountViewHolder holder = (AccountViewHolder) viewHolder;

        // The position must be inside accounts. Changes made to the caller's list show up here
        // because the list is not copied.
        AccountItem account = accounts.get(position);
        holder.iconLeft.setImageDrawable(activity.getResources().getDrawable(account.iconRes));
        holder.nameText.setText(account.title);
        UserInfoBean bean = UserInfoStore.getInstance(activity).getLoggedInUser();
        // isBound and headIconUrl are fields set on every bind. With no user, they are cleared.
        if (bean != null) {
            isBound = LoginSDK.isBoundByOpenId(bean.getAccountId());
            headIconUrl = bean.getHeadIconUrl();
        } else {
            isBound = false;
            headIconUrl = null;
        }
        PrefsManager.getInstance();
        GameSdk gameSdk = GameSdk.getInstance();
        String phone = gameSdk.requestManager.getPhoneNumber();
        isPhoneLogin = LoginSDK.isPhoneLoginSP();
        isWeChatLogin = LoginSDK.isWeChatLoginSP();
        // The row type picks the right-side view: 1 is the head icon, 2 the nickname, 3 the phone
        // and 4 WeChat; any other type shows only the left icon and title.
        switch (account.type) {
            // head icon row
            case 1:
                holder.rightIcon.setVisibility(View.VISIBLE);
                // A bound user with a head icon URL gets the remote image through Glide. A
                // phone-login user who is not bound gets a guest picture. Everyone else gets the
                // row's own right icon.
                if (isBound && !TextUtils.isEmpty(headIconUrl)) {
                    Glide.with(activity).load(headIconUrl).into(holder.rightIcon);
                } else {
                    if (isPhoneLogin && !isBound) {
                        // The built item is used only for its rightIconRes, the guest picture.
                        AccountItem.Builder builder = new AccountItem.Builder();
                        builder.iconRes = R.drawable.ic_melratec_icon_me;
                        builder.title = activity.getString(R.string.account_head);
                        builder.rightIconRes = R.drawable.melratec_pic_personal_guest_animal1;
                        builder.type = 1;
                        AccountItem item = builder.build();
                        holder.rightIcon.setImageDrawable(activity.getResources().getDrawable(item.rightIconRes));
                    } else {
                        holder.rightIcon.setImageDrawable(activity.getResources().getDrawable(account.rightIconRes));
                    }
                }
                break;
            // nickname row
            case 2:
                holder.rightContent.setVisibility(View.VISIBLE);
                // With no logged-in user the text is cleared, so a recycled view shows no old
                // text.
                String nickName = "";
                if (bean != null) {
                    nickName = bean.getNickName();
                }
                holder.rightContent.setText(nickName);
                break;
            // phone row, shown masked
            case 3:
                if (isBound && !TextUtils.isEmpty(phone)) {
                    holder.rightContent.setVisibility(View.VISIBLE);
                    // Masks the middle digits, so "13812345678" becomes "138xxxx5678". The number
                    // needs at least four characters for both substring calls to succeed.
                    holder.rightContent.setText(phone.substring(0, 3) + "xxxx" + phone.substring(phone.length() - 4));
                    holder.rightBind.setVisibility(View.GONE);
                } else {
                    // When not bound, a phone-login user with a known number still sees it masked.
                    // Otherwise the bind prompt replaces the content.
                    if (isPhoneLogin && !TextUtils.isEmpty(phone)) {
                        holder.rightContent.setVisibility(View.VISIBLE);
                        holder.rightContent.setText(phone.substring(0, 3) + "xxxx" + phone.substring(phone.length() - 4));
                        holder.rightBind.setVisibility(View.GONE);
                    } else {
                        holder.rightBind.setVisibility(View.VISIBLE);
                        holder.rightContent.setVisibility(View.GONE);
                    }
                }
                break;
            // WeChat row
            case 4:
                // The WeChat row shows the same nickname as the nickname row, or empty text when
                // no user is logged in.
                String wechatName = "";
                if (bean != null) {
                    wechatName = bean.getNickName();
                }
                // Either being bound or a WeChat login shows the name. With neither, only the bind
                // prompt is visible.
                if (isBound) {
                    holder.rightContent.setVisibility(View.VISIBLE);
                    holder.rightContent.setText(wechatName);
                    holder.rightBind.setVisibility(View.GONE);
                } else {
                    if (isWeChatLogin) {
                        holder.rightContent.setVisibility(View.VISIBLE);
                        holder.rightContent.setText(wechatName);
                        holder.rightBind.setVisibility(View.GONE);
                    } else {
                        holder.rightBind.setVisibility(View.VISIBLE);
                        holder.rightContent.setVisibility(View.GONE);
                    }
                }
                break;
            default:
                break;
        }
        if (itemClickListener != null) {
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // Reports the position captured when this row was bound.
                    itemClickListener.onItemClick(position);
                }
            });
        }
    }

    @Override
    public final int getItemCount() {
        return accounts.size();
    }

    public interface OnItemClickListener {
        void onItemClick(int pos);
    }

    /**
     * Non-static so that its constructor can reach the adapter's activity for the border color.
     */
    final class AccountViewHolder extends RecyclerView.ViewHolder {
        ImageView iconLeft;
        TextView nameText;
        CircleImageView rightIcon;
        TextView rightContent;
        TextView rightBind;

        public AccountViewHolder(View itemView) {
            super(itemView);
            iconLeft = itemView.findViewById(R.id.account_iv_icon_left);
            nameText = itemView.findViewById(R.id.account_tv_name);
            rightIcon = itemView.findViewById(R.id.account_right_iv_icon);
            // Gives the round head icon a 1 dp white border.
            rightIcon.setBorderWidth(ScreenUtil.dpToPx(1.0f));
            rightIcon.setBorderColor(activity.getResources().getColor(R.color.white));
            rightContent = itemView.findViewById(R.id.account_right_content);
            rightBind = itemView.findViewById(R.id.account_right_bind);
        }
    }
}
