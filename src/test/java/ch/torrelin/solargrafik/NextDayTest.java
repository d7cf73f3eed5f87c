/*
 * Steps the day chart one day forward or back through NextDayActivity, starting from a date
 * written into GrafikView.tagesverlauf_datum. Setup copies the November and December 2026 day
 * files and writes one-line files for the 2027 and 2028 months the cases reach. Every step except
 * the one into October 2026 therefore finds its file.
 */
package ch.torrelin.solargrafik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Naechster und vorheriger Tag ueber Monats- und Jahresende und den 29. Februar. */
@RunWith(RobolectricTestRunner.class)
public class NextDayTest {
    MainActivity main;

    @Before
    public void dateien() throws Exception {
        main = Hilfe.start();
        Hilfe.kopieren("Anlagedaten.txt", "Chart2026-11-tage.csv", "Chart2026-12-tage.csv");
        // Monate ohne Messwerte: nur eine Zeile mit 0 W
        for (String monat : new String[]{"2027-01", "2027-03", "2028-02", "2028-03"})
            Hilfe.schreiben("Chart" + monat + "-tage.csv", "Datum Zeit;\"Leistung [W]\"\n01." + monat.substring(5)
                    + "." + monat.substring(0, 4) + " 12:00;\"0\"\n");
    }

    /** Vom Tag datum einen Tag weiter (n=1) oder zurueck; gibt die Seite zurueck. */
    NextDayActivity tag(String datum, int n) throws Exception {
        GrafikView.tagesverlauf_datum = datum;
        NextDayActivity seite = Hilfe.seite(main, R.id.menuNextDay);
        seite.findViewById(n == 1 ? R.id.buttonOk : R.id.buttonPrevious).performClick();
        return seite;
    }

    /**
     * Walks the table in steps of three until a first value of 0 after the start, and returns the
     * largest third value, which is the measured power as SettingsTest also reads it.
     */
    static double gemessenMax() {
        double max = 0;
        for (int i = 0; i == 0 || GrafikView.tagesverlauf[i] != 0; i += 3)
            max = Math.max(max, GrafikView.tagesverlauf[i + 2]);
        return max;
    }

    @Test
    public void naechsterTagUeberMonatsende() throws Exception {
        assertTrue(tag("30.11.2026", 1).isFinishing());
        assertEquals("1.12.2026", GrafikView.tagesverlauf_datum);
        assertTrue(gemessenMax() > 0); // aus der Datei
    }

    @Test
    public void vorherigerTagOhneMesswerteNurBerechnet() throws Exception {
        tag("1.12.2026", -1);
        assertEquals("30.11.2026", GrafikView.tagesverlauf_datum);
        assertEquals(0, gemessenMax(), 0);
        // Zonenzeit wie die Beschriftung: Sonnenaufgang in Zuerich gegen 7:45 MEZ
        assertEquals(GrafikView.tagesverlauf_start, GrafikView.tagesverlauf[0], 1e-6);
        assertTrue(GrafikView.tagesverlauf[0] > 7 && GrafikView.tagesverlauf[0] < 8.5);
        // Index 4 is the second triple's middle value, which is positive from the calculation
        // alone.
        assertTrue(GrafikView.tagesverlauf[4] > 0);
    }

    @Test
    public void jahresendeUndFebruar() throws Exception {
        // Covers the year end in both directions, the leap day in 2028, and 2027, which has no 29
        // February. The day stays unpadded and the month has two digits, as in 1.01.2027.
        String[][] faelle = {
                {"31.12.2026", "1", "1.01.2027"}, {"1.01.2027", "-1", "31.12.2026"},
                {"28.02.2028", "1", "29.02.2028"}, {"29.02.2028", "1", "1.03.2028"},
                {"1.03.2028", "-1", "29.02.2028"}, {"28.02.2027", "1", "1.03.2027"}};
        for (String[] fall : faelle) {
            tag(fall[0], Integer.parseInt(fall[1]));
            assertEquals(fall[0], fall[2], GrafikView.tagesverlauf_datum);
        }
    }

    @Test
    public void fehlendeDateiZeigtFehler() throws Exception {
        // Going back from 1 November needs the October file, which setup does not write. The page
        // shows the error, stays open, and the date is unchanged.
        NextDayActivity seite = tag("1.11.2026", -1);
        String text = ((TextView) seite.findViewById(R.id.textViewError)).getText().toString();
        assertTrue(text.startsWith("cant open Chart2026-10-tage.csv"));
        assertFalse(seite.isFinishing());
        assertEquals("1.11.2026", GrafikView.tagesverlauf_datum);
    }
}
