/*
 * A background service that keeps files open so their contents can still be copied after they are
 * deleted. On start it reads the paths stored for child index 16 from each device database and
 * opens every readable file whose extension is in one of four type lists. Each open stream goes
 * into arxiusobertsfill, keyed by directory plus name. When a deletion broadcast arrives, the
 * handler copies the held stream into the hidden recycle folder and reports a record for the
 * database, then drops the entry. A timer rebuilds the map whenever it is empty, and most state
 * lives in static fields shared across these paths.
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

public class Servicifill16 extends Service {
	/**
	 * Set to 16 by executainfoservicifill16. It selects this child's rows through idfill and is
	 * compared against fillsnecesaris to decide whether to launch the next child.
	 */
	static int INDICESERVICIFILL;
	static Context contexto = null;
	/**
	 * Read from preferences as a string, default "0". The next child is launched only when
	 * INDICESERVICIFILL + 1 is below this value.
	 */
	static int fillsnecesaris = 0;
	static procesaresborrattask procesaresborrattask = null;
	static Intent intentbroadcast = null;
	static Intent intentinfoServicifill16 = null;
	static String liniaambarxiuesborrat = null;
	static BufferedReader myBuffer = null;
	static ArrayList<arxiuescanejat> arxiusescanejatstotal = null;
	/**
	 * Full path (directory ending in "/" plus file name) mapped to the open stream and metadata
	 * for that file. It is recreated on each rescan.
	 */
	public static HashMap<String, estructura> arxiusobertsfill = null;
	static SharedPreferences settings = null;
	public final static String PATROFRB = "frb";
	/**
	 * Built in onStartCommand as the app's external files directory plus "/.frb/". Copies of
	 * deleted files are written here.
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
	public static int quantitatados = 0;
	public static int quantitataun = 0;
	public static int numberoffiles = 0;
	static int numberoffilesservicifill = 0;
	static int numberofliniesarxius = 0;
	/**
	 * Cap on files opened by this process. protegeixnouelement kills the process once
	 * numberoffilesservicifill reaches it.
	 */
	static int fisporprocess = 516;
	static int numberofprocesses;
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
	public static int quantitatatres = 0;
	public static ArrayList<String> tipusimatge = null;
	public static ArrayList<String> tipusvideo = null;
	public static ArrayList<String> tipusaudio = null;
	public static ArrayList<String> tipusaltres = null;
	public static HashMap<Integer, Integer> tempspids = null;
	static int numlineasinsertar = 1;
	static int numlineascopiar = 1;
	static int num = 0;
	static File filerutapublica;
	static String rutapublica = "/sdcard";
	public static ArrayList<arxiusesborratsdatasource> datasources = null;
	static String where;
	static String wherecompost;
	static String wheresourcemounteddevices;
	static String rutadeldispositiu;
	static int indicearraylistrutes;

	static String[] arraytipusimatge = { "jpg", "png", "gif", "bmp", "psd",
			"xcf", "tif", "ico", "svg", "abm", "afx", "arw", "cpt", "dcm",
			"dds", "dib", "dng", "dpx", "dt2", "hdp", "ipx", "itc2jp2", "jpeg",
			"jps", "jpx", "max", "3dmax", "mng", "nef", "pictclipping", "ppm",
			"sdr", "psp", "pspbrush", "pspimage", "pvr", "rw2", "sdr", "skm",
			"srf", "tga", "thm", "tif", "wb1", "wbc", "wbd", "wbz" };

	static String[] arraytipusvideo = { "wmv", "3gp", "3g2", "3gpaepx",
			" ale", "asf", "asx", "avi", "avp", "avs", "bdm", "bik", "bsf",
			"camproj", "cpi", "divx", "dmsm", "dream", "dvdmedia", "dzm",
			"dzp", "edl", "f4v", "fbr", "fcproject", "flv", "hdmov",
			"imovieproj", "m2p", "m4v", "mkv", "mod", "moi", "mov", "mp4",
			"mpeg", "mpg", "mts", "mxf", "ogv", "pds", "prproj", "psh", "r3d",
			"rcproject", "rm", "rmvb", "scm", "smil", "sqz", "srt", "stx",
			"swf", "swi", "tix", "trp", "ts", "veg", "vf", "vob" };

	static String[] arraytipusaudio = { "aa", "aa3", "acd", "acd_zip", "au",
			"arm", "acm", "afc", "aif", "als", "amr", "amxd", "ape", "at3",
			"caf", "cda", "cpr", "dcf", "dmsa", "dmse", "dss", "emp", "emx",
			"flac", "gpx", "iff", "kpl", "m3u", "m3u8", "m4a", "m4b", "m4r",
			"mid", "midi", "mod", "mp3", "mpa", "nki", "nra", "ogg", "omf",
			"pcast", "pls", "ptf", "ra", "ram", "rns", "rx2", "seq", "sib",
			"snd", "vpm", "wav", "wma" };

	static String[] arraytipusaltres = { "html", "htm", "abw", "bib", "eml",
			"fdx", "lit", "lst", "odt", "sig", "tex", "wps", "wpt", "yml",
			"doc", "docx", "msg", "pages", "rtf", "txt", "wpd", "wps", "nb",
			"numbers", "ods", "qpw", "sdc", "wks", "xltm", "xltx", "xlr",
			"xls", "xlsx", "pps", "ppt", "pptx", "epub", "csv", "xslt", "xsl",
			"xfdf", "pdf", "wb3", "vdx", "tpz", "qvw", "ppsx", "pptm", "pdx",
			"odp", "mpx", "mpp", "enex", "ics", "icz", "323", "uls", "mml",
			"asc", "text", "diff", "pot", "rtx", "ts", "phps", "tsv", "boo",
			"hpp", "hxx", "hh", "cpp", "cxx", "h", "htc", "csh", "c", "d",
			"hs", "java", "lhs", "moc", "p", "pas", "gcd", "etx", "tcl", "ltx",
			"sty", "cls", "vcs", "vcf", "azw", "azw1", "rar", "zip", "tar",
			"gz", "7z", "ace", "apk", "odd", "odg", "sqlite", "db", "db2",
			"dbf", "mdb", "htmls", "vdata", "dxf", "dwg", "fh10", "fh", "cdr",
			"ai", "fxg", "svg", "ait", "emf", "pct", "tga", "fla", "pict",
			"pcx", "raw", "pbm", "exe", "iso" };

	Thread threadservici1;
	Thread threadservici12;
	int numdispositius = 0;
	String[] arxiusnoprotegits = null;
	ArrayList<String> grupoderutas = null;
	ProgressDialog progressdialog = null;
	boolean esborratsegur = false;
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

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * All setup runs on a new thread so the caller is not blocked. START_STICKY asks the system to
	 * recreate the service if it is killed.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Thread t = null;
		try {
			t = new Thread(new Runnable() {
				@Override
				public void run() {

					// contexto must be set first, because sendupdateintent's fallback,
					// SavePreferencesBoolean and the handler all read it.
					contexto = getApplication().getApplicationContext();
					sendupdateintent(contexto);

					settings = PreferenceManager
							.getDefaultSharedPreferences(contexto);
					// Only senders holding Servici1.PERMISO can deliver "detectatarxiuesborrat" to
					// this receiver.
					registerReceiver(detectatarxiuesborrat, new IntentFilter(
							"detectatarxiuesborrat"), Servici1.PERMISO, null);

					filerutapublica = getExternalFilesDir(null);
					rutapublica = filerutapublica.getAbsolutePath();
					rutapapelera = rutapublica + "/." + PATROFRB + "/";

					// The type lists must exist before the scan below, since protegeixnouelement
					// looks extensions up in them.
					inicializatipus();

					fillsnecesaris = Integer
							.valueOf(settings.getString("fillsnecesaris", "0"));

					executainfoservicifill16();

					(temporitzador = new Timer()).scheduleAtFixedRate(new TimerTask() {
						@Override
						public void run() {
							if (arxiusobertsfill.size() == 0) {
								executainfoservicifill16();
							}
						}
					}, 15160, 15160);
				}
			});
			t.start();
		} catch (Exception e) {
			if (Thread.currentThread() == t)
				stopThreadt();
		}
		return START_STICKY;
	}

	/**
	 * Synchronized, and it clears the field before interrupting. A second or concurrent call
	 * therefore finds null and does nothing.
	 */
	public synchronized void stopThreadt() {
		if (t != null) {
			Thread moribund = t;
			t = null;
			moribund.interrupt();
		}
	}

	/**
	 * Opens the file at rutaoriginal+nom and records it, provided it is readable and its
	 * lowercased extension is in one of the four type lists. An unreadable file or an unknown
	 * extension is skipped silently.
	 */
	public static void protegeixnouelement(Context context, String rutaoriginal,
			String nom, String tipus) {
		try {
			if (tipus != null && (rutaoriginal + nom) != null) {
				File f = new File(rutaoriginal + nom);
				if (f.canRead() == true) {
					// Once the counter reaches 516 no more files are opened. Instead the
					// "generartotnou" flag is saved and the whole process is killed.
					if (numberoffilesservicifill < fisporprocess) {
						if (tipusimatge.contains(tipus.toLowerCase())
								|| tipusvideo.contains(tipus.toLowerCase())
								|| tipusaudio.contains(tipus.toLowerCase())
								|| tipusaltres.contains(tipus.toLowerCase())) {
							// Keep the file open so its contents stay reachable
							// through /proc/<pid>/fd after deletion
							FileInputStream fstream = new FileInputStream(f);
							Long tamany = f.length();

							String fdstring = null;
							try {
								// The descriptor number is taken as the first run of digits in the
								// descriptor's string form. If none is found, fdfile stays null
								// and the stored /proc path ends in "null".
								fdstring = fstream.getFD().toString();
							} catch (IOException ioe) {
								ioe.printStackTrace();
							}

							String fdfile = null;
							String regex = "\\d+";
							Matcher matcher = Pattern.compile(regex).matcher(
									fdstring);
							if (matcher.find()) {
								fdfile = matcher.group();
							}

							estructura e = new estructura();
							e.setfis(fstream);
							e.setfd(fdfile);
							e.setfile(f);
							e.setnombre(nom);
							e.settamany(String.valueOf(tamany));
							// Path through which this process can reach the open descriptor, e.g.
							// "/proc/1234/fd/57" for pid 1234 and descriptor 57.
							e.setarxiuoriginal("/proc/"
									+ android.os.Process.myPid() + "/fd/"
									+ fdfile);
							e.setarxiuoriginalpath(rutaoriginal);
							// A new key raises the open-file counter. An already mapped key is
							// replaced by the new entry and the counter is left unchanged.
							if (comprovasijaestamapejat(rutaoriginal, nom) == false) {
								arxiusobertsfill.put((rutaoriginal + nom), e);
								numberoffilesservicifill++;
							} else {
								arxiusobertsfill.remove((rutaoriginal + nom));
								arxiusobertsfill.put((rutaoriginal + nom), e);
							}
						}
					} else {
						SavePreferencesBoolean("generartotnou", true);
						android.os.Process.killProcess(android.os.Process
								.myPid());
					}
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Pure map lookup on the concatenated key. It does not check whether the file still exists on
	 * disk.
	 */
	public static boolean comprovasijaestamapejat(String rutaoriginal,
			String nom) {
		if (arxiusobertsfill.containsKey((rutaoriginal + nom)) == true) {
			return true;
		}
		return false;
	}

	/**
	 * Splits a full path into directory, name and extension. For "/sdcard/a/b.mp3" it gives
	 * rutaoriginal "/sdcard/a/", nom "b.mp3" and tipus "mp3". Any exception is swallowed, so a bad
	 * path is simply skipped.
	 */
	public static void mapejarx(String ruta) throws FileNotFoundException {
		String nom = null;
		String rutaoriginal = null;
		try {
			// With no "." in the path, lastIndexOf returns -1 and tipus becomes the whole path.
			String tipus = ruta.substring(ruta.lastIndexOf(".") + 1,
					ruta.length());

			// An empty extension, as for a path ending in ".", leaves nom and rutaoriginal null.
			if ((tipus != null) && (tipus.length() > 0)) {
				nom = ruta.substring(ruta.lastIndexOf("/") + 1, ruta.length());

				rutaoriginal = ruta.substring(0, ruta.lastIndexOf("/") + 1);
			}
			if (comprovasijaestamapejat(rutaoriginal, nom) == false) {
				protegeixnouelement(contexto, rutaoriginal, nom, tipus);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * commit() writes synchronously and returns only after the preference is stored.
	 */
	private void SavePreferences(String key, String value) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(Servicifill16.this);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(key, value);
		editor.commit();
	}

	/**
	 * Static so the static protegeixnouelement can call it. It relies on contexto already being
	 * set.
	 */
	private static void SavePreferencesBoolean(String key, boolean value) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(contexto);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	/**
	 * Only forwards the "datosesborrat" extra to the handler. Parsing and copying then run on the
	 * handler's looper instead of inside onReceive.
	 */
	public static BroadcastReceiver detectatarxiuesborrat = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent i) {

			intentbroadcast = i;
			liniaambarxiuesborrat = intentbroadcast
					.getStringExtra("datosesborrat");
			handlerprocesaresborrat.sendMessage(handlerprocesaresborrat
					.obtainMessage(0, liniaambarxiuesborrat));

		}
	};

	/**
	 * Expects a line shaped like "x|device#index#path@date". For "p|/mnt/sd#2#/mnt/sd/a/b.jpg@'T'"
	 * it gives indice 2, device "/mnt/sd", rutaoriginal "/mnt/sd/a/", nom "b.jpg", tipus "jpg" and
	 * date "T". Any parse failure is swallowed and the message is dropped.
	 */
	public static Handler handlerprocesaresborrat = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				String auxescoltartractantse = (String) msg.obj;
				// The index lies between the first and the last "#". A "#" inside the path would
				// shift both the index and the path.
				int indice = Integer.valueOf(auxescoltartractantse
						.substring(
								auxescoltartractantse.indexOf("#") + 1,
								auxescoltartractantse.lastIndexOf("#")));
				String rutaoriginalambnom = auxescoltartractantse.substring(
						auxescoltartractantse.lastIndexOf("#") + 1,
						auxescoltartractantse.lastIndexOf("@"));
				String dataesborrat = auxescoltartractantse
						.substring(
								auxescoltartractantse.lastIndexOf("@") + 1,
								auxescoltartractantse.length()).replaceAll(
								"\\'", "");
				String rutaoriginal = rutaoriginalambnom.substring(0,
						rutaoriginalambnom.lastIndexOf("/") + 1);
				String nom = rutaoriginalambnom.substring(
						rutaoriginalambnom.lastIndexOf("/") + 1,
						rutaoriginalambnom.length());
				String tipus = rutaoriginalambnom.substring(
						rutaoriginalambnom.lastIndexOf(".") + 1,
						rutaoriginalambnom.length());
				String rutadeldispositiu = auxescoltartractantse.substring(
						auxescoltartractantse.indexOf("|") + 1,
						auxescoltartractantse.indexOf("#"));

				// Only files opened earlier can be recovered. A deletion of an unmapped path is
				// ignored.
				if (comprovasijaestamapejat(rutaoriginal, nom) == true) {
					String fd = String.valueOf(arxiusobertsfill.get(
							(rutaoriginal + nom)).getfd());
					String tamany = String.valueOf(arxiusobertsfill.get(
							(rutaoriginal + nom)).gettamany());

					// Destination name, e.g. rutapapelera "/x/files/.frb/" with nom "b.jpg" gives
					// "/x/files/.frb/frb-b.jpg".
					String desti = rutapapelera + PATROFRB + "-" + nom;
					FileCopy("/proc/" + android.os.Process.myPid() + "/fd/"
							+ fd, desti, indice, rutaoriginal,
							rutadeldispositiu, nom, tipus.toLowerCase(),
							dataesborrat, tamany);
					contexto.sendBroadcast(new Intent("refresca"));
					contexto.sendBroadcast(new Intent("ocultadialeg"));
					sendupdateintent(contexto);
					// The copy has already closed the stream, so the entry is removed. The same
					// path is only held again after a later rescan maps it.
					arxiusobertsfill.remove((rutaoriginal + nom));
				}
			} catch (Exception e) {
			}
		}
	};

	/**
	 * Explicit broadcast to the widget provider announcing a database change. If sending fails,
	 * the scanning dialog is told to hide instead.
	 */
	public static void sendupdateintent(Context context) {
		try {
			Intent i = new Intent(context, WidgetProvider.class);
			i.setAction("com.obradex.androidrecyclebin.papeleraw.WidgetProvider.BASEDADES_CAMBIAT");
			context.sendBroadcast(i);
		} catch (Exception e) {
			contexto.sendBroadcast(new Intent(
					"ocultadialegescanejantarxiusaprotegir"));
		}
	}

	Timer temporitzador;

	/**
	 * Any exception ends cleanup silently. If unregistering throws, for example, the timer is not
	 * cancelled and no stream is closed.
	 */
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
	 * Does nothing when the destination already exists, so a second deleted file with the same
	 * name is not copied. Otherwise it shows the copying dialog, copies, and, if the copy is
	 * non-empty, sends an ordered broadcast with an "@"-separated record. The record's fields are
	 * name, size, type, date, directory, device, "0" and index.
	 */
	public static void FileCopy(String sourceFile, String destinationFile,
			int indice, String rutaoriginal, String rutadeldispositiu, String nom,
			String tipus, String dataesborrat, String tamany) {

		try {
			// DocumentFile.fromFile wraps a plain File, so exists() here checks the same path as
			// File.exists().
			File tempfile = new File(destinationFile);
			DocumentFile archivodestino = DocumentFile.fromFile(tempfile);
			if (!(archivodestino.exists())) {
				Intent i = new Intent("mostradialeg");
				i.putExtra("rutamesnom", rutaoriginal + nom);
				contexto.sendBroadcast(i);
				copiaarxiu(arxiusobertsfill.get(rutaoriginal + nom).getfis(),
						sourceFile, destinationFile);
				// num counts copy attempts, including ones that produce an empty or missing file.
				num++;
				if (DocumentFile.fromFile(tempfile).exists()) {
					// A zero-length result sends no database record, and the empty file stays in
					// place.
					if (tempfile.length() > 0) {
						String dadesarxiuperalabasededades = nom + "@" + tamany
								+ "@" + tipus + "@" + dataesborrat + "@"
								+ rutaoriginal + "@" + rutadeldispositiu + "@"
								+ "0" + "@" + indice;
						contexto.sendOrderedBroadcast(
								new Intent("arxiuesborratcapalabasededades")
										.putExtra(
												"dadesarxiuperalabasededades",
												dadesarxiuperalabasededades),
								null);
					}
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Copies from the held stream's current position to the end in 4096-byte chunks. It closes
	 * both streams whatever the outcome, so the held stream cannot be used again. If an exception
	 * escapes, the partly written destination is deleted.
	 */
	public static void copiaarxiu(FileInputStream fis, String srcFilePath,
			String destFilePath) {
		InputStream in = null;
		try {
			fis.getFD();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			in = fis;
			FileOutputStream to = null;
			try {
				to = new FileOutputStream(destFilePath);
				byte[] buffer = new byte[4096];
				int bytes_read;
				while ((bytes_read = in.read(buffer)) != -1)
					to.write(buffer, 0, bytes_read);
			} finally {
				if (in != null)
					try {
						in.close();
					} catch (IOException e) {
					}
				if (to != null)
					try {
						to.close();
					} catch (IOException e) {
					}
			}
		} catch (Exception e) {
			new File(destFilePath).delete();
		}
	}

	/**
	 * Copies the arrays into lists for contains() checks. Matching is case-sensitive, which is why
	 * callers lowercase the extension first.
	 */
	public static void inicializatipus() {
		tipusimatge = new ArrayList<String>(Arrays.asList(arraytipusimatge));
		tipusvideo = new ArrayList<String>(Arrays.asList(arraytipusvideo));
		tipusaudio = new ArrayList<String>(Arrays.asList(arraytipusaudio));
		tipusaltres = new ArrayList<String>(Arrays.asList(arraytipusaltres));

	}

	/**
	 * Rebuilds the open-file map from scratch. For each device index from 0 up to the
	 * "Numdispositius" preference, it opens that device's database, fetches the rows for child 16
	 * ordered by path, closes it and gathers the rows. It then maps every gathered path and may
	 * trigger the next child.
	 */
	public void executainfoservicifill16() {
		int indice;
		try {
			// This value selects the rows via idfill and is also the number compared against
			// fillsnecesaris below.
			INDICESERVICIFILL = Integer.valueOf("16");
			String numdisp = settings.getString("Numdispositius",
					String.valueOf(0));
			int numdispositius = Integer.valueOf(numdisp);
			// The map, data sources and gathered list are recreated, so entries from a previous
			// run are no longer reachable through these fields.
			arxiusobertsfill = new HashMap<String, estructura>();
			datasources = new ArrayList<arxiusesborratsdatasource>();
			arxiusescanejatstotal = new ArrayList<arxiuescanejat>();

			for (indice = 0; indice < numdispositius; indice++) {

				wheresourcemounteddevices = " rutadeldispositiu = '"
						+ settings.getString(String.valueOf(indice), "0") + "'";

				if (datasources != null) {
					// Data sources are added in index order, so add(indice, ...) always appends at
					// the end.
					datasources.add(indice, new arxiusesborratsdatasource(
							contexto, indice, rutapapelera, this.getClass()
									.getSimpleName()));
					if (datasources.get(indice) == null) {
						if (datasources.get(indice).database != null) {
							if (!datasources.get(indice).database.isOpen()) {
								datasources.get(indice).open();
							}
						} else {
							datasources.get(indice).open();
						}
					} else {
						// The database is opened only when it is missing or closed. An open
						// failure when it is missing is swallowed, and the query below then runs
						// on that data source anyway.
						if (datasources.get(indice).database != null) {
							if (!datasources.get(indice).database.isOpen()) {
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
				wherecompost = " idfill = '" + INDICESERVICIFILL + "'";
				ordenarper = "ruta ASC";
				List<arxiuescanejat> arxiusescanejatsfill = datasources.get(indice)
						.obtindretotselsarxiusescanejats(wherecompost,
								ordenarper);
				// Each database is closed right after its query, so the loop keeps at most one
				// open at a time.
				datasources.get(indice).close();
				arxiusescanejatstotal.addAll(arxiusescanejatsfill);
				arxiusescanejatsfill.clear();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			for (int j = 0; j < arxiusescanejatstotal.size(); j++) {
				mapejarx(arxiusescanejatstotal.get(j).getRuta());
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		// With INDICESERVICIFILL 16, the next child starts only when fillsnecesaris is at least
		// 18.
		if (INDICESERVICIFILL + 1 < fillsnecesaris) {
			contexto.sendOrderedBroadcast(new Intent("lanzarsiguientefill16"),
					null);
		}
	}

	/**
	 * All three callbacks are empty, so executing this task has no effect beyond scheduling it.
	 */
	public static class procesaresborrattask extends
			AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {

		}

		@Override
		protected String doInBackground(Void... arg0) {

			return null;
		}

		@Override
		protected void onPostExecute(String resul) {
		}
	}

	/**
	 * Holder for one protected file: the open stream, its descriptor number, its /proc path, name,
	 * size and original directory. The reader fields are used only by gets and sets.
	 */
	public static class estructura {
		static File filerutapublica;
		static String rutapublica = "/sdcard";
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
		File f = null;
		BufferedReader b = null;
		String line = null;
		String filefd = null;

		public String gets() {
			return line;
		}

		/**
		 * Reads the next line from b into line, which gets then returns. A read error only sends a
		 * broadcast, and line keeps its old value.
		 */
		public void sets() {
			try {
				line = b.readLine();
			} catch (IOException e) {
				contexto.sendBroadcast(new Intent(
						"CHIVATO ocultadialegescanejantarxiusaprotegir"));
			}
		}

		public File getfile() {
			return f;
		}

		public void setfile(File file) {
			f = file;
		}

		/**
		 * Descriptor number as a string, or null if none was found when the file was opened.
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
			return this.arxiuoriginal;
		}

		public void setarxiuoriginal(String originalarxiu) {
			this.arxiuoriginal = originalarxiu;
		}

		public String getarxiudesti() {
			return this.arxiudesti;
		}

		public void setarxiudesti(String destiarxiu) {
			this.arxiudesti = destiarxiu;
		}

		public int getindex() {
			return this.index;
		}

		public void setindex(int i) {
			index = i;
		}

		public String getarxiuoriginalpath() {
			return originalpath;
		}

		public void setarxiuoriginalpath(String path) {
			this.originalpath = path;
		}

		public String getdevicepath() {
			return this.devicepath;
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

		/**
		 * Size as a string, taken from File.length() when the file was opened, not when it was
		 * deleted.
		 */
		public String gettamany() {
			return tamany;
		}

		public void settamany(String t) {
			this.tamany = t;
		}
	}
}
