/*
 * Application subclass that, when created, registers itself as a process-wide instance, compares
 * the installed version code with the one kept in private preferences, and lets subclasses react
 * to an upgrade. It then builds the download database and cuts an animation strip into frame
 * bitmaps. Subclasses supply readSettings and onVersionChanged. The static accessors depend on
 * onCreate having run. A counted progress spinner lets nested callers share one dialog.
 */
package com.ralrovex.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.StrictMode;

public abstract class RalrovexApplication extends Application {

		private static RalrovexApplication instance;
		
		public static final TileGrid orthoTileGrid = new TileGrid(1000, 20000, 8016000, 1700000, 2000000, 32);
		private static MapDownloadDatabase downloadDatabase;

	    private Bitmap[] frames;
	    
	    // The drawable is a vertical strip of square frames; split it into single bitmaps.
	    private void loadFrames() {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;

			// Disabling density scaling keeps decoded sizes in source pixels, so the strip's width
			// and height give exact frame boundaries.
			options.inScaled = false;
			
			Context gameContext = RalrovexApplication.getAppContext();
			Resources resources = gameContext.getResources();


			Bitmap fullImage = BitmapFactory.decodeResource(resources, R.drawable.frame_strip, options);
			
			int h = fullImage.getHeight();
			int w = fullImage.getWidth();
			// Integer division counts whole square frames, e.g. a 64 wide, 200 tall strip gives 3
			// frames and the last 8 rows are ignored.
			int n = h/w;
			frames = new Bitmap[n];
			for(int i = 0; i < n; i++) {
				frames[i] = Bitmap.createBitmap(fullImage, 0, i*w, w, w);
			}
	    }
	    
	    public Bitmap getFrame(int i) {
	    	// Any out-of-range index falls back to frame 0, which assumes loadFrames produced at
	    	// least one frame.
	    	if(i<0 || i>= frames.length) {
	    		i = 0;
	    	}
	    	return frames[i];
	    }
	    
	    
	    /**
	     * Stays 0 if the package lookup fails.
	     */
	    public static int appVersion = 0;
	    
	    private int progressCount = 0;
	    
	    public int getSavedVersion() {
	    	SharedPreferences settings = getSharedPreferences("ralrovex_app_settings", Context.MODE_PRIVATE);
	    	// Each call also re-reads settings into the subclass before returning the stored code.
	    	readSettings(settings);
	    	return settings.getInt("appversion", 0);
	    }
	    
	    protected abstract void readSettings(SharedPreferences settings);

	    protected abstract void onVersionChanged(int oldVersion, int appVersion);
	    
	    
	    void loadSettings() {
	    	readSettings(getSharedPreferences("ralrovex_app_settings", Context.MODE_PRIVATE));
	    }
	    
	    public void saveVersion() {
	    	SharedPreferences settings = getSharedPreferences("ralrovex_app_settings", Context.MODE_PRIVATE);
	        Editor prefsEditor = settings.edit();
	        
	        prefsEditor.putInt("appversion", appVersion);
	        
	        
	        // commit writes synchronously, so the new code is stored before onCreate continues.
	        prefsEditor.commit();
	    }

		@Override
		public void onCreate() {
			super.onCreate();
			instance = this;

		      try {
		    	  appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		      } catch (PackageManager.NameNotFoundException e) {
		               e.printStackTrace();
		      }
			// Settings are read and the old code is compared before saveVersion overwrites it;
			// reversing this order would hide every upgrade.
			loadSettings();
			int vs = getSavedVersion();
			// A stored code of 0 means no earlier version was recorded, so first launches do not
			// trigger onVersionChanged.
			if(vs > 0 && vs != appVersion) {
				onVersionChanged(vs, appVersion);
			}
			
	        saveVersion();
	        
			
			downloadDatabase = new MapDownloadDatabase(this);
			StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
			StrictMode.setVmPolicy(builder.build());
			
			Init.Initializer.initialize();
			
			// Runs after instance is set, because loadFrames reaches resources through
			// getAppContext.
			loadFrames();
		}
		
		public static void showAlert(Context ctx) {
			AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
	    	builder.setTitle(R.string.alertTitle);

	    	builder.setMessage(R.string.alertMessage);
	    	builder.setCancelable(true).setPositiveButton("OK",
	                   new DialogInterface.OnClickListener() {
						@SuppressLint("NewApi")
						@Override
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
	            AlertDialog da = builder.create();
	         
	            da.show();
			
		}
		
		public Bitmap loadBitmap(int id) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			options.inScaled = false;
			Context gameContext = RalrovexApplication.getAppContext();
			Resources resources = gameContext.getResources();
			return BitmapFactory.decodeResource(resources, id, options);
		}
		
		ProgressDialog progressDialog;
		
		public void hideProgress() {
			// Resets the counter so the dialog closes however many showProgress calls are still
			// open.
			progressCount = 0;
			if(progressDialog != null) {
				progressDialog.dismiss();
			}
			progressDialog = null;
		}
		
		public void endProgress() {
			// With two showProgress calls, the count goes 2 to 1 to 0 and only the second
			// endProgress hides; extra calls are clamped at 0.
			progressCount --;
			if(progressCount == 0) {
				hideProgress();
			}
			else if(progressCount < 0) {
				progressCount = 0;
			}
		}
		
		public void showProgress(Activity ctx) {
			// Only the first call creates and shows a dialog, which stays tied to that activity
			// until hidden.
			if(progressCount == 0) {
				progressDialog = new ProgressDialog(ctx);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setIndeterminate(true);
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.show();
			}
			progressCount ++;
		}
		
		public static RalrovexApplication getInstance() {
			return instance;
		}
		
		public static Context getAppContext() {
			// Valid only after onCreate has assigned instance.
			return getInstance().getApplicationContext();
		}
		
		public static MapDownloadDatabase getDownloadDatabase() {
			return downloadDatabase;
		}
}
