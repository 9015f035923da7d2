/*
 * Base screen that picks a theme before the framework creates the activity, measures network
 * traffic of the app's uid between creation and destruction, and builds a custom action-bar menu
 * when DeviceUtils.hasSmartBar() is true. onCreate applies the theme and rejects manifest-fixed
 * orientations for child activities. onStart registers homeKeyReceiver and onDestroy unregisters
 * it, with homeKeyRegistered keeping the two calls paired. onPrepareOptionsMenu rebuilds the menu
 * from menuItems plus a home icon with item id 0, and onOptionsItemSelected routes that id to
 * homeClickListener.
 */
package com.cmcm.ad.market.activity;

import android.annotation.SuppressLint;
import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;

import com.cmcm.ad.R;
import com.cmcm.ad.SdkConstants;
import com.cmcm.ad.common.util.BroadcastManager;
import com.cmcm.ad.common.util.CMBaseReceiver;
import com.cmcm.ad.data.dataProvider.adlogic.device.UidTrafficReader;
import com.cmcm.ad.ui.util.BackgroundThread;
import com.cmcm.ad.utils.ActivityUtils2;
import com.cmcm.ad.utils.rom.DeviceUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class BaseActivity extends FragmentActivity {
    protected boolean enabled = true;

    /**
     * Pixel size for menu icons, set in onCreate from the display density and zero before that.
     */
    public int menuIconSize;

    public interface HomeClickListener {
        public void onHomeClick();
    }

    /**
     * Data for one custom action-bar entry; the fields map one to one onto the arguments of
     * Menu.add, plus the icon set on the added item.
     */
    public abstract class MenuItemInfo {
        int groupId;
        int itemId;
        int order;
        String title;
        Drawable icon;
    }

    /**
     * Entries re-added on every onPrepareOptionsMenu, in list order, ahead of the home icon.
     */
    private ArrayList<MenuItemInfo> menuItems = new ArrayList<MenuItemInfo>();
    public boolean hasCustomMenu = false;
    private boolean homeEnabled = true;
    /**
     * Received and sent byte counts for this uid, read on a background thread in onCreate and
     * compared in onDestroy; null until that read has finished.
     */
    long[] trafficSnapshot;
    /**
     * Must be set before the home item can be tapped, because onOptionsItemSelected calls it
     * directly.
     */
    public HomeClickListener homeClickListener = null;

    @Override
    @Deprecated
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        // Theme and window feature are chosen before super.onCreate; from Honeycomb on, devices
        // with a smart bar take the Holo branch instead of applyTheme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if (!DeviceUtils.hasSmartBar()) {

                applyTheme(R.style.FirewallSettingsStyle);
            } else {
                // This branch keeps the action bar and does not request FEATURE_NO_TITLE, so the
                // always-shown items from onPrepareOptionsMenu have a bar to sit in.
                setTheme(R.style.FirewallSettingsStyle_Holo);

                Class mActionBarClass = null;
                Method mSetActionBarViewCollapsable = null;
                try {
                    // setActionBarViewCollapsable is looked up by reflection because it is not
                    // part of the public ActionBar API; if the class or method is missing or the
                    // call fails, the exception is printed or dropped and creation goes on.
                    mActionBarClass = Class.forName("android.app.ActionBar");
                    mSetActionBarViewCollapsable = mActionBarClass.getMethod("setActionBarViewCollapsable",
                            new Class[]{boolean.class});
                    try {
                        mSetActionBarViewCollapsable.invoke(this.getActionBar(), new Object[]{true});
                        // Display options 0 clears every ActionBar display flag, such as title,
                        // home and logo.
                        this.getActionBar().setDisplayOptions(0);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    }
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                }
            }
        } else {
            applyTheme(R.style.FirewallSettingsStyle);
        }

        // The read runs off the main thread; onDestroy reads again and logs the difference.
        if (SdkConstants.ENABLED) {
            BackgroundThread.postTask(new Runnable() {
                public final void run() {
                    trafficSnapshot = UidTrafficReader.getUidTraffic(Process.myUid());
                }
            });
        }
        {
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            // 48dp in pixels, truncated: density 2.0 gives 96, density 1.5 gives 72.
            menuIconSize = (int) (48 * dm.density);
        }

        // Only a fresh creation (no saved state) of an activity whose parent exists and is not an
        // ActivityGroup is checked; any requested orientation other than unspecified then fails
        // fast, naming the class and orientation.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED && savedInstanceState == null
                && getParent() != null && ActivityGroup.class.isAssignableFrom(getParent().getClass()) == false) {
            throw new RuntimeException("You cannot use android:screenOrientation property in AndroidManifest.xml by "
                    + getClass().toString() + "|" + ActivityUtils2.orientationName(getRequestedOrientation()));
        }

        ActivityUtils2.initActivity(this);
        super.onCreate(savedInstanceState);
    }

    /**
     * Sets the theme and hides the title bar; it must run before any content view is set, or
     * requestWindowFeature throws.
     */
    private void applyTheme(int themeResrouce) {
        setTheme(themeResrouce);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    protected void onStart() {
        super.onStart();

        Log.d("BaseActivity", " registerHomeKeyListener mIsRegistered= " + homeKeyRegistered);
        // The flag stops a second onStart from registering the same receiver twice; it is set even
        // if registration throws, since that exception is swallowed.
        if (!homeKeyRegistered) {
            // 注册广播
            try {
                // ACTION_CLOSE_SYSTEM_DIALOGS is broadcast when system dialogs are dismissed,
                // including on a home press, which HomeKeyReceiver2 tells apart by the reason
                // extra.
                IntentFilter intentFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
                BroadcastManager.getInstance(getApplicationContext()).registerReceiver(homeKeyReceiver, intentFilter);
            } catch (Exception e) {
            }
            homeKeyRegistered = true;
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        unregisterHomeKeyListener();
        if (SdkConstants.ENABLED) {
            final String name = getClass().getName();
            BackgroundThread.postTask(new Runnable() {
                public final void run() {
                    long[] snapshot = UidTrafficReader.getUidTraffic(Process.myUid());
                    // Both snapshots must exist and hold exactly two values, index 0 received and
                    // index 1 sent bytes; the differences use integer division by 1024, so 1500
                    // bytes received logs 1 kb.
                    if (trafficSnapshot != null && snapshot != null && snapshot.length == 2
                            && trafficSnapshot.length == 2) {
                        Log.i("tcp", " name : " + name + " received : " + (snapshot[0] - trafficSnapshot[0]) / 1024
                                + " kb");
                        Log.i("tcp",
                                " name : " + name + " send : " + (snapshot[1] - trafficSnapshot[1]) / 1024 + " kb");
                        Log.i("tcp", " name : " + name + " total : "
                                + ((snapshot[0] + snapshot[1]) - (trafficSnapshot[0] + trafficSnapshot[1])) / 1024
                                + " kb");
                        Log.i("tcp", "-------------");
                    }

                }
            });
        }
        super.onDestroy();
    }

    @Override
    @SuppressLint("NewApi")
    public boolean onCreateOptionsMenu(Menu menu) {
        // Unless hasCustomMenu is set and a smart bar exists, returning false shows no options
        // menu at all; otherwise the home icon with id 0 is added while homeEnabled holds, pinned
        // to the action bar.
        if (hasCustomMenu && DeviceUtils.hasSmartBar()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && homeEnabled) {
                MenuItem item = menu.add(0, 0, 0, "");
                item.setIcon(R.drawable.main_menu_btn_selector).setShowAsAction(
                        MenuItem.SHOW_AS_ACTION_ALWAYS);
                return true;
            } else {
                return super.onCreateOptionsMenu(menu);
            }
        } else {
            return false;
        }
    }

    @Override
    @SuppressLint("NewApi")
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (hasCustomMenu && DeviceUtils.hasSmartBar()) {
            // The menu is cleared and refilled on every prepare, so changes to menuItems appear
            // the next time the menu is prepared.
            menu.clear();
            for (int i = 0; i < menuItems.size(); ++i) {
                MenuItemInfo menuItemInfo = menuItems.get(i);
                MenuItem item = menu.add(menuItemInfo.groupId, menuItemInfo.itemId, menuItemInfo.order,
                        menuItemInfo.title).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        return false;
                    }
                }).setIcon(menuItemInfo.icon);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                }
            }
            // The home icon is appended last, after the custom entries, with the same id 0 as in
            // onCreateOptionsMenu.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && homeEnabled) {
                MenuItem item = menu.add(0, 0, 0, "");
                item.setIcon(R.drawable.main_menu_btn_selector).setShowAsAction(
                        MenuItem.SHOW_AS_ACTION_ALWAYS);
                return true;
            } else {
                return super.onPrepareOptionsMenu(menu);
            }
        } else {
            return false;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any item with id 0, including a custom entry given that id, counts as the home click
        // while homeEnabled holds; other ids go to the superclass.
        if (item.getItemId() == 0 && homeEnabled) {
            homeClickListener.onHomeClick();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    private final HomeKeyReceiver2 homeKeyReceiver = new HomeKeyReceiver2();
    private boolean homeKeyRegistered = false;

    /**
     * Acts only when the broadcast's reason extra is homekey, then unregisters itself, so it fires
     * at most once per onStart.
     */
    private final class HomeKeyReceiver2 extends CMBaseReceiver {
        @Override
        public void onReceiveIntent(Context context, Intent intent) {
            String reason = intent.getStringExtra("reason");

            if ("homekey".equals(reason)) {
                dealHomeKey();
                unregisterHomeKeyListener();
            }
        }

        @Override
        public void onPostReceive() {
        }
    }

    /**
     * Unregisters only when the flag records a registration, then clears the flag so the next
     * onStart registers again; called from onDestroy and after a home press.
     */
    private void unregisterHomeKeyListener() {
        Log.d("BaseActivity", "unregistedHomeKeyListener mIsRegistered= " + homeKeyRegistered);
        // 注销广播
        if (homeKeyRegistered) {
            try {
                BroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(homeKeyReceiver);
            } catch (Exception e) {
            }
            homeKeyRegistered = false;
        }
    }

    /**
     * Only logs; being static, the receiver can call it without an instance.
     */
    public static void dealHomeKey() {

        Log.d("BaseActivity", "************dealHomeKey**********");

    }
}
