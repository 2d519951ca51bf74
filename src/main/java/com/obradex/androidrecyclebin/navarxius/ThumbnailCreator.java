/*
 * A background thread that builds small bitmaps for image and video files and hands each one to a
 * Handler. createNewThumbnail must be called before start to set the file names, folder, prefix
 * and handler. For each file, run builds the path as dir/prefix-name. Images are decoded at
 * reduced size and scaled to 64 pixels high, and videos get a micro thumbnail from ThumbnailUtils.
 * Each result is stored in the static mCacheMap, which all instances share, keyed by absolute
 * path, and then posted. setCancelThumbnails stops the loop before the next file, and
 * getBitmapFromURL separately downloads and decodes an image over HTTP.
 */
package com.obradex.androidrecyclebin.navarxius;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

public class ThumbnailCreator extends Thread {
	static Bitmap imageoriginal;
	private int imageHeight = 64;
	public static HashMap<String, Bitmap> mCacheMap = null;
	public static File thumbnailsfolder=null;
	public static SharedPreferences settings=null;
	private int mWidth; 
	static String rutaprimerdispositiu;
	private Bitmap mThumb;
	private String mDir;
	private ArrayList<String> mFiles;
	private boolean mStop = false;
	String PATROFRB = null;
	private Handler mHandler;

	/**
	 * The height only sets the decode sample size; the width is stored but not read by run.
	 */
	public ThumbnailCreator(int width, int height){
		this.imageHeight=height;
		this.mWidth = width;
		if (mCacheMap == null) { 
			 mCacheMap = new HashMap<String, Bitmap>();
		  }  
		
	} 
	
	/**
	 * Returns null both for an uncached path and for a path whose thumbnail failed, because run
	 * caches null results too.
	 */
	public Bitmap isBitmapCached(String file) { 
		return mCacheMap.get(file); 
	  }
	
	/**
	 * Checked at the top of each loop pass; when seen, run clears the flag, drops the file list
	 * and stops.
	 */
	public void setCancelThumbnails(boolean stop) { 
		mStop = stop; 
	 }
	
	/**
	 * Only stores its arguments and does not start the thread. For example, prefix "x", files
	 * ["a.jpg"] and dir "/d" give "/d/x-a.jpg" in run.
	 */
	public void createNewThumbnail(String PATROFRB,ArrayList<String> files, String dir, Handler handler) {
		 	this.mFiles = files;
		   	this.mDir = dir;
		   	this.mHandler = handler;  
		   	this.PATROFRB=PATROFRB;

	}
	
