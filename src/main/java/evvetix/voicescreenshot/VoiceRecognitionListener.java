/*
 * Receives speech recognizer callbacks for ScreenshotService and keeps voice mode running as a
 * loop. Every final result and three recoverable errors call updateVoiceListening, which restarts
 * listening while voice mode is selected. A result containing one of the trigger words captures a
 * screenshot first. Most other callbacks only log.
 */
package evvetix.voicescreenshot;

import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.SpeechRecognizer;
import android.support.annotation.RequiresApi;
import android.util.Log;

import java.util.ArrayList;

public class VoiceRecognitionListener implements RecognitionListener {
    ScreenshotService service;
    public VoiceRecognitionListener(ScreenshotService service) {
        this.service=service;
    }

    @Override
    public void onBeginningOfSpeech() {
        Log.   d("ScreenShotService-->","onBeginningOfSpeech");
    }

    @Override
    public void onBufferReceived(byte[] buffer) {
        Log.   d("ScreenShotService-->","onBufferReceived");
    }

    @Override
    public void onEndOfSpeech() {
        Log.   d("ScreenShotService-->","onEndOfSpeech");
    }

    @Override
    public void onError(int error) {
        Log.   d("ScreenShotService-->","onError-->"+error);

        // Only no-match, speech timeout and recognizer-busy re-arm; any other error code leaves
        // listening stopped until voice mode is requested again.
        if (error == SpeechRecognizer.ERROR_NO_MATCH)
            service.updateVoiceListening();
        else if (error == SpeechRecognizer.ERROR_SPEECH_TIMEOUT)
            service.updateVoiceListening();
        else if (error == SpeechRecognizer.ERROR_RECOGNIZER_BUSY)
            service.updateVoiceListening();
    }

    @Override
    public void onEvent(int eventType, Bundle params) {
        Log.   d("ScreenShotService-->","onEvent");
    }

    @Override
    public void onPartialResults(Bundle partialResults) {
        Log.   d("ScreenShotService-->","onPartialResults");
    }

    @Override
    public void onReadyForSpeech(Bundle params) {
        // Mutes music again at this point without touching the saved musicVolume, so restoring
        // still returns the level from before listening.
        service.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        Log.   d("ScreenShotService-->","onReadyForSpeech");
    }

    @Override
    public void onRmsChanged(float rmsdB) {
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void onResults(Bundle results) {
        ArrayList<String> matches = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        // Matching is on whole results, so "capture this" does not trigger. Listening restarts
        // after every result, with or without a match.
        if (matches.contains("Capture") || matches.contains("capture") || matches.contains("captured") || matches.contains("capchta")) {
            try {
                // Always passes shot index 1, unlike the running count used by the tap listener.
                service.captureScreenshot(1);
            }
            catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
        service.updateVoiceListening();
        Log.   d("ScreenShotService-->",matches.toString());
    }

}
