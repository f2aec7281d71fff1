/*
 * Replacement of the reading app's backend server, which can't be had: a small working server on the JDK's
 * com.sun.net.httpserver and Gson. Its state lives in memory (accounts and guest sessions, shelves, purchases,
 * comments, sign-ins, records, subscriptions), seeded from seed.json (made-up books and chapters) next to
 * this class. Purchases are enforced: VIP chapter text only after a purchase paid from the reader's balance
 * (or while its book is free for a limited time);
 * new readers start at 0 and charge orders stay unpaid (nothing credits a balance except sign-in, rewarded
 * video, phone binding and exchange code gifts, and the in-process test hook setBalance).
 *
 * Start: java -cp <classes>:gson-2.8.9.jar com.bravedor.reader.server.ReaderServer [port]   (no port/0 = free port)
 * In a test: ReaderServer server = ReaderServer.start(0); ... server.getBaseUrl() ... server.stop();
 *
 * Wire format (the app's client classes follow it).
 * Paths are relative to the base URL "http://127.0.0.1:<port>/". Every api/* path takes GET query and/or POST
 * form params (UTF-8) and answers HTTP 200 with the envelope
 *   {"Success":bool,"Message":{"Code":int,"Content":str},"Total":int,"Token":"<session id>","data":D}
 * Session: the server hands out the session id in the response header X-Session-Id (and in Token); the client
 * sends it back in the request header X-Session-Id (or param sid). No/unknown id = a new guest session (a guest
 * account of its own: new uid, nickname "游客账号<uid>", oType 99; L calls refuse it). login/register bind the
 * session to the account for the server's lifetime; the guest's shelf, purchases (with their records),
 * coins with their 赠币 records, and its phone where the account has none move to it.
 * Codes: 0 ok, 1000 bad param / not found, 2000 not logged in, 3000 account/password/code wrong, 4000 refused,
 * 5001 chapter needs purchase, 5002 balance too low, 6000 whole-book purchase needed. L = login required.
 * Paging: page from 1, size 20 unless a size param is listed; Total = size of the whole list.
 *
 * | path                        | M | params                                            | data (app Response class)         |
 * |-----------------------------|---|---------------------------------------------------|-----------------------------------|
 * | api/login                   | P | account, password                                 | User (UserResponse)               |
 * | api/register                | P | account, password, confirmPassword                | User (UserResponse)               |
 * | api/getUserInfo             | G | -                                                 | User (UserResponse)               |
 * | api/activate                | P | - (unknown session: 2000; a guest gets its own)   | User (UserResponse)               |
 * | api/changePassword          | P | oldPassword, newPassword, confirmPassword (L)     | User (UserResponse)               |
 * | api/sendVerifyCode          | P | phone, type (1 bind phone, 2 recover password)    | YanZheng (YanZhengResponse)       |
 * | api/bindPhone               | P | yanZhengId, phone, code                           | SignData (SignResponse)           |
 * | api/checkVerifyCode         | P | phone, code, userId (= YanZheng.id)               | String (StringResponse)           |
 * | api/resetPassword           | P | tel, code, newPassword, userId (= YanZheng.id)    | User (UserResponse)               |
 * | api/fetchBookcase           | G | page (empty shelf: Success false, 1000)           | List<SBook> (BooksResponse)       |
 * | api/addToBookshelf          | P | bid                                               | String (StringResponse)           |
 * | api/removeFromBookshelf     | P | bid                                               | String (StringResponse)           |
 * | api/addBookCase             | P | bid, cid                                          | String (StringResponse)           |
 * | api/updateBookCase          | P | bid, cid                                          | String (StringResponse)           |
 * | api/checkBookCase           | G | bid (Success = on the shelf)                      | - (ObjectResponse)                |
 * | api/deleteBook              | P | bid                                               | String (StringResponse)           |
 * | api/getShelfRecommend       | G | -                                                 | List<SBook> (BooksResponse)       |
 * | api/getBooks                | G | bid (the shelf without bid: reader's side menu)   | List<SBook> (BooksResponse)       |
 * | api/getClassify             | G | -                                                 | ClassifyData (ClassifyResponse)   |
 * | api/getBookType             | G | -                                                 | BookType (BookTypeResponse)       |
 * | api/requestBooks            | G | page, category, rank, update, len, status, other  | List<SBook> (BooksResponse)       |
 * | api/getBookList             | G | page, title, id (category id, or label id/title)  | List<SBook> (BooksResponse)       |
 * | api/search                  | G | page, keyword, type                               | List<SBook> (BooksResponse)       |
 * | api/requestHotSearch        | G | -                                                 | List<HotSearchItem>               |
 * | api/getGuides               | G | page, size                                        | ArrayList<Guide> (GuideResponse)  |
 * | api/getFreeBooks            | G | -                                                 | FreeBook (FreeBookResponse)       |
 * | api/getShortStories         | G | -                                                 | ShortStoryData (ShortStoryResponse)|
 * | api/getReadingBooks         | G | page (books by readers)                           | List<SBook> (BooksResponse)       |
 * | api/getBookInfo             | G | bid                                               | BookInfoData (BookResponse)       |
 * | api/getBookContents         | G | bid                                               | List<BookVolume> (ContentsResponse)|
 * | api/getChapters             | G | bid                                               | List<BookChapter> (ChaptersResponse)|
 * | api/getChapterContent       | G | bid, cid, fetchMode                               | ChapterContent (ChapterContentResponse)|
 * | api/getLastUpdate           | G | bid                                               | String (LastUpdateResponse)       |
 * | api/getEndCommend           | G | bid                                               | List<EndCommend>                  |
 * | api/subscribeChapter        | P | bid, cid, autoBuy                                 | String (StringResponse)           |
 * | api/subscribeChapters       | P | bid, cids ("11,12"), isAuto                       | String (StringResponse)           |
 * | api/fetchDingYues           | G | - (none: data null)                               | List<DingYue> (DingYuesResponse)  |
 * | api/removeDingYue           | P | bid                                               | List<DingYue> (DingYuesResponse)  |
 * | api/getOrderRecords         | G | page (none: Success false, 1000)                  | List<OrderRecord>                 |
 * | api/fetchChargeRecords      | G | page, type                                        | List<ChargeRecord>                |
 * | api/fetchDaShangRecords     | G | page                                              | List<DaShangRecord> (DaShangResponce)|
 * | api/fetchHuiFuRecords       | G | page                                              | List<HuiFuRecord> (HuiFuResponse) |
 * | api/getZengBiList           | G | - (none: Success false, 1000)                     | List<ZengBi> (ZengBiResponse)     |
 * | api/recommendBook           | P | bid (once a day)                                  | String (StringResponse)           |
 * | api/getPropRecords          | G | bid                                               | List<PropSum> (PropsResponse)     |
 * | api/sendProp                | P | bid, count, propId, comment (from vipMoney)       | String (StringResponse)           |
 * | api/getTopics               | G | page, bid, cid (0 = book; none: Success false)    | List<Topic> (TopicsResonse)       |
 * | api/addComment              | P | bid, cid, title, content                          | String (StringResponse)           |
 * | api/getReplies              | G | page, tid                                         | List<Reply> (ReplysResonse)       |
 * | api/addReply                | P | bid, tid, content                                 | String (StringResponse)           |
 * | api/getSignInList           | G | -                                                 | List<SignEntity> (SignInResponse) |
 * | api/signIn                  | P | - (once a day, guests too)                        | SignData (SignResponse)           |
 * | api/getRedeemInfo           | G | -                                                 | Redeem (RedeemResponse)           |
 * | api/redeemCode              | P | code (L, each code once per account)              | UserRedeem (UserRedeemResponse)   |
 * | api/submitVideoCallback     | P | - (L, 5 a day)                                    | VideoCallback                     |
 * | api/getAppSwitch            | G | -                                                 | AppSwitch (AppSwitchResponse)     |
 * | api/getSystemMessages       | G | page                                              | List<SystemMessage>               |
 * | api/submitComplaint         | P | bookTitle, content                                | String (StringResponse)           |
 * | api/sendFeedback            | P | content                                           | String (StringResponse)           |
 * | api/getCards                | G | -                                                 | [Card] (read by hand)             |
 * | api/createWxOrder           | P | ptype, total_amount, ttks                         | {partnerid,prepayid,noncestr,timestamp,sign} |
 * | api/createAlipayOrder       | P | ptype, total_amount                               | {out_trade_no,total_fee,... }     |
 * | client/update.json, client/update_<channel>.json | G | -                    | UpgradeInfo, bare (no envelope)   |
 * | download/reader.apk         | G | -                                                 | the APK (reader.apk next to this class) |
 * | cover/<bid>.png             | G | -                                                 | a plain one-colour PNG            |
 */
