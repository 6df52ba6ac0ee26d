package com.obtarex.masdedetv;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.github.javiersantos.piracychecker.PiracyCheckerUtils;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.obtarex.masdedetv.exceptions.CustomException;
import com.obtarex.masdedetv.listeners.ResultListener;
import com.obtarex.masdedetv.model.Login;
import com.obtarex.masdedetv.provider.MegaDedeProvider;
import com.obtarex.masdedetv.provider.net.LocalHosts;

import io.realm.Realm;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;

import standin.SiteServer;

/** Starts the stand-in site on a loopback port and points the app's host setting at it. */
public abstract class StandInSite {
    protected static SiteServer server;

    @BeforeClass
    public static void startSite() {
        server = SiteServer.start(0);
        System.setProperty(LocalHosts.PROPERTY, server.baseUrl());
    }

    @AfterClass
    public static void stopSite() {
        System.clearProperty(LocalHosts.PROPERTY);
        server.stop();
    }

    /** A provider as the screens get one, with the app's Realm. */
    protected static MegaDedeProvider provider() {
        MegaDedeProvider provider = MegaDedeProvider.getInstance(RuntimeEnvironment.getApplication());
        provider.setRealm(Realm.getDefaultInstance());
        return provider;
    }

    /** Points the app at the resolver API with the key the stand-in expects, as the splash and the main menu do. */
    protected static void useResolver() {
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        remoteConfig.setDefaults(R.xml.remote_config_defaults);
        FentaLin.token = remoteConfig.getString("SERVER_API");
        server.setResolverKey(PiracyCheckerUtils.getAPKSignature(RuntimeEnvironment.getApplication()),
                remoteConfig.getString("SECRET"));
    }

    /** Logs in through the provider as the login screen does, typing the captcha the site drew. */
    protected static void logIn(String user, String password) {
        Result<Login> page = new Result<>();
        provider().checkLogin(page);
        Login login = page.get();
        login.setUsername(user);
        login.setPassword(password);
        login.setCaptcha(server.lastCaptcha());
        Result<Boolean> result = new Result<>();
        provider().submitLogin(login, result);
        assertTrue(result.get());
    }

    /** A listener that keeps what it gets; get() waits for it and fails on an error. */
    public static class Result<T> implements ResultListener<T> {
        private final CountDownLatch done = new CountDownLatch(1);
        public T value;
        public CustomException error;

        @Override
        public void onSuccess(T response) {
            value = response;
            done.countDown();
        }

        @Override
        public void onError(CustomException errorDescription) {
            error = errorDescription;
            done.countDown();
        }

        public Result<T> await() {
            try {
                assertTrue("no answer", done.await(20, TimeUnit.SECONDS));
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            return this;
        }

        public T get() {
            await();
            assertNull(error == null ? null : error.getMessage(), error);
            return value;
        }
    }
}
