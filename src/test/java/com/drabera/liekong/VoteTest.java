/*
 * Robolectric tests drive the voting screens against the backend's tables: each test seeds rows
 * such as enroll and coupon entries, starts an activity, clicks its views, then checks both the
 * shown text and the rows the backend changed. signInFan runs before every test and signs in a new
 * account, which owns the coins, likes and sign-ups the tests count. follow reads the intent a
 * screen started, checks its target class and starts it, so a test walks the app from screen to
 * screen. later advances the main looper's clock so the screens' delayed first loads run before
 * rows are counted.
 */
package com.drabera.liekong;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.drabera.liekong.fragments.VotelistAllFragment;
import com.drabera.liekong.views.MyViewPager;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.Map;

import backend.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The 票选 area: contests, entries, likes, tickets, coins, buying, rankings, my sign-ups. */
public class VoteTest extends BackendTest {

    static final String SANYA = "2"; // open for voting (seed)
    static final String HAIKOU = "1"; // ended (seed)
    /**
     * An ID number the exchange screen accepts; the exchange test first tries one that differs
     * only in its last digit, which is refused.
     */
    static final String CARD = "460100199804120027";

    /**
     * The account signed in for the current test; its id keys the coupon rows that balance sums,
     * and putting it into an entry's parterId makes that entry the user's own sign-up.
     */
    Map<String, Object> fan;

    @Before
    public void signInFan() {
        // A new account per test, with its password stored through State.md5; it must be signed in
        // before any screen starts, because likes, votes and coins are tied to it.
        fan = backend.db.table("account").insert(State.row("wide", "1", "phone", "13811112222",
                "password", State.md5("123456"), "userName", "小粉"));
        signIn(fan);
    }

    // ---- helpers ----

    /** An applicant's entry in a contest, as if she had applied and published her page. */
    static Map<String, Object> entry(String recruitmentId, String code, String nickname, int tickets, int likes) {
        // The returned map is kept by the tests, which read tiketNum and zanNum from it after
        // clicks and put new values into it, so it has to be the stored row itself. Counts are
        // stored as strings, just as the screens print them. parterId "1" keeps the entry from
        // being the signed-in user's, and secondCheck "1" decides which screen the sign-up
        // detail's button opens.
        return backend.db.table("enroll").insert(State.row("parterId", "1", "recruitmentId", recruitmentId,
                "isagreeStatement", "1", "voteCode", code, "nickname", nickname, "name", nickname + "真名",
                "tiketNum", String.valueOf(tickets), "zanNum", String.valueOf(likes), "introduce", "我要飞",
                "origin", "海口", "nation", "黎族", "horoscope", "白羊座", "secondCheck", "1"));
    }

    static void coins(Map<String, Object> user, int amount) {
        // Each call adds one coupon row, so a user's coins are whatever all their rows add up to,
        // and crediting twice simply adds a second row.
        backend.db.table("coupon").insert(State.row("partnerId", user.get("id"), "amount", String.valueOf(amount)));
    }

    static int balance(Map<String, Object> user) {
        // Sums every coupon row of the user; after coins(fan, 10) and a two-ticket vote at 3 coins
        // a ticket the rows must add up to 4. A non-numeric amount would throw
        // NumberFormatException from parseInt.
        int sum = 0;
        for (Map<String, Object> r : backend.db.table("coupon").where("partnerId", user.get("id"))) {
            sum += Integer.parseInt(String.valueOf(r.get("amount")));
        }
        return sum;
    }

