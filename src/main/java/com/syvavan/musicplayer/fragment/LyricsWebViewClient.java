package com.syvavan.musicplayer.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.syvavan.musicplayer.util.CommonUtils;

import java.net.URISyntaxException;

/**
 * Web client shared by the lyrics editor and the lyrics player pages.
 */
public class LyricsWebViewClient extends WebViewClient {

    /**
     * The constructor used decides which one of these two is set; the other stays null.
     */
    private LyricsEditorFragment lyricsFragment;
    private LyricsPlayerFragment playerFragment;
    int pageIndex = 0;

    public LyricsWebViewClient(LyricsEditorFragment lyricsEditorFragment) {
        lyricsFragment = lyricsEditorFragment;
        pageIndex = 0;
    }

    public LyricsWebViewClient(LyricsPlayerFragment lyricsPlayerFragment) {
        playerFragment = lyricsPlayerFragment;
        pageIndex = 0;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        CommonUtils.logInfo("onPageStarted", url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        CommonUtils.logInfo("onPageFinished", "url" + url);
        Log.d("onPageFinished", "url" + pageIndex);
        // Every finished page, including reloads, leads the owning fragment to push lyrics and
        // audio into the page.
        if (lyricsFragment != null)
            lyricsFragment.loadEditor();
        if (playerFragment != null)
            playerFragment.loadPlayer();
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);

        if (lyricsFragment != null) {
            // Shows the bundled error page and cancels the dialog, since the page that would call
            // waveReady did not load.
            lyricsFragment.lyricsWebView.loadUrl("file:///android_asset/www/error.html");
            lyricsFragment.loadingDialog.cancel();
        }

        if (playerFragment != null) {
            playerFragment.playerWebView.loadUrl("file:///android_asset/www/error.html");
            playerFragment.loadingDialog.cancel();
        }

        CommonUtils.logInfo("onReceivedError", "errorCode-" + errorCode + " - description: " + description);

    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // intent:// links are redirected to their browser_fallback_url, if they carry one;
        // returning false lets the WebView load any other page itself.

        if (!url.startsWith("intent://")) {
            return false;
        } else {
            try {
                Context context = view.getContext();
                Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                if (intent != null) {
                    view.stopLoading();
                    if (intent.getStringExtra("browser_fallback_url") != null)
                        view.loadUrl(intent.getStringExtra("browser_fallback_url"));
                    // The link counts as handled even without a fallback, so the WebView stays
                    // stopped.
                    return true;
                }
            } catch (URISyntaxException e) {
                //not an intent uri
                e.printStackTrace();
            }
            // A parse failure reaches this point and lets the WebView try the URL itself.
            return false;
        }
    }

}
