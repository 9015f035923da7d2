/*
 * Adapts a list of stored user accounts to list rows, each showing the account's nickname and
 * token in two labelled TextViews. Rows are recycled through a ViewHolder kept in the view tag. A
 * null list yields zero rows.
 */
package com.cmcm.cn.loginsdk.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melratec.game.cn.R;
import com.cmcm.cn.loginsdk.bean.UserInfoBean;

import java.util.List;

public final class AccountListAdapter extends BaseAdapter {
    private Context context;
    public List<UserInfoBean> cuser;
    /**
     * Only remembers the holder of the row bound most recently; each getView call reassigns it
     * from the tag or a fresh inflate.
     */
    private ViewHolder holder;

    static final class ViewHolder {
        public TextView nicknameView;
        public TextView tokenView;
    }

    public final long getItemId(int i) {
        return (long) i;
    }

    /**
     * Returns the position boxed as an Integer rather than the UserInfoBean, so callers read the
     * account from cuser.
     */
    public final Object getItem(int i) {
        return Integer.valueOf(i);
    }

    public final int getCount() {
        if (this.cuser != null) {
            return this.cuser.size();
        }
        return 0;
    }

    public AccountListAdapter(Context context, List<UserInfoBean> list) {
        this.context = context;
        this.cuser = list;
    }

    public final View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            this.holder = new ViewHolder();
            // Inflating with a null parent means the root's layout_ params are not applied.
            view = LayoutInflater.from(this.context).inflate(R.layout.listimgaeview, null);
            this.holder.nicknameView = (TextView) view.findViewById(R.id.imageView);
            this.holder.tokenView = (TextView) view.findViewById(R.id.text);
            view.setTag(this.holder);
        } else {
            this.holder = (ViewHolder) view.getTag();
        }
        this.holder.nicknameView.setText("账号： " + this.cuser.get(i).getNickName());
        this.holder.tokenView.setText("密码：" + this.cuser.get(i).getToken());
        return view;
    }
}
