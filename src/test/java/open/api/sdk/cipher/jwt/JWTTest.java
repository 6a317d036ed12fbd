/*
 * Checks JWT's detached RS256 signing and RSA-OAEP JWE encryption with freshly generated key
 * pairs. A sign holds only for the same body under the matching public key, and a JWE opens only
 * under its private key.
 */
package open.api.sdk.cipher.jwt;

import org.bouncycastle.crypto.CryptoException;
import org.junit.jupiter.api.Test;
import platform.PlatformStub;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class JWTTest {
    private static final String BODY = "{\"data\":{\"orderNo\":\"A-1\"}}";

    @Test
    void signVerifiesOnlyOverTheSameBodyUnderItsKey() throws Exception {
        String[] keys = PlatformStub.newKeyPair();
        String sign = JWT.signJWS("app-1", keys[1], BODY);
        assertTrue(JWT.checkJWS(sign, keys[0], BODY));
        // One trailing space changes the detached payload, so verification fails.
        assertFalse(JWT.checkJWS(sign, keys[0], BODY + " "));
        assertFalse(JWT.checkJWS(sign, PlatformStub.newKeyPair()[0], BODY));
        assertFalse(JWT.checkJWS("", keys[0], BODY));
        assertFalse(JWT.checkJWS("not-a-jws", keys[0], BODY));
        // A null body is signed as the empty string, so it verifies against "".
        assertTrue(JWT.checkJWS(JWT.signJWS("app-1", keys[1], null), keys[0], ""));
    }

    @Test
    void encryptedBodyOpensOnlyUnderItsPrivateKey() throws Exception {
        String[] keys = PlatformStub.newKeyPair();
        String jwe = JWT.signJWE("app-1", keys[0], BODY);
        assertEquals(BODY, JWT.decryptJWE(jwe, keys[1]));
        // Unlike checkJWS, a wrong key here throws CryptoException instead of returning false.
        assertThrows(CryptoException.class, () -> JWT.decryptJWE(jwe, PlatformStub.newKeyPair()[1]));
    }
}
