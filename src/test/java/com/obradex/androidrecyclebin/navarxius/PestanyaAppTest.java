/*
 * Exercises the apps tab over two APK backups: obreLaPestanyaApp launches Llistat on a fresh
 * device, writes both files into .frb/apps after the launch, selects the last tab and returns its
 * list. One test checks one box, presses the delete button and runs the host until the count drops
 * to one; the other taps a row and inspects the activity intent that the tap starts.
 */
package com.obradex.androidrecyclebin.navarxius;

import android.app.ActionBar;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import com.obradex.androidrecyclebin.Aplicacio;
import com.obradex.androidrecyclebin.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The apps tab (the last one, "APK") over two APK backups in "rutaapps", as Recibidor3 leaves them. */
@RunWith(RobolectricTestRunner.class)
public class PestanyaAppTest {

    @Rule
    public TemporaryFolder carpeta = new TemporaryFolder();

    /**
     * Set by obreLaPestanyaApp, which each test calls first; quantitat reads its view.
     */
    Llistat llistat;
    File apps;

    @Test
    public void deletingACheckedBackupLeavesTheOther() throws Exception {
        ListView llista = obreLaPestanyaApp();
        assertEquals("2", quantitat());
        // Found by name, so the test holds whatever order the tab lists the files in.
        int fila = posicio(llista, "com.exemple.dos-1-base.apk");
        // getChildAt takes an index among the drawn children, which matches the position only
        // while the list shows its first row.
        llista.getChildAt(fila).findViewById(R.id.checkboxapp).performClick();
        llistat.findViewById(R.id.botoesborratapps).performClick();

        // The count may change only after further looper and service work, so espera keeps running
        // the host for up to 5 seconds until the text reads 1.
        assertTrue(Aplicacio.espera(() -> "1".equals(quantitat()), 5000));
        assertEquals("com.exemple.u-1-base.apk", String.join(",", apps.list()));
        // Looked up again, since the tab may have replaced the list or its adapter.
        llista = (ListView) llistat.findViewById(android.R.id.list);
        assertEquals(1, llista.getAdapter().getCount());
        assertEquals("com.exemple.u-1-base.apk", llista.getAdapter().getItem(0));
    }

    @Test
    public void aTapAsksTheSystemToInstallThatBackup() throws Exception {
        ListView llista = obreLaPestanyaApp();
        int fila = posicio(llista, "com.exemple.dos-1-base.apk");
        // The row index serves as both position and id.
        llista.performItemClick(llista.getChildAt(fila), fila, fila);

        Intent instala = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, instala.getAction());
        assertEquals(Uri.fromFile(new File(apps, "com.exemple.dos-1-base.apk")), instala.getData());
        assertEquals("application/vnd.android.package-archive", instala.getType());
    }

    ListView obreLaPestanyaApp() throws Exception {
        Aplicacio.dispositiu(carpeta.newFolder("dispositiu").getCanonicalFile());
        Application app = RuntimeEnvironment.getApplication();
        llistat = Aplicacio.obre().get();
        apps = new File(app.getExternalFilesDir(null), ".frb/apps");
        Files.write(new File(apps, "com.exemple.u-1-base.apk").toPath(), "apk u".getBytes());
        Files.write(new File(apps, "com.exemple.dos-1-base.apk").toPath(), "apk dos".getBytes());
        ActionBar bar = llistat.getActionBar();
        bar.selectTab(bar.getTabAt(bar.getTabCount() - 1));
        ShadowLooper.idleMainLooper();
        return (ListView) llistat.findViewById(android.R.id.list);
    }

    String quantitat() {
        return ((TextView) llistat.findViewById(R.id.quantitatelementsapestanyaapp)).getText().toString();
    }

    static int posicio(ListView llista, String nom) {
        for (int i = 0; i < llista.getAdapter().getCount(); i++) {
            if (nom.equals(llista.getAdapter().getItem(i))) return i;
        }
        // Names the missing backup, so a failing run shows which file the list lacked.
        throw new AssertionError(nom);
    }
}
