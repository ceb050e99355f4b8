/*
 * Robolectric tests drive MainActivity through its lyrics features: the lyric view of the playing
 * song, the extraction of the bundled web pages into external storage, the local HTTP server that
 * serves those pages and the songs, the WebView editor and scrolling-lyrics player that get the
 * lyrics through javascript: URLs, and ZipUtil.unzip. Before each test, songs() builds a two-song
 * library in which only Alpha carries lyrics, and it picks a free port for the server.
 * RecordingWebView, installed as the WebView shadow, adds every loaded URL to a static list so a
 * test can check the order of scripts handed to a page. Helpers find views by the text they show,
 * tap popup-menu items and make real HTTP requests.
 */
package com.syvavan.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Environment;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvavan.musicplayer.fragment.LyricsEditorFragment;
import com.syvavan.musicplayer.service.PlaybackService;
import com.syvavan.musicplayer.util.CommonUtils;
import com.syvavan.musicplayer.util.ZipUtil;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LyricsTest.RecordingWebView.class)
public class LyricsTest {
    /** ShadowWebView keeps only the last URL; the editor is handed two scripts in a row. */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        /**
         * Shared by every WebView in the test. songs() empties it before each test, and tests
         * empty it again just before the action whose loads they check.
         */
        static final List<String> loaded = new ArrayList<>();

