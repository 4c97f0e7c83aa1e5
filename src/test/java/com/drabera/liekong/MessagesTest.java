/*
 * Drives the messages screens under Robolectric against the `backend` state: rows are seeded
 * straight into its tables or through MessageApi, a user is signed in, and the real activities are
 * built and worked by clicks, pull listeners and main-looper time. The messages tab has three rows
 * (comments and @, private letters, system messages), read back through freshly built adapter
 * views whose badges show unread counts. These drop once the matching list is opened and the main
 * screen resumes. Screens load after a one-second delay, so each step advances the looper with
 * second() and then polls with waitFor until the asserted state appears. Lists page ten rows at a
 * time, and failed or empty replies are staged with the inherited request switches.
 */
package com.drabera.liekong;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.ListFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import backend.MessageApi;
import backend.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Accounts 1, 2 and 3 must already exist in the account table, because account() only looks rows
 * up; most tests sign in as 1 and use 2 and 3 as the other parties.
 */
public class MessagesTest extends BackendTest {

    // ---- helpers ----

    private static Map<String, Object> account(String id) {
        // Returns the stored row itself, which signIn and the userName checks read.
        return backend.db.table("account").find(id);
    }

    private static void letter(String from, String to, String content) {
        // Writes an unread letter directly, skipping the app's send path, so a test can build any
        // conversation before a screen opens.
        backend.db.table("pletter").insert(State.row("fromId", from, "toId", to, "content", content,
                "createTime", State.now(), "read", "0"));
    }

