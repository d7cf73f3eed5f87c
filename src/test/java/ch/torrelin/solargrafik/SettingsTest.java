/*
 * Fills the settings page with a year, a month range of 11 to 12, a month, a day range and a day,
 * presses OK, and checks the year, month and day tables GrafikView filled from the stub chart
 * files. The start page is kept as an ActivityController, so it can be paused before the settings
 * page and resumed after it to prove it redraws. Invalid entries must leave an error text and keep
 * the page open, and Cancel closes it.
 */
package ch.torrelin.solargrafik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

/** Einstellungen: Jahres-, Monats- und Tagesverlauf aus den Chart-Dateien; die Startseite zeichnet neu. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    ActivityController<MainActivity> start;

    @Before
    public void dateien() throws Exception {
        // Built before the stubs are copied, so the charts are filled only by the OK press in each
        // test.
        start = Robolectric.buildActivity(MainActivity.class).setup();
        Hilfe.kopieren("Anlagedaten.txt", "Chart2026.csv", "Chart2026-11.csv", "Chart2026-11-tage.csv");
    }

    SettingsActivity ok(String jahr, String monat, String tag) throws Exception {
        SettingsActivity s = Hilfe.seite(start.get(), R.id.menuSettings);
        // Month start 11, month end 12 and day range 12-40 are the same in every call.
        String[] werte = {jahr, "11", "12", monat, "12-40", tag};
        int[] ids = {R.id.editTextJahr, R.id.editTextMonatStart, R.id.editTextMonatEnd, R.id.editTextMonat,
                R.id.editTextMonatBereich, R.id.editTextTag};
        for (int i = 0; i < ids.length; i++)
            ((EditText) s.findViewById(ids[i])).setText(werte[i]);
        s.findViewById(R.id.buttonOk).performClick();
        return s;
    }

    static String fehler(SettingsActivity s) {
        return ((TextView) s.findViewById(R.id.textViewError)).getText().toString();
    }

    @Test
    public void okSetztDieDreiVerlaeufeUndStartseiteZeichnetNeu() throws Exception {
        // Paused and its invalidated flag cleared, so the later check shows that resuming asked
        // for the redraw.
        start.pause();
        GrafikView tagView = (GrafikView) start.get().findViewById(R.id.grafikViewTag);
        shadowOf(tagView).clearWasInvalidated();
        SettingsActivity s = ok("2026", "11.2026", "12.11.2026");
        assertEquals("", fehler(s));
        assertTrue(s.isFinishing());

        // November: 94500 Wh gemessen, in kWh; berechnet positiv
        assertEquals(94.5, GrafikView.jahresverlauf[43], 1e-9);
        assertTrue(GrafikView.jahresverlauf[41] > 0 && GrafikView.jahresverlauf[42] > 0);
        // Indices 49 and 50 hold the chosen month range of 11 to 12.
        assertEquals(11, GrafikView.jahresverlauf[49], 0);
        assertEquals(12, GrafikView.jahresverlauf[50], 0);
        // 12.11.: 2250 Wh, Tagesbereich auf den Monat begrenzt
        assertEquals(2250, GrafikView.monatsverlauf[47], 0);
        assertTrue(GrafikView.monatsverlauf[45] > 0);
        // The day range 12-40 is stored as 12 to 30, the last day of November.
        assertEquals(12, GrafikView.monatsverlauf[125], 0);
        assertEquals(30, GrafikView.monatsverlauf[126], 0);
        // 12.11. 12:00 aus der Datei
        String datei = Hilfe.lesen(new File(Hilfe.STUBS, "Chart2026-11-tage.csv"));
        // 18 is the length of the search text, so pos is where the quoted value starts.
        int pos = datei.indexOf("12.11.2026 12:00;\"") + 18;
        double gemessen = Double.parseDouble(datei.substring(pos, datei.indexOf('"', pos)));
        double[] tab = GrafikView.tagesverlauf;
        int i = 0;
        while (tab[i] != 12.0) i += 3;
        assertEquals(gemessen, tab[i + 2], 0);
        assertTrue(tab[i + 1] > 0);

        // Resuming invalidates the charts, and the drawn titles show the year with its month
        // range, the month and the day.
        start.resume();
        assertTrue(shadowOf(tagView).wasInvalidated());
        assertTrue(Hilfe.gezeichnet((GrafikView) start.get().findViewById(R.id.grafikViewJahr)).startsWith("Jahresverlauf 2026 Nov - Dez"));
        assertTrue(Hilfe.gezeichnet((GrafikView) start.get().findViewById(R.id.grafikViewMonat)).startsWith("Monatsverlauf 11.2026"));
        assertTrue(Hilfe.gezeichnet(tagView).startsWith("Tagesverlauf 12.11.2026"));
    }

    @Test
    public void neueDateienErsetzenAlteWerteAuchMitEinstelligemTag() throws Exception {
        Hilfe.kopieren("Chart2026-12.csv");
        // Loading December first fills December and the 31st, so the 2025 case below checks that
        // those values are cleared.
        assertEquals("", fehler(ok("2026", "12.2026", "12.11.2026"))); // Dezember mit dem 31.
        String kopf = "Datum;\"Energie [Wh]\"\n";
        // Hand-written 2025 files use one-digit days such as 1.11.2025.
        Hilfe.schreiben("Chart2025.csv", kopf + "1.10.2025;\"80000\"\n1.11.2025;\"90000\"\n");
        Hilfe.schreiben("Chart2025-11.csv", kopf + "1.11.2025;\"2000\"\n2.11.2025;\"3000\"\n");
        Hilfe.schreiben("Chart2025-11-tage.csv", "Datum Zeit;\"Leistung [W]\"\n1.11.2025 12:00;\"500\"\n");
        SettingsActivity s = ok("2025", "11.2025", "1.11.2025");
        assertEquals("", fehler(s));
        assertEquals(90, GrafikView.jahresverlauf[43], 1e-9);
        assertEquals(0, GrafikView.jahresverlauf[45] + GrafikView.jahresverlauf[47], 0); // kein Dezember
        // Measured day values sit at (day-1)*4+3, so day 2 is index 7.
        assertEquals(3000, GrafikView.monatsverlauf[7], 0);
        assertEquals(0, GrafikView.monatsverlauf[121] + GrafikView.monatsverlauf[123], 0); // kein 31.
        // The second triple holds the only line of the file, 12:00 with 500 W.
        assertEquals(12.0, GrafikView.tagesverlauf[3], 0);
        assertEquals(500, GrafikView.tagesverlauf[5], 0);
    }

    @Test
    public void fehlerLassenDieSeiteOffen() throws Exception {
        // Each case stops at a different check: a year that is out of range or empty, a missing
        // year file, month 13, 31 November, and a missing October day file.
        String[][] faelle = {
                {"1800", "11.2026", "12.11.2026", "ungueltiges Jahr\n"},
                {"", "11.2026", "12.11.2026", "ungueltiges Jahr\n"},
                {"2025", "11.2026", "12.11.2026", "cant open Chart2025.csv"},
                {"2026", "13.2026", "12.11.2026", "falsches Monatsdatum"},
                {"2026", "11.2026", "31.11.2026", "falsches Tagesdatum"},
                {"2026", "11.2026", "12.10.2026", "cant open Chart2026-10-tage.csv"}};
        for (String[] fall : faelle) {
            SettingsActivity s = ok(fall[0], fall[1], fall[2]);
            assertTrue(fehler(s), fehler(s).startsWith(fall[3]));
            assertFalse(s.isFinishing());
        }
        SettingsActivity s = Hilfe.seite(start.get(), R.id.menuSettings);
        ((EditText) s.findViewById(R.id.editTextMonatStart)).setText("");
        s.findViewById(R.id.buttonOk).performClick();
        assertEquals("ungueltiger Monat\n", fehler(s));
        // Cancel closes the page even while an error is shown.
        s.findViewById(R.id.buttonCancel).performClick();
        assertTrue(s.isFinishing());
    }
}
