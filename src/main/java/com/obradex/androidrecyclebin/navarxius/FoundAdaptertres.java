/*
 * Shows the recycle bin's deleted-file records as list rows with name, original path, deletion
 * date, formatted size, a selection checkbox and a type icon. The constructor finds the bin folder
 * under the app's external files directory and calls OmplirArrayData. That method renames copies
 * named with frb0 to frb3 to the frb prefix, then copies each record into the static ArrayData
 * list and its name into elementsafrbdir at the same index. getView reads both lists by position.
 * A checkbox click stores the flag through Pestanyatres.datasources and rebuilds the lists. Image
 * and video rows ask the shared ThumbnailCreator for a cached bitmap and, on a miss, start it with
 * a Handler that redraws the list.
 */
package com.obradex.androidrecyclebin.navarxius;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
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
import com.obradex.androidrecyclebin.papelera.arxiuesborrat;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Row count comes from the list passed to super, but row content comes from ArrayData and
 * elementsafrbdir, so all three must have the same length and order.
 */
public class FoundAdaptertres extends ArrayAdapter<arxiuesborrat> {

	private Context context;
	private static LayoutInflater inflater=null;
	public static Object btnall;
	public static ThumbnailCreator mThumbnail = null;
	/**
	 * Static, so one list is shared by every adapter instance, and each OmplirArrayData call
	 * replaces it for all of them.
	 */
	public static ArrayList<Data> ArrayData = new ArrayList<Data>();	
	public static final String PATROFRB = "frb";

	/**
	 * Overwritten in the constructor with the external files directory path, from which
	 * rutapapelera is built.
	 */
	static String rutapublica = "/sdcard";
	static File filerutapublica = null;

	String carpetaamboriginals = null;
	Intent intent = null;
	File file = null;

	String path = null;
	String thumbnailspath = null;
	File filethumbnail = null;

	String name = null;
	String icontype = null;
	Bitmap imageoriginal = null;
	Bitmap thumbnail = null;
	Bitmap  thumbTemp = null;

	ArrayList<String> arxiusalapapelera;

	DecimalFormat twoDForm = new DecimalFormat("#.##");

	/**
	 * Tab number, used as the preferences key for rutadispositiu.
	 */
	int numpestanya = -1;

	// names of the deleted files, used to locate their copies in the recycle bin folder.
	ArrayList<String> elementsafrbdir = null;

	/**
	 * Holds one row's child views so findViewById runs only when a row is first inflated, not on
	 * every recycle.
	 */
	public class ViewHolder{

		CheckBox cBox = null;
		TextView rutaoriginal = null;
		TextView nom = null;
		TextView dataesborrat = null;
		TextView tamany = null;
		ImageView i =null;
		LinearLayout l = null;		
	}

	String rutadispositiu = null;

	String rutapapelera = null;

	//Constructor del ArrayAdapter
	public FoundAdaptertres (Context context, int layout,List<arxiuesborrat> arxiusesborrats, Cursor c, int numpestanya, ArrayList<String> 
	arxiusalapapelera, String carpetaamboriginals){
		super(context,layout,arxiusesborrats);
		this.context = context;
		this.numpestanya = numpestanya;
		this.arxiusalapapelera = arxiusalapapelera;	
		this.carpetaamboriginals = carpetaamboriginals;

		//mirem la ruta publica de l'aplicacio.
		filerutapublica = context.getExternalFilesDir(null);
		rutapublica = filerutapublica.getAbsolutePath();

		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		if(settings != null){
			// The key is the tab number as text, for example tab 2 reads key "2", with "/sdcard"
			// when the key is absent.
			rutadispositiu = settings.getString(String.valueOf(numpestanya), "/sdcard");
			// Copies are looked up as rutapapelera + "frb-" + name, for example "<external files
			// dir>/.frb/frb-photo.jpg".
			rutapapelera = rutapublica + "/.frb/";

			// per la mida de la imatge miniatura (48X48)

			// Because mThumbnail is static,
			// a new adapter replaces the 48x48 creator used by earlier ones.
			mThumbnail = new ThumbnailCreator(48, 48);
		}

		//Ompli el ArrayList des de la llista d'arxius esborrats.
		OmplirArrayData(arxiusesborrats);
	}    

