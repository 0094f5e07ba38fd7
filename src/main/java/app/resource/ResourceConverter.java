/*
 * Turns one ResponseBuffer into another, using the options in a RequestContext.
 */
package app.resource;

import app.request.RequestContext;
import app.thread.ResponseBuffer;

/**
 * Converts one held resource into another.
 */
public interface ResourceConverter {
    ResponseBuffer convertBuffer(ResponseBuffer response, RequestContext context);
}
