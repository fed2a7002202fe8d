/*
 * Three paths share chapter, text, pages and page. openChapter loads and paginates a chapter, the
 * turning methods move page or open the neighbouring chapter, and repaginate recomputes the pages
 * after a size or font change while keeping the first character of the page shown. Every page
 * change ends in showPage, which saves the position, starts the slide and reports onPageChanged.
 * Positions are kept as a chapter and a character offset, not a page index, so they still hold
 * after the font or the screen size changes.
 */
package cu;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.ralbelio.bsread.R;
import com.ralbelio.bsread.activity.bookcity.ReadingFinishActivity;

import java.util.ArrayList;
import java.util.List;

import cj.BookDatabase;
import cj.PageTracker;
import cj.ThemeHelper;
import cm.ScreenUtil;
import cn.Prefs;
import model.ChapterItem;

/**
 * The reader's page engine. It reads a chapter's text from the phone's store (BookDatabase, 1-based
 * chapters), splits it into pages by the view's size and the font size, turns pages by touch and by
 * prevPage/nextPage, and tells its PageListener about page and chapter changes, about chapters the
 * phone does not hold and about taps. The position read last in each book is kept (settings file
 * "read_position") and restored by init(theme); the theme and the font size are kept in PageTracker.
 * After the last page of the last chapter it opens ReadingFinishActivity.
 */
public abstract class PageWidget extends View {
    /** True once init has run. */
    public boolean initialized = false;

    protected final String bookId;
    protected final List<ChapterItem> chapters;
    protected final PageListener listener;
    protected final String bookTitle;
    protected final String coverUrl;
    protected final String bookEnd;

    /** Chapter shown (1-based); its text, or null before one is shown. */
    protected int chapter = 1;
    protected String text;
    /**
     * Never null. It is empty until a chapter opens; paginate always returns at least one page, so
     * pages.get(page) is valid after any successful open.
     */
    protected List<Page> pages = new ArrayList<Page>();
    /**
     * Index into pages of the page shown.
     */
    protected int page;

    /**
     * A ThemeHelper value; the night theme is never written to PageTracker.
     */
    protected int theme;
    /**
     * Battery percent and clock text, set from outside and drawn by the subclass.
     */
    protected int battery = 100;
    protected String time = "";
    /**
     * 1 slides the new page in, 0 shows it at once.
     */
    protected int pageTurning = 1;
    protected final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint infoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * These dp sizes are converted to px once, at construction.
     */
    protected final int margin = ScreenUtil.dpToPx(16);
    protected final int headerHeight = ScreenUtil.dpToPx(28);
    protected final int footerHeight = ScreenUtil.dpToPx(28);
    /** Horizontal shift of the page while it slides in (turning style 1). */
    protected float slideOffset;

    /**
     * Holds the keys bookId + "_chapter" and bookId + "_offset".
     */
    private final SharedPreferences positions;
    /**
     * Smallest move, in px, that counts as a swipe.
     */
    private final int touchSlop;
    /**
     * Recorded on ACTION_DOWN and compared on ACTION_UP.
     */
    private float downX, downY;
    /**
     * The running slide animation, cancelled when the next one starts.
     */
    private ValueAnimator slide;

    /** One page: the offsets of its text in the chapter [start, end) and its lines. */
    protected static class Page {
        /**
         * end is exclusive, and it equals the start of the next page.
         */
        int start;
        int end;
        final List<String> lines = new ArrayList<String>();
    }

    public PageWidget(Context context, String bookId, List<ChapterItem> chapters, PageListener listener, String bookTitle, String coverUrl, String bookEnd) {
        super(context);
        this.bookId = bookId;
        this.chapters = chapters;
        this.listener = listener;
        this.bookTitle = bookTitle;
        this.coverUrl = coverUrl;
        this.bookEnd = bookEnd;
        positions = context.getSharedPreferences("read_position", Context.MODE_PRIVATE);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        textPaint.setTextSize(PageTracker.getInstance().getFontSize());
        titlePaint.setTextSize(ScreenUtil.dpToPx(13));
        infoPaint.setTextSize(ScreenUtil.dpToPx(12));
        // Day colours to begin with; setColors replaces them later.
        setColors(ContextCompat.getColor(context, R.color.chapter_content_day), ContextCompat.getColor(context, R.color.chapter_title_day));
        // The theme kept in PageTracker; init replaces it.
        theme = PageTracker.getInstance().getTheme();
        setClickable(true);
    }

