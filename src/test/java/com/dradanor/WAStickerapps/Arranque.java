/*
 * Helpers that the Robolectric tests share to start MainActivity from a clean state.
 * instalacionNueva clears the static lists and the FileProvider cache left by earlier tests in the
 * same JVM. servidor or sinServidor then route the app's HTTP to a local test server or to a
 * closed port. arrancar builds the activity and runs the main looper through esperar until the
 * pack has loaded, and ConServidor wraps the clean start and the server into a JUnit rule that
 * stops the server after each test.
 */
package com.dradanor.WAStickerapps;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.dradanor.WAStickerapps.Config.GlobalClass;
import com.dradanor.WAStickerapps.Config.StickerBook;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.StickerServer;

/**
 * Test helper: starts the app as a user would, against the server stand-in or with no server.
 */
final class Arranque {
    private Arranque() {
    }

    /**
     * A fresh install with the server stand-in running for the test.
     */
    static final class ConServidor extends ExternalResource {
        /**
         * Exposed so tests can read what the server holds, such as a pack's download count.
         */
        StickerServer server;

        @Override
        protected void before() throws IOException {
            // State is cleared before the server starts, so a test never sees packs that an
            // earlier test loaded.
            instalacionNueva();
            server = servidor();
        }

        @Override
        protected void after() {
            server.stop();
        }
    }

    /**
     * The app's shared lists outlive an activity, as they outlive it in one process; a test
     * starts from a fresh install.
     */
    static void instalacionNueva() {
        GlobalClass.getStickers().clear();
        GlobalClass.getEmoticonosGif().clear();
        StickerBook.getAllStickerPacks().clear();
        GlobalClass.setEstadoselect(false);
        // FileProvider keeps each authority's roots for the process; each test has a new filesDir
        try {
            // The field is private to FileProvider, so it is reached through reflection; if it
            // cannot be found the test stops with an AssertionError instead of running with stale
            // roots.
            java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((java.util.Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Points the app at a local port where nothing listens.
     */
    static void sinServidor() throws IOException {
        // Port 0 asks the system for a free port, and the socket closes when the try block ends,
        // so nothing listens there when the app connects and every request through that proxy
        // fails.
        try (ServerSocket socket = new ServerSocket(0)) {
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", "" + socket.getLocalPort());
        }
    }

    static StickerServer servidor() throws IOException {
        StickerServer server = new StickerServer();
        server.useAsProxy();
        return server;
    }

    static ActivityController<MainActivity> arrancar(Intent intent) {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        // setup runs create, start and resume; the wait then runs the looper until the activity's
        // pack field is set.
        esperar(() -> controller.get().pack);
        return controller;
    }

    static MainActivity arrancar() {
        return arrancar(new Intent(Intent.ACTION_MAIN)).get();
    }

    /**
     * Runs the main looper, its clock going on as the real one, until the condition holds, at most
     * 20 s.
     */
    static void esperar(BooleanSupplier condicion) {
        // Each pass advances the looper clock by 10 ms and also sleeps 10 ms of real time, so both
        // delayed main-thread work and background threads make progress; the final idle runs
        // whatever is already due once the condition holds.
        long fin = System.currentTimeMillis() + 20000;
        while (!condicion.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < fin);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
