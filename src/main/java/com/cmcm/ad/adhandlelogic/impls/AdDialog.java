/*
 * Builds and shows an ad prompt dialog from any Context. createAndShow uses a rich layout, filled
 * by bindView with the ad's image, labels and star row, when Wi-Fi is ready and an ad is given;
 * otherwise it uses a plain title-and-message layout. Either button dismisses the dialog and
 * reports 1 (ok) or 2 (cancel) to the optional DialogResultCallback. For non-Activity contexts it
 * picks an overlay window type by API level and MIUI version before showing.
 */
package com.cmcm.ad.adhandlelogic.impls;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmcm.ad.R;
import com.cmcm.ad.common.util.DeviceUtil;
import com.cmcm.ad.data.dataProvider.adlogic.device.NetworkUtil;
import com.cmcm.ad.engine.ad.AdItem;
import com.cmcm.ad.ui.bitmapcache.AsyncImageView;

import java.util.ArrayList;

/**
 * A custom ad dialog with ok and cancel buttons.
 */
public final class AdDialog  extends Dialog {
    /**
     * Package names longer than this are cut: a 25-character name shows its first 21 characters
     * followed by "...".
     */
    private static int maxDescLength = 21;
    /**
     * Star thresholds used by bindView: a remaining count of at least 1 gives a full star, exactly
     * 0.5 gives a half star, and 0 or below gives an empty star.
     */
    private static float fullStarThreshold = 1f;
    private static double halfStarValue = 0.5;
    private static float emptyStarThreshold = 0;
    /** Hold The Context. */
    private Context context = null;
    /**
     * Content view.
     */
    private View contentView = null;

    /** Resources of current context. */
    private static Resources resources = null;
    /**
     * Constructor used to create a new object. Set style of {@link AdDialog} and resources.
     *
     * @param context - Current context.
     */
    private AdDialog(final Context context) {
        // The constructor is private, so instances come only from createAndShow. It also
        // overwrites the static resources field, which every instance shares.
        super(context, R.style.AdDialog);
        this.context = context;
        resources = context.getResources();

    }

