package com.melratec.game.main.page;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.provider.MediaStore;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.sdk.ServerHosts;

import com.melratec.game.MainActivity;
import com.melratec.game.cn.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melratec.game.main.battle.UserInfo;
import com.melratec.game.main.page.about.AboutPagePresenter;
import com.melratec.game.main.page.edit.PersonalEditPresenter;
import com.melratec.game.main.page.feedback.FeedbackEvents;
import com.melratec.game.main.page.room.RoomClient;
import com.melratec.game.main.page.rules.RulesPagePresenter;
import com.melratec.game.main.page.webview.WebPage;
import com.melratec.game.main.router.Router;
import com.melratec.game.main.sp.GlobalPref;
import com.drarivik.log.AppLog;
import com.melratec.game.security.UserSession;
import com.melratec.game.standin.StandInServer;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.RecordedRequest;

/** The pages MainActivity hosts beside the home: feedback, about and its web links, rules. */
@RunWith(RobolectricTestRunner.class)
public class OtherPagesTest {
    static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.shared();
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
    }

    ActivityController<MainActivity> activity;

    /** The host closes after each test, as Android ends it, so the next one starts a new Router. */
    @After
    public void closeHost() {
        if (activity != null) {
            activity.pause().stop().destroy();
        }
    }

    /** The device's gallery: MediaStore rows whose data column is the picture's file. */
    public static class Gallery extends ContentProvider {
        static final List<File> pictures = new ArrayList<>();

        static Uri add(File picture) {
            Robolectric.setupContentProvider(Gallery.class, "media");
            pictures.add(picture);
            return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(pictures.size() - 1));
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor rows = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            rows.addRow(new Object[]{pictures.get(Integer.parseInt(uri.getLastPathSegment())).getPath()});
            return rows;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return "image/png"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    public static void await(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }

    MainActivity home() {
        activity = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = activity.get();
        await("home page", () -> main.findViewById(R.id.ll_feedback) != null);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return main;
    }

    /** The page the Router shows once it has moved there. */
    public static void awaitPage(Class<?> screen) {
        await(screen.getSimpleName(), () -> Router.getInstance().currentScreen() != null
                && Router.getInstance().currentScreen().getClass() == screen);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    static void tap(View v) {
        v.performClick();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    MainActivity feedbackPage(String content) {
        MainActivity main = home();
        tap(main.findViewById(R.id.ll_feedback));
        awaitPage(FeedbackEvents.FeedbackOpenEvent.class);
        ((EditText) main.findViewById(R.id.ev_feekback_content)).setText(content);
        return main;
    }

    @Test
    public void feedbackFromTheHomeEntryIsUploaded() throws Exception {
        MainActivity main = feedbackPage("The race page froze");
        // One screenshot from the gallery goes with it.
        File shot = new File(main.getCacheDir(), "shot.png");
        Files.write(shot.toPath(), "screenshot-bytes".getBytes("UTF-8"));
        Shadows.shadowOf(main.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        tap(main.findViewById(R.id.feedback_Screen_Shot));
        Intent pick = Shadows.shadowOf(main).getNextStartedActivityForResult().intent;
        Shadows.shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Gallery.add(shot)));
        // Its category (the coins) and how to reach the sender (WeChat and an account).
        tap(main.findViewById(R.id.linearlayout_feedback));
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
        tap(main.findViewById(R.id.feedback_IMtypes_view));
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
        ((EditText) main.findViewById(R.id.feedback_connect_contet)).setText("wx-player-7");
        server.takeRequests("/feedback/upload");
        tap(main.findViewById(R.id.feedback_commit));
        RecordedRequest upload = server.awaitRequest("/feedback/upload", 5000);
        assertNotNull(upload);
        String body = upload.getBody().clone().readUtf8();
        assertTrue(body.contains("name=\"content\"") && body.contains("The race page froze"));
        assertTrue(body.contains("filename=\"shot.png\"") && body.contains("screenshot-bytes"));
        assertTrue(body.contains(field("auto_category", "2")) && body.contains(field("im_account", "wx-player-7"))
                && body.contains(field("im_type", main.getString(R.string.feedback_im_wechat))));
        await("success", () -> main.getString(R.string.game_feedback_success).equals(ShadowToast.getTextOfLatestToast()));
        // Done: the Router goes back to the home page.
        awaitPage(Router.getInstance().initScreen.getClass());
    }

    /** A multipart field as the uploader writes it. */
    static String field(String name, String value) {
        return "name=\"" + name + "\"\r\n\r\n" + value + "\r\n";
    }

    @Test
    public void feedbackQqGroupLinkOpensQq() {
        MainActivity main = feedbackPage("");
        tap(main.findViewById(R.id.qq_group));
        Intent qq = Shadows.shadowOf(main.getApplication()).getNextStartedActivity();
        assertTrue(qq.getDataString().startsWith("mqqopensdkapi://bizAgent/qm/qr?url="));
        assertTrue(qq.getDataString().endsWith("YOUR_QQ_GROUP_KEY"));
    }

    @Test
    public void feedbackUploadFailureShowsTheErrorAndGivesTheButtonBack() throws Exception {
        MainActivity main = feedbackPage("Nothing loads");
        String up = ServerHosts.baseUrl;
        ServerHosts.baseUrl = "http://127.0.0.1:1";
        try {
            tap(main.findViewById(R.id.feedback_commit));
            assertTrue(!main.findViewById(R.id.feedback_commit).isEnabled());
            await("failure", () -> main.getString(R.string.game_feedback_fail).equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            ServerHosts.baseUrl = up;
        }
        await("button back", () -> main.findViewById(R.id.feedback_commit).isEnabled());
        assertEquals(FeedbackEvents.FeedbackOpenEvent.class, Router.getInstance().currentScreen().getClass());
    }

    /** Taps the link of a text view the way a finger does: down and up on its characters. */
    public static void tapLink(TextView view, int index) {
        Spanned text = (Spanned) view.getText();
        URLSpan span = text.getSpans(0, text.length(), URLSpan.class)[index];
        int offset = text.getSpanStart(span);
        Layout layout = view.getLayout();
        int line = layout.getLineForOffset(offset);
        float x = layout.getPrimaryHorizontal(offset) + 2 + view.getTotalPaddingLeft();
        float y = (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f + view.getTotalPaddingTop();
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void aboutLinksOpenTheWebPage() {
        MainActivity main = home();
        // Nothing in this checkout goes to About; its Router entry is how it opens.
        Router.getInstance().goTo(new AboutPagePresenter.Config());
        awaitPage(AboutPagePresenter.Config.class);
        assertTrue(((TextView) main.findViewById(R.id.version_name)).getText().toString().startsWith("2.2.2("));

        tapLink(main.findViewById(R.id.policy_tv), 0);
        awaitPage(WebPage.Args.class);
        WebPage.Args privacy = (WebPage.Args) Router.getInstance().currentScreen();
        assertEquals("https://games.example/quyouxi-privacy.html", privacy.url);
        assertEquals(main.getString(R.string.game_private_policy), privacy.title);
        WebView web = main.findViewById(R.id.webview);
        assertEquals(privacy.url, Shadows.shadowOf(web).getLastLoadedUrl());

        Router.getInstance().goBack();
        awaitPage(AboutPagePresenter.Config.class);
        tapLink(main.findViewById(R.id.about_ap), 0);
        awaitPage(WebPage.Args.class);
        assertEquals("file:///android_asset/web/right_guide.html", Shadows.shadowOf(web).getLastLoadedUrl());
        assertEquals(main.getString(R.string.game_about_all_rights_title),
                ((TextView) ((View) web.getParent()).findViewById(R.id.titlebar_text)).getText().toString());
    }

    @Test
    public void aboutHiddenSwitchesSetTheMccAndDebugLogging() {
        MainActivity main = home();
        Router.getInstance().goTo(new AboutPagePresenter.Config());
        awaitPage(AboutPagePresenter.Config.class);
        View icon = main.findViewById(R.id.about_icon);
        // Five taps then a long press on the version turn debug logging on.
        for (int i = 0; i < 5; i++) {
            tap(icon);
        }
        main.findViewById(R.id.version_name).performLongClick();
        assertTrue(AppLog.forceDebug);
        // Six taps more (eleven in all) open the MCC override.
        for (int i = 0; i < 6; i++) {
            tap(icon);
        }
        AlertDialog mcc = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(mcc.isShowing());
        EditText code = (EditText) Shadows.shadowOf(mcc).getView();
        code.setText("460");
        tap(mcc.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals(460, GlobalPref.getInstance(0).getInt("customer_mcc", -1));
        AppLog.forceDebug = false;
    }

    @Test
    public void rulesPageShowsItsRules() {
        MainActivity main = home();
        Router.getInstance().goTo(new RulesPagePresenter.RulesHost());
        awaitPage(RulesPagePresenter.RulesHost.class);
        View rules = Router.getInstance().currentPage() instanceof PagePresenter
                ? ((PagePresenter) Router.getInstance().currentPage()).page.getView() : null;
        assertEquals(main.getString(R.string.rules_description),
                ((TextView) rules.findViewById(R.id.titlebar_text)).getText().toString());
    }

    /** The edit page for the player the app logged in at its start. */
    MainActivity editPage() throws Exception {
        RoomClient.loggedIn();
        MainActivity main = home();
        Router.getInstance().goTo(new PersonalEditPresenter.Config());
        awaitPage(PersonalEditPresenter.Config.class);
        return main;
    }

    static void typeName(MainActivity main, String name) {
        EditText field = main.findViewById(R.id.id_personal_name);
        field.requestFocus();
        field.setText(name);
    }

    /** A finger on the submit row (its touch listener submits on the down). */
    static void touchSubmit(MainActivity main) {
        View submit = main.findViewById(R.id.id_personal_submit_view_rl);
        submit.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        submit.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 5, 5, 0));
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    @Test
    public void personalEditSubmitsTheProfile() throws Exception {
        MainActivity main = editPage();
        assertEquals(UserSession.getInstance().getDisplayName(), ((TextView) main.findViewById(R.id.id_personal_name)).getText().toString());
        typeName(main, "New name");
        server.takeRequests("/v1/players/edit");
        touchSubmit(main);
        RecordedRequest edit = server.awaitRequest("/v1/players/edit", 5000);
        assertNotNull(edit);
        assertEquals(UserSession.getInstance().token, edit.getHeader("x-player-token"));
        JsonObject info = new JsonParser().parse(edit.getBody().clone().readUtf8()).getAsJsonObject()
                .getAsJsonObject("data").getAsJsonObject("user_info");
        assertEquals("New name", info.get("nickname").getAsString());
        await("saved", () -> main.getString(R.string.game_feedback_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("New name", UserSession.getInstance().userInfo.nickname);
        awaitPage(Router.getInstance().initScreen.getClass());
    }

    @Test
    public void personalEditRefusesAnEmptyOrInvalidNickname() throws Exception {
        MainActivity main = editPage();
        typeName(main, "");
        // An empty name greys the submit out and marks the name line as an error.
        assertTrue(!main.findViewById(R.id.id_personal_submit_view_rl).isEnabled());
        assertEquals(main.getResources().getColor(R.color.color_personal_line_error),
                ((ColorDrawable) main.findViewById(R.id.id_personal_name_line).getBackground()).getColor());
        typeName(main, "bad<name>");
        server.takeRequests("/v1/players/edit");
        touchSubmit(main);
        assertEquals(main.getString(R.string.melratec_edit_errortip), ShadowToast.getTextOfLatestToast());
        assertTrue(server.takeRequests("/v1/players/edit").isEmpty());
    }

    @Test
    public void personalEditShowsTheErrorWhenTheServerFails() throws Exception {
        MainActivity main = editPage();
        typeName(main, "New name");
        String up = ServerHosts.baseUrl;
        ServerHosts.baseUrl = "http://127.0.0.1:1";
        try {
            touchSubmit(main);
            await("failure", () -> main.getString(R.string.game_feedback_fail).equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            ServerHosts.baseUrl = up;
        }
        assertEquals(PersonalEditPresenter.Config.class, Router.getInstance().currentScreen().getClass());
    }

    @Test
    public void personalEditUploadsThePickedAvatar() throws Exception {
        MainActivity main = editPage();
        File picture = new File(main.getCacheDir(), "me.png");
        byte[] bytes = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3, 4};
        Files.write(picture.toPath(), bytes);
        Shadows.shadowOf(main.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        tap(main.findViewById(R.id.id_personal_avatar_rl));
        PopupWindow sheet = Shadows.shadowOf(main.getApplication()).getLatestPopupWindow();
        tap(sheet.getContentView().findViewById(R.id.top_choose));
        Intent pick = Shadows.shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Shadows.shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        typeName(main, "New name");
        server.takeRequests("/v1/players/edit");
        touchSubmit(main);
        RecordedRequest edit = server.awaitRequest("/v1/players/edit", 8000);
        assertNotNull(edit);
        String avatar = new JsonParser().parse(edit.getBody().clone().readUtf8()).getAsJsonObject()
                .getAsJsonObject("data").getAsJsonObject("user_info").get("avatar").getAsString();
        // The file went to the URL the server handed out, and the profile names that URL.
        assertTrue(avatar.startsWith(server.url("/avatars/")));
        assertArrayEquals(bytes, server.servedFile(avatar.substring(server.baseUrl().length())));
        await("saved", () -> main.getString(R.string.game_feedback_success).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void personalEditOpensForASessionWithoutUserInfo() throws Exception {
        RoomClient.loggedIn();
        MainActivity main = home();
        UserSession session = UserSession.getInstance();
        UserInfo info = session.userInfo;
        // A session whose profile is not (or no longer) held: the page opens with blank fields.
        session.userInfo = null;
        try {
            Router.getInstance().goTo(new PersonalEditPresenter.Config());
            awaitPage(PersonalEditPresenter.Config.class);
            assertTrue("the edit page shows", main.findViewById(R.id.id_personal_name).isShown());
            // The birthday picker opens too (on the default date).
            main.findViewById(R.id.id_personal_birthday_rl)
                    .dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            session.userInfo = info;
        }
    }

    @Test
    public void personalEditBackAsksBeforeLeaving() throws Exception {
        MainActivity main = editPage();
        main.onBackPressed();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        assertEquals(PersonalEditPresenter.Config.class, Router.getInstance().currentScreen().getClass());
        tap(ask.findViewById(R.id.dialog_log_out_tv));
        assertTrue(!ask.isShowing());
        awaitPage(Router.getInstance().initScreen.getClass());
    }
}
