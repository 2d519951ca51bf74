/*
 * Drives the WidgetProvider home-screen widget under Robolectric, reading the id of the widget's
 * current root view to tell the empty layout (widget_root) from the full one (widget_root2). The
 * layout is full only with a file in .frb under the app's external files directory and counted
 * devices, and it is re-checked on each update. A tap on the widget goes through toca, which opens
 * DialogWidgetActivity. Its dialog offers to empty the bin, or says there is nothing in it.
 * Protection and emptying run asynchronously, so the checks poll with Aplicacio.espera or spin the
 * main looper under time limits.
 */
package com.obradex.androidrecyclebin.papeleraw;

import android.app.AlertDialog;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.obradex.androidrecyclebin.Aplicacio;
import com.obradex.androidrecyclebin.R;
import com.obradex.androidrecyclebin.navarxius.Llistat;
import com.obradex.androidrecyclebin.papelera.Enllasalabasededades;
import com.obradex.androidrecyclebin.papelera.Servici1;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    /**
     * Every test creates its device folders here, and JUnit deletes them afterwards.
     */
    @Rule
    public TemporaryFolder carpeta = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Creates the test widgets and returns each widget's current root view.
     */
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));

    /** The bin filled by protection turns the widget full; "no" keeps it all, "yes" empties every device's bin. */
    @Test
    public void widgetFollowsTheBinAndItsTapEmptiesItOnYesOnly() throws Exception {
        // Canonical paths make the device paths match the text that the list screen shows further
        // down.
        File d0 = carpeta.newFolder("primer").getCanonicalFile();
        File d1 = carpeta.newFolder("segon").getCanonicalFile();
        Files.write(new File(d0, "a.txt").toPath(), "hola".getBytes());
        Files.write(new File(d1, "b.pdf").toPath(), "pdf".getBytes());
        // c.txt is kept until after the emptying, to show that protection still copies new
        // deletions.
        Files.write(new File(d0, "c.txt").toPath(), "adeu".getBytes());
        Aplicacio.dispositius(d0, d1);
        int id = widgets.createWidget(WidgetProvider.class, R.xml.widget_initial_layout);
        assertEquals(R.id.widget_root, widgets.getViewFor(id).getId());
        ActivityController<Llistat> llistat = Aplicacio.obre();
        File frb = new File(app.getExternalFilesDir(null), ".frb");
        // Files.write does not create parents, so opening the list must already have made
        // .frb/apps. A file under apps alone does not turn the widget full, as the next assertion
        // shows.
        Files.write(new File(frb, "apps/app.apk").toPath(), "apk".getBytes());
        assertEquals(R.id.widget_root, widgets.getViewFor(id).getId());

        new File(d0, "a.txt").delete();
        // A deleted file on a device reappears in .frb as frb-<name>. The wait polls for up to
        // 20000 ms.
        assertTrue(Aplicacio.espera(() -> new File(frb, "frb-a.txt").exists(), 20000));
        new File(d1, "b.pdf").delete();
        assertTrue(Aplicacio.espera(() -> new File(frb, "frb-b.pdf").exists(), 20000));
        assertTrue(Aplicacio.espera(() -> widgets.getViewFor(id).getId() == R.id.widget_root2, 5000));

        // "no": bin, rows and widget stay
        toca(id);
        assertEquals(app.getString(R.string.segurbuidar), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // A pause in which an emptying started by mistake would have had time to act before the
        // checks.
        Aplicacio.executa(1500);
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertTrue(new File(frb, "frb-a.txt").exists() && new File(frb, "frb-b.pdf").exists());
        assertEquals(R.id.widget_root2, widgets.getViewFor(id).getId());
        // The list's quantitatelementsapestanyacero count is still 1 after "no".
        assertEquals("1", ((TextView) llistat.get().findViewById(R.id.quantitatelementsapestanyacero)).getText().toString());

        // "yes": files and rows of every device go, backups stay, the widget turns empty
        toca(id);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The widget going back to widget_root marks the end of the emptying.
        assertTrue(Aplicacio.espera(() -> widgets.getViewFor(id).getId() == R.id.widget_root, 20000));
        Aplicacio.executa(1000);
        // Only .databases and apps remain: every frb- file is gone and the backups are kept.
        // File.list order is unspecified, hence the sort.
        assertArrayEquals(new String[] {".databases", "apps"}, ordenat(frb.list()));
        assertTrue(new File(frb, "apps/app.apk").exists());
        String pantalla = Aplicacio.pantalla(llistat.get());
        assertTrue(pantalla, pantalla.contains(d0.getPath() + " | 0\n") && pantalla.contains(d1.getPath() + " | 0\n"));
        // The default is true, so a missing key fails as well as a flag left set.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("estembuidantlapapelerasansera", true));

        // protection goes on
        new File(d0, "c.txt").delete();
        assertTrue(Aplicacio.espera(() -> new File(frb, "frb-c.txt").exists(), 20000));
        assertTrue(Aplicacio.espera(() -> widgets.getViewFor(id).getId() == R.id.widget_root2, 5000));
    }

    /** With nothing in the bin the tap says so and closes on tancar, also before the app has made its bin. */
    @Test
    public void tapOnEmptyBinSaysThereIsNothing() throws Exception {
        Aplicacio.dispositiu(carpeta.newFolder("dispositiu").getCanonicalFile());
        int id = widgets.createWidget(WidgetProvider.class, R.xml.widget_initial_layout);
        File frb = new File(app.getExternalFilesDir(null), ".frb");
        // first before Servici1 has made the bin, then with the bin holding only its folders
        for (int vegada = 0; vegada < 2; vegada++) {
            DialogWidgetActivity dialeg = toca(id);
            AlertDialog avis = ShadowAlertDialog.getLatestAlertDialog();
            // The failure message tells which pass failed, by whether the bin already exists.
            assertNotNull("no dialog, bin made: " + frb.isDirectory(), avis);
            assertEquals(app.getString(R.string.nohihares), shadowOf(avis).getMessage().toString());
            assertEquals(app.getString(R.string.tancar), avis.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
            avis.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            ShadowLooper.idleMainLooper();
            // The tancar button finishes the dialog activity.
            assertTrue(dialeg.isFinishing());
            // the dialog started protection, which makes the bin with its folders
            Aplicacio.executa(3000);
            assertTrue(new File(frb, "apps").isDirectory());
            // Without the reset, getLatestAlertDialog on the next pass could return this pass's
            // closed dialog.
            ShadowAlertDialog.reset();
        }
    }

    /**
     * "yes" before Servici1 has come up (here nothing creates the service the dialog asks for):
     * the dialog opens each device's data source itself, and still ends its emptying.
     */
    @Test
    public void yesEmptiesEveryDeviceBeforeServici1IsUp() throws Exception {
        Aplicacio.dispositius(carpeta.newFolder("primer").getCanonicalFile(), carpeta.newFolder("segon").getCanonicalFile());
        File frb = new File(app.getExternalFilesDir(null), ".frb");
        new File(frb, "apps").mkdirs();
        Files.write(new File(frb, "apps/app.apk").toPath(), "apk".getBytes());
        Files.write(new File(frb, "frb-x.txt").toPath(), "x".getBytes());
        // Constructing Enllasalabasededades is the same step the layout test needs before devices
        // count, so the widget reads full.
        new Enllasalabasededades(app);
        int id = widgets.createWidget(WidgetProvider.class, R.xml.widget_initial_layout);
        assertEquals(R.id.widget_root2, widgets.getViewFor(id).getId());

        DialogWidgetActivity dialeg = toca(id);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        long fi = System.currentTimeMillis() + 15000;
        // The activity finishes only when the emptying ends. Idling the main looper repeatedly
        // lets posted work run, for at most 15000 ms.
        while (!dialeg.isFinishing() && System.currentTimeMillis() < fi) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertTrue("the emptying did not end", dialeg.isFinishing());
        assertArrayEquals(new String[] {".databases", "apps"}, ordenat(frb.list()));
        assertTrue(new File(frb, "apps/app.apk").exists());
        assertEquals(R.id.widget_root, widgets.getViewFor(id).getId());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("estembuidantlapapelerasansera", true));
    }

    /** The layout: full only with a file in .frb and counted devices; refreshed on DATE_CHANGED, the system's update and Servici1's BASEDADES_CAMBIAT. */
    @Test
    public void layoutFollowsFilesAndCountedDevicesOnEachUpdate() throws Exception {
        Aplicacio.dispositiu(carpeta.newFolder("dispositiu").getCanonicalFile());
        int id = widgets.createWidget(WidgetProvider.class, R.xml.widget_initial_layout);
        File frb = new File(app.getExternalFilesDir(null), ".frb");
        new File(frb, "apps").mkdirs();
        File arxiu = new File(frb, "frb-x.txt");
        Files.write(arxiu.toPath(), "x".getBytes());

        app.sendBroadcast(new Intent(Intent.ACTION_DATE_CHANGED));
        ShadowLooper.idleMainLooper();
        // A file in .frb is not enough: with no counted devices the DATE_CHANGED refresh keeps the
        // empty layout.
        assertEquals("no counted devices", R.id.widget_root, widgets.getViewFor(id).getId());

        new Enllasalabasededades(app);
        app.sendBroadcast(new Intent(Intent.ACTION_DATE_CHANGED));
        ShadowLooper.idleMainLooper();
        assertEquals(R.id.widget_root2, widgets.getViewFor(id).getId());

        arxiu.delete();
        // An explicit update for just this widget id, of the kind the system sends.
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .setComponent(new ComponentName(app, WidgetProvider.class))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {id}));
        ShadowLooper.idleMainLooper();
        // With only the apps folder left in .frb, the update picks the empty layout.
        assertEquals("only folders in .frb", R.id.widget_root, widgets.getViewFor(id).getId());

        Files.write(arxiu.toPath(), "x".getBytes());
        // Servici1's update broadcast alone must refresh the layout back to full.
        Servici1.sendupdateintent(app);
        ShadowLooper.idleMainLooper();
        assertEquals(R.id.widget_root2, widgets.getViewFor(id).getId());
    }

    /**
     * Taps the widget and checks that the tap's intent targets DialogWidgetActivity. It then
     * builds that activity from the same intent. setup() runs it up to resumed, so its dialog is
     * already showing on return.
     */
    private DialogWidgetActivity toca(int id) {
        widgets.getViewFor(id).performClick();
        Intent obre = shadowOf(app).getNextStartedActivity();
        assertNotNull("the tap starts nothing", obre);
        assertEquals(DialogWidgetActivity.class.getName(), obre.getComponent().getClassName());
        return Robolectric.buildActivity(DialogWidgetActivity.class, obre).setup().get();
    }

    /**
     * Sorts the array in place and returns the same array, so assertArrayEquals can compare it
     * against a fixed order.
     */
    private static String[] ordenat(String[] noms) {
        Arrays.sort(noms);
        return noms;
    }
}
