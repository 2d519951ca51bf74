/*
 * Runs as a sticky background service that indexes the files on each configured storage device and
 * watches those devices for deletions, creations and moves. All setup happens on a worker thread
 * started by onStartCommand. That thread installs a bundled helper binary, registers the broadcast
 * receivers, opens one data source per device and starts the recursive folder observers. It then
 * scans every device into its data source in groups of fisporprocess files and starts the
 * Servicifill child services, which the lanzarsiguientefill receivers then launch one after
 * another. Most state lives in static fields such as ctx, settings, datasources and the extension
 * lists, so the static receivers and nested observer classes can reach it; ctx and settings must
 * be set before any of them run.
 */
package com.obradex.androidrecyclebin.papelera;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.FileObserver;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.provider.DocumentFile;

import com.obradex.androidrecyclebin.navarxius.Pestanyacero;
import com.obradex.androidrecyclebin.navarxius.Pestanyados;
import com.obradex.androidrecyclebin.navarxius.Pestanyatres;
import com.obradex.androidrecyclebin.navarxius.Pestanyaun;
import com.obradex.androidrecyclebin.papeleraw.WidgetProvider;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Servici1 extends Service {

	public final static String PATROFRB = "frb";
	// Only this app (same signature) may send the broadcasts that the services register for.
	public final static String PERMISO = "com.obradex.androidrecyclebin.permission.INTERNA";
	static int ID;
	/**
	 * Application context captured first in the startup thread; the static helpers
	 * (iniciaservicifill, estaservicienmarxa, escanetjaapk, SavePreferencesBoolean) and the
	 * observers read it, so none of them may run before onStartCommand's thread has set it.
	 */
	public static Context ctx;
	public static int count = 0;
	Thread threadservici1, threadservici12;
	static boolean mExternalStorageAvailable, mExternalStorageWriteable,
			datasourcesocupat = false;
	static ArrayList<String> arrayarxiusesborrats = new ArrayList<String>();
	public static int indicedispositius;
	/**
	 * Running total of files with a listed extension, added to by obtindrequantitatarxius; nothing
	 * there resets it, so repeated calls keep adding.
	 */
	static int totalarxiusaobrir = 0;
	/**
	 * Maps a device root path taken from settings to the RecursiveFileObserver watching it; filled
	 * by executaescoltar and walked in onDestroy to stop each observer. Two devices with the same
	 * path share one key.
	 */
	static HashMap<String, RecursiveFileObserver> arxiusescanejatsfileobservers = null; 
	static Intent intentbroadcastservici1 = null;
	static Intent intentinfo00 = null;
	static Intent intentinfo01 = null;
	static Intent intentinfo02 = null;
	static Intent intentinfo03 = null;
	static Intent intentinfo04 = null;
	static Intent intentinfo05 = null;
	static Intent intentinfo06 = null;
	static Intent intentinfo07 = null;
	static Intent intentinfo08 = null;
	static Intent intentinfo09 = null;
	static Intent intentinfo10 = null;
	static Intent intentinfo11 = null;
	static Intent intentinfo12 = null;
	static Intent intentinfo13 = null;
	static Intent intentinfo14 = null;
	static Intent intentinfo15 = null;
	static Intent intentinfo16 = null;
	static Intent intentinfo17 = null;
	static Intent intentinfo18 = null;
	static Intent intentinfo19 = null;
	static int numberofprocesses;
	public static int quantitatacero,quantitatados,quantitataun,pidservici1,
	quantitatatres;
	static File filerutapublica;
	static Intent intentgeneral;
	static ProgressDialog dialogtemp;
	static String dadesarxiuperalabasededades,
	templine2,where,wherecompost;
	static procesarinsertaresborratalabasededades procesarinsertaresborratalabasededades = null;
	static Intent intentservicifill00 = null,intentservicifill01 = null,intentservicifill02 = null,
	intentservicifill03 = null,intentservicifill04 = null,intentservicifill05 = null,
	intentservicifill06 = null,intentservicifill07 = null,intentservicifill08 = null,
	intentservicifill09 = null,intentservicifill10 = null,intentservicifill11 = null,
	intentservicifill12 = null,intentservicifill13 = null,intentservicifill14 = null,
	intentservicifill15 = null,intentservicifill16 = null,intentservicifill17 = null,
	intentservicifill18 = null,intentservicifill19 = null,intentservicifillx = null;
	/**
	 * Paths of the other devices that lie inside the device being scanned;
	 * comprovemparesifillsiescanetgem rebuilds it before each device so escanetja skips exactly
	 * those subtrees.
	 */
	static ArrayList<String> noescanetges = null;
	/**
	 * One exclude-option string per device, stored at the device's index, holding " --exclude
	 * <path> " for each nested device, or "" when none is nested.
	 */
	public static ArrayList<String> elsquehavemdometre = null;
	AlarmManager alarmManager;
	NotificationCompat.Builder mBuilder;
	String[] splitedline2;
	ProgressDialog progressdialog = null;
	/**
	 * Number of child services needed: numberoffiles divided by fisporprocess, rounded up,
	 * computed after all devices are scanned and handed to each child as the "fillsnecesaris"
	 * extra.
	 */
	static int fillsnecesaris = 0;
	/**
	 * Lowercase extension lists built from the arrays below by inicializatipus; a file is scanned
	 * or reported only when its lowercased extension is in one of them.
	 */
	public static ArrayList<String> tipusimatge = null,tipusvideo = null,tipusaudio = null,tipusaltres = null;
	public static String param = null;
	public static ArrayList<String[]> rutes = null;
	static Thread t = null;
	boolean esborratsegur = false;
	static int indicerutes = 0;
	public static boolean estembuidantlapapelerasansera = false;
	static boolean matarescoltar = false;
	public static String path = null,fdtempx = null;
	/**
	 * Count of matching files found by escanetja across all devices; it feeds the fillsnecesaris
	 * computation.
	 */
	public static int numberoffiles = 0;
	static int numberoffilesx = 0;
	/**
	 * fisporprocess is the group size: escanetja starts a new group index after this many files,
	 * and startup also stores it in preferences.
	 */
	static int numberofliniesarxius = 0, fisporprocess = 500,
			ARXIUSATEMPX = 1000;
	File tempfile = null;
	static String  wheresourcemounteddevices = null;
	String param3=" --timefmt" ;
	/**
	 * Files placed in the current group so far; reset to 0 when it reaches fisporprocess.
	 */
	int numlinea = 0;
	int valuei = 0; 
	int pos = 0;
	static int numlineax=0;
	static int pidx=-1;
	int w=0,z=0;
	int numerodeescoltar = -1;
	static Process psx=null;
	public static String[] paths, labels;
	Cursor cursoraux = null;
	arxiuesborrat arxiux = null;
	static String sel="1";
	static boolean activartemps=false;
	boolean iniciarservici2 = false;
	boolean mostratdialegcopiant = false;
	static int iteraciontimer=0;
	static String param1="temp1";
	public static int numtemps=0;
	static boolean eixir = false;
	/**
	 * One data source per device; list position equals the device index used in settings keys, in
	 * observer records and in the "indice" field of parsed records.
	 */
	public static ArrayList<arxiusesborratsdatasource> datasources = null;
	public static HashMap<Integer, Integer> tempspids  = null;
	static String sel2="2";
	static int num=0;
	static String select = null;
	static boolean nhiharenombrat = false;
	static String carpetarenombrada = null;
	boolean topetarutesexectutat = false;
	String param4=" '%Y-%m-%d_%H:%M'";
	String sel3="3";
	boolean encontrado=false;
	String param5=" --format";
	String param7=" -e delete -e create -e moved_to ";
	String param2=" -mr";
	Notification notification = null;
	Intent notificationIntent = null;
	PendingIntent pendingIntent = null;
	boolean lostdirtrobat = false;
	BufferedReader bre = null;
	String param6=" '%e@%w%f@%T'";
	Enllasalabasededades enllas = null;
	String numdisp = null;
	String rutapapeleradispositiujesimgetSourceFolder = null;
	String rutapapeleradispositiujesim = null;
	String rutapapeleradispositiuresimgetSourceFolder = null;
	String rutapapeleradispositiuresim = null;
	static String pathx = null;
	static String ruta = null;
	static int rutaslostdirindice = 0;
	/**
	 * numdispositius is the device count from the "Numdispositius" preference; device i has its
	 * root path under the preference key String.valueOf(i).
	 */
	static int numlineascopiar=1,numlineasinsertar=1,numlineascomprova=1,
	numlineasescoltardelete=1,numdispositius=0;
	/**
	 * Default shared preferences, set during startup; executaescoltar, creemiobrimlesbasesdedades
	 * and comprovemparesifillsiescanetgem all read device paths from it.
	 */
	public static SharedPreferences settings = null;
	static String rutapapelera = null;
	public static estructura_app e_app = null;
	/**
	 * One entry per launcher activity found by escanetjaapk; each call appends, so a second scan
	 * adds a second entry per app.
	 */
	public static ArrayList<estructura_app> array_app = null;
	static Thread AppThread = null;
	static String comprovaaexecutar = null;
	static OutputStreamWriter out = null;

	/**
	 * Extension tables, all lowercase without the dot; repeated entries do no harm because the
	 * lists are only used for contains checks.
	 */
	static String[] arraytipusimatge = {"jpg","png","gif","bmp","psd","xcf","tif","ico","svg","abm","afx","arw","cpt","dcm","dds","dib","dng","dpx",
			"dt2","hdp","ipx","itc2jp2","jpeg","jps","jpx","max","3dmax","mng","nef","pictclipping","ppm","sdr","psp","pspbrush",
			"pspimage","pvr","rw2","sdr","skm","srf","tga","thm","tif","wb1","wbc","wbd","wbz"};

	static String[] arraytipusvideo = {"wmv","3gp","3g2","3gpaepx"," ale","asf","asx","avi","avp","avs","bdm","bik","bsf","camproj","cpi","divx","dmsm","dream",
			"dvdmedia","dzm","dzp","edl","f4v","fbr","fcproject","flv","hdmov","imovieproj","m2p","m4v","mkv","mod","moi","mov","mp4","mpeg",
			"mpg","mts","mxf","ogv","pds","prproj","psh","r3d","rcproject","rm","rmvb","scm","smil","sqz","srt","stx","swf","swi","tix","trp",
			"ts","veg","vf","vob"};

	static String[] arraytipusaudio = {"aa","aa3","acd","acd_zip","au","arm","acm","afc","aif","als","amr","amxd","ape","at3","caf","cda","cpr",
			"dcf","dmsa","dmse","dss","emp","emx","flac","gpx","iff","kpl","m3u","m3u8","m4a","m4b","m4r","mid","midi","mod","mp3","mpa","nki",
			"nra","ogg","omf","pcast","pls","ptf","ra","ram","rns","rx2","seq","sib","snd","vpm","wav","wma"};

	static String[] arraytipusaltres = {"html","htm","abw","bib","eml","fdx","lit","lst","odt","sig","tex","wps","wpt","yml","doc","docx","msg",
			"pages","rtf","txt","wpd","wps","nb","numbers","ods","qpw","sdc","wks","xltm","xltx","xlr","xls","xlsx","pps","ppt","pptx","epub",
			"csv","xslt","xsl","xfdf","pdf","wb3","vdx","tpz","qvw","ppsx","pptm","pdx","odp","mpx","mpp","enex","ics","icz","323","uls","mml",
			"asc","text","diff","pot","rtx","ts","phps","tsv","boo","hpp","hxx","hh","cpp","cxx","h","htc","csh","c","d","hs","java","lhs",
			"moc","p","pas","gcd","etx","tcl","ltx","sty","cls","vcs","vcf","azw","azw1","rar","zip","tar","gz","7z","ace","apk","odd","odg",
			"sqlite","db","db2","dbf","mdb","htmls","vdata","dxf","dwg","fh10","fh","cdr","ai","fxg","svg","ait","emf","pct","tga","fla",
			"pict","pcx","raw","pbm","exe","iso"};

	PendingIntent intentExecuted = null;
	AlarmManager alarmManager2 = null;
	/**
	 * Replaced during startup by the absolute path of getExternalFilesDir(null); the per-device
	 * databases live in its ".frb" subfolder.
	 */
	static String rutapublica = "/sdcard";
	Intent intentreactivartemps = null;
	Pestanyacero pestanyacero = new Pestanyacero();
	Pestanyaun pestanyaun = new Pestanyaun();
	Pestanyados pestanyados = new Pestanyados();
	Pestanyatres pestanyatres = new Pestanyatres();
	BufferedReader myBuffer_app = null;
	String esborratseguraexecutar = null;
	String fullPath = null;
	File myFile = null;
	/**
	 * Index of the current group of scanned files, stored with each scanned path; it rises by one
	 * every fisporprocess files and is not reset between devices, so a group can hold files from
	 * two devices.
	 */
	static int indicearraylistrutes=0;

	/**
	 * Repeat period of the "reactivartemps" alarm in milliseconds, one minute.
	 */
	private static final int EXEC_INTERVAL_ON = 60000;

	private final BroadcastReceiver screenoff = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equalsIgnoreCase("android.intent.action.SCREEN_OFF")) {
				pantallaapagada();
			}
		}
	};

	/**
	 * Cancels the repeating "reactivartemps" alarm. The PendingIntent built here uses the same
	 * request code 1234 and an equal intent as the one scheduled in pantallaansesa, so it matches
	 * that alarm and cancel removes it.
	 */
	public void pantallaapagada(){
		intentreactivartemps = new Intent("reactivartemps");  
		intentExecuted  = PendingIntent.getBroadcast(ctx, 1234,intentreactivartemps, 0);
		alarmManager2 = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
		alarmManager2.cancel(intentExecuted);
	}

	private final BroadcastReceiver screenon = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equalsIgnoreCase("android.intent.action.SCREEN_ON")) {
				pantallaansesa();
			}
		}
	};

	/**
	 * Schedules the "reactivartemps" broadcast with RTC_WAKEUP, first 15 seconds from now and then
	 * every EXEC_INTERVAL_ON ms; a repeat call replaces the earlier schedule because the
	 * PendingIntent matches.
	 */
	public void pantallaansesa(){
		intentreactivartemps = new Intent("reactivartemps");  
		intentExecuted  = PendingIntent.getBroadcast(ctx, 1234,intentreactivartemps, 0);
		alarmManager = (AlarmManager)ctx.getSystemService(Context.ALARM_SERVICE);
		Calendar now = Calendar.getInstance();                                                                
		now.add(Calendar.SECOND, 15);  

		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,now.getTimeInMillis(),
				EXEC_INTERVAL_ON,intentExecuted);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) {
		intentgeneral = intent;
		Thread t = null;
		try{
			t = new Thread(new Runnable() {
				@Override
				public void run() {
					// Must come first: the steps below and the static helpers they call use ctx.
					ctx = getApplication().getApplicationContext();
					sendupdateintent(ctx);
					filerutapublica = getExternalFilesDir(null);
					rutapublica = filerutapublica.getAbsolutePath();
					path = getFilesDir().getAbsolutePath();
					tempfile = new File(path);
					// Creates the "app_" folder in internal storage that copyFileOrDir and
					// copyFile write into.
					DocumentFile.fromFile(tempfile).createDirectory("app_");

					String currentarmversion = Build.CPU_ABI;

					// Pick the bundled binary matching the CPU architecture
					if(currentarmversion.matches(".*arm.*v7.*") || currentarmversion.matches(".*arm.*7.*"))
						esborratseguraexecutar = "service-arm7";
					else 
						esborratseguraexecutar = "service-arm6";

					// Copies the chosen asset, for example "service-arm7.png", into
					// files/app_/.service, since copyFile always writes that target name.
					copyFileOrDir(esborratseguraexecutar + ".png");

					pidservici1=android.os.Process.myPid();
					indicearraylistrutes = 0;
					w = 0;
					z = 0;
					// Fresh containers on every start, so entries from an earlier start in the
					// same process are dropped before the scan refills them.
					rutes = new ArrayList<String[]>();
					datasources = new ArrayList<arxiusesborratsdatasource>();
					arrayarxiusesborrats = new ArrayList<String>();
					arxiusescanejatsfileobservers = new HashMap<String,RecursiveFileObserver>();
					elsquehavemdometre = new ArrayList<String>();
					array_app = new ArrayList<estructura_app>();
					// Each receiver is registered with PERMISO as the required broadcast
					// permission, so only senders holding it reach them; onDestroy unregisters the
					// same set.
					registerReceiver(procesarescanetjaapk, new IntentFilter("procesarescanetjaapk"), Servici1.PERMISO, null);
					registerReceiver(arxiuesborratcapalabasededades, new IntentFilter("arxiuesborratcapalabasededades"), Servici1.PERMISO, null);
					registerReceiver(lanzarsiguientefill00, new IntentFilter("lanzarsiguientefill00"), Servici1.PERMISO, null);
					registerReceiver(lanzarsiguientefill01, new IntentFilter("lanzarsiguientefill01"), Servici1.PERMISO, null);
					registerReceiver(lanzarsiguientefill02, new IntentFilter("lanzarsiguientefill02"), Servici1.PERMISO, null);
					registerReceiver(lanzarsiguientefill03, new IntentFilter("lanzarsiguientefill03"), Servici1.PERMISO, null);
					registerReceiver(lanzarsiguientefill04, new IntentFilter("lanzarsiguientefill04"), Servici1.PERMISO, null);
					registerReceiver(lanzarsiguientefill05, new IntentFilter("lanzarsiguientefill05"), Servici1.PERMISO, null);
					registerReceiver(lanzarsiguientefill06, new IntentFilter("lanzarsiguientefill06"), Servici1.PERMISO, null);
					registerReceiver(lanzarsiguientefill07, new IntentFilter("lanzarsiguientefill07"), Servici1.PERMISO, null);
					registerReceiver(lanzarsiguientefill08, new IntentFilter("lanzarsiguientefill08"), Servici1.PERMISO, null);
					registerReceiver(lanzarsiguientefill09, new IntentFilter("lanzarsiguientefill09"), Servici1.PERMISO, null);
					registerReceiver(lanzarsiguientefill10, new IntentFilter("lanzarsiguientefill10"), Servici1.PERMISO, null);
					registerReceiver(lanzarsiguientefill11, new IntentFilter("lanzarsiguientefill11"), Servici1.PERMISO, null);
					registerReceiver(lanzarsiguientefill12, new IntentFilter("lanzarsiguientefill12"), Servici1.PERMISO, null);
					registerReceiver(lanzarsiguientefill13, new IntentFilter("lanzarsiguientefill13"), Servici1.PERMISO, null);
					registerReceiver(lanzarsiguientefill14, new IntentFilter("lanzarsiguientefill14"), Servici1.PERMISO, null);
					registerReceiver(lanzarsiguientefill15, new IntentFilter("lanzarsiguientefill15"), Servici1.PERMISO, null);
					registerReceiver(lanzarsiguientefill16, new IntentFilter("lanzarsiguientefill16"), Servici1.PERMISO, null);
					registerReceiver(lanzarsiguientefill17, new IntentFilter("lanzarsiguientefill17"), Servici1.PERMISO, null);
					registerReceiver(lanzarsiguientefill18, new IntentFilter("lanzarsiguientefill18"), Servici1.PERMISO, null);
					registerReceiver(lanzarfillx, new IntentFilter("lanzarfillx"), Servici1.PERMISO, null);

					// Stored as text so other parts of the app can read the group size from the
					// same preferences.
					SavePreferences("fisporprocess", String.valueOf(fisporprocess));
					// Must run before comprovemparesifillsiescanetgem, whose scan filters files by
					// these lists.
					inicializatipus();

					settings = PreferenceManager.getDefaultSharedPreferences(Servici1.this); 

					if(settings!=null){
						// Integer.valueOf throws NumberFormatException on a non-numeric stored
						// value, which would end this thread before any scan.
						numdispositius = Integer.valueOf(settings.getString("Numdispositius", "0"));
					}
					// After a boot Recibidor1 leaves the count at "0": the devices are found again
					if(numdispositius<=0){
						// The count is read again right after constructing Enllasalabasededades;
						// if it is still 0, every per-device loop below does nothing, so no device
						// is watched or scanned.
						enllas = new Enllasalabasededades(ctx);
						numdispositius = Integer.valueOf(settings.getString("Numdispositius", "0"));
					}
					// Order matters: data sources must exist before the scan inserts into them,
					// and the observers are started before the long scan begins.
					creemiobrimlesbasesdedades();
					executaescoltar();
					
					// Scans every device and sets fillsnecesaris, which executafills passes to
					// each child, so it has to finish first.
					Servici1.this.comprovemparesifillsiescanetgem();
					Servici1.this.executafills();
					escanetjaapk();
					
					// Periodically print the configured devices
					Timer timer = new Timer();
					TimerTask doAsyncTask = new TimerTask(){

						@Override
						public void run() {
							System.out.print(" |   SERVICI1-NUMDISPOSITIUS="+numdispositius);

							for(int i = 0; i<numdispositius;i++) {
								System.out.print(" |   SERVICI1-RUTADISPOSITIU("+i+")="+settings.getString(String.valueOf(i), "/sdcard"));
							}
						}                
					};
					// Runs every 30000 ms (30 seconds), starting at once, on the Timer's own
					// thread.
					timer.scheduleAtFixedRate(doAsyncTask, 0, 30000);

				}
			});
			t.start();
		} catch (Exception e) {
			if (Thread.currentThread() == t)
				stopThreadt();
		}

		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		try{
			if (Thread.currentThread() != null)
				stopThreadt();

			// Only indices 0 to 19 have a case, so when more than 20 children are needed the extra
			// ones are not restarted here.
			for(int indexfill = 0; indexfill<Servici1.fillsnecesaris;indexfill++){
				switch (indexfill) {
				case 0:
					if (!estaservicienmarxa(indexfill)){
						Servici1.intentservicifill00 = new Intent(ctx, Servicifill00.class);
						ctx.startService(Servici1.intentservicifill00);
					}
					break;
				case 1:
					if (!estaservicienmarxa(indexfill)){
						Servici1.intentservicifill01 = new Intent(ctx, Servicifill01.class);
						ctx.startService(Servici1.intentservicifill01);
					}
					break;
				case 2:
					if (!estaservicienmarxa(indexfill)){
						Servici1.intentservicifill02 = new Intent(ctx, Servicifill02.class);
						ctx.startService(Servici1.intentservicifill02);
					}
					break;
				case 3:
					if (!estaservicienmarxa(indexfill)){
						Servici1.intentservicifill03 = new Intent(ctx, Servicifill03.class);
						ctx.startService(Servici1.intentservicifill03);
					}
					break;
				case 4:
					if (!estaservicienmarxa(indexfill)){
						Servici1.intentservicifill04 = new Intent(ctx, Servicifill04.class);
						ctx.startService(Servici1.intentservicifill04);
					}
					break;
				case 5:
					if (!estaservicienmarxa(indexfill)){
						Servici1.intentservicifill05 = new Intent(ctx, Servicifill05.class);
						ctx.startService(Servici1.intentservicifill05);
					}
					break;
				case 6:
					if (!estaservicienmarxa(indexfill)){
						Servici1.intentservicifill06 = new Intent(ctx, Servicifill06.class);
						ctx.startService(Servici1.intentservicifill06);
					}
					break;
				case 7:
					if (!estaservicienmarxa(indexfill)){
						Servici1.intentservicifill07 = new Intent(ctx, Servicifill07.class);
						ctx.startService(Servici1.intentservicifill07);
					}
					break;
				case 8:
					if (!estaservicienmarxa(indexfill)){
						Servici1.intentservicifill08 = new Intent(ctx, Servicifill08.class);
						ctx.startService(Servici1.intentservicifill08);
					}
					break;
				case 9:
					if (!estaservicienmarxa(indexfill)){
						Servici1.intentservicifill09 = new Intent(ctx, Servicifill09.class);
						ctx.startService(Servici1.intentservicifill09);
					}
					break;
				case 10:
					if (!estaservicienmarxa(indexfill)){
						Servici1.intentservicifill10 = new Intent(ctx, Servicifill10.class);
						ctx.startService(Servici1.intentservicifill10);
					}
					break;
				case 11:
					if (!estaservicienmarxa(indexfill)){
						Servici1.intentservicifill11 = new Intent(ctx, Servicifill11.class);
						ctx.startService(Servici1.intentservicifill11);
					}
					break;
				case 12:
					if (!estaservicienmarxa(indexfill)){
						Servici1.intentservicifill12 = new Intent(ctx, Servicifill12.class);
						ctx.startService(Servici1.intentservicifill12);
					}
					break;
				case 13:
					if (!estaservicienmarxa(indexfill)){
						Servici1.intentservicifill13 = new Intent(ctx, Servicifill13.class);
						ctx.startService(Servici1.intentservicifill13);
					}
					break;
				case 14:
					if (!estaservicienmarxa(indexfill)){
						Servici1.intentservicifill14 = new Intent(ctx, Servicifill14.class);
						ctx.startService(Servici1.intentservicifill14);
					}
					break;
				case 15:
					if (!estaservicienmarxa(indexfill)){
						Servici1.intentservicifill15 = new Intent(ctx, Servicifill15.class);
						ctx.startService(Servici1.intentservicifill15);
					}
					break;
				case 16:
					if (!estaservicienmarxa(indexfill)){
						Servici1.intentservicifill16 = new Intent(ctx, Servicifill16.class);
						ctx.startService(Servici1.intentservicifill16);
					}
					break;
				case 17:
					if (!estaservicienmarxa(indexfill)){
						Servici1.intentservicifill17 = new Intent(ctx, Servicifill17.class);
						ctx.startService(Servici1.intentservicifill17);
					}
					break;
				case 18:
					if (!estaservicienmarxa(indexfill)){
						Servici1.intentservicifill18 = new Intent(ctx, Servicifill18.class);
						ctx.startService(Servici1.intentservicifill18);
					}
					break;
				case 19:
					if (!estaservicienmarxa(indexfill)){
						Servici1.intentservicifill19 = new Intent(ctx, Servicifill19.class);
						ctx.startService(Servici1.intentservicifill19);
					}
					break;
				}

			}
			if (!estaservicienmarxa(99)){
				Servici1.intentservicifillx = new Intent(ctx, Servicifillx.class);
				ctx.stopService(Servici1.intentservicifillx);
			}

			// Stops every directory observer so no folder watches outlive the service.
			Iterator it = arxiusescanejatsfileobservers.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry e = (Map.Entry)it.next();
				arxiusescanejatsfileobservers.get(e.getKey()).stopWatching();
			}
			unregisterReceiver(arxiuesborratcapalabasededades);
			unregisterReceiver(procesarescanetjaapk);
			unregisterReceiver(lanzarsiguientefill00);
			unregisterReceiver(lanzarsiguientefill01);
			unregisterReceiver(lanzarsiguientefill02);
			unregisterReceiver(lanzarsiguientefill03);
			unregisterReceiver(lanzarsiguientefill04);
			unregisterReceiver(lanzarsiguientefill05);
			unregisterReceiver(lanzarsiguientefill06);
			unregisterReceiver(lanzarsiguientefill07);
			unregisterReceiver(lanzarsiguientefill08);
			unregisterReceiver(lanzarsiguientefill09);
			unregisterReceiver(lanzarsiguientefill10);
			unregisterReceiver(lanzarsiguientefill11);
			unregisterReceiver(lanzarsiguientefill12);
			unregisterReceiver(lanzarsiguientefill13);
			unregisterReceiver(lanzarsiguientefill14);
			unregisterReceiver(lanzarsiguientefill15);
			unregisterReceiver(lanzarsiguientefill16);
			unregisterReceiver(lanzarsiguientefill17);
			unregisterReceiver(lanzarsiguientefill18);
			unregisterReceiver(lanzarfillx);

			// Relies on datasources holding numdispositius entries, as creemiobrimlesbasesdedades
			// built it.
			for(int i = 0; i<numdispositius;i++)
				datasources.get(i).close();

			enllas = null;
		}catch(Exception e){

		}
	}
	/**
	 * Sends a broadcast with the Recibidortornaaprotegir.TORNAAPROTEGIR action, explicitly
	 * addressed to the Servici1 component; any exception is ignored.
	 */
	public static void sendupdateintenttornaaprotegir(Context context) {
		try {
			Intent i = new Intent(context, Servici1.class);
			i.setAction(Recibidortornaaprotegir.TORNAAPROTEGIR);
			context.sendBroadcast(i);

		} catch (Exception e){

		}
	}
	/**
	 * Sends an explicit broadcast to WidgetProvider with the BASEDADES_CAMBIAT action; called at
	 * startup and after a deletion whose record contains "frb".
	 */
	public static void sendupdateintent(Context context) {
		try {
			Intent i = new Intent(context, WidgetProvider.class);
			i.setAction("com.obradex.androidrecyclebin.papeleraw.WidgetProvider.BASEDADES_CAMBIAT");
			context.sendBroadcast(i);

		} catch (Exception e){

		}
	}

	/**
	 * Writes a string preference with commit, which is synchronous, so the value is stored when
	 * the call returns.
	 */
	private void SavePreferences(String key, String value) {

		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(key, value);
		editor.commit();
	}
	/**
	 * Static boolean variant; it uses ctx, so the service must have started.
	 */
	private static void SavePreferencesBoolean(String key, boolean value) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(ctx);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	/**
	 * Lists launcher activities, then on a new thread opens each one's APK and records its file,
	 * package name, open stream and descriptor number in array_app. An app with several launcher
	 * activities yields one entry per activity.
	 */
	public static void escanetjaapk(){
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		final List pkgAppsList = ctx.getPackageManager().queryIntentActivities( mainIntent, 0);
		AppThread = new Thread(new Runnable() {

			@Override
			public void run() {
				for (Object object : pkgAppsList) {
					ResolveInfo info = (ResolveInfo) object;
					// publicSourceDir is the path of the app's public APK file.
					File file = new File(info.activityInfo.applicationInfo.publicSourceDir);

					String packagename = info.activityInfo.applicationInfo.packageName.trim();
					FileInputStream fstream = null;


					try {
						fstream = new FileInputStream(file);
						e_app = new estructura_app();
						e_app.setfile(file);
						e_app.setpackagename(packagename);
						e_app.setfis(fstream); 
						// Keep the numeric file descriptor of the opened APK
						String a = fstream.getFD().toString();
						String result = null;
						// Takes the first run of digits in the descriptor's string form, for
						// example "53" from text containing 53; with no digits result stays null.
						Pattern patron = Pattern.compile("\\d+");
						Matcher matcher = patron.matcher(a);
						if (matcher.find())
							result = matcher.group();

						e_app.setfd(result);

						array_app.add(e_app);

						e_app = null;

					} catch (FileNotFoundException e) {
						continue;
					} catch (IOException e) {
						continue;
					}



				}
			}
		});
		AppThread.start();

	}

	/**
	 * Classifies the first three characters of os.arch, uppercased: "armv7l" gives "ARM", "mips"
	 * gives "MIPS", "x86_64" gives "X86", and anything else gives "". substring throws if os.arch
	 * is shorter than three characters.
	 */
	private String cpuinfo() {
		String arc = System.getProperty("os.arch").substring(0, 3);
		arc = arc.toUpperCase();
		String rarc = "";

		if (arc.contains("ARM")) {
			rarc = "ARM";
		} else if (arc.contains("MIP")) {
			rarc = "MIPS";
		} else if (arc.contains("X86") || arc.contains("INTEL") || arc.contains("I686")) {
			rarc = "X86";
		}
		return rarc;
	}

	/**
	 * Starts Servicifillx (index 99) and the first child; the later children are started one at a
	 * time by the lanzarsiguientefill receivers, each of which starts the next index.
	 */
	public void executafills(){
		iniciaservicifill(99);
		iniciaservicifill(0);
	}
	
	protected void onPostExecute(String result){
		Message msg = new Message();
		msg.what = 1;
	}

	/**
	 * Swaps the static t to null before interrupting, under the lock, so a thread is interrupted
	 * at most once and later calls do nothing.
	 */
	public synchronized void stopThreadt(){
		if(t!=null){
			Thread moribund = t;
			t = null;
			moribund.interrupt();
		}
	}

	/**
	 * For 0 to 19 starts the matching Servicifill child, and for 99 starts Servicifillx, unless
	 * estaservicienmarxa reports it running; the current fillsnecesaris goes along as an extra.
	 * Any other index does nothing. Needs ctx.
	 */
	public static void iniciaservicifill(int indexfill){
		switch (indexfill) {
		case 0:
			if (!estaservicienmarxa(indexfill)){
				Servici1.intentservicifill00 = new Intent(ctx, Servicifill00.class);
				Servici1.intentservicifill00.putExtra("fillsnecesaris", Servici1.fillsnecesaris);
				ctx.startService(Servici1.intentservicifill00);
			}
			
			break;
		case 1:
			if (!estaservicienmarxa(indexfill)){
				Servici1.intentservicifill01 = new Intent(ctx, Servicifill01.class);
				Servici1.intentservicifill01.putExtra("fillsnecesaris", Servici1.fillsnecesaris);
				ctx.startService(Servici1.intentservicifill01);
			}
			break;
		case 2:
			if (!estaservicienmarxa(indexfill)){
				Servici1.intentservicifill02 = new Intent(ctx, Servicifill02.class);
				Servici1.intentservicifill02.putExtra("fillsnecesaris", Servici1.fillsnecesaris);
				ctx.startService(Servici1.intentservicifill02);
			}
			break;
		case 3:
			if (!estaservicienmarxa(indexfill)){
				Servici1.intentservicifill03 = new Intent(ctx, Servicifill03.class);
				Servici1.intentservicifill03.putExtra("fillsnecesaris", Servici1.fillsnecesaris);
				ctx.startService(Servici1.intentservicifill03);
			}
			break;
		case 4:
			if (!estaservicienmarxa(indexfill)){
				Servici1.intentservicifill04 = new Intent(ctx, Servicifill04.class);
				Servici1.intentservicifill04.putExtra("fillsnecesaris", Servici1.fillsnecesaris);
				ctx.startService(Servici1.intentservicifill04);
			}
			break;
		case 5:
			if (!estaservicienmarxa(indexfill)){
				Servici1.intentservicifill05 = new Intent(ctx, Servicifill05.class);
				Servici1.intentservicifill05.putExtra("fillsnecesaris", Servici1.fillsnecesaris);
				ctx.startService(Servici1.intentservicifill05);
			}
			break;
		case 6:
			if (!estaservicienmarxa(indexfill)){
				Servici1.intentservicifill06 = new Intent(ctx, Servicifill06.class);
				Servici1.intentservicifill06.putExtra("fillsnecesaris", Servici1.fillsnecesaris);
				ctx.startService(Servici1.intentservicifill06);
			}
			break;
		case 7:
			if (!estaservicienmarxa(indexfill)){
				Servici1.intentservicifill07 = new Intent(ctx, Servicifill07.class);
				Servici1.intentservicifill07.putExtra("fillsnecesaris", Servici1.fillsnecesaris);
				ctx.startService(Servici1.intentservicifill07);
			}
			break;
		case 8:
			if (!estaservicienmarxa(indexfill)){
				Servici1.intentservicifill08 = new Intent(ctx, Servicifill08.class);
				Servici1.intentservicifill08.putExtra("fillsnecesaris", Servici1.fillsnecesaris);
				ctx.startService(Servici1.intentservicifill08);
			}
			break;
		case 9:
			if (!estaservicienmarxa(indexfill)){
				Servici1.intentservicifill09 = new Intent(ctx, Servicifill09.class);
				Servici1.intentservicifill09.putExtra("fillsnecesaris", Servici1.fillsnecesaris);
				ctx.startService(Servici1.intentservicifill09);
			}
			break;
		case 10:
			if (!estaservicienmarxa(indexfill)){
				Servici1.intentservicifill10 = new Intent(ctx, Servicifill10.class);
				Servici1.intentservicifill10.putExtra("fillsnecesaris", Servici1.fillsnecesaris);
				ctx.startService(Servici1.intentservicifill10);
			}
			break;
		case 11:
			if (!estaservicienmarxa(indexfill)){
				Servici1.intentservicifill11 = new Intent(ctx, Servicifill11.class);
				Servici1.intentservicifill11.putExtra("fillsnecesaris", Servici1.fillsnecesaris);
				ctx.startService(Servici1.intentservicifill11);
			}
			break;
		case 12:
			if (!estaservicienmarxa(indexfill)){
				Servici1.intentservicifill12 = new Intent(ctx, Servicifill12.class);
				Servici1.intentservicifill12.putExtra("fillsnecesaris", Servici1.fillsnecesaris);
				ctx.startService(Servici1.intentservicifill12);
			}
			break;
		case 13:
			if (!estaservicienmarxa(indexfill)){
				Servici1.intentservicifill13 = new Intent(ctx, Servicifill13.class);
				Servici1.intentservicifill13.putExtra("fillsnecesaris", Servici1.fillsnecesaris);
				ctx.startService(Servici1.intentservicifill13);
			}
			break;
		case 14:
			if (!estaservicienmarxa(indexfill)){
				Servici1.intentservicifill14 = new Intent(ctx, Servicifill14.class);
				Servici1.intentservicifill14.putExtra("fillsnecesaris", Servici1.fillsnecesaris);
				ctx.startService(Servici1.intentservicifill14);
			}
			break;
		case 15:
			if (!estaservicienmarxa(indexfill)){
				Servici1.intentservicifill15 = new Intent(ctx, Servicifill15.class);
				Servici1.intentservicifill15.putExtra("fillsnecesaris", Servici1.fillsnecesaris);
				ctx.startService(Servici1.intentservicifill15);
			}
			break;
		case 16:
			if (!estaservicienmarxa(indexfill)){
				Servici1.intentservicifill16 = new Intent(ctx, Servicifill16.class);
				Servici1.intentservicifill16.putExtra("fillsnecesaris", Servici1.fillsnecesaris);
				ctx.startService(Servici1.intentservicifill16);
			}
			break;
		case 17:
			if (!estaservicienmarxa(indexfill)){
				Servici1.intentservicifill17 = new Intent(ctx, Servicifill17.class);
				Servici1.intentservicifill17.putExtra("fillsnecesaris", Servici1.fillsnecesaris);
				ctx.startService(Servici1.intentservicifill17);
			}
			break;
		case 18:
			if (!estaservicienmarxa(indexfill)){
				Servici1.intentservicifill18 = new Intent(ctx, Servicifill18.class);
				Servici1.intentservicifill18.putExtra("fillsnecesaris", Servici1.fillsnecesaris);
				ctx.startService(Servici1.intentservicifill18);
			}
			break;
		case 19:
			if (!estaservicienmarxa(indexfill)){
				Servici1.intentservicifill19 = new Intent(ctx, Servicifill19.class);
				Servici1.intentservicifill19.putExtra("fillsnecesaris", Servici1.fillsnecesaris);
				ctx.startService(Servici1.intentservicifill19);
			}
			break;
		case 99:
			if (!estaservicienmarxa(indexfill)){
				Servici1.intentservicifillx = new Intent(ctx, Servicifillx.class);
				Servici1.intentservicifillx.putExtra("fillsnecesaris", Servici1.fillsnecesaris);
				ctx.startService(Servici1.intentservicifillx);
			}
			break;
		}
	}

	/**
	 * Pads the index to two digits and compares "<package>.papelera.Servicifill" plus that text
	 * with each running service's class name, ignoring case: 7 looks for "...Servicifill07", 12
	 * for "...Servicifill12". Returns false when no running service matches.
	 */
	private static boolean estaservicienmarxa(int i) {
		String indexrenombrat,rutadelservici;
		for (ActivityManager.RunningServiceInfo service : ((ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE)).getRunningServices(Integer.MAX_VALUE)) 
		{
			if (i < 10){
				indexrenombrat = "0" + String.valueOf(i);
			}else 
				indexrenombrat = String.valueOf(i);

			rutadelservici = ctx.getPackageName() + ".papelera.Servicifill"+indexrenombrat;

			if (rutadelservici.equalsIgnoreCase(service.service.getClassName())) {
				return true;  
			}
		}
		return false;
	}

	/**
	 * While handling device 0 it creates ".frb" and ".frb/apps" under rutapublica and saves the
	 * apps path; for every device it then opens one data source. All devices use the same base
	 * folder, and the device index passed to the constructor tells them apart.
	 */
	public void creemiobrimlesbasesdedades(){

		for(int i = 0; i<numdispositius;i++){
			//Comprovem si la subcarpeta .frb existeix, si no existeix la creem
			if(i==0){
				tempfile = new File(rutapublica);
				DocumentFile newFile = DocumentFile.fromFile(tempfile).createDirectory(".frb");
				tempfile = new File(rutapublica + "/.frb");
				DocumentFile.fromFile(tempfile);
				newFile.createDirectory("apps");
				tempfile = null;

				SavePreferences("rutaapps", filerutapublica.getAbsolutePath() + "/.frb/apps/");
			}
			tempfile = new File(rutapublica);
			// add(i, ...) needs the list to hold exactly i entries, which holds because the list
			// starts empty and i counts up from 0.
			datasources.add(i,new arxiusesborratsdatasource(ctx, i, tempfile.getAbsolutePath() + "/.frb/", this.getClass().getSimpleName()));
			tempfile = null;
		}

	}

	public void inicializatipus(){

		tipusimatge = new ArrayList<String>(Arrays.asList(arraytipusimatge));
		tipusvideo = new ArrayList<String>(Arrays.asList(arraytipusvideo));
		tipusaudio = new ArrayList<String>(Arrays.asList(arraytipusaudio));
		tipusaltres = new ArrayList<String>(Arrays.asList(arraytipusaltres));


	}

	/**
	 * For each device, finds the other devices whose folder lies inside it, records them as
	 * exclusions, then scans it. Example: devices "/storage/a" (0) and "/storage/a/b" (1) give
	 * device 0 the string " --exclude /storage/a/b " and a scan that skips "/storage/a/b", while
	 * device 1 gets "" and is scanned on its own, so no file is counted twice.
	 */
	public void comprovemparesifillsiescanetgem(){
		File fi,fj;
		for(int i = 0; i<numdispositius;i++){
			noescanetges = new ArrayList<String>();
			int k = 0;
			String tempometre = "";
			fi = new File(settings.getString(String.valueOf(i), "/sdcard"));
			for(int j = 0; j<numdispositius;j++){
				if(i!=j){
					fj = new File(settings.getString(String.valueOf(j), "/sdcard"));
					try {
						// Devices nested inside this one are excluded from its scan
						if(myCheck(fj, fi)){
							tempometre = tempometre.concat(" --exclude " + settings.getString(String.valueOf(j), "/sdcard") + " ");
							noescanetges.add(k, settings.getString(String.valueOf(j), "/sdcard") );
							k++;
						}
					} catch (IOException e) {
					}
				}//fi del if
				
			}//fi del for
			elsquehavemdometre.add(i, tempometre);
			escanetja(settings.getString(String.valueOf(i), "0"), i);	
			
		}//fi del for general escanetjar
		// Rounds up: 1201 files at 500 per child gives (1201 + 499) / 500 = 3, and no files gives
		// 0.
		fillsnecesaris = (numberoffiles + fisporprocess - 1) / fisporprocess;
		SavePreferences("fillsnecesaris", String.valueOf(fillsnecesaris));
	}
	
	/**
	 * Recursively walks rutarxiu and stores each readable file with a listed extension in the
	 * device's data source, tagged with the current group index. A folder is walked only when its
	 * canonical path equals its absolute path, ignoring case, so symbolic links are not followed.
	 * If listFiles returns null, list.length throws a NullPointerException that the outer catch
	 * swallows, and that folder is skipped.
	 */
	public void escanetja(String rutarxiu, int numpestanya){
		int j = 0;
		try{
			File root = new File(rutarxiu);
			File[] list = root.listFiles();


			if (root != null) {
				try {
					if(root.getCanonicalPath().equalsIgnoreCase(root.getAbsolutePath())){
						for( j = 0;j<list.length;j++){
							File f = new File(list[j].getAbsolutePath());
							// Compares whole absolute paths, so only the exact root of a nested
							// device matches; skipping it leaves out its whole subtree.
							if(!noescanetges.contains(f.getAbsolutePath()))
								if(f!=null){
									// Descends only into readable folders whose path avoids the
									// listed patterns for hidden entries, thumbnails, caches,
									// trash, Android/data, temporary files and similar.
									if (f.isDirectory() && !f.getName().equalsIgnoreCase(".") && !f.getName().equalsIgnoreCase("..") 
											&& f.canRead()&& !f.getAbsolutePath().matches(".*/\\..*") && !f.getAbsolutePath().matches(".*\\frb.*")
											&& !f.getAbsolutePath().matches(".*thumb.*") && !f.getAbsolutePath().matches(".*cache.*")
											&& !f.getAbsolutePath().matches(".*/\\.thumbs.*") && !f.getAbsolutePath().matches(".*/\\.thumbnail.*")
											&& !f.getAbsolutePath().matches(".*/\\.trash.*") && !f.getAbsolutePath().matches(".*/\\.Trash.*")
											&& !f.getAbsolutePath().matches(".*/Android\\/data.*") && !f.getAbsolutePath().matches(".*com.google.*")
											&& !f.getAbsolutePath().matches(".*\\.tmp.*") && !f.getAbsolutePath().matches(".*/SpeedSoftware/.*")
											&& !f.getAbsolutePath().matches(".*/\\.astro/.*")) {
										escanetja(f.getAbsolutePath(),numpestanya);

									} else if(f.getCanonicalPath().equalsIgnoreCase(f.getAbsolutePath()) && f.canRead()) {
										String aux = f.getAbsolutePath();
										if(aux!=null){
											// The extension is the text after the last dot:
											// "/sdcard/DCIM/a.JPG" gives "JPG", lowercased to
											// "jpg", which is in tipusimatge. A path with no dot
											// yields the whole path, which matches no list.
											String tipus = aux.substring(aux.lastIndexOf(".")+1, aux.length());
											if(tipus!=null)
												if(tipusimatge.contains(tipus.toLowerCase()) || tipusvideo.contains(tipus.toLowerCase()) || 
														tipusaudio.contains(tipus.toLowerCase()) || tipusaltres.contains(tipus.toLowerCase())){
													try {
														// Insert failures are ignored, but the counters
														// below still advance, so numberoffiles counts files
														// found rather than rows stored.
														datasources.get(numpestanya).insertararxiueescanejat(String.valueOf(this.indicearraylistrutes), aux);
														this.w++;
													} catch(Exception e){

													}

													numlinea++;
													numberoffiles++;

													// Every fisporprocess files start a new group
													if(numlinea>=fisporprocess){
														indicearraylistrutes++;
														w=0;
														numlinea = 0;
													}
												}
										}
									}
								}

						}
						root.getAbsolutePath().equalsIgnoreCase(settings.getString(String.valueOf(numdispositius-1), "0"));
					}

				} catch (IOException e) {
					e.printStackTrace();
				}

			}
		} catch(NullPointerException ex) {

		}

	}

	/**
	 * Returns true when maybeChild is possibleParent or lies under it, after resolving both to
	 * canonical paths. For example "/a/b/c" walks up to "/a/b" and then "/a", which matches parent
	 * "/a". A parent that is not an existing folder gives false, and canonicalization can throw
	 * IOException.
	 */
	boolean myCheck(File maybeChild, File possibleParent) throws IOException
	{
		possibleParent = possibleParent.getCanonicalFile();

		if (!possibleParent.exists() || !possibleParent.isDirectory())
			return false;

		maybeChild = maybeChild.getCanonicalFile();
		while (maybeChild != null)
		{
			if (maybeChild.equals(possibleParent))
				return true;
			maybeChild = maybeChild.getParentFile();
		}
		return false;
	}

	/**
	 * For each device creates a RecursiveFileObserver on its root with the delete, create and
	 * moved-to mask and the device index, stores it under that path and starts it. An exception
	 * ends the loop, leaving later devices unwatched, and is only printed.
	 */
	public void executaescoltar(){
		
		try{
			for(int i = 0; i<numdispositius;i++){
				arxiusescanejatsfileobservers.put(settings.getString(String.valueOf(i), "/sdcard"), new RecursiveFileObserver(settings.getString(String.valueOf(i), "/sdcard"),RecursiveFileObserver.DELETE_CREATE_MOVEDTO,i));
				arxiusescanejatsfileobservers.get(settings.getString(String.valueOf(i), "/sdcard")).startWatching();
			}
			}catch(Exception e){
				e.printStackTrace();
			}
		
	}

	/**
	 * Reports whether a service with the class name "<package>.papelera.Servici1" is running,
	 * ignoring case.
	 */
	private boolean estaservici1enmarxa() {
		String rutadelservici;

		for (ActivityManager.RunningServiceInfo service : ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).getRunningServices(Integer.MAX_VALUE)) 
		{
			rutadelservici = getPackageName() + ".papelera.Servici1";

			if (rutadelservici.equalsIgnoreCase(service.service.getClassName())) {
				return true;  
			}
		}
		return false;
	}

	/**
	 * Counts into totalarxiusaobrir the files under dirPath with a listed extension, recursing
	 * into subfolders. Entries whose canonical path differs from their absolute path are skipped,
	 * and unlike escanetja no path patterns are excluded.
	 */
	private void obtindrequantitatarxius(String dirPath){
		File f = new File(dirPath);
		File[] files = f.listFiles();
		try {
			if(f.isDirectory() && f.getCanonicalPath().equalsIgnoreCase(f.getAbsolutePath()) && files!=null){
				for(int i = 0; i<files.length;i++){
					File file = files[i];
					if(file.isDirectory() && file.getCanonicalPath().equalsIgnoreCase(file.getAbsolutePath())){
						obtindrequantitatarxius(file.getAbsolutePath());
					} else if(!file.isDirectory() && file.getCanonicalPath().equalsIgnoreCase(file.getAbsolutePath())){
						String rutafile = file.getAbsolutePath();
						String tipus = rutafile.substring(rutafile.lastIndexOf(".")+1, rutafile.length());
						if(tipus!=null)
							if(tipusimatge.contains(tipus.toLowerCase()) || tipusvideo.contains(tipus.toLowerCase()) || 
									tipusaudio.contains(tipus.toLowerCase()) || tipusaltres.contains(tipus.toLowerCase())){
								totalarxiusaobrir++;
							}
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}



	public static class procesarinsertaresborratalabasededades extends AsyncTask<Void, Void, String> {
		
		@Override
		protected void onPreExecute(){

		}

		@Override
		protected String doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPostExecute(String result){

		}
		
		
		}

	/**
	 * Watches a whole folder tree by holding one SingleFileObserver per folder, since a single
	 * FileObserver sees only the direct contents of one folder. startWatching never starts the
	 * base observer on mPath; the root folder gets its own SingleFileObserver like any other
	 * folder.
	 */
	public static class RecursiveFileObserver extends FileObserver {
		static String where;
		static String wherecompost;
		static String wheresourcemounteddevices = null;
		/**
		 * 896 is IN_DELETE | IN_CREATE | IN_MOVED_TO, that is 512 + 256 + 128.
		 */
		public static int DELETE_CREATE_MOVEDTO = 896;
		public static int IN_ACCESS = 1;
		public static int IN_MODIFY = 2;
		public static int IN_ATTRIB = 4;
		public static int IN_CLOSE_WRITE = 8;
		public static int IN_CLOSE_NOWRITE = 16;
		public static int IN_OPEN = 32;
		public static int IN_MOVED_FROM = 64;
		public static int IN_MOVED_TO = 128;
		public static int IN_CREATE = 256;
		public static int IN_DELETE = 512;
		public static int IN_DELETE_SELF = 1024;
		public static int IN_MOVE_SELF = 2048;
		public static int IN_UNMOUNT = 8192;
		public static int IN_Q_OVERFLOW = 16384;
		public static int IN_IGNORED = 32768;
		public static int IN_RENAME = 131072;
		/**
		 * IN_CLOSE is 8 | 16 = 24, and IN_MOVE is 64 | 128 = 192.
		 */
		public static int IN_CLOSE = IN_CLOSE_WRITE | IN_CLOSE_NOWRITE;
		public static int IN_MOVE = IN_MOVED_FROM | IN_MOVED_TO;
		public static int IN_ISDIR = 1073741824;
		public static int IN_ONESHOT = -2147483648;
		/**
		 * Device index from executaescoltar, copied into every event record.
		 */
		int INDICEFILEOSBSERVER;
		Context ctx;
		List<SingleFileObserver> mObservers;
		String mPath;
		int mMask;
		/**
		 * Device root path; each record places it between the "|" and the first "#".
		 */
		String rutadeldispositiu;
		SharedPreferences settings = null;

		public RecursiveFileObserver(String path, int mask) {  
			super(path, mask);
			mPath = path;
			mMask = mask;
		}

		public RecursiveFileObserver(String path, int mask, int indice) {  
			super(path, mask);
			mPath = path;
			mMask = mask;
			INDICEFILEOSBSERVER = indice;
			rutadeldispositiu = path;
		}


		public RecursiveFileObserver(String path) {
			this(path,ALL_EVENTS);
		}

		@Override
		public void startWatching() {
			// A second call while watching keeps the existing observers; stopWatching resets
			// mObservers to null so a later start rebuilds the tree.
			if (mObservers != null) return;
			mObservers = new ArrayList<SingleFileObserver>();
			Stack<String> stack = new Stack<String>();
			stack.push(mPath);

			// Walk the whole tree and add one observer per directory
			while (!stack.empty()) {
				String parent = stack.pop();
				// Only folders present at this moment get an observer; folders created later stay
				// unwatched until a stop and start rebuilds the tree.
				mObservers.add(new SingleFileObserver(parent, mMask));
				File path = new File(parent);
				File[] files = path.listFiles();
				// listFiles returns null for an unreadable folder, which keeps its own observer
				// but is not descended into.
				if (files == null) continue;
				for (int i = 0; i < files.length; ++i) {
					if (files[i].isDirectory() && !files[i].getName().equals(".")
							&& !files[i].getName().equals("..")) {
						try {
							// Canonical paths are pushed, so a folder reached through a link is
							// watched at its real location.
							stack.push(files[i].getCanonicalPath());
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
			// All observers are built first and started afterwards.
			for (int i = 0; i < mObservers.size(); i++){
				mObservers.get(i).startWatching();
			}
		}

		@Override
		public void stopWatching() {
			if (mObservers == null) return;

			for (int i = 0; i < mObservers.size(); ++i)
				mObservers.get(i).stopWatching();

			mObservers.clear();
			mObservers = null;
		}

		@Override
		public void onEvent(int event, String path) {

		}

		/**
		 * Loads the default preferences from this observer's ctx field into settings, ignoring any
		 * exception.
		 */
		public void executaescoltarfolder(int indice){
			try{
				settings = PreferenceManager.getDefaultSharedPreferences(ctx);
			}catch(Exception e){

			}
		}

		/**
		 * Watches one folder with the parent's mask; its mPath shadows the outer field and holds
		 * this folder's path.
		 */
		private class SingleFileObserver extends FileObserver {
			private String mPath;

			public SingleFileObserver(String path, int mask) {

				super(path, mask);
				mPath = path;

			}

			/**
			 * Does the work on a new thread per event, so the FileObserver's event thread is not
			 * held up by preference reads and broadcasts, and then forwards the event to the
			 * enclosing observer.
			 */
			@Override
			public void onEvent(int fileevent, final String filepath) {
				new Thread(new Runnable() {

					@Override
					public void run() {
						int event=fileevent;
						String rutadelarxiu = mPath + "/" + filepath;
						String evento = "";
						String currentDateString = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis())); 
						String currentTimeString = new SimpleDateFormat("HH:mm:ss").format(new Date(System.currentTimeMillis())); 
						currentTimeString=currentTimeString.replaceAll(":", "_");
						String currentDateTimeString = currentDateString + "-" + currentTimeString; 
						// DELETE is checked first, then CREATE, then MOVED_TO; an event with none
						// of these bits leaves evento empty, and no branch below matches it.
						if((event & IN_DELETE)!=0){
							evento = "DELETE";
						}else if((event & IN_CREATE)!=0){
							evento = "CREATE";
						}else if((event & IN_MOVED_TO)!=0){
							evento = "MOVED_TO";
						}

						// Format: event|device#index#path@date
						String parametrosevento = evento + "|" + rutadeldispositiu + "#" + INDICEFILEOSBSERVER + "#" + rutadelarxiu + "@" + currentDateTimeString;

						// Writes the enclosing observer's settings field, which the threads of
						// other events also write.
						settings = PreferenceManager.getDefaultSharedPreferences(Servici1.ctx); 

						String auxescoltar = null, auxescoltartractantse = null, auxescoltareventtype = null,
								tipus = null,rutadeldispositiu = null;

						auxescoltar = parametrosevento;
						auxescoltar=auxescoltar.replaceAll("%20", " ");
						auxescoltartractantse = auxescoltar;

						// Drops records matching the listed patterns for hidden app data,
						// thumbnails, trash, Android/data, temporary files and similar; the test
						// runs on the whole record, device path included.
						if(!auxescoltartractantse.matches(".*/\\.databases.*") && 
								!auxescoltartractantse.matches(".*/\\.thumbs.*") && 
								!auxescoltartractantse.matches(".*thumb.*") && 
								!auxescoltartractantse.matches(".*/\\.thumbnail.*") && 
								!auxescoltartractantse.matches(".*/\\.trash.*") && 
								!auxescoltartractantse.matches(".*/\\.Trash.*") && 
								!auxescoltartractantse.matches(".*\\/Android\\/data.*") &&
								!auxescoltartractantse.matches(".*\\frb.*") && 
								!auxescoltartractantse.matches(".*com.google.*")&& 
								!auxescoltartractantse.matches(".*\\.tmp.*") && 
								!auxescoltartractantse.matches(".*\\.temp.*") && 
								!auxescoltartractantse.matches(".*/SpeedSoftware/.*") && 
								!auxescoltartractantse.matches(".*/\\.astro/.*")){

							// The text before the first "|" is the event name; the device path
							// follows it.
							auxescoltareventtype = auxescoltartractantse.substring(0, auxescoltartractantse.indexOf("|"));
							auxescoltareventtype = auxescoltareventtype.replaceAll("'", "");


							if (auxescoltareventtype.equalsIgnoreCase("DELETE"))
							{
								// Deletions whose record contains "frb" take this branch; all
								// other deletions go to the extension check below.
								if(auxescoltartractantse.matches(".*frb.*") || auxescoltartractantse.matches(".*frb.*apps.*")){
									boolean estembuidantlapapelerasansera = 
											settings.getBoolean("estembuidantlapapelerasansera", false);
									// Nothing happens while the "estembuidantlapapelerasansera" or
									// "esborratsegur" preference is true.
									if(!estembuidantlapapelerasansera && !auxescoltartractantse.matches(".*/\\frb.*apps.*"))
										if(!settings.getBoolean("esborratsegur",false)){
											int indexinicial = auxescoltartractantse.indexOf("#");
											int indexfinal = auxescoltartractantse.lastIndexOf("#");

											Integer.valueOf(auxescoltartractantse.substring(indexinicial+1, indexfinal));
											indexinicial = auxescoltartractantse.lastIndexOf("#");
											indexfinal = auxescoltartractantse.lastIndexOf("@");
											// Worked example: for
											// "DELETE|/sdcard#0#/sdcard/x/a.jpg@T" the text
											// between the last "#" and the last "@" is
											// "/sdcard/x/a.jpg", so rutaoriginal becomes
											// "/sdcard/x/" and nom becomes "a.jpg".
											String rutaoriginalambnom = auxescoltartractantse.substring(indexinicial+1, indexfinal);
											String dataesborrat = auxescoltartractantse.substring(auxescoltartractantse.lastIndexOf("@")+1, auxescoltartractantse.length());
											dataesborrat = dataesborrat.replaceAll("\\'", "");

											String rutaoriginal = rutaoriginalambnom.substring(0,rutaoriginalambnom.lastIndexOf("/")+1);
											String nom = rutaoriginalambnom.substring(rutaoriginalambnom.lastIndexOf("/")+1,rutaoriginalambnom.length());

											where = " AND ( nom LIKE '%" + nom.replace("'", "''") + "%' OR rutaoriginal LIKE '%" + rutaoriginal.replace("'", "''") + "%' )";
											wheresourcemounteddevices = " rutadeldispositiu = '"+rutadeldispositiu+"'";

											// The clause is kept in this class's static where and
											// wherecompost; single quotes in the name and folder
											// are doubled so they stay inside the SQL string
											// literals.
											wherecompost = wheresourcemounteddevices + where;

											// Tells listeners to refresh and updates the widget.
											Servici1.ctx.sendBroadcast(new Intent("refresca"));
											sendupdateintent(Servici1.ctx);
										}
								} else {
									// The extension is the text between the last "." and the last
									// "@", such as "mp3" in ".../song.mp3@T"; the time stamp after
									// "@" holds no dots.
									tipus = auxescoltartractantse.substring(auxescoltartractantse.lastIndexOf(".")+1,auxescoltartractantse.lastIndexOf("@"));
									if(tipus!=null)
										if(tipusimatge.contains(tipus.toLowerCase()) || tipusvideo.contains(tipus.toLowerCase()) || 
												tipusaudio.contains(tipus.toLowerCase()) || tipusaltres.contains(tipus.toLowerCase())){
											// Hands the whole record on as the "datosesborrat"
											// extra in an ordered broadcast sent with no required
											// permission.
											Servici1.ctx.sendOrderedBroadcast(new Intent("detectatarxiuesborrat")
													.putExtra("datosesborrat", auxescoltartractantse),null);

										}
								}
							}else if (auxescoltareventtype.equalsIgnoreCase("CREATE") || auxescoltareventtype.equalsIgnoreCase("MOVED_TO")){
								String ruta = null;
								if(!auxescoltartractantse.matches(".*frb.*")){
									// The created path is the text between the last "#" and the
									// last "@"; paths containing "ffrrbb" are not reported, and
									// records containing "frb" were already left out.
									ruta = auxescoltartractantse.substring(auxescoltartractantse.lastIndexOf("#")+1, auxescoltartractantse.lastIndexOf("@"));
									if(!ruta.matches(".*ffrrbb.*"))
										Servici1.ctx.sendOrderedBroadcast(new Intent("detectatarxiucreat")
												.putExtra("rutacreada",ruta),null);
								}
							}else if (auxescoltareventtype.equalsIgnoreCase("MOVED_TO,ISDIR"))
							{
								String ruta = auxescoltartractantse.substring(auxescoltartractantse.lastIndexOf("#")+1, auxescoltartractantse.lastIndexOf("@"));
								String directori = ruta.substring(auxescoltartractantse.lastIndexOf("/")+1, ruta.length());

								File[] listOfFiles = new File(directori).listFiles();

								for(int h = 0; h<listOfFiles.length;h++){
									if (listOfFiles[h].isFile()) {
										ruta = listOfFiles[h].getAbsolutePath();
										if(!ruta.matches(".*ffrrbb.*"))
											Servici1.ctx.sendOrderedBroadcast(new Intent("detectatarxiucreat")
													.putExtra("rutacreada",ruta),null);
									}
								}

							}
						}//fi del estructura if

					}
				}).start();   
				// Runs synchronously on the observer's event thread, possibly before the worker
				// thread above has started.
				RecursiveFileObserver.this.onEvent(fileevent, filepath);
			}//fi del onEvent del singleFileObserver
		}//fi del singlefileobserver   
	}//fi del RecursiveFileObserver

	/**
	 * An empty asset listing means arxiu is a single file, or absent, and it is copied; otherwise
	 * each entry is copied recursively and the "app_" folder is created if needed. An IOException
	 * ends the copy silently.
	 */
	private void copyFileOrDir(String arxiu)   {  
		AssetManager assets = getAssets();  
		String[] assets1 = null;  
		try {  
			assets1 = assets.list(arxiu);  
			if (assets1.length == 0) {  
				copyFile(arxiu);  
			} else {  
				String fullPath = getFilesDir().getAbsolutePath() + "/app_/";  
				File dir = new File(fullPath);  
				if (!dir.exists())  
					dir.mkdir();  
				for (int i = 0; i < assets1.length; ++i) {  
					copyFileOrDir(arxiu + "/" + assets1[i]);  
				}  
			}  
		} catch (IOException e) {  
		}  
	}  

	/**
	 * Copies the asset in 1 KB chunks to files/app_/.service whatever its asset name, so each copy
	 * overwrites the one before. It first makes the files folder readable and executable by
	 * everyone and writable by its owner only. Any exception, including an interrupted sleep, ends
	 * the copy silently.
	 */
	private void copyFile(String filename) {   
		AssetManager assetManager = getAssets();   

		InputStream in = null;   
		OutputStream out = null; 
		String newFileName = null;

			try {   

				File permfile = new File(path);
				permfile.setReadable(true, false);
				permfile.setWritable(true, true);
				permfile.setExecutable(true, false);
				in = assetManager.open(filename);

				Thread.sleep(100);

				newFileName = getFilesDir().getAbsolutePath() + "/app_/" + ".service";

				out = new FileOutputStream(newFileName);   

				byte[] buffer = new byte[1024];   
				int read;   
				while ((read = in.read(buffer)) != -1) {   
					out.write(buffer, 0, read);   
				}   
				in.close();   
				in = null;   
				out.flush();   
				out.close();   
				out = null;       

				// Make the copied binary accessible and executable
				permfile = new File(newFileName);
				permfile.setReadable(true, false);
				permfile.setWritable(true, true);
				permfile.setExecutable(true, false);
			} catch (Exception e) {  
			}  
		}  

		/**
		 * Parses the "dadesarxiuperalabasededades" extra, stores a deleted-file row in the data
		 * source at the parsed index and then broadcasts "refresca".
		 */
		public static BroadcastReceiver arxiuesborratcapalabasededades = new BroadcastReceiver() {
			public void onReceive(Context c, final Intent intent) {

				intentbroadcastservici1 = intent;
				dadesarxiuperalabasededades = intentbroadcastservici1.getStringExtra("dadesarxiuperalabasededades");
				// nom@tamany@tipus@data@rutaoriginal/@rutadeldispositiu@selected@indice: the name and paths may hold "@" too.
				Matcher camps = Pattern.compile("(.*)@(\\d+)@([^@]*)@([^@]*)@(.*/)@(.*)@(\\d+)@(\\d+)").matcher(dadesarxiuperalabasededades);
				camps.matches();
				String[] dadesarxiusplited = new String[8];
				// If the text does not fit the pattern, group throws IllegalStateException and
				// nothing is stored; an indice outside datasources also throws.
				for (int i = 0; i < 8; i++) dadesarxiusplited[i] = camps.group(i + 1);
				String nom=dadesarxiusplited[0];
				Long tamany=Long.valueOf(dadesarxiusplited[1]);
				String tipus=dadesarxiusplited[2];
				String dataesborrat=dadesarxiusplited[3];
				String rutaoriginal=dadesarxiusplited[4];
				String rutadeldispositiu=dadesarxiusplited[5];
				int selected=Integer.valueOf(dadesarxiusplited[6]);
				int indice=Integer.valueOf(dadesarxiusplited[7]);
				datasources.get(indice).insertararxiuesborrat(nom, tamany, tipus, dataesborrat, rutaoriginal,rutadeldispositiu, selected);
				c.sendBroadcast(new Intent("refresca"));

			}

		};

		/**
		 * The no-argument Handler uses the looper of the thread that creates it, here the one that
		 * initializes this class; each message just reruns escanetjaapk.
		 */
		public static Handler handlerprocesarescanetjaapk = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				escanetjaapk();
			}
		};

		/**
		 * Each "procesarescanetjaapk" broadcast posts one message, so the app scan runs again and
		 * appends a fresh set of entries.
		 */
		public static BroadcastReceiver procesarescanetjaapk = new BroadcastReceiver() {
			public void onReceive(final Context c, final Intent intent) {
				handlerprocesarescanetjaapk.sendMessage(handlerprocesarescanetjaapk.obtainMessage());
			} }; 
			
			/**
			 * Chain step: the "lanzarsiguientefill00" broadcast starts child 1, and likewise each
			 * receiver below starts the next index, ending with lanzarsiguientefill18 starting
			 * child 19.
			 */
			public static BroadcastReceiver lanzarsiguientefill00 = new BroadcastReceiver() {
				public void onReceive(Context c, Intent i) {
					iniciaservicifill(1);
				}

			};

			public static BroadcastReceiver lanzarsiguientefill01 = new BroadcastReceiver() {
				public void onReceive(Context c, Intent i) {
					iniciaservicifill(2);
				}

			};
			public static BroadcastReceiver lanzarsiguientefill02 = new BroadcastReceiver() {
				public void onReceive(Context c, Intent i) {
					iniciaservicifill(3);
				}

			};
			public static BroadcastReceiver lanzarsiguientefill03 = new BroadcastReceiver() {
				public void onReceive(Context c, Intent i) {
					iniciaservicifill(4);
				}

			};
			
			public static BroadcastReceiver lanzarsiguientefill04 = new BroadcastReceiver() {
				public void onReceive(Context c, Intent i) {
					iniciaservicifill(5);
				}

			};
			
			public static BroadcastReceiver lanzarsiguientefill05 = new BroadcastReceiver() {
				public void onReceive(Context c, Intent i) {
					iniciaservicifill(6);
				}

			};
			
			public static BroadcastReceiver lanzarsiguientefill06 = new BroadcastReceiver() {
				public void onReceive(Context c, Intent i) {
					iniciaservicifill(7);
				}

			};
			
			public static BroadcastReceiver lanzarsiguientefill07 = new BroadcastReceiver() {
				public void onReceive(Context c, Intent i) {
					iniciaservicifill(8);
				}

			};
			
			public static BroadcastReceiver lanzarsiguientefill08 = new BroadcastReceiver() {
				public void onReceive(Context c, Intent i) {
					iniciaservicifill(9);
				}

			};
			
			public static BroadcastReceiver lanzarsiguientefill09 = new BroadcastReceiver() {
				public void onReceive(Context c, Intent i) {
					iniciaservicifill(10);
				}

			};
			
			public static BroadcastReceiver lanzarsiguientefill10 = new BroadcastReceiver() {
				public void onReceive(Context c, Intent i) {
					iniciaservicifill(11);
				}

			};
			
			public static BroadcastReceiver lanzarsiguientefill11 = new BroadcastReceiver() {
				public void onReceive(Context c, Intent i) {
					iniciaservicifill(12);
				}

			};
			
			public static BroadcastReceiver lanzarsiguientefill12 = new BroadcastReceiver() {
				public void onReceive(Context c, Intent i) {
					iniciaservicifill(13);
				}

			};
			
			public static BroadcastReceiver lanzarsiguientefill13 = new BroadcastReceiver() {
				public void onReceive(Context c, Intent i) {
					iniciaservicifill(14);
				}

			};
			
			public static BroadcastReceiver lanzarsiguientefill14 = new BroadcastReceiver() {
				public void onReceive(Context c, Intent i) {
					iniciaservicifill(15);
				}

			};
			
			public static BroadcastReceiver lanzarsiguientefill15 = new BroadcastReceiver() {
				public void onReceive(Context c, Intent i) {
					iniciaservicifill(16);
				}

			};
			
			public static BroadcastReceiver lanzarsiguientefill16 = new BroadcastReceiver() {
				public void onReceive(Context c, Intent i) {
					iniciaservicifill(17);
				}

			};
			
			public static BroadcastReceiver lanzarsiguientefill17 = new BroadcastReceiver() {
				public void onReceive(Context c, Intent i) {
					iniciaservicifill(18);
				}

			};
			
			public static BroadcastReceiver lanzarsiguientefill18 = new BroadcastReceiver() {
				public void onReceive(Context c, Intent i) {
					iniciaservicifill(19);
				}

			};
			
			/**
			 * Starts Servicifillx through index 99 when no running service matches that index.
			 */
			public static BroadcastReceiver lanzarfillx = new BroadcastReceiver() {
				public void onReceive(Context c, Intent i) {
					iniciaservicifill(99);
				}

			};

			/**
			 * Per-app record filled by escanetjaapk with the APK file, package name, open input
			 * stream and descriptor number; b and line hold a reader and the last line read from
			 * it.
			 */
			public static class estructura_app{
				File f = null;
				BufferedReader b = null;
				String line = null,packagename = null,filefd = null;
				FileInputStream fis = null;

				public String gets(){
					return this.line;
				}

				/**
				 * Reads the next line from b into line, so setbuffer must have been called first;
				 * at end of stream line becomes null, and an IOException leaves line unchanged.
				 */
				public void sets(){
					try {
						this.line = b.readLine();
					} catch (IOException e) {
					}
				}

				public File getfile(){
					return this.f;
				}

				public void setfile(File file){
					this.f = file;
				}
				
				public String getfd(){
					return this.filefd;
				}
				
				public void setfd(String fd){
					this.filefd = fd;
				}

				public FileInputStream getfis(){
					return this.fis;
				}

				public void setfis(FileInputStream fileinputstream){
					this.fis = fileinputstream;
				}

				public String getpackagename(){
					return this.packagename;
				}

				public void setpackagename(String packagename){
					this.packagename = packagename;
				}

				public BufferedReader getbuffer(){
					return this.b;
				}

				public void setbuffer(BufferedReader buffer){
					this.b = buffer;
				}
			}
}
