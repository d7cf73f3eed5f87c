/*
 * Draws one of three solar charts and loads the data they show: monthly bars for a year, daily
 * bars for a month, or a power curve over one day. Each chart compares values computed for clear
 * sky, values computed with weather, and measured values. The data sits in static arrays.
 * setJahresVerlauf, setMonatsVerlauf and setTagesVerlauf fill these arrays by parsing a file read
 * through FilelistActivity.readFile and adding up Sonne results for every configured panel array.
 * onDraw only reads those arrays, and setSectionNumber chooses which chart it draws.
 * setAnlagedaten sets the location and the panel arrays, so it has to run before the loaders if
 * their results should use that configuration.
 */
package ch.torrelin.solargrafik;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.text.DecimalFormat;

public class GrafikView extends View {
    /**
     * f1 prints a number with no decimals; f2 pads to two digits (8 becomes "08") for months in
     * dates and file names and for minutes.
     */
    static final DecimalFormat f1 = new DecimalFormat("0");
    static final DecimalFormat f2 = new DecimalFormat("00");
    /**
     * kwhFormat chooses one of these four so that the chart header shows about three significant
     * digits.
     */
    static final DecimalFormat fymaxkwh = new DecimalFormat("     ymax=#0 kWh");
    static final DecimalFormat fymaxkwh1 = new DecimalFormat("     ymax=#0.0 kWh");
    static final DecimalFormat fymaxkwh2 = new DecimalFormat("     ymax=#0.00 kWh");
    static final DecimalFormat fymaxkwh3 = new DecimalFormat("     ymax=#0.000 kWh");
    static final DecimalFormat fymaxkw = new DecimalFormat("     ymax=#0.000 kW");
    /**
     * Indexed with the month number minus one.
     */
    static final String[] monthNames = {"Jan", "Feb", "Mar", "Apr", "Mai", "Jun", "Jul", "Aug", "Sep", "Okt", "Nov", "Dez"} ;
    /**
     * summeKWhMWhFormat chooses among these for the measured total in the legend.
     */
    static final DecimalFormat formMWh = new DecimalFormat("#0.00 MWh");
    static final DecimalFormat formKWh = new DecimalFormat( "#0 kWh");
    static final DecimalFormat formKWh1 = new DecimalFormat( "#0.0 kWh");
    static final DecimalFormat formKWh2 = new DecimalFormat( "#0.00 kWh");
    static final DecimalFormat formKWh3 = new DecimalFormat( "#0.000 kWh");
    /**
     * The fields of month m are at (m-1)*4 (month number), then computed, weather-computed and
     * measured. So March uses 8..11, and the trailer starts at 48. findminmax reads 49 and 50 as
     * the x range.
     */
    public static double[] jahresverlauf = {1,0,0,0,2,0,0,0,3,0,0,0,4,0,0,0
            ,5,0,0,0,6,0,0,0,7,0,0,0,8,1405.6,692.901,283.349
            ,9,1026.8,489.374,498.507,10,689.234,252.667,252.106,11,386.826,82.586,103.823
            ,12,273.822,32.324,67.395
            ,2015,1,12,0
    }; //energieVerlauf, 12 Monate * drei Werte (skaliert auf 1000 Wp), Jahr, Startmonat, endmonat

    /**
     * Copies of trailer fields 48..50, used for the header text and for the file name in
     * setTagesMonatsJahresVerlauf; they change only when a year load succeeds.
     */
    public static int year=2015;
    public static int startMonth=1;
    public static int endMonth=12;
    /**
     * Shared by all three loaders, which reset it at the start; an empty string means the last
     * load succeeded.
     */
    public static String errorString="";
    /**
     * Passed to Sonne.setLatLonAlt at the start of every loader, so changes take effect on the
     * next load.
     */
    static double lat = 47.312;
    static double lon = 8.492;
    static int altitude = 580;
    /**
     * The following arrays are parallel and indexed 0..anzahlArray-1, one entry per panel array;
     * setAnlagedaten replaces all of them together.
     */
    static int anzahlArray = 2;
    static double[] dachschraegeArray={29,32};// in Grad, 0=horizontal
    static double[] dachrichtungArray={102,-78}; //in Grad, -180..180, 0=Sueden, 90=Westen, -90=Osten
    static double[] peakArray = {3.3,4.29};//in kWp
    static String[] startdatumArray={"21.8.2015","21.8.2015"};
    /**
     * true means the array counts for every date; false means it counts only from its start date
     * on.
     */
    static boolean[] startAusbaustufe={true,true};

