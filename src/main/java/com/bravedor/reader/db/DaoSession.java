/*
 * Builds the five Dao objects of one session from the configs DaoMaster collected, and exposes
 * them through getters. Each config is cloned before its identity scope is set, and each Dao is
 * registered under its entity class so that the session's generic calls can find it.
 */
package com.bravedor.reader.db;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/**
 * One Dao per table, each with its own copy of the config so identity scopes are not shared.
 */
public class DaoSession extends AbstractDaoSession {

    private final UserDao userDao;
    private final SBookDao sBookDao;
    private final BookCaseDao bookCaseDao;
    private final SearchHistoryDao searchHistoryDao;
    private final AdDao adDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // get returns null for a Dao class DaoMaster did not register, and clone would then throw.
        // A new table must be registered there as well as built here.
        DaoConfig userDaoConfig = daoConfigMap.get(UserDao.class).clone();
        // With IdentityScopeType.Session, the default of DaoMaster.newSession, a row loaded twice
        // in this session comes back as the same object.
        userDaoConfig.initIdentityScope(type);
        userDao = new UserDao(userDaoConfig, this);
        // Maps User to its Dao, so session calls given a User object, such as insert, reach
        // userDao.
        registerDao(User.class, userDao);

        DaoConfig sBookDaoConfig = daoConfigMap.get(SBookDao.class).clone();
        sBookDaoConfig.initIdentityScope(type);
        sBookDao = new SBookDao(sBookDaoConfig, this);
        registerDao(SBook.class, sBookDao);

        DaoConfig bookCaseDaoConfig = daoConfigMap.get(BookCaseDao.class).clone();
        bookCaseDaoConfig.initIdentityScope(type);
        bookCaseDao = new BookCaseDao(bookCaseDaoConfig, this);
        registerDao(BookCase.class, bookCaseDao);

        DaoConfig searchHistoryDaoConfig = daoConfigMap.get(SearchHistoryDao.class).clone();
        searchHistoryDaoConfig.initIdentityScope(type);
        searchHistoryDao = new SearchHistoryDao(searchHistoryDaoConfig, this);
        registerDao(SearchHistory.class, searchHistoryDao);

        DaoConfig adDaoConfig = daoConfigMap.get(AdDao.class).clone();
        adDaoConfig.initIdentityScope(type);
        adDao = new AdDao(adDaoConfig, this);
        registerDao(Ad.class, adDao);
    }

    public UserDao getUserDao() {
        return userDao;
    }

    public SBookDao getSBookDao() {
        return sBookDao;
    }

    public BookCaseDao getBookCaseDao() {
        return bookCaseDao;
    }

    public SearchHistoryDao getSearchHistoryDao() {
        return searchHistoryDao;
    }

    public AdDao getAdDao() {
        return adDao;
    }
}
