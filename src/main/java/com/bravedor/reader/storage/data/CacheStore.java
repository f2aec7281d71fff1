/*
 * Process-wide store that keeps short strings or JSON as files in the app's private "CACHE"
 * directory, one file per key. getInstance sets it up on first use with the application context.
 * readString and writeString move raw text, and fromJson reads a key and parses it into a class.
 * Errors are printed rather than thrown, so callers see null or a silent no-op.
 */
package com.bravedor.reader.storage.data;

import android.content.Context;

import com.bravedor.reader.util.AndroidUtils;
import com.bravedor.reader.util.FileUtils;
import com.bravedor.reader.util.JsonUtils;

import java.io.File;
import java.io.IOException;

/**
 * 不同类别内容的共同管理缓存，用于存放json或者短String
 */

public final class CacheStore {

    /**
     * Created eagerly; its context stays null until the first getInstance call runs init.
     */
    private static CacheStore INSTANCE = new CacheStore();
    private Context context;
    private File dir;

    private CacheStore() {
    }

    /**
     * 获取管理器的单例
     *
     * @param context 上下文
     * @return 数据缓存管理单例
     */
    public static CacheStore getInstance(Context context) {
        // init runs only once, and later calls ignore the context they pass.
        if (INSTANCE.context == null) {
            INSTANCE.init(context);
        }
        return INSTANCE;
    }

    /**
     * 管理器初始化
     *
     * @param context 上下文
     */
    private void init(Context context) {
        this.context = context.getApplicationContext();
        // getDir creates the directory when needed, and mkdirs is a no-op if it already exists.
        dir = this.context.getDir("CACHE", Context.MODE_PRIVATE);
        dir.mkdirs();
    }

    /**
     * 将缓存的json字符串转换成实体类
     *
     * @param filename 需要转换的json文件名
     * @param tClass   实体类类型
     * @param <T>      实体类
     * @return 转换结果
     */
    public <T> T fromJson(String filename, Class<T> tClass) {
        // Returns null when the file is missing, empty, unreadable or not parseable as the given
        // class.
        String result = readString(filename);
        if (!AndroidUtils.isEmpty(result)) {
            try {
                return JsonUtils.fromJson(result, tClass);
            } catch (Exception e) {
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            }
        }
        return null;
    }

    /**
     * 读取缓存文件的json字符串
     *
     * @param key 需要读取的文件名
     * @return json字符串
     */
    public String readString(String key) {
        // Returns null if the file does not exist or reading it throws.
        File file = new File(dir, key);
        if (file.exists()) {
            try {
                return FileUtils.readFile(file);
            } catch (IOException e) {
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            }
        }
        return null;
    }

    /**
     * 将字符串保存到缓存文件中
     *
     * @param key    需要缓存的文件名
     * @param string 需要缓存的字符串
     */
    public void writeString(String key, String string) {
        File file = new File(dir, key);
        try {
            // createNewFile does nothing if the file exists, and the write then replaces its
            // contents; an IOException is printed and dropped.
            file.createNewFile();
            FileUtils.writeFile(file, string);
        } catch (IOException e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
    }
}
