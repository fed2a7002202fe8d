/*
 * Lets a tab ask its host to switch to the tab at the given index.
 */
package callback;

/** Offered by MainActivity to its tabs: switches to the tab of that TAB_ index. */
public interface TabCallback {
    void switchTab(int index);
}
