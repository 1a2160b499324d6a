/*
 * Creates a TextToSpeech engine and reports how its startup ended through a
 * TextToSpeechStartupListener. Initialization is asynchronous: the constructor starts it, the
 * OnInitListener checks the status, and setTextToSpeechSettings then tests the locale and calls
 * exactly one listener method, or none for an availability code it does not handle.
 */
package br.com.quadaro.taxi.drivermachine.util.tts;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.speech.tts.TextToSpeech;

import java.util.Locale;

public class TextToSpeechInitializer {

    private TextToSpeech tts;
    private TextToSpeechStartupListener callback;
    private Context context;
    private Handler handler = null;

    public TextToSpeechInitializer(Context context, final Locale locale, String txmEngine, TextToSpeechStartupListener callback) {
        this.callback = callback;
        this.context = context;

        createTextToSpeech(locale, txmEngine);
    }

    private void createTextToSpeech(final Locale locale, String txmEngine) {
        // The engine-name constructor needs API 14 or later; with a null engine or an older
        // device, the default engine is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && txmEngine != null) {
            tts = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    if (status == TextToSpeech.SUCCESS) {
                        setTextToSpeechSettings(locale);
                    } else {
                        callback.onFailedToInit();
                    }
                }
            }, txmEngine);

        } else {
            tts = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    if (status == TextToSpeech.SUCCESS) {
                        setTextToSpeechSettings(locale);
                    } else {
                        callback.onFailedToInit();
                    }
                }
            });
        }
    }

    private void setTextToSpeechSettings(final Locale locale) {
        Locale l = locale;

        // A null locale falls back to the device default.
        if (l ==  null) {
            l = Locale.getDefault();
        }

        // Only a language available at some level is set on the engine, and only that path hands
        // the engine to the listener.
        switch (tts.isLanguageAvailable(l)) {
            case  TextToSpeech.LANG_AVAILABLE:
            case  TextToSpeech.LANG_COUNTRY_AVAILABLE:
            case  TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE:
                //Need to set the tts language!
                tts.setLanguage(l);
                callback.onSuccessfulInit(tts);
                break;

            case TextToSpeech.LANG_MISSING_DATA:
                callback.onRequireLanguageData();
                break;

            case TextToSpeech.LANG_NOT_SUPPORTED:
                callback.onLanguageNotSupported();
                break;

            // Other codes produce no callback, so the listener hears nothing.
            default:
                break;
        }
    }

    /**
     * tts is assigned in the constructor, so this works right away, even before onInit has run.
     */
    public void setOnUtteranceCompleted(TextToSpeech.OnUtteranceCompletedListener onUtteranceCompletedListener) {
        tts.setOnUtteranceCompletedListener(onUtteranceCompletedListener);
    }

    /**
     * Opens the system activity that installs voice data, which suits the onRequireLanguageData
     * case.
     */
    public void installLanguageData() {
        Intent installLangIntent = new Intent();
        installLangIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
        context.startActivity(installLangIntent);
    }
}
