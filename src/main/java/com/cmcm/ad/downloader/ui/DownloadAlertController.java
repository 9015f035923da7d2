/*
 * Holds the state of a custom alert dialog (title, message, list, custom view, three buttons and
 * many layout flags) and routes button clicks through a Handler. setButton wraps each listener in
 * a Message aimed at the internal ButtonHandler. The shared buttonClickListener sends a copy of
 * that Message when its button is clicked. Unless that button's dismiss flag is off, it then
 * queues a dismiss message to the same handler. AlertParams is a plain bag of settings gathered
 * before the controller is filled, and RecycleListView lets measure-time view recycling be
 * switched off.
 */
package com.cmcm.ad.downloader.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cmcm.ad.R;

import java.lang.ref.WeakReference;

public final class DownloadAlertController {
    final Context context;
    final DialogInterface dialog;
    final Window window;
    CharSequence title;
    CharSequence message;
    ListView listView;
    View customView;
    int layoutId;
    int listLayoutId;

    Button positiveButton;
    CharSequence positiveButtonText;
    Message positiveButtonMessage;

    Button negativeButton;
    CharSequence negativeButtonText;
    Message negativeButtonMessage;

    Button neutralButton;
    CharSequence neutralButtonText;
    Message neutralButtonMessage;

    ScrollView scrollView;
    HorizontalScrollView horizontalScrollView;
    LinearLayout titleContainer;
    ListAdapter listAdapter;
    /**
     * The three dismiss flags below are read by buttonClickListener. When a button's flag is
     * false, clicking it runs its message but leaves the dialog open.
     */
    boolean dismissOnCancel = false;
    boolean positiveDismiss = true;
    boolean negativeDismiss = true;
    boolean neutralDismiss = true;
    boolean forceInverseBackground;
    TextView titleView;
    TextView messageView;
    View titleDividerTop;
    View titleDividerBottom;
    /**
     * Set to -1 by the constructor, which is below any valid list position.
     */
    int checkedItem;
    boolean showTitle;
    boolean showMessage;
    boolean showButtons;
    public boolean isHorizontalScroll;
    boolean hasPositiveButton;
    boolean hasNegativeButton;
    boolean hasNeutralButton;
    boolean useCustomLayout;
    boolean hasListItems;
    CharSequence customTitleText;
    boolean customTitleEnabled;
    int iconId;
    int iconAttrId;

    /**
     * A ButtonHandler built in the constructor. Both button click messages and dismiss messages
     * are handled by it, on the looper of the thread that created the controller.
     */
    Handler mHandler;

    TextView hintView;
    View hintDivider;

    // Set from AlertParams by DownloadAlertDialog.Builder.create and read when the window is set up.
    View customTitleView;
    CharSequence subtitle;
    TextView subtitleView;
    View logoView1;
    View logoView2;
    boolean positiveHighlight;
    boolean positiveWarning;
    boolean addContentPadding;
    boolean transparentBackground;
    boolean customViewNoPadding;
    boolean matchParentCustomView;
    boolean viewSpacingSpecified;
    boolean limitHeight;
    boolean canceledOnTouchOutside = true;
    int viewSpacingLeft;
    int viewSpacingTop;
    int viewSpacingRight;
    int viewSpacingBottom;

    /**
     * Message.obtain copies the stored message, so the original stays intact and can be sent again
     * on later clicks. Sending the stored message itself would let it be recycled after its first
     * dispatch.
     */
    View.OnClickListener buttonClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            Message m = null;
            // Starts true, so a button with no message, or any view that is not one of the three
            // buttons, still dismisses the dialog.
            boolean dismiss = true;
            if (v == positiveButton && positiveButtonMessage != null) {
                m = Message.obtain(positiveButtonMessage);
                dismiss = positiveDismiss;
            } else if (v == negativeButton && negativeButtonMessage != null) {
                m = Message.obtain(negativeButtonMessage);
                dismiss = negativeDismiss;
            } else if (v == neutralButton && neutralButtonMessage != null) {
                m = Message.obtain(neutralButtonMessage);
                dismiss = neutralDismiss;
            }
            if (m != null) {
                m.sendToTarget();
            }

