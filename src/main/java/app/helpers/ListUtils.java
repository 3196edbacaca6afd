/*
 * Static list helper whose lookup never throws; a null result cannot tell a missing item from a
 * stored null.
 */
package app.helpers;

import java.util.List;

public class ListUtils {

    /**
     * The item at index, or null for a null list or an index outside it.
     */
    public static <T> T getItem(List<T> list, int index) {
        if (list == null || index < 0 || index >= list.size()) {
            return null;
        }
        return list.get(index);
    }
}