	@Override
	public View getView(int pos, View v, ViewGroup parent){
		final ViewHolder holder;

		// A null v means no recycled row is available, so a new one is inflated and its click
		// listener is attached once; recycled rows reuse the holder and listener from their tag.
		if(v==null){
			inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(R.layout.filatres, parent, false);				
			holder = new ViewHolder();
			holder.rutaoriginal = (TextView)v.findViewById(R.id.rutaoriginaltres);	
			holder.nom = (TextView)v.findViewById(R.id.nomtres);	
			holder.dataesborrat = (TextView)v.findViewById(R.id.dataesborrattres);
			holder.tamany = (TextView)v.findViewById(R.id.tamanytres);
			holder.i=(ImageView)v.findViewById(R.id.iconlisttres);	
			holder.cBox = (CheckBox) v.findViewById(R.id.bchecktres);
			v.setTag(holder);

			holder.cBox.setOnClickListener(new View.OnClickListener() {		
				@Override
				public void onClick(View v) {
					CheckBox idCheckBox=(CheckBox)v;				
					Long _id = (Long)idCheckBox.getTag();
					if(idCheckBox.isChecked()){							
						// Writes 1 or 0 for this row id, matching the 0/1 values OmplirArrayData
						// copies into Data.
						Pestanyatres.datasources.recarregararxiuesborratcaixeta(_id, 1);	
						v.setSelected(true);
					}else{			
						Pestanyatres.datasources.recarregararxiuesborratcaixeta(_id, 0);
						v.setSelected(false);
					}

					String where = Pestanyatres.wherecompost;
					String ordenarper = Pestanyatres.ordenarper;
					// This reloads the tab's rows, with its filter and order, so ArrayData carries
					// the new selected flag.
					List<arxiuesborrat> llistatarxius = Pestanyatres.datasources.obtindretotselsarxiusesborrats(where, ordenarper);
					OmplirArrayData(llistatarxius);
				}
			});
		}
		else{
			holder=(ViewHolder)v.getTag();	
		}

		// pos indexes ArrayData, elementsafrbdir and the adapter's own list alike, which relies on
		// OmplirArrayData filling them in the same order.
		long IdRegister = ArrayData.get(pos).getRowId();	
		holder.nom.setText(ArrayData.get(pos).getNom());

		String nom = (String)holder.nom.getText();
		// Takes the text after the last dot, so "photo.JPG" gives "JPG". A name with no dot gives
		// lastIndexOf -1 and substring(0), the whole name, which then falls through to the default
		// icon.
		String tipus = nom.substring(nom.lastIndexOf(".")+1,nom.length());

		double sizeinbytes = ArrayData.get(pos).getTamany();

		// escrivim la mida de l'arxiu
		if (sizeinbytes >= 1048576){
			holder.tamany.setText((twoDForm.format(sizeinbytes / 1048576)+ " MB"));
		}
		else if (sizeinbytes >= 1024 && sizeinbytes < 1048576){	
			holder.tamany.setText((twoDForm.format(sizeinbytes / 1024)+ " KB"));
		}
		else{	
			holder.tamany.setText((twoDForm.format(sizeinbytes) + " bytes"));
		}

		holder.rutaoriginal.setText(ArrayData.get(pos).getRutaoriginal());
		holder.dataesborrat.setText(ArrayData.get(pos).getDataesborrat());		
		holder.cBox.setTag(IdRegister);

		// Any nonzero value counts as checked. The state is set on every bind because a recycled
		// checkbox keeps the previous row's state.
		if(ArrayData.get(pos).getSelected() != 0){          	
			holder.cBox.setChecked(true);
		}else{
			holder.cBox.setChecked(false);
		}

		// Path of this record's copy in the bin folder, built from the same prefix, names and
		// folder that are handed to createNewThumbnail below.
		File file = new File(rutapapelera +  PATROFRB + "-" + elementsafrbdir.get(pos));

		// Reset first so a recycled row does not keep an earlier row's thumbnail while a new one
		// is produced or when no copy exists.
		holder.i.setImageResource(R.drawable.tipusnpi);

		// imatges i videos: miniatura creada a partir de la copia a la papelera.
		if(tipus.equalsIgnoreCase("jpg") || tipus.equalsIgnoreCase("jpeg") || tipus.equalsIgnoreCase("png") || tipus.equalsIgnoreCase("bmp") ||
				tipus.equalsIgnoreCase("psd") ||tipus.equalsIgnoreCase("psd") || tipus.equalsIgnoreCase("xcf") ||
				tipus.equalsIgnoreCase("wmf") || tipus.equalsIgnoreCase("jng") || tipus.equalsIgnoreCase("tif") ||
				tipus.equalsIgnoreCase("x3f") || tipus.equalsIgnoreCase("gif") || tipus.equalsIgnoreCase("tiff") ||
				tipus.equalsIgnoreCase("3gp") || tipus.equalsIgnoreCase("3g2") || tipus.equalsIgnoreCase("avi") || 
				tipus.equalsIgnoreCase("mp4") || tipus.equalsIgnoreCase("flv") || tipus.equalsIgnoreCase("mkv") || 
				tipus.equalsIgnoreCase("mov") || tipus.equalsIgnoreCase("mpg") || tipus.equalsIgnoreCase("wmv") || 
				tipus.equalsIgnoreCase("asf") || tipus.equalsIgnoreCase("riff")){

			// Extensions in this group never reach the per-type icon branches below, so when the
			// copy is missing or empty the row keeps the default icon.
			if (file != null && file.isFile() && file.length() != 0){
				Bitmap thumb = mThumbnail.isBitmapCached(file.getPath());

				if (thumb == null){
					// The Handler is bound to the thread running getView. When the creator sends a
					// message, notifyDataSetChanged redraws the rows, and getView then finds the
					// bitmap in the cache.
					Handler handle =  new Handler(new Handler.Callback() {

						@Override
						public boolean handleMessage(Message msg) {
							notifyDataSetChanged();
							return true;
						}
					});
					mThumbnail.createNewThumbnail(PATROFRB, elementsafrbdir, rutapapelera, handle);
					try {
						// isAlive and start are used as on a thread. A thread cannot be started
						// twice, and Thread.start throws IllegalThreadStateException in that case,
						// which the catch below absorbs so the row still renders.
						if (mThumbnail.isAlive() == false){
							mThumbnail.start();	
						}	
					} catch (IllegalThreadStateException ex) {

					}
				}else{
					holder.i.setImageBitmap(thumb);
				}
			}
		}
		else if(tipus.equalsIgnoreCase("ai") || tipus.equalsIgnoreCase("indd") || tipus.equalsIgnoreCase("psd")){
			holder.i.setImageResource(R.drawable.tipusadobeimage);
		}
		else if(tipus.equalsIgnoreCase("apk")){
			holder.i.setImageResource(R.drawable.tipusapk);
		}
		else if(tipus.equalsIgnoreCase("zip") || tipus.equalsIgnoreCase("rar") || tipus.equalsIgnoreCase("gz") || tipus.equalsIgnoreCase("tar")){
			holder.i.setImageResource(R.drawable.tipuscomprimit);
		}
		else if(tipus.equalsIgnoreCase("mp3")){
			holder.i.setImageResource(R.drawable.tipusescoltamp3);
		}
		else if(tipus.equalsIgnoreCase("ogg")){
			holder.i.setImageResource(R.drawable.tipusescoltaogg);
		}
		else if(tipus.equalsIgnoreCase("ogg")){
			holder.i.setImageResource(R.drawable.tipusescoltaogg);
		}
		else if(tipus.equalsIgnoreCase("wav")){
			holder.i.setImageResource(R.drawable.tipusescoltawav);
		}
		else if(tipus.equalsIgnoreCase("eps")){
			holder.i.setImageResource(R.drawable.tipusimageeps);
		}
		else if(tipus.equalsIgnoreCase("gif") || tipus.equalsIgnoreCase("jng") || tipus.equalsIgnoreCase("mng") || tipus.equalsIgnoreCase("pcx") || 
				tipus.equalsIgnoreCase("tif") || tipus.equalsIgnoreCase("xcf") || tipus.equalsIgnoreCase("wmf") || tipus.equalsIgnoreCase("xcf") ||
				tipus.equalsIgnoreCase("cr2") || tipus.equalsIgnoreCase("crv") || tipus.equalsIgnoreCase("bmp") || tipus.equalsIgnoreCase("psd") ||
				tipus.equalsIgnoreCase("arw") || tipus.equalsIgnoreCase("dcr") || tipus.equalsIgnoreCase("sr2") || tipus.equalsIgnoreCase("xcf") || tipus.equalsIgnoreCase("wmf")){
			holder.i.setImageResource(R.drawable.tipusimagegeneric);
		}
		else if(tipus.equalsIgnoreCase("cdr") || tipus.equalsIgnoreCase("dwg") || tipus.equalsIgnoreCase("wmf") || tipus.equalsIgnoreCase("dxf")){
			holder.i.setImageResource(R.drawable.tipusimagevector);
		}
		else if(tipus.equalsIgnoreCase("png")){
			holder.i.setImageResource(R.drawable.tipusimagepng);
		}
		else if(tipus.equalsIgnoreCase("cdr")){
			holder.i.setImageResource(R.drawable.tipusimagevector);
		}
		else if(tipus.equalsIgnoreCase("jpg")){
			holder.i.setImageResource(R.drawable.tipusjpg);
		}
		else if(tipus.equalsIgnoreCase("jpg")){
			holder.i.setImageResource(R.drawable.tipusjpg);
		}
		else if(tipus.equalsIgnoreCase("doc") || tipus.equalsIgnoreCase("docx") ||tipus.equalsIgnoreCase("xls") ||tipus.equalsIgnoreCase("xlsx") ||
				tipus.equalsIgnoreCase("ppt") || tipus.equalsIgnoreCase("pptx") || tipus.equalsIgnoreCase("mpp")){
			holder.i.setImageResource(R.drawable.tipusoffice);
		}
		else if(tipus.equalsIgnoreCase("odt") || tipus.equalsIgnoreCase("ott") ||tipus.equalsIgnoreCase("sxw") ||tipus.equalsIgnoreCase("stw") ){
			holder.i.setImageResource(R.drawable.tipusopenoffice);
		}
		else if(tipus.equalsIgnoreCase("pdf")){
			holder.i.setImageResource(R.drawable.tipuspdf);
		}
		else if(tipus.equalsIgnoreCase("txt")){
			holder.i.setImageResource(R.drawable.tipustxt);
		}
		else if(tipus.equalsIgnoreCase("3gp")){
			holder.i.setImageResource(R.drawable.tipusvideo3gp);
		}
		else if(tipus.equalsIgnoreCase("mov")){
			holder.i.setImageResource(R.drawable.tipusvideomov);
		}
		else if(tipus.equalsIgnoreCase("mp4")){
			holder.i.setImageResource(R.drawable.tipusvideomp4);
		}
		else if(tipus.equalsIgnoreCase("avi") || tipus.equalsIgnoreCase("3g2") || tipus.equalsIgnoreCase("asf") || tipus.equalsIgnoreCase("dv") 
				|| tipus.equalsIgnoreCase("flv") || tipus.equalsIgnoreCase("mkv") || tipus.equalsIgnoreCase("mpg") || tipus.equalsIgnoreCase("rm")	   
				|| tipus.equalsIgnoreCase("wmv") || tipus.equalsIgnoreCase("riff") ){
			holder.i.setImageResource(R.drawable.tipusopenoffice);
		}
		else{
			holder.i.setImageResource(R.drawable.tipusnpi);
		}		   

		return v;
	}