	  @Override public void run() {  
	  String rutaarxiu = "";

	   int len = mFiles.size();

	   for (int i = 0; i < len; i++) { 
		   if (mStop) { 
		    mStop = false; 
		    mFiles = null; 
		    break; 
		   } 
		   
		   File file=new File(mDir+"/"+PATROFRB+"-"+mFiles.get(i));
		   rutaarxiu =file.getAbsolutePath();
			
		   File f = new File(rutaarxiu);
		   // Matched on the extension only and without regard to case, so "x-a.JPG" counts as an
		   // image.
		   if (isImageFile(f.getName()) || isVideoFile(f.getName())) { 
			   try{

		    BitmapFactory.Options opts = new BitmapFactory.Options();
		    opts.inPreferQualityOverSpeed = false;
		    // Integer division: a height of 64 gives 8 (decode at 1/8
		    // size), and heights below 8 give 0, which BitmapFactory treats as 1.
		    opts.inSampleSize=imageHeight/8;
		    opts.inJustDecodeBounds = false;
		    opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
		    System.gc();
         	          
            String temppath = f.getAbsolutePath();
            // A file whose decode or scale fails gets no thumbnail, not the previous file's.
            mThumb = null;
				
				if (isImageFile(temppath)) {

					try{
	                imageoriginal = BitmapFactory.decodeFile(temppath, opts);
					}
					catch(Exception oome){
					 oome.printStackTrace();
					}
          
                 if (imageoriginal!=null){

				int termination_index = temppath.lastIndexOf(".");
				int nameinitialposition = temppath.lastIndexOf("/");
				String name="";
				String extension="";

				if (termination_index > 0) {
							        name = temppath.substring( nameinitialposition+1 , termination_index );
									extension = temppath.substring( termination_index+1, temppath.length() ).toLowerCase() ;
					            }

				 // For an 80x60 decoded image, the width is 80*64/60 = 85. A very tall image such
				 // as 1x100 gives width 0, which createScaledBitmap rejects; the exception is
				 // swallowed and mThumb stays null.
				 try{
			     			     
				 // Thumbnail 64 pixels high, keeping the aspect ratio
				 mThumb = Bitmap.createScaledBitmap(imageoriginal, ((imageoriginal.getWidth()*64)/imageoriginal.getHeight()), 64 , false) ;
				    
				 }
				 catch (IllegalArgumentException iae) { 
			    }
				
                 }
				}
				else if (isVideoFile(temppath)) {		
					// Returns null when the video cannot be read, and that null is cached and sent
					// like any thumbnail.
					mThumb = ThumbnailUtils.createVideoThumbnail(temppath,MediaStore.Images.Thumbnails.MICRO_KIND);
					
					int termination_index = temppath.lastIndexOf(".");
					int nameinitialposition = temppath.lastIndexOf("/");
					String name="";
					String extension="";
					
					if (termination_index > 0) {
								        name = temppath.substring( nameinitialposition+1 , termination_index );
										extension = temppath.substring( termination_index+1, temppath.length() ).toLowerCase() ;
						            }
					
				}
				 mCacheMap.put(temppath, mThumb);
			     // The receiving handler gets a message whose obj is the thumbnail, with no what
			     // code set.
			     mHandler.post(new Runnable() {                 
		        public void run() {  
		        Message msg = mHandler.obtainMessage();
		        msg.obj = mThumb;
		        msg.sendToTarget();
		        } 
		    });
			  

			   }
			   catch (Exception e) { 
			    e.printStackTrace(); 
			   }
			  }
			  }

			  
			} 

	private boolean isImageFile(String file) { 
	    
		// With no dot, lastIndexOf returns -1, so the whole name is compared; for example, "photo"
		// matches nothing.
		String extension = file.substring(file.lastIndexOf(".") + 1); 
	     return (extension.equalsIgnoreCase("png") || 
	       extension.equalsIgnoreCase("jpg") || 
	       extension.equalsIgnoreCase("jpeg") || 
	       extension.equalsIgnoreCase("gif") || 
	       extension.equalsIgnoreCase("tiff") || 
           extension.equalsIgnoreCase("tif") 
	      ); 
	  } 

	
	 private boolean isVideoFile(String file) { 
		String extension = file.substring(file.lastIndexOf(".") + 1); 
	     
		return (extension.equalsIgnoreCase("3gp") || 
	       extension.equalsIgnoreCase("3g2") || 
	       extension.equalsIgnoreCase("avi") || 
   	       extension.equalsIgnoreCase("mp4") || 
           extension.equalsIgnoreCase("flv") || 
   		   extension.equalsIgnoreCase("mkv") ||
           extension.equalsIgnoreCase("mov") ||
   		   extension.equalsIgnoreCase("mpg") ||
           extension.equalsIgnoreCase("wmv") ||
   		   extension.equalsIgnoreCase("asf") ||
           extension.equalsIgnoreCase("riff") 
   		   

	      ); 
	  } 
		
	    /**
	     * A network call: on the main thread, Android throws NetworkOnMainThreadException. A bad
	     * URL or an I/O error returns null, and so does data that BitmapFactory cannot decode.
	     */
	    public static Bitmap getBitmapFromURL(String src) {
	        try {
	            URL url = new URL(src);
	            HttpURLConnection connection = (HttpURLConnection) url
	                    .openConnection();
	            connection.setDoInput(true);
	            connection.connect();
	            InputStream input = connection.getInputStream();
	            return BitmapFactory.decodeStream(input);
	        } catch (IOException e) {
	            return null;
	        }
	    }		
}
