/*
 * Robolectric tests drive the book comment screens against the test server that AppTestBase
 * provides as server. Each screen is reached the way the app reaches it: a static start(...) runs
 * on a plain host Activity, the started Intent is read from that host's shadow, and the Intent is
 * then built into a real activity. Tests send requests by tapping views. They wait for a named
 * endpoint with awaitCall or waitUntil, and they call awaitReplies before they read adapters. The
 * helper login() puts an account into server state and into MyApplication, for the flows that post
 * comments or replies.
 */
package com.ralbelio.bsread.activity.bookcity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralbelio.bsread.MyApplication;
import com.ralbelio.bsread.R;
import com.ralbelio.bsread.activity.personal.PersonalMyCommentDetailActivity;
import com.ralbelio.bsread.bean.personal.BookReply;
import com.ralbelio.jframework.widget.LoadMoreListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import model.CommentDetail;
import server.CommentEndpoints;
import server.Reply;
import server.State;
import support.AppTestBase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Comment area, compose, hot comments, comment detail, reward comments. */
@RunWith(RobolectricTestRunner.class)
public class BookCommentTest extends AppTestBase {

    /** The screen a user opens these from (start(...) needs an Activity context). */
    private static Activity host() {
        // A set-up host gives start(...) a live Activity to launch from, so the Intent that
        // start(...) builds can be read back from the host's shadow.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Goes through BookCommentAreaActivity.start so the Intent carries exactly the extras a real
     * caller sets. It waits on comment.php so that callers begin with page one already shown, as
     * the 30-row check right after it relies on.
     */
    private BookCommentAreaActivity openArea(String bid) {
        Activity host = host();
        BookCommentAreaActivity.start(host, "", bid, "星河远行记", "林墨");
        Intent intent = shadowOf(host).getNextStartedActivity();
        BookCommentAreaActivity activity = Robolectric.buildActivity(BookCommentAreaActivity.class, intent).setup().get();
        awaitCall("comment.php");
        return activity;
    }

    private State.User login() {
        // Creates the account in the fake server's state and passes its token and uid to
        // MyApplication, so requests from the screens belong to that user.
        State.User u = server.state().newUser("13800000002", "secret", "读者乙");
        MyApplication.getInstance().setIds(u.token, u.uid, true);
        return u;
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }

    @Test
    public void commentAreaPagesRefreshesAndCounts() throws Exception {
        BookCommentAreaActivity activity = openArea("1001");
        LoadMoreListView list = (LoadMoreListView) activity.findViewById(R.id.book_list);
        // The adapter counts two rows besides the comments, so 32 rows means 30 comments, the
        // first page.
        assertEquals(30, list.getAdapter().getCount() - 2);
        // Both totals come from the server: 35 comments in all and 7 hot ones.
        assertEquals("全部书评(35)", text((TextView) activity.findViewById(R.id.tv_bookCommentNum)));
        assertEquals("热门书评(7)", text((TextView) activity.findViewById(R.id.tv_hotCommentNum)));

        // Reaching the end of the list asks for the next page. The request is sent as p=2, and it
        // adds the remaining 5 comments, so 30 + 5 = 35.
        scrollToEnd(list);
        waitUntil("page 2", () -> server.callsTo("comment.php").size() == 2);
        awaitReplies();
        assertEquals("2", server.callsTo("comment.php").get(1).param("p"));
        assertEquals(35, list.getAdapter().getCount() - 2);

        SwipeRefreshLayout refresh = (SwipeRefreshLayout) activity.findViewById(R.id.book_comment_refresh);
        // SwipeRefreshLayout keeps its listener in the private field mListener. Calling onRefresh
        // directly stands in for a pull gesture, which Robolectric does not simulate.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        waitUntil("refresh", () -> server.callsTo("comment.php").size() == 3);
        awaitReplies();
        // A refresh reloads page one only, so the list drops back from 35 comments to 30.
        assertEquals(30, list.getAdapter().getCount() - 2);
    }

    @Test
    public void commentAreaAsksAgainForAFailedPage() {
        BookCommentAreaActivity activity = openArea("1001");
        LoadMoreListView list = (LoadMoreListView) activity.findViewById(R.id.book_list);
        // From here on, every comment.php request gets HTTP 500.
        server.handle("comment.php", call -> Reply.raw(500, "text/plain", "down"));
        scrollToEnd(list);
        waitUntil("page 2", () -> server.callsTo("comment.php").size() == 2);
        awaitReplies();
        // After the failed page, the footer spinner must be hidden, or the list would look as if
        // it were still loading.
        assertFalse(list.findViewById(R.id.footer_progressBar).isShown());
        // A second scroll must ask for p=2 again and not p=3. This shows that a failed page does
        // not move the page counter forward.
        scrollToEnd(list);
        waitUntil("page 2 again", () -> server.callsTo("comment.php").size() == 3);
        assertEquals("2", server.callsTo("comment.php").get(2).param("p"));
    }

    @Test
    public void commentAreaPagesFromTheStartAfterAPost() {
        BookCommentAreaActivity activity = openArea("1001");
        LoadMoreListView list = (LoadMoreListView) activity.findViewById(R.id.book_list);
        scrollToEnd(list);
        waitUntil("page 2", () -> server.callsTo("comment.php").size() == 2);
        awaitReplies();
        // The send icon starts the compose screen. Feeding RESULT_OK back stands in for a
        // successful post, and the area should then reload page one as the third comment.php call.
        activity.findViewById(R.id.iv_sendComment).performClick();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, null);
        waitUntil("page 1 again", () -> server.callsTo("comment.php").size() == 3);
        awaitReplies();
        // After that reload, the next scroll must ask for p=2 again, so the post reset the page
        // counter to the start.
        scrollToEnd(list);
        waitUntil("page 2 again", () -> server.callsTo("comment.php").size() == 4);
        assertEquals("2", server.callsTo("comment.php").get(3).param("p"));
    }

