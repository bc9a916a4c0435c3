/*
 * Stand-in for the crypto library's Base64 encoder: decoding hands on to the JDK's MIME decoder,
 * which also reads text broken into lines.
 */
package cn.tca.TopBasicCrypto.util.encoders;

import java.nio.charset.StandardCharsets;

public final class Base64 {

    private Base64() {
    }

    public static byte[] decodeBase64(String text) {
        return java.util.Base64.getMimeDecoder().decode(text.getBytes(StandardCharsets.US_ASCII));
    }
}
