package com.melratec.game;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melratec.game.standin.StandInServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

/**
 * The README's start command (`mvn -B test -Dtest=StartApp`): the stand-in server, then the app as
 * Android starts it (Application, SplashActivity, MainActivity); prints the texts the screen shows
 * and writes target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start(); // before the app starts, as on a device the server is up
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.close();
    }

    @Test
    public void start() throws Exception {
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        Intent next = Shadows.shadowOf(splash).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the page's fade-in, started once it has entered
        View root = main.getWindow().getDecorView();
        System.out.println("Screen of " + main.getClass().getName() + ":");
        print(root);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/start-screen.png");
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
