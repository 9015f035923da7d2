package com.melratec.game.main.page.error;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melratec.game.cn.R;
import com.melratec.game.main.page.AbstractPage;
import com.melratec.game.main.router.Router;
import com.melratec.game.main.router.Screen;

/**
 * Error screen. A title bar whose back icon goes back through the Router.
 */
public class ErrorPage extends AbstractPage {
    private final Activity activity;
    public ErrorPresenter presenter;

    public ErrorPage(ViewGroup container, Activity activity) {
        super(container);
        this.activity = activity;
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.error_page_layout;
    }

    @Override
    public void attach(Screen screen) {
        super.attach(screen);
        View root = getView();
        ((TextView) root.findViewById(R.id.titlebar_text)).setText(activity.getString(R.string.game_error_title));
        root.findViewById(R.id.title_bar_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Router.getInstance().goBack();
            }
        });
    }
}
