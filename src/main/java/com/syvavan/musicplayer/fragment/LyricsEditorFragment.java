/*
 * Shows a WebView lyrics editor for one track. loadSong starts the local HTTP server on external
 * storage if it is not running, builds a loopback URL to index.html in the Web folder under the
 * music directory, and loads that URL. LyricsWebViewClient calls loadEditor when the page finishes
 * loading. loadEditor hides the sliding panel and passes the track's lyrics and an encoded URL to
 * its audio file into page script functions. The page calls back through the bridge to show
 * toasts, save lyrics, read the clipboard and dismiss the loading dialog. The popup menu and the
 * back button control the page through javascript: URLs.
 */
package com.syvavan.musicplayer.fragment;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Environment;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;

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

public class LyricsEditorFragment extends BaseFragment {
    private MainActivity activity;
    private Track song;
    /**
     * Public so LyricsWebViewClient can load its error page into this view and cancel
     * loadingDialog when a load fails.
     */
    public WebView lyricsWebView;
    public ProgressDialog loadingDialog;
    private ImageView backButton, moreButton;
    /**
     * Holds the page address that the latest loadSong call built.
     */
    private String url = "";

    public LyricsEditorFragment(MainActivity activity, Track song) {
        this.activity = activity;
        this.song = song;
    }

