/*
 * Launcher entry point that shows a long toast telling the user to pick this wallpaper, then opens
 * the system live-wallpaper chooser and closes itself when the chooser returns. If the chooser
 * can't be started, the toast is cancelled and a dialog explains that live wallpapers may be
 * unsupported; its button closes the activity.
 */
package com.elvodex.livewallpaper.castles_and_catapults;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.Gravity;
import android.widget.Toast;

public class LaunchActivity extends Activity {
  private int REQUEST_CODE = 1;
  /**
   * Cleared when starting the chooser fails, so a later result can't finish the activity while the
   * error dialog is showing.
   */
  private boolean okToFinish = true;
  
  @Override
  public void onCreate(Bundle icicle) {
      super.onCreate(icicle);
      String appName = getResources().getString(R.string.service_name);
      Spanned appNameHtml = Html.fromHtml("<br/><br/><big><big>You are now in the <b>Live Wallpaper Menu</b>.<br/><br/><br/>Choose <i>\"" + appName + "\"</i> to start the live wallpaper.</big></big><br/><br/>");
      
      Context context = getApplicationContext();
      Toast toast = Toast.makeText(context, appNameHtml, Toast.LENGTH_LONG);
      toast.setGravity(Gravity.BOTTOM, 5, 5);
      toast.show();
      
      try {
        Intent i = new Intent();
        i.setAction("android.service.wallpaper.LIVE_WALLPAPER_CHOOSER");
        // Started for a result so onActivityResult fires when the user leaves the chooser; any
        // exception here, such as no activity handling this action, takes the error path.
        startActivityForResult(i, REQUEST_CODE);
      }
      catch (Exception e) {
        okToFinish = false;
        toast.cancel();
        printErrorAlert();
      }
  }
  
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == REQUEST_CODE && okToFinish) {
        finish();
    }
  }
  
  private void printErrorAlert() {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
     builder.setTitle("Problem Loading Live Wallpaper");
     builder.setMessage("Your device might not support live wallpapers. Check to see if your device supports live wallpapers by doing the following:\n\nHome > Menu > Wallpaper > Live Wallpapers\n");
     builder.setCancelable(true);
     builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
           public void onClick(DialogInterface dialog, int id) {
                LaunchActivity.this.finish();
           }
     });
     
     AlertDialog alert = builder.create();
     alert.show();
  }
}
