/*
 * Runs the launcher through TestSupport.start against an emptied backend, then builds and shows
 * the activity it hands on. It draws that activity's window at 480 by 800 into
 * target/start-screen.png and prints every visible, non-empty text. Native graphics mode is what
 * makes the drawing produce real pixels.
 */
package com.evleRex.MyVodka;

import static com.evleRex.MyVodka.TestSupport.waitFor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app in its host (README: mvn test -Dtest=Start): the launcher activity, then the
 * screen it opens, drawn to target/start-screen.png; the texts on it are printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        TestSupport.backend();
        Intent next = TestSupport.start();
        Activity_Main main = Robolectric.buildActivity(Activity_Main.class, next).setup().visible().get();
        // A condition that is true at once still idles the main looper for 20 ms, which lets work
        // posted during start-up run before drawing.
        waitFor(() -> true);
        View screen = main.getWindow().getDecorView();
        // EXACTLY specs fix the decor view at the bitmap's 480 by 800, whatever size the test
        // window has.
        screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + main.getClass().getSimpleName() + " (target/start-screen.png)");
        printTexts(screen);
    }

    /**
     * Walks the views depth-first. A view that is not VISIBLE is skipped together with its whole
     * subtree, so hidden texts are never printed.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