    /** Lets the screens' delayed first loads and pulls (1 s) fire. */
    private static void second() {
        // Runs only the main-looper tasks due within this second; loads the screens start may
        // still finish later, so callers follow with waitFor.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    /** Taps 消息 on a fresh main screen; the three rows' list. */
    private static ListView messagesTab(ActivityController<MainActivity> main) {
        // The cast assumes the fragment in fl_main is a ListFragment once the tab has been
        // clicked, so the lookup must come after the click.
        main.get().findViewById(R.id.tv_main_message).performClick();
        return ((ListFragment) main.get().getSupportFragmentManager().findFragmentById(R.id.fl_main)).getListView();
    }

    private static View row(ListAdapter adapter, int i) {
        // Passing no convertView builds a new row each call, so every read reflects the adapter's
        // current data; the throwaway ListView only serves as the parent.
        return adapter.getView(i, null, new ListView(RuntimeEnvironment.getApplication()));
    }

    /** The badge's text, or null when it is hidden. */
    private static String badge(View row) {
        // The badge is found as child 1 of the personal icon's parent, so every badge check
        // depends on that order in the row layout.
        TextView b = (TextView) ((ViewGroup) row.findViewById(R.id.iv_message_item_personal).getParent()).getChildAt(1);
        return b.getVisibility() == View.VISIBLE ? b.getText().toString() : null;
    }

    private static void waitForRow(ListView list, int i, int id, String text) {
        // Rebuilding the row on each poll lets it see data that arrives after an asynchronous
        // load; calling equals on the expected text keeps a null from text() from throwing.
        waitFor(() -> text.equals(text(row(list.getAdapter(), i), id)));
    }

    private static PullToRefreshBase.OnRefreshListener2<?> pulls(PullToRefreshListView list) {
        // Reading the library's private listener field lets a test fire pull-down or pull-up
        // directly; renaming that field breaks these calls.
        return ReflectionHelpers.getField(list, "mOnRefreshListener2");
    }

    /** A pull as the user makes it, and the second its screen waits before the load. */
    private static void pull(PullToRefreshListView list, boolean up) {
        startPull(list, up);
        second();
    }

    /** Pulls for the next page while requests fail, then while replies come back empty: the indicator stops each
     *  time with a word to the user, and the page is kept, so the next pull gets page 2 (rows in all). */
    private void failedPullsKeepThePage(PullToRefreshListView list, boolean up, List<?> shown, int rows) {
        // While requests fail, the pull must end with the network-error string and the indicator
        // stopped.
        failRequests();
        pull(list, up);
        toast(RuntimeEnvironment.getApplication().getString(R.string.empty_tips_net));
        assertFalse(list.isRefreshing());
        sendRequests();
        // Requests now go through but come back empty, which has its own message.
        emptyReplies();
        pull(list, up);
        toast("服务器失联，请稍候");
        assertFalse(list.isRefreshing());
        // With normal replies back, one more pull must load page 2; if each failed pull had
        // advanced the page, this third pull would ask for page 4 and the size would never reach
        // rows.
        sendRequests();
        pull(list, up);
        waitFor(() -> shown.size() == rows);
    }

    private static Intent started(android.app.Activity a, Class<?> expected) {
        // Consumes the next queued start and fails unless it targets the expected class; the
        // intent is returned so the test can build that activity from it.
        Intent it = shadowOf(a).getNextStartedActivity();
        assertEquals(expected.getName(), it.getComponent().getClassName());
        return it;
    }

    // ---- jobs ----

    @Test
    public void messagesTabShowsCountsLatestMessagesAndBadges() {
        // User 1 gets one @ notice, two received letters and one sent letter; the 2→3 letter and
        // user 2's system message belong to others and must not show.
        MessageApi.addAtNotice(backend, "1", "2", "", "写得真好");
        letter("2", "1", "你好");
        letter("3", "1", "在吗");
        letter("1", "3", "在的");
        letter("2", "3", "别人的信");
        MessageApi.addSysMessage(backend, "2", "别人的通知", "内容");
        signIn(account("1"));
        ListView list = messagesTab(Robolectric.buildActivity(MainActivity.class).setup());

        // The private row shows user 1's own reply to 3, the latest letter involving user 1, since
        // the 2→3 letter is ignored.
        waitForRow(list, 1, R.id.message_item_subtitle, "在的");
        View at = row(list.getAdapter(), 0), pm = row(list.getAdapter(), 1), sys = row(list.getAdapter(), 2);
        assertEquals("评论和@", text(at, R.id.message_item_title));
        assertEquals("写得真好", text(at, R.id.message_item_subtitle));
        // Only the presence of a year prefix is checked, not the exact time.
        assertTrue(text(at, R.id.time_show).startsWith("20"));
        assertEquals("1", badge(at));
        assertEquals("私信", text(pm, R.id.message_item_title));
        // Two unread: the letters from 2 and from 3; the letter user 1 sent does not count.
        assertEquals("2", badge(pm));
        assertEquals("系统消息", text(sys, R.id.message_item_title));
        // User 1 has no system messages, so the row has no subtitle and no badge.
        assertEquals("", text(sys, R.id.message_item_subtitle));
        assertEquals(null, badge(sys));
    }

    @Test
    public void letterListPagesAndOpensChatWithOtherParty() {
        // Eleven senders (100 to 110) write once each; with the later letter to 2 that makes 12
        // conversations, 10 on page 1 and 2 on page 2.
        for (int i = 0; i <= 10; i++) {
            backend.db.table("account").insert(State.row("id", String.valueOf(100 + i), "wide", "1",
                    "userName", "粉丝" + i));
            letter(String.valueOf(100 + i), "1", "信" + i);
        }
        letter("1", "2", "最新");
        signIn(account("1"));
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Position 1 is the private-letters row.
        messagesTab(main).performItemClick(null, 1, 1);
        MessagePMListActivity a = Robolectric.buildActivity(MessagePMListActivity.class,
                started(main.get(), MessagePMListActivity.class)).setup().get();
        second();
        waitFor(() -> a.alist.size() == 10);
        View first = row(a.sa_list, 0);
        // The conversation with account 2 leads because its letter is newest; it has no badge
        // because user 1 sent it.
        assertEquals("陈思琪", text(first, R.id.message_item_title));
        assertEquals("最新", text(first, R.id.message_item_subtitle));
        assertEquals(null, badge(first));
        assertEquals("粉丝10", text(row(a.sa_list, 1), R.id.message_item_title));
        assertEquals("1", badge(row(a.sa_list, 1)));

        pulls(a.list_message).onPullUpToRefresh(null);
        second();
        waitFor(() -> a.alist.size() == 12);
        assertEquals("粉丝0", text(row(a.sa_list, 11), R.id.message_item_title));

        letter("100", "1", "再来一封");
        // Pull-down reloads page 1, so the list shrinks back to 10 and sender 100's new letter
        // moves to the top.
        pulls(a.list_message).onPullDownToRefresh(null);
        second();
        waitFor(() -> a.alist.size() == 10 && "再来一封".equals(a.alist.get(0).getContent()));

        // The new letter pushed account 2's conversation to data index 1, which is list position 2
        // behind the header.
        a.list_message.getRefreshableView().performItemClick(null, 2, 2); // header at 0: the 陈思琪 row
        Intent chat = started(a, MessageToUserActivity.class);
        assertEquals("2", chat.getStringExtra("pid"));
        assertEquals("陈思琪", chat.getStringExtra("pname"));
    }

    @Test
    public void chatPagesOlderLettersSendsAndReceiverReadsThem() {
        // Odd i go from 2 to 1 and even i from 1 to 2; the first load shows the newest ten, oldest
        // first, so 信16 to 信25.
        for (int i = 1; i <= 25; i++) {
            letter(i % 2 == 0 ? "1" : "2", i % 2 == 0 ? "2" : "1", "信" + i);
        }
        signIn(account("1"));
        Intent it = new Intent().putExtra("pid", "2").putExtra("pname", "陈思琪");
        MessageToUserActivity a = Robolectric.buildActivity(MessageToUserActivity.class, it).setup().get();
        assertEquals("陈思琪", ((TextView) a.findViewById(R.id.tv_tab)).getText().toString());
        second();
        waitFor(() -> a.slist.size() == 10);
        assertEquals("信16", a.slist.get(0).getContent());
        assertEquals("信25", a.slist.get(9).getContent());

        // The chat list uses the one-way refresh listener, which loads older letters above the
        // current ones.
        PullToRefreshBase.OnRefreshListener<?> pull = ReflectionHelpers.getField(a.list_message, "mOnRefreshListener");
        pull.onRefresh(null);
        second();
        waitFor(() -> a.slist.size() == 20);
        assertEquals("信6", a.slist.get(0).getContent());
        // The selection lands on the old top row, now at index 10 after ten rows were prepended.
        assertEquals(10, a.selection);
        pull.onRefresh(null);
        second();
        // Only 5 letters were left (25 - 20), so the selection moves by 5.
        waitFor(() -> a.slist.size() == 25);
        assertEquals("信1", a.slist.get(0).getContent());
        assertEquals(5, a.selection); // the rows just inserted, not (3 - 1) * 10

        EditText box = (EditText) a.findViewById(R.id.et_content);
        // Text that is only spaces is refused with a toast and nothing is sent.
        box.setText("   ");
        a.findViewById(R.id.iv_send).performClick();
        assertEquals("消息不能为空", ShadowToast.getTextOfLatestToast());
        // Surrounding spaces are trimmed before sending, the letter is appended as user 1's, and
        // the box is cleared.
        box.setText(" 晚安 ");
        a.findViewById(R.id.iv_send).performClick();
        waitFor(() -> a.slist.size() == 26);
        assertEquals("晚安", a.slist.get(25).getContent());
        assertEquals("1", a.slist.get(25).getFromId());
        assertEquals("", box.getText().toString());

        // User 2 now has 13 unread letters from 1: the twelve even-numbered ones (信2 to 信24) plus
        // 晚安.
        signIn(account("2"));
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ListView rows = messagesTab(main);
        waitForRow(rows, 1, R.id.message_item_subtitle, "晚安");
        assertEquals("13", badge(row(rows.getAdapter(), 1)));
        MessageToUserActivity b = Robolectric.buildActivity(MessageToUserActivity.class,
                new Intent().putExtra("pid", "1").putExtra("pname", "林小雨")).setup().get();
        second();
        waitFor(() -> b.slist.size() == 10);
        // Opening the chat as user 2 marks the letters read; pausing and resuming the main screen
        // reloads the tab so the badge goes away.
        main.pause().resume();
        waitFor(() -> badge(row(rows.getAdapter(), 1)) == null);
    }

    @Test
    public void systemMessagesComeFromRegisteringAndApplying() {
        // Registering creates the first system message, a welcome.
        RegisterActivity r = register("13812345678", "abc123");
        next(r, CenterAddInfoActivity.class);
        String me = PreferenceManager.getDefaultSharedPreferences(r).getString("user_id", "");
        PreferenceManager.getDefaultSharedPreferences(r).edit().putString("recruitmentId", "2").commit();
        // The insert returns the stored row with its generated id, which the apply screen takes as
        // its extra.
        Map<String, Object> e = backend.db.table("enroll").insert(State.row("parterId", me, "recruitmentId", "2"));
        ApplyInfoFpartActivity f = Robolectric.buildActivity(ApplyInfoFpartActivity.class, new Intent()
                .putExtra("id", (String) e.get("id")).putExtra("partnerId", me).putExtra("isAgree", "0")).setup().get();
        waitFor(() -> text(f, R.id.tv_apply_sure_info_a).startsWith("三亚站"));
        ((android.widget.CheckBox) f.findViewById(R.id.cb_apply_sure)).setChecked(true);
        // Committing the checked form creates the second system message.
        f.findViewById(R.id.bn_commit).performClick();
        waitFor(() -> f.dialog.isShowing());

        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ListView rows = messagesTab(main);
        // Both messages are unread, so the system row shows 2; the list then shows the newest, the
        // apply result, first.
        waitForRow(rows, 2, R.id.message_item_subtitle, "报名成功");
        assertEquals("2", badge(row(rows.getAdapter(), 2)));
        rows.performItemClick(null, 2, 2);
        MessageSysListActivity a = Robolectric.buildActivity(MessageSysListActivity.class,
                started(main.get(), MessageSysListActivity.class)).setup().get();
        second();
        waitFor(() -> a.alist.size() == 2);
        assertTrue(text(row(a.sa_list, 0), R.id.message_item_subtitle).contains("三亚站"));
        assertEquals("欢迎注册", text(row(a.sa_list, 1), R.id.message_item_title));
    }

    @Test
    public void systemMessagesListPaged() {
        // Twelve messages for user 1 and one for user 2, which must be left out of both the badge
        // and the list.
        for (int i = 1; i <= 12; i++) {
            MessageApi.addSysMessage(backend, "1", "通知" + i, "内容" + i);
        }
        MessageApi.addSysMessage(backend, "2", "别人的通知", "内容");
        signIn(account("1"));
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ListView rows = messagesTab(main);
        waitForRow(rows, 2, R.id.message_item_subtitle, "通知12");
        assertEquals("12", badge(row(rows.getAdapter(), 2)));
        rows.performItemClick(null, 2, 2);
        MessageSysListActivity a = Robolectric.buildActivity(MessageSysListActivity.class,
                started(main.get(), MessageSysListActivity.class)).setup().get();
        second();
        waitFor(() -> a.alist.size() == 10);
        View first = row(a.sa_list, 0);
        // The list is newest first, so page 1 starts at 通知12 and page 2 ends at 通知1.
        assertEquals("通知12", text(first, R.id.message_item_title));
        assertEquals("内容12", text(first, R.id.message_item_subtitle));
        pulls(a.list_message).onPullUpToRefresh(null);
        second();
        waitFor(() -> a.alist.size() == 12);
        assertEquals("通知1", text(row(a.sa_list, 11), R.id.message_item_title));

        main.pause().resume();
        waitFor(() -> badge(row(rows.getAdapter(), 2)) == null);
    }

    @Test
    public void commentsRowListsTheUsersAtNotices() {
        // Of four notices, three are for user 1: one with no card and no text, and two on card 7;
        // the fourth is user 2's.
        backend.db.table("card").insert(State.row("id", "7", "flighterId", "1", "cardContent", "今天飞三亚"));
        MessageApi.addAtNotice(backend, "1", "2", "", null);
        MessageApi.addAtNotice(backend, "1", "2", "7", "写得真好");
        MessageApi.addAtNotice(backend, "1", "3", "7", "@林小雨 同意");
        MessageApi.addAtNotice(backend, "2", "3", "7", "别人的提醒");
        signIn(account("1"));
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ListView rows = messagesTab(main);
        waitForRow(rows, 0, R.id.message_item_subtitle, "@林小雨 同意");
        assertEquals("3", badge(row(rows.getAdapter(), 0)));

        rows.performItemClick(null, 0, 0);
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        ListAdapter notices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter();
        // The notices open in a dialog, newest first.
        assertEquals(3, notices.getCount());
        View newest = row(notices, 0);
        assertEquals(account("3").get("userName"), text(newest, R.id.message_item_title));
        assertEquals("@林小雨 同意", text(newest, R.id.tv_at_message_content));
        assertEquals("评论了你的动态", text(newest, R.id.tv_message_from));
        assertEquals("写得真好", text(row(notices, 1), R.id.tv_at_message_content));
        // Row 0's view, with a cover painted on, is passed back as convertView for the notice that
        // has neither text nor card, so any field the adapter fails to reset would show.
        View recycled = row(notices, 0);
        ((ImageView) recycled.findViewById(R.id.iv_message_cover)).setImageDrawable(new ColorDrawable(Color.RED));
        notices.getView(2, recycled, null); // a notice with neither text nor photo keeps none of the last row's
        assertEquals("", text(recycled, R.id.tv_at_message_content));
        assertNull(((ImageView) recycled.findViewById(R.id.iv_message_cover)).getDrawable());
        // Opening the dialog clears the comments badge.
        waitFor(() -> badge(row(rows.getAdapter(), 0)) == null);
    }

    @Test
    public void failedPullsStopTheIndicatorKeepThePageAndAnEmptiedRefreshShowsNoRows() {
        // Each pass adds a sender and its letter, a letter from 2 and a system message, giving 13
        // conversations, 12 chat letters with 2 and 12 system messages.
        for (int i = 1; i <= 12; i++) {
            backend.db.table("account").insert(State.row("id", String.valueOf(100 + i), "wide", "1"));
            letter(String.valueOf(100 + i), "1", "信" + i);
            letter("2", "1", "信" + i);
            MessageApi.addSysMessage(backend, "1", "通知" + i, "内容" + i);
        }
        signIn(account("1"));
        MessagePMListActivity pm = start(MessagePMListActivity.class, null);
        MessageSysListActivity sys = start(MessageSysListActivity.class, null);
        MessageToUserActivity chat = start(MessageToUserActivity.class, new Intent().putExtra("pid", "2"));
        second();
        waitFor(() -> pm.alist.size() == 10 && sys.alist.size() == 10 && chat.slist.size() == 10);
        failedPullsKeepThePage(pm.list_message, true, pm.alist, 13);
        failedPullsKeepThePage(sys.list_message, true, sys.alist, 12);
        failedPullsKeepThePage(chat.list_message, false, chat.slist, 12);

        // Emptying both tables means a pull-down must clear the lists rather than keep the old
        // rows; the count leaves out header and footer views.
        for (String table : new String[] {"pletter", "sysMessage"}) {
            backend.db.table(table).all().forEach(r -> backend.db.table(table).remove(State.id(r)));
        }
        for (PullToRefreshListView list : new PullToRefreshListView[] {pm.list_message, sys.list_message}) {
            pull(list, false);
            ListView rows = list.getRefreshableView();
            waitFor(() -> !list.isRefreshing());
            assertEquals(0, rows.getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount());
        }
    }

    // ---- rules ----

    @Test
    public void unreadCountsPerConversationAndRefusedChats() {
        // Account 2 wrote one letter and account 3 wrote two; 丙 is user 1's own letter to 3.
        letter("2", "1", "甲");
        letter("3", "1", "乙");
        letter("1", "3", "丙");
        letter("3", "1", "丁");
        signIn(account("1"));
        // Opening the chat with 2 first marks 甲 read, so that conversation later has no badge.
        MessageToUserActivity chat = Robolectric.buildActivity(MessageToUserActivity.class,
                new Intent().putExtra("pid", "2").putExtra("pname", "陈思琪")).setup().get();
        second();
        waitFor(() -> chat.slist.size() == 1);

        MessagePMListActivity a = Robolectric.buildActivity(MessagePMListActivity.class).setup().get();
        second();
        waitFor(() -> a.alist.size() == 2);
        assertEquals("丁", text(row(a.sa_list, 0), R.id.message_item_subtitle));
        assertEquals("2", badge(row(a.sa_list, 0))); // 乙 and 丁; 丙 is the user's own
        assertEquals(null, badge(row(a.sa_list, 1))); // read in the chat above

        // Id 999 has no account and id 1 is the signed-in user; each send must be refused with its
        // own message.
        for (String pid : new String[]{"999", "1"}) {
            MessageToUserActivity refused = Robolectric.buildActivity(MessageToUserActivity.class,
                    new Intent().putExtra("pid", pid).putExtra("pname", "")).setup().get();
            ((EditText) refused.findViewById(R.id.et_content)).setText("你好");
            refused.findViewById(R.id.iv_send).performClick();
            toast(pid.equals("1") ? "不能给自己发私信" : "该用户不存在");
        }
        // Still the four seeded letters, so neither refused send was stored.
        assertEquals(4, backend.db.table("pletter").size());
    }

    @Test
    public void illegalUserOnTheMessagesTabLogsOut() {
        signIn(account("1"));
        // A wrong stored password means the tab's load cannot confirm the user, and the main
        // screen is expected to open the login screen.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("user_pw", "wrong").commit();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        messagesTab(main);
        waitFor(() -> shadowOf(main.get()).peekNextStartedActivity() != null);
        started(main.get(), LoginActivity.class);
    }
}
