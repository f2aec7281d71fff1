package com.bravedor.reader.response;

import com.bravedor.reader.model.HotSearchItem;
import com.bravedor.reader.response.base.Response;

import java.util.List;

/*
 * 热词搜索
 */
public class HotSearchResponse extends Response<List<HotSearchItem>>{
}
