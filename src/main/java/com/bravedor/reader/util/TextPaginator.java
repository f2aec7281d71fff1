/*
 * Prepares text for paged display: paragraphs get a two-space indent, lines are cut into
 * fixed-width rows, and rows are grouped into pages with each page's starting offset.
 */
package com.bravedor.reader.util;

import java.util.ArrayList;
import java.util.List;

public class TextPaginator {
    
    public static List<String> formatParagraphs(String text){
	// Paragraphs are split at a CR-LF or at two LFs. A paragraph with four leading spaces loses
	// two, and one lacking two gains two, so "    abc" and "abc" both become "  abc".
	String[] paragraphs = text.split("[\r\n][\n]");
	int length = paragraphs.length;
	List<String> formatted = new ArrayList<String>(length);
	String str;
	for(int i=0;i<length;i++){
	    str = paragraphs[i];
	    if(str.startsWith("    ")){
		str = str.substring(2);
	    } else if(!str.startsWith("  ")){
		str = "  " + str;
	    }
	    formatted.add(str);
	}
	return formatted;
    }

    public static List<String> splitTextByWidth(String text, float fontSize, float width) {
	System.out.println("lenght: " + text.length());

	List<String> lines = new ArrayList<String>();
	// Width over fontSize, truncated, gives the characters per row, and the row count rounds up.
	// So 25 characters at 10 per row give rows of 10, 10 and 5, and empty text gives an empty
	// list.
	int lineSize = (int) (width / fontSize);
	int lineCount = (text.length() + lineSize - 1) / lineSize;

	if (lineCount == 1) {
	    lines.add(text);
	    return lines;
	}

	String line;
	int start = 0;
	int end;
	for (int i = 0; i < lineCount - 1; i++) {
	    end = start + lineSize;
	    line = text.substring(start, end);
	    lines.add(line);
	    start = end;
	}

	// the last line takes the rest of the text
	if (lineCount > 0) {
	    line = text.substring(start, text.length());
	    lines.add(line);
	}
	return lines;
    }
    
    public static List<String> splitTextListByWidth(List<String> oldList, float fontSize, float width){
	
	List<String> newList = new ArrayList<String>();
	for(String text:oldList)
	    newList.addAll(splitTextByWidth(text, fontSize, width));

	return newList;
    }

    public static List<List<String>> splitIntoPages(List<String> lines, int lineSize, int lineCount,
	    List<Integer> ends) {
	List<List<String>> pages = new ArrayList<List<String>>();
	int length = lines.size();
	String line;
	int start;
	int end;
	int rowCount;
	int textEnd = 0;
	int len;
	int lineNum = 0;
	List<String> page = null;
	for (int i = 0; i < length; i++) {
	    line = lines.get(i);
	    rowCount = (int) Math.ceil(line.length() * 1.0 / lineSize);
	    start = 0;
	    end = 0;
	    for (int j = 0; j < rowCount; j++) {
		// a new page starts every lineCount lines; remember where it begins in the text
		if (lineNum % lineCount == 0) {
		    page = new ArrayList<String>();
		    pages.add(page);
		    ends.add(textEnd);
		}
		if (j == rowCount - 1)
		    len = line.length() - end;
		else
		    len = lineSize;
		textEnd += len;
		end += len;
		page.add(line.substring(start, end));
		lineNum++;
		start = end;
	    }
	}

	// ends is appended to and never cleared: it gets each page's start offset, then the total of
	// row characters. Lines of 25 and 5 characters with lineSize 10 and lineCount 2 give pages of
	// rows 10,10 and 5,5, and ends of 0, 20, 30.
	ends.add(textEnd);
	return pages;
    }
}
