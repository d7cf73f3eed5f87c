/*
 * This is the settings screen: it fills its fields from the static state in GrafikView and, when
 * OK is pressed, checks the input and passes new yearly, monthly and daily series back to
 * GrafikView in that order. Each stage runs only if no earlier stage produced error text. Any
 * error text is shown and the screen stays open; otherwise it closes. Cancel is not handled in the
 * switch, so it leaves the error string empty and just closes.
 */
package ch.torrelin.solargrafik;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.text.DecimalFormat;

public class SettingsActivity extends Activity implements View.OnClickListener {

	/**
	 * Pads months to two digits, so month 3 gives a file name like Chart<jahr>-03.csv.
	 */
	static final DecimalFormat f2 = new DecimalFormat("00");
	
	EditText editTextJahr;
	EditText editTextMonat;
	EditText editTextTag;
	TextView textViewError;
	static File[] files;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);

		Button buttonOk = (Button) findViewById(R.id.buttonOk);
		buttonOk.setOnClickListener(this);
		Button buttonCancel = (Button) findViewById(R.id.buttonCancel);
		buttonCancel.setOnClickListener(this);

		textViewError = (TextView) findViewById(R.id.textViewError);

		editTextJahr = (EditText) findViewById(R.id.editTextJahr);
		editTextJahr.setText(Integer.toString(GrafikView.year));

		EditText editTextMonatStart = (EditText) findViewById(R.id.editTextMonatStart);
		editTextMonatStart.setText(Integer.toString(GrafikView.startMonth));

		EditText editTextMonatEnd = (EditText) findViewById(R.id.editTextMonatEnd);
		editTextMonatEnd.setText(Integer.toString(GrafikView.endMonth));

		EditText editTextMonatBereich = (EditText) findViewById(R.id.editTextMonatBereich);
		// Filled as a "von-bis" text, which stringToInt2 parses back on OK.
		editTextMonatBereich.setText(GrafikView.getMonatsBereich());

		editTextMonat = (EditText) findViewById(R.id.editTextMonat);
		editTextMonat.setText(GrafikView.monatsverlauf_datum);

		editTextTag = (EditText) findViewById(R.id.editTextTag);
		editTextTag.setText(GrafikView.tagesverlauf_datum);

	}

	@Override
	public void onClick(View v) {
		int jahr, monat, tag;
		String errorString = "";
		switch (v.getId()) {
		case R.id.buttonOk:
			// Neuer Jahresverlauf
			jahr = GrafikView.stringToInt(editTextJahr.getText().toString()); // leer gibt 0
			// The same 1900..2200 year range is enforced again for the month and day dates.
			if (jahr < 1900 || jahr > 2200) {
				errorString += "ungueltiges Jahr\n";
			} else {
				String filename = "Chart" + jahr + ".csv";
				EditText editTextMonatStart = (EditText) findViewById(R.id.editTextMonatStart);
				EditText editTextMonatEnd = (EditText) findViewById(R.id.editTextMonatEnd);
				// An empty start field parses to 0 and so fails the month check below.
				int startMonat = GrafikView.stringToInt(editTextMonatStart.getText()
						.toString());
				int endMonat = GrafikView.stringToInt(editTextMonatEnd.getText()
						.toString());
				// Die Monate benennen die Achse, also 1..12 und von <= bis.
				if (startMonat < 1 || endMonat > 12 || startMonat > endMonat)
					errorString += "ungueltiger Monat\n";
				else
					errorString += GrafikView.setJahresVerlauf(filename, jahr,
							startMonat, endMonat);
			}
			// Neuer Monatsverlauf
			if (errorString.length() == 0) {
				EditText editTextMonatDatum = (EditText) findViewById(R.id.editTextMonat);
				String text = editTextMonatDatum.getText().toString();
				// The text is read as day.month.year or month.year; only month and year are used
				// here.
				int[] datum = stringToDatum(text);
				monat = datum[1];
				jahr = datum[2];
				if (monat < 1 || monat > 12 || jahr < 1900 || jahr > 2200) {
					errorString += "falsches Monatsdatum";
					// After an error the month is reset to 0 and then clamped to 1. The series is
					// still set, and its result is appended after the error text.
					monat = jahr = 0;
				}

				if (monat < 1) {
					monat = 1;
				} else if (monat > 12) {
					monat = 12;
				}

				String filename = "Chart" + jahr + "-" + f2.format(monat) + ".csv";
				EditText editTextMonatBereich = (EditText) findViewById(R.id.editTextMonatBereich);
				int[] bereich = stringToInt2(editTextMonatBereich.getText()
						.toString());

				// Clamps the day range to the month, e.g. "10-40" in a 30-day month gives 10..30,
				// "0" gives 1..1, and "20-3" gives 3..3.
				int letzterTag = My.lastDayOfMonth(jahr, monat);

				if (bereich[1] < 1) {
					bereich[1] = 1;
				}
				if (bereich[0] < 1) {
					bereich[0] = 1;
				}
				if (bereich[1] > letzterTag) {
					bereich[1] = letzterTag;
				}
				if (bereich[0] > bereich[1]) {
					bereich[0] = bereich[1];
				}

				errorString += GrafikView.setMonatsVerlauf(filename, jahr,
						monat, bereich[0], bereich[1]);
			}
			// Neuer Tagesverlauf
			if (errorString.length() == 0) {
				EditText editTextTagDatum = (EditText) findViewById(R.id.editTextTag);
				String text = editTextTagDatum.getText().toString();
				int[] datum = stringToDatum(text);
				tag = datum[0];
				monat = datum[1];
				jahr = datum[2];
				int letzterTag = My.lastDayOfMonth(jahr, monat);
				
				if (tag < 1 || tag > letzterTag || monat < 1 || monat > 12 
						|| jahr < 1900 || jahr > 2200) {
					errorString += "falsches Tagesdatum";
					monat = jahr = 0;
				}
				
				// The daily series file is named per month with a "-tage" suffix, not per day.
				String filename = "Chart" + jahr + "-" + f2.format(monat) + "-tage.csv";
				errorString += GrafikView.setTagesVerlauf(filename, jahr, monat, tag);
			}

			break;
		}

		// An empty string means every stage succeeded, or Cancel was pressed.
		if (errorString.length() > 0) {
			textViewError.setText(errorString);
		} else {
			finish();
		}
	}

	/**
	 * Returns {tag, monat, jahr}. With two dots the whole text goes to stringToInt for the day,
	 * and at most four characters after the last dot form the year. With one dot the day stays 0.
	 * With no dot, or a dot in first position, all three values are 0, which callers reject.
	 */
	static public int[] stringToDatum(String text) {
		int tag = 0, monat = 0, jahr = 0;
		int first = text.indexOf('.');
		int last = text.lastIndexOf('.');
		if (first > 0 && last > first) {
			tag = GrafikView.stringToInt(text);
			monat = GrafikView.stringToInt(text.substring(first + 1, last));
			// hoechstens 4 Ziffern fuer das Jahr
			jahr = GrafikView.stringToInt(text.substring(last + 1, Math.min(last + 5, text.length())));
		} else if (first > 0) {
			monat = GrafikView.stringToInt(text);
			jahr = GrafikView.stringToInt(text.substring(first + 1));
		}
		return new int[] {tag, monat, jahr};
	}

	/**
	 * With no '-' or only a leading '-', bis equals von, so "5" gives {5, 5}.
	 */
	int[] stringToInt2(String text) {
		int von = GrafikView.stringToInt(text);
		int bis = von;
		int minusIndex = text.indexOf('-');
		if (minusIndex > 0) {
			bis = GrafikView.stringToInt(text.substring(minusIndex + 1));
		}
		return new int[] { von, bis };
	}

}
