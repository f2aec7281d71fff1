package com.bravedor.reader.db;

import java.util.Date;

/**
 * Row of table SEARCH_HISTORY, mapped by SearchHistoryDao. Two entries are equal when their names
 * are, so SearchFragment finds a repeated keyword with indexOf and moves it to the front.
 */
public class SearchHistory {

    private Long id;

    private String name;

    private Date date;

    private Integer type;

    public SearchHistory() {
    }

    /**
     * The parameter order must match the column order SearchHistoryDao.readEntity reads, offset 0 to 3.
     */
    public SearchHistory(Long id, String name, Date date, Integer type) {
        this.id = id;
        this.name = name;
        this.date = date;
        this.type = type;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SearchHistory)) return false;
        String other = ((SearchHistory) o).name;
        return name == null ? other == null : name.equals(other);
    }

    @Override
    public int hashCode() {
        return name == null ? 0 : name.hashCode();
    }
}
