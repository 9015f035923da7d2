package com.melratec.game.main.page.login;

import static com.melratec.game.main.page.OtherPagesTest.await;
import static com.melratec.game.main.page.OtherPagesTest.awaitPage;
import static com.melratec.game.main.page.OtherPagesTest.tapLink;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.melratec.game.MainActivity;
import com.melratec.game.cn.R;
import com.melratec.game.main.page.webview.WebPage;
import com.melratec.game.main.router.Router;
import com.melratec.game.standin.StandInServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

/**
 * The login page, which nothing in the code opens and MainActivity does not register: registered
 * here in MainActivity's page container as the activity registers its pages.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginPageTest {
    private ActivityController<MainActivity> activity;

    @After
    public void closeHost() {
        if (activity != null) {
            activity.pause().stop().destroy();
        }
    }

    /**
     * Opened because editing is unavailable (mode 1), it plays its video, says so in its own toast
     * and hides the Google button without Play services; its terms link opens the web page, and
     * leaving it cancels the toast. Drawn for real (native graphics), so the tap lands on the
     * link's text.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void anUnavailableEditOpensTheLoginPageWithItsToastAndLinks() throws Exception {
        StandInServer.shared();
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        activity = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = activity.get();
        await("home page", () -> main.findViewById(R.id.ll_feedback) != null);
        LoginPage page = new LoginPage((ViewGroup) main.findViewById(org.cocos2dx.lib.R.id.layout_root));
        page.presenter = new LoginPresenter(page, main);
        Router.getInstance().registerPage(page.presenter);

        LoginPresenter.LoginState unavailableEdit = new LoginPresenter.LoginState();
        unavailableEdit.mode = 1;
        Router.getInstance().goTo(unavailableEdit);
        awaitPage(LoginPresenter.LoginState.class);
        assertEquals(View.VISIBLE, page.mVideoView.getVisibility());
        assertEquals("raw", main.getResources().getResourceTypeName(2131492870));
        assertEquals(View.GONE, page.mGoogleLogin.getVisibility());
        Toast toast = ShadowToast.getLatestToast();
        assertEquals(main.getString(R.string.melratec_infor_edit),
                ((TextView) toast.getView().findViewById(android.R.id.message)).getText().toString());

        tapLink(page.mAgreementText, 0);
        awaitPage(WebPage.Args.class);
        assertEquals(main.getString(R.string.game_terms_service), ((WebPage.Args) Router.getInstance().currentScreen()).title);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(Shadows.shadowOf(toast).isCancelled());
    }
}