    /** Starts the screen the activity asked for last, checking its class. */
    static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent it = next(from);
        // Comparing class names fails right at the click that opened the wrong screen, instead of
        // starting the wrong activity with this intent.
        assertEquals(type.getName(), it.getComponent().getClassName());
        return start(type, it);
    }

    static Intent next(Activity from) {
        // A one-element array lets the lambda hand back the intent it found, since a local that a
        // lambda captures must be effectively final.
        final Intent[] it = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so each started screen can be
        // taken only once, and a second call waits for a later start.
        waitFor(() -> (it[0] = shadowOf(from).getNextStartedActivity()) != null);
        return it[0];
    }

    /** Lets the screens' delayed handler messages run (their first loads wait a second). */
    static void later() {
        // 1100 ms of looper time covers the one-second delay with a margin; only the shadow clock
        // moves, so the test spends no real time here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    static void rows(AbsListView list, int n) {
        // Waits for exactly n rows rather than at least n, so a test can also see a list shrink,
        // as the searches do when they wait for 1 and then 0.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == n);
    }

    static View row(AdapterView<?> list, int i) {
        // Each call builds a new view, passing no view to reuse, so text read from it reflects the
        // adapter's data at that moment; Job 14 relies on this to see a row laid out again.
        return list.getAdapter().getView(i, null, list);
    }

    static GridView grid(Activity a) {
        // The vote lists wrap their GridView in the pull-to-refresh widget under list_vote, and
        // the tests count and build rows on the inner grid.
        return ((PullToRefreshGridView) a.findViewById(R.id.list_vote)).getRefreshableView();
    }

    // ---- jobs ----

    /** Job 1: the 票选 tab lists contests; a row opens its entries; a vote code opens that entry. */
    @Test
    public void contestsListTheirEntriesAndSearchByCode() {
        // Two entries in the open contest and one in the ended one, so the open contest's list
        // must show only two.
        entry(SANYA, "001", "小美", 3, 9);
        entry(SANYA, "002", "小丽", 8, 1);
        entry(HAIKOU, "001", "旧人", 50, 50);
        MainActivity main = start(MainActivity.class, null);
        main.findViewById(R.id.tv_main_vote).performClick();
        VoteCityListActivity cities = follow(main, VoteCityListActivity.class);
        ListView lv = cities.findViewById(R.id.lv_vote_city);
        rows(lv, 3);
        assertEquals("三亚站", text(row(lv, 1), R.id.tv_activity_name));

        // Position 1 with id 1 picks the second row, the open contest checked above.
        lv.performItemClick(row(lv, 1), 1, 1);
        ApplicantListActivity list = follow(cities, ApplicantListActivity.class);
        GridView gv = list.findViewById(R.id.gv_flight);
        // Entries are ordered by tickets: code 002 with 8 comes before code 001 with 3.
        rows(gv, 2);
        View first = row(gv, 0);
        assertEquals("NO.002", text(first, R.id.tv_vote_serial_number));
        assertEquals("8", text(first, R.id.tv_vote_piao_total));
        assertEquals("1", text(first, R.id.tv_zuan_number));
        assertEquals("小美", text(row(gv, 1), R.id.tv_vote_name));

        ((EditText) cities.findViewById(R.id.et_search_content)).setText("002");
        cities.findViewById(R.id.tv_search_cancel).performClick();
        AttendantDetailActivityB found = follow(cities, AttendantDetailActivityB.class);
        // The detail loads after it starts, so the test waits on the nickname before reading
        // tv_apply_ticket, which shows 1, the entry's likes, not its 8 tickets.
        waitFor(() -> "小丽".equals(text(found.getWindow().getDecorView(), R.id.tv_apply_info_nickname)));
        assertEquals("1", text(found.getWindow().getDecorView(), R.id.tv_apply_ticket));
        found.findViewById(R.id.iv_back_arrow).performClick();
        assertTrue(found.isFinishing());
    }

    /** Job 2: a like counts once a day; the ranking orders by likes; a second like is refused. */
    @Test
    public void likeOnceADayAndRankByLikes() {
        // Both entries start at 2 likes; the first has 9 tickets and the second 1.
        Map<String, Object> a = entry(SANYA, "001", "小美", 9, 2);
        Map<String, Object> b = entry(SANYA, "002", "小丽", 1, 2);
        VoteListTopActivity top = start(VoteListTopActivity.class, new Intent().putExtra("recruitId", SANYA));
        later();
        rows(grid(top), 2);
        // A row of the top list is built now, before any like, and kept for later; its position is
        // found by nickname because equal likes leave the order open.
        View stale = row(grid(top), "小丽".equals(text(row(grid(top), 0), R.id.tv_nickname)) ? 0 : 1);

        ApplicantListActivity list = start(ApplicantListActivity.class,
                new Intent().putExtra("activityId", SANYA));
        GridView gv = list.findViewById(R.id.gv_flight);
        rows(gv, 2);
        // Row 1 is code 002, since the list orders by tickets, 9 before 1.
        row(gv, 1).findViewById(R.id.iv_zan).performClick();
        // The like raises code 002 from 2 to 3, both on screen and in the stored row.
        waitFor(() -> "3".equals(text(row(gv, 1), R.id.tv_zuan_number)));
        assertEquals("3", b.get("zanNum"));

        list.findViewById(R.id.tv_title_right_content).performClick();
        PopularityRankActivity rank = follow(list, PopularityRankActivity.class);
        GridView rg = rank.findViewById(R.id.gv_popular_rank);
        rows(rg, 2);
        // Ranked by likes, code 002 with 3 now leads code 001 with 2; the ranking shows the name
        // field, which entry builds from the nickname.
        assertEquals("小丽真名", text(row(rg, 0), R.id.tv_vote_name));
        // Liking the leader again on the same day is refused with a toast, while liking the second
        // entry raises it from 2 to 3.
        row(rg, 0).findViewById(R.id.iv_zan).performClick();
        assertEquals("今天你已经为他点过赞了", ShadowToast.getTextOfLatestToast());
        row(rg, 1).findViewById(R.id.iv_zan).performClick();
        toast("点赞成功");
        assertEquals("3", a.get("zanNum"));

        // the list opened before still offers the like: the backend refuses it with its message
        ShadowToast.reset();
        // The row built before the like still offers the button; the backend refuses it, so code
        // 002 stays at 3 and the zan table holds exactly the two likes made.
        stale.findViewById(R.id.tv_support).performClick();
        toast("今天你已经为他点过赞了");
        assertEquals("3", b.get("zanNum"));
        assertEquals(2, backend.db.table("zan").size());
    }

    /** Job 3: the vote dialog shows the limits, +/- keep within them, 投票 spends coins and adds tickets. */
    @Test
    public void voteWithTicketsPaidInCoins() {
        Map<String, Object> a = entry(SANYA, "001", "小美", 4, 0);
        entry(SANYA, "002", "小丽", 1, 0);
        // Ten coins for the signed-in account, the only coupon row in this test.
        coins(fan, 10);
        VoteListAllActivity list = start(VoteListAllActivity.class, new Intent().putExtra("recruitId", SANYA));
        later();
        rows(grid(list), 2);
        row(grid(list), 0).findViewById(R.id.tv_submit).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog d = ShadowDialog.getLatestDialog();
        View v = d.getWindow().getDecorView();
        // The dialog shows the limits the backend reports: 10 tickets per user in this contest, 10
        // coins left, and 3 coins for 1 ticket.
        assertEquals("一共可投10票，剩余可投10票", text(v, R.id.tv_left_tip));
        assertEquals("剩余空币：10", text(v, R.id.tv_left_info));
        assertEquals("3空币=1票", text(v, R.id.tv_rule_info));
        // Four presses of + stop at 3 tickets, since 10 / 3 rounds down to 3; the fourth press
        // would need 12 coins and shows the not-enough-coins toast instead.
        for (int i = 0; i < 4; i++) {
            d.findViewById(R.id.iv_add).performClick();
        }
        assertEquals("3", text(v, R.id.tv_count_show)); // 10 coins buy 3 tickets
        assertEquals("空币不足", ShadowToast.getTextOfLatestToast());
        // One press of - leaves 2 tickets; confirming costs 2 × 3 = 6 coins, so the entry goes
        // from 4 to 6 tickets and the balance from 10 to 4.
        d.findViewById(R.id.iv_less).performClick();
        d.findViewById(R.id.tv_sure).performClick();
        toast("投票成功");
        assertFalse(d.isShowing());
        assertEquals("6", a.get("tiketNum"));
        assertEquals(4, balance(fan));
        // After a vote that row's vote button no longer takes clicks.
        assertFalse(row(grid(list), 0).findViewById(R.id.tv_submit).isClickable());

        // a count of 0 is refused by the backend
        row(grid(list), 1).findViewById(R.id.tv_submit).performClick();
        waitFor(() -> d.isShowing());
        assertEquals("一共可投10票，剩余可投8票", text(v, R.id.tv_left_tip));
        d.findViewById(R.id.tv_sure).performClick();
        toast("请选择投票数量");
        assertEquals(4, balance(fan));
    }

    /** Job 4: an entry's photo opens its detail. */
    @Test
    public void entryDetailShowsTheEntry() {
        entry(SANYA, "001", "小美", 4, 7);
        ApplicantListActivity list = start(ApplicantListActivity.class, new Intent().putExtra("activityId", SANYA));
        GridView gv = list.findViewById(R.id.gv_flight);
        rows(gv, 1);
        // The photo, not the row, opens the detail screen.
        row(gv, 0).findViewById(R.id.iv_vote_photo).performClick();
        FlightDetailActivity d = follow(list, FlightDetailActivity.class);
        View v = d.getWindow().getDecorView();
        // The detail fills in after loading, so the test waits on the nickname before reading the
        // serial number, counts, declaration and nation.
        waitFor(() -> "小美".equals(text(v, R.id.tv_nickname)));
        assertEquals("001", text(v, R.id.tv_serial_number));
        assertEquals("4", text(v, R.id.tv_ticket_number));
        assertEquals("7", text(v, R.id.tv_praised_number));
        assertEquals("我要飞", text(v, R.id.tv_declaration));
        assertEquals("黎族", text(v, R.id.tv_nation));
        // Each back button finishes only its own screen, first the detail and then the list.
        d.findViewById(R.id.iv_left_arrow).performClick();
        assertTrue(d.isFinishing());
        list.findViewById(R.id.tv_back).performClick();
        assertTrue(list.isFinishing());
    }

    /** Job 5: an ID card and name credit coins once, and they are the coins the votes spend. */
    @Test
    public void exchangeFlightForCoinsOncePerCard() {
        // An entry with no tickets, and the account holds no coins yet.
        entry(SANYA, "001", "小美", 0, 0);
        ApplicantListActivity list = start(ApplicantListActivity.class, new Intent().putExtra("activityId", SANYA));
        GridView gv = list.findViewById(R.id.gv_flight);
        rows(gv, 1);
        // The entry's vote button opens a dialog whose link leads to the ways of getting coins.
        row(gv, 0).findViewById(R.id.btn_vote).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_goto_get_ticket).performClick();
        VoteExchangeActivity ways = follow(list, VoteExchangeActivity.class);
        ways.findViewById(R.id.iv_flight_exchange).performClick();
        FlightExchangeActivity ex = follow(ways, FlightExchangeActivity.class);
        ((EditText) ex.findViewById(R.id.et_id_card_number)).setText("460100199804120028");
        ((EditText) ex.findViewById(R.id.et_name)).setText("林小雨");
        ex.findViewById(R.id.bn_commit).performClick();
        // The first ID number is refused with the invalid-number toast.
        assertEquals("请输入正确的身份证号码", ShadowToast.getTextOfLatestToast());
        ((EditText) ex.findViewById(R.id.et_id_card_number)).setText(CARD);
        // A valid number and name credit 30 coins; the same card a second time is refused, and the
        // balance stays at 30.
        ex.findViewById(R.id.bn_commit).performClick();
        toast("恭喜你，成功兑换30空币");
        assertEquals(30, balance(fan));
        ex.findViewById(R.id.bn_commit).performClick();
        toast("该身份证已兑换过空币");
        assertEquals(30, balance(fan));
        ex.findViewById(R.id.tv_return).performClick();
        ways.findViewById(R.id.tv_back).performClick();
        assertEquals(100, shadowOf(ex).getResultCode()); // what the screens that started them get back
        assertEquals(100, shadowOf(ways).getResultCode());

        // the other way there (from the vote dialog of the vote lists) leads to the same screen
        VoteGetWayActivity way = start(VoteGetWayActivity.class, null);
        way.findViewById(R.id.iv_way_a).performClick();
        assertEquals(FlightExchangeActivity.class.getName(), next(way).getComponent().getClassName());
        // Back on the entry list, the vote dialog shows the 30 exchanged coins as usable, so
        // exchanging and voting share one balance.
        row(gv, 0).findViewById(R.id.btn_vote).performClick();
        waitFor(() -> "30".equals(text(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                R.id.tv_usable_number)));
    }

    /** Job 6: vouchers add up; 去结算 makes an order and pays through the stand-in, which answers unpaid. */
    @Test
    public void buyCoinsLeavesTheOrderUnpaid() throws Exception {
        VoteGetWayActivity way = start(VoteGetWayActivity.class, null);
        way.findViewById(R.id.iv_way_b).performClick();
        VoteBuyActivity buy = follow(way, VoteBuyActivity.class);
        // With no vouchers chosen the total is 0 and checkout is refused with a toast.
        buy.findViewById(R.id.btn_finish_order).performClick();
        assertEquals("订单金额不能为0", ShadowToast.getTextOfLatestToast());
        ListView lv = buy.findViewById(R.id.lv_voucher);
        // Row 1 holds the 5 voucher and row 3 the 20 one: two of the first and one of the second
        // make 2 × 5 + 20 = 30, and row 1 shows its own subtotal of 10.
        View five = row(lv, 1);
        View twenty = row(lv, 3);
        five.findViewById(R.id.btn_add).performClick();
        five.findViewById(R.id.btn_add).performClick();
        twenty.findViewById(R.id.btn_add).performClick();
        assertEquals("￥10", text(five, R.id.tv_rmb_num));
        assertEquals("30", text(buy.getWindow().getDecorView(), R.id.tv_order_money));
        buy.findViewById(R.id.btn_finish_order).performClick();
        // Checkout writes one charge row for 30 under the signed-in user before the payment
        // answers.
        waitFor(() -> backend.db.table("charge").size() == 1);
        Map<String, Object> order = backend.db.table("charge").all().get(0);
        assertEquals("30", order.get("chargeAmount"));
        assertEquals(fan.get("id"), order.get("partnerId"));
        // Real sleeps let the payment thread answer; idling the looper after each one runs the
        // message it posts, and twenty rounds of 25 ms allow about half a second.
        for (int i = 0; i < 20; i++) { // the pay thread answers, the handler reads it
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // After the answer the screen stays open, the order keeps status 0, and no coins are
        // credited.
        assertFalse(buy.isFinishing());
        assertEquals("0", order.get("status"));
        assertEquals(0, balance(fan));
    }

    /** Job 7: the leader's path: open contests, the notice, the entries (paged, searchable), the ranking. */
    @Test
    @Config(qualifiers = "w360dp-h3000dp")
    public void votingRoundsLeadToPagedSearchableEntries() {
        // Entry i gets 100 - i tickets and i likes, so by tickets code 001 leads with 99, and by
        // likes code 012 leads with 12. The tall screen set on this test lets pull start at y 2000
        // inside the grid.
        for (int i = 1; i <= 12; i++) {
            entry(SANYA, String.format("%03d", i), "选手" + i, 100 - i, i);
        }
        VoteStationsActivity stations = start(VoteStationsActivity.class, null);
        later();
        ListView lv = stations.findViewById(R.id.list_apply_station);
        // Only the open contest is listed among the voting rounds.
        rows(lv, 1);
        assertEquals("三亚站", text(row(lv, 0), R.id.tv_apply_station_info));
        lv.performItemClick(row(lv, 0), 0, 0);
        VoteSureActivity sure = follow(stations, VoteSureActivity.class);
        // The notice loads after the screen starts, so the test waits until it states the exchange
        // rate.
        waitFor(() -> text(sure.getWindow().getDecorView(), R.id.tv_apply_sure_info).contains("3个空姐币兑换1票"));
        // Confirming the notice finishes it and opens that contest's full entry list.
        sure.findViewById(R.id.bn_commit).performClick();
        assertTrue(sure.isFinishing());
        VoteListAllActivity list = follow(sure, VoteListAllActivity.class);
        later();
        // The first load shows 10 rows led by 99 tickets; pulling up past the footer appends the
        // last 2, making 12.
        rows(grid(list), 10);
        assertEquals("99票", text(row(grid(list), 0), R.id.tv_vote_count));
        pull((PullToRefreshGridView) list.findViewById(R.id.list_vote), true);
        later();
        rows(grid(list), 12);

        ((EditText) list.findViewById(R.id.et_search_content)).setText("012");
        list.findViewById(R.id.tv_search_cancel).performClick();
        later();
        rows(grid(list), 1);
        assertEquals("No.012", text(row(grid(list), 0), R.id.tv_vote_code));
        ((EditText) list.findViewById(R.id.et_search_content)).setText("");
        list.findViewById(R.id.tv_search_cancel).performClick();
        later();
        rows(grid(list), 10);

        // The photo opens the entry's public page with the enroll id and the entry's parterId as
        // extras.
        row(grid(list), 0).findViewById(R.id.riv_pic_show).performClick();
        Intent page = next(list);
        assertEquals(ApplySuccessInfoActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(backend.db.table("enroll").first("voteCode", "001").get("id"), page.getStringExtra("id"));
        assertEquals("1", page.getStringExtra("partnerId"));

        // The top list orders by likes, so code 012 with 12 leads, and in an open contest its
        // button offers a like.
        list.findViewById(R.id.tv_more).performClick();
        VoteListTopActivity top = follow(list, VoteListTopActivity.class);
        later();
        rows(grid(top), 10);
        assertEquals("选手12", text(row(grid(top), 0), R.id.tv_nickname));
        assertEquals("为TA点赞", text(row(grid(top), 0), R.id.tv_submit));
    }

    /** Pulls the grid up past its footer (or down past its header), as a finger would. */
    static void pull(PullToRefreshGridView v, boolean up) {
        // All events share one down time; the moves are 20 ms apart, and the up comes at the last
        // y.
        long t = android.os.SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f;
        // Pulling up starts near the bottom at 2000 and ends far above the view at -3000, dragging
        // the grid past its footer; pulling down goes from 100 to 3000, past its header.
        int[] ys = up ? new int[]{2000, 1960, 1900, -3000} : new int[]{100, 140, 200, 3000};
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, ys[0], 0));
        for (int i = 1; i < ys.length; i++) {
            v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 20, android.view.MotionEvent.ACTION_MOVE, x, ys[i], 0));
        }
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_UP, x, ys[3], 0));
    }

    /** Job 8: past rounds are read only; a row opens the public page. */
    @Test
    public void pastRoundsAreReadOnly() {
        // Two entries in the ended contest, with 5 against 2 tickets and 1 against 8 likes.
        entry(HAIKOU, "001", "小美", 5, 1);
        entry(HAIKOU, "002", "小丽", 2, 8);
        VoteStationsActivity stations = start(VoteStationsActivity.class, null);
        // The more link on the open rounds leads to the past rounds.
        stations.findViewById(R.id.tv_more).performClick();
        VoteStationsPassedActivity passed = follow(stations, VoteStationsPassedActivity.class);
        later();
        ListView lv = passed.findViewById(R.id.list_apply_station);
        rows(lv, 1);
        assertEquals("海口站", text(row(lv, 0), R.id.tv_apply_station_info));
        lv.performItemClick(row(lv, 0), 0, 0);
        VoteListAllPassedActivity all = follow(passed, VoteListAllPassedActivity.class);
        later();
        rows(grid(all), 2);
        View first = row(grid(all), 0);
        // Ordered by tickets, 5 comes first, and the vote button is hidden, so a past round takes
        // no votes.
        assertEquals("5票", text(first, R.id.tv_vote_count));
        assertEquals(View.GONE, first.findViewById(R.id.tv_submit).getVisibility());
        // A row click opens the public page with isAc set to "4".
        grid(all).performItemClick(first, 0, 0);
        Intent page = next(all);
        assertEquals(ApplySuccessInfoActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("4", page.getStringExtra("isAc"));

        all.findViewById(R.id.tv_more).performClick();
        VoteListTopPassedActivity top = follow(all, VoteListTopPassedActivity.class);
        later();
        rows(grid(top), 2);
        // Ranked by likes, 8 beats 1, and the past top list hides the ticket count.
        assertEquals("小丽", text(row(grid(top), 0), R.id.tv_nickname));
        assertEquals(View.GONE, row(grid(top), 0).findViewById(R.id.tv_vote_count).getVisibility());
    }

    /** Job 9: VoteListActivity pages the contest's entries and the hot list; an empty contest turns the page. */
    @Test
    public void voteListActivityShowsEntriesAndTurnsWhenEmpty() throws Exception {
        entry(SANYA, "001", "小美", 5, 1);
        VoteListActivity a = start(VoteListActivity.class, new Intent().putExtra("recruitId", SANYA));
        later();
        // The pager's first fragment is the list of all entries.
        VotelistAllFragment f = (VotelistAllFragment) a.getSupportFragmentManager().getFragments().get(0);
        PullToRefreshGridView ptr = f.getView().findViewById(R.id.list_vote);
        rows(ptr.getRefreshableView(), 1);
        assertEquals("小美", text(row(ptr.getRefreshableView(), 0), R.id.tv_nickname));
        // This list pulls only from the start, so it refreshes but does not page.
        assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, ptr.getMode());
        assertEquals("投票", text(a.getWindow().getDecorView(), R.id.tv_tab));

        // Contest "3" has no entries.
        VoteListActivity empty = start(VoteListActivity.class, new Intent().putExtra("recruitId", "3"));
        later();
        MyViewPager pager = empty.findViewById(R.id.vPager);
        View tips = empty.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.list_hot_empty_tips);
        // The hot list's empty tips show the done text before the page turns.
        waitFor(() -> empty.getString(R.string.empty_tips_done).equals(((TextView) tips).getText().toString()));
        // Sleeping 2200 ms covers the two seconds with a margin; later then lets the main looper
        // run what that handover posted.
        Thread.sleep(2200); // the fragment hands over after two seconds
        later();
        assertEquals(1, pager.getCurrentItem());
        assertEquals("人气榜", text(empty.getWindow().getDecorView(), R.id.tv_tab));
        // The first activity, whose contest has an entry, stays on page 0, so the turn happens
        // only when a contest is empty.
        assertEquals(0, ((MyViewPager) a.findViewById(R.id.vPager)).getCurrentItem());

        // The title and the link swap: after the turn the title reads the ranking and the link
        // reads vote.
        a.findViewById(R.id.tv_more).performClick(); // the link turns to the other page
        assertEquals(1, ((MyViewPager) a.findViewById(R.id.vPager)).getCurrentItem());
        assertEquals("人气榜", text(a.getWindow().getDecorView(), R.id.tv_tab));
        assertEquals("投票", text(a.getWindow().getDecorView(), R.id.tv_more));
    }

    /** Job 10: my sign-ups open their detail, whose buttons open the entries or the ranking without voting. */
    @Test
    public void mySignUpsOpenTheirDetailInAuditionMode() {
        Map<String, Object> mine = entry(SANYA, "007", "我自己", 6, 2);
        // entry sets parterId to "1", so the fan's id is put into the stored row afterwards to
        // make it the fan's sign-up.
        mine.put("parterId", fan.get("id"));
        entry(SANYA, "001", "小美", 9, 4);
        MyAuditionActivity my = start(MyAuditionActivity.class, null);
        ListView lv = my.findViewById(R.id.lv_vote_city);
        rows(lv, 1);
        // With a sign-up present the empty hint is hidden.
        assertEquals(View.GONE, my.findViewById(R.id.tv_none).getVisibility());
        lv.performItemClick(row(lv, 0), 0, 0);
        MyAuditionDetail d = follow(my, MyAuditionDetail.class);
        waitFor(() -> "我自己".equals(text(d.getWindow().getDecorView(), R.id.tv_apply_info_nickname)));
        // The order shown is 2, second of two entries whether by tickets (6 against 9) or likes (2
        // against 4).
        assertEquals("007", text(d.getWindow().getDecorView(), R.id.tv_apply_no));
        assertEquals("2", text(d.getWindow().getDecorView(), R.id.tv_apply_order));

        d.findViewById(R.id.bn_info_order).performClick(); // secondCheck "1": the entries
        ApplicantListActivity list = follow(d, ApplicantListActivity.class);
        GridView gv = list.findViewById(R.id.gv_flight);
        rows(gv, 2);
        // Reached from a sign-up the list only shows: no vote button, no like or photo taps, and
        // no ranking link.
        View r = row(gv, 1);
        assertEquals(View.GONE, r.findViewById(R.id.btn_vote).getVisibility());
        assertFalse(r.findViewById(R.id.iv_zan).isClickable());
        assertFalse(r.findViewById(R.id.iv_vote_photo).isClickable());
        assertEquals(View.GONE, list.findViewById(R.id.tv_title_right_content).getVisibility());

        mine.put("secondCheck", "2"); // the ranking instead
        // A new detail screen is started so that it loads the changed secondCheck.
        MyAuditionDetail d2 = start(MyAuditionDetail.class, new Intent().putExtra("enroll_id", (String) mine.get("id")));
        waitFor(() -> "007".equals(text(d2.getWindow().getDecorView(), R.id.tv_apply_no)));
        d2.findViewById(R.id.bn_info_order).performClick();
        PopularityRankActivity rank = follow(d2, PopularityRankActivity.class);
        GridView rg = rank.findViewById(R.id.gv_popular_rank);
        rows(rg, 2);
        // Ranking rows opened this way take no taps.
        assertFalse(row(rg, 0).isClickable());
        d2.findViewById(R.id.tv_back).performClick();
        assertTrue(d2.isFinishing());

        // With the sign-up removed the empty hint shows, and tapping it opens the stations screen
        // for applying.
        backend.db.table("enroll").remove((String) mine.get("id"));
        MyAuditionActivity none = start(MyAuditionActivity.class, null);
        waitFor(() -> none.findViewById(R.id.tv_none).getVisibility() == View.VISIBLE);
        none.findViewById(R.id.tv_none).performClick();
        assertEquals(ApplyStationsActivity.class.getName(), next(none).getComponent().getClassName());
    }

    /** An empty reply to a pull-down, then a failed pull (up or down): each stops the pull and says so. */
    private void failedPullsStop(PullToRefreshGridView ptr, boolean up) {
        // After emptyReplies, a pull-down ends with the server-lost toast and the widget no longer
        // refreshing.
        emptyReplies();
        pull(ptr, false);
        later();
        toast("服务器失联，请稍候");
        assertFalse(ptr.isRefreshing());
        // sendRequests comes before failRequests and again at the end, so the next pull after this
        // helper can load, as the callers' page-two reload expects.
        sendRequests();
        failRequests();
        pull(ptr, up);
        later();
        toast(ptr.getContext().getString(R.string.empty_tips_net));
        assertFalse(ptr.isRefreshing());
        sendRequests();
    }

    /** Job 11: a load that fails or comes back empty stops the pull and says so; a failed pull-up keeps the page. */
    @Test
    @Config(qualifiers = "w360dp-h3000dp")
    public void failedListLoadsStopThePullAndKeepThePage() {
        // Twelve entries in each contest give every paged list a second page of 2 rows.
        for (int i = 1; i <= 12; i++) {
            entry(SANYA, String.format("%03d", i), "选手" + i, 100 - i, i);
            entry(HAIKOU, String.format("%03d", i), "旧人" + i, 100 - i, i);
        }
        for (Class<? extends Activity> cls : Arrays.asList(VoteListAllActivity.class, VoteListTopActivity.class,
                VoteListAllPassedActivity.class, VoteListTopPassedActivity.class)) {
            // The past-round lists load the ended contest and the others the open one.
            Activity a = start(cls, new Intent().putExtra("recruitId", cls.getName().contains("Passed") ? HAIKOU : SANYA));
            later();
            PullToRefreshGridView ptr = a.findViewById(R.id.list_vote);
            rows(ptr.getRefreshableView(), 10);
            failedPullsStop(ptr, true);
            // If the failed pull-up had moved the page number on, this pull would ask for page 3,
            // which holds nothing, and the list would stay at 10.
            pull(ptr, true); // page 2 again, not page 3
            later();
            rows(ptr.getRefreshableView(), 12);
        }

        VoteListActivity v = start(VoteListActivity.class, new Intent().putExtra("recruitId", SANYA));
        later();
        PullToRefreshGridView ptr = v.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.list_vote);
        // This list shows all 12 at once and pulls only from the start, so only failed pull-downs
        // are checked.
        rows(ptr.getRefreshableView(), 12);
        failedPullsStop(ptr, false);
    }

    /** Job 12: a search without a match empties the list; a cleared box lists every entry again. */
    @Test
    public void searchWithoutMatchEmptiesTheListAndAClearedBoxListsAll() {
        // Three entries in each contest, codes 001 to 003.
        for (int i = 1; i <= 3; i++) {
            entry(SANYA, "00" + i, "选手" + i, 10 - i, i);
            entry(HAIKOU, "00" + i, "旧人" + i, 10 - i, i);
        }
        for (Class<? extends Activity> cls : Arrays.asList(VoteListTopActivity.class,
                VoteListAllPassedActivity.class, VoteListTopPassedActivity.class)) {
            Activity a = start(cls, new Intent().putExtra("recruitId", cls.getName().contains("Passed") ? HAIKOU : SANYA));
            later();
            rows(grid(a), 3);
            // Each pair is a search text and the row count it should leave: code 002 gives 1, 999
            // matches nothing and empties the list, and an empty box lists all 3 again.
            for (String[] search : new String[][]{{"002", "1"}, {"999", "0"}, {"", "3"}}) {
                type(a, R.id.et_search_content, search[0]);
                a.findViewById(R.id.tv_search_cancel).performClick();
                later();
                rows(grid(a), Integer.parseInt(search[1]));
            }
        }
    }

    /** Job 13: an empty reply to a like, a vote or a sign-up's page says so instead of crashing; 查看 waits for the page. */
    @Test
    public void emptyRepliesSayTheServerIsLostAndTapsWaitForTheData() {
        Map<String, Object> mine = entry(SANYA, "001", "小美", 0, 0);
        // The entry is made the fan's so the sign-up screens have something to load.
        mine.put("parterId", fan.get("id"));
        VoteListAllActivity all = start(VoteListAllActivity.class, new Intent().putExtra("recruitId", SANYA));
        VoteListTopActivity top = start(VoteListTopActivity.class, new Intent().putExtra("recruitId", SANYA));
        later();
        rows(grid(all), 1);
        rows(grid(top), 1);
        // From here on the replies the screens get are empty.
        emptyReplies();
        String lost = "服务器失联，请稍候";
        // Each like or vote button shows the server-lost toast and stays clickable for another
        // try.
        for (View b : new View[]{row(grid(all), 0).findViewById(R.id.tv_support),
                row(grid(all), 0).findViewById(R.id.tv_submit), row(grid(top), 0).findViewById(R.id.tv_submit)}) {
            b.performClick();
            toast(lost);
            assertTrue(b.isClickable());
        }
        // Opening the sign-ups, an entry's detail and a sign-up's detail each report the lost
        // server instead of crashing.
        start(MyAuditionActivity.class, null);
        toast(lost);
        start(AttendantDetailActivityB.class, new Intent().putExtra("enrollId", "001"));
        toast(lost);
        MyAuditionDetail d = start(MyAuditionDetail.class, new Intent().putExtra("enroll_id", (String) mine.get("id")));
        toast(lost);
        // With its data never loaded, the detail's button starts no screen.
        d.findViewById(R.id.bn_info_order).performClick();
        assertNull(shadowOf(d).getNextStartedActivity());
    }

    /** Job 14: a voucher row the list lays out again shows its count, and + goes on from it. */
    @Test
    public void voucherRowLaidOutAgainKeepsItsCount() {
        VoteBuyActivity buy = start(VoteBuyActivity.class, null);
        ListView lv = buy.findViewById(R.id.lv_voucher);
        // Row 1 is the 5 voucher: after one press the row built again shows 1, and a second press
        // goes on to 2, so the total is 2 × 5 = 10.
        row(lv, 1).findViewById(R.id.btn_add).performClick();
        View again = row(lv, 1);
        assertEquals("1", text(again, R.id.tv_voucher_number));
        again.findViewById(R.id.btn_add).performClick();
        assertEquals("10", text(buy, R.id.tv_order_money));
    }
}
