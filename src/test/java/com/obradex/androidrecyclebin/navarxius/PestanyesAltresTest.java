/*
 * Runs device tabs 2 and 3 of Llistat through the PestanyesAltres harness, once per tab, with a
 * new harness built at the start of each test. Each harness waits until three deleted files of
 * this tab's device and one of the other device are in the bin's table and the tab shows three
 * rows. The tests then press buttons, row checkboxes, search and the details dialog as a user
 * would. They check the shown list, the table and the bin copies on disk, and that the other
 * device's row and copy are left alone. Work done on worker threads is awaited through espera,
 * clica or recarrega rather than asserted at once.
 */
package com.obradex.androidrecyclebin.navarxius;

import android.app.Dialog;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.obradex.androidrecyclebin.Aplicacio;
import com.obradex.androidrecyclebin.R;
import com.obradex.androidrecyclebin.papelera.Servici1;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static com.obradex.androidrecyclebin.navarxius.PestanyesAltres.confirma;
import static com.obradex.androidrecyclebin.navarxius.Pestanyes.espera;
import static com.obradex.androidrecyclebin.navarxius.Pestanyes.recurs;
import static com.obradex.androidrecyclebin.navarxius.PestanyesAltres.llegeix;
import static com.obradex.androidrecyclebin.navarxius.PestanyesAltres.missatge;
import static com.obradex.androidrecyclebin.navarxius.PestanyesAltres.pregunta;
import static com.obradex.androidrecyclebin.navarxius.PestanyesAltres.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * Device tabs 2 (Pestanyados) and 3 (Pestanyatres), each run from Llistat on rows that the
 * protection services made.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class PestanyesAltresTest {

    /**
     * Each test runs twice, once with 2 and once with 3; the runner hands the value to the
     * constructor, and the name shows it in reports.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "tab {0}")
    public static List<Object[]> pestanyes() {
        return Arrays.asList(new Object[] {2}, new Object[] {3});
    }

    /**
     * A fresh folder per test, under which the harness makes its four device folders, so no test
     * sees another's files or rows.
     */
    @Rule
    public TemporaryFolder carpeta = new TemporaryFolder();

    private final int pestanya;

    public PestanyesAltresTest(int pestanya) {
        this.pestanya = pestanya;
    }

    /**
     * Blocks until the rows exist and the tab is selected showing three rows with no worker
     * running, so each test starts from the same state.
     */
    private PestanyesAltres obre() throws Exception {
        return new PestanyesAltres(carpeta, pestanya);
    }

    @Test
    public void listsItsDeviceRowsWithCountAndPath() throws Exception {
        PestanyesAltres t = obre();
        // Three, not four: the count is of this tab's rows only, although the table also holds the
        // other device's row.
        assertEquals("3", t.text("quantitatelementsapestanya"));
        assertEquals(t.dispositiu.getPath(), t.text("pestanya" + t.sufix + "ruta"));
        // Rows show bare names; b.jpg was under sub, which appears only in its original path.
        assertEquals(Arrays.asList("a.txt", "b.jpg", "c.mp3"), t.mostra());
        View fila = t.fila(1);
        // Row 1 is b.jpg in name order; its original path is the folder with a trailing slash, and
        // its size matches CONTINGUTS[1], which is 30 bytes long.
        assertEquals(new File(t.dispositiu, "sub").getPath() + "/", text(fila, t.id("rutaoriginal")));
        assertEquals("30 bytes", text(fila, t.id("tamany")));
        assertEquals(Collections.singletonList(t.nomaltre), t.files(t.altre));
    }

    @Test
    public void rowCheckboxMarksTheRowShownUnderSortAndNextToAnotherDevice() throws Exception {
        PestanyesAltres t = obre();
        // An older numbered bin copy of another c.mp3, renamed by the adapter, never overwrites c.mp3's.
        Files.write(new File(t.papelera, "frb0-c.mp3").toPath(), "altre".getBytes());
        // First press sorts by name ascending, second descending, giving c, b, a, so position 0 is
        // c.mp3 and not the table's first row a.txt.
        t.clica("BotoNom");
        t.clica("BotoNom");
        assertEquals(Arrays.asList("c.mp3", "b.jpg", "a.txt"), t.mostra());

        t.marca(0);
        // The checkbox at shown position 0 set selected on c.mp3, proving the position is mapped
        // through the current sort.
        assertEquals(Collections.singletonList("c.mp3"), t.files(t.dispositiu, true));
        // The reload after marking keeps the descending name order.
        assertEquals(Arrays.asList("c.mp3", "b.jpg", "a.txt"), t.mostra());
        assertEquals(Collections.singletonList("c.mp3"), t.mostra(true));

        t.marca(0);
        assertTrue(t.files(t.dispositiu, true).isEmpty());
        assertTrue(t.mostra(true).isEmpty());
        // After two toggles c.mp3's copy still holds its own contents, so the decoy frb0-c.mp3 did
        // not take its place.
        assertEquals(PestanyesAltres.CONTINGUTS[2], llegeix(t.copia("c.mp3")));
    }

    @Test
    public void selectAllChecksEveryRowThenClearsThem() throws Exception {
        PestanyesAltres t = obre();
        // Taken before the press; vista looks for "checkall" plus the tab suffix first.
        CheckBox tots = t.vista("checkall");
        t.clica("checkall");
        // Polled because select-all runs on a worker; all three row boxes and the header box must
        // be checked.
        espera(() -> t.mostra(true).size() == 3 && tots.isChecked());
        assertEquals(Arrays.asList("a.txt", "b.jpg", "c.mp3"), t.files(t.dispositiu, true));

        t.clica("checkall");
        espera(() -> t.mostra(true).isEmpty() && !tots.isChecked());
        assertTrue(t.files(t.dispositiu, true).isEmpty());
    }

    @Test
    public void restoreSelectedPutsTheFileBackAndDropsRowAndCopy() throws Exception {
        PestanyesAltres t = obre();
        // In the opening order a, b, c, position 2 is c.mp3.
        t.marca(2);
        t.clica("BotoRestaura");
        confirma();
        // Restoring runs on a worker, so the test waits for both the table and the list to drop
        // c.mp3.
        espera(() -> t.files(t.dispositiu).equals(Arrays.asList("a.txt", "b.jpg")) && t.mostra().size() == 2);

        assertEquals(PestanyesAltres.CONTINGUTS[2], llegeix(new File(t.dispositiu, "c.mp3")));
        assertFalse(t.copia("c.mp3").exists());
        // Only the restored row loses its copy; a.txt's and the other device's copies remain.
        assertTrue(t.copia("a.txt").exists());
        assertEquals("2", t.text("quantitatelementsapestanya"));
        assertEquals(Collections.singletonList(t.nomaltre), t.files(t.altre));
        assertTrue(t.copia(t.nomaltre).exists());
    }

    @Test
    public void deleteSelectedDropsRowAndCopyOfItsDeviceOnly() throws Exception {
        PestanyesAltres t = obre();
        // Position 0 is a.txt.
        t.marca(0);
        t.clica("BotoEsborrar");
        confirma();
        espera(() -> t.files(t.dispositiu).size() == 2 && t.mostra().size() == 2);

        assertEquals(Arrays.asList("b.jpg", "c.mp3"), t.mostra());
        assertFalse(t.copia("a.txt").exists());
        // Deleting from the bin removes the copy without putting the file back on the device.
        assertFalse(new File(t.dispositiu, "a.txt").exists());
        assertTrue(t.copia("b.jpg").exists());
        assertEquals(Collections.singletonList(t.nomaltre), t.files(t.altre));
        assertTrue(t.copia(t.nomaltre).exists());
    }

    @Test
    public void emptyTheBinDropsEveryRowAndCopy() throws Exception {
        PestanyesAltres t = obre();
        // Emptying clears every device, so the other device's row and copy go too.
        t.clica("BotoBuidar");
        confirma();
        espera(() -> t.files(t.dispositiu).isEmpty() && t.files(t.altre).isEmpty() && t.mostra().isEmpty()
                && !t.copia("a.txt").exists() && !t.copia(t.nomaltre).exists());
        // The count label follows the empty list.
        assertEquals("0", t.text("quantitatelementsapestanya"));
    }

    @Test
    public void emptyingBeforeServici1HasItsDataSourcesStillEndsOverEveryDevice() throws Exception {
        PestanyesAltres t = obre();
        // Emptying has to finish without the data sources already set; the preference reads true
        // when absent, so the wait ends only once it has been written false.
        Servici1.datasources = null;
        t.clica("BotoBuidar");
        confirma();
        espera(() -> !PreferenceManager.getDefaultSharedPreferences(t.llistat).getBoolean("estembuidantlapapelerasansera", true)
                && t.files(t.dispositiu).isEmpty() && t.files(t.altre).isEmpty() && !t.copia("a.txt").exists());
        // After emptying, Servici1 holds four data sources, matching the harness's four devices.
        assertEquals(4, Servici1.datasources.size());
    }

    @Test
    public void searchFiltersByNameFolderAndDateAndLeaves() throws Exception {
        PestanyesAltres t = obre();
        // Read before searching so that a real deletion date can be used as search text.
        String data = text(t.fila(2), t.id("dataesborrat"));
        // Matches only the name b.jpg; the count label follows the filter.
        cerca(t, "b.j");
        assertEquals(Collections.singletonList("b.jpg"), t.mostra());
        assertEquals("1", t.text("quantitatelementsapestanya"));

        // A second press while filtered leaves search mode, shows the eliminatfiltre toast and
        // reloads all three rows.
        t.clica("BotoRecerca");
        assertEquals(Arrays.asList("a.txt", "b.jpg", "c.mp3"), t.mostra());
        assertEquals(t.llistat.getString(R.string.eliminatfiltre), ShadowToast.getTextOfLatestToast());

        // Matches the folder part of b.jpg's original path.
        cerca(t, "sub");
        assertEquals(Collections.singletonList("b.jpg"), t.mostra());
        t.clica("BotoRecerca");

        // The date text matches c.mp3, yet the other device's row never appears on this tab.
        cerca(t, data);
        assertTrue(t.mostra().contains("c.mp3"));
        assertFalse(t.mostra().contains(t.nomaltre));
        t.clica("BotoRecerca");

        // Empty text leaves search with every row shown and the count back at three.
        cerca(t, "");
        assertEquals(Arrays.asList("a.txt", "b.jpg", "c.mp3"), t.mostra());
        assertEquals("3", t.text("quantitatelementsapestanya"));
    }

    /**
     * Opens the search dialog, types the text, and presses the filter button inside recarrega so
     * the filtered list is waited for; the dialog must have closed.
     */
    private static void cerca(PestanyesAltres t, String textecercat) {
        t.clica("BotoRecerca");
        Dialog dialeg = ShadowDialog.getLatestDialog();
        ((EditText) dialeg.findViewById(R.id.caixetadefiltrat)).setText(textecercat);
        t.recarrega(() -> dialeg.findViewById(R.id.BotoFiltrarARecerca).performClick());
        assertFalse(dialeg.isShowing());
    }

    @Test
    public void sortByTypeNameAndSizeAscendingThenDescendingWithArrow() throws Exception {
        PestanyesAltres t = obre();
        // The arrow views are looked up once and keep their identity across reloads.
        ImageView tipus = t.vista("tipusorden");
        ImageView nom = t.vista("nomorden");
        ImageView mida = t.vista("tamanyorden");
        t.clica("BotoTipus");
        // Type ascending sorts by extension, jpg before mp3 before txt; the second press reverses
        // it.
        assertEquals(Arrays.asList("b.jpg", "c.mp3", "a.txt"), t.mostra());
        assertEquals(R.drawable.aumentant, recurs(tipus));
        t.clica("BotoTipus");
        assertEquals(Arrays.asList("a.txt", "c.mp3", "b.jpg"), t.mostra());
        assertEquals(R.drawable.disminuint, recurs(tipus));

        // A new column's first press is ascending even though the previous column was left
        // descending.
        t.clica("BotoNom");
        assertEquals(Arrays.asList("a.txt", "b.jpg", "c.mp3"), t.mostra());
        assertEquals(R.drawable.aumentant, recurs(nom));
        t.clica("BotoNom");
        assertEquals(Arrays.asList("c.mp3", "b.jpg", "a.txt"), t.mostra());
        assertEquals(R.drawable.disminuint, recurs(nom));

        t.clica("BotoTamany");
        // Sizes are c.mp3 10, a.txt 20 and b.jpg 30 bytes, so ascending gives c, a, b.
        assertEquals(Arrays.asList("c.mp3", "a.txt", "b.jpg"), t.mostra());
        assertEquals(R.drawable.aumentant, recurs(mida));
        t.clica("BotoTamany");
        assertEquals(Arrays.asList("b.jpg", "a.txt", "c.mp3"), t.mostra());
        assertEquals(R.drawable.disminuint, recurs(mida));
    }

    @Test
    public void detailsDialogShowsPositionPreviewAndStepsThroughRows() throws Exception {
        PestanyesAltres t = obre();
        // A long press on row 1 opens the dialog on b.jpg; the position is one-based, "File 2 of
        // 3".
        Dialog detalls = t.detalls(1);
        View d = detalls.getWindow().getDecorView();
        assertTrue(detalls.isShowing());
        assertEquals("File 2 of 3", text(d, R.id.posicioitotaladetalls));
        assertEquals("b.jpg", text(d, R.id.nomaldialog));
        ImageView vistaprevia = detalls.findViewById(R.id.previewaldialog);
        // The jpg gets some preview drawable, whereas the mp3 and txt rows get type icons.
        assertTrue(vistaprevia.getDrawable() != null);

        detalls.findViewById(R.id.iconcapaladreta).performClick();
        assertEquals("File 3 of 3", text(d, R.id.posicioitotaladetalls));
        assertEquals("c.mp3", text(d, R.id.nomaldialog));
        assertEquals(R.drawable.tipusescoltamp3512, recurs(vistaprevia));
        // Pressing right at the last row hides the right arrow and stays on c.mp3.
        detalls.findViewById(R.id.iconcapaladreta).performClick();
        assertEquals(View.INVISIBLE, detalls.findViewById(R.id.iconcapaladreta).getVisibility());
        assertEquals("c.mp3", text(d, R.id.nomaldialog));

        // Two presses left go from row 2 back to row 0.
        detalls.findViewById(R.id.iconcapalaesquerra).performClick();
        detalls.findViewById(R.id.iconcapalaesquerra).performClick();
        assertEquals("File 1 of 3", text(d, R.id.posicioitotaladetalls));
        assertEquals("a.txt", text(d, R.id.nomaldialog));
        assertEquals(R.drawable.tipustxt512, recurs(vistaprevia));

        detalls.findViewById(R.id.detallsforadaci).performClick();
        assertFalse(detalls.isShowing());
    }

    @Test
    public void restoreFromDetailsPutsTheFileBackAndStepsBack() throws Exception {
        PestanyesAltres t = obre();
        Dialog detalls = t.detalls(1);
        // Restoring from the details dialog puts b.jpg back under sub and leaves the dialog open
        // on the previous row, a.txt.
        detalls.findViewById(R.id.BotoRestaurardetalls).performClick();
        confirma();
        espera(() -> t.files(t.dispositiu).equals(Arrays.asList("a.txt", "c.mp3")) && t.mostra().size() == 2);

        assertEquals(PestanyesAltres.CONTINGUTS[1], llegeix(new File(t.dispositiu, "sub/b.jpg")));
        assertFalse(t.copia("b.jpg").exists());
        assertTrue(detalls.isShowing());
        assertEquals("a.txt", text(detalls.getWindow().getDecorView(), R.id.nomaldialog));
        assertEquals(Collections.singletonList(t.nomaltre), t.files(t.altre));
    }

    @Test
    public void restoreFromDetailsRemakesTheOriginalFolderWhenItIsGone() throws Exception {
        PestanyesAltres t = obre();
        // The delete succeeds only because sub became empty when the harness deleted b.jpg.
        assertTrue(new File(t.dispositiu, "sub").delete());
        t.detalls(1).findViewById(R.id.BotoRestaurardetalls).performClick();
        confirma();
        espera(() -> t.files(t.dispositiu).equals(Arrays.asList("a.txt", "c.mp3")) && t.mostra().size() == 2);
        assertEquals(PestanyesAltres.CONTINGUTS[1], llegeix(new File(t.dispositiu, "sub/b.jpg")));
        assertFalse(t.copia("b.jpg").exists());
    }

    @Test
    public void deleteFromDetailsDropsRowAndCopyAndClosesAtTheFirstRow() throws Exception {
        PestanyesAltres t = obre();
        // Deleting at row 0 closes the dialog, since there is no previous row to step back to.
        Dialog detalls = t.detalls(0);
        detalls.findViewById(R.id.BotoEsborrardetalls).performClick();
        confirma();
        espera(() -> t.files(t.dispositiu).equals(Arrays.asList("b.jpg", "c.mp3")) && t.mostra().size() == 2);

        // The copy is awaited apart from the rows.
        espera(() -> !t.copia("a.txt").exists());
        assertFalse(detalls.isShowing());
        assertFalse(new File(t.dispositiu, "a.txt").exists());
        assertEquals(Collections.singletonList(t.nomaltre), t.files(t.altre));
        assertTrue(t.copia(t.nomaltre).exists());
    }

    @Test
    public void secureEraseUnpaidLeadsToThePurchaseAnsweredUnpaid() throws Exception {
        PestanyesAltres t = obre();
        t.marca(0);
        // Kept so the test can prove no new alert appears.
        Object abans = pregunta();
        // Pressed directly, not through clica, because an unpaid press does not reload the list.
        t.vista("Botodestruir").performClick();
        Aplicacio.executa(200);

        // The purchase answer is stored as false, not left absent.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(t.llistat).contains("secureerasepurchase"));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(t.llistat).getBoolean("secureerasepurchase", true));
        // No confirmation appears, and the row and its copy stay.
        assertSame(abans, pregunta());
        assertTrue(t.copia("a.txt").exists());
        assertEquals(Arrays.asList("a.txt", "b.jpg", "c.mp3"), t.files(t.dispositiu));
    }

    @Test
    public void secureErasePaidRunsTheServiceProgramOnTheSelectedFile() throws Exception {
        PestanyesAltres t = obre();
        // Marking the purchase as paid leads the button to a confirmation instead of the purchase.
        PreferenceManager.getDefaultSharedPreferences(t.llistat).edit().putBoolean("secureerasepurchase", true).commit();
        t.marca(0);
        t.clica("Botodestruir");
        assertEquals(t.llistat.getString(R.string.confirmacioesborrarsegur), missatge());
        confirma();
        // Only the marked a.txt goes, with its copy; b.jpg and the other device's row stay.
        espera(() -> t.files(t.dispositiu).equals(Arrays.asList("b.jpg", "c.mp3")) && !t.copia("a.txt").exists() && t.mostra().size() == 2);

        assertTrue(t.copia("b.jpg").exists());
        assertEquals(Collections.singletonList(t.nomaltre), t.files(t.altre));
        assertTrue(t.copia(t.nomaltre).exists());

        // Without its erase program nothing is erased, so the row stays with its bin copy.
        assertTrue(new File(t.llistat.getFilesDir(), "app_/.service").delete());
        // b.jpg is now at shown position 0; recarrega waits for the reload that follows
        // confirming.
        t.marca(0);
        t.clica("Botodestruir");
        t.recarrega(PestanyesAltres::confirma);
        assertEquals(Arrays.asList("b.jpg", "c.mp3"), t.files(t.dispositiu));
        assertTrue(t.copia("b.jpg").exists());
    }

    /**
     * With nothing marked, both buttons show selecciona_element, and after either alert the table
     * and the list are unchanged.
     */
    @Test
    public void restoreOrDeleteWithNothingSelectedAsksToSelect() throws Exception {
        PestanyesAltres t = obre();
        String selecciona = t.llistat.getString(R.string.selecciona_element);
        t.clica("BotoRestaura");
        assertEquals(selecciona, missatge());
        // The negative button dismisses the alert.
        pregunta().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(pregunta().isShowing());

        t.clica("BotoEsborrar");
        assertEquals(selecciona, missatge());
        assertEquals(Arrays.asList("a.txt", "b.jpg", "c.mp3"), t.files(t.dispositiu));
        assertEquals(Arrays.asList("a.txt", "b.jpg", "c.mp3"), t.mostra());
    }
}
