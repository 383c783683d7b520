package unnamed;

import java.util.Comparator;
import java.util.Map;

/**
 * Orders map entries by key. Keys that are numbers in text form (the param codes) sort by value,
 * so "2" comes before "10"; other keys sort as text after them.
 */
public class EntryKeyComparator implements Comparator<Map.Entry> {

    @Override
    public int compare(Map.Entry first, Map.Entry second) {
        String a = String.valueOf(first.getKey());
        String b = String.valueOf(second.getKey());
        Long numA = parse(a);
        Long numB = parse(b);
        if (numA != null && numB != null) {
            return numA.compareTo(numB);
        }
        if (numA != null) {
            return -1;
        }
        if (numB != null) {
            return 1;
        }
        return a.compareTo(b);
    }

    private static Long parse(String text) {
        try {
            return Long.valueOf(text.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