    @Override
    protected final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        // The view is applied here only when contentView is non-null; createAndShow sets its view
        // itself through setContentView.
        if (contentView != null) {
            setContentView(contentView);
        }

    }
    /**
     * Does nothing when context or adInfo is null. The view must contain every looked-up id.
     * AdDialogActivity also calls this to fill its rich layout.
     */
    public static void bindView(Context context, AdItem adInfo,View view){
        if(context!=null && adInfo!=null){
            AsyncImageView appImage = (AsyncImageView) view.findViewById(R.id.tv_dialog_app_image);
            TextView  appTitle = (TextView) view.findViewById(R.id.tv_dialog_app_title);
            TextView  appSize = (TextView) view.findViewById(R.id.tv_dialog_app_size);
            TextView  appText = (TextView) view.findViewById(R.id.tv_dialog_app_text);
            ArrayList<ImageView> imageViews = new ArrayList<>();
            imageViews.add((ImageView) view.findViewById(R.id.tv_dialog_star1));
            imageViews.add((ImageView) view.findViewById(R.id.tv_dialog_star2));
            imageViews.add((ImageView) view.findViewById(R.id.tv_dialog_star3));
            imageViews.add((ImageView) view.findViewById(R.id.tv_dialog_star4));
            imageViews.add((ImageView) view.findViewById(R.id.tv_dialog_star5));
            if(!TextUtils.isEmpty(adInfo.getImageUrl())) {
                appImage.setImageUrl(adInfo.getImageUrl());
                appImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }else{
                appImage.setImageDrawable(context.getResources().getDrawable((R.drawable.miui_dialog_default_avatar)));
            }
            String desc = adInfo.getPackageName();
            if(desc.length()>maxDescLength){
                desc =desc.substring(0,maxDescLength)+"...";
            }
            // The title shows the ad id, the size line shows the creative id or is hidden when
            // that is empty, and the text line shows the possibly shortened package name.
            appTitle.setText(adInfo.getId());
            if(!TextUtils.isEmpty(adInfo.getCreativeId())){
                appSize.setText(adInfo.getCreativeId());
            }else{
                appSize.setVisibility(View.GONE);
            }
            appText.setText(desc);
            // 固定显示4颗星
            double starnum = 4;
            // starnum runs 4, 3, 2, 1, 0 over the five images, so the first four get the full star
            // and the fifth, at 0, gets the empty one.
            for(int i=0;i<imageViews.size();i++){
                if (starnum >= fullStarThreshold) {
                    imageViews.get(i).setImageDrawable(context.getResources().getDrawable(R.drawable.dialog_app_star));
                }
                if (starnum == halfStarValue) {
                    imageViews.get(i).setImageDrawable(context.getResources().getDrawable(R.drawable.dialog_app_star_half));
                }
                if (starnum <= emptyStarThreshold) {
                    imageViews.get(i).setImageDrawable(context.getResources().getDrawable(R.drawable.dialog_app_star_empty));
                }
                starnum = starnum - 1;
            }
        }
    }
    /**
     * Method to be used to show {@link AdDialog}'s object.
     *
     * @param context - The Context from which {@link AdDialog} will be shown.
     * @param message - Message of {@link AdDialog}.
     * @param title - Title of {@link AdDialog}.
     */
    public static AdDialog createAndShow(final Context context, final AdItem adInfo,final String message,final String title,
                                         final DialogResultCallback callback) {
        // Returns null without building anything when there is no context; otherwise the dialog is
        // returned even if showing it failed.
        if (context == null) {
            return null;
        }
        final AdDialog dialog = new AdDialog(context);
        View view =null;
        // In the plain layout, title and message are set only when they are non-empty and their
        // views exist.
        if(NetworkUtil.isWifiReady(context)&& adInfo!=null){
            view = LayoutInflater.from(context).inflate(R.layout.layout_new_xiaomi_ad_dialog, null);
            bindView(context,adInfo,view);
        }else{
            view = LayoutInflater.from(context).inflate(R.layout.activity_adsdk_ad_dialog, null);
            final TextView titleView = (TextView) view.findViewById(R.id.tv_dialog_title);
            if (!TextUtils.isEmpty(title) && titleView != null) {
                titleView.setText(title);
            }
            final TextView msg = (TextView) view.findViewById(R.id.tv_dialog_msg);
            if (!TextUtils.isEmpty(message) && msg != null) {
                msg.setText(message);
            }
        }
         // Both buttons are looked up without null checks, so each layout must define
         // btn_dialog_ok and btn_dialog_cancel.
         final Button okBtn = (Button) view.findViewById(R.id.btn_dialog_ok);
        okBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {

                dialog.dismiss();
                if (callback != null) {
                    callback.onDialogResult(1);
                }
            }
        });

        final Button cancelBtn = (Button) view.findViewById(R.id.btn_dialog_cancel);
        cancelBtn.setTextColor(context.getResources().getColor(R.color.black));
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                dialog.dismiss();
                if (callback != null) {
                    callback.onDialogResult(2);
                }
            }
        });

        dialog.setContentView(view);

        // Any Throwable from setting the window type or from show is swallowed, so a refused
        // window leaves the dialog unshown but still returned to the caller.
        try {
            // Example trace: below API M the type stays 2003; from M on it is 2005, except on
            // Android 7.0 under MIUI, where it stays 2003. After that, MIUI V5 to V8 switch to
            // 2005 whenever isNotJlbBuild() is true.
            if (!(context instanceof Activity)) {
                dialog.getWindow().setType(2003);//TYPE_SYSTEM_ALERT = 2003
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N && DeviceUtil.isMiui()) {
                        dialog.getWindow().setType(2003);//Android7.0上miui采用2003,其他厂商采用2005
                    } else {
                        dialog.getWindow().setType(2005); //TYPE_TOAST = 2005
                    }
                }
                // Runs after the API checks, so on these versions isNotJlbBuild() has the
                // final say.
                if (DeviceUtil.getMiuiVersionName().equals("V5") || DeviceUtil.getMiuiVersionName().equalsIgnoreCase("V6")
                        || DeviceUtil.getMiuiVersionName().equalsIgnoreCase("V7") || DeviceUtil.isMiuiV8()) {
                    if (DeviceUtil.isNotJlbBuild()) {
                        dialog.getWindow().setType(2005);
                    }
                }
            }

            // Touching outside the dialog or pressing back cancels it without any callback,
            // because only the two buttons report results.
            dialog.setCanceledOnTouchOutside(true);
            dialog.setCancelable(true);
            dialog.show();
        } catch (Throwable t) {
            // ignore
        }
        return dialog;
    }
}
