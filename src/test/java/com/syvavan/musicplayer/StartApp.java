package com.syvavan.musicplayer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/**
 * Starts the app the way the host runs it (README): mvn test -Dtest=StartApp -Dmusic=FOLDER.
 * The audio files of FOLDER go into the emulated storage and the media library; MainActivity is
 * launched from its launcher intent; the window is written to a PNG and its texts are printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        File[] files = new File(System.getProperty("music", ".")).listFiles();
        for (File file : files == null ? new File[0] : files)
            if (file.isFile())
                Files.copy(file.toPath(), new File(TestLibrary.musicDir(), file.getName()).toPath());
        System.out.println("Songs in the media library: " + TestLibrary.fillLibrary(TestLibrary.musicDir()));
        MainActivity activity = TestLibrary.start();
        activity.getBottomNavigation().findViewById(activity.getBottomNavigation().getMenuItemId(1)).performClick();
        TestLibrary.settle();

        View window = activity.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        File png = new File(System.getProperty("png", "target/start.png"));
        try (FileOutputStream out = new FileOutputStream(png)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Window written to " + png.getAbsolutePath());
        System.out.println("Texts on the screen:");
        for (String text : TestLibrary.shownTexts(window))
            System.out.println("  " + text);
    }
}
