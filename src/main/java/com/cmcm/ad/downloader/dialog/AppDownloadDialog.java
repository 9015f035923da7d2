/*
 * Builds the prompt shown before an ad's app is downloaded. setupDialog wires either a custom
 * notice view or the confirm dialog builder. In both, accepting starts the download through
 * AdDownloadHelper, and each exit path (accept, decline, cancel) calls the shared listener.
 * bindAppInfo is a static helper that fills an app info view with the ad's icon, title, size,
 * shortened description and a fixed star rating. isSpecialApp checks a package name against a
 * fixed set of values.
 */
package com.cmcm.ad.downloader.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.cmcm.ad.R;
import com.cmcm.ad.data.model.BaseAdEntity;
import com.cmcm.ad.downloader.AdDownloadHelper;
import com.cmcm.ad.downloader.ui.DownloadAlertDialog;
import com.cmcm.ad.ui.util.miui.MiuiShopIntents;
import com.cmcm.ad.ui.bitmapcache.BitmapCacheManager;

import java.util.ArrayList;

/**
 * APP下载提示弹框展示
 */
public final class AppDownloadDialog {

    /**
     * Values accepted by setupDialog's type argument; any other value leaves both the view and the
     * builder untouched.
     */
    private final int typeConfirm = 0;
    private final int typeNotice = 1;

    /**
     * Must be assigned before a notice-type button is clicked, since those click handlers call
     * dismiss on it directly.
     */
    public DownloadAlertDialog dialog;

    public Context context;

    public String appName;

    public String appDescription;

    private AppDownloadDialog(Context context) {
        this.context = context;
    }

    public AppDownloadDialog(final Context context, byte requestType) {
        this(context);
        listener = new DialogCallback() {
            @Override
            public void onAction() {
                if (!TextUtils.isEmpty(appName)) {
                    TextUtils.isEmpty(appDescription);
                }
            }
        };
    }

    /**
     * Set by the public constructor; each handler in setupDialog still null-checks it before
     * calling onAction.
     */
    DialogCallback listener;

    public interface DialogCallback {
        public abstract void onAction();
    }

    /**
     * Star thresholds used by bindAppInfo: a star is full while the remaining rating is at least
     * 1, half only when exactly 0.5 remains, and empty at 0 or below.
     */
    private static double halfStarValue = 0.5;
    private static float emptyStarThreshold = 0;
    private static float fullStarThreshold = 1;

    /**
     * Descriptions longer than this many characters are cut and end with an ellipsis.
     */
    private static int maxDescriptionLength = 21;