        @Implementation
        @Override
        protected void loadUrl(String url) {
            // Recorded before delegating, so the parent shadow still tracks the URL and
            // getLastLoadedUrl keeps working.
            loaded.add(url);
            super.loadUrl(url);
        }
    }

    /**
     * Holds an apostrophe, a backslash, a line with two stamps and a line with none, so one tag
     * tests quoting, escaping and stamp removal. The lyric view shows "Don't stop\nBack\slash\nno
     * stamp\n". The editor gets the lines joined by "!XD!", with ' sent as \' and \ sent as \\.
     */
    private static final String LYRICS = "[00:01.00]Don't stop\n[00:02.50][00:04.00]Back\\slash\nno stamp";
    private File songFile;

    @Before
    public void songs() throws Exception {
        RecordingWebView.loaded.clear();
        File dir = TestLibrary.musicDir();
        // Only this file gets the lyrics tag below. Bravo has none, which is why the lyric view
        // later shows "This song has no lyric." for it.
        songFile = TestLibrary.makeSong(dir, "My Song.wav", "Alpha", "Yan", "South", 2001, 2);
        TestLibrary.makeSong(dir, "b.wav", "Bravo", "Zed", "North", 2003, 3);
        AudioFile audio = AudioFileIO.read(songFile);
        audio.getTag().setField(FieldKey.LYRICS, LYRICS);
        audio.commit();
        TestLibrary.fillLibrary(dir);
        // Binding port 0 lets the OS choose a free port. The socket closes at the end of the try,
        // so the app's server can bind the same port.
        try (ServerSocket free = new ServerSocket(0)) {
            CommonUtils.webServerPort = free.getLocalPort();
        }
    }

    @Test
    public void lyricButtonShowsLyricsWithoutStampsCopiesAndGoesBack() {
        MainActivity activity = TestLibrary.start();
        playRow(activity, "Alpha");
        View lyricView = activity.findViewById(R.id.rlLyric);
        activity.findViewById(R.id.ivLyric).performClick();
        assertEquals(View.VISIBLE, lyricView.getVisibility());
        // Every timestamp is removed, including both stamps on the second line, and every line
        // ends in a newline, the last one too.
        assertEquals("Don't stop\nBack\\slash\nno stamp\n", text(activity, R.id.tvLyricContent));

        activity.findViewById(R.id.tvCopy).performClick();
        // Copy puts the raw tag on the clipboard, stamps and all, not the text shown on screen.
        assertEquals(LYRICS, clipboard(activity).getPrimaryClip().getItemAt(0).getText().toString());

        activity.findViewById(R.id.ivBack1).performClick();
        assertEquals(View.GONE, lyricView.getVisibility());
        assertTrue(activity.findViewById(R.id.llMain).isShown());

        playRow(activity, "Bravo");
        activity.findViewById(R.id.ivLyric).performClick();
        assertEquals("This song has no lyric.", text(activity, R.id.tvLyricContent));
    }

    @Test
    public void startExtractsTheWebPagesIntoStorage() throws Exception {
        TestLibrary.start();
        for (String page : new String[] {"index.html", "lyrics.js", "player.html"}) {
            File extracted = new File(webDir(), page);
            // Extraction finishes after start returns, so the test first waits until the sizes
            // match and then compares the whole content.
            TestLibrary.waitUntil(page + " extracted", () -> extracted.length() == new File("src/main/web", page).length());
            assertEquals(page, read("src/main/web/" + page), read(extracted.getPath()));
        }
    }

    @Test
    public void aFailedExtractionKeepsTheOldPagesAndIsTriedAgainAtTheNextStart() throws Exception {
        File old = new File(webDir(), "index.html");
        old.getParentFile().mkdirs();
        // A stale page that a failed extraction must leave in place.
        Files.write(old.toPath(), "old".getBytes());
        CommonUtils.putPreference(RuntimeEnvironment.getApplication(), "strVersion", "99");
        // A file where the folder for the zip's copy goes: the copy fails.
        File input = new File(webDir().getParentFile(), "Input");
        assertTrue(input.createNewFile());
        // AsyncTask work goes to a single-thread executor owned by the test. Because that executor
        // runs tasks in order, the empty task submitted below can finish only after the extraction
        // task has ended.
        ExecutorService tasks = Executors.newSingleThreadExecutor();
        ShadowPausedAsyncTask.overrideExecutor(tasks);
        TestLibrary.start();
        tasks.submit(() -> { }).get();
        // The failed extraction left the old page untouched.
        assertEquals("old", read(old.getPath()));

        // With the blocking file gone, the next start extracts again without help, and
        // waitForPages then sees the new player.html.
        input.delete();
        TestLibrary.start();
        waitForPages();
        tasks.shutdown();
    }

    @Test
    public void editOpensTheEditorFromTheLocalServerAndHandsItTheLyricsAndSong() throws Exception {
        MainActivity activity = TestLibrary.start();
        waitForPages();
        openEditor(activity);
        // Opening the editor pauses playback.
        assertFalse("playback paused", PlaybackService.isPlaying());

        WebView editor = activity.findViewById(R.id.wvEditor);
        String base = "http://127.0.0.1:" + CommonUtils.webServerPort + "/";
        String page = base + "MiniMusicPlayer/Web/index.html";
        assertEquals(page, shadowOf(editor).getLastLoadedUrl());
        // The served page is byte for byte the source file.
        assertEquals(read("src/main/web/index.html"), new String(get(page, null, 200)));

        // Cleared so that only the loads set off by onPageFinished are recorded.
        RecordingWebView.loaded.clear();
        // The client's onPageFinished is called by hand, as a finished page load would call it.
        shadowOf(editor).getWebViewClient().onPageFinished(editor, page);
        // The song URL is its path under external storage, form-encoded: / becomes %2F and the
        // space becomes +.
        String song = base + "Music%2FMy+Song.wav";
        // Exactly two scripts, in this order: the lyrics first, with newlines turned into !XD! and
        // ' and \ escaped, then the player with the song URL.
        assertEquals(Arrays.asList("javascript:initLyricsEditor('[00:01.00]Don\\'t stop!XD![00:02.50][00:04.00]Back\\\\slash!XD!no stamp')",
                "javascript:createPlayer('" + song + "')"), RecordingWebView.loaded);
        // The page's audio seeks with ranges.
        byte[] part = get(song, "bytes=100-199", 206);
        // The arrays are compared as strings so that a failure shows both contents.
        assertEquals(Arrays.toString(Arrays.copyOfRange(Files.readAllBytes(songFile.toPath()), 100, 200)), Arrays.toString(part));
    }

    @Test
    public void windowsLineBreaksInTheLyricsReachTheEditorAsLineBreaks() throws Exception {
        AudioFile audio = AudioFileIO.read(songFile);
        audio.getTag().setField(FieldKey.LYRICS, "[00:01.00]One\r\n[00:02.00]Two");
        audio.commit();
        MainActivity activity = TestLibrary.start();
        openEditor(activity);
        WebView editor = activity.findViewById(R.id.wvEditor);
        RecordingWebView.loaded.clear();
        shadowOf(editor).getWebViewClient().onPageFinished(editor, shadowOf(editor).getLastLoadedUrl());
        // "\r\n" becomes a single !XD!, and no carriage return reaches the script.
        assertEquals("javascript:initLyricsEditor('[00:01.00]One!XD![00:02.00]Two')", RecordingWebView.loaded.get(0));
    }

    @Test
    public void editorBridgeSavesPastesMenuCallsPageAndBackStopsAudio() throws Exception {
        MainActivity activity = TestLibrary.start();
        openEditor(activity);
        WebView editor = activity.findViewById(R.id.wvEditor);
        // The editor page's script bridge, registered under the name HTMLOUT. Its methods are
        // called by reflection, as the page would call them.
        Object bridge = shadowOf(editor).getJavascriptInterface("HTMLOUT");
        LyricsEditorFragment page = (LyricsEditorFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frame_main);
        // The loading dialog stays open until the page reports the waveform ready.
        assertTrue(page.loadingDialog.isShowing());
        call(bridge, "waveReady");
        assertFalse("Please wait closed once the audio can play", page.loadingDialog.isShowing());

        clipboard(activity).setPrimaryClip(ClipData.newPlainText("x", "one\ntwo"));
        // Clipboard lines come back joined by the same !XD! separator that the editor receives.
        assertEquals("one!XD!two", call(bridge, "getLinesFromClipboard"));
        call(bridge, "saveLyrics", "[00:03.00]Saved line\n[00:05.00]Second");
        // saveLyrics writes the text to the song file's tag unchanged. It is read back from the
        // file to confirm this.
        assertEquals("[00:03.00]Saved line\n[00:05.00]Second", AudioFileIO.read(songFile).getTag().getFirst(FieldKey.LYRICS));

        // Each pair is a popup-menu item id name and the script that tapping it must load into the
        // editor.
        String[][] menu = {{"mnuClearLyrics", "clearLyrics();"}, {"mnuClearTimeFromHere", "clearTimeFromHere();"},
                {"mnuDecreaseTime", "showDialogEnterRange(false);"}, {"mnuIncreaseTime", "showDialogEnterRange(true);"},
                {"mnuInsertLyrics", "pasteLines();"}, {"mnuSaveLyrics", "saveLyrics();"}, {"mnuSwitchEditorMode", "switchTo();"}};
        for (String[] item : menu) {
            activity.findViewById(R.id.frame_main).findViewById(R.id.ivMore).performClick();
            // Turns the id name into the resource id that clickMenu matches against.
            int id = activity.getResources().getIdentifier(item[0], "id", activity.getPackageName());
            clickMenu(activity, id);
            assertEquals(item[0], "javascript:" + item[1], shadowOf(editor).getLastLoadedUrl());
        }

        // Back loads stopPlay() into the page, hides the editor frame and shows the tab pager
        // again.
        activity.onBackPressed();
        assertEquals("javascript:stopPlay();", shadowOf(editor).getLastLoadedUrl());
        assertEquals(View.GONE, activity.findViewById(R.id.frame_main).getVisibility());
        assertTrue(activity.getViewPager().isShown());
        activity.findViewById(R.id.ivLyric).performClick();
        // The lyric view now shows the saved lyrics, with the stamps removed.
        assertEquals("Saved line\nSecond\n", text(activity, R.id.tvLyricContent));
    }

    @Test
    public void playWithScrollingLyricsLoadsThePlayerPageWithTheSong() throws Exception {
        MainActivity activity = TestLibrary.start();
        waitForPages();
        RecyclerView list = songList(activity);
        View row = rowOf(list, "Alpha");
        row.findViewById(R.id.ivMore).performClick();
        clickMenu(activity, R.id.mnuPlayWithScrollingLyric);
        // Lets the player page open and start loading before its WebView is checked.
        TestLibrary.settle();

        WebView player = activity.findViewById(R.id.wvPlayer);
        String base = "http://127.0.0.1:" + CommonUtils.webServerPort + "/";
        String page = base + "MiniMusicPlayer/Web/player.html";
        assertEquals(page, shadowOf(player).getLastLoadedUrl());
        assertEquals(read("src/main/web/player.html"), new String(get(page, null, 200)));
        shadowOf(player).getWebViewClient().onPageFinished(player, page);
        assertEquals("javascript:createPlayer('" + base + "Music%2FMy+Song.wav')", shadowOf(player).getLastLoadedUrl());
        // Checked with contains rather than by position, because the last URL is createPlayer. The
        // player page receives the same lyrics script as the editor.
        assertTrue(RecordingWebView.loaded.contains("javascript:initLyricsEditor('[00:01.00]Don\\'t stop!XD![00:02.50][00:04.00]Back\\\\slash!XD!no stamp')"));

        activity.findViewById(R.id.frame_main).findViewById(R.id.ivBack).performClick();
        // The player page's own back button also loads stopPlay().
        assertEquals("javascript:stopPlay();", shadowOf(player).getLastLoadedUrl());
        assertTrue(activity.getViewPager().isShown());
    }

    @Test
    public void failedPageLoadShowsTheErrorPage() throws Exception {
        MainActivity activity = TestLibrary.start();
        openEditor(activity);
        WebView editor = activity.findViewById(R.id.wvEditor);
        WebViewClient client = shadowOf(editor).getWebViewClient();
        // Simulates a refused connection on the page that was being loaded.
        client.onReceivedError(editor, WebViewClient.ERROR_CONNECT, "refused", shadowOf(editor).getLastLoadedUrl());
        // The client falls back to the error page bundled in the app's assets.
        assertEquals("file:///android_asset/www/error.html", shadowOf(editor).getLastLoadedUrl());
        try (InputStream in = activity.getAssets().open("www/error.html")) {
            assertTrue(new String(in.readAllBytes()).contains("could not be loaded"));
        }
    }

    @Test
    public void unzipKeepsEntriesInsideTheTarget() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        File zip = new File(root, "t.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // A directory entry, a file inside it, and then an entry whose name climbs out of the
            // target with "../". The last entry has no data.
            out.putNextEntry(new ZipEntry("css/"));
            out.putNextEntry(new ZipEntry("css/a.css"));
            out.write("x".getBytes());
            out.putNextEntry(new ZipEntry("../evil.txt"));
        }
        File target = new File(root, "out");
        target.mkdir();
        // unzip returns -1 for the escaping entry. Entries that came before it are already
        // written, and nothing is written outside the target.
        assertEquals(-1, ZipUtil.unzip(zip.getPath(), target.getPath()));
        assertEquals("x", read(new File(target, "css/a.css").getPath()));
        assertFalse(new File(root, "evil.txt").exists());
    }

    @Test
    public void unzipMakesUnlistedFoldersAndRunsAgainOverItsOwnOutput() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        File zip = new File(root, "t.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // There is a directory entry for img but none for css, so unzip must make css itself
            // before writing css/a.css.
            out.putNextEntry(new ZipEntry("img/"));
            out.putNextEntry(new ZipEntry("css/a.css"));
            out.write("x".getBytes());
        }
        File target = new File(root, "out");
        target.mkdir();
        // The second run goes over the first run's output, so existing folders and files must not
        // make it fail.
        for (int run = 0; run < 2; run++) {
            assertEquals(0, ZipUtil.unzip(zip.getPath(), target.getPath()));
            assertEquals("x", read(new File(target, "css/a.css").getPath()));
        }
    }

    private static File webDir() {
        return new File(Environment.getExternalStorageDirectory(), "MiniMusicPlayer/Web");
    }

    private static void waitForPages() {
        // The size of player.html in storage matching its source is used as the sign that the
        // pages are ready.
        File last = new File(webDir(), "player.html");
        TestLibrary.waitUntil("pages extracted", () -> last.length() == new File("src/main/web/player.html").length());
    }

    private static String read(String path) throws Exception {
        // Decodes with the platform's default charset, the same way on both sides of every
        // comparison.
        return new String(Files.readAllBytes(Paths.get(path)));
    }

    /** A real HTTP request to the local server. */
    private static byte[] get(String url, String range, int status) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (range != null)
            connection.setRequestProperty("Range", range);
        assertEquals(url, status, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Picks the first declared method whose name and argument count match; argument types are not
     * checked. Throws AssertionError naming the method if none matches.
     */
    private static Object call(Object bridge, String name, Object... args) throws Exception {
        for (Method method : bridge.getClass().getDeclaredMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                method.setAccessible(true);
                return method.invoke(bridge, args);
            }
        }
        throw new AssertionError(name);
    }

    private static ClipboardManager clipboard(Context context) {
        return (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static RecyclerView songList(MainActivity activity) {
        // Menu item 1 of the bottom navigation is the Songs tab. The songs load after the tap, so
        // the code waits until Bravo is shown and returns the list that shows it.
        activity.getBottomNavigation().findViewById(activity.getBottomNavigation().getMenuItemId(1)).performClick();
        TestLibrary.waitUntil("songs listed", () -> TestLibrary.shownTexts(activity.getViewPager()).contains("Bravo"));
        return (RecyclerView) first(activity.getViewPager(), RecyclerView.class, "Bravo");
    }

    /** The first view of that type on screen under root that shows that text. */
    private static View first(View view, Class<?> type, String text) {
        if (type.isInstance(view) && (text == null || TestLibrary.shownTexts(view).contains(text)))
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = first(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null)
                    return found;
            }
        return null;
    }

    private static View rowOf(RecyclerView list, String title) {
        // Only rows the RecyclerView has laid out are its children, so a row that has not been
        // laid out cannot be found.
        for (int i = 0; i < list.getChildCount(); i++)
            if (TestLibrary.shownTexts(list.getChildAt(i)).contains(title))
                return list.getChildAt(i);
        throw new AssertionError(title);
    }

    /** Taps the song's row in the Songs tab: it plays and the player opens. */
    private static void playRow(MainActivity activity, String title) {
        View row = rowOf(songList(activity), title);
        // The album art's endless rotation would otherwise run the clock past the song's end.
        ShadowChoreographer.setPaused(true);
        row.performClick();
        // Waits until the playback service reports the tapped song as current, then lets the
        // pending UI work run.
        TestLibrary.waitUntil("playing " + title, () -> title.equals(PlaybackService.getCurrentSong().getTitle()));
        TestLibrary.settle();
    }

    /** Taps the item of the popup menu on screen (an androidx PopupMenu, shown in a PopupWindow). */
    private static void clickMenu(MainActivity activity, int id) {
        // The menu that was just opened is taken to be the latest popup window of the application.
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = (ListView) first(window.getContentView(), ListView.class, null);
        for (int i = 0; i < items.getAdapter().getCount(); i++)
            if (((MenuItem) items.getAdapter().getItem(i)).getItemId() == id) {
                // Clicks by position. The view is null and the id is 0, which is enough to match
                // the item.
                items.performItemClick(null, i, 0);
                return;
            }
        throw new AssertionError("no menu item " + id);
    }

    /** Plays Alpha, then Edit on its lyric view. */
    private static void openEditor(MainActivity activity) {
        playRow(activity, "Alpha");
        activity.findViewById(R.id.ivLyric).performClick();
        // Edit on the lyric view opens the editor page. settle lets it attach and load its
        // WebView.
        activity.findViewById(R.id.tvEdit).performClick();
        TestLibrary.settle();
    }
}
