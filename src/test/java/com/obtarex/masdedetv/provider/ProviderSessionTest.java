package com.obtarex.masdedetv.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obtarex.masdedetv.R;
import com.obtarex.masdedetv.StandInSite;
import com.obtarex.masdedetv.model.Login;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProviderSessionTest extends StandInSite {

    @Test
    public void refusesAWrongCaptchaAndAWrongPassword() {
        Result<Login> page = new Result<>();
        provider().checkLogin(page);
        Login login = page.get();
        login.setUsername("ana");
        login.setPassword("ana-pass-1");
        // A leading 0 spoils only the captcha, so error_login is expected rather than the
        // error_autenticacion given for a wrong password.
        login.setCaptcha("0" + server.lastCaptcha());
        Result<Boolean> wrongCaptcha = new Result<>();
        provider().submitLogin(login, wrongCaptcha);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_login),
                wrongCaptcha.await().error.getMessage());

        // A fresh Result is needed because the first one's latch has already counted down, so
        // get() on it would return the old page at once without waiting.
        provider().checkLogin(page = new Result<>());
        login = page.get();
        login.setUsername("ana");
        login.setPassword("otra");
        login.setCaptcha(server.lastCaptcha());
        Result<Boolean> wrongPassword = new Result<>();
        provider().submitLogin(login, wrongPassword);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_autenticacion),
                wrongPassword.await().error.getMessage());
    }

    @Test
    public void postsSettingsAndLanguageWithTheSessionToken() {
        logIn("luis", "luis-pass-2");
        Result<Boolean> settings = new Result<>();
        provider().postSettings(settings);
        assertTrue(settings.get());
        Result<Boolean> language = new Result<>();
        provider().postLanguage(language);
        assertTrue(language.get());
    }
}
