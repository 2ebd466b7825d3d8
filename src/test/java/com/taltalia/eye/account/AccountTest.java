/*
 * Robolectric tests that drive the login, registration and password reset screens by typing into
 * fields and clicking buttons, then read the latest toast, the result text or the next started
 * activity. Accounts are created either through the register screen or directly with
 * ClientCore.registerUser. launch() finds the launcher activity and asserts it is LoginActivity
 * before building it. One test shows that a checked auto-login box makes the next launch go
 * straight to MainActivity, and another that a failed automatic login leaves that setting on.
 */
package com.taltalia.eye.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.Player.web.websocket.ClientCore;
import com.ramona0.eye.R;
import com.taltalia.eye.account.view.LoginActivity;
import com.taltalia.eye.account.view.RegisterActivity;
import com.taltalia.eye.account.view.ResetPasswordActivity;
import com.taltalia.eye.main.view.MainActivity;

import app.preview.state.UserSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The account screens through their presenters and the stand-in account server.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Fails the test if the manifest's launcher activity is not LoginActivity.
     */
    private static LoginActivity launch() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        String name = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launch, 0).get(0).activityInfo.name;
        assertEquals(LoginActivity.class.getName(), name);
        return Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Clicks, runs the main looper's posted work so the result is shown, and returns the latest
     * toast text, which can be an earlier toast if this click showed none.
     */
    private static String click(Activity a, int id) {
        a.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void registerThenLoginReachesMainAndAutoLoginNextTime() {
        LoginActivity login = launch();
        login.findViewById(R.id.tv_login_register).performClick();
        // Robolectric records started activities instead of starting them, so each next screen is
        // built by hand from the recorded intent.
        Intent toRegister = shadowOf(login).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), toRegister.getComponent().getClassName());

        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, toRegister).setup().get();
        type(register, R.id.et_register_username, "alice");
        type(register, R.id.et_register_password, "secret1");
        type(register, R.id.et_register_confirm, "secret1");
        type(register, R.id.et_register_email, "alice@example.com");
        assertEquals("Registration succeeded, please keep your account:\nUsername:alice, Password:secret1",
                click(register, R.id.btn_register));
        // The intent back to login carries the new user name, which the login field then shows.
        Intent back = shadowOf(register).getNextStartedActivity();

        login = Robolectric.buildActivity(LoginActivity.class, back).setup().get();
        assertEquals("alice", ((EditText) login.findViewById(R.id.et_login_username)).getText().toString());
        ((CheckBox) login.findViewById(R.id.cb_login_auto)).setChecked(true);
        assertEquals("Login successful", click(login, R.id.btn_login));
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());

        // With auto login saved, a new launch starts MainActivity without any click.
        LoginActivity again = launch();
        ShadowLooper.idleMainLooper();
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wrongPasswordAndEmptyFieldShowTheirMessages() {
        // The user exists, so the wrong password is checked against a real account.
        ClientCore.getInstance().registerUser("bob", "right12", "bob@bob.com", null);
        LoginActivity login = launch();
        type(login, R.id.et_login_username, "");
        assertEquals("Enter user name", click(login, R.id.btn_login));
        type(login, R.id.et_login_username, "bob");
        type(login, R.id.et_login_password, "");
        assertEquals("Please enter a password", click(login, R.id.btn_login));
        type(login, R.id.et_login_password, "wrong12");
        assertEquals("Wrong password", click(login, R.id.btn_login));
        // None of the failed attempts started an activity.
        assertEquals(null, shadowOf(login).getNextStartedActivity());
    }

    /** An automatic login that fails (the password was changed elsewhere) leaves auto login on. */
    @Test
    public void failedAutoLoginKeepsAutoLoginOn() {
        // The saved password differs from the registered one, so the automatic login at launch
        // fails.
        ClientCore.getInstance().registerUser("frank", "new123", "frank@x.com", null);
        UserSettings settings = UserSettings.getInstance();
        settings.setUserName("frank");
        settings.setPassword("old123");
        settings.setAutoLogin(true);
        launch();
        ShadowLooper.idleMainLooper();
        assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
        assertTrue(settings.isAutoLogin());
    }

    @Test
    public void registerChecksRunInOrder() {
        RegisterActivity r = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // Each row gives user name, password, confirmation, e-mail and the expected toast; each
        // row gets past one more check than the last, so the rows fix the order: name, password,
        // length of at least 6, confirmation, match, e-mail present, e-mail form.
        String[][] steps = {
                {"", "", "", "", "Enter user name"},
                {"u", "", "", "", "Please enter a password"},
                {"u", "12345", "", "", "Password must be at least 6 characters"},
                {"u", "123456", "", "", "Please confirm the password"},
                {"u", "123456", "123457", "", "The passwords do not match"},
                {"u", "123456", "123456", "", "Please enter an e-mail"},
                {"u", "123456", "123456", "u@x", "Invalid e-mail address"},
        };
        for (String[] s : steps) {
            type(r, R.id.et_register_username, s[0]);
            type(r, R.id.et_register_password, s[1]);
            type(r, R.id.et_register_confirm, s[2]);
            type(r, R.id.et_register_email, s[3]);
            assertEquals(s[4], click(r, R.id.btn_register));
        }
    }

    @Test
    public void resetAnswersKnownAndUnknownUsersWithMaskedEmail() {
        ClientCore core = ClientCore.getInstance();
        // The three accounts show the masking in the reset message: a local part longer than 3
        // characters keeps its first 3 and stars the rest, 5 characters giving 3 kept and 2 stars,
        // while a 3-character one is starred in full.
        core.registerUser("carol", "123456", "abcab@ab.com", null);
        core.registerUser("dan", "123456", "bob@bob.com", null);
        core.registerUser("eve", "123456", "abc(de@x.com", null);
        LoginActivity login = launch();
        login.findViewById(R.id.tv_login_forget).performClick();
        ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        String[][] steps = {
                {"nobody", "This username is not registered"},
                {"carol", "A reset e-mail has been sent to : abc**@ab.com"},
                {"dan", "A reset e-mail has been sent to : ***@bob.com"},
                {"eve", "A reset e-mail has been sent to : abc***@x.com"},
        };
        // The same screen is used for every step, and each step reads the result text rather than
        // a toast.
        for (String[] s : steps) {
            type(reset, R.id.et_reset_username, s[0]);
            click(reset, R.id.btn_reset_send);
            assertEquals(s[1], ((TextView) reset.findViewById(R.id.tv_reset_result)).getText().toString());
        }
    }
}
