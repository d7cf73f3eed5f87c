/*
 * Checks that the debug page lists the stored system data first and ends with the roof values set
 * through DebugActivity.setDach, and that its OK button closes the page.
 */
package ch.torrelin.solargrafik;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DebugTest {

    @Test
    public void zeigtAnlagedatenUndDachwerte() throws Exception {
        // Copied before start, so MainActivity.onCreate reads this file and the asserted prefix
        // shows its two arrays.
        Hilfe.kopieren("Anlagedaten.txt");
        MainActivity main = Hilfe.start();
        DebugActivity.setDach(29.5, -78);
        DebugActivity debug = Hilfe.seite(main, R.id.menuDebug);
        String text = Hilfe.text(debug, R.id.textViewDebug);
        assertTrue(text, text.startsWith("anzahlArray=2\n12.11.2026\ndachschraege=29.0 dachrichtung=-78.0 peak=3.3\n"));
        assertTrue(text, text.endsWith("dachschraege=29.5 dachrichtung=-78.0"));
        debug.findViewById(R.id.buttonOk).performClick();
        assertTrue(debug.isFinishing());
    }
}
