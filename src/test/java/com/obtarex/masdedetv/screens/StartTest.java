package com.obtarex.masdedetv.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.obtarex.masdedetv.ScreenTest;
import com.obtarex.masdedetv.activities.LoginActivity;
import com.obtarex.masdedetv.activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends ScreenTest {

    @Test
    public void withNoSessionTheSplashOpensTheLoginScreen() {
        start(SplashActivity.class, new Intent());
        Intent next = nextStarted();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
