/*
 * Decides when RatingDialog appears. The automatic path stops once LwpPrefs records the prompt as
 * complete, skips devices whose default locale country is on a fixed exclusion list, and otherwise
 * shows the dialog at most once every two days, keeping the show time and a running show count in
 * LwpPrefs.
 */
package com.garleria.lwp.commonlib.commentguide;

import android.app.AlarmManager;
import android.content.Context;

import com.garleria.dreamutils.LwpPrefs;

import java.util.HashMap;
import java.util.Locale;

public class RatingPrompter {
    private static String[] getExcludedCountries()
    {
        return new String[]{"iq","id","br","in","pe","pk","dz","pt","th","jp","sw"};
    }

    public static boolean isCountryEligible(){
        String loc = Locale.getDefault().getCountry();
        String[] excludedCountries = getExcludedCountries();
        for (String str : excludedCountries)
        {
            // Case-insensitive match on the country code; a locale with an empty country matches
            // nothing and is eligible.
            if(loc.equalsIgnoreCase(str))
            {
                return false;
            }
        }

        return  true;
    }

    public static void showRatingIfDue(Context context,String from) {
        LwpPrefs prefs = new LwpPrefs(context);

        if(prefs.getCompleteComment()){
            return;
        }

        if(!isCountryEligible()){
            return;
        }

        long lastShowtime = prefs.getLastShowDialog();
        long delta = System.currentTimeMillis() - lastShowtime;
        // 0 means never shown; INTERVAL_DAY * 2 is 172,800,000 ms, so a dialog shown at time t is
        // next due at t + 172,800,000.
        if(lastShowtime == 0 || delta >= AlarmManager.INTERVAL_DAY * 2){
            new RatingDialog(context).show();
            prefs.setLastShowDialog(System.currentTimeMillis());
            int showCount = prefs.getDialogShowCount();
            showCount ++;
            prefs.setDialogShowCount(showCount);
            HashMap<String,String> map = new HashMap<>();

            map.put("times_type",showCount + "_" + from);
        }
    }

    public static void showRatingNow(Context context) {
        // Skips the completion, country and interval checks, but still stores the show time, so
        // the next automatic prompt waits two days from here.
        LwpPrefs prefs = new LwpPrefs(context);
        new RatingDialog(context).show();
        prefs.setLastShowDialog(System.currentTimeMillis());
        int showCount = prefs.getDialogShowCount();
        showCount ++;
        prefs.setDialogShowCount(showCount);
        HashMap<String,String> map = new HashMap<>();
        map.put("times_type", showCount + "_setting");
    }
}
