/*
 * Binds Response to a single ClassifyData payload returned by getData.
 */
package com.bravedor.reader.response;

import com.bravedor.reader.model.ClassifyData;
import com.bravedor.reader.response.base.Response;

public class ClassifyResponse  extends Response<ClassifyData>{
}
