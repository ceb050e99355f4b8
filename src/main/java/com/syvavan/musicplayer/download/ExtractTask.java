/*
 * Runs in the background to unpack a zip bundled with the app into a Web folder under the music
 * directory. This work happens only when the saved "strVersion" preference differs from the
 * hard-coded version or the folder is missing. The zip is first copied from assets into the input
 * directory. Then the old folder is deleted and the zip is unpacked in its place. The result is
 * "1" when nothing was needed or extraction succeeded, and "0" when unzip reports non-zero or any
 * exception is thrown.
 */
package com.syvavan.musicplayer.download;

import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.util.Log;

import com.syvavan.musicplayer.MainActivity;
import com.syvavan.musicplayer.util.CommonUtils;
import com.syvavan.musicplayer.util.ZipUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class ExtractTask extends AsyncTask<String, String, String> {
    MainActivity activity;
    private String zipPath;

    public ExtractTask(MainActivity activity, MediaChangeListener changeListener) {
        this.activity = activity;
    }

    @Override
    protected String doInBackground(String... params) {

        try {

            CommonUtils.allowNetworkOnMainThread();
            CommonUtils.ensureAppDirectories();

            String savedVersion = CommonUtils.getPreference(activity, "strVersion", "");

            // Compared as text against the saved value, so any stored value other than "100"
            // triggers extraction.
            int newVersion = 100;
            CommonUtils.logInfo("strNewVersion", newVersion + "");

            String strPathWeb = CommonUtils.getMusicDirectory() + "/Web";

            File webDir = new File(strPathWeb);


            // Extract the bundled web content again when the version changed or the folder is missing
            if (!String.valueOf(newVersion).equals(savedVersion) || !webDir.exists()) {
                CommonUtils.logInfo("strVersion", newVersion + "");
                String strUrlHttp = CommonUtils.driveDownloadUrlPrefix + "1nTY9LaX-mMjWEsD7tY4xC2IvvtPEroM8";


                String strFileName = "TDKMusic.zip";


                // The copied zip stays at this path after extraction.
                zipPath = CommonUtils.getInputDirectory() + "/" + strFileName;


                copyAsset(strFileName,zipPath);

                // Deleting first means files left out of the new zip do not linger in the folder.
                File f = new File(strPathWeb);
                if (f.exists()) {
                    CommonUtils.deleteRecursively(f);
                }
                f.mkdir();
                CommonUtils.logInfo("extractZip", zipPath + "-" + strPathWeb);
                if (ZipUtil.unzip(zipPath,strPathWeb) != 0) {
                    return "0";
                }
                // Saved only once the content is in place, so a failed extraction is tried again.
                CommonUtils.putPreference(activity, "strVersion", String.valueOf(newVersion));

                CommonUtils.logInfo("finish extractZip", zipPath + "-" + strPathWeb);
            }

        } catch (Exception e) {
            // Copy, delete and unzip errors all end here, and the version stays unsaved.
            e.printStackTrace();
            return "0";
        }

        return "1";
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(String result) {

    }


    /**
     * Streams an asset to a file in 1024-byte chunks. Errors are logged and rethrown, so the caller
     * keeps the old Web folder.
     */
    private void copyAsset(String sourceName,String destinationName) throws Exception {
        AssetManager assetManager = activity.getAssets();

        InputStream in = null;
        OutputStream out = null;
        try {

            Log.i("tag", "copyFile() "+sourceName);
            in = assetManager.open(sourceName);
            out = new FileOutputStream(destinationName);

            // Each pass writes only the count that was read, so a final chunk shorter than 1024
            // bytes is copied exactly. read returns -1 at the end of the stream.
            byte[] buffer = new byte[1024];
            int read;
            while((read = in.read(buffer)) != -1){
                out.write(buffer, 0, read);
            }
            // Setting each stream to null after closing it keeps the finally block from closing it
            // a second time.
            in.close();
            in = null;

            // write the output file
            out.flush();
            out.close();
            out = null;



        }
        catch (Exception e) {
            Log.e("tag", "Exception in copyFile() of "+destinationName);
            Log.e("tag", "Exception in copyFile() "+e.toString());
            throw e;
        }
        finally {
            // Closes whatever is still open after a failure. Errors while closing are ignored, so
            // the original exception is the one rethrown.
            if (in != null) try { in.close(); } catch (Exception ignored) { }
            if (out != null) try { out.close(); } catch (Exception ignored) { }
        }

    }





}
