/*
 * Application subclass that installs multidex support when its base context is attached, then
 * stores itself in a static field in onCreate. getInstance returns null until onCreate has run,
 * and getLibrary returns the MusicLibrary obtained for this application context.
 */
package com.syvavan.musicplayer;

import android.content.Context;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.syvavan.musicplayer.util.MusicLibrary;

public class App extends MultiDexApplication {
   private static App instance;

   public static synchronized App getInstance() {
      return instance;
   }

   public MusicLibrary getLibrary() {
      return MusicLibrary.getInstance(this);
   }

   @Override
   protected void attachBaseContext(Context context) {
      super.attachBaseContext(context);
      MultiDex.install(this);
   }

   @Override
   public void onCreate() {
      super.onCreate();
      instance = this;
   }

   @Override
   public void onTerminate() {
      super.onTerminate();
   }
}
