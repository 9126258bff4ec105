/*
 * Checks the main screen's tabs, its guest prompts, its permission and version handling at start,
 * the paged online grid and the swipeable card stack, against the backend started by AppTestBase.
 * Most tests seed members on the backend, log in through mainAsMember and then wait on
 * MainActivity.userList, a static list the grid and the cards read from. Paging, refresh and
 * server failure are driven by scrolling the grid, by calling the refresh listener directly and by
 * serverDown. Backend behaviour for a single test is switched through system properties, which are
 * cleared in finally blocks so that later tests see the defaults again.
 */
package com.ellebex.ellebex;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ellebex.ellebex.models.User;
import com.ellebex.ellebex.ui.activities.LoginActivity;
import com.ellebex.ellebex.ui.activities.MainActivity;
import com.ellebex.ellebex.ui.activities.UserActivity;
import com.ellebex.ellebex.ui.adapters.MatchesAdapter;
import com.ellebex.ellebex.ui.fragments.MatchesFragment;
import com.ellebex.ellebex.ui.fragments.OnlineFragment;
import com.ellebex.ellebex.ui.fragments.call.CallsFragment;
import com.ellebex.ellebex.util.Functions;
import com.yuyakaido.android.cardstackview.CardStackView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainScreenTest extends AppTestBase {

    /**
     * Read once from the device clock, so a birth year of THIS_YEAR - 25 is expected to be shown
     * as the age 25.
     */
    private static final int THIS_YEAR = Calendar.getInstance().get(Calendar.YEAR);

    /**
     * Set only by mainAsMember; tests that ask the backend about this member's likes need that
     * helper to have run first.
     */
    private Backend.Member me;

    /**
     * Order matters: the member must exist on the backend before login, and login stores the
     * session before launch, so the activity starts as a member. Granting every permission
     * beforehand keeps the launch from asking for them.
     */
    private MainActivity mainAsMember() {
        me = backend.addMember("+905550000000", "gizli1", "Ben", "1990");
        login(me.phone, "gizli1");
        shadowOf(app).grantPermissions(ALL_PERMISSIONS);
        return launch(MainActivity.class, new Intent());
    }

    private static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    /**
     * The position in ids is the tab index, so 0 is search, 1 likes, 2 calls, 3 interactions and 4
     * profile. The chosen icon must carry a SRC_IN filter in the selected colour and every other
     * icon one in white.
     */
    private static void assertTinted(MainActivity main, int selected) {
        int[] ids = {R.id.img_search, R.id.img_like, R.id.img_call, R.id.img_interaction, R.id.img_profile};
        for (int i = 0; i < ids.length; i++) {
            int color = ContextCompat.getColor(main, i == selected ? R.color.bottom_menu_selected : R.color.white);
            assertEquals(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN), ((ImageView) main.findViewById(ids[i])).getColorFilter());
        }
    }

    private static RecyclerView grid(MainActivity main) {
        return main.findViewById(R.id.rv_online);
    }

    /**
     * Reads only the rows currently laid out as children, so a name is listed only once scrolling
     * has brought its row into view. Children without a tv_user_name view are skipped.
     */
    private static List<String> gridNames(RecyclerView grid) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView name = grid.getChildAt(i).findViewById(R.id.tv_user_name);
            if (name != null) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }

    @Test
    public void tabsSwitchTintTheChosenIconAndBackWalksTheTaps() {
        MainActivity main = mainAsMember();
        assertTrue(shown(main) instanceof OnlineFragment);
        // At start the search icon's colour is read from its tint list. After a tab tap the colour
        // filters are compared instead.
        assertEquals(ContextCompat.getColor(main, R.color.bottom_menu_selected),
                ((ImageView) main.findViewById(R.id.img_search)).getImageTintList().getDefaultColor());
        click(main.findViewById(R.id.img_like));
        assertTrue(shown(main) instanceof MatchesFragment);
        assertTinted(main, 1);
        click(main.findViewById(R.id.img_call));
        assertTrue(shown(main) instanceof CallsFragment);
        assertTinted(main, 2);

        // Back walks the taps in reverse, calls to likes to online. A third press, with no earlier
        // tab left, finishes the activity.
        main.onBackPressed();
        assertTrue(shown(main) instanceof MatchesFragment);
        assertTinted(main, 1);
        main.onBackPressed();
        assertTrue(shown(main) instanceof OnlineFragment);
        assertTinted(main, 0);
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void guestTapGetsTheLoginPrompt() {
        // No login is done here, so the main screen runs as a guest. The profile tap shows the
        // prompt and leaves the online fragment in place.
        MainActivity main = launch(MainActivity.class, new Intent());
        click(main.findViewById(R.id.img_profile));
        assertEquals("Lütfen üye olunuz yada giriş yapınız.", dialogMessage());
        assertTrue(shown(main) instanceof OnlineFragment);
        // The prompt's positive button leads to the login screen.
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(LoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());
    }

    @Test
    public void startAsksPermissionsThenChecksTheVersionAndStoresTheOfflineDuration() {
        // Each phase sets its backend properties inside try/finally, so a failing assertion cannot
        // leak them into the next phase or test.
        System.setProperty("ellebex.backend.offline_duration", "20");
        try {
            MainActivity asked = launch(MainActivity.class, new Intent());
            // Without granted permissions the launch asks for them with request code 260, yet the
            // offline duration answer is still stored.
            assertEquals(260, shadowOf(asked).getLastRequestedPermission().requestCode);
            waitUntil(() -> new Functions(app).getOfflineDuration(app) == 20);
            settle();
            // settle lets any pending answers arrive first, so a null latest dialog shows that the
            // default version produced no prompt.
            assertNull(ShadowDialog.getLatestDialog());
        } finally {
            System.clearProperty("ellebex.backend.offline_duration");
        }

        shadowOf(app).grantPermissions(ALL_PERMISSIONS);
        launch(MainActivity.class, new Intent());
        settle();
        assertNull(ShadowDialog.getLatestDialog());

        // A version of 2.5 brings an update prompt that cannot be cancelled. A duration of "yok"
        // cannot be read as a number, and the stored value is expected to end up as 15.
        System.setProperty("ellebex.backend.version", "2.5");
        System.setProperty("ellebex.backend.offline_duration", "yok");
        try {
            launch(MainActivity.class, new Intent());
            waitUntil(() -> ShadowDialog.getLatestDialog() != null);
            assertTrue(dialogMessage().contains("Lütfen uygulamanızı güncelleyiniz"));
            assertTrue(!shadowOf(ShadowDialog.getLatestDialog()).isCancelable());
            waitUntil(() -> new Functions(app).getOfflineDuration(app) == 15);
        } finally {
            System.clearProperty("ellebex.backend.version");
            System.clearProperty("ellebex.backend.offline_duration");
        }
    }

    @Test
    public void onlineGridShowsMembersAndOpensTheTappedProfile() {
        // Deniz has status "2" and Ece has status "3", and only one card is expected, Deniz's. Her
        // birth year gives the age 25, and her single photo entry (an id and a URL) gives the
        // count 1.
        Backend.Member online = backend.addMember("+905550000001", "x", "Deniz", String.valueOf(THIS_YEAR - 25));
        online.status = "2";
        online.photos.add(new String[]{"7", "http://127.0.0.1/none.jpg"});
        backend.addMember("+905550000002", "x", "Ece", "1990").status = "3";
        MainActivity main = mainAsMember();
        waitUntil(() -> grid(main).getChildCount() == 1);
        View card = grid(main).getChildAt(0);
        assertEquals("Deniz", ((TextView) card.findViewById(R.id.tv_user_name)).getText().toString());
        assertEquals("25", ((TextView) card.findViewById(R.id.tv_user_age)).getText().toString());
        assertEquals(main.getString(R.string.title_online), ((TextView) card.findViewById(R.id.tv_online)).getText().toString());
        assertEquals("1", ((TextView) card.findViewById(R.id.tv_photo_count)).getText().toString());

        // Tapping the picture starts UserActivity with the member's backend id in the user_id
        // extra.
        click(card.findViewById(R.id.img_user));
        Intent profile = nextStarted(main);
        assertEquals(UserActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(online.id, profile.getStringExtra("user_id"));
    }

    @Test
    public void guestTapOnAGridMemberGetsTheLoginPrompt() {
        // As a guest the grid still loads, but a card tap shows the login prompt and starts
        // nothing.
        backend.addMember("+905550000001", "x", "Deniz", "1990");
        shadowOf(app).grantPermissions(ALL_PERMISSIONS);
        MainActivity main = launch(MainActivity.class, new Intent());
        waitUntil(() -> grid(main).getChildCount() == 1);
        click(grid(main).getChildAt(0).findViewById(R.id.img_user));
        assertEquals("Lütfen üye olunuz yada giriş yapınız.", dialogMessage());
        assertNull(nextStarted(main));
    }

    /**
     * The backend holds 103 seeded members plus the logged-in one, and the first page fills
     * userList with 100 entries. The later check that exactly Üye0 to Üye102 are listed shows that
     * the logged-in member is not among them.
     */
    private MainActivity firstPageOf103Members() {
        for (int i = 0; i < 103; i++) {
            backend.addMember("+90551" + (1000000 + i), "x", "Üye" + i, "1990");
        }
        MainActivity main = mainAsMember();
        waitUntil(() -> MainActivity.userList.size() == 100);
        return main;
    }

    @Test
    public void scrollingPastAPageLoadsTheNextWithoutSkippingAndPullToRefreshReloads() throws Exception {
        MainActivity main = firstPageOf103Members();
        // Scrolling far past the end appends a null placeholder at index 100 before the request
        // goes out, so the size is 101 at once. The wait then expects the placeholder replaced by
        // the three remaining members, 103 in all, in order, with none skipped or doubled.
        grid(main).scrollBy(0, 100000);
        assertEquals(101, MainActivity.userList.size());
        assertNull(MainActivity.userList.get(100));
        waitUntil(() -> MainActivity.userList.size() == 103 && MainActivity.userList.get(100) != null);
        for (int i = 0; i < 103; i++) {
            assertEquals("Üye" + i, MainActivity.userList.get(i).getUser_name());
        }
        // A second scroll brings the last row into view. The wait then checks that no placeholder
        // is left in the list.
        grid(main).scrollBy(0, 100000);
        assertTrue(gridNames(grid(main)).contains("Üye102"));
        waitUntil(() -> !MainActivity.userList.contains(null));

        backend.addMember("+905559999999", "x", "Yeni", "1990");
        SwipeRefreshLayout refresh = main.findViewById(R.id.swipetorefresh);
        // SwipeRefreshLayout offers no public way to fire its listener, so the private mListener
        // field is read by reflection and called, as a pull gesture would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        // A refresh reloads from the first page: the list returns to 100 entries with Üye0 first,
        // even though a new member was added.
        waitUntil(() -> MainActivity.userList.size() == 100);
        assertEquals("Üye0", MainActivity.userList.get(0).getUser_name());
    }

    /**
     * Sends a down, two moves and an up, 10 ms apart, across the middle of the view, so the card
     * stack sees a horizontal drag from fromX to toX with a halfway point in between.
     */
    private static void drag(View view, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, toX, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, toX, y, 0));
    }

    @Test
    public void rightSwipeLikesTheTopCardAndMoreAreLoadedNearTheEnd() {
        List<Backend.Member> others = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            others.add(backend.addMember("+90552" + (1000000 + i), "x", "Kart" + i, "1990"));
        }
        MainActivity main = mainAsMember();
        // Six other members fill userList with 6 entries. The likes tab shows them as cards, and
        // the last child is the top card, Kart0.
        waitUntil(() -> MainActivity.userList.size() == 6);
        click(main.findViewById(R.id.img_like));
        CardStackView cards = main.findViewById(R.id.activity_main_card_stack_view);
        waitUntil(() -> cards.getWidth() > 0);
        assertEquals("Kart0", ((TextView) cards.getChildAt(cards.getChildCount() - 1).findViewById(R.id.tv_user_name)).getText().toString());

        // A left-to-right drag is a right swipe, which records a like on the backend and raises
        // Kart0's likeCount to 1.
        drag(cards, 10, cards.getWidth() - 10);
        waitUntil(() -> backend.likes(me.id, others.get(0).id));
        assertEquals(1, backend.memberById(others.get(0).id).likeCount);

        backend.addMember("+905529999999", "x", "Sonraki", "1990");
        // A right-to-left drag passes Kart1 without a like. The member added just before is
        // fetched, so userList grows to 7, and the top index becomes 2, showing Kart2.
        drag(cards, cards.getWidth() - 10, 10);
        waitUntil(() -> MainActivity.userList.size() == 7);
        assertEquals(2, cards.getTopIndex());
        assertEquals("Kart2", ((TextView) cards.getChildAt(cards.getChildCount() - 1).findViewById(R.id.tv_user_name)).getText().toString());
        assertTrue(!backend.likes(me.id, others.get(1).id));
    }

    /**
     * Replays a result for request 260 with exactly the permissions last asked for, then idles the
     * looper so that any dialog it opens is shown.
     */
    private static void answer(MainActivity main, int... results) {
        String[] asked = shadowOf(main).getLastRequestedPermission().requestedPermissions;
        main.onRequestPermissionsResult(260, asked, results);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void permissionAnswersGetTheirDialogs() {
        MainActivity main = launch(MainActivity.class, new Intent());
        String[] asked = shadowOf(main).getLastRequestedPermission().requestedPermissions;
        assertEquals(4, asked.length);

        // Three rounds follow: one grant with three denials, then all denied with the rationale
        // flag on, then all denied with it off.
        int g = android.content.pm.PackageManager.PERMISSION_GRANTED, d = android.content.pm.PackageManager.PERMISSION_DENIED;
        // A single denial is enough to bring the explanation, and its positive button asks again
        // with code 260.
        answer(main, g, d, d, d);
        assertEquals(main.getString(R.string.explation_for_all_permission), dialogMessage());
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(260, shadowOf(main).getLastRequestedPermission().requestCode);

        // With the rationale flag on, and the dialogs reset so that getLatestDialog sees only new
        // ones, the positive button opens a second dialog. Its button, labelled Tamam, issues a
        // new request object.
        for (String permission : asked) {
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        }
        ShadowDialog.reset();
        answer(main, d, d, d, d);
        assertEquals(main.getString(R.string.explation_for_all_permission), dialogMessage());
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        AlertDialog explanation = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Tamam", explanation.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        Object before = shadowOf(main).getLastRequestedPermission();
        click(explanation.getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(before != shadowOf(main).getLastRequestedPermission());

        // With the rationale flag off, the positive button opens the app's details page in the
        // system settings instead of asking again.
        for (String permission : asked) {
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permission, false);
        }
        ShadowDialog.reset();
        answer(main, d, d, d, d);
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, nextStarted(main).getAction());
    }

    @Test
    public void aFailedPageOrRefreshLetsPagingAndRefreshingGoOn() throws Exception {
        MainActivity main = firstPageOf103Members();
        // With the server down the next page request fails: the placeholder appears at index 100
        // and is then removed, leaving 100 entries.
        serverDown(true);
        grid(main).scrollBy(0, 100000);
        assertNull(MainActivity.userList.get(100));
        waitUntil(() -> MainActivity.userList.size() == 100);
        serverDown(false);
        // Scrolling up and then down again asks for the page once more now that the server is
        // back, and all 103 members arrive with no placeholder left.
        grid(main).scrollBy(0, -1000);
        grid(main).scrollBy(0, 100000);
        waitUntil(() -> MainActivity.userList.size() == 103 && !MainActivity.userList.contains(null));

        serverDown(true);
        SwipeRefreshLayout refresh = main.findViewById(R.id.swipetorefresh);
        // The refreshing flag is set by hand, because calling the listener directly does not show
        // the spinner. The wait checks that a failed refresh still clears it.
        refresh.setRefreshing(true);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        waitUntil(() -> !refresh.isRefreshing());
    }

    @Test
    public void aCardWithoutAStatusShowsOffline() {
        // The adapter is used without an activity. A user whose status was never set gets the
        // offline text on the card.
        MatchesAdapter cards = new MatchesAdapter(app);
        User user = new User();
        user.setUser_name("Deniz");
        cards.add(user);
        View card = cards.getView(0, null, new FrameLayout(app));
        assertEquals("Deniz", text(card, R.id.tv_user_name));
        assertEquals(app.getString(R.string.offline), text(card, R.id.tv_status));
    }
}
