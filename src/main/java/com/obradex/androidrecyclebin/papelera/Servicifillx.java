/*
 * Keeps an open read stream on each user file it is told about, so that when that file is later
 * deleted its content can still be read and copied into a private recycle folder. Creation and
 * deletion notices arrive as broadcasts and are passed through handlers: a created path goes
 * through mapejarx and protegeixnouelement into the shared arxiusobertsfill map, and a deletion
 * line is parsed and handed to FileCopy and copiaarxiu. On start it rebuilds that map from the
 * scanned-file records of every device, then may broadcast for the next service in a chain. The
 * static contexto, settings and type lists must be set in onStartCommand before any broadcast is
 * handled.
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
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A started, unbound service whose state is almost all static, so receivers, handlers and helpers
 * share it without an instance.
 */
public class Servicifillx extends Service {

    /**
     * Set to 99 in executainfoservicifillx; it selects this service's rows in the scanned-file
     * tables and decides whether the next service in the chain is started.
     */
    static int INDICESERVICIFILL;
    /**
     * Application context set on the start thread; every handler and static helper sends its
     * broadcasts through it, so those calls need onStartCommand to have run first.
     */
    static Context contexto = null;
    static int fillsnecesaris = 0;
    public static final String PATROFRB = "frb"; //prefix dels arxius copiats a la papelera
    static procesaresborrattask procesaresborrattask = null;
    static Intent intentbroadcastcreat = null;
    static Intent intentinfoServicifillx = null;
    static Intent intentbroadcast;
    static int indicearraylistrutes;
    static BufferedReader myBuffer = null;
    /**
     * Every scanned-file record gathered from all devices at start, later mapped one by one.
     */
    static ArrayList<arxiuescanejat> arxiusescanejatstotal = null;

    static File filerutapublica;
    static String rutapublica = "/sdcard";
    public static int quantitatacero;
    public static int quantitataun;
    public static int quantitatados;
    static Thread t=null;
    public static boolean estembuidantlapapelerasansera = false;
    static boolean matarescoltar = false;
    public static String path = null;
    public static int numberoffiles = 0;
    /**
     * Counts only new keys added to arxiusobertsfill, so re-mapping a path already held does not
     * raise it toward the fisporprocess limit.
     */
    static int numberoffilesservicifill = 0;
    static int numberofliniesarxius=0;
    static int numberofprocesses =0; //numero de procesos
    static int fisporprocess = 500; //la cantidad de fis que maneja cada procés filx
    static String where;
    static String ordenarper = null;
    static String wheresourcemounteddevices;

    static int pidx = -1;
    static Process psx = null;
    static String sel = "1";
    static boolean activartemps = false;
    static boolean eixir = false;
    static int iteraciontimer = 0;
    static String liniaambarxiuesborrat; //la linia dita per intent amb el arxiu esborrat
    static String liniaambarxiucreat = null; //la linia dita per intent amb el arxiu creat
    static String param1 = "temp1";
    public static int numtemps = 0;
    public static int quantitatatres = 0;
    public static ArrayList<String> tipusimatge = null;
    public static ArrayList<String> tipusvideo = null;
    public static ArrayList<String> tipusaudio = null;
    public static ArrayList<String> tipusaltres = null;
    public static HashMap<Integer, Integer> tempspids = null;
    static int numlineax = 0;
    static int numlineasinsertar = 1;
    static int numlineascopiar = 1;
    static int num = 0; //comptador de copies fetes
    /**
     * One data source per device, kept in device-index order so datasources.get(indice) matches
     * the device number in the settings.
     */
    public static ArrayList<arxiusesborratsdatasource> datasources = null;
    static String rutadeldispositiu;
    static String rutapapelera = null; //la ruta de la papelera
    static String wherecompost;

