package com.belvetec.mcqguide;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start: Robolectric hosts the app. Starts Splash, lets its 1000 ms pass, starts the activity
 * that Splash asked for, prints it with its toolbar title and the home entries, and saves a
 * screenshot to target/screen.png. Not a test: mvn test leaves it out; run it with
 * mvn test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        // setup() plus 1000 ms lets Splash's one-second delay fire, as the splash test pins it.
        Activity splash = Robolectric.buildActivity(Splash.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        Intent next = shadowOf(splash).getNextStartedActivity();
        // Builds whichever class Splash named, with Splash's own intent, so a change of target
        // needs no edit here.
        Activity shown = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                .setup().get();
        // Runs work posted during setup before the views are read.
        shadowOf(Looper.getMainLooper()).idle();

        Toolbar toolbar = shown.findViewById(R.id.toolbar);
        System.out.println("Showing: " + shown.getClass().getSimpleName()
                + ", toolbar title: " + toolbar.getTitle());
        ListView home = (ListView) ((ViewGroup) shown.findViewById(R.id.home_fragment)).getChildAt(0);
        for (int i = 0; i < home.getCount(); i++) {
            System.out.println("  home entry: " + home.getItemAtPosition(i));
        }

        View root = shown.getWindow().getDecorView();
        // The decor view has a size only because setup laid it out; NATIVE graphics mode is what
        // makes draw produce real pixels.
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        // FileOutputStream does not create folders; target/ exists under the project root once
        // Maven has built there.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so the quality of 100 is ignored.
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screen.png");
    }
}
