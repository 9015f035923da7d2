/*
 * Fills download prompt dialogs for an ad entity. bindDialogButtons either wires click handlers
 * onto an already inflated in-app layout (type 1) or writes the title, custom view and OK/Cancel
 * buttons into a DownloadAlertDialog.Builder's params (type 0); either way this has to run before
 * the Builder's create(). bindAppDetails fills that content view with the entity's icon, title,
 * size, shortened description and star row. The OK listeners, the cancel button and the cancel
 * listeners all call the shared callback, and the in-app handlers also dismiss the public dialog
 * field, so a caller has to assign it before the user can click.
 */
package com.cmcm.ad.downloader.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.cmcm.ad.R;
import com.cmcm.ad.data.model.BaseAdEntity;
import com.cmcm.ad.ui.bitmapcache.BitmapCacheManager;

import java.util.ArrayList;

/**
 * 下载对话框的帮助类（主要封装绑定动作）：
 * 1.显示自定义确认下载对话框
 * 2.显示app内下载对话框
 *
 */
public final class DownloadDialogHelper {

    /** 确认对话框 **/
    private final int type = 0;

    /** 应用内对话框**/
    private final int altType = 1;

    /** 星级显示的阈值 **/
    private static float fullStarThreshold = 1.0f;
    /**
     * Compared with == against the star counter, which steps down in whole numbers from 4.0.
     */
    private static double halfStarValue = 0.5;
    /**
     * A star whose counter has reached 0 or below is drawn empty.
     */
    private static float emptyStarThreshold = 0 ;

    /**对话框描述文案最大长度 **/
    private static int maxDescriptionLength = 21;

    public Context context;
    
    /**
     * Set by the caller from the Builder's create(); the in-app cancel view and
     * OkViewClickListener dismiss it.
     */
    public DownloadAlertDialog dialog;
    
    public String primaryText;
    public String secondaryText;
    
    /**
     * Package-private so both OK listener classes can reach it; called on OK, on the cancel view
     * or button, and when the dialog is canceled.
     */
    DialogCallback callback;

    private DownloadDialogHelper(Context context) {
        this.context = context;
    }

    /**
     * Builds on the private constructor and installs the default callback.
     */
    public DownloadDialogHelper(Context context,byte value) {
        this(context);
        callback = new DialogCallback() {
            @Override
            public void onAction() {
                if(!TextUtils.isEmpty(primaryText)) {
                    TextUtils.isEmpty(secondaryText);
                }
            }
        };
    }

