/*
 * Listener with two outcomes for a runtime permission request.
 */
package app.permission;

/**
 * Result of a runtime permission request: granted when every asked permission is granted,
 * denied otherwise.
 */
public interface PermissionCallback {
    void onPermissionGranted();

    void onPermissionDenied();
}
