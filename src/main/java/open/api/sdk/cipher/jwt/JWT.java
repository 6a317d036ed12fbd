package open.api.sdk.cipher.jwt;

import com.nimbusds.jose.EncryptionMethod;
import com.nimbusds.jose.JOSEException;
import com.nimbusds.jose.JWEAlgorithm;
import com.nimbusds.jose.JWEHeader;
import com.nimbusds.jose.JWEObject;
import com.nimbusds.jose.JWSAlgorithm;
import com.nimbusds.jose.JWSHeader;
import com.nimbusds.jose.JWSObject;
import com.nimbusds.jose.Payload;
import com.nimbusds.jose.crypto.RSADecrypter;
import com.nimbusds.jose.crypto.RSAEncrypter;
import com.nimbusds.jose.crypto.RSASSASigner;
import com.nimbusds.jose.crypto.RSASSAVerifier;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.text.ParseException;
import java.util.Base64;

import org.bouncycastle.crypto.CryptoException;

/**
 * JOSE work of the SDK. Keys are RSA, given as Base64 of their DER: X.509 SubjectPublicKeyInfo for
 * a public key, PKCS#8 for a private key. A sign is a compact RS256 JWS with a detached payload
 * (header..signature); an encrypted body is a compact RSA-OAEP-256/A256GCM JWE. Both carry the
 * appId as kid.
 */
public class JWT {

    /**
     * Signs the exact body string; a null body (a GET) is signed as the empty string.
     */
    public static String signJWS(String appId, String privateKey, String body) throws CryptoException {
        try {
            JWSObject jws = new JWSObject(new JWSHeader.Builder(JWSAlgorithm.RS256).keyID(appId).build(),
                    new Payload(body == null ? "" : body));
            jws.sign(new RSASSASigner(privateKey(privateKey)));
            return jws.serialize(true);
        } catch (JOSEException | GeneralSecurityException e) {
            throw new CryptoException(e.getMessage(), e);
        }
    }

    /**
     * False for a sign that is empty, malformed or does not verify over the body.
     */
    public static boolean checkJWS(String sign, String publicKey, String body) throws CryptoException {
        try {
            return JWSObject.parse(sign, new Payload(body == null ? "" : body))
                    .verify(new RSASSAVerifier(publicKey(publicKey)));
        } catch (ParseException | JOSEException e) {
            return false;
        } catch (GeneralSecurityException e) {
            throw new CryptoException(e.getMessage(), e);
        }
    }

    public static String signJWE(String appId, String publicKey, String plaintext) throws CryptoException {
        try {
            JWEObject jwe = new JWEObject(new JWEHeader.Builder(JWEAlgorithm.RSA_OAEP_256, EncryptionMethod.A256GCM)
                    .keyID(appId).build(), new Payload(plaintext));
            jwe.encrypt(new RSAEncrypter(publicKey(publicKey)));
            return jwe.serialize();
        } catch (JOSEException | GeneralSecurityException e) {
            throw new CryptoException(e.getMessage(), e);
        }
    }

    public static String decryptJWE(String jwe, String privateKey) throws CryptoException {
        try {
            JWEObject jweObject = JWEObject.parse(jwe);
            jweObject.decrypt(new RSADecrypter(privateKey(privateKey)));
            return jweObject.getPayload().toString();
        } catch (ParseException | JOSEException | GeneralSecurityException e) {
            throw new CryptoException(e.getMessage(), e);
        }
    }

    private static RSAPublicKey publicKey(String key) throws GeneralSecurityException {
        return (RSAPublicKey) KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(key)));
    }

    private static PrivateKey privateKey(String key) throws GeneralSecurityException {
        return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(key)));
    }
}
