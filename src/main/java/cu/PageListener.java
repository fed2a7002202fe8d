package cu;

/**
 * What the page engine reports to the reader. Chapters are 1-based.
 */
public interface PageListener {
    /** The reader went to another chapter. */
    void onChapterChanged(int chapter);

    /** Page position (0-based) within the chapter now shown. */
    void onPageChanged(int chapter, int position);

    /** The chapter's text is not held by the phone; the reader fetches it and then jumps to it. */
    void onLoadChapterFailure(int chapter);

    /** A tap in the middle of the page. */
    void onCenterClick();

    /** Any other touch on the page. */
    void onPageTouch();
}
