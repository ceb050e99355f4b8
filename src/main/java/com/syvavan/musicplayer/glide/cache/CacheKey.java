/*
 * Holds nothing; the constructor accepts a string and discards it.
 */
package com.syvavan.musicplayer.glide.cache;

public class CacheKey {

    public CacheKey(String str) {

    }


}
