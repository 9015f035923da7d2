package com.melratec.game.main.app;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;

import com.liulishuo.filedownloader.services.FileDownloadService;
import com.melratec.game.main.game.playing.server.GamePlayingService;
import com.syrevan.com.zenvovik.logic.login.aidl.AccountLoginService;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;

/**
 * The app under Robolectric, which finds this class by its name: before the app starts, the
 * services it binds are set to answer with their own binders, as Android does for the app's
 * services (the other processes run in this one).
 */
public class TestMelraTecApplication extends MelraTecApplication {
    @Override
    public void onCreate() {
        answerBind(new Intent("android.service.aidl.AccountLoginService").setPackage(getPackageName()), AccountLoginService.class);
        answerBind(new Intent(this, FileDownloadService.SeparateProcessService.class), FileDownloadService.SeparateProcessService.class);
        super.onCreate();
        // Each test makes a new Application, while the SDK is set up once per run: it starts
        // activities from this test's app, as one process's app does.
        app.sdk.GameSdk.getInstance().appContext = this;
        // The ":game" process runs here too: its flag is set once the main process has started.
        ProcessType.initialize(getPackageName() + ":game");
        answerBind(new Intent(this, GamePlayingService.class), GamePlayingService.class);
    }

    private void answerBind(Intent bind, Class<? extends Service> service) {
        Shadows.shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(this, service),
                Robolectric.buildService(service, bind).create().get().onBind(bind));
    }
}
