package com.syvavan.musicplayer;

import android.content.Context;

import b.n.a_2;
import b.n.b_2;

import com.syvavan.musicplayer.util.MusicLibrary;

/**
 * Application subclass that keeps a static reference to itself, set in onCreate, so other code can
 * reach it without a Context.
 */
public class App extends b_2 {
   private static App instance;

   /**
    * Returns null until onCreate has run.
    */
   public static synchronized App getInstance() {
      return instance;
   }

   public MusicLibrary getLibrary() {
      return MusicLibrary.getInstance(this);
   }

   @Override
   protected void attachBaseContext(Context context) {
      super.attachBaseContext(context);
      // Runs right after the base context is attached, before onCreate.
      a_2.c(this);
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
