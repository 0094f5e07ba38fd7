package errors;

/**
 * Stand-in: failure of the unidentified third-party SDK's start (see init.Initializer).
 */
public class SdkException extends Exception {

    public SdkException(String message) {
        super(message);
    }
}