	/**
	 * Works in two steps: first it normalises the prefixes of the files in the bin folder, then it
	 * rebuilds ArrayData and elementsafrbdir from l. A NullPointerException from either step, such
	 * as a null l, is caught, leaving the lists as far as they were filled.
	 */
	public void OmplirArrayData(List<arxiuesborrat> l){

		try{

			// If the recycle folder is missing, listFiles returns null and nothing is renamed.
			ArrayData = new ArrayList<Data>();	
			elementsafrbdir = new ArrayList<String>();

			File papelera = new File(rutapapelera);
			// listFiles returns null when the folder does not exist or cannot be read; the loop
			// condition below tests list for null for that reason.
			File[] list = papelera.listFiles();			

			//1r: Reanomenar els fitxers de la papelera amb el patro frb0..frb3 al patro frb.

			for(int j = 0 ; list != null && j < list.length; j++) {

				String filename = list[j].getAbsolutePath();

				//Comprovar si el nom del fitxer te el patro frb0, frb1, frb2, frb3.
				if (filename.matches(".*frb0-.*") || filename.matches(".*frb1-.*") || filename.matches(".*frb2-.*") || filename.matches(".*frb3-.*")){
					filename = filename.replaceAll("frb0", PATROFRB).replaceAll("frb1", PATROFRB).replaceAll("frb2", PATROFRB).replaceAll("frb3", PATROFRB);

					File f = new File(list[j].getAbsolutePath());
					File f2 = new File(filename);
					// The result of renameTo is not checked. If the rename fails, or a file of
					// the target name exists (it is never overwritten), the file keeps its old
					// prefix and getView will not find it under "frb-".
					if (!f2.exists()) f.renameTo(f2);
					if (f2.exists()) { 
					}
				}
			}

			//Ompli el arrayList amb els valors de la llista d'arxius esborrats.
			for(int i=0; i<l.size();i++){
				Data auxiliar = new Data();
				auxiliar.setRowId(l.get(i).getId());
				auxiliar.setNom(l.get(i).getNom());
				auxiliar.setTamany(l.get(i).getTamany());
				auxiliar.setTipus(l.get(i).getTipus());
				auxiliar.setDataesborrat(l.get(i).getDataesborrat());
				auxiliar.setRutaoriginal(l.get(i).getRutaoriginal());

				// Normalises any nonzero flag to 1, so Data.selected holds only 0 or 1.
				if (l.get(i).getSelected() != 0){
					auxiliar.setSelected(1);
				}else{
					auxiliar.setSelected(0);
				}

				ArrayData.add(auxiliar);
				// Stores the plain name, without the bin prefix, at the same index as its Data
				// entry; getView adds the prefix.
				elementsafrbdir.add(auxiliar.getNom()); 
			}
		}
		catch(java.lang.NullPointerException ex){

		}
	}	


