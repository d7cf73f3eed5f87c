package ch.torrelin.solargrafik;

/**
 * Sun position and solar power calculations. Location and time zone are static fields shared by
 * all callers.
 */
public class Sonne {

	static final double ZWEIPI = 2*Math.PI;
	static final double GRAD = Math.PI/180; 
	static final double WINKELMINUTE = GRAD/60;
	static int refraktflagDefault = 1;
	/**
	 * Zone hours ahead of universal time; summer time adds one more.
	 */
	static int zeitzone = 1; 
	/**
	 * Indexed by month 1..12, with index 0 unused. February has 28 days here; leap years are
	 * handled by each caller.
	 */
	public static int[] monatstage = { 0, 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };

	static double latitude = 47.5;
	static double longitude = 8.5;
	static int altitude = 400;
  /**
   * Mean sunshine hours per day, indexed by month 1..12.
   */
  static double[] sonnenstunden_pro_tag = { 0, 2, 3, 5, 6, 7, 7, 8, 7, 6, 4, 2, 1 };


  /**
   * Height and azimuth are in radians, roof tilt and direction in degrees. The result is the sine
   * of the sun's height above the roof plane, scaled for the atmosphere, and is 0 when the sun is
   * below the horizon or behind the roof.
   */
  public static double leistung_berechnen(double hoehe, double azimut, int hoehe_ueber_meer, double dachschraege, double dachrichtung) {
  	double energie;
  	if (hoehe <= 0) {
  		energie = 0;
  	} else {
  	  double relativerAzimut = azimut-GRAD*dachrichtung;
  	  // Richtung zur Sonne als Einheitsvektor relativ zur Dachrichtung, Z zum Zenit:
  	  double sonneZ = Math.sin(hoehe);		
  	  double sonneH = Math.cos(hoehe);		// Projektion auf horizontale Ebene
  	  double sonneY = sonneH * Math.cos(relativerAzimut);
  	  double sonneX = sonneH * Math.sin(relativerAzimut);
  	  double[] s = { sonneX, sonneY, sonneZ };
  	  if (dachschraege != 0) {
  	  	// Vektor um die Dachneigung um die X-Achse drehen
  	  	double phi = GRAD*dachschraege;
  	  	s = drehenyz(s, phi);
  	  }

  	  // s[2] is the cosine of the angle between the sun and the roof normal.
  	  if (s[2] <= 0) {
  	  	energie = 0;
  	  } else {
  	  	energie = s[2];

  	  	// Korrektur abhaengig von der Hoehe ueber Meer und dem Weg durch die Atmosphaere
  	  	double stfak = -0.00012516483516483517;
  	  	// At 400 m this gives exp(-0.0501), about 0.951.
  	  	double korrRohe = Math.exp( stfak*hoehe_ueber_meer );
  	  	// Below 1 degree of height no power is counted, which also avoids dividing by a sine near
  	  	// zero.
  	  	if (hoehe < GRAD) {
  	  		korrRohe = 0;
  	  	} else {
  	        // Example: at 30 degrees and 400 m, 0.84^(0.951/0.5 - 1) is about 0.85.
  	        korrRohe = Math.pow(0.84, korrRohe/Math.sin(hoehe) - 1);
  	  	}
  	  	
  	  	energie = energie * korrRohe;
  	  }
    }
    return energie;
	}

	// Drehung um X-Achse
	static double[] drehenyz(double [] vektor, double phi) {
		double cosphi = Math.cos(phi);
		double sinphi = Math.sin(phi);
		double x = vektor[0];
		// Rotation about X: y' = y cos - z sin, z' = y sin + z cos.
		double y = vektor[1] * cosphi - vektor[2] * sinphi;
		double z = vektor[1] * sinphi + vektor[2] * cosphi;
	  double[] v = { x, y, z };
	  return v;
	}

  public static void setLatLonAlt(double lat, double lon, int alt) {
  	latitude = lat;
  	longitude = lon;
  	altitude = alt;
  }
  
  public static double leistungBerechnen(double neigungGrad, double richtungGrad, int[] datum, int[] zeit) {
  	// zeit[0]=sekunde, zeit[1]=minute, zeit[2]=stunde
  	// datum[0]=tag, datum[1]=monat, datum[2]=jahr
  	int day = datum[0];
  	int month = datum[1];
  	int year = datum[2];
  	int stunde = zeit[2];
  	int minute = zeit[1];
  	int sekunde = zeit[0];
	  // The time is passed on unchanged and interpreted as universal time, because the position
	  // uses Greenwich sidereal time.
	  double[] unschraegePosition = sonnenposition_berechnen(year, month, day, stunde, minute, sekunde, latitude, longitude, refraktflagDefault);
	  double hoehe = unschraegePosition[0];
	  double azimut = unschraegePosition[1];
  	return leistung_berechnen(hoehe, azimut, altitude, neigungGrad, richtungGrad);
  	
  }

