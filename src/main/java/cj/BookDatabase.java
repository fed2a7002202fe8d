/*
 * Keeps the app's books in one SQLite file through a single SQLiteOpenHelper shared by the whole
 * process. Four tables back it: books (one row per book, with shelf and read flags and times),
 * chapter_lists (the JSON volume array per book), chapters (one row per book and chapter index)
 * and lists (named JSON arrays such as the featured books). The public methods are synchronized on
 * the one instance, so their reads and writes do not interleave. Private helpers share the query
 * work: save updates or inserts a book row, and count and string answer single-value lookups.
 */
package cj;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ralbelio.bsread.MyApplication;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import bean.BookItem;
import ce.ChapterContent;
import ce.RecommendBean;
import model.ChapterItem;

/**
 * The app's local book store (SQLite): the bookshelf and the reading history (one row per book),
 * each book's chapter list as the server sent it, the cached chapter texts, and the last list of
 * featured books.
 */
public class BookDatabase extends SQLiteOpenHelper {
    /**
     * Because VERSION is 1, onCreate builds all tables on first open and onUpgrade is never
     * reached.
     */
    private static final String NAME = "bsread_books.db";
    private static final int VERSION = 1;
    private static final String FEATURED = "featured_books";
    private static BookDatabase instance;
    private final Context context;

    private BookDatabase(Context context) {
        super(context, NAME, null, VERSION);
        this.context = context;
    }

