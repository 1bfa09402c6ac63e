package com.lorreno.user.paypoplibrary.network.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AesCryptoTest {

    @Test
    public void encryptedTextDecryptsBackAndGarbageFails() {
        String plain = "Mid=ATST&timestamp=20261215120000";
        String enc = AesCrypto.encrypt(plain);
        assertNotEquals(plain, enc);
        assertEquals(plain, AesCrypto.decrypt(enc));
        assertEquals("fail", AesCrypto.decrypt("not-base64-cipher"));
    }
}