    @Test
    public void composePostsARealCommentAndRefusesShortOnes() {
        login();
        Intent intent = new Intent(app, ComposeCommentActivity.class).putExtra("bid", "1002");
        ComposeCommentActivity activity = Robolectric.buildActivity(ComposeCommentActivity.class, intent).setup().get();
        EditText content = (EditText) activity.findViewById(R.id.compose_content);
        // Two characters is below the five-character minimum. The screen shows a toast and sends
        // no request.
        content.setText("好看");
        activity.findViewById(R.id.navigation_checkAll).performClick();
        assertEquals("评论最少要五个字哦", ShadowToast.getTextOfLatestToast());
        assertTrue(server.callsTo("p/member_comment_in.php").isEmpty());

        content.setText("这本书真好看");
        // The cursor is moved to the end so the emotion from the keypad is added after the text.
        content.setSelection(content.length());
        activity.findViewById(R.id.add_emotion).performClick();
        // The keypad appears only after a delay, so the main looper is advanced 100 ms before the
        // grid is looked up.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        GridView grid = (GridView) activity.findViewById(R.id.emotion_keypad_grid_view);
        // Grid item 0 adds the tag "[微笑]" at the cursor, which is what the post then sends.
        grid.performItemClick(null, 0, 0);
        assertEquals("这本书真好看[微笑]", content.getText().toString());
        activity.findViewById(R.id.navigation_checkAll).performClick();
        awaitCall("p/member_comment_in.php");
        // A successful post closes the compose screen.
        assertTrue(activity.isFinishing());

        // Row 0 of the area list is not a comment, so row 1 is the newest one. It must hold the
        // text just posted, under the logged-in user's name.
        BookCommentAreaActivity area = openArea("1002");
        CommentDetail first = (CommentDetail) ((ListView) area.findViewById(R.id.book_list)).getAdapter().getItem(1);
        assertEquals("这本书真好看[微笑]", first.getContent());
        assertEquals("读者乙", first.getUserName());
    }

