/*
 * Tests the contact, help, suggestion and my-messages screens. login() sets a new user's ids on
 * MyApplication without the login screen, and rows() reads the row count of a fragment's
 * personal_list. Screens with two tabs keep them as fragments 0 and 1 in the support fragment
 * manager, and the tests index them in that order.
 */
package com.ralbelio.bsread.activity.personal;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralbelio.bsread.MyApplication;
import com.ralbelio.bsread.R;
import com.ralbelio.bsread.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.CommentEndpoints;
import server.State;
import support.AppTestBase;

@RunWith(RobolectricTestRunner.class)
public class PersonalHelpMessagesTest extends AppTestBase {

    private State.User login() {
        State.User u = server.state().newUser("13800000031", "secret", "读者");
        MyApplication.getInstance().setIds(u.token, u.uid, true);
        return u;
    }

    /**
     * Needs the fragment's view to be created already, otherwise getView() is null.
     */
    private static int rows(Fragment fragment) {
        return ((ListView) fragment.getView().findViewById(R.id.personal_list)).getAdapter().getCount();
    }

    @Test
    public void contactRowsOpenQqChatAndSite() {
        ContactActivity activity = Robolectric.setupActivity(ContactActivity.class);
        // Each contact row starts a view intent; its data string is compared in full.
        activity.findViewById(R.id.tv_qq_0).performClick();
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=100000001&version=1", shadowOf(activity).getNextStartedActivity().getDataString());
        activity.findViewById(R.id.tv_qq_1).performClick();
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=100000002&version=1", shadowOf(activity).getNextStartedActivity().getDataString());
        activity.findViewById(R.id.tv_url).performClick();
        assertEquals("http://www.reader.example", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void helpListsQuestionsOpensAnswerAndNeedsLogin() {
        HelperActivity activity = Robolectric.setupActivity(HelperActivity.class);
        ExpandableListView list = activity.findViewById(R.id.elv_helper);
        // Three question groups; child 0 of group 1 opens HelperAnswerActivity, and building it
        // from that intent shows the matching question.
        assertEquals(3, list.getExpandableListAdapter().getGroupCount());
        list.getExpandableListAdapter().getChildView(1, 0, false, null, list).performClick();
        Intent answer = shadowOf(activity).getNextStartedActivity();
        assertEquals(HelperAnswerActivity.class.getName(), answer.getComponent().getClassName());
        HelperAnswerActivity page = Robolectric.buildActivity(HelperAnswerActivity.class, answer).setup().get();
        assertEquals("每日签到有什么奖励？", ((TextView) page.findViewById(R.id.tv_question)).getText().toString());

        // While logged out, view_my routes to LoginActivity. After login() the same click opens
        // SuggestActivity with type_suggest 0; the default of -1 makes a missing extra fail the
        // check.
        activity.findViewById(R.id.view_my).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        login();
        activity.findViewById(R.id.view_my).performClick();
        Intent mine = shadowOf(activity).getNextStartedActivity();
        assertEquals(SuggestActivity.class.getName(), mine.getComponent().getClassName());
        assertEquals(0, mine.getIntExtra("type_suggest", -1));
    }

    @Test
    public void suggestionSubmittedShowsInMyListAndEmptyIsRefused() {
        login();
        SuggestActivity activity = Robolectric.setupActivity(SuggestActivity.class);
        awaitCall("p/member_suggest_list.php");
        // An empty submission still produces a member_suggest_in call, which the test waits for
        // before checking the refusal toast.
        activity.findViewById(R.id.bt_suggest_submit).performClick();
        awaitCall("p/member_suggest_in.php");
        assertEquals("意见不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.et_suggest)).setText("希望增加夜间字体");
        // A successful submit is followed by a fresh list request. radio_list then shows fragment
        // 1, which must hold the one new suggestion.
        activity.findViewById(R.id.bt_suggest_submit).performClick();
        awaitCall("p/member_suggest_in.php");
        awaitCall("p/member_suggest_list.php");
        activity.findViewById(R.id.radio_list).performClick();
        Fragment list = activity.getSupportFragmentManager().getFragments().get(1);
        assertEquals(1, rows(list));
    }

    @Test
    public void myMessagesShowMyCommentsAndRepliesToMe() {
        State.User u = login();
        CommentEndpoints.Comment c = new CommentEndpoints.Comment();
        c.cmid = "9001";
        c.bid = "1001";
        c.uid = u.uid;
        c.name = u.name;
        c.content = "这本书很好看";
        // The comment is put first in book 1001's list and carries one reply from another uid. It
        // therefore appears once among my comments and once among replies to me.
        CommentEndpoints.comments(server.state(), "1001").add(0, c);
        CommentEndpoints.ReplyRecord r = new CommentEndpoints.ReplyRecord();
        r.reid = "9002";
        r.uid = "9009";
        r.name = "书友";
        r.content = "同感";
        c.replies.add(r);
        PersonalMyMessageActivity activity = Robolectric.setupActivity(PersonalMyMessageActivity.class);
        awaitCall("p/member_my_comment.php");
        awaitCall("p/member_my_reply.php");
        awaitCall("p/member_notify_update.php");
        assertEquals(1, rows(activity.getSupportFragmentManager().getFragments().get(0)));
        assertEquals(1, rows(activity.getSupportFragmentManager().getFragments().get(1)));
        // Leaving the screen with back sets RESULT_OK for the caller.
        activity.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
