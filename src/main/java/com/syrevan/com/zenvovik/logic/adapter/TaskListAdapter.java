/*
 * Drives the user-center task screen as one RecyclerView whose rows come from several public
 * fields: an optional sign-in calendar, a banner, a card strip, a section title, the daily tasks
 * and the filtered cash tasks. getItemCount and getItemViewType derive positions from the same
 * order, fixed rows first, then daily tasks, then cash tasks. Only setBillList sends its own
 * data-set notification; changing header, cardData or taskList needs one from the caller before
 * the counts are trusted. onCreateViewHolder builds each row type and wires in the listeners, and
 * onBindViewHolder maps the position back to an index in the matching list to fill the view.
 */
package com.syrevan.com.zenvovik.logic.adapter;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.sdk.GameSdk;
import com.syrevan.com.zenvovik.R;
import com.syrevan.com.zenvovik.CashCenter;
import com.syrevan.com.zenvovik.data.BillList;
import com.syrevan.com.zenvovik.data.CardData;
import com.syrevan.com.zenvovik.data.CashSummary;
import com.syrevan.com.zenvovik.data.InputItem;
import com.syrevan.com.zenvovik.data.TaskListData;
import com.syrevan.com.zenvovik.data.bean.CashTask;
import com.syrevan.com.zenvovik.data.bean.CheckDailyTaskBean;
import com.syrevan.com.zenvovik.data.bean.TaskExtraBean;
import com.syrevan.com.zenvovik.logic.model.CheckInDay;
import com.syrevan.com.zenvovik.logic.model.CheckInState;
import com.zenvovik.logic.widget.CardListView;
import com.zenvovik.logic.widget.DailyTaskView;
import com.zenvovik.logic.widget.SignCalendarView;
import com.zenvovik.logic.widget.TaskCenterPage;
import com.zenvovik.logic.widget.UserItemView;
import com.alterel.security.util.ScreenUtil;
import com.cmcm.cn.loginsdk.util.DisplayUtil;
import com.drarivik.log.AppLog;

import java.util.Iterator;
import java.util.List;

import ks.cm.antivirus.common.ui.RoundImageView;

/**
 * 用户中心list布局
 */