package com.bravedor.reader.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import com.bravedor.reader.server.Catalogue.Book;
import com.bravedor.reader.server.Catalogue.Chapter;

public class ReaderServer implements HttpHandler {

    static final String SESSION_HEADER = "X-Session-Id";

    static final int OK = 0, BAD_PARAM = 1000, NOT_LOGGED_IN = 2000, WRONG = 3000, REFUSED = 4000,
            NEEDS_PURCHASE = 5001, TOO_LITTLE = 5002, NEEDS_BOOK = 6000;

    static final int PAGE_SIZE = 20, SHELF_CAPACITY = 200, VIDEOS_A_DAY = 5;

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Random random = new Random();
    private final Catalogue catalogue;
    private HttpServer http;
    private ExecutorService executor;

    private final Map<String, Account> sessions = new HashMap<String, Account>();
    private final Map<Long, Account> accounts = new LinkedHashMap<Long, Account>();
    private final List<VerifyCode> codes = new ArrayList<VerifyCode>();
    private final List<Topic> topics = new ArrayList<Topic>();
    private final Map<Long, List<Map<String, Object>>> propRecords = new HashMap<Long, List<Map<String, Object>>>();
    private final List<Map<String, Object>> messages = new ArrayList<Map<String, Object>>();
    private final List<Map<String, Object>> complaints = new ArrayList<Map<String, Object>>();
    private long nextUid = 10001;
    private int pageSize = PAGE_SIZE;
    private int nextId = 1;
    /** Base URL of the request being answered ("http://host:port/"), for the absolute URLs in replies. */
    private String base;

    /** A verify code sent to a phone; the code itself never leaves the server (see getVerifyCode). */
    static class VerifyCode {
        int id;
        String phone;
        String code;
        int type;
        long uid;
        int oType;
        boolean used;
        String addtime;
    }

    static class Topic {
        long id;
        long bid;
        long cid;
        long uid;
        String username;
        String title;
        String contents;
        String postTime;
        int views;
        boolean top;
        final List<Map<String, Object>> replies = new ArrayList<Map<String, Object>>();
    }

    /** One reply: the envelope's fields. */
    static class Reply {
        final boolean success;
        final int code;
        final String content;
        final Object data;
        final int total;

        Reply(boolean success, int code, String content, Object data, int total) {
            this.success = success;
            this.code = code;
            this.content = content;
            this.data = data;
            this.total = total;
        }

        static Reply ok(Object data) {
            return new Reply(true, OK, "", data, data instanceof Collection ? ((Collection<?>) data).size() : 0);
        }

        static Reply ok(Object data, String content) {
            return new Reply(true, OK, content, data, data instanceof Collection ? ((Collection<?>) data).size() : 0);
        }

        static Reply fail(int code, String content) {
            return new Reply(false, code, content, null, 0);
        }
    }

    /** Request parameters from the query string and a form body. */
    static class Params {
        final Map<String, String> map = new HashMap<String, String>();

        String str(String name) {
            String v = map.get(name);
            return v == null ? "" : v.trim();
        }

        long num(String name) {
            try {
                return Long.parseLong(str(name));
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        boolean bool(String name) {
            String v = str(name);
            return v.equalsIgnoreCase("true") || v.equals("1");
        }
    }

    // ---- start, stop and test hooks ----

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        ReaderServer server = start(port);
        System.out.println("ReaderServer running at " + server.getBaseUrl());
    }

