/*
 * Binds the generic Response envelope to an AppSwitch payload returned by getData.
 */
package com.bravedor.reader.response;

import com.bravedor.reader.model.AppSwitch;
import com.bravedor.reader.response.base.Response;

public class AppSwitchResponse extends Response<AppSwitch>{
}
