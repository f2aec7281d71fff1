package com.bravedor.reader.util;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * RSA signature check of a payment result.
 */
public final class SignUtils {

    private static final String SIGN_ALGORITHMS = "SHA1WithRSA";

    /**
     * @param content   the signed text
     * @param sign      Base64 signature
     * @param publicKey Base64 X.509 public key
     * @return true only when the signature matches; any error gives false
     */
    public static boolean verify(String content, String sign, String publicKey) {
        try {
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            PublicKey pubKey = keyFactory.generatePublic(new X509EncodedKeySpec(Base64Codec.decode(publicKey)));

            Signature signature = Signature.getInstance(SIGN_ALGORITHMS);
            signature.initVerify(pubKey);
            signature.update(content.getBytes("UTF-8"));
            return signature.verify(Base64Codec.decode(sign));
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return false;
    }
}
