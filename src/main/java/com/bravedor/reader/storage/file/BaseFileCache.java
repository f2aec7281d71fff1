/*
 * Base for file caches that each live in a subdirectory named by the subclass's getDirName, under
 * FileUtils.getCacheDir. Subclass singletons call init once with a context. Every file helper
 * first calls ensureDirectory, which resolves the directory lazily and creates it on disk. When
 * the directory cannot be resolved, helpers return null or skip the write.
 */
package com.bravedor.reader.storage.file;

import android.content.Context;

import com.bravedor.reader.util.AndroidUtils;
import com.bravedor.reader.util.FileUtils;
import com.bravedor.reader.util.JsonUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * File缓存管理的基类
 */
public abstract class BaseFileCache {

    Context context;

    File dir;

    /**
     * 将Json字符串转换成对应的对象
     *
     * @param result json字符串
     * @param clazz  对应的实体类
     * @param <T>    实体类的类型参数
     * @return 转换结果
     */
    static <T> T fromJson(String result, Class<T> clazz) {
        // Returns null for an empty string or on any parse error, which is printed.
        if (!AndroidUtils.isEmpty(result)) {
            try {
                return JsonUtils.fromJson(result, clazz);
            } catch (Exception e) {
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            }
        }
        return null;
    }

    /**
     * 确认文件保存的文件夹是否存在
     *
     * @return 是否存在
     */
    private boolean ensureDirectory() {
        // If init got null from getCacheDir, each call tries again before giving up.
        if (dir == null) {
            dir = FileUtils.getCacheDir(context, getDirName());
        }
        if (dir == null) {
            return false;
        }
        dir.mkdirs();
        return true;
    }

    /**
     * 创建文件
     *
     * @param filename 文件名称
     * @return 文件对象
     */
    File createFile(String filename) {
        // Returns null only when there is no directory; a failed createNewFile is printed, and the
        // File is still returned.
        if (!ensureDirectory()) {
            return null;
        }
        File file = new File(dir, filename);
        try {
            file.createNewFile();
        } catch (IOException e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
        return file;
    }

    /**
     * 文件保存的文件夹名称
     *
     * @return 文件夹名称
     */
    abstract String getDirName();

    /**
     * 读取文件中保存的String内容
     *
     * @param file 保存String内容的File
     * @return String字符串
     * @throws IOException 读取文件出错
     */
    String readFile(File file) throws IOException {
        // Returns null when there is no directory or the file is missing, so callers cannot tell a
        // missing entry from an empty one.
        if (!ensureDirectory() || !file.exists()) {
            return null;
        }
        return FileUtils.readFile(file);
    }

    /**
     * 将File缓存初始化
     *
     * @param context 上下文
     */
    void init(Context context) {
        this.context = context.getApplicationContext();
        dir = FileUtils.getCacheDir(this.context, getDirName());
    }

    /**
     * 将String内容保存到文件中
     *
     * @param file    用于保存内容的文件
     * @param content 文件内容
     * @throws IOException 写入文件出错
     */
    void writeFile(File file, String content) throws IOException {
        // Writes only to files that already exist, so callers create them first, as ChapterCache
        // does through createFile. An existing file's contents are replaced, and the writer is
        // closed even if the write throws.
        if (!ensureDirectory() || !file.exists()) {
            return;
        }
        FileWriter writer = null;
        try {
            writer = new FileWriter(file);
            writer.write(content);
        } finally {
            if (writer != null) {
                writer.close();
            }
        }
    }

    /**
     * 找出对应类别中的文件
     *
     * @param filename 文件名称
     * @return 文件对象
     */
    public File getFile(String filename) {
        // Builds the path only; the file itself is not created or checked.
        if (!ensureDirectory()) {
            return null;
        }
        return new File(dir, filename);
    }
}
