/*
 * Carries what is needed to set up speech synthesis: the TTS mode, a map of synthesizer options
 * and the listener for callbacks, plus app id, API key and secret key strings. Instances are built
 * only through the three-argument constructor and read through getters.
 */
package com.bravedor.reader.baidutts.settings;

import com.baidu.tts.client.SpeechSynthesizerListener;
import com.baidu.tts.client.TtsMode;

import java.util.Map;

public class SpeechParams {
    private SpeechSynthesizerListener listener;
    private Map<String, String> params;
    private String apiKey = "";
    private String secretKey = "";
    private String appId = "";
    private TtsMode ttsMode;

    /**
     * Keeps outside code from creating an instance without mode, options and listener.
     */
    private SpeechParams() {
    }

    public SpeechParams(TtsMode ttsMode, Map<String, String> params,
                        SpeechSynthesizerListener listener) {
        this.ttsMode = ttsMode;
        // Stores the caller's map itself, so later changes the caller makes to it show through
        // getParams.
        this.params = params;
        this.listener = listener;
    }

    public SpeechSynthesizerListener getListener() {
        return listener;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public String getApiKey() {
        return apiKey;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public String getAppId() {
        return appId;
    }

    public TtsMode getTtsMode() {
        return ttsMode;
    }

}
