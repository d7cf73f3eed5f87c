/*
 * Displays GrafikView's installation data plus the last roof tilt and direction passed to setDach,
 * and closes on OK.
 */
package ch.torrelin.solargrafik;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class DebugActivity extends Activity implements View.OnClickListener {
    TextView textViewDebug;
    /**
     * Static, so values set through setDach before this screen opens are what onCreate shows; both
     * stay 0 until then.
     */
    static double dachschraege=0;
    static double dachrichtung=0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug);


        textViewDebug=(TextView)findViewById(R.id.textViewDebug);
        Button buttonOk = (Button)findViewById(R.id.buttonOk);
        buttonOk.setOnClickListener(this);        // Selbstdeklaration als klickable. Action siehe unten.

        String debugString=GrafikView.debugAnlagedaten();
        debugString=debugString+("\n dachschraege="+dachschraege+" dachrichtung="+dachrichtung);
        textViewDebug.setText(debugString);
    }


    public void onClick(View v) {
        finish(); // macht einfach nur ein Back.
    }


    /**
     * Overwrites both shared values; only a later onCreate shows them, and text already on an open
     * screen is not refreshed.
     */
    public static void setDach(double dachneig, double dachrichtung1) {
        dachschraege=dachneig;
        dachrichtung=dachrichtung1;
    }

}