    static String[] arraytipusimatge = {"jpg", "png", "gif", "bmp", "psd", "xcf", "tif", "ico", "svg", "abm", "afx",
            "arw", "cpt", "dcm", "dds", "dib", "dng", "dpx", "dt2", "hdp", "ipx", "itc2jp2", "jpeg", "jps", "jpx",
            "max", "3dmax", "mng", "nef", "pictclipping", "ppm", "sdr", "psp", "pspbrush", "pspimage", "pvr", "rw2",
            "sdr", "skm", "srf", "tga", "thm", "tif", "wb1", "wbc", "wbd", "wbz"};
    static String[] arraytipusvideo = {"wmv", "3gp", "3g2", "3gpaepx", " ale", "asf", "asx", "avi", "avp", "avs", "bdm",
            "bik", "bsf", "camproj", "cpi", "divx", "dmsm", "dream", "dvdmedia", "dzm", "dzp", "edl", "f4v", "fbr",
            "fcproject", "flv", "hdmov", "imovieproj", "m2p", "m4v", "mkv", "mod", "moi", "mov", "mp4", "mpeg", "mpg",
            "mts", "mxf", "ogv", "pds", "prproj", "psh", "r3d", "rcproject", "rm", "rmvb", "scm", "smil", "sqz", "srt",
            "stx", "swf", "swi", "tix", "trp", "ts", "veg", "vf", "vob"};
    static String[] arraytipusaudio = {"aa", "aa3", "acd", "acd_zip", "au", "arm", "acm", "afc", "aif", "als", "amr",
            "amxd", "ape", "at3", "caf", "cda", "cpr", "dcf", "dmsa", "dmse", "dss", "emp", "emx", "flac", "gpx", "iff",
            "kpl", "m3u", "m3u8", "m4a", "m4b", "m4r", "mid", "midi", "mod", "mp3", "mpa", "nki", "nra", "ogg", "omf",
            "pcast", "pls", "ptf", "ra", "ram", "rns", "rx2", "seq", "sib", "snd", "vpm", "wav", "wma"};
    static String[] arraytipusaltres = {"html", "htm", "abw", "bib", "eml", "fdx", "lit", "lst", "odt", "sig", "tex",
            "wps", "wpt", "yml", "doc", "docx", "msg", "pages", "rtf", "txt", "wpd", "wps", "nb", "numbers", "ods",
            "qpw", "sdc", "wks", "xltm", "xltx", "xlr", "xls", "xlsx", "pps", "ppt", "pptx", "epub", "csv", "xslt",
            "xsl", "xfdf", "pdf", "wb3", "vdx", "tpz", "qvw", "ppsx", "pptm", "pdx", "odp", "mpx", "mpp", "enex", "ics",
            "icz", "323", "uls", "mml", "asc", "text", "diff", "pot", "rtx", "ts", "phps", "tsv", "boo", "hpp", "hxx",
            "hh", "cpp", "cxx", "h", "htc", "csh", "c", "d", "hs", "java", "lhs", "moc", "p", "pas", "gcd", "etx",
            "tcl", "ltx", "sty", "cls", "vcs", "vcf", "azw", "azw1", "rar", "zip", "tar", "gz", "7z", "ace", "apk",
            "odd", "odg", "sqlite", "db", "db2", "dbf", "mdb", "htmls", "vdata", "dxf", "dwg", "fh10", "fh", "cdr",
            "ai", "fxg", "svg", "ait", "emf", "pct", "tga", "fla", "pict", "pcx", "raw", "pbm", "exe", "iso"};

    /**
     * Open streams keyed by folder path joined to file name, e.g. "/sdcard/DCIM/" + "a.jpg"; every
     * lookup, put and remove must build the key the same way.
     */
    public static HashMap<String, estructura> arxiusobertsfill = null;
    /**
     * Default shared preferences, read for the device count, the device paths and fillsnecesaris.
     */
    static SharedPreferences settings = null;
    int numdispositius = 0;
    static int indicerutes = 0;
    static ArrayList<String> noescanetges = null;
    public static ArrayList<String> elsquehavemdometre = null;

    Thread threadservici1;
    Thread threadservici12;
    String[] arxiusnoprotegits = null;
    ArrayList<String> grupoderutas = null;
    ProgressDialog progressdialog = null;
    boolean esborratsegur = false;
    //el tempfile a esborrar
    File tempfile = null;
    String param3 = " --timefmt";
    int numlinea = 0;
    int valuei = 0;
    int pos = 0;
    int numerodeescoltar = -1;
    int w = 0;
    int z = 0;
    Cursor cursoraux = null;
    arxiuesborrat arxiux = null;
    boolean iniciarservici2 = false;
    boolean topetarutesexectutat = false;
    boolean mostratdialegcopiant = false;
    String param4 = " '%Y-%m-%d_%H:%M'";
    Bundle bundle = null;

    public static String fdtempx = null;

