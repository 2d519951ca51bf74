package com.obradex.androidrecyclebin.navarxius;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obradex.androidrecyclebin.R;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists saved APK files by name from the rutaapps folder, with each package's icon, label, file
 * size and a selection checkbox. Row state lives in the static ArrayData, so building any adapter
 * replaces the rows that every instance reads.
 */
public class FoundAdapterapp extends ArrayAdapter<String> {
  //etiqueta per debug
  private static final String TAG = "foundadapterapp";

   Intent intent = null;
   File file = null;                     // Objete para arxius  
   String path  = null;                  // ruta absoluta del arxiu
   String thumbnailspath = null;
   File filethumbnail = null;
   String name =  null;                   // Nom del arxiu
   String icontype = null;                      //TIPUS DE ICONO
   Bitmap imageoriginal = null;          //objete de tipus bitmap per a les imatges originals
   Bitmap thumbnail = null;          //objete de tipus bitmap
   Bitmap thumbTemp = null;          //objete de tipus bitmap
   DecimalFormat twoDForm = new DecimalFormat("#.##");

   public static final String PATROFRB = "frb";
   static SharedPreferences settings;       //variable que contindrá les configuracions de l'app
   static String rutaapps = null;
   private static LayoutInflater inflater=null;
   public static Object btnall = null;
   public static ArrayList<Data> ArrayData=null;
   ArrayList<String> arxiusalapapelera = null;
   List<String> myList = null;
   static File filerutapublica ;
   static Context context = null; 
   
   
   // Rutes de emmagatzemament - APP 
   //*******************************************************************************************************************
   static String rutapublica = "/sdcard";

