package com.mivovo.dailyaffirmationsmp3audioplayer;

import static org.robolectric.Shadows.shadowOf;

import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays the Android system's part for the tests and the launcher: creates each service the app started and
 * delivers its intent, lets an IntentService's worker finish, and delivers what was posted to the main looper.
 */
final class Host {
    private Host() {}

    /** Runs every started service until none is left; returns the actions it delivered, in order. */
    @SuppressWarnings("unchecked")
    static List<String> runServices() throws ClassNotFoundException {
        List<String> actions = new ArrayList<>();
        // Runs work already posted to the main looper first, so anything it starts is queued
        // before the loop looks.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        // Ends only when the queue is empty, so services started by other services run too.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            actions.add(intent.getAction());
            Class<? extends Service> service = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            // Each service is built with its intent and gets start id 1.
            ServiceController<? extends Service> controller = Robolectric.buildService(service, intent).create().startCommand(0, 1);
            if (controller.get() instanceof IntentService) {
                // An IntentService handles intents on its own looper. Idling it runs the handler
                // before destroy() quits that looper.
                shadowOf((Looper) ReflectionHelpers.getField(controller.get(), "mServiceLooper")).idle();
                controller.destroy();
            }
            // Delivers broadcasts and posts from this service, so whatever they start is picked up
            // on the next pass.
            shadowOf(Looper.getMainLooper()).idle();
        }
        return actions;
    }
}
