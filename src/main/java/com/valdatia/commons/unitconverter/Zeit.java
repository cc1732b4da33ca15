/*
 * Turns a duration in whole seconds into a display string and a matching unit label; getEinheit
 * and getWert share the same 3600 and 60 second thresholds, so each value pairs with its label.
 */
package com.valdatia.commons.unitconverter;

/**
 * Zeiten.
 *
 */

public class Zeit {

    /**
     * Liefert die passende Einheit zur Zeit in Sekunden (h:min, min:s oder s).
     */
    public String getEinheit(long time) {
        String sTimeUnit;
        if (time>=3600)                sTimeUnit = "h:min";
        else if (time>=60)        sTimeUnit = "min:s";
        else                        sTimeUnit = "s";
        return sTimeUnit;
    }

    /**
     * Formatiert die Zeit in Sekunden (zusätzlich mit h & m).
     */
    public String getWert(long time) {
        String sTime;

        if (time >= 3600) {
            // Minutes are zero-padded to two digits, and leftover seconds are dropped; for example
            // 3725 s gives 1 hour and 125/60 = 2 minutes, shown as 1:02.
            if((time % 3600) / 60 < 10){
                sTime = Long.toString(time / 3600) + ":0"
                        + Long.toString((time % 3600) / 60);
            }else{
                sTime = Long.toString(time / 3600) + ":"
                        + Long.toString((time % 3600) / 60);
            }
        }
        else if (time >= 60){
            // Seconds are padded the same way, so 65 gives 1:05.
            int sekunden=(int)(time%60);
            if(sekunden<10)
                sTime=Long.toString(time/60)+":0"+Integer.toString(sekunden);
            else
                sTime=Long.toString(time/60)+":"+Integer.toString(sekunden);
        }
        else                                                sTime = Long.toString(time);
        return sTime;
    }
}