    /** Starts on the loopback address; port 0 takes a free port. */
    public static ReaderServer start(int port) throws IOException {
        ReaderServer server = new ReaderServer(Catalogue.load(System.currentTimeMillis()));
        server.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.http.createContext("/", server);
        server.executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "reader-server");
                t.setDaemon(true);
                return t;
            }
        });
        server.http.setExecutor(server.executor);
        server.http.start();
        return server;
    }

    ReaderServer(Catalogue catalogue) {
        this.catalogue = catalogue;
        long now = System.currentTimeMillis();
        for (Catalogue.AccountSeed a : catalogue.seed.accounts) {
            Account account = newAccount(a.account, a.password);
            account.nickname = a.nickname;
            account.telphone = a.telphone == null ? "" : a.telphone;
        }
        for (Catalogue.MessageSeed m : catalogue.seed.messages) {
            message(0, "", m.title, m.Contents, now - m.daysAgo * Catalogue.DAY);
        }
        for (Catalogue.TopicSeed t : catalogue.seed.topics) {
            Topic topic = new Topic();
            topic.id = nextId++;
            topic.bid = t.bid;
            topic.cid = t.cid;
            topic.username = t.username;
            topic.title = t.Title;
            topic.contents = t.contents;
            topic.postTime = Catalogue.time(now - t.daysAgo * Catalogue.DAY);
            topics.add(topic);
        }
    }

    public String getBaseUrl() {
        return "http://" + http.getAddress().getAddress().getHostAddress() + ":" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** Test hook (in-process only, no HTTP): sets a reader's (a guest's too) paid coins and gift coins. */
    public synchronized void setBalance(long uid, long vipMoney, long diamonds) {
        Account account = null;
        for (Account a : allReaders()) {
            if (a.uid == uid) {
                account = a;
            }
        }
        if (account == null) {
            throw new IllegalArgumentException("no account " + uid);
        }
        account.vipMoney = vipMoney;
        account.diamonds = diamonds;
    }

    /** Test hook: the last unused verify code sent to the phone, or null. */
    public synchronized String getVerifyCode(String phone) {
        for (int i = codes.size() - 1; i >= 0; i--) {
            VerifyCode code = codes.get(i);
            if (code.phone.equals(phone) && !code.used) {
                return code.code;
            }
        }
        return null;
    }

    /** Test hook: the size of the pages of the calls that take no size param (PAGE_SIZE unless set). */
    public synchronized void setPageSize(int size) {
        pageSize = size;
    }

    /** Test hook: a system message to one reader (uid 0: to everybody). */
    public synchronized void sendMessage(long uid, String title, String contents) {
        Account a = accounts.get(uid);
        message(uid, a == null ? "" : a.nickname, title, contents, System.currentTimeMillis());
    }

    /** Test hook: no system messages at all. */
    public synchronized void clearMessages() {
        messages.clear();
    }

    /** Test hook: the complaints and suggestions received, oldest first (uid, bookTitle, content, addtime). */
    public synchronized List<Map<String, Object>> getComplaints() {
        return new ArrayList<Map<String, Object>>(complaints);
    }

    /** Test hook: the version the update manifest offers, and whether it must be taken. */
    public synchronized void setUpgrade(int versionCode, boolean forceUpdate) {
        catalogue.seed.upgrade.addProperty("versionCode", versionCode);
        catalogue.seed.upgrade.addProperty("isForceUpdate", forceUpdate);
    }

    /** Test hook: the uid of an account name (0 if none). */
    public synchronized long findUid(String account) {
        Account a = findAccount(account);
        return a == null ? 0 : a.uid;
    }

    // ---- HTTP ----

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            while (path.startsWith("/")) {
                path = path.substring(1);
            }
            synchronized (this) {
                String host = ex.getRequestHeaders().getFirst("Host");
                base = host != null ? "http://" + host + "/" : getBaseUrl();
                if (path.startsWith("api/")) {
                    Params params = params(ex);
                    String sid = ex.getRequestHeaders().getFirst(SESSION_HEADER);
                    if (sid == null || sid.isEmpty()) {
                        sid = params.str("sid");
                    }
                    Account user = sessions.get(sid);
                    boolean known = user != null;
                    if (user == null) {
                        sid = UUID.randomUUID().toString().replace("-", "");
                        user = newGuest();
                        sessions.put(sid, user);
                    }
                    // activate re-confirms a session the server knows (a guest's too); an unknown one is refused
                    Reply reply = path.equals("api/activate") && !known ? notLoggedIn() : dispatch(path.substring(4), params, sid, user);
                    ex.getResponseHeaders().set(SESSION_HEADER, sid);
                    int status = reply == null ? 404 : 200;
                    if (reply == null) {
                        reply = Reply.fail(BAD_PARAM, "no such call: " + path);
                    }
                    send(ex, status, "application/json; charset=utf-8", envelope(reply, sid).getBytes(Catalogue.UTF8));
                } else if (path.equals("client/update.json") || path.matches("client/update_[^/]+\\.json")) {
                    JsonObject upgrade = catalogue.seed.upgrade.deepCopy();
                    upgrade.addProperty("apkUrl", base + "download/reader.apk");
                    send(ex, 200, "application/json; charset=utf-8", gson.toJson(upgrade).getBytes(Catalogue.UTF8));
                } else if (path.equals("download/reader.apk")) {
                    send(ex, 200, "application/vnd.android.package-archive", readAll(Catalogue.open("reader.apk")));
                } else if (path.startsWith("cover/")) {
                    send(ex, 200, "image/png", png(90, 120, 0x406080 + (path.hashCode() & 0x3f3f3f)));
                } else {
                    send(ex, 404, "application/json; charset=utf-8",
                            envelope(Reply.fail(BAD_PARAM, "not found: " + path), "").getBytes(Catalogue.UTF8));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(Catalogue.UTF8));
        } finally {
            ex.close();
        }
    }

    private String envelope(Reply reply, String sid) {
        Map<String, Object> message = new LinkedHashMap<String, Object>();
        message.put("Code", reply.code);
        message.put("Content", reply.content);
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("Success", reply.success);
        m.put("Message", message);
        m.put("Total", reply.total);
        m.put("Token", sid);
        m.put("data", reply.data);
        return gson.toJson(m);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        // one exchange per connection: no idle connection for the client to reuse after the server dropped it
        ex.getResponseHeaders().set("Connection", "close");
        ex.sendResponseHeaders(status, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    private static Params params(HttpExchange ex) throws IOException {
        Params params = new Params();
        parseForm(ex.getRequestURI().getRawQuery(), params);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(readAll(ex.getRequestBody()), Catalogue.UTF8), params);
        }
        return params;
    }

    private static void parseForm(String form, Params params) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.map.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    // ---- dispatch: one case per call ----

    private Reply dispatch(String call, Params p, String sid, Account user) {
        switch (call) {
            // accounts
            case "login": return login(p, sid, user);
            case "register": return register(p, sid, user);
            case "getUserInfo": return Reply.ok(userJson(user));
            case "activate": return Reply.ok(userJson(user));
            case "changePassword": return changePassword(p, user);
            case "sendVerifyCode": return sendVerifyCode(p, user);
            case "bindPhone": return bindPhone(p, user);
            case "checkVerifyCode": return checkVerifyCode(p) == null ? Reply.fail(WRONG, "验证码错误") : Reply.ok("", "验证成功");
            case "resetPassword": return resetPassword(p, sid, user);
            // shelf
            case "fetchBookcase": return user.shelf.isEmpty() ? Reply.fail(BAD_PARAM, "") : page(catalogue.sbooks(shelfBooks(user, 0), user), p);
            case "addToBookshelf": return addToShelf(user, p.num("bid"), 0, true);
            case "addBookCase": return addToShelf(user, p.num("bid"), p.num("cid"), true);
            case "updateBookCase": return addToShelf(user, p.num("bid"), p.num("cid"), false);
            case "removeFromBookshelf":
            case "deleteBook": return removeFromShelf(user, p.num("bid"));
            case "checkBookCase": return user.shelf.containsKey(p.num("bid")) ? Reply.ok(null) : Reply.fail(BAD_PARAM, "不在书架上");
            case "getShelfRecommend": return Reply.ok(catalogue.sbooks(notOnShelf(user), user));
            case "getBooks": return Reply.ok(catalogue.sbooks(shelfBooks(user, p.num("bid")), user));
            // catalogue
            case "getClassify": return Reply.ok(classify());
            case "getBookType": return Reply.ok(bookType());
            case "requestBooks": return page(catalogue.sbooks(filter(p), user), p);
            case "getBookList": return page(catalogue.sbooks(bookList(p), user), p);
            case "search": return page(catalogue.sbooks(search(p.str("keyword")), user), p);
            case "requestHotSearch": return Reply.ok(hotWords());
            case "getGuides": return page(guides(), p);
            case "getFreeBooks": return Reply.ok(freeBooks(user));
            case "getShortStories": return Reply.ok(shortStories(user));
            case "getReadingBooks": return page(readingBooks(user), p);
            case "getBookInfo": return bookInfo(p.num("bid"), user);
            case "getBookContents": return withBook(p, user, "contents");
            case "getChapters": return withBook(p, user, "chapters");
            case "getLastUpdate": return withBook(p, user, "lastUpdate");
            case "getEndCommend": return withBook(p, user, "endCommend");
            case "getChapterContent": return chapterContent(p.num("bid"), p.num("cid"), user);
            // purchases and subscriptions
            case "subscribeChapter": return subscribe(user, p.num("bid"), p.str("cid"), p.bool("autoBuy"));
            case "subscribeChapters": return subscribe(user, p.num("bid"), p.str("cids"), p.bool("isAuto"));
            // the charge and record calls serve a guest's account too: the "me" page offers a guest charging
            case "fetchDingYues": return Reply.ok(user.autoBuy.isEmpty() ? null : dingYues(user));
            case "removeDingYue": return removeDingYue(user, p.num("bid"));
            // records
            case "getOrderRecords": return user.orders.isEmpty() ? Reply.fail(BAD_PARAM, "暂无记录") : records(user, user.orders, p);
            case "fetchChargeRecords": return records(user, user.charges, p);
            case "fetchDaShangRecords": return records(user, user.tips, p);
            case "fetchHuiFuRecords": return page(huiFu(user), p);
            case "getZengBiList": return user.gifts.isEmpty() ? Reply.fail(BAD_PARAM, "暂无记录") : Reply.ok(newestFirst(user.gifts));
            // likes, props, comments
            case "recommendBook": return like(user, p.num("bid"));
            case "getPropRecords": return Reply.ok(newestFirst(propsOf(p.num("bid"))));
            case "sendProp": return sendProp(user, p);
            case "getTopics": return topicsOf(p.num("bid"), p.num("cid")).isEmpty() ? Reply.fail(BAD_PARAM, "") : page(topicsOf(p.num("bid"), p.num("cid")), p);
            case "addComment": return addComment(user, p.num("bid"), p.num("cid"), p.str("title"), p.str("content"));
            case "getReplies": return replies(p);
            case "addReply": return addReply(user, p.num("tid"), p.str("content"));
            // rewards and switches
            case "getSignInList": return Reply.ok(signList(user));
            case "signIn": return signIn(user);
            case "getRedeemInfo": return Reply.ok(catalogue.seed.redeem);
            case "redeemCode": return redeem(user, p.str("code"));
            case "submitVideoCallback": return videoCallback(user);
            case "getAppSwitch": return Reply.ok(catalogue.seed.appSwitch);
            case "getSystemMessages": return page(messagesOf(user), p);
            case "submitComplaint": return complaint(user, p.str("bookTitle"), p.str("content"));
            case "sendFeedback": return complaint(user, "", p.str("content"));
            // charge
            case "getCards": return Reply.ok(catalogue.seed.cards);
            case "createWxOrder": return createOrder(user, p, true);
            case "createAlipayOrder": return createOrder(user, p, false);
            default: return null;
        }
    }

    private static Reply notLoggedIn() {
        return Reply.fail(NOT_LOGGED_IN, "请先登录");
    }

    private Reply page(List<?> all, Params p) {
        int size = (int) p.num("size");
        if (size <= 0) {
            size = pageSize;
        }
        int page = (int) Math.max(1, p.num("page"));
        int from = Math.min(all.size(), (page - 1) * size);
        int to = Math.min(all.size(), from + size);
        return new Reply(true, OK, "", new ArrayList<Object>(all.subList(from, to)), all.size());
    }

    private static <T> List<T> newestFirst(List<T> list) {
        List<T> copy = new ArrayList<T>(list);
        Collections.reverse(copy);
        return copy;
    }

    private String now() {
        return Catalogue.time(System.currentTimeMillis());
    }

    private String today() {
        return Catalogue.day(System.currentTimeMillis());
    }

    // ---- accounts ----

    private Account newGuest() {
        Account guest = new Account();
        guest.uid = nextUid++;
        guest.nickname = "游客账号" + guest.uid;
        guest.account = "";
        guest.oType = 99;
        return guest;
    }

    private Account newAccount(String name, String password) {
        Account a = new Account();
        a.uid = nextUid++;
        a.account = name;
        a.password = password;
        a.nickname = name;
        a.oType = 0;
        accounts.put(a.uid, a);
        return a;
    }

    private Account findAccount(String nameOrPhone) {
        return findAccount(nameOrPhone, accounts.values());
    }

    /** Where a phone is bound, guests count too (allReaders). */
    private Account findAccount(String nameOrPhone, Collection<Account> readers) {
        for (Account a : readers) {
            if (a.account.equals(nameOrPhone) || (!a.telphone.isEmpty() && a.telphone.equals(nameOrPhone))) {
                return a;
            }
        }
        return null;
    }

    private Map<String, Object> userJson(Account a) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("id", a.uid);
        m.put("uid", a.uid);
        m.put("account", a.account);
        m.put("nickname", a.nickname);
        m.put("Integration", 0.0);
        m.put("vipMoney", a.vipMoney);
        m.put("uservip", 0);
        m.put("lastLoginTime", a.lastLoginTime);
        m.put("Avatar", "");
        m.put("expirationTime", "");
        m.put("telphone", a.telphone);
        m.put("Diamonds", a.diamonds);
        m.put("oType", a.oType);
        m.put("isSign", a.signs.containsKey(today()));
        m.put("bookcase", SHELF_CAPACITY);
        m.put("groupid", a.isGuest() ? 0 : 1);
        String last = "";
        for (String day : a.signs.keySet()) {
            if (day.compareTo(last) > 0) {
                last = day;
            }
        }
        // the app's own format, "yyyy年MM月dd日", which it writes and compares with today's
        m.put("lastSignTime", last.replaceFirst("(\\d+)-(\\d+)-(\\d+)", "$1年$2月$3日"));
        return m;
    }

    /** Binds the session to the account; the guest's shelf, purchases, their records, coins and (where the account has none) phone move over. */
    private Reply bind(String sid, Account guest, Account account, String content) {
        if (guest.isGuest()) {
            for (Map.Entry<Long, Long> e : guest.shelf.entrySet()) {
                if (!account.shelf.containsKey(e.getKey())) {
                    account.shelf.put(e.getKey(), e.getValue());
                    account.readDates.put(e.getKey(), guest.readDates.get(e.getKey()));
                }
            }
            account.boughtChapters.addAll(guest.boughtChapters);
            account.boughtBooks.addAll(guest.boughtBooks);
            account.orders.addAll(guest.orders);
            account.orders.sort(Comparator.comparing(o -> (String) o.get("addtime")));
            account.vipMoney += guest.vipMoney;
            account.diamonds += guest.diamonds;
            account.gifts.addAll(guest.gifts);
            account.gifts.sort(Comparator.comparing(g -> (String) g.get("addTime")));
            if (account.telphone.isEmpty()) {
                account.telphone = guest.telphone;
            }
        }
        account.lastLoginTime = now();
        sessions.put(sid, account);
        return Reply.ok(userJson(account), content);
    }

    private Reply login(Params p, String sid, Account user) {
        Account a = findAccount(p.str("account"));
        if (a == null || !a.password.equals(p.str("password"))) {
            return Reply.fail(WRONG, "账号或密码错误");
        }
        return bind(sid, user, a, "登录成功");
    }

    private Reply register(Params p, String sid, Account user) {
        String name = p.str("account");
        String password = p.str("password");
        if (!name.matches("[A-Za-z0-9_]{4,20}")) {
            return Reply.fail(BAD_PARAM, "账号为4-20位字母或数字");
        }
        if (password.length() < 6) {
            return Reply.fail(BAD_PARAM, "密码至少6位");
        }
        if (!password.equals(p.str("confirmPassword"))) {
            return Reply.fail(BAD_PARAM, "两次输入的密码不一致");
        }
        if (findAccount(name) != null) {
            return Reply.fail(WRONG, "账号已存在");
        }
        Account a = newAccount(name, password);
        message(a.uid, a.nickname, "注册成功", "欢迎加入书城，每日签到可领取赠币。", System.currentTimeMillis());
        return bind(sid, user, a, "注册成功");
    }

    private Reply changePassword(Params p, Account user) {
        if (user.isGuest()) {
            return notLoggedIn();
        }
        if (!user.password.equals(p.str("oldPassword"))) {
            return Reply.fail(WRONG, "原密码错误");
        }
        String password = p.str("newPassword");
        if (password.length() < 6) {
            return Reply.fail(BAD_PARAM, "密码至少6位");
        }
        if (!password.equals(p.str("confirmPassword"))) {
            return Reply.fail(BAD_PARAM, "两次输入的密码不一致");
        }
        user.password = password;
        return Reply.ok(userJson(user), "修改成功");
    }

    private Reply sendVerifyCode(Params p, Account user) {
        String phone = p.str("phone");
        int type = (int) p.num("type");
        if (!phone.matches("1\\d{10}") || (type != 1 && type != 2)) {
            return Reply.fail(BAD_PARAM, "手机号不正确");
        }
        VerifyCode code = new VerifyCode();
        code.phone = phone;
        code.type = type;
        code.addtime = now();
        Account owner = findAccount(phone, type == 1 ? allReaders() : accounts.values());
        if (type == 1) {
            if (owner != null && owner != user) {
                return Reply.fail(WRONG, "该手机号已绑定其他账号");
            }
            code.uid = user.uid;
            code.oType = user.oType;
        } else {
            if (owner == null || !phone.equals(owner.telphone)) {
                // no account has this phone: nothing is sent
                code.oType = 99;
                return Reply.ok(verifyJson(code), "该手机号未绑定账号");
            }
            code.uid = owner.uid;
            code.oType = owner.oType;
        }
        code.id = nextId++;
        code.code = String.format("%06d", random.nextInt(1000000));
        codes.add(code);
        return Reply.ok(verifyJson(code), "验证码已发送");
    }

    private static Map<String, Object> verifyJson(VerifyCode code) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("addtime", code.addtime);
        m.put("code", "");
        m.put("id", code.id);
        m.put("iType", code.type);
        m.put("oType", code.oType);
        m.put("iUse", code.used);
        m.put("uid", code.uid);
        m.put("telphone", code.phone);
        return m;
    }

    private VerifyCode findCode(long id, String phone, String code, int type) {
        for (VerifyCode c : codes) {
            if (c.id == id && c.type == type && !c.used && c.phone.equals(phone) && c.code.equals(code)) {
                return c;
            }
        }
        return null;
    }

    private Reply bindPhone(Params p, Account user) {
        VerifyCode code = findCode(p.num("yanZhengId"), p.str("phone"), p.str("code"), 1);
        if (code == null || code.uid != user.uid) {
            return Reply.fail(WRONG, "验证码错误");
        }
        Account owner = findAccount(code.phone, allReaders());
        if (owner != null && owner != user) {
            return Reply.fail(WRONG, "该手机号已绑定其他账号");
        }
        code.used = true;
        int reward = user.telphone.isEmpty() ? 50 : 0;
        user.telphone = code.phone;
        if (reward > 0) {
            gift(user, reward, "绑定手机奖励", "绑定手机号");
        }
        return Reply.ok(signData(user, reward), "绑定成功");
    }

    private VerifyCode checkVerifyCode(Params p) {
        return findCode(p.num("userId"), p.str("phone"), p.str("code"), 2);
    }

    /** The new password logs the session in, as the app takes the reply for a login. */
    private Reply resetPassword(Params p, String sid, Account user) {
        VerifyCode code = findCode(p.num("userId"), p.str("tel"), p.str("code"), 2);
        if (code == null) {
            return Reply.fail(WRONG, "验证码错误");
        }
        String password = p.str("newPassword");
        if (password.length() < 6) {
            return Reply.fail(BAD_PARAM, "密码至少6位");
        }
        Account a = accounts.get(code.uid);
        code.used = true;
        a.password = password;
        return bind(sid, user, a, "密码已重置");
    }

    // ---- shelf ----

    /** The shelf, last read first, without one book (0 = none). */
    private List<Book> shelfBooks(Account user, long without) {
        List<Book> list = new ArrayList<Book>();
        for (Long bid : user.shelf.keySet()) {
            Book book = catalogue.book(bid);
            if (book != null && bid != without) {
                list.add(0, book);
            }
        }
        return list;
    }

    private List<Book> notOnShelf(Account user) {
        List<Book> list = new ArrayList<Book>();
        for (Book book : catalogue.byHits()) {
            if (!user.shelf.containsKey(book.id) && list.size() < 6) {
                list.add(book);
            }
        }
        return list;
    }

    /** Adds a book (strict: refused if already there) or moves it to the front with its progress. */
    private Reply addToShelf(Account user, long bid, long cid, boolean strict) {
        Book book = catalogue.book(bid);
        if (book == null) {
            return Reply.fail(BAD_PARAM, "书籍不存在");
        }
        Catalogue.Chapter chapter = catalogue.chapter(cid);
        if (chapter != null && chapter.bid != bid) {
            return Reply.fail(BAD_PARAM, "章节不存在");
        }
        Long old = user.shelf.get(bid);
        if (old != null && strict && cid == 0) {
            return Reply.fail(REFUSED, "已在书架中");
        }
        if (old == null && user.shelf.size() >= SHELF_CAPACITY) {
            return Reply.fail(REFUSED, "书架已满");
        }
        user.shelf.remove(bid);
        user.shelf.put(bid, cid != 0 ? cid : old != null ? old : 0L);
        user.readDates.put(bid, now());
        return Reply.ok("", old == null ? "已加入书架" : "阅读进度已保存");
    }

    private Reply removeFromShelf(Account user, long bid) {
        if (user.shelf.remove(bid) == null) {
            return Reply.fail(BAD_PARAM, "不在书架上");
        }
        return Reply.ok("", "已移出书架");
    }

    // ---- catalogue ----

    private List<Map<String, Object>> classifyList(List<Catalogue.Classify> list, boolean ownChannel) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Catalogue.Classify c : list) {
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("channelid", ownChannel ? c.channelid : 0);
            m.put("id", c.id);
            m.put("title", c.title);
            out.add(m);
        }
        return out;
    }

    private Map<String, Object> classify() {
        Map<String, List<Catalogue.Classify>> c = catalogue.seed.classify;
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("category", classifyList(catalogue.seed.categories, true));
        m.put("rank", classifyList(c.get("rank"), false));
        m.put("other", classifyList(c.get("other"), false));
        m.put("status", classifyList(c.get("status"), false));
        m.put("len", classifyList(c.get("len"), false));
        m.put("update", classifyList(c.get("update"), false));
        return m;
    }

    private Map<String, Object> bookType() {
        List<Map<String, Object>> categories = new ArrayList<Map<String, Object>>();
        for (Catalogue.Classify c : catalogue.seed.categories) {
            categories.add(idTitle(c));
        }
        List<Map<String, Object>> labels = new ArrayList<Map<String, Object>>();
        for (Catalogue.Classify c : catalogue.seed.labels) {
            labels.add(idTitle(c));
        }
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("category", categories);
        m.put("Labels", labels);
        return m;
    }

    private static Map<String, Object> idTitle(Catalogue.Classify c) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("id", c.id);
        m.put("title", c.title);
        return m;
    }

    /** The library filter; each id is one of getClassify's lists (0 = any). */
    private List<Book> filter(Params p) {
        long category = p.num("category"), rank = p.num("rank"), update = p.num("update"),
                len = p.num("len"), status = p.num("status"), other = p.num("other");
        long now = System.currentTimeMillis();
        int[] updateDays = {0, 3, 7, 15, 30};
        List<Book> list = new ArrayList<Book>();
        for (Book b : catalogue.books.values()) {
            boolean finished = "9".equals(b.state);
            if ((category != 0 && b.tclassid != category)
                    || (status == 1 && finished) || (status == 2 && !finished)
                    || (len == 1 && b.booklength >= 300000)
                    || (len == 2 && (b.booklength < 300000 || b.booklength > 1000000))
                    || (len == 3 && b.booklength <= 1000000)
                    || (update > 0 && update < updateDays.length && now - b.lastUpdateTime > updateDays[(int) update] * Catalogue.DAY)
                    || (other == 1 && b.charge != 0) || (other == 2 && b.charge == 0) || (other == 3 && !b.free)) {
                continue;
            }
            list.add(b);
        }
        final int order = (int) rank;
        Collections.sort(list, new Comparator<Book>() {
            @Override
            public int compare(Book a, Book b) {
                switch (order) {
                    case 1: return Long.compare(b.hits, a.hits);
                    case 2: return Long.compare(b.lastUpdateTime, a.lastUpdateTime);
                    case 3: return Long.compare(b.booklength, a.booklength);
                    case 4: return Long.compare(b.recomm, a.recomm);
                    default: return Long.compare(a.id, b.id);
                }
            }
        });
        return list;
    }

    /** Books of a category (id of getBookType's category) or of a label (its id or title). */
    private List<Book> bookList(Params p) {
        long id = p.num("id");
        String label = null;
        boolean isCategory = false;
        for (Catalogue.Classify c : catalogue.seed.categories) {
            isCategory |= c.id == id;
        }
        for (Catalogue.Classify c : catalogue.seed.labels) {
            if (c.id == id || (!isCategory && c.title.equals(p.str("title")))) {
                label = c.title;
            }
        }
        List<Book> list = new ArrayList<Book>();
        for (Book b : catalogue.byHits()) {
            if ((isCategory && b.tclassid == id) || (!isCategory && label != null && b.labels.contains(label))) {
                list.add(b);
            }
        }
        return list;
    }

    private List<Book> search(String keyword) {
        List<Book> list = new ArrayList<Book>();
        if (keyword.isEmpty()) {
            return list;
        }
        for (Book b : catalogue.byHits()) {
            if (b.booktitle.contains(keyword) || b.author.contains(keyword)) {
                list.add(b);
            }
        }
        return list;
    }

    private List<Map<String, Object>> hotWords() {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Long bid : catalogue.seed.hotWords) {
            Book b = catalogue.book(bid);
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("booktitle", b.booktitle);
            m.put("id", b.id);
            out.add(m);
        }
        return out;
    }

    private List<Map<String, Object>> guides() {
        List<Catalogue.GuideSeed> list = new ArrayList<Catalogue.GuideSeed>(catalogue.seed.guides);
        Collections.sort(list, new Comparator<Catalogue.GuideSeed>() {
            @Override
            public int compare(Catalogue.GuideSeed a, Catalogue.GuideSeed b) {
                return a.sort - b.sort;
            }
        });
        long now = System.currentTimeMillis();
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Catalogue.GuideSeed g : list) {
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("bid", g.bid);
            m.put("booktitle", catalogue.book(g.bid).booktitle);
            m.put("groupName", g.groupName);
            m.put("info", g.info);
            m.put("picUrl", base + "cover/" + g.bid + ".png");
            m.put("pushTime", Catalogue.time(now - g.daysAgo * Catalogue.DAY));
            m.put("sort", g.sort);
            m.put("title", g.title);
            out.add(m);
        }
        return out;
    }

    /** Time left in this free period (it ends next Monday 00:00) as "days,hours,minutes". */
    private static String freeTimeLeft() {
        Calendar end = Calendar.getInstance();
        end.set(Calendar.HOUR_OF_DAY, 0);
        end.set(Calendar.MINUTE, 0);
        end.set(Calendar.SECOND, 0);
        end.set(Calendar.MILLISECOND, 0);
        do {
            end.add(Calendar.DAY_OF_MONTH, 1);
        } while (end.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY);
        long minutes = (end.getTimeInMillis() - System.currentTimeMillis()) / 60000;
        return (minutes / 1440) + "," + (minutes / 60 % 24) + "," + (minutes % 60);
    }

    private Map<String, Object> freeBooks(Account user) {
        List<Book> now = new ArrayList<Book>();
        List<Book> next = new ArrayList<Book>();
        for (Book b : catalogue.books.values()) {
            if (b.free) {
                now.add(b);
            }
            if (b.nextFree) {
                next.add(b);
            }
        }
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("thisFreeList", catalogue.sbooks(now, user));
        m.put("nextFreeList", catalogue.sbooks(next, user));
        m.put("thisFreeTime", freeTimeLeft());
        return m;
    }

    /** The short-story page: the newest short story as banner (readTxt = its picture's full URL), then three lists. */
    private Map<String, Object> shortStories(Account user) {
        List<Book> shorts = new ArrayList<Book>();
        for (Book b : catalogue.byHits()) {
            if (b.isShort) {
                shorts.add(b);
            }
        }
        List<Book> thisWeek = new ArrayList<Book>();
        Book newest = null;
        for (Book b : shorts) {
            if (System.currentTimeMillis() - b.lastUpdateTime <= 7 * Catalogue.DAY) {
                thisWeek.add(b);
            }
            if (newest == null || b.lastUpdateTime > newest.lastUpdateTime) {
                newest = b;
            }
        }
        List<Book> commend = new ArrayList<Book>(shorts);
        Collections.sort(commend, new Comparator<Book>() {
            @Override
            public int compare(Book a, Book b) {
                return Long.compare(b.recomm, a.recomm);
            }
        });
        List<Map<String, Object>> banner = new ArrayList<Map<String, Object>>();
        if (newest != null) {
            Map<String, Object> m = catalogue.sbook(newest, user);
            m.put("readTxt", base + "cover/" + newest.id + ".png");
            banner.add(m);
        }
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("banner", banner);
        m.put("thisWeek", catalogue.sbooks(thisWeek, user));
        m.put("hot", catalogue.sbooks(shorts, user));
        m.put("commend", catalogue.sbooks(commend, user));
        return m;
    }

    /** 大家都在读: books by the number of shelves holding them (saveNumber), then by reads. */
    private List<Map<String, Object>> readingBooks(Account user) {
        final Map<Long, Integer> readers = new HashMap<Long, Integer>();
        for (Book b : catalogue.books.values()) {
            readers.put(b.id, readersOf(b.id));
        }
        List<Book> list = catalogue.byHits();
        Collections.sort(list, new Comparator<Book>() {
            @Override
            public int compare(Book a, Book b) {
                return readers.get(b.id) - readers.get(a.id);
            }
        });
        List<Map<String, Object>> out = catalogue.sbooks(list, user);
        for (Map<String, Object> m : out) {
            m.put("saveNumber", readers.get((Long) m.get("id")));
        }
        return out;
    }

    private int readersOf(long bid) {
        int n = 0;
        for (Account a : allReaders()) {
            n += a.shelf.containsKey(bid) ? 1 : 0;
        }
        return n;
    }

    private Reply bookInfo(long bid, Account user) {
        Book b = catalogue.book(bid);
        if (b == null) {
            return Reply.fail(BAD_PARAM, "书籍不存在");
        }
        b.hits++;
        int saved = readersOf(bid);
        Chapter last = b.chapters.get(b.chapters.size() - 1);
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("tickets", b.tickets);
        data.put("rewards", b.rewards);
        data.put("recomm", b.recomm);
        data.put("extcredits1", topicsOf(bid, 0).size());
        data.put("hits", b.hits);
        Map<String, Object> info = new LinkedHashMap<String, Object>();
        info.put("Introduction", b.introduction);
        Map<String, Object> book = new LinkedHashMap<String, Object>();
        book.put("state", Short.parseShort(b.state));
        book.put("id", b.id);
        book.put("siteid", 1);
        book.put("tclass", catalogue.categoryTitle(b.tclassid));
        book.put("authorid", b.authorid);
        book.put("lastUpdate", Catalogue.time(b.lastUpdateTime));
        book.put("isVip", b.charge > 0);
        book.put("cover", Catalogue.cover(b.id));
        book.put("vipUpdateTitle", last.title);
        book.put("Labels", Catalogue.labels(b));
        book.put("addtime", Catalogue.time(b.chapters.get(0).time));
        book.put("saveNumber", saved);
        book.put("booklength", b.booklength);
        book.put("booktitle", b.booktitle);
        book.put("channelid", catalogue.channelOf(b.tclassid));
        book.put("data", data);
        book.put("info", info);
        book.put("tclassid", b.tclassid);
        book.put("author", b.author);

        // per prop: how many of it the book got
        List<Map<String, Object>> records = propsOf(bid);
        List<Map<String, Object>> sums = new ArrayList<Map<String, Object>>();
        for (JsonElement e : catalogue.seed.props) {
            int id = e.getAsJsonObject().get("id").getAsInt();
            int count = 0, coins = 0;
            for (Map<String, Object> r : records) {
                if ((Integer) r.get("iCate") == id) {
                    count += (Integer) r.get("score");
                    coins += (Integer) r.get("amount");
                }
            }
            Map<String, Object> sum = new LinkedHashMap<String, Object>();
            sum.put("id", id);
            sum.put("iCate", id);
            sum.put("score", count);
            sum.put("amount", coins);
            sums.add(sum);
        }
        List<Map<String, Object>> top = newestFirst(records);

        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("book", book);
        m.put("props", catalogue.seed.props);
        m.put("props_Sum", sums);
        m.put("props_Top", top.subList(0, Math.min(5, top.size())));
        List<Book> like = catalogue.related(b);
        m.put("like", catalogue.sbooks(like.subList(0, Math.min(4, like.size())), user));
        m.put("isMark", user.shelf.containsKey(bid));
        boolean liked = user.likes.contains(bid + "/" + today());
        m.put("isPraise", liked);
        m.put("todays", liked ? 1 : 0);
        m.put("tclass", String.valueOf(b.charge));
        m.put("isFree", b.free);
        m.put("thisFreeTime", freeTimeLeft());
        return Reply.ok(m);
    }

    private Reply withBook(Params p, Account user, String what) {
        Book b = catalogue.book(p.num("bid"));
        if (b == null) {
            return Reply.fail(BAD_PARAM, "书籍不存在");
        }
        switch (what) {
            case "contents":
                return Reply.ok(catalogue.volumes(b, user));
            case "chapters":
                List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                for (Chapter c : b.chapters) {
                    list.add(catalogue.chapterJson(b, c, user));
                }
                return Reply.ok(list);
            case "lastUpdate":
                return Reply.ok(Catalogue.time(b.lastUpdateTime));
            default:
                List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
                for (Book other : catalogue.related(b)) {
                    out.add(catalogue.endCommend(other));
                }
                return Reply.ok(out);
        }
    }

    /**
     * Chapter text. Free chapters come as plain text; a VIP chapter the reader owns comes encoded with a fresh
     * vipKey (see encode). An unowned VIP chapter comes with empty Contents, Success true (the reader shows its
     * purchase panel from that) and Message.Code 6000 (whole-book purchase) or 5001; a reader (a guest too) who
     * set auto-buy for the book and has the coins buys it here first.
     */
    private Reply chapterContent(long bid, long cid, Account user) {
        Book b = catalogue.book(bid);
        Chapter c = catalogue.chapter(cid);
        if (b == null || c == null || c.bid != bid) {
            return Reply.fail(BAD_PARAM, "章节不存在");
        }
        int code = OK;
        String content = "";
        if (c.vip && !Catalogue.owns(user, b, c) && user.autoBuy.containsKey(bid)) {
            buy(user, b, c);
        }
        Map<String, Object> chapter = catalogue.chapterJson(b, c, user);
        if (!c.vip) {
            chapter.put("Contents", c.text);
        } else if (Catalogue.owns(user, b, c)) {
            String key = key();
            chapter.put("vipKey", key);
            chapter.put("Contents", encode(key, c.text));
        } else {
            chapter.put("Contents", "");
            code = b.charge == 10 ? NEEDS_BOOK : NEEDS_PURCHASE;
            content = b.charge == 10 ? "本书需购买全本" : "本章需订阅";
        }
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        list.add(chapter);
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("chapter", list);
        m.put("vipMoney", user.vipMoney);
        m.put("tclass", b.charge);
        m.put("Diamonds", user.diamonds);
        return new Reply(true, code, content, m, 0);
    }

    private String key() {
        String chars = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnpqrstuvwxyz23456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }
        return sb.toString();
    }

    /**
     * The VIP chapter encoding that the app's util/StringCodec.xorBase64Decode(key, content) reads: the text as
     * "\\uXXXX" escapes, UTF-8, Base64, then XOR-ed with the key's bytes (cycled). Key and Base64 are ASCII, so the
     * result is ASCII too.
     */
    public static String encode(String key, String text) {
        StringBuilder escaped = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            escaped.append(String.format("\\u%04x", (int) text.charAt(i)));
        }
        byte[] b = Base64.getEncoder().encode(escaped.toString().getBytes(Catalogue.UTF8));
        byte[] k = key.getBytes(Catalogue.UTF8);
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) (b[i] ^ k[i % k.length]);
        }
        return new String(b, Catalogue.UTF8);
    }

    // ---- purchases ----

    /** Pays for the chapter (or the whole book, tclass 10) from the balance; false if too little. */
    private boolean buy(Account user, Book b, Chapter c) {
        int price = Catalogue.due(user, b, c);
        if (price == 0 || !user.pay(price)) {
            return price == 0;
        }
        Map<String, Object> order = new LinkedHashMap<String, Object>();
        order.put("addtime", now());
        order.put("cid", b.charge == 10 ? 0 : c.id);
        order.put("bid", b.id);
        order.put("booktitle", b.booktitle);
        order.put("chapterMoney", price);
        order.put("chapterTitle", b.charge == 10 ? "全本购买" : c.title);
        user.orders.add(order);
        if (b.charge == 10) {
            user.boughtBooks.add(b.id);
        } else {
            user.boughtChapters.add(c.id);
        }
        return true;
    }

    /** Buys the listed chapters ("11,12,15"), all or none; auto sets the book's auto-buy flag. */
    private Reply subscribe(Account user, long bid, String cids, boolean auto) {
        Book b = catalogue.book(bid);
        if (b == null) {
            return Reply.fail(BAD_PARAM, "书籍不存在");
        }
        List<Chapter> wanted = new ArrayList<Chapter>();
        int sum = 0;
        for (String id : cids.split(",")) {
            Chapter c;
            try {
                c = catalogue.chapter(Long.parseLong(id.trim()));
            } catch (NumberFormatException e) {
                c = null;
            }
            if (c == null || c.bid != bid) {
                return Reply.fail(BAD_PARAM, "章节不存在");
            }
            if (Catalogue.due(user, b, c) > 0 && (b.charge != 10 || wanted.isEmpty())) {
                wanted.add(c);
                sum += Catalogue.due(user, b, c);
            }
        }
        if (sum > user.balance()) {
            return Reply.fail(TOO_LITTLE, "余额不足，请充值");
        }
        for (Chapter c : wanted) {
            buy(user, b, c);
        }
        if (auto && !user.autoBuy.containsKey(bid)) {
            user.autoBuy.put(bid, now());
        }
        return Reply.ok("", wanted.isEmpty() ? "已订阅" : "订阅成功");
    }

    private List<Map<String, Object>> dingYues(Account user) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Map.Entry<Long, String> e : user.autoBuy.entrySet()) {
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("id", e.getKey());
            m.put("bid", e.getKey());
            m.put("booktitle", catalogue.book(e.getKey()).booktitle);
            m.put("addtime", e.getValue());
            m.put("isAuto", true);
            out.add(m);
        }
        return out;
    }

    private Reply removeDingYue(Account user, long bid) {
        if (user.autoBuy.remove(bid) == null) {
            return Reply.fail(BAD_PARAM, "未开启自动订阅");
        }
        return Reply.ok(dingYues(user), "已取消自动订阅");
    }

    // ---- records ----

    private Reply records(Account user, List<Map<String, Object>> list, Params p) {
        return page(newestFirst(list), p);
    }

    private List<Map<String, Object>> huiFu(Account user) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Topic t : topics) {
            if (t.uid == user.uid) {
                Map<String, Object> m = new LinkedHashMap<String, Object>();
                m.put("id", t.id);
                m.put("bid", t.bid);
                m.put("booktitle", catalogue.book(t.bid).booktitle);
                m.put("Title", t.title);
                m.put("contents", t.contents);
                m.put("postTime", t.postTime);
                m.put("replyCount", t.replies.size());
                m.put("isTop", t.top);
                m.put("isDigset", false);
                out.add(0, m);
            }
        }
        return out;
    }

    private void gift(Account user, int coins, String remark, String description) {
        user.diamonds += coins;
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("uid", user.uid);
        m.put("id", nextId++);
        m.put("addTime", now());
        m.put("remark", remark);
        m.put("rType", description);
        m.put("ReceiveMoney", coins);
        user.gifts.add(m);
    }

    // ---- likes, props, comments ----

    private Reply like(Account user, long bid) {
        Book b = catalogue.book(bid);
        if (b == null) {
            return Reply.fail(BAD_PARAM, "书籍不存在");
        }
        if (!user.likes.add(bid + "/" + today())) {
            return Reply.fail(REFUSED, "今天已经赞过了");
        }
        b.recomm++;
        return Reply.ok("", "点赞成功");
    }

    private List<Map<String, Object>> propsOf(long bid) {
        List<Map<String, Object>> list = propRecords.get(bid);
        if (list == null) {
            list = new ArrayList<Map<String, Object>>();
            propRecords.put(bid, list);
        }
        return list;
    }

    private Reply sendProp(Account user, Params p) {
        Book b = catalogue.book(p.num("bid"));
        int count = (int) p.num("count");
        JsonObject prop = null;
        for (JsonElement e : catalogue.seed.props) {
            if (e.getAsJsonObject().get("id").getAsLong() == p.num("propId")) {
                prop = e.getAsJsonObject();
            }
        }
        // in long, so that no count can lower it; a count or a cost past an int (the records hold ints) is refused
        long total = prop == null || count != p.num("count") ? 0 : prop.get("price").getAsLong() * count;
        if (b == null || total <= 0 || total > Integer.MAX_VALUE) {
            return Reply.fail(BAD_PARAM, "参数错误");
        }
        int cost = (int) total;
        // paid from the paid coins only: the gift dialog checks and shows vipMoney
        if (user.vipMoney < cost) {
            return Reply.fail(TOO_LITTLE, "余额不足，请充值");
        }
        user.vipMoney -= cost;
        int propId = prop.get("id").getAsInt();
        b.rewards += cost;
        Map<String, Object> sum = new LinkedHashMap<String, Object>();
        sum.put("id", nextId++);
        sum.put("addtime", now());
        sum.put("username", user.nickname);
        sum.put("avatar", "");
        sum.put("uid", (int) user.uid);
        sum.put("iType", propId);
        sum.put("iCate", propId);
        sum.put("amount", cost);
        sum.put("score", count);
        sum.put("expenditure", cost);
        propsOf(b.id).add(sum);
        Map<String, Object> tip = new LinkedHashMap<String, Object>();
        tip.put("amount", cost);
        tip.put("booktitle", b.booktitle);
        tip.put("iCate", propId);
        tip.put("addtime", now());
        tip.put("author", b.author);
        tip.put("bid", b.id);
        tip.put("id", sum.get("id"));
        tip.put("score", count);
        user.tips.add(tip);
        String comment = p.str("comment");
        if (!comment.isEmpty()) {
            addComment(user, b.id, 0, "送出" + count + prop.get("unit").getAsString() + prop.get("title").getAsString(), comment);
        }
        return Reply.ok("", "赠送成功");
    }

    private Map<String, Object> topicJson(Topic t) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("id", t.id);
        m.put("bid", t.bid);
        m.put("uid", t.uid);
        m.put("username", t.username);
        m.put("cid", t.cid);
        m.put("Title", t.title);
        m.put("replyCount", t.replies.size());
        m.put("viewCount", t.views);
        m.put("postTime", t.postTime);
        m.put("contents", t.contents);
        m.put("isDigset", false);
        m.put("isTop", t.top);
        Account author = accounts.get(t.uid);
        m.put("IsVip", author != null && !author.orders.isEmpty());
        m.put("IsAuthor", false);
        m.put("Vip", "0");
        m.put("Avatar", "");
        m.put("Replay", newestFirst(t.replies).subList(0, Math.min(3, t.replies.size())));
        Book b = catalogue.book(t.bid);
        m.put("goupTitle", b == null ? "" : b.booktitle);
        return m;
    }

    /** A book's comments (cid 0 = all of them, else those on the chapter), pinned then newest first. */
    private List<Map<String, Object>> topicsOf(long bid, long cid) {
        List<Topic> list = new ArrayList<Topic>();
        for (Topic t : topics) {
            if (t.bid == bid && (cid == 0 || t.cid == cid)) {
                list.add(0, t);
            }
        }
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Topic t : list) {
            if (t.top) {
                out.add(topicJson(t));
            }
        }
        for (Topic t : list) {
            if (!t.top) {
                out.add(topicJson(t));
            }
        }
        return out;
    }

    private Reply addComment(Account user, long bid, long cid, String title, String content) {
        Chapter chapter = catalogue.chapter(cid);
        if (catalogue.book(bid) == null || (cid != 0 && (chapter == null || chapter.bid != bid))) {
            return Reply.fail(BAD_PARAM, "书籍不存在");
        }
        if (content.isEmpty()) {
            return Reply.fail(BAD_PARAM, "内容不能为空");
        }
        Topic t = new Topic();
        t.id = nextId++;
        t.bid = bid;
        t.cid = cid;
        t.uid = user.uid;
        t.username = user.nickname;
        t.title = title.isEmpty() ? content.substring(0, Math.min(10, content.length())) : title;
        t.contents = content;
        t.postTime = now();
        topics.add(t);
        return Reply.ok("", "发表成功");
    }

    private Topic topic(long tid) {
        for (Topic t : topics) {
            if (t.id == tid) {
                return t;
            }
        }
        return null;
    }

    private Reply replies(Params p) {
        Topic t = topic(p.num("tid"));
        if (t == null) {
            return Reply.fail(BAD_PARAM, "评论不存在");
        }
        t.views++;
        return page(t.replies, p);
    }

    private Reply addReply(Account user, long tid, String content) {
        Topic t = topic(tid);
        if (t == null) {
            return Reply.fail(BAD_PARAM, "评论不存在");
        }
        if (content.isEmpty()) {
            return Reply.fail(BAD_PARAM, "内容不能为空");
        }
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("id", nextId++);
        m.put("tid", t.id);
        m.put("bid", t.bid);
        m.put("uid", user.uid);
        m.put("username", user.nickname);
        m.put("contents", content);
        m.put("postTime", now());
        m.put("rType", 0);
        t.replies.add(m);
        if (t.uid != 0 && t.uid != user.uid) {
            message(t.uid, t.username, "新回复", user.nickname + " 回复了你的评论：" + content, System.currentTimeMillis());
        }
        return Reply.ok("", "回复成功");
    }

    // ---- sign-in, video reward, messages, complaints ----

    private static int signReward(int dayOfMonth) {
        return dayOfMonth % 7 == 0 ? 30 : 10;
    }

    private static Map<String, Object> signData(Account user, int received) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("uid", user.uid);
        m.put("Diamonds", user.diamonds);
        m.put("vipMoney", user.vipMoney);
        m.put("ReceiveMoney", received);
        return m;
    }

    /** Guests too: the app offers the sign-in to everybody and signs a guest in when the reader opens. */
    private Reply signIn(Account user) {
        String today = today();
        if (user.signs.containsKey(today)) {
            return Reply.fail(REFUSED, "今天已经签到过了");
        }
        int reward = signReward(Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        user.signs.put(today, nextId++);
        gift(user, reward, "签到奖励", "每日签到");
        return Reply.ok(signData(user, reward), "签到成功");
    }

    /** This month's days; id 0 = not signed, sort = days signed in a row up to that day. */
    private List<Map<String, Object>> signList(Account user) {
        Calendar c = Calendar.getInstance();
        int today = c.get(Calendar.DAY_OF_MONTH);
        int days = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        int streak = 0;
        // the run of signed days ending on the last day of the month before
        Calendar before = Calendar.getInstance();
        before.set(Calendar.DAY_OF_MONTH, 1);
        before.add(Calendar.DAY_OF_MONTH, -1);
        while (user.signs.containsKey(Catalogue.day(before.getTimeInMillis()))) {
            streak++;
            before.add(Calendar.DAY_OF_MONTH, -1);
        }
        for (int d = 1; d <= days; d++) {
            c.set(Calendar.DAY_OF_MONTH, d);
            String day = Catalogue.day(c.getTimeInMillis());
            Integer id = user.signs.get(day);
            streak = id == null ? 0 : streak + 1;
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("IsSpecial", d % 7 == 0);
            m.put("IsToday", d == today);
            m.put("addtime", day);
            m.put("Diamonds", user.diamonds);
            m.put("vipMoney", user.vipMoney);
            m.put("ReceiveMoney", signReward(d));
            m.put("id", id == null ? 0 : id);
            m.put("dayOfMonth", d);
            m.put("dayType", 0);
            m.put("sort", streak);
            out.add(m);
        }
        return out;
    }

    private Reply videoCallback(Account user) {
        if (user.isGuest()) {
            return notLoggedIn();
        }
        String today = today();
        Integer seen = user.videos.get(today);
        int watched = seen == null ? 0 : seen;
        if (watched >= VIDEOS_A_DAY) {
            return Reply.fail(REFUSED, "今天的视频奖励已领完");
        }
        user.videos.put(today, ++watched);
        int reward = 10;
        gift(user, reward, "观看视频奖励", "观看激励视频");
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("Diamonds", user.diamonds);
        m.put("ad_video_Num", VIDEOS_A_DAY - watched);
        m.put("ReceiveMoney", reward);
        m.put("vipMoney", (int) user.vipMoney);
        m.put("uid", (int) user.uid);
        return Reply.ok(m, "奖励已发放");
    }

    /** An exchange code (from the seed) gives its gift coins, once per account. */
    private Reply redeem(Account user, String code) {
        if (user.isGuest()) {
            return notLoggedIn();
        }
        for (Catalogue.RedeemCode c : catalogue.seed.redeemCodes) {
            if (c.code.equalsIgnoreCase(code) && user.redeemed.add(c.code)) {
                gift(user, c.diamonds, c.remark, "兑换码" + c.code);
                return Reply.ok(new LinkedHashMap<String, Object>(), "兑换成功，获得" + c.diamonds + "赠币");
            }
        }
        return Reply.fail(BAD_PARAM, "兑换码无效或已使用");
    }

    private void message(long tuid, String tusername, String title, String contents, long time) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("id", nextId++);
        m.put("fuid", 0);
        m.put("tuid", tuid);
        m.put("title", title);
        m.put("Contents", contents);
        m.put("sendTime", Catalogue.time(time));
        m.put("isRead", false);
        m.put("tusername", tusername);
        m.put("fusername", "系统消息");
        messages.add(m);
    }

    /** Messages to everybody (tuid 0) and to the reader, newest first. */
    private List<Map<String, Object>> messagesOf(Account user) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> m : messages) {
            long tuid = ((Number) m.get("tuid")).longValue();
            if (tuid == 0 || tuid == user.uid) {
                out.add(0, m);
            }
        }
        return out;
    }

    private Reply complaint(Account user, String bookTitle, String content) {
        if (content.isEmpty()) {
            return Reply.fail(BAD_PARAM, "内容不能为空");
        }
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("uid", user.uid);
        m.put("bookTitle", bookTitle);
        m.put("content", content);
        m.put("addtime", now());
        complaints.add(m);
        return Reply.ok("", "提交成功，感谢反馈");
    }

    // ---- charge: orders are made and stay unpaid ----

    private Reply createOrder(Account user, Params p, boolean wechat) {
        int ptype = (int) p.num("ptype");
        boolean known = false;
        for (JsonElement e : catalogue.seed.cards) {
            known |= e.getAsJsonObject().get("Key").getAsInt() == ptype;
        }
        int amount;
        try {
            amount = Integer.parseInt(p.str("total_amount"));
        } catch (NumberFormatException e) {
            amount = 0;
        }
        if (!known || amount <= 0 || amount > 10000) {
            return Reply.fail(BAD_PARAM, "金额不正确");
        }
        int id = nextId++;
        String number = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + id;
        Map<String, Object> record = new LinkedHashMap<String, Object>();
        record.put("id", id);
        record.put("orderNumber", number);
        record.put("payAmount", amount);
        record.put("addtime", now());
        record.put("isSuccess", false);
        record.put("pType", wechat ? "微信支付" : "支付宝");
        user.charges.add(record);

        Map<String, Object> m = new LinkedHashMap<String, Object>();
        if (wechat) {
            m.put("partnerid", "1900000109");
            m.put("prepayid", "wx" + number);
            m.put("noncestr", key());
            m.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        } else {
            m.put("_input_charset", "utf-8");
            m.put("body", amount + "元书币充值");
            m.put("notify_url", "");
            m.put("out_trade_no", number);
            m.put("partner", "2088000000000000");
            m.put("payment_type", "1");
            m.put("show_url", "m.alipay.com");
            m.put("it_b_pay", "30m");
            m.put("seller_id", "2088000000000000");
            m.put("service", "mobile.securitypay.pay");
            m.put("sign_type", "RSA");
            m.put("subject", "书币充值");
            m.put("total_fee", String.valueOf(amount));
        }
        // Here sign is a lower-case MD5 hex digest of this map's own JSON, made with no merchant
        // key, and prepayid is made up on the spot. WeChat Pay and Alipay instead check a sign
        // computed over the sorted key=value pairs with the merchant's secret; where sign_type is
        // RSA, Alipay expects an RSA signature rather than a digest. A real prepay id comes from
        // WeChat's own order call. Neither service would accept these values.
        m.put("sign", digest(gson.toJson(m)));
        return Reply.ok(m);
    }

    private static String digest(String text) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(Catalogue.UTF8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private List<Account> allReaders() {
        List<Account> list = new ArrayList<Account>(accounts.values());
        for (Account a : sessions.values()) {
            if (a.isGuest()) {
                list.add(a);
            }
        }
        return list;
    }

    // ---- covers: a plain one-colour PNG ----

    static byte[] png(int width, int height, int rgb) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        DeflaterOutputStream z = new DeflaterOutputStream(raw);
        for (int y = 0; y < height; y++) {
            z.write(0);
            for (int x = 0; x < width; x++) {
                z.write(rgb >> 16);
                z.write(rgb >> 8);
                z.write(rgb);
            }
        }
        z.close();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        writeInt(ihdr, width);
        writeInt(ihdr, height);
        ihdr.write(new byte[]{8, 2, 0, 0, 0});
        chunk(out, "IHDR", ihdr.toByteArray());
        chunk(out, "IDAT", raw.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        writeInt(out, data.length);
        byte[] t = type.getBytes(Catalogue.UTF8);
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16);
        out.write(v >>> 8);
        out.write(v);
    }
}
