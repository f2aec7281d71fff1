package com.bravedor.reader.response;

import com.bravedor.reader.model.Guide;
import com.bravedor.reader.response.base.Response;

import java.util.ArrayList;

// 频道导读
 public class GuideResponse extends Response<ArrayList<Guide>>{
 }