    /**
     * Day d uses (d-1)*4 with the same four fields; setMonatsVerlauf stores the computed values
     * times 1000. The trailer at 124..127 holds the start day at 125 and the end day at 126.
     */
    public static double[] monatsverlauf = {
            1,0,0,2129.0156,
            2,0,0,2172.8167,
            3,0,0,2772.6133,
            4,0,0,1893.4565,
            5,0,0,2383.0544,
            6,0,0,3555.0732,
            7,0,0,1701.2288,
            8,0,0,2310.9009,
            9,0,0,895.2875,
            10,0,0,1831.1477,
            11,0,0,4247.752,
            12,0,0,3376.9724,
            13,0,0,2010.5032,
            14,0,0,1958.5591,
            15,0,0,3101.2139,
            16,0,0,2750.9299,
            17,0,0,1640.7773,
            18,0,0,2876.1013,
            19,0,0,2509.2751,
            20,0,0,1471.8419,
            21,0,0,477.9837,
            22,0,0,1975.5319,
            23,0,0,1721.897,
            24,0,0,2488.4409,
            25,0,0,2156.9902,
            26,0,0,1517.2296,
            27,0,0,2410.0688,
            28,0,0,1626.8364,
            29,0,0,1921.9963,
            30,0,0,2708.6003,
            31,0,0,801.259,
            0,1,31,0
    }; //wie Jahresverlauf, danach Starttag und Endtag des Bereichs

    /**
     * setMonatsVerlauf sets this and the next two fields before parsing, so they change even when
     * the load fails.
     */
    public static String monatsverlauf_datum="12.2015";
    static int monatsverlauf_monat=12;
    static int monatsverlauf_jahr=2015;
    /**
     * Triples of time in hours, computed power and measured power. A time of 0 after the first
     * triple ends reading in both onDraw and findminmaxTagesverlauf.
     */
    public static double[] tagesverlauf = {
            8,0,0,
            8.5,136,10.33,
            9,705,227.67,
            9.5,1131,347.00,
            10,1387,402.67,
            10.5,1514,673.67,
            11,1596,744.0,
            11.5,1710,548.0,
            12,1742,629.33,
            12.5,1694,717,
            13,1570,485.67,
            13.5,1375,819.33,
            14,1119,984,
            14.5,816,726.33,
            15,622,573.33,
            15.5,434,291.33,
            16,148,9,
            16.5,0,0,
            0,0,0
    }; //zeit|berechnet|gemessen, letzter Zeitpunkt ist leer

    public static String tagesverlauf_datum = "11.12.2015";
    static int tagesverlauf_tag=11;
    static int tagesverlauf_monat=12;
    static int tagesverlauf_jahr=2015;
    /**
     * Hours as fractions (8.5 is 8:30); they are printed under the left and right edges of the day
     * chart.
     */
    static float tagesverlauf_start = 8.5f;
    static float tagesverlauf_end = 16.5f;

    /**
     * Both day loaders fill this buffer and then point tagesverlauf at this same array, so the
     * zeroing at the start of the next setTagesVerlauf also clears the curve being displayed.
     */
    public static double[] tagesverlauf_neu = new double[291]; // max 97 Zeit*3

    private Paint paint;
    /**
     * 1 selects the year chart, 2 the month chart and 3 the day chart; with any other value only
     * the background is drawn.
     */
    private int sectionNumber=1;

    /**
     * Picks decimals by size: 250 gives "ymax=250 kWh", 12.3 gives "ymax=12.3 kWh", 5 gives
     * "ymax=5.00 kWh" and 1.234 gives "ymax=1.234 kWh".
     */
    String kwhFormat(double kwh) {
        if(kwh>=100) return(fymaxkwh.format(kwh));
        if(kwh>=10) return(fymaxkwh1.format(kwh));
        if(kwh>=2) return(fymaxkwh2.format(kwh));
        return(fymaxkwh3.format(kwh));
    }

    /**
     * Totals of 1000 and more switch to MWh, so 2500 gives "2.50 MWh"; smaller totals follow the
     * same steps as kwhFormat.
     */
    String summeKWhMWhFormat(double f) {
        if(f>=1000) return(formMWh.format(f/1000.0));
        if(f>=100) return(formKWh.format(f));
        if(f>=10) return(formKWh1.format(f));
        if(f>=2) return(formKWh2.format(f));
        return(formKWh3.format(f));
    }

    public GrafikView(Context context) {
        super(context);
        init(null, 0);
    }

    public GrafikView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public GrafikView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    /**
     * A single Paint serves the whole view; onDraw and drawBar change its color, size and style
     * for each element instead of keeping separate paints.
     */
    private void init(AttributeSet attrs, int defStyle) {
        paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(2);
    }

