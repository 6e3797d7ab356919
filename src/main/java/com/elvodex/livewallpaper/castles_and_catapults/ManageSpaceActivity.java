/*
 * Manage-space screen that opens straight into a confirmation dialog. OK deletes the app's
 * databases, private files and shared preferences and then closes it; Cancel or the back key close
 * it with nothing deleted.
 */
package com.elvodex.livewallpaper.castles_and_catapults;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.File;

public class ManageSpaceActivity extends Activity {
  private static final int DLG_CLEAR_DATA = 0;
  private static final String LOGTAG = "ManageSpaceActivity"; 
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // showDialog builds the dialog through onCreateDialog the first time this id is used, then
    // shows it.
    showDialogInner(DLG_CLEAR_DATA);
  }

  private void showDialogInner(int id) {
    showDialog(id);
  }

  @Override
  protected Dialog onCreateDialog(int id) {
      Dialog dialog = null;
      switch (id) {
          case DLG_CLEAR_DATA:
              dialog = new AlertDialog.Builder(this)
                  .setTitle("Delete")
                  .setIcon(android.R.drawable.ic_dialog_alert)
                  .setMessage("All of this application's data will be " +
                      "deleted permanently." +
                      "This includes all files, settings, databases and " +
                      "so on.")
                  .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                      public void onClick(DialogInterface dialog, int which) {
                          initiateClearUserData();
                      }
                  })
                  .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                      public void onClick(DialogInterface dialog, int which) {
                          finish();
                      }
                  })
                  .setOnCancelListener(new DialogInterface.OnCancelListener() {
                      public void onCancel(DialogInterface dialog) {
                          finish();
                      }
                  })
                  .create();
          break;
      }
      return dialog;
  }
  
  private void initiateClearUserData() {
    // Steps run in this order and the first exception skips the rest, so a failure in deleteFiles
    // leaves the preferences in place; finish runs from the finally block in every case, the early
    // return included.
    try {
      deleteDatabases();
      deleteFiles();
      deletePreferences();
    } catch (Exception e) {
      return;
    } finally {
        finish();
    }
  }

  private void deletePreferences() {
    File mainApplicationPath = getFilesDir();
    File mainApplicationPathParent = mainApplicationPath.getParentFile();
    
    // shared_prefs is looked up beside the files directory; listFiles gives null when it is
    // missing, which the check below treats like an empty folder.
    File sharedPrefDirectory = new File(mainApplicationPathParent.getPath()+"/shared_prefs");
    File[] preferenceFiles = sharedPrefDirectory.listFiles();
    if ((preferenceFiles != null) && (preferenceFiles.length > 0)) {
      for (File preferenceFile : preferenceFiles) {
        
        // Clear and commit the preferences before deleting their file
        SharedPreferences.Editor tempEditor = getSharedPreferences(preferenceFile.getName().replace(".xml", ""), 0).edit();
        tempEditor.clear();
        tempEditor.commit();
        
        preferenceFile.delete();
      }
    }
  }

  private void deleteFiles() {
    String[] privateFileNames = this.fileList();
    if (privateFileNames.length > 0) {
      for (String privateFileName : privateFileNames) {
        this.deleteFile(privateFileName);
      }
    }
  }

  private void deleteDatabases() {
    String[] privateDbNames = this.databaseList();
    if (privateDbNames.length > 0) {
      for (String privateDbName : privateDbNames) {
        this.deleteDatabase(privateDbName);
      }
    }
  }
}