    /**
     * @param contentView 对话框xml布局
     * @param builder 确认绑定的确认/取消按钮
     * @param pkgName 下载dialog拼接字符串
     * @param entity  apk数据源
     * @param type 区别显示对话框类型
     */
    public <T extends BaseAdEntity> void bindDialogButtons(View contentView , 
            DownloadAlertDialog.Builder builder, String pkgName,T entity, int type) {
        // 应用内dialog
        if(type == altType) {
            // In-app layout: the OK view starts the download with pkgName passed as the tag, a
            // null extra and flag true.
            contentView.findViewById(R.id.btn_dialog_ok)
                .setOnClickListener(new OkViewClickListener(DownloadDialogHelper.this,
                        entity, pkgName, null, true));

            // Cancel view: notify the callback first, then close the dialog.
            contentView.findViewById(R.id.btn_dialog_cancel)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(null != callback) {
                            callback.onAction();
                        }
                        dialog.dismiss();
                    }
            });

            // Covers cancels that do not go through the cancel view; it takes effect only if set
            // before builder.create(), which copies the listener into the dialog.
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if(null != callback) {
                        callback.onAction();
                    }
                }
            });

        } else if(type == this.type) {
            // Confirm dialog: the content view becomes the dialog's custom view with no explicit
            // spacing, under a fixed tip title.
            int msgId = R.string.delete_dlg_notice_tip;
            builder.params.title = builder.params.context.getText(msgId);
            builder.params.customView = contentView;
            builder.params.viewSpacingSpecified = false;
            // The OK text comes from this helper's context, while the title and Cancel text come
            // from the Builder's context.
            String okText = context.getResources().getString(R.string.btn_ok);
            OkDialogClickListener okListener = new OkDialogClickListener(DownloadDialogHelper.this,
                    entity, pkgName, null, true);
            builder.params.positiveButtonText = okText;
            builder.params.positiveButtonListener = okListener;
            int negId = R.string.btn_cancel;
            DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if(null != callback) {
                        callback.onAction();
                    }
                }
            };
            // Both the Cancel button and a dialog cancel notify the callback. A type other than 0
            // or 1 leaves both the builder and the view untouched.
            builder.params.negativeButtonText = builder.params.context.getText(negId);
            builder.params.negativeButtonListener = cancelListener;
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if(null != callback) {
                        callback.onAction();
                    }
                }
            });
        }
    }

    /** 绑定应用图标、名称、大小、描述和星级 **/
    public static <T extends BaseAdEntity> void bindAppDetails (Context context,
            T entity ,View contentView){
        NetworkImageView imageview = (NetworkImageView) contentView.findViewById(
                R.id.tv_dialog_app_image);
        TextView titleView = (TextView) contentView.findViewById(R.id.tv_dialog_app_title);
        TextView sizeView = (TextView) contentView.findViewById(R.id.tv_dialog_app_size);
        TextView textView = (TextView) contentView.findViewById(R.id.tv_dialog_app_text);
        ArrayList<ImageView> starList = new ArrayList<ImageView>();
        starList.add((ImageView) contentView.findViewById(R.id.tv_dialog_star1));
        starList.add((ImageView) contentView.findViewById(R.id.tv_dialog_star2));
        starList.add((ImageView) contentView.findViewById(R.id.tv_dialog_star3));
        starList.add((ImageView) contentView.findViewById(R.id.tv_dialog_star4));
        starList.add((ImageView) contentView.findViewById(R.id.tv_dialog_star5));

        /**图片渲染**/
        if(!TextUtils.isEmpty(entity.getIconUrl())) {
            // With an icon URL, Volley's NetworkImageView loads it through the shared ImageLoader
            // and crops it to fill; without one, the default drawable is shown.
            imageview.setImageUrl(entity.getIconUrl(),
                    BitmapCacheManager.getInstance().getImageLoader());
            imageview.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else {
            imageview.setImageDrawable(context.getResources()
                    .getDrawable(R.drawable.anum_default_avatar));
        }
       
        // The description, not the title, feeds the text view: beyond 21 characters it is cut to
        // 21 and "..." is appended, so 30 characters become 24.
        String title = entity.getDescription();
        if(title.length() > maxDescriptionLength) {
            title = title.substring(0, maxDescriptionLength) + "...";
        }
            
        titleView.setText(entity.getTitle());

        // An empty size hides its view instead of showing a blank.
        if(!TextUtils.isEmpty(entity.getAppSize())) {
            sizeView.setText(entity.getAppSize());
        } else {
            sizeView.setVisibility(View.GONE);
        }
        textView.setText(title);

        
        /**显示五角星**/
        double temp = 4.0;
        // Trace: the counter is 4, 3, 2, 1, 0 for stars 1 to 5, so the first four stars are full
        // and the fifth is empty; the checks run in order, so a later match would overwrite an
        // earlier drawable.
        for(int i=0 ; i< starList.size() ; i++) {
            // 绘制全亮五角星
            if(temp >= fullStarThreshold) {
                starList.get(i).setImageDrawable(context
                                .getResources().getDrawable(R.drawable.app_star));
            }
            // 绘制半亮五角星
            if(temp == halfStarValue) {
                starList.get(i).setImageDrawable(context
                                .getResources().getDrawable(R.drawable.app_star_half));
            }
            // 绘制空五角星
            if(temp<= emptyStarThreshold) {
                starList.get(i).setImageDrawable(context
                        .getResources().getDrawable(R.drawable.app_star_empty));
            }
            temp-=1;
        }
    }

    /**
     * Whether the confirm dialog shows the ad's own tip message instead of the layout's generic
     * text: a download started for a placement (a non-empty tag) does.
     */
    public static boolean useCustomTip(String tag) {
        return !TextUtils.isEmpty(tag);
    }

    /** 应用内dlg不显示的产品列表 **/
    public static boolean isExcludedAppId(String appId) {
        // Returns true only for the three app ids listed below; null, empty or any other id gives
        // false.
        boolean isExcluded = false;

        if(!TextUtils.isEmpty(appId) && "108243".equals(appId)) {
            isExcluded = true;
        } 
        if(!TextUtils.isEmpty(appId) && ("108134".equals(appId)
                || "108169".equals(appId))) {
            isExcluded = true;
        }
        return isExcluded;
    }


    /** 对话框关闭时的回调 **/
    public interface DialogCallback {
        /**
         * Invoked on OK, on the cancel view or button, and on a dialog cancel; it is not told
         * which of these happened.
         */
        void onAction();
    }
}
