/*
 * Connects the game's preference saves to a cloud snapshot service. A listener instance is
 * installed on IGT_Preference, and its backup method uploads the given preferences, with the app
 * icon as the snapshot image, when the device is online. Static flags track two things: whether
 * the user enabled backup, which is read from the cloud settings store, and whether a restore is
 * possible, which checkRestoreAvailable sets.
 */
package app.hud;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ralrozo.swipedgeo.IGT_GameActivity;
import com.ralrozo.swipedgeo.R;
import com.talrolin.slib.IGT_Preference;

import ads.AdManager;
import app.zenvadex.ZenvaDexHelper;

public class CloudBackup implements IGT_Preference.PreferenceListener
{
	public static String cloudKey = "cloud_backup_restore";
	/**
	 * Shared by all callers; checkRestoreAvailable sets it, and every setCloudBackupEnabled call
	 * clears it.
	 */
	public static boolean restoreAvailable;
	
	public static void checkRestoreAvailable() {
		// A restore counts as available only when both the progress and the settings preference
		// files have a snapshot; one alone leaves the flag false.
		if (ZenvaDexHelper.getInstance().hasSnapshot(IGT_GameActivity.progress.getPrefName()) && ZenvaDexHelper.getInstance().hasSnapshot(IGT_GameActivity.settings.getPrefName())) {
			restoreAvailable = true;
			System.out.println("====Cloud Retore availavle = " + restoreAvailable);
		} else {
			restoreAvailable = false;
		}
	}
		
	public static void registerListener() {
		// A fresh instance is enough because the listener keeps no state of its own.
		IGT_Preference.setPreferenceListener(new CloudBackup());
	}	
	
	/**
	 * Returns false whenever cloudSettings has not been created yet.
	 */
	public static boolean isCloudBackupEnabled()
	{
		// now fetch from preferences file using our preference manager
		return (IGT_GameActivity.cloudSettings != null) &&
			IGT_GameActivity.cloudSettings.getBoolean(cloudKey, false, false);
	}
	
	public static boolean isRestoreAvailable() {
		return restoreAvailable;
	}
	
	/**
	Clears the restore flag and stores the cloud backup flag; when not enabled,
	the preference editors are committed first.
	*/
	public static void setCloudBackupEnabled(boolean enabled)
	{
		restoreAvailable = false;
		if (enabled && IGT_GameActivity.cloudSettings != null) {
			IGT_GameActivity.cloudSettings.setBoolean(cloudKey, true, true);
		} else if (IGT_GameActivity.settings != null && IGT_GameActivity.progress != null && IGT_GameActivity.cloudSettings != null) {
			IGT_GameActivity.settings.commitEditor();
			IGT_GameActivity.progress.commitEditor();
			IGT_GameActivity.cloudSettings.setBoolean(cloudKey, true, true);
		}
	}
	
	@Override
	public void backup(final Context context, SharedPreferences prefs, final String saveGamePrefFileName)
	{
		System.out.println("====Cloud Backup internet = " + AdManager.isNetworkConnected(context));
		// Offline calls do nothing and queue no retry.
		if (AdManager.isNetworkConnected(context))
		{
			Bitmap image = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon);
			
			// save to cloud
			ZenvaDexHelper.getInstance().save(prefs, image, saveGamePrefFileName, new ZenvaDexHelper.Callback() {
			     @Override
			     public void onSaved() {
			    	System.out.println("====Cloud IN UPDATE CLOUD backup = " + saveGamePrefFileName);
			    	System.out.println("====Cloud BackUp Success");
			     }
			});
		}
	}
}