	// Modified Julian Day
	static double MJD(int jahr, int monat, int tag, int stunde, int minute, int sekunde) {
    // January and February count as months 13 and 14 of the previous year, so the leap day falls
    // at the end of the counted year.
    int A,B,D,m,mg;
    double h;
    h = (double) stunde + ((double) minute)/60 + ((double) sekunde)/3600;
    if (monat <= 2) {
    	jahr -= 1;
    	m = monat + 13;
    } else {
    	m = monat + 1;
    }
    // Julianischer Kalender bis 4.10.1582, danach Gregorianischer
    if (jahr < 1582 || (jahr == 1582 && (monat < 10 || (monat == 10 && tag <= 4)))) {
	    B = -1181 + (jahr + 4716) / 4;
    } else {
    	A = jahr / 100;
    	B = A/4 - A + jahr/4;
    }
    // Truncating 30.6*m gives the cumulative day offset of the month.
    mg = (int)(30.6 * m);
    D  = (int) (365.*jahr - 679004.0 + B + mg + tag);
    return D + h / 24;
	}


	public static double[] sonnenposition_berechnen(int jahr, int mon, int tag, int st, int min, int sek, double latitude, double longitude, int refraktflag) {
	
	  double n,L,g,Lambda;
	  double epsilon,alfa,delta;
	  double T0,T,thetahg,thetag,theta,tau;
	  double phi,azimut,hoehe,h,R;
	
	  // Days since J2000.0, whose MJD is 51544.5.
	  n = MJD(jahr,mon,tag,st,min,sek) - 51544.5;
	  L = GRAD*280.460 + GRAD*0.9856474 * n;
	  g = GRAD*357.528 + GRAD*0.9856003 * n;
	  for (; L >= ZWEIPI; L -= ZWEIPI);
	  for (; g >= ZWEIPI; g -= ZWEIPI);
	  Lambda = GRAD*1.915 * Math.sin(g) + L + GRAD*0.01997 * Math.sin(2*g);
	  epsilon = GRAD*23.439 - GRAD*0.0000004 * n;
	  alfa  = Math.atan2(Math.cos(epsilon)*Math.sin(Lambda),Math.cos(Lambda));
	  delta = Math.asin(Math.sin(epsilon) * Math.sin(Lambda));
	  // Sternzeit in Greenwich
	  T0 = (MJD(jahr,mon,tag,0,0,0) - 51544.5) / 36525.0;
	  T = st + ((double)min)/60 + ((double)sek)/3600;
	  thetahg = 6.697376 + 2400.05134*T0 + 1.002738*T;
	  for (; thetahg >= 24.; thetahg -= 24.);
	  thetag = 15 * thetahg * GRAD;
	  // Sternzeit am Ort
	  theta = thetag + GRAD * longitude;
	
	  // Stundenwinkel
	  tau = theta - alfa;
	  phi = latitude * GRAD;
	  // Azimuth is counted from south, positive toward west; leistung_berechnen measures the roof
	  // direction in the same frame.
	  azimut = Math.atan2(Math.sin(tau),Math.cos(tau)*Math.sin(phi)-Math.tan(delta)*Math.cos(phi)); 
	  hoehe = Math.asin(Math.cos(delta)*Math.cos(tau)*Math.cos(phi)+Math.sin(delta)*Math.sin(phi));

	  h = hoehe/GRAD;
	  // Refraktion beruecksichtigen
	  if (refraktflag != 0 && h < 45. && h > -45.) {
		    if (h < 0) {
			    if (h < -2) {
			      h = - (2+h);
		      } else {
			      h=0;
	        }
       }
	     R = 1.02 / Math.tan(GRAD*(h+10.3/(h+5.11)));
	     hoehe += WINKELMINUTE * R;
	  }

	  double[] hoehe_und_azimut = { hoehe, azimut };
	  return hoehe_und_azimut;

	}

	/**
	 * Hours to subtract from zone time: 1 in winter, 2 in summer.
	 */
	public static int getUtDiff(int jahr, int mon, int tag) {
  	int utDiff = zeitzone;
  	if (istsommerzeit(jahr, mon, tag)) {
  		utDiff++;
  	}
  	
  	return utDiff;
	  	
	}

  static boolean istschaltjahr(int jahr) {
	  return jahr%4 == 0 && (jahr%100 != 0 || jahr%400 == 0);
	}

