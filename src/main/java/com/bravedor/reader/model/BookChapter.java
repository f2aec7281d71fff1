/*
 * A chapter record that also serves as a list row. When isSection is true the object is a volume
 * header rather than a chapter, and sectionTitle returns its volumeTitle for the pinned-header
 * interface.
 */
package com.bravedor.reader.model;

import java.io.Serializable;
import java.util.List;

public class BookChapter implements PinnedSection, Serializable {

    private static final long serialVersionUID = 1L;

    public long id;

    /**
     * 章节标题
     */
    public String Title;
    public String Contents;
    /**
     * 所属卷
     */
    public long vid;

    public int chargeLength;

    public long bid;

    public List<Page> pages;

    /**
     * 前一章节
     */
    public long PrevID;
    /**
     * 下章章节
     */
    public long NextID;

    public String lastUpdate;
    public String checkTime;

    public long tclass;

    public boolean isVip;

    public int chapterMoney;

    /**
     * 是否是小节标题
     */
    public boolean isSection = false;

    public String vipKey;

    /**
     * 卷名
     */
    public String volumeTitle;

    public String addtime;
    public String booktitle;

    /**
     * ChapterLoader builds headers with only isSection, volumeTitle and bid set, so their id,
     * Title and pages stay at their defaults.
     */
    @Override
    public boolean isSection() {
        return isSection;
    }

    @Override
    public String sectionTitle() {
        return volumeTitle;
    }
}
