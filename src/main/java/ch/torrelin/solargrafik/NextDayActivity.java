/*
 * Moves the date in GrafikView.tagesverlauf_datum one day forward with the ok button or one day
 * back with the previous button, across month and year ends. It builds that month's day-file name,
 * Chart<jahr>-<MM>-tage.csv, and passes it with the new date to GrafikView.setTagesVerlauf. An
 * empty returned string closes the page; otherwise the text is shown.
 */
package ch.torrelin.solargrafik;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.text.DecimalFormat;

/** This is the page 'nextday'. The buttons toggle to the next or the previous day.
 */
public class NextDayActivity extends Activity implements View.OnClickListener {

    /**
     * Pads the month to two digits, so 3 becomes "03".
     */
    static final DecimalFormat f2 =new DecimalFormat("00");
    TextView textViewError;
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nextday);
        Button buttonPrevious=(Button)findViewById(R.id.buttonPrevious);
        buttonPrevious.setOnClickListener(this);
        Button buttonOk=(Button)findViewById(R.id.buttonOk);
        buttonOk.setOnClickListener(this);
        textViewError =(TextView)findViewById(R.id.textViewError);
	}

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.buttonOk:
                clickOk(1);
                break;
            case R.id.buttonPrevious:
                clickOk(-1);
                break;
        }
    }

    public void clickOk(int n){
        String tagesverlaufDatum = GrafikView.tagesverlauf_datum;
        int datum[] = SettingsActivity.stringToDatum(tagesverlaufDatum);
        int tag=datum[0];
        int monat=datum[1];
        int jahr=datum[2];
        // A leap year is divisible by 4 and not by 100, or divisible by 400: 2000 gives 1 and 1900
        // gives 0.
        int schaltjahr = ((jahr % 4 == 0 && (jahr % 100 != 0 || jahr % 400 == 0)) ? 1 : 0);
        if (n == 1) {
            tag++;
            // The month length is taken from Sonne.monatstage indexed by month number, plus one
            // day for February in a leap year.
            int max = Sonne.monatstage[monat];
            if(monat == 2 && schaltjahr==1)
                    max++;
            if (tag > max) {
                tag = 1;
                monat++;
                if(monat==13) {
                    jahr++;
                    monat = 1;
                }
            }
        } else { /* n is -1 */
            tag--;
            if(tag==0) {
                monat--;
                if (monat == 0) {
                    jahr--;
                    monat = 12;
                }
                // Stepping back gives the last day of the earlier month: February has 28 plus
                // schaltjahr, and months 1, 3, 5, 7, 8, 10 and 12 have 31. Example: 1.3.2016
                // becomes 29.2.2016.
                if(monat==2)
                    tag = 28 + schaltjahr;
                else if(monat>7 && (monat%2)==0)
                    tag=31;
                else if(monat<8 && (monat%2)==1)
                    tag=31;
                else tag=30; /* April, June, September and November */
            }/* end if tag==0 */
        }/* end else n is -1 */
        String filename = "Chart" + jahr + "-" + f2.format(monat) + "-tage.csv";
        String errorString=GrafikView.setTagesVerlauf(filename, jahr, monat, tag);
        // On error the page stays open and shows the message.
        if(errorString.length()>0)
            textViewError.setText(errorString);
        else
            finish();
    } // end clickOk
}
