/*
 * Holds one int constant, assigned once in a static initializer.
 */
package app.constants;

public abstract class ResourceIds {

    public static final int LAYOUT_ID;

    static {
        LAYOUT_ID = 2131558546;
    }
}
