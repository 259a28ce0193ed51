/*
 * Checks that two values encrypted one after another with the stub Crypto provider both decrypt to
 * their originals. Encrypting a later value must leave earlier ones readable.
 */
package com.brivador.lib.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.brivador.stub.CryptoProviderStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EncryptorUtilTest {

    @Test
    public void secureEncryptionKeepsEarlierValuesReadable() {
        // This test does not extend HostTestCase, so it installs the provider itself.
        CryptoProviderStub.install();
        Context context = RuntimeEnvironment.getApplication();
        String first = EncryptorUtil.getSecureEncryptString(context, "first");
        String second = EncryptorUtil.getSecureEncryptString(context, "second");

        assertEquals("first", EncryptorUtil.getSecureDecryptedString(context, first));
        assertEquals("second", EncryptorUtil.getSecureDecryptedString(context, second));
    }
}
