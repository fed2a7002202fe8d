/*
 * Mutable holder of a batch-download group's title and check state; checked starts false and the
 * title stays null until set.
 */
package model;

/**
 * A group of up to 20 chapters in the batch download list, with its title and its check box state.
 */
public class ChapterGroup {
    private String title;
    private boolean checked;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
