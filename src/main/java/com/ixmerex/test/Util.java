/*
 * Caches remote images as files in the app-private directory and shows them in an ImageView
 * through the Universal Image Loader singleton. Each file is named by screen name, a hyphen, the
 * key and the extension of the source path, so viewImage, saveImage and saveImageFromRaw all find
 * the same file for the same arguments. viewImage prefers that file and otherwise loads from the
 * remote host. saveImage downloads into it, and saveImageFromRaw seeds it from a bundled raw
 * resource. The remote URL carries the shared random query value. String helpers sit alongside.
 */
package com.ixmerex.test;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

public class Util {

	private static String random = null;
	public static void setRandom(){ random = null; }
	// Cache-busting query value, kept until setRandom() resets it
	public static String getRandom(){
		// The value is Math.random() times 100000, rounded, so it lies from 0 to 100000. For
		// example, 0.42317 gives "42317".
		if (random == null) random = Long.toString(Math.round(Math.random() * 100000));
		return random;
	}
	
	public static boolean isNull(String xstr){
		// Checking null first keeps trim() from being called on null. After trimming, blank text
		// and the words null, undefined and NaN count as empty in any case, so " NULL " returns
		// true.
		return xstr == null || xstr.trim().equals("") || xstr.trim().equalsIgnoreCase("null") || xstr.trim().equalsIgnoreCase("undefined") || xstr.trim().equalsIgnoreCase("NaN");
	}
	
	public static String reverse(String x){
		return (new StringBuilder(x)).reverse().toString();
	}
	public static String same(String x){
		return x;
	}
	public static String decrement(String x){
		String str = "";
		for (int i = 0; i < x.length(); i++) str = str + (char)(x.charAt(i) - 1);
		return str;
	}
	public static String increment(String x){
		String str = "";
		for (int i = 0; i < x.length(); i++) str = str + (char)(x.charAt(i) + 1);
		return str;
	}
	
	// File extension of the path, without any query string
	public static String getPostfix(String imgPath){
		// Given "/img/logo.png?v=2", this takes ".png?v=2" and the next line cuts it to ".png". A
		// path with no "." makes lastIndexOf return -1, and substring then throws.
		String str = imgPath.trim().substring(imgPath.trim().lastIndexOf("."), imgPath.trim().length()).trim();
		String subStr = str.contains("?") ? str.substring(0, str.indexOf("?")) : str;
		return subStr;
	}
	
	public static void viewImage(Context context, String screenName, String key, String imgPath, ImageView view){
    	try{
	    	ImageLoader imageLoader = ImageLoader.getInstance();
	        // Init runs only on the first call because the loader is a process-wide singleton.
	        if (!imageLoader.isInited()){
	        	imageLoader.init(ImageLoaderConfiguration.createDefault(context));
	        }
	
	        // Both caches are off, so each display reads the file or the network again.
	        DisplayImageOptions options = new DisplayImageOptions.Builder()
	                .cacheInMemory(false)
	                .cacheOnDisk(false)
	                .resetViewBeforeLoading(true)
	                .build();
	        
	        ContextWrapper cw = new ContextWrapper(context);
	        File directory = cw.getDir("com.ixmerex.test", Context.MODE_PRIVATE);
	
	        // For screen "home", key "7" and path "/a/b.jpg", the file is "home-7.jpg", the same
	        // name the save methods write.
	        File myPath = new File(directory, screenName + "-" + key + getPostfix(imgPath));
	
	        if (myPath.exists()){
	        	imageLoader.displayImage(Uri.fromFile(myPath).toString(), view, options);
	        } else {
	        	ImageLoaderTarget target = new ImageLoaderTarget(context, screenName, key, imgPath);
	        	// The query value stays the same until setRandom(), so repeated loads use one URL.
	        	imageLoader.displayImage(Uri.parse("http://www.imagehost.example" + imgPath + "?" + getRandom()).toString(), view, options, target);
	        }
    	} catch (Exception ex){}
	}
	
	public static String saveImage(Context context, String screenName, String key, String imgPath, String forceDownload){
    	String flag = "0";
    	// Any argument that isNull treats as empty skips all work, and the method returns "0".
    	if (!isNull(screenName) && !isNull(key) && !isNull(imgPath) && !isNull(forceDownload)){
	    	try{
	    		ContextWrapper cw = new ContextWrapper(context);
		        File directory = cw.getDir("com.ixmerex.test", Context.MODE_PRIVATE);
		        
		        if (!directory.exists()) directory.mkdir();
		
		        File myPath = new File(directory, screenName + "-" + key + getPostfix(imgPath));
	
		        // The value "1" downloads again even when the file already exists. Any other value
		        // reuses an existing file.
		        if (!myPath.exists() || forceDownload.equals("1")){
		        	URL url = new URL("http://www.imagehost.example" + imgPath + "?" + getRandom());
		        	InputStream inputStream = url.openConnection().getInputStream();
		        	Bitmap bmp = BitmapFactory.decodeStream(inputStream);
		        	inputStream.close();
		        	// Data that does not decode writes no file, so a later view fetches it again.
		        	if (bmp != null) {
		        		FileOutputStream fos = new FileOutputStream(myPath);
		        		try {
		        		    // The bitmap is always re-encoded as JPEG at quality 100, whatever
		        		    // extension the file name carries.
		        		    bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
		        		} finally {
		        		    fos.close();
		        		}
		        	}
		        }
		        
		        // The result is "1" only when the file exists at the end. Any exception returns
		        // "0".
		        if (myPath.exists()) flag = "1";
	    	} catch (Exception ex){ flag = "0"; }
    	}
		return flag;
	}
	
	public static String saveImageFromRaw(Context context, String screenName, String key, String imgPath, int rawId){
    	String flag = "0";
    	if (!isNull(screenName) && !isNull(key) && !isNull(imgPath)){
	    	try{
	    		ContextWrapper cw = new ContextWrapper(context);
		        File directory = cw.getDir("com.ixmerex.test", Context.MODE_PRIVATE);
		        if (!directory.exists()) directory.mkdir();
		
		        File myPath = new File(directory, screenName + "-" + key + getPostfix(imgPath));
	
		        // The raw resource is written only when no file exists, so it never replaces a
		        // downloaded image.
		        if (!myPath.exists()){
		        	InputStream inputStream = context.getResources().openRawResource(rawId);
		        	Bitmap bmp = BitmapFactory.decodeStream(inputStream);
	    	        FileOutputStream fos = new FileOutputStream(myPath);
	    	        bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
	    	        fos.close();
	    	        inputStream.close();
		        }
		        
		        if (myPath.exists()) flag = "1";
	    	} catch (Exception ex){ flag = "0"; }
    	}
		return flag;
	}
	
	public static String getEmail(Context context) {
	    Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
	    // Returns the name of the first account of type "com.google", or an empty string when
	    // there is none.
	    return accounts.length > 0 ? accounts[0].name : "";
	}

}
