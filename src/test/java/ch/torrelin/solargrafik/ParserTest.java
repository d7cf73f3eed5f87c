/*
 * Plain JUnit checks, without Robolectric, of the helpers that file reading and the settings rely
 * on: the key=value parser in My, the date rules, and reading numbers, dates and times from text.
 */
package ch.torrelin.solargrafik;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** Die Hilfen, auf denen das Einlesen der Dateien und die Einstellungen beruhen. */
public class ParserTest {

    @Test
    public void parserOhneKommentarUndNullOhneGleichheitszeichen() {
        // Leading blank lines are skipped, key and value are trimmed, and a // comment is cut; the
        // rest after the first line comes back as the third element. A single slash stays in the
        // value, and a first line without '=' gives null.
        assertArrayEquals(new String[]{"name", "Ost dach", "peak=3\n"}, My.parser("\n\n name = Ost dach // Kommentar\npeak=3\n"));
        assertArrayEquals(new String[]{"name", "Ost/West", ""}, My.parser("name=Ost/West"));
        assertNull(My.parser(""));
        assertNull(My.parser("\n\n"));
        assertNull(My.parser("kein Wert\nlat=47"));
    }

    @Test
    public void datumsregeln() {
        // 1900 is no leap year although it divides by four; 2000 is a leap year.
        assertEquals(28, My.lastDayOfMonth(1900, 2));
        assertEquals(29, My.lastDayOfMonth(2000, 2));
        assertEquals(29, My.lastDayOfMonth(2024, 2));
        assertEquals(30, My.lastDayOfMonth(2024, 11));
        assertEquals(-1, My.cmpDateInt(new int[]{31, 12, 2025}, new int[]{1, 1, 2026}));
        assertEquals(1, My.cmpDateInt(new int[]{1, 12, 2026}, new int[]{30, 11, 2026}));
        assertEquals(-1, My.cmpDateInt(new int[]{11, 11, 2026}, new int[]{12, 11, 2026}));
        assertEquals(0, My.cmpDateIntString(new int[]{12, 11, 2026}, "12.11.2026"));
    }

    @Test
    public void zahlenUndDatumAusText() {
        assertArrayEquals(new int[]{12, 11, 2026}, SettingsActivity.stringToDatum("12.11.2026"));
        assertArrayEquals(new int[]{0, 11, 2026}, SettingsActivity.stringToDatum("11.2026"));
        // A leading dot gives all zeros, while a missing day gives 0 for the day only; only four
        // year digits are read, so 202899 yields 2028.
        assertArrayEquals(new int[]{0, 0, 0}, SettingsActivity.stringToDatum(".11.2026"));
        assertArrayEquals(new int[]{1, 2, 2028}, SettingsActivity.stringToDatum(" 1. 02.202899"));
        assertEquals(8, GrafikView.stringToInt("\t 08.2026"));
        // A minus sign is not read, so the result is 0.
        assertEquals(0, GrafikView.stringToInt("-5"));
        assertEquals("8:30", GrafikView.zeitToString(8.5f));
        assertEquals("7:05", GrafikView.zeitToString(7 + 5 / 60f));
    }
}
