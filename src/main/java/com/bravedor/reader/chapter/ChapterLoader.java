/*
 * Loads a book's chapter list and builds three views of it: a display list with a header row
 * before each volume, the same list with each volume's chapters reversed, and a flat list indexed
 * by chapter id. loadChapters picks the source. It uses the network when an update flag is set and
 * it is online, then the in-memory caches, then the saved JSON file, and finally the network when
 * no file exists. Results reach the caller through ChapterCallback, and a successful network load
 * saves the raw JSON for later file loads. The caches and update flags are static, so all loaders
 * share them, while each loader keeps the lists of the last book it loaded.
 */
package com.bravedor.reader.chapter;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.util.LongSparseArray;

import com.loopj.android.http.RequestHandle;
import com.bravedor.reader.db.SBook;
import com.bravedor.reader.model.BookChapter;
import com.bravedor.reader.model.BookVolume;
import com.bravedor.reader.net.RequestCanceller;
import com.bravedor.reader.net.RequestManager;
import com.bravedor.reader.net.ResponseCallback;
import com.bravedor.reader.response.ContentsResponse;
import com.bravedor.reader.response.LastUpdateResponse;
import com.bravedor.reader.util.AndroidUtils;
import com.bravedor.reader.util.BookShelfManager;
import com.bravedor.reader.util.LogUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.Header;

/**
 * 章节列表加载器
 */
public class ChapterLoader {

    /**
     * Shared by all instances and keyed by book id. This cache holds display lists and
     * reversedCache holds the reversed ones, and buildChapterIndex fills both together. Because
     * the values are weak references, an entry can outlive its list.
     */
    private static ChapterCache volumeCache = new ChapterCache();
    private static ChapterCache reversedCache = new ChapterCache();

    /**
     * Book ids whose chapters are newer on the server. checkUpdate sets them and loadChapters
     * reads them to force a network fetch. A network load that delivers data clears them. An
     * absent id counts as false.
     */
    private static LongSparseArray<Boolean> updateFlags = new LongSparseArray<>();

    /**
     * Set by loadChapters before any load starts. indexChapters later stamps it onto every row.
     */
    private long bookId;
    private Context appContext;

    /**
     * Handle of the latest contents request, replaced on each fetch.
     */
    private RequestHandle request;

    private com.bravedor.reader.storage.file.ChapterCache store;

    private ResponseCallback<ContentsResponse> contentsHandler;

    /**
     * 按卷排列的列表且已插入section的章节列表
     */
    private List<BookChapter> displayChapters;

    /**
     * 扁平的章节列表(没有section)
     */
    private List<BookChapter> chapterList;

    /**
     * 已插入section、每卷内章节倒序排列的列表
     */
    private List<BookChapter> reversedChapters;

    /**
     * 扁平列表的索引
     */
    private LongSparseArray<BookChapter> chapterById;

    private ChapterLoader() {
    }

    private ChapterLoader(Context context) {
        this.appContext = context.getApplicationContext();
        this.store = com.bravedor.reader.storage.file.ChapterCache.getInstance(appContext);
    }

    public static ChapterLoader create(Context context) {
        return new ChapterLoader(context);
    }

