/*
 * Wraps the server's book, library, chapter, comment and purchase endpoints, one method per call.
 * Each method builds its form with ApiClient.params and hands it to ApiClient.send, so it shares
 * that class's base URL, its single AsyncHttpClient, the session header and the onPrepare step.
 * Reads go as GET, while calls that send a purchase, recommendation, comment or reply go as POST.
 * Some methods are second names that only delegate, such as request(long) and
 * reloadChapterContent.
 */
package com.bravedor.reader.net;

import android.content.Context;

import com.bravedor.reader.response.AppSwitchResponse;
import com.bravedor.reader.response.BookResponse;
import com.bravedor.reader.response.BookTypeResponse;
import com.bravedor.reader.response.BooksResponse;
import com.bravedor.reader.response.ChapterContentResponse;
import com.bravedor.reader.response.ChaptersResponse;
import com.bravedor.reader.response.ClassifyResponse;
import com.bravedor.reader.response.ContentsResponse;
import com.bravedor.reader.response.EndCommendResponse;
import com.bravedor.reader.response.FreeBookResponse;
import com.bravedor.reader.response.GuideResponse;
import com.bravedor.reader.response.HotSearchResponse;
import com.bravedor.reader.response.LastUpdateResponse;
import com.bravedor.reader.response.ObjectResponse;
import com.bravedor.reader.response.PropsResponse;
import com.bravedor.reader.response.ReplysResonse;
import com.bravedor.reader.response.ShortStoryResponse;
import com.bravedor.reader.response.StringResponse;
import com.bravedor.reader.response.TopicsResonse;
import com.loopj.android.http.RequestHandle;

import static com.bravedor.reader.net.ApiClient.params;
import static com.bravedor.reader.net.ApiClient.send;

/**
 * Book, library, chapter, comment and purchase calls of the server. Every call takes its callback
 * last and returns the request handle.
 */
public class RequestManager {

    /**
     * Lazily created and stateless; the synchronized getInstance keeps two first callers from each
     * making one.
     */
    private static RequestManager instance;

    private RequestManager() {
    }

    public static synchronized RequestManager getInstance(Context context) {
        if (instance == null) {
            instance = new RequestManager();
        }
        return instance;
    }

    // ---------------------------------------------------------------- app and library

    public RequestHandle getAppSwitch(ResponseCallback<AppSwitchResponse> callback) {
        return send(false, "api/getAppSwitch", null, callback);
    }

    public RequestHandle getClassify(ResponseCallback<ClassifyResponse> callback) {
        return send(false, "api/getClassify", null, callback);
    }

    public RequestHandle getBookType(ResponseCallback<BookTypeResponse> callback) {
        return send(false, "api/getBookType", null, callback);
    }

    public RequestHandle getGuides(int page, int size, ResponseCallback<GuideResponse> callback) {
        // page and size are both sent, so the caller chooses how many rows each page holds.
        return send(false, "api/getGuides", params("page", page, "size", size), callback);
    }

    /**
     * The library filter; 0 = any.
     */
    public RequestHandle requestBooks(int page, int categoryId, int rankId, int updateId, int lengthId, int statusId,
                                      int otherId, ResponseCallback<BooksResponse> callback) {
        // The Java names differ from the wire keys: categoryId goes as "category", lengthId as
        // "len", and so on. Every id is sent even when it is 0, since params never drops
        // primitives. With page 1, category 3 and the rest 0, the request sends page=1,
        // category=3, rank=0, update=0, len=0, status=0 and other=0.
        return send(false, "api/requestBooks", params("page", page, "category", categoryId, "rank", rankId,
                "update", updateId, "len", lengthId, "status", statusId, "other", otherId), callback);
    }

    /**
     * Books of a category or a label.
     */
    public RequestHandle getBookList(int page, String title, String id, ResponseCallback<BooksResponse> callback) {
        // id is a String here, unlike the long ids elsewhere; a null title or id is left out of
        // the query.
        return send(false, "api/getBookList", params("page", page, "title", title, "id", id), callback);
    }

    public RequestHandle getFreeBooks(ResponseCallback<FreeBookResponse> callback) {
        return send(false, "api/getFreeBooks", null, callback);
    }

    /**
     * The short-story page: banner, this week's, hot and recommended stories.
     */
    public RequestHandle getShortStories(ResponseCallback<ShortStoryResponse> callback) {
        return send(false, "api/getShortStories", null, callback);
    }

    /**
     * The books most read now, paged.
     */
    public RequestHandle getReadingBooks(int page, ResponseCallback<BooksResponse> callback) {
        return send(false, "api/getReadingBooks", params("page", page), callback);
    }

    public RequestHandle search(int page, String keyword, int type, ResponseCallback<BooksResponse> callback) {
        // A null keyword is left out by params rather than sent empty; page and type always go.
        return send(false, "api/search", params("page", page, "keyword", keyword, "type", type), callback);
    }

    public RequestHandle requestHotSearch(ResponseCallback<HotSearchResponse> callback) {
        return send(false, "api/requestHotSearch", null, callback);
    }

    /**
     * Recommendations for the shelf: books not on it.
     */
    public RequestHandle request(ResponseCallback<BooksResponse> callback) {
        // Overloads request(long) below; the argument list alone picks between shelf
        // recommendations and a book's details.
        return send(false, "api/getShelfRecommend", null, callback);
    }

    // ---------------------------------------------------------------- books

