package com.obradex.androidrecyclebin.navarxius;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obradex.androidrecyclebin.Aplicacio;
import com.obradex.androidrecyclebin.papelera.Servicifill00;

import org.junit.rules.TemporaryFolder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Device tab 2 or 3 of Llistat run as its user runs it, for PestanyadosTest and PestanyatresTest:
 * four counted devices; after launch the protection services catch the deletion of one file on
 * the other tab's device (its row must stay) and of NOMS on this tab's device; then the tab is
 * selected.
 */
final class PestanyesAltres {

    /** This tab's files: names, types and sizes each give another order. */
    static final String[] NOMS = {"a.txt", "sub/b.jpg", "c.mp3"};
    static final String[] CONTINGUTS = {"text de vint bytes..", "trenta bytes de la imatge jpeg", "deu bytes."};

    final int pestanya;
    final String sufix;
    final File dispositiu;
    final File altre;
    final String nomaltre;
    final File papelera;
    final Llistat llistat;

    PestanyesAltres(TemporaryFolder carpeta, int pestanya) throws Exception {
        this.pestanya = pestanya;
        sufix = pestanya == 2 ? "dos" : "tres";
        File[] dispositius = new File[4];
        for (int i = 0; i < 4; i++) dispositius[i] = carpeta.newFolder("dispositiu" + i).getCanonicalFile();
        dispositiu = dispositius[pestanya];
        altre = dispositius[5 - pestanya];
        nomaltre = "altre" + pestanya + ".pdf";
        Files.write(new File(altre, nomaltre).toPath(), "pdf de l'altre dispositiu".getBytes());
        for (int i = 0; i < NOMS.length; i++) {
            new File(dispositiu, NOMS[i]).getParentFile().mkdirs();
            Files.write(new File(dispositiu, NOMS[i]).toPath(), CONTINGUTS[i].getBytes());
        }
        Aplicacio.dispositius(dispositius);
        llistat = Aplicacio.obre().get();
        papelera = new File(llistat.getExternalFilesDir(null), ".frb");

        // The protection services hold each file once they have scanned it.
        Pestanyes.espera(() -> Servicifill00.arxiusobertsfill != null && Servicifill00.arxiusobertsfill.containsKey(new File(altre, nomaltre).getPath())
                && Servicifill00.arxiusobertsfill.containsKey(new File(dispositiu, NOMS[0]).getPath())
                && Servicifill00.arxiusobertsfill.containsKey(new File(dispositiu, NOMS[1]).getPath())
                && Servicifill00.arxiusobertsfill.containsKey(new File(dispositiu, NOMS[2]).getPath()));

        // The other device's row comes first in the table.
        assertTrue(new File(altre, nomaltre).delete());
        Pestanyes.espera(() -> files(altre).size() == 1);
        for (int i = 0; i < NOMS.length; i++) {
            final int fets = i + 1;
            assertTrue(new File(dispositiu, NOMS[i]).delete());
            Pestanyes.espera(() -> files(dispositiu).size() == fets);
        }

        ActionBar bar = llistat.getActionBar();
        bar.selectTab(bar.getTabAt(pestanya));
        Pestanyes.espera(() -> llista().getAdapter() != null && llista().getAdapter().getCount() == NOMS.length && !treballa());
    }

    /** Whether a worker thread of the tab (its selection, restore, delete...) still runs. */
    boolean treballa() {
        String pestanyaclasse = (pestanya == 2 ? Pestanyados.class : Pestanyatres.class).getName();
        for (Map.Entry<Thread, StackTraceElement[]> fil : Thread.getAllStackTraces().entrySet()) {
            if (fil.getKey() == Thread.currentThread()) continue;
            for (StackTraceElement marc : fil.getValue()) {
                if (marc.getClassName().startsWith(pestanyaclasse + "$")) return true;
            }
        }
        return false;
    }

    /** Names in the bin's table for a device (only its selected rows when nomesseleccionats). */
    List<String> files(File disp, boolean nomesseleccionats) {
        List<String> noms = new ArrayList<String>();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(new File(papelera, ".databases/.esborrats.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor cursor = db.rawQuery("SELECT nom FROM tarxiusesborrats WHERE rutadeldispositiu = ?"
                + (nomesseleccionats ? " AND selected = 1" : "") + " ORDER BY nom", new String[] {disp.getPath()})) {
            while (cursor.moveToNext()) noms.add(cursor.getString(0));
        } finally {
            db.close();
        }
        return noms;
    }

    List<String> files(File disp) {
        return files(disp, false);
    }

    /** The bin's copy of a deleted file. */
    File copia(String nom) {
        return new File(papelera, "frb-" + new File(nom).getName());
    }

    /** The id of a view of this tab: nom followed by the tab's suffix, or else nom. */
    int id(String nom) {
        int id = llistat.getResources().getIdentifier(nom + sufix, "id", llistat.getPackageName());
        return id != 0 ? id : llistat.getResources().getIdentifier(nom, "id", llistat.getPackageName());
    }

    /** A view of the shown tab (see id). */
    @SuppressWarnings("unchecked")
    <T extends View> T vista(String nom) {
        return (T) llistat.findViewById(android.R.id.content).findViewById(id(nom));
    }

    String text(String nom) {
        return ((TextView) vista(nom)).getText().toString();
    }

    ListView llista() {
        return (ListView) llistat.findViewById(android.R.id.content).findViewById(android.R.id.list);
    }

    /** A row as the list shows it. */
    View fila(int posicio) {
        return llista().getAdapter().getView(posicio, null, llista());
    }

    /** Names of the rows the list shows, in order; with marcades, only those whose box is checked. */
    List<String> mostra(boolean marcades) {
        List<String> noms = new ArrayList<String>();
        ListAdapter adapter = llista().getAdapter();
        for (int r = 0; adapter != null && r < adapter.getCount(); r++) {
            View fila = fila(r);
            if (!marcades || ((CheckBox) fila.findViewById(id("bcheck"))).isChecked()) noms.add(text(fila, id("nom")));
        }
        return noms;
    }

    List<String> mostra() {
        return mostra(false);
    }

    /** Clicks the checkbox of a shown row, as the user does. */
    void marca(int posicio) {
        fila(posicio).findViewById(id("bcheck")).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Long press on a shown row: the tab opens its details dialog. */
    Dialog detalls(int posicio) {
        llista().showContextMenuForChild(llista().getChildAt(posicio));
        ShadowLooper.idleMainLooper();
        return ShadowDialog.getLatestDialog();
    }

    /** Clicks a button of the tab, then waits until the list that the tab reloads is shown. */
    void clica(String boto) {
        recarrega(() -> vista(boto).performClick());
    }

    /** Runs a user action that reloads the list (on a worker), and waits for the new list. */
    void recarrega(Runnable accio) {
        ListAdapter abans = llista().getAdapter();
        accio.run();
        Pestanyes.espera(() -> llista().getAdapter() != abans && !treballa());
    }

    /** The confirmation or notice that an action shows. */
    static AlertDialog pregunta() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    static String missatge() {
        return shadowOf(pregunta()).getMessage().toString();
    }

    /** Answers "yes" to the confirmation shown. */
    static void confirma() {
        pregunta().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    static String llegeix(File fitxer) throws Exception {
        return new String(Files.readAllBytes(fitxer.toPath()));
    }

    static String text(View vista, int id) {
        return ((TextView) vista.findViewById(id)).getText().toString();
    }
}
