/*
 * Robolectric tests that drive the vote, like and contest-list screens against the backend's
 * tables and check the results in both the table rows and the on-screen text. Before each test,
 * signInFan inserts and signs in a fresh fan account. The shared helpers from VoteTest create
 * entries, set coins, start activities, wait for grid rows and match toasts. The local vote helper
 * opens the dialog of the first grid row, taps plus n times and submits. Requests finish
 * asynchronously, so checks either wait for an expected change or sleep briefly before asserting
 * that nothing changed.
 */
package com.drabera.liekong;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import backend.State;

import static com.drabera.liekong.VoteTest.HAIKOU;
import static com.drabera.liekong.VoteTest.SANYA;
import static com.drabera.liekong.VoteTest.balance;
import static com.drabera.liekong.VoteTest.coins;
import static com.drabera.liekong.VoteTest.entry;
import static com.drabera.liekong.VoteTest.follow;
import static com.drabera.liekong.VoteTest.grid;
import static com.drabera.liekong.VoteTest.later;
import static com.drabera.liekong.VoteTest.row;
import static com.drabera.liekong.VoteTest.rows;
import static com.drabera.liekong.VoteTest.start;
import static com.drabera.liekong.VoteTest.text;
import static com.drabera.liekong.VoteTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The rules under the 票选 jobs: vote limits, likes a day, the leader's dialog, empty contests, illegal users. */
public class VoteRulesTest extends BackendTest {

    /**
     * The fan's account row; the last test changes its password to turn the signed-in fan into an
     * illegal user.
     */
    Map<String, Object> fan;

    @Before
    public void signInFan() {
        // Wide "1" is the ordinary fan, unlike the leader account "4" used later.
        fan = backend.db.table("account").insert(State.row("wide", "1", "phone", "13811113333",
                "password", State.md5("123456"), "userName", "小粉"));
        signIn(fan);
    }

    /** Opens the vote dialog of the only entry, chooses n tickets and votes. */
    private static void vote(GridView gv, int n) {
        // Clearing the shadow's dialog record makes the waitFor below see only the dialog this
        // click opens, not one left from an earlier vote.
        ShadowDialog.reset();
        row(gv, 0).findViewById(R.id.btn_vote).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog d = ShadowDialog.getLatestDialog();
        for (int i = 0; i < n; i++) {
            // The dialog may cap the count, so n clicks do not always choose n tickets.
            d.findViewById(R.id.btn_plus_ticket).performClick();
        }
        d.findViewById(R.id.go_to_vote).performClick();
    }

    /** The backend refuses a vote over the coins, over the day's tickets or in an ended contest. */
    @Test
    public void votesStayWithinCoinsTicketsAndOpenContests() throws Exception {
        Map<String, Object> a = entry(SANYA, "001", "小美", 0, 0);
        coins(fan, 10);
        ApplicantListActivity list = start(ApplicantListActivity.class, new Intent().putExtra("activityId", SANYA));
        GridView gv = list.findViewById(R.id.gv_flight);
        rows(gv, 1);
        vote(gv, 4); // + stops at the 3 tickets that the 10 coins buy
        View v = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("3", text(v, R.id.tv_choose_num));
        assertEquals("10", text(v, R.id.tv_usable_number));
        // Ten usable coins at a ratio of 3 buy at most 3 tickets.
        assertEquals("3", text(v, R.id.tv_ratio));
        toast("投票成功");
        assertEquals("3", a.get("tiketNum"));
        // 10 coins less 3 tickets at 3 coins each leaves 1.
        assertEquals(1, balance(fan));
        assertEquals("3", text(row(gv, 0), R.id.tv_vote_piao_total)); // the grid shows the new tickets

        coins(fan, 100);
        vote(gv, 8); // 7 tickets are left today
        vote(gv, 7);
        // The stored tickets reach 10, which is 3 from the first vote plus the 7 left today.
        waitFor(() -> "10".equals(a.get("tiketNum")));
        assertEquals(80, balance(fan));
        vote(gv, 1);
        // tv_tips shows no tickets left today, so this last vote must be refused.
        assertEquals("0", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_tips));
        // A refused vote changes nothing, so waitFor has nothing to wait on; the sleep gives the
        // request time to land before checking that nothing moved.
        Thread.sleep(300);
        assertEquals("10", a.get("tiketNum"));
        assertEquals(80, balance(fan));

