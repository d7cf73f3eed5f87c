/*
 * Drives the file list page over the six stub files. It tests the pattern filter, which is applied
 * by tapping the drawer text, the order of the list, paging by five, tapping an entry to show a
 * file, and OK reloading the three charts. Each test builds a fresh start page and copies the
 * stubs before the list page opens, so the first list already holds all six.
 */
package ch.torrelin.solargrafik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** Die Dateiliste: Muster, Reihenfolge, Blaettern, Datei zeigen und OK. */
@RunWith(RobolectricTestRunner.class)
public class FilelistTest {
    /**
     * Six files fill the six list slots exactly. The expected order is descending by name, with
     * Chart2026.csv before Chart2026-12.csv because '.' sorts after '-'.
     */
    static final String[] STUBDATEIEN = {"Anlagedaten.txt", "Chart2026.csv", "Chart2026-11.csv",
            "Chart2026-11-tage.csv", "Chart2026-12.csv", "Chart2026-12-tage.csv"};
    FilelistActivity liste;

    @Before
    public void dateien() throws Exception {
        MainActivity main = Hilfe.start();
        Hilfe.kopieren(STUBDATEIEN);
        liste = Hilfe.seite(main, R.id.menuFilelist);
    }

    /**
     * Tapping the drawer text applies the pattern and, as blaetternUmFuenf shows, goes back to the
     * first entry.
     */
    void muster(String muster) {
        ((EditText) liste.findViewById(R.id.editTextMuster)).setText(muster);
        liste.findViewById(R.id.textViewDrawer).performClick();
    }

    @Test
    public void musterFiltertNeuesteZuerst() {
        assertEquals("Chart2026.csv", Hilfe.text(liste, R.id.textViewFile1));
        assertEquals("Chart2026-12.csv", Hilfe.text(liste, R.id.textViewFile2));
        assertEquals("Anlagedaten.txt", Hilfe.text(liste, R.id.textViewFile6));
        // A plain suffix without a star matches too, and slots with no match are emptied.
        muster("tage.csv");
        assertEquals("Chart2026-12-tage.csv", Hilfe.text(liste, R.id.textViewFile1));
        assertEquals("Chart2026-11-tage.csv", Hilfe.text(liste, R.id.textViewFile2));
        assertEquals("", Hilfe.text(liste, R.id.textViewFile3));
        muster("*.txt");
        assertEquals("Anlagedaten.txt", Hilfe.text(liste, R.id.textViewFile1));
        assertEquals("", Hilfe.text(liste, R.id.textViewFile2));
    }

    @Test
    public void blaetternUmFuenf() throws Exception {
        for (int m = 1; m <= 10; m++)
            Hilfe.schreiben(String.format("Chart2025-%02d.csv", m), "x");
        // Each scroll moves the first shown entry five places: index 5 is Chart2025-10.csv and
        // index 10 is Chart2025-05.csv. A third scroll would start past the fifteenth match, so
        // the view stays.
        muster("*.csv"); // 15 Dateien: Chart2026.csv .. Chart2025-01.csv
        liste.findViewById(R.id.buttonScroll).performClick();
        assertEquals("Chart2025-10.csv", Hilfe.text(liste, R.id.textViewFile1));
        liste.findViewById(R.id.buttonScroll).performClick();
        assertEquals("Chart2025-05.csv", Hilfe.text(liste, R.id.textViewFile1));
        liste.findViewById(R.id.buttonScroll).performClick(); // letzte Seite nicht voll
        assertEquals("Chart2025-05.csv", Hilfe.text(liste, R.id.textViewFile1));
        liste.findViewById(R.id.buttonScrollUp).performClick();
        assertEquals("Chart2025-10.csv", Hilfe.text(liste, R.id.textViewFile1));
        liste.findViewById(R.id.textViewDrawer).performClick();
        assertEquals("Chart2026.csv", Hilfe.text(liste, R.id.textViewFile1));
    }

    @Test
    public void tippenZeigtDateiUndUeberspringtJeweilsEineZeile() throws Exception {
        String inhalt = Hilfe.lesen(new File(Hilfe.STUBS, "Chart2026-12.csv"));
        // The first tap shows the whole file. Each further tap on the same entry drops one more
        // leading line, so the third tap shows a text starting at the 2 December line.
        liste.findViewById(R.id.textViewFile2).performClick();
        assertEquals("Chart2026-12.csv", Hilfe.text(liste, R.id.textViewFilename));
        assertEquals(inhalt, Hilfe.text(liste, R.id.textViewFileResult));
        liste.findViewById(R.id.textViewFile2).performClick();
        assertEquals(inhalt.substring(inhalt.indexOf('\n') + 1), Hilfe.text(liste, R.id.textViewFileResult));
        liste.findViewById(R.id.textViewFile2).performClick();
        assertTrue(Hilfe.text(liste, R.id.textViewFileResult).startsWith("02.12.2026"));
    }

    @Test
    public void okLiestDieDreiGrafikenNeuUndSchliesst() {
        // GrafikView's static date fields are set directly, so OK reloads 2026, December 2026 and
        // 2 December from the stubs.
        GrafikView.year = 2026;
        GrafikView.monatsverlauf_jahr = GrafikView.tagesverlauf_jahr = 2026;
        GrafikView.monatsverlauf_monat = GrafikView.tagesverlauf_monat = 12;
        GrafikView.tagesverlauf_tag = 2;
        liste.findViewById(R.id.buttonOk).performClick();
        assertEquals(70.7, GrafikView.jahresverlauf[47], 1e-9);
        // Measured day values sit at (day-1)*4+3, so day 16 is index 63.
        assertEquals(1050, GrafikView.monatsverlauf[(16 - 1) * 4 + 3], 0);
        assertEquals("2.12.2026", GrafikView.tagesverlauf_datum);
        assertTrue(liste.isFinishing());
    }
}
