/*
 * Lets a screen be told to reload after the login session changes.
 */
package cg;

/**
 * A screen that reloads when the login session changes (login, logout, payment).
 */
public interface SessionListener {
    void onSessionExpired();
}
