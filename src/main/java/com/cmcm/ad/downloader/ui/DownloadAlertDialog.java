/*
 * Builds a download prompt dialog whose look is driven by a DownloadAlertController. The Builder
 * gathers settings in its public AlertParams, create() copies them into the dialog's controller,
 * and onCreate later reads those controller fields once to inflate the layout and show, hide or
 * rearrange its title, message, list, custom view and buttons. Settings therefore have to reach
 * the controller before the dialog is first shown; after onCreate, a change shows only where the
 * controller itself updates an existing view. show() adds an optional height cap by sending the
 * maximum height and window to a WindowSizeHandler, and the key handlers let the message scroll
 * view consume keys first.
 */
package com.cmcm.ad.downloader.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.cmcm.ad.R;
import com.cmcm.ad.ui.util.DensityUtils;

/**
 * Dialog 实现，Builder 使用这个类作为句柄
 */
public final class DownloadAlertDialog extends Dialog implements DialogInterface {

    /**
     * Holds every layout setting and view reference for this dialog; create() fills its fields,
     * and onCreate, the key handlers, show() and getButton() read them.
     */
    private DownloadAlertController controller;
    private String title;

    /**
     * Reached through Builder.create() in this code. getWindow() is already available from the
     * Dialog constructor, so the controller is built with the same window whose content onCreate
     * sets later.
     */
    protected DownloadAlertDialog(Context context, int theme) {
        super(context, theme);
        controller = new DownloadAlertController(context, this, getWindow());
    }

    /**
     * 获得指定id的Button，没有对应的Button时返回null
     *
     * @param whichButton Which button to return
     */
    public Button getButton(int whichButton) {
        // Reads the controller's button fields, which onCreate assigns from the layout, so before
        // the dialog has been created the result is whatever the controller held at that time.
        switch (whichButton) {
            case DialogInterface.BUTTON_NEUTRAL:
                return controller.neutralButton;
            case DialogInterface.BUTTON_NEGATIVE:
                return controller.negativeButton;
            case DialogInterface.BUTTON_POSITIVE:
                return controller.positiveButton;
            default:
                return null;
        }
    }

