/*
 * Caches chapter content as files in the "chapter" directory, one per content id named by that id.
 * saveContent creates the file and then writes it. readContent reads it back, and getContents
 * parses the text into a ContentsResponse.
 */
package com.bravedor.reader.storage.file;

import android.content.Context;

import com.bravedor.reader.response.ContentsResponse;

import java.io.File;
import java.io.IOException;

/**
 * 小说内容文件缓存管理
 */

public class ChapterCache extends BaseFileCache {

    private static ChapterCache INSTANCE = new ChapterCache();

    /**
     * 获取单例
     *
     * @param context 上下文对象
     * @return 小说内容文件管理的单例
     */
    public static ChapterCache getInstance(Context context) {
        // Initialises on the first call only; later contexts are ignored.
        if (INSTANCE.context == null) {
            INSTANCE.init(context);
        }

        return INSTANCE;
    }

    @Override
    String getDirName() {
        return "chapter";
    }

    /**
     * 读取内容
     *
     * @param contentId 内容id
     * @return 内容
     */
    public String readContent(long contentId) {
        // Returns null when the file is missing, the directory is unavailable, or reading throws.
        File file = getFile(contentId + "");
        if (file != null) {
            try {
                return readFile(file);
            } catch (IOException e) {
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            }
        }
        return null;
    }

    /**
     * 保存章节内容
     *
     * @param contentId 内容id
     * @param content   需要保存的内容
     */
    public void saveContent(long contentId, String content) {
        // createFile runs before writeFile because writeFile skips files that do not exist; write
        // errors are printed, not thrown.
        File file = createFile(contentId + "");
        try {
            writeFile(file, content);
        } catch (IOException e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * 将缓存的内容转换成json对应的实体类
     *
     * @param contentId 内容id
     * @return 对应的实体类
     */
    public ContentsResponse getContents(long contentId) {
        // Returns null when nothing is cached for this id or the text does not parse.
        return fromJson(readContent(contentId), ContentsResponse.class);
    }
}
