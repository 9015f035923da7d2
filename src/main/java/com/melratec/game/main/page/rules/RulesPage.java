/*
 * Page that shows the rules layout. The constructor keeps the hosting Activity; attach sets the
 * title-bar text from a string resource and wires the back image to Router.goBack, and back-press
 * handling is left to AbstractPage. titleTextView and mBack are assigned by RulesPage_ViewBinding,
 * and attach dereferences both, so binding must happen first.
 */
package com.melratec.game.main.page.rules;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.melratec.game.cn.R;
import com.melratec.game.main.page.AbstractPage;
import com.melratec.game.main.router.Router;
import com.melratec.game.main.router.Screen;

public class RulesPage extends AbstractPage {
    private Activity activity;
    @BindView(R.id.title_bar_img)
    ImageView mBack;
    public RulesPagePresenter presenter;
    @BindView(R.id.titlebar_text)
    TextView titleTextView;

    public RulesPage(ViewGroup viewGroup, Activity activity) {
        super(viewGroup);
        this.activity = activity;
    }

    @Override // com.melratec.game.main.page.AbstractPage
    protected final int getLayoutId() {
        return R.layout.rules_page_layout;
    }

    @Override
    public final void attach(Screen screen) {
        super.attach(screen);
        // The title text comes from the activity's resources, so the activity given to the
        // constructor must be non-null.
        this.titleTextView.setText(this.activity.getResources().getString(R.string.rules_description));
        this.mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                Router.getInstance().goBack();
            }
        });
    }

    @Override // com.melratec.game.main.page.AbstractPage
    public final boolean isBackIntercepted() {
        return super.isBackIntercepted();
    }
}
