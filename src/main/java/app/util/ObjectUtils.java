/*
 * Hashes any number of values together through Objects.hash.
 */
package app.util;

import java.util.Objects;

public abstract class ObjectUtils {

    public static int hash(Object... values) {
        return Objects.hash(values);
    }
}
