/*
 * onDraw paints in layers. First the theme background covers the whole view. Then the title, the
 * page's lines and the page number are drawn shifted by slideOffset, so they move with the slide
 * animation. The battery and the clock come last, unshifted, because the canvas has been restored
 * by then. All page data is read from PageWidget's protected state.
 */
package cu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.List;

import cj.ThemeHelper;
import model.ChapterItem;

/**
 * The reader's page: draws the page shown by the engine (PageWidget) on the theme's background, with
 * the chapter title above, and the page number, the clock and the battery below.
 */
public class PageView extends PageWidget {

    public PageView(Context context, String bookId, List<ChapterItem> chapters, PageListener listener, String bookTitle, String coverUrl, String bookEnd) {
        super(context, bookId, chapters, listener, bookTitle, coverUrl, bookEnd);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        canvas.drawColor(ThemeHelper.background(theme));
        canvas.save();
        canvas.translate(slideOffset, 0);

        String title = bookTitle;
        // The chapter list is 0-based while chapter is 1-based; the book title is used when the
        // chapter is out of range or has no title.
        if (chapter >= 1 && chapter <= chapters.size() && chapters.get(chapter - 1).getTitle() != null) {
            title = chapters.get(chapter - 1).getTitle();
        }
        if (title != null) {
            canvas.drawText(title, margin, headerHeight * 0.7f, titlePaint);
        }
        // Before any chapter is open, pages is empty and only the title is drawn.
        if (!pages.isEmpty()) {
            // The first baseline lies one line height below the header, raised by half the
            // leading. With text size 40, line height 60 and header 84, y is 84 + 60 - 10 = 134.
            float y = headerHeight + lineHeight() - (lineHeight() - textPaint.getTextSize()) / 2;
            for (String line : pages.get(page).lines) {
                canvas.drawText(line, margin, y, textPaint);
                y += lineHeight();
            }
            canvas.drawText((page + 1) + "/" + pages.size(), margin, height - footerHeight * 0.3f, infoPaint);
        }
        canvas.restore();

        // battery outline, filled by its level, and the time to its left
        float bottom = height - footerHeight * 0.3f;
        float batteryWidth = footerHeight * 0.8f;
        float batteryHeight = footerHeight * 0.4f;
        float left = width - margin - batteryWidth;
        // A copy of infoPaint keeps the stroke style from affecting the fill and the clock text,
        // which use infoPaint itself.
        Paint outline = new Paint(infoPaint);
        outline.setStyle(Paint.Style.STROKE);
        canvas.drawRect(left, bottom - batteryHeight, left + batteryWidth, bottom, outline);
        // The level is clamped to 0..100 before it scales the fill: 150 fills the whole outline
        // and -5 fills nothing.
        canvas.drawRect(left, bottom - batteryHeight, left + batteryWidth * Math.max(0, Math.min(100, battery)) / 100f, bottom, infoPaint);
        if (time != null) {
            canvas.drawText(time, left - margin / 2f - infoPaint.measureText(time), bottom, infoPaint);
        }
    }
}
