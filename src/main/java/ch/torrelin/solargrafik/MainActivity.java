package ch.torrelin.solargrafik;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

/**
 * Startseite: Jahres-, Monats- und Tagesverlauf untereinander, das Menue oeffnet die anderen Seiten.
 */
public class MainActivity extends Activity {
    GrafikView grafikViews[]=new GrafikView[3];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // die statischen Datei-Funktionen brauchen den Context, bevor eine andere Seite offen war.
        FilelistActivity.setContext(getApplicationContext());
        // gespeicherte Anlagedaten nehmen; ohne Anlagedaten.txt bleiben die Vorgaben.
        AnlagedatenActivity.einlesenSetAnlagedaten();
        setContentView(R.layout.activity_main);
        grafikViews[0]=(GrafikView)findViewById(R.id.grafikViewJahr);
        grafikViews[1]=(GrafikView)findViewById(R.id.grafikViewMonat);
        grafikViews[2]=(GrafikView)findViewById(R.id.grafikViewTag);
        for(int i=0;i<3;i++)
            grafikViews[i].setSectionNumber(i+1); // 1=Jahr, 2=Monat, 3=Tag
    }

    @Override
    protected void onResume() {
        super.onResume();
        // neu zeichnen, was Settings, NextDay oder Filelist geaendert haben.
        for(int i=0;i<3;i++)
            grafikViews[i].invalidate();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Class<?> seite;
        switch(item.getItemId()){
            case R.id.menuSettings:
                seite=SettingsActivity.class;
                break;
            case R.id.menuNextDay:
                seite=NextDayActivity.class;
                break;
            case R.id.menuFilelist:
                seite=FilelistActivity.class;
                break;
            case R.id.menuAnlagedaten:
                seite=AnlagedatenActivity.class;
                break;
            case R.id.menuDebug:
                seite=DebugActivity.class;
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        startActivity(new Intent(this, seite));
        return true;
    }
}
