/*
 * Process-wide cache of the current user and their bookshelf, kept in step with BookDatabase. Two
 * maps index the shelf's BookCase records and SBook entries by book id. An ordered list holds the
 * same SBooks for display. refreshBooks and getBooks fill these lazily, and only when the list is
 * empty or null. addBook, removeBook, saveBookCase and setBookHasUpdate write to the database and
 * patch the caches in place. Uid 0 stands for a guest shelf, which is merged into a logged-in
 * user's shelf on load. A few static helpers build amount texts with the number colored red.
 */
package com.bravedor.reader.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import com.bravedor.reader.app.other.BookShelfReceiver;
import com.bravedor.reader.app.other.RefreshAccountService;
import com.bravedor.reader.db.BookCase;
import com.bravedor.reader.db.SBook;
import com.bravedor.reader.db.User;
import com.bravedor.reader.storage.BookDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class BookShelfManager {
    /**
     * Created eagerly; getInstance only fills in the context.
     */
    private static BookShelfManager instance = new BookShelfManager();
    /**
     * One span object is shared by every Spannable the static builders return.
     */
    private static final ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.parseColor("#b70002"));
    private Context context;
    private BookDatabase bookStore;
    private List<SBook> books;
    private HashMap<Long, SBook> booksById = new HashMap<>();
    private HashMap<Long, BookCase> bookCasesById = new HashMap<>();
    private User user;

    private BookShelfManager()
    {
    }

    public static BookShelfManager getInstance(Context context) {
        if (instance.context == null) {
            // Only the first caller's context is kept, as its application context. Later callers'
            // contexts are ignored.
            instance.context = context.getApplicationContext();
        }
        return instance;
    }
    private void ensureLastUpdateTime(SBook sBook){

        // The millis value is derived from the stored date text only when it is missing or not
        // positive, so an existing positive value is never overwritten.
        if(sBook.getLastUpdateTime() == null || sBook.getLastUpdateTime() <= 0){
            sBook.setLastUpdateTime(AndroidUtils.parseDateToMillis(sBook.getLastUpdate()));
        }
    }

    /**
     * Adds a book to the shelf, or moves it if it is already cached. A BookCase is created unless
     * a cached one exists for the same uid. The book is stored and its cached copy replaced. It is
     * then placed at the front when first is true, otherwise at the end. The books list must be
     * non-null here, which addBook ensures.
     */
    private void addToShelf(SBook sBook, boolean first, boolean broadcast){

        SBook book;
        BookCase bc = bookCasesById.get(sBook.getId());
        // A cached case that belongs to another uid, such as a guest record after login, is not
        // reused. A new one is made for the current user.
        if ((bc == null) || (!getUser().getUid().equals(bc.getUid()))) {
            bc = new BookCase();
            bc.setUid(this.getUser().getUid());
            bc.setBid(sBook.getId());
            bc.setIsBookShelf(true);
            bc.setIsMark(sBook.isMark);

            // cid and bookmark are copied only when positive. Otherwise the new case keeps
            // whatever defaults BookCase has.
            if (sBook.getCid() != null && sBook.getCid() > 0) {
                bc.setCid(sBook.getCid());
            }

            if (sBook.getBookmark() != null && sBook.getBookmark() > 0) {
                bc.setBookmark((sBook.getBookmark() == null) ? 0 : sBook.getBookmark());
            }
            saveBookCase(bc);
        }

        ensureLastUpdateTime(sBook);
        getStore().saveSBook(sBook);

        // put returns the previous SBook for the id. Removing it from the list stops the same book
        // from appearing twice when it is re-added.
        book = this.booksById.put(sBook.getId(), sBook);
        if (book != null) {
            this.books.remove(book);
        }
        if (first) {
            this.books.add(0, sBook);
        }else {
            this.books.add(sBook);
        }
        if(broadcast){
            BookShelfReceiver.sendBookShelfAction(this.context, BookShelfReceiver.ACTION_REEDCODE);
        }
    }

    /**
     * For 120 the text has 11 characters and the span covers indices 5 to 9, stopping before the
     * two-character suffix.
     */
    public static Spannable buildBalanceText(long amount) {

        String str = "您的余额： " + amount + "书币";
        SpannableString spannable = new SpannableString(str);
        spannable.setSpan(redSpan, 5, str.length() - 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    public static Spannable buildPurchaseText(long amount) {

        String str = "订阅本作品需要支付：" + amount + "书币";
        SpannableString spannable = new SpannableString(str);
        // The prefix is ten characters, so the span starts at the first digit. For 50 the text is
        // 14 characters long and the span covers indices 10 to 11.
        spannable.setSpan(redSpan, 10, str.length() - 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannable;
    }

    public static Spannable buildGiftText(long amount) {

        String str = amount + "赠币";
        SpannableString spannable = new SpannableString(str);
        // The span runs from 0 to just before the two-character suffix. For 7 it covers only index
        // 0, and for -5 it includes the minus sign.
        spannable.setSpan(redSpan, 0, str.length() - 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannable;
    }

    private User createGuestUser() {
        User user = new User();
        user.setUid(0L);
        user.setVipMoney(0L);
        return user;
    }

    /**
     * Builds the shelf from stored BookCase rows and rebuilds bookCasesById on the way. Returns
     * null rather than an empty list when nothing is stored. The guest shelf (uid 0) is always
     * read. For a logged-in user it is combined with the user's own rows.
     */
    private List<SBook> loadBookShelf() {

        BookDatabase bookDatabase = getStore();

        long uid = getUser().getUid();
        List<BookCase> shelf = bookDatabase.getBookShelf(0L);

        this.bookCasesById.clear();

        if (uid > 0) {
            List<BookCase> userShelf = bookDatabase.getBookShelf(uid);
            if (AndroidUtils.isListEmpty(shelf)){
                shelf = userShelf;
            }
            else {
                // merge the guest shelf into the user's shelf, books compared by id
                shelf = org.apache.calcite.linq4j.Linq4j.asEnumerable(userShelf).union(org.apache.calcite.linq4j.Linq4j.asEnumerable(shelf), new org.apache.calcite.linq4j.function.EqualityComparer<BookCase>() {
                    @Override
                    public int hashCode(BookCase bookCase) {
                        return bookCase.getBid().hashCode();
                    }

                    @Override
                    public boolean equal(BookCase bookCase, BookCase other) {
                        return bookCase.getBid().equals(other.getBid());
                    }
                })
                .toList();
            }
        }

        if (AndroidUtils.isListEmpty(shelf)){
            return null;
        }

        List<SBook> list = new ArrayList<>();

        // Each BookCase is cached by bid, and its SBook is loaded separately by that bid. The
        // returned list keeps the shelf's order.
        for (BookCase bc : shelf) {
            bookCasesById.put(bc.getBid(), bc);
            SBook book = bookDatabase.getSBook(bc.getBid());

            ensureLastUpdateTime(book);
            list.add(book);
        }

        return list;
    }

    public long getCurrentUid() {
        return AndroidUtils.getLongPrefDefault(context, "CURRENT_UID");
    }

    public void setBookHasUpdate(long bid, boolean has){
        BookCase bc = bookCasesById.get(bid);
        if(bc != null) {
            bc.setHasUpdate(has);
            getStore().updateBookCase(bc);
        }
    }

    /**
     * Writes to the database first, then replaces any cached case with the same bid.
     */
    public void saveBookCase(BookCase bookCase){
        getStore().saveBookCase(bookCase);
        bookCasesById.put(bookCase.getBid(), bookCase);
    }

    public void addBook(SBook book, boolean broadcast){
        // The stored shelf is loaded first, so the new book joins it rather than standing alone.
        if(books == null){
            refreshBooks();
        }
        if(books == null){
            books = new ArrayList<>();
        }
        addToShelf(book,true,broadcast);
    }

    /**
     * Passing null only clears the in-memory user. CURRENT_UID stays in preferences, so the next
     * getUser reloads that uid.
     */
    public void setUser(User user) {

        this.user = user;
        if (user != null) {
            AndroidUtils.putLongPref(context, "CURRENT_UID", user.getUid());
            // This timestamp is what isLoginExpired measures against.
            AndroidUtils.putLongPref(context, "LOGIN_TIME", System.currentTimeMillis());
            BookDatabase.getInstance(context).saveUser(user);
        }
    }

    public boolean hasBookUpdate(long bid) {

        boolean result = false;
        BookCase bookCase = bookCasesById.get(bid);

        if (bookCase != null) {

            Boolean hasUpdate = bookCase.getHasUpdate();

            // A null flag counts as no update. Only cases already in bookCasesById are checked,
            // and the database is not consulted.
            if (hasUpdate != null && hasUpdate) {
                result = true;
            }
        }
        return result;
    }

    public User getUser() {

        // Lazily resolves the user. A stored uid of 0 or less gives a guest; otherwise the user is
        // loaded from the database. A uid with no stored user also falls back to a guest, so the
        // result is never null.
        if (user == null) {
            long uid = getCurrentUid();
            if (uid <= 0) {
                user = createGuestUser();
            }
            else {
                user = BookDatabase.getInstance(context).getUser(uid);
            }
            if (this.user == null) {
                this.user = createGuestUser();
            }
        }

        return user;
    }

    public void removeBook(long bid){

        try {
            if(AndroidUtils.isListEmpty(books)){
                refreshBooks();
            }
            // The cached case and the database row are removed before the cached SBook. Any
            // exception is caught here, so steps already done stay done.
            bookCasesById.remove(bid);
            getStore().removeFromBookShelf(bid);

            SBook book = booksById.remove(bid);
            if (book != null) {
                books.remove(book);
            }
        }catch (Exception ex){
        }
    }

    public SBook getBook(long bid){

        if (books == null) {
            refreshBooks();
        }
        // Returns null when the book is not on the loaded shelf.
        return booksById.get(bid);
    }
    public boolean isLoginExpired() {

        long uid = getCurrentUid();

        if (uid > 0) {
            long loginTime = AndroidUtils.getLongPrefDefault(context, "LOGIN_TIME");
            long now = System.currentTimeMillis();

            // 60 * 60 * 1000 ms is one hour. A logged-in session older than that counts as
            // expired, and a guest (uid 0 or less) never does.
            if (now - loginTime > 60 * 60 * 1000) {
                return true;
            }
        }

        return false;
    }
    public BookCase getBookCase(long bookId){

        if(bookCasesById ==null) return null;
        BookCase bookCase = bookCasesById.get(bookId);
        // records of books read but not loaded with the shelf (e.g. after a restart) come from the database
        return bookCase != null ? bookCase : getStore().findBookCase(getUser().getUid(), bookId);
    }

    public void startRefreshService(){

        Intent intent = new Intent(this.context, RefreshAccountService.class);
        this.context.startService(intent);
    }

    public BookDatabase getStore() {

        if (bookStore == null) {
            bookStore = BookDatabase.getInstance(context);
        }
        return bookStore;
    }

    public List<SBook> getBooks() {
        // Unlike refreshBooks, this fills the list from every stored SBook via getSBooks, not just
        // from the shelf's BookCase rows. bookCasesById is left untouched.
        if (AndroidUtils.isListEmpty(books)){
            books = getStore().getSBooks();
            booksById.clear();

            if (!AndroidUtils.isListEmpty(books))
            {
                for (SBook book : books){
                    booksById.put(book.getId(), book);
                }
            }
        }
        return books;
    }

    public List<SBook> refreshBooks(){

        // A non-empty list is returned as is. Newly stored books show up only through addBook or
        // after the list has been emptied.
        if (AndroidUtils.isListEmpty(books)){
            books = loadBookShelf();
            booksById.clear();

            if (!AndroidUtils.isListEmpty(books)) {
                for (SBook book : books){
                    booksById.put(book.getId(), book);
                }
            }
        }
        return books;
    }
}
