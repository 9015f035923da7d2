package com.melratec.game.main.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.melratec.game.main.app.module.ServiceProcessOnly;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The keep-alive guard: DogService restarts itself when destroyed and opens the keep-foreground
 * page when its task is removed; the :dog process arms the 7-hour cloud-config alarm.
 */
@RunWith(RobolectricTestRunner.class)
public class DogServiceTest {

    static Intent awaitStartedService(Application app, Class<?> service, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            Intent next = Shadows.shadowOf(app).getNextStartedService();
            if (next == null) {
                Thread.sleep(50);
            } else if (next.getComponent() != null && service.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        return null;
    }

    @Test
    public void aDestroyedGuardStartsItselfAgain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildService(DogService.class).create().destroy();
        Intent restart = awaitStartedService(app, DogService.class, 5000);
        assertNotNull(restart);
        assertEquals(1, restart.getIntExtra("extra_srv_caller", 0));
    }

    @Test
    public void aRemovedTaskOpensTheKeepForegroundPage() {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildService(DogService.class).create().get().onTaskRemoved(new Intent());
        Intent page = Shadows.shadowOf(app).getNextStartedActivity();
        assertNotNull(page);
        assertEquals(KeepForegroundActivity.class.getName(), page.getComponent().getClassName());
    }

    @Test
    public void theDogProcessRefreshesTheCloudConfigEverySevenHours() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = Shadows.shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        long now = System.currentTimeMillis();
        new ServiceProcessOnly().execute();
        ShadowAlarmManager.ScheduledAlarm alarm = awaitDelayAlarm(alarms, 5000);
        assertNotNull(alarm);
        assertTrue(Math.abs(alarm.triggerAtTime - (now + 7 * 3600000L)) < 60000);
        // its broadcast refreshes the config and arms the next one, seven hours on
        Thread.sleep(20);
        alarm.operation.send();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        ShadowAlarmManager.ScheduledAlarm next = awaitDelayAlarm(alarms, 5000);
        assertTrue(next.triggerAtTime > alarm.triggerAtTime);
    }

    static ShadowAlarmManager.ScheduledAlarm awaitDelayAlarm(ShadowAlarmManager alarms, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
                if (a.operation != null && "delay_task_action".equals(
                        Shadows.shadowOf(a.operation).getSavedIntent().getAction())) {
                    return a;
                }
            }
            Thread.sleep(20);
        }
        return null;
    }
}
