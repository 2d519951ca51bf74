/*
 * Keeps readable files open so that their data can still be copied into a hidden trash folder
 * after they are deleted. A background thread started by onStartCommand reads, for each storage
 * device, the scanned-file rows assigned to filler index 17 and opens a FileInputStream on each
 * readable file whose extension is in one of four type lists. Each stream and its descriptor
 * number are stored in the shared static map arxiusobertsfill. When a broadcast reports a deleted
 * file that is in the map, the handler copies the still-open stream to the trash folder, announces
 * the new record with an ordered broadcast and drops the entry, and a timer rescans every 15170 ms
 * once the map is empty. Nearly all state is static, so the start thread must set contexto,
 * settings, rutapapelera and the type lists before the receiver, the handler or the mapping
 * methods run.
 */
package com.obradex.androidrecyclebin.papelera;

import android.app.ProgressDialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.provider.DocumentFile;

import com.obradex.androidrecyclebin.papeleraw.WidgetProvider;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Instance fields hold values of one service object, while the static fields are shared by the
 * receiver, the handlers and the mapping methods, which run without an instance.
 */
public class Servicifill17 extends Service {

    public static final String PATROFRB = "frb";
    /**
     * Application context set first by the start thread; static methods use it for broadcasts and
     * preferences.
     */
    static Context contexto = null;
    /**
     * Number of fillers needed, read from a string preference; it decides whether the next filler
     * is launched after a scan.
     */
    static int fillsnecesaris = 0;
    static procesaresborrattask procesaresborrattask = null;
    static Intent intentbroadcast = null;
    static Intent intentinfoServicifill17 = null;
    static int INDICESERVICIFILL;
    static String liniaambarxiuesborrat = null;
    static BufferedReader myBuffer = null;
    /**
     * Scanned-file rows gathered from every device in one scan, in device order.
     */
    static ArrayList<arxiuescanejat> arxiusescanejatstotal = null;
    /**
     * Keys are folder plus name, e.g. "/sdcard/DCIM/a.jpg"; an entry is removed once its deletion
     * has been handled.
     */
    public static HashMap<String, estructura> arxiusobertsfill = null;//Open file streams keyed by original path and name
    static SharedPreferences settings = null;
    /**
     * Trash folder "<external files dir>/.frb/", ending in '/' so that "frb-" plus a name can be
     * appended directly.
     */
    static String rutapapelera = null;
    static ArrayList<String> noescanetges = null;
    public static ArrayList<String> elsquehavemdometre = null;
    static Thread t = null;
    static int indicerutes = 0;
    public static boolean estembuidantlapapelerasansera = false;
    static boolean matarescoltar = false;
    public static String path = null;
    public static String fdtempx = null;
    public static int numberoffiles = 0;
    /**
     * Counts entries added under a new key; replacements of an existing key leave it unchanged.
     */
    static int numberoffilesservicifill = 0;
    static int numberofliniesarxius = 0;
    /**
     * Limit on newly mapped entries per process; reaching it triggers the save-and-kill branch in
     * protegeixnouelement.
     */
    static int fisporprocess = 517;
    static int numberofprocesses;
    static int indicearraylistrutes;
    static String ordenarper = null;
    static int numlineax = 0;
    static int pidx = -1;
    static Process psx = null;
    static String sel = "1";
    static boolean activartemps = false;
    static boolean eixir = false;
    static int iteraciontimer = 0;
    static String param1 = "temp1";
    public static int numtemps = 0;
    public static int quantitatacero = 0, quantitataun = 0, quantitatados = 0,
            quantitatatres = 0;
    public static ArrayList<String> tipusimatge = null, tipusvideo = null,
            tipusaudio = null, tipusaltres = null;
    public static HashMap<Integer, Integer> tempspids = null;
    static int numlineasinsertar = 1, numlineascopiar = 1, num = 0;
    /**
     * One data source per device, kept at the position equal to the device index.
     */
    public static ArrayList<arxiusesborratsdatasource> datasources = null;
    /**
     * Extensions are compared after lowercasing, so entries here are lowercase; a file is
     * protected if its extension is in any of the four lists, so repeats such as "ts" in two lists
     * change nothing.
     */
    static String[] arraytipusimatge = {"jpg", "png", "gif", "bmp", "psd",
            "xcf", "tif", "ico", "svg", "abm", "afx", "arw", "cpt", "dcm",
            "dds", "dib", "dng", "dpx", "dt2", "hdp", "ipx", "itc2jp2", "jpeg",
            "jps", "jpx", "max", "3dmax", "mng", "nef", "pictclipping", "ppm",
            "sdr", "psp", "pspbrush", "pspimage", "pvr", "rw2", "sdr", "skm",
            "srf", "tga", "thm", "tif", "wb1", "wbc", "wbd", "wbz"};
    static String[] arraytipusvideo = {"wmv", "3gp", "3g2", "3gpaepx",
            " ale", "asf", "asx", "avi", "avp", "avs", "bdm", "bik", "bsf",
            "camproj", "cpi", "divx", "dmsm", "dream", "dvdmedia", "dzm",
            "dzp", "edl", "f4v", "fbr", "fcproject", "flv", "hdmov",
            "imovieproj", "m2p", "m4v", "mkv", "mod", "moi", "mov", "mp4",
            "mpeg", "mpg", "mts", "mxf", "ogv", "pds", "prproj", "psh", "r3d",
            "rcproject", "rm", "rmvb", "scm", "smil", "sqz", "srt", "stx",
            "swf", "swi", "tix", "trp", "ts", "veg", "vf", "vob"};
    static String[] arraytipusaudio = {"aa",
            "aa3",
            "acd",
            "acd_zip",
            "au",
            "arm",
            "acm",
            "afc",
            "aif",
            "als",
            "amr",
            "amxd",
            "ape",
            "at3",
            "caf",
            "cda",
            "cpr",
            "dcf",
            "dmsa",
            "dmse",
            "dss",
            "emp",
            "emx",
            "flac",
            "gpx",
            "iff",
            "kpl",
            "m3u",
            "m3u8",
            "m4a",
            "m4b",
            "m4r",
            "mid",
            "midi",
            "mod",
            "mp3",
            "mpa",
            "nki",
            "nra",
            "ogg",
            "omf",
            "pcast",
            "pls",
            "ptf",
            "ra",
            "ram",
            "rns",
            "rx2",
            "seq",
            "sib",
            "snd",
            "vpm", "wav", "wma"};
    static String[] arraytipusaltres = {"html", "htm", "abw", "bib", "eml",
            "fdx", "lit", "lst", "odt", "sig", "tex", "wps", "wpt", "yml",
            "doc", "docx", "msg", "pages", "rtf", "txt", "wpd", "wps", "nb",
            "numbers", "ods", "qpw", "sdc", "wks", "xltm", "xltx", "xlr",
            "xls", "xlsx", "pps", "ppt", "pptx", "epub", "csv", "xslt", "xsl",
            "xfdf", "pdf", "wb3",
            "vdx", "tpz", "qvw", "ppsx", "pptm", "pdx", "odp", "mpx", "mpp",
            "enex", "ics", "icz", "323", "uls", "mml", "asc", "text", "diff",
            "pot", "rtx", "ts", "phps", "tsv", "boo", "hpp", "hxx", "hh",
            "cpp", "cxx", "h", "htc", "csh", "c", "d", "hs", "java", "lhs",
            "moc", "p", "pas", "gcd", "etx", "tcl", "ltx", "sty", "cls",
            "vcs", "vcf", "azw", "azw1", "rar", "zip", "tar", "gz", "7z",
            "ace", "apk", "odd", "odg", "sqlite", "db", "db2", "dbf", "mdb",
            "htmls", "vdata", "dxf", "dwg", "fh10", "fh", "cdr", "ai", "fxg",
            "svg", "ait", "emf", "pct", "tga", "fla", "pict", "pcx", "raw",
            "pbm", "exe", "iso"
    };
    int numdispositius = 0;
    static String rutapublica = "/sdcard";//Default value
    static File filerutapublica;
    String[] arxiusnoprotegits = null;
    ArrayList<String> grupoderutas = null;//Group of paths
    ProgressDialog progressdialog = null;
    static String rutadeldispositiu;
    boolean esborratsegur = false;
    File tempfile = null;
    static String wheresourcemounteddevices;
    static String where;
    static String wherecompost;
    String param3 = " --timefmt";
    int numlinea = 0;
    int valuei = 0, pos = 0, numerodeescoltar = -1, w = 0, z = 0;
    Cursor cursoraux = null;
    arxiuesborrat arxiux = null;
    Thread threadservici1, threadservici12;
    boolean iniciarservici2 = false;
    boolean topetarutesexectutat = false;
    boolean mostratdialegcopiant = false;
    String param4 = " '%Y-%m-%d_%H:%M'";
    Bundle bundle = null;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This local shadows the static field t.
        Thread t = null;
        try {
            t = new Thread(new Runnable() {
                @Override
                public void run() {
                    // contexto is set first because sendupdateintent's fallback and every static
                    // helper read it.
                    contexto = getApplication().getApplicationContext();
                    sendupdateintent(contexto);
                    settings = PreferenceManager
                            .getDefaultSharedPreferences(contexto);
                    // Passing Servici1.PERMISO limits deliveries to senders holding that
                    // permission; each delivery is handed to handlerprocesaresborrat.
                    registerReceiver(detectatarxiuesborrat, new IntentFilter("detectatarxiuesborrat"), Servici1.PERMISO, null);
                    filerutapublica = getExternalFilesDir(null);
                    rutapublica = filerutapublica.getAbsolutePath();
                    // E.g. an external files dir of "/x/files" gives the trash folder
                    // "/x/files/.frb/".
                    rutapapelera = rutapublica + "/." + PATROFRB + "/";
                    // Must precede the scan, since protegeixnouelement reads the type lists.
                    inicializatipus();
                    // Default "0" means no next filler is ever launched.
                    fillsnecesaris = Integer.valueOf(settings.getString("fillsnecesaris", "0"));
                    // The first scan runs at once; the timer then checks every 15170 ms, starting
                    // after the same delay.
                    executainfoservicifill17();
                    (temporitzador = new Timer()).scheduleAtFixedRate(new TimerTask() {
                        @Override
                        public void run() {
                            // executainfoservicifill17 replaces the map with a new one, so
                            // rescanning only when it is empty keeps entries that are still
                            // awaiting a deletion from being dropped.
                            if (arxiusobertsfill.size() == 0) {
                                executainfoservicifill17();
                            }
                        }
                    }, 15170, 15170);//cada 15 segundos
                }
            });
            t.start();
        } catch (Exception e) {
            if (Thread.currentThread() == t) {
                stopThreadt();
            }
        }
        return START_STICKY; //Relaunched by the system if it is terminated
    }

    /**
     * Clearing the field before interrupting means a repeated call finds null and does nothing;
     * synchronized keeps two callers from interrupting the same thread.
     */
    public synchronized void stopThreadt() {
        if (t != null) {
            Thread moribund = t;
            t = null;
            moribund.interrupt();
        }
    }

    /**
     * Opens a stream on a readable file of a known type and stores it, with its descriptor number,
     * size and folder, under folder plus name; an unreadable file or unknown type is left alone.
     */
    public static void protegeixnouelement(Context context, String rutaoriginal, String nom, String tipus) {
        try {
            if (tipus != null) {
                if (rutaoriginal + nom != null) {
                    File f = new File(rutaoriginal + nom);
                    if (f.canRead()) {
                        // Below the limit a stream is opened; at or above it no stream is opened
                        // and the process is ended instead.
                        if (numberoffilesservicifill < fisporprocess) {
                            // Lowercasing lets "IMG.JPG" match "jpg".
                            if (tipusimatge.contains(tipus.toLowerCase())
                                    || tipusvideo.contains(tipus.toLowerCase())
                                    || tipusaudio.contains(tipus
                                    .toLowerCase())
                                    || tipusaltres.contains(tipus
                                    .toLowerCase())) {//Only opens supported files
                                // The stream is deliberately left open: an open descriptor keeps
                                // the data readable after the path is deleted; copiaarxiu or
                                // onDestroy closes it.
                                FileInputStream fstream = new FileInputStream(f);
                                // Size is taken at open time and later written into the trash
                                // record as text.
                                Long tamany = f.length();
                                String fdtext = null;
                                try {
                                    fdtext = fstream.getFD().toString();
                                } catch (IOException e1) {
                                    e1.printStackTrace();
                                }
                                String fdfile = null;
                                // The first run of digits in the descriptor's text is taken as its
                                // number, e.g. digits 57 give "/proc/<pid>/fd/57".
                                String regex = "\\d+";
                                Pattern pattern = Pattern.compile(regex);
                                Matcher matcher = pattern.matcher(fdtext);
                                if (matcher.find()) {
                                    fdfile = matcher.group();
                                }
                                estructura e = new estructura();
                                e.setfis(fstream);
                                e.setfd(fdfile);
                                e.setfile(f);
                                e.setnombre(nom);
                                e.settamany(String.valueOf(tamany));
                                // Linux exposes each open descriptor of a process at
                                // /proc/<pid>/fd/<n>, which still reaches the data after deletion.
                                e.setarxiuoriginal("/proc/" + android.os.Process.myPid() + "/fd/" + fdfile);
                                e.setarxiuoriginalpath(rutaoriginal);
                                if (comprovasijaestamapejat(rutaoriginal, nom) == false) {//Nomes introduixo al mapejat si soc un element nou
                                    arxiusobertsfill.put(rutaoriginal + nom, e);
                                    numberoffilesservicifill++;
                                } else {//Si soc un element que ja he introduït, no pugin persistir versions anteriors del mateix element en el mapejat, substitueixc el que tinc per l'actual
                                    arxiusobertsfill.remove(rutaoriginal + nom);
                                    arxiusobertsfill.put(rutaoriginal + nom, e);
                                }
                            }
                        } else {
                            // commit writes synchronously, so the flag is stored before the
                            // process is killed just below.
                            SavePreferencesBoolean("generartotnou", true);//Generar llistat d'arxiusobertsfill amb new
                            android.os.Process.killProcess(android.os.Process.myPid());
                        }
                    }
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Key is the plain concatenation; with both parts null the key checked is "nullnull".
     */
    public static boolean comprovasijaestamapejat(String rutaoriginal, String nom) {
        return arxiusobertsfill.containsKey(rutaoriginal + nom);
    }

    /**
     * Splits a full path and maps it if new, e.g. "/sdcard/DCIM/a.jpg" gives type "jpg", name
     * "a.jpg" and folder "/sdcard/DCIM/". A path ending in '.' gives an empty type, leaving name
     * and folder null; every exception is swallowed.
     */
    public static void mapejarx(String ruta) throws FileNotFoundException {
        String nom = null, tipus = null, rutaoriginal = null;
        try {
            tipus = ruta.substring(ruta.lastIndexOf(".") + 1, ruta.length());
            if (tipus != null && tipus.length() > 0) {
                nom = ruta.substring(ruta.lastIndexOf("/") + 1, ruta.length());
                rutaoriginal = ruta.substring(0, ruta.lastIndexOf("/") + 1);
            }
            if (comprovasijaestamapejat(rutaoriginal, nom) == false) {//Only map if the element is not already mapped
                protegeixnouelement(contexto, rutaoriginal, nom, tipus);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Writes a string into this service's default preferences; commit blocks until it is stored.
     */
    private void SavePreferences(String key, String value) {
        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Static variant that needs contexto already set.
     */
    private static void SavePreferencesBoolean(String key, boolean value) {
        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(contexto);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }


    /**
     * Created by the start thread and cancelled in onDestroy.
     */
    Timer temporitzador;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // All steps share one try, so the first failure skips the rest; e.g. if unregistering
        // throws, the timer is not cancelled and no stream is closed.
        try {
            unregisterReceiver(detectatarxiuesborrat);
            temporitzador.cancel();
            // Closes every stream still held by the current map.
            for (estructura e : arxiusobertsfill.values()) e.getfis().close();
        } catch (Exception e) {
        }
    }

    /**
     * Copies the fixed arrays into lists; a repeat call replaces the lists.
     */
    public static void inicializatipus() {
        tipusimatge = new ArrayList<String>(Arrays.asList(arraytipusimatge));
        tipusvideo = new ArrayList<String>(Arrays.asList(arraytipusvideo));
        tipusaudio = new ArrayList<String>(Arrays.asList(arraytipusaudio));
        tipusaltres = new ArrayList<String>(Arrays.asList(arraytipusaltres));
    }

    public static BroadcastReceiver detectatarxiuesborrat = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            // The line goes to the handler in its own message.
            intentbroadcast = intent;
            // The intent and line are also kept in static fields, but the message carries its own
            // reference to this line, so a later broadcast overwriting the fields does not change
            // a queued message.
            liniaambarxiuesborrat = intentbroadcast.getStringExtra("datosesborrat");
            handlerprocesaresborrat.sendMessage(handlerprocesaresborrat.obtainMessage(0, liniaambarxiuesborrat));
        }
    };

    /**
     * Parses one deletion line and, if the file is mapped, copies its open stream to the trash;
     * any parse failure, such as a line without '#' or '@', is swallowed.
     */
    public static Handler handlerprocesaresborrat = new Handler() {
        public void handleMessage(Message msg) {
            try {
                String auxescoltartractantse = (String) msg.obj;
                // Expected line layout is "<anything>|<device>#<index>#<folder>/<name>@<date>",
                // e.g. "x|/storage/emulated/0#2#/sdcard/DCIM/a.jpg@'stamp'" gives device
                // "/storage/emulated/0", index 2, folder "/sdcard/DCIM/", name "a.jpg", type
                // "jpg", date "stamp". The folder part must not contain '#'; the date follows the last '@'.
                int indice = Integer.valueOf(auxescoltartractantse.substring(auxescoltartractantse.indexOf("#") + 1, auxescoltartractantse.lastIndexOf("#")));
                String rutaoriginalambnom = auxescoltartractantse.substring(auxescoltartractantse.lastIndexOf("#") + 1, auxescoltartractantse.lastIndexOf("@"));
                String dataesborrat = auxescoltartractantse.substring(auxescoltartractantse.lastIndexOf("@") + 1, auxescoltartractantse.length()).replaceAll("\\'", "");//Traiem les cometes simples
                String rutaoriginal = rutaoriginalambnom.substring(0, rutaoriginalambnom.lastIndexOf("/") + 1);
                String nom = rutaoriginalambnom.substring(rutaoriginalambnom.lastIndexOf("/") + 1, rutaoriginalambnom.length());
                String tipus = rutaoriginalambnom.substring(rutaoriginalambnom.lastIndexOf(".") + 1, rutaoriginalambnom.length());
                String rutadeldispositiu = auxescoltartractantse.substring(auxescoltartractantse.indexOf("|") + 1, auxescoltartractantse.indexOf("#"));
                if (comprovasijaestamapejat(rutaoriginal, nom) == true) {//Nomes encue processar l'esborrat si el tinc mapejat
                    // Descriptor number saved when the stream was opened.
                    String fd = String.valueOf(arxiusobertsfill.get(rutaoriginal + nom).getfd());
                    String tamany = String.valueOf(arxiusobertsfill.get(rutaoriginal + nom).gettamany());
                    // E.g. name "a.jpg" gives "<trash folder>frb-a.jpg"; files with the same name
                    // from different folders share this destination.
                    String desti = rutapapelera + PATROFRB + "-" + nom;
                    // The type is lowercased before it goes into the record.
                    FileCopy("/proc/" + android.os.Process.myPid() + "/fd/" + fd, desti, indice, rutaoriginal, rutadeldispositiu, nom, tipus.toLowerCase(), dataesborrat, tamany);
                    // After the copy the list is refreshed, the copy dialog hidden and the widget
                    // told that the data changed.
                    contexto.sendBroadcast(new Intent("refresca"));
                    contexto.sendBroadcast(new Intent("ocultadialeg"));
                    sendupdateintent(contexto);
                    // copiaarxiu has closed the stream, so the entry cannot be copied again; once
                    // the map is empty the timer rescans.
                    arxiusobertsfill.remove(rutaoriginal + nom);//Esborro el contingut d'aquesta posició
                }
            } catch (Exception e) {
            }
        }
    };

    /**
     * Sends an explicit broadcast to WidgetProvider with its data-changed action; if that throws,
     * the scan dialog is told to hide instead.
     */
    public static void sendupdateintent(Context context) {
        try {
            Intent i = new Intent(context, WidgetProvider.class);
            i.setAction("com.obradex.androidrecyclebin.papeleraw.WidgetProvider.BASEDADES_CAMBIAT");
            context.sendBroadcast(i);
        } catch (Exception e) {
            contexto.sendBroadcast(new Intent("ocultadialegescanejantarxiusaprotegir"));
        }
    }

    /**
     * Every message, whatever its what or obj, sends the same ordered broadcast with no receiver
     * permission.
     */
    public static Handler handlerprocesarpapienviam = new Handler() {
        public void handleMessage(Message msg) {
            contexto.sendOrderedBroadcast(new Intent("papienviamServicifill17"), null);
        }
    };

    /**
     * Copies a mapped file's open stream to the destination and, if the copy exists and is
     * non-empty, sends the record as an ordered broadcast; failures are swallowed.
     */
    public static void FileCopy(String sourceFile, String destinationFile, int indice, String rutaoriginal, String rutadeldispositiu, String nom,
                                String tipus, String dataesborrat, String tamany) {
        String dadesarxiuperalabasededades = null;
        try {
            File tempfile = new File(destinationFile);
            DocumentFile archivodestino = DocumentFile.fromFile(tempfile);
            // An existing destination skips everything: no dialog, no copy, no record, e.g. a
            // second "a.jpg" from another folder once "frb-a.jpg" is there.
            if (archivodestino.exists() == false) {
                // The dialog is shown with the full path before copying; the handler hides it
                // afterwards.
                Intent i = new Intent("mostradialeg");
                i.putExtra("rutamesnom", rutaoriginal + nom);
                contexto.sendBroadcast(i);
                // Data comes from the stored stream; sourceFile is passed on but copiaarxiu reads
                // only from the stream.
                copiaarxiu(arxiusobertsfill.get(rutaoriginal + nom).getfis(), sourceFile, destinationFile);
                // Counts copies attempted, whether or not they succeed.
                num++;
                // Rebuilt after the copy so the existence check below sees the new file.
                archivodestino = DocumentFile.fromFile(tempfile);
                // Record fields are joined with '@': name@size@type@date@folder@device@0@index,
                // e.g. "a.jpg@2048@jpg@stamp@/sdcard/DCIM/@/storage/emulated/0@0@2". Servici1 reads
                // a name or folder that holds '@' by the fields' forms.
                if (archivodestino.exists() && tempfile.length() > 0) {//Only registers the file if the copy exists and is not empty
                    dadesarxiuperalabasededades = nom + "@" + tamany + "@" + tipus + "@" + dataesborrat + "@" + rutaoriginal + "@" + rutadeldispositiu + "@" + "0" + "@" + indice;
                    contexto.sendOrderedBroadcast(new Intent("arxiuesborratcapalabasededades").putExtra("dadesarxiuperalabasededades", dadesarxiuperalabasededades), null);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Copies from the given stream to destFilePath and closes both streams; on failure the partial
     * destination is deleted.
     */
    public static void copiaarxiu(FileInputStream in, String srcFilePath, String destFilePath) {
        try {
            in.getFD();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(destFilePath);
                // Reads from the stream's current position, which is the start because nothing
                // read it earlier; e.g. a 10000-byte file is written as 4096, 4096 and 1808 bytes.
                byte[] buffer = new byte[4096];
                int bytes_read;
                while ((bytes_read = in.read(buffer)) != -1)
                    out.write(buffer, 0, bytes_read);
            } finally {
                // Input is closed here too, so each stream can be copied once.
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                    }
                }
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                    }
                }
            }
        } catch (Exception e) {
            // Deleting the partial copy makes FileCopy's exists check fail, so no record is sent
            // for it.
            new File(destFilePath).delete();
        }
    }

    /**
     * Owns one open stream plus the details needed to copy it later; static fields here are
     * separate from the outer class's fields of the same names.
     */
    public static class estructura {//Class to store buffers in the hash table
        static File filerutapublica;
        static String rutapublica = "/sdcard";
        String arxiuoriginal = null, arxiudesti = null, originalpath = null, devicepath = null,
                nombre = null, type = null, data = null, tamany = null, line = null, filefd = null;
        int index = -1;
        BufferedReader buffer = null;
        FileInputStream fis = null;
        File f = null;
        BufferedReader b = null;

        public estructura() {
        }

        public String gets() {
            return line;
        }

        /**
         * Reads the next line from the reader set by setbuffer into line; a null reader throws
         * NullPointerException, which this catch does not handle.
         */
        public void sets() {
            try {
                line = b.readLine();
            } catch (IOException e) {
                contexto.sendBroadcast(new Intent("CHIVATO ocultadialegescanejantarxiusaprotegir"));
            }
        }

        public File getfile() {
            return f;
        }

        public void setfile(File file) {
            f = file;
        }

        public String getfd() {
            return filefd;
        }

        public void setfd(String fd) {
            filefd = fd;
        }

        public FileInputStream getfis() {
            return fis;
        }

        public void setfis(FileInputStream fileinputstream) {
            fis = fileinputstream;
        }

        /**
         * getbuffer and setbuffer work on b, the reader that sets reads from.
         */
        public BufferedReader getbuffer() {
            return b;
        }

        public void setbuffer(BufferedReader buffer) {
            b = buffer;
        }

        public String getarxiuoriginal() {
            return arxiuoriginal;
        }

        public void setarxiuoriginal(String originalarxiu) {
            arxiuoriginal = originalarxiu;
        }

        public String getarxiudesti() {
            return arxiudesti;
        }

        public void setarxiudesti(String destiarxiu) {
            arxiudesti = destiarxiu;
        }

        public int getindex() {
            return index;
        }

        public void setindex(int i) {
            index = i;
        }

        public String getarxiuoriginalpath() {
            return originalpath;
        }

        public void setarxiuoriginalpath(String path) {
            originalpath = path;
        }

        public String getdevicepath() {
            return devicepath;
        }

        public void setdevicepath(String path) {
            devicepath = path;
        }

        public String getnombre() {
            return nombre;
        }

        public void setnombre(String nom) {
            nombre = nom;
        }

        public String gettype() {
            return type;
        }

        public void settype(String t) {
            type = t;
        }

        public String getdata() {
            return data;
        }

        public void setdata(String d) {
            data = d;
        }

        public String gettamany() {
            return tamany;
        }

        public void settamany(String t) {
            tamany = t;
        }
    }

    public static class procesaresborrattask extends AsyncTask<Void, Void, String> {

        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(Void... params) {
            return null;
        }

        @Override
        protected void onPostExecute(String retornodelaasynctaskalotroproceso) {

        }
    }

    /**
     * Rebuilds the map from the database: gathers every row for filler 17 from each device, maps
     * each path, then may launch the next filler. The map, data sources and row list are replaced
     * on each run.
     */
    public void executainfoservicifill17() {
        try {
            // This service's filler index, used in the query filter and the next-filler check.
            INDICESERVICIFILL = Integer.valueOf("17");
            // Number of devices, stored as text; "0" when missing, which skips the loop.
            String numdisp = settings.getString("Numdispositius", String.valueOf(0));
            int numdispositius = Integer.valueOf(numdisp);
            // A fresh map, so entries of the previous map are no longer reachable from the
            // handler.
            arxiusobertsfill = new HashMap<>();
            datasources = new ArrayList<arxiusesborratsdatasource>();
            arxiusescanejatstotal = new ArrayList<arxiuescanejat>();
            for (int indice = 0; indice < numdispositius; indice++) {
                // Each device's path is stored in preferences under the index's text, "0" when
                // missing; e.g. index 1 reads key "1".
                wheresourcemounteddevices = " rutadeldispositiu = " + "'" + settings.getString(String.valueOf(indice), "0") + "'";
                if (datasources != null) {
                    // Inserting at indice matches the position to the device index because the
                    // list starts empty and the loop counts up.
                    datasources.add(indice, new arxiusesborratsdatasource(contexto, indice, rutapapelera, getClass().getSimpleName()));
                    if (datasources.get(indice) == null) {
                        if (datasources.get(indice).database != null) {
                            if (datasources.get(indice).database.isOpen() == false) {
                                datasources.get(indice).open();
                            }
                        } else {
                            datasources.get(indice).open();
                        }
                    } else {
                        // The database is opened only when it is not already open; an open failure
                        // with no database is ignored here and the query then throws.
                        if (datasources.get(indice).database != null) {

                            if (datasources.get(indice).database.isOpen() == false) {
                                datasources.get(indice).open();
                            }
                        } else {
                            try {
                                datasources.get(indice).open();
                            } catch (Exception e) {
                            }
                        }
                    }
                }
                // Only rows tagged with filler index 17 are read, ordered by path ascending.
                wherecompost = " idfill = " + "'" + INDICESERVICIFILL + "'";
                ordenarper = "ruta" + " ASC";
                List<arxiuescanejat> arxiusescanejatsfill = datasources.get(indice).obtindretotselsarxiusescanejats(wherecompost, ordenarper);
                // Each device's database is closed right after its query; addAll copies the rows
                // before the source list is cleared.
                datasources.get(indice).close();
                arxiusescanejatstotal.addAll(arxiusescanejatsfill);
                arxiusescanejatsfill.clear();
            }
        } catch (Exception e) {
            // A failure on one device ends the loop, but rows already gathered are still mapped
            // below.
            e.printStackTrace();
        }
        try {
            // mapejarx swallows its own errors, so one bad path does not stop the rest.
            for (int j = 0; j < arxiusescanejatstotal.size(); j++) {//Maps every scanned file of this filler
                mapejarx(arxiusescanejatstotal.get(j).getRuta());
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // With index 17 the next filler starts only when fillsnecesaris is above 18, e.g. 20
        // launches it and 18 does not; each timer rerun sends the broadcast again while this
        // holds.
        if (INDICESERVICIFILL + 1 < fillsnecesaris) {
            contexto.sendOrderedBroadcast(new Intent("lanzarsiguientefill17"), null);
        }
    }

}
