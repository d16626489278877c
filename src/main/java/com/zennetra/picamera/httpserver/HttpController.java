package com.zennetra.picamera.httpserver;

import fi.iki.elonen.NanoHTTPD;

/**
 * Handles one request path. Instances are cached and reused, and may run on several pool threads.
 */
public interface HttpController {
    /**
     * 处理请求
     *
     * @param session 请求会话
     * @return 响应
     */
    NanoHTTPD.Response handle(NanoHTTPD.IHTTPSession session);
}