    // ---- opening ----

    /** First display: the theme (the night one while night mode is on) and the position read last. */
    public void init(int theme) {
        // The night flag in Prefs wins over the theme passed in.
        this.theme = Prefs.getInstance().getBoolean("isNight", false) ? ThemeHelper.NIGHT : theme;
        initialized = true;
        // A book never opened before starts at chapter 1, offset 0.
        openChapter(savedChapter(), savedOffset());
    }

    /** First display at the given chapter (at the page read last if it is the chapter read last). */
    public void init(int theme, int chapter) {
        this.theme = Prefs.getInstance().getBoolean("isNight", false) ? ThemeHelper.NIGHT : theme;
        initialized = true;
        // The saved offset applies only to its own chapter: with chapter 5 and offset 1200 saved,
        // init(theme, 5) opens at 1200 and init(theme, 6) opens at 0.
        openChapter(chapter, chapter == savedChapter() ? savedOffset() : 0);
    }

    /** Shows the chapter from its start; the chapter shown is read again at its page. */
    public void jumpToChapter(int chapter) {
        int offset = 0;
        // For the chapter already shown, the offset of the current page's first character is
        // passed, so the fresh pagination lands on the same page.
        if (chapter == this.chapter && text != null && !pages.isEmpty()) {
            offset = pages.get(page).start;
        }
        openChapter(chapter, offset);
    }

    /** Goes to a position {chapter, start offset, end offset}, as getReadPos gives it. */
    public void setPosition(int[] position) {
        // Only the chapter and the start offset are used; the page holding that start is shown.
        openChapter(position[0], position[1]);
    }

    /** {chapter, start offset, end offset} of the page shown. */
    public int[] getReadPos() {
        if (pages.isEmpty()) {
            // Before any chapter opens, the position is the current chapter, which is 1 by
            // default, with zero offsets.
            return new int[]{chapter, 0, 0};
        }
        Page current = pages.get(page);
        return new int[]{chapter, current.start, current.end};
    }

    /** The first line of the page shown, or "". */
    public String getHeadLine() {
        if (pages.isEmpty() || pages.get(page).lines.isEmpty()) {
            return "";
        }
        // trim drops the leading spaces of an indented paragraph.
        return pages.get(page).lines.get(0).trim();
    }

    /**
     * Shows chapter n at the page holding offset (Integer.MAX_VALUE: its last page). When the phone
     * does not hold the chapter, the page stays and the listener is told; false then.
     */
    protected boolean openChapter(int n, int offset) {
        if (n < 1) {
            // Numbers below 1 are clamped to chapter 1.
            n = 1;
        }
        String chapterText = BookDatabase.getInstance().getChapter(bookId, n);
        if (chapterText == null) {
            // On a miss, chapter, text, pages and page keep their old values, so the old page
            // stays on screen.
            listener.onLoadChapterFailure(n);
            return false;
        }
        // changed is true for another chapter or for the first open, when text is still null.
        // direction is computed before chapter is overwritten: forward slides in from the right
        // (-1), back from the left (1).
        boolean changed = n != chapter || text == null;
        int direction = n > chapter ? -1 : 1;
        chapter = n;
        text = chapterText;
        pages = paginate(text);
        page = pageAt(offset);
        // Reopening the same chapter shows its page without a slide.
        showPage(changed ? direction : 0);
        if (changed) {
            listener.onChapterChanged(n);
        }
        return true;
    }

    // ---- turning ----

    public void nextPage() {
        // Turning before any chapter is open does nothing.
        if (text == null) {
            return;
        }
        if (page < pages.size() - 1) {
            page++;
            showPage(-1);
        } else if (chapter < chapters.size()) {
            openChapter(chapter + 1, 0);
        } else if (!chapters.isEmpty()) {
            ReadingFinishActivity.start(getContext(), coverUrl, bookId, bookTitle, bookEnd);
        }
    }