    /**
     * Receives the deletion line in the "datosesborrat" extra and passes it as the message object
     * to handlerprocesaresborrat, where the parsing and copying happen.
     */
    public static BroadcastReceiver detectatarxiuesborrat = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            intentbroadcast = intent;
            liniaambarxiuesborrat = intentbroadcast.getStringExtra("datosesborrat");
            handlerprocesaresborrat.sendMessage(handlerprocesaresborrat.obtainMessage(0, liniaambarxiuesborrat));
        }
    };


    /**
     * Maps a newly created path so its stream is held before any later deletion, then asks open
     * views and the widget to refresh.
     */
    public static Handler handlerprocesarcreat = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {

            String rutacreada = (String) msg.obj;
            try {
                mapejarx(rutacreada);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            contexto.sendBroadcast(new Intent("refresca"));
            sendupdateintent(contexto);
        }
    };

    /**
     * Turns a deletion line into a recycle-bin copy, but only when the file's stream is held in
     * arxiusobertsfill; any parse or copy error is swallowed and the line is dropped.
     */
    public static Handler handlerprocesaresborrat = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            //el formato de la linia es: ... "|" + rutadeldispositiu + "#" + indice + "#" + ruta amb nom + "@" + data
            try {
                String auxescoltartractantse = (String) msg.obj;
                // Trace for "x|/sdcard#2#/sdcard/DCIM/a.jpg@'t1'": indice 2, path with name
                // "/sdcard/DCIM/a.jpg", date "t1" after the quotes are removed, folder
                // "/sdcard/DCIM/", name "a.jpg", type "jpg". The device and index must hold no
                // '#', and the date no '@', or the cuts fall in the wrong place.
                int indice = Integer.valueOf(auxescoltartractantse.substring(auxescoltartractantse.indexOf("#") + 1, auxescoltartractantse.lastIndexOf("#"))); //els indices del array
                String rutaoriginalambnom = auxescoltartractantse.substring(auxescoltartractantse.lastIndexOf("#") + 1, auxescoltartractantse.lastIndexOf("@"));
                //el nom de larxiu original ( amb la ruta!!)
                String dataesborrat = auxescoltartractantse.substring(auxescoltartractantse.lastIndexOf("@") + 1, auxescoltartractantse.length());
                //la data original
                dataesborrat = dataesborrat.replaceAll("\\'", ""); // per retirar l'apostrof
                //treiem la ruta del arxiu original del tot
                String rutaoriginal = rutaoriginalambnom.substring(0, rutaoriginalambnom.lastIndexOf("/") + 1);
                String nom = rutaoriginalambnom.substring(rutaoriginalambnom.lastIndexOf("/") + 1, rutaoriginalambnom.length());
                //traiem el tipus d'arxiu de l'arxiu
                String tipus = rutaoriginalambnom.substring(rutaoriginalambnom.lastIndexOf(".") + 1, rutaoriginalambnom.length());
                // Device path is the text between the first '|' and the first '#', "/sdcard" in
                // the example above.
                String rutadeldispositiu = auxescoltartractantse.substring(auxescoltartractantse.indexOf("|") + 1, auxescoltartractantse.indexOf("#"));


                //ara comprobem si aquest arxiu l'hem mapejat
                //el mapejat es cerca utiltizant la ruta. Per aixo carregarem la HashMap amb la ruta com a key
                //si trobem aquest arxiu el copiem
                if (comprovasijaestamapejat(rutaoriginal, nom)) {
                    // The held descriptor number and the size taken when the file was first
                    // mapped, not when it was deleted.
                    String fd = String.valueOf(arxiusobertsfill.get(rutaoriginal + nom).getfd());
                    String tamany = String.valueOf(arxiusobertsfill.get(rutaoriginal + nom).gettamany());
                    // Destination is the recycle folder plus the "frb-" prefix and the bare name,
                    // e.g. ".../.frb/frb-a.jpg"; two deleted files with the same name from
                    // different folders map to the same destination.
                    String desti = rutapapelera + PATROFRB + "-" + nom;
                    FileCopy("/proc/" + android.os.Process.myPid() + "/fd/" + fd, desti, indice, rutaoriginal, rutadeldispositiu, nom, tipus.toLowerCase(), dataesborrat, tamany);
                    //enviam un broadcast al contenidor per que actualitze automaticament si el contenidor esta obert
                    contexto.sendBroadcast(new Intent("refresca"));
                    contexto.sendBroadcast(new Intent("ocultadialeg"));
                    sendupdateintent(contexto);
                    //una vegada copiat el eliminem del hash
                    arxiusobertsfill.remove(rutaoriginal + nom);
                }
            } catch (Exception e) {

            }
        }
    };

    /**
     * Sends an ordered "papienviamServicifillx" broadcast for any message it receives, ignoring
     * the message content.
     */
    public static Handler handlerprocesarpapienviam = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            contexto.sendOrderedBroadcast(new Intent("papienviamServicifillx"), null);
        }
    };

    /**
     * Receives a created path in the "rutacreada" extra and hands it to handlerprocesarcreat.
     */
    public static BroadcastReceiver detectatarxiucreat = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            intentbroadcastcreat = intent;
            liniaambarxiucreat = intentbroadcastcreat.getStringExtra("rutacreada");
            handlerprocesarcreat.sendMessage(handlerprocesarcreat.obtainMessage(0, liniaambarxiucreat));
        }
    };


    public static class procesaresborrattask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(Void... params) {
            return null;
        }

        @Override
        protected void onPostExecute(String msg) {
        }
    }

    /**
     * One held file: its open stream, the descriptor number parsed from it, the File, name, size
     * text and folder path; copying later reads from the stream stored here.
     */
    public static class estructura {
        //aqui guardem tant el BufferedReader com el File per afegir l'estructura al hash
        String arxiuoriginal = null;
        String arxiudesti = null;
        int index = -1;
        String originalpath = null;
        String devicepath = null;
        String nombre = null;
        String type = null;
        String data = null;
        String tamany = null;
        BufferedReader buffer = null;
        FileInputStream fis = null;
        static File filerutapublica;
        static String rutapublica = "/sdcard";
        File f = null;
        BufferedReader b = null;
        String line = null;
        String filefd = null;

        public estructura() {

        }

        public String gets() {
            return line;
        }

        /**
         * Reads the next line of the reader set by setbuffer; on an I/O error the line keeps its
         * old value and a broadcast is sent instead.
         */
        public void sets() {
            try {
                this.line = b.readLine();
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

        /**
         * Descriptor number as digit text, or null when none could be parsed from the stream.
         */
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

        public BufferedReader getbuffer() {
            return b;
        }

        public void setbuffer(BufferedReader buffer) {
            this.b = buffer;
        }

        public String getarxiuoriginal() {
            return arxiuoriginal;
        }

        public void setarxiuoriginal(String originalarxiu) {
            this.arxiuoriginal = originalarxiu;
        }

        public String getarxiudesti() {
            return arxiudesti;
        }

        public void setarxiudesti(String destiarxiu) {
            this.arxiudesti = destiarxiu;
        }

        public int getindex() {
            return index;
        }

        public void setindex(int i) {
            this.index = i;
        }

        public String getarxiuoriginalpath() {
            return originalpath;
        }

        public void setarxiuoriginalpath(String path) {
            this.originalpath = path;
        }

        public String getdevicepath() {
            return devicepath;
        }

        public void setdevicepath(String path) {
            this.devicepath = path;
        }

        public String getnombre() {
            return nombre;
        }

        public void setnombre(String nom) {
            this.nombre = nom;
        }

        public String gettype() {
            return type;
        }

        public void settype(String t) {
            this.type = t;
        }

        public String getdata() {
            return data;
        }

        public void setdata(String d) {
            this.data = d;
        }

        public String gettamany() {
            return tamany;
        }

        public void settamany(String t) {
            this.tamany = t;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Runs all setup on a new thread and returns START_STICKY at once, so the system may restart
     * the service after it is killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Thread t = null;

        try {

            t = new Thread(new Runnable() {
                public void run() {

                    //inicialitzarvariables
                    contexto = getApplication().getApplicationContext();
                    settings = PreferenceManager.getDefaultSharedPreferences(contexto);

                    // Both receivers accept only senders holding Servici1.PERMISO; they must be
                    // registered before the initial mapping so notices during it are not lost.
                    registerReceiver(detectatarxiuesborrat, new IntentFilter("detectatarxiuesborrat"), Servici1.PERMISO, null);
                    registerReceiver(detectatarxiucreat, new IntentFilter("detectatarxiucreat"), Servici1.PERMISO, null);
                    // The recycle folder lives under the app's external files directory, hidden by
                    // its leading dot; rutapublica must be set before this line builds the folder
                    // path.
                    filerutapublica = getExternalFilesDir(null);
                    rutapublica = filerutapublica.getAbsolutePath();
                    rutapapelera = rutapublica + "/.frb/";
                    inicializatipus();
                    // Number of chained services wanted; a non-numeric stored value throws here
                    // and ends the setup thread.
                    fillsnecesaris = Integer.valueOf(settings.getString("fillsnecesaris", "0"));

                    // Map and data-source list are recreated on every start, so streams held from
                    // an earlier start are no longer reachable through them.
                    arxiusobertsfill = new HashMap<String, estructura>();
                    datasources = new ArrayList<>();

                    // Loads scanned files and opens a stream for each; needs settings, the type
                    // lists and the new map set just above.
                    executainfoservicifillx();

                    temporitzador = new Timer();

                    //tasca periodica sense feina
                    TimerTask doAsynchronousTask = new TimerTask() {
                        @Override
                        public void run() {
                        }
                    };
                    //cada 15s
                    temporitzador.scheduleAtFixedRate(doAsynchronousTask, 15000, 15000);

                }


            });

            t.start();


        } catch (Exception e) {
            if (Thread.currentThread() == t) {
                stopThreadt();
            }
        }
        return Service.START_STICKY;

    }

    /**
     * Clears the shared field before interrupting, so a second call finds null and does nothing.
     */
    public synchronized void stopThreadt() {
        if (t != null) {
            Thread moribund = t;
            t = null;
            moribund.interrupt();
        }
    }

    /**
     * Opens and holds a read stream for one file if it is readable and its lowercase extension is
     * in one of the four type lists; an existing key is replaced by the new stream, and a missing
     * file only prints a trace.
     */
    public static void protegeixnouelement(Context context, String rutaoriginal, String nom, String tipus) {

        try {
            if (tipus != null && (rutaoriginal + nom) != null) {

                File f = new File(rutaoriginal + nom);

                // Unreadable files are skipped without counting toward the limit.
                if (f.canRead()) { //si es llegible

                    // Limit check comes before the type check, so once 500 new keys are held, the
                    // next readable file of any type triggers the restart below.
                    if (numberoffilesservicifill < fisporprocess) {

                        if (tipusimatge.contains(tipus.toLowerCase()) || tipusvideo.contains(tipus.toLowerCase()) || tipusaudio.contains(tipus.toLowerCase()) || tipusaltres.contains(tipus.toLowerCase())) {
                            FileInputStream fstream = new FileInputStream(f);
                            Long tamany = f.length();

                            //obtenim el numero del descriptor de fitxer
                            String fdfile = null;
                            String fdText = null;
                            try {
                                // Descriptor text is read only to find its number; on failure
                                // fdText stays null and the matcher call throws.
                                fdText = fstream.getFD().toString();
                            } catch (IOException e1) {
                                e1.printStackTrace();
                            }

                            // Takes the first run of decimal digits in the descriptor text as the
                            // number used to build the /proc path.
                            String regex = "\\d+";
                            Matcher matcher = Pattern.compile(regex).matcher(fdText);
                            if (matcher.find()) {
                                fdfile = matcher.group();
                            }

                            estructura e = new estructura();
                            //ara passem el objecte fis al obejcte estructura
                            e.setfis(fstream);
                            //el file descriptor
                            e.setfd(fdfile);
                            //ara afegim el file a l'estructura
                            e.setfile(f);
                            //el nom
                            e.setnombre(nom);
                            //el tamany
                            e.settamany(String.valueOf(tamany));
                            // Path through this process's own descriptor table, so it stays
                            // readable while this stream stays open.
                            e.setarxiuoriginal("/proc/" + android.os.Process.myPid() + "/fd/" + fdfile);
                            e.setarxiuoriginalpath(rutaoriginal);

                            //ara comprobem si ya l'hem introduit al hash
                            if (!comprovasijaestamapejat(rutaoriginal, nom)) {
                                arxiusobertsfill.put(rutaoriginal + nom, e);
                                numberoffilesservicifill++;

                            } else {
                                //l'esborram i l'afegim
                                arxiusobertsfill.remove(rutaoriginal + nom);
                                arxiusobertsfill.put(rutaoriginal + nom, e);
                            }
                        }
                    } else {
                        //reiniciem l'aplicacio ara
                        SavePreferencesBoolean("generartotnou", true);
                        // The preference is written with commit, which finishes before returning,
                        // so the flag is stored before the process ends.
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }

                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }


    }

    /**
     * True when the folder and name key is already present.
     */
    public static boolean comprovasijaestamapejat(String rutaoriginal, String nom){

        if (arxiusobertsfill.containsKey(rutaoriginal + nom)) return true;
        else return false;

    }

    /**
     * Splits a full path at the last '.' and last '/': "/sdcard/DCIM/a.jpg" gives type "jpg", name
     * "a.jpg", folder "/sdcard/DCIM/". Paths already held are skipped, and all exceptions are
     * swallowed.
     */
    public static void mapejarx(String ruta) throws FileNotFoundException {

        String nom = null, rutaoriginal = null;
        String tipus = null;

        try {

            // With no '.', lastIndexOf gives -1 and the whole path becomes the type, which then
            // fails the type-list check in protegeixnouelement.
            tipus = ruta.substring(ruta.lastIndexOf(".") + 1, ruta.length());

            if (tipus != null) if (tipus.length() > 0) {

                nom = ruta.substring(ruta.lastIndexOf("/") + 1, ruta.length());
                rutaoriginal = ruta.substring(0, ruta.lastIndexOf("/") + 1);

            }

            // Skipping held paths keeps an existing stream instead of opening a second one for the
            // same file.
            if (!comprovasijaestamapejat(rutaoriginal, nom)) {
                protegeixnouelement(contexto, rutaoriginal, nom, tipus);
            }

        } catch (Exception e) {

        }

    }

    private void SavePreferences(String key, String value) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.commit();

    }

    /**
     * Static variant that needs contexto set; commit writes synchronously.
     */
    private static void SavePreferencesBoolean(String key, boolean value) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(contexto);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    Timer temporitzador;

    /**
     * Unregisters both receivers, stops the timer and closes each held stream; the first exception
     * ends the remaining steps without a trace.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            this.unregisterReceiver(detectatarxiuesborrat);
            this.unregisterReceiver(detectatarxiucreat);
            temporitzador.cancel();
            // Closing releases every held descriptor, after which deleted content can no longer be
            // copied.
            for (estructura e : arxiusobertsfill.values()) e.getfis().close();
        } catch (Exception e) {

        }

    }

    /**
     * Copies the extension arrays into lists used for contains checks; lookups pass lowercased
     * extensions and duplicate entries do no harm.
     */
    public static void inicializatipus(){
        tipusimatge = new ArrayList<String>(Arrays.asList(arraytipusimatge));
        tipusvideo = new ArrayList<String>(Arrays.asList(arraytipusvideo));
        tipusaudio = new ArrayList<String>(Arrays.asList(arraytipusaudio));
        tipusaltres = new ArrayList<String>(Arrays.asList(arraytipusaltres));
    }

    /**
     * Sends an explicit broadcast to WidgetProvider with its database-changed action; if sending
     * fails, a broadcast to hide the scanning dialog is sent instead.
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
     * Copies only when the destination does not exist yet: it shows the copying dialog, copies
     * from the held stream, and sends the database record only if the destination then exists with
     * length above zero, so an empty source file gives no record.
     */
    public static void FileCopy(String sourceFile,String destinationFile, int indice,String rutaoriginal, String rutadeldispositiu, String nom, String tipus, String dataesborrat,String  tamany) {

        //si ja existeix un arxiu desti amb aquest nom no es copia

        try {

            File tempfile = new File(destinationFile);
            DocumentFile archivodestino = DocumentFile.fromFile(tempfile);

            // An existing destination means a file with this name is already in the bin, so
            // nothing is copied or recorded.
            if (!archivodestino.exists()) {

                Intent i = new Intent("mostradialeg");
                i.putExtra("rutamesnom", rutaoriginal + nom);
                contexto.sendBroadcast(i);
                //ara la copia
                copiaarxiu(arxiusobertsfill.get(rutaoriginal + nom).getfis(), sourceFile, destinationFile);

                num++;

                // Checks the written file rather than trusting the copy, since copiaarxiu swallows
                // its errors and deletes a partial file.
                if (DocumentFile.fromFile(tempfile).exists() && tempfile.length() > 0) {

                    // Record fields joined by '@' in a fixed order, e.g.
                    // "a.jpg@1234@jpg@t1@/sdcard/DCIM/@/sdcard@0@2"; a name or path holding '@'
                    // shifts the fields.
                    String dadesarxiuperalabasededades = nom + "@" + tamany + "@" + tipus + "@" + dataesborrat + "@" + rutaoriginal + "@" + rutadeldispositiu + "@" + "0" + "@" + indice;

                    contexto.sendOrderedBroadcast(new Intent("arxiuesborratcapalabasededades").putExtra("dadesarxiuperalabasededades", dadesarxiuperalabasededades), null);
                }

            }

        } catch (Exception e) {

        }

    }

    /**
     * Copies the content of the open stream to the destination file.
     */
    public static void copiaarxiu(FileInputStream fis, String srcFilePath, String destFilePath) {

        try {
            fis.getFD();
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            InputStream in = fis;

            // Transfer bytes from in to out
            FileOutputStream to = null;
            try {
                // Copies 4096-byte blocks from the stream's current position until read returns
                // -1, so the copy holds whatever the stream has not yet delivered.
                to = new FileOutputStream(destFilePath);
                byte[] buffer = new byte[4096];
                while (true) {
                    int bytes_read = in.read(buffer);
                    if (bytes_read == -1) break;
                    to.write(buffer, 0, bytes_read); // write
                }


            } finally {
                // The held stream is closed after copying, so the same map entry cannot be copied
                // twice; the deletion handler removes the entry right after.
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                    }
                }
                if (to != null) {
                    try {
                        to.close();
                    } catch (IOException e) {
                    }
                }
            }

        } catch (Exception e) {
            // Any failure outside the inner closes deletes the destination so no partial file
            // stays in the bin.
            new File(destFilePath).delete();

        }

    }


    /**
     * For each device count stored under "Numdispositius", opens that device's data source, reads
     * the scanned files owned by this service ordered by path, closes the source and gathers the
     * rows, then maps every gathered path.
     */
    public void executainfoservicifillx() {

        try {

            // Fixed index 99 is used for the idfill query and for the chain check at the end.
            INDICESERVICIFILL = Integer.valueOf("99");

            String numdisp = settings.getString("Numdispositius", String.valueOf(0));
            int numdispositius = Integer.valueOf(numdisp);

            arxiusescanejatstotal = new ArrayList<arxiuescanejat>();

            for (int indice = 0; indice < numdispositius; ++indice) {

                wheresourcemounteddevices = " rutadeldispositiu = '" + settings.getString(String.valueOf(indice), "0") + "'";

                if (Servicifillx.datasources != null) {
                    // Inserting at indice keeps the list aligned with device numbers; each source
                    // gets the device index, the recycle folder and this class's simple name.
                    Servicifillx.datasources.add(indice,new arxiusesborratsdatasource(contexto, indice, rutapapelera, getClass().getSimpleName()));

                if (Servicifillx.datasources.get(indice) == null) {
                    if (Servicifillx.datasources.get(indice).database != null) {
                        if (!Servicifillx.datasources.get(indice).database.isOpen()) {
                            Servicifillx.datasources.get(indice).open();
                        }
                    } else {
                        Servicifillx.datasources.get(indice).open();
                    }
                } else if (Servicifillx.datasources.get(indice).database != null) {
                    if (!Servicifillx.datasources.get(indice).database.isOpen()) {
                        Servicifillx.datasources.get(indice).open();
                    }
                } else if (Servicifillx.datasources.get(indice).database == null) {
                    try {
                        Servicifillx.datasources.get(indice).open();
                    } catch (Exception e) {

                    }
                }}

                // Only rows whose idfill is '99' are read, ordered by path in ascending order.
                wherecompost = " idfill = '" + INDICESERVICIFILL + "'";
                ordenarper = "ruta ASC";
                //ara cal obtindre tots els arxius escanejats d'aquest servicifill
                List<arxiuescanejat> arxiusescanejatsfill = datasources.get(indice).obtindretotselsarxiusescanejats(wherecompost, ordenarper);
                datasources.get(indice).close();
                arxiusescanejatstotal.addAll(arxiusescanejatsfill);
                arxiusescanejatsfill.clear();

            }

        } catch (Exception e) {
            e.printStackTrace();

        }

        //una vegada tenim tots els arxius escanejats procedim al mapejat
        try {
            // Each path goes through the same mapping as a newly created file, so the 500-file
            // limit applies here as well.
            for (int j = 0; j < arxiusescanejatstotal.size(); j++) {
                Servicifillx.mapejarx(arxiusescanejatstotal.get(j).getRuta());
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        //cridar al seguent fillx
        if (INDICESERVICIFILL + 1 < fillsnecesaris) {
            contexto.sendOrderedBroadcast(new Intent("lanzarsiguientefillx"), null);
        }
    }


}
