/*
 * Checks TextPaginator's static helpers on inputs small enough to work by hand. The tests cover
 * paragraph splitting and indenting, and cutting lines into fixed-width rows grouped into pages
 * with their start offsets. They also cover the number of characters per row, taken from the width
 * over the font size.
 */
package com.bravedor.reader.util;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * How the reader cuts a chapter into paragraphs, rows and pages.
 */
public class TextPaginatorTest {

    @Test
    public void paragraphsSplitOnBlankLineOrCrLfAndGetTwoSpaceIndent() {
        // A \r\n or a blank line ends a paragraph, and a lone \n stays inside one; leading spaces
        // are stripped and two are put back.
        List<String> pars = TextPaginator.formatParagraphs("abc\r\n    def\n\n  ghi\njkl");
        assertEquals(Arrays.asList("  abc", "  def", "  ghi\njkl"), pars);
    }

    @Test
    public void pagesHoldLineCountRowsOfLineSizeChars() {
        List<String> lines = Arrays.asList("abcdefghijklmnopqrstuvwxy", "", "12345");
        List<Integer> ends = new ArrayList<>();
        // Rows of 10 chars, 2 per page: the 25-char line gives 10, 10 and 5, the empty line adds
        // no row, and "12345" joins page two.
        List<List<String>> pages = TextPaginator.splitIntoPages(lines, 10, 2, ends);

        assertEquals(2, pages.size());
        assertEquals(Arrays.asList("abcdefghij", "klmnopqrst"), pages.get(0));
        assertEquals(Arrays.asList("uvwxy", "12345"), pages.get(1));
        // start offset of each page, then the total length
        assertEquals(Arrays.asList(0, 20, 30), ends);
    }

    @Test
    public void everyCharacterLandsOnExactlyOnePage() {
        StringBuilder chapter = new StringBuilder();
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < 40; i++) {
            String line = "第" + i + "段" + "正文内容".substring(0, i % 4) + "的文字一二三四五六七八九十".substring(0, i % 13);
            lines.add(line);
            chapter.append(line);
        }
        List<Integer> ends = new ArrayList<>();
        List<List<String>> pages = TextPaginator.splitIntoPages(lines, 7, 5, ends);

        StringBuilder joined = new StringBuilder();
        for (int p = 0; p < pages.size(); p++) {
            assertEquals(joined.length(), (int) ends.get(p));
            assertEquals(true, pages.get(p).size() <= 5);
            for (String row : pages.get(p)) {
                assertEquals(true, row.length() <= 7);
                joined.append(row);
            }
        }
        // Rows joined with no separator give the chapter back only if no character was dropped,
        // repeated or moved.
        assertEquals(chapter.toString(), joined.toString());
        assertEquals(chapter.length(), (int) ends.get(pages.size()));
    }

    @Test
    public void splitTextByWidthFitsWidthOverFontSize() {
        // 300 / 30 gives 10 characters per line, so 25 digits make lines of 10, 10 and 5.
        assertEquals(Arrays.asList("0123456789", "0123456789", "01234"),
                TextPaginator.splitTextByWidth("0123456789012345678901234", 30f, 300f));
        // a width of 10.3 characters still holds 10 on every line, the last one too
        for (String line : TextPaginator.splitTextByWidth("一".repeat(1000), 30f, 310f)) {
            assertEquals(true, line.length() <= 10);
        }
    }
}