        // HAIKOU is the ended contest.
        Map<String, Object> old = entry(HAIKOU, "001", "旧人", 0, 0);
        ApplicantListActivity ended = start(ApplicantListActivity.class, new Intent().putExtra("activityId", HAIKOU));
        GridView eg = ended.findViewById(R.id.gv_flight);
        rows(eg, 1);
        vote(eg, 1);
        Thread.sleep(300);
        assertEquals("0", old.get("tiketNum"));
        assertEquals(80, balance(fan));
        // Only the two accepted votes left rows; the refused ones added none.
        assertEquals(2, backend.db.table("vote").size());
    }

    /** A like counts once per viewer, entry and day: yesterday's or another viewer's does not block it. */
    @Test
    public void likesCountOncePerViewerAndDay() {
        Map<String, Object> a = entry(SANYA, "001", "小美", 0, 5);
        // This like is dated another day, so it must not block today's like.
        backend.db.table("zan").insert(State.row("fromparterId", fan.get("id"), "enrollId", a.get("id"),
                "day", "2020-01-01"));
        // Viewer "4" liked today, but another viewer's like must not count against the fan.
        backend.db.table("zan").insert(State.row("fromparterId", "4", "enrollId", a.get("id"),
                "day", State.now().substring(0, 10)));
        VoteListAllActivity list = start(VoteListAllActivity.class, new Intent().putExtra("recruitId", SANYA));
        // Lets the list's load finish before reading the grid.
        later();
        rows(grid(list), 1);
        View r = row(grid(list), 0);
        r.findViewById(R.id.tv_support).performClick();
        toast("点赞成功");
        // The starting count of 5 rises by one.
        assertEquals("6", a.get("zanNum"));
        assertEquals("6", text(r, R.id.tv_support));
        // Clearing toasts makes the next check match the refusal, not the earlier success.
        ShadowToast.reset();
        r.findViewById(R.id.tv_support).performClick();
        toast("今天你已经为他点过赞了");
        assertEquals("6", a.get("zanNum"));
    }

    /** The leader's (wide "4") dialog opens and votes: it once divided by a rule left at 0. */
    @Test
    public void leaderVotesThroughTheVipDialog() {
        Map<String, Object> leader = backend.db.table("account").find("4");
        signIn(leader);
        coins(leader, 9);
        Map<String, Object> a = entry(SANYA, "001", "小美", 0, 0);
        VoteListAllActivity list = start(VoteListAllActivity.class, new Intent().putExtra("recruitId", SANYA));
        later();
        rows(grid(list), 1);
        row(grid(list), 0).findViewById(R.id.tv_submit).performClick();
        // The dialog must also be showing, not merely created.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.iv_add).performClick();
        d.findViewById(R.id.iv_add).performClick();
        d.findViewById(R.id.tv_sure).performClick();
        toast("投票成功");
        assertEquals("2", a.get("tiketNum"));
        // Two tickets cost 6 of the 9 coins, leaving 3.
        assertEquals(3, balance(leader));
        // pollType "4" marks a vote cast through the leader's dialog.
        assertEquals("4", backend.db.table("vote").all().get(0).get("pollType"));
    }

    /** A contest with no entries yet sends the user to the ranking; an illegal user is logged out. */
    @Test
    public void emptyContestTurnsToTheRankingAndIllegalUserLogsOut() {
        // Contest "3" has no entries yet.
        VoteListAllActivity list = start(VoteListAllActivity.class, new Intent().putExtra("recruitId", "3"));
        later();
        toast("海选尚未开始，欢迎前往人气榜，为你中意的准空姐点赞！");
        // Returns the activity the list started next, which must be the ranking, while the list
        // itself finishes.
        VoteListTopActivity top = follow(list, VoteListTopActivity.class);
        assertTrue(list.isFinishing());
        assertEquals("3", top.getIntent().getStringExtra("recruitId"));

        // The stored password no longer matches the one the fan signed in with, which must make
        // the next request treat the fan as illegal.
        fan.put("password", State.md5("other1"));
        VoteListAllActivity out = start(VoteListAllActivity.class, new Intent().putExtra("recruitId", SANYA));
        later();
        // The checks below only make sense after the list has closed itself.
        waitFor(out::isFinishing);
        assertEquals(LoginActivity.class.getName(),
                org.robolectric.Shadows.shadowOf(out).getNextStartedActivity().getComponent().getClassName());
    }
}
