/*
 * Binds Response to a single VideoCallback payload returned by getData.
 */
package com.bravedor.reader.response;

import com.bravedor.reader.model.VideoCallback;
import com.bravedor.reader.response.base.Response;

public class VideoCallbackResponse extends Response<VideoCallback>{
}
