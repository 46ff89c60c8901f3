/*
 * Tests of the registration screen against the account server. A new customer registers with a
 * profession, and the app stores the id, user name and link flag. An address already registered
 * logs in with the same id and updates the institution on the server. Empty, malformed and too
 * short inputs get their own messages, and skip and login close the screen with their action
 * strings in "key_register_action".
 */
package com.telbeza.skillshub.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.Spinner;
import android.widget.TextView;

import com.telbeza.skillshub.host.Host;
import com.telbeza.skillshub.util.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    private final Host host = new Host();

    @Test
    public void aNewCustomerRegistersWithAProfessionAndIsLinked() throws Exception {
        Activity register = host.start(RegisterActivity.class);
        Spinner profession = host.find("register_profession");
        // Five professions are offered, and none is selected until one is set.
        assertEquals(5, profession.getCount());
        assertNull(profession.getSelectedItem());
        fill("Mary", "Seacole", "St Thomas", "mary@example.com", "crimea1");
        // Entry 2 must be stored on the server as "Registered nurse".
        profession.setSelection(2);
        host.click("btn_register_regpage");

        // A finished registration returns result code 8 with the "success_register" action.
        assertEquals(8, shadowOf(register).getResultCode());
        assertEquals("success_register", shadowOf(register).getResultIntent().getStringExtra("key_register_action"));
        String id = PrefUtils.getSkyscapeCustomerId(host.app());
        assertEquals("Registered nurse", Host.server().customer(id).getString("profession"));
        assertEquals("mary@example.com", PrefUtils.getSkyscapeUserName(host.app()));
        assertTrue(PrefUtils.isSkyscapeAccountLinked(host.app()));
    }

    @Test
    public void aKnownEmailLogsInAndUpdatesTheInstitution() throws Exception {
        // The customer already exists, so registering again with the same password keeps the
        // server's id instead of creating a new one.
        String id = LoginActivityTest.register("clara@example.com", "barton1");
        Activity register = host.start(RegisterActivity.class);
        fill("Clara", "Barton", "Red Cross", "clara@example.com", "barton1");
        host.click("btn_register_regpage");

        assertEquals("success_register", shadowOf(register).getResultIntent().getStringExtra("key_register_action"));
        assertEquals(id, PrefUtils.getSkyscapeCustomerId(host.app()));
        assertEquals("Red Cross", Host.server().customer(id).getString("institution"));
    }

    @Test
    public void fieldsAreCheckedAndSkipAndLoginReturnTheirActions() {
        host.start(RegisterActivity.class);
        // Only required fields are flagged; the empty institution has no error.
        host.click("btn_register_regpage");
        assertEquals("First name is required", host.<TextView>find("register_first_name").getError().toString());
        assertEquals("E-mail is required", host.<TextView>find("register_email").getError().toString());
        assertNull(host.<TextView>find("register_institution").getError());
        // "ann@example" has no dot after the @ and is refused as an address.
        fill("Ann", "Lee", "", "ann@example", "secret1");
        host.click("btn_register_regpage");
        assertEquals("Enter a valid e-mail address.", text("android:message"));
        host.back();
        // "short" has 5 characters, below the 6 to 12 range.
        fill("Ann", "Lee", "", "ann@example.com", "short");
        host.click("btn_register_regpage");
        assertEquals("The password must have 6 to 12 characters.", text("android:message"));
        host.back();

        // The register screen is still open after the dialogs, and skip closes it with
        // "skip_register".
        Activity skip = host.top();
        host.click("btn_skip_regpage");
        assertEquals("skip_register", shadowOf(skip).getResultIntent().getStringExtra("key_register_action"));
        // A second register screen, whose login button returns the "login" action.
        Activity login = host.start(RegisterActivity.class);
        host.click("btn_login_regpage");
        assertEquals("login", shadowOf(login).getResultIntent().getStringExtra("key_register_action"));
    }

    /**
     * Fills the five text fields by id; an empty institution is typed as "".
     */
    private void fill(String first, String last, String institution, String email, String password) {
        host.type("register_first_name", first);
        host.type("register_last_name", last);
        host.type("register_institution", institution);
        host.type("register_email", email);
        host.type("register_password", password);
    }

    private String text(String id) {
        return host.<TextView>find(id).getText().toString();
    }
}
