/*
 * Keeps a read stream open on each scanned file assigned to service index 08, so that after one of
 * those files is deleted its contents can still be copied into the app's recycle folder. On start,
 * a background thread sets the shared context and preferences, registers the deletion receiver,
 * builds the recycle path and the extension lists, then loads the paths for idfill 8 from each
 * device's database and opens each one through mapejarx and protegeixnouelement into
 * arxiusobertsfill. A deletion broadcast goes through detectatarxiuesborrat to
 * handlerprocesaresborrat, which parses it, copies the still-open stream with FileCopy and
 * copiaarxiu, sends a record for the database and drops the map entry. A timer rebuilds the map
 * every 15080 ms while it is empty, and once 508 files have been opened the process saves a flag
 * and kills itself.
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

public class Servicifill08 extends Service {
	/**
	 * FileCopy builds the destination as rutapapelera + "frb-" + name, so "a.jpg" becomes
	 * ".../.frb/frb-a.jpg"; two deleted files with the same name share one destination.
	 */
	public final static String PATROFRB = "frb"; // Prefijo de los archivos copiados a la papelera
	 
	static File filerutapublica;
	/**
	 * Set to 8 by executainfoservicifill08 and used both in the database filter and in the test
	 * that decides whether to request the next service.
	 */
	static int INDICESERVICIFILL;
	static int numberofprocesses;
	static int indicearraylistrutes;
	static String rutadeldispositiu; // indica la ruta del dispositiu /sdcard, /sdcard0/external_sd, etc
	static String where; // Cadena pera la sentencia Cursor -where-
	static String wherecompost; // Cadena pera la sentencia Cursor -where-
	static String wheresourcemounteddevices; // Cadena pera la sentencia Cursor -where-
	static Context contexto = null; // Contexte de l'aplicació
	
	
	public static int quantitatacero;
	public static int quantitatados;
	public static int quantitataun;
	
	/**
	 * Read from the "fillsnecesaris" preference with a default of "0"; the next service is
	 * requested only when INDICESERVICIFILL + 1 is below it.
	 */
	static int fillsnecesaris = 0;
	
	static procesaresborrattask procesaresborrattask = null;
	static Intent intentbroadcast = null;
	static Intent intentinfoServicifill08 = null;
	
	static String liniaambarxiuesborrat = null; // Línea recibida por broadcast con los datos del archivo borrado
	
	static BufferedReader myBuffer = null;
	
	static ArrayList<arxiuescanejat> arxiusescanejatstotal = null;  // Arxius escanejats de tots els dispositius, d'ací es cogeran les rutes per a mapejarx(ruta)
	
	/**
	 * Keyed by directory with trailing slash plus file name, e.g. "/sdcard/DCIM/" + "a.jpg"; each
	 * value holds the open stream that lets the file be read after deletion. Each
	 * executainfoservicifill08 call assigns a new empty map.
	 */
	public static HashMap<String,estructura> arxiusobertsfill=null;
	
	static SharedPreferences settings = null; // Preferencias de l'aplicacio -contexte Service-
	static String rutapapelera = null; // Ruta de la papelera
	static ArrayList<String> noescanetges = null;
	public static ArrayList<String> elsquehavemdometre = null;
		
    static Thread t = null;
    static int indicerutes = 0;
    
    public static boolean estembuidantlapapelerasansera = false;
    
    static boolean matarescoltar = false;
   
    public static String path=null;
	
    public static String fdtempx = null;
    
    public static int numberoffiles = 0;
    static int numberoffilesservicifill = 0; // Numero dels arxius mapejats per aquest servici
    static int numberofliniesarxius = 0;

    /**
     * Limit on map insertions counted in numberoffilesservicifill; reaching it makes
     * protegeixnouelement save "generartotnou" and kill the process.
     */
    static int fisporprocess = 508;
    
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
	
	// Lista d'elements per tipus
	public static ArrayList<String> tipusimatge = null;
	public static ArrayList<String> tipusvideo = null;
	public static ArrayList<String> tipusaudio = null;
	public static ArrayList<String> tipusaltres = null;
	
	public static HashMap<Integer,Integer> tempspids;
	
	static int numlineasinsertar = 1;
	static int numlineascopiar = 1;
	
	static int num = 0;
	
	/**
	 * One data source per device index, rebuilt on every mapping pass so that datasources.get(i)
	 * matches device i.
	 */
	public static ArrayList<arxiusesborratsdatasource> datasources =  null;
	
	    
    /**
     * Per-file record stored in arxiusobertsfill; protegeixnouelement fills the stream, descriptor
     * number, File, name, size, /proc path and directory, and handlerprocesaresborrat reads the
     * descriptor and size back.
     */
    public static class estructura{
		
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
		
		public String gets(){
		      return line;
		}
		
		/**
		 * Needs setbuffer to have been called first, since it reads the next line from b into
		 * line; a read failure only sends the hide-dialog broadcast and leaves line unchanged.
		 */
		public void sets(){
	    	  
		      try {
		    	  
		    	  line = b.readLine();
			} catch (IOException ex) {
				contexto.sendBroadcast(new Intent("CHIVATO ocultadialegescanejantarxiusaprotegir"));
			}
		}
		
		public File getfile(){
		      return f;
		}
		public void setfile(File file){
		      f = file;
		}
		
		
		/**
		 * Holds the digits taken from the stream's FileDescriptor text, used to build
		 * "/proc/<pid>/fd/<fd>".
		 */
		public String getfd(){
		      return filefd;
		}
		public void setfd(String fd){
		      filefd = fd;
		}
		
		public FileInputStream getfis(){
		      return fis;
		}
		public void setfis(FileInputStream fileinputstream){
		      fis = fileinputstream;
		}
		
		public BufferedReader getbuffer(){
		      return b;
		}
		public void setbuffer(BufferedReader buffer){
		      b = buffer;
		}
		
		public String getarxiuoriginal(){
		      return arxiuoriginal;
		}
		public void setarxiuoriginal(String originalarxiu){
		      arxiuoriginal = originalarxiu;
		}
		
		public String getarxiudesti(){
		      return arxiudesti;
		}
		public void setarxiudesti(String destiarxiu){
		      arxiudesti = destiarxiu;
		}
		
		public int getindex(){
		      return index;
		}
		public void setindex(int value){
		      index = value;
		}
		
		public String getarxiuoriginalpath(){
		      return originalpath;
		}
		public void setarxiuoriginalpath(String path){
		      originalpath = path;
		}
		

		public String getdevicepath(){
		      return devicepath;
		}
		public void setdevicepath(String path){
		      devicepath = path;
		}
		
		
		public String getnombre(){
		      return nombre;
		}
		public void setnombre(String nom){
		      nombre = nom;
		}
		
		
		public String gettype(){
		      return type;
		}
		public void settype(String t){
		      type = t;
		}
		
		
		public String getdata(){
		      return data;
		}
		public void setdata(String d){
		      data = d;
		}
		
		
		public String gettamany(){
		      return tamany;
		}
		public void settamany(String t){
		      tamany = t;
		}
		
	}

	/**
	 * Registered in onStartCommand for action "detectatarxiuesborrat" with Servici1.PERMISO as the
	 * required sender permission; it only forwards the "datosesborrat" extra as the message
	 * object, so the parsing and copying run in handlerprocesaresborrat.
	 */
	public static BroadcastReceiver detectatarxiuesborrat = new BroadcastReceiver(){
		
			@Override
			public void onReceive(Context context, Intent intent) {
				intentbroadcast = intent;
				
				liniaambarxiuesborrat = intentbroadcast.getStringExtra("datosesborrat");
				handlerprocesaresborrat.sendMessage(handlerprocesaresborrat.obtainMessage(0, liniaambarxiuesborrat));
	        }
	};
    
    /**
     * Expects a line shaped "prefix|device#index#/dir/name.ext@date". For
     * "x|/sdcard#3#/sdcard/DCIM/a.jpg@'d'" it gets index 3, device "/sdcard", directory
     * "/sdcard/DCIM/", name "a.jpg", type "jpg" and date "d". Any parsing or copying exception is
     * caught at the end and the message is dropped.
     */
    public static Handler handlerprocesaresborrat = new Handler(){
	  	public void handleMessage(Message msg) {
	  	  
	  		int indice;
	  		
	  		String auxescoltartractantse = (String) msg.obj;
	  		
	  		try{
	  		
	  		// The index is the text between the first and last '#', so the line must hold at least
	  		// two '#' with digits between them, or the exception ends handling.
	  		indice = Integer.valueOf(auxescoltartractantse.substring(auxescoltartractantse.indexOf("#") + 1, auxescoltartractantse.lastIndexOf("#")));
	  		
	  		String	rutaoriginalambnom = auxescoltartractantse.substring(auxescoltartractantse.lastIndexOf("#") + 1, auxescoltartractantse.lastIndexOf("@"));
	  		
	  		String dataesborrat = auxescoltartractantse.substring(auxescoltartractantse.lastIndexOf("@") + 1, auxescoltartractantse.length());
	  		// Removes every single quote from the date text before it goes into the database
	  		// record.
	  		dataesborrat = dataesborrat.replaceAll("\\'", "");
	  		
	  		// Obtenemos la ruta original en disposito y su nombre
	  		String rutaoriginal = rutaoriginalambnom.substring(0, rutaoriginalambnom.lastIndexOf("/") + 1);
			String nom = rutaoriginalambnom.substring(rutaoriginalambnom.lastIndexOf("/") + 1, rutaoriginalambnom.length());
			// The type is everything after the last '.' of the whole path; with no dot at all it
			// becomes the whole path and will not match any extension list later.
			String tipus = rutaoriginalambnom.substring(rutaoriginalambnom.lastIndexOf(".") + 1, rutaoriginalambnom.length());
			
			
			 
			// This local shadows the static field of the same name, so the static value is left
			// untouched.
			String rutadeldispositiu = auxescoltartractantse.substring(auxescoltartractantse.indexOf("|") + 1, auxescoltartractantse.indexOf("#"));
	  		
			// Only files that were opened during mapping can be recovered; a deletion of any other
			// path is ignored.
			if(comprovasijaestamapejat(rutaoriginal, nom)){
    					
    					String fd = String.valueOf(arxiusobertsfill.get(rutaoriginal+nom).getfd());
    					String tamany = String.valueOf(arxiusobertsfill.get(rutaoriginal+nom).gettamany());
    					
    					String desti = rutapapelera + PATROFRB + "-" + nom; 
    					// The /proc path is passed along, but copiaarxiu reads from the
    					// FileInputStream stored in the map entry, with the extension lowercased
    					// for the record.
    					FileCopy("/proc/" + android.os.Process.myPid() + "/fd/" + fd, desti, indice, rutaoriginal, rutadeldispositiu, nom, tipus.toLowerCase(), dataesborrat, tamany);
    						
    					// Avisamos para que se refresque la lista
    					contexto.sendBroadcast((new Intent("refresca")));
    					contexto.sendBroadcast(new Intent("ocultadialeg"));
			
    					sendupdateintent(contexto);
						
			
				// Una vez hecha la copia lo borramos del mapa
    			if(comprovasijaestamapejat(rutaoriginal, nom))arxiusobertsfill.remove(rutaoriginal + nom);
			
			}
			
	 } catch(Exception ex) {}
	  		
	  	} // end handleMessage
	  };
	  
	/**
	 * Whatever the message holds, it only sends the ordered broadcast "papienviamServicifill08"
	 * with no receiver permission.
	 */
	public static Handler handlerprocesarpapienviam = new Handler(){
		  	public void handleMessage(Message msg) {
		  		// Enviamos el Intent papienviamServicifill08
		  		contexto.sendOrderedBroadcast(new Intent("papienviamServicifill08"), null);
		  		
		  	} // end handleMessage
		  };
	    
	  
	  Thread threadservici1, threadservici12;
	  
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
	  
	  
	  /**
	   * Setup runs on a new thread so database queries and file opening stay off the main thread.
	   * START_STICKY asks the system to recreate the service after it is killed, and each start
	   * command repeats the setup and replaces temporitzador.
	   */
	  @Override
	   public int onStartCommand(final Intent intent, int flags, int startId){
		  
		  Thread t = null;
		  
			try {
				t = new Thread(new Runnable(){
					
						public void run() {

						// Obtenemos el Context
						contexto = getApplication().getApplicationContext();
						sendupdateintent(contexto);
						
						// Obtener datos del SharedPreferences
						settings = PreferenceManager.getDefaultSharedPreferences(contexto);
						
						// With Servici1.PERMISO as the permission, only broadcasters holding that
						// permission reach detectatarxiuesborrat.
						Servicifill08.this.registerReceiver(detectatarxiuesborrat, new IntentFilter("detectatarxiuesborrat"), Servici1.PERMISO, null);
						
						
						// seteamos la ruta publica
						filerutapublica = getExternalFilesDir(null);
						// Replaces the "/sdcard" default of rutapublica; rutapapelera ends with a
						// slash so FileCopy can append the "frb-" name directly.
						rutapublica = filerutapublica.getAbsolutePath();
						
						rutapapelera = rutapublica + "/.frb/";
						
						// Rellenamos los arraylist con los tipos de archivos para luego comprobarlos
						inicializatipus();
			      			
			      			// Seteamos el int de los fillsnecesaris a través de SharedPreferences
			      			fillsnecesaris = Integer.valueOf(settings.getString("fillsnecesaris", "0"));
			      			
			      			// Mapejem els fitxers
			      			executainfoservicifill08();
			      			
			      		
			      			// Timer que vuelve a mapear cuando no queda ningún archivo abierto
			      			
			      			(temporitzador = new Timer()).scheduleAtFixedRate(new TimerTask() {
			      				
			      	            @Override
			      	            public void run() {  
			      	            	
			      	            	if(arxiusobertsfill.size() == 0)executainfoservicifill08();
			      	            	
			      	            }          
			      	        }, 15080, 15080);
									
			      	}
						
			 });
					
			
			t.start();
			
			} catch (Exception e) {
				
				if(Thread.currentThread() == t)stopThreadt();
			}

		return START_STICKY;
	   }
	  
	  
	  /**
	   * Clears the static t before interrupting it, so a second call finds null and does nothing;
	   * it is synchronized on the service instance.
	   */
	  public synchronized void stopThreadt()
	    {
	        if (t != null)
	        {
	            Thread moribund = t;
	            t = null;
	            moribund.interrupt();
	        }
	    }
	  
	 /**
	  * Returns null, so clients cannot bind; the service is only started.
	  */
	 @Override
	 public IBinder onBind(Intent intent) {
	 return null;
	 }
	  
	  /**
	   * Needs inicializatipus and executainfoservicifill08 to have run, because it reads the
	   * extension lists and arxiusobertsfill. An unreadable file is skipped, and only
	   * FileNotFoundException is caught here.
	   */
	  public static void protegeixnouelement(Context context, String rutaoriginal, String nom, String tipus){
		  
		      try {
			      
			 if(tipus != null && rutaoriginal+nom != null){
				 
				 File f = new File(rutaoriginal + nom);
				 
				 
				 if(f.canRead()){
			      
					// Comprovem que encara no haja arribat a guardar el máxim d'arxius per procés 
					 if(numberoffilesservicifill < fisporprocess) {
					 
					      // Si es una imatge, audio, video o un altre tipus conegut
					      if(tipusimatge.contains(tipus.toLowerCase()) ||
					    	 tipusvideo.contains(tipus.toLowerCase()) ||
					    	 tipusaudio.contains(tipus.toLowerCase()) ||
					    	 tipusaltres.contains(tipus.toLowerCase()) ){
					    	  
					    	  // The stream is left open on purpose, since its descriptor is what
					    	  // keeps the deleted file readable through /proc; onDestroy closes
					    	  // it, or copiaarxiu does after a copy.
					    	  FileInputStream fstream = new FileInputStream(f);
							  
							  Long tamany = f.length();
							  
							  String fdtext = null;
								try {
									fdtext = fstream.getFD().toString();
							     } catch (IOException ex) {
							      ex.printStackTrace();
							      }
								
							    String fdfile = null;
							    String regex = "\\d+";
							    // The first run of digits in the descriptor's string form is taken
							    // as its number; if none is found fdfile stays null and the /proc
							    // path ends in "null".
							    Matcher matcher = Pattern.compile(regex).matcher(fdtext);
								if (matcher.find()) {
								  fdfile = matcher.group();
								}
								
								estructura e = new estructura();
								e.setfis(fstream);
								e.setfd(fdfile);
								e.setfile(f);
								e.setnombre(nom);
								e.settamany(String.valueOf(tamany));
								
								e.setarxiuoriginal("/proc/" + android.os.Process.myPid() + "/fd/" + fdfile);
								e.setarxiuoriginalpath(rutaoriginal);
					    	  
								// A new key raises the count, while an existing key has its entry
								// replaced without raising it; mapejarx already skips mapped keys,
								// so the else branch is reached only by other callers.
								if(!comprovasijaestamapejat(rutaoriginal, nom)){
									
									arxiusobertsfill.put(rutaoriginal + nom, e);
									numberoffilesservicifill++;
									
							    	}
								else {
										arxiusobertsfill.remove(rutaoriginal + nom);
										arxiusobertsfill.put(rutaoriginal + nom, e);
								}
					     }	
					 	} 
					 else {
						  
						  // commit writes synchronously, so the flag is stored before killProcess
						  // ends the process on the next step.
						  SavePreferencesBoolean("generartotnou", true);
						  
						  // Un cop superat el màxim d'arxius per procés, tanquem el procés
								
						  android.os.Process.killProcess(android.os.Process.myPid()); 
								
							}
				  }
			  }
		      
		  } catch (FileNotFoundException e) {
			  e.printStackTrace();
			 }
		  
		  }
	  
	  /**
	   * The key is plain concatenation, so ("/a/", "b.jpg") checks "/a/b.jpg"; two nulls check the
	   * key "nullnull".
	   */
	  public static boolean comprovasijaestamapejat(String rutaoriginal, String nom){
			 
			 boolean mapejat = false;

			 if(arxiusobertsfill.containsKey(rutaoriginal+nom)){
			 
				 mapejat = true;
			 }
			
			return mapejat;
			 
		}
	  
	  /**
	   * "/sdcard/DCIM/a.jpg" splits into type "jpg", name "a.jpg" and directory "/sdcard/DCIM/".
	   * Every exception is caught inside, so the declared FileNotFoundException never leaves this
	   * method.
	   */
	  public static void mapejarx(String ruta) throws FileNotFoundException{
  		  
		  // Sino está protegido este elemento lo protegemos
		  
		   String nom = null;
		   String rutaoriginal = null;
		   
		try{
		   
			  // Extraemos el tipo de archivo
			  String tipus = ruta.substring(ruta.lastIndexOf(".") + 1, ruta.length());
			  
			  if(tipus != null && tipus.length() > 0){
				  nom = ruta.substring(ruta.lastIndexOf("/") + 1, ruta.length());
				  rutaoriginal = ruta.substring(0, ruta.lastIndexOf("/") + 1);
			  }
			  
			  // Comprobamos si previamente el arxiu ja haja sigut mapejat
			  if(!comprovasijaestamapejat(rutaoriginal, nom))protegeixnouelement(contexto, rutaoriginal, nom, tipus);
			  
		   } catch(Exception ex) {
		}
	   	  
	  }
	  
	  /**
	   * Writes to the service's default preferences with commit, which blocks until the value is
	   * stored.
	   */
	  private void SavePreferences(String key, String value){
		  
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(key, value);
		editor.commit();
		
		}
	  
		/**
		 * Uses the static contexto, so it only works after onStartCommand's thread has set it.
		 */
		private static void SavePreferencesBoolean(String key, boolean value){

			SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(contexto);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putBoolean(key, value);
			editor.commit();
			}

	
	 /**
	  * Scheduled in onStartCommand and cancelled in onDestroy; it holds only the most recent
	  * timer.
	  */
	 Timer temporitzador;

	 /**
	  * All cleanup shares one try, so if unregistering throws, the timer is not cancelled and no
	  * stream is closed; a failed close likewise skips the streams after it.
	  */
	 @Override
	 public void onDestroy() {
		 super.onDestroy();
		 
		 try{ 
		 
		   unregisterReceiver(detectatarxiuesborrat);
		   temporitzador.cancel();
		   for (estructura e : arxiusobertsfill.values()) e.getfis().close();
		 		 
		 } catch(Exception ex) {}
		 
	}
	 
	 /**
	  * Must run before protegeixnouelement, whose extension checks would otherwise hit null lists.
	  */
	 public static void inicializatipus(){
		// Relleno los ArrayList
		 tipusimatge = new ArrayList<String>(Arrays.asList(arraytipusimatge));
		 tipusvideo = new ArrayList<String>(Arrays.asList(arraytipusvideo));
		 tipusaudio = new ArrayList<String>(Arrays.asList(arraytipusaudio));
		 tipusaltres = new ArrayList<String>(Arrays.asList(arraytipusaltres));
    	
	 	}
	  
	 /**
	  * Sends an explicit broadcast to WidgetProvider with the BASEDADES_CAMBIAT action; if it
	  * fails, the hide-dialog broadcast is sent through contexto instead.
	  */
	 public static void sendupdateintent(Context context){
		 
			try{
				
			Intent i = new Intent(context, WidgetProvider.class);
			i.setAction("com.obradex.androidrecyclebin.papeleraw.WidgetProvider.BASEDADES_CAMBIAT");
			context.sendBroadcast(i);
				
			}  catch(Exception ex) {
				contexto.sendBroadcast(new Intent("ocultadialegescanejantarxiusaprotegir"));
			} 
			
		 
	 	}

	 /**
	  * Extension lists are compared with contains only, so repeated entries such as "tif" or
	  * "sdr", and ones shared across lists such as "svg" or "ts", change nothing.
	  */
	 static String[] arraytipusimatge = {
			 "jpg", "png", "gif", "bmp", "psd", "xcf", "tif", "ico", "svg", "abm", "afx", "arw", "cpt", "dcm", "dds",
	    	 "dib", "dng", "dpx", "dt2", "hdp", "ipx", "itc2jp2", "jpeg", "jps", "jpx", "max", "3dmax", "mng", "nef",
	    	 "pictclipping", "ppm", "sdr", "psp", "pspbrush", "pspimage", "pvr", "rw2", "sdr", "skm", "srf", "tga", "thm", "tif", "wb1", "wbc", "wbd", "wbz" };
	 
	 static String[] arraytipusvideo = {
			"wmv", "3gp", "3g2", "3gpaepx", " ale", "asf", "asx", "avi", "avp", "avs", "bdm", "bik", "bsf", "camproj",
			"cpi", "divx", "dmsm", "dream", "dvdmedia", "dzm", "dzp", "edl", "f4v", "fbr", "fcproject", "flv", "hdmov",
			"imovieproj", "m2p", "m4v", "mkv", "mod", "moi", "mov", "mp4", "mpeg", "mpg", "mts", "mxf", "ogv",
			"pds", "prproj", "psh", "r3d", "rcproject", "rm", "rmvb", "scm", "smil", "sqz", "srt", "stx", "swf", "swi",
			"tix", "trp", "ts", "veg", "vf", "vob" };

	 static String[] arraytipusaudio = {
			"aa", "aa3", "acd", "acd_zip", "au", "arm", "acm", "afc", "aif", "als", "amr", "amxd", "ape", "at3",
			"caf", "cda", "cpr", "dcf", "dmsa", "dmse", "dss", "emp", "emx", "flac", "gpx", "iff", "kpl",
			"m3u", "m3u8", "m4a", "m4b", "m4r", "mid", "midi", "mod", "mp3", "mpa", "nki", "nra", "ogg", "omf",
			"pcast", "pls", "ptf", "ra", "ram", "rns", "rx2", "seq", "sib", "snd", "vpm", "wav", "wma" };

	 static String[] arraytipusaltres = {
		   "html", "htm", "abw", "bib", "eml", "fdx", "lit", "lst", "odt", "sig", "tex", "wps", "wpt", "yml",
		   "doc", "docx", "msg", "pages", "rtf", "txt", "wpd", "wps",
	       "nb", "numbers", "ods", "qpw", "sdc", "wks", "xltm", "xltx", "xlr", "xls","xlsx",
	       "pps", "ppt", "pptx", "epub", "csv", "xslt", "xsl", "xfdf", "pdf", "wb3", "vdx", "tpz", "qvw", "ppsx", "pptm", "pdx", "odp", "mpx", "mpp",
	       "enex", "ics", "icz", "323", "uls", "mml", "asc", "text", "diff", "pot", "rtx", "ts", "phps", "tsv", "boo", "hpp", "hxx", "hh", "cpp",
	       "cxx", "h", "htc", "csh", "c", "d", "hs", "java", "lhs", "moc", "p", "pas",
	       "gcd", "etx", "tcl", "ltx", "sty", "cls", "vcs", "vcf", "azw", "azw1", "rar", "zip", "tar", "gz", "7z", "ace", "apk", "odd", "odg", 
	       "sqlite", "db", "db2", "dbf", "mdb", "htmls", "vdata",
	       "dxf", "dwg", "fh10", "fh", "cdr", "ai", "fxg", "svg", "ait", "emf", "pct", "tga", "fla", "pict", "pcx", "raw", "pbm",	
	       "exe", "iso" };
	    
	    // Ruta pública, se sustituye por el directorio externo de la app al iniciar
	    static String rutapublica = "/sdcard";
	  
	    /**
	     * Copies only when the destination does not exist yet, so the first file with a given name
	     * is kept. The record is "name@size@type@date@dir@device@0@index", e.g.
	     * "a.jpg@2048@jpg@d@/sdcard/DCIM/@/sdcard@0@3", and it is sent only when the copy is
	     * non-empty, so a zero-byte source produces no record.
	     */
	    public static void FileCopy(final String arxiuoriginal,
	    							final String arxiudesti,
	    						  			int indice,
	    						    String rutaoriginal,
	    						    String rutadeldispositiu, 
	    						    String nom,
	    						    String tipus,
	    						    String dataesborrat,
	    						    String tamany) {
				  
			try {
				
		      File tempfile = new File(arxiudesti);
		      DocumentFile archivodestino = DocumentFile.fromFile(tempfile);
				
			  if(!archivodestino.exists()) {
					
				// Avisamos para mostrar el diálogo de copia
			 	Intent i = new Intent("mostradialeg");
			 	i.putExtra("rutamesnom",rutaoriginal+nom);
			 	contexto.sendBroadcast(i);
			 	
				copiaarxiu(arxiusobertsfill.get(rutaoriginal+nom).getfis(), arxiuoriginal, arxiudesti);
				
				// Counts copy attempts, including attempts whose result is empty or failed.
				num++;
		      		
		      	// Arxiu copiat		
				if(DocumentFile.fromFile(tempfile).exists() && tempfile.length() > 0){
			      	 
			      	String dadesarxiuperalabasededades = nom + "@" + tamany + "@" + tipus + "@" + dataesborrat + "@" +
			     			rutaoriginal + "@" + rutadeldispositiu + "@" + "0" + "@" + indice;
			      	
			      	// Enviamos los datos del archivo copiado para guardarlos en la base de datos
					contexto.sendOrderedBroadcast(new Intent("arxiuesborratcapalabasededades")
			    		  .putExtra("dadesarxiuperalabasededades", dadesarxiuperalabasededades), null);		  
				 } 
		      	} 
		      
			} catch (Exception ex) {
		      }
	  	}
	    
	    
		/**
		 * Reads the given stream to the end in 4096-byte blocks and writes them to the
		 * destination; srcFilePath is not read. Both streams are closed in finally, so the stored
		 * stream cannot be used again, and on any error the partial destination file is deleted.
		 */
		public static void copiaarxiu(FileInputStream fis, final String srcFilePath, final String destFilePath) {
			
			try {
				fis.getFD();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
			
		    try {
		        InputStream in = fis;
		        
		        FileOutputStream to = null;
		        
		        try {
		            to = new FileOutputStream(destFilePath);
		            byte[] buffer = new byte[4096];
		            
		            int bytes_read;
		            
		            while((bytes_read = in.read(buffer)) != -1){
		                to.write(buffer , 0 , bytes_read);
		            }
		        } finally {
		            if(in != null){
		            	try {
		            		in.close();
		            	} catch (IOException ex) {}
		            }
		            
		            if(to != null){
		            	try {
		            		to.close();
		            	} catch (IOException ex) {}
		            } 
		        }
		    } catch (Exception ex) { new File(destFilePath).delete(); }
		}
		
		
		    /**
		     * For each device index it opens that device's data source, reads the rows for this
		     * service ordered by path, closes it and collects the rows; it then maps every
		     * collected path and may request the next service.
		     */
		    public void executainfoservicifill08(){

		    	try{
		      
		   			// Integer.valueOf("08") gives 8, so the filter built below is " idfill = '8'".
		   			INDICESERVICIFILL = Integer.valueOf("08");
		   			
		   			// Obtener datos del SharedPreferences
		   			String numdisp = settings.getString("Numdispositius", String.valueOf(0));
		   			int numdispositius = Integer.valueOf(numdisp);
		   			
		   			arxiusobertsfill = new HashMap<String,estructura>();			
		   			
		   			datasources = new ArrayList<arxiusesborratsdatasource>();
		   			arxiusescanejatstotal = new ArrayList<arxiuescanejat>();
		   			
		   			for(int i = 0;i < numdispositius; i++){
	
		   				// The device path for index i comes from the preference whose key is the
		   				// index itself, e.g. key "0".
		   				wheresourcemounteddevices =	" rutadeldispositiu = '" + settings.getString(String.valueOf(i), "0") + "'";
	
		   					
		   				if(datasources != null){
		   					
		   					datasources.add(i, new arxiusesborratsdatasource(contexto,i, rutapapelera, this.getClass().getSimpleName()));
		   					
		   					if(null == datasources.get(i)){                   			   					
		   	   					if(null != datasources.get(i).database){
		   	                		if(!datasources.get(i).database.isOpen()){
		   	                			datasources.get(i).open();
		   	                		}
		   	                	} 
		   	                	else
		   	                	{datasources.get(i).open();}
		   	                	
		   					} else {           			   					
			   	            	if(null != datasources.get(i).database){
			                		if(!datasources.get(i).database.isOpen()){
			                			datasources.get(i).open();
			                		}
			                	}  else {
			                			try {
			            					datasources.get(i).open();
			            				} catch (Exception ex) {}
			                			
			                	}
			                	
			                	}
		   					}
	
		   					// Solo los archivos asignados a este servicifill
		   					wherecompost =	" idfill = '" + INDICESERVICIFILL + "'";
		   					
		   					// Ordenamos la consulta por ruta
		   					ordenarper = "ruta ASC";
		   					
		   					// Obtenemos los archivos escaneados de este dispositivo
		   					List<arxiuescanejat>arxiusescanejatsfill = datasources.get(i).obtindretotselsarxiusescanejats(wherecompost, ordenarper);
		   					// Closed right after the query, so no database stays open between
		   					// passes.
		   					datasources.get(i).close();
		   					
		   				
							arxiusescanejatstotal.addAll(arxiusescanejatsfill);
							
							// Limpiamos la lista
							arxiusescanejatsfill.clear();
		       		}

			} catch (Exception e) {
				e.printStackTrace();
			}
		    	     
		    try {
		    	
		    	int j = 0;
		    	
		    	// mapejarx swallows its own exceptions, so one bad path does not stop the rest of
		    	// the loop.
		    	while(j < arxiusescanejatstotal.size()){
		    		
					mapejarx(arxiusescanejatstotal.get(j).getRuta());
					j++;
		    		
		    	}
		    	
		    	
		    } catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		    
		    	// Lanzar el siguiente servicifill 09
		    	if((INDICESERVICIFILL + 1) < fillsnecesaris){
		    		contexto.sendOrderedBroadcast(new Intent("lanzarsiguientefill08"), null);
		    	}
		}
		    
	        
	    /**
	     * Each of its callbacks is empty and doInBackground returns null, so running it produces
	     * no result.
	     */
	    public static class procesaresborrattask extends AsyncTask<Void, Void, String> {
	        
	        
	        protected void onPreExecute() {
	     
	        }
	     
	        protected String doInBackground(Void... unused) {
	        	
	        	return null;
	        }
	     
	        protected void onPostExecute(String yourResult) {
	           
	        }
	     
	    }
}
