/*
 * Stand-in for the Baidu TTS SDK's synthesis mode (com.baidu.tts.client.TtsMode), which can't be
 * had here. Only the mode the app uses is listed (baidutts/PlayService, baidutts/settings).
 */
package com.baidu.tts.client;

public enum TtsMode {
    ONLINE
}
