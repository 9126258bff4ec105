/*
 * Robolectric tests drive the sign-up, SMS, login, password-reset and deep-link screens against
 * the inherited backend object, checking both what the screens show and what the backend records.
 * Most tests launch an activity, type into and click its views, and follow the intent it starts
 * into the next activity. Asynchronous answers are waited on with waitUntil or awaitStarted. The
 * form takes only local digits, and PHONE is the full number those digits are expected to become.
 */
package com.ellebex.ellebex;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.ellebex.ellebex.models.User;
import com.ellebex.ellebex.ui.activities.ForgotPasswordActivity;
import com.ellebex.ellebex.ui.activities.LoginActivity;
import com.ellebex.ellebex.ui.activities.MainActivity;
import com.ellebex.ellebex.ui.activities.RegisterActivity;
import com.ellebex.ellebex.ui.activities.SchemeActivity;
import com.ellebex.ellebex.ui.activities.SmsVerificationActivity;
import com.ellebex.ellebex.ui.activities.SplashActivity;
import com.ellebex.ellebex.ui.activities.UserActivity;
import com.ellebex.ellebex.ui.activities.WebActivity;
import com.ellebex.ellebex.util.Functions;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class AccountTest extends AppTestBase {

    /**
     * The backend keys members by this full number while the form gets only the ten local digits,
     * so registration has to prepend the default dial code for lookups on this key to match.
     */
    private static final String PHONE = "+905551112233";
    /**
     * The year is read from the clock at class load and every birth year is computed from it, so
     * the age cases hold in any year.
     */
    private static final int THIS_YEAR = Calendar.getInstance().get(Calendar.YEAR);

    /**
     * Fills the text fields and picks a birth year but leaves gender, interest and the agreement
     * box alone, so each test can vary those before submitting.
     */
    private RegisterActivity fillRegisterForm(String birthYear) {
        RegisterActivity register = launch(RegisterActivity.class, new Intent());
        View root = register.getWindow().getDecorView();
        type(root, R.id.et_user_name, "Ayşe");
        type(root, R.id.et_user_phone, "5551112233");
        type(root, R.id.et_user_email, "ayse@example.com");
        type(root, R.id.et_user_password, "gizli1");
        click(register.findViewById(R.id.tv_year));
        ListView years = ShadowDialog.getLatestDialog().findViewById(R.id.listview);
        // Row 0 of the year list is expected to be THIS_YEAR and row n to be THIS_YEAR - n, so
        // birth year B sits at row THIS_YEAR - B; the 17-year-old case picks row 17.
        int position = THIS_YEAR - Integer.parseInt(birthYear);
        // performItemClick needs a row view, so one is built from the adapter for that position;
        // the id argument simply repeats the position.
        years.performItemClick(years.getAdapter().getView(position, null, years), position, position);
        return register;
    }

    @Test
    public void registerVerifyBySmsThenLoginLandsOnMainWithStoredUser() {
        // Full path: the radio choices reach the backend as codes (male "2", both "3"), the SMS
        // code the backend generated verifies the account, and login stores the member's id and
        // token locally.
        RegisterActivity register = fillRegisterForm("1990");
        assertEquals("1990", text(register.getWindow().getDecorView(), R.id.tv_year));
        click(register.findViewById(R.id.rb_male));
        click(register.findViewById(R.id.rb_interesting_both));
        click(register.findViewById(R.id.cb_confidentiality));
        click(register.findViewById(R.id.cv_register));
        Intent toSms = awaitStarted(register);
        assertEquals(SmsVerificationActivity.class.getName(), toSms.getComponent().getClassName());
        assertEquals("1990", backend.member(PHONE).birthYear);
        assertEquals("2", backend.member(PHONE).gender);
        assertEquals("3", backend.member(PHONE).interestingGender);

        SmsVerificationActivity sms = launch(SmsVerificationActivity.class, toSms);
        type(sms.getWindow().getDecorView(), R.id.et_verification, backend.lastSmsCode(PHONE));
        click(sms.findViewById(R.id.cv_verification));
        Intent toLogin = awaitStarted(sms);
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
        // The login screen receives the number under the "cep" extra and shows it already
        // formatted, so only the password has to be typed.
        assertEquals(PHONE, toLogin.getStringExtra("cep"));

        LoginActivity login = launch(LoginActivity.class, toLogin);
        assertEquals("(555) 111-2233", text(login.getWindow().getDecorView(), R.id.et_user_phone));
        type(login.getWindow().getDecorView(), R.id.et_user_password, "gizli1");
        click(login.findViewById(R.id.cardView));
        assertEquals(MainActivity.class.getName(), awaitStarted(login).getComponent().getClassName());
        // Functions.getUser reads the locally stored user, so these matches show that both the id
        // from the login answer and the token were saved.
        User stored = new Functions(app).getUser(app);
        assertEquals(backend.member(PHONE).id, stored.getId());
        assertEquals(backend.member(PHONE).token, stored.getUser_token());
        // Status becomes "2" once the SMS code is accepted; the login test uses "3" for a closed
        // account.
        assertEquals("2", backend.member(PHONE).status);
    }

    @Test
    public void registerFormRules() {
        RegisterActivity register = launch(RegisterActivity.class, new Intent());
        click(register.findViewById(R.id.cv_register));
        assertEquals(register.getString(R.string.fill_all_fields), text(register.getWindow().getDecorView(), R.id.tv_warning));

        // Seventeen years before THIS_YEAR is one year too young, so the age warning appears even
        // though the agreement is ticked.
        register = fillRegisterForm(String.valueOf(THIS_YEAR - 17));
        click(register.findViewById(R.id.cb_confidentiality));
        click(register.findViewById(R.id.cv_register));
        assertEquals(register.getString(R.string.age_limit), text(register.getWindow().getDecorView(), R.id.tv_warning));

        // fillRegisterForm launches a fresh form with the box unticked, so this click hits the
        // agreement rule. settle is called before the backend check so that a request sent anyway
        // would already have been recorded.
        register = fillRegisterForm("1990");
        click(register.findViewById(R.id.cv_register));
        assertEquals("Lütfen gizlilik sözleşmesini onaylanıyınız.", ShadowToast.getTextOfLatestToast());
        settle();
        assertNull(backend.member(PHONE));

        // This click ticks the box, and the address has no domain suffix, so the email rule is the
        // one that fires.
        click(register.findViewById(R.id.cb_confidentiality));
        type(register.getWindow().getDecorView(), R.id.et_user_email, "ayse@example");
        click(register.findViewById(R.id.cv_register));
        assertEquals(register.getString(R.string.invalid_email), ShadowToast.getTextOfLatestToast());
        type(register.getWindow().getDecorView(), R.id.et_user_email, "ayse@example.com");
        // Six digits are too short for a number, so the phone warning shows and nothing is sent or
        // started.
        type(register.getWindow().getDecorView(), R.id.et_user_phone, "555111");
        click(register.findViewById(R.id.cv_register));
        assertEquals(register.getString(R.string.invalid_phone_number), text(register.getWindow().getDecorView(), R.id.tv_warning));
        settle();
        assertNull(backend.member(PHONE));
        assertNull(nextStarted(register));
        type(register.getWindow().getDecorView(), R.id.et_user_phone, "5551112233");
        // The box toggles on each click: this click unticks it and the click after addMember ticks
        // it again, leaving it ticked for the submit.
        click(register.findViewById(R.id.cb_confidentiality));

        // With a member already holding PHONE the server refuses the registration; the test waits
        // for the warning containing "kayıtlı" and checks that no screen starts.
        backend.addMember(PHONE, "x", "Var", "1980");
        click(register.findViewById(R.id.cb_confidentiality));
        click(register.findViewById(R.id.cv_register));
        // A separate local is needed because register is reassigned above and the lambda can only
        // capture an effectively final variable.
        RegisterActivity twice = register;
        waitUntil(() -> text(twice.getWindow().getDecorView(), R.id.tv_warning).contains("kayıtlı"));
        assertNull(nextStarted(register));

        // The agreement link opens WebActivity with an "ma" extra; only the extra's presence is
        // checked.
        click(register.findViewById(R.id.tv_agreement));
        Intent web = nextStarted(register);
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.hasExtra("ma"));
    }

    @Test
    public void countryPickerWritesTheDialCodeThatRegistrationUses() {
        // Opens the country dialog, finds Türkiye and Almanya in its list and picks Almanya. It
        // then expects +49 to replace the default code and to be prepended to the same local
        // digits on registration.
        RegisterActivity register = fillRegisterForm("1990");
        click(register.findViewById(R.id.tv_country_code));
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView list = dialog.findViewById(R.id.rv_country);
        // Without a measure and layout pass the RecyclerView has no child rows to search; the 1000
        // by 4000 size gives it room to bind many rows at once.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 4000);
        boolean turkey = false;
        View germany = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            String name = text(list.getChildAt(i), R.id.tv_country_name);
            turkey |= name.equals("Türkiye");
            if (name.equals("Almanya")) {
                germany = list.getChildAt(i).findViewById(R.id.country_main);
            }
        }
        assertTrue(turkey);
        click(germany);
        assertEquals("+49", text(register.getWindow().getDecorView(), R.id.tv_country_code));
        click(register.findViewById(R.id.cb_confidentiality));
        click(register.findViewById(R.id.cv_register));
        // The member appears as +49 followed by the local digits, showing that the picked dial
        // code, not the default, went into the request.
        waitUntil(() -> backend.member("+495551112233") != null);
    }

    @Test
    public void loginBranches() {
        // One login screen is reused while a single thing changes each time: empty fields, short
        // phone, wrong password, unverified SMS, closed account. The member object is edited
        // directly between attempts to change what the backend answers.
        LoginActivity login = launch(LoginActivity.class, new Intent());
        View root = login.getWindow().getDecorView();
        click(login.findViewById(R.id.cardView));
        assertEquals(login.getString(R.string.fill_all_fields), text(root, R.id.tv_warning));

        type(root, R.id.et_user_phone, "55511");
        type(root, R.id.et_user_password, "gizli1");
        click(login.findViewById(R.id.cardView));
        assertEquals(login.getString(R.string.invalid_phone_number), text(root, R.id.tv_warning));

        Backend.Member member = backend.addMember(PHONE, "gizli1", "Ayşe", "1990");
        type(root, R.id.et_user_phone, "5551112233");
        type(root, R.id.et_user_password, "yanlis");
        click(login.findViewById(R.id.cardView));
        waitUntil(() -> "Telefon numarası veya şifre hatalı.".equals(ShadowToast.getTextOfLatestToast()));

        // With the SMS-verify flag at "1", login is refused with a dialog whose positive button
        // opens SMS verification with the member's token, and a new code is then recorded by the
        // backend.
        member.smsVerify = "1";
        type(root, R.id.et_user_password, "gizli1");
        click(login.findViewById(R.id.cardView));
        waitUntil(() -> "Sms doğrulaması yapmadığınız için giriş yapamazsınız".equals(dialogMessage()));
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        Intent toSms = nextStarted(login);
        assertEquals(SmsVerificationActivity.class.getName(), toSms.getComponent().getClassName());
        assertEquals(member.token, toSms.getStringExtra("token"));
        waitUntil(() -> backend.lastSmsCode(PHONE) != null);

        member.smsVerify = "0";
        // Status "3" with a verified SMS gives the closed-account dialog, and no user is stored
        // locally.
        member.status = "3";
        click(login.findViewById(R.id.cardView));
        waitUntil(() -> String.valueOf(dialogMessage()).startsWith("Hesabınız kapatıldığı için"));
        assertNull(new Functions(app).getUser(app));
    }

    @Test
    public void wrongSmsCodeIsRefused() {
        // An empty code is refused on the screen with a toast. A wrong code goes to the backend,
        // is refused there, leaves the flag at "1" and starts no screen.
        Backend.Member member = backend.addMember(PHONE, "gizli1", "Ayşe", "1990");
        member.smsVerify = "1";
        SmsVerificationActivity sms = launch(SmsVerificationActivity.class,
                new Intent(app, SmsVerificationActivity.class).putExtra("token", member.token));
        click(sms.findViewById(R.id.cv_verification));
        assertEquals(sms.getString(R.string.fill_all_fields), ShadowToast.getTextOfLatestToast());
        type(sms.getWindow().getDecorView(), R.id.et_verification, "no");
        click(sms.findViewById(R.id.cv_verification));
        waitUntil(() -> "Doğrulama kodu hatalı.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1", member.smsVerify);
        assertNull(nextStarted(sms));
    }

    @Test
    public void forgotPassword() {
        // A short number fails on the screen. An unknown number gives the backend's not-found
        // toast and the screen stays open. Once the member exists, the same click closes the
        // screen with the password-sent toast.
        ForgotPasswordActivity forgot = launch(ForgotPasswordActivity.class, new Intent());
        View root = forgot.getWindow().getDecorView();
        type(root, R.id.et_user_phone, "555");
        click(forgot.findViewById(R.id.cardView));
        assertEquals(forgot.getString(R.string.invalid_phone_number), text(root, R.id.tv_warning));

        type(root, R.id.et_user_phone, "5551112233");
        click(forgot.findViewById(R.id.cardView));
        waitUntil(() -> "Bu telefon numarası ile kayıtlı üye bulunamadı.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!forgot.isFinishing());

        backend.addMember(PHONE, "gizli1", "Ayşe", "1990");
        click(forgot.findViewById(R.id.cardView));
        waitUntil(forgot::isFinishing);
        assertEquals("Şifreniz telefonunuza gönderilmiştir.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deepLinkOpensTheProfileForAStoredUserElseTheSplash() {
        // The same view intent for a user-profile link ending in 42 goes to the splash when no
        // user is stored, and to UserActivity with user_id "42" after login. resolveActivity
        // confirms that such a link resolves to an activity of the app.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/user/42"));
        SchemeActivity guest = launch(SchemeActivity.class, link);
        assertEquals(SplashActivity.class.getName(), nextStarted(guest).getComponent().getClassName());

        backend.addMember(PHONE, "gizli1", "Ayşe", "1990");
        login(PHONE, "gizli1");
        SchemeActivity member = launch(SchemeActivity.class, link);
        Intent next = nextStarted(member);
        assertEquals(UserActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("42", next.getStringExtra("user_id"));
        assertNotNull(app.getPackageManager().resolveActivity(link, 0));
    }

    @Test
    public void phoneFieldIsFormattedAndAgeRulesHold() {
        EditText phone = new EditText(app);
        // The watcher is given the EditText it formats and is attached before setText, so each
        // setText comes out reformatted.
        phone.addTextChangedListener(new Functions(app).setPhoneNumberTextWatcher(phone));
        phone.setText("5551");
        assertEquals("(555) 1", phone.getText().toString());
        phone.setText("5551112233");
        assertEquals("(555) 111-2233", phone.getText().toString());

        Functions functions = new Functions(app);
        assertEquals("", functions.isUnder18(String.valueOf(THIS_YEAR - 17)));
        assertEquals(String.valueOf(THIS_YEAR - 18), functions.isUnder18(String.valueOf(THIS_YEAR - 18)));
        assertEquals("", functions.isUnder18("yıl"));
        assertEquals("30", functions.calculationAge(String.valueOf(THIS_YEAR - 30)));
        assertEquals("", functions.calculationAge(String.valueOf(THIS_YEAR - 61)));
    }
}
