/*
 * Adapts a list of UserInfoBean to rows of the li_user layout, each showing the nickname and a
 * circular avatar fetched by a Volley ImageLoader. Rows are recycled through a ViewHolder stored
 * in the view's tag. The adapter holds the given list itself, so that list's current size and
 * order decide what is shown.
 */
package com.cmcm.cn.loginsdk.historyui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melratec.game.cn.R;
import com.cmcm.cn.loginsdk.bean.UserInfoBean;
import com.android.volley.toolbox.ImageLoader;

import java.util.List;

/**
 * Description: 用户列表Adapter
 *
 */
public class UserAdapter extends BaseAdapter {

    private Context mContext;
    private List<UserInfoBean> mUserInfos;
    private ImageLoader mImageLoader;

    public UserAdapter(Context context, List<UserInfoBean> userInfos) {
        mContext = context;
        mUserInfos = userInfos;
        // Each adapter builds its own ImageLoadHelper, so each gets a separate request queue and
        // bitmap cache.
        mImageLoader = new ImageLoadHelper(mContext).getImageLoader();
    }

    @Override
    public int getCount() {
        return mUserInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return mUserInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id, so ids do not stay stable when the list changes.
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.li_user, null);
            holder = new ViewHolder();
            holder.mIvUserHead = (CircleNetworkImageView) convertView
                    .findViewById(R.id.ivUserHead);
            holder.mTvUserName = (TextView) convertView.findViewById(R.id.tvUserName);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        UserInfoBean userInfo = mUserInfos.get(position);
        holder.mTvUserName.setText(userInfo.getNickName());

        // Default and error avatars are set on every bind, since rows are reused for different
        // users.
        holder.mIvUserHead.setDefaultImageResId(R.drawable.anum_default_avatar);
        holder.mIvUserHead.setErrorImageResId(R.drawable.anum_default_avatar);
        try {
            holder.mIvUserHead.setImageUrl(userInfo.getHeadIconUrl(), mImageLoader);
        }catch (Throwable e) {
            // If setImageUrl throws, the default avatar is shown directly.
            holder.mIvUserHead.setImageResource(R.drawable.anum_default_avatar);
            e.printStackTrace();
        }
        return convertView;
    }

    private class ViewHolder {
        public CircleNetworkImageView mIvUserHead;
        public TextView mTvUserName;
    }

}
