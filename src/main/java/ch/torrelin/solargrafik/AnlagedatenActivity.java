package ch.torrelin.solargrafik;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Screen for the data-source URL: downloads Anlagedaten.txt into app-private storage, parses it
 * into the static fields below and hands them to GrafikView. The fields are static so
 * einlesenSetAnlagedaten can be called without an instance.
 */
public class AnlagedatenActivity extends Activity implements View.OnClickListener {
    EditText editTextInternetadr;
    TextView textViewAnlagedaten;
    /**
     * Set in onCreate. deleteFilePrivat and the download thread depend on it, so they need at
     * least one onCreate to have run first.
     */
    static Context context;

    // vars vom File einlesen:
    static double lat=0;
    static double lon=0;
    static int alt=0;
    static int anzahlArray=0;
    static double[] dachschraege;
    static double[] dachrichtung;
    static double[] peak;
    static String[] datums;

    boolean changeFlag = false; // Flag das verkündet: es wurde eine Änderung vorgenommen
    boolean cancelFlag = false; // nichts anzeigen damit die alten Resultate stehen bleiben.

    static String urlpath; // ohne Filename am Schluss

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context= getApplicationContext();
        setContentView(R.layout.activity_anlagedaten);

        Button buttonEinlesen = (Button)findViewById(R.id.buttonEinlesen);
        buttonEinlesen.setOnClickListener(this);
        Button buttonCancel = (Button)findViewById(R.id.buttonCancel);
        buttonCancel.setOnClickListener(this);
        Button buttonSaveUrl = (Button)findViewById(R.id.buttonSaveUrl);
        buttonSaveUrl.setOnClickListener(this);
        textViewAnlagedaten = (TextView)findViewById(R.id.textViewAnlagedaten);
        editTextInternetadr = (EditText)findViewById(R.id.editTextInternetaddr);