public final class TaskListAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    /**
     * Supplies the title of the type 4 input row; while it is null that row binds nothing.
     */
    private InputItem inputItem;
    public BillList billList;                    // 任务列表
    public CardData cardData;
    public RefreshListener refreshListener;            // 刷新每日任务的监听器
    public TaskListData taskList;               // 每日签到任务
    /**
     * Copied into the calendar, card, daily-task and cash-task views when they are created, while
     * the banner reads it only at tap time, so assigning it after creation reaches the banner
     * alone.
     */
    public ItemClickListener itemClickListener = null;
    private Context context;
    /**
     * A non-null value adds the sign-in calendar as row 0 and shifts every later row down by one.
     */
    public CheckInState header;
    /**
     * Passed to every UserItemView this adapter creates.
     */
    public TaskCenterPage widgetConfig;
    /**
     * Read only by getBalance.
     */
    public CashSummary taskConfig;

    public TaskListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Filters the given list in place, keeping only the tasks this screen can show, then adopts it
     * and refreshes every row. A null list is ignored and the previous one stays.
     */
    public void setBillList(BillList list) {
        if (list == null) {
            return;
        }
        // Removing through the iterator is what allows deleting while walking the list without a
        // ConcurrentModificationException.
        Iterator<CashTask> iterator = list.tasks.iterator();
        while (iterator.hasNext()) {
            CashTask task = iterator.next();
            // The literal is the receiver, so a task with a null id matches no branch and is kept.
            // Ids 3 and 4 are always dropped; 30, 9 and any id not named here pass through
            // untouched.
            if ("3".equalsIgnoreCase(task.id)) {
                iterator.remove();
            } else if ("29".equalsIgnoreCase(task.id)) {// 转盘
                boolean showSign = false;
                // The wheel row needs withdrawing enabled and a wheel_switch other than 0. The
                // default of 1 keeps it when the switch is absent.
                if (CashCenter.getInstance().isWithdrawEnabled()) {
                    boolean bEnable = GameSdk.getInstance().moduleRegistry.getInt("qugame_switch", "wheel_switch", 1) == 0 ? false : true;
                    if (bEnable) {
                        showSign = true;
                    }
                }
                if (!showSign) {
                    iterator.remove();
                }
            } else if ("4".equalsIgnoreCase(task.id)) {
                iterator.remove();
            } else if ("30".equalsIgnoreCase(task.id)) {
                // 这个不需要配置开关
            } else if ("31".equalsIgnoreCase(task.id)) {// 小视频
                boolean showSign = false;
                if (CashCenter.getInstance().isWithdrawEnabled()) {
                    // Same rule as the wheel row, keyed on video_switch instead.
                    boolean bEnable = GameSdk.getInstance().moduleRegistry.getInt("qugame_switch", "video_switch", 1) == 0 ? false : true;
                    if (bEnable) {
                        showSign = true;
                    }
                }
                if (!showSign) {
                    iterator.remove();
                }
            } else if ("32".equalsIgnoreCase(task.id)) {// 切游戏
                // Unlike 29 and 31, this one ignores whether withdrawing is enabled. It is dropped
                // on API 20 and below, so it only shows on API 21 and up.
                boolean showSign = true;
                boolean bEnable = GameSdk.getInstance().moduleRegistry.getInt("qugame_switch", "knife_switch", 1) == 0 ? false : true;
                if (!bEnable) {
                    showSign = false;
                }
                if (!showSign || Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH) {
                    iterator.remove();
                }
            } else if ("9".equalsIgnoreCase(task.id)) {
            }
        }

        // The filtered object itself is kept, so the caller's list has lost the dropped tasks too.
        billList = list;
        notifyDataSetChanged();
    }

    /**
     * Zero when taskList is null or empty, otherwise its size.
     */
    private int getDailyTaskCount() {
        return taskList != null && !taskList.isEmpty() ? taskList.size() : 0;
    }

    /**
     * Counts billList.tasks, guarded by billList's own emptiness check.
     */
    public int getListCount() {
        return billList != null && !billList.isEmpty() ?
                billList.tasks.size() : 0;
    }

    /**
     * Maps positions to row types: 1 calendar, 2 banner, 7 card strip, 8 title, 6 daily task, 3
     * cash task, 4 anything past both lists. With a header, two daily and three cash tasks,
     * positions 0 to 3 give 1, 2, 7 and 8, positions 4 and 5 give 6, and 6 to 8 give 3. Without a
     * header everything moves up one, so 0 is the banner. Negative positions give 0, which no case
     * of onCreateViewHolder handles.
     */
    @Override
    public int getItemViewType(int position) {
        // The first cash task sits after the fixed rows and all daily tasks: 4 plus the daily
        // count with a header, 3 plus it without.
        int listStartIndex = hasHeader() ? 4 + getDailyTaskCount() : 3 + getDailyTaskCount();
        int taskStartIndex = hasHeader() ? 4 : 3;
        // 第一个是头部，判断是签到还是横幅
        if (position < 0) {
            return 0;
        } else if (position == 0) {
            return hasHeader() ? 1 : 2;
        } else if (position == 1) {
            return hasHeader() ? 2 : 7;
        } else if (position == 2) {
            return hasHeader() ? 7 : 8;
        } else if (position == 3) {
            // With a header, position 3 is the title; without one it is already the first list row
            // and goes through the same index checks as later positions.
            if (hasHeader()) {
                return 8;
            }

            if (position - taskStartIndex < getDailyTaskCount()) {
                return 6;
            } else if (position - listStartIndex < getListCount()) {
                return 3;
            }
            return 4;
        }

        // Daily tasks are checked first because they come before the cash tasks in the list.
        if (position - taskStartIndex < getDailyTaskCount()) {
            return 6;
        } else if (position - listStartIndex < getListCount()) {
            return 3;
        }

        return 4;
    }

    private boolean hasHeader() {
        return header != null;
    }

    /**
     * Must agree with getItemViewType: three fixed rows for banner, card strip and title, one more
     * for the calendar when header is set, then one row per cash task and per daily task. The card
     * row is counted whatever cardData holds. Example: a header, three cash tasks and two daily
     * tasks give 4 + 3 + 2 = 9 rows.
     */
    @Override
    public int getItemCount() {
        int count = 2;
        if (hasHeader()) {
            count++;
        }
        if (cardData != null) {
            cardData.isEmpty();
        }
        count++;
        if (billList != null && !billList.isEmpty()) {
            count += getListCount();
        }

        if (taskList != null && !taskList.isEmpty()) {
            count += taskList.size();
        }
        return count;
    }

    @Override
    public void onClick(View v) {
        // Task and input rows register this adapter as their click listener; the view's tag holds
        // the position that onBindViewHolder stored as an Integer.
        if (itemClickListener != null) {
            ((Integer) v.getTag()).intValue();
        }
    }

    /**
     * Builds one view per type from getItemViewType; a type with no case gets null.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        View view;
        switch (type) {
            case 1:// 签到
                view = new SignCalendarView(context);
                SignCalendarView calendarView = (SignCalendarView) view;
                // The calendar takes the click listener now, so a listener assigned after creation
                // does not reach it.
                calendarView.setOnItemClickListener(itemClickListener);
                return new BaseHolder(view, 1);
            case 2:
                view = new RoundImageView(context);
                // The banner spans the width with 16dp side margins, 12dp above and 13dp below,
                // converted to pixels.
                RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
                params.leftMargin = DisplayUtil.dpToPx(16);
                params.rightMargin = DisplayUtil.dpToPx(16);
                params.bottomMargin = DisplayUtil.dpToPx(13);
                params.topMargin = DisplayUtil.dpToPx(12);
                RoundImageView bannerView = (RoundImageView) view;
                bannerView.setBorderRadius(12);
                bannerView.setMode(1);
                bannerView.setType(2);
                bannerView.setLayoutParams(params);
                bannerView.setImageResource(R.drawable.melratec_cn_task_banner_rule);
                bannerView.setAdjustViewBounds(true);
                // The banner has no task of its own, so taps send a CashTask built here with id
                // -100, letting banner taps arrive through the same onItemClick call as task rows.
                final CashTask cashTask = new CashTask();
                cashTask.id = "-100";
                bannerView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The field is read at tap time, so a listener assigned after the row was
                        // created still gets banner taps.
                        if (itemClickListener != null) {
                            itemClickListener.onItemClick(cashTask);
                        }
                    }
                });
                return new BaseHolder(view, 2);
            case 3:
                // A cash-task row: this adapter handles its clicks, and itemClickListener is
                // copied in at creation.
                final UserItemView userItemView = new UserItemView(this.context, 3, widgetConfig);
                userItemView.setOnClickListener(this);
                userItemView.setmItemClickListener(this.itemClickListener);
                // ItemHolder subclasses BaseHolder, so onBindViewHolder's cast to BaseHolder
                // covers it too.
                return new ItemHolder(userItemView);

            case 7:
                // Card strip and daily-task rows both take the click and refresh listeners at
                // creation.
                view = new CardListView(context);
                CardListView cardListView = (CardListView) view;
                cardListView.setOnItemClickListener(itemClickListener);
                cardListView.setOnRefreshListener(refreshListener);

                return new BaseHolder(view, 7);

            case 6:
                view = new DailyTaskView(context);
                DailyTaskView taskView = (DailyTaskView) view;
                taskView.setOnItemClickListener(itemClickListener);
                taskView.setOnRefreshListener(refreshListener);

                return new BaseHolder(view, 6);
            case 4:// 输入项
                // The input row is built with item type 4, and its taps go to this adapter's
                // onClick.
                view = new UserItemView(context, 4, widgetConfig);
                view.setOnClickListener(this);
                UserItemView inputView = (UserItemView) view;
                return new BaseHolder(inputView, 4);

            case 8:
                TextView tvTitle = new TextView(context);
                // Puts the bullet drawable at the left of the title text, 7dp from it.
                tvTitle.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.card_title_point), null, null, null);// 设置图片的位置
                tvTitle.setCompoundDrawablePadding(DisplayUtil.dpToPx(7));

                RecyclerView.LayoutParams titleParams = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
                titleParams.leftMargin = DisplayUtil.dpToPx(16);
                titleParams.rightMargin = DisplayUtil.dpToPx(16);
                titleParams.topMargin = DisplayUtil.dpToPx(26);
                tvTitle.setLayoutParams(titleParams);

                String style = context.getString(R.string.daily_task_title);
                // Formatting with no arguments still processes % sequences, so a literal percent
                // sign in the resource has to be written as %%.
                String titleHtml = String.format(style);
                tvTitle.setText(Html.fromHtml(titleHtml));
                tvTitle.setTextColor(context.getResources().getColor(R.color.splash_ad_tips_border_color));

                return new BaseHolder(tvTitle, 8);
        }

        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder created here is a BaseHolder or its ItemHolder subclass.
        BaseHolder baseHolder = (BaseHolder) holder;
        if (baseHolder == null) {
            return;
        }

        final int type = baseHolder.viewType;
        // The position tag is what onClick reads back.
        holder.itemView.setTag(position);
        int startIndex = 0;
        // Daily tasks start after four fixed rows with a header, or three without.
        int taskStartIndex = hasHeader() ? 4 : 3;
        switch (type) {
            case 1:
                // Without header data, or when days is empty or today is missing, the calendar is
                // left as it was.
                if (header != null) {
                    SignCalendarView calendarView = (SignCalendarView) baseHolder.view;
                    List<CheckInDay> days = header.days;
                    CheckInDay today = header.today;
                    boolean scrollToToday = header.scrollToToday;
                    if (days == null || days.size() == 0 || today == null) {
                        return;
                    }
                    DailySignAdapter dayAdapter = calendarView.adapter;
                    // The calendar's inner adapter takes the days list directly and is refreshed
                    // to redraw.
                    dayAdapter.signs = days;
                    dayAdapter.notifyDataSetChanged();
                    // Scrolls only when asked and when today is found in days; indexOf relies on
                    // CheckInDay equality, and -1 leaves the scroll position alone.
                    if (scrollToToday) {
                        int todayIndex = days.indexOf(today);
                        if (todayIndex != -1) {
                            calendarView.layoutManager.scrollToPositionWithOffset(todayIndex, 0);
                        }
                    }
                    return;
                }
                break;
            case 2:
                break;
            case 7:
                if (cardData != null) {
                    // The strip has four fixed card slots: sizes 1 to 4 fill the first slots in
                    // order and hide the rest, while any other size, such as five, hides all four
                    // and keeps the container visible.
                    CardListView cardListView = (CardListView) baseHolder.view;
                    cardListView.cardData = cardData;
                    if (!cardData.isEmpty()) {
                        cardListView.container.setVisibility(View.VISIBLE);
                        int size = cardData.tasks.size();
                        if (size == 1) {
                            cardListView.bindCard(cardData.getItem(0), cardListView.firstCard);
                            CardListView.hideCard(cardListView.secondCard);
                            CardListView.hideCard(cardListView.thirdCard);
                            CardListView.hideCard(cardListView.fourthCard);
                        } else if (size == 2) {
                            cardListView.bindCard(cardData.getItem(0), cardListView.firstCard);
                            cardListView.bindCard(cardData.getItem(1), cardListView.secondCard);
                            CardListView.hideCard(cardListView.thirdCard);
                            CardListView.hideCard(cardListView.fourthCard);
                        } else if (size == 3) {
                            cardListView.bindCard(cardData.getItem(0), cardListView.firstCard);
                            cardListView.bindCard(cardData.getItem(1), cardListView.secondCard);
                            cardListView.bindCard(cardData.getItem(2), cardListView.thirdCard);
                            CardListView.hideCard(cardListView.fourthCard);
                        } else if (size == 4) {
                            cardListView.bindCard(cardData.getItem(0), cardListView.firstCard);
                            cardListView.bindCard(cardData.getItem(1), cardListView.secondCard);
                            cardListView.bindCard(cardData.getItem(2), cardListView.thirdCard);
                            cardListView.bindCard(cardData.getItem(3), cardListView.fourthCard);
                        } else {
                            CardListView.hideCard(cardListView.firstCard);
                            CardListView.hideCard(cardListView.secondCard);
                            CardListView.hideCard(cardListView.thirdCard);
                            CardListView.hideCard(cardListView.fourthCard);
                        }
                        return;
                    }
                    // Empty card data hides the whole container, and debug builds log a warning.
                    cardListView.container.setVisibility(View.GONE);
                    if (AppLog.isDebug()) {
                        Log.w("NewerTaskFLow", "Tasks empty,please check your logic");
                    }
                    return;
                }
                break;

            case 6:
                startIndex = taskStartIndex;
                // Index into the daily tasks; with a header, position 5 gives 5 - 4 = 1. An
                // out-of-range index leaves the view unbound.
                int index = position - startIndex;
                if (index < 0 || index > getDailyTaskCount() - 1) {
                    return;
                }

                // A null tasks list or a null entry falls through to break without binding.
                CheckDailyTaskBean task = taskList.tasks == null ? null : taskList.tasks.get(index);
                if (task != null) {
                    ((DailyTaskView) baseHolder.view).bind(task);
                    return;
                }
                break;

            case 8:
                break;

            case 3:
                // With a header and two daily tasks, cash tasks start at 6, so position 6 is cash
                // task 0; positions outside the list bind nothing.
                startIndex = hasHeader() ? 4 + getDailyTaskCount() : 3 + getDailyTaskCount();
                if (position - startIndex < 0
                        || position - startIndex > getListCount() - 1) {
                    return;
                }

                CashTask item = billList.tasks.get(position - startIndex);
                if (item != null) {
                    UserItemView itemView = (UserItemView) baseHolder.view;
                    itemView.taskData = item;
                    // 资源列表：0 是否显示，1 标题，3 副标题
                    List<Integer> resList = UserItemView.TASK_ICON_MAP.get(item.id);
                    // Entries 0, 1 and 3 are read below, so an unknown id, a list shorter than
                    // four or a 0 in entry 0 hides the row.
                    if (resList == null || resList.isEmpty() || resList.size() < 4) {
                        itemView.setVisibility(View.GONE);
                        return;
                    }
                    if (resList.get(0).intValue() == 0) {
                        itemView.setVisibility(View.GONE);
                        return;
                    }
                    // Visibility is set back explicitly because a recycled row may have been
                    // hidden for another task.
                    itemView.setVisibility(View.VISIBLE);
                    // A server title wins; otherwise entry 1 of the resource list is used as a
                    // string resource.
                    String title = item.title;
                    if (!TextUtils.isEmpty(title)) {
                        itemView.titleView.setText(title);
                    } else {
                        itemView.titleView.setText(resList.get(1).intValue());
                    }
                    // Ids 29 and 31 pin the title to the top with a 17dp margin, and addRule with
                    // 0 removes the centring rule; id 32 does the reverse and clears the margins,
                    // since recycled rows keep their previous layout params.
                    if (itemView.taskData.id.equalsIgnoreCase("29")) {
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) itemView.titleView.getLayoutParams();
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, 0);
                        layoutParams.setMargins(0, ScreenUtil.dpToPx(17.0F), 0, 0);
                        itemView.titleView.setLayoutParams(layoutParams);
                    } else if (itemView.taskData.id.equalsIgnoreCase("31")) {
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) itemView.titleView.getLayoutParams();
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, 0);
                        layoutParams.setMargins(0, ScreenUtil.dpToPx(17.0F), 0, 0);
                        itemView.titleView.setLayoutParams(layoutParams);
                    } else if (itemView.taskData.id.equalsIgnoreCase("32")) {
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) itemView.titleView.getLayoutParams();
                        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
                        layoutParams.setMargins(0, 0, 0, 0);
                        itemView.titleView.setLayoutParams(layoutParams);
                    }
                    // countdown is in seconds, so 125 shows as 02:05. While it runs, the action
                    // and sub-description keep their space but are invisible, and the timer views
                    // show instead.
                    if (itemView.taskData.countdown > 0) {
                        itemView.actionView.setVisibility(View.INVISIBLE);
                        itemView.subDescriptionView.setVisibility(View.INVISIBLE);
                        itemView.timeDescView.setVisibility(View.VISIBLE);
                        itemView.timeView.setVisibility(View.VISIBLE);
                        itemView.timeDescView.setText(R.string.user_center_item_video_time);
                        itemView.timeDescView.setTextColor(context.getResources().getColor(R.color.cms_white_70pa));
                        String time = String.format("%02d:%02d", Integer.valueOf(itemView.taskData.countdown / 60),
                                Integer.valueOf(itemView.taskData.countdown % 60));
                        itemView.timeView.setText(time);
                    } else {
                        itemView.actionView.setVisibility(View.VISIBLE);
                        itemView.subDescriptionView.setVisibility(View.VISIBLE);
                        itemView.timeDescView.setVisibility(View.GONE);
                        itemView.timeView.setVisibility(View.GONE);
                    }
                    // Ids 32 and 9 never show a sub-description, whatever the countdown.
                    if (itemView.taskData.id.equalsIgnoreCase("32") || itemView.taskData.id.equalsIgnoreCase("9")) {
                        itemView.subDescriptionView.setVisibility(View.INVISIBLE);
                    }
                    // Only item-type 3 rows get the reward text and an action label.
                    if (itemView.itemType == 3) {
                        int reward = item.rewardValue;
                        // item_sub_des is formatted with the reward as an integer and then
                        // rendered as HTML.
                        itemView.subDescriptionView.setText(Html.fromHtml(String.format(context.getResources()
                                .getString(R.string.item_sub_des), Integer.valueOf(reward))));
                        String subTitle = item.subTitle;
                        // A non-empty subTitle becomes the action label. For id 30 the reward tag
                        // and sub-description are hidden; a reward of 0 or less hides only the
                        // tag; a positive reward shows the tag and keeps earlier visibility, so a
                        // running countdown still hides the action.
                        if (!TextUtils.isEmpty(subTitle)) {
                            if (TextUtils.equals("30", item.id)) {
                                itemView.rewardTag.setVisibility(View.GONE);
                                itemView.actionView.setVisibility(View.VISIBLE);
                                itemView.subDescriptionView.setVisibility(View.GONE);
                            } else if (reward <= 0) {
                                itemView.rewardTag.setVisibility(View.GONE);
                                itemView.actionView.setVisibility(View.VISIBLE);
                                itemView.subDescriptionView.setVisibility(View.VISIBLE);
                            } else {
                                itemView.rewardTag.setVisibility(View.VISIBLE);
                            }
                            itemView.actionView.setText(subTitle);
                            return;
                        }
                        // Without a subTitle, entry 3 of the resource list names the action label.
                        itemView.actionView.setText(resList.get(3).intValue());
                    }
                    return;
                }
                break;
            case 4:
                // The input view listens to its own switch, and its title falls back to a default
                // string when inputItem has none.
                if (inputItem != null) {
                    UserItemView inputView = (UserItemView) baseHolder.view;
                    inputView.switchView.setOnCheckedChangeListener(inputView);
                    String inputTitle = inputItem.title;
                    if (!TextUtils.isEmpty(inputTitle)) {
                        inputView.titleView.setText(inputTitle);
                        return;
                    }
                    inputView.titleView.setText(R.string.user_center_item_input_title);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Keeps the row view and the type it was built for; onBindViewHolder switches on this type
     * rather than recomputing it from the position.
     */
    public static class BaseHolder extends RecyclerView.ViewHolder {
        public int viewType;
        View view;

        BaseHolder(View v, int type) {
            super(v);

            view = v;
            viewType = type;
        }
    }

    /**
     * Cash-task holder fixed at type 3; the view passed in must be a UserItemView or the cast
     * throws.
     */
    public static final class ItemHolder extends BaseHolder {
        public UserItemView itemView;

        ItemHolder(View v) {
            super(v, 3);
            itemView = (UserItemView) v;
        }
    }

    /**
     * Extends the calendar's day-click interface so one object handles both day taps and task
     * taps; the same instance is given to the calendar and to the task rows.
     */
    public interface ItemClickListener extends SignCalendarView.OnDayClickListener {
        void onItemClick(CashTask item);
    }

    /**
     * Given to the card strip and daily-task rows when they are created.
     */
    public interface RefreshListener {
        void onRefresh();
    }

    /**
     * Reads the balance from taskConfig.extra.tertiary, returning 0 when the config or its extra
     * is missing. Integer.parseInt throws NumberFormatException on a null or non-integer value
     * such as 12.5.
     */
    public final int getBalance() {
        if (taskConfig == null) {
            return 0;
        }

        TaskExtraBean extraBean = taskConfig.extra;
        if (extraBean == null) {
            return 0;
        }

        return Integer.parseInt(extraBean.tertiary);
    }
}
