package errors;

/**
 * Stand-in: failure of the unidentified third-party SDK's start (see init.Initializer).
 */
public class ServiceException extends Exception {

    public ServiceException(String message) {
        super(message);
    }
}
