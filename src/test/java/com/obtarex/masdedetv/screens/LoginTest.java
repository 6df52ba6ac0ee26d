/*
 * Tests the login screen. Submitting without the captcha number must show a message. A full form
 * carrying the captcha the test server last issued must open the main menu, whose first row shows
 * its entries in a fixed order.
 */
package com.obtarex.masdedetv.screens;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;

import com.obtarex.masdedetv.R;
import com.obtarex.masdedetv.ScreenTest;
import com.obtarex.masdedetv.activities.LoginActivity;
import com.obtarex.masdedetv.activities.MainActivity;
import com.obtarex.masdedetv.model.Menu;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends ScreenTest {

    /**
     * Sets a field's text directly; the id must name an EditText in the activity's layout.
     */
    private static void type(Activity activity, int field, String text) {
        ((EditText) activity.findViewById(field)).setText(text);
    }

    @Test
    public void anEmptyCaptchaIsRefusedWithAMessage() {
        LoginActivity login = start(LoginActivity.class, new Intent());
        type(login, R.id.username, "ana");
        type(login, R.id.password, "ana-pass-1");
        login.findViewById(R.id.login).performClick();
        // The captcha field is never filled, so this is the message the screen gives for that
        // case.
        assertEquals("Introduce el número de la imagen", latestMessage());
    }

    @Test
    public void userPasswordAndCaptchaOpenTheMainMenu() {
        LoginActivity login = start(LoginActivity.class, new Intent());
        // The captcha to type is only known once the server has issued it, and the form must be
        // visible before it is filled in.
        idleUntil("the captcha", () -> server.lastCaptcha() != null && login.findViewById(R.id.form).isShown());
        type(login, R.id.username, "ana");
        type(login, R.id.password, "ana-pass-1");
        type(login, R.id.login_captcha, server.lastCaptcha());
        login.findViewById(R.id.login).performClick();
        Intent next = nextStarted();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = start(MainActivity.class, next);
        // The main screen's first row holds the menu entries; their titulo fields are gathered in
        // display order and compared with the string resources.
        ObjectAdapter entries = ((ListRow) browse(main).getAdapter().get(0)).getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < entries.size(); i++) {
            titles.add(((Menu) entries.get(i)).titulo);
        }
        assertEquals(List.of(string(R.string.menu_inicio), string(R.string.menu_peliculas), string(R.string.menu_series),
                string(R.string.menu_listas), string(R.string.menu_opciones)), titles);
    }
}
