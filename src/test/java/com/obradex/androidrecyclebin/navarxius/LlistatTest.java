/*
 * Checks Llistat's launch over one device folder through Aplicacio: the preferences that device
 * discovery writes, what each tab shows, the secure-erase answer and the close broadcast.
 * Aplicacio.dispositiu resets static state and mounts the folder, then Aplicacio.obre starts the
 * activity and runs the services it starts until the protection is up.
 */
package com.obradex.androidrecyclebin.navarxius;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.obradex.androidrecyclebin.Aplicacio;
import com.obradex.androidrecyclebin.papelera.Servici1;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LlistatTest {

    @Rule
    public TemporaryFolder carpeta = new TemporaryFolder();

    @Test
    public void startShowsDeviceTabAndAppsTabAndStartsProtection() throws Exception {
        // Canonical, since the stored root is the device's canonical path and the assertions
        // compare against it.
        File dispositiu = carpeta.newFolder("dispositiu").getCanonicalFile();
        Aplicacio.dispositiu(dispositiu);
        ActivityController<Llistat> controller = Aplicacio.obre();

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // Only the primary storage is mounted and no other volume is reported, so discovery finds
        // exactly one device.
        assertEquals("1", settings.getString("Numdispositius", null));
        assertEquals(dispositiu.getPath(), settings.getString("0", null));
        String pantalla = Aplicacio.pantalla(controller.get());
        // The device tab's title is the folder's name, because Llistat takes File.getName of the
        // stored root.
        assertTrue(pantalla, pantalla.startsWith("[dispositiu]\n  " + dispositiu.getPath() + " | 0\n[APK]\n  0\n"));
        // Going back to a tab shows it again.
        assertEquals(pantalla, Aplicacio.pantalla(controller.get()));
        assertTrue(new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), ".frb/apps").isDirectory());
    }

    @Test
    public void secureErasePurchaseIsAnsweredUnpaidAndTancarllistatFinishes() throws Exception {
        Aplicacio.dispositiu(carpeta.newFolder("dispositiu"));
        ActivityController<Llistat> controller = Aplicacio.obre();
        controller.get().comprarsecureerase();
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // The default is true, so this fails if the answer never reached the preference.
        assertFalse(settings.getBoolean("secureerasepurchase", true));
        assertFalse(Llistat.interstitial.isLoaded());

        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("tancarllistat"));
        // The receiver runs only once the main looper delivers the broadcast.
        ShadowLooper.idleMainLooper();
        assertTrue(controller.get().isFinishing());
    }
}
