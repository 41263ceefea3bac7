/*
 * Static helpers shared across the app: a global activity reference and flags, a hashed device
 * identifier, boolean preference toggles kept through SPUtils, Thai-locale date text with Buddhist
 * Era years, and a timer that closes the activity's task. The date helpers return an empty string
 * when the input can't be parsed instead of throwing. setCountdown reads mActivity only when the
 * timer finishes, so mActivity must be set by then.
 */
package com.sollemex.stocklotto.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.CountDownTimer;
import android.provider.Settings;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

public class Consts {

    /**
     * Read by the countdown's onFinish to close the task, so it must be non-null when the timer
     * ends.
     */
    public static Activity mActivity;
    public static CountDownTimer mainCountDown;
    public static boolean isExitApp = false;
    public static boolean timeToShowAppOpen;
    public static boolean openOneApp;
    public static int cout_show_banner_pdf = 3;
    public static boolean isForeGround = false;

    public static void loge(String msg){
        loge("MyLog", msg);

    }

    public static void loge(String key, String msg){

    }

    /**
     * Builds a name-based UUID from the ANDROID_ID bytes, so the same id always yields the same
     * UUID string; any exception, such as a null id failing at getBytes, gives an empty string.
     */
    public static String getDeviceID(Context context){
        String android_id = "";
        try{
            android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            UUID uuid = UUID.nameUUIDFromBytes(android_id.getBytes("utf8"));
            return uuid.toString();
        }catch (NullPointerException e){
            e.printStackTrace();
            return "";
        }catch (Exception e){
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Returns the value it stored so callers can use the write inline.
     */
    public static boolean setAlertCheck(String key, boolean sw){
        SPUtils.put(key, sw);
        return sw;
    }

    /**
     * Defaults to true for a key never set; the cast expects a Boolean to be stored under the key.
     */
    public static boolean getAlertCheck(String key){
        return (Boolean) SPUtils.get(key, true);
    }

    public static String setFormatDate(String date){
        String out_date = "";
        try{
            DateTimeFormatter format_a = null;
            LocalDate local_date_a = null;
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                format_a = DateTimeFormatter.ofPattern("yyyy-MM-dd");
            }
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                local_date_a = LocalDate.parse(date, format_a);
            }
            // For "2024-03-05" this is 2567; below Android O local_date_a stays null, this line
            // throws, and the catch leaves an empty result.
            int year_Thai = local_date_a.getYear() + 543;
            DateTimeFormatter format_a_sub = null;
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                format_a_sub = DateTimeFormatter.ofPattern("dd MMMM yyyy", new Locale("th", "THA"));
            }
            // Swap the Gregorian year for the Buddhist Era year in the formatted text
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                out_date = local_date_a.format(format_a_sub).replace(String.valueOf(local_date_a.getYear()), String.valueOf(year_Thai));
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return out_date;
    }

    public static String setFormatDateSub(String date){
        String out_date = "";
        try{
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            Date date_a = format.parse(date);
            // Date.getYear counts from 1900, so 124 becomes 2024 and then 2567.
            String year_Thai = String.valueOf((date_a.getYear()+1900) + 543);
            // Keeps the last two digits, so "2567" becomes "67".
            String gen_year = year_Thai.substring(year_Thai.length()-2, year_Thai.length());
            // Digits are not pattern letters, so the year passes through as literal text after the
            // Thai short month name.
            SimpleDateFormat format_thai = new SimpleDateFormat("dd MMM " + gen_year, new Locale("th", "THA"));
            out_date = format_thai.format(date_a);
        }catch (ParseException e) {
            e.printStackTrace();
        }
        return out_date;
    }

    public static String setFormatDateFullTime(String date){
        String out_date = "";
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date_a = format.parse(date);
            String year_Thai = String.valueOf((date_a.getYear()+1900) + 543);
            // For "2024-03-05 14:30:00" this gives the day, full Thai month name, 2567, then
            // 14:30:00.
            SimpleDateFormat format_thai = new SimpleDateFormat("dd MMMM " + year_Thai + " HH:mm:ss", new Locale("th", "THA"));
            out_date = format_thai.format(date_a);
        }catch (ParseException e) {
            e.printStackTrace();
        }
        return out_date;
    }

    // Closes the whole task after five minutes
    public static void setCountdown(){
        // Ticks come every second but do nothing; only onFinish has an effect.
        mainCountDown = new CountDownTimer(300000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                // Finishes mActivity and the activities below it in the same task.
                mActivity.finishAffinity();
            }
        };
        mainCountDown.start();
    }

}