    /**
     * 设置对话框
     */
    public <T extends BaseAdEntity> void setupDialog(final View customView,
            final DownloadAlertDialog.Builder builder,
            final String packageName,
            final T ad, int type) {
        // Notice type: the buttons live in the caller's custom view, so each button handler
        // dismisses the dialog itself after notifying the listener.
        if (type == typeNotice) {
            final View noticeDlgView = customView;
            noticeDlgView.findViewById(R.id.btn_dialog_ok)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            new MiuiShopIntents();
                            // The ad supplies the download URL, while the package name comes from
                            // the caller.
                            AdDownloadHelper.getInstance().startDownload(ad.getDownloadUrl(), packageName, ad,
                                    null);
                            if (listener != null) {
                                listener.onAction();
                            }
                            dialog.dismiss();
                        }
                    });
            noticeDlgView.findViewById(R.id.btn_dialog_cancel)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (listener != null) {
                                listener.onAction();
                            }
                            dialog.dismiss();
                        }
                    });
            // Cancelling without a button, for example with back, still notifies the listener, so
            // callers see every outcome.
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (listener != null) {
                        listener.onAction();
                    }
                }
            });
        } else if (type == typeConfirm) {
            builder.params.title = builder.params.context.getText(R.string.delete_dlg_notice_tip);
            builder.params.customView = customView;
            builder.params.viewSpacingSpecified = false;
            String okText = context.getResources().getString(R.string.btn_ok);
            DialogInterface.OnClickListener okListener =
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int i) {
                            new MiuiShopIntents();
                            AdDownloadHelper.getInstance().startDownload(ad.getDownloadUrl(), packageName,
                                    ad, null);
                            if (listener != null) {
                                listener.onAction();
                            }
                        }
                    };
            builder.params.positiveButtonText = okText;
            builder.params.positiveButtonListener = okListener;
            DialogInterface.OnClickListener cancelListener =
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int i) {
                            if (listener != null) {
                                listener.onAction();
                            }
                        }
                    };
            builder.params.negativeButtonText = builder.params.context.getText(R.string.btn_cancel);
            builder.params.negativeButtonListener = cancelListener;
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (listener != null) {
                        listener.onAction();
                    }
                }
            });
        }
    }

    /**
     * Expects a view containing the icon, title, size, text and five star views under these ids;
     * the order of the star list sets which star is filled first.
     */
    public static <T extends BaseAdEntity> void bindAppInfo(final Context context,
            final T ad, View view) {

        NetworkImageView iconImageView =
                (NetworkImageView) view.findViewById(R.id.tv_dialog_app_image);

        TextView appName = (TextView) view.findViewById(R.id.tv_dialog_app_title);
        TextView appSize = (TextView) view.findViewById(R.id.tv_dialog_app_size);
        TextView appDescription = (TextView) view.findViewById(R.id.tv_dialog_app_text);

        final ArrayList<ImageView> imageViews = new ArrayList<>();

        imageViews.add((ImageView) view.findViewById(R.id.tv_dialog_star1));
        imageViews.add((ImageView) view.findViewById(R.id.tv_dialog_star2));
        imageViews.add((ImageView) view.findViewById(R.id.tv_dialog_star3));
        imageViews.add((ImageView) view.findViewById(R.id.tv_dialog_star4));
        imageViews.add((ImageView) view.findViewById(R.id.tv_dialog_star5));

        // Without an icon URL a bundled default image is shown instead of a network load.
        if (!TextUtils.isEmpty(ad.getIconUrl())) {
            iconImageView.setImageUrl(ad.getIconUrl(), BitmapCacheManager.getInstance().getImageLoader());
            iconImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else {
            iconImageView.setImageDrawable(context.getResources()
                    .getDrawable(R.drawable.anum_default_avatar));
        }

        String description = ad.getDescription();

        // Example: a 30-character description becomes its first 21 characters plus "...", 24
        // characters in total.
        if (description.length() > maxDescriptionLength) {
            description = description.substring(0, maxDescriptionLength) + "...";
        }

        appName.setText(ad.getTitle());

        // An empty size hides the size field rather than leaving a blank line.
        if (!TextUtils.isEmpty(ad.getAppSize())) {
            appSize.setText(ad.getAppSize());
        } else {
            appSize.setVisibility(View.GONE);
        }

        appDescription.setText(description);

        // 固定四星评分
        double rating = 4;
        // The rating drops by one per star: with 4, stars one to four pass the full threshold, and
        // the fifth sees 0 and is drawn empty. The half image would apply only if exactly 0.5
        // remained.
        for (int i = 0; i < imageViews.size(); i++) {
            if (rating >= fullStarThreshold) {
                imageViews.get(i)
                        .setImageDrawable(
                                context.getResources().getDrawable(R.drawable.app_star));
            }

            if (rating == halfStarValue) {
                imageViews.get(i)
                        .setImageDrawable(
                                context.getResources().getDrawable(R.drawable.app_star_half));
            }

            if (rating <= emptyStarThreshold) {
                imageViews.get(i)
                        .setImageDrawable(
                                context.getResources().getDrawable(R.drawable.app_star_empty));
            }

            rating--;
        }
    }

    /**
     * 特殊APP
     */
    public static boolean isSpecialApp(String packageName) {
        // True only for a non-empty name equal to one of three fixed literal values; a null or
        // empty name gives false.
        if (!TextUtils.isEmpty(packageName) && "108243".equals(packageName)) {
            return true;
        }

        return !TextUtils.isEmpty(packageName)
                && ("108134".equals(packageName) || "108169".equals(packageName));
    }
}
