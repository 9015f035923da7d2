/*
 * A horizontal bottom bar of three MainTabItemView tabs, inflated from a layout into this view.
 * One shared click listener maps the clicked view's id to a Tab, tells the external
 * OnTabItemClickListener, then calls setCurrentSelected. That method keeps exactly one tab
 * selected, swaps all three icons to match and records the tab in currentSelected. The constructor
 * labels the game center tab according to AdHelper.isCenterReady() and starts with GAME_CENTER
 * selected.
 */
package com.melratec.game;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.syrevan.com.zenvovik.AdHelper;
import com.melratec.game.cn.R;
import com.melratec.game.main.app.MelraTecApplication;

public class MainTabContainer extends LinearLayout {

    MainTabItemView gameCenterItem;
    MainTabItemView cashCoinItem;
    private MainTabItemView meItem;

    public OnTabItemClickListener onTabItemClickListener;

    private Tab currentSelected;

    public MainTabContainer(Context context) {
        this(context, null);
    }

    public MainTabContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MainTabContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        // Passing this as the root attaches the inflated children to this container, which is why
        // the findViewById calls below can find the three tabs.
        LayoutInflater.from(getContext()).inflate(R.layout.main_tab_container_view, this);
        gameCenterItem = (MainTabItemView) findViewById(R.id.tab_item_game_center);
        cashCoinItem = (MainTabItemView) findViewById(R.id.tab_item_cash_coin);
        meItem = (MainTabItemView)findViewById(R.id.me_tab);
        gameCenterItem.setOnClickListener(tabClickListener);
        cashCoinItem.setOnClickListener(tabClickListener);
        meItem.setOnClickListener(tabClickListener);
        // The game center tab's label depends on AdHelper.isCenterReady() at construction time
        // only; it is not updated later if that state changes.
        if(!AdHelper.isCenterReady()) {
            gameCenterItem.setData(MelraTecApplication.getInstance().getString(R.string.qu_game_center));
        } else {
            gameCenterItem.setData(MelraTecApplication.getInstance().getString(R.string.qu_game_earn_money));
        }
        cashCoinItem.setData(MelraTecApplication.getInstance().getString(R.string.qu_task_tab));
        meItem.setData(MelraTecApplication.getInstance().getString(R.string.qu_me_tab));
        // The initial selection is set directly, so no OnTabItemClickListener is notified for it.
        setCurrentSelected(Tab.GAME_CENTER);

    }

    /**
     * Each case selects one tab, deselects the other two, sets the icons and stores the tab. There
     * is no default case, so a null tab throws NullPointerException at the switch.
     */
    public void setCurrentSelected(Tab tab) {
        switch (tab) {
            case GAME_CENTER: {
                gameCenterItem.select();
                cashCoinItem.deselect();
                meItem.deselect();
                setIconText(Tab.GAME_CENTER);
                currentSelected = Tab.GAME_CENTER;
            }
            break;

            case CASH_COIN: {
                gameCenterItem.deselect();
                cashCoinItem.select();
                meItem.deselect();
                setIconText(Tab.CASH_COIN);
                currentSelected = Tab.CASH_COIN;
            }
            break;

            case CASH_ME: {
                gameCenterItem.deselect();
                cashCoinItem.deselect();
                meItem.select();
                setIconText(Tab.CASH_ME);
                currentSelected = Tab.CASH_ME;
            }
            break;
        }
    }

    /**
     * The final else covers CASH_ME, which gets a highlight icon while the other two tabs get
     * their plain icons.
     */
    private void setIconText(Tab tab) {
        if(tab == Tab.GAME_CENTER){
            gameCenterItem.setIcon(R.drawable.ic_melratec_cn_home_tabbar_icon_game_selected);
            cashCoinItem.setIcon(R.drawable.ic_melratec_cn_home_tabbar_icon_coin);
            meItem.setIcon(R.drawable.ic_melratec_cn_home_tabbar_icon_me);
        }else if(tab == Tab.CASH_COIN){
            gameCenterItem.setIcon(R.drawable.ic_melratec_cn_home_tabbar_icon_game);
            cashCoinItem.setIcon(R.drawable.ic_melratec_cn_home_tabbar_icon_coin_selected);
            meItem.setIcon(R.drawable.ic_melratec_cn_home_tabbar_icon_me);
        }else{
            meItem.setIcon(R.drawable.ic_melratec_cn_home_tabbar_icon_me_highlight);
            gameCenterItem.setIcon(R.drawable.ic_melratec_cn_home_tabbar_icon_game);
            cashCoinItem.setIcon(R.drawable.ic_melratec_cn_home_tabbar_icon_coin);
        }
    }

    public Tab getCurrentSelected() {
        return currentSelected;
    }

    /**
     * Clicks are ignored entirely, including the selection change, until setOnTabItemClickListener
     * has been given a non-null listener. The listener is called before setCurrentSelected, so
     * getCurrentSelected() inside onTabItemClick still returns the previously selected tab.
     */
    private OnClickListener tabClickListener = new OnClickListener() {

        @Override
        public void onClick(View view) {
            if (onTabItemClickListener == null) {
                return;
            }
            switch (view.getId()) {

                case R.id.tab_item_game_center: {
                    onTabItemClickListener.onTabItemClick(Tab.GAME_CENTER);
                    setCurrentSelected(Tab.GAME_CENTER);
                }
                break;

                case R.id.tab_item_cash_coin: {
                    onTabItemClickListener.onTabItemClick(Tab.CASH_COIN);
                    setCurrentSelected(Tab.CASH_COIN);
                }
                break;

                case R.id.me_tab:{
                    onTabItemClickListener.onTabItemClick(Tab.CASH_ME);
                    setCurrentSelected(Tab.CASH_ME);
                }
                break;
            }
        }
    };


    public void setOnTabItemClickListener(OnTabItemClickListener onTabItemClickListener) {
        this.onTabItemClickListener = onTabItemClickListener;
    }

    /**
     * Detaches or reattaches the shared listener on the game center and cash coin tabs only. The
     * me tab keeps its listener in both cases.
     */
    public void setMainTabClickable(boolean isClickable) {
        if (isClickable) {
            gameCenterItem.setOnClickListener(tabClickListener);
            cashCoinItem.setOnClickListener(tabClickListener);
        } else {
            gameCenterItem.setOnClickListener(null);
            cashCoinItem.setOnClickListener(null);
        }
    }


    public interface OnTabItemClickListener {
        void onTabItemClick(Tab tab);
    }

    /**
     * Tab values are only compared by identity and in switches; their order is not used.
     */
    public enum Tab {
        GAME_CENTER,
        CASH_COIN,
        CASH_ME
    }

}
