/*
 * Checks Sonne's solar calculations against known values for one site: solstice day lengths and
 * noon elevations, the daylight-saving switch days, local time to UT across day, month, year and
 * leap-day boundaries, and panel output for a tilt and azimuth. Only the power test uses the site
 * set by setLatLonAlt; the others pass latitude and longitude directly.
 */
package ch.torrelin.solargrafik;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Sonnenstand, Sommerzeit, Zonenzeit nach UT und Leistung am Ort der Anlage. */
public class SonneTest {
    static final double LAT = 47.312, LON = 8.492;

    @Test
    public void aufgangVorUntergangUndJuniLaengerAlsDezember() {
        // Indices 0 and 4 are read as rise and set hours, and 2 and 3 as noon elevation and
        // azimuth.
        double[] juni = Sonne.aufgangUntergangBerechnen(LAT, LON, 2026, 6, 21);
        double[] dezember = Sonne.aufgangUntergangBerechnen(LAT, LON, 2026, 12, 21);
        assertTrue(juni[0] < juni[4] && dezember[0] < dezember[4]);
        assertEquals(15.7, juni[4] - juni[0], 0.3);
        assertEquals(8.6, dezember[4] - dezember[0], 0.3);
        // Hoechststand: 90 - Breite +/- 23.44 Grad, Azimut Sueden
        assertEquals(90 - LAT + 23.44, juni[2], 0.3);
        assertEquals(90 - LAT - 23.44, dezember[2], 0.5);
        assertEquals(0, juni[3], 1);
    }

    @Test
    public void sommerzeitVomLetztenSonntagImMaerzBisZumLetztenImOktober() {
        // Each switch is tested on the day before and on the day itself.
        assertEquals(1, Sonne.getUtDiff(2026, 2, 28));
        assertEquals(1, Sonne.getUtDiff(2026, 3, 28));
        assertEquals(2, Sonne.getUtDiff(2026, 3, 29));
        assertEquals(2, Sonne.getUtDiff(2026, 7, 1));
        assertEquals(2, Sonne.getUtDiff(2026, 10, 24));
        assertEquals(1, Sonne.getUtDiff(2026, 10, 25));
    }

    @Test
    public void zonenzeitNachUtUeberTagMonatUndJahr() {
        assertArrayEquals(new int[]{2026, 12, 17, 11}, Sonne.umrechnung_zonenzeit_nach_ut(2026, 12, 17, 12));
        // In summer two hours are subtracted, so 01:00 on a month's first day falls on the
        // previous month's last day.
        assertArrayEquals(new int[]{2026, 6, 30, 23}, Sonne.umrechnung_zonenzeit_nach_ut(2026, 7, 1, 1));
        assertArrayEquals(new int[]{2026, 12, 31, 23}, Sonne.umrechnung_zonenzeit_nach_ut(2027, 1, 1, 0));
        // 2028 is a leap year, so the day before March 1 is February 29.
        assertArrayEquals(new int[]{2028, 2, 29, 23}, Sonne.umrechnung_zonenzeit_nach_ut(2028, 3, 1, 0));
    }

    @Test
    public void leistungNurBeiSonneVorDemDach() {
        // Sets the shared site that the following power and energy calls read.
        Sonne.setLatLonAlt(LAT, LON, 580);
        // Times carry the hour last; dates are day, month, year.
        int[] mittag = {0, 0, 11}, nacht = {0, 0, 23};
        int[] dezember = {17, 12, 2026}, juni = {21, 6, 2026};
        assertTrue(Sonne.leistungBerechnen(30, 0, dezember, mittag) > 0.3);
        assertEquals(0, Sonne.leistungBerechnen(30, 0, dezember, nacht), 0);
        // senkrechte Wand nach Norden: die Sonne steht im Winter dahinter
        assertEquals(0, Sonne.leistungBerechnen(90, 180, dezember, mittag), 0);
        double tagJuni = Sonne.energieProTagBerechnen(30, 0, juni, false);
        double tagDezember = Sonne.energieProTagBerechnen(30, 0, dezember, false);
        assertTrue(tagJuni > 1.5 * tagDezember && tagDezember > 0);
        // mit Wetterdaten: Sonnenstunden durch Tageslaenge
        assertEquals(tagDezember * 1 / Sonne.tageslaengeBerechnen(dezember),
                Sonne.energieProTagBerechnen(30, 0, dezember, true), 1e-9);
        int[] monat = {1, 2, 2028};
        double summe = 0;
        // February 2028 has 29 days, so the month total must equal this sum.
        for (int t = 1; t <= 29; t++)
            summe += Sonne.energieProTagBerechnen(30, 0, new int[]{t, 2, 2028}, false);
        assertEquals(summe, Sonne.energieProMonatBerechnen(30, 0, monat, false), 1e-9);
    }
}
