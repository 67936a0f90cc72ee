/*
 * Splits text at the earliest of several delimiters.
 */
package text;

import java.util.ArrayList;
import java.util.List;

public final class TextSplit {
    // Returns at most limit pieces; the last one holds the rest of the text.
    public static List<String> split(String text, String[] delimiters, int limit) {
        List<String> pieces = new ArrayList<>();
        int start = 0;
        while (pieces.size() + 1 < limit) {
            int at = -1;
            String found = null;
            for (String delimiter : delimiters) {
                int index = text.indexOf(delimiter, start);
                if (index >= 0 && (at < 0 || index < at)) {
                    at = index;
                    found = delimiter;
                }
            }
            if (found == null) {
                break;
            }
            pieces.add(text.substring(start, at));
            start = at + found.length();
        }
        pieces.add(text.substring(start));
        return pieces;
    }
}