   /**********************************************************************************************/
   /**   Class constructor method
   /**********************************************************************************************/ 
   public FoundAdapterapp(Context context, int resource, List<String> myList) {
      // The superclass counts rows from myList while getView reads ArrayData; both come from the
      // same list, so positions line up.
      super(context, resource, myList);

      FoundAdapterapp.context = context;
      this.myList = myList;
      
      // Prepara les preferencies
      settings = PreferenceManager.getDefaultSharedPreferences(context);

      if (settings != null) {
         // Obte el directori extern de l'app
         filerutapublica = context.getExternalFilesDir( null );
         rutapublica = filerutapublica.getAbsolutePath();
         // Obte la ruta frb de les apps a la targeta interna
         rutaapps = settings.getString("rutaapps", "/sdcard/Android/data/com.obradex.androidrecyclebin/files/.frb/apps/");
      }

      // Omple el array amb les dades recuperades en l'stringo
      OmplirArrayData(myList);
   }
   
  
   /**********************************************************************************************/
   /**   Retrieve the view that displays the data at the specified position in the data set.
   /**********************************************************************************************/    
   public View getView(final int position, View convertView, ViewGroup parent) {
      View v = convertView;
      ViewHolder holder;

      // Only new rows inflate the layout and wire the checkbox; recycled rows reuse the holder
      // kept in the view tag.
      if(convertView==null){
         inflater = (LayoutInflater)context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
         v = inflater.inflate(R.layout.filaapp, parent, false );
         
         holder = new ViewHolder();
         holder.nom = (TextView) v.findViewById( R.id.nomapp );
         holder.tamany = (TextView) v.findViewById( R.id.tamanyapp );
         holder.i = (ImageView) v.findViewById( R.id.iconlistapp );
         holder.cBox = (CheckBox) v.findViewById(R.id.checkboxapp );

         holder.cBox.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               CheckBox cb = (CheckBox) v ;
               // The tag holds the Data of the position that last bound this row, so a click
               // updates the item now shown, not the one the row was created for.
               Data data = (Data) cb.getTag();
               data.setSelected( cb.isChecked() );
               if(cb.isChecked()){
                  v.setSelected(true);
               }else{
                  v.setSelected(false);
               }
            } 
         });
         v.setTag(holder);
      } 
      else {
          holder = ( ViewHolder ) v.getTag();
      } 
      
      //Recupera les dades a mostrar
      Data data = ArrayData.get( position );
      
      //Formateja el titol de la publicació
      holder.nom.setText( ArrayData.get(position).getNom() );

      String  nom = (String) holder.nom.getText();

      holder.cBox.setTag( data );
          
      // Icon APP o android
      PackageManager pm = context.getPackageManager();   
         
      // Obte la info del arxiu a instalar  
      PackageInfo packageInfo = pm.getPackageArchiveInfo( rutaapps+ArrayData.get(position).getNom(), PackageManager.GET_ACTIVITIES);                     
      // getPackageArchiveInfo gives null for a file it cannot parse as a package; the row then
      // keeps the file name as its title.
      if(packageInfo != null) {
         final ApplicationInfo appInfo = packageInfo.applicationInfo;
         // Icon and label are read from the archive file itself, so both source paths must point
         // at it before loadIcon and loadLabel run.
         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            appInfo.sourceDir      = rutaapps+ArrayData.get(position).getNom();
            appInfo.publicSourceDir = rutaapps+ArrayData.get(position).getNom();

         }
         holder.i.setImageDrawable(appInfo.loadIcon(pm));   
         holder.nom.setText(appInfo.loadLabel(pm));             
      }     
      
      File f = new File(rutaapps+ArrayData.get(position).getNom());
      // A missing file has length 0 and shows as "0 bytes". Example: 1536 bytes shows "1.5 KB";
      // 3145728 bytes shows "3 MB".
      double sizeinbytes = f.length();
      // Depenent del tamany de l'arxiu el mostrem en bytes KB o MB     
      if(sizeinbytes >= (1024*1024)) holder.tamany.setText(twoDForm.format(sizeinbytes / (1024*1024)) + " MB");
      else if(sizeinbytes >= (1024) && sizeinbytes < (1024*1024)) holder.tamany.setText(twoDForm.format(sizeinbytes / (1024)) + " KB");
      else holder.tamany.setText(twoDForm.format((sizeinbytes)) + " bytes");                    

      // Comprova si, despres de refrescar la vista, cal marcar el checkbox
      if(ArrayData.get(position).getSelected()) holder.cBox.setChecked(true);
      else holder.cBox.setChecked(false);  

      return v;
   }
   
   
   /**********************************************************************************************/
   /**   Define a ViewHolder for hold a view in the list
   /**********************************************************************************************/     
   public class ViewHolder{
      CheckBox cBox = null;
      TextView nom = null;
      TextView tamany = null;
      ImageView i = null;
      LinearLayout l = null;
   }
   
   
   /**********************************************************************************************/
   /**   Define a Data for hold a string in the list
   /**********************************************************************************************/     
   public class Data{
      long       RowId = -1;
      String    nom = null;                  // Nom del arxiu
      boolean    selected = false;             // Estat del checkbox
      
      public String getNom() {
         return nom;
      }
      public void setNom( String n ) {
         nom = n;
      }
      public boolean getSelected() {
         return selected;
      }
      public void setSelected(boolean valor) {
         selected = valor;
      }
   }
   
   
   /**********************************************************************************************/
   /**   Fill the ArrayData with values
   /**********************************************************************************************/   
   public void OmplirArrayData( List<String>l ){  
      // Rebuilds the static ArrayData with one unselected row per name, so earlier selections are
      // dropped. A null list leaves ArrayData as a new empty list, since the NullPointerException
      // is caught after it is created.
      Data auxiliar = new Data();

      try{
         ArrayData = new ArrayList<Data>();      
          for( int i=0; i<l.size(); i++ ){
             auxiliar = new Data();
             auxiliar.setNom( l.get(i));   
             auxiliar.setSelected( false );          
             ArrayData.add( auxiliar );
          }
      }catch(NullPointerException e){

      }
   }
}
