/*
 * Wraps an Android TextToSpeech engine. The constructor starts the engine with the caller's
 * listener, and when that listener fires, onInit builds a locale from stored settings and passes
 * the status to init, which picks that locale or falls back to English. The chosen locale lives in
 * a static field shared by every instance, read by getLocale and replaced by setLocale.
 */
package com.meltero.bearclaw;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import java.util.Locale;

public class Tts {
    /**
     * init returns these codes alongside setLanguage's own result codes; onInit acts only on
     * LOCALE_ERROR.
     */
    static final int INIT_ERROR = -1;
    static final int LOCALE_ERROR = -2;
    static final int UNKNOWN_ERROR = -3;

    private TextToSpeech tts;
    static Locale locale;

    Tts(Context context, TextToSpeech.OnInitListener listener) {
        tts = new TextToSpeech(context, listener);
    }

    /**
     * A negative isLanguageAvailable value means the locale is unusable. If the requested locale
     * is unavailable but English is available, ENGLISH is recorded and setLanguage's result is
     * returned; if neither is available, LOCALE_ERROR is returned and the static locale is left
     * unchanged.
     */
    public int init(int status, Locale locale) {
        if (status == TextToSpeech.SUCCESS) {
            if (tts.isLanguageAvailable(locale) < 0) {
                if (tts.isLanguageAvailable(Locale.ENGLISH) >= 0) {
                    Tts.locale = Locale.ENGLISH;
                    return tts.setLanguage(Locale.ENGLISH);
                }
                else {
                    Log.d("", "Error SetLocale");
                    return LOCALE_ERROR;
                }
            }
            Tts.locale = locale;
            return tts.setLanguage(locale);
        }
        else {
            Log.d("", "Error Init");
            return INIT_ERROR;
        }
    }

    public static void onInit(final Context context, Tts tts, int status) {
        try {
            // Any exception thrown here or in the dialog setup is swallowed.
            Locale locale = new Locale(DataBase.common.param.data.tts_locale_language, DataBase.common.param.data.tts_locale_country);
            int result = tts.init(status, locale);
            // A dialog is prepared only when neither locale is available; its Yes button opens a
            // web page through Utility.openWeb.
            if(result == LOCALE_ERROR) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setPositiveButton(context.getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Utility.openWeb(context, "https://play.google.com/store/apps/details?id=com.google.android.tts");
                    }
                });
                builder.setNegativeButton(context.getString(R.string.no), null);
            }

        } catch (Exception e) {
        }
    }

    public Locale getLocale() {
        return locale;
    }

    public void setLocale(Locale locale) {
        Tts.locale = locale;
        tts.setLanguage(locale);
    }

    public void destroy() {
        if (tts != null) {
            tts.shutdown();
        }
    }
    public void stop() {
        tts.stop();
    }
    public void setSpeechRate(float rate) {
        if (tts !=null)
            tts.setSpeechRate(rate);
    }
    public void setSpeechPitch(float pitch) {
        if (tts !=null)
            tts.setPitch(pitch);
    }
    /**
     * Empty text is ignored; otherwise speech in progress is stopped and the text replaces the
     * queue, always under utterance id "1".
     */
    public void speak(String text) {
        if (text.length() <= 0) {
            return;
        }
        if (tts.isSpeaking()) {
            tts.stop();
        }
        String utteranceId = "1";
        int result = tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, utteranceId);
        Log.d("TTS", "speak result:" + result);
    }
}
