/*
 * Renders one row of the task center, and the constructor's type argument picks how it behaves.
 * Type 3 shows an action button; type 4 shows a switch instead of the button and description. A
 * click on a type-3 row sends a stat report chosen by the row's task id, then passes the task to a
 * weakly held listener or shows a toast when no tries remain. Toggling the type-4 switch stores
 * its state as a boolean under "key_cash_switch". The static TASK_ICON_MAP gives, for each task
 * id, the drawable and string resource ids that callers can use to fill a row.
 */
package com.zenvovik.logic.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.syrevan.com.zenvovik.R;
import com.syrevan.com.zenvovik.data.bean.CashTask;
import com.syrevan.com.zenvovik.logic.adapter.TaskListAdapter;
import com.syrevan.com.zenvovik.logic.stats.CoinsPageStat;
import com.alterel.PrefsManager;
import com.melratec.game.cn.report.WatchVideoReport;
import app.sdk.GameSdk;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class UserItemView extends RelativeLayout implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Fixed at construction: 3 and 4 change the layout and click handling, and other values leave
     * the inflated layout unchanged and ignore clicks.
     */
    public int               itemType;
    public Context    context;
    private RelativeLayout contentRoot;
    public TextView          titleView;
    public TextView          actionView;
    public TextView          subDescriptionView;
    public Switch     switchView;
    public View              timeCountView;
    public TextView          timeDescView;
    public TextView          timeView;
    public View              rewardTag;
    /**
     * host.mode is read when a type-3 click matches a known task id, so the host must be set for
     * those rows.
     */
    private TaskCenterPage host = null;

    /**
     * Must be assigned by the caller before clicks can do anything; a null value makes type-3
     * clicks return early.
     */
    public CashTask taskData;
    private WeakReference<TaskListAdapter.ItemClickListener> itemClickListener;

    /**
     * Maps a task id to four resource ids, in order: drawable, title, description and button text.
     */
    public static Map<String, List<Integer>> TASK_ICON_MAP = new HashMap<>();

    public UserItemView (Context context, int type, TaskCenterPage host) {
        super(context, null, 0);
        this.host = host;
        this.itemType = type;
        this.context = context;

        View v = LayoutInflater.from(context).inflate(
                R.layout.layout_user_item, this);

        contentRoot = (RelativeLayout) v.findViewById(R.id.item_root);
        titleView = (TextView) v.findViewById(R.id.tv_title);
        actionView = (TextView) v.findViewById(R.id.click_action);
        actionView.setOnClickListener(this);
        subDescriptionView = (TextView) v.findViewById(R.id.sub_description);
        switchView = (Switch) v.findViewById(R.id.switch_right);
        timeCountView = v.findViewById(R.id.rela_time_count);
        timeDescView = (TextView) v.findViewById(R.id.text_time_desc);
        timeView = (TextView) v.findViewById(R.id.text_time);
        rewardTag = v.findViewById(R.id.reward_tag);
        // Type 3 returns early after hiding the switch, while type 4 swaps the button and
        // description for the switch.
        switch (itemType) {
            default:
                break;
            case 3:
                this.switchView.setVisibility(View.GONE);
                this.actionView.setOnClickListener(this);
                return;
            case 4:
                actionView.setVisibility(View.GONE);
                subDescriptionView.setVisibility(View.GONE);
                switchView.setVisibility(View.VISIBLE);
                switchView.setOnCheckedChangeListener(this);
                break;
        }
    }

    public final void setmItemClickListener(TaskListAdapter.ItemClickListener listener) {
        // Held weakly, so this view does not keep the listener alive; the caller has to keep its
        // own reference to it.
        itemClickListener = new WeakReference<>(listener);
    }

    public void onClick(View v) {
        if (v == null) {
            return;
        }

        // Only type-3 rows react to clicks; every other type returns without effect.
        switch (itemType) {
            default:
                return;
            case 3:
                if (taskData == null) {
                    return;
                }

                if (itemClickListener != null) {
                    int type;

                    // Ids 29, 31, 30 and 32 map to stat types 1 to 4. Any other id gives -1 and
                    // sends no CoinsPageStat. Id 31 also sends a WatchVideoReport first.
                    switch (taskData.id) {
                        case "29":
                            type = 1;
                            break;
                        case "31":
                            new WatchVideoReport((byte) 2).report(true);
                            type = 2;
                            break;
                        case "30":
                            type = 3;
                            break;
                        case "32":
                            type = 4;
                            break;
                        default:
                            type = -1;
                            break;
                    }
                    if (type != -1) {
                        new CoinsPageStat((byte) 2, host.mode, (byte) type).report();
                    }

                    // Task "30" is forwarded even when residualTimes is zero or negative; other
                    // tasks need at least one remaining try.
                    if (taskData.residualTimes > 0 || TextUtils.equals(taskData.id, "30")) {
                        itemClickListener.get().onItemClick(taskData);
                    } else {
                        Toast.makeText(v.getContext(), R.string.residual_times_is_zero, Toast.LENGTH_SHORT).show();
                    }
                }
                return;

        }
    }

    static {
        List<Integer> list = new ArrayList<>();
        list.add(R.drawable.melratec_cn_cash_task_icon_zhuanpan);
        list.add(R.string.user_center_item_lottery_title);
        list.add(R.string.user_center_item_lottery_des);
        list.add(R.string.user_center_item_lottery_btn);
        TASK_ICON_MAP.put("29", list);

        List<Integer> list1 = new ArrayList<>();
        list1.add(R.drawable.melratec_cn_cash_task_icon_shipin);
        list1.add(R.string.user_center_item_video);
        list1.add(R.string.user_center_item_video_description);
        list1.add(R.string.user_center_item_video_btn);
        TASK_ICON_MAP.put("31", list1);

        List<Integer> list2 = new ArrayList<>();
        list2.add(R.drawable.home_icon_download_app);
        list2.add(R.string.user_center_item_app_title);
        list2.add(R.string.user_center_item_app_des);
        list2.add(R.string.user_center_item_app_btn);
        TASK_ICON_MAP.put("30", list2);

        List<Integer> list3 = new ArrayList<>();
        list3.add(R.drawable.melratec_cn_cash_task_icon_feidao);
        list3.add(R.string.user_center_item_knife_game);
        list3.add(R.string.user_center_item_knife_game_description);
        list3.add(R.string.user_center_item_knife_game_btn);
        TASK_ICON_MAP.put("32", list3);

        List<Integer> list4 = new ArrayList<>();
        list4.add(R.drawable.icon_task_h5page);
        list4.add(R.string.user_center_item_h5_page);
        list4.add(R.string.user_center_item_h5_page_description);
        list4.add(R.string.user_center_item_h5_page_btn);
        TASK_ICON_MAP.put("9", list4);
    }

    @Override
    public void onCheckedChanged(CompoundButton paramCompoundButton, boolean isChecked) {
        PrefsManager.getInstance();
        // The switch state is written on every toggle, both on and off, under the key
        // "key_cash_switch".
        GameSdk.getInstance().requestManager.putBoolean("key_cash_switch", isChecked);
    }

}
