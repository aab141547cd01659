package com.ralrozo.an.friends;

import android.app.backup.BackupAgentHelper;
import android.app.backup.BackupDataInput;
import android.app.backup.BackupDataOutput;
import android.app.backup.SharedPreferencesBackupHelper;
import android.os.ParcelFileDescriptor;

import java.io.IOException;

public class IGT_BackupAgent extends BackupAgentHelper {
	
	@Override
	public void onBackup(ParcelFileDescriptor oldState, BackupDataOutput data,
			ParcelFileDescriptor newState) throws IOException {
		
	System.out.println("====Backup Running");
		
		
		// The superclass call is what runs the registered helpers, so skipping it would write no
		// backup data.
		super.onBackup(oldState, data, newState);
	}

	
	@Override
	public void onCreate() {
		// The helper key "prefs" tags this data in the backup set, so restore only matches a
		// backup written under the same key; it backs up the game's two preference files.
		SharedPreferencesBackupHelper helper = new SharedPreferencesBackupHelper(this,"gameData","levelData");
		addHelper("prefs", helper);
	}

	
	@Override
	public void onRestore(BackupDataInput data, int appVersionCode,
			ParcelFileDescriptor newState) throws IOException {
		
	System.out.println("====Backup Restoring");
		// The superclass call hands the restored data to the helpers registered in onCreate.
		super.onRestore(data, appVersionCode, newState);
	}

}
