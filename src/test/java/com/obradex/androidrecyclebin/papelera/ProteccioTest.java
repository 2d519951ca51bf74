/*
 * Drives the recycle bin app under Robolectric with a temporary folder registered as the device.
 * Each test writes files, registers the folder through Aplicacio.dispositiu, starts protection by
 * opening the Llistat activity or sending a boot broadcast, and waits until a fill service's
 * static map holds the files open. It then deletes them and waits for "frb-" copies in the bin
 * folder. Finally it checks the bin's database rows, the tab text and that no dialog stays
 * showing. The helpers share only the application's external files folder and the services' static
 * maps.
 */
package com.obradex.androidrecyclebin.papelera;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;

import com.obradex.androidrecyclebin.Aplicacio;
import com.obradex.androidrecyclebin.navarxius.Llistat;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileDescriptor;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test runs against a simulated application, whose external files folder holds the bin that
 * papelera() points to.
 */
@RunWith(RobolectricTestRunner.class)
public class ProteccioTest {

    /**
     * Each test gets its own folder, removed afterwards, which serves as the device root.
     */
    @Rule
    public TemporaryFolder carpeta = new TemporaryFolder();

    /**
     * The host ends no service between tests: the observers are stopped before the device folder
     * goes, else its deletion reaches the next test's app as a burst of broadcasts.
     */
    private static File papelera() {
        // Bin copies are named "frb-" plus the file name only, so copia and esborra find them
        // without the original folder.
        return new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), ".frb");
    }

    private static File escriu(File arxiu, String text) throws Exception {
        // Creates subfolders such as "fotos" or "Grup"; its result is ignored because the folder
        // may already exist.
        arxiu.getParentFile().mkdirs();
        Files.write(arxiu.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return arxiu;
    }

    /** Deletes the files at once and runs the app until their copies are in the bin; tells whether they came. */
    private static boolean esborra(File... arxius) {
        // All files are deleted before any waiting starts, so a group of deletions reaches the app
        // together.
        for (File arxiu : arxius) assertTrue(arxiu.delete());
        // Polls for up to 20000 ms and succeeds only when every file's copy exists.
        return Aplicacio.espera(() -> Arrays.stream(arxius).allMatch(a -> new File(papelera(), "frb-" + a.getName()).exists()), 20000);
    }

    /** The text of the bin's copy of a deleted file. */
    private static String copia(File arxiu) throws Exception {
        return new String(Files.readAllBytes(new File(papelera(), "frb-" + arxiu.getName()).toPath()), StandardCharsets.UTF_8);
    }

    /** Runs the app until the fill service's map (read anew: the service replaces it) holds the files open. */
    private static void obert(Supplier<Map<String, ?>> mapa, File... arxius) {
        // The map is fetched again on each poll; a null map, or one missing any path, counts as
        // not yet open.
        assertTrue("not held open: " + Arrays.toString(arxius), Aplicacio.espera(() -> {
            Map<String, ?> obert = mapa.get();
            for (File arxiu : arxius) {
                // Keys are File.getPath values, so the files must be built from the canonical
                // device folder the app was given.
                if (obert == null || !obert.containsKey(arxiu.getPath())) return false;
            }
            return true;
        }, 30000));
    }

    /** The rows of the bin's database, read the way the tabs read them. */
    private static List<arxiuesborrat> files() {
        arxiusesborratsdatasource dades = new arxiusesborratsdatasource(RuntimeEnvironment.getApplication(), 0,
                papelera().getAbsolutePath() + "/", "ProteccioTest");
        dades.open();
        // A null selection reads every row; "nom ASC" makes the row order stable, so a.txt comes
        // before b.jpg in the tests.
        List<arxiuesborrat> files = dades.obtindretotselsarxiusesborrats(null, "nom ASC");
        dades.close();
        return files;
    }

    /** Puts in grup the scanned files of the group idfill; tells whether there are any. */
    private static boolean grup(String idfill, List<File> grup) {
        arxiusesborratsdatasource dades = new arxiusesborratsdatasource(RuntimeEnvironment.getApplication(), 0,
                papelera().getAbsolutePath() + "/", "ProteccioTest");
        dades.open();
        // Cleared on each call because espera polls this repeatedly, and earlier polls would
        // otherwise leave duplicates.
        grup.clear();
        for (arxiuescanejat escanejat : dades.obtindretotselsarxiusescanejats(null, null)) {
            // Groups are matched by their id as a string, for example "2" for the third group of
            // 500.
            if (escanejat.getIdfill().equals(idfill)) grup.add(new File(escanejat.getRuta()));
        }
        dades.close();
        return !grup.isEmpty();
    }

    private static void comprovafila(arxiuesborrat fila, File original, File dispositiu, String tipus) {
        assertEquals(original.getName(), fila.getNom());
        assertEquals(tipus, fila.getTipus());
        // The stored original path is the parent folder with a trailing slash, for example
        // ".../dispositiu/fotos/" for b.jpg.
        assertEquals(original.getParent() + "/", fila.getRutaoriginal());
        assertEquals(dispositiu.getPath(), fila.getRutadeldispositiu());
        // The deletion date must look like 2026-12-17-08_00_00.
        assertTrue(fila.getDataesborrat(), fila.getDataesborrat().matches("\\d{4}-\\d\\d-\\d\\d-\\d\\d_\\d\\d_\\d\\d"));
    }

    private static void capdialeg() {
        // Every dialog shown so far must be closed; the cast lets a failure report the dialog's
        // message.
        for (Dialog dialeg : ShadowDialog.getShownDialogs()) {
            assertFalse("dialog left showing: " + shadowOf((AlertDialog) dialeg).getMessage(), dialeg.isShowing());
        }
    }

    @Test
    public void deletedFilesLandInBinRowsAndTabAndNoDialogIsLeft() throws Exception {
        // Canonical, so paths built here match those the app compares and stores.
        File dispositiu = carpeta.newFolder("dispositiu").getCanonicalFile();
        byte[] text = "hola, paperera".getBytes(StandardCharsets.UTF_8);
        File a = escriu(new File(dispositiu, "a.txt"), "hola, paperera");
        File b = escriu(new File(dispositiu, "fotos/b.jpg"), "jpeg de prova");
        File c = escriu(new File(dispositiu, "c.zzz"), "desconegut");
        File buit = escriu(new File(dispositiu, "buit.txt"), "");
        Aplicacio.dispositiu(dispositiu);
        ActivityController<Llistat> llistat = Aplicacio.obre();
        // c.zzz is not awaited; the test only requires the other three to be held open.
        obert(() -> Servicifill00.arxiusobertsfill, a, b, buit);

        assertTrue(esborra(a));
        capdialeg();
        assertTrue(esborra(b));
        // c.zzz is deleted without waiting, and no copy of it is expected.
        assertTrue(c.delete());
        // An empty file leaves an empty copy and no row; its dialog is hidden all the same.
        assertTrue(esborra(buit));
        // Runs the app 500 ms longer so that a late copy of c.zzz or a late dialog would show up
        // in the checks below.
        Aplicacio.executa(500);
        capdialeg();
        assertFalse(new File(papelera(), "frb-c.zzz").exists());

        assertArrayEquals(text, Files.readAllBytes(new File(papelera(), "frb-a.txt").toPath()));
        assertEquals("jpeg de prova", copia(b));
        List<arxiuesborrat> files = files();
        // Two rows only: a.txt and b.jpg, since c.zzz has no copy and the empty file has no row.
        assertEquals(2, files.size());
        comprovafila(files.get(0), a, dispositiu, "txt");
        assertEquals(text.length, files.get(0).getTamany());
        comprovafila(files.get(1), b, dispositiu, "jpg");
        String pantalla = Aplicacio.pantalla(llistat.get());
        // The tab starts with the device header, then the device path with its file count of 2.
        assertTrue(pantalla, pantalla.startsWith("[dispositiu]\n  " + dispositiu.getPath() + " | 2\n"));
        assertTrue(pantalla, pantalla.contains("a.txt") && pantalla.contains("b.jpg") && !pantalla.contains("c.zzz"));
    }

    @Test
    public void fileCreatedAfterStartIsCaughtWhenDeleted() throws Exception {
        File dispositiu = carpeta.newFolder("dispositiu").getCanonicalFile();
        Aplicacio.dispositiu(dispositiu);
        ActivityController<Llistat> llistat = Aplicacio.obre();

        File nou = escriu(new File(dispositiu, "nou.pdf"), "%PDF nou");
        // A file made after protection started is held by Servicifillx, not by Servicifill00.
        obert(() -> Servicifillx.arxiusobertsfill, nou);
        assertTrue(esborra(nou));
        capdialeg();
        assertEquals("%PDF nou", copia(nou));
        comprovafila(files().get(0), nou, dispositiu, "pdf");
        // A count of 1 followed by the first entry line.
        assertTrue(Aplicacio.pantalla(llistat.get()).contains(" | 1\n  - "));
    }

    @Test
    public void filesDeletedTogetherEachLandInBin() throws Exception {
        File dispositiu = carpeta.newFolder("dispositiu").getCanonicalFile();
        // Three files exist before the app starts, in a subfolder, and some names contain '@'.
        File[] abans = {escriu(new File(dispositiu, "Grup/b1.txt"), "b1"), escriu(new File(dispositiu, "Grup/b2@2x.doc"), "b2"),
                escriu(new File(dispositiu, "Grup/b3.jpg"), "b3")};
        Aplicacio.dispositiu(dispositiu);
        ActivityController<Llistat> llistat = Aplicacio.obre();
        obert(() -> Servicifill00.arxiusobertsfill, abans);
        File[] despres = {new File(dispositiu, "a1.txt"), new File(dispositiu, "a2@b.txt"), new File(dispositiu, "a3.txt")};
        for (File arxiu : despres) escriu(arxiu, arxiu.getName());
        obert(() -> Servicifillx.arxiusobertsfill, despres);

        assertTrue(esborra(abans));
        assertTrue(esborra(despres));
        // Each earlier file holds the first two letters of its name, for example "b1"; each later
        // one holds its full name.
        for (File arxiu : abans) assertEquals(arxiu.getName().substring(0, 2), copia(arxiu));
        for (File arxiu : despres) assertEquals(arxiu.getName(), copia(arxiu));
        // Rows can lag behind the copies, so the count of 3 + 3 = 6 is polled for up to 5000 ms.
        assertTrue(Aplicacio.espera(() -> files().size() == 6, 5000));
        assertTrue(Aplicacio.pantalla(llistat.get()).startsWith("[dispositiu]\n  " + dispositiu.getPath() + " | 6\n"));
    }

    @Test
    public void twoDeletionsReceivedBeforeTheHandlerRunsAreBothKept() throws Exception {
        File dispositiu = carpeta.newFolder("dispositiu").getCanonicalFile();
        File[] arxius = {escriu(new File(dispositiu, "d1.txt"), "d1"), escriu(new File(dispositiu, "d2.txt"), "d2")};
        Aplicacio.dispositiu(dispositiu);
        Aplicacio.obre();
        obert(() -> Servicifill00.arxiusobertsfill, arxius);

        // Both broadcasts go out before the app runs, so the second arrives before the first is
        // handled, and each must still yield a row.
        for (File arxiu : arxius) {
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent("detectatarxiuesborrat")
                    .putExtra("datosesborrat", "DELETE|" + dispositiu + "#0#" + arxiu + "@2026-12-17-08_00_00"));
        }
        // Both rows appear and each copy keeps its text, "d1" and "d2".
        assertTrue(Aplicacio.espera(() -> files().size() == 2, 20000));
        for (File arxiu : arxius) assertEquals(arxiu.getName().substring(0, 2), copia(arxiu));
    }

    @Test
    public void aStoppedFillServiceLetsItsFilesGo() throws Exception {
        File dispositiu = carpeta.newFolder("dispositiu").getCanonicalFile();
        File a = escriu(new File(dispositiu, "a.txt"), "a");
        Aplicacio.dispositiu(dispositiu);
        Aplicacio.obre();
        obert(() -> Servicifill00.arxiusobertsfill, a);
        // The descriptor of the input stream the service holds open for a.
        FileDescriptor fd = Servicifill00.arxiusobertsfill.get(a.getPath()).getfis().getFD();

        Application app = RuntimeEnvironment.getApplication();
        app.stopService(new Intent(app, Servicifill00.class));
        Aplicacio.executa(300);
        // After stopService and 300 ms of running, the held stream must have been closed.
        assertFalse(fd.valid());
    }

    @Test
    public void afterBootTheDevicesAreFoundAgainAndADeletionIsCaught() throws Exception {
        File dispositiu = carpeta.newFolder("dispositiu").getCanonicalFile();
        File a = escriu(new File(dispositiu, "a.txt"), "abans del reinici");
        Aplicacio.dispositiu(dispositiu);
        Application app = RuntimeEnvironment.getApplication();

        // The boot receiver is called directly and no activity is opened, yet it must start the
        // protection that holds a open.
        new Recibidor1().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        obert(() -> Servicifill00.arxiusobertsfill, a);

        assertTrue(esborra(a));
        comprovafila(files().get(0), a, dispositiu, "txt");
    }

    @Test
    public void filesPastTheLastFullGroupOf500AreProtected() throws Exception {
        File dispositiu = carpeta.newFolder("dispositiu").getCanonicalFile();
        // 1001 files: groups 0 and 1 take 500 each, leaving 1001 - 1000 = 1 file for group 2.
        for (int i = 0; i < 1001; i++) {
            escriu(new File(dispositiu, "f" + i + ".txt"), "arxiu " + i);
        }
        Aplicacio.dispositiu(dispositiu);
        Aplicacio.obre();

        // The scan puts the files in groups of 500 (idfill 0, 1, 2) in File.listFiles order: the
        // last one is alone in the third group, which the third fill service holds open.
        final List<File> tercer = new ArrayList<File>();
        // Polls the scanned table until group "2" exists; tercer is filled in place by grup.
        assertTrue(Aplicacio.espera(() -> grup("2", tercer), 30000));
        assertEquals(1, tercer.size());
        File darrer = tercer.get(0);
        // The third group is held by Servicifill02.
        obert(() -> Servicifill02.arxiusobertsfill, darrer);
        assertTrue(darrer.getName(), esborra(darrer));
        // The single row is the one for the file from the third group.
        assertEquals(darrer.getName(), files().get(0).getNom());
        capdialeg();
    }
}
