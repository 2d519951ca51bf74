/*
 * Reacts to package broadcasts: on removal it backs up the removed app's APK into a recycle
 * folder, on addition or verification it makes Servici1 rescan, and on replacement it deletes the
 * stored copies for that package. The removal work runs on a separate thread that walks
 * Servici1.array_app, derives a backup name from the APK path, creates ".frb/apps/" under the
 * app's external files directory if needed, and copies the bytes from the entry's input stream.
 * Most fields are static or are per-instance scratch values reassigned on every broadcast, and the
 * copy thread writes desti before posting to the showtoast handler, which reads it.
 */
package com.obradex.androidrecyclebin.papelera;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.provider.DocumentFile;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class Recibidor3 extends BroadcastReceiver {
    private static final String TAG = "Recibidor3";

    static Context context;
    static File filerutapublica;
    static String rutaprimerdispositiu;
    static String sel = "1";
    static String select = null;
    public static int pidlog = -1;
    static File tempfile = null;
    static SharedPreferences settings = null;
    static String rutapublica = "/sdcard";
    Process process2;
    String desti = null;
    String command2 = null;
    Process processps = null;
    String sel3 = "3";
    BufferedReader streamReader2 = null;
    String aux = null;
    String templine2 = null;
    String[] splitedline2 = null;
    String appdesinstalada = null;
    /**
     * Created without a looper argument, so it is bound to the looper of the thread that
     * constructs the receiver; handleMessage runs there and parses the path held in desti, which
     * the copy thread sets before posting.
     */
    Handler showtoast = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                PackageManager pm = context.getPackageManager();
                PackageInfo info = pm.getPackageArchiveInfo(desti, PackageManager.GET_ACTIVITIES);
                if (info != null) {
                    ApplicationInfo appInfo = info.applicationInfo;
                    if (Build.VERSION.SDK_INT >= 8) {
                        appInfo.sourceDir = desti;
                        appInfo.publicSourceDir = desti;
                    }

                }

            } catch (Exception e) {
                e.printStackTrace();

            }
        }
    };

    @Override
    public void onReceive(Context context, Intent intent) {
        Recibidor3.context = context;
        settings = PreferenceManager.getDefaultSharedPreferences(context);
        // Replaces the "/sdcard" default with the app-specific external files directory; apkborrat
        // builds its backup folder under this path.
        filerutapublica = context.getExternalFilesDir(null);
        rutapublica = filerutapublica.getAbsolutePath();
        String action = intent.getAction();
        appdesinstalada = intent.getDataString();
        // The data string has the form "package:<name>", so stripping the scheme leaves the
        // package name, e.g. "package:com.example.app" becomes "com.example.app".
        appdesinstalada = appdesinstalada.replaceAll("package:", "");
        if (action.equalsIgnoreCase("android.intent.action.PACKAGE_REMOVED")) {
            // no es copia quan es desinstal·la la mateixa paperera
            if (!appdesinstalada.matches(".*recyclebin.*")) {
                apkborrat();
            }
        } else if (action.equalsIgnoreCase("android.intent.action.PACKAGE_ADDED") ||
                action.equalsIgnoreCase("android.intent.action.PACKAGE_VERIFIED")) {
            // When the service is already running, its static rescan is called directly and a
            // toast is shown; otherwise the service is only started.
            if (estaservici1enmarxa()) {
                Servici1.escanetjaapk();
                Toast.makeText(context, "Re-scaning apks", Toast.LENGTH_LONG).show();

            } else {
                //arranco servici1
                Intent service1 = new Intent(context, Servici1.class);
                context.startService(service1);
            }

        } else if (action.equalsIgnoreCase("android.intent.action.PACKAGE_REPLACED")) {
            // The folder comes from the "rutaapps" preference, which defaults to a path under the
            // first device root stored under key "0" (itself defaulting to "/sdcard").
            rutaprimerdispositiu = settings.getString("0", "/sdcard");
            desti = settings.getString("rutaapps", rutaprimerdispositiu + "/Android/data/com.obradex.androidrecyclebin/files/.frb/apps/");
            String nomarxiuapk = null;
            if (appdesinstalada != null) {
                // A package name has no "/", so lastIndexOf gives -1 and the substring starts at
                // 0, keeping the whole name: "com.example.app" stays "com.example.app".
                nomarxiuapk = appdesinstalada.substring(appdesinstalada.lastIndexOf("/") + 1, appdesinstalada.length());
            }
            desti = desti + nomarxiuapk;
            File arxiuborrar = new File(desti);
            DocumentFile file = DocumentFile.fromFile(arxiuborrar);
            file.delete();
            // The backup made at removal is named after the APK's folder, "<package>-<suffix>-<apk>".
            File[] copies = arxiuborrar.getParentFile().listFiles();
            // listFiles gives null when the parent is not a readable directory, and the loop
            // condition checks for that, so a missing folder deletes nothing.
            for (int i = 0; copies != null && i < copies.length; i++) {
                if (copies[i].getName().startsWith(nomarxiuapk + "-")) copies[i].delete();
            }
        }


    }

    /**
     * Uses the static context from the last onReceive; an unknown package is caught and yields
     * null, otherwise the installed APK's publicSourceDir is returned.
     */
    public static String tornarutaapk(String appdesinstalada) {
        PackageInfo manager = null;
        try {
            manager = context.getPackageManager().getPackageInfo(appdesinstalada, 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return manager == null ? null : manager.applicationInfo.publicSourceDir;

    }

    public void apkborrat() {
        // Runs on its own thread so that onReceive returns without waiting for the copy; any
        // exception is printed and ends the thread.
        Thread thread = new Thread() {

            @Override
            public void run() {
                try {


                    // Only the removed package's own entry matches ("com.a" not "com.abc"). Only the
                    // first match that is not already copied gets copied, because of the break below.
                    for (int i = 0; i < Servici1.array_app.size(); i++) {
                        if (Servici1.array_app.get(i).getpackagename().equals(appdesinstalada)) {

                            //fins aqui he trobat l'apk que s'acava de borrar a Servici1.array_app.get(i)
                            String rutaacopiar = Servici1.array_app.get(i).getfile().getAbsolutePath();
                            String nomarxiuapk = rutaacopiar.substring(rutaacopiar.lastIndexOf("/") + 1, rutaacopiar.length());
                            String auxsinnombre = rutaacopiar.substring(0, rutaacopiar.lastIndexOf("/"));
                            String carpetaapk = auxsinnombre.substring(auxsinnombre.lastIndexOf("/") + 1, auxsinnombre.length());
                            String filename = carpetaapk.replaceAll(" ", "-") + "-" + nomarxiuapk;
                            // The entry's file descriptor as text, combined with
                            // Servici1.pidservici1, forms the "/proc/<pid>/fd/<fd>" path passed to
                            // the copy below.
                            String arxiudes = Servici1.array_app.get(i).getfd().toString();

                            desti = rutapublica + "/.frb/apps/";

                            tempfile = new File(desti);

                            // mkdirs creates any missing parent directories too, so the whole
                            // ".frb/apps" tree appears on first use.
                            if (!DocumentFile.fromFile(tempfile).exists()) {

                                tempfile.mkdirs();
                            }
                            tempfile = null;
                            desti = desti + filename;
                            File arxiuapkdesti = new File(desti);
                            // An existing backup with the same name is left as it is, and the
                            // search moves on to the next entry.
                            if (arxiuapkdesti.exists()) {
                                continue;
                            }

                            PackageManager pm = context.getPackageManager();
                            PackageInfo info = pm.getPackageArchiveInfo(desti, PackageManager.GET_ACTIVITIES);
                            if (info != null) {
                                ApplicationInfo appInfo = info.applicationInfo;
                                if (Build.VERSION.SDK_INT >= 8) {
                                    appInfo.sourceDir = desti;
                                    appInfo.publicSourceDir = desti;
                                }


                            }
                            showtoast.sendMessage(showtoast.obtainMessage());


                            // The bytes come from the entry's stored FileInputStream, and break
                            // then stops the loop after this first copy.
                            copiaarxiu(Servici1.array_app.get(i).getfis(), "/proc/" + Servici1.pidservici1 + "/fd/" + arxiudes, desti);
                            break;
                        }
                    }

                } catch (Exception e) {
                    try {
                        e.printStackTrace();
                    } catch (Exception e2) {
                    }
                }
            }
        };
        thread.start();
    }

    /**
     * Reads the stream in 1024-byte chunks until read returns no more bytes, writes each chunk to
     * the destination, and closes both streams when done; any exception is printed. The
     * destination path is trimmed only when a stream is given.
     */
    public static void copiaarxiu(FileInputStream fis, String srcFilePath, String destFilePath) {

        if (fis != null) {
            //segurament una apk
            destFilePath = destFilePath.trim();


        }
        File destFile;

        try {

            int len;
            destFile = new File(destFilePath);
            InputStream in = fis;
            OutputStream out = new FileOutputStream(destFile);


            // Copiar le arxiu
            byte[] buf = new byte[1024];

            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            in.close();
            out.close();

        }
        catch (Exception e) {
            e.printStackTrace();
            e.getCause();
        }
    }

    private boolean estaservici1enmarxa() {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Scans all running services and returns true on the first whose class name equals package
        // + ".papelera.Servici1", ignoring case.
        for (ActivityManager.RunningServiceInfo service2 : manager.getRunningServices(Integer.MAX_VALUE)) {
            String rutadelservici = context.getPackageName() + ".papelera.Servici1";
            if (rutadelservici.equalsIgnoreCase(service2.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

}
