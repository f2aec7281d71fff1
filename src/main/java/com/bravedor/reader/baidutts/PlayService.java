/*
 * Reads a book chapter aloud through a TTS controller while running as a foreground service with a
 * playback notification. onStartCommand takes the chapter, page and book name from the intent
 * extras. onCreate loads settings, registers with EventBus and a broadcast receiver, and builds
 * the TtsController, whose engine messages come back through handler. All control travels as Label
 * events: engine start-up posts AUDIO_PLAY, notification buttons broadcast actions that
 * ControlReceiver reposts, and onPlayEvent dispatches each to startPlayback, pause, resume or
 * stop. Playback needs both ttsReady and the chapter and page to be set.
 */
package com.bravedor.reader.baidutts;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Pair;
import android.widget.Toast;

import com.baidu.tts.client.SpeechSynthesizer;
import com.baidu.tts.client.TtsMode;
import com.bravedor.reader.baidutts.listener.TtsMessageListener;
import com.bravedor.reader.baidutts.settings.SpeechParams;
import com.bravedor.reader.baidutts.settings.TtsController;
import com.bravedor.reader.baidutts.settings.TtsPlayer;
import com.bravedor.reader.model.BookChapter;
import com.bravedor.reader.model.Page;
import com.bravedor.reader.route.Label;
import com.bravedor.reader.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 朗读服务
 */

public class PlayService extends Service{
    /**
     * Built as a TtsController in onCreate and released in onDestroy; all playback calls go
     * through it.
     */
    protected TtsPlayer ttsPlayer;

    /**
     * chapter, page and bookName are null until onStartCommand receives an intent; startPlayback
     * stops the service if chapter or page is missing.
     */
    BookChapter chapter;
    Page page;
    String bookName;
    /**
     * Read again on every getSpeakParams call, so changed speed or speaker values take effect on
     * ACTION_PARAMS_CHANGED.
     */
    TtsSettings settings;
    /**
     * Also serves as the guard in onCreate, so the engine, controller and notification are built
     * only once.
     */
    SpeechParams speechParams = null;
    private TtsNotification notification;

    protected TtsMode ttsMode = TtsMode.ONLINE;

    /**
     * Set only when the engine reports init success; until then startPlayback returns without
     * speaking.
     */
    boolean ttsReady = false;
    /**
     * Passed to the notification so it shows a pause button while playing and a resume button
     * otherwise.
     */
    boolean playing = false;
    /**
     * Utterance id of the last segment in the current batch, as a string; for three segments it is
     * "2".
     */
    String lastIndex = "";


    /**
     * Logs non-zero result codes with the calling method's name; it does not throw, so callers
     * carry on after a failure.
     */
    private void checkError(int errorCode, String method) {
        if (errorCode != 0) {
            LogUtils.logDebug("error code :" + errorCode
                    + " method:" + method + ", 错误码文档:http://yuyin.baidu.com/docs/tts/122 ");
        }
    }

    /**
     * Created while the service is constructed, so it runs on the main thread and engine messages
     * are handled there; each one is forwarded to handleTtsMessage.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            handleTtsMessage(msg);
        }
    };

    /**
     * Init success marks the engine ready and posts AUDIO_PLAY, so playback starts as soon as the
     * engine can speak. A finished segment posts ACTION_COMPLETE only when its id equals
     * lastIndex, which means once per batch rather than once per segment. An error shows a toast
     * and posts AUDIO_STOP, which stops playback and ends the service.
     */
    private void handleTtsMessage(Message msg) {
        switch (msg.what) {
            case 3: // 引擎初始化成功
                LogUtils.logWarning("Baidu TTS init success");
                ttsReady = true;
                EventBus.getDefault().post(Label.of("com.bravedor.reader.AUDIO_PLAY"));
                msg.what = 0;
                break;

            case 4: // 某一段播放结束，obj为该段的序号
                if (((String)msg.obj).equals(lastIndex)){
                    EventBus.getDefault().post(Label.of("com.bravedor.reader.ACTION_COMPLETE"));
                }
                break;

            case 5: // 播放出错
                Toast.makeText(this,"播放出错,"+msg.obj,Toast.LENGTH_SHORT).show();
                EventBus.getDefault().post(Label.of("com.bravedor.reader.AUDIO_STOP"));
                break;
        }
    }

