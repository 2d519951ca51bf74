package com.obradex.androidrecyclebin.navarxius;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obradex.androidrecyclebin.Aplicacio;
import com.obradex.androidrecyclebin.papelera.arxiuesborrat;

import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Tabs 0 and 1 as a user meets them: two devices, files on them deleted after launch and caught
 * by the protection services, then the tab selected, its buttons clicked and its dialogs answered.
 */
final class Pestanyes {

    final int numpestanya;
    final String sufix;
    final File[] dispositius;
    File frb;
    ActivityController<Llistat> llistat;

    Pestanyes(TemporaryFolder carpeta, int numpestanya) throws Exception {
        this.numpestanya = numpestanya;
        this.sufix = numpestanya == 0 ? "cero" : "un";
        dispositius = new File[] {carpeta.newFolder("disp0").getCanonicalFile(), carpeta.newFolder("disp1").getCanonicalFile()};
    }

    /** A file of this tab's device (or of the other one), made before the launch. */
    File fitxer(boolean daquesta, String nom, String contingut) throws Exception {
        return fitxer(daquesta, nom, contingut.getBytes(StandardCharsets.UTF_8));
    }

    File fitxer(boolean daquesta, String nom, byte[] contingut) throws Exception {
        File f = new File(dispositius[daquesta ? numpestanya : 1 - numpestanya], nom);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), contingut);
        return f;
    }

    /**
     * Launches Llistat, deletes the files one by one (each caught before the next), then shows
     * this tab and waits until it lists its device's rows.
     */
    void obre(File... esborrats) throws Exception {
        Aplicacio.dispositius(dispositius);
        llistat = Aplicacio.obre();
        frb = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), ".frb");
        int meus = 0;
        for (File f : esborrats) {
            assertTrue(f.delete());
            espera(() -> paperera(f).exists() && files(null).stream().anyMatch(a -> a.getNom().equals(f.getName())));
            if (f.getPath().startsWith(dispositius[numpestanya].getPath() + "/")) meus++;
        }
        ActionBar bar = llistat.get().getActionBar();
        bar.selectTab(bar.getTabAt(numpestanya));
        final int n = meus;
        espera(() -> vista("BotoRestaura") != null && llista().getAdapter() != null && llista().getAdapter().getCount() == n);
    }

    File paperera(File f) {
        return new File(frb, "frb-" + f.getName());
    }

    static void espera(BooleanSupplier condicio) {
        assertTrue(Aplicacio.espera(condicio, 20000));
    }

    /** Rows of the database: all devices' with null, else this tab's device's under the condition. */
    List<arxiuesborrat> files(String condicio) {
        String where = condicio == null ? null : " rutadeldispositiu = '" + dispositius[numpestanya].getPath() + "' AND " + condicio;
        // Every tab's data source opens the same database file; tab 0's is open from the launch.
        return Pestanyacero.datasources.obtindretotselsarxiusesborrats(where, null);
    }

    View vista(String nom) {
        android.content.res.Resources res = llistat.get().getResources();
        String pkg = llistat.get().getPackageName();
        int id = res.getIdentifier(nom + sufix, "id", pkg);
        if (id == 0) id = res.getIdentifier(nom, "id", pkg);
        return llistat.get().findViewById(id);
    }

    String text(String nom) {
        return ((TextView) vista(nom)).getText().toString();
    }

    void clica(String nom) {
        assertTrue(nom, vista(nom).performClick());
        Aplicacio.executa(50);
    }

    ListView llista() {
        return (ListView) llistat.get().findViewById(android.R.id.list);
    }

    /** Row i as the list draws it now. */
    View fila(int i) {
        return llista().getAdapter().getView(i, null, llista());
    }

    String nom(int i) {
        return ((TextView) fila(i).findViewById(id("nom" + sufix))).getText().toString();
    }

    List<String> noms() {
        List<String> noms = new ArrayList<String>();
        for (int i = 0; i < llista().getAdapter().getCount(); i++) noms.add(nom(i));
        return noms;
    }

    void marca(int i) {
        CheckBox caixa = (CheckBox) fila(i).findViewById(id("bcheck" + sufix));
        assertTrue(caixa.performClick());
        Aplicacio.executa(50);
    }

    int id(String nom) {
        return llistat.get().getResources().getIdentifier(nom, "id", llistat.get().getPackageName());
    }

    /** The message of the latest AlertDialog, which must be showing. */
    String alerta() {
        AlertDialog alerta = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alerta != null && alerta.isShowing());
        return shadowOf(alerta).getMessage().toString();
    }

    /** Answers the latest AlertDialog with its positive (or, if false, negative) button. */
    void respon(boolean si) {
        AlertDialog alerta = ShadowAlertDialog.getLatestAlertDialog();
        alerta.getButton(si ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
        Aplicacio.executa(50);
    }

    String string(int id) {
        return llistat.get().getString(id);
    }

    /** Long press on row i: the tab opens its details dialog. */
    Dialog detalls(int i) {
        ListView llista = llista();
        View fila = llista.getChildAt(i - llista.getFirstVisiblePosition());
        // The tab adds no menu items (so no menu shows): it opens its details dialog instead.
        llista.showContextMenuForChild(fila);
        Aplicacio.executa(50);
        Dialog detalls = ShadowDialog.getLatestDialog();
        assertTrue(detalls.isShowing());
        return detalls;
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** The drawable resource an ImageView shows, or -1 for a bitmap. */
    static int recurs(ImageView imatge) {
        return shadowOf(imatge.getDrawable()).getCreatedFromResId();
    }

    /** The file a shown bitmap was decoded from, or null. */
    static String bitmap(ImageView imatge) {
        Drawable d = imatge.getDrawable();
        return d instanceof BitmapDrawable ? shadowOf(((BitmapDrawable) d).getBitmap()).getCreatedFromPath() : null;
    }

    /** A real PNG image, which BitmapFactory decodes. */
    static byte[] png() throws Exception {
        return png(64, 64);
    }

    static byte[] png(int amplada, int alcada) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(amplada, alcada, BufferedImage.TYPE_INT_RGB), "png", bytes);
        return bytes.toByteArray();
    }
}
