package com.obradex.androidrecyclebin.papelera;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.obradex.androidrecyclebin.Aplicacio;
import com.obradex.androidrecyclebin.navarxius.Llistat;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * APK backup as the system drives it: the package manager reports the test's APK files as launcher
 * apps, Servici1 scans them and holds them open, and the PACKAGE_* broadcasts reach Recibidor3 with
 * their package data (Robolectric registers the manifest filter without its scheme, so the test
 * hands them to a new receiver, as the system does).
 */
@RunWith(RobolectricTestRunner.class)
public class Recibidor3Test {

    @Rule
    public TemporaryFolder carpeta = new TemporaryFolder();

    Application app;
    File apps;

    @Test
    public void removedAppsEachLeaveTheirOwnBackupListedInTheAppsTab() throws Exception {
        obre();
        // Registered first, and its name holds the other's: the removal must pick the right one.
        File pro = instala("com.exemple.joc.pro", "apk del joc pro".getBytes());
        File joc = instala("com.exemple.joc", apkAmbEtiqueta("com.exemple.joc", "Joc"));
        byte[] bytesjoc = Files.readAllBytes(joc.toPath());
        ActivityController<Llistat> controller = Aplicacio.obre();

        // The system deletes the APK, then tells: the copy comes from the stream Servici1 holds.
        assertTrue(joc.delete());
        envia(Intent.ACTION_PACKAGE_REMOVED, "com.exemple.joc");
        File copiajoc = new File(apps, "com.exemple.joc-1-base.apk");
        boolean copiat = Aplicacio.espera(() -> copiajoc.length() == bytesjoc.length, 5000);
        assertTrue(Arrays.toString(apps.list()), copiat);
        assertTrue(pro.delete());
        envia(Intent.ACTION_PACKAGE_REMOVED, "com.exemple.joc.pro");
        File copiapro = new File(apps, "com.exemple.joc.pro-1-base.apk");
        assertTrue(Aplicacio.espera(() -> copiapro.length() == 15, 5000));

        assertArrayEquals(bytesjoc, Files.readAllBytes(copiajoc.toPath()));
        assertEquals("apk del joc pro", new String(Files.readAllBytes(copiapro.toPath())));
        String pantalla = Aplicacio.pantalla(controller.get());
        String tab = pantalla.substring(pantalla.indexOf("[APK]"));
        // The real APK shows its label, the other one its file name.
        assertTrue(tab, tab.startsWith("[APK]\n  2\n"));
        assertTrue(tab, tab.contains("  - Joc | " + bytesjoc.length + " bytes\n"));
        assertTrue(tab, tab.contains("  - com.exemple.joc.pro-1-base.apk | 15 bytes\n"));
    }

    @Test
    public void replacedAppsBackupGoesAndRemovingThisAppKeepsNothing() throws Exception {
        obre();
        Aplicacio.obre();
        // The backup that the removal of an earlier install made, and another app's.
        File copiajoc = new File(apps, "com.exemple.joc-1-base.apk");
        File altra = new File(apps, "com.exemple.joc.pro-1-base.apk");
        Files.write(copiajoc.toPath(), "joc".getBytes());
        Files.write(altra.toPath(), "altre".getBytes());

        envia(Intent.ACTION_PACKAGE_REPLACED, "com.exemple.joc");
        assertFalse(copiajoc.exists());
        assertTrue(altra.exists());

        // Servici1 holds this app's own APK open too, but its removal is not kept.
        assertTrue(Servici1.array_app.stream().anyMatch(e -> e.getpackagename().equals(app.getPackageName())));
        envia(Intent.ACTION_PACKAGE_REMOVED, app.getPackageName());
        Aplicacio.executa(1500);
        assertArrayEquals(new String[] {altra.getName()}, apps.list());
    }

    @Test
    public void addedAppStartsProtectionOrIsRescannedSoItsRemovalIsKept() throws Exception {
        obre();
        Aplicacio.obre();
        // With Servici1 running (the host reports it), the new app is added to the APKs it holds open.
        File nou = instala("com.exemple.nou", "apk nou".getBytes());
        envia(Intent.ACTION_PACKAGE_VERIFIED, "com.exemple.nou");
        assertTrue(Aplicacio.espera(() -> Servici1.array_app.stream().anyMatch(e -> e.getpackagename().equals("com.exemple.nou")), 5000));
        assertNull(shadowOf(app).getNextStartedService());
        assertTrue(nou.delete());
        // A backup folder removed since the start is made again.
        assertTrue(apps.delete());
        envia(Intent.ACTION_PACKAGE_REMOVED, "com.exemple.nou");
        File copia = new File(apps, "com.exemple.nou-1-base.apk");
        assertTrue(Aplicacio.espera(() -> copia.length() == 7, 5000));
        assertEquals("apk nou", new String(Files.readAllBytes(copia.toPath())));

        // With Servici1 not running, an added app starts it.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.emptyList());
        envia(Intent.ACTION_PACKAGE_ADDED, "com.exemple.nou");
        Intent servei = shadowOf(app).getNextStartedService();
        assertEquals(Servici1.class.getName(), servei.getComponent().getClassName());
    }

    /** Makes an APK file of its own and lets the package manager report it as a launcher app. */
    File instala(String paquet, byte[] bytes) throws Exception {
        File apk = new File(carpeta.newFolder("data", "app", paquet + "-1").getCanonicalFile(), "base.apk");
        Files.write(apk.toPath(), bytes);
        PackageInfo info = new PackageInfo();
        info.packageName = paquet;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = paquet;
        info.applicationInfo.sourceDir = apk.getPath();
        info.applicationInfo.publicSourceDir = apk.getPath();
        shadowOf(app.getPackageManager()).installPackage(info);
        ResolveInfo resolve = new ResolveInfo();
        resolve.activityInfo = new ActivityInfo();
        resolve.activityInfo.packageName = paquet;
        resolve.activityInfo.name = paquet + ".Principal";
        resolve.activityInfo.applicationInfo = info.applicationInfo;
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), resolve);
        return apk;
    }

    /** A real, tiny APK (built with aapt, as the build does) whose label the apps tab can show. */
    byte[] apkAmbEtiqueta(String paquet, String etiqueta) throws Exception {
        File dir = carpeta.newFolder().getCanonicalFile();
        File manifest = new File(dir, "AndroidManifest.xml");
        Files.write(manifest.toPath(), ("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\""
                + " package=\"" + paquet + "\"><application android:label=\"" + etiqueta + "\" /></manifest>").getBytes());
        File apk = new File(dir, "etiqueta.apk");
        Process aapt = new ProcessBuilder("aapt", "package", "-f", "-M", manifest.getPath(), "-I",
                "/usr/share/android-framework-res/framework-res.apk", "-F", apk.getPath()).inheritIO().start();
        assertEquals(0, aapt.waitFor());
        return Files.readAllBytes(apk.toPath());
    }

    void obre() throws Exception {
        Aplicacio.dispositiu(carpeta.newFolder("dispositiu").getCanonicalFile());
        app = RuntimeEnvironment.getApplication();
        apps = new File(app.getExternalFilesDir(null), ".frb/apps");
    }

    void envia(String accio, String paquet) {
        new Recibidor3().onReceive(app, new Intent(accio, Uri.parse("package:" + paquet)));
    }
}