    /**
     * Does not call invalidate, so the new chart appears at the next redraw.
     */
    public void setSectionNumber(int n) {
        sectionNumber=n;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        int paddingRight = getPaddingRight();
        int paddingBottom = getPaddingBottom();

        int contentWidth = getWidth() - paddingLeft - paddingRight;
        int contentHeight = getHeight() - paddingTop - paddingBottom;

        paint.setColor(Color.BLACK);
        // Text size and line spacing scale with the view: header lines sit at dy, 2*dy, 3*dy and
        // 4*dy, which is 1/25 of the height per line.
        paint.setTextSize((float) contentWidth / 25);
        float dy = contentHeight / 25f; //fuer Schrift
        float dx = contentWidth / 50f;    //fuer Schrift
        int mygreen = Color.rgb(0,200,0);

        if (sectionNumber == 1 || sectionNumber == 2) {
            double xmin,xmax,ymax;
            double[] tab;
            int dim = 4;
            if (sectionNumber == 1) {
                tab = jahresverlauf;
            } else {
                tab = monatsverlauf;
            }
            double[] l = findminmax(tab, dim);
            xmin = l[0];
            xmax = l[1];
            ymax = l[3];
            // Adds 5% headroom, so with a largest value of 1000 the scale top is 1050 and the
            // tallest bar stops below the top edge.
            ymax *= 1.05;

            // The baseline y0 leaves one text line for the axis labels; a value equal to ymax
            // would reach y=0.
            double yscale = (contentHeight - dy) / ymax;

            // Gives each unit from xmin to xmax one slot: months 1..12 on a 1000 px wide view give
            // 1000/12 = 83.3 px per month.
            double xscale = contentWidth / (1 + xmax - xmin);
            int kbars = 3;
            int n;
            if (sectionNumber == 1) {
                // Number of slots in the start..end range, read from the trailer (for example 12 -
                // 1 + 1 = 12).
                n = (int) (jahresverlauf[50] - jahresverlauf[49]) + 1;
            } else {
                n = (int) (monatsverlauf[126] - monatsverlauf[125]) + 1;
            }
            // contentWidth/n is integer division. Each slot holds three bars plus 1.5 bar widths
            // of gap: 1000/12 = 83, and 83/4.5 = 18.4 px per bar.
            float barWidth = contentWidth / n / (kbars + 1.5f);
            float xInitspace = barWidth * 0.75f;
            float y0 = contentHeight - dy;
            double summeMeasured = 0;
            // Records outside start..end get an x below 0 or at least contentWidth, so they are
            // drawn off the canvas.
            for (int i = 0; i < tab.length; i += dim) {
                float x = (float) ((tab[i] - xmin) * xscale) + xInitspace; //kleiner Zwischenraum links
                float y1 = (float) (tab[i + 1] * yscale);
                float y2 = (float) (tab[i + 2] * yscale);
                float y3 = (float) (tab[i + 3] * yscale);
                // The total adds the measured value of every record in the array, including
                // records outside the range shown.
                summeMeasured += tab[i + 3];
                paint.setColor(Color.BLUE);
                // drawBar places bar j at x + j*barWidth, so the three values stand side by side
                // in the slot.
                drawBar(canvas, paint, x, y0, 0, barWidth, y1);
                paint.setColor(Color.MAGENTA);
                drawBar(canvas, paint, x, y0, 1, barWidth, y2);
                paint.setColor(mygreen);
                drawBar(canvas, paint, x, y0, 2, barWidth, y3);
            }
            paint.setColor(Color.BLACK);
            String s;
            if (sectionNumber == 1) {
                s = "Jahresverlauf " + year + " " + monthNames[startMonth - 1] + " - " + monthNames[endMonth - 1] + kwhFormat(ymax);
                canvas.drawText(s, dx, dy, paint);
                paint.setColor(Color.BLUE);
                s = "-- Energie berechnet";
                canvas.drawText(s, dx, dy * 2, paint);
                paint.setColor(Color.MAGENTA);
                s = "-- Energie berechnet mit Wetterdaten";
                canvas.drawText(s, dx, dy * 3, paint);
                s = "-- Energie gemessen,     Total = " + summeKWhMWhFormat(summeMeasured);
                paint.setColor(mygreen);
                canvas.drawText(s, dx, dy * 4, paint);
            } else {
                // Month values are stored in W(h), so they are divided by 1000 to print kWh here
                // and in the total.
                s = "Monatsverlauf " + monatsverlauf_datum + kwhFormat(ymax/1000);
                canvas.drawText(s, dx, dy, paint);
                paint.setColor(Color.BLUE);
                s = "-- Maximale Tagesenergie berechnet";
                canvas.drawText(s, dx, dy * 2, paint);
                paint.setColor(Color.MAGENTA);
                s = "-- Tagesenergie berechnet mit Wetterdaten";
                canvas.drawText(s, dx, dy * 3, paint);
                s = "-- Energie gemessen,     Total = " + summeKWhMWhFormat(summeMeasured/1000.0);
                paint.setColor(mygreen);
                canvas.drawText(s, dx, dy * 4, paint);
            }
            paint.setColor(Color.BLACK);
            if (sectionNumber ==1) {
                // Only the first and last month of the range are labelled, at the left and right
                // edges.
                canvas.drawText(monthNames[(int) jahresverlauf[49]-1], barWidth / 2, contentHeight - 1 - dy / 4, paint);
                canvas.drawText(monthNames[(int) jahresverlauf[50]-1], contentWidth - dx * 3 - barWidth, contentHeight - 1 - dy / 4, paint);
            } else {
                canvas.drawText(Integer.toString((int) monatsverlauf[125]), barWidth / 2, contentHeight  - dy / 4, paint);
                canvas.drawText(Integer.toString((int) monatsverlauf[126]), contentWidth - dx * 2 - barWidth, contentHeight  - dy / 4, paint);
            }
        } else if (sectionNumber == 3) {
            float xa = 0, y1a = 0, y2a = 0;
            // Returns {xmin, xmax, 0, ymax} over the triples up to the terminator.
            double[] l = findminmaxTagesverlauf();
            double xmin = l[0], xmax = l[1], ymax = l[3];
            ymax *= 1.05;
            String s;
            s = "Tagesverlauf ";
            s += tagesverlauf_datum;
            s += fymaxkw.format(ymax/1000);
            canvas.drawText(s, dx, dy, paint);
            paint.setColor(Color.BLUE);
            s = "-- Leistung berechnet";
            canvas.drawText(s, dx, dy * 2, paint);
            paint.setColor(mygreen);
            s = "-- Leistung gemessen";
            canvas.drawText(s, dx, dy * 3, paint);
            float ynull = contentHeight - dy;
            y2a = y1a = ynull;
            double yscale = (contentHeight - dy) / ymax;
            // Maps xmin to x=0 and xmax to the right edge: for 8.0..16.5 on 850 px, xscale is 100,
            // so 12:00 lands at x=400.
            double xscale = contentWidth / (xmax - xmin);
            float x, y1, y2;
            // Draws a polyline. The first point only sets the previous point; every later point
            // draws one segment per series from the previous point.
            for (int i = 0; i < tagesverlauf.length; i += 3) {
                x = (float) ((tagesverlauf[i] - xmin) * xscale);
                y1 = (float) (ynull - tagesverlauf[i + 1] * yscale);
                y2 = (float) (ynull - tagesverlauf[i + 2] * yscale);
                if (i > 0) {
                    // The terminator triple has time 0 and ends the curve.
                    if (tagesverlauf[i] == 0) break;
                    paint.setColor(Color.BLUE);
                    canvas.drawLine(xa, y1a, x, y1, paint);
                    paint.setColor(mygreen);
                    canvas.drawLine(xa, y2a, x, y2, paint);
                }
                xa = x;
                y1a = y1;
                y2a = y2;
            }
            paint.setColor(Color.BLACK);
            // The edge labels come from tagesverlauf_start and tagesverlauf_end, which the day
            // loaders set, not from xmin and xmax.
            canvas.drawText(zeitToString(tagesverlauf_start),0, contentHeight - 2, paint);
            paint.setColor(Color.BLACK);
            canvas.drawText(zeitToString(tagesverlauf_end),contentWidth-dx*5, contentHeight - 2, paint);
        }
    }

