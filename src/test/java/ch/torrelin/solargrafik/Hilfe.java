/*
 * Shared test helpers. They cover a local HTTP server that serves stubs/anlage and records each
 * requested path, copying, reading and writing files in the app's files directory, opening pages
 * the way the start page menu does, and waiting for download threads. start() resets
 * FilelistActivity's static fields before it builds MainActivity, so tests in one JVM do not see
 * each other's list state. Tests take threads() before an action and pass that set to warten()
 * afterwards.
 */
package ch.torrelin.solargrafik;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.view.Menu;
import android.widget.TextView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Test-Hilfen: der Webordner stubs/anlage auf 127.0.0.1, Dateien, Seiten und Download-Threads. */
class Hilfe {
    /**
     * Relative to the working directory the tests run in.
     */
    static final File STUBS = new File("stubs/anlage");
    /** Angefragte Pfade des Webordners. */
    static final List<String> anfragen = Collections.synchronizedList(new ArrayList<String>());

    /**
     * Dient stubs/anlage unter "/" aus; Antworten erst, wenn freigabe auf 0 steht. Unter "/abbruch/"
     * bricht die Verbindung nach der halben Datei ab.
     */
    static HttpServer webordner(final CountDownLatch freigabe) throws IOException {
        // Cleared for each server, so each test sees only its own requests.
        anfragen.clear();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                String pfad = ex.getRequestURI().getPath();
                // Recorded before the wait, so a path is listed even while its answer is held
                // back.
                anfragen.add(pfad);
                try {
                    // Times out after ten seconds and then answers anyway.
                    freigabe.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
                boolean abbruch = pfad.startsWith("/abbruch/");
                // Strips the leading slash, or the nine characters of /abbruch/, to get the file
                // below STUBS; for example, /abbruch/Chart2026.csv becomes
                // stubs/anlage/Chart2026.csv.
                File f = new File(STUBS, pfad.substring(abbruch ? 9 : 1));
                if (abbruch && f.isFile()) {
                    byte[] daten = Files.readAllBytes(f.toPath());
                    // Length 0 selects chunked transfer, so the body is cut short without a
                    // declared length when the exception leaves the handler.
                    ex.sendResponseHeaders(200, 0);
                    ex.getResponseBody().write(daten, 0, daten.length / 2);
                    ex.getResponseBody().flush();
                    throw new IOException("Abbruch");
                } else if (f.isFile()) {
                    byte[] daten = Files.readAllBytes(f.toPath());
                    // Answers with the exact length; the -1 below means a 404 with no body.
                    ex.sendResponseHeaders(200, daten.length);
                    ex.getResponseBody().write(daten);
                } else {
                    ex.sendResponseHeaders(404, -1);
                }
                ex.close();
            }
        });
        server.start();
        return server;
    }

    static String url(HttpServer server) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    static File datei(String name) {
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
    }

    /** Kopiert Dateien aus stubs/anlage in den Speicher der App. */
    static void kopieren(String... namen) throws IOException {
        for (String name : namen)
            Files.copy(new File(STUBS, name).toPath(), datei(name).toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    static void schreiben(String name, String inhalt) throws IOException {
        Files.write(datei(name).toPath(), inhalt.getBytes("UTF-8"));
    }

    static String lesen(File f) throws IOException {
        return new String(Files.readAllBytes(f.toPath()), "UTF-8");
    }

    static void urlSpeichern(String url) {
        RuntimeEnvironment.getApplication().getSharedPreferences("Solargrafik", 0).edit().putString("url", url).commit();
    }

    /** Die Startseite, wie die App sie in einem neuen Prozess startet; sie gibt FilelistActivity den Context. */
    static MainActivity start() {
        // Static FilelistActivity state lives on between tests in the same JVM, so it is reset
        // before each start.
        FilelistActivity.needsUpdate = false;
        FilelistActivity.stringLastFilename = "";
        FilelistActivity.stringLastListedfile = "";
        FilelistActivity.lastListedfileIndex = 0;
        // setup() runs create, start and resume, so onCreate has already read Anlagedaten.txt when
        // this returns.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Das Menue der Startseite, von ihr selbst gefuellt. */
    static Menu menu(MainActivity main) {
        Menu menu = new RoboMenu(main);
        main.onCreateOptionsMenu(menu);
        return menu;
    }

    /** Oeffnet die Seite ueber den Menuepunkt der Startseite. */
    static <T extends Activity> T seite(MainActivity main, int menuId) throws ClassNotFoundException {
        // Under Robolectric, selecting the item only records the started Intent; oeffnen then
        // builds that page.
        main.onOptionsItemSelected(menu(main).findItem(menuId));
        return oeffnen(main);
    }

    /** Baut die Seite auf, die die Seite von zuletzt gestartet hat. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T oeffnen(Activity von) throws ClassNotFoundException {
        // getNextStartedActivity takes the recorded Intent out of the queue, so each started page
        // can be opened only once.
        Intent intent = shadowOf(von).getNextStartedActivity();
        Class<T> klasse = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(klasse, intent).setup().get();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static Set<Thread> threads() {
        return new HashSet<Thread>(Thread.getAllStackTraces().keySet());
    }

    /** Wartet auf die Download-Threads, die seit vorher liefen, dann auf den Main-Looper. */
    static void warten(Set<Thread> vorher) throws InterruptedException {
        // Joins only new threads with the default Thread- name prefix, so threads with other names
        // are left alone; each join waits at most ten seconds.
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (!vorher.contains(t) && t.getName().startsWith("Thread-"))
                t.join(10000);
        // Then runs everything queued on the main looper, so text the threads posted there is
        // visible.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Text, die eine GrafikView beim Zeichnen schreibt. */
    static String gezeichnet(GrafikView view) {
        final StringBuilder texte = new StringBuilder();
        // A Canvas whose drawText only records, so the result is the drawn texts in order, one per
        // line.
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texte.append(text).append('\n');
            }
        };
        view.draw(canvas);
        return texte.toString();
    }
}
