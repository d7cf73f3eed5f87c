/*
 * Checks the start page. With no stored system data its three charts still draw their titles, and
 * the five menu items each open their page. Stored data with Windows line ends and trailing blanks
 * is read on start.
 */
package ch.torrelin.solargrafik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startOhneAnlagedatenZeigtDreiGrafikenUndMenueOeffnetSeiten() throws Exception {
        MainActivity main = Hilfe.start();
        GrafikView jahr = (GrafikView) main.findViewById(R.id.grafikViewJahr);
        // The layout gives the year chart a non-zero width and a height at least as large.
        assertTrue(jahr.getHeight() >= jahr.getWidth() && jahr.getWidth() > 0);
        assertTrue(Hilfe.gezeichnet(jahr).startsWith("Jahresverlauf"));
        assertTrue(Hilfe.gezeichnet((GrafikView) main.findViewById(R.id.grafikViewMonat)).startsWith("Monatsverlauf"));
        assertTrue(Hilfe.gezeichnet((GrafikView) main.findViewById(R.id.grafikViewTag)).startsWith("Tagesverlauf"));

        int[] menu = {R.id.menuSettings, R.id.menuNextDay, R.id.menuFilelist, R.id.menuAnlagedaten, R.id.menuDebug};
        Class<?>[] seiten = {SettingsActivity.class, NextDayActivity.class, FilelistActivity.class,
                AnlagedatenActivity.class, DebugActivity.class};
        // Five items, matching the five cases in onOptionsItemSelected; every item is opened from
        // the same start page.
        assertEquals(5, Hilfe.menu(main).size());
        for (int i = 0; i < menu.length; i++) {
            Activity seite = Hilfe.seite(main, menu[i]);
            assertEquals(seiten[i], seite.getClass());
        }
    }

    @Test
    public void startNimmtGespeicherteAnlagedaten() throws Exception {
        // Windows-Zeilenenden und Leerzeichen am Zeilenende
        Hilfe.schreiben("Anlagedaten.txt", Hilfe.lesen(new File(Hilfe.STUBS, "Anlagedaten.txt")).replace("\n", " \r\n"));
        Hilfe.start();
        String daten = GrafikView.debugAnlagedaten();
        assertTrue(daten, daten.startsWith("anzahlArray=2\n12.11.2026\ndachschraege=29.0 dachrichtung=-78.0 peak=3.3"));
        // Read from the stub file despite the changed line ends.
        assertEquals(47.312, GrafikView.lat, 0);
    }
}
