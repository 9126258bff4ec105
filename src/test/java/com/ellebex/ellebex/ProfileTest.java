/*
 * Drives the profile tab of MainActivity and the calendar editor in OnlineStatusActivity against
 * the test backend, checking both what the screens show and what reaches the backend member
 * record. Each test creates its member through profileTab, which logs in, grants permissions and
 * opens the tab. Tests then edit the shared me record directly and reopen the tab (back, then the
 * profile icon) before waiting for the new values. Photo tests open the chooser through pick,
 * answer it with a JPEG written by jpeg, and check the result with assertUploaded. The camera
 * tests first call camera() to install MediaProvider and a capture handler.
 */
package com.ellebex.ellebex;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.crystal.crystalrangeseekbar.widgets.CrystalRangeSeekbar;
import com.ellebex.ellebex.ui.activities.MainActivity;
import com.ellebex.ellebex.ui.activities.OnlineStatusActivity;
import com.ellebex.ellebex.ui.activities.settings.ProductsActivity;
import com.ellebex.ellebex.ui.activities.settings.SettingsActivity;
import com.ellebex.ellebex.util.Functions;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.Backend;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My profile tab and the calendar editor. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest extends AppTestBase {

    /**
     * Set by profileTab; tests write its fields to stage backend data and read them to see what
     * the app sent.
     */
    private Backend.Member me;

    /**
     * The balance is in seconds and goes into balanceSeconds before login. The method returns only
     * once tv_pzt_online has text, which the tests treat as the sign that the week has been
     * applied to the tab.
     */
    private MainActivity profileTab(int balance) {
        me = backend.addMember("+905550000000", "gizli1", "Ben", "1990");
        me.balanceSeconds = balance;
        login(me.phone, "gizli1");
        // Granted before launch, so the activity starts with every permission the photo paths may
        // ask for already held.
        shadowOf(app).grantPermissions(ALL_PERMISSIONS);
        MainActivity main = launch(MainActivity.class, new Intent());
        click(main.findViewById(R.id.img_profile));
        waitUntil(() -> text(main.getWindow().getDecorView(), R.id.tv_pzt_online).length() > 0);
        return main;
    }

    @Test
    public void profileTabShowsBalanceInfoAndWeekAndOpensItsScreens() {
        // A second member is added first; it is given zero likes so that the one like on screen
        // can only be the value set on me.
        Backend.Member fan = backend.addMember("+905550000009", "x", "Fan", "1990");
        MainActivity main = profileTab(3725);
        me.about = "Merhaba";
        me.callAvailability = "1";
        me.week[4] = new String[]{"1", "20:00", "23:00"};
        backend.memberById(fan.id).likeCount = 0;
        me.likeCount = 1;
        // me was changed after the first load, so the tab is left and reopened before the new
        // values are expected.
        main.onBackPressed();
        click(main.findViewById(R.id.img_profile));
        View root = main.getWindow().getDecorView();
        waitUntil(() -> text(root, R.id.tv_about_me_defination).equals("Merhaba"));
        // 3725 seconds split into 1 hour, 2 minutes and 5 seconds, each shown as two digits.
        assertEquals("01", text(root, R.id.tv_hour));
        assertEquals("02", text(root, R.id.tv_minute));
        assertEquals("05", text(root, R.id.tv_second));
        assertEquals("Ben", text(root, R.id.tv_user_name));
        assertEquals("1", text(root, R.id.tv_like_count));
        assertEquals(main.getString(R.string.user_online_status, "Çevrimiçi"), text(root, R.id.tv_user_last_status));
        // week[4] holds {"1", "20:00", "23:00"}: the leading "1" turns that day's status on and
        // its range fills the tv_cum label, while the untouched week[0] shows the other status on
        // tv_pzt_online.
        waitUntil(() -> text(root, R.id.tv_cum_online).equals("Çevrimiçi"));
        assertEquals(main.getString(R.string.online_time, "20:00", "23:00"), text(root, R.id.tv_cum));
        assertEquals("Çevrimdışı", text(root, R.id.tv_pzt_online));

        // nextStarted takes the next started intent, so each click is checked against exactly the
        // activity it opened, in order.
        click(main.findViewById(R.id.rl_cum));
        assertEquals(OnlineStatusActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        click(main.findViewById(R.id.tv_call_availability_edit));
        assertEquals(OnlineStatusActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        click(main.findViewById(R.id.img_settings));
        assertEquals(SettingsActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        click(main.findViewById(R.id.rl_add_credit));
        assertEquals(ProductsActivity.class.getName(), nextStarted(main).getComponent().getClassName());
    }

    @Test
    public void balanceUnderAnHourHidesTheHour() {
        // 125 seconds is 0 hours, 2 minutes and 5 seconds, so the hour view is expected GONE and
        // the minute reads "02".
        MainActivity main = profileTab(125);
        View root = main.getWindow().getDecorView();
        waitUntil(() -> text(root, R.id.tv_second).equals("05"));
        assertEquals(View.GONE, main.findViewById(R.id.tv_hour).getVisibility());
        assertEquals("02", text(root, R.id.tv_minute));
    }

    @Test
    public void aboutMeIsRequiredThenSavedShownAndStored() {
        MainActivity main = profileTab(0);
        click(main.findViewById(R.id.tv_about_me_edit));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Saving with an empty field only shows the fill_all_fields toast; the dialog stays open
        // for the second try.
        click(dialog.findViewById(R.id.btn_save));
        assertEquals(main.getString(R.string.fill_all_fields), ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.et_about_me)).setText("Kitap okurum");
        click(dialog.findViewById(R.id.btn_save));
        // The text must reach the backend member, then the tab label, then the user stored on the
        // device through Functions.
        waitUntil(() -> "Kitap okurum".equals(me.about));
        waitUntil(() -> text(main.getWindow().getDecorView(), R.id.tv_about_me_defination).equals("Kitap okurum"));
        assertEquals("Kitap okurum", new Functions(app).getUser(app).getUser_about());
    }

    /**
     * Writes a 64 by 48 solid magenta JPEG at quality 90 to dir/name, creating dir first.
     * FileOutputStream truncates, so an existing file such as the camera's target is overwritten
     * with a valid image.
     */
    private static File jpeg(File dir, String name) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.MAGENTA);
        File file = new File(dir, name);
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /**
     * Opens the photo dialog, clicks the given option row and returns the activity it started for
     * a result, so the caller can answer that request.
     */
    private ShadowActivity.IntentForResult pick(MainActivity main, int option) {
        click(main.findViewById(R.id.tv_photo_edit));
        click(ShadowDialog.getLatestDialog().findViewById(option));
        return shadowOf(main).getNextStartedActivityForResult();
    }

    /**
     * An upload counts as done when me has exactly one photo, the profile picture path ends in
     * "/photos/<id of that photo>.jpg", the grid shows one item and the success toast is the
     * latest.
     */
    private void assertUploaded(MainActivity main) {
        waitUntil(() -> me.photos.size() == 1);
        assertTrue(me.profilePicture.endsWith("/photos/" + me.photos.get(0)[0] + ".jpg"));
        waitUntil(() -> {
            RecyclerView photos = main.findViewById(R.id.rl_photos);
            return photos.getAdapter() != null && photos.getAdapter().getItemCount() == 1;
        });
        assertEquals("Fotoğrafınız başarılı bir şekilde yüklendi.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void galleryPhotoIsCroppedCompressedAndUploaded() throws Exception {
        MainActivity main = profileTab(0);
        // The gallery path starts a chooser; the result is delivered against that chooser intent,
        // with a file URI to the generated image as its data.
        Intent chooser = pick(main, R.id.ll_gallery).intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        File picked = jpeg(app.getCacheDir(), "picked.jpg");
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertUploaded(main);
    }

    /** The device's media store, which the camera path saves the captured photo into. */
    public static class MediaProvider extends ContentProvider {
        /**
         * The position of a file in this list is the id carried in the URI that insert returns for
         * it.
         */
        private final List<File> files = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The first insert creates media0.jpg in the cache folder and returns the given URI
            // with id 0; the second creates media1.jpg with id 1.
            files.add(new File(getContext().getCacheDir(), "media" + files.size() + ".jpg"));
            return ContentUris.withAppendedId(uri, files.size() - 1);
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // The id is read back from the URI as the list index, and the mode string such as "w"
            // is converted by parseMode.
            return ParcelFileDescriptor.open(files.get((int) ContentUris.parseId(uri)), ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            // update and delete store nothing; update reports one changed row, delete none.
            return 1;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // No query is answered; callers get a null cursor.
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }
    }

    /**
     * Run before profileTab so the activity sees the provider and the capture handler from its
     * first start.
     */
    private void camera() throws Exception {
        // FileProvider keeps the folders of the first test that used it; each test has its own.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // sCache is private and static, so access checks are lifted first and the map is read with
        // a null receiver.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // MediaProvider is registered under the media store authority, so inserts into the media
        // store land in its cache files.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        // Without this resolve info, ACTION_IMAGE_CAPTURE has no handler in the test package
        // manager.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera";
        camera.activityInfo.name = "camera.Capture";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
    }

    @Test
    public void cameraPhotoGoesIntoTheProviderFileAndIsUploaded() throws Exception {
        camera();
        MainActivity main = profileTab(0);
        Intent capture = pick(main, R.id.ll_take_photo).intent;
        // The capture intent must point at a file shared through the app's FileProvider authority;
        // exactly one file is expected in the external Pictures folder as that target.
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.ellebex.ellebex.fileprovider", output.getAuthority());
        File[] files = main.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles();
        assertEquals(1, files.length);
        // The image is written into the prepared file itself; the camera result then carries no
        // data, just RESULT_OK.
        jpeg(files[0].getParentFile(), files[0].getName());
        shadowOf(main).receiveResult(capture, Activity.RESULT_OK, null);
        assertUploaded(main);
    }

    @Test
    public void cameraPhotoIsUploadedWhenTheAppWasRecreatedMeanwhile() throws Exception {
        camera();
        profileTab(0);
        // A fresh MainActivity is built and the capture is started from it, then the activity is
        // recreated before the result arrives; the upload must still find the prepared file
        // afterwards.
        ActivityController<MainActivity> recreated = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        click(recreated.get().findViewById(R.id.img_profile));
        waitUntil(() -> text(recreated.get(), R.id.tv_pzt_online).length() > 0);
        ShadowActivity.IntentForResult capture = pick(recreated.get(), R.id.ll_take_photo);
        // Read through the application context because the recreated instance is replaced below.
        File[] files = app.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles();
        jpeg(files[0].getParentFile(), files[0].getName());
        recreated.recreate();
        shadowOf(recreated.get()).callOnActivityResult(capture.requestCode, Activity.RESULT_OK, null);
        waitUntil(() -> me.photos.size() == 1);
    }

    @Test
    public void ownPhotoIsDeleted() {
        MainActivity main = profileTab(0);
        // The photo is staged on the backend and the tab reopened, so the grid loads it with its
        // delete button.
        me.photos.add(new String[]{"5", "http://127.0.0.1/5.jpg"});
        main.onBackPressed();
        click(main.findViewById(R.id.img_profile));
        RecyclerView photos = main.findViewById(R.id.rl_photos);
        waitUntil(() -> photos.getAdapter() != null && photos.getAdapter().getItemCount() == 1);
        // Laid out first so the grid has a child view to click.
        layout(photos);
        click(photos.getChildAt(0).findViewById(R.id.img_delete));
        waitUntil(() -> "Silme işlemi başarılı".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(me.photos.isEmpty());
    }

    /**
     * Sends a down at fromX and a move to toX along the vertical middle, with no up, leaving the
     * gesture open; release sends the up. Split so a test can check the view during the drag and
     * again after it.
     */
    private static void drag(View view, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, toX, y, 0));
    }

    private static void release(View view, float x) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, view.getHeight() / 2f, 0));
    }

    @Test
    public void calendarEditorLoadsTheWeekAndSendsEachChange() {
        MainActivity main = profileTab(0);
        // week[0] = {"1", "09:00", "18:00"} should show as a checked switch_pzt with "09:00 -
        // 18:00"; week[1] stays unset and shows the off label.
        me.week[0] = new String[]{"1", "09:00", "18:00"};
        click(main.findViewById(R.id.tv_call_availability_edit));
        OnlineStatusActivity editor = launch(OnlineStatusActivity.class, nextStarted(main));
        View root = editor.getWindow().getDecorView();
        // The progress bar going GONE marks the end of the week load.
        waitUntil(() -> editor.findViewById(R.id.rl_progressbar).getVisibility() == View.GONE);
        assertTrue(((Switch) editor.findViewById(R.id.switch_pzt)).isChecked());
        assertEquals("09:00 - 18:00", text(root, R.id.tv_pzt_status));
        assertEquals("Çevrimdışı", text(root, R.id.tv_sal_status));

        // Turning a day on sends the whole day, 00:00 to 23:59; turning switch_pzt off sends flag
        // "0" with that same full range, replacing 09:00 to 18:00.
        click(editor.findViewById(R.id.switch_sal));
        waitUntil(() -> "1".equals(me.week[1][0]));
        assertArrayEquals(new String[]{"1", "00:00", "23:59"}, me.week[1]);
        assertEquals("00:00 - 23:59", text(root, R.id.tv_sal_status));
        click(editor.findViewById(R.id.switch_pzt));
        waitUntil(() -> "0".equals(me.week[0][0]));
        assertArrayEquals(new String[]{"0", "00:00", "23:59"}, me.week[0]);

        CrystalRangeSeekbar bar = editor.findViewById(R.id.rs2);
        assertTrue(bar.getWidth() > 0);
        // Dragging the start thumb from the left edge to half the width moves the start to about
        // midday, so the label starts at 11 or 12 o'clock; the stored start stays 00:00 until the
        // touch ends.
        drag(bar, 0, bar.getWidth() / 2f);
        String label = text(root, R.id.tv_sal_status);
        assertTrue(label, label.matches("1[12]:\\d\\d - 23:59"));
        assertEquals("00:00", me.week[1][1]);
        release(bar, bar.getWidth() / 2f);
        // After the release the stored start changes, and the stored range must read exactly as
        // the label did.
        waitUntil(() -> !"00:00".equals(me.week[1][1]));
        assertEquals(label, me.week[1][1] + " - " + me.week[1][2]);

        // Each click toggles callAvailability, first to "1", then back to "0".
        click(editor.findViewById(R.id.swtch_show_status));
        waitUntil(() -> "1".equals(me.callAvailability));
        click(editor.findViewById(R.id.swtch_show_status));
        waitUntil(() -> "0".equals(me.callAvailability));

        // Reopening the tab must show the day active with the new start time and 23:59.
        main.onBackPressed();
        click(main.findViewById(R.id.img_profile));
        waitUntil(() -> text(main.getWindow().getDecorView(), R.id.tv_sal_online).equals("Çevrimiçi"));
        assertEquals(main.getString(R.string.online_time, me.week[1][1], "23:59"), text(main.getWindow().getDecorView(), R.id.tv_sal));
    }

    @Test
    public void calendarEditorSendsChangesAfterAFailedLoad() {
        MainActivity main = profileTab(0);
        click(main.findViewById(R.id.tv_call_availability_edit));
        Intent editor = nextStarted(main);
        // The server is down only while the editor loads, so the load fails, yet the progress bar
        // must still hide.
        serverDown(true);
        OnlineStatusActivity failed = launch(OnlineStatusActivity.class, editor);
        waitUntil(() -> failed.findViewById(R.id.rl_progressbar).getVisibility() == View.GONE);
        serverDown(false);
        click(failed.findViewById(R.id.switch_sal));
        // week[1] may still be null here, hence the check before reading it.
        waitUntil(() -> me.week[1] != null && "1".equals(me.week[1][0]));
        assertArrayEquals(new String[]{"1", "00:00", "23:59"}, me.week[1]);
    }

    @Test
    public void closingTheAppBeforeTheWeekOrADeleteAnswerArrivesIsHarmless() {
        // profileTab creates and logs in the member; a second activity is then built, opened on
        // the profile tab and destroyed as soon as the name shows, while the week answer may still
        // be pending. settle then lets that pending work run; the test passes if nothing throws.
        profileTab(0);
        me.photos.add(new String[]{"5", "http://127.0.0.1/5.jpg"});
        ActivityController<MainActivity> closing = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        MainActivity main = closing.get();
        main.findViewById(R.id.img_profile).performClick();
        stepUntil(() -> main.findViewById(R.id.tv_user_name) != null && text(main, R.id.tv_user_name).equals("Ben"));
        closing.pause().stop().destroy();
        settle();

        ActivityController<MainActivity> deleting = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        click(deleting.get().findViewById(R.id.img_profile));
        RecyclerView photos = deleting.get().findViewById(R.id.rl_photos);
        waitUntil(() -> photos.getAdapter() != null && photos.getAdapter().getItemCount() == 1);
        layout(photos);
        // The delete is clicked and the activity destroyed at once; the deletion must still reach
        // the backend.
        photos.getChildAt(0).findViewById(R.id.img_delete).performClick();
        deleting.pause().stop().destroy();
        waitUntil(() -> me.photos.isEmpty());
        settle();
    }
}
