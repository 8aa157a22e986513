/*
 * Stand-in for PermissionsDispatcher's pending request (not served here): what runs once the
 * permission is granted.
 */
package permission.util;

public interface PermissionRequest {
    void proceed();
}
