package it.dallania.seta.helpers;

import java.math.BigDecimal;

/**
 * Text and number conversions. Numbers always use '.' as decimal separator, whatever the locale,
 * because the text goes into URLs, headers and JSON.
 */
public class FormatHelper {

    /**
     * Null or empty text gives 0.
     */
    public static float str2float(String value) {
        if (value == null || value.trim().isEmpty()) return 0f;
        return Float.parseFloat(value.trim());
    }

    public static String float2str(float value) {
        return Float.toString(value);
    }

    /**
     * Full precision, plain notation: 44.6471 stays "44.6471", 1.0E-4 becomes "0.0001".
     */
    public static String latLng2str(double value) {
        String text = Double.toString(value);
        if (text.indexOf('E') < 0) return text;
        return BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
    }

    /**
     * Null or empty text gives 0.
     */
    public static double str2latLng(String value) {
        if (value == null || value.trim().isEmpty()) return 0d;
        return Double.parseDouble(value.trim());
    }

    /**
     * The text on a single line: every line break, with the blanks around it, becomes one space.
     * Null gives "".
     */
    public static String inlineStr(String value) {
        if (value == null) return "";
        return value.replaceAll("\\s*[\\r\\n]+\\s*", " ").trim();
    }

    /**
     * Text longer than maxLen is cut to maxLen characters, the last one being an ellipsis.
     * Null gives "".
     */
    public static String reduce(String value, int maxLen) {
        if (value == null) return "";
        if (maxLen <= 0) return "";
        if (value.length() <= maxLen) return value;
        return value.substring(0, maxLen - 1) + "\u2026";
    }
}
