/*
 * Shows a WebView player that plays a track along with its lyrics, following the same load
 * sequence as the editor fragment. loadSong starts the local HTTP server if needed, shows the
 * loading dialog and loads player.html from the Web folder under the music directory. When the
 * page finishes loading, LyricsWebViewClient calls loadPlayer, which pushes the lyrics and the
 * audio URL into the page. The page's waveReady callback closes the dialog.
 */
package com.syvavan.musicplayer.fragment;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.syvavan.musicplayer.MainActivity;
import com.syvavan.musicplayer.R;
import com.syvavan.musicplayer.base.BaseFragment;
import com.syvavan.musicplayer.model.Track;
import com.syvavan.musicplayer.util.AlbumArtLoader;
import com.syvavan.musicplayer.util.CommonUtils;
import com.syvavan.musicplayer.util.MusicUtils;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.startapp.android.publish.adsCommon.StartAppAd;

import java.net.URLEncoder;

import webserver.LocalServer;
import webserver.http.HttpServer;

public class LyricsPlayerFragment extends BaseFragment {
    private MainActivity activity;
    private Track song;
    /**
     * Public so LyricsWebViewClient can load its error page here and cancel loadingDialog on a
     * failed load.
     */
    public WebView playerWebView;
    public ProgressDialog loadingDialog;
    private ImageView backButton;
    private String url = "";

    public LyricsPlayerFragment(MainActivity activity, Track song) {
        this.activity = activity;
        this.song = song;
    }

    @Override
    public void onPause() {
        playerWebView.onPause();
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();
        playerWebView.onResume();
    }


    @Override
    public void onViewCreated(View view) {
        RelativeLayout rlMain = view.findViewById(R.id.rlMain);
        playerWebView = view.findViewById(R.id.wvPlayer);
        backButton = view.findViewById(R.id.ivBack);

        playerWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        playerWebView.setBackgroundColor(Color.TRANSPARENT);
        playerWebView.getSettings().setJavaScriptEnabled(true);
        playerWebView.getSettings().setDomStorageEnabled(true);
        // Uses the same bridge name, HTMLOUT, as the editor, but this bridge has no saveLyrics or
        // clipboard methods.
        playerWebView.addJavascriptInterface(new LyricsPlayerJsBridge(), "HTMLOUT");
        // Lets the client call loadPlayer after each page finishes loading.
        playerWebView.setWebViewClient(new LyricsWebViewClient(this));

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playerWebView.loadUrl("javascript:stopPlay();");
                activity.collapseExtraPages();
                StartAppAd.onBackPressed(activity);
            }
        });
        // The first load starts only after the WebView and its client are set up.
        loadSong(song);
    }

    public void loadSong(Track song) {
        this.song = song;
        String artUrl = AlbumArtLoader.queryAlbumArtPath(getContext(), song.getAlbum());
        if (artUrl != null && !artUrl.equals(""))
            ;

        // Created once and reused across loads; waveReady or a load error closes it.
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(activity);
            loadingDialog.setMessage("Please wait...");
            loadingDialog.setCancelable(true);
            loadingDialog.show();
        } else
            loadingDialog.show();

        String strRoot = Environment.getExternalStorageDirectory().toString();
        HttpServer server = LocalServer.server;
        // start the local web server serving the player page and the song, if not running
        if (server == null || !server.isAlive())
            LocalServer.start(strRoot, CommonUtils.webServerPort);
        String strFolderSave = CommonUtils.getMusicDirectory();
        strFolderSave = strFolderSave.replace(strRoot, "");
        strFolderSave += "/Web";
        url = CommonUtils.getLoopbackAddress(true) + ":" + CommonUtils.webServerPort + "/" + strFolderSave + "/player.html";
        url = "http://" + url.replaceAll("//", "/");
        CommonUtils.logInfo("strUrl:", "" + url);
        // Clearing history, form data and cache makes player.html and its scripts load fresh from
        // the server.
        playerWebView.clearHistory();
        playerWebView.clearFormData();
        playerWebView.clearCache(true);
        playerWebView.loadUrl(url);

    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_play_with_lyric;
    }

    class LyricsPlayerJsBridge {

        @JavascriptInterface
        public void notify(final String message) {
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
        }

        @JavascriptInterface
        @SuppressWarnings("unused")
        public void processHTML(String html) {
            Log.i("processHTML", "html");

            if (html.contains("<script type=\"text/javascript\" src=\"/aes.js\"></script>"))
                ;
        }

        @JavascriptInterface
        public void waveReady() {
            // The page calls waveReady once its waveform is ready. loadingDialog is set by then
            // because loadSong runs before the page loads.
            loadingDialog.dismiss();
            Toast.makeText(activity, getResources().getString(R.string.Startingtoplaywithlyrics), Toast.LENGTH_SHORT).show();
            CommonUtils.logInfo("waveReady", "");
        }

    }

    /**
     * Runs from onPageFinished. It sends the lyrics through the page's initLyricsEditor function,
     * the same one the editor page uses, then creates the audio player for the encoded file URL.
     * An exception is printed and ends the remaining calls.
     */
    public void loadPlayer() {
        try {
            activity.slidingPanel.setPanelHeight(0);
            activity.slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
            String strLyrics = MusicUtils.getLyrics(song);
            CommonUtils.logInfo("strLyrics:", (strLyrics.length() > 90 ? strLyrics.substring(0, 90) : strLyrics) + strLyrics.length());
            String strRoot = Environment.getExternalStorageDirectory().toString();
            CommonUtils.logInfo("strRoot:", strRoot);
            CommonUtils.logInfo("strMusicPath:", song.getArtist());
            // The storage-root prefix is removed and the rest is encoded as one string, so
            // <root>/Music/a b.mp3 becomes Music%2Fa+b.mp3.
            String strMp3Url = "http://" + CommonUtils.getLoopbackAddress(true) + ":" + CommonUtils.webServerPort + "/" + URLEncoder.encode(song.getArtist().replace(strRoot + "/", ""), "UTF-8");
            CommonUtils.logInfo("strMp3Url:", "" + strMp3Url);
            // escape backslashes and quotes, and turn each line break (\n, \r\n or \r) into !XD!,
            // so the lyrics stay one JS string literal
            playerWebView.loadUrl("javascript:initLyricsEditor('" + strLyrics.replace("\\", "\\\\").replace("'", "\\'").replaceAll("\r?\n|\r", "!XD!") + "')");
            playerWebView.loadUrl("javascript:createPlayer('" + strMp3Url + "')");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
