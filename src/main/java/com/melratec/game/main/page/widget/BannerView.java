/*
 * Shows a rounded banner image loaded from a URL and, when tapped, sends a tab report, opens a
 * description dialog built from dialog_banner_description, then calls an optional show listener
 * and asks the home page controller to hide its bubble. Callers wire it through setters:
 * setGameCtrl supplies the controller whose sourceType the report reads, setOnDialogShowListener
 * the callback, and setImageResource the picture.
 */
package com.melratec.game.main.page.widget;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.melratec.game.cn.R;
import com.melratec.game.main.page.main.HomeGamePage;
import com.melratec.game.main.report.GameTabReport;

import ks.cm.antivirus.common.ui.RoundImageView;

public final class BannerView extends RelativeLayout {
    private View layoutView;
    private RoundImageView bannerImage;
    private Handler handler;
    private HomeGamePage gameCtrl;
    public OnDialogShowListener listener;

    public interface OnDialogShowListener {
        void onShow();
    }

    public BannerView(Context context) {
        super(context, null, 0);
        // With this as root, inflate attaches banner_layout directly under this RelativeLayout and
        // returns this view, so layoutView is the banner itself.
        layoutView = LayoutInflater.from(getContext()).inflate(R.layout.banner_layout, this);
        bannerImage = (RoundImageView) layoutView.findViewById(R.id.iv_banner);
        bannerImage.setMode(1);
        bannerImage.setType(2);
        bannerImage.setBorderRadius(15);
        // The steps run in a fixed order: report first, then the dialog, then the listener and the
        // controller's hideBubble, each of the last two only if it was set.
        bannerImage.setOnClickListener(new OnClickListener() {
            public final void onClick(View v) {
                new GameTabReport((byte) 3, "1", gameCtrl.sourceType).report();
                View contentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_banner_description, null);
                new DescriptionDialog(getContext(), contentView).show();
                if (listener != null) {
                    listener.onShow();
                }
                if (gameCtrl != null) {
                    gameCtrl.hideBubble();
                }
            }
        });
    }

    /**
     * Glide loads and decodes the URL off the main thread and sets the image on bannerImage when
     * it is ready; a later call replaces any request still pending for that view.
     */
    public final void setImageResource(final String url) {
        Glide.with(getContext()).load(url).into(this.bannerImage);
    }

    public final void setHandler(Handler handler) {
        this.handler = handler;
    }

    public final void setGameCtrl(HomeGamePage hgc) {
        this.gameCtrl = hgc;
    }

    public final void setOnDialogShowListener(OnDialogShowListener listener) {
        this.listener = listener;
    }
}
