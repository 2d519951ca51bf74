/*
 * Keeps a read stream open on each file that the scan recorded for worker index 7, so that a
 * file's content can still be copied after it is deleted, by reading through the descriptor this
 * process already holds. onStartCommand runs on a background thread: it sets the shared static
 * context, settings, bin folder and extension lists, registers the receiver, and calls
 * executainfoservicifill07. That method loads the scanned paths from each device's data source and
 * opens each one through mapejarx and protegeixnouelement into arxiusobertsfill. A deletion
 * broadcast goes from the receiver to handlerprocesaresborrat, then to FileCopy and copiaarxiu,
 * and the entry is then dropped from the map. Nearly all state is static and shared by these
 * paths, so contexto and the extension lists must be set before any mapping runs.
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
 * Started-only service: onBind returns null, and onStartCommand returns START_STICKY so the system
 * may restart it after it is killed.
 */
public class Servicifill07 extends Service { 

	int numdispositius = 0;
    /**
     * Read from the "fillsnecesaris" setting; executainfoservicifill07 compares it with
     * INDICESERVICIFILL + 1 to decide whether to broadcast the launch of the next worker.
     */
    static int fillsnecesaris =0;                           //NUMERO DE PROCESSOS FILLS NECESSARIS
	/**
	 * Used twice: as the hidden folder name ".frb" inside the bin path, and as the prefix of each
	 * copy's name, "frb-<nom>".
	 */
	public static final String PATROFRB = "frb"; 
	static SharedPreferences settings =null; 
	/**
	 * Set inside the thread started by onStartCommand; the static methods and handlers read it, so
	 * until then it is null.
	 */
	static Context contexto = null;
	ProgressDialog progressdialog = null; 

//  INTERCOMUNICACION    INTERCOMUNICACION   INTERCOMUNICACION    INTERCOMUNICACION
	static Intent intentbroadcast = null;
	static Intent intentinfoServicifill07 = null;
	static String liniaambarxiuesborrat = null;
	static BufferedReader myBuffer = null;
	
	/**
	 * Key is the directory with its trailing slash plus the file name, e.g. "/sdcard/DCIM/" +
	 * "a.jpg"; the value holds the open stream for that file. The map is rebuilt on every
	 * executainfoservicifill07 run, and an entry is removed once its deletion has been handled.
	 */
	public static HashMap<String, estructura> arxiusobertsfill = null;

	static ArrayList<arxiuescanejat> arxiusescanejatstotal = null;
	static ArrayList<String> noescanetges = null;
	
	/**
	 * Built in onStartCommand as the external files dir + "/.frb/", so it always ends in a slash
	 * and names can be appended directly.
	 */
	static String rutapapelera = null;
	
		String param3 = " --timefmt"; 
		String param4 = " '%Y-%m-%d_%H:%M'"; 

	String[] arxiusnoprotegits = null;
	ArrayList<String> grupoderutas = null;
	int numlinea = 0;
	boolean esborratsegur = false; 
	File tempfile = null;
	
	int valuei = 0;
	int pos = 0;
	int numerodeescoltar = -1;
	int w = 0;
	int z = 0;

	Cursor cursoraux = null;
	arxiuesborrat arxiux = null;
	Bundle bundle = null;

	boolean iniciarservici2 = false;
	boolean topetarutesexectutat = false;
	boolean mostratdialegcopiant = false;

    static String where = null;
	static String wherecompost = null; 
    static String ordenarper = null; 
    
    /**
     * Set to 7 in executainfoservicifill07; it selects this worker's rows through the idfill
     * filter and is compared with fillsnecesaris.
     */
    static int INDICESERVICIFILL = 0;
	
	static String wheresourcemounteddevices = null;
	
	static String rutadeldispositiu = null;
	
	public static int numberoffiles = 0;
	
//	CAPES DE DADES CAPES DE DADES CAPES DE DADES
	public static ArrayList<arxiusesborratsdatasource> datasources = null;
//	CAPES DE DADES CAPES DE DADES CAPES DE DADES	
	
	static int indicearraylistrutes = 0;

