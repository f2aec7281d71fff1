package com.bravedor.reader.storage.file;

import android.content.Context;

import com.bravedor.reader.model.BookChapter;

import java.io.File;
import java.io.IOException;

/**
 * 小说文件缓存
 */

public final class BookCache extends BaseFileCache {

    private static BookCache INSTANCE = new BookCache();
    private Context bookContext;

    private BookCache() {
    }

    /**
     * 获取小说文件缓存单例
     *
     * @param context 上下文
     * @return 文件缓存单例
     */
    public static BookCache getInstance(Context context) {
        if (INSTANCE.bookContext == null) {
            INSTANCE.init(context);
        }
        return INSTANCE;
    }

    @Override
    String getDirName() {
        return "book";
    }

    /**
     * 找出指定小说中的章节内容
     *
     * @param bookId    小说id
     * @param volumeId  分卷id
     * @param chapterId 章节id
     * @return 获取章节内容
     */
    public String readChapter(long bookId, long volumeId, long chapterId) {
        File file = getChapterFile(bookId, volumeId, chapterId);
        if (file != null) {
            try {
                // Read errors are logged and turned into a null result.
                return readFile(file);
            } catch (IOException e) {
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            }
        }
        return null;
    }

    /**
     * 保存指定小说中的章节内容
     *
     * @param content   保存的内容
     * @param bookId    小说id
     * @param volumeId  分卷id
     * @param chapterId 章节id
     * @throws IOException 写文件出错
     */
    public void saveChapter(String content, long bookId, long volumeId, long chapterId) throws IOException {
        // Layout is <dir>/<bookId>/<volumeId>/<chapterId>. For example, book 12, volume 3, chapter
        // 45 is stored at dir/12/3/45.
        File bookDir = new File(dir, bookId + "");
        File volumeDir = new File(bookDir, volumeId + "");
        // Book and volume folders are created on demand. IO errors from writeFile reach the
        // caller.
        volumeDir.mkdirs();
        File contentFile = new File(volumeDir, chapterId + "");
        // The file must exist before writeFile is called, because writeFile skips missing files.
        contentFile.createNewFile();
        writeFile(contentFile, content);
    }

    /**
     * 查看缓存中是否存在该章节
     *
     * @param bookId    小说id
     * @param volumeId  分卷id
     * @param chapterId 章节id
     * @return 是否缓存过该章节
     */
    public boolean hasChapter(long bookId, long volumeId, long chapterId) {
        // Checks existence only, so a file created but not yet written still counts as cached.
        if (getChapterFile(bookId, volumeId, chapterId).exists()) {
            return true;
        }
        return false;
    }

    /**
     * 将缓存的内容转换成章节内容的实体类
     *
     * @param bookId    小说id
     * @param volumeId  分卷id
     * @param chapterId 章节id
     * @return 章节内容对应的实体类
     */
    public BookChapter getChapter(long bookId, long volumeId, long chapterId) {
        // Null when the chapter is not cached, cannot be read, or is not valid JSON.
        return fromJson(readChapter(bookId, volumeId, chapterId), BookChapter.class);
    }

    /**
     * 获取内容缓存文件对象
     *
     * @param bookId    小说id
     * @param volumeId  分卷id
     * @param chapterId 章节id
     * @return 内容缓存文件
     */
    public File getChapterFile(long bookId, long volumeId, long chapterId) {
        // Builds the path only; nothing is created or checked here.
        File bookDir = new File(dir, bookId + "");
        File volumeDir = new File(bookDir, volumeId + "");
        return new File(volumeDir, chapterId + "");
    }
}
