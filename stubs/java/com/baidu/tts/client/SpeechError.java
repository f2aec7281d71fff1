/*
 * Stand-in for the Baidu TTS SDK's error report (com.baidu.tts.client.SpeechError): a code and a
 * readable description, as LogSpeechListener reads them.
 * Only the members the app calls, written from baidutts/settings/TtsController and
 * baidutts/listener/LogSpeechListener.
 */
package com.baidu.tts.client;

public class SpeechError {
    public int code;
    public String description;

    public SpeechError(int code, String description) {
        this.code = code;
        this.description = description;
    }
}
