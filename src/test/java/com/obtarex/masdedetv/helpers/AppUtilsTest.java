package com.obtarex.masdedetv.helpers;

import static org.junit.Assert.assertEquals;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;

import javax.crypto.Cipher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {

    @Test
    public void extractGroupKeepsTheLastMatchAndGivesEmptyWithNone() {
        assertEquals("2", AppUtils.extractGroup("id=(\\d+)", "id=1 id=2"));
        assertEquals("", AppUtils.extractGroup("id=(\\d+)", "nada"));
    }

    @Test
    public void decryptRsaRefusesTextTheEmbeddedKeyDidNotMake() throws Exception {
        // Made with another key pair's private key, as a token would be: the app's public key
        // can't read it.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(4096);
        KeyPair other = generator.generateKeyPair();
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1PADDING");
        cipher.init(Cipher.ENCRYPT_MODE, other.getPrivate());
        String token = Base64.encodeToString(cipher.doFinal("usuario".getBytes(StandardCharsets.UTF_8)), Base64.DEFAULT);

        assertEquals("", AppUtils.decryptRsa(token));
        assertEquals("", AppUtils.decryptRsa("bm8gZXMgdW4gdG9rZW4="));
        assertEquals("", AppUtils.decryptRsa(null));
    }
}
