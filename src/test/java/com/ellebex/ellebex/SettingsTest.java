/*
 * Tests SettingsActivity and the screens it opens (account, password, contact mail, notification
 * preferences, web pages, minute packages) against the test backend. member() logs in and puts the
 * returned user into the static ProfileFragment.user, which the account screen updates in place.
 * confirm() presses the positive button of the latest AlertDialog, as logout and account closing
 * ask for it. Each test checks the toast or dialog the user sees and, where one is expected, the
 * change on the backend member.
 */
package com.ellebex.ellebex;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.ellebex.ellebex.ui.activities.LoginActivity;
import com.ellebex.ellebex.ui.activities.MailActivity;
import com.ellebex.ellebex.ui.activities.WebActivity;
import com.ellebex.ellebex.ui.activities.settings.PasswordSettingsActivity;
import com.ellebex.ellebex.ui.activities.settings.PreferenceActivity;
import com.ellebex.ellebex.ui.activities.settings.ProductsActivity;
import com.ellebex.ellebex.ui.activities.settings.SettingsActivity;
import com.ellebex.ellebex.ui.activities.settings.UpdateAccountActivity;
import com.ellebex.ellebex.ui.fragments.ProfileFragment;
import com.ellebex.ellebex.util.Functions;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings, its screens and the minute packages. */
public class SettingsTest extends AppTestBase {

    /**
     * Created by member; tests stage its balance and read back name, email, status and balance.
     */
    private Backend.Member me;

    /**
     * The balance is in seconds. The email is set here so the account screen has a value to
     * prefill.
     */
    private void member(int balance) {
        me = backend.addMember("+905550000000", "gizli1", "Ben", "1990");
        me.email = "ben@example.com";
        me.balanceSeconds = balance;
        // ProfileFragment.user is static, so it carries over between screens; the account test
        // relies on it being this logged-in user.
        ProfileFragment.user = login(me.phone, "gizli1");
    }

    private static void confirm() {
        // The positive button of the most recent AlertDialog, so it must be called right after the
        // click that opened it.
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
    }

    @Test
    public void settingsShowTheRemainingTimeAndOpenEachScreen() {
        member(3725);
        SettingsActivity settings = launch(SettingsActivity.class, new Intent());
        // 3725 seconds is written out as 1 hour, 2 minutes and 5 seconds.
        assertEquals("Kalan süre : 1 saat, 2 dakika, 5 saniye", text(settings, R.id.tv_remaining_time));
        // Each row is {clicked view id, expected activity, extra key that must be present or
        // null}; the three WebActivity rows differ only in that key.
        Object[][] rows = {{R.id.rl_account, UpdateAccountActivity.class, null}, {R.id.rl_credit, ProductsActivity.class, null},
                {R.id.rl_update_password, PasswordSettingsActivity.class, null}, {R.id.rl_notifi, PreferenceActivity.class, null},
                {R.id.rl_contact, MailActivity.class, null}, {R.id.rl_sss, WebActivity.class, "ma"},
                {R.id.rl_about_us, WebActivity.class, "aboutUs"}, {R.id.rl_agreement, WebActivity.class, "ca"}};
        for (Object[] row : rows) {
            click(settings.findViewById((Integer) row[0]));
            Intent next = nextStarted(settings);
            assertEquals(((Class<?>) row[1]).getName(), next.getComponent().getClassName());
            if (row[2] != null) {
                assertTrue(next.hasExtra((String) row[2]));
            }
        }
        click(settings.findViewById(R.id.img_back));
        assertTrue(settings.isFinishing());

        // With zero seconds left and the stored user refreshed by a new login, the label turns
        // into the purchase prompt.
        me.balanceSeconds = 0;
        login(me.phone, "gizli1");
        assertEquals("Dakika satın al", text(launch(SettingsActivity.class, new Intent()), R.id.tv_remaining_time));
    }

    @Test
    public void logoutRemovesTheStoredUserAndOpensLogin() {
        member(0);
        SettingsActivity settings = launch(SettingsActivity.class, new Intent());
        click(settings.findViewById(R.id.tv_logout));
        confirm();
        // Logout clears the user stored on the device before login is started.
        assertNull(new Functions(app).getUser(app));
        assertEquals(LoginActivity.class.getName(), nextStarted(settings).getComponent().getClassName());
    }

