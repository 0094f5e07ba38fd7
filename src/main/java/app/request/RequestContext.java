package app.request;

/**
 * Options handed along with a conversion request.
 */
public final class RequestContext {
}
