package com.obtarex.masdedetv.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obtarex.masdedetv.R;
import com.obtarex.masdedetv.StandInSite;
import com.obtarex.masdedetv.helpers.AppUtils;
import com.obtarex.masdedetv.model.Login;
import com.obtarex.masdedetv.model.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProviderSessionTest extends StandInSite {

    @Test
    public void logsInWithTheCaptchaTheSiteDrewAndReadsTheUser() {
        Result<Login> page = new Result<>();
        provider().checkLogin(page);
        Login login = page.get();
        assertFalse(login.isLogged());
        assertNotNull(login.getToken());
        assertTrue(login.getCaptcha().startsWith(server.baseUrl()));

        logIn("ana", "ana-pass-1");

        Result<User> user = new Result<>();
        provider().getInfoUser(user);
        assertEquals("ana", user.get().getName());
        assertEquals("000042", user.value.getIdUser());
    }

    @Test
    public void refusesAWrongCaptchaAndAWrongPassword() {
        Result<Login> page = new Result<>();
        provider().checkLogin(page);
        Login login = page.get();
        login.setUsername("ana");
        login.setPassword("ana-pass-1");
        login.setCaptcha("0" + server.lastCaptcha());
        Result<Boolean> wrongCaptcha = new Result<>();
        provider().submitLogin(login, wrongCaptcha);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_login),
                wrongCaptcha.await().error.getMessage());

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

    @Test
    public void theSiteTokenIsNotOneTheAppAccepts() {
        Result<String> token = new Result<>();
        provider().getPublicityToken("ana", token);
        assertNotNull(token.get());
        assertEquals("", AppUtils.decryptRsa(token.value));
        assertNull(token.error);
    }
}