    /**
     * Rounds to the nearest minute: 8.5 gives 30.5, which truncates to "8:30", and 16.75 gives
     * "16:45".
     */
    static String zeitToString(float t) {
        int stunde=(int)t;
        int minute= (int) ((t-stunde)*60.0f+0.5);
        return(""+stunde+":"+f2.format(minute));
    }

    /**
     * Fills the rectangle from y0 - barHight up to the baseline y0; j moves the bar by whole bar
     * widths.
     */
    private void drawBar(Canvas canvas, Paint paint, float x0, float y0, int j, float barWidth, float barHight) {
        float x = x0 + j * barWidth;
        // The style stays set on the shared paint after this call.
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        canvas.drawRect(x, y0 - barHight, x + barWidth, y0, paint);
    }

    /**
     * Scans the triples of tagesverlauf up to the terminator. xmin starts at 24 and xmax at 0 so
     * that the first real time replaces both; ymin stays 0.
     */
    public static double[] findminmaxTagesverlauf() {
        double xmin = 24.0;
        double xmax = 0.0;
        double ymin = 0.0;
        double ymax = 0.0;
        double[] tab = tagesverlauf;
        for (int i = 0; i < tab.length; i += 3) {
            if (tab[i] == 0.0 && i>0) break;
            if (tab[i + 1] > ymax) ymax = tab[i + 1];
            if (tab[i + 2] > ymax) ymax = tab[i + 2];
            if (tab[i] < xmin) xmin = tab[i];
            if (tab[i] > xmax) xmax = tab[i];
        }
        return (new double[]{xmin, xmax, ymin, ymax});
    }

    /**
     * ymax is the largest value field of all records before the trailer, or 0 if none is positive.
     * xmin and xmax come from trailer fields 1 and 2: start and end month for jahresverlauf, start
     * and end day for monatsverlauf.
     */
    public static double[] findminmax(double[] tab, int dim) {
        int i, j, imax;
        double xmin, ymin, xmax, ymax;
        ymin = ymax = 0;
        // This works only when tab.length is a multiple of dim, so that the loop stops exactly at
        // the trailer.
        imax = tab.length - dim;
        for (i = 0; i < imax; i += dim) {
            for (j = 1; j < dim; j++) {
                if (tab[i + j] > ymax) ymax = tab[i + j];
            }
        }
        // Here i equals tab.length - dim, the trailer's first field, which is skipped on purpose.
        i++;
        xmin = tab[i];
        i++;
        xmax = tab[i];
        return (new double[]{xmin, xmax, ymin, ymax});
    }

