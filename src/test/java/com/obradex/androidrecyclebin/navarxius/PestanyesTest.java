/*
 * Runs tab 0 and tab 1 of Llistat through the Pestanyes harness, once per tab, with a new harness
 * and files made in each test. Each test makes files with fitxer (true for this tab's device),
 * passes them to obre and then acts on the tab. The tests check the shown names, the bin's table
 * through files with a SQL condition, the bin copies through paperera and the alerts answered
 * through respon. Worker-thread results are awaited with Pestanyes.espera; covered are marking,
 * select-all, restore, delete, empty, search, sorting, the details dialog, thumbnails and secure
 * erase.
 */
package com.obradex.androidrecyclebin.navarxius;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.obradex.androidrecyclebin.Aplicacio;
import com.obradex.androidrecyclebin.R;
import com.obradex.androidrecyclebin.papelera.Servici1;
import com.obradex.androidrecyclebin.papelera.arxiuesborrat;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Tabs 0 (Pestanyacero) and 1 (Pestanyaun, the second device), each run from Llistat on rows that the protection services made. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class PestanyesTest {

    /**
     * Each test runs once for tab 0 and once for tab 1.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "tab {0}")
    public static List<Object[]> pestanyes() {
        return Arrays.asList(new Object[] {0}, new Object[] {1});
    }

    private final int pestanya;

    public PestanyesTest(int pestanya) {
        this.pestanya = pestanya;
    }

    /**
     * A new folder per test keeps each run's devices and files apart.
     */
    @Rule
    public TemporaryFolder carpeta = new TemporaryFolder();

    /**
     * Sorting the names makes the comparisons independent of the table's row order.
     */
    static List<String> noms(List<arxiuesborrat> files) {
        return files.stream().map(arxiuesborrat::getNom).sorted().collect(Collectors.toList());
    }

    @Test
    public void listsItsDeviceAndRowCheckboxMarksTheRowShown() throws Exception {
        Pestanyes p = new Pestanyes(carpeta, pestanya);
        // x is made with false, so it is missing from this tab's names and count, which list only
        // a and b.
        File x = p.fitxer(false, "x.pdf", "pdf");
        File a = p.fitxer(true, "a.txt", "hola");
        File b = p.fitxer(true, "sub/b.pdf", "pdfpdfpdf");
        p.obre(x, a, b);
        assertEquals(Arrays.asList("a.txt", "b.pdf"), p.noms());
        assertEquals("2", p.text("quantitatelementsapestanya"));
        assertEquals(p.dispositius[pestanya].getPath(), p.text("pestanya" + p.sufix + "ruta"));

        // An older numbered bin copy of another a.txt, renamed by the adapter, never overwrites a.txt's.
        Files.write(new File(p.frb, "frb1-a.txt").toPath(), "altre".getBytes());
        // Marking a.txt leaves its bin copy holding "hola", so the decoy frb1-a.txt did not
        // replace it.
        p.marca(0);
        assertEquals("hola", new String(Files.readAllBytes(p.paperera(a).toPath())));
        assertEquals(Arrays.asList("a.txt"), noms(p.files("selected = 1")));
        // Drawn again after the change, the rows are still this device's, and the second box
        // marks the second row shown.
        assertEquals(Arrays.asList("a.txt", "b.pdf"), p.noms());
        // The first row's box is drawn checked once the list is rebuilt.
        assertTrue(((CheckBox) p.fila(0).findViewById(p.id("bcheck" + p.sufix))).isChecked());
        // Boxes toggle independently: marking row 1 adds b.pdf, and marking row 0 again drops only
        // a.txt.
        p.marca(1);
        assertEquals(Arrays.asList("a.txt", "b.pdf"), noms(p.files("selected = 1")));
        p.marca(0);
        assertEquals(Arrays.asList("b.pdf"), noms(p.files("selected = 1")));
    }

    @Test
    public void selectAllChecksEveryRowAndASecondPressUnchecksThem() throws Exception {
        Pestanyes p = new Pestanyes(carpeta, pestanya);
        File a = p.fitxer(true, "a.txt", "hola");
        File b = p.fitxer(true, "b.pdf", "pdf");
        p.obre(a, b);
        CheckBox tots = (CheckBox) p.vista("checkall");
        p.clica("checkall");
        // Select-all runs on a worker; the wait needs both table rows selected, the header box
        // checked and a drawn row box checked.
        Pestanyes.espera(() -> p.files("selected = 1").size() == 2 && tots.isChecked()
                && ((CheckBox) p.fila(1).findViewById(p.id("bcheck" + p.sufix))).isChecked());
        // The second press writes selected = 0 on both rows and unchecks the boxes.
        p.clica("checkall");
        Pestanyes.espera(() -> p.files("selected = 0").size() == 2 && !tots.isChecked()
                && !((CheckBox) p.fila(1).findViewById(p.id("bcheck" + p.sufix))).isChecked());
    }

    @Test
    public void restoreSelectedPutsTheFileBackAndNothingSelectedIsTold() throws Exception {
        Pestanyes p = new Pestanyes(carpeta, pestanya);
        File a = p.fitxer(true, "a.txt", "hola");
        File b = p.fitxer(true, "sub/b.pdf", "pdfpdfpdf");
        p.obre(a, b);
        // Before anything is marked, the button only asks to select something; respon(false)
        // dismisses that alert.
        p.clica("BotoRestaura");
        assertEquals(p.string(R.string.selecciona_element), p.alerta());
        p.respon(false);

        // Row 1 is b.pdf, whose original folder is sub.
        p.marca(1);
        p.clica("BotoRestaura");
        assertEquals(p.string(R.string.confirmaciorestaurar), p.alerta());
        p.respon(true);
        // The wait needs both the file back on disk and the list reduced to a.txt.
        Pestanyes.espera(() -> b.exists() && p.noms().equals(Arrays.asList("a.txt")));
        assertEquals("pdfpdfpdf", new String(Files.readAllBytes(b.toPath())));
        assertFalse(p.paperera(b).exists());
        // Only b.pdf's row and copy go; a.txt stays in the bin and is not restored.
        assertEquals(Arrays.asList("a.txt"), noms(p.files("1 = 1")));
        assertEquals("1", p.text("quantitatelementsapestanya"));
        assertFalse(a.exists());
    }

    @Test
    public void deleteSelectedDropsRowAndBinCopyAndNothingSelectedIsTold() throws Exception {
        Pestanyes p = new Pestanyes(carpeta, pestanya);
        File a = p.fitxer(true, "a.txt", "hola");
        File b = p.fitxer(true, "b.pdf", "pdf");
        p.obre(a, b);
        p.clica("BotoEsborrar");
        assertEquals(p.string(R.string.selecciona_element), p.alerta());
        p.respon(false);

        // Row 0 is a.txt; deleting removes its row and copy, without restoring the file, and b.pdf
        // keeps both.
        p.marca(0);
        p.clica("BotoEsborrar");
        assertEquals(p.string(R.string.confirmacioesborrar), p.alerta());
        p.respon(true);
        Pestanyes.espera(() -> p.noms().equals(Arrays.asList("b.pdf")));
        assertFalse(p.paperera(a).exists());
        assertFalse(a.exists());
        assertEquals(Arrays.asList("b.pdf"), noms(p.files("1 = 1")));
        assertTrue(p.paperera(b).exists());
    }

    @Test
    public void emptyTheBinDropsEveryRowAndFileThenSaysItIsEmpty() throws Exception {
        Pestanyes p = new Pestanyes(carpeta, pestanya);
        File x = p.fitxer(false, "x.pdf", "pdf");
        File a = p.fitxer(true, "a.txt", "hola");
        p.obre(x, a);
        // Read from the application's default preferences, where the emptying thread records that
        // it is running.
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        p.clica("BotoBuidar");
        assertEquals(p.string(R.string.segurbuidar), p.alerta());
        p.respon(true);
        // The emptying thread clears this preference when it ends.
        Pestanyes.espera(() -> !settings.getBoolean("estembuidantlapapelerasansera", true) && p.files(null).isEmpty() && !p.paperera(a).exists() && !p.paperera(x).exists()
                && p.llista().getAdapter().getCount() == 0 && p.text("quantitatelementsapestanya").equals("0"));

        // With the bin empty, the button shows nohihares instead of asking to confirm.
        p.clica("BotoBuidar");
        assertEquals(p.string(R.string.nohihares), p.alerta());
    }

    @Test
    public void emptyingBeforeServici1HasItsDataSourcesStillEndsOverBothDevices() throws Exception {
        Pestanyes p = new Pestanyes(carpeta, pestanya);
        File a = p.fitxer(true, "a.txt", "hola");
        p.obre(a);
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // Emptying must still finish although Servici1 has no data sources yet; afterwards it
        // holds two.
        Servici1.datasources = null;
        p.clica("BotoBuidar");
        p.respon(true);
        Pestanyes.espera(() -> !settings.getBoolean("estembuidantlapapelerasansera", true) && p.files(null).isEmpty() && !p.paperera(a).exists());
        assertEquals(2, Servici1.datasources.size());
    }

    @Test
    public void searchFiltersByNameFolderOrDateAndLeavesOnEmptyTextOrSecondPress() throws Exception {
        Pestanyes p = new Pestanyes(carpeta, pestanya);
        File x = p.fitxer(false, "x.pdf", "pdf");
        File a = p.fitxer(true, "a.txt", "hola");
        File b = p.fitxer(true, "sub/b.pdf", "pdf");
        p.obre(x, a, b);
        // The deletion date of the table's first row, used below as search text.
        String data = p.files("1 = 1").get(0).getDataesborrat();

        // "pdf" matches the name b.pdf; x.pdf also matches but belongs to the other device.
        cerca(p, "pdf");
        assertEquals(Arrays.asList("b.pdf"), p.noms());
        assertEquals("1", p.text("quantitatelementsapestanya"));
        // A second press while filtered clears the filter with the eliminatfiltre toast.
        p.clica("BotoRecerca");
        assertEquals(p.string(R.string.eliminatfiltre), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("a.txt", "b.pdf"), p.noms());

        // Matches the folder part of b.pdf's original path.
        cerca(p, "/sub/");
        assertEquals(Arrays.asList("b.pdf"), p.noms());
        p.clica("BotoRecerca");

        // No match gives an empty list.
        cerca(p, "zzz");
        assertEquals(Arrays.asList(), p.noms());
        p.clica("BotoRecerca");

        // The first ten characters of the date match both rows deleted in this test.
        cerca(p, data.substring(0, 10));
        assertEquals(Arrays.asList("a.txt", "b.pdf"), p.noms());
        p.clica("BotoRecerca");

        // Empty text leaves search mode, so the next press opens the dialog again rather than
        // clearing.
        cerca(p, "");
        assertEquals(Arrays.asList("a.txt", "b.pdf"), p.noms());
        // Search mode is left: the next press asks for a text again.
        cerca(p, "a.t");
        assertEquals(Arrays.asList("a.txt"), p.noms());
        // A row checkbox keeps the rows that the search shows.
        p.marca(0);
        assertEquals(Arrays.asList("a.txt"), p.noms());
        assertEquals(Arrays.asList("a.txt"), noms(p.files("selected = 1")));
    }

    /**
     * Unlike the tabs 2 and 3 helper, this one does not wait for a new adapter; it calls
     * Aplicacio.executa(50) after the press before checking that the dialog closed.
     */
    static void cerca(Pestanyes p, String text) {
        p.clica("BotoRecerca");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.caixetadefiltrat)).setText(text);
        dialog.findViewById(R.id.BotoFiltrarARecerca).performClick();
        Aplicacio.executa(50);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void sortByNameSizeAndTypeAscendingThenDescendingWithArrow() throws Exception {
        Pestanyes p = new Pestanyes(carpeta, pestanya);
        // Sizes are b 9, c 3 and a 6 bytes, and the unsorted list keeps the order b, c, a in which
        // the files were passed to obre.
        File b = p.fitxer(true, "b.pdf", "123456789");
        File c = p.fitxer(true, "c.doc", "123");
        File a = p.fitxer(true, "a.txt", "123456");
        p.obre(b, c, a);
        assertEquals(Arrays.asList("b.pdf", "c.doc", "a.txt"), p.noms());
        ordena(p, "BotoNom", "nomorden", R.drawable.aumentant, "a.txt", "b.pdf", "c.doc");
        ordena(p, "BotoNom", "nomorden", R.drawable.disminuint, "c.doc", "b.pdf", "a.txt");
        // Size ascending gives c (3), a (6), b (9).
        ordena(p, "BotoTamany", "tamanyorden", R.drawable.aumentant, "c.doc", "a.txt", "b.pdf");
        ordena(p, "BotoTamany", "tamanyorden", R.drawable.disminuint, "b.pdf", "a.txt", "c.doc");
        // Type ascending sorts by extension: doc, pdf, txt.
        ordena(p, "BotoTipus", "tipusorden", R.drawable.aumentant, "c.doc", "b.pdf", "a.txt");
        ordena(p, "BotoTipus", "tipusorden", R.drawable.disminuint, "a.txt", "b.pdf", "c.doc");
        // A row checkbox keeps the order shown.
        p.marca(2);
        assertEquals(Arrays.asList("a.txt", "b.pdf", "c.doc"), p.noms());
        assertEquals(Arrays.asList("c.doc"), noms(p.files("selected = 1")));
    }

    /**
     * Presses a sort button, then checks the order shown and the arrow drawable of that column.
     */
    static void ordena(Pestanyes p, String boto, String fletxa, int recurs, String... noms) {
        p.clica(boto);
        assertEquals(Arrays.asList(noms), p.noms());
        assertEquals(recurs, Pestanyes.recurs((ImageView) p.vista(fletxa)));
    }

    @Test
    public void detailsDialogShowsPreviewOrIconPositionAndSteps() throws Exception {
        Pestanyes p = new Pestanyes(carpeta, pestanya);
        File a = p.fitxer(true, "a.png", Pestanyes.png());
        File b = p.fitxer(true, "b.txt", "hola");
        File c = p.fitxer(true, "c.pdf", "pdf");
        p.obre(a, b, c);
        // In the list, the image gets a thumbnail and the others their type icon.
        Pestanyes.espera(() -> Pestanyes.recurs((ImageView) p.fila(0).findViewById(p.id("iconlist" + p.sufix))) == -1);
        assertEquals(R.drawable.tipustxt, Pestanyes.recurs((ImageView) p.fila(1).findViewById(p.id("iconlist" + p.sufix))));

        // Row 1 is b.txt: one-based position, folder path with a trailing slash, and "4 bytes"
        // from "hola".
        Dialog detalls = p.detalls(1);
        ImageView preview = (ImageView) detalls.findViewById(R.id.previewaldialog);
        assertEquals("File 2 of 3", Pestanyes.text(detalls, R.id.posicioitotaladetalls));
        assertEquals("b.txt", Pestanyes.text(detalls, R.id.nomaldialog));
        assertEquals(p.dispositius[pestanya].getPath() + "/", Pestanyes.text(detalls, R.id.rutaoriginalaldialog));
        assertEquals("4 bytes", Pestanyes.text(detalls, R.id.tamanyaldialog));
        assertEquals(R.drawable.tipustxt512, Pestanyes.recurs(preview));

        detalls.findViewById(R.id.iconcapalaesquerra).performClick();
        assertEquals("File 1 of 3", Pestanyes.text(detalls, R.id.posicioitotaladetalls));
        assertEquals("a.png", Pestanyes.text(detalls, R.id.nomaldialog));
        // The png's preview is a bitmap made from its bin copy, not a type icon.
        assertEquals(p.paperera(a).getPath(), Pestanyes.bitmap(preview));
        // Two steps right from row 0 reach the last row, c.pdf.
        detalls.findViewById(R.id.iconcapaladreta).performClick();
        detalls.findViewById(R.id.iconcapaladreta).performClick();
        assertEquals("File 3 of 3", Pestanyes.text(detalls, R.id.posicioitotaladetalls));
        assertEquals("c.pdf", Pestanyes.text(detalls, R.id.nomaldialog));
        assertEquals(R.drawable.tipuspdf512, Pestanyes.recurs(preview));

        detalls.findViewById(R.id.detallsforadaci).performClick();
        assertFalse(detalls.isShowing());
    }

    @Test
    public void aPictureTooNarrowToScaleGetsNoThumbnailOfTheOneBefore() throws Exception {
        Pestanyes p = new Pestanyes(carpeta, pestanya);
        File a = p.fitxer(true, "a.png", Pestanyes.png());
        // 64 pixels high, it would be less than a pixel wide.
        File b = p.fitxer(true, "b.png", Pestanyes.png(8, 1024));
        p.obre(a, b);
        // Once b's copy is in the thumbnail cache, its row shows the tipusnpi icon rather than a's
        // thumbnail.
        Pestanyes.espera(() -> ThumbnailCreator.mCacheMap.containsKey(p.paperera(b).getPath()));
        assertEquals(R.drawable.tipusnpi, Pestanyes.recurs((ImageView) p.fila(1).findViewById(p.id("iconlist" + p.sufix))));
    }

    @Test
    public void restoreAndDeleteFromTheDetailsDialog() throws Exception {
        Pestanyes p = new Pestanyes(carpeta, pestanya);
        File a = p.fitxer(true, "a.png", Pestanyes.png());
        File b = p.fitxer(true, "b.txt", "hola");
        File c = p.fitxer(true, "c.pdf", "pdf");
        p.obre(a, b, c);
        Dialog detalls = p.detalls(1);
        ImageView preview = (ImageView) detalls.findViewById(R.id.previewaldialog);
        detalls.findViewById(R.id.BotoRestaurardetalls).performClick();
        assertEquals(p.string(R.string.confirmaciorestaurardetalls), p.alerta());
        p.respon(true);
        // Restoring b.txt at row 1 leaves a.png and c.pdf; the dialog steps back to a.png with its
        // bitmap preview.
        Pestanyes.espera(() -> b.exists() && !p.paperera(b).exists() && p.noms().equals(Arrays.asList("a.png", "c.pdf")));
        assertEquals("hola", new String(Files.readAllBytes(b.toPath())));
        // The dialog steps back to the previous row, with its preview.
        assertEquals("a.png", Pestanyes.text(detalls, R.id.nomaldialog));
        assertEquals(p.paperera(a).getPath(), Pestanyes.bitmap(preview));
        detalls.findViewById(R.id.detallsforadaci).performClick();

        // Reopened at row 1, now c.pdf; after the delete the dialog stays open on a.png.
        detalls = p.detalls(1);
        detalls.findViewById(R.id.BotoEsborrardetalls).performClick();
        assertEquals(p.string(R.string.confirmacioesborrardetalls), p.alerta());
        p.respon(true);
        Pestanyes.espera(() -> p.noms().equals(Arrays.asList("a.png")));
        Pestanyes.espera(() -> !p.paperera(c).exists());
        assertFalse(c.exists());
        assertEquals("a.png", Pestanyes.text(detalls, R.id.nomaldialog));
        assertTrue(detalls.isShowing());

        // At the first row the dialog closes after the delete.
        detalls.findViewById(R.id.BotoEsborrardetalls).performClick();
        p.respon(true);
        Pestanyes.espera(() -> p.noms().isEmpty() && !p.paperera(a).exists());
        assertFalse(detalls.isShowing());
    }

    @Test
    public void restoreFromDetailsRemakesTheOriginalFolderWhenItIsGone() throws Exception {
        Pestanyes p = new Pestanyes(carpeta, pestanya);
        File b = p.fitxer(true, "sub/b.txt", "hola");
        p.obre(b);
        // Deleting the emptied sub folder makes the restore remake it.
        assertTrue(b.getParentFile().delete());
        p.detalls(0).findViewById(R.id.BotoRestaurardetalls).performClick();
        p.respon(true);
        Pestanyes.espera(() -> b.exists() && !p.paperera(b).exists() && p.noms().isEmpty());
        assertEquals("hola", new String(Files.readAllBytes(b.toPath())));
    }

    @Test
    public void secureEraseAsksForThePurchaseUnlessPaidThenShredsTheFile() throws Exception {
        Pestanyes p = new Pestanyes(carpeta, pestanya);
        File a = p.fitxer(true, "a.txt", "hola");
        File b = p.fitxer(true, "b.txt", "adeu");
        p.obre(a, b);
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        p.marca(0);
        // Unpaid, the press asks for the purchase; the answer is stored false and the button's top
        // drawable becomes the cart icon.
        p.clica("Botodestruir");
        // The store answered unpaid: the purchase is kept false and nothing is erased.
        assertTrue(settings.contains("secureerasepurchase"));
        assertFalse(settings.getBoolean("secureerasepurchase", true));
        assertEquals(R.drawable.destruir_selectorcarrito,
                shadowOf(((Button) p.vista("Botodestruir")).getCompoundDrawables()[1]).getCreatedFromResId());
        assertTrue(p.paperera(a).exists());
        // Both rows and the marked copy remain.
        assertEquals(2, p.files("1 = 1").size());

        settings.edit().putBoolean("secureerasepurchase", true).commit();
        // The erase program lives in the app's files directory and must be executable.
        File programa = new File(RuntimeEnvironment.getApplication().getFilesDir(), "app_/.service");
        assertTrue(programa.canExecute());
        // Writable by the app alone.
        assertFalse(Files.getPosixFilePermissions(programa.toPath()).contains(PosixFilePermission.OTHERS_WRITE));
        // With the purchase true, the same press asks to confirm the secure erase.
        p.clica("Botodestruir");
        assertEquals(p.string(R.string.confirmacioesborrarsegur), p.alerta());
        p.respon(true);
        Pestanyes.espera(() -> !p.paperera(a).exists() && p.noms().equals(Arrays.asList("b.txt")));
        assertEquals(Arrays.asList("b.txt"), noms(p.files("1 = 1")));
        assertTrue(p.paperera(b).exists());
        // The erased file is neither in the bin nor back on the device.
        assertFalse(a.exists());

        // Without its erase program nothing is erased, so the row stays with its bin copy.
        assertTrue(programa.delete());
        p.marca(0);
        p.clica("Botodestruir");
        p.respon(true);
        // Waiting for esborratsegur to turn true and then false lets the erase run start and end
        // before the rows are checked.
        Pestanyes.espera(() -> settings.getBoolean("esborratsegur", false));
        Pestanyes.espera(() -> !settings.getBoolean("esborratsegur", true));
        assertEquals(Arrays.asList("b.txt"), noms(p.files("1 = 1")));
        assertTrue(p.paperera(b).exists());
    }
}
