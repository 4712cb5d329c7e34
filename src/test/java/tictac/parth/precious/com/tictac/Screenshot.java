/*
 * Builds and fully sets up MainActivity, then sizes an ARGB_8888 bitmap to the laid-out decor view
 * and draws the whole window into it. The image is written as PNG at quality 100 to
 * target/screen.png, relative to the working directory. The NATIVE graphics mode lets the view
 * draw real pixels into the bitmap.
 */
package tictac.parth.precious.com.tictac;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start here, where Robolectric stands in for the phone: launches MainActivity and saves
 * its screen as target/screen.png. Not a test; run by name (see README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Screenshot {
    @Test
    public void launch() throws Exception {
        View screen = Robolectric.buildActivity(MainActivity.class).setup().get().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
