package com.bravedor.reader.response;

import com.bravedor.reader.model.ChapterContent;
import com.bravedor.reader.response.base.Response;

/*
 *章节内容
 */
public class ChapterContentResponse extends Response<ChapterContent>{
}