    private void initViews(View view) {
        RelativeLayout rlMain = view.findViewById(R.id.rlMain);
        lyricsWebView = view.findViewById(R.id.wvEditor);
        backButton = view.findViewById(R.id.ivBack);
        moreButton = view.findViewById(R.id.ivMore);

        lyricsWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        lyricsWebView.setBackgroundColor(Color.TRANSPARENT);
        lyricsWebView.getSettings().setJavaScriptEnabled(true);
        lyricsWebView.getSettings().setDomStorageEnabled(true);
        // Page scripts reach LyricsEditorJsBridge under the global name HTMLOUT, the same name the
        // player fragment uses for its own bridge.
        lyricsWebView.addJavascriptInterface(new LyricsEditorJsBridge(), "HTMLOUT");
        // The client calls loadEditor after each page finishes loading, so lyrics and audio are
        // handed over only once the page's script functions exist.
        lyricsWebView.setWebViewClient(new LyricsWebViewClient(this));

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks the page to stop playing before the extra pages collapse.
                lyricsWebView.loadUrl("javascript:stopPlay();");
                activity.collapseExtraPages();
                StartAppAd.onBackPressed(activity);
            }
        });

        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenu(v);
            }
        });
        // Runs last, after the WebView and its client are configured, so the first page load
        // already reports to both.
        loadSong(song);
    }

    /**
     * Every item except clearing the clipboard runs a page function through a javascript: URL. The
     * listener returns true for every item, including ids it does not handle.
     */
    private void showMenu(View v) {
        PopupMenu popup = new PopupMenu(activity, v);
        popup.getMenuInflater().inflate(R.menu.lyrics_editor_menu, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.mnuClearClipboard:
                        CommonUtils.clearClipboard(activity);
                        break;
                    case R.id.mnuClearLyrics:
                        lyricsWebView.loadUrl("javascript:clearLyrics();");
                        break;
                    case R.id.mnuClearTimeFromHere:
                        lyricsWebView.loadUrl("javascript:clearTimeFromHere();");
                        break;
                    case R.id.mnuDecreaseTime:
                        lyricsWebView.loadUrl("javascript:showDialogEnterRange(false);");
                        break;
                    case R.id.mnuIncreaseTime:
                        lyricsWebView.loadUrl("javascript:showDialogEnterRange(true);");
                        break;
                    case R.id.mnuInsertLyrics:
                        lyricsWebView.loadUrl("javascript:pasteLines();");
                        break;
                    case R.id.mnuSaveLyrics:
                        lyricsWebView.loadUrl("javascript:saveLyrics();");
                        break;
                    case R.id.mnuSwitchEditorMode:
                        lyricsWebView.loadUrl("javascript:switchTo();");
                        break;
                }
                return true;
            }
        });
        popup.show();
    }

    /**
     * Page scripts call these methods by name, so renaming one breaks the page's calls.
     */
    class LyricsEditorJsBridge {

        @JavascriptInterface
        public void notify(final String message) {
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
        }

        @JavascriptInterface
        @SuppressWarnings("unused")
        public void processHTML(String html) {
            // Logs only the fixed word html, not the markup it receives.
            Log.i("processHTML", "html");

            if (html.contains("<script type=\"text/javascript\" src=\"/aes.js\"></script>"))
                ;
        }

        @JavascriptInterface
        public void saveLyrics(String lyrics) {
            CommonUtils.logInfo("saveLyrics:", lyrics);
            // The value from getArtist is passed as the target path. A success toast appears only
            // when the write returns true, and a failed write shows nothing.
            if (CommonUtils.writeLyricsToFile(song.getArtist(), lyrics))
                Toast.makeText(activity, getResources().getString(R.string.savelyricssuccessfully), Toast.LENGTH_SHORT).show();
        }

        @JavascriptInterface
        public void waveReady() {
            // The page calls this once its waveform is ready. loadingDialog is set by then because
            // loadSong creates it before loading the page.
            loadingDialog.dismiss();
            Toast.makeText(activity, getResources().getString(R.string.clicktoplaytostarteditlyrics), Toast.LENGTH_SHORT).show();
            CommonUtils.logInfo("waveReady", "");
        }

        @JavascriptInterface
        public String getLinesFromClipboard()
        {
            String strClipboard = CommonUtils.getClipboardText(activity);
            CommonUtils.logInfo("getLinesFromClipboard", "" + strClipboard);
            // Line breaks become the !XD! marker that loadEditor also uses, so clipboard lines a
            // and b return a!XD!b. Only \n is replaced, so a Windows line break leaves a \r before
            // the marker.
            strClipboard = strClipboard.replaceAll("\n", "!XD!");
            return strClipboard;
        }

    }

    @Override
    public void onPause() {
        // The WebView pauses before the fragment's own pause and resumes after super.onResume.
        lyricsWebView.onPause();
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();
        lyricsWebView.onResume();
    }

    @Override
    public void onViewCreated(View view) {
        initViews(view);
    }

    public void loadSong(Track song) {
        this.song = song;
        String artUrl = AlbumArtLoader.queryAlbumArtPath(getContext(), song.getAlbum());
        if (artUrl != null && !artUrl.equals(""))
            ;

        // One dialog is made on the first load and shown again on later loads. It is cancelable,
        // and otherwise only waveReady or a load error closes it.
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(activity);
            loadingDialog.setMessage("Please wait...");
            loadingDialog.setCancelable(true);
            loadingDialog.show();
        } else
            loadingDialog.show();

        // The server's root is external storage, so every URL path built below is relative to it.
        String strRoot = Environment.getExternalStorageDirectory().toString();
        HttpServer server = LocalServer.server;
        // start the local web server serving the editor page and the song, if not running
        if (server == null || !server.isAlive()) {
            LocalServer.start(strRoot, CommonUtils.webServerPort);
            CommonUtils.logInfo("strRoot", strRoot);
        }

        String strFolderSave = CommonUtils.getMusicDirectory();
        // Strips the storage root so the folder becomes server-relative; a music directory of
        // <root>/Music gives /Music/Web.
        strFolderSave = strFolderSave.replace(strRoot, "");
        strFolderSave += "/Web";
        url = CommonUtils.getLoopbackAddress(true) + ":" + CommonUtils.webServerPort + "/" + strFolderSave + "/index.html";
        // The join gives host:port//Music/Web/index.html. Collapsing each // before the scheme is
        // added gives host:port/Music/Web/index.html and leaves the scheme's slashes untouched.
        url = "http://" + url.replaceAll("//", "/");
        CommonUtils.logInfo("strUrl:", "" + url);
        // Clearing history, form data and cache makes each load fetch index.html and its scripts
        // from the server again.
        lyricsWebView.clearHistory();
        lyricsWebView.clearFormData();
        lyricsWebView.clearCache(true);
        lyricsWebView.loadUrl(url);

    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_lyric_editor;
    }

    /**
     * Called from LyricsWebViewClient.onPageFinished. It hides the panel, then calls
     * initLyricsEditor before createPlayer. Any exception, such as one from URL encoding, is
     * printed, and the remaining calls are skipped.
     */
    public void loadEditor() {
        try {
            activity.slidingPanel.setPanelHeight(0);
            activity.slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
            String strLyrics = MusicUtils.getLyrics(song);
            // Logs up to the first 90 characters with the full length appended directly;
            // 120-character lyrics log their first 90 characters followed by 120.
            CommonUtils.logInfo("strLyrics:", (strLyrics.length() > 90 ? strLyrics.substring(0, 90) : strLyrics) + strLyrics.length());
            String strRoot = Environment.getExternalStorageDirectory().toString();
            CommonUtils.logInfo("strRoot:", strRoot);
            CommonUtils.logInfo("strMusicPath:", song.getArtist());
            // The getArtist path loses its storage-root prefix and is URL-encoded as one string,
            // so slashes become %2F and spaces become +; <root>/Music/a b.mp3 gives
            // Music%2Fa+b.mp3.
            String strMp3Url = "http://" + CommonUtils.getLoopbackAddress(true) + ":" + CommonUtils.webServerPort + "/" + URLEncoder.encode(song.getArtist().replace(strRoot + "/", ""), "UTF-8");
            CommonUtils.logInfo("strMp3Url:", "" + strMp3Url);
            // escape backslashes and quotes, and turn each line break (\n, \r\n or \r) into !XD!,
            // so the lyrics stay one JS string literal
            lyricsWebView.loadUrl("javascript:initLyricsEditor('" + strLyrics.replace("\\", "\\\\").replace("'", "\\'").replaceAll("\r?\n|\r", "!XD!") + "')");
            // The encoded file part needs no quote escaping, because URLEncoder leaves only
            // letters, digits and . - * _ unescaped.
            lyricsWebView.loadUrl("javascript:createPlayer('" + strMp3Url + "')");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
