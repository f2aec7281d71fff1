/*
 * Single shared store over a greenDAO database named "book", holding user bookshelf entries,
 * search history, ads, users and SBook records. getInstance must run before any other method,
 * because it opens the writable database and creates the session that every DAO getter reads. Each
 * DAO is then fetched from that session on first use and cached. Public methods wrap
 * inserts-or-replaces, filtered queries that return the first match or null, and bulk deletes.
 */
package com.bravedor.reader.storage;

import android.content.Context;
import android.util.Log;

import com.bravedor.reader.db.Ad;
import com.bravedor.reader.db.AdDao;
import com.bravedor.reader.db.BookCase;
import com.bravedor.reader.db.BookCaseDao;
import com.bravedor.reader.db.DaoMaster;
import com.bravedor.reader.db.DaoSession;
import com.bravedor.reader.db.MyOpenHelper;
import com.bravedor.reader.db.SBook;
import com.bravedor.reader.db.SBookDao;
import com.bravedor.reader.db.SearchHistory;
import com.bravedor.reader.db.SearchHistoryDao;
import com.bravedor.reader.db.User;
import com.bravedor.reader.db.UserDao;
import com.bravedor.reader.util.AndroidUtils;

import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;

public class BookDatabase {
    private static BookDatabase instance = new BookDatabase();
    private BookDatabase(){

    }
    /**
     * Only the first call does setup; later calls return the same instance and ignore their
     * context. The application context is kept, not the caller's.
     */
    public static BookDatabase getInstance(Context context){
        if(instance.context==null){
            instance.context = context.getApplicationContext();
            MyOpenHelper helper = new MyOpenHelper(instance.context, "book", null);
            DaoMaster daoMaster = new DaoMaster(helper.getWritableDatabase());
            instance.daoSession = daoMaster.newSession();
        }
        return instance;
    }

    private BookCaseDao bookCaseDao;
    private SearchHistoryDao searchHistoryDao;

    /**
     * Depends on daoSession, which only getInstance sets.
     */
    private BookCaseDao getBookCaseDao(){
        if(bookCaseDao==null)bookCaseDao=daoSession.getBookCaseDao();
        return bookCaseDao;
    }
    private SearchHistoryDao getSearchHistoryDao(){
        if(searchHistoryDao==null)searchHistoryDao = daoSession.getSearchHistoryDao();
        return searchHistoryDao;
    }
    private AdDao adDao;
    private AdDao getAdDao(){
        if(adDao==null)adDao = daoSession.getAdDao();
        return adDao;
    }
    private UserDao userDao;

    private UserDao getUserDao(){
        if(userDao==null)userDao = daoSession.getUserDao();
        return userDao;
    }

    private SBookDao sBookDao;

    private SBookDao getSBookDao(){
        if(sBookDao==null)sBookDao=daoSession.getSBookDao();
        return sBookDao;
    }

    private DaoSession daoSession;
    private Context context;

    /**
     * Inserts, or overwrites the row with the same key; returns the row id.
     */
    public long saveBookCase(BookCase bookCase){
        return getBookCaseDao().insertOrReplace(bookCase);
    }
    public long saveSBook(SBook sBook){return getSBookDao().insertOrReplace(sBook);}
    public long saveSearchHistory(SearchHistory searchHistory){

        SearchHistoryDao searchHistoryDao = getSearchHistoryDao();
        long count = searchHistoryDao.count();
        // Keep the history bounded: once it holds 100 entries, drop the 80 oldest
        if(count>=100){
            // Example: at 100 rows, the 80 with the oldest Date are deleted, leaving 20, so the
            // insert brings the count to 21.
            searchHistoryDao.deleteInTx(searchHistoryDao.queryBuilder().orderAsc(SearchHistoryDao.Properties.Date).limit(80).list());
        }
        return searchHistoryDao.insertOrReplace(searchHistory);
    }

    public long saveUser(User user){
        return getUserDao().insertOrReplace(user);
    }

    /**
     * A row is matched by user id and book id together; if several match, the first returned is
     * used, and none gives null.
     */
    public BookCase findBookCase(long uid, long bid){
        QueryBuilder<BookCase> qb = getBookCaseDao().queryBuilder();
        WhereCondition where = qb.and(BookCaseDao.Properties.Uid.eq(uid), BookCaseDao.Properties.Bid.eq(bid));
        qb.where(where);
        List<BookCase> list = qb.list();
        if (AndroidUtils.isListEmpty(list))return null;
        return list.get(0);
    }

    /**
     * Returns at most the 12 most recent entries, newest first.
     */
    public List<SearchHistory> getSearchHistory(){
        return getSearchHistoryDao().queryBuilder().orderDesc(SearchHistoryDao.Properties.Date).limit(12).list();
    }
    public List<BookCase> getBookShelf(long uid){
        QueryBuilder<BookCase> qb = getBookCaseDao().queryBuilder();
        // Rows for this user that are not flagged as on the shelf are left out.
        WhereCondition where = qb.and(BookCaseDao.Properties.Uid.eq(uid), BookCaseDao.Properties.IsBookShelf.eq(true));
        qb.where(where);
        return qb.list();

    }

    public void clearSearchHistory(){
        SearchHistoryDao searchHistoryDao = getSearchHistoryDao();
        searchHistoryDao.deleteAll();
    }
    public void removeFromBookShelf(long bid){
        BookCaseDao bookCaseDao = getBookCaseDao();
        QueryBuilder<BookCase> qb = bookCaseDao.queryBuilder();
        // Matches the book id for every user, and only rows flagged as on the shelf; other rows
        // for the book stay.
        WhereCondition where = qb.and(BookCaseDao.Properties.Bid.eq(bid), BookCaseDao.Properties.IsBookShelf.eq(true));
        qb.where(where);

        bookCaseDao.deleteInTx(qb.list());

    }
    public void updateBookCase(BookCase bookCase){
        // Writes an existing row by the entity's key and does not insert one.
        getBookCaseDao().update(bookCase);
    }

    public Ad getFirstAd() {
        List<Ad> adList =  getAdDao().loadAll();
        // Null when no ad is stored; otherwise the first loaded one.
        if(adList==null||adList.size()==0)return null;
        return adList.get(0);
    }
    public User getUser(long uid){
        QueryBuilder<User> queryBuilder = getUserDao().queryBuilder();
        // Returns the first user whose uid matches, or null when none does.
        queryBuilder.where(UserDao.Properties.Uid.eq(uid));
        List<User> list = queryBuilder.list();
        Log.i("VVVV","users"+list.size());
        if(list!=null && list.size()>0)return list.get(0);
        return null;
    }
    public void clearAds(){
        getAdDao().deleteAll();
    }

    public SBook getSBook(long id) {
        QueryBuilder<SBook> queryBuilder = getSBookDao().queryBuilder();
        queryBuilder.where(SBookDao.Properties.Id.eq(id));
        List<SBook> list = queryBuilder.list();
        if(list!=null && list.size()>0)return list.get(0);
        return null;
    }


    /**
     * At most 20 records, in ascending Row order.
     */
    public List<SBook> getSBooks() {
        return getSBookDao().queryBuilder().orderAsc(SBookDao.Properties.Row).limit(20).list();
    }
}
