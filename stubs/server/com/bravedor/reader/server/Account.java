/*
 * Part of the replacement of the reading app's backend server (see ReaderServer): one reader as the
 * server keeps him in memory, either a guest (one per session, an account of its own) or a registered account.
 */
package com.bravedor.reader.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class Account {

    /** A guest gets one too: each guest session is an account of its own (oType 99) until it logs in. */
    long uid;
    String account;
    String password;
    String nickname;
    String telphone = "";
    /** 0 account, 99 guest. */
    int oType;
    String lastLoginTime = "";

    /** Paid coins (only a test hook raises them: no charge is ever paid). */
    long vipMoney;
    /** Gift coins (sign-in, rewarded video, phone binding). Spent before vipMoney on chapters; props take vipMoney only. */
    long diamonds;

    /** Books on the shelf in the order added: bid to the chapter read last (0 = none). */
    final LinkedHashMap<Long, Long> shelf = new LinkedHashMap<Long, Long>();
    /** Shelf books: bid to the time ("yyyy-MM-dd HH:mm:ss") the book was added or its progress saved last. */
    final Map<Long, String> readDates = new HashMap<Long, String>();
    /** Bought chapter ids, and whole books bought (tclass 10). */
    final Set<Long> boughtChapters = new HashSet<Long>();
    final Set<Long> boughtBooks = new HashSet<Long>();
    /** Books bought automatically when a VIP chapter is opened: bid to the time the flag was set. */
    final LinkedHashMap<Long, String> autoBuy = new LinkedHashMap<Long, String>();

    /** Sign-ins: "yyyy-MM-dd" to the record id. */
    final Map<String, Integer> signs = new HashMap<String, Integer>();
    /** Rewarded videos watched: "yyyy-MM-dd" to the count. */
    final Map<String, Integer> videos = new HashMap<String, Integer>();
    /** Exchange codes used. */
    final Set<String> redeemed = new HashSet<String>();
    /** Likes: "bid/yyyy-MM-dd". */
    final Set<String> likes = new LinkedHashSet<String>();

    /** Record lists, oldest first; each item is a map written out as the record's JSON. */
    final List<Map<String, Object>> orders = new ArrayList<Map<String, Object>>();
    final List<Map<String, Object>> charges = new ArrayList<Map<String, Object>>();
    final List<Map<String, Object>> tips = new ArrayList<Map<String, Object>>();
    final List<Map<String, Object>> gifts = new ArrayList<Map<String, Object>>();

    boolean isGuest() {
        return oType == 99;
    }

    long balance() {
        return vipMoney + diamonds;
    }

    /** Takes the sum from the gift coins first, then from the paid coins; false (nothing taken) if too little. */
    boolean pay(long amount) {
        if (amount > balance()) {
            return false;
        }
        long fromDiamonds = Math.min(diamonds, amount);
        diamonds -= fromDiamonds;
        vipMoney -= amount - fromDiamonds;
        return true;
    }
}