    /**
     * Lists each panel array on its own lines: its start date, then slope, direction and peak.
     */
    public static String debugAnlagedaten() {
        String s = "anzahlArray=" + anzahlArray+"\n";
        for (int i = 0; i < anzahlArray; i++) {
            s += startdatumArray[i]+"\n";
            s += "dachschraege=" + dachschraegeArray[i];
            s += " dachrichtung=" + dachrichtungArray[i];
            s += " peak=" + peakArray[i]+"\n";
        }
        return s;
    }

    /**
     * Copies the first n entries of each input array into new arrays, so each input must hold at
     * least n entries.
     */
    public static void setAnlagedaten(double locLat, double locLon, int alt, int n,
                                      double[] dschraeg, double[] drichtung, double[] peak, String[] datum) {
        lat = locLat;
        lon = locLon;
        altitude = alt;
        anzahlArray = n;
        dachschraegeArray = new double[n];
        dachrichtungArray = new double[n];
        peakArray = new double[n];
        startdatumArray = new String[n];
        startAusbaustufe = new boolean[n];
        for (int i = 0; i < n; i++) {
            dachschraegeArray[i] = dschraeg[i];
            dachrichtungArray[i] = drichtung[i];
            peakArray[i] = peak[i];
            startdatumArray[i] = datum[i];
            // Arrays that share the first array's start date are treated as present from the
            // beginning, so the loaders add them for every date.
            startAusbaustufe[i] = (i == 0 || datum[i].equals(datum[0]));
        }
    }

    /**
     * Parses lines of the form dd.mm.yyyy followed by a quoted measured value. For each month
     * found, it computes the clear-sky and weather energy of all active panel arrays and stores
     * the three values in that month's record.
     */
    public static String setJahresVerlauf(String filename,int year,int startMonat,int endMonat) {
        errorString = "";
        Sonne.setLatLonAlt(lat, lon, altitude);
        String s = FilelistActivity.readFile(filename, 0);
        // This return leaves errorString and jahresverlauf unchanged.
        if (s == null || s.length() < 40) return "cant open " + filename + " " + FilelistActivity.errorReadFile;
        int i = 0, j, imax = s.length();
        int monat, monat1, jahr,datumStart[];
        int[] datum = new int[3];
        datum[0] = 1;
        datum[2] = year;
        double energieMax = 0, energieWet;
        double f;
        // Monate, die in der Datei fehlen, bleiben leer statt die Werte der alten Datei zu zeigen.
        for (i = 0; i < 48; i++) if (i % 4 != 0) jahresverlauf[i] = 0;
        i = 0;
        while (i < imax) {
            while (i < imax && !isdigit(s.charAt(i))) i++;
            if (i == imax) break;
            // A one-digit day ("1.11.2015") moves the month and year one place to the left.
            if (s.charAt(i + 1) == '.') i--;
            // For "21.08.2015", i points at '2', so i+3..i+5 is "08" and i+6..i+10 is "2015".
            monat = stringToInt(s.substring(i + 3, i + 5));
            jahr = stringToInt(s.substring(i + 6, i + 10));
            // On a mismatch, months parsed before the bad line keep their new values, but the
            // trailer and year fields stay as they were.
            if (jahr != year) {
                errorString = "Jahr in Datei stimmt nicht ueberrein";
                break;
            }
            // Steps past the ten-character date so that the search for the quote begins after it.
            i += 10;
            while (i < imax && s.charAt(i) != '"') i++; //kommt von excel
            j = i + 1;
            while (j < imax && s.charAt(j) != '"') j++;
            if (j == i + 1)
                f = 0; //daten von chartsolar enden mit einem leeren = default=0
            else
                f = Double.parseDouble(s.substring(i + 1, j));
            i = j;
            datum[1] = monat; //Da den Monat aus dem String nehmen
            energieMax=0;
            energieWet=0;
            for (int a = 0; a < anzahlArray; a++) {
                datumStart = My.datestringToInts(startdatumArray[a]);
                // Day fields are forced to 1, so the comparison works by month: an array starting
                // on 21.8 counts for all of August.
                datumStart[0] = 1;
                if (startAusbaustufe[a] || My.cmpDateInt(datum, datumStart) >= 0) {
                    energieMax += peakArray[a] * Sonne.energieProMonatBerechnen(dachschraegeArray[a], dachrichtungArray[a], datum, false);
                    energieWet += peakArray[a] * Sonne.energieProMonatBerechnen(dachschraegeArray[a], dachrichtungArray[a], datum, true);
                }

            }
            // Month m writes fields (m-1)*4+1 to +3; for m=3 that is 9, 10 and 11.
            monat1 = (monat - 1)*4+1;
            jahresverlauf[monat1++] = energieMax;
            jahresverlauf[monat1++] = energieWet;
            f/=1000; // nur Wms, sonst kWh
            jahresverlauf[monat1 ] = f; //gemessen, Index 3 (3*4 Steps)
        }
        // The range is applied only after the whole file has parsed without a year mismatch.
        if (errorString.length() == 0) {
            // The parameter year hides the static field, so the field is named through the class.
            GrafikView.year = year;
            jahresverlauf[48] = year;
            startMonth = startMonat;
            jahresverlauf[49] = startMonat;
            endMonth = endMonat;
            jahresverlauf[50] = endMonat;
        }
        return errorString;
    }