    private void showNotification(String bookName, String chapterTitle, boolean playing) {
        startForeground(10001, notification.build(bookName, chapterTitle, playing));
    }

    /**
     * Speaker and speed come from TtsSettings, with defaults 0 and 5, while volume "9" and pitch
     * "5" are fixed. Used both for engine setup and for parameter changes.
     */
    protected Map<String, String> getSpeakParams() {
        Map<String, String> params = new HashMap<>();

        params.put(SpeechSynthesizer.PARAM_SPEAKER, String.valueOf(settings.getSound()));
        params.put(SpeechSynthesizer.PARAM_VOLUME, "9");
        params.put(SpeechSynthesizer.PARAM_SPEED, String.valueOf(settings.getSpeed()));
        params.put(SpeechSynthesizer.PARAM_PITCH, "5");

        params.put(SpeechSynthesizer.PARAM_MIX_MODE, SpeechSynthesizer.MIX_MODE_DEFAULT);
        return params;
    }

    /**
     * 合成语音，将结果加入播放队列
     *
     * @param text 需要朗读的文本段落
     */
    public void speak(List<String> text) {
        if (ttsPlayer == null) {
            LogUtils.logDebug("BaiduTts 未初始化");
        }
        // Each segment is paired with its list index as its utterance id, "0" to "n-1". For an
        // empty list lastIndex becomes "-1", which no segment id matches.
        List<Pair<String, String>> textList = new ArrayList<>();
        lastIndex = String.valueOf(text.size() - 1);
        for(int i=0;i<text.size();i++){
            textList.add(new Pair<>(text.get(i), String.valueOf(i)));
        }
        // Only a result of 0 marks playback as started and puts the service in the foreground with
        // the notification.
        int result = ttsPlayer.speak(textList);
        if (result == 0){
            playing = true;
            LogUtils.logDebug("显示通知");
            // Reaches startForeground, which needs chapter to be set; repeated calls with the same
            // id replace the shown notification.
            showNotification(bookName,chapter.Title,true);
        }else {
            LogUtils.logDebug("播放失败");
        }
        checkError(result, "speak");
    }

    public void pause() {
        if (ttsPlayer == null) {
            LogUtils.logDebug("BaiduTts 未初始化");
        }
        // On success the notification is rebuilt with playing false, so its button switches to
        // resume.
        int result = ttsPlayer.pause();
        if (result == 0) {
            playing = false;
            showNotification(bookName,chapter.Title,playing);
        }
        checkError(result, "pause");
    }

    public void resume() {
        if (ttsPlayer == null) {
            LogUtils.logDebug("BaiduTts 未初始化");
        }
        // On success the notification is rebuilt with playing true, so its button switches back to
        // pause.
        int result = ttsPlayer.resume();
        if (result == 0) {
            playing = true;
            showNotification(bookName,chapter.Title,playing);
        }
        checkError(result, "resume");
    }

    public void stop() {
        if (ttsPlayer == null) {
            LogUtils.logDebug("BaiduTts 未初始化");
        }
        int result = ttsPlayer.stop();
        if (result == 0) {
            playing = false;
            // Leaves the foreground and removes the notification.
            stopForeground(true);
        }
        checkError(result, "stop");
    }

