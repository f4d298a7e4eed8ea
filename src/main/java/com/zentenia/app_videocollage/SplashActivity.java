/*
 * Shows a splash screen, picks one of three splash layouts from flags stored in shared
 * preferences, and starts the Flurry, AppsFlyer and Tapjoy SDKs. It then opens MainActivity and
 * finishes itself. When the stored version name differs from the installed one, it first copies
 * assets in a CopyAssetsAsyncTask and moves on only when that task completes; otherwise it moves
 * on at once. The app-of-the-day unlock check runs before the layout is chosen, because
 * getLayoutResource reads the flag that the check may set. Flurry sessions open in onStart and
 * close in onStop.
 */
package com.zentenia.app_videocollage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.appsflyer.AppsFlyerLib;
import com.flurry.android.FlurryAgent;
import com.quatalia.videocollage.R;
import com.tapjoy.TapjoyConnect;
import com.zentenia.core.CopyAssetsAsyncTask;
import com.zentenia.core.ExceptionHandler;
import com.zentenia.core.MarketingHelper;
import com.zentenia.core.Settings;
import com.zentenia.core.Utils;

import java.io.File;
import java.util.List;

public class SplashActivity extends Activity
{

	 @Override
	 public void onCreate(Bundle savedInstanceState)
	 {	
		 super.onCreate(savedInstanceState);
		 
		 // Window features must be requested before setContentView, so this call has to stay ahead
		 // of it.
		 requestWindowFeature(Window.FEATURE_NO_TITLE);		
		
		 // Runs before getLayoutResource so that an unlock granted on this launch already selects
		 // the app-of-the-day layout.
		 checkAppOfTheDayUnlocked(getApplicationContext());
		 
		 getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		      		WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		 setContentView(getLayoutResource());
	
		 // Timed event that both paths below end with endTimedEvent, so its duration includes the
		 // asset copy when one runs.
		 FlurryAgent.logEvent("Splash", true);
		    
		 initAppsFlyer();
		 
		 initTapjoy();

		 // getExternalFilesDir returns null when shared storage is unavailable; that case is only
		 // logged and startup continues.
		 File f = getApplicationContext().getExternalFilesDir(null);
		 if (f == null)
		 {
			 FlurryAgent.logEvent("ExternalFilesDirNotExist");
		 }
		 
		// isNewVersion also stores the current version, so it returns true only once per version
		// change and must not be called twice here.
		if (isNewVersion()) 
		{
			 new CopyAssetsAsyncTask(this)
			 {
				 @Override
					protected void onPostExecute(Boolean result) {
							super.onPostExecute(result);							
							FlurryAgent.endTimedEvent("Splash");
							
							// Marks the app-of-the-day splash as shown so later launches fall back
							// to the plain splash; this marking happens only on the asset-copy
							// path.
							if ((getAppOfTheDayUnlocked(SplashActivity.this.getApplicationContext()))&&(!SplashActivity.this.getAppOfTheDaySplashShowed(SplashActivity.this.getApplicationContext())))
								SplashActivity.this.setAppOfTheDaySplashShowed(SplashActivity.this.getApplicationContext());
								
			    			// finish removes the splash from the back stack, so Back from
			    			// MainActivity does not return here.
			    			SplashActivity.this.startMainActivity();
			    		    SplashActivity.this.finish();
							
					};			
			 }.execute();		
		}
else
	{
		   FlurryAgent.endTimedEvent("Splash");
		   FlurryAgent.logEvent("NoNeedCopyAssets");
		   
		   startMainActivity();
 			      finish();
	}
	}
	 @Override
	 public void onStart() {
	     super.onStart();
 	    // Paired with onEndSession in onStop.
 	    FlurryAgent.onStartSession(getApplicationContext(), getString(R.string.flurryApiKey));
	    MarketingHelper.reportRetantion(this, null);
	 }
	 
	 @Override
	public void onResume()
	{       	
	    	Utils.reportFlurryEvent("onResume", toString());
	    	super.onResume();
	}
   	 @Override
	public void onPause()
	{
	    	Utils.reportFlurryEvent("onPause", toString());
	    	super.onPause();
	}
	 @Override
	 public void onStop() {
	     super.onStop();
	     FlurryAgent.onEndSession(getApplicationContext());
	 }
   	 
