/*
 * A list fragment that shows the names of the files in the folder stored under the "rutaapps"
 * preference, with their count in a TextView. onStart reads the preferences, lists that folder,
 * binds a FoundAdapterapp and wires the delete button. The delete button starts a worker thread
 * that walks the selection flags in FoundAdapterapp.ArrayData and deletes each selected plain
 * file. That thread posts to three Handlers that show and hide a progress dialog and rebuild the
 * list and count. Tapping a row opens that file with a package-archive intent, and CreateInters
 * uses a counter kept in shared preferences to space out interstitial ads.
 */
package com.obradex.androidrecyclebin.navarxius;

import android.app.ListFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.provider.DocumentFile;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.InterstitialAd;
import com.obradex.androidrecyclebin.R;
import com.obradex.androidrecyclebin.papelera.Enllasalabasededades;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PestanyaApp extends ListFragment {
	
	public class Data {
	String nom = null;
	boolean selected = false;

	public String getNom() {
	return nom;
	}

	public void setNom(String n) {
	nom = n;
	}
	public boolean getSelected() {
	return selected;
	}

	public void setSelected(boolean valor) {
	selected = valor;
	}
	}
	

	public static double screenInches=2.0;
	/**
	 * Static, so it is shared by every instance; onStart sets it, and the refresh handler writes
	 * the count into it.
	 */
	static TextView quantitatelementsapestanyaapp = null;
	static Context ctx = null;	
	public static String rutapublica = "/sdcard";
	private List<String> myList; 
	private File file; 
	boolean bIsDeviceATablet = false;
	TelephonyManager manager = null;	
	int indexelement=-1;
	static ProgressDialog dialogtemp;
	ListView listView = null;
	SharedPreferences settings = null;
	/**
	 * Static and filled in onStart. The delete thread, the refresh handler and onListItemClick all
	 * append a file name to it, so it must end with a separator.
	 */
	static String rutaapps;
	String carpetarenombrada=null;
	String apkname=null;
	int numdispositius=0;
	Enllasalabasededades enllas = null;
	private FoundAdapterapp adapter = null;
	ArrayList<Data> lista = null;
	int icontadorinter = 0;
	static File filerutapublica;
	private InterstitialAd interstitial;
   /**
    * Runs on the looper of the thread that built the fragment, so the worker thread can show a
    * dialog through it. The text uses apkname, which the worker sets just before sending, and the
    * dialog is kept in dialogtemp so the hide handler can dismiss it.
    */
   Handler HandlerShowDialogEsborrarApp = new Handler() {  
	   public void handleMessage(Message msg) {   
	        try{

	        dialogtemp = ProgressDialog.show(ctx, null,getString(R.string.esborrant) + " "+ apkname +"...", true,false);
	        dialogtemp.setIcon(R.drawable.launcherandroidrecyclebin);
	        dialogtemp.show();

	         }
			 catch (Exception e) {

				 e.printStackTrace ();
			}
	   }
   };
   /**
    * If no dialog is held, the dismiss throws; the exception is caught and printed.
    */
   Handler HandlerHideDialogEsborrarApp = new Handler() {  
	   public void handleMessage(Message msg) {   
	        try{
	        dialogtemp.dismiss ();
	        dialogtemp=null;

	         }
			 catch (Exception e) {

				 e.printStackTrace ();
			}
	   }
  };

   /**
    * Lists the folder again after deletions and swaps in a new adapter, so the count comes from
    * the adapter rather than from myList. The folder is created first if it is missing.
    */
   Handler HandlerRefrescaQuantitatApps = new Handler() {  
	   public void handleMessage(Message msg) {   
	        try{

	        myList = new ArrayList<String>(); 			
			file = new File( rutaapps);
	        if(!DocumentFile.fromFile(file).exists() ){
	        DocumentFile.fromFile(file).createDirectory(file.getAbsolutePath());
			}
			File list[] = file.listFiles(); 
			for( int i=0; i< list.length; i++){ 
			myList.add( list[i].getName() ); 
			}	
	      
	    	adapter = new FoundAdapterapp(ctx, R.layout.filaapp, myList);
	    	quantitatelementsapestanyaapp.setText(String.valueOf(adapter.getCount()));
	    	listView.setAdapter(adapter);

	         }
			 catch (Exception e) {

				 e.printStackTrace ();
			}
	   }
};
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
	        return true;
	    }
	

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
	                         final Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.pestanyaapp, container, false);
     	
	}	
	 @Override
	 public void onStart() {
		 super.onStart();
		
	
			 // Any failure here prints a stack trace and skips the rest of the setup, leaving the
			 // list and the button unwired.
			 try{
			 ctx = getActivity();
	                
				 quantitatelementsapestanyaapp=(TextView)getView().findViewById(R.id.quantitatelementsapestanyaapp);
				 
	             settings=PreferenceManager.getDefaultSharedPreferences(ctx);
			     rutaapps=settings.getString("rutaapps", "/sdcard/Android/data/com.obradex.androidrecyclebin/files/.frb/apps/");
				 if (settings!=null){
				

				 // The device count is stored as a string and parsed here; a non-numeric value
				 // throws NumberFormatException, which ends the setup through the outer catch.
				 numdispositius=Integer.valueOf(settings.getString("Numdispositius", String.valueOf(0)));
				 }
				
		         filerutapublica = ctx.getExternalFilesDir(null);
		         
				 rutapublica=filerutapublica.getAbsolutePath();
				 myList = new ArrayList<String>(); 
				 file = new File(rutaapps);
			     // A missing folder leaves the list empty, so the count reads 0.
			     if(DocumentFile.fromFile(file).exists() ){
			    	File list[] = file.listFiles(); 
					for( int i=0; i< list.length; i++){ 
					myList.add( list[i].getName() ); 
					}
			       }
	
				 quantitatelementsapestanyaapp.setText(String.valueOf(myList.size()));
			   	
				 listView = getListView();

			 	 // Several rows can be checked at once.
			 	 listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
				adapter = new FoundAdapterapp(ctx, R.layout.filaapp, myList);
			 	listView.setAdapter(adapter);
			    
			
     		 	Button esborrarapps=(Button)getView().findViewById(R.id.botoesborratapps);
			    esborrarapps.setOnClickListener(new View.OnClickListener(){
	             
			    	@Override
				 	public void onClick(View arg0) {

						(new Thread(new Runnable(){
							public void run(){
							
								try{
					
									// Assumes position i in ArrayData matches position i in the
									// adapter.
									for( int i=0; i<FoundAdapterapp.ArrayData.size();i++){
										
										
									    if (FoundAdapterapp.ArrayData.get(i).getSelected()){
										indexelement=i;
										apkname= adapter.getItem(i);
										HandlerShowDialogEsborrarApp.sendMessage(HandlerShowDialogEsborrarApp.obtainMessage());
										
										     File f =new File(rutaapps+ adapter.getItem(i));
											  if(DocumentFile.fromFile(f).exists()){
											  // Only plain files are deleted; directories with a
											  // selected name are left in place.
											  if(DocumentFile.fromFile(f).isFile()){
											  DocumentFile.fromFile(f).delete();
											  }
											  
											  }
									     
											  // The show and hide messages are sent once per
											  // selected item, so the dialog appears and
											  // disappears for each file.
											  HandlerHideDialogEsborrarApp.sendMessage(HandlerHideDialogEsborrarApp.obtainMessage());
										    CreateInters();
									  }
									 		
									}
										     // Sent once after the loop, so the list is rebuilt a
										     // single time, whatever the number of selected items.
										     HandlerRefrescaQuantitatApps.sendMessage(HandlerRefrescaQuantitatApps.obtainMessage());
											
								}
							 	catch (Exception e){
							 		e.printStackTrace ();
							 		}
							
							}
						
						})).start(); 
				 	}
     		 });    

			 }
			 
	        catch (Exception e){
	        	e.printStackTrace();
	        	}
	 
		 
  	 }

	 @Override 
	  public void onPause(){
	   super.onPause();
	  }

	  @Override
	  public void onStop(){
	   super.onStop();
	  }

      @Override
      public void onListItemClick(ListView l, View v, int position, long id) {
      super.onListItemClick(l, v, position, id);
      
      try{
         DocumentFile f = DocumentFile.fromFile(new File(rutaapps+ l.getItemAtPosition(position))); 
       Intent apkIntent = new Intent(); 
       apkIntent.setAction(android.content.Intent.
       ACTION_VIEW); 
       // The file URI and the package-archive MIME type let the system pick an installer. If no
       // activity handles the intent, the exception is caught and printed.
       apkIntent.setDataAndType(
       Uri.fromFile(new File(rutaapps + l.getItemAtPosition(position))), 
       "application/vnd.android.package-archive");
       
       startActivity(apkIntent);  
      }
      
      catch(Exception ee){
      
       ee.printStackTrace();
      }
       
      } 
  	 // Shows an interstitial every fourth deletion unless ads were removed
  	 public void CreateInters(){
        // The key ends in a space, like the one SavePreferencesInt gets below. Change both together.
        // The stored counter starts at 0 and is checked before it is incremented. Reads of 4, 8,
        // 12 show an ad, which means the 5th, 9th and 13th calls.
        icontadorinter=settings.getInt("icontadorinter ",icontadorinter);  
		if(icontadorinter % 4 ==0&& icontadorinter!=0 ){
		// A true "removeAdsPurchse" flag suppresses the ad, but the counter still advances.
		if (!settings.getBoolean("removeAdsPurchse", false)){
								
		displayInterstitial();
		                    }
            }

	      icontadorinter=icontadorinter+1; 
          SavePreferencesInt("icontadorinter ", icontadorinter); 

	}

	   public void displayInterstitial() { 
		     // If the shared interstitial has not finished loading, nothing is shown and this call
		     // is not retried.
		     if (Llistat.interstitial.isLoaded()) { 
			             Llistat.interstitial.show(); 
	          }
	  }
		
   /**
    * commit writes synchronously, so the new counter is stored before CreateInters returns.
    */
   private void SavePreferencesInt(String key,int value){
	    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(ctx);  
	    SharedPreferences.Editor editor = sharedPreferences.edit();
	    editor.putInt(key, value);
	    editor.commit();
	    }
    
}
