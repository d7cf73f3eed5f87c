/*
 * Lists the files in the app's private files directory that end with the typed pattern, sorted in
 * descending name order, and shows ten of them starting at offset istart. Tapping a row reads up
 * to 4000 characters of that file into the result view, and each further tap on the same file
 * moves past one more line. The download and update buttons walk every month from a start date to
 * the current month and start one thread for each Chart CSV that is missing. Each thread writes
 * into the files directory and reports back through runOnUiThread, which appends to testString and
 * rereads the list. Static fields such as context, files, urlpath, stringLastFilename and
 * testString are shared by the instance methods, the static helpers and the worker threads, so
 * context must be set by onCreate or setContext before any helper runs.
 */
package ch.torrelin.solargrafik;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class FilelistActivity extends Activity implements View.OnClickListener {

    /**
     * Ten fixed rows; showFileList writes files[istart+j] into row j.
     */
    TextView textViewFiles[]=new TextView[10];
    TextView textViewDrawer;
    TextView textViewFileStatus;
    TextView textViewFilename;
    TextView textViewFileResult;
    EditText editTextMuster;
    /**
     * Static so that static helpers such as parsefile, readFilePrivat, existsPrivat and
     * downloadFilePrivat can reach getFilesDir without an instance.
     */
    static Context context;
    /**
     * After showFileList this holds only the matching entries in descending order; exists and the
     * row click handler both index into it, and it stays null when the directory cannot be listed.
     */
    static File files[];
    /**
     * When set before onCreate, the update path runs at start as if its button had been pressed;
     * the update case clears it again.
     */
    public static boolean needsUpdate=false;
    /**
     * Name of the file last opened by a tap; a later update downloads only this file again, and
     * while it is empty an update deletes all Chart files first.
     */
    static String stringLastFilename="";
    /**
     * This name and lastListedfileIndex record which file is on screen and the character offset
     * its text starts at, so repeated taps can advance.
     */
    static String stringLastListedfile="";
    static int lastListedfileIndex=0;
    /**
     * Set by the read helpers on failure; datenEinlesen shows it when readFile returns null.
     */
    public static String errorReadFile ="";
    /**
     * File names are appended directly, so the path must end with '/'. The download case shows
     * the path from its 21st character on, or the whole of a shorter path.
     */
    static String urlpath="http://data.example/solardaten/anlage2015/";
    static String errorString ="";
    /**
     * Running log of download lines, written by worker threads and the UI thread; appends are
     * synchronized on FilelistActivity.class.
     */
    static String testString ="";
    /**
     * istart is the index in files of the first shown row; imax is the number of matches found by
     * the last showFileList.
     */
    int istart=0,imax=0;

    /**
     * Lets other code give the static helpers a context before this activity has been created.
     */
    static public void setContext(Context cont){
        context=cont;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context=getApplicationContext();
        setContentView(R.layout.activity_filelist);
        // A saved "url" preference in "Solargrafik" replaces the default urlpath; when the key is
        // absent the default stays.
        String url=loadSettingString("url");
        if(url!=null) {
            urlpath = url;
        }
        // the code for all sensitive buttons gets the OnClickListener
        Button buttonScroll=(Button)findViewById(R.id.buttonScroll);
        buttonScroll.setOnClickListener(this);
        Button buttonScrollUp=(Button)findViewById(R.id.buttonScrollUp);
        buttonScrollUp.setOnClickListener(this);
        Button buttonDownload=(Button)findViewById(R.id.buttonDownload);
        buttonDownload.setOnClickListener(this);
        Button buttonUpdate=(Button)findViewById(R.id.buttonUpdate);
        buttonUpdate.setOnClickListener(this);
        Button buttonOk=(Button)findViewById(R.id.buttonOk);
        buttonOk.setOnClickListener(this);

        textViewDrawer=(TextView)findViewById(R.id.textViewDrawer);
        textViewDrawer.setOnClickListener(this);
        editTextMuster =(EditText)findViewById(R.id.editTextMuster);
        textViewFiles[0] =(TextView)findViewById(R.id.textViewFile1);
        textViewFiles[1] =(TextView)findViewById(R.id.textViewFile2);
        textViewFiles[2] =(TextView)findViewById(R.id.textViewFile3);
        textViewFiles[3] =(TextView)findViewById(R.id.textViewFile4);
        textViewFiles[4] =(TextView)findViewById(R.id.textViewFile5);
        textViewFiles[5] =(TextView)findViewById(R.id.textViewFile6);
        textViewFiles[6] =(TextView)findViewById(R.id.textViewFile7);
        textViewFiles[7] =(TextView)findViewById(R.id.textViewFile8);
        textViewFiles[8] =(TextView)findViewById(R.id.textViewFile9);
        textViewFiles[9] =(TextView)findViewById(R.id.textViewFile10);
        for(int i=0;i<10;i++)
            textViewFiles[i].setOnClickListener(this);
        textViewFileStatus =(TextView)findViewById(R.id.textViewFileStatus);
        textViewFilename =(TextView)findViewById(R.id.textViewFilename);
        textViewFileResult =(TextView)findViewById(R.id.textViewFileResult);

        // If nothing matched, the list is drawn again from offset 0.
        showFileList();
        if(imax==0) {
            istart = 0;
            showFileList();
        }
        // A pending update request runs the update case directly, with the update button as the
        // view.
        if(needsUpdate) {
            onClick(findViewById(R.id.buttonUpdate));
        }
    }
    private String loadSettingString(String key){
        SharedPreferences settings = getSharedPreferences("Solargrafik", 0);
        return  settings.getString(key, null);
    }
    /**
     * list the files in the app-drawer.
     * the matching files are listed, starting with index istart,
     * filtered by ending on the string in the editTextMuster.
     * The first 10 files are written into the textViewFiles.
     * The variable imax contains the number of matching files.
     */

    void showFileList(){
        // Shows the directory path, or a note that it does not exist, before the directory is
        // listed.
        File fileDrawer= context.getFilesDir();
        if(!fileDrawer.exists()){
            textViewDrawer.setText(fileDrawer.toString()+ " existiert nicht");
        }
        else {
            textViewDrawer.setText(fileDrawer.toString() + "/");
        }
        // listFiles gives null when the directory cannot be listed, which leads to the "keine
        // Dateien gefunden" row.
        files= fileDrawer.listFiles();
        for(int i=0;i<10;i++)
            textViewFiles[i].setText("");
        String muster=editTextMuster.getText().toString();
        // A leading '*' is dropped, so "*.csv" and ".csv" filter the same way, and an empty
        // pattern matches every name.
        if(muster.length()>0 && muster.charAt(0)=='*')
            muster=muster.substring(1);
        int musterlaenge=muster.length(); // length of the filename ending
        if(files!=null){
            int i=0,j=0;
            for(;j<files.length;j++){
                String str=files[j].getName();
                // Matches are packed in place at the front of the array. Example: a.csv, b.txt and
                // c.csv with pattern ".csv" give files[0]=a.csv, files[1]=c.csv and imax=2.
                if(str.length()>=musterlaenge && str.endsWith(muster)){
                    if(i<j)
                        files[i]=files[j];
                    i++;
                }
            }
            imax=i;
            File[] newlist=new File[imax];
            for(i=0;i<imax;i++)
                newlist[i]=files[i];
            files= newlist;
            // Files are compared by path, and reversing puts the highest name first, so with these
            // Chart names later years and months come first.
            Arrays.sort(files);
            i=0;
            j=imax-1;
            while(i<j){ // die Liste umkehren (absteigend sortiert)
                File swap=files[i];
                files[i]=files[j];
                files[j]=swap;
                i++;
                j--;
            }
            // The loop runs to the end of the list, but only the first ten entries from istart get
            // a row.
            i=istart;
            j=0;
            while(i<files.length){
                    String str=files[i].getName();
                    if(j<10)
                        textViewFiles[j].setText(str);
                    i++;
                    j++;
            }
        }
        else
            textViewFiles[0].setText("keine Dateien gefunden");
    }
    /**
     * Only the names kept by the last showFileList count here, so a file hidden by the pattern is
     * treated as missing.
     */
    private boolean exists(String filename){
        for(File f : files){
            if(f.getName().equals(filename))
                return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // Row 0..9 that was tapped; it is used after the switch to find the file.
        int fileIndex=0; // into textViewFiles
        boolean updateflag=false;
        switch(v.getId()){
            case R.id.buttonOk:
                GrafikView.setTagesMonatsJahresVerlauf();
                finish();
                return;

            // Tapping the directory line resets scrolling and rereads the directory.
            case R.id.textViewDrawer:
                imax=0;
                istart=0;
                showFileList();
                return;

            case R.id.buttonScrollUp:
                // Moves the view up by five rows and clamps at the top.
                istart-=5;
                if((istart)<0) {
                    istart=0;
                }
                showFileList();
                return;

            case R.id.buttonScroll:
                // Moves down by five only while a full page still fits. Example: with imax=23 and
                // istart=10, 23>=20 gives istart 15 (rows 15..22); the next press fails 23>=25 and
                // nothing moves.
                if(imax>=istart+10)
                    istart+=5;
                showFileList();
                return;

            case R.id.textViewFile1:
                fileIndex=0;
                break;
            case R.id.textViewFile2:
                fileIndex=1;
                break;
            case R.id.textViewFile3:
                fileIndex=2;
                break;
            case R.id.textViewFile4:
                fileIndex=3;
                break;
            case R.id.textViewFile5:
                fileIndex=4;
                break;
            case R.id.textViewFile6:
                fileIndex=5;
                break;
            case R.id.textViewFile7:
                fileIndex=6;
                break;
            case R.id.textViewFile8:
                fileIndex=7;
                break;
            case R.id.textViewFile9:
                fileIndex=8;
                break;
            case R.id.textViewFile10:
                fileIndex=9;
                break;

            // With no file opened, every Chart file from 8/2015 on is deleted, so all of them
            // count as missing; otherwise only the opened file is fetched again. There is no
            // break, so control falls into the download case.
            case R.id.buttonUpdate:
                if(stringLastFilename.length()==0)
                    deleteOldFilesPrivat(); // after updateflag==true goes to buttonDownload
                updateflag=true;
                needsUpdate=false;
            case R.id.buttonDownload:
                // Rereads the directory so that exists sees the current files, including any just
                // deleted.
                showFileList();
                textViewFilename.setText(urlpath.length()>20 ? urlpath.substring(20) : urlpath);
                testString="";
                errorString="";
                Calendar date = new GregorianCalendar();
                // These defaults apply when Anlagedaten.txt has no startdatum entry.
                int startjahr = 2015;
                int aktuellesjahr = date.get(Calendar.YEAR);
                int startmonat = 8;
                int aktmonat = date.get(Calendar.MONTH) + 1;
                // The value is read as d.m.y: the year comes after the last '.', and the month
                // lies between the first and last '.'. Example: "12.08.2015" gives pos=5 and year
                // 2015, and pos1=2 and month "08", which is 8.
                String startdatum=parsefile("Anlagedaten.txt", "startdatum");
                if(startdatum!=null) {
                    int pos=startdatum.lastIndexOf('.');
                    startjahr=Integer.parseInt(startdatum.substring(pos+1));
                    int pos1=startdatum.indexOf('.');
                    startmonat=Integer.parseInt(startdatum.substring(pos1+1,pos));
                }
                int ncount=0;
                int jahr=startjahr,mon=startmonat;
                // Covers the start month through the current month inclusive. Example: a start of
                // 11/2015 with a current date of 2/2016 walks 11, 12, 1 and 2.
                while(jahr<aktuellesjahr || jahr==aktuellesjahr && mon<=aktmonat){
                    String monat;
                    // Two-digit months make the names match, as in "Chart2016-03.csv".
                    if(mon>=10)
                        monat=""+mon;
                    else
                        monat="0"+mon;
                    final String[] filenames={"Chart"+jahr+".csv",
                            "Chart"+jahr+"-"+monat+".csv",
                            "Chart"+jahr+"-"+monat+"-tage.csv"};
                    for(int k=0;k<filenames.length;k++) {
                        // Copied to a final local because the anonymous Runnable can only capture
                        // final variables.
                        final int kf=k;
                        // Die Jahresdatei nur im ersten Monat des Jahres, nicht von bis zu zwoelf Threads.
                        if(kf==0 && mon!=1 && (jahr!=startjahr || mon!=startmonat)) continue;
                        // A file is queued if absent, or during an update if it is the file last
                        // opened; clearing updateflag at the first queued file means at most one
                        // file is fetched again for that reason.
                        if(!exists(filenames[kf]) || updateflag==true && filenames[kf].equals(stringLastFilename)) {
                            updateflag=false;
                            stringLastFilename="";
                            // Counts threads started, not downloads that succeed.
                            ncount++;
                            (new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // Each file gets its own thread, and the threads finish in no
                                    // fixed order.
                                    downloadFile(filenames[kf]);
                                }
                            })).start();
                        }
                    }
                    mon++;
                    if(mon==13) {
                        mon = 1;
                        jahr++;
                    }
                }
                // An empty testString means no thread has written yet; only then is the summary
                // shown, so a log already on screen is not replaced.
                if(testString.length()==0) {
                    String message="";
                    if(ncount==0) {
                        message += "alle Dateien schon vorhanden.";
                    }
                    else {
                        message+="versuche "+ncount+" Dateien zu downloaden";
                    }
                    if (testString.length()==0)
                        textViewFileResult.setText(message);
                }
                return;
        }

        if(files!=null){
            int i=istart;
            int count=0;
            while(i<files.length){
                String str=files[i].getName();
                int n=str.length();
                // Row k maps to files[istart+k], because count rises on every entry; the tap opens
                // that entry only if its name ends in .csv or .txt.
                if(str.substring(n-4).equals(".csv") ||
                        str.substring(n-4).equals(".txt")) {
                    if (count == fileIndex) {
                        datenEinlesen(files[i]);
                        return;
                    }
                }
                i++;
                count++;
            }
        }
    } // end onClick

    /** parses a text-file with lines stat=text;
     * and returns the string text on the line that startswith stat
     * @param filename
     * @param stat
     * @return null on error
     */

    public static String parsefile(String filename, String stat){
        // A missing file gives null at once.
        File file=new File(context.getFilesDir(),filename);
        if(!file.exists())
            return null;
        // Max 0 reads the whole file.
        String inhalt=readFilePrivat(filename, 0);
        if(inhalt==null || inhalt.length()==0)
            return null;
        // The first occurrence of stat anywhere in the text marks the start of the line that is
        // used.
        int pos=inhalt.indexOf(stat);
        if(pos<0)
            return null;
        inhalt=inhalt.substring(pos);
        int n=inhalt.indexOf('\n');
        if(n<0)
            n=inhalt.length();
        String result=inhalt.substring(0,n).trim(); // ohne \r und Leerzeichen am Zeilenende
        pos=result.indexOf('=');
        if(pos<0 || pos+1==result.length()) // kein Wert nach '='
            return null;
        // A quoted value returns the text between the quote right after '=' and the last quote.
        // Example: startdatum="12.08.2015" gives 12.08.2015, and startdatum=12.08.2015 gives the
        // same.
        if(result.charAt(pos+1)=='\"') {
            int pos1=result.lastIndexOf('\"');
            return result.substring(pos + 2,pos1);
        }
        return result.substring(pos + 1);
    } // end parsefile

    /** delete the Chart files from 08.2015 up to the current month, prepared to be updated
     */
    private void deleteOldFilesPrivat(){
        // Uses the same month walk as the download case but with a fixed start of 8/2015, and
        // removes all three names every month; names that are absent are simply skipped.
        Calendar date = new GregorianCalendar();
        int startjahr = 2015;
        int aktuellesjahr = date.get(Calendar.YEAR);
        int startmonat = 8;
        int aktmonat = date.get(Calendar.MONTH) + 1;
        int jahr=startjahr,mon=startmonat;
        while(jahr<aktuellesjahr || jahr==aktuellesjahr && mon<=aktmonat){
            String monat;
            if(mon>=10)
                monat=""+mon;
            else
                monat="0"+mon;
            final String[] filenames={"Chart"+jahr+".csv",
                    "Chart"+jahr+"-"+monat+".csv",
                    "Chart"+jahr+"-"+monat+"-tage.csv"};
            for(int k=0;k<filenames.length;k++) {
                deleteFilePrivat(filenames[k]);
            }
            mon++;
            if(mon==13) {
                mon = 1;
                jahr++;
            }
        }
    } // end deleteOldFilesPrivat

    /**
     * delete the file with this @param name.
     */
    public static boolean deleteFilePrivat(String filename) {
        // Returns false when the file is absent or cannot be deleted.
        File file=new File(context.getFilesDir(),filename);
        if(file.exists())
            return file.delete();
        return false;
    }


    /** read the bytes of a file and show them; each further click on the same file
     * skips one more line.
     * read only 4000 bytes.
     * @param file of the app-drawer
     */

    void datenEinlesen(File file) {
        // At most 4000 characters are read.
        String inhalt= readFile(file, 4000);
        // Recorded so that a following update fetches this file again.
        stringLastFilename=file.getName();
        textViewFilename.setText(file.getName());
        if(inhalt==null)
            inhalt=errorReadFile;
        int i=0;
        // For the same file as before, the scan goes from the stored offset to the next '\n' and
        // the view starts after it. The scan stops 100 characters before the end, so the tail
        // stays visible. Example: with 20-character lines the offsets go 0, 20, 40; with text
        // under 100 characters the offset stays 0.
        if(stringLastFilename.equals(stringLastListedfile)){
            i=lastListedfileIndex;
            int imax=inhalt.length()-100;
            while(i<imax){
                if(inhalt.charAt(i)=='\n')
                    break;
                i++;
            }
            if(i<imax)
                lastListedfileIndex=i+1;
            inhalt=inhalt.substring(lastListedfileIndex); // skip the lines already shown
        }
        else{ // ein neuer File
            lastListedfileIndex=0;
            stringLastListedfile=stringLastFilename;
        }
        textViewFileResult.setText(inhalt);
    } // end datenEinlesen

 /** read the bytes of a file and convert it to a string.
  * @param name
  * @return "notfound or empty" if the file does not exist, is empty or cannot be read
  */
    public static String readFile(String name, int max){
        // Maps both null and an empty result to the fixed text, so callers always get a non-empty
        // string.
        String inhalt= readFilePrivat(name,max);
        if(inhalt==null || inhalt.length()<=0)
            inhalt="notfound or empty";
        return inhalt;
    } /* end readFile */

    /* read the bytes of a file and convert it to a string.
     * If the file does not exist, an empty string is generated.
     * @param name
     * @param max : read only max count of bytes, and max==0 means read all.
     * @return null on error
     */
    public static String readFilePrivat(String name, int max ) {
        // A missing file gives "" rather than null, so callers see it the same as an empty file.
        File file = new File(context.getFilesDir(), name);
        if (!file.exists())
            return "";

        String inhalt;
        int anzahlgelesenebytes;
        char[] bbuff;
        if(max==0){
            bbuff=new char[(int)file.length()];
        }
        else{
            bbuff=new char[max];
        }
        try {
            FileReader freader = new FileReader(file);
            // One read call fills at most the buffer, and it may return fewer characters than
            // requested.
            anzahlgelesenebytes = freader.read(bbuff);
            freader.close();
        } catch (FileNotFoundException e) {
            errorReadFile = "FileNotFoundException in readFilePrivat";
            return null;
        } catch (IOException e) {
            errorReadFile = "IOException in readFilePrivat";
            return null;
        }
        // A return of -1 at end of file gives "".
        if (anzahlgelesenebytes <= 0)
            inhalt = "";
        else
            inhalt = new String(bbuff).substring(0, anzahlgelesenebytes);
        return inhalt;
    } /* end readFilePrivat */

    /** read the bytes of a file and convert it to a string */
    public static String readFile(File file, int max){
        String inhalt=null;
        char[] bbuff=new char[max];
        try {
            FileReader freader=new FileReader(file);
            int anzahlgelesenebytes=freader.read(bbuff);
            freader.close();
            // An empty file returns "" but still sets errorReadFile to "empty file".
            if(anzahlgelesenebytes<=0) {
                errorReadFile ="empty file";
                anzahlgelesenebytes=0;
            }
            inhalt = new String(bbuff).substring(0,anzahlgelesenebytes);
        } catch (FileNotFoundException e) {
            errorReadFile ="FileNotFoundException in readFile";
            return null;
        } catch (IOException e) {
            errorReadFile ="IOException in readFile";
            return null;
        }
        return inhalt;
    } /* end readFile */


    static public void setUrlpath(String url){
        urlpath=url;
    }

    static public String getUrlpath(){
        return urlpath;
    }

    /** called on a background thread. download, from a URL and with a filename and
     * store in the appFolder
     * @param filename
     */
    private void downloadFile(final String filename) {
        // Runs on a worker thread and writes straight to the target name in the files directory.
        // Success and error are both shown through resultatAnzeige on the UI thread.
        String fehler;
        String urlstring = urlpath + filename;
        InputStream inputStream=null;
        OutputStream outputStream=null;
        File downloadingFile;
        byte[] data;
        int read;
        URLConnection urlConnection;
        URL fileurl;
        try {
            fileurl = new URL(urlstring);
            urlConnection = fileurl.openConnection();
            urlConnection.connect();
            inputStream = new BufferedInputStream(urlConnection.getInputStream(), 8192);
            downloadingFile=new File(context.getFilesDir(),filename);
            synchronized (FilelistActivity.class) { // auch der UI-Thread haengt an
                testString+="downloadingFile: "+downloadingFile.toString()+"\n";
            }
            // Creates or truncates the target under its final name, so an earlier copy is
            // overwritten as bytes arrive.
            outputStream=new FileOutputStream(downloadingFile);
            data = new byte[8192];
            while ((read = inputStream.read(data)) != -1) {
                outputStream.write(data, 0, read);
            }
            outputStream.flush();
            outputStream.close();
            inputStream.close();
            // An empty message marks success for resultatAnzeige.
            fehler = "";
        } catch (MalformedURLException e) {
            fehler = "falsche URL "+filename;
            e.printStackTrace();
        } catch (IOException e) {
            fehler = "IOException in downloadFile "+filename;
            e.printStackTrace();
            // MalformedURLException comes from the URL constructor before any stream exists, so
            // only the IO path has streams to close and a partial file to delete.
            schliessenUndLoeschen(inputStream, outputStream, filename);
        }
        final String meldung = fehler;
        // Views may only be changed on the UI thread, so the result is passed through
        // runOnUiThread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                resultatAnzeige(meldung);
            }
        });
    } /* end downloadFile */

    /** display the result on the TextView
     */
    private void resultatAnzeige(String fehler){
        // Each finished download appends one line, so the view shows a growing log after the
        // "downloadingFile" lines.
        synchronized (FilelistActivity.class) {
            if(fehler.length()>0)
                testString +=fehler+"\n";
            else
                testString +="download erfolgreich\n";
        }
        textViewFileResult.setText(testString);
        // The list is rescanned from the top so that new files appear.
        imax=0;
        istart=0;
        showFileList();
    }

    /**
     * Static variant with no UI: the caller gives the start month, updateflag true fetches every
     * file in the range again, and nothing is counted or reported.
     */
    public static void downloadfiles(int startjahr, int startmonat, final boolean updateflag){
        Date date = new Date(System.currentTimeMillis());
        // getYear counts from 1900 and getMonth starts at 0, hence the offsets.
        int aktuellesjahr = date.getYear()+1900;
        int aktmonat = date.getMonth() + 1;
        int jahr=startjahr,mon=startmonat;
        while(jahr<aktuellesjahr || jahr==aktuellesjahr && mon<=aktmonat){
            String monat;
            if(mon>=10)
                monat=""+mon;
            else
                monat="0"+mon;
            final String[] filenames=new String[]{"Chart"+jahr+".csv",
                    "Chart"+jahr+"-"+monat+".csv",
                    "Chart"+jahr+"-"+monat+"-tage.csv"};
            for(int k=0;k<filenames.length;k++) {
                final int kf=k;
                if(kf==0 && mon!=1 && (jahr!=startjahr || mon!=startmonat)) continue; // Jahresdatei einmal
                if(updateflag || !existsPrivat(filenames[kf])) {
                    (new Thread(new Runnable() {
                        @Override
                        public void run() {
                            downloadFilePrivat(filenames[kf]);
                        }
                    })).start();
                }
            }
            mon++;
            if(mon==13) {
                mon = 1;
                jahr++;
            }
        }
    }

    /** called on a background thread. download, from a URL and with a filename and
     * store in the appFolder
     * @param filename
     */
    private static void downloadFilePrivat(String filename) {
        // Works like downloadFile but only prints failures and reports nothing.
        String urlstring = urlpath + filename;
        InputStream inputStream=null;
        OutputStream outputStream=null;
        File downloadingFile;
        byte[] data;
        int read;
        URLConnection urlConnection;
        URL fileurl;
        try {
            fileurl = new URL(urlstring);
            urlConnection = fileurl.openConnection();
            urlConnection.connect();
            inputStream = new BufferedInputStream(urlConnection.getInputStream(), 8192);
            downloadingFile=new File(context.getFilesDir(),filename);
            outputStream=new FileOutputStream(downloadingFile);
            data = new byte[8192];
            while ((read = inputStream.read(data)) != -1) {
                outputStream.write(data, 0, read);
            }
            outputStream.flush();
            outputStream.close();
            inputStream.close();
            return;
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            schliessenUndLoeschen(inputStream, outputStream, filename);
        }
    } /* end downloadFilePrivat */

    /** nach einem Fehler: Streams schliessen, eine angefangene Datei nicht stehen lassen. */
    static void schliessenUndLoeschen(InputStream inputStream, OutputStream outputStream, String filename) {
        // Close errors are printed, not rethrown.
        try {
            if(inputStream!=null) inputStream.close();
            if(outputStream!=null) outputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The file is deleted only if its output stream was opened, so a failure before that point
        // leaves any earlier copy in place.
        if(outputStream!=null)
            deleteFilePrivat(filename);
    }
    /**
     * Checks the disk directly, unlike exists, which checks only the filtered list.
     */
    public static boolean existsPrivat(String filename){
        File file=new File(context.getFilesDir(),filename);
        return file.exists();
    }
} /* end FilelistActivity */
