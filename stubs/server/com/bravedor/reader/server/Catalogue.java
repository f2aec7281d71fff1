/*
 * Part of the replacement of the reading app's backend server (see ReaderServer): the books, chapters,
 * categories and other fixed data, read from seed.json, and the JSON shapes the app reads for them
 * (SBook, BookChapter, BookVolume, EndCommend; field names as in the app's db/ and model/ classes).
 */
package com.bravedor.reader.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Catalogue {

    static final Charset UTF8 = Charset.forName("UTF-8");
    static final long DAY = 24L * 60 * 60 * 1000;

    // ---- seed.json, read by Gson (field names = the file's keys) ----

    static class Seed {
        List<Classify> categories;
        List<Classify> labels;
        Map<String, List<Classify>> classify;
        List<Book> books;
        List<GuideSeed> guides;
        List<Long> hotWords;
        JsonArray props;
        JsonObject appSwitch;
        JsonObject redeem;
        List<RedeemCode> redeemCodes;
        JsonArray cards;
        List<MessageSeed> messages;
        List<TopicSeed> topics;
        List<AccountSeed> accounts;
        JsonObject upgrade;
    }

    static class Classify {
        int id;
        String title;
        int channelid;
    }

    static class Book {
        long id;
        String booktitle;
        String author;
        int authorid;
        int tclassid;
        List<String> labels;
        String introduction;
        /** "9" = finished. */
        String state;
        /** 0 free book, 1 VIP chapters bought one by one, 10 whole book bought at price. */
        int charge;
        int price;
        int booklength;
        int updatedDaysAgo;
        long hits;
        long recomm;
        boolean free;
        boolean nextFree;
        /** A short story (the short-story page). */
        boolean isShort;
        List<Volume> volumes;

        // computed at load / changed at run time
        transient long lastUpdateTime;
        transient long rewards;
        transient long tickets;
        transient List<Chapter> chapters;
    }

    static class Volume {
        long id;
        String title;
        List<Chapter> chapters;
    }

    static class Chapter {
        long id;
        String title;
        boolean vip;
        int money;
        String text;

        transient long bid;
        transient Volume volume;
        transient long time;
        transient long prevId;
        transient long nextId;
    }

    static class GuideSeed {
        long bid;
        String title;
        String groupName;
        String info;
        int sort;
        int daysAgo;
    }

    static class MessageSeed {
        String title;
        String Contents;
        int daysAgo;
    }

    static class TopicSeed {
        long bid;
        long cid;
        String username;
        String Title;
        String contents;
        int daysAgo;
    }

    static class RedeemCode {
        String code;
        int diamonds;
        String remark;
    }

    static class AccountSeed {
        String account;
        String password;
        String nickname;
        String telphone;
    }

    final Seed seed;
    final Map<Long, Book> books = new LinkedHashMap<Long, Book>();
    final Map<Long, Chapter> chapters = new LinkedHashMap<Long, Chapter>();

    Catalogue(Seed seed, long now) {
        this.seed = seed;
        for (Book book : seed.books) {
            book.chapters = new ArrayList<Chapter>();
            for (Volume volume : book.volumes) {
                for (Chapter chapter : volume.chapters) {
                    // paragraphs one a line in the seed; the app splits them on "\r\n" (TextPaginator)
                    chapter.text = chapter.text.replace("\n", "\r\n");
                    chapter.bid = book.id;
                    chapter.volume = volume;
                    book.chapters.add(chapter);
                    chapters.put(chapter.id, chapter);
                }
            }
            // The last chapter came out updatedDaysAgo days ago at 08:00, the earlier ones a day apart.
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(now - book.updatedDaysAgo * DAY);
            c.set(Calendar.HOUR_OF_DAY, 8);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
            book.lastUpdateTime = c.getTimeInMillis();
            int n = book.chapters.size();
            for (int i = 0; i < n; i++) {
                Chapter chapter = book.chapters.get(i);
                chapter.time = book.lastUpdateTime - (n - 1 - i) * DAY;
                chapter.prevId = i > 0 ? book.chapters.get(i - 1).id : 0;
                chapter.nextId = i < n - 1 ? book.chapters.get(i + 1).id : 0;
            }
            books.put(book.id, book);
        }
    }

    /** Reads a data file (seed.json, reader.apk) from the class path, next to this class (the pom copies both there). */
    static InputStream open(String name) throws IOException {
        InputStream in = Catalogue.class.getResourceAsStream(name);
        if (in != null) {
            return in;
        }
        throw new IOException(name + " not found on the class path");
    }

    static Catalogue load(long now) throws IOException {
        InputStream in = open("seed.json");
        try {
            Seed seed = new Gson().fromJson(new InputStreamReader(in, UTF8), Seed.class);
            return new Catalogue(seed, now);
        } finally {
            in.close();
        }
    }

    // ---- lookups ----

    Book book(long bid) {
        return books.get(bid);
    }

    Chapter chapter(long cid) {
        return chapters.get(cid);
    }

    String categoryTitle(int id) {
        for (Classify c : seed.categories) {
            if (c.id == id) {
                return c.title;
            }
        }
        return "";
    }

    int channelOf(int categoryId) {
        for (Classify c : seed.categories) {
            if (c.id == categoryId) {
                return c.channelid;
            }
        }
        return 1;
    }

    static String labels(Book book) {
        StringBuilder sb = new StringBuilder();
        for (String label : book.labels) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(label);
        }
        return sb.toString();
    }

    static int length(Chapter chapter) {
        return chapter.text.replace("\r\n", "").length();
    }

    static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    static String day(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(millis));
    }

    static String cover(long bid) {
        return "/cover/" + bid + ".png";
    }

    /** Whether the reader owns the VIP chapter (bought it, or the whole book), or its book is free this period. */
    static boolean owns(Account user, Book book, Chapter chapter) {
        return !chapter.vip || book.free || user.boughtBooks.contains(book.id) || user.boughtChapters.contains(chapter.id);
    }

    /** What the reader still has to pay to read the chapter: 0 if free or owned, the book's price for a whole-book (tclass 10) book. */
    static int due(Account user, Book book, Chapter chapter) {
        if (owns(user, book, chapter)) {
            return 0;
        }
        return book.charge == 10 ? book.price : chapter.money;
    }

    // ---- JSON shapes ----

    /** db/SBook. */
    Map<String, Object> sbook(Book book, Account user) {
        Chapter last = book.chapters.get(book.chapters.size() - 1);
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("id", book.id);
        m.put("authorid", book.authorid);
        m.put("author", book.author);
        m.put("booktitle", book.booktitle);
        m.put("cover", cover(book.id));
        m.put("isVip", book.charge > 0);
        m.put("lastUpdateId", last.id);
        m.put("lastUpdate", time(book.lastUpdateTime));
        m.put("lastUpdateTime", book.lastUpdateTime);
        m.put("lastUpdateTitle", last.title);
        m.put("Introduction", book.introduction);
        m.put("tclass", categoryTitle(book.tclassid));
        m.put("tclassid", book.tclassid);
        Long cid = user == null ? null : user.shelf.get(book.id);
        m.put("isMark", cid != null);
        m.put("state", book.state);
        m.put("booklength", book.booklength);
        m.put("readLable", labels(book));
        m.put("mhits", (int) book.hits);
        m.put("mrecomm", (int) book.recomm);
        m.put("extcredits2", (int) book.rewards);
        m.put("wapIntro", book.introduction);
        if (cid != null) {
            m.put("cid", cid);
            m.put("readDate", user.readDates.get(book.id));
            Map<String, Object> bookcase = new LinkedHashMap<String, Object>();
            Chapter read = chapter(cid);
            bookcase.put("cid", cid);
            bookcase.put("Title", read == null ? "" : read.title);
            bookcase.put("Orders", read == null ? 0 : book.chapters.indexOf(read) + 1);
            m.put("bookcase", bookcase);
        }
        return m;
    }

    List<Map<String, Object>> sbooks(List<Book> list, Account user) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Book book : list) {
            out.add(sbook(book, user));
        }
        return out;
    }

    /** model/BookChapter without its text; chapterMoney = what the reader still has to pay. */
    Map<String, Object> chapterJson(Book book, Chapter chapter, Account user) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("id", chapter.id);
        m.put("Title", chapter.title);
        m.put("vid", chapter.volume.id);
        m.put("chargeLength", length(chapter));
        m.put("bid", book.id);
        m.put("PrevID", chapter.prevId);
        m.put("NextID", chapter.nextId);
        m.put("lastUpdate", time(chapter.time));
        m.put("checkTime", time(chapter.time));
        // 0: the reader sets a chapter's tclass itself once the text was refused (ChapterContent.tclass), and until
        // then asks for the chapter when it is reached, which is where auto-buy takes place
        m.put("tclass", 0);
        m.put("isVip", chapter.vip);
        m.put("chapterMoney", due(user, book, chapter));
        m.put("vipKey", "");
        m.put("volumeTitle", chapter.volume.title);
        m.put("addtime", time(chapter.time));
        m.put("booktitle", book.booktitle);
        return m;
    }

    /** model/BookVolume list with their chapters. */
    List<Map<String, Object>> volumes(Book book, Account user) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        short order = 1;
        for (Volume volume : book.volumes) {
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            int words = 0;
            for (Chapter chapter : volume.chapters) {
                list.add(chapterJson(book, chapter, user));
                words += length(chapter);
            }
            m.put("Remark", "");
            m.put("id", volume.id);
            m.put("bid", book.id);
            m.put("bookTitle", book.booktitle);
            m.put("volumeTitle", volume.title);
            m.put("volumeLenght", words);
            m.put("volumeOrder", order++);
            m.put("chapters", list);
            out.add(m);
        }
        return out;
    }

    /** model/EndCommend. */
    Map<String, Object> endCommend(Book book) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("cover", cover(book.id));
        m.put("id", book.id);
        m.put("booklength", book.booklength);
        // a score out of 10 from the likes per thousand reads
        m.put("score", Math.min(10f, Math.round(60f + 400f * book.recomm / Math.max(1, book.hits)) / 10f));
        m.put("state", Short.parseShort(book.state));
        m.put("Labels", labels(book));
        m.put("posterTitle", book.introduction);
        m.put("booktitle", book.booktitle);
        return m;
    }

    /** Other books, those of the same category first, then by reads. */
    List<Book> related(Book book) {
        List<Book> same = new ArrayList<Book>();
        List<Book> others = new ArrayList<Book>();
        for (Book b : byHits()) {
            if (b.id == book.id) {
                continue;
            }
            (b.tclassid == book.tclassid ? same : others).add(b);
        }
        same.addAll(others);
        return same;
    }

    List<Book> byHits() {
        List<Book> list = new ArrayList<Book>(books.values());
        Collections.sort(list, new Comparator<Book>() {
            @Override
            public int compare(Book a, Book b) {
                return Long.compare(b.hits, a.hits);
            }
        });
        return list;
    }
}
