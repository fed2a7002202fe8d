/*
 * Lets a screen be told to redraw after night mode is switched.
 */
package cg;

/**
 * A screen that redraws itself when night mode is switched.
 */
public interface NightModeListener {
    void onNightModeChanged();
}
