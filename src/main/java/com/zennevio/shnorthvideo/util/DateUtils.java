/*
 * Rewrites timestamp text shaped yyyy-MM-dd'T'HH:mm:ss into a pattern the caller chooses, in the
 * device's time zone and locale. Text that cannot be parsed is returned unchanged.
 */
package com.zennevio.shnorthvideo.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {


    public static String dealDateFormat(String oldDateStr,String dateFormat) {
        DateFormat sdf = null;
        Date dateDe=null;
        try {
            SimpleDateFormat fromUser = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            // The text is read in the default time zone. parse(String) stops after the seconds
            // field and ignores any trailing fraction or zone suffix.
            Date date = fromUser.parse(oldDateStr);
            String dateText=date.toString();
            // Date.toString always uses English day and month names, so the UK locale is needed to
            // read them back. For parsing, Z also accepts the zone abbreviation that toString
            // prints, so this round trip returns the same instant.
            SimpleDateFormat fromUser1 = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.UK);

            dateDe=fromUser1.parse(dateText);
            // An invalid pattern here throws IllegalArgumentException, which the ParseException
            // handler does not catch.
            sdf = new SimpleDateFormat(dateFormat);
        } catch (ParseException e) {
            e.printStackTrace();
            // Text in another shape is shown as it came.
            return oldDateStr;
        }
    return sdf.format(dateDe);

    }
}
