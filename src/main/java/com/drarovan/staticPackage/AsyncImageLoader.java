/*
 * Loads bitmaps by URL on background threads, saves each download as a PNG file, and keeps the
 * decoded bitmaps in a static URL-keyed cache of soft references. Both setters show a cache hit at
 * once. On a miss they start a thread that downloads the bitmap, caches a non-null result and
 * posts it to a Handler that updates the view. setImageViewFromUrl scales each bitmap and passes
 * it through BoxBlur before display, while setImageViewOtherFromUrl shows it unchanged. Both
 * create the Handler on the calling thread, so they need a thread with a Looper, normally the UI
 * thread.
 */
package com.drarovan.staticPackage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

import com.drarovan.xiakeschool.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AsyncImageLoader {
	/**
	 * Soft references let the system reclaim cached bitmaps under memory pressure; a reclaimed
	 * entry counts as a miss and is downloaded again. Written from the download threads, read on
	 * the UI thread, so it is a concurrent map.
	 */
	private static Map<String, SoftReference<Bitmap>> singleImageCache = null;
	/**
	 * Holds the view from the latest setter call; the cache-hit path and the download handler both
	 * set their bitmap on whatever this field holds when they run.
	 */
	static ImageView singImageView;  
    /**
     * Every exception is caught and printed. If the URL cannot be opened, the bitmap argument
     * comes back unchanged. If decoding yields null, compress throws, the exception is caught and
     * null is returned. If only the file write fails, the decoded bitmap is returned.
     */
    public static Bitmap loadImageFromUrl(String url, Bitmap bitmap,File file)  
    {  
      URL m;  
      InputStream i = null;  
      try  
      {  
    	  m = new URL(url);  
          i = m.openStream();
          bitmap = BitmapFactory.decodeStream(i);
          FileOutputStream f = null;
		  try {
			f = new FileOutputStream(file);
			// PNG is lossless, so the quality value 100 has no effect; the finally block flushes
			// and closes f.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, f);
		  } catch (FileNotFoundException e) {
			e.printStackTrace();
    	  } finally {
    		  try {
				  if(f != null){
					  f.flush();
					  f.close();
				  }
    		  } catch (IOException e) {
    			  e.printStackTrace();
    		  }
    	  }
      }  
      catch (Exception e)  
      {
    	  e.printStackTrace();  
      }  
      finally{
    	  try {
			// i is null when the URL could not be opened; that exception is swallowed along with
			// any close failure.
			i.close();
    	  } catch (Exception e) {
    		//不处理
    	  }
      }
      return bitmap;  
    }
    
    public static void setImageViewFromUrl(final Context context,final String url, final ImageView iv, final Bitmap bitmap,final File file) {
    	
    	singImageView = iv;
    	
        // Created on first use by either setter; both setters share entries by URL.
        if (singleImageCache == null) {
        	singleImageCache = new ConcurrentHashMap<String, SoftReference<Bitmap>>();
        }
        // The key check comes first because get(url) returns null for an absent key.
        if(singleImageCache.containsKey(url) && singleImageCache.get(url).get() != null){
        	SoftReference<Bitmap> soft = singleImageCache.get(url);
        	Bitmap draw = soft.get();
    	    //将bitmap转化成对应大小的
    	    draw = StaticData.centerSquareScaleBitmap(draw, (int)(750* StaticData.nowscale), (int)(450* StaticData.nowscale));
    	    // If StaticData yields null, the headdefault drawable converted to a bitmap is used
    	    // instead; either one goes through BoxBlur.blurBitmap with 2.
    	    if(draw == null){
    	    	Drawable drawable=context.getResources().getDrawable(R.drawable.headdefault);
    	    	draw =  BoxBlur.blurBitmap(StaticData.drawableToBitmap(drawable),2, context);
    	    }else{
    	    	draw =  BoxBlur.blurBitmap(draw,2, context);
    	    }
    	    singImageView.setImageBitmap(draw);
    	}else{
    		// new Handler() binds to the calling thread's Looper, so handleMessage runs on that
    		// thread, which lets it touch the view.
    		final Handler handler = new Handler() {
   	            public void handleMessage(Message message) {
   	            	Bitmap draw = (Bitmap) message.obj;
   	            	// Same processing as the cache-hit path; a failed download arrives as a null
   	            	// message.obj and is passed on as is.
   	            	draw = StaticData.centerSquareScaleBitmap(draw, (int)(750* StaticData.nowscale), (int)(450* StaticData.nowscale));
   	            	 if(draw == null){
   	 	    	    	Drawable drawable=context.getResources().getDrawable(R.drawable.headdefault);
   	 	    	    	draw =  BoxBlur.blurBitmap(StaticData.drawableToBitmap(drawable),2, context);
   	 	    	     }else{
   	 	    	    	draw =  BoxBlur.blurBitmap(draw,2, context);
   	 	    	     }
   	            	singImageView.setImageBitmap(draw);
   	            }
   		    };
	        new Thread() {
	        	public void run() {
	        		// The bitmap argument is what loadImageFromUrl returns when the URL cannot be
	        		// opened.
	        		Bitmap nowbitmap =loadImageFromUrl(url, bitmap, file);
	        		if(nowbitmap == null) {
	        			Log.e("single imageview", "single imageview of drawable is null");
	        		} else {
	        			// Only non-null results are cached, so a failed URL is tried again on the
	        			// next call.
	        			singleImageCache.put(url, new SoftReference<Bitmap>(nowbitmap));
	        		}
	        		// Sent even when nowbitmap is null, so the handler runs once per download.
	        		Message message = handler.obtainMessage(0, nowbitmap);
	        		handler.sendMessage(message);
	            }   
	        }.start();
    	}
    }
    
    /**
     * Uses the same cache and download path as setImageViewFromUrl, but shows the bitmap without
     * scaling or blur.
     */
    public static void setImageViewOtherFromUrl(final Context context,final String url, final ImageView iv,final File file) {
    	
    	singImageView = iv;
    	
        if (singleImageCache == null) {
        	singleImageCache = new ConcurrentHashMap<String, SoftReference<Bitmap>>();
        }
        if(singleImageCache.containsKey(url) && singleImageCache.get(url).get() != null){
        	SoftReference<Bitmap> soft = singleImageCache.get(url);
        	Bitmap draw = soft.get();
    	    singImageView.setImageBitmap(draw);
    	}else{
    		final Handler handler = new Handler() {
   	            public void handleMessage(Message message) {
   	            	Bitmap draw = (Bitmap) message.obj;
   	            	// After a failed download, draw is null and the view is given null.
   	            	singImageView.setImageBitmap(draw);
   	            }
   		    };
	        new Thread() {
	        	public void run() {
	        		Bitmap bitmap = null;
	        		// Passing null means a URL that cannot be opened yields null.
	        		Bitmap nowbitmap =loadImageFromUrl(url, bitmap,file);
	        		if(nowbitmap == null) {
	        			Log.e("single imageview", "single imageview of drawable is null");
	        		} else {
	        			singleImageCache.put(url, new SoftReference<Bitmap>(nowbitmap));
	        		}
	        		Message message = handler.obtainMessage(0, nowbitmap);
	        		handler.sendMessage(message);
	            }   
	        }.start();
    	}
    }
}
