/*
 * Holds one theme's background colour, fixed at construction; ThemeHelper builds these.
 */
package cf;

/**
 * A reading theme: its page background colour. The reader has five day themes and the night one.
 */
public class Theme {
    private final int background;

    public Theme(int background) {
        this.background = background;
    }

    public int getBackground() {
        return background;
    }
}