    /**
     * 48..57 are the character codes of '0'..'9'.
     */
    public static boolean isdigit(int c) {
        return(c>=48 && c<=57);
    }

    /**
     * Only space (32) and tab (9) count as blank.
     */
    public static boolean isspace(int c) {
        return (c == 32 || c == 9);
    }

    /**
     * Skips leading blanks and reads digits until the first other character: "08" gives 8, "1."
     * gives 1, and an empty or non-digit start gives 0. Signs are not read.
     */
    static int stringToInt(String s) {
        int n = 0, i = 0;
        while (i < s.length() && isspace(s.charAt(i))) i++;
        while (i < s.length() && isdigit(s.charAt(i))) {
            n = 10 * n + s.charAt(i) - 48;
            i++;
        }
        return (n);
    }

    /**
     * Prints the month chart's day range from the trailer, for example "1 - 31".
     */
    public static String getMonatsBereich() {
        return f1.format(monatsverlauf[125])+" - "+f1.format(monatsverlauf[126]);
    }

    /**
     * Works like setJahresVerlauf, but per day of one month: the file must contain only that month
     * and year, and the computed daily energies are stored times 1000.
     */
    public static String setMonatsVerlauf(String filename,int year,int month,int starttag,int endtag) {
        errorString = "";
        Sonne.setLatLonAlt(lat, lon, altitude);
        String s = FilelistActivity.readFile(filename, 0);
        if (s == null || s.length() < 40) return "cant open " + filename + " " + FilelistActivity.errorReadFile;
        int i = 0, j, imax = s.length();
        int tag, monat, jahr;
        int[] datum = new int[3];
        datum[1] = month;
        datum[2] = year;
        double energieMax = 0, energieWet;
        double f;
        // With f2, month 3 of 2015 becomes "03.2015".
        monatsverlauf_datum = f2.format(month)+"."+year;
        monatsverlauf_monat=month;
        monatsverlauf_jahr=year;
        // Tage, die in der Datei fehlen (z.B. der 31.), bleiben leer.
        for (i = 0; i < 124; i++) if (i % 4 != 0) monatsverlauf[i] = 0;
        i = 0;
        while (i < imax) {
            while (i < imax && !isdigit(s.charAt(i))) i++;
            if (i == imax) break;
            // For "1.12.2015" the substring is "1.", which stringToInt reads as 1.
            tag = stringToInt(s.substring(i, i + 2)); //excel macht z.B. 1.12.2015 statt 01.12.2015
            if (s.charAt(i + 1) == '.') i--; // dann stehen Monat und Jahr eine Stelle weiter links
            monat = stringToInt(s.substring(i + 3, i + 5));
            jahr = stringToInt(s.substring(i + 6, i + 10));
            // Both month and year must match; the first line that differs stops the parse and
            // leaves the day range unchanged.
            if (jahr != year || monat != month) {
                errorString = "Monatsdatum in Datei stimmt nicht ueberrein";
                break;
            }
            i += 10;
            while (i < imax && s.charAt(i) != '"') i++; //kommt von excel
            j = i + 1;
            while (j < imax && s.charAt(j) != '"') j++;
            if (j == i + 1)
                f = 0; //daten von chartsolar enden mit einem leeren = default=0
            else
              f = Double.parseDouble(s.substring(i + 1, j));
            i = j;
            datum[0]=tag;

            energieMax = 0;
            energieWet = 0;
            for (int a = 0; a < anzahlArray; a++) {
                // Compares with the exact start date, so in this chart an array counts from its
                // start day on, not from the first of its month.
                if (startAusbaustufe[a] || My.cmpDateIntString(datum, startdatumArray[a]) >= 0) {
                    energieMax += peakArray[a] * Sonne.energieProTagBerechnen(dachschraegeArray[a], dachrichtungArray[a], datum,false);
                    energieWet += peakArray[a] * Sonne.energieProTagBerechnen(dachschraegeArray[a], dachrichtungArray[a], datum,true);
                }
            }
            // Day d writes fields (d-1)*4+1 to +3; day 31 writes 121..123, just below the trailer.
            monatsverlauf[(tag - 1)*4 + 1] = energieMax*1000; //kW -> W
            monatsverlauf[(tag - 1)*4 + 2] = energieWet*1000; //kW -> W
            monatsverlauf[(tag - 1)*4 + 3] =  f;   //gemessen
        }
        // The day range is stored only after a parse without a date mismatch.
        if (errorString.length() == 0) {
            monatsverlauf[125] = starttag;
            monatsverlauf[126] = endtag;
        }
        return errorString;
    }