    public RequestHandle getBookInfo(long bookId, ResponseCallback<BookResponse> callback) {
        // The book id goes under the key "bid", like every book call in this class.
        return send(false, "api/getBookInfo", params("bid", bookId), callback);
    }

    /**
     * The book's details, as getBookInfo.
     */
    public RequestHandle request(long bookId, ResponseCallback<BookResponse> callback) {
        // Delegates, so both names send the same GET to api/getBookInfo with the id under "bid".
        return getBookInfo(bookId, callback);
    }

    /**
     * Related books.
     */
    public RequestHandle getBooks(long bid, ResponseCallback<BooksResponse> callback) {
        return send(false, "api/getBooks", params("bid", bid), callback);
    }

    public RequestHandle getEndCommend(long bookId, ResponseCallback<EndCommendResponse> callback) {
        return send(false, "api/getEndCommend", params("bid", bookId), callback);
    }

    public RequestHandle recommendBook(long bookId, ResponseCallback<StringResponse> callback) {
        return send(true, "api/recommendBook", params("bid", bookId), callback);
    }

    public RequestHandle getPropRecords(long bookId, ResponseCallback<PropsResponse> callback) {
        return send(false, "api/getPropRecords", params("bid", bookId), callback);
    }

    public RequestHandle sendProp(long bookId, int count, int propId, String comment,
                                  ResponseCallback<StringResponse> callback) {
        // A null comment drops out of the form, so a prop can be sent without one; count and
        // propId always go.
        return send(true, "api/sendProp", params("bid", bookId, "count", count, "propId", propId,
                "comment", comment), callback);
    }

    // ---------------------------------------------------------------- chapters

    public RequestHandle getBookContents(long bookId, ResponseCallback<ContentsResponse> callback) {
        // Uses the same id key as getChapters; the two differ only in path and reply type.
        return send(false, "api/getBookContents", params("bid", bookId), callback);
    }

    public RequestHandle getChapters(long bookId, ResponseCallback<ChaptersResponse> callback) {
        return send(false, "api/getChapters", params("bid", bookId), callback);
    }

    public RequestHandle getLastUpdate(long bookId, ResponseCallback<LastUpdateResponse> callback) {
        return send(false, "api/getLastUpdate", params("bid", bookId), callback);
    }

    public RequestHandle getChapterContent(long bid, long cid, int fetchMode,
                                           ResponseCallback<ChapterContentResponse> callback) {
        // All three values are primitives and so are always sent; fetchMode is passed through
        // unchanged as its decimal text.
        return send(false, "api/getChapterContent", params("bid", bid, "cid", cid, "fetchMode", fetchMode), callback);
    }

    public RequestHandle reloadChapterContent(long bid, long cid, int fetchMode,
                                              ResponseCallback<ChapterContentResponse> callback) {
        // Delegates with identical arguments, so a reload is the same GET sent once more.
        return getChapterContent(bid, cid, fetchMode, callback);
    }

    /**
     * Success tells whether the book is on the user's shelf.
     */
    public RequestHandle checkBookCase(long bid, ResponseCallback<ObjectResponse> callback) {
        return send(false, "api/checkBookCase", params("bid", bid), callback);
    }

    public RequestHandle subscribeChapter(long bookId, String chapterId, boolean autoBuy,
                                          ResponseCallback<StringResponse> callback) {
        // Here the chapter id is a String sent as "cid", and autoBuy goes as "true" or "false"
        // through String.valueOf.
        return send(true, "api/subscribeChapter", params("bid", bookId, "cid", chapterId, "autoBuy", autoBuy),
                callback);
    }

    /**
     * chapterIds: comma separated, e.g. "11,12,15".
     */
    public RequestHandle subscribeChapters(long bookId, String chapterIds, boolean isAuto,
                                           ResponseCallback<StringResponse> callback) {
        // The list goes as one "cids" field exactly as given, and nothing here checks or splits
        // it; isAuto goes as "true" or "false".
        return send(true, "api/subscribeChapters", params("bid", bookId, "cids", chapterIds, "isAuto", isAuto),
                callback);
    }

    // ---------------------------------------------------------------- comments

    /**
     * chapterId 0 = comments on the whole book.
     */
    public RequestHandle getTopics(int page, long bookId, long chapterId, ResponseCallback<TopicsResonse> callback) {
        // cid is always sent, so the book-wide case sends cid=0 rather than leaving the key out.
        return send(false, "api/getTopics", params("page", page, "bid", bookId, "cid", chapterId), callback);
    }

    public RequestHandle addComment(long bookId, long chapterId, String title, String content,
                                    ResponseCallback<StringResponse> callback) {
        // A null title or content is left out of the form, while bid and cid are always sent.
        return send(true, "api/addComment", params("bid", bookId, "cid", chapterId, "title", title,
                "content", content), callback);
    }

    public RequestHandle getReplies(int page, long topicId, ResponseCallback<ReplysResonse> callback) {
        // Replies are paged per topic, with the topic id under "tid".
        return send(false, "api/getReplies", params("page", page, "tid", topicId), callback);
    }

    public RequestHandle addReply(long bookId, long topicId, String content, ResponseCallback<StringResponse> callback) {
        // bid is sent together with tid, so the reply carries its book as well as its topic.
        return send(true, "api/addReply", params("bid", bookId, "tid", topicId, "content", content), callback);
    }
}
