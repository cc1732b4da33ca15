/*
 * Static checks that return their argument: null fails through getClass(), and negative ints throw
 * IllegalArgumentException.
 */
package app.util;

public abstract class Preconditions {

    public static Object requireNonNull(Object o) {
        o.getClass();
        return o;
    }

    public static int requireNonNegative(int i) {
        if (i < 0) {
            throw new IllegalArgumentException();
        }
        return i;
    }

}