    @Test
    public void closingTheAccountLogsOutAndALaterLoginAsksForSms() {
        member(0);
        SettingsActivity settings = launch(SettingsActivity.class, new Intent());
        click(settings.findViewById(R.id.rl_blockAccount));
        confirm();
        // Closing the account sets backend status "3"; login starts only after that answer, hence
        // awaitStarted rather than nextStarted.
        waitUntil(() -> "3".equals(me.status));
        assertEquals(LoginActivity.class.getName(), awaitStarted(settings).getComponent().getClassName());
        assertNull(new Functions(app).getUser(app));

        LoginActivity login = launch(LoginActivity.class, new Intent());
        type(login, R.id.et_user_phone, "5550000000");
        type(login, R.id.et_user_password, "gizli1");
        click(login.findViewById(R.id.cardView));
        // A later login with the same number and password gets a dialog about the closed account
        // instead of a session.
        waitUntil(() -> String.valueOf(dialogMessage()).startsWith("Hesabınız kapatıldığı için"));
    }

    @Test
    public void accountUpdateRefusesEmptyAndBadEmailThenSaves() {
        member(0);
        UpdateAccountActivity account = launch(UpdateAccountActivity.class, new Intent());
        assertEquals("ben@example.com", text(account, R.id.et_user_email));
        // An empty name gives fill_all_fields, then a malformed email gives invalid_email; neither
        // sends anything.
        type(account, R.id.et_user_name, "");
        click(account.findViewById(R.id.cv_update));
        assertEquals(account.getString(R.string.fill_all_fields), ShadowToast.getTextOfLatestToast());
        type(account, R.id.et_user_name, "Yeni Ad");
        type(account, R.id.et_user_email, "bozuk");
        click(account.findViewById(R.id.cv_update));
        assertEquals(account.getString(R.string.invalid_email), ShadowToast.getTextOfLatestToast());
        type(account, R.id.et_user_email, "yeni@example.com");
        type(account, R.id.et_user_phone, "5551112233");
        // Saved before the update so the check below shows the cached user keeps its photo count
        // while its name changes.
        String photoCount = ProfileFragment.user.getPhoto_count();
        click(account.findViewById(R.id.cv_update));
        waitUntil(() -> "Yeni Ad".equals(me.name));
        assertEquals("yeni@example.com", me.email);
        waitUntil(() -> "Profilinizi başarılı bir şekilde güncellendi".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Yeni Ad", ProfileFragment.user.getUser_name());
        assertEquals(photoCount, ProfileFragment.user.getPhoto_count());

        // With no cached user the screen must still send the update.
        ProfileFragment.user = null;
        UpdateAccountActivity uncached = launch(UpdateAccountActivity.class, new Intent());
        type(uncached, R.id.et_user_name, "Son Ad");
        type(uncached, R.id.et_user_email, "son@example.com");
        click(uncached.findViewById(R.id.cv_update));
        waitUntil(() -> "Son Ad".equals(me.name));
        assertEquals("son@example.com", me.email);
    }

    @Test
    public void passwordChangeRefusesEmptyAndMismatchThenLogsInWithTheNewOne() {
        member(0);
        PasswordSettingsActivity password = launch(PasswordSettingsActivity.class, new Intent());
        // Empty fields and then mismatched passwords each stop at a toast; only the matching pair
        // is sent, after which logging in with the new password returns the same member id.
        click(password.findViewById(R.id.cv_update_password));
        assertEquals("Lütfen gerekli alanları doldurunuz", ShadowToast.getTextOfLatestToast());
        type(password, R.id.et_password, "yeni1");
        type(password, R.id.et_password_again, "yeni2");
        click(password.findViewById(R.id.cv_update_password));
        assertEquals("Şifreniz eşleşmiyor. Lütfen tekrar deneyiniz.", ShadowToast.getTextOfLatestToast());
        type(password, R.id.et_password_again, "yeni1");
        click(password.findViewById(R.id.cv_update_password));
        waitUntil(() -> "Şifreniz başarılı bir şekilde değiştirildi".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(me.id, login(me.phone, "yeni1").getId());
    }

    @Test
    public void contactMailNeedsTextThenReachesTheServer() {
        member(0);
        MailActivity mail = launch(MailActivity.class, new Intent());
        // Spaces only count as empty. After sending, the backend holds exactly this one message
        // and the field is cleared.
        type(mail, R.id.et_mail, "   ");
        click(mail.findViewById(R.id.btn_send));
        assertEquals("Boş mail gönderemezsiniz.", ShadowToast.getTextOfLatestToast());
        type(mail, R.id.et_mail, "Uygulama çok güzel");
        click(mail.findViewById(R.id.btn_send));
        waitUntil(() -> String.valueOf(dialogMessage()).startsWith("Mesajınız bize ulaştı"));
        assertEquals(Collections.singletonList("Uygulama çok güzel"), backend.mails());
        assertEquals("", text(mail, R.id.et_mail));
    }

    @Test
    public void notificationPreferencesShowThreeSwitchesAndBackCloses() {
        // Needs no member; only the three switches and the back button are checked.
        PreferenceActivity preferences = launch(PreferenceActivity.class, new Intent());
        for (int id : new int[]{R.id.swtch_app_notifi, R.id.swtch_sms_notifi, R.id.swtch_mail_notifi}) {
            assertTrue(preferences.findViewById(id) instanceof Switch);
        }
        click(preferences.findViewById(R.id.img_back));
        assertTrue(preferences.isFinishing());
    }

    /**
     * Launches WebActivity with the given extra key present and an empty value; the key alone
     * picks the page.
     */
    private static WebView web(String extra) {
        WebActivity page = launch(WebActivity.class, new Intent().putExtra(extra, ""));
        return page.findViewById(R.id.webview);
    }

    @Test
    public void webPagesShowTheLocalTextOrLoadTheirDocument() {
        // aboutUs renders local HTML through loadDataWithBaseURL, while ma and ca load a document
        // by URL.
        assertTrue(shadowOf(web("aboutUs")).getLastLoadDataWithBaseURL().data.contains("sesli sohbet"));
        assertTrue(shadowOf(web("ma")).getLastLoadedUrl().endsWith("url=http://app.example/sozlesme/gizlilik.pdf"));
        assertTrue(shadowOf(web("ca")).getLastLoadedUrl().endsWith("url=http://app.example/sozlesme/uyelik.docx"));
    }

    @Test
    public void packagesAreListedBuyingIsUnpaidAndAReportedPurchaseIsCreditedOnce() {
        member(0);
        ProductsActivity products = launch(ProductsActivity.class, new Intent());
        waitUntil(() -> products.findViewById(R.id.rl_progressbar).getVisibility() == View.GONE);
        assertEquals("10 Dakika", text(products, R.id.tv_minute_10));
        assertEquals("9.99₺ Satın Al", text(products, R.id.tv_price_10));
        assertEquals("180 Dakika", text(products, R.id.tv_minute_180));
        assertEquals("119.99₺ Satın Al", text(products, R.id.tv_price_180));

        // Buying gives the cancel toast, and after settle the balance is still 0, so nothing was
        // credited.
        click(products.findViewById(R.id.cv_buy_30));
        assertEquals("İptal ettiğiniz için işleminizi gerçekleştiremiyoruz.", ShadowToast.getTextOfLatestToast());
        settle();
        assertEquals(0, me.balanceSeconds);

        // A reported purchase with a new token credits the 30-minute package, 30 × 60 = 1800
        // seconds.
        products.onPurchasesUpdated(BillingClient.BillingResponse.OK, Collections.singletonList(new Purchase("token-1")));
        waitUntil(() -> me.balanceSeconds == 30 * 60);
        waitUntil(() -> "Satın alma işlemi başarılı bir şekilde gerçekleşti.".equals(ShadowToast.getTextOfLatestToast()));

        // Reporting the same token again gives the error toast and the balance stays at 1800.
        products.onPurchasesUpdated(BillingClient.BillingResponse.OK, Collections.singletonList(new Purchase("token-1")));
        waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Beklenmedik bir hata oluştu."));
        assertEquals(30 * 60, me.balanceSeconds);
    }
}