  // Zonenzeit in Weltzeit umrechnen, bei einem Tageswechsel
  // werden Tag, Monat und Jahr angepasst.
	public static int[] umrechnung_zonenzeit_nach_ut(int jahr, int mon, int tag, int st) {
	  boolean schaltjahr = istschaltjahr(jahr);
		int stutc = st - zeitzone;
	  // Sommerzeit erhöht die Differenz um eine weitere Stunde
	  if (istsommerzeit(jahr, mon, tag)) {
		  stutc--;
	  }
	  if (stutc >= 24) {
		  stutc = stutc - 24;
		  int maximum_tag = 0;
		  if (schaltjahr && mon == 2) {
			  maximum_tag = 29;
		  } else {
			  maximum_tag = monatstage[mon];
		  }
		  if (++tag > maximum_tag) {
			  tag = 1;
		    if (++mon == 13) {
			    mon = 1;
			    jahr++;
		    }
      }
	  } else if (stutc < 0) {
		  stutc = stutc + 24;
		  if (--tag == 0) {
		    if (--mon == 0) {
			    tag = 31; mon = 12;
			    jahr--;
		    } else {
		      tag = schaltjahr && mon==2 ? 29 : monatstage[mon];
		    }
      }
	  }
	  return new int[] { jahr, mon, tag, stutc };
	}


  // In der Schweiz gehen die Uhren einmal pro Jahr
  // ab dem letzten Sonntag im März eine Stunde vor und ab dem letzten
  // Sonntag im Oktober eine Stunde nach.
	static boolean istsommerzeit(int jahr, int mon, int tag) {
		// Zuerst Wintermonate rausfiltern, welche nie Sommerzeit sind
		if (mon < 3 || mon > 10) {
			return false;
		}
		// Nun Sommermonate rausfiltern, welche immer Sommerzeit sind (April bis September)
		if (mon > 3 && mon < 10) {
			return true;
		}
		// Jetzt noch den letzten Sonntag im März oder Oktober herausfinden,
		// j fängt mit 31 an, das ist der letzte Tag im März oder Oktober
		int j = 31;
		// Tag vermindern, bis der Wochentag ein Sonntag ist
		for (; ((int)(MJD(jahr, mon, j, 0, 0, 0))+2) % 7 != 6; j--);
		// Only the day is compared; the hour of the switch is ignored.
		return (mon==3 && tag>=j) || (mon==10 && tag<j);
	}
	
	
	/*
	 * Aufgang, Untergang und Hoechststand in Sekundenschritten berechnen.
	 *
	 * tagflag: Sonne ist ueber dem Horizont
	 * hoehe_vorher: Hoehe beim vorherigen Schritt.
	 *		Damit kann der Aufgang entdeckt werden (hoehe vorher negativ, nachher pos.).
	 */
	public static double[] aufgangUntergangBerechnen(double breite, double laenge, int jahr, int monat, int tag) {
		double aufgang = 0;
		double untergang = 0;
		double hoechstStunde = 0;
		double aufgangAzimut = 0;
		double untergangAzimut = 0;
		double hoechstStundeAzimut = 0;
		int tagflag = 0;
	
		double hoehe_vorher = -1;
		
		for (int stunde = 0, min = 0, sek = 0; stunde < 24; ) {
			double[] hoehenUndAzimut = sonnenposition_berechnen(jahr, monat, tag, stunde, min, sek, breite, laenge, refraktflagDefault);
			double hoehe = hoehenUndAzimut[0];
			double azimut = hoehenUndAzimut[1];
			
			if (hoehe >= 0 && hoehe_vorher < 0) {
				aufgang = stunde + min/60.0 + sek/3600.0; 
				aufgangAzimut = azimut/GRAD; 
				tagflag = 1;
			} else if (hoehe < 0 && hoehe_vorher >= 0) {
				untergang = stunde + min/60.0 + sek/3600.0; 
				untergangAzimut = azimut/GRAD; 
				tagflag = 0;
			}
			// Hoechststand speichert Hoehe und Azimut des hoechsten Hoehenwinkels,
			// allerdings nur, wenn Tagsueber (tagflag == 1).
			if (tagflag == 1) {
				// Because hoechstStunde starts at 0, only positive heights are stored.
				if (hoehe > hoechstStunde) {
					hoechstStunde = hoehe; 
					hoechstStundeAzimut = azimut;
				}
			}
			// naechste Sekunde vorbereiten
			hoehe_vorher = hoehe;
			sek++;
			if (sek == 60) {
				sek = 0;
				min++;
				if (min == 60) {
					min = 0;
					stunde++;
				}
			}
		}
		double[] ergebnis = new double[6];
		ergebnis[0] = aufgang;
		ergebnis[1] = aufgangAzimut;
		ergebnis[2] = hoechstStunde/GRAD;
		ergebnis[3] = hoechstStundeAzimut/GRAD;
		ergebnis[4] = untergang;
		ergebnis[5] = untergangAzimut;
		return ergebnis;
	}