	 private void initAppsFlyer()
	 {
		// Tracking starts only when the appsFlyerKey string resource is non-empty.
		if (!getString(R.string.appsFlyerKey).equals(""))
		{		
			AppsFlyerLib.setAppsFlyerKey(getString(R.string.appsFlyerKey));		
			AppsFlyerLib.sendTracking(getApplicationContext());
		}
	 }
	 
	 private void initTapjoy()
	 {
		 try
		 {
			 // The connect request runs on its own thread so it does not block onCreate. Failures
			 // inside run are caught and reported there, so the outer catch covers only creating
			 // or starting the thread.
			 Thread thread = new Thread(new Runnable()
			 {
				@Override
				public void run()
				{
					try
					{
						boolean connectionResult = TapjoyConnect.requestTapjoyConnect(getApplicationContext(), getString(R.string.tapjoyAppId), getString(R.string.tapjoySecretKey));
						
						Utils.reportFlurryEvent("TapjoyConnect", Boolean.toString(connectionResult));
						Log.d("TapJoyConnect", "connect result: " + connectionResult);	
					}
					catch(Exception e)
					{
						e.printStackTrace();
						new ExceptionHandler(e, "TapJoyError");
						
						FlurryAgent.logEvent("TapJoyError");
					}
				}
			 });
			 
			 thread.start();
		 } catch(Throwable e)
		 {
			 e.printStackTrace();
		 }
	 }

	 /**
	  * Layouts are chosen in priority order: promo, then app of the day if it is unlocked and not
	  * yet shown, else the plain splash. Example: on the first launch that finds the promo app,
	  * isPromoAppAlreadyChecked is false and isPromoAppInstalled returns true and stores the flag,
	  * so splash_promo shows. On every later launch the stored flag makes the first test false.
	  */
	 public int getLayoutResource()
	 {
		 boolean isPromoAppDisabled = !isPromoAppAlreadyChecked() && isPromoAppInstalled();
		 if (isPromoAppDisabled)
			return R.layout.splash_promo;
		 else
		 {
			 if ((getAppOfTheDayUnlocked(getApplicationContext()))&&(!getAppOfTheDaySplashShowed(getApplicationContext())))
				return R.layout.splash_appoftheday;
			 else
				return R.layout.splash_screen;
		 }
	 }
	 
	 private void startMainActivity()
	 {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
	 }
	
	/**
	 * Returns true when the installed versionName differs from the value stored under
	 * last_version, and stores the new value. A fresh install compares against the default empty
	 * value, so it returns true. A failed package lookup also returns true but stores nothing.
	 */
	public boolean isNewVersion() 
	{
		boolean result = false;
		
		String lastVersion = Settings.getString(this, "last_version", ""); 
			
		try
		{
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			String currentVersion = pInfo.versionName;
			
			if (!lastVersion.equals(currentVersion))
			{
				Settings.setString(this, "last_version", currentVersion);
				result = true;
			}
			
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();			
			result=true;
		}
		
		return result;
	}
	
	public boolean getCopyFilesResult() 
	{
		SharedPreferences sPref = getSharedPreferences("copy_files", MODE_PRIVATE);
		// Defaults to true when nothing has been stored.
		boolean result = sPref.getBoolean("copy_files_result", true);
		return result;
	}

