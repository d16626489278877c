/*
 * Treats a null collection the same as an empty one.
 */
package fence.core.alarm.common.base;

import java.util.Collection;

public class CollectionUtil {
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