    /**
     * Reads a file with many days, keeps only the lines of the requested date and builds time,
     * computed power and measured power triples in tagesverlauf_neu. When no measured value is
     * nonzero, it falls back to a purely computed curve.
     */
    public static String setTagesVerlauf(String filename,int year,int month,int day) {
        errorString = "";
        Sonne.setLatLonAlt(lat, lon, altitude);
        String s = FilelistActivity.readFile(filename, 0);
        if (s == null || s.length() < 40) return "cant open " + filename + " " + FilelistActivity.errorReadFile;
        int i = 0, j, imax = s.length();
        int tag, monat, jahr;
        int zeistunde,zeiminute;
        int[] datum = new int[3];
        datum[0] = day;datum[1] = month;datum[2] = year;
        double energieMax = 0;
        double f;
        float fzeit, fzeitvor = 0, fstartzeit=0,fendzeit=0;
        int[] zeit,zeivor={0,0,0};
        int[] dat;
        int[] zeidat;
        double fwetvor=0;
        tagesverlauf_datum = f1.format(day) + "." +f2.format(month)+"."+year;
        tagesverlauf_tag = day;
        tagesverlauf_monat=month;
        tagesverlauf_jahr=year;
        int jindex=0;
        // Starts from zeros so that no triples from an earlier day remain after the new
        // terminator.
        for (i = 0; i < tagesverlauf_neu.length; i++) tagesverlauf_neu[i] = 0.0;
        i = 0;
        while (i < imax) {
            while (i < imax && !isdigit(s.charAt(i))) i++;
            if (i == imax) break;
            tag = stringToInt(s.substring(i, i + 2));
            if (s.charAt(i + 1) == '.') i--; // einstelliger Tag wie 1.12.2015
            monat = stringToInt(s.substring(i + 3, i + 5));
            jahr = stringToInt(s.substring(i + 6, i + 10));
            // Skips the date and one separator character, so i then points at the hh of hh:mm.
            i += 11;
            // Lines for other dates are skipped up to the next newline instead of ending the
            // parse.
            if (jahr != year || monat != month || tag != day) { //anderer Tag, Zeile ueberspringen
                while (i < imax && s.charAt(i) != '\n') i++;
                continue;
            }
            // Reads two-digit hour and minute fields: "13:45" gives 13.75 hours.
            zeistunde= stringToInt(s.substring(i, i + 2));i += 3;
            zeiminute= stringToInt(s.substring(i, i + 2));i += 2;
            fzeit = zeistunde + (float)zeiminute/60;
            // Only the hour goes through the zone-to-UT conversion; the minute is used as read,
            // and its fields are rearranged into the order that leistungBerechnen takes.
            zeidat = Sonne.umrechnung_zonenzeit_nach_ut(year,month,day,zeistunde);
            zeit = new int[]{0,zeiminute, zeidat[3]};
            dat = new int[]{zeidat[2], zeidat[1], zeidat[0] };
            while (i < imax && s.charAt(i) != '"') i++; //kommt von excel
            j = i + 1;
            while (j < imax && s.charAt(j) != '"') j++;
            if (j == i + 1)
                 f = 0; //daten von chartsolar enden mit einem leeren = default=0
            else
                f = Double.parseDouble(s.substring(i + 1, j));
            i = j;
            // A sample is kept if it or the one before it is nonzero, so runs of zeros are dropped
            // but the first zero after production stays and the curve returns to 0.
            if(f!=0 || fwetvor!=0) {
                //Beginn
                if (jindex == 0 && fzeit > 0.25) {
                    tagesverlauf_neu[jindex++] = fzeitvor; // vorherigen Zeitpunkt mit aufnehmen, damit die Kurve bei 0 beginnt
                    energieMax = 0;
                    for (int a = 0; a < anzahlArray; a++) {
                        if (startAusbaustufe[a] || My.cmpDateIntString(datum, startdatumArray[a]) >= 0) {
                            energieMax += peakArray[a] * Sonne.leistungBerechnen(dachschraegeArray[a], dachrichtungArray[a], dat, zeivor) ;
                        }
                    }
                    tagesverlauf_neu[jindex++] = energieMax*1000;
                    tagesverlauf_neu[jindex++] = fwetvor;
                }

                tagesverlauf_neu[jindex++] = fzeit;
                energieMax = 0;
                for (int a = 0; a < anzahlArray; a++) {
                    if (startAusbaustufe[a] || My.cmpDateIntString(datum, startdatumArray[a]) >= 0) {
                        energieMax += peakArray[a] * Sonne.leistungBerechnen(dachschraegeArray[a], dachrichtungArray[a], dat, zeit);
                    }
                }
                tagesverlauf_neu[jindex++] = energieMax*1000;
                tagesverlauf_neu[jindex++] = f;
                // The start time is the zero sample before the first kept one when that sample is
                // not at 0:00; otherwise it is the first kept time.
                if (fstartzeit == 0) {
                    if (fzeitvor != 0)
                        fstartzeit = fzeitvor;
                    else
                        fstartzeit = fzeit;
                }
                fendzeit = fzeit;
            }
            // Remembers this sample as the previous one, for the leading point and the keep rule.
            fzeitvor=fzeit;fwetvor=f;
            zeivor=zeit;
        }
            //keine Messdaten, nur berechneten Verlauf setzen
        if(jindex==0 && errorString.length()==0) {
            // No sample was kept, so the chart shows the computed power curve from sunrise to
            // sunset instead.
            nurBerechneterTagesverlaufSetzen(year, month, day);
            return errorString;
        }else {
            // Adds the terminator triple that onDraw and findminmaxTagesverlauf stop at.
            tagesverlauf_neu[jindex++] = 0;
            tagesverlauf_neu[jindex++] = 0;
            tagesverlauf_neu[jindex++] = 0;
            if (errorString.length() == 0) {
                // The displayed curve now shares the buffer (see tagesverlauf_neu).
                tagesverlauf = tagesverlauf_neu;
                tagesverlauf_start = fstartzeit;
                tagesverlauf_end = fendzeit;
            }
        }
        return errorString;
    }

