// Stand-in of the app's backend server, for development and tests only.
package stackstub;

import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/** TOTP codes per RFC 6238: HMAC-SHA1, 30 second steps, 6 digits, secrets in Base32. */
final class Totp {
    private Totp() {}

    static byte[] base32(String s) {
        String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567";
        ByteBuffer out = ByteBuffer.allocate(s.length());
        int buffer = 0, bits = 0;
        for (char c : s.toUpperCase().toCharArray()) {
            if (c == '=' || c == ' ' || c == '-') continue;
            int v = alphabet.indexOf(c);
            if (v < 0) throw new IllegalArgumentException("not Base32: " + s);
            buffer = (buffer << 5) | v;
            bits += 5;
            if (bits >= 8) {
                out.put((byte) (buffer >> (bits - 8)));
                bits -= 8;
            }
        }
        byte[] result = new byte[out.position()];
        out.flip().get(result);
        return result;
    }

    static String code(byte[] key, long step) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key, "HmacSHA1"));
            byte[] h = mac.doFinal(ByteBuffer.allocate(8).putLong(step).array());
            int o = h[h.length - 1] & 0xf;
            int bin = ((h[o] & 0x7f) << 24) | ((h[o + 1] & 0xff) << 16) | ((h[o + 2] & 0xff) << 8) | (h[o + 3] & 0xff);
            return String.format("%06d", bin % 1_000_000);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** True when code matches the current step or one step before or after. */
    static boolean verify(String base32Secret, String code, long nowMillis) {
        if (code == null) return false;
        byte[] key = base32(base32Secret);
        long step = nowMillis / 1000 / 30;
        for (long s = step - 1; s <= step + 1; s++) {
            if (code(key, s).equals(code.trim())) return true;
        }
        return false;
    }

    /** Prints the current code for a secret: java stackstub.Totp BASE32SECRET */
    public static void main(String[] args) {
        System.out.println(code(base32(args[0]), System.currentTimeMillis() / 1000 / 30));
    }
}
