/*
 * Robolectric tests of the login screen against an account server reached through Host. One test
 * registers a customer, logs in and checks the stored id, user name, link flag, the "Link" result
 * extra and the licence refusal dialog. The other walks through the screen's field errors, wrong
 * password, password reset, offline check and the contact-support mail. register is shared with
 * the other account tests.
 */
package com.telbeza.skillshub.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.telbeza.skillshub.host.Host;
import com.telbeza.skillshub.ui.contactsupport.ContactSupportActivity;
import com.telbeza.skillshub.util.PrefUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.HttpURLConnection;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private final Host host = new Host();

    @Test
    public void aRegisteredCustomerLogsInIsLinkedAndSeesTheLicenceRefusal() throws Exception {
        String id = register("grace@example.com", "secret1");
        Activity login = host.start(LoginActivity.class);
        // The address is typed with surrounding spaces; the assertion on the stored user name
        // expects it trimmed.
        host.type("emailEditText", " grace@example.com ");
        host.type("passwordEditText", "secret1");
        host.click("loginButton");

        // The stored customer id must equal the one the server returned at registration.
        assertEquals(id, PrefUtils.getSkyscapeCustomerId(host.app()));
        assertEquals("grace@example.com", PrefUtils.getSkyscapeUserName(host.app()));
        assertTrue(PrefUtils.isSkyscapeAccountLinked(host.app()));
        assertEquals("Link", shadowOf(login).getResultIntent().getStringExtra("account_link_action"));
        // Shown as the screen closes, it goes with it.
        assertEquals("No SkillsHub licence is registered for this account.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(login.isFinishing());
    }

    @Test
    public void wrongEmptyOfflineForgottenAndSupportEachGetTheirAnswer() throws Exception {
        register("alan@example.com", "secret2");
        host.start(LoginActivity.class);
        // With both fields empty, each field gets its own error.
        host.click("loginButton");
        assertEquals("E-mail is required", host.<TextView>find("emailEditText").getError().toString());
        assertEquals("Password is required", host.<TextView>find("passwordEditText").getError().toString());
        host.type("emailEditText", "alan@example.com");
        host.type("passwordEditText", "wrong12");
        host.click("loginButton");
        // A wrong password for a registered address gives this one message.
        assertEquals("The e-mail or password is not correct.", text("android:message"));
        host.back();
        // forgot_password uses the address in the e-mail field, so the reply names it; an
        // unregistered address gets a different message.
        host.click("forgot_password");
        assertEquals("A link to reset your password was sent to alan@example.com.", text("android:message"));
        host.back();
        host.type("emailEditText", "nobody@example.com");
        host.click("forgot_password");
        assertEquals("No account uses nobody@example.com.", text("android:message"));
        host.back();
        // With the connection off, the login check stops before reaching the server.
        host.online(false);
        host.click("loginButton");
        assertEquals("There is no internet connection.", text("android:message"));
        host.back();

        host.click("contact_support");
        assertTrue(host.top() instanceof ContactSupportActivity);
        assertEquals("Report an issue", text("txt_support_header"));
        host.type("text_support_message", "The quiz froze");
        host.click("btn_support_send");
        // The mail intent is the first one recorded by host.outside(). Its data is the support
        // mailto address and its text is the typed message.
        Intent mail = host.outside().get(0).intent;
        assertEquals("mailto:support@skillshub.example", mail.getDataString());
        assertEquals("The quiz froze", mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    private String text(String id) {
        return host.<TextView>find(id).getText().toString();
    }

    /** Registers a customer on the account server, as another device would. */
    static String register(String email, String password) throws Exception {
        // Posts a new customer as JSON to the account server and returns the reply's CustomerId,
        // so tests can compare it with what the app stores.
        HttpURLConnection conn = Host.post("/api/customer/add", new JSONObject().put("first_name", "Test").put("last_name", "User")
                .put("contact_email", email).put("password", password));
        return new JSONObject(new String(conn.getInputStream().readAllBytes(), "UTF-8")).getString("CustomerId");
    }
}
