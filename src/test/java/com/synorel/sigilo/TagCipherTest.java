package com.synorel.sigilo;

import com.synorel.sigilo.util.TripleDES;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(SigiloTestRunner.class)
public class TagCipherTest {

    @Test
    public void dataRoundTripsAndKeyFileOnlyOpensForItsOwnTag() throws Exception {
        byte[] uid = {0x04, 0x11, 0x22, 0x33, 0x44, 0x55, 0x66};
        byte[] otherUid = {0x04, 0x11, 0x22, 0x33, 0x44, 0x55, 0x76};

        // the data file: padded text under phrase 2 (a new cipher's key)
        String text = "1500000000000;;Mixer,SN1,M1,,,,,,,,,120,A1B2C3,ASSET-7,,;;3,1500000000000,12.5;";
        byte[] cipherText = new TripleDES().encode(TripleDES.padString(text));
        assertEquals(0, cipherText.length % 8);
        assertEquals(text, TripleDES.stripPadding(new TripleDES().decode(cipherText)));

        // the key file: phrase 2 under the key built from phrase 1 and the tag's UID
        TripleDES keyCipher = new TripleDES();
        keyCipher.setKey(TripleDES.constructKeyBytes(TripleDES.getKeyPhrase1(), uid));
        byte[] keyFile = keyCipher.encode(TripleDES.getKeyPhrase2());
        assertTrue(Arrays.equals(keyCipher.decode(keyFile), TripleDES.getKeyPhrase2()));

        // copied to another tag, the check the readers make refuses it
        keyCipher.setKey(TripleDES.constructKeyBytes(TripleDES.getKeyPhrase1(), otherUid));
        assertFalse(Arrays.equals(keyCipher.decode(keyFile), TripleDES.getKeyPhrase2()));
    }
}