  /**
   * Hours of sun above the horizon, without refraction. The step is 1, 10, 30 or 60 minutes
   * depending on the absolute height, and smaller near midnight.
   */
  static double tageslaengeBerechnen(int[] datum) {
  	// datum[0]=tag, datum[1]=monat, datum[2]=jahr
    double laenge = 0;
    double hoehe = 0;
    double dt = 60.0;


    for (int st = 0, min = 0; st < 24; ) {
	    double[] hoehenUndAzimut = sonnenposition_berechnen(datum[2], datum[1], datum[0], st, min, 0, latitude, longitude, 0);
	    hoehe = hoehenUndAzimut[0];
	    double hoe = 0;
	    if (hoehe >= 0) {
		    hoe = hoehe / GRAD;
      } else {
		    hoe = -hoehe / GRAD;
      }
	    // Bei hoeherem Winkel grosses dt waehlen
	    if (hoe >= 15.0 && st < 23) {
		    dt = 60.0;
      } else if (hoe >= 7.5 && (st < 23 || min <= 30)) { // nicht weiter als bis Mitternacht
		    dt = 30.0;
      } else if (hoe >= 2.5 && (st < 23 || min <=50)) {
		    dt = 10.0;
      } else {
		    dt = 1.0;
      }
	    // laenge um dt erhöhen, wenn die Sonne ueber dem Horizont ist
	    if (hoehe > 0) {
		    laenge += dt;
      }
	    // naechsten Zeitpunkt vorbereiten
	    min += dt;
	    if (min >= 60) {
		    min -= 60;
		    st++;
	    }
    }
    return laenge / 60.0;
  }

  
  /**
   * Sums 96 samples taken every 15 minutes, each weighted by 0.25 h. With wetterflag the sum is
   * scaled by mean sunshine hours divided by day length.
   */
  public static double energieProTagBerechnen(double neigungGrad, double richtungGrad, int[] datum, boolean wetterflag) {
  	// zeit[0]=sekunde, zeit[1]=minute, zeit[2]=stunde
	  // datum[0]=tag, datum[1]=monat, datum[2]=jahr
	  double energie = 0.0;
	  int[] zeit = new int[3];
	  zeit[0] = 0; // sekunde
	  int minstep = 15;

    double durchschnittsWahrscheinlichkeit = 1.0;
    if (wetterflag) {
			// Anpassung aufgrund durchschnittlicher Anzahl Sonnenstunden pro Tag im Monat
    	int monat = datum[1]; // 1 bis 12
    	double durchschnittlicheSonnenstunden = sonnenstunden_pro_tag[monat];
    	double tageslaenge = tageslaengeBerechnen(datum);
    	durchschnittsWahrscheinlichkeit = durchschnittlicheSonnenstunden / tageslaenge;
  	}

    int stunde = 0;
  	int minute = 0;
  	for (; stunde < 24; ) {
  		zeit[1] = minute;
  		zeit[2] = stunde;
		  double leistung = leistungBerechnen(neigungGrad, richtungGrad, datum, zeit);
		  // Leistung mal Zeitanteil in Stunden ergibt Energieanteil
		  energie += minstep * leistung / 60.0;
	
		  minute += minstep;
	  	// An exact comparison with 60 requires minstep to divide 60.
	  	if (minute == 60) {
	  		minute = 0;
	  		stunde++;
	  	}
  	}

  	if (wetterflag) {
  		energie *= durchschnittsWahrscheinlichkeit;
    }
  	return energie;
  }


  
  /**
   * Overwrites datum[0] with each day, so after the call the caller's array holds the last day of
   * the month.
   */
  public static double energieProMonatBerechnen(double neigungGrad, double richtungGrad, int[] datum, boolean wetterflag) {
	  double energie = 0.0;
	  int tag = 1;
	  int monat = datum[1];
	  int jahr = datum[2];
	  int max_tag = monatstage[monat];
	  if (monat == 2 && istschaltjahr(jahr)) {
	  	max_tag = 29;
	  }
	  for (; tag <= max_tag; tag++) {
		  datum[0] = tag;
		  energie += energieProTagBerechnen(neigungGrad, richtungGrad, datum, wetterflag);
	  }
  	return energie;
  }

}
