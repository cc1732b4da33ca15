/*
 * Eagerly created singleton implementation of Holder, reachable only through getInstance because
 * the constructor is private.
 */
package util;

public class DefaultHolder implements Holder {
    private static final DefaultHolder instance = new DefaultHolder();

    private DefaultHolder() {
    }

    public static Holder getInstance() {
        return instance;
    }
}
