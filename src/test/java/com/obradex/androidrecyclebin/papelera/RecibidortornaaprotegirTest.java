/*
 * Checks that the TORNAAPROTEGIR broadcast starts Servici1 only while the activity manager does
 * not list Servici1 as running.
 */
package com.obradex.androidrecyclebin.papelera;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.obradex.androidrecyclebin.Aplicacio;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.nio.file.Files;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RecibidortornaaprotegirTest {

    @Test
    public void tornaaprotegirStartsServici1OnlyWhenItIsNotRunning() throws Exception {
        // Each run gets its own fresh temporary directory, passed to Aplicacio.dispositiu before
        // any broadcast.
        Aplicacio.dispositiu(Files.createTempDirectory("dispositiu").toFile());
        Application app = RuntimeEnvironment.getApplication();

        app.sendBroadcast(new Intent(Recibidortornaaprotegir.TORNAAPROTEGIR));
        // The broadcast is delivered on the main looper, so the looper must be idled before the
        // started-service queue is read.
        ShadowLooper.idleMainLooper();
        assertEquals(Servici1.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        ActivityManager.RunningServiceInfo enmarxa = new ActivityManager.RunningServiceInfo();
        enmarxa.service = new ComponentName(app, Servici1.class);
        // From here the shadow activity manager reports a running service whose component is
        // Servici1, which the receiver should treat as already running.
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(Collections.singletonList(enmarxa));
        app.sendBroadcast(new Intent(Recibidortornaaprotegir.TORNAAPROTEGIR));
        ShadowLooper.idleMainLooper();
        // The earlier getNextStartedService call took the first start off the queue, so null here
        // means the second broadcast started nothing.
        assertNull(shadowOf(app).getNextStartedService());
    }
}
