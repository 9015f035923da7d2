/*
 * Binds RoomPage's title text and code view by id and routes clicks on the title-bar image to
 * onTitleBackClicked through a debouncing listener. unbind clears the fields and removes that
 * click listener; a second unbind throws.
 */
package com.melratec.game.main.page.room;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.melratec.game.cn.R;
import com.melratec.game.main.page.widget.PassCodeView;

/**
 * 房间密码页面视图绑定
 */

public class RoomPage_ViewBinding implements Unbinder {
    
    private RoomPage target;
    
    /**
     * Kept so unbind can detach the click listener set on it.
     */
    private View titleBarImage;
    
    public RoomPage_ViewBinding(final RoomPage target, View source) {
        this.target = target;
        
        View view;
        target.mTitleTv = Utils.findRequiredViewAsType(source, R.id.titlebar_text, "field 'mTitleTv'", TextView.class);
        target.mPassCodeView = Utils.findRequiredViewAsType(source, R.id.pass_code_view, "field 'mPassCodeView'", PassCodeView.class);
        
        view = Utils.findRequiredView(source, R.id.title_bar_img, "method 'onTitleBackClicked'");
        titleBarImage = view;
        // The debouncing listener drops clicks that follow one another too closely, so one tap
        // calls goBack once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View v) {
                target.onTitleBackClicked();
            }
        });
    }
    
    @Override
    public final void unbind() {
        RoomPage target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        
        target.mTitleTv = null;
        target.mPassCodeView = null;
        
        // Removing the listener stops later taps from reaching a page whose bindings were cleared.
        titleBarImage.setOnClickListener(null);
        titleBarImage = null;
    }
}
