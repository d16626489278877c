package protocol.codec;

import com.alibaba.ailabs.iot.mesh.util.HexUtils;

import java.util.Locale;

public class KeyFormatter {

    /**
     * The key as hex digits, upper-case when asked; null gives "".
     */
    public static String format(byte[] key, boolean upperCase) {
        String hex = HexUtils.toHexString(key);
        return upperCase ? hex.toUpperCase(Locale.ROOT) : hex;
    }
}