            if (dismiss) {
                // When the click message also targets mHandler (a listener passed to setButton),
                // it is queued first. The listener therefore runs before the dialog is dismissed.
                mHandler.obtainMessage(ButtonHandler.MSG_DISMISS_DIALOG, dialog)
                        .sendToTarget();
            }
        }
    };

    /**
     * For the three button codes, what is the button constant and obj is the
     * DialogInterface.OnClickListener. For MSG_DISMISS_DIALOG, obj is the dialog itself.
     */
    private static final class ButtonHandler extends Handler {
        /**
         * The button constants are negative (-1, -2, -3), so 1 cannot collide with them.
         */
        private static final int MSG_DISMISS_DIALOG = 1;
        /**
         * Held weakly. If the dialog has been collected, click messages are dropped without
         * calling the listener.
         */
        private WeakReference<DialogInterface> dialogRef;

        public ButtonHandler(DialogInterface dialog) {
            dialogRef = new WeakReference<DialogInterface>(dialog);
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages with no obj are ignored, so a click message lacking a listener never
            // reaches the switch.
            if (msg == null || msg.obj == null) {
                return;
            }
            switch (msg.what) {
                case DialogInterface.BUTTON_POSITIVE:
                case DialogInterface.BUTTON_NEGATIVE:
                case DialogInterface.BUTTON_NEUTRAL:
                    if (dialogRef == null) {
                        return;
                    }
                    DialogInterface dialog = dialogRef.get();
                    if (dialog != null)
                        ((DialogInterface.OnClickListener) msg.obj).onClick(dialog,
                                msg.what);
                    break;

                // Dismisses the dialog carried in the message, not the one in dialogRef.
                case MSG_DISMISS_DIALOG:
                    ((DialogInterface) msg.obj).dismiss();
            }
        }
    }

    /**
     * Adds no behaviour to Handler. An instance binds to the looper of the thread that constructs
     * it.
     */
    static class EmptyHandler extends Handler {
        private EmptyHandler() {
        }

        // lets subclasses in this package reach the private constructor
        EmptyHandler(byte unused) {
            this();
        }
    }

    /**
     * Constructing the ButtonHandler here uses the calling thread's Looper. The controller must
     * therefore be created on a thread that has one, or the Handler constructor throws.
     */
    public DownloadAlertController(Context context, DialogInterface dialogInterface, Window window) {
        checkedItem = -1;
        showTitle = true;
        showButtons = true;
        useCustomLayout = false;
        isHorizontalScroll = false;
        this.context = context;
        dialog = dialogInterface;
        this.window = window;
        mHandler = new ButtonHandler(dialogInterface);
    }

    /**
     * Depth-first search that checks children from last to first and returns true as soon as any
     * view in the subtree reports onCheckIsTextEditor. For example, a layout holding a TextView
     * then an EditText returns true on the EditText, which is checked first.
     */
    static boolean hasTextEditor(View view) {
        if (view.onCheckIsTextEditor()) {
            return true;
        }

        if (!(view instanceof ViewGroup)) {
            return false;
        }

        ViewGroup vg = (ViewGroup) view;
        int i = vg.getChildCount();
        while (i > 0) {
            i--;
            if (hasTextEditor(vg.getChildAt(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Records the title icon resource; 0 means none.
     */
    public final void setIcon(int iconId) {
        this.iconId = iconId;
    }

    public final void setTitle(CharSequence title) {
        this.title = title;
        // Before the title view exists, only the field is stored. Once the view exists, it is
        // updated in place.
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public final void setCustomTitleEnabled(boolean enable) {
        // The two branches are exact opposites. Enabled gives the container the title background,
        // hides title and message, and shows both dividers. Disabled clears the background and
        // reverses the visibility. Each view is null-checked, so an early call only records the
        // flag.
        this.customTitleEnabled = enable;
        if (enable) {
            if (titleContainer != null) {
                titleContainer.setBackgroundResource(R.drawable.accessibility_super_dialog_title_bg);
            }
            if (titleView != null) {
                titleView.setVisibility(View.GONE);
            }
            if (messageView != null) {
                messageView.setVisibility(View.GONE);
            }
            if (titleDividerTop != null) {
                titleDividerTop.setVisibility(View.VISIBLE);
            }
            if (titleDividerBottom != null) {
                titleDividerBottom.setVisibility(View.VISIBLE);
            }
        } else {
            if (titleContainer != null) {
                titleContainer.setBackgroundDrawable(null);
            }
            if (titleView != null) {
                titleView.setVisibility(View.VISIBLE);
            }
            if (messageView != null) {
                messageView.setVisibility(View.VISIBLE);
            }
            if (titleDividerTop != null) {
                titleDividerTop.setVisibility(View.GONE);
            }
            if (titleDividerBottom != null) {
                titleDividerBottom.setVisibility(View.GONE);
            }
        }
    }

    public final void setButton(int whichButton, CharSequence text,
                          DialogInterface.OnClickListener listener, Message msg) {

        // A non-null listener replaces msg with a Message on mHandler whose what is the button id
        // and whose obj is the listener. With a null listener, the caller's msg (possibly null) is
        // stored as given.
        if (listener != null) {
            msg = mHandler.obtainMessage(whichButton, listener);
        }

        switch (whichButton) {

            case DialogInterface.BUTTON_POSITIVE:
                positiveButtonText = text;
                positiveButtonMessage = msg;
                break;

            case DialogInterface.BUTTON_NEGATIVE:
                negativeButtonText = text;
                negativeButtonMessage = msg;
                break;

            case DialogInterface.BUTTON_NEUTRAL:
                neutralButtonText = text;
                neutralButtonMessage = msg;
                break;

            default:
                // Any id other than the three button constants throws here, storing nothing.
                throw new IllegalArgumentException("Button does not exist");
        }
    }

    /**
     * Stretches the button to full width (-1 is MATCH_PARENT), centres it and hides both split
     * lines. The button must carry LinearLayout.LayoutParams, or the cast throws
     * ClassCastException. Both split-line views must exist in the window.
     */
    final void centerButton(Button button) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)button.getLayoutParams();
        params.gravity = Gravity.CENTER_HORIZONTAL;
        params.width = -1;
        button.setLayoutParams(params);
        window.findViewById(R.id.btn2_solid_split_line).setVisibility(View.GONE);
        window.findViewById(R.id.btn3_solid_split_line).setVisibility(View.GONE);
    }

    /**
     * ListView consults recycleOnMeasure while measuring. Setting recycleOnMeasureEnabled to false
     * makes this list report that measure-time recycling is off.
     */
    public static class RecycleListView extends ListView {
        boolean recycleOnMeasureEnabled = true;

        public RecycleListView(Context context) {
            super(context);
        }

        public RecycleListView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public RecycleListView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
        }

        @Override
        protected boolean recycleOnMeasure() {
            return recycleOnMeasureEnabled;
        }
    }

    /**
     * Public, mutable settings written directly by callers. Defaults include cancelable true,
     * checkedItemIndex -1 and every dismiss flag true.
     */
    public static final class AlertParams {
        public final Context context;
        public final LayoutInflater inflater;
        public int iconId = 0;
        public int iconResourceId;
        public CharSequence title;
        public CharSequence message;
        public boolean showTitleFlag = true;
        public boolean showMessageFlag = true;
        public boolean showCustomTitle = false;

        public DialogInterface.OnKeyListener keyListener;
        public CharSequence positiveButtonText;
        public DialogInterface.OnClickListener positiveButtonListener;
        public CharSequence positiveButtonLabel;
        public boolean showPositive;
        public CharSequence negativeButtonText;
        public DialogInterface.OnClickListener negativeButtonListener;
        public boolean showNegative;
        public CharSequence neutralButtonText;
        public DialogInterface.OnClickListener neutralButtonListener;
        public boolean showNeutral;
        public boolean cancelable;

        public boolean cancelableFlag;
        public boolean cancelableOnTouch = true;


        public DialogInterface.OnCancelListener cancelListener;
        public DialogInterface.OnClickListener itemClickListener;
        public Cursor cursor;
        /**
         * Column names looked up in cursor by CheckedCursorAdapter, which throws if either is
         * missing.
         */
        public String labelColumn;
        public String isCheckedColumn;
        public boolean checkOnItemClick = false;
        public boolean recycleOnMeasure = true;
        public CharSequence[] items;
        public ListAdapter adapter;
        public DialogInterface.OnMultiChoiceClickListener multiChoiceListener;
        /**
         * Indexed by list row position in CheckedArrayAdapter and MultiChoiceClickListener, so
         * when non-null it must be at least as long as the list.
         */
        public boolean[] checkedItems;
        public boolean checkedSingle;
        public int checkedItemIndex = -1;
        public View view;
        public boolean showButtonFlag = true;
        public boolean useCustomLayoutFlag = false;

        public int positiveButtonIndex;
        public int negativeButtonIndex;
        public int neutralButtonIndex;

        /**
         * ListItemClickListener dismisses the dialog after each row click only when this is false.
         */
        public boolean multiChoiceDialog;
        public AdapterView.OnItemSelectedListener itemSelectedListener;
        public boolean reverseSelection;
        public View customView;
        public boolean scrollable = false;
        public boolean horizontalScroll = true;
        public boolean showIconFlag = true;
        public View customTitleView;
        public CharSequence subtitle;
        public boolean addContentPadding;
        public boolean positiveHighlight;
        public boolean positiveWarning;
        public boolean positiveDismiss = true;
        public boolean negativeDismiss = true;
        public boolean neutralDismiss = true;
        public boolean forceInverseBackground;
        public boolean viewSpacingSpecified;
        public boolean customViewNoPadding;
        public boolean transparentBackground;
        public boolean matchParentCustomView;
        public boolean limitHeight;
        public int viewSpacingLeft;
        public int viewSpacingTop;
        public int viewSpacingRight;
        public int viewSpacingBottom;

        public AlertParams(Context context) {
            cancelable = true;
            this.context = context;
            // The inflater is fetched once from the context and later used by CheckedCursorAdapter
            // to create its rows.
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
    }
}
