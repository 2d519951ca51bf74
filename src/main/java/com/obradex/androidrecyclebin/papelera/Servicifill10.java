/*
 * Keeps files open so that their contents can still be copied after they are deleted. At start it
 * reads, from each device's database, the scanned paths for index 10. For each readable path with
 * a known extension, it opens a FileInputStream and stores it in the shared map arxiusobertsfill,
 * keyed by directory plus name, together with its descriptor number and size. When a
 * "detectatarxiuesborrat" broadcast reports a deletion, handlerprocesaresborrat parses the line;
 * if the path is held, it copies the still-open stream into the hidden bin folder, announces a
 * record by broadcast and drops the entry. A timer reloads the map every 15.1 seconds while it is
 * empty, and once fisporprocess files are held the next readable file saves a flag and kills the
 * process.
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

public class Servicifill10 extends Service {

    /**
     * Used twice: the hidden bin folder is rutapublica + "/.frb/", and each copy there is named
     * "frb-" followed by the original file name.
     */
    public static final String PATROFRB = "frb";

    /**
     * Application context set by the start thread; every static method that broadcasts or writes
     * preferences goes through it, so none of them may run before onStartCommand's thread has set
     * it.
     */
    static Context contexto=null;
    /**
     * Read from the "fillsnecesaris" preference and only compared with INDICESERVICIFILL + 1 to
     * decide whether to broadcast "lanzarsiguientefill10".
     */
    static int fillsnecesaris=0;

    static procesaresborrattask     procesaresborrattask=null;

    static Intent intentbroadcast=null;

    static Intent intentinfoServicifill10 = null;
    static String   liniaambarxiuesborrat = null;
    static int      INDICESERVICIFILL;
    static BufferedReader myBuffer = null;
    static ArrayList<arxiuescanejat> arxiusescanejatstotal = null;

    /**
     * Key is the original directory (ending in "/") joined with the file name, e.g.
     * "/sdcard/DCIM/" + "a.jpg"; the value holds the open stream whose descriptor lets the file be
     * read after deletion. Each executainfoservicifill10 run replaces it with a new map.
     */
    public static HashMap<String,estructura> arxiusobertsfill = null;

    static SharedPreferences settings = null;
    /**
     * Set by the start thread to the app's external files dir plus "/.frb/", e.g. "/x/files" gives
     * "/x/files/.frb/"; every recovered copy is written here.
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

    public static int quantitatacero = 0;
    public static int quantitataun = 0;
    public static int quantitatados = 0;
    public static int quantitatatres = 0;
    public static int numberoffiles = 0;
    /**
     * Number of new keys added to arxiusobertsfill by protegeixnouelement; a replaced key does not
     * count. Compared with fisporprocess.
     */
    static int numberoffilesservicifill = 0;

    static int numberofliniesarxius = 0;

    /**
     * Cap on held files: after 510 new keys, the next readable file reaching protegeixnouelement
     * makes it save "generartotnou" and kill the process.
     */
    static int fisporprocess =510;
    static String ordenarper = null;
    static String rutadeldispositiu = null;
    static String where = null;
    static String wherecompost = null;
    static String wheresourcemounteddevices = null;

    static int numlineax = 0;

    static int pidx = -1;
    static Process psx = null;

    static String sel="1";
    static int numberofprocesses = 0;
    static boolean activartemps=false;
    static boolean eixir=false;
    static int iteraciontimer = 0;
    static String param1="temp1";
    public static int numtemps=0;

    public static HashMap<Integer,Integer> tempspids=null;
    static int numlineasinsertar=1;
    static int numlineascopiar=1;
    static int num=0;
    public static ArrayList<arxiusesborratsdatasource> datasources = null;



    //Etiquetas de tipos de archivos conocidas.
    public static ArrayList<String> tipusimatge = null;
    static String[] arraytipusimatge = {"jpg", "png", "gif", "bmp", "psd", "xcf", "tif", "ico", "svg", "abm", "afx", "arw", "cpt", "dcm", "dds", "dib", "dng", "dpx", "dt2", "hdp", "ipx", "itc2jp2", "jpeg", "jps", "jpx", "max", "3dmax", "mng", "nef", "pictclipping", "ppm", "sdr", "psp", "pspbrush", "pspimage", "pvr", "rw2", "sdr", "skm", "srf", "tga", "thm", "tif", "wb1", "wbc", "wbd", "wbz"};
    public static ArrayList<String> tipusvideo = null;
    static String[] arraytipusvideo = {"wmv", "3gp", "3g2", "3gpaepx", " ale", "asf", "asx", "avi", "avp", "avs", "bdm", "bik", "bsf", "camproj", "cpi", "divx", "dmsm", "dream", "dvdmedia", "dzm", "dzp", "edl", "f4v", "fbr", "fcproject", "flv", "hdmov", "imovieproj", "m2p", "m4v", "mkv", "mod", "moi", "mov", "mp4", "mpeg", "mpg", "mts", "mxf", "ogv", "pds", "prproj", "psh", "r3d", "rcproject", "rm", "rmvb", "scm", "smil", "sqz", "srt", "stx", "swf", "swi", "tix", "trp", "ts", "veg", "vf", "vob"};
    public static ArrayList<String> tipusaudio = null;
    static String[] arraytipusaudio = {"aa", "aa3", "acd", "acd_zip", "au", "arm", "acm", "afc", "aif", "als", "amr", "amxd", "ape", "at3", "caf", "cda", "cpr", "dcf", "dmsa", "dmse", "dss", "emp", "emx", "flac", "gpx", "iff", "kpl", "m3u", "m3u8", "m4a", "m4b", "m4r", "mid", "midi", "mod", "mp3", "mpa", "nki", "nra", "ogg", "omf", "pcast", "pls", "ptf", "ra", "ram", "rns", "rx2", "seq", "sib", "snd", "vpm", "wav", "wma"};
    public static ArrayList<String> tipusaltres = null;
    static String[] arraytipusaltres = {"html", "htm", "abw", "bib", "eml", "fdx", "lit", "lst", "odt", "sig", "tex", "wps", "wpt", "yml", "doc", "docx", "msg", "pages", "rtf", "txt", "wpd", "wps", "nb", "numbers", "ods", "qpw", "sdc", "wks", "xltm", "xltx", "xlr", "xls", "xlsx", "pps", "ppt", "pptx", "epub", "csv", "xslt", "xsl", "xfdf", "pdf", "wb3", "vdx", "tpz", "qvw", "ppsx", "pptm", "pdx", "odp", "mpx", "mpp", "enex", "ics", "icz", "323", "uls", "mml", "asc", "text", "diff", "pot", "rtx", "ts", "phps", "tsv", "boo", "hpp", "hxx", "hh", "cpp", "cxx", "h", "htc", "csh", "c", "d", "hs", "java", "lhs", "moc", "p", "pas", "gcd", "etx", "tcl", "ltx", "sty", "cls", "vcs", "vcf", "azw", "azw1", "rar", "zip", "tar", "gz", "7z", "ace", "apk", "odd", "odg", "sqlite", "db", "db2", "dbf", "mdb", "htmls", "vdata", "dxf", "dwg", "fh10", "fh", "cdr", "ai", "fxg", "svg", "ait", "emf", "pct", "tga", "fla", "pict", "pcx", "raw", "pbm", "exe", "iso"};

    static File filerutapublica;
    static String  rutapublica = "/sdcard";

    /**
     * Runs for each "detectatarxiuesborrat" broadcast, which is registered with a permission in
     * onStartCommand, and passes the "datosesborrat" line to handlerprocesaresborrat as message 0,
     * so all parsing and copying happen in that handler.
     */
    public static  BroadcastReceiver detectatarxiuesborrat = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            intentbroadcast = intent;
            liniaambarxiuesborrat = intentbroadcast.getStringExtra("datosesborrat");
            handlerprocesaresborrat.sendMessage(handlerprocesaresborrat.obtainMessage(0, liniaambarxiuesborrat));
        }
    };

    Thread threadservici1 = null;
    Thread threadservici12 = null;

    int numdispositius = 0;

    String[] arxiusnoprotegits = null;

    ArrayList<String> grupoderutas = null;
    static int indicearraylistrutes = 0;

    ProgressDialog progressdialog = null;

    boolean esborratsegur=false;

    File tempfile = null;
    String param3 = " --timefmt";
    int numlinea = 0;
    int valuei=0;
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

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Thread t=null;
        try{
            t=new Thread(new Runnable() {
                public void run() {
                    // do the thing that takes a long time
                    contexto = getApplication().getApplicationContext();
                    sendupdateintent(contexto);

                    settings = PreferenceManager.getDefaultSharedPreferences(contexto);

                    registerReceiver(detectatarxiuesborrat, new IntentFilter("detectatarxiuesborrat"), Servici1.PERMISO, null);
                    filerutapublica = getExternalFilesDir(null);
                    rutapublica = filerutapublica.getAbsolutePath();

                    rutapapelera=  rutapublica + "/" +"." + PATROFRB+"/";
                    inicializatipus();

                    // The preference is stored as text and parsed here; a non-numeric value throws
                    // a NumberFormatException, which ends the setup thread before the timer is
                    // scheduled.
                    fillsnecesaris = Integer.valueOf(settings.getString("fillsnecesaris", String.valueOf(0)));

                    executainfoservicifill10();

                    // First run after 15.1 s, then every 15.1 s; the reload happens only while the
                    // map is empty, so the replacement map does not drop entries that still own
                    // streams.
                    temporitzador = new Timer();
                    temporitzador.scheduleAtFixedRate(new TimerTask() {
                        public void run() {
                            if(arxiusobertsfill.size() == 0)
                            {
                                executainfoservicifill10();
                            }
                        }
                    }, 15100, 15100);
                }
            });
            t.start();
        }
        catch (Exception ex){
            if (Thread.currentThread() == t) {
                stopThreadt();
            }
        }

        return Service.START_STICKY;
    }

    /**
     * Clears the static t before interrupting it, so a second call finds null and does nothing;
     * synchronized so two callers cannot both take the same thread.
     */
    public synchronized void stopThreadt(){

        if(t != null){
            Thread moribund = t;
            t = null;
            moribund.interrupt();
        }
    }

    /**
     * Explicit broadcast to WidgetProvider saying its data changed; if sending fails, a
     * dialog-hiding broadcast is sent through contexto instead.
     */
    public static void sendupdateintent(Context context){
        try {
            Intent i = new Intent(context, WidgetProvider.class);
            i.setAction("com.obradex.androidrecyclebin.papeleraw.WidgetProvider.BASEDADES_CAMBIAT");
            context.sendBroadcast(i);
        }catch(Exception ex){
            contexto.sendBroadcast(new Intent("ocultadialegescanejantarxiusaprotegir"));

        }
    }

    /**
     * Holds a stream for rutaoriginal + nom when the file is readable, the held count is under
     * fisporprocess and the lowercased tipus is in one of the four type lists, so inicializatipus
     * must run first. A file that vanished before opening is only logged; a null tipus skips the
     * file.
     */
    public static void protegeixnouelement(Context context, String rutaoriginal, String nom, String tipus) {

        try {
            // no hi ha indexacio i arxiu_nou, crear indexacio arxiu_nou

            if((tipus ==null) || (rutaoriginal + nom == null)){
            }
            else
            {
                File f = new File(rutaoriginal + nom);
                if (f.canRead()) {
                    // The limit is checked before the type, so any readable file that arrives once
                    // 510 are held causes the restart, even a file whose type is unknown.
                    if (numberoffilesservicifill < fisporprocess) {
                        //protegir consisteix a desar al hashmap un flux obert a l'arxiu, només per als tipus coneguts
                        if ((tipusimatge.contains(tipus.toLowerCase())) || (tipusvideo.contains(tipus.toLowerCase())) || (tipusaudio.contains(tipus.toLowerCase())) || (tipusaltres.contains(tipus.toLowerCase()))) {
                            // obrir un flux al arxiu
                            FileInputStream fstream = new FileInputStream(f);


                            Long tamany = f.length();
                            String fdString = null;
                            try {
                                fdString = fstream.getFD().toString();
                            } catch (IOException e1) {
                                e1.printStackTrace();
                            }

                            String fdfile = null;
                            // The first run of digits in the descriptor's text is taken as its
                            // number, e.g. text such as "FileDescriptor[57]" gives "57"; if there
                            // are no digits, fdfile stays null.
                            String regex = "\\d+";
                            Matcher m = Pattern.compile(regex).matcher(fdString);
                            if (m.find()) {
                                fdfile = m.group();
                            }

                            estructura e = new estructura();
                            e.setfis(fstream);
                            e.setfd(fdfile);
                            e.setfile(f);
                            e.setnombre(nom);
                            e.settamany(String.valueOf(tamany));
                            // Per-process descriptor path on Linux; an unlinked file stays
                            // readable through it while the stream is open, e.g. pid 1234 and
                            // descriptor 57 give /proc/1234/fd/57.
                            e.setarxiuoriginal("/proc/" + android.os.Process.myPid() + "/fd/" + fdfile);
                            e.setarxiuoriginalpath(rutaoriginal);

                            //comprovaqueefectivamentenoesteja
                            if (comprovasijaestamapejat(rutaoriginal, nom) == false) {
                                arxiusobertsfill.put(rutaoriginal + nom, e);
                                numberoffilesservicifill = numberoffilesservicifill + 1;
                            } else {
                                arxiusobertsfill.remove(rutaoriginal + nom);
                                arxiusobertsfill.put(rutaoriginal + nom, e);
                            }

                        }
                    } else {
                            // commit writes synchronously, so the flag is on disk before
                            // killProcess ends the process.
                            SavePreferencesBoolean("generartotnou", true);
                            android.os.Process.killProcess(android.os.Process.myPid());
                        }
                    }
                }
            }
        catch(FileNotFoundException e){
            e.printStackTrace();
        }

    }

    /**
     * Uses the same directory-plus-name key form that the map is filled with.
     */
    public static boolean comprovasijaestamapejat(String rutaoriginal,String nom) {

        return (arxiusobertsfill.containsKey(rutaoriginal + nom) ? true : false);

    }

    /**
     * Splits a full path for protegeixnouelement, e.g. "/sdcard/DCIM/a.jpg" gives tipus "jpg", nom
     * "a.jpg" and rutaoriginal "/sdcard/DCIM/". A path with no dot yields the whole path as tipus,
     * which no type list holds. Every exception is swallowed, so one bad path does not stop the
     * loop in executainfoservicifill10.
     */
    public static void mapejarx(String ruta) throws FileNotFoundException{

        String tipus = null;
        String nom = null;
        String rutaoriginal = null;

        try {

            tipus = ruta.substring(ruta.lastIndexOf(".") + 1, ruta.length());
            if (tipus != null && (tipus.length() > 0)) {
                nom = ruta.substring(ruta.lastIndexOf("/") + 1, ruta.length());
                rutaoriginal = ruta.substring(0, ruta.lastIndexOf("/") + 1);
            }

            if (comprovasijaestamapejat(rutaoriginal, nom) == false) {
                protegeixnouelement(contexto, rutaoriginal, nom, tipus);
            }
        }
        catch (Exception ex){}

    }

    /**
     * Expected text: a prefix, "|", device path, "#", device index, "#", full original path, "@",
     * date. For example, "d|/mnt/u#2#/mnt/u/p/a.jpg@'t1'" gives device "/mnt/u", indice 2, path
     * "/mnt/u/p/a.jpg" and date t1. Any parse error drops the message silently in the catch.
     */
    public static Handler handlerprocesaresborrat = new Handler() {
        public void handleMessage(Message msg) {

            try {
                // es processa la linia rebuda amb les dades de l'arxiu esborrat
                String auxescoltartractantse = (String) msg.obj;
                // Takes the text between the first and last '#', so the index must be the only
                // thing there; a non-numeric value throws and the message is dropped.
                int indice = Integer.valueOf(auxescoltartractantse.substring(auxescoltartractantse.indexOf("#") + 1, auxescoltartractantse.lastIndexOf("#")));

                String RutaOriginalAntesDeBorrar = auxescoltartractantse.substring(auxescoltartractantse.lastIndexOf("#")+1,auxescoltartractantse.lastIndexOf("@"));

                String dataesborrat =  auxescoltartractantse.substring(auxescoltartractantse.lastIndexOf("@")+1,auxescoltartractantse.length());
                // Only single quotes are stripped from the date; everything else after the last
                // '@' is kept.
                dataesborrat = dataesborrat.replaceAll("\\'", "");

                // Same split as mapejarx, so the key matches the one used when the file was
                // protected.
                String rutaoriginal = RutaOriginalAntesDeBorrar.substring(0, RutaOriginalAntesDeBorrar.lastIndexOf("/") + 1);
                String nom = RutaOriginalAntesDeBorrar.substring(RutaOriginalAntesDeBorrar.lastIndexOf("/") + 1, RutaOriginalAntesDeBorrar.length());
                String tipus = RutaOriginalAntesDeBorrar.substring(RutaOriginalAntesDeBorrar.lastIndexOf(".") + 1, RutaOriginalAntesDeBorrar.length());

                String rutadeldispositiu = auxescoltartractantse.substring(auxescoltartractantse.indexOf("|") + 1, auxescoltartractantse.indexOf("#"));

                String destinationFile = rutapapelera + "frb-" + nom;

                // Only a file that is held open can be recovered; a deletion of an unheld file is
                // ignored.
                if (comprovasijaestamapejat(rutaoriginal, nom) == false) {
                    // si l'arxiu no estava mapejat no es copia res
                } else {
                    String fd = String.valueOf(arxiusobertsfill.get(rutaoriginal + nom).getfd());
                    String tamanyfile = String.valueOf(arxiusobertsfill.get(rutaoriginal + nom).gettamany());

                    // The bytes come from the held stream rather than from reopening the deleted
                    // path, since that path no longer exists.
                    FileCopy("/proc/" + android.os.Process.myPid() + "/fd/" + fd, destinationFile, indice, rutaoriginal, rutadeldispositiu, nom, tipus.toLowerCase(), dataesborrat, tamanyfile);

                    // These broadcasts are sent whenever the file was held, whether or not
                    // FileCopy produced a copy.
                    contexto.sendBroadcast(new Intent("refresca"));
                    contexto.sendBroadcast(new Intent("ocultadialeg"));
                    sendupdateintent(contexto);


                    // Removed only after the copy; by then copiaarxiu has closed the stream, so
                    // the entry no longer owns an open descriptor.
                    arxiusobertsfill.remove(rutaoriginal + nom);
                }

            }
            catch (Exception ex){}
        }
    };

    /**
     * Answers every message with one ordered "papienviamServicifill10" broadcast.
     */
    public static Handler handlerprocesarpapienviam = new Handler() {
        public void handleMessage(Message msg) {
            contexto.sendOrderedBroadcast(new Intent("papienviamServicifill10"), null);
        }
    };

    /**
     * Copies only when the bin has no file of the same "frb-" name, so a later deleted file with
     * an already-used name is not copied and gets no record. sourceFile is passed along, but the
     * bytes are read from the held stream. All exceptions are swallowed.
     */
    public static void FileCopy(String sourceFile, String destinationFile,int indice,String rutaoriginal,String rutadeldispositiu,String nom,String tipus,String dataesborrat,String tamany) {


        try {
            File tempfile = new File(destinationFile);

            DocumentFile archivodestino = DocumentFile.fromFile(tempfile);

            if (!(archivodestino).exists()) {

                Intent i = new Intent("mostradialeg");
                i.putExtra("rutamesnom", rutaoriginal + nom);
                contexto.sendBroadcast(i);

                copiaarxiu(arxiusobertsfill.get(rutaoriginal + nom).getfis(), sourceFile, destinationFile);
                num = num + 1;

                if ((DocumentFile.fromFile(tempfile).exists()) && (tempfile.length()>0)){

                    // A record is announced only when the copy exists and is non-empty. Its fields
                    // are joined by '@' in this order: name, size, type, date, original directory,
                    // device, a fixed "0" and the device index.
                    String dadesarxiuperalabasededades = nom + "@" + tamany + "@" + tipus + "@" + dataesborrat + "@" + rutaoriginal + "@" + rutadeldispositiu + "@" + "0" + "@" + indice;

                    contexto.sendOrderedBroadcast(new Intent("arxiuesborratcapalabasededades").putExtra("dadesarxiuperalabasededades", dadesarxiuperalabasededades), null);
                }
            }

        } catch (Exception e){
        }

    }

    /**
     * Reads from the stream's current position, which is the start because protegeixnouelement
     * never reads it, in 4096-byte chunks. A 10000-byte file takes reads of 4096, 4096 and 1808
     * before -1. Both streams are closed afterwards, releasing the held descriptor; on any failure
     * the partial destination file is deleted.
     */
    public static void copiaarxiu(FileInputStream fis, String srcFilePath, String destFilePath) {
        try {
            fis.getFD();
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        try{
            InputStream in = fis;
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(destFilePath);
                byte[] buf = new byte[4096];
                int len;
                while ((len = in.read(buf)) != -1) {
                    out.write(buf, 0, len);
                }
            } finally {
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
        }catch(Exception ex){ new File(destFilePath).delete(); }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Writes a string to the default preferences through the service as context; commit blocks
     * until the write is done.
     */
    private void SavePreferences(String key, String value) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Static and uses contexto, so it can be called from the static protegeixnouelement.
     */
    private static void SavePreferencesBoolean(String key, boolean value) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(contexto);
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
        try {
            unregisterReceiver(detectatarxiuesborrat);
            temporitzador.cancel();
            for (estructura e : arxiusobertsfill.values()) e.getfis().close();
        } catch (Exception e) {
        }
    }

    /**
     * Copies the fixed arrays into lists used for contains checks; callers compare the lowercased
     * extension, so only lowercase entries can match.
     */
    public static void inicializatipus(){
        tipusimatge = new ArrayList<String>(Arrays.asList(arraytipusimatge));
        tipusvideo = new ArrayList<String>(Arrays.asList(arraytipusvideo));
        tipusaudio = new ArrayList<String>(Arrays.asList(arraytipusaudio));
        tipusaltres = new ArrayList<String>(Arrays.asList(arraytipusaltres));

    }

    /**
     * For each of the Numdispositius devices, opens its database, reads every scanned row whose
     * idfill is '10' sorted by ruta, and closes it. It then holds every collected path. Last, it
     * broadcasts "lanzarsiguientefill10" when INDICESERVICIFILL + 1 is below fillsnecesaris: with
     * 12 needed, 11 < 12 sends it, and with 11 it does not.
     */
    public void executainfoservicifill10(){
        try{
            //index fix d'aquest servicifill
                INDICESERVICIFILL = Integer.valueOf("10");

            //obtinc les preferencies del numero de dispositius dintre de "Numdispositius"
            String numdisp = settings.getString("Numdispositius", String.valueOf(0));
            // Local variable that shadows the field; a count of zero leaves the lists empty and
            // nothing is held.
            int numdispositius = Integer.valueOf(numdisp);
            //inicialitzo els arxius oberts
            arxiusobertsfill = new HashMap<String, Servicifill10.estructura>();

            datasources = new ArrayList<arxiusesborratsdatasource>();

            arxiusescanejatstotal = new ArrayList<arxiuescanejat>();

            for(int indice = 0;indice < numdispositius;indice++){

                //obtinc les preferencies de la ruta establerta al disc amb indice "indice"

                wheresourcemounteddevices = " " + "rutadeldispositiu" + " = " +"'"+  settings.getString(String.valueOf(indice), "0")+"'";
                //obrir el datasource del dispositiu
                if(datasources != null) {
                    // The list starts empty on each run, so adding at indice keeps
                    // datasources.get(indice) aligned with the loop index.
                    datasources.add(indice, new arxiusesborratsdatasource(contexto, indice, rutapapelera, this.getClass().getSimpleName()));
                    if (datasources.get(indice) == null) {
                        if (datasources.get(indice).database != null) {
                            if (!(datasources.get(indice).database.isOpen())) {
                                datasources.get(indice).open();
                            }
                        } else {
                            datasources.get(indice).open();
                        }
                    } else {
                        // Opens the database when it is absent or closed; an error opening it in
                        // the last branch is ignored.
                        if (datasources.get(indice).database != null) {
                            if (!(datasources.get(indice).database.isOpen())) {
                                datasources.get(indice).open();
                            }
                        } else {
                            try {
                                datasources.get(indice).open();
                            } catch (Exception e) {
                            }
                        }
                    }

                    wherecompost = "" + " idfill = " + "'" + INDICESERVICIFILL + "'";
                    ordenarper = "ruta" + " " + "ASC";

                    // idfill is compared as the quoted text '10'.
                    List<arxiuescanejat> arxiusescanejatsfill = datasources.get(indice).obtindretotselsarxiusescanejats(wherecompost, ordenarper);
                    datasources.get(indice).close();
                    //s'afegeixen els arxius escanejats d'aquest fill al total
                    arxiusescanejatstotal.addAll(arxiusescanejatsfill);
                    // The rows were already copied into arxiusescanejatstotal by addAll, so
                    // clearing the per-device list leaves them there.
                    arxiusescanejatsfill.clear();
                }

            }
        }catch (Exception e){
            e.printStackTrace();

        }try {

            // Each path goes through mapejarx, which skips keys already in the map.
            for (int j = 0; j < arxiusescanejatstotal.size(); j++) {
                mapejarx(arxiusescanejatstotal.get(j).getRuta());
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        if((INDICESERVICIFILL+1) < fillsnecesaris){
            contexto.sendOrderedBroadcast(new Intent("lanzarsiguientefill10"),null);
        }
    }

    /**
     * Per-file entry in arxiusobertsfill, filled by protegeixnouelement with the open stream,
     * descriptor number, File, name, size as text, /proc descriptor path and original directory;
     * the other fields are set only through their own setters.
     */
    public static class estructura{

        String arxiuoriginal = null;
        String arxiudesti = null ;
        int index = -1;
        String originalpath = null;
        String devicepath = null;
        String nombre = null;
        String type = null;
        String data = null;
        String tamany = null;
        BufferedReader buffer = null;
        FileInputStream fis = null;
        File f = null;
        BufferedReader b = null;
        String line = null;

        static File filerutapublica;
        static String  rutapublica = "/sdcard";

        String filefd = null;

        public String gets(){
            return line;
        }

        /**
         * Reads the next line of the reader passed to setbuffer into line, which gets returns, so
         * setbuffer must be called first; on an IOException a broadcast is sent and line keeps its
         * earlier value.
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

    public static class procesaresborrattask extends AsyncTask<Void,Void,String> {


        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(Void... params) {


            return null;
        }

        @Override
        protected void onPostExecute(String s) {
        }
    }
}
