package com.mivovo.dailyaffirmationsmp3audioplayer;

import android.app.Activity;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in its host: launches the album screen named by -Dscreen (the first one when none is named)
 * under Robolectric, plays the Android system's part for the services it starts, and prints the screen's
 * title and the tracks it lists. Run by the README's start command, not by the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
    @Test
    @SuppressWarnings("unchecked")
    public void launch() throws Exception {
        // An empty default means no -Dscreen was given.
        String screen = System.getProperty("screen", "");
        // With no screen named, this is the first entry of AlbumScreensTest.SCREENS. Otherwise the
        // name must be a simple class name in this package.
        Class<? extends Activity> activity = (Class<? extends Activity>) (screen.isEmpty()
                ? AlbumScreensTest.SCREENS.get(0) : Class.forName(getClass().getPackage().getName() + "." + screen));
        Activity launched = Robolectric.buildActivity(activity).setup().get();
        // This must follow setup(): the services the screen starts are only queued until the host
        // creates them and delivers their intents.
        Host.runServices();
        ListView tracks = launched.findViewById(android.R.id.list);
        System.out.println(launched.getTitle());
        for (int i = 0; i < tracks.getCount(); i++)
            System.out.println("  " + tracks.getItemAtPosition(i));
    }
}
