/*
 * Declares the two login-related dialogs that a host screen shows when a tab asks for them.
 */
package callback;

/** Offered by MainActivity to its tabs: the login hint dialog and the visitor dialog. */
public interface LoginCallback {
    void showLoginHint();

    void showVisitorDialog();
}
