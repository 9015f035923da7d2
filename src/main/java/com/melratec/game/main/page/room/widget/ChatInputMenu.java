package com.melratec.game.main.page.room.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.melratec.game.main.page.main.adapter.bean.GameBean;
import com.melratec.game.main.page.room.GameListAdapter;

/**
 * The chat input: the text bar on top and, below it, the game panel or the emoji panel (one at a
 * time). ChatPage builds the panels into the containers once; sends go to the ChatInputListener.
 * Menu mode 1 is the friend room (text, emoji and games).
 */
public class ChatInputMenu extends LinearLayout {
    public interface ChatInputListener {
        void onSendText(String content);

        void onSendEmoji(EmojiItem emoji);

        void onSendGame(GameBean game);
    }

    public final Context context;
    public final LayoutInflater inflater;
    public final FrameLayout primaryMenuContainer;
    public final FrameLayout gameMenuContainer;
    public final FrameLayout emojiMenuContainer;
    public EaseChatPrimaryMenu primaryMenu;
    public EaseChatPrimaryMenu.ChatPrimaryMenuListener primaryMenuListener;
    public PagerMenu gameMenu;
    public GameListAdapter gameAdapter;
    public ChatEmojiMenu emojiMenu;
    public boolean initialized;
    ChatInputListener chatInputListener;
    int menuMode;

    public ChatInputMenu(Context context) {
        this(context, null);
    }

    public ChatInputMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        setOrientation(VERTICAL);
        primaryMenuContainer = new FrameLayout(context);
        addView(primaryMenuContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        gameMenuContainer = new FrameLayout(context);
        gameMenuContainer.setVisibility(GONE);
        addView(gameMenuContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        emojiMenuContainer = new FrameLayout(context);
        emojiMenuContainer.setVisibility(GONE);
        addView(emojiMenuContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setMenuMode(int mode) {
        this.menuMode = mode;
    }

    public void setChatInputListener(ChatInputListener listener) {
        this.chatInputListener = listener;
    }

    /**
     * Shows the given panel, or closes it when it is already open.
     */
    void togglePanel(View panel) {
        boolean open = panel.getVisibility() == VISIBLE;
        collapseMenus();
        panel.setVisibility(open ? GONE : VISIBLE);
    }

    public void collapseMenus() {
        gameMenuContainer.setVisibility(GONE);
        emojiMenuContainer.setVisibility(GONE);
    }

    public void hide() {
        collapseMenus();
        setVisibility(GONE);
    }

    /**
     * The text bar's listener of a ChatInputMenu: sends text and toggles the emoji and game panels.
     */
    public static final class TextBarListener implements EaseChatPrimaryMenu.ChatPrimaryMenuListener {
        final ChatInputMenu menu;

        public TextBarListener(ChatInputMenu menu) {
            this.menu = menu;
        }

        @Override
        public void onSendBtnClicked(String content) {
            if (menu.chatInputListener != null) {
                menu.chatInputListener.onSendText(content);
            }
        }

        @Override
        public void onToggleEmojiClicked() {
            menu.togglePanel(menu.emojiMenuContainer);
        }

        @Override
        public void onToggleGameClicked() {
            menu.togglePanel(menu.gameMenuContainer);
        }
    }

    /**
     * Page changes of the game panel of a ChatInputMenu; the game panel is one page, so nothing is
     * shown for them.
     */
    public static final class GamePageChangeListener implements PagerMenu.PageChangeListener {
        final ChatInputMenu menu;

        public GamePageChangeListener(ChatInputMenu menu) {
            this.menu = menu;
        }

        @Override
        public void onPageChanged(int page, int pageCount) {
        }
    }

    /**
     * A game picked in the game panel of a ChatInputMenu is sent as an invite.
     */
    public static final class GamePickListener implements GameListAdapter.OnGameClickListener {
        final ChatInputMenu menu;

        public GamePickListener(ChatInputMenu menu) {
            this.menu = menu;
        }

        @Override
        public void onGameSelected(GameBean gameBean) {
            menu.collapseMenus();
            if (menu.chatInputListener != null) {
                menu.chatInputListener.onSendGame(gameBean);
            }
        }
    }

    /**
     * An emoji tapped in the emoji panel of a ChatInputMenu is sent.
     */
    public static final class EmojiSendListener implements ChatEmojiMenu.EmojiClickListener {
        final ChatInputMenu menu;

        public EmojiSendListener(ChatInputMenu menu) {
            this.menu = menu;
        }

        @Override
        public void onEmojiClick(EmojiItem item) {
            if (menu.chatInputListener != null) {
                menu.chatInputListener.onSendEmoji(item);
            }
        }
    }
}