	Thread threadservici1;
	Thread threadservici12;
	
/**
 * Opens a stream on rutaoriginal+nom when the file is readable, fewer than fisporprocess streams
 * are held, and the lowercased extension is in one of the four type lists, which inicializatipus
 * must fill first. The descriptor number is taken as the first run of digits in the
 * FileDescriptor's text. The stream, number, File, name, size and "/proc/<pid>/fd/<n>" path are
 * stored under the concatenated key.
 */
public static void protegeixnouelement (Context context, String rutaoriginal, String nom, String tipus)
{   	
	try 
	{
		if (tipus!= null && rutaoriginal + nom != null)
		{

				File f = new File(rutaoriginal + nom);

				// Unreadable files are skipped silently and count nothing.
				if (f.canRead())
				{
				// numberoffilesservicifill counts streams opened for new keys; at the cap it
				// stores "generartotnou" = true and kills its own process instead of opening more.
				if (numberoffilesservicifill < fisporprocess) 
	    		{
						// Extensions are compared in lowercase, so "IMG.JPG" gives "jpg" and
						// matches the image list.
						if (	tipusimatge.contains(tipus.toLowerCase()) || 
								tipusvideo.contains(tipus.toLowerCase())  || 
								tipusaudio.contains(tipus.toLowerCase())  || 
								tipusaltres.contains(tipus.toLowerCase()) 
							)
							{
								// Not closed here: the stream stays open in the map, and on Linux
								// an open descriptor keeps a file's data readable after the file
								// is unlinked.
								FileInputStream fstream = new FileInputStream(f);
								Long tamany =  f.length();
								String fdtext = null;
								try {
									fdtext = fstream.getFD().toString();
								} catch (IOException e1) {
									e1.printStackTrace();
								}//obte el FD del fill
								String fdfile = null;
								
								// If the descriptor text has no digits, fdfile stays null and the
								// stored /proc path ends in "null".
								String regex = "\\d+";
								Pattern pat = Pattern.compile(regex);

								Matcher matcher = pat.matcher(fdtext);
								
								if (matcher.find()){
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
							
							// A new key is stored and counted; for an existing key the entry is
							// replaced and the counter is left unchanged.
							if (!comprovasijaestamapejat(rutaoriginal, nom) )
							{
							arxiusobertsfill.put(rutaoriginal + nom, e); 
								numberoffilesservicifill++;
							}
							else
							{
							arxiusobertsfill.remove(rutaoriginal + nom); 
							arxiusobertsfill.put(rutaoriginal + nom, e);
							}
							}
	    		}
	    		else //Si hem arribat en este punt és que ens hem quedat sense FD
	    	    {
	    			// commit writes the flag synchronously, so it is already stored when the next
	    			// line ends the process.
	    			SavePreferencesBoolean("generartotnou", true);
	    			android.os.Process.killProcess(android.os.Process.myPid());
	    		}
				   
				}

		}
	} 
	catch (FileNotFoundException e) 
	{
	    e.printStackTrace();
	}
}

/**
 * Every caller builds the key the same way, directory with trailing slash plus name, so lookups
 * match the entries put by protegeixnouelement.
 */
public static boolean comprovasijaestamapejat(String rutaoriginal, String nom)
{
		return arxiusobertsfill.containsKey(rutaoriginal + nom);
}

/**
 * Splits a full path, e.g. "/sdcard/DCIM/a.jpg" gives tipus "jpg", nom "a.jpg" and rutaoriginal
 * "/sdcard/DCIM/", and maps it only when it is not already in the map. A path with no dot gives
 * the whole path as tipus, which matches no list, so nothing is opened. Every exception is
 * swallowed, so one bad path does not stop the caller's loop.
 */
public static void mapejarx(String ruta) throws FileNotFoundException
{

	String nom = null;
	String rutaoriginal = null;

    try
    {
    String tipus = ruta.substring(ruta.lastIndexOf(".") + 1, ruta.length());
	
	if (tipus!=null && tipus.length()>0)
	{
		nom = ruta.substring(ruta.lastIndexOf("/")+1,ruta.length());

		rutaoriginal = ruta.substring(0,ruta.lastIndexOf("/")+1);
	}

    if (!comprovasijaestamapejat(rutaoriginal, nom) )
    {
    //mapejem els arxius fins al limit de fds de cada fill
    protegeixnouelement(contexto ,rutaoriginal, nom, tipus);
    }

    }
    catch (Exception e)
    {
    	
    }


}



	
	private void SavePreferences(String key, String value)
	{
		   SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		   SharedPreferences.Editor editor = sharedPreferences.edit();
		   editor.putString(key, value);
		   editor.commit();
	}


	/**
	 * Uses the static contexto, so it works only after onStartCommand has set it.
	 */
	private static void SavePreferencesBoolean(String key, boolean value)
	{
		   SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(contexto);
		   SharedPreferences.Editor editor = sharedPreferences.edit();
		   editor.putBoolean(key, value);
		   editor.commit();
	}

	//	BROADCAST	BROADCAST	BROADCAST	BROADCAST	BROADCAST	BROADCAST
	public static BroadcastReceiver detectatarxiuesborrat = new BroadcastReceiver()
	{       
	        @Override
	        public void onReceive( Context context, Intent intent )
	        {
	        	intentbroadcast =  intent;
	            liniaambarxiuesborrat = intentbroadcast.getStringExtra("datosesborrat");

	            handlerprocesaresborrat.sendMessage(handlerprocesaresborrat.obtainMessage(0, liniaambarxiuesborrat));
	        }
    };
    
    
    public static class procesaresborrattask extends AsyncTask<Void, Void, String> 
	{
		
		@Override
		protected void onPreExecute()
		{

		}

				@Override
				protected String doInBackground(Void... params) 
				{
				        
			        return null;
				}

				@Override
				protected void onPostExecute(String result) 
				{

				}
    }
    
    static procesaresborrattask procesaresborrattask = null;
    
    /**
     * Ignores the message content; any message just sends the ordered broadcast
     * "papienviamServicifill07".
     */
    public static Handler handlerprocesarpapienviam = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			contexto.sendOrderedBroadcast(new Intent("papienviamServicifill07"), null);
		}
	};
    
    /**
     * Parses one deletion message: the text after the first '|' up to the first '#' is the device
     * path, the text between the first and last '#' is the integer index, the text between the
     * last '#' and the last '@' is the full path, and the text after the last '@' with single
     * quotes removed is the deletion date. For example "|/mnt/sd#3#/mnt/sd/Music/s.mp3@'when'"
     * gives device "/mnt/sd", indice 3, rutaoriginal "/mnt/sd/Music/", nom "s.mp3", tipus "mp3"
     * and date "when". Any parse failure, such as a non-numeric index, is swallowed and the
     * message is dropped.
     */
    public static Handler handlerprocesaresborrat = new Handler()
	{
        
		@Override
		public void handleMessage(Message msg) 
		{ 										
            if (msg.obj != null && ((String) msg.obj).length() > 0) 
              {
            	try
            	{
            		
	    	  String auxescoltartractantse =  (String) msg.obj;
	    	  int indice = Integer.valueOf(auxescoltartractantse.substring(
	    			  auxescoltartractantse.indexOf("#") + 1
	    			, auxescoltartractantse.lastIndexOf("#")));
	    	  
	    	  String rutaoriginalambnom = auxescoltartractantse.substring(
			    			  auxescoltartractantse.lastIndexOf("#") + 1
			    			, auxescoltartractantse.lastIndexOf("@"));

	    	  String dataesborrat = auxescoltartractantse.substring(
			    			  auxescoltartractantse.lastIndexOf("@") + 1
			    			, auxescoltartractantse.length()).replaceAll("\\'", "");

	    	  String rutaoriginal = rutaoriginalambnom.substring(
		    			    0
			    			,  rutaoriginalambnom.lastIndexOf("/") + 1);
	    	  
	    	  String nom = rutaoriginalambnom.substring(
	    			  rutaoriginalambnom.lastIndexOf("/") + 1
			    			, rutaoriginalambnom.length());
	    	  
	    	  String tipus = rutaoriginalambnom.substring(
	    			  rutaoriginalambnom.lastIndexOf(".") + 1
			    			, rutaoriginalambnom.length());
	    	

	    	  String rutadeldispositiu = auxescoltartractantse.substring(
	    			  auxescoltartractantse.indexOf("|") + 1
	    			, auxescoltartractantse.indexOf("#")); 
	    	  
	    	  //Comprovar si ese archivo lo tenemos mapeado. Si no lo tenemos mapeado no se hace nada.
		      if (comprovasijaestamapejat(rutaoriginal, nom))
		      {


		    	String fd =  String.valueOf(arxiusobertsfill.get(rutaoriginal + nom).getfd());
		    	String tamany =  String.valueOf(arxiusobertsfill.get(rutaoriginal + nom).gettamany());
		    	// The destination depends only on nom, and FileCopy does nothing when a file with
		    	// that name already exists in the bin.
		    	String desti = rutapapelera + PATROFRB + "-" + nom;
		    	  
		    		// The copy reads through the stream held in the map entry, which still has the
		    		// deleted file's data.
		    		FileCopy("/proc/" + android.os.Process.myPid() + "/fd/" + fd, desti, indice, rutaoriginal, rutadeldispositiu, nom, tipus.toLowerCase(), dataesborrat, tamany);
		    		 contexto.sendBroadcast(new Intent("refresca"));
		    		 contexto.sendBroadcast(new Intent("ocultadialeg"));
		    		 // After the copy, the bin list is refreshed, the dialog is hidden and the
		    		 // widget is told that the data changed.
		    		 sendupdateintent(contexto);
		    		 
		    		 // Removed whether or not the copy succeeded, so a later deletion message for
		    		 // the same path finds nothing to copy.
		    		 arxiusobertsfill.remove(rutaoriginal + nom);
	    	 }
            }
            catch (Exception e)
            {
            	
            }
            
        }

		}
    
};

    static Thread t = null;
    /**
     * Sends an explicit broadcast with the BASEDADES_CAMBIAT action to WidgetProvider; if that
     * throws, it sends "ocultadialegescanejantarxiusaprotegir" through the static contexto
     * instead.
     */
    public static void sendupdateintent(Context context)
	{
 	    try
		{
			Intent intent = new Intent(context,WidgetProvider.class);
			intent.setAction("com.obradex.androidrecyclebin.papeleraw.WidgetProvider.BASEDADES_CAMBIAT");		
			context.sendBroadcast(intent);
		}
	    catch (Exception e)
	    {
	    	contexto.sendBroadcast(new Intent("ocultadialegescanejantarxiusaprotegir"));
	    }

	}
    
    /**
     * Does nothing when destinationFile already exists. Otherwise it shows the copying dialog with
     * the full path, copies from the map entry's stream, and counts the attempt in num. When the
     * copy exists and is not empty, it sends an ordered broadcast with one '@'-joined record:
     * nom@tamany@tipus@date@rutaoriginal@device@0@indice, e.g.
     * "s.mp3@2048@mp3@when@/mnt/sd/Music/@/mnt/sd@0@3". Exceptions are swallowed.
     */
    public static void FileCopy ( String sourceFile, String destinationFile, int indice, String rutaoriginal, String rutadeldispositiu, String nom,  String tipus, String dataesborrat, String tamany) 
    {
    	
   	try {
	File tempfile_ = new File(destinationFile);
	DocumentFile archivodestino = DocumentFile.fromFile(tempfile_); 
	if (!archivodestino.exists()) 
	  { 	
		Intent intent = new Intent("mostradialeg");
		intent.putExtra("rutamesnom", rutaoriginal + nom);
  		contexto.sendBroadcast(intent);		  
	    copiaarxiu(arxiusobertsfill.get(rutaoriginal + nom).getfis(),sourceFile, destinationFile);  
  	    num++;
    
	// A zero-length result is not reported to the database.
	if (DocumentFile.fromFile(tempfile_).exists() && tempfile_.length() > 0) 
	{
		
		//afegir tambe a la base de dades
		String dadesarxiuperalabasededades = 
								nom
		        				+ "@" + tamany 
	    			  			+ "@" + tipus
	    			  			+ "@" + dataesborrat 
	    			  			+ "@" + rutaoriginal 
	    			  			+ "@" + rutadeldispositiu 
	    			  			+ "@" + "0" 
		    			  		+ "@" + indice;
				
		
	    contexto.sendOrderedBroadcast(new Intent("arxiuesborratcapalabasededades").putExtra("dadesarxiuperalabasededades", dadesarxiuperalabasededades), null);
	} 
	  }

	 	} catch (Exception ex) {
    	}	
   }
    
    /**
     * Reads from fis in 4096-byte chunks until read returns -1 and writes each chunk to
     * destFilePath. The finally block closes both streams, so the map entry's stream cannot be
     * read again afterwards. On any exception the destination is deleted, after the finally block
     * has closed the streams.
     */
    public static void copiaarxiu(FileInputStream fis, String srcFilePath, String destFilePath)
    { 
    	try {
    		fis.getFD();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
       try {
       	InputStream in = fis;
           FileOutputStream to = null;
           	try {
           		to = new FileOutputStream(destFilePath);
               byte[] buffer = new byte[4096]; 
               int bytes_read;
          	   while((bytes_read = in.read(buffer)) != -1) 
               {
          		   
          		 to.write(buffer, 0, bytes_read);
          		 
               }
           	}
           	finally 
           	{
           		if (in!=null)
           		{
           		try {
					in.close();
				} catch (IOException e) {
				}
           		}
				if (to!=null)
				{
				try {
					to.close();
				} catch (IOException e) {
				}
				}
           	}//finally
       	}//try
       	 catch (Exception ex) {
       	 	new File(destFilePath).delete();
     	}	
    }

	static File filerutapublica = null;
	public static String path = null;
	static int numberofprocesses = 0;
	static int numberoffilesservicifill = 0;
	static int numberofliniesarxius = 0;
	/**
	 * Cap on the streams opened per process, counted by numberoffilesservicifill; reaching it
	 * makes protegeixnouelement end the process.
	 */
	static int fisporprocess = 507;

	/**
	 * For each device index from 0 to Numdispositius - 1, it creates a data source, opens its
	 * database if it is not open, queries the rows with idfill = '7' ordered by ruta, closes it,
	 * and adds the rows to arxiusescanejatstotal. It then maps each path and may broadcast the
	 * launch of the next worker. Exceptions in the device loop are printed and end that loop, but
	 * the rows gathered so far are still mapped.
	 */
	public void executainfoservicifill07()
	{
		try 
	 	{ 	
	 	// Integer.valueOf("07") yields 7.
	 	INDICESERVICIFILL = Integer.valueOf("07");
	 	
 	String numdisp = settings.getString("Numdispositius", String.valueOf(0));
 	int numdispositius = Integer.valueOf(numdisp);

	// A fresh map on every run, with the device and scanned-file lists also rebuilt below.
	arxiusobertsfill = new HashMap<String,estructura>();

 	datasources = new ArrayList<arxiusesborratsdatasource>();
 	arxiusescanejatstotal = new ArrayList<arxiuescanejat>();
      	try //Crea un DataSource per a cada dispositiu que hi haja trobat 
      	{
 	
		for (int indice = 0; indice < numdispositius; indice++)
		{

 	// The settings key is the device index as text, e.g. "0", and its value is that device's path.
 	wheresourcemounteddevices =
			     " rutadeldispositiu = '"
			  + settings.getString(String.valueOf(indice), "0")
				+ "'"
				;	
 	
 	//CapaDeDades
			if (datasources != null)
				{
				// Inserted at indice into a list created empty on this run, so positions match
				// device indices 0..n-1.
				datasources.add(indice, new arxiusesborratsdatasource(contexto, indice, rutapapelera, this.getClass().getSimpleName()));
					if (datasources.get(indice) == null)
					{
					if (datasources.get(indice).database != null)
						{
				        if (!datasources.get(indice).database.isOpen())
				        	{
						datasources.get(indice).open();
				        	}
						}
						else
						{
					datasources.get(indice).open();
						}
					}
					else if (datasources.get(indice).database != null)
					{
				        if (!datasources.get(indice).database.isOpen())
				        	{
						datasources.get(indice).open();
				        	}
					}
					else
					{
						try
						{
						datasources.get(indice).open();
						}
						catch (Exception e)
						{
							
						}
					}
				}
	//CapaDeDades			

	// 	Obtenim els arxius escanejats d'este fill ordenats per ruta
 	wherecompost = " idfill = '" + INDICESERVICIFILL + "'"; 
 	
 	// Ascending by path, so files in the same folder are opened one after another.
 	ordenarper = "ruta ASC";
			
 		List<arxiuescanejat> arxiusescanejatsfill = datasources.get(indice).obtindretotselsarxiusescanejats(wherecompost , ordenarper);
 		// Each database is closed right after its query and is opened again on the next run.
 		datasources.get(indice).close();

 		arxiusescanejatstotal.addAll(arxiusescanejatsfill);	  
	 
		arxiusescanejatsfill.clear();
		arxiusescanejatsfill = null;

		}
      	}
      	catch (Exception e)
      	{
      		e.printStackTrace();
      	} 	

	 	}
        catch (Exception ex)
        {
        	ex.printStackTrace();
        }
		
	    try {
			for(int i = 0;i < arxiusescanejatstotal.size(); i++)
				{
				mapejarx(arxiusescanejatstotal.get(i).getRuta());
				}
			} 
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
			// E.g. with fillsnecesaris 9, 7 + 1 < 9 and the broadcast is sent; with 8 or with the
			// default 0, it is not sent.
			if (INDICESERVICIFILL + 1 < fillsnecesaris)
			{
			//enviem un intent per a que es lance el seguent fill
    		contexto.sendOrderedBroadcast(new Intent("lanzarsiguientefill07"), null);
			}
    	
	}
    
	/**
	 * The setup runs on a new thread so the caller's thread is not blocked by the database reads
	 * and file opening.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		Thread t = null;
		try
		{
		t = new Thread(new Runnable() 
		{
		public void run() 
		{	  
	    contexto = getApplication().getApplicationContext();	
	
	    sendupdateintent(contexto); 
	    	
			settings = PreferenceManager.getDefaultSharedPreferences(contexto);
	
    // Uses Servici1.PERMISO as the broadcast permission, so a sender must hold it for the receiver
    // to get its message.
    registerReceiver(detectatarxiuesborrat, new IntentFilter("detectatarxiuesborrat"), Servici1.PERMISO, null);
	   		  
    		  filerutapublica = getExternalFilesDir(null);

 		rutapublica = filerutapublica.getAbsolutePath();

 		// E.g. "<external files dir>/.frb/", the folder where FileCopy writes its copies.
 		rutapapelera = rutapublica + "/" +
 				"." +	PATROFRB
 				+ "/";	
		
		// Must run before executainfoservicifill07, because protegeixnouelement reads these lists.
		inicializatipus();
          
          		fillsnecesaris = Integer.valueOf(settings.getString("fillsnecesaris", "0"));
          
          executainfoservicifill07();
          
          
          // First run after 15070 ms, then every 15070 ms; it reloads only when the map is empty,
          // for example when no file was found or every mapped file has been handled. It runs on
          // the Timer's own thread.
          temporitzador = new Timer(); 
          temporitzador.scheduleAtFixedRate(new TimerTask() 
          {
      			@Override
      			public void run() 
      			{
      				if (arxiusobertsfill.size() == 0)
      				{
      				executainfoservicifill07();
      				}
      			}
          }, 15070, 15070 ); //Ejecuta cada 15,07 segundos
             
		}
		});
			t.start();
		}
		catch (Exception ex)
		{
			 if (Thread.currentThread() == t)
				{
				this.stopThreadt();
				}
		}
			
		return Service.START_STICKY;
	}
	
	 /**
	  * Clears the static t before interrupting the old thread, so a second call finds null and
	  * does nothing.
	  */
	 public synchronized void stopThreadt()
	 {
    if(t != null)
    {
      Thread moribund = t;
      t = null;
      moribund.interrupt();
    }
	 }
	     
	 
	    /**
	     * Holder for one opened file. protegeixnouelement fills its stream, descriptor number,
	     * File, name, size, /proc path and directory. The reader fields are used only through
	     * sets, gets and the buffer accessors.
	     */
	    public static class estructura
	    {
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
	    	
	    	 public String gets() 
	    	 {
	    		 return line;
	    	 }
	    	 
	    	 /**
	    	  * Reads the next line from b into line; on IOException it sends the broadcast whose
	    	  * action is "CHIVATO ocultadialegescanejantarxiusaprotegir".
	    	  */
	    	 public void sets() 
	    	 {
	    		 try {
	 				line = b.readLine();
	 			} catch (IOException e) {
	 				contexto.sendBroadcast(new Intent("CHIVATO ocultadialegescanejantarxiusaprotegir"));
	 				
	 			}
	    	 }
	    	 
	    	 public File getfile() 
	    	 {
	    		 return f;
	    	 }
	    	 
	    	 public void setfile(File file) 
	    	 {
	    		 f = file;
	    	 }
	    	 
	         /**
	          * The descriptor number as text, i.e. the digits that protegeixnouelement found, or
	          * null if there were none.
	          */
	         String filefd = null;
	    	 
	    	 public String getfd() 
	    	 {
	    		 return filefd;
	    	 }
	    	 
	    	 public void setfd(String fd) 
	    	 {
	    		 filefd = fd;
	    	 }
	    	 
	    	 public FileInputStream getfis() 
	    	 {
	    		 return fis;
	    	 }
	    	 
	    	 public void setfis(FileInputStream fileinputstream) 
	    	 {
	    		 fis = fileinputstream;
	    	 }
	    	 
	    	 public BufferedReader getbuffer() 
	    	 {
	    		 return b;
	    	 }
	    	 
	    	 public void setbuffer(BufferedReader buffer_) 
	    	 {
	    		 b = buffer_;
	    	 }
	    	 
	    	 //******ARXIUORIGINAL*******
	    	 
	    	 public String getarxiuoriginal() 
	    	 {
	    		 return arxiuoriginal;
	    	 }
	    	 
	    	 public void setarxiuoriginal(String originalarxiu_) 
	    	 {
	    		 arxiuoriginal = originalarxiu_;
	    	 }
	    	 
	    	 //******ARXIUORIGINAL*******
	    	 
	    	 //*****ARXIUDESTI*****

	    	 public String getarxiudesti() 
	    	 {
	    		 return arxiudesti;
	    	 }
	    	 
	    	 public void setarxiudesti(String destiarxiu_) 
	    	 {
	    		 arxiudesti = destiarxiu_;
	    	 }	 
	    	 
	    	 //*****ARXIUDESTI*****
	    	 
	    	 //*****INDEX*****

	    	 public int getindex() 
	    	 {
	    		 return index;
	    	 }
	    	 
	    	 public void setindex(int i) 
	    	 {
	    		 index = i;
	    	 }	 
	    	 //*****INDEX*****	 
	    	 
	  //*****ARXIUORIGINALPATH*****

	    	 public String getarxiuoriginalpath() 
	    	 {
	    		 return originalpath;
	    	 }
	    	 
	    	 public void setarxiuoriginalpath(String path_) 
	    	 {
	    		 originalpath = path_;
	    	 }
	    	 //*****ARXIUORIGINALPATH*****
	    	 
	    	 //*****DEVICEPATH*****

	    	 public String getdevicepath() 
	    	 {
	    		 return devicepath;
	    	 }
	    	 
	    	 public void setdevicepath(String path_) 
	    	 {
	    		 devicepath = path_;
	    	 }	 
	    	 
	    	 //*****DEVICEPATH*****
	    	 	    	 
	    	 //*****NOMBRE*****
	    	 
	    	 public String getnombre() 
	    	 {
	    		 return nombre;
	    	 }
	    	 
	    	 public void setnombre(String nom_) 
	    	 {
	    		 nombre = nom_;
	    	 }
	    	 //*****NOMBRE*****
	    	 
	    	 //*****TYPE*****
	    		 
	    	 public String gettype() 
	    	 {
	    		 return type;
	    	 }
	    	 
	    	 public void settype(String type_) 
	    	 {
	    		 type = type_;
	    	 }	
	    	 
	    	 //*****TYPE*****

	    	 //*****DATA*****
	    	 
	    	 public String getdata() 
	    	 {
	    		 return data;
	    	 }
	    	 
	    	 public void setdata(String data_) 
	    	 {
	    		 data = data_;
	    	 }	
	    	 
	    	 //*****DATA*****	     
	    	 
	    	 //*****TAMANY*****
	    	 
	    	 public String gettamany() 
	    	 {
	    		 return tamany;
	    	 }
	    	 
	    	 public void settamany(String tamany_) 
	    	 {
	    		 tamany = tamany_;
	    	 }	  	
	    	 
	    	 //*****TAMANY*****	     
	    	 
	    }       
	
//	 TIPUS TIPUS TIPUS TIPUS TIPUS TIPUS TIPUS TIPUS TIPUS TIPUS TIPUS TIPUS TIPUS TIPUS TIPUS		

	    
	    public static ArrayList<String> tipusimatge = null;
	    public static ArrayList<String> tipusvideo = null;
	    public static ArrayList<String> tipusaudio = null;
	    public static ArrayList<String> tipusaltres = null;

	    static int numlineax = 0;
	    static int pidx = -1;
	    static Process psx = null;
	  
	    public static HashMap<Integer, Integer> tempspids = null;
	    public static int quantitatados = 0;
	    public static int quantitatacero = 0;
	    
	    public static int numtemps = 0;
	    public static int quantitatatres = 0;
	    public static int quantitataun = 0;
	    
		/**
		 * Entries are lowercase and have no dot, to match the lowercased text after a path's last
		 * '.'; an extension in more than one list simply matches on the first list that has it.
		 */
		static String[] arraytipusimatge =
			    {"jpg","png","gif","bmp","psd","xcf","tif","ico","svg",
			    "abm","afx","arw","cpt","dcm","dds","dib","dng","dpx","dt2","hdp","ipx","itc2jp2",
			    "jpeg","jps","jpx","max","3dmax","mng","nef","pictclipping","ppm","sdr",
			    "psp","pspbrush","pspimage","pvr","rw2","sdr","skm","srf","tga","thm",
			    "tif","wb1","wbc","wbd","wbz"
			    };

		static String[] arraytipusvideo =
			    {"wmv","3gp","3g2","3gpaepx"," ale","asf","asx","avi","avp","avs","bdm",
			     "bik","bsf","camproj","cpi","divx","dmsm","dream","dvdmedia","dzm","dzp",
			     "edl","f4v","fbr","fcproject","flv","hdmov","imovieproj","m2p","m4v","mkv",
			     "mod","moi","mov","mp4","mpeg","mpg","mts","mxf","ogv","pds",
			     "prproj","psh","r3d","rcproject","rm","rmvb","scm","smil","sqz","srt",
			     "stx","swf","swi","tix","trp","ts","veg","vf","vob"
			    };

		static String[] arraytipusaudio =
			    {"aa","aa3","acd","acd_zip","au","arm","acm","afc","aif","als","amr",
			     "amxd","ape","at3","caf","cda","cpr","dcf","dmsa","dmse","dss","emp",
			     "emx","flac","gpx","iff","kpl","m3u","m3u8","m4a","m4b","m4r",
			     "mid","midi","mod","mp3","mpa","nki","nra","ogg","omf","pcast",
			     "pls","ptf","ra","ram","rns","rx2","seq","sib","snd","vpm","wav","wma"
			    };

		static String[] arraytipusaltres =
			    {
			     "html","htm","abw","bib","eml","fdx","lit","lst","odt","sig",
			     "tex","wps","wpt","yml","doc","docx","msg","pages","rtf","txt",
			     "wpd","wps","nb","numbers","ods","qpw","sdc","wks","xltm","xltx",
			     "xlr","xls","xlsx","pps","ppt","pptx","epub","csv","xslt","xsl",
			     "xfdf","pdf","wb3","vdx","tpz","qvw","ppsx","pptm","pdx","odp","mpx",
			     "mpp","enex","ics","icz","323","uls","mml","asc","text","diff",
			     "pot","rtx","ts","phps","tsv","boo","hpp","hxx","hh","cpp","cxx","h",
			     "htc","csh","c","d","hs","java","lhs","moc","p","pas","gcd","etx",
			     "tcl","ltx","sty","cls","vcs","vcf","azw","azw1","rar","zip","tar",
			     "gz","7z","ace","apk","odd","odg","sqlite","db","db2","dbf",
			     "mdb","htmls","vdata","dxf","dwg","fh10","fh","cdr","ai","fxg",
			     "svg","ait","emf","pct","tga","fla","pict","pcx","raw","pbm","exe", "iso"
			    };

		//TIPUS TIPUS TIPUS TIPUS TIPUS TIPUS TIPUS TIPUS TIPUS TIPUS TIPUS TIPUS TIPUS TIPUS		
		
		static String rutapublica = "/sdcard";
		
		/**
		 * Copies each array into an ArrayList for the contains checks in protegeixnouelement; it
		 * is called again on each onStartCommand.
		 */
		public static void inicializatipus()
		{
			tipusimatge = new ArrayList<String>(Arrays.asList(arraytipusimatge));	    
		    tipusvideo = new ArrayList<String>(Arrays.asList(arraytipusvideo));	    
		    tipusaudio = new ArrayList<String>(Arrays.asList(arraytipusaudio));	    
		    tipusaltres = new ArrayList<String>(Arrays.asList(arraytipusaltres));
		}
	    
	    static String sel = "1";
	    
	    static int indicerutes = 0;
	    public static boolean estembuidantlapapelerasansera = false;
	    static boolean matarescoltar = false;	    

	    public static String fdtempx = null;
	       
	    
	    static boolean activartemps = false;
	    static boolean eixir = false;
	     
	    static int iteraciontimer = 0;
	    public static ArrayList<String> elsquehavemdometre = null;     
	    static String param1 = "temp1";
		
	    static int numlineasinsertar = 1;
	    static int numlineascopiar = 1;
	    /**
	     * Incremented in FileCopy after each copiaarxiu call, whether or not the copy succeeded.
	     */
	    static int num = 0;
	
	Timer temporitzador;

	/**
	 * Unregisters the receiver, stops the timer and closes every held stream; any exception ends
	 * these steps silently, so the steps after a failing one are skipped.
	 */
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		try
		{
			unregisterReceiver(detectatarxiuesborrat);
			temporitzador.cancel();
			for (estructura e : arxiusobertsfill.values()) e.getfis().close();
		}
		catch (Exception e)
		{
			
		}
	}
	
    /**
     * Returns null, so clients cannot bind; the service is only started.
     */
    @Override
    public IBinder onBind(Intent arg0)
    {
            return null;
    }
    
}
