/*
 * Callbacks for TextToSpeechInitializer, one per startup outcome; only onSuccessfulInit receives
 * the engine.
 */
package br.com.quadaro.taxi.drivermachine.util.tts;

import android.speech.tts.TextToSpeech;

public interface TextToSpeechStartupListener
{
    public void onSuccessfulInit(TextToSpeech tts);
    public void onFailedToInit();

    public void onLanguageNotSupported();
    public void onRequireLanguageData();
}