    /**
     * Rebuilds the segments from the start of the current page, so playback restarts at that page
     * with any new parameters.
     */
    public void restartPlayback(){
        stop();
        startPlayback();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        settings = new TtsSettings(this);
        EventBus.getDefault().register(this);
        // The receiver handles the notification's pause, resume and stop broadcasts; it is
        // unregistered in onDestroy.
        if (receiver == null){
            receiver = new ControlReceiver();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.bravedor.reader.AUDIO_PAUSE");
        filter.addAction("com.bravedor.reader.AUDIO_RESUME");
        filter.addAction("com.bravedor.reader.AUDIO_STOP");
        registerReceiver(receiver,filter);
        if (speechParams == null) {
            TtsMessageListener messageListener = new TtsMessageListener(handler);

            // 设置初始化参数
            Map<String, String> params = getSpeakParams();
            speechParams = new SpeechParams(ttsMode, params, messageListener);
            ttsPlayer = new TtsController(this, speechParams, handler);
            notification = new TtsNotification(this);
        }
    }

    /**
     * Releases the engine before unregistering the receiver and EventBus, so no later message or
     * event reaches a released player.
     */
    @Override
    public void onDestroy() {
        if (ttsPlayer != null){
            ttsPlayer.release();
        }
        if (receiver != null){
            unregisterReceiver(receiver);
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Runs on the main thread. AUDIO_STOP both stops speech and ends the service.
     * ACTION_PARAMS_CHANGED pushes the new parameters before restarting. ACTION_COMPLETE and
     * ACTION_ALARM do nothing here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlayEvent(Label event){
        switch (event.getText()){
            case "com.bravedor.reader.AUDIO_PLAY":
                LogUtils.logWarning("ACTION_PLAY");
                startPlayback();
                break;
            case "com.bravedor.reader.AUDIO_RESUME":
                LogUtils.logWarning("ACTION_RESUME");
                resume();
                break;
            case "com.bravedor.reader.AUDIO_PAUSE":
                LogUtils.logWarning("ACTION_PAUSE");
                pause();
                break;
            case "com.bravedor.reader.AUDIO_STOP":
                stop();
                stopSelf();
                break;
            case "com.bravedor.reader.ACTION_COMPLETE":
                break;
            case "com.bravedor.reader.ACTION_PARAMS_CHANGED":
                ttsPlayer.setParams(getSpeakParams());
                restartPlayback();
                break;
            case "com.bravedor.reader.ACTION_ALARM":

                break;
        }
    }

    /**
     * Collects text from the current page to the end of the chapter and adds the title first when
     * reading starts at page 0. Paragraphs are merged into segments of under 512 characters.
     */
    private void startPlayback(){
        if (!ttsReady){
            LogUtils.logDebug("PlayService: TTS还未初始化完成");
            return;
        }
        if (chapter == null || page == null){
            LogUtils.logDebug("PlayService: 无法获取章节信息");
            stopSelf();
            return;
        }
        // If the page is not in the list, indexOf gives -1, so every page is read and no title is
        // added.
        int currentPageIndex = chapter.pages.indexOf(page);
        LogUtils.logWarning("currentPage="+page.content);
        List<String> content = new ArrayList<>();
        if (currentPageIndex == 0){
            content.add(page.title+"\n");
        }
        final int MAX_LEN = 512;
        for(int i =0;i<chapter.pages.size();i++){
            if (i < currentPageIndex){
                continue;
            }
            StringBuilder builder = new StringBuilder();
            int segmentLength = 0;
            for(String paragraph:chapter.pages.get(i).content){
                // A segment is flushed when the next paragraph would bring it to 512 or more. For
                // paragraphs of 300, 250 and 100 characters, 300+250=550 flushes the first 300,
                // then 250+100=350 stays under the limit and forms the second segment. A single
                // paragraph longer than 512 still becomes one segment.
                if (segmentLength + paragraph.length() >=MAX_LEN){
                    if (builder.length() != 0){
                        content.add(builder.toString());
                        builder = new StringBuilder();
                    }
                    segmentLength = 0;
                }

                segmentLength+= paragraph.length();
                builder.append(paragraph);
            }
            // Each page's remainder is flushed here, so no segment spans two pages.
            content.add(builder.toString());
        }
        LogUtils.logWarning("PlayService: 开始播放");
        speak(content);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent leaves the earlier chapter, page and book name in place.
        if (intent != null){
            chapter = (BookChapter) intent.getSerializableExtra("bookChapter");
            page = (Page)intent.getSerializableExtra("page");
            bookName = intent.getStringExtra("bookName");
        }else {
            LogUtils.logDebug("PlayService: 无法获取intent");
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Turns the notification's broadcasts into Label events, so button presses go through the same
     * onPlayEvent path as in-app controls.
     */
    class ControlReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.bravedor.reader.AUDIO_PAUSE".equals(action)){
                EventBus.getDefault().post(Label.of("com.bravedor.reader.AUDIO_PAUSE"));
            }else if ("com.bravedor.reader.AUDIO_RESUME".equals(action)){
                EventBus.getDefault().post(Label.of("com.bravedor.reader.AUDIO_RESUME"));
            }else if ("com.bravedor.reader.AUDIO_STOP".equals(action)){
                EventBus.getDefault().post(Label.of("com.bravedor.reader.AUDIO_STOP"));
            }
        }
    }

    ControlReceiver receiver = null;
}
