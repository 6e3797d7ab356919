/*
 * Keeps a process-wide handle to the application object and one shared Random, both set in
 * onCreate, so the static getters can reach them from anywhere; before onCreate runs they return
 * null. It also registers itself for changes to the default preferences, though its change
 * callback ignores them.
 */
package com.elvodex.livewallpaper.castles_and_catapults;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Random;

public class CustomApplication extends Application 
implements SharedPreferences.OnSharedPreferenceChangeListener
{
  private final static String TAG = "CustomApplication";
  
  private static CustomApplication instance;
  private static Random generator;

  @Override
  public void onCreate() {
    super.onCreate();
    instance = this;
    generator = new Random();
    
    // Start listening for global preference changes
    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
    sp.registerOnSharedPreferenceChangeListener(this);
  }
  
  public static CustomApplication getApplication() {
    return instance;
  }
  
  public static Random getGenerator() {
    return generator;
  }
  
  public static Context getContext() {
    return instance;
   }
  
  /**
   * Undoes the registration made in onCreate; the only shown caller is onTerminate, which Android
   * does not call on production devices.
   */
  public void unloadApp() {
    // Stop listening for global preference changes
    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
    sp.unregisterOnSharedPreferenceChangeListener(this);
  }
  
  @Override
  public void onTerminate() {
    super.onTerminate();
    unloadApp();
  }
  
  public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
  }
}