    @Test
    public void composeAsksBeforeTheBackKeyDropsTheText() {
        Intent intent = new Intent(app, ComposeCommentActivity.class).putExtra("bid", "1002");
        ComposeCommentActivity activity = Robolectric.buildActivity(ComposeCommentActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.compose_content)).setText("这本书真好看");
        // A full back press, down and then up, with text in the box must leave the screen open and
        // show a confirm dialog.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(activity.isFinishing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void emotionKeypadFollowsQuickTaps() {
        Intent intent = new Intent(app, ComposeCommentActivity.class).putExtra("bid", "1002");
        ComposeCommentActivity compose = Robolectric.buildActivity(ComposeCommentActivity.class, intent).setup().get();
        BookCommentAreaActivity area = openArea("1003");
        ((ListView) area.findViewById(R.id.book_list)).performItemClick(null, 1, 1);
        PersonalMyCommentDetailActivity detail = Robolectric.buildActivity(PersonalMyCommentDetailActivity.class,
                shadowOf(area).getNextStartedActivity()).setup().get();
        // Both screens must behave the same. Two quick taps open and then close the keypad, so
        // after the delay no grid exists; a third tap opens it again.
        for (Activity activity : new Activity[] {compose, detail}) {
            activity.findViewById(R.id.add_emotion).performClick();
            activity.findViewById(R.id.add_emotion).performClick();
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            assertNull(activity.findViewById(R.id.emotion_keypad_grid_view));
            activity.findViewById(R.id.add_emotion).performClick();
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            assertNotNull(activity.findViewById(R.id.emotion_keypad_grid_view));
        }
    }

    /** Opens the hot comments of book 1001 as the detail screen does, with their first page. */
    private BookCommentHotActivity openHot() {
        // Same path as openArea, but for the hot list. It waits on comment_hot.php so the first
        // page is in the adapter.
        Activity host = host();
        BookCommentHotActivity.start(host, "1001");
        Intent intent = shadowOf(host).getNextStartedActivity();
        BookCommentHotActivity activity = Robolectric.buildActivity(BookCommentHotActivity.class, intent).setup().get();
        awaitCall("comment_hot.php");
        return activity;
    }

    @Test
    public void hotCommentsList() {
        BookCommentHotActivity activity = openHot();
        ListView list = (ListView) activity.findViewById(R.id.book_list);
        CommentDetail top = (CommentDetail) list.getAdapter().getItem(0);
        // The first row is the top hot comment, with 42 likes. The 7 rows left after footers match
        // the "热门书评(7)" count on the area screen.
        assertEquals(42, top.getNiceCount());
        assertEquals(7, list.getAdapter().getCount() - list.getFooterViewsCount());
    }

    @Test
    public void hotCommentsAskAgainForAFailedPage() {
        BookCommentHotActivity activity = openHot();
        LoadMoreListView list = (LoadMoreListView) activity.findViewById(R.id.book_list);
        // The same retry rule as the comment area: a failed page 2 is asked for again as p=2.
        server.handle("comment_hot.php", call -> Reply.raw(500, "text/plain", "down"));
        scrollToEnd(list);
        waitUntil("page 2", () -> server.callsTo("comment_hot.php").size() == 2);
        awaitReplies();
        scrollToEnd(list);
        waitUntil("page 2 again", () -> server.callsTo("comment_hot.php").size() == 3);
        assertEquals("2", server.callsTo("comment_hot.php").get(2).param("p"));
    }

    @Test
    public void commentDetailShowsRepliesAndPostsOne() {
        login();
        BookCommentAreaActivity area = openArea("1003");
        ListView areaList = (ListView) area.findViewById(R.id.book_list);
        // Tapping the first comment passes it as the serializable extra comment_data. The detail
        // header must show that comment's user name and like count.
        areaList.performItemClick(null, 1, 1);
        Intent intent = shadowOf(area).getNextStartedActivity();
        assertEquals(PersonalMyCommentDetailActivity.class.getName(), intent.getComponent().getClassName());
        PersonalMyCommentDetailActivity detail = Robolectric.buildActivity(PersonalMyCommentDetailActivity.class, intent).setup().get();
        awaitReplies();
        CommentDetail comment = (CommentDetail) intent.getSerializableExtra("comment_data");
        assertEquals(comment.getUserName(), text((TextView) detail.findViewById(R.id.group_creator)));
        assertEquals(String.valueOf(comment.getNiceCount()), text((TextView) detail.findViewById(R.id.item_nice)));

        ((EditText) detail.findViewById(R.id.comment_edit_text)).setText("同意楼主的看法");
        // Sending a reply posts to member_reply_in.php. The replies are then fetched again, so
        // comment_reply.php is called at least twice counting the first load.
        detail.findViewById(R.id.send_comment_button).performClick();
        awaitCall("p/member_reply_in.php");
        waitUntil("replies reloaded", () -> server.callsTo("comment_reply.php").size() >= 2);
        awaitReplies();
        ListView replies = (ListView) detail.findViewById(R.id.status_detail_list);
        // Headers and footers are subtracted so that only the reply rows are counted. The server
        // state must also hold the reply under the first comment of book 1003.
        assertEquals(1, replies.getAdapter().getCount() - replies.getHeaderViewsCount() - replies.getFooterViewsCount());
        assertEquals(1, CommentEndpoints.comments(server.state(), "1003").get(0).replies.size());
    }

    @Test
    public void commentDetailOfAMissingCommentStopsSpinningAndDoesNotCrash() throws Exception {
        login();
        // When entered with a book_reply extra and no comment_data, the screen looks the comment
        // up through member_comment_info.php. The id 999999 is not in the server state, so the
        // lookup finds nothing.
        Intent intent = new Intent(app, PersonalMyCommentDetailActivity.class).putExtra("book_reply", new BookReply("999999", "", "1003"));
        PersonalMyCommentDetailActivity detail = Robolectric.buildActivity(PersonalMyCommentDetailActivity.class, intent).setup().get();
        awaitCall("p/member_comment_info.php");
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) detail.findViewById(R.id.status_detail_swipe_refresh);
        // The failed lookup must still turn the refresh spinner off.
        assertFalse(refresh.isRefreshing());

        ((EditText) detail.findViewById(R.id.comment_edit_text)).setText("同意楼主的看法");
        // With no comment loaded, tapping send must not post a reply.
        detail.findViewById(R.id.send_comment_button).performClick();
        assertTrue(server.callsTo("p/member_reply_in.php").isEmpty());
        // A manual refresh through the private listener must ask for the comment a second time,
        // and the spinner must stop again after that reply.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        waitUntil("comment asked again", () -> server.callsTo("p/member_comment_info.php").size() == 2);
        awaitReplies();
        assertFalse(refresh.isRefreshing());
    }

    @Test
    public void rewardCommentsRunAsFarAsTheBlankUrlLets() {
        Activity host = host();
        BookCommentRewardActivity.start(host, "1001");
        Intent intent = shadowOf(host).getNextStartedActivity();
        BookCommentRewardActivity activity = Robolectric.buildActivity(BookCommentRewardActivity.class, intent).setup().get();
        // The main looper is idled so that work posted during setup runs before waiting on the
        // server.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        awaitReplies();
        LoadMoreListView list = (LoadMoreListView) activity.findViewById(R.id.book_list);
        // The list ends empty and not refreshing, and comment.php is never called.
        assertEquals(0, list.getAdapter().getCount() - list.getFooterViewsCount());
        assertFalse(((SwipeRefreshLayout) activity.findViewById(R.id.book_comment_refresh)).isRefreshing());
        assertTrue(server.callsTo("comment.php").isEmpty());
        // Scrolling an empty list must not leave the footer spinner showing.
        scrollToEnd(list);
        awaitReplies();
        assertFalse(list.findViewById(R.id.footer_progressBar).isShown());
    }
}