    /**
     * Sets the window title, then the controller's title, then the cached string. A null text
     * clears the cached string.
     */
    @Override
    public void setTitle(CharSequence text) {
        super.setTitle(text);
        controller.setTitle(text);
        title = text == null ? null : text.toString();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature has to run before setContentView below, because Android rejects feature
        // requests once content has been added; FEATURE_NO_TITLE leaves the header entirely to the
        // inflated layout.
        controller.window.requestFeature(Window.FEATURE_NO_TITLE);
        // When there is no custom view, or it holds no text editor, FLAG_ALT_FOCUSABLE_IM keeps
        // the dialog window from taking the input method, so no soft keyboard comes up for a
        // dialog with nothing to type into.
        if (controller.customView == null || !DownloadAlertController.hasTextEditor(controller.customView)) {
            controller.window.setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
                    WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        }
        controller.window.setWindowAnimations(R.style.DialogAnimation);
        // Every findViewById below looks up ids in this layout, so the content must be set before
        // any of them.
        controller.window.setContentView(R.layout.accessibility_super_my_alert_dialog);

        // 根据屏幕尺寸确定对话框宽度
        DisplayMetrics metrics = new DisplayMetrics();
        controller.window.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        float density = metrics.density;
        int widthPixels = metrics.widthPixels;
        int heightPixels = metrics.heightPixels;
        WindowManager.LayoutParams attributes = controller.window.getAttributes();
        // The 240 and 320 limits are compared in raw pixels. Example: a 1080x1920 screen with
        // density 3.0 gets a width of (int)(315*3.0) = 945 px; a 240x320 screen fails the strict
        // test and uses its full 240 px width.
        if (widthPixels > 240 && heightPixels > 320) {
            attributes.width = (int) (315.0F * density);
        } else {
            attributes.width = widthPixels;
        }
        attributes.gravity = Gravity.CENTER;
        // Only the width is fixed here; the height follows the content and may be capped later in
        // show().
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        try {
            controller.window.setAttributes(attributes);
        } catch (Exception e) {
            // 设置失败时沿用默认属性
        }
        controller.window.setBackgroundDrawableResource(R.drawable.accessibility_super_trans_piece);
        // Everything from here to the adapter step runs in one try: an exception at any step skips
        // all later steps, is printed and is not rethrown, so the dialog still opens with the
        // views configured up to that point.
        try {
            LinearLayout contentPanel = (LinearLayout) controller.window.findViewById(R.id.contentPanel);
            // Horizontal mode uses scrollView2 and the message2 text view; normal mode uses
            // scrollView and message. Exactly one of the two scroll views stays visible.
            if (controller.isHorizontalScroll) {
                controller.window.findViewById(R.id.scrollView).setVisibility(View.GONE);
                controller.window.findViewById(R.id.scrollView2).setVisibility(View.VISIBLE);
            } else {
                controller.window.findViewById(R.id.scrollView2).setVisibility(View.GONE);
                controller.window.findViewById(R.id.scrollView).setVisibility(View.VISIBLE);
            }
            // Both ids are cast to ScrollView, so scrollView2 must be a ScrollView in the layout
            // too; this reference is the one onKeyDown and onKeyUp use.
            controller.scrollView = (ScrollView) controller.window.findViewById(
                    controller.isHorizontalScroll ? R.id.scrollView2 : R.id.scrollView);
            controller.scrollView.setFocusable(false);
            // Registered once per onCreate with the controller, so the listener runs on every
            // global layout pass of the scroll view.
            controller.scrollView.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ScrollHeightListener(controller));
            controller.horizontalScrollView = (HorizontalScrollView) controller.window
                    .findViewById(R.id.horizontalScrollView);
            controller.horizontalScrollView.setFocusable(false);
            controller.messageView = (TextView) controller.window.findViewById(
                    controller.isHorizontalScroll ? R.id.message2 : R.id.message);
            // If the chosen message view is missing from the layout, the message, list and
            // content-panel handling below is skipped entirely.
            if (controller.messageView != null) {
                if (controller.message != null) {
                    controller.messageView.setText(controller.message);
                    // With a message present, the background of the container around the text is
                    // cleared.
                    if (controller.isHorizontalScroll) {
                        controller.window.findViewById(R.id.horizontalScrollView).setBackgroundDrawable(null);
                    } else {
                        controller.window.findViewById(R.id.scrollView).setBackgroundDrawable(null);
                    }
                } else {
                    // With no message, the text view is hidden and detached; in horizontal mode
                    // the horizontal scroller that wraps it is taken out of the scroll view as
                    // well.
                    controller.messageView.setVisibility(View.GONE);
                    if (controller.isHorizontalScroll) {
                        controller.horizontalScrollView.removeView(controller.messageView);
                        controller.scrollView.removeView(controller.horizontalScrollView);
                    } else {
                        controller.scrollView.removeView(controller.messageView);
                    }
                    if (controller.listView != null) {
                        // 用列表替换消息区域
                        if (controller.isHorizontalScroll) {
                            controller.listView.setBackgroundDrawable(controller.horizontalScrollView.getBackground());
                        } else {
                            controller.listView.setBackgroundDrawable(controller.scrollView.getBackground());
                        }
                        // The list takes the place of the whole scroll view inside contentPanel
                        // and inherits its background, so it sits where the message area would be.
                        contentPanel.removeView(controller.window.findViewById(
                                controller.isHorizontalScroll ? R.id.scrollView2 : R.id.scrollView));
                        contentPanel.addView(controller.listView, new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                        // Height 0 with weight 1 lets the content panel take the leftover vertical
                        // space among its siblings instead of wrapping the list's content.
                        contentPanel.setLayoutParams(new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0F));
                    } else {
                        // Neither a message nor a list: the whole content panel is removed from
                        // layout.
                        contentPanel.setVisibility(View.GONE);
                    }
                }
            }

            // 按钮：bit0 positive, bit1 negative, bit2 neutral
            controller.positiveButton = (Button) controller.window.findViewById(R.id.button1);
            controller.positiveButton.setOnClickListener(controller.buttonClickListener);
            // Bit mask of visible buttons. The positive branch assigns it (0 or 1) before the
            // other two OR in their bits, so this order matters. Example: positive and negative
            // shown gives 1|2 = 3, which is not a single bit, so no button is centered.
            int visibleButtons;
            if (TextUtils.isEmpty(controller.positiveButtonText)) {
                controller.positiveButton.setVisibility(View.GONE);
                visibleButtons = 0;
            } else {
                controller.positiveButton.setText(controller.positiveButtonText);
                controller.positiveButton.setVisibility(View.VISIBLE);
                // This choice replaces any background create() set, because onCreate runs after
                // create(); the normal case here uses the _new drawable.
                int background = controller.positiveWarning
                        ? R.drawable.accessibility_super_dialog_right_button_warning_bg
                        : R.drawable.accessibility_super_dialog_right_button_bg_new;
                controller.positiveButton.setBackgroundResource(background);
                visibleButtons = 1;
            }
            controller.negativeButton = (Button) controller.window.findViewById(R.id.button2);
            controller.negativeButton.setOnClickListener(controller.buttonClickListener);
            if (TextUtils.isEmpty(controller.negativeButtonText)) {
                controller.negativeButton.setVisibility(View.GONE);
                // The split line belonging to a hidden button is hidden together with it.
                controller.window.findViewById(R.id.btn2_solid_split_line).setVisibility(View.GONE);
            } else {
                controller.negativeButton.setText(controller.negativeButtonText);
                controller.negativeButton.setVisibility(View.VISIBLE);
                visibleButtons |= 2;
            }
            controller.neutralButton = (Button) controller.window.findViewById(R.id.button3);
            controller.neutralButton.setOnClickListener(controller.buttonClickListener);
            if (TextUtils.isEmpty(controller.neutralButtonText)) {
                controller.neutralButton.setVisibility(View.GONE);
                controller.window.findViewById(R.id.btn3_solid_split_line).setVisibility(View.GONE);
            } else {
                controller.neutralButton.setText(controller.neutralButtonText);
                controller.neutralButton.setVisibility(View.VISIBLE);
                visibleButtons |= 4;
            }
            // Only a lone visible button (mask exactly 1, 2 or 4) is centered.
            if (visibleButtons == 1) {
                controller.centerButton(controller.positiveButton);
            } else if (visibleButtons == 2) {
                controller.centerButton(controller.negativeButton);
            } else if (visibleButtons == 4) {
                controller.centerButton(controller.neutralButton);
            }
            View buttonPanel = controller.window.findViewById(R.id.buttonPanel);
            // With no buttons at all, the panel and the bottom split line are both hidden.
            if (visibleButtons == 0) {
                buttonPanel.setVisibility(View.GONE);
                controller.window.findViewById(R.id.bottom_solid_split_line).setVisibility(View.GONE);
            }

            // 标题区域
            controller.titleContainer = (LinearLayout) controller.window.findViewById(R.id.topPanel);
            // A custom title view wins over title text: the template is hidden and title, subtitle
            // and icon are not applied.
            if (controller.customTitleView != null) {
                LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                controller.titleContainer.addView(controller.customTitleView, titleParams);
                controller.window.findViewById(R.id.title_template).setVisibility(View.GONE);
            } else if (!TextUtils.isEmpty(controller.title)) {
                controller.titleView = (TextView) controller.window.findViewById(R.id.alertTitle);
                controller.titleView.setText(controller.title);
                if (!TextUtils.isEmpty(controller.subtitle)) {
                    controller.subtitleView = (TextView) controller.window.findViewById(R.id.alertTitle2);
                    controller.subtitleView.setVisibility(View.VISIBLE);
                    controller.subtitleView.setText(controller.subtitle);
                }
                // The logo views are stored on the controller first, then setIcon is called with
                // the icon id kept since create().
                controller.logoView1 = controller.window.findViewById(R.id.logo1);
                controller.logoView2 = controller.window.findViewById(R.id.logo2);
                controller.setIcon(controller.iconId);
            } else {
                controller.window.findViewById(R.id.title_template).setVisibility(View.GONE);
                controller.titleContainer.setVisibility(View.GONE);
            }

            // 自定义View区域
            if (controller.customView != null) {
                FrameLayout customPanel = (FrameLayout) controller.window.findViewById(R.id.customPanel);
                customPanel.setVisibility(View.VISIBLE);
                // Transparent mode replaces the parent panel's color with
                // android.R.color.transparent, so only the custom view's own drawing shows.
                if (controller.transparentBackground) {
                    controller.window.findViewById(R.id.parentPanel)
                            .setBackgroundColor(controller.window.getContext().getResources()
                                    .getColor(android.R.color.transparent));
                }
                LinearLayout customViewContainer = (LinearLayout) controller.window.findViewById(R.id.custom_view);
                LinearLayout parentPanel = (LinearLayout) controller.window.findViewById(R.id.parentPanel);
                FrameLayout.LayoutParams parentParams = (FrameLayout.LayoutParams) parentPanel.getLayoutParams();
                // No-padding mode zeroes the container padding and the parent panel's side margins
                // so the custom view can reach the dialog edges; the cast above requires the
                // parent panel to sit in a FrameLayout.
                if (controller.customViewNoPadding) {
                    customViewContainer.setPadding(0, 0, 0, 0);
                    parentParams.leftMargin = 0;
                    parentParams.rightMargin = 0;
                    parentPanel.setLayoutParams(parentParams);
                }
                LinearLayout.LayoutParams customParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                // The custom view fills the container by default; otherwise it wraps its width and
                // is centered by the gravity below.
                if (!controller.matchParentCustomView) {
                    customParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                }
                customParams.gravity = Gravity.CENTER;
                customViewContainer.addView(controller.customView, customParams);
                // Explicit spacing is applied after the no-padding step, so when both are set the
                // spacing values win.
                if (controller.viewSpacingSpecified) {
                    customViewContainer.setPadding(controller.viewSpacingLeft, controller.viewSpacingTop,
                            controller.viewSpacingRight, controller.viewSpacingBottom);
                }
                // With a list present, the custom panel's weight drops to 0 so the weighted
                // content panel holding the list gets the spare height.
                if (controller.listView != null) {
                    ((LinearLayout.LayoutParams) customPanel.getLayoutParams()).weight = 0.0F;
                }
            } else {
                controller.window.findViewById(R.id.customPanel).setVisibility(View.GONE);
            }
            // Runs after the custom view spacing, so on custom_view it replaces that padding: 18
            // dp left and right, 16 dp at the bottom and none at the top, applied to contentPanel
            // as well.
            if (controller.addContentPadding) {
                int horizontalPadding = DensityUtils.dp2px(controller.context, 18.0F);
                int bottomPadding = DensityUtils.dp2px(controller.context, 16.0F);
                controller.window.findViewById(R.id.custom_view)
                        .setPadding(horizontalPadding, 0, horizontalPadding, bottomPadding);
                controller.window.findViewById(R.id.contentPanel)
                        .setPadding(horizontalPadding, 0, horizontalPadding, bottomPadding);
            }
            // The adapter is attached only now, after the list has been placed; a negative
            // checkedItem means nothing is pre-checked, otherwise that row is checked and scrolled
            // into view.
            if (controller.listView != null && controller.listAdapter != null) {
                controller.listView.setAdapter(controller.listAdapter);
                if (controller.checkedItem >= 0) {
                    controller.listView.setItemChecked(controller.checkedItem, true);
                    controller.listView.setSelection(controller.checkedItem);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The scroll view gets the key first, so keys it handles, such as scrolling, never reach
        // the Dialog's default handling; if the field is null, keys go straight to the Dialog.
        if (controller.scrollView != null && controller.scrollView.executeKeyEvent(event))
            return true;
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Mirrors onKeyDown so that key-up events for keys the scroll view uses are consumed as
        // well.
        if (controller.scrollView != null && controller.scrollView.executeKeyEvent(event))
            return true;
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void show() {
        // If showing fails, for example when the window cannot be added, the error is printed and
        // the height cap is skipped.
        try {
            super.show();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // 限制对话框高度为屏幕高度的60%
        if (controller.limitHeight && controller.context instanceof Activity) {
            WindowManager windowManager = ((Activity) controller.context).getWindowManager();
            Display defaultDisplay;
            int height;
            if (windowManager != null && (defaultDisplay = windowManager.getDefaultDisplay()) != null) {
                // getHeight gives the display height in pixels; when no manager or display is
                // available, height stays 0 and no cap is applied.
                height = defaultDisplay.getHeight();
            } else {
                height = 0;
            }
            if (height > 0) {
                // controller.dialog must be the Dialog whose window is resized; otherwise show()
                // returns without a cap.
                if (controller.dialog == null || !(controller.dialog instanceof Dialog)) {
                    return;
                }
                Window window = ((Dialog) controller.dialog).getWindow();
                // Integer arithmetic: a 1920 px tall display gives a cap of 1920*6/10 = 1152 px.
                int maxHeight = height * 6 / 10;
                Handler handler = new WindowSizeHandler(controller);
                // The cap travels as arg1 and the window as obj of message 0; sendMessage queues
                // it, so the resize happens on a later pass of the handler's looper rather than
                // inside show().
                handler.sendMessage(handler.obtainMessage(0, maxHeight, 0, window));
            }
        }
    }

    /**
     * 通过builder来创建Dialog
     */
    public static final class Builder {
        /** 对话框参数 **/
        public final DownloadAlertController.AlertParams params;
        /**
         * Style resource handed to the dialog constructor in create().
         */
        private int theme;

        /**
         * 使用指定的Context来构建Builder实例
         * 
         * @param context
         *            Context will be used to display the dialog's view.
         */
        public Builder(Context context) {
            // Public construction always uses R.style.AliDialog as the theme.
            this(context, R.style.AliDialog);
        }

        private Builder(Context context, int theme) {
            // params is public, and DownloadDialogHelper writes to it directly. Those writes
            // must happen before create().
            params = new DownloadAlertController.AlertParams(context);
            this.theme = theme;
        }

        /**
         * Sets the callback that will be called if the dialog is canceled.
         * 
         * @return This Builder object to allow for chaining of calls to set
         *         methods
         */
        public Builder setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
            // Only one cancel listener is kept: a later call replaces the earlier one, and
            // create() hands the last one to the dialog.
            params.cancelListener = onCancelListener;
            return this;
        }
 
        /**
         * Creates a {@link DownloadAlertDialog} with the arguments supplied to this
         * builder. It does not {@link Dialog#show()} the dialog.
         */
        public DownloadAlertDialog create() {
            // Each call builds a new dialog and controller from the current params, so a Builder
            // can be reused; views and listeners held in params are then shared between those
            // dialogs.
            final DownloadAlertDialog dialog = new DownloadAlertDialog(
                    params.context, theme);
            DownloadAlertController controller = dialog.controller;
            // A custom title view excludes the title, subtitle and icon from params, the same
            // priority onCreate applies.
            if (params.customTitleView != null) {
                controller.customTitleView = params.customTitleView;
            } else {
                if (params.title != null) {
                    controller.setTitle(params.title);
                }
                if (params.subtitle != null) {
                    controller.subtitle = params.subtitle;
                    // Direct view updates in create() do something only if the controller already
                    // holds the view; otherwise onCreate shows the stored value later.
                    if (controller.subtitleView != null) {
                        controller.subtitleView.setVisibility(View.VISIBLE);
                        controller.subtitleView.setText(params.subtitle);
                    }
                }
                controller.setIcon(params.iconId);
            }
            controller.addContentPadding = params.addContentPadding;
            controller.positiveHighlight = params.positiveHighlight;
            controller.positiveWarning = params.positiveWarning;
            // positiveButton is assigned in onCreate, which runs after create(), so this
            // background is set only if the controller held a button already, and onCreate picks
            // its own background afterwards.
            if (controller.positiveButton != null) {
                int background = controller.positiveWarning
                        ? R.drawable.accessibility_super_dialog_right_button_warning_bg
                        : R.drawable.accessibility_super_dialog_right_button_bg;
                controller.positiveButton.setBackgroundResource(background);
            }
            if (params.message != null) {
                controller.message = params.message;
                if (controller.messageView != null) {
                    controller.messageView.setText(params.message);
                }
            }
            // A button is configured only when its text is non-null, and its dismiss flag is
            // copied only in that case.
            if (params.positiveButtonText != null) {
                controller.setButton(DialogInterface.BUTTON_POSITIVE, params.positiveButtonText,
                        params.positiveButtonListener, null);
                controller.positiveDismiss = params.positiveDismiss;
            }
            if (params.negativeButtonText != null) {
                controller.setButton(DialogInterface.BUTTON_NEGATIVE, params.negativeButtonText,
                        params.negativeButtonListener, null);
                controller.negativeDismiss = params.negativeDismiss;
            }
            if (params.neutralButtonText != null) {
                controller.setButton(DialogInterface.BUTTON_NEUTRAL, params.neutralButtonText,
                        params.neutralButtonListener, null);
                controller.neutralDismiss = params.neutralDismiss;
            }
            // Copied only when true; a false value leaves the controller's own setting.
            if (params.forceInverseBackground) {
                controller.forceInverseBackground = true;
            }
            // 列表内容
            if (params.items != null || params.cursor != null || params.adapter != null) {
                DownloadAlertController.RecycleListView listView = (DownloadAlertController.RecycleListView) params.inflater
                        .inflate(R.layout.accessibility_super_select_dialog, null);
                ListAdapter adapter;
                // Multi-choice uses checked adapters over the items or the cursor and ignores
                // params.adapter. Otherwise a cursor wins over a supplied adapter, which wins over
                // items, and a cursor shows labelColumn in text1.
                if (params.multiChoiceDialog) {
                    adapter = params.cursor == null
                            ? new CheckedArrayAdapter(params, params.context,
                                    R.layout.accessibility_super_select_dialog_multichoice,
                                    android.R.id.text1, params.items, listView)
                            : new CheckedCursorAdapter(params, params.context,
                                    params.cursor, listView);
                } else {
                    // checkedSingle picks the single-choice row layout; plain lists use the item
                    // layout.
                    int layout = params.checkedSingle ? R.layout.accessibility_super_select_dialog_singlechoice
                            : R.layout.accessibility_super_select_dialog_item;
                    adapter = params.cursor == null
                            ? params.adapter != null ? params.adapter
                                    : new ArrayAdapter<CharSequence>(params.context, layout, android.R.id.text1, params.items)
                            : new SimpleCursorAdapter(params.context, layout, params.cursor,
                                    new String[]{params.labelColumn}, new int[]{android.R.id.text1});
                }
                controller.listAdapter = adapter;
                controller.checkedItem = params.checkedItemIndex;
                // Only one click listener is installed, and itemClickListener takes precedence
                // over multiChoiceListener.
                if (params.itemClickListener != null) {
                    listView.setOnItemClickListener(
                            new ListItemClickListener(params, controller));
                } else if (params.multiChoiceListener != null) {
                    listView.setOnItemClickListener(
                            new MultiChoiceClickListener(params, listView, controller));
                }
                if (params.itemSelectedListener != null) {
                    listView.setOnItemSelectedListener(params.itemSelectedListener);
                }
                // Single choice wins if both checkedSingle and multiChoiceDialog are set; with
                // neither, the list keeps its default choice mode.
                if (params.checkedSingle) {
                    listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                } else if (params.multiChoiceDialog) {
                    listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
                }
                listView.recycleOnMeasureEnabled = params.recycleOnMeasure;
                // Assigned last so that onCreate finds a fully configured list to place in the
                // content panel.
                controller.listView = listView;
            }
            // 自定义View
            if (params.customView != null) {
                // Spacing values are copied only when specified; without them onCreate leaves the
                // container padding from the layout.
                if (params.viewSpacingSpecified) {
                    controller.customView = params.customView;
                    controller.viewSpacingSpecified = true;
                    controller.viewSpacingLeft = params.viewSpacingLeft;
                    controller.viewSpacingTop = params.viewSpacingTop;
                    controller.viewSpacingRight = params.viewSpacingRight;
                    controller.viewSpacingBottom = params.viewSpacingBottom;
                } else {
                    controller.customView = params.customView;
                    controller.viewSpacingSpecified = false;
                }
                controller.customViewNoPadding = params.customViewNoPadding;
            }
            // Only a false value is copied; true leaves the controller's default.
            if (!params.cancelableOnTouch) {
                controller.canceledOnTouchOutside = false;
            }
            controller.transparentBackground = params.transparentBackground;
            controller.matchParentCustomView = params.matchParentCustomView;
            controller.isHorizontalScroll = params.horizontalScroll;
            controller.limitHeight = params.limitHeight;
            // Cancelable, the cancel listener and the key listener go to the Dialog directly
            // rather than through the controller, and the key listener only when non-null.
            dialog.setCancelable(params.cancelable);
            dialog.setOnCancelListener(params.cancelListener);
            if (params.keyListener != null) {
                dialog.setOnKeyListener(params.keyListener);
            }
            return dialog;
        }
    }
}