    /**
     * Steps through the day in 15-minute zone-time steps from 0:00. It starts recording at the
     * first step with positive sun altitude and stops after the first step that is not positive,
     * so the curve begins and ends at the horizon. The measured field is always 0.
     */
    private  static void nurBerechneterTagesverlaufSetzen(int year, int month, int day) {
        boolean startflag=false;
        float fzeit;
        int[] zeidat,zeit,dat;
        int[] datum = new int[3];
        datum[0] = day;
        datum[1] = month;
        datum[2] = year;
        double energieMax,hoehe;
        int zeistunde=0,zeiminute=0,jindex=0;
        do {
            fzeit = zeistunde + (float)zeiminute/60;
            zeidat = Sonne.umrechnung_zonenzeit_nach_ut(year,month,day,zeistunde);
            zeit = new int[]{0,zeiminute, zeidat[3]};
            dat = new int[]{zeidat[2], zeidat[1], zeidat[0] };
            // Uses the first element of Sonne.sonnenposition_berechnen's result as the sun
            // altitude.
            hoehe=Sonne.sonnenposition_berechnen(dat[2],dat[1],dat[0],zeit[2],zeit[1],0,lat,lon,1)[0];
            // tagesverlauf_start changes only if the sun rises during the day; otherwise the
            // earlier value stays.
            if(hoehe>0 && !startflag) {startflag=true;tagesverlauf_start=fzeit;}
            if(startflag) {
                tagesverlauf_neu[jindex++] = fzeit; // Zonenzeit wie tagesverlauf_start und _end
                energieMax = 0;
                for (int a = 0; a < anzahlArray; a++) {
                    if (startAusbaustufe[a] || My.cmpDateIntString(datum, startdatumArray[a]) >= 0) {
                        energieMax += peakArray[a] * Sonne.leistungBerechnen(dachschraegeArray[a], dachrichtungArray[a], dat, zeit);
                    }
                }
                tagesverlauf_neu[jindex++] = energieMax*1000;
                tagesverlauf_neu[jindex++] = 0.0;
            }
            // The sunset step has already been stored above, so the curve ends with it.
            if(hoehe<=0 && startflag) {
                tagesverlauf_end = fzeit;
                break;
            }
            // At most 96 steps run, so the triples plus the terminator fit in the 291 slots.
            zeiminute+=15;
            if(zeiminute==60) {zeistunde++;zeiminute=0;}
        }while(zeistunde<24);
        tagesverlauf_neu[jindex++] = 0;
        tagesverlauf_neu[jindex++] = 0;
        tagesverlauf_neu[jindex++] = 0;
        tagesverlauf = tagesverlauf_neu;
    }

    // liest Jahres-, Monats- und Tagesverlauf mit den aktuellen Einstellungen neu ein
    public static void setTagesMonatsJahresVerlauf() {
        // Reloads all three charts from files named by their current settings: "Chart2015.csv",
        // "Chart2015-12.csv" and "Chart2015-12-tage.csv". The returned messages are dropped, so
        // errorString is left holding the result of the day load.
        setJahresVerlauf("Chart"+year+".csv",year,startMonth,endMonth);
        // Reads the day range before reloading so that the month chart keeps its range.
        int starttag = (int) monatsverlauf[125];
        int endtag =  (int) monatsverlauf[126];
        setMonatsVerlauf("Chart"+monatsverlauf_jahr+"-"+f2.format(monatsverlauf_monat)+".csv",monatsverlauf_jahr,monatsverlauf_monat,starttag,endtag);
        setTagesVerlauf("Chart"+tagesverlauf_jahr+"-"+f2.format(tagesverlauf_monat)+"-tage.csv",tagesverlauf_jahr,tagesverlauf_monat,tagesverlauf_tag);
    }

}
