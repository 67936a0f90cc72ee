/*
 * Tells whether text is a plain decimal number.
 */
package text;

import java.util.regex.Pattern;

public final class NumberText {
    private static final Pattern NUMBER = Pattern.compile("[+-]?(\\d+\\.?\\d*|\\.\\d+)([eE][+-]?\\d+)?");

    public static boolean isNumber(String text) {
        return NUMBER.matcher(text).matches();
    }
}