	//Classe que emmagatzemara les dades de cada arxiu esborrat
	public class Data {
		String nom = null;
		String tipus = null;
		String dataesborrat = null;
		String rutaoriginal = null;
		/**
		 * Size in bytes, which getView scales to KB or MB.
		 */
		long tamany;
		/**
		 * Stays -1 until setRowId copies the record id, and is then used as the checkbox tag.
		 */
		long RowId = -1;

		/**
		 * 0 or 1 as set by OmplirArrayData, and read by getView to check the box.
		 */
		int selected = 0; 

		public String getNom() {
			return nom;
		}
		public void setNom(String n) { 
			nom = n;
		}
		public String getTipus() {
			return tipus;
		}
		public void setTipus(String t) {
			tipus = t;
		}
		public String getRutaoriginal() {
			return rutaoriginal;
		}
		public void setRutaoriginal(String ruta) {
			rutaoriginal = ruta;
		}
		public String getDataesborrat() {
			return dataesborrat;
		}
		public void setDataesborrat(String data) {
			dataesborrat = data;
		}
		public long getTamany() {
			return tamany;
		}
		public void setTamany(long t) {
			tamany = t;
		}
		public long getRowId() {
			return RowId;
		}
		public void setRowId(long id) {
			RowId = id;
		}	
		public int getSelected(){
			return selected;
		}
		public void setSelected(int valor){
			selected = valor;
		}	
	}

}
