/*
 * Turns emotion markup in text into inline images. convertEmotionTextToTags rewrites bracketed
 * labels such as "[ok]" into tags like "[em=ok]" using a map built once in the static block.
 * buildSpannable then finds those tags and covers each one with an ImageSpan, whose bitmap
 * loadEmotionBitmap reads from assets and keeps in a shared cache. The context and the cache used
 * for loading are set only by getInstance.
 */
package com.bravedor.reader.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v4.util.LruCache;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;

import com.bravedor.reader.app.other.App;
import com.bravedor.reader.model.Emotion;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmotionManager {
    
    /**
     * Holds at most 60 entries, because the default LruCache size of an entry is one. The values
     * are weak references, so a bitmap may be collected while its key stays in the cache.
     */
    private static class BitmapLruCache extends LruCache<String, WeakReference<Bitmap>> {
	public BitmapLruCache() {
	    super(60);
	}
    }
    
    private static EmotionManager instance;
    private Context context;
    private static BitmapLruCache bitmapCache;
    private static List<Emotion> emotions = new ArrayList<Emotion>();
    private static HashMap<String, String> emotionNames = new HashMap<String, String>();
    private final static Pattern emotionTagPattern;
    private final static Pattern emotionNamePattern;
    
    private final static int highlightColor = Color.parseColor("#37a5f0");
    /**
     * Side length of every emotion bitmap in pixels, for example 48 at a density of 2.
     */
    private final static int emotionSize = (int) (24 * App.DENSITY);
    static{
	instance = new EmotionManager();
	emotions.add(new Emotion("smilea", "呵呵"));
	emotions.add(new Emotion("kl", "可怜"));
	emotions.add(new Emotion("zy", "挤眼"));
	emotions.add(new Emotion("sada", "泪"));
	emotions.add(new Emotion("mb", "太开心"));
	emotions.add(new Emotion("x", "嘘"));
	emotions.add(new Emotion("k", "打哈欠"));
	emotions.add(new Emotion("cza", "馋嘴"));
	emotions.add(new Emotion("sleepya", "困"));
	emotions.add(new Emotion("cool", "酷"));
	emotions.add(new Emotion("dizzya", "晕"));
	emotions.add(new Emotion("yx", "阴险"));
	emotions.add(new Emotion("ok", "ok"));
	emotions.add(new Emotion("z2", "赞"));
	emotions.add(new Emotion("tootha", "嘻嘻"));
	emotions.add(new Emotion("ldln", "懒得理你"));
	emotions.add(new Emotion("cry", "衰"));
	emotions.add(new Emotion("bba", "抱抱"));
	emotions.add(new Emotion("kbsa", "挖鼻屎"));
	emotions.add(new Emotion("bz", "闭嘴"));
	emotions.add(new Emotion("heia", "偷笑"));
	emotions.add(new Emotion("88", "拜拜"));
	emotions.add(new Emotion("sleepa", "睡觉"));
	emotions.add(new Emotion("hsa", "花心"));
	emotions.add(new Emotion("bs", "悲伤"));
	emotions.add(new Emotion("nm", "怒骂"));
	emotions.add(new Emotion("ye", "耶"));
	emotions.add(new Emotion("come", "来"));
	emotions.add(new Emotion("laugh", "哈哈"));
	emotions.add(new Emotion("tza", "可爱"));
	emotions.add(new Emotion("cj", "吃惊"));
	emotions.add(new Emotion("bs2", "鄙视"));
	emotions.add(new Emotion("qq", "亲亲"));
	emotions.add(new Emotion("yhh", "右哼哼"));
	emotions.add(new Emotion("zhh", "左哼哼"));
	emotions.add(new Emotion("sb", "生病"));
	emotions.add(new Emotion("lovea", "爱你"));
	emotions.add(new Emotion("shamea", "害羞"));
	emotions.add(new Emotion("wq", "委屈"));
	emotions.add(new Emotion("t", "吐"));
	emotions.add(new Emotion("angrya", "怒"));
	emotions.add(new Emotion("yw", "疑问"));
	emotions.add(new Emotion("sweata", "汗"));
	emotions.add(new Emotion("sk", "思考"));
	emotions.add(new Emotion("money", "钱"));
	emotions.add(new Emotion("sw", "失望"));
	emotions.add(new Emotion("hatea", "哼"));
	emotions.add(new Emotion("gza", "鼓掌"));
	emotions.add(new Emotion("h", "黑线"));
	emotions.add(new Emotion("crazya", "抓狂"));
	emotions.add(new Emotion("hearta", "心"));
	emotions.add(new Emotion("unheart", "伤心"));
	emotions.add(new Emotion("good", "good"));
	emotions.add(new Emotion("no", "不要"));
	emotions.add(new Emotion("sad", "弱"));
	
	// The map goes from each emotion's value to its name; the name looked up here becomes the word
	// in the em tag and so the asset name.
	Iterator<Emotion> iterator = emotions.iterator();
	Emotion emotion;
	while(iterator.hasNext()){
	    emotion = iterator.next();
	    emotionNames.put(emotion.value, emotion.name);
	}
	
	// The tag pattern captures the word inside "[em=...]". The name pattern takes a bracketed run
	// of characters above 0xff or lowercase ASCII letters, so "[ok]" matches and "[OK]" does not.
	emotionTagPattern = Pattern.compile("\\[em=(\\w+)\\]");
	emotionNamePattern = Pattern.compile("\\[(([^\\x00-\\xff]|[a-z])+)\\]");
    }
    
    private EmotionManager(){
    }
    
    public static EmotionManager getInstance(Context context){
	// Only the first call stores the application context and creates the cache; later calls ignore
	// their argument.
	if(instance.context == null){
	    instance.context = context.getApplicationContext();
	    bitmapCache = new BitmapLruCache();
	}
	return instance;
    }
    
    private void cacheBitmap(String name, Bitmap bitmap){
	bitmapCache.put(name, new WeakReference<Bitmap>(bitmap));
    }
    
    private SpannableString buildColoredText(String text){
	if(AndroidUtils.isEmpty(text))
	    return null;
	
	// Both tags are dropped, and the whole remaining text, not just the tagged part, gets the
	// highlight colour.
	if(text.contains("[color=red]"))
	    text = text.replace("[color=red]", "").replace("[/color]", "");
	
	SpannableString spannable = new SpannableString(text);
	
	spannable.setSpan(new ForegroundColorSpan(highlightColor), 0, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	
	return spannable;
    }
    
    private String getThumbPath(String name){
	StringBuilder sb = new StringBuilder();
	sb.append("em/");
	sb.append(name);
	sb.append("_thumb.png");
	return sb.toString();
    }
    
    /**
     * A cleared weak reference counts as a miss. On a miss "em/<name>_thumb.png" is read from
     * assets (for example "em/ok_thumb.png" for "ok"), scaled to emotionSize square and cached. If
     * the asset can't be opened, null is returned.
     */
    public Bitmap loadEmotionBitmap(String name){
	Bitmap bitmap;
	WeakReference<Bitmap> weakRef = bitmapCache.get(name);
	if(weakRef != null)
	    bitmap = weakRef.get();
	else
	    bitmap = null;
	if(bitmap == null){
	    try {
		InputStream in = context.getAssets().open(getThumbPath(name));
		bitmap = BitmapFactory.decodeStream(in);
		in.close();
		Bitmap oldBitmap = bitmap;
		bitmap = Bitmap.createScaledBitmap(oldBitmap, emotionSize, emotionSize, true);
		// createScaledBitmap may hand back its input when the size already matches, so the source
		// is recycled only if a new bitmap was made.
		if(oldBitmap != bitmap)
		    oldBitmap.recycle();
		cacheBitmap(name, bitmap);
	    } catch (IOException e) {
		e.printStackTrace();
	    }
	}
	return bitmap;
    }
    
    public List<Emotion> getEmotions(){
	return emotions;
    }
    
    public Spannable buildSpannable(String text){
	
	if(AndroidUtils.isEmpty(text))
	    return null;
	
	// All whitespace is removed here and the colour tags in buildColoredText, so matches are
	// made on the text the spannable holds.
	text = text.replaceAll("\\s", "");
	
	SpannableString spannable;
	
	if(text.contains("[color=red]"))
	    spannable = buildColoredText(text);
	else
	    spannable = new SpannableString(text);	
	
	// The offsets are positions in the spannable, and each span covers the whole "[em=name]" tag,
	// so the image is drawn in place of the tag text.
	Matcher matcher = emotionTagPattern.matcher(spannable);
	
	int start;
	int end;
	while(matcher.find()){
	    start = matcher.start();
	    end = matcher.end();
	    Bitmap bitmap = loadEmotionBitmap(matcher.group(1));
	    spannable.setSpan(new ImageSpan(context, bitmap, ImageSpan.ALIGN_BASELINE), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	}
	
	return spannable;
    }
    
    public String convertEmotionTextToTags(String text){
	Matcher matcher = emotionNamePattern.matcher(text);
	String name;
	String origin;
	String assetName;
	
	while(matcher.find()){
	    // The character class strips '[', ']' and '|' to get the label. The matcher keeps scanning
	    // the original string, so replacing in text doesn't shift later matches. Each replace
	    // changes every copy of the label, and labels not in the map stay as they are: "hi[ok]"
	    // becomes "hi[em=ok]".
	    name = (origin = matcher.group()).replaceAll("[\\[|\\]]", "");
	    assetName = emotionNames.get(name);
	    if(assetName != null){
		text = text.replace(origin, "[em=" + assetName + "]");
	    }
	}
	return text;
    }
}
