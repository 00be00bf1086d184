/*
 * Launches the app, waits two seconds, prints the screen's text, renders the window's decor view
 * into a bitmap saved as a PNG, then opens the side menu and prints its frame's text.
 */
package com.tordalix.sincroguia;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.tordalix.sincroguia.activities.MainActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/** The README's start command: the app from its launcher, its screen printed and saved to target/screenshot.png. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        MainActivity main = startApp();
        idleFor(2000);
        System.out.println(screenText(main));
        View root = main.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, which is why it follows the idle wait;
        // a zero width or height would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The menu toggle gets its own idle wait before menu_frame is read.
        main.menu.toggle();
        idleFor(500);
        System.out.println("-- menu --\n" + textOf(main.findViewById(R.id.menu_frame)));
    }
}
