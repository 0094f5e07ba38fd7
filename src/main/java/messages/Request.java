package messages;

/**
 * A message handed to ConnectionListener.send.
 */
public interface Request {
}
