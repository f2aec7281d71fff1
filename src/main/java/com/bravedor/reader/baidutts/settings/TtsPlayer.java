package com.bravedor.reader.baidutts.settings;

import android.util.Pair;

import java.util.List;
import java.util.Map;

/**
 * 朗读播放器
 *
 * Calls answer 0 on success and an engine error code otherwise.
 */
public interface TtsPlayer {

    /**
     * Queues the texts in order; each pair is (text, utterance id).
     */
    int speak(List<Pair<String, String>> texts);

    int pause();

    int resume();

    int stop();

    /**
     * Speaker, speed, volume and pitch for what is spoken next.
     */
    void setParams(Map<String, String> params);

    void release();
}