        // Url aus den Settings holen und setzen:
        urlpath=loadSettingString("url"); // urlpath  muss initialisiert sein für cancel.
        // A saved URL wins and is pushed to FilelistActivity. Otherwise FilelistActivity's URL is
        // taken, so Cancel has an old URL to fall back to.
        if((urlpath!=null)&&(urlpath.length()!=0)) {
            FilelistActivity.setUrlpath(urlpath);
        } else
            urlpath=FilelistActivity.getUrlpath();
        editTextInternetadr.setText(urlpath);
    }


    public void onClick(View v) {
        // Url holen und absichern :
        String newurl=editTextInternetadr.getText().toString();
        // An invalid field blocks every button, Cancel included, before the switch is reached.
        String myurl=checkurl(newurl);
        if(myurl==null) {
            textViewAnlagedaten.setText(R.string.wrongurl);
            return;
        }
        urlpath=myurl;
        editTextInternetadr.setText(urlpath);

        // Filename:
        String filename = "Anlagedaten.txt";

        switch (v.getId()) {
            case R.id.buttonEinlesen:
                changeFlag=true;
                // Deleting first means a failed download shows "cant download" instead of the
                // previous file's content.
                deleteFilePrivat(filename); // alte Datei im privaten Speicher löschen.
                textViewAnlagedaten.setText("downloading "+filename+"...");
                // Returns at once. The file arrives later on a background thread.
                downloadPrivatReadFile(filename); // neu vom Webdownload.
                break;
            case R.id.buttonCancel:
                if(changeFlag) {
                    // Suppresses the download's result text so earlier results stay visible.
                    cancelFlag = true;
                    // Must come before the download below, because the thread builds its address
                    // from the static urlpath.
                    urlpath=FilelistActivity.getUrlpath(); // um die alte url zu retten im cancel.
                    String message="resetting url to "+urlpath+"\n";
                    textViewAnlagedaten.setText(message);
                    deleteFilePrivat(filename);     // löscht die Anlagedaten im internen Speicher.
                    downloadPrivatReadFile(filename);  // holt die Anlagedaten von der alten url.
                    message=message+"downloading "+filename;
                    textViewAnlagedaten.setText(message);
                } else textViewAnlagedaten.setText("cancel");
                // The restarted download keeps running after the activity closes.
                finish(); // macht einfach nur ein Back.
                break;
            case R.id.buttonSaveUrl:
                boolean fehlerflag=false;
                // myurl hat schon: anfangs http://  und am Schluss ein / !! die Speicherung auch nur hier.
                textViewAnlagedaten.setText(urlpath+getString(R.string.gespeichert));
                saveSettingString("url", urlpath); //  für settings
                FilelistActivity.setUrlpath(urlpath); // für intern.
                if(changeFlag) {
                    // Parses whatever Anlagedaten.txt is in private storage at this moment.
                    if(!AnlagedatenActivity.einlesenSetAnlagedaten()) {
                        textViewAnlagedaten.setText("Fehler: einlesenVonDatei() geht nicht.");
                        fehlerflag=true;
                    }
                    // Filelist wieder anzeigen. Mit changed FilelistFlag, damit FL gezwungen wird wieder zu holen:
                    FilelistActivity.needsUpdate=true;
                    Intent callLauncher = new Intent(this, FilelistActivity.class);
                    startActivity(callLauncher);
                }
                // On a parse error the activity stays open so the error text remains readable.
                if(fehlerflag==false) // beim finish ist es vorbei, Activity schliesst.
                    finish(); // macht einfach nur ein Back.
                break;
        }
    }


    /**
     * GrafikView is updated only when the whole file parses. After a failure the static fields may
     * already be partly overwritten.
     */
    public static boolean einlesenSetAnlagedaten() {
        String filename = "Anlagedaten.txt";
        try {
            if (einlesenVonDatei(filename) == false) return false;
        } catch (NumberFormatException e) {
            return false; // ein Wert ist keine Zahl
        }
        GrafikView.setAnlagedaten(lat, lon, alt, anzahlArray, dachschraege, dachrichtung, peak,
                datums);
        return true;
    }

    private static boolean einlesenVonDatei(String filename) {
        // return: true, falls alle Werte gelesen werden konnten.
        // Format:
        // lat=...
        // lon=...
        // altitude=...
        // anzahlanlagen=2
        // anlage0  name=...
        //          startdatum=.,
        //          dachschraege=...
        //          dachrichtung=...,
        //          peak=...
        // anlage1  name=...
        //          startdatum=...
        //          dachschraege=
        //          dachrichtung=...,
        //          peak=...
        String full = FilelistActivity.readFilePrivat(filename, 0);
        // Datei muss ja genau so viel hergeben wie alles so erwartet wird.
        // Parser liefert {name, wert, rest}
        String[] ret;
        String[] varnames = {"lat", "lon", "altitude", "anzahlanlagen"};

        // The four header keys may come in any order, but anything else fails. A repeated key
        // leaves another key at its earlier value.
        for (int i = 0; i < varnames.length; i++) {
            ret=My.parser(full);
            if(ret==null) return false;
            full=ret[2];   // full ist immer der Rest vom String.
            if(ret[0].equals("lat"))
                lat = Double.parseDouble(ret[1]);
            else if(ret[0].equals("lon"))
                lon = Double.parseDouble(ret[1]);
            else if(ret[0].equals("altitude")) alt=Integer.parseInt(ret[1]);
            else if(ret[0].equals("anzahlanlagen")) anzahlArray=Integer.parseInt(ret[1]);
            else return false;
        }
        // Zero or negative counts are refused before the arrays are sized.
        if(anzahlArray<1) return false;

        dachschraege=new double[anzahlArray];
        dachrichtung=new double[anzahlArray];
        peak=new double[anzahlArray];
        datums=new String[anzahlArray];

        // Array geht erst jetzt los in der Datei.
        for(int i=0; i <anzahlArray; i++) {
            ret=My.parser(full);
            // erwartet ohne fehler name=..., dann startdatum=..., dann:
            // dachneig, dachrichtung und pv-Leistung in kW.
            if(ret==null || (!ret[0].equals("name")) ) return false;
            // The name value is checked for presence but not stored.
            ret=My.parser(ret[2]);
            if(ret==null || (!ret[0].equals("startdatum")) ) return false;
            full=ret[2];
            datums[i]=ret[1];
            ret=My.parser(full);
            if(ret==null || (!ret[0].equals("dachschraege")) ) return false;
            full=ret[2];
            dachschraege[i]=Double.parseDouble(ret[1]);
            ret=My.parser(full);
            if(ret==null || (!ret[0].equals("dachrichtung")) ) return false;
            full=ret[2];
            dachrichtung[i]=Double.parseDouble(ret[1]);
            ret=My.parser(full);
            if(ret==null || (!ret[0].equals("peak")) ) return false;
            full=ret[2];
            peak[i]=Double.parseDouble(ret[1]);
        }


        return true;
    }

    private String checkurl(String newurl) { // ergänzt http:// (https:// bleibt) und / am Schluss, null wenn ungültig.
        // wenn Länge kürzer als das übliche, so wird eh nichts mehr geändert.
        String neu=null; // neu zeigt sonst auf gültige
        if(newurl.length()>=10) {
            if(!((newurl.substring(0, 7)).equals("http://")) && !newurl.startsWith("https://")) {
                 if(newurl.substring(0, 3).equals("www"))
                    newurl = "http://" + newurl;
                 else return neu; // earlyout
            }
            if(newurl.charAt(newurl.length()-1) != '/') // hat noch kein / am Schluss.
                newurl=(newurl)+"/";
            neu=newurl;
        }
        return neu;
    }

    /**
     * Returns null when no URL has been saved yet.
     */
    private String loadSettingString(String key) {
        SharedPreferences settings;
        settings = getSharedPreferences("Solargrafik", 0);
        return settings.getString(key, null);
    }
    private void saveSettingString(String name, String myStr) {
        SharedPreferences pref;
        pref = getSharedPreferences("Solargrafik", 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(name, myStr);
        // apply() writes in the background, and the in-memory value is visible immediately.
        editor.apply();
    }

    public static boolean deleteFilePrivat(String filename) { // im privaten Speicher der App.
        // true nur wenn das File existiert hat und gelöscht wurde.
        File f1 = new File(context.getFilesDir(), filename);
        return f1.exists() && f1.delete();
    }

    /**
     * Network access must stay off the UI thread. The result is posted back via runOnUiThread.
     */
    private void downloadPrivatReadFile(final String filename) {
            // startet einen Thread, ans Netz.
            new Thread(new Runnable() {
                public void run() {
                    downloadFilePrivat(filename);
                }
            }).start();
    }

    /**
     * Runs on the worker thread. The target file is truncated and rewritten on every call.
     */
    private void downloadFilePrivat(final String filename) {
        // downloaded: beware the same filename - silently overwrites.

        final String surl=urlpath+filename;
        InputStream inStream = null;
        OutputStream outStream = null;

        try {
            URL url = new URL(surl);
            URLConnection myconn = url.openConnection();
            myconn.connect();
            inStream = new BufferedInputStream(myconn.getInputStream(), 8192);
            File downFile = new File(context.getFilesDir(),filename);
            outStream = new FileOutputStream(downFile);            // Datei neu aufmachen immer. Not Append.
            byte buffer[] = new byte[8192];
            int bytesRead = 0;
            do { // copy im max buffersize.
                bytesRead = inStream.read(buffer);
                if (bytesRead == -1) break;
                outStream.write(buffer, 0, bytesRead);
            } while (true);
            outStream.flush();
            outStream.close();
            inStream.close();

            // bringt auf das Main-Thread, dort wo setText möglich ist.
            this.runOnUiThread(new Runnable() {
                public void run() {
                    resultatAnzeige(filename);
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
            FilelistActivity.schliessenUndLoeschen(inStream, outStream, filename);
            this.runOnUiThread(new Runnable() {
                public void run() {
                    resultatAnzeige(null); // filename auf null ist ein vereinbarter Nullpointer.
                }
            });
        }
    }

    /**
     * Runs on the UI thread. A null filename is the agreed signal for a failed download.
     */
    private void resultatAnzeige(String filename) {
        // die Antwort; überträgt String in Resultat-Textview
        String inhalt;

        // filename == null for Fehler.
        if((filename==null)|| (FilelistActivity.existsPrivat(filename)==false))
            inhalt="cant download";
        else {
            inhalt = FilelistActivity.readFilePrivat(filename, 0);
            // An empty file is reported the same way as a missing one.
            if ((inhalt == null) || (inhalt.length() == 0))    inhalt = filename+" not found";
        }

        if(cancelFlag==false)
            textViewAnlagedaten.setText(inhalt);
    }


}