    public void prevPage() {
        if (text == null) {
            return;
        }
        if (page > 0) {
            page--;
            showPage(1);
        } else if (chapter > 1) {
            // Integer.MAX_VALUE is larger than every page end, so pageAt picks the previous
            // chapter's last page.
            openChapter(chapter - 1, Integer.MAX_VALUE);
        }
    }

    /** 1: the new page slides in; 0: it shows at once. */
    public void setPageTurning(int style) {
        pageTurning = style;
    }

    /** direction: -1 slides in from the right, 1 from the left, 0 shows at once. */
    private void showPage(int direction) {
        // Saving first records every page shown, slid in or not, before the listener hears of it.
        savePosition();
        // Before layout there is no width to slide across, so the page shows at once.
        if (pageTurning == 1 && direction != 0 && getWidth() > 0) {
            if (slide != null) {
                // An unfinished slide is cancelled so that two animators never both write
                // slideOffset.
                slide.cancel();
            }
            // On a 1080px view, direction -1 starts the page at +1080, off the right edge, and
            // brings it to 0.
            slide = ValueAnimator.ofFloat(-direction * getWidth(), 0);
            slide.setDuration(200);
            slide.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Each frame stores the shift and redraws; the subclass's onDraw translates by
                    // it.
                    slideOffset = (Float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            slide.start();
        } else {
            slideOffset = 0;
        }
        invalidate();
        listener.onPageChanged(chapter, page);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                // Answering true to ACTION_DOWN keeps the gesture's ACTION_UP coming to this view.
                return true;
            case MotionEvent.ACTION_UP:
                float dx = event.getX() - downX;
                // Before layout, viewWidth and viewHeight give the display's size.
                float width = getWidth() > 0 ? getWidth() : viewWidth();
                float height = getHeight() > 0 ? getHeight() : viewHeight();
                // A swipe is a horizontal move longer than touchSlop and longer than the vertical
                // move; a leftward swipe (dx < 0) goes forward.
                if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(event.getY() - downY)) {
                    listener.onPageTouch();
                    if (dx < 0) {
                        nextPage();
                    } else {
                        prevPage();
                    }
                } else if (downX > width / 3 && downX < width * 2 / 3 && downY > height / 3 && downY < height * 2 / 3) {
                    // performClick reaches any click listener and accessibility before the reader
                    // is told about the centre tap.
                    performClick();
                    listener.onCenterClick();
                } else {
                    listener.onPageTouch();
                    // Any other tap turns by halves: the left half goes back, the right half goes
                    // forward.
                    if (downX < width / 2) {
                        prevPage();
                    } else {
                        nextPage();
                    }
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    // ---- look ----

    public void setColors(int textColor, int titleColor) {
        textPaint.setColor(textColor);
        titlePaint.setColor(titleColor);
        // The page number, clock and battery share the title colour.
        infoPaint.setColor(titleColor);
        invalidate();
    }

    /** Themes 0-4 are the day themes (the one chosen is kept); 5 is night. */
    public void setTheme(int theme) {
        this.theme = theme;
        // The night theme is not stored, so PageTracker keeps the last day theme.
        if (theme != ThemeHelper.NIGHT) {
            PageTracker.getInstance().setTheme(theme);
        }
        invalidate();
    }

    /** Text size in px; the size is kept and the chapter is paginated again at the same place. */
    public void setFontSize(int px) {
        // A new size changes lineHeight, and with it the lines per page and the line breaks;
        // repaginate keeps the place.
        textPaint.setTextSize(px);
        PageTracker.getInstance().setFontSize(px);
        repaginate();
    }

    public void setBattery(int level) {
        battery = level;
        invalidate();
    }

    public void setTime(String time) {
        this.time = time;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The first layout pass comes through here, so a chapter paginated earlier with the
        // display's size is split again at the view's real size.
        repaginate();
    }

    private void repaginate() {
        if (text == null) {
            invalidate();
            return;
        }
        // The page shown keeps its first character: with that at offset 2000 and new pages ending
        // at 1800 and 2400, pageAt picks the second of them.
        int offset = pages.isEmpty() ? 0 : pages.get(page).start;
        pages = paginate(text);
        page = pageAt(offset);
        // Saved again because the start of the page shown may have moved.
        savePosition();
        invalidate();
        listener.onPageChanged(chapter, page);
    }

    // ---- pagination ----

    protected int viewWidth() {
        return getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
    }

    protected int viewHeight() {
        return getHeight() > 0 ? getHeight() : getResources().getDisplayMetrics().heightPixels;
    }

    protected int lineHeight() {
        // 1.5 times the text size, at least 1 so that paginate never divides by zero: size 40
        // gives 60.
        return Math.max(1, (int) (textPaint.getTextSize() * 1.5f));
    }

    /** Splits the text into pages of whole lines; paragraphs are the text's lines. */
    protected List<Page> paginate(String text) {
        // Both values are at least 1, so even a tiny view makes progress. A 1920px view with 168px
        // of header and footer and a 60px line holds (1920 - 168) / 60 = 29 lines.
        float width = Math.max(1, viewWidth() - 2 * margin);
        int linesPerPage = Math.max(1, (viewHeight() - headerHeight - footerHeight) / lineHeight());
        List<Page> result = new ArrayList<Page>();
        Page current = new Page();
        int paragraphStart = 0;
        // <= also runs the piece after the last newline, and runs once for empty text. For "ab\n"
        // the paragraphs are "ab" and "", after which paragraphStart is 4 and the loop ends.
        while (paragraphStart <= text.length()) {
            int paragraphEnd = text.indexOf('\n', paragraphStart);
            if (paragraphEnd < 0) {
                paragraphEnd = text.length();
            }
            int i = paragraphStart;
            // The do-while runs at least once, so an empty paragraph gives one empty line (fit
            // returns 0) and blank lines between paragraphs are kept.
            do {
                int n = fit(text, i, paragraphEnd, width);
                String line = text.substring(i, i + n);
                // Only a page with no lines yet skips blank lines, which happens only on the first
                // page, so the chapter's leading blank lines move the first page's start past
                // them.
                if (current.lines.isEmpty() && line.trim().isEmpty()) {
                    current.start = i + n;
                } else {
                    // A full page is closed at offset i, which becomes the start of the next page;
                    // the line goes on that new page.
                    if (current.lines.size() == linesPerPage) {
                        current.end = i;
                        result.add(current);
                        current = new Page();
                        current.start = i;
                    }
                    current.lines.add(line);
                }
                i += n;
            } while (i < paragraphEnd);
            paragraphStart = paragraphEnd + 1;
        }
        // The last page ends at the end of the text; empty text still gives one empty page, so the
        // result is never empty.
        current.end = text.length();
        if (!current.lines.isEmpty() || result.isEmpty()) {
            result.add(current);
        }
        return result;
    }

    /** How many characters from start fit on one line (at least one while any remain). */
    private int fit(String text, int start, int end, float width) {
        float used = 0;
        int n = 0;
        while (start + n < end) {
            float w = textPaint.measureText(text, start + n, start + n + 1);
            // n > 0 takes at least one character per line, even one wider than the room, so the
            // loop always advances.
            if (n > 0 && used + w > width) {
                break;
            }
            used += w;
            n++;
        }
        return n;
    }

    private int pageAt(int offset) {
        for (int i = 0; i < pages.size(); i++) {
            // end is exclusive: with pages [0, 500) and [500, 1000), offset 500 falls on page 1,
            // and any offset past every end falls on the last page.
            if (offset < pages.get(i).end) {
                return i;
            }
        }
        return pages.size() - 1;
    }

    // ---- reading position ----

    private int savedChapter() {
        return positions.getInt(bookId + "_chapter", 1);
    }

    private int savedOffset() {
        return positions.getInt(bookId + "_offset", 0);
    }

    private void savePosition() {
        // Nothing is saved before a chapter has been paginated.
        if (pages.isEmpty()) {
            return;
        }
        // apply writes the file in the background and does not block the UI thread.
        positions.edit().putInt(bookId + "_chapter", chapter).putInt(bookId + "_offset", pages.get(page).start).apply();
    }
}