	public void setCopyFilesResult(boolean result) 
	{
		SharedPreferences sPref = getSharedPreferences("copy_files", MODE_PRIVATE);
		SharedPreferences.Editor ed = sPref.edit();
		ed.putBoolean("copy_files_result", result);
		ed.commit();
	}  
	

	
	/**
	 * Returns true if the flag is already stored or if the configured package has a launch intent.
	 * A positive result is persisted under promo_app, so later calls skip the lookup. A missing or
	 * empty promo_app_packagename resource gives false.
	 */
	private boolean isPromoAppInstalled()
	{
		boolean result = false;

		boolean promoAppAlreadyChecked = isPromoAppAlreadyChecked();
		if (promoAppAlreadyChecked)
		{
			result = true;
		}
		else 
		{
			// getIdentifier returns 0 when no such string resource exists, which lets the app omit
			// it.
			int packageNameStringId = getResources().getIdentifier("promo_app_packagename", "string", getPackageName());
			if (packageNameStringId != 0)
			{			
				String promo_app_packagename = getResources().getString(packageNameStringId);
				
				if ((promo_app_packagename != null) && (!promo_app_packagename.equals("")))
				{				
					// A launch intent exists only for an installed package with a launcher
					// activity, so it serves as the install test.
					Intent intent = getPackageManager().getLaunchIntentForPackage(promo_app_packagename);				
					if (intent != null) {
						result = true;
					} else {
						result = false;
					}			
					
					if (result)
					{	
						SharedPreferences sPref = getSharedPreferences("promo_app", MODE_PRIVATE);
						SharedPreferences.Editor ed = sPref.edit();
						ed.putBoolean("promo_app_installed", true);
						ed.commit();
					}
				}
			}
		}
		
		return result;
	}
	
	private boolean isPromoAppAlreadyChecked()
	{
		SharedPreferences sPref = getSharedPreferences("promo_app", MODE_PRIVATE);
		boolean result = sPref.getBoolean("promo_app_installed", false);			
		return result;
	}
	
	public static boolean getAppOfTheDayUnlocked(Context context) 
	{
		SharedPreferences sPref = context.getSharedPreferences("appoftheday", MODE_PRIVATE);
		boolean result = sPref.getBoolean("appoftheday_result", false);			
		Log.d("SSS", "getAppOfTheDayUnlocked = " + result);		
		return result;
	}
	
	public static void setAppOfTheDayUnlocked(Context context, boolean result)
	{
		SharedPreferences sPref = context.getSharedPreferences("appoftheday", MODE_PRIVATE);
		SharedPreferences.Editor ed = sPref.edit();
		ed.putBoolean("appoftheday_result", result);
		ed.commit();
	}	
	
	public boolean getAppOfTheDaySplashShowed(Context context)
	{
		SharedPreferences sPref = context.getSharedPreferences("appoftheday", MODE_PRIVATE);
		boolean result = sPref.getBoolean("appoftheday_splash", false);			
		Log.d("SSS", "getAppOfTheDaySplashAllowed = " + result);
		return result;
	}
	
	public void setAppOfTheDaySplashShowed(Context context)
	{
		SharedPreferences sPref = context.getSharedPreferences("appoftheday", MODE_PRIVATE);
		SharedPreferences.Editor ed = sPref.edit();
		ed.putBoolean("appoftheday_splash", true);
		ed.commit();
	}

	/**
	 * Returns true at once if the unlock flag is already set. Otherwise the package scan runs only
	 * on the very first call, because APP_ALREADY_INSTALLED is set before scanning whatever the
	 * outcome. The scan also needs allow_unlock_appoftheday to be true. A case-insensitive match
	 * on either of two package names stores the unlock permanently.
	 */
	public static boolean checkAppOfTheDayUnlocked(Context context)
	{
		boolean result = false;
		boolean appOfTheDayUnlocked = getAppOfTheDayUnlocked(context);
		if (!appOfTheDayUnlocked)
		{
			boolean appChecked = Settings.getBoolean(context, "APP_ALREADY_INSTALLED", false);
			
			if (appChecked)
				result = false;
			else
			{
				Settings.setBoolean(context, "APP_ALREADY_INSTALLED", true);
			
				boolean unlockThisMonth = context.getResources().getBoolean(R.bool.allow_unlock_appoftheday);
				if (unlockThisMonth)
				{					
					List<PackageInfo> infos = context.getPackageManager().getInstalledPackages(0);
					for (PackageInfo pi: infos)
					{
					    if ((pi.packageName.equalsIgnoreCase("com.appturbo.appturboCA2015")) || (pi.packageName.equalsIgnoreCase("com.appturbo.appoftheday2015")))
					    {
					    	setAppOfTheDayUnlocked(context, true);
					    	result = true;
					    	break;
					    }
					}
				}
			}
		}
		else
			result = true;
		
		return result;
	} 
	
}
