/*
 * Seeds a logged-in member and a second member with an about text and two photos, then drives
 * UserActivity, FullScreenViewActivity and the calls and interactions tabs of MainActivity. Each
 * test checks both the rendered rows and what the backend recorded as likes and calls. To create
 * likes and calls from either side, several tests log in as other members in turn; the session
 * saved by the latest login is the one the next launched activity uses. All waits go through
 * waitUntil or stepUntil, because the answers are delivered on the main looper.
 */
package com.ellebex.ellebex;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.ellebex.ellebex.models.Call;
import com.ellebex.ellebex.models.InterActionResponse;
import com.ellebex.ellebex.models.Photo;
import com.ellebex.ellebex.models.ServiceResult;
import com.ellebex.ellebex.ui.activities.FullScreenViewActivity;
import com.ellebex.ellebex.ui.activities.MainActivity;
import com.ellebex.ellebex.ui.activities.UserActivity;
import com.ellebex.ellebex.ui.activities.settings.ProductsActivity;
import com.ellebex.ellebex.ui.adapters.InterActionAdapter;
import com.ellebex.ellebex.util.Functions;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.atomic.AtomicReference;

import backend.Backend;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A member's profile, the photo viewer, the calls tab and the interactions tab. */
public class MemberTest extends AppTestBase {

    /**
     * Read once from the device clock, so the birth year THIS_YEAR - 28 is expected to be shown as
     * the age 28.
     */
    private static final int THIS_YEAR = Calendar.getInstance().get(Calendar.YEAR);

    /**
     * Both are set by members(); tests that use them must call it first.
     */
    private Backend.Member me;
    private Backend.Member other;

    /**
     * The backend Member objects are shared with the backend, so fields set on them later in a
     * test, such as balanceSeconds, are what the backend answers with from then on.
     */
    private void members() {
        me = backend.addMember("+905550000000", "gizli1", "Ben", "1990");
        other = backend.addMember("+905550000001", "x", "Deniz", String.valueOf(THIS_YEAR - 28));
        other.about = "Müzik ve deniz";
        other.photos.add(new String[]{"1", "http://127.0.0.1/1.jpg"});
        other.photos.add(new String[]{"2", "http://127.0.0.1/2.jpg"});
        login(me.phone, "gizli1");
        shadowOf(app).grantPermissions(ALL_PERMISSIONS);
    }

    /**
     * The progress overlay turning GONE is taken as the sign that the profile answer has been
     * applied.
     */
    private UserActivity openProfile(String id) {
        UserActivity profile = launch(UserActivity.class, new Intent(app, UserActivity.class).putExtra("user_id", id));
        waitUntil(() -> profile.findViewById(R.id.rl_progressbar).getVisibility() == View.GONE);
        return profile;
    }

