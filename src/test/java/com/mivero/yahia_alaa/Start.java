/*
 * Registers track lengths, then builds and fully sets up MainActivity with native graphics, so the
 * decor view really renders. Once it is drawn into a bitmap and saved as a PNG, the title, elapsed
 * and total labels and every laid-out row are printed from the same activity.
 */
package com.mivero.yahia_alaa;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app as a phone would, under Robolectric: {@code mvn test -Dtest=Start}. Opens
 * MainActivity, writes target/screen.png and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        Tracks.give(RuntimeEnvironment.getApplication());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View screen = activity.getWindow().getDecorView();
        // Sized to the decor view, which setup has already laid out.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the file cannot be opened unless
        // target exists.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Playing: " + activity.texttitre.getText()
                + "  " + activity.textdebut.getText() + " / " + activity.texttotal.getText());
        // Only rows the list has laid out as children are printed, numbered from 1.
        for (int i = 0; i < activity.listView.getChildCount(); i++) {
            View row = activity.listView.getChildAt(i);
            System.out.println("Row " + (i + 1) + ": " + ((TextView) row.findViewById(R.id.texttitre)).getText()
                    + " - " + ((TextView) row.findViewById(R.id.textmintitre)).getText()
                    + (row.findViewById(R.id.iconplay).getVisibility() == View.VISIBLE ? "  (playing)" : ""));
        }
        System.out.println("Screen written to target/screen.png");
    }
}