    /** The store of the running application (a new one when the application is new). */
    public static synchronized BookDatabase getInstance() {
        // The helper is rebuilt when the application object differs from the one it was made with,
        // so it never keeps a Context from an earlier application instance.
        if (instance == null || instance.context != MyApplication.getInstance()) {
            instance = new BookDatabase(MyApplication.getInstance());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // A book's row stays after it leaves the shelf: on_shelf is cleared, not the row, so the
        // book can stay in the reading history through read_time. A time of 0 means never.
        db.execSQL("CREATE TABLE books (book_id TEXT PRIMARY KEY, title TEXT, cover TEXT, end_flag TEXT, status TEXT, type TEXT,"
                + " on_shelf INTEGER NOT NULL DEFAULT 0, shelf_time INTEGER NOT NULL DEFAULT 0, read_time INTEGER NOT NULL DEFAULT 0)");
        db.execSQL("CREATE TABLE chapter_lists (book_id TEXT PRIMARY KEY, groups TEXT)");
        // The chapter key is (book_id, chapter_index), so each chapter of a book holds at most one
        // text; full is 1 for a whole chapter and 0 for a preview.
        db.execSQL("CREATE TABLE chapters (book_id TEXT NOT NULL, chapter_index INTEGER NOT NULL, content TEXT, full INTEGER NOT NULL DEFAULT 0,"
                + " cached INTEGER NOT NULL DEFAULT 0, PRIMARY KEY (book_id, chapter_index))");
        db.execSQL("CREATE TABLE lists (name TEXT PRIMARY KEY, data TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    // ---- shelf and reading history ----

    /** Puts the book on the shelf; true once it is there. */
    public synchronized boolean addBook(Context context, BookItem book) {
        // A book with no id can't be keyed, so nothing is written and false is returned.
        if (book == null || book.getBookId() == null) {
            return false;
        }
        ContentValues values = bookValues(book);
        values.put("on_shelf", 1);
        values.put("shelf_time", System.currentTimeMillis());
        // save updates an existing row first, so a book that was already read keeps its read_time
        // when it is put on the shelf.
        return save(book.getBookId(), values);
    }

    public synchronized boolean isAdded(String bookId) {
        return count("SELECT COUNT(*) FROM books WHERE book_id = ? AND on_shelf = 1", bookId) > 0;
    }

    /** True when the book has a row (on the shelf or read). */
    public synchronized boolean isSaved(String bookId) {
        return count("SELECT COUNT(*) FROM books WHERE book_id = ?", bookId) > 0;
    }

    /** Records an opened book as the most recently read one. */
    public synchronized void cacheBook(Context context, BookItem book) {
        if (book == null || book.getBookId() == null) {
            return;
        }
        // bookValues leaves out null fields, so an update keeps the title, cover and so on stored
        // before rather than blanking them.
        ContentValues values = bookValues(book);
        values.put("read_time", System.currentTimeMillis());
        // on_shelf is only ever set here, never cleared, so reading a book that is not from the
        // shelf does not take a shelf book off.
        if (book.isFromShelf()) {
            values.put("on_shelf", 1);
        }
        save(book.getBookId(), values);
    }

    /** The most recently read book, or null when nothing was read. */
    public synchronized BookItem getRecentBook() {
        // read_time > 0 leaves out books that were only shelved and never opened, and books whose
        // history clearCache reset.
        List<BookItem> books = queryBooks("SELECT * FROM books WHERE read_time > 0 ORDER BY read_time DESC LIMIT 1");
        return books.isEmpty() ? null : books.get(0);
    }

    /** The shelf, most recently read or added first. */
    public synchronized List<BookItem> getShelfBooks() {
        // MAX with two arguments is SQLite's per-row maximum: a book added at time 1000 and read
        // at 5000 sorts by 5000, and one never read sorts by its shelf_time.
        return queryBooks("SELECT * FROM books WHERE on_shelf = 1 ORDER BY MAX(read_time, shelf_time) DESC");
    }

    /** Takes the book off the shelf. */
    public synchronized void removeBook(Context context, BookItem book) {
        if (book == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("on_shelf", 0);
        // Only the flag changes; the row, its read_time and any stored chapters stay.
        getWritableDatabase().update("books", values, "book_id = ?", new String[]{book.getBookId()});
    }

    /** Takes the books off the shelf, and with deleteCache also drops their chapter lists and texts. */
    public synchronized void deleteBooks(List<BookItem> books, boolean deleteCache, Context context) {
        if (books == null) {
            return;
        }
        for (BookItem book : books) {
            removeBook(context, book);
            // Without deleteCache the chapter list and texts stay stored for the book even though
            // it is off the shelf.
            if (deleteCache) {
                String[] args = {book.getBookId()};
                getWritableDatabase().delete("chapter_lists", "book_id = ?", args);
                getWritableDatabase().delete("chapters", "book_id = ?", args);
            }
        }
    }

    // ---- chapter lists and texts ----

    /** Stores a book's chapter list: the server's array of volumes, each with a "chapter_list". */
    public synchronized void saveChapters(Context context, String bookId, JSONArray groups) {
        if (bookId == null || groups == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("book_id", bookId);
        values.put("groups", groups.toString());
        // REPLACE swaps the book's whole stored list for the new one; volumes are not merged.
        getWritableDatabase().insertWithOnConflict("chapter_lists", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** The stored chapter list of a book in volume order, or null when none is stored. */
    public synchronized List<ChapterItem> getChapters(Context context, String bookId) {
        String stored = string("SELECT groups FROM chapter_lists WHERE book_id = ?", bookId);
        if (stored == null) {
            return null;
        }
        List<ChapterItem> chapters = new ArrayList<>();
        try {
            JSONArray groups = new JSONArray(stored);
            for (int i = 0; i < groups.length(); i++) {
                JSONObject group = groups.optJSONObject(i);
                // Entries that are not objects or have no chapter_list array are skipped, so the
                // result lists the chapters of the valid volumes in order.
                if (group != null && group.optJSONArray("chapter_list") != null) {
                    chapters.addAll(ChapterItem.parseList(group.optJSONArray("chapter_list")));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Stored text that no longer parses is reported as null, the same as no list stored,
            // so callers fall back as if nothing were cached.
            return null;
        }
        return chapters;
    }

    /** Stores the text of a whole (bought or free) chapter; index is 1-based. */
    public void saveChapter(String bookId, int index, ChapterContent.FullChapterContent chapter) {
        // Both overloads write the same row for a chapter index, so whichever was saved last holds
        // the text; full records which kind it is.
        saveChapterText(bookId, index, chapter.getContent(), true);
    }

    /** Stores the preview of a paid chapter that is not bought; it does not count as the chapter. */
    public void saveChapter(String bookId, int index, ChapterContent.PartialChapterContent chapter) {
        saveChapterText(bookId, index, chapter.getContent(), false);
    }

    private synchronized void saveChapterText(String bookId, int index, String content, boolean full) {
        if (bookId == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("book_id", bookId);
        values.put("chapter_index", index);
        values.put("content", content);
        values.put("full", full ? 1 : 0);
        // REPLACE deletes the old row and inserts a new one, so cached goes back to its default 0
        // whenever a chapter's text is saved again.
        getWritableDatabase().insertWithOnConflict("chapters", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** The stored text of chapter index (1-based) of the book, or null when it is not stored. */
    public synchronized String getChapter(String bookId, int index) {
        // The text is returned whatever its full flag, so a stored preview is returned as well.
        return string("SELECT content FROM chapters WHERE book_id = ? AND chapter_index = ?", bookId, String.valueOf(index));
    }

    /** Marks a stored chapter as shown from the cache. */
    public synchronized void markCached(String bookId, int index) {
        ContentValues values = new ContentValues();
        values.put("cached", 1);
        // With no stored row for that chapter, the update changes nothing.
        getWritableDatabase().update("chapters", values, "book_id = ? AND chapter_index = ?", new String[]{bookId, String.valueOf(index)});
    }

    // ---- featured books ----

    public synchronized void saveFeaturedBooks(Context context, JSONArray books) {
        ContentValues values = new ContentValues();
        values.put("name", FEATURED);
        values.put("data", books.toString());
        // The featured array is kept as its JSON text under the fixed name FEATURED, and each save
        // replaces the last one.
        getWritableDatabase().insertWithOnConflict("lists", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** The featured books last stored, or null. */
    public synchronized List<RecommendBean> getFeaturedBooks() {
        String stored = string("SELECT data FROM lists WHERE name = ?", FEATURED);
        if (stored == null) {
            return null;
        }
        try {
            // The stored text is parsed again on each call; text that fails to parse gives null,
            // the same as nothing stored.
            return RecommendBean.parseList(new JSONArray(stored));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // ---- clearing ----

    /**
     * clearCache: drops the chapter lists, chapter texts, stored lists and the reading history
     * (books not on the shelf go, shelf books keep their place). clearShelf: empties the shelf too.
     */
    public synchronized void clearCache(boolean clearCache, boolean clearShelf) {
        SQLiteDatabase db = getWritableDatabase();
        if (clearCache) {
            db.delete("chapter_lists", null, null);
            db.delete("chapters", null, null);
            db.delete("lists", null, null);
            // Rows off the shelf are deleted before read_time is zeroed for the rest, so
            // afterwards getRecentBook finds nothing and shelf books sort by shelf_time alone.
            db.delete("books", "on_shelf = ?", new String[]{"0"});
            ContentValues values = new ContentValues();
            values.put("read_time", 0);
            db.update("books", values, null, null);
        }
        if (clearShelf) {
            // clearShelf deletes every book row, on the shelf or not; chapter texts and lists go
            // only when clearCache is also set.
            db.delete("books", null, null);
        }
    }

    /** Size of the cached chapter lists and texts, e.g. "12.5KB". */
    public synchronized String getCacheSize() {
        // Casting to BLOB makes LENGTH count bytes of the stored text rather than characters, and
        // IFNULL turns the SUM of an empty table into 0.
        long bytes = count("SELECT IFNULL(SUM(LENGTH(CAST(content AS BLOB))), 0) FROM chapters")
                + count("SELECT IFNULL(SUM(LENGTH(CAST(groups AS BLOB))), 0) FROM chapter_lists");
        if (bytes < 1024) {
            return bytes + "B";
        } else if (bytes < 1024 * 1024) {
            // For example 12800 bytes gives 12800 / 1024 = 12.5, shown as "12.5KB"; Locale.US
            // keeps the decimal point a dot.
            return String.format(Locale.US, "%.1fKB", bytes / 1024f);
        }
        // From 1048576 bytes upward the unit is M, so exactly 1048576 bytes shows as "1.0M".
        return String.format(Locale.US, "%.1fM", bytes / (1024f * 1024f));
    }

    // ---- helpers ----

    private ContentValues bookValues(BookItem book) {
        // Only non-null fields are put, so when save updates a row, the columns whose fields are
        // null keep their old values.
        ContentValues values = new ContentValues();
        values.put("book_id", book.getBookId());
        if (book.getTitle() != null) {
            values.put("title", book.getTitle());
        }
        if (book.getCover() != null) {
            values.put("cover", book.getCover());
        }
        if (book.getEnd() != null) {
            values.put("end_flag", book.getEnd());
        }
        if (book.getStatus() != null) {
            values.put("status", book.getStatus());
        }
        if (book.getType() != null) {
            values.put("type", book.getType());
        }
        return values;
    }

    /** Updates the book's row with values, or inserts it. */
    private boolean save(String bookId, ContentValues values) {
        SQLiteDatabase db = getWritableDatabase();
        // An update is tried first; only when no row matched is a new row inserted, with the
        // defaults 0 for any flag or time not given.
        if (db.update("books", values, "book_id = ?", new String[]{bookId}) > 0) {
            return true;
        }
        // insert gives -1 when it fails, which is returned as false.
        return db.insert("books", null, values) != -1;
    }

    private List<BookItem> queryBooks(String sql, String... args) {
        List<BookItem> books = new ArrayList<>();
        Cursor c = getReadableDatabase().rawQuery(sql, args);
        try {
            while (c.moveToNext()) {
                BookItem book = new BookItem();
                // Columns are looked up by name, so the SELECT * queries can keep any column
                // order.
                book.setBookId(c.getString(c.getColumnIndexOrThrow("book_id")));
                book.setTitle(c.getString(c.getColumnIndexOrThrow("title")));
                book.setCover(c.getString(c.getColumnIndexOrThrow("cover")));
                book.setEnd(c.getString(c.getColumnIndexOrThrow("end_flag")));
                book.setStatus(c.getString(c.getColumnIndexOrThrow("status")));
                book.setType(c.getString(c.getColumnIndexOrThrow("type")));
                // fromShelf is set from on_shelf, so cacheBook can carry the shelf flag forward
                // when the same book is opened again.
                book.setFromShelf(c.getInt(c.getColumnIndexOrThrow("on_shelf")) == 1);
                books.add(book);
            }
        } finally {
            c.close();
        }
        return books;
    }

    /** A lookup with a null value (a book id that did not arrive) finds nothing stored: 0. */
    private long count(String sql, String... args) {
        // With a null argument no query runs, so rawQuery is never given a null value.
        if (Arrays.asList(args).contains(null)) {
            return 0;
        }
        Cursor c = getReadableDatabase().rawQuery(sql, args);
        try {
            // An aggregate query always gives one row; the 0 covers a query that gives none.
            return c.moveToFirst() ? c.getLong(0) : 0;
        } finally {
            c.close();
        }
    }

    /** Like count: null when a value is null. */
    private String string(String sql, String... args) {
        if (Arrays.asList(args).contains(null)) {
            return null;
        }
        Cursor c = getReadableDatabase().rawQuery(sql, args);
        try {
            // No matching row gives null, which callers read as nothing stored.
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }
}
