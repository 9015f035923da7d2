/*
 * Runs the chat screen of a game room: the message list, the input menu with its text, emoji and
 * game panels, the waiting-for-friend banner and a network-status tip. attach fills the emoji tabs
 * and game list and shows a random room number. onCreate wires the adapter, the placeholder send
 * listeners and the layout that keeps the list above the menu. setupInviteListener later swaps in
 * listeners that post messages to the list and to GameRoomMessenger. onResume and onPause register
 * and unregister a connectivity receiver and pause the adapter. Emoji sends and received invites
 * share ChatCooldown, which this page's handler ends 5 seconds after it starts.
 */
package com.melratec.game.main.page.room;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.alterel.security.util.ScreenUtil;
import com.melratec.game.cn.R;
import com.melratec.game.main.app.MelraTecApplication;
import com.melratec.game.main.data.GameDataLoader;
import com.melratec.game.main.page.AbstractPage;
import com.melratec.game.main.page.main.adapter.bean.GameBean;
import com.melratec.game.main.page.room.adapter.ChatMessageAdapter;
import com.melratec.game.main.page.room.model.ChatMessage;
import com.melratec.game.main.page.room.model.ChatMessageInfo;
import com.melratec.game.main.page.room.model.GameInviteContent;
import com.melratec.game.main.page.room.model.TextContent;
import com.melratec.game.main.page.room.widget.ChatEmojiMenu;
import com.melratec.game.main.page.room.widget.ChatInputMenu;
import com.melratec.game.main.page.room.widget.ChatMessageListView;
import com.melratec.game.main.page.room.widget.EaseChatPrimaryMenu;
import com.melratec.game.main.page.room.widget.PagerMenu;
import com.melratec.game.main.page.room.widget.EmojiPagerAdapter;
import com.melratec.game.main.page.room.widget.EmojiItem;
import com.melratec.game.main.page.room.widget.EmojiLottieItem;
import com.melratec.game.main.page.room.widget.EmojiTextItem;
import com.melratec.game.main.page.room.widget.ChatCooldown;
import com.melratec.game.main.router.Screen;
import com.melratec.game.message.GameRoomMessenger;
import com.melratec.game.widget.ChatTitleBar;
import com.melratec.game.widget.WaittingForFriendItemView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ChatPage extends AbstractPage {
    protected InputMethodManager inputMethodManager;
    /**
     * Read in attach; its params.type decides whether a room is created manually.
     */
    public ChatMessageHandler roomState;
    ChatMessageAdapter messageAdapter;
    Activity activity;
    @BindView(R.id.id_menu_ly)
    ChatInputMenu mInputMenu;
    @BindView(R.id.id_chat_message_lv)
    ChatMessageListView mChatMessageListView;
    @BindView(R.id.id_chat_root_ly)
    ViewGroup mChatContentContainer;
    @BindView(R.id.tip_network_ly)
    View mNetWorkTipView;
    @BindView(R.id.tv_opponent_left)
    View mOpponentLeftView;
    @BindView(R.id.layout_wait_for_friend)
    WaittingForFriendItemView mWaittingForFriendItemView;
    @BindView(R.id.layout_page_chat_title)
    ChatTitleBar mChatTitleBar;

    @BindView(R.id.page_chat_back_img)
    ImageView mBackImg;

    @BindView(R.id.page_chat_tips)
    TextView mTips;
    /**
     * Runs on the main thread. Message 0 is posted 5000 ms after each cooldown starts and ends it,
     * which lets the next emoji or invite be shown.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                ChatCooldown.getInstance().endCooling(ChatPage.this.activity);
            }
        }
    };
    private ViewGroup container3;
    private com.melratec.game.widget.ExitRoomDialog exitDialog;
    private ConnectivityReceiver networkReceiver;

    public ChatPage(ViewGroup container, Activity activity) {
        super(container);
        container3 = container;
        this.activity = activity;
        inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.chat_page_layout;
    }

    @Override
    public final void attach(Screen screen) {
        super.attach(screen);
        List<EmojiItem> lottieEmojiList = new ArrayList<>();
        lottieEmojiList.add(new EmojiLottieItem(1, "lotties/melratec_1.0.0_emoji_tearsofjoy.json", R.drawable.ic_melratec_emoji_tears_of_joy));
        lottieEmojiList.add(new EmojiLottieItem(2, "lotties/melratec_1.0.0_emoji_hearteyes.json", R.drawable.ic_melratec_emoji_heart_eyes));
        lottieEmojiList.add(new EmojiLottieItem(3, "lotties/melratec_1.0.0_emoji_angry.json", R.drawable.ic_melratec_emoji_angry));
        lottieEmojiList.add(new EmojiLottieItem(4, "lotties/melratec_1.0.0_emoji_cry.json", R.drawable.ic_melratec_emoji_cry));
        List<EmojiItem> emojiTextList = buildEmojiList();

        // Removes later entries whose game id repeats an earlier one; j-- rechecks the index that
        // shifted down after a removal. Example: ids [3,5,3,3] → at i=0, index 2 is removed, j
        // returns to 2, the next 3 is removed too, leaving [3,5].
        ArrayList<GameBean> subTypeGames = GameDataLoader.getInstance().getSubTypeGames();
        for (int i = 0; i < subTypeGames.size(); i++) {
            int n = subTypeGames.get(i).getGameid();

            for (int j = i+1; j < subTypeGames.size(); j++) {

                if (n == subTypeGames.get(j).getGameid()) {
                    subTypeGames.remove(j);
                    j--;
                }
            }
        }

        ChatInputMenu inputMenu = mInputMenu;
        inputMenu.gameAdapter.setItems(subTypeGames);
        ChatEmojiMenu emojiMenu = inputMenu.emojiMenu;
        List tabs = new ArrayList<>();
        // The first tab holds the four animated (Lottie) emojis in a 2×2 grid per page; the second
        // holds the text emojis in a 3×7 grid.
        PagerMenu lottieMenu = (PagerMenu) ChatEmojiMenu.inflate(emojiMenu.getContext(), R.layout.chat_emoji_pad_tab_a, null);
        lottieMenu.setGridSize(2, 2);
        lottieMenu.setAdapter(new EmojiPagerAdapter(lottieEmojiList, emojiMenu.emojiSelector));
        tabs.add(new Pair(lottieMenu, R.drawable.emoji_tab_icon_a));
        PagerMenu textMenu = (PagerMenu) ChatEmojiMenu.inflate(emojiMenu.getContext(), R.layout.chat_emoji_pad_tab_b, null);
        textMenu.setGridSize(3, 7);
        textMenu.setAdapter(new EmojiPagerAdapter(emojiTextList, emojiMenu.emojiSelector));
        tabs.add(new Pair(textMenu, R.drawable.emoji_tab_icon_b));
        ChatEmojiMenu.TabAdapter tabAdapter = emojiMenu.tabAdapter;
        // The tab list is replaced wholesale, so the adapter and the indicator must both be
        // refreshed to show the new tabs.
        tabAdapter.tabs = tabs;
        tabAdapter.notifyDataSetChanged();
        emojiMenu.tabIndicator.refresh();

        ChatMessageHandler state = roomState;
        // A null params counts as type -1, so only an explicit type of 1 triggers manual room
        // creation.
        if ((state.params == null ? -1 : state.params.type) == 1) {
            GameRoomMessenger.createRoomManual();
        }
        String maxString = "9999";
        String minString = "1000";
        Double max = Double.parseDouble(maxString);
        Double min = Double.parseDouble(minString);
        Double diff = max - min;
        Random random = new Random();
        // nextDouble returns a value in [0,1), so num lies in [1000, 9999) and intValue truncates
        // it. Example: 0.5 → 8999*0.5+1000 = 5499.5 → "5499"; the largest possible result is 9998.
        Double num = diff * random.nextDouble() + min;
        setRoomNumber(String.valueOf(num.intValue()));
    }

    private void hideKeyboard() {
        // Skips the call when the window's soft-input state is already hidden or no view has
        // focus, since the window token comes from the focused view.
        if ((activity.getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) && (activity.getCurrentFocus() != null))
            inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus()
                    .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        ChatMessageListView messageListView = mChatMessageListView;
        messageListView.adapter = new ChatMessageAdapter(messageListView.getContext(), messageListView.listView);
        messageListView.listView.setAdapter(messageListView.adapter);
        if (messageListView.adapter != null) {
            ChatMessageAdapter adapter = messageListView.adapter;
            // Clearing messages 0 and 1 before re-posting them keeps only one pending copy of
            // each, delayed 100 ms.
            adapter.handler.removeMessages(0);
            adapter.handler.removeMessages(1);
            adapter.handler.sendEmptyMessageDelayed(0, 100L);
            adapter.handler.sendEmptyMessageDelayed(1, 100L);
        }
        messageAdapter = messageListView.adapter;
        mInputMenu.setMenuMode(1);

        // Placeholder listener: until setupInviteListener replaces it, each send only shows a
        // toast and adds nothing to the list.
        mInputMenu.setChatInputListener(new ChatInputMenu.ChatInputListener() {

            @Override
            public void onSendText(String content) {
                Toast.makeText(activity, activity.getResources().getString(R.string.qu_battle_room_send_message),
                        Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSendEmoji(EmojiItem content) {
                Toast.makeText(activity, activity.getResources().getString(R.string.qu_battle_room_send_emoji),
                        Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSendGame(GameBean content) {
                Toast.makeText(activity, activity.getResources().getString(R.string.game_room_tip),
                        Toast.LENGTH_SHORT).show();
            }

        });
        // Touching the message list closes the keyboard and any open input panel.
        mChatMessageListView.setOnTouchRunnable(new Runnable() {
            @Override
            public void run() {
                hideKeyboard();
                mInputMenu.collapseMenus();
            }
        });
        // Builds the input menu's primary, game and emoji panels once
        ChatInputMenu inputMenu = mInputMenu;
        if (!inputMenu.initialized) {
            if (inputMenu.primaryMenu == null) {
                inputMenu.primaryMenu = (EaseChatPrimaryMenu) inputMenu.inflater.inflate(R.layout.chat_primary_menu, null);
                if (inputMenu.primaryMenuListener == null) {
                    inputMenu.primaryMenuListener = new ChatInputMenu.TextBarListener(inputMenu);
                }
                inputMenu.primaryMenu.setChatPrimaryMenuListener(inputMenu.primaryMenuListener);
            }
            inputMenu.primaryMenuContainer.addView(inputMenu.primaryMenu);
            if (inputMenu.gameMenu == null) {
                inputMenu.gameMenu = (PagerMenu) inputMenu.inflater.inflate(R.layout.chat_pager_menu_layout, null);
                inputMenu.gameMenu.setPageChangeListener(new ChatInputMenu.GamePageChangeListener(inputMenu));
            }
            inputMenu.gameMenuContainer.addView(inputMenu.gameMenu,
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtil.dpToPx(233.0F)));
            if (inputMenu.gameAdapter == null) {
                inputMenu.gameAdapter = new GameListAdapter(inputMenu.context);
            } else {
                inputMenu.gameAdapter.setItems((List) null);
            }
            inputMenu.gameAdapter.listener = new ChatInputMenu.GamePickListener(inputMenu);
            inputMenu.gameMenu.setAdapter(inputMenu.gameAdapter);
            if (inputMenu.emojiMenu == null) {
                inputMenu.emojiMenu = (ChatEmojiMenu) inputMenu.inflater.inflate(R.layout.chat_input_emoji_menu, null);
            }
            inputMenu.emojiMenu.setEmojiClickListener(new ChatInputMenu.EmojiSendListener(inputMenu));
            inputMenu.emojiMenuContainer.addView(inputMenu.emojiMenu,
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtil.dpToPx(233.0F)));
            inputMenu.initialized = true;
        }
        // Fires on every layout pass. The content container's bottom margin is set to minus the
        // top of the menu's first child, so the list moves up as the menu's panels expand.
        mInputMenu.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (mInputMenu != null && mChatContentContainer != null) {
                    int top = mInputMenu.getChildAt(0).getTop();

                    ViewGroup.LayoutParams params = mChatContentContainer.getLayoutParams();

                /* 如果 LayoutParams 是RelativeLayout 的 LayoutParams，需要修改 BottomMargin */
                    if (params != null && params instanceof RelativeLayout.LayoutParams) {
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) params;

                        // Requests layout only when the margin actually changes; an unconditional
                        // requestLayout here would trigger this listener again on every pass.
                        if (layoutParams.bottomMargin != -top) {
                            layoutParams.bottomMargin = -top;
                            mChatContentContainer.requestLayout();
                        }
                    }
                }
            }
        });
        mBackImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExitDialog();
            }
        });
    }

    /**
     * Back presses are always consumed and open the exit confirmation instead of leaving.
     */
    @Override
    public final boolean isBackIntercepted() {
        showExitDialog();
        return true;
    }

    private void showExitDialog() {
        // Creates the dialog once and reuses it on later back or close presses.
        if (exitDialog == null) {
            exitDialog = new com.melratec.game.widget.ExitRoomDialog(activity);
        }
        if (exitDialog.dialog != null)
            exitDialog.dialog.show();
    }

    /**
     * Shows an incoming game invite (type 1, status 2) for the given game id. It is added only
     * when no cooldown is running, which then starts a new 5-second cooldown; otherwise the invite
     * is dropped.
     */
    public final void sendGameInvite(int gameid) {
        ChatMessageInfo info = new ChatMessageInfo(gameid);
        info.setType(1);
        info.setStatus(2);
        ChatMessage chatMessage = ChatMessage.createIncoming(1, info);

        mInputMenu.collapseMenus();
        hideKeyboard();
        if (mChatMessageListView != null && !ChatCooldown.getInstance().isCooling()) {
            mChatMessageListView.addMessage(chatMessage);
            ChatCooldown.getInstance().startCooling(activity, gameid);

            handler.sendEmptyMessageDelayed(0, 5000L);
        }
    }

    /**
     * Creates and registers a new receiver on each resume; onPause unregisters it, so the two
     * calls must stay paired.
     */
    @Override
    public final void onResume() {
        super.onResume();
        messageAdapter.paused = false;
        messageAdapter.notifyDataSetChanged();

        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        networkReceiver = new ConnectivityReceiver(activity);
        activity.registerReceiver(networkReceiver, filter);
    }

    @Override
    public final void onLeave() {
        super.onLeave();

        // Tears the page down and then empties GameRoomMessenger's queue.
        onDestroy();

        GameRoomMessenger.getMessageQueue().clear();
    }

    @Override
    public final void onPause() {
        // Marks the adapter paused before the receiver is unregistered; onResume clears the flag
        // and refreshes the list.
        messageAdapter.paused = true;
        if (activity != null && networkReceiver != null) {
            activity.unregisterReceiver(networkReceiver);
        }
        super.onPause();
    }

    public final void setRoomNumber(String number) {
        mWaittingForFriendItemView.setRoomNumber(number);
    }

    /**
     * Replaces the placeholder listener with one that shows sent messages and forwards them to
     * GameRoomMessenger. Each message's timestamp is sent along with it, which reportBattleResult
     * later uses to find the message. It also hides the waiting banner and shows the header tip.
     */
    public final void setupInviteListener() {
        mInputMenu.setChatInputListener(new ChatInputMenu.ChatInputListener() {

            @Override
            public void onSendEmoji(EmojiItem emojiItem) {
                // Only Lottie emojis are handled; text emoji items fall through and nothing
                // happens.
                if (emojiItem != null && emojiItem instanceof EmojiLottieItem) {
                    int emojiID = ((EmojiLottieItem) emojiItem).emojiId;
                    ChatMessageInfo info = new ChatMessageInfo(emojiID);
                    info.setType(1);
                    info.setStatus(1);
                    ChatMessage chatMessage = ChatMessage.createOutgoing(1, info);

                    mInputMenu.collapseMenus();
                    hideKeyboard();
                    // While a cooldown runs the emoji is not added to the list, but the send call
                    // below is still made.
                    if (mChatMessageListView != null && !ChatCooldown.getInstance().isCooling()) {
                        mChatMessageListView.addMessage(chatMessage);
                        ChatCooldown.getInstance().startCooling(activity, emojiID);
                        handler.sendEmptyMessageDelayed(0, 5000L);
                    }

                    GameRoomMessenger.sendChatEmoji(emojiID, chatMessage.timestamp);
                }
            }

            @Override
            public void onSendText(String content) {
                final TextContent textContent = new TextContent();
                textContent.text = content;
                ChatMessage chatMessage = ChatMessage.createOutgoing(3, textContent);
                if (mChatMessageListView != null) {
                    mChatMessageListView.addMessage(chatMessage);
                }
                GameRoomMessenger.sendChatMessage(content, "type_text", chatMessage.timestamp);
            }

            @Override
            public void onSendGame(GameBean gameBean) {
                mChatMessageListView.setHeaderTipContent(activity.getResources().getString(R.string.start_fighting));

                if (gameBean != null) {
                    // An invite is created with battleResult 9, the value kept until
                    // reportBattleResult replaces it with a win, lose or draw code.
                    GameInviteContent content = new GameInviteContent(gameBean, 9);
                    content.battleResult = 9;
                    final ChatMessage chatMessage = ChatMessage.createOutgoing(2, content);
                    if (mChatMessageListView != null) {
                        mChatMessageListView.addMessage(chatMessage);
                    }
                    GameRoomMessenger.sendGameTimestamp(gameBean.getGameid(),
                            chatMessage.timestamp);

                }
            }
        });

        mWaittingForFriendItemView.setVisibility(View.GONE);
        // Shows the header tip view at the top of the message list
        ChatMessageListView messageListView = mChatMessageListView;
        messageListView.headerView = LayoutInflater.from(messageListView.context)
                .inflate(R.layout.layout_chat_head_tip, null);
        if (messageListView.headerView != null) {
            // The header view is added only when the list has none yet; on later calls the
            // existing tip layout is made visible again and its padding reset.
            if (messageListView.listView.getHeaderViewsCount() <= 0) {
                messageListView.listView.addHeaderView(messageListView.headerView);
            } else if (messageListView.headerTipLayout != null) {
                messageListView.headerTipLayout.setVisibility(View.VISIBLE);
                messageListView.headerTipLayout.setPadding(0, 0, 0, 0);
            }
            // The tip views are found in the list view's hierarchy after the header is attached.
            messageListView.headerTipText = (TextView) messageListView.findViewById(R.id.id_chat_head_tip_tv);
            messageListView.headerTipLayout = (RelativeLayout) messageListView.findViewById(R.id.id_chat_head_tip_ly);
        }
        mChatMessageListView.setHeaderTipContent(activity.getResources().getString(R.string.game_friend_enter));
    }

    /**
     * Finds the invite sent at timestamp ts and records the result: "win" → 1, "lose" → 2, "draw"
     * → 3. Any other string leaves the old value, such as 9, and only the row at that position is
     * redrawn. The cast assumes the matched message holds a GameInviteContent.
     */
    public final void reportBattleResult(final long ts, String result) {
        ChatMessage chatMessage = messageAdapter.getMessageByTimestamp(ts);
        if (chatMessage != null) {
            GameInviteContent content = (GameInviteContent) chatMessage.getContent();
            if ("win".equals(result)) {
                content.battleResult = 1;
            } else if ("lose".equals(result)) {
                content.battleResult = 2;
            } else if ("draw".equals(result)) {
                content.battleResult = 3;
            }
            int position = messageAdapter.getPositionByTimestamp(ts);
            messageAdapter.updateItem(position);
        }
    }

    private static List<EmojiItem> buildEmojiList() {
        List<EmojiItem> emojiTextList = new ArrayList<>();
        String emojiList = "😀😁😂😃😄😅😆😉😊😋😎😍😘😗😙😚😇😐😑😶😏😣😥" +
                "😮😯😪😫😴😌😛😜😝😒" +
                "😓😔😕😲😷😖😞😟😤😢😭😦😧😨😬😰" +
                "😱😳😵😡😠";
        // Each emoji here lies outside the Basic Multilingual Plane and takes two UTF-16 chars (a
        // surrogate pair), so the string is cut into two-char pieces, one per emoji.
        for (int i = 0, len = emojiList.length() / 2; i < len; i++) {
            String result = emojiList.substring(i * 2, (i + 1) * 2);
            EmojiTextItem item = new EmojiTextItem(result);
            emojiTextList.add(item);
        }
        return emojiTextList;
    }

    private final class ConnectivityReceiver extends BroadcastReceiver {
        /**
         * Holds the activity weakly, so a receiver still registered does not keep the activity
         * alive.
         */
        private WeakReference<Activity> activityRef;

        public ConnectivityReceiver(Activity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                ConnectivityManager connectivityManager = (ConnectivityManager)
                        MelraTecApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
                if (connectivityManager != null) {
                    Activity activity = activityRef.get();
                    // Updates are skipped once the activity is gone or finishing.
                    if (activity != null && !activity.isFinishing()) {
                        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                        // With no active or connected network, the offline tip is shown and the
                        // opponent-left notice is hidden so the two do not appear together.
                        if (networkInfo != null && networkInfo.isConnected()) {
                            mNetWorkTipView.setVisibility(View.GONE);
                        } else {
                            mNetWorkTipView.setVisibility(View.VISIBLE);
                            if (mOpponentLeftView.getVisibility() == View.VISIBLE) {
                                mOpponentLeftView.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            }
        }
    }
}