    /**
     * Writes the raw response JSON to the file store on a background task, so a later loadFromFile
     * can read it. The task's result is ignored.
     */
    private void saveContents(final String json) {

        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... voids) {

                long start = System.currentTimeMillis();
                store.saveContent(bookId, json);
                LogUtils.logDebug("保存文件耗时：" + (System.currentTimeMillis() - start));
                return true;
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {

            }
        }.execute();
    }

    /**
     * Example: volume A with chapters 1 and 2, volume B with none, and volume C with chapter 3
     * give display [A,1,2,C,3] and reversed [A,2,1,C,3]. B gets no header. Each header object is
     * shared by both lists. Both lists are cached before indexChapters flattens the display list.
     */
    private void buildChapterIndex(List<BookVolume> volumes) {

        displayChapters = new ArrayList<>();
        reversedChapters = new ArrayList<>();
        int len = volumes.size();

        for (int i = 0; i < len; i++) {
            BookVolume v = volumes.get(i);

            List<BookChapter> chapters = v.chapters;

            if (AndroidUtils.isListEmpty(chapters)) {
                continue;
            }

            BookChapter section = new BookChapter();
            section.isSection = true;
            section.volumeTitle = v.volumeTitle;

            displayChapters.add(section);
            displayChapters.addAll(v.chapters);

            reversedChapters.add(section);
            // Reverses a copy, so the volume's own list, whose chapters displayChapters also
            // holds, keeps its order.
            List<BookChapter> list = new ArrayList<>(chapters);
            Collections.reverse(list);
            reversedChapters.addAll(list);
        }

        volumeCache.put(bookId, new WeakReference<List<BookChapter>>(displayChapters));
        reversedCache.put(bookId, new WeakReference<List<BookChapter>>(reversedChapters));

        indexChapters();
    }

    /**
     * Rebuilds the flat list and the id index from displayChapters, which must be non-null.
     * Headers get bid too but are left out of both. With a repeated chapter id, the index keeps
     * the later chapter while the flat list keeps both.
     */
    private void indexChapters() {
        this.chapterList = new ArrayList<>();
        this.chapterById = new LongSparseArray<>();

        for (BookChapter chapter : displayChapters) {
            chapter.bid = bookId;
            if (!chapter.isSection) {
                chapterById.put(chapter.id, chapter);
                chapterList.add(chapter);
            }
        }
    }

    public static boolean hasUpdateFlag(long bookId) {
        Boolean flag = updateFlags.get(bookId);

        return flag != null ? flag : false;
    }

    public static void setUpdateFlag(long bookId) {
        updateFlags.put(bookId, true);
    }

    /**
     * Reads and parses the saved contents off the main thread. It yields null when
     * store.getContents returns null. On completion it rebuilds the index only if volumes arrived.
     * It then delivers whatever displayChapters holds, which may be an earlier list or null.
     */
    private void loadFromFile(final long bookId, final ChapterCallback<List<BookChapter>> callback) {
        new AsyncTask<Void, Void, List<BookVolume>>() {

            @Override
            protected List<BookVolume> doInBackground(Void... voids) {
                long start = System.currentTimeMillis();

                ContentsResponse response = store.getContents(bookId);
                if (response == null) {
                    return null;
                }

                List<BookVolume> list = response.getData();

                LogUtils.logDebug("读文件：" + (System.currentTimeMillis() - start));
                return list;
            }

            @Override
            protected void onPostExecute(List<BookVolume> volumes) {

                if (volumes != null) {
                    buildChapterIndex(volumes);
                }
                callback.onResult(displayChapters);
            }
        }.execute();
    }

    /**
     * When offline it returns at once and calls no callback method. Otherwise it passes the
     * previous handle to RequestCanceller and installs a handler. The handler's delivered flag
     * keeps onFinish from delivering again after onSuccess already has.
     */
    private void fetchFromNetwork(final long bookId, final ChapterCallback<List<BookChapter>> callback) {
        if (!AndroidUtils.isNetworkConnected(appContext)) {
            return;
        }

        RequestCanceller.cancel(request);

        contentsHandler = new ResponseCallback<ContentsResponse>(appContext, ContentsResponse.class) {
            private boolean delivered;

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString, ContentsResponse response) {
                super.onSuccess(statusCode, headers, responseString, response);
                // A null response or a failed result produces no onResult from here; onFinish
                // falls back to the file or hands on the list held.
                if (response != null && response.getResult()) {
                    List<BookVolume> list = response.getData();
                    if (list != null) {
                        // Volumes from the response get the book id the request was made for
                        // before they are indexed.
                        for (BookVolume v : list) {
                            v.bid = bookId;
                        }
                        buildChapterIndex(list);
                        // Saving runs in the background after indexing, so the caller gets the
                        // list without waiting for the write.
                        saveContents(responseString);
                        callback.onResult(displayChapters);
                        delivered = true;

                        // The flag is cleared only when data arrived, so a failed fetch leaves it
                        // set and the next loadChapters tries the network again.
                        clearUpdateFlag(ChapterLoader.this.bookId);
                    }
                }
            }

            @Override
            public void onStart() {

            }

            // Runs after success or failure; only when no list is held does it try the local file.
            // A request that delivered nothing hands the caller the list held, possibly null.
            @Override
            public void onFinish() {

                // 没有缓存数据，显示从本地文件加载的数据
                if (AndroidUtils.isListEmpty(displayChapters)) {
                    File file = store.getFile(bookId + "");

                    boolean hasFile = file != null && file.exists();

                    if (hasFile) {
                        loadFromFile(bookId, callback);
                        return;
                    }
                }
                if (!delivered) {
                    callback.onResult(displayChapters);
                }
            }
        };

        request = RequestManager.getInstance(appContext).getBookContents(bookId, contentsHandler);
    }

    /**
     * Returns the display list only while both the cache entry and its referent exist. A collected
     * list reads as a miss.
     */
    private List<BookChapter> getCachedVolumes(long bookId) {
        WeakReference<List<BookChapter>> ref = volumeCache.get(bookId);

        return (ref != null && ref.get() != null) ? ref.get() : null;
    }

    /**
     * May return null even when getCachedVolumes found a list, because the two weak references are
     * collected independently.
     */
    private List<BookChapter> getCachedReversed(long bookId) {
        WeakReference<List<BookChapter>> ref = reversedCache.get(bookId);

        return (ref != null && ref.get() != null) ? ref.get() : null;
    }

    private static void clearUpdateFlag(long bookId) {

        updateFlags.delete(bookId);
    }

    /**
     * Returns null until an index is built, and for ids that are not in it.
     */
    public BookChapter getChapter(long cid) {

        if (chapterById != null) {
            return chapterById.get(cid);
        }
        return null;
    }

    /**
     * Returns the flat list without headers. It is null until a load has indexed chapters.
     */
    public List<BookChapter> getChapters() {
        return chapterList;
    }

    /**
     * Asks the server for the book's last update time and then runs loadChapters, on failure too.
     * The flag is set only when the book is on the shelf, the time is present, and its parsed
     * millis exceed the shelf copy's lastUpdateTime. For example, a server time one day newer sets
     * the flag, so a connected loadChapters fetches from the network.
     */
    public void checkUpdate(final long bookId, final ChapterCallback<List<BookChapter>> callback) {
        RequestManager.getInstance(appContext).getLastUpdate(bookId, new ResponseCallback<LastUpdateResponse>(appContext, LastUpdateResponse.class) {
            @Override
            public void onStart() {
                callback.onStart();
            }

            @Override
            public void onResultFailed(LastUpdateResponse response) {
                loadChapters(bookId, callback);
            }

            @Override
            public void onResultSuccess(LastUpdateResponse response) {
                SBook book = BookShelfManager.getInstance(appContext).getBook(bookId);

                if (book != null) {
                    String lastUpdateTime = response.getData();

                    // 最后更新时间不为空且大于本地保存的时间，则需要更新
                    if (lastUpdateTime != null) {
                        if (AndroidUtils.parseDateToMillis(response.getData()) > book.lastUpdateTime) {
                            LogUtils.logWarning("check= update chapter");
                            setUpdateFlag(bookId);
                        } else {
                            LogUtils.logWarning("check= no need update");
                        }
                    }
                }
                loadChapters(bookId, callback);
            }
        });
    }

    /**
     * 获取章节列表
     *
     * @param bookId 书籍ID
     */
    public void loadChapters(final long bookId, final ChapterCallback<List<BookChapter>> callback) {
        callback.onStart();

        // An id of 0 or below ends at once with a null result, after onStart.
        if (bookId <= 0) {
            callback.onResult(null);
            return;
        }

        this.bookId = bookId;

        boolean needUpdate = hasUpdateFlag(bookId);

        // A set flag leads to the network only when connected. When offline, the cached or saved
        // list is used even if it is stale.
        if (AndroidUtils.isNetworkConnected(appContext) && needUpdate) {
            fetchFromNetwork(bookId, callback);

        } else {
            displayChapters = getCachedVolumes(bookId);
            if (displayChapters != null) {

                // The reversed list is looked up separately and may be null if its weak reference
                // was collected.
                reversedChapters = getCachedReversed(bookId);
                indexChapters();
                callback.onResult(displayChapters);

            } else {

                File file = store.getFile(bookId + "");

                boolean hasFile = file != null && file.exists();

                // With no cache, a file is preferred over the network even when connected. With no
                // file and no connection, the result is null.
                if (AndroidUtils.isNetworkConnected(appContext) && !hasFile) {
                    fetchFromNetwork(bookId, callback);

                } else if (hasFile) {
                    loadFromFile(bookId, callback);

                } else {
                    callback.onResult(null);
                }
            }
        }
    }
}