    @Test
    public void profileShowsTheMemberLikesAndOpensAPhoto() {
        members();
        // Setting callAvailability to "1" with a week entry shows the calendar. week[0] holds a
        // flag and two times and fills the tv_pzt row with online_time("09:00", "18:00"). The next
        // day has no entry and is shown as offline.
        other.callAvailability = "1";
        other.week[0] = new String[]{"1", "09:00", "18:00"};
        UserActivity profile = openProfile(other.id);
        View root = profile.getWindow().getDecorView();
        assertEquals("Deniz", text(root, R.id.tv_user_name));
        assertEquals("28", text(root, R.id.tv_user_age));
        assertEquals("Müzik ve deniz", text(root, R.id.tv_about_me_defination));
        // The day rows are waited on rather than asserted, since they may still be empty when the
        // overlay clears.
        waitUntil(() -> text(root, R.id.tv_pzt_online).equals("Çevrimiçi"));
        assertEquals(profile.getString(R.string.online_time, "09:00", "18:00"), text(root, R.id.tv_pzt));
        assertEquals("Çevrimdışı", text(root, R.id.tv_sal_online));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.ll_calendar_time).getVisibility());

        // The like reaches the backend, and the icon then turns red through a SRC_IN filter.
        // likeCount is read from the same Member object the backend updated.
        click(profile.findViewById(R.id.img_like));
        waitUntil(() -> backend.likes(me.id, other.id));
        waitUntil(() -> new PorterDuffColorFilter(ContextCompat.getColor(profile, R.color.red), PorterDuff.Mode.SRC_IN)
                .equals(((ImageView) profile.findViewById(R.id.img_like)).getColorFilter()));
        assertEquals(1, other.likeCount);

        RecyclerView photos = profile.findViewById(R.id.rv_user_photos);
        assertEquals(2, photos.getAdapter().getItemCount());
        // The rows exist only after layout. Tapping the second photo starts the viewer with
        // position 1.
        layout(photos);
        click(photos.getChildAt(1).findViewById(R.id.img_user_photo));
        Intent viewer = nextStarted(profile);
        assertEquals(FullScreenViewActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(1, viewer.getIntExtra("position", -1));

        FullScreenViewActivity full = launch(FullScreenViewActivity.class, viewer);
        ViewPager pager = full.findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        // The photo list travels as the parcelable "images" extra, and index 1 holds the second
        // URL.
        ArrayList<Photo> sent = viewer.getParcelableArrayListExtra("images");
        assertEquals("http://127.0.0.1/2.jpg", sent.get(1).getUser_photo());
    }

    @Test
    public void calendarSectionIsGoneWhenTheMemberHidesIt() {
        // members() leaves callAvailability unset, so the calendar section is hidden.
        members();
        UserActivity profile = openProfile(other.id);
        assertEquals(View.GONE, profile.findViewById(R.id.ll_calendar_time).getVisibility());
    }

    @Test
    public void callWithoutMinutesOffersThePackagesAndWithMinutesStoresTheCall() {
        // With no balanceSeconds set, a call tap brings the dialog that offers packages, leads to
        // ProductsActivity and stores no call on the backend.
        members();
        UserActivity profile = openProfile(other.id);
        click(profile.findViewById(R.id.img_call));
        waitUntil(() -> String.valueOf(dialogMessage()).startsWith("Konuşma paketiniz bittiği için"));
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(ProductsActivity.class.getName(), nextStarted(profile).getComponent().getClassName());
        assertTrue(backend.calls().isEmpty());

        // Once the balance is raised to 600 seconds on a freshly opened profile, the call is
        // stored on the backend. The app then keeps the backend's call_id and the fixed central
        // number.
        me.balanceSeconds = 600;
        UserActivity again = openProfile(other.id);
        click(again.findViewById(R.id.img_call));
        waitUntil(() -> backend.calls().size() == 1);
        waitUntil(() -> String.valueOf(dialogMessage()).startsWith("Birazdan"));
        Functions functions = new Functions(app);
        assertEquals(backend.calls().get(0).get("call_id"), functions.getCallId(app));
        assertEquals("08500000000", functions.getCentralNumber());
        assertEquals(other.id, backend.calls().get(0).get("callee"));
    }

    /**
     * Places a call through the app's API client under the session of the last login, and returns
     * the call id from the answer. A failure is rethrown on the main looper and fails the test.
     */
    private String call(Backend.Member from, Backend.Member to) {
        AtomicReference<String> id = new AtomicReference<>();
        new Functions(app).callingToUser(from.id, to.id, new Callback<ServiceResult<Call>>() {
            @Override
            public void success(ServiceResult<Call> result, Response response) {
                id.set(result.getData().getCall_id());
            }

            @Override
            public void failure(RetrofitError error) {
                throw error;
            }
        });
        waitUntil(() -> id.get() != null);
        return id.get();
    }

    @Test
    public void callsTabListsMyCallsAndIncomingCalls() {
        members();
        Backend.Member caller = backend.addMember("+905550000002", "x", "Ece", "1990");
        // Ece needs a balance in order to call. She logs in and calls the first member, who then
        // logs back in and calls Deniz; the backend closes that call at 125 seconds.
        caller.balanceSeconds = 60;
        login(caller.phone, "x");
        call(caller, me);
        login(me.phone, "gizli1");
        me.balanceSeconds = 600;
        backend.finishCall(call(me, other), 125);
        MainActivity main = launch(MainActivity.class, new Intent());
        click(main.findViewById(R.id.img_call));
        ViewPager pager = main.findViewById(R.id.call_pager);
        waitUntil(() -> pager.findViewById(R.id.rv_calls) != null
                && ((RecyclerView) pager.findViewById(R.id.rv_calls)).getAdapter() != null);
        RecyclerView mine = pager.getChildAt(0).findViewById(R.id.rv_calls);
        layout(mine);
        View row = mine.getChildAt(0);
        assertEquals("Deniz", text(row, R.id.tv_user_name));
        // 125 seconds is 2 minutes and 5 seconds, hence "2 dakika5 saniye".
        assertEquals("2 dakika5 saniye", text(row, R.id.tv_call_duration));
        // The date must read as two-digit day and month, a four-digit year, then hours and
        // minutes.
        assertTrue(text(row, R.id.tv_call_date).matches("\\d\\d\\.\\d\\d\\.\\d{4} \\d\\d:\\d\\d"));
        assertEquals(R.drawable.outcoming_call, shadowOf(((ImageView) row.findViewById(R.id.img_call)).getDrawable()).getCreatedFromResId());
        click(row.findViewById(R.id.rl_1));
        Intent profile = nextStarted(main);
        assertEquals(UserActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(other.id, profile.getStringExtra("user_id"));

        // The second page of the call pager lists incoming calls. It holds only Ece's call, with
        // the incoming icon.
        RecyclerView incoming = pager.getChildAt(1).findViewById(R.id.rv_calls);
        waitUntil(() -> incoming.getAdapter() != null);
        layout(incoming);
        assertEquals(1, incoming.getChildCount());
        assertEquals("Ece", text(incoming.getChildAt(0), R.id.tv_user_name));
        assertEquals(R.drawable.incoming_call, shadowOf(((ImageView) incoming.getChildAt(0).findViewById(R.id.img_call)).getDrawable()).getCreatedFromResId());
    }

    /**
     * Lays the list out so that its rows exist, then sorts the names, so comparisons do not depend
     * on row order.
     */
    private static java.util.List<String> names(RecyclerView list) {
        java.util.List<String> names = new ArrayList<>();
        layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(text(list.getChildAt(i), R.id.tv_user_name));
        }
        java.util.Collections.sort(names);
        return names;
    }

    @Test
    public void interactionsTabListsMatchesMyLikesAndWhoLikedMeAndCallsFromARow() {
        members();
        Backend.Member liked = backend.addMember("+905550000002", "x", "Ece", "1990");
        Backend.Member fan = backend.addMember("+905550000003", "x", "Fırat", "1990");
        me.balanceSeconds = 600;
        // Four likes: the first member and Deniz like each other, the first member likes Ece, and
        // Fırat likes the first member. Each like is made by logging in as the liker and tapping
        // like on a new profile screen.
        for (Backend.Member[] pair : new Backend.Member[][]{{me, other}, {other, me}, {me, liked}, {fan, me}}) {
            login(pair[0].phone, pair[0] == me ? "gizli1" : "x");
            launch(UserActivity.class, new Intent(app, UserActivity.class).putExtra("user_id", pair[1].id))
                    .findViewById(R.id.img_like).performClick();
            waitUntil(() -> backend.likes(pair[0].id, pair[1].id));
        }
        login(me.phone, "gizli1");
        MainActivity main = launch(MainActivity.class, new Intent());
        click(main.findViewById(R.id.img_interaction));
        ViewPager pager = main.findViewById(R.id.pager);
        // Selecting the third page and idling the looper lets the pages be built, so their lists
        // can be found below.
        pager.setCurrentItem(2);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        RecyclerView[] lists = new RecyclerView[3];
        waitUntil(() -> {
            for (int i = 0; i < pager.getChildCount(); i++) {
                RecyclerView list = pager.getChildAt(i).findViewById(R.id.rv_interactions);
                if (list.getAdapter() != null) {
                    // Pages are told apart by their content, not their position. With this data
                    // only the mutual list has a single row; of the others, the one containing Ece
                    // holds the first member's likes, and the remaining one holds Deniz and Fırat,
                    // who liked the first member.
                    lists[list.getAdapter().getItemCount() == 1 ? 0 : names(list).contains("Ece") ? 1 : 2] = list;
                }
            }
            return lists[0] != null && lists[1] != null && lists[2] != null;
        });
        assertEquals(java.util.Arrays.asList("Deniz"), names(lists[0]));
        assertEquals(java.util.Arrays.asList("Deniz", "Ece"), names(lists[1]));
        assertEquals(java.util.Arrays.asList("Deniz", "Fırat"), names(lists[2]));

        // Tapping the row's main layout opens Deniz's profile. Tapping its call icon places a call
        // to Deniz, which works because the balance is 600 seconds, and the app keeps the returned
        // call_id.
        View match = lists[0].getChildAt(0);
        click(match.findViewById(R.id.interaction_main_layout));
        Intent profile = nextStarted(main);
        assertEquals(UserActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(other.id, profile.getStringExtra("user_id"));

        click(match.findViewById(R.id.img_call));
        waitUntil(() -> backend.calls().size() == 1);
        assertEquals(other.id, backend.calls().get(0).get("callee"));
        waitUntil(() -> String.valueOf(dialogMessage()).startsWith("Birazdan"));
        assertEquals(backend.calls().get(0).get("call_id"), new Functions(app).getCallId(app));
    }

    /**
     * Logs in as the liker and taps like on the liked member's profile, then waits for the backend
     * to record it. The other members' password is always "x".
     */
    private void like(Backend.Member liker, Backend.Member liked) {
        login(liker.phone, liker == me ? "gizli1" : "x");
        launch(UserActivity.class, new Intent(app, UserActivity.class).putExtra("user_id", liked.id))
                .findViewById(R.id.img_like).performClick();
        waitUntil(() -> backend.likes(liker.id, liked.id));
    }

    /**
     * Only lists that are attached to the window and have an adapter are read, so detached page
     * views are skipped.
     */
    private static boolean listed(ViewPager pager, int list, String name) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            RecyclerView rows = pager.getChildAt(i).findViewById(list);
            if (rows.isAttachedToWindow() && rows.getAdapter() != null && names(rows).contains(name)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void callsAndInteractionsTabsLoadTheirPagesAgainOnReturn() {
        members();
        me.balanceSeconds = 600;
        Backend.Member liked = backend.addMember("+905550000002", "x", "Ece", "1990");
        login(me.phone, "gizli1");
        MainActivity main = launch(MainActivity.class, new Intent());
        click(main.findViewById(R.id.img_call));
        click(main.findViewById(R.id.img_interaction));
        // Both tabs were opened before the call and the like were made outside the UI, so the rows
        // can appear only if each tab loads again when it is shown a second time.
        call(me, other);
        like(me, liked);
        click(main.findViewById(R.id.img_call));
        waitUntil(() -> listed(main.findViewById(R.id.call_pager), R.id.rv_calls, "Deniz"));
        click(main.findViewById(R.id.img_interaction));
        ViewPager pager = main.findViewById(R.id.pager);
        pager.setCurrentItem(1);
        waitUntil(() -> listed(pager, R.id.rv_interactions, "Ece"));
    }

    @Test
    public void closingTheAppBeforeACallListOrACallAnswerArrivesIsHarmless() {
        members();
        me.balanceSeconds = 600;
        like(me, other);
        ActivityController<MainActivity> calls = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        calls.get().findViewById(R.id.img_call).performClick();
        // stepUntil runs one main-looper task at a time, so the pager gets its pages while the
        // call list answer is still queued. The activity is then destroyed before that answer is
        // delivered.
        stepUntil(() -> ((ViewPager) calls.get().findViewById(R.id.call_pager)) != null
                && ((ViewPager) calls.get().findViewById(R.id.call_pager)).getChildCount() > 0);
        calls.pause().stop().destroy();
        settle();

        ActivityController<MainActivity> interactions = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        click(interactions.get().findViewById(R.id.img_interaction));
        ViewPager pager = interactions.get().findViewById(R.id.pager);
        pager.setCurrentItem(1);
        // The first row found on any page has its call icon tapped, and the activity is destroyed
        // at once. The call must still be stored, and its call_id still saved, after the activity
        // is gone.
        waitUntil(() -> listed(pager, R.id.rv_interactions, "Deniz"));
        for (int i = 0; i < pager.getChildCount(); i++) {
            RecyclerView rows = pager.getChildAt(i).findViewById(R.id.rv_interactions);
            if (rows.getChildCount() > 0) {
                rows.getChildAt(0).findViewById(R.id.img_call).performClick();
            }
        }
        interactions.pause().stop().destroy();
        waitUntil(() -> backend.calls().size() == 1);
        waitUntil(() -> backend.calls().get(0).get("call_id").equals(new Functions(app).getCallId(app)));
    }

    @Test
    public void aReusedInteractionRowDropsThePreviousPicture() {
        ArrayList<InterActionResponse> rows = new ArrayList<>();
        rows.add(new Gson().fromJson("{\"user_name\":\"Ece\"}", InterActionResponse.class));
        RecyclerView list = new RecyclerView(app);
        // With no item animator, notifyItemChanged rebinds the same row view instead of a copy
        // used for a change animation, which assertSame then confirms.
        list.setItemAnimator(null);
        list.setLayoutManager(new LinearLayoutManager(app));
        list.setAdapter(new InterActionAdapter(app, rows, null));
        layout(list);
        ImageView picture = list.getChildAt(0).findViewById(R.id.img_user);
        // A red drawable stands in for a picture loaded earlier. Rebinding the row for Fırat must
        // clear it, leaving the picture without a drawable.
        picture.setImageDrawable(new ColorDrawable(Color.RED));
        rows.set(0, new Gson().fromJson("{\"user_name\":\"Fırat\"}", InterActionResponse.class));
        list.getAdapter().notifyItemChanged(0);
        layout(list);
        assertEquals("Fırat", text(list.getChildAt(0), R.id.tv_user_name));
        assertSame(picture, list.getChildAt(0).findViewById(R.id.img_user));
        assertNull(picture.getDrawable());
    }
}
