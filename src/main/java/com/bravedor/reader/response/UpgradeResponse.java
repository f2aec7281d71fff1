/*
 * Binds Response to a single UpgradeInfo payload returned by getData.
 */
package com.bravedor.reader.response;

import com.bravedor.reader.model.UpgradeInfo;
import com.bravedor.reader.response.base.Response;

public class UpgradeResponse extends Response<UpgradeInfo>{
}
