package ch.torrelin.solargrafik;

public class My {

    /**
     * parses a substring of the Anlagedaten.txt, starting with a simple keyword
     * until the next newline. The result is an array of keyword, value
     * and the rest. In the value, anything behind slash slash is removed.
     * (the argument text is the rest and the result is the remaining rest).
     * Quotation marks are not removed.
     * @param text
     * @return null if there is no equality sign
     */
    public static String[] parser(String text){
        // Empty text, or a first non-empty line without '=', gives null. For example,
        // "\nname = Anlage // x\nrest" gives {"name", "Anlage", "rest"}.
        String result[]=new String[3];
        while(text.length()>0 && text.charAt(0)=='\n')
            text=text.substring(1);
        int pos=text.indexOf('=');
        int pos1=text.indexOf('\n');
        int pos2=pos1+1;
        if(pos<0 || pos1>=0 && pos1<pos)
            return null;
        if(pos1<0) {
            pos1 = text.length();
            pos2 = pos1;
        }
        result[0]=My.removeSpaces(text.substring(0,pos));
        String line=text.substring(pos+1,pos1);
        result[2]=text.substring(pos2);

        // remove possible comments.
        int posn=line.indexOf('/');
        // Only the first '/' is checked for a following '/'.
        if(posn>=0 && line.length()>posn+1 && line.charAt(posn+1)=='/')
            line=line.substring(0,posn);
        result[1]=My.removeSpaces(line);
        return result;
    } // end parser

    /**
     * remove leading and tailing blanks from the argument-string.
     * @param text with blanks and rest
     * @return rest
     */
    public static String removeSpaces(String text){
        if(text==null)
            return null;
        // Only the space character is removed, and at the end a '\r' of Windows line endings;
        // tabs stay.
        while(text.length()>0 && text.charAt(0)==' '){
            text=text.substring(1);
        }
        while(text.length()>0 && (text.charAt(text.length()-1)==' ' || text.charAt(text.length()-1)=='\r')){
            text=text.substring(0,text.length()-1);
        }
        return text;
    } /* end removeSpaces */

    /** return the text between the first and the last quotation-mark in a string. If the string
     * does not contain two quotation-marks, it remains unchanged.
     * @param text
     * @return the text without the quotation-marks
     */
    public static String removeQuotationMarks(String text){
        if(text==null || text.length()<2)
            return text;
        int pos=text.indexOf('\"');
        int pos1=text.lastIndexOf('\"');
        if(pos<0 || pos1<=pos)
            return text;
        return text.substring(pos+1,pos1);
    } /* removeQuotationMarks */

    /** parse a string like 12.08.2015 and return an integer array (12, 8, 2015). */
    public static int[] datestringToInts(String text){
        int datum[]=new int[3];
        // With no dot the result is {0,0,0}. A single dot gives an empty month, and parseInt
        // throws.
        int i=text.indexOf('.');
        int j=text.lastIndexOf('.');
        if(i<0){
            datum[2]=datum[1]=datum[0]=0;
            return datum;
        }
        datum[0]=Integer.parseInt(text.substring(0,i));
        datum[1]=Integer.parseInt(text.substring(i+1,j));
        datum[2]=Integer.parseInt(text.substring(j+1));
        return datum;
    } /* end datestringToInts */

    /**
     * Anzahl der Tage des Monats ermitteln.
     * @param jahr vierstellig
     * @param monat 1..12
     * @return Anzahl der Tage
     */
    public static int lastDayOfMonth(int jahr, int monat){
        if(monat==1 || monat==3 || monat==5 || monat==7 || monat==8 || monat==10 || monat==12)
            return 31;
        else if(monat==2) {
            // Gregorian rule: 1900 gives 28, 2000 gives 29. A month outside 1..12 gives 30.
            if(jahr%4==0 && jahr%100!=0 || jahr%400==0)
                return 29;
            else
                return 28;
        }
        return 30;
    } /* end lastDayOfMonth */

    /**
     * compare both dates.
     * @param datum1
     * @param datum2
     * @return 0: datum1 is equal datum2, 1: datum1 is after datum2
     * -1: datum1 is before datum2.
     */
    public static int cmpDateInt(int[] datum1, int[] datum2) {
        // Arrays are {day, month, year}; year is compared first, then month, then day.
        if(datum1[2]>datum2[2])
            return 1;
        if(datum1[2]<datum2[2])
            return -1;
        if(datum1[1]>datum2[1])
            return 1;
        if(datum1[1]<datum2[1])
            return -1;
        if(datum1[0]>datum2[0])
            return 1;
        if(datum1[0]<datum2[0])
            return -1;
        return 0;
    } // end cmpDateInt

    /** convert dat2 into integers and compare both array of integers.
     *
     * @param datum1 array of 3 integers with year (leading in comparison).
     * @param dat2 string d.m.y
     * @return result of cmpDateInt
     */
    public static int cmpDateIntString(int[] datum1, String dat2) {
        int datum2[]=datestringToInts(dat2);
        return cmpDateInt(datum1,datum2);
    }

}
