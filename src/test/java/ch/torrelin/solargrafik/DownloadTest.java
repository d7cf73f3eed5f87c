/*
 * Runs the system-data and chart downloads against a local HTTP server that serves stubs/anlage
 * and holds each answer until the latch freigabe is released. Each test clicks buttons on pages
 * opened from the start page, then waits with Hilfe.warten for the new download threads and the
 * main looper. It then checks text views, saved files, the stored URL and the paths the server was
 * asked for. Under the prefix /leer/ every file is missing; under /abbruch/ each file breaks off
 * after half its bytes.
 */
package ch.torrelin.solargrafik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

/** Anlagedaten einlesen, URL speichern, Abbrechen und die Downloads aus dem Webordner. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    /**
     * With count 1 the server handler waits. A test that never counts down still gets answers, but
     * each request first waits ten seconds.
     */
    CountDownLatch freigabe = new CountDownLatch(1);
    HttpServer server;
    String url;

    /**
     * Each test gets a fresh server on a free port; Hilfe.webordner also clears the recorded
     * paths.
     */
    @Before
    public void webordner() throws Exception {
        server = Hilfe.webordner(freigabe);
        url = Hilfe.url(server);
    }

    @After
    public void stop() {
        server.stop(0);
    }

    /**
     * The latch is released first, so the read is answered at once. The thread set is taken just
     * before the click, so Hilfe.warten joins only the thread this click starts.
     */
    AnlagedatenActivity einlesen(String adresse) throws Exception {
        freigabe.countDown();
        AnlagedatenActivity a = Hilfe.seite(Hilfe.start(), R.id.menuAnlagedaten);
        ((EditText) a.findViewById(R.id.editTextInternetaddr)).setText(adresse);
        Set<Thread> vorher = Hilfe.threads();
        a.findViewById(R.id.buttonEinlesen).performClick();
        Hilfe.warten(vorher);
        return a;
    }

    @Test
    public void einlesenZeigtAnlagedaten() throws Exception {
        AnlagedatenActivity a = einlesen(url);
        assertEquals(Hilfe.lesen(new File(Hilfe.STUBS, "Anlagedaten.txt")), Hilfe.text(a, R.id.textViewAnlagedaten));
    }

    @Test
    public void einlesenUndSpeichernMitFehlern() throws Exception {
        // An ftp address is rejected with the wrongurl text. An https address saved without a
        // trailing slash is stored with one.
        AnlagedatenActivity a = einlesen("ftp://127.0.0.1/");
        assertEquals(a.getString(R.string.wrongurl), Hilfe.text(a, R.id.textViewAnlagedaten));
        ((EditText) a.findViewById(R.id.editTextInternetaddr)).setText("https://127.0.0.1/anlage");
        a.findViewById(R.id.buttonSaveUrl).performClick();
        assertEquals("https://127.0.0.1/anlage/", FilelistActivity.getUrlpath());

        // A download that breaks off halfway shows the error and leaves no Anlagedaten.txt.
        a = einlesen(url + "abbruch/");
        assertEquals("cant download", Hilfe.text(a, R.id.textViewAnlagedaten));
        assertFalse(Hilfe.datei("Anlagedaten.txt").exists());

        a = einlesen(url + "leer/");
        assertEquals("cant download", Hilfe.text(a, R.id.textViewAnlagedaten));
        // With nothing read, saving reports the file error and keeps the page open.
        a.findViewById(R.id.buttonSaveUrl).performClick();
        assertEquals("Fehler: einlesenVonDatei() geht nicht.", Hilfe.text(a, R.id.textViewAnlagedaten));
        assertFalse(a.isFinishing());
        // A partial file written straight into storage does not change the outcome of saving.
        Hilfe.schreiben("Anlagedaten.txt", "lat=47,3\nlon=8.5\naltitude=580\nanzahlanlagen=1\n");
        a.findViewById(R.id.buttonSaveUrl).performClick();
        assertEquals("Fehler: einlesenVonDatei() geht nicht.", Hilfe.text(a, R.id.textViewAnlagedaten));
    }

    @Test
    public void speichernNachEinlesenSetztAnlagedatenUndHoltChartDateien() throws Exception {
        AnlagedatenActivity a = einlesen(url);
        // After a successful read, saving stores the URL in the Solargrafik preferences, loads the
        // system data into GrafikView and closes the page.
        a.findViewById(R.id.buttonSaveUrl).performClick();
        assertEquals(url, RuntimeEnvironment.getApplication().getSharedPreferences("Solargrafik", 0).getString("url", null));
        assertTrue(GrafikView.debugAnlagedaten().startsWith("anzahlArray=2\n12.11.2026\n"));
        assertTrue(a.isFinishing());

        // The chart downloads start while the file list page is built, so the thread set is taken
        // before opening it.
        Set<Thread> vorher = Hilfe.threads();
        FilelistActivity fl = Hilfe.oeffnen(a); // holt alle Chart-Dateien neu
        Hilfe.warten(vorher);
        assertTrue(Hilfe.text(fl, R.id.textViewFileResult).contains("download erfolgreich"));
        for (String name : new String[]{"Chart2026.csv", "Chart2026-11.csv", "Chart2026-12-tage.csv"})
            assertEquals(Hilfe.lesen(new File(Hilfe.STUBS, name)), Hilfe.lesen(Hilfe.datei(name)));
    }

    @Test
    public void abbrechenNachEinlesenHoltAnlagedatenDerAltenUrl() throws Exception {
        // The saved URL points to the full folder, while the read uses /leer/. After Cancel the
        // file must therefore come from the old URL.
        Hilfe.urlSpeichern(url);
        AnlagedatenActivity a = einlesen(url + "leer/");
        assertFalse(Hilfe.datei("Anlagedaten.txt").exists());
        Set<Thread> vorher = Hilfe.threads();
        a.findViewById(R.id.buttonCancel).performClick();
        Hilfe.warten(vorher);
        assertTrue(a.isFinishing());
        assertEquals(Hilfe.lesen(new File(Hilfe.STUBS, "Anlagedaten.txt")), Hilfe.lesen(Hilfe.datei("Anlagedaten.txt")));
    }

    @Test
    public void downloadHoltNurFehlendeDateienUndUpdateAlleNeu() throws Exception {
        Hilfe.urlSpeichern(url);
        MainActivity main = Hilfe.start();
        // Copied after start. The year file and the November month file exist, so Download must
        // skip them, while Update requests them again.
        Hilfe.kopieren("Anlagedaten.txt", "Chart2026.csv", "Chart2026-11.csv");
        FilelistActivity fl = Hilfe.seite(main, R.id.menuFilelist);
        Set<Thread> vorher = Hilfe.threads();
        fl.findViewById(R.id.buttonDownload).performClick();
        // The server is still held here, so the status text can be checked while the download
        // thread waits.
        assertTrue(Hilfe.text(fl, R.id.textViewFileResult).startsWith("versuche "));
        freigabe.countDown();
        Hilfe.warten(vorher);
        assertTrue(Hilfe.anfragen.contains("/Chart2026-11-tage.csv"));
        assertTrue(Hilfe.anfragen.contains("/Chart2026-12.csv"));
        assertFalse(Hilfe.anfragen.contains("/Chart2026.csv"));
        assertFalse(Hilfe.anfragen.contains("/Chart2026-11.csv"));
        assertTrue(Hilfe.text(fl, R.id.textViewFileResult).contains("download erfolgreich"));
        assertTrue(Hilfe.datei("Chart2026-11-tage.csv").exists());

        Hilfe.anfragen.clear();
        vorher = Hilfe.threads();
        fl.findViewById(R.id.buttonUpdate).performClick();
        Hilfe.warten(vorher);
        assertTrue(Hilfe.anfragen.contains("/Chart2026.csv"));
        assertTrue(Hilfe.anfragen.contains("/Chart2026-11.csv"));
    }

    @Test
    public void downloadZeigtFehlerJeDateiUndKurzeUrl() throws Exception {
        // Released at once, because the 404 answers need no holding.
        freigabe.countDown();
        String leer = url + "leer/";
        Hilfe.urlSpeichern(leer);
        MainActivity main = Hilfe.start();
        // Windows-Zeilenenden und Leerzeichen am Zeilenende
        Hilfe.schreiben("Anlagedaten.txt", Hilfe.lesen(new File(Hilfe.STUBS, "Anlagedaten.txt")).replace("\n", " \r\n"));
        FilelistActivity fl = Hilfe.seite(main, R.id.menuFilelist);
        Set<Thread> vorher = Hilfe.threads();
        fl.findViewById(R.id.buttonDownload).performClick();
        Hilfe.warten(vorher);
        assertTrue(Hilfe.text(fl, R.id.textViewFileResult).contains("IOException in downloadFile Chart2026-11-tage.csv"));
        // The file name view shows the URL from its twentieth character on.
        assertEquals(leer.substring(20), Hilfe.text(fl, R.id.textViewFilename));

        FilelistActivity.setUrlpath(url + "abbruch/");
        vorher = Hilfe.threads();
        fl.findViewById(R.id.buttonDownload).performClick();
        Hilfe.warten(vorher);
        assertTrue(Hilfe.text(fl, R.id.textViewFileResult).contains("IOException in downloadFile Chart2026-11-tage.csv"));
        // A file that was only half sent is not kept.
        assertFalse(Hilfe.datei("Chart2026-11-tage.csv").exists());

        String kurz = "http://127.1:" + server.getAddress().getPort() + "/"; // unter 20 Zeichen
        FilelistActivity.setUrlpath(kurz);
        vorher = Hilfe.threads();
        fl.findViewById(R.id.buttonDownload).performClick();
        Hilfe.warten(vorher);
        // A URL shorter than twenty characters is shown whole.
        assertEquals(kurz, Hilfe.text(fl, R.id.textViewFilename));
        assertTrue(Hilfe.datei("Chart2026-11-tage.csv").exists());
    }

    @Test
    public void downloadfilesHoltDateienOhneSeite() throws Exception {
        freigabe.countDown();
        Hilfe.start();
        FilelistActivity.setUrlpath(url);
        Set<Thread> vorher = Hilfe.threads();
        // Works without any page open. For 2026, month 11 and false, it fetches at least the three
        // files checked below.
        FilelistActivity.downloadfiles(2026, 11, false);
        Hilfe.warten(vorher);
        for (String name : new String[]{"Chart2026.csv", "Chart2026-11-tage.csv", "Chart2026-12.csv"})
            assertEquals(Hilfe.lesen(new File(Hilfe.STUBS, name)), Hilfe.lesen(Hilfe.datei(name)));

        FilelistActivity.setUrlpath(url + "abbruch/");
        vorher = Hilfe.threads();
        FilelistActivity.downloadfiles(2026, 11, true);
        Hilfe.warten(vorher);
        assertFalse(Hilfe.datei("Chart2026-11-tage.csv").exists());
    }
}
