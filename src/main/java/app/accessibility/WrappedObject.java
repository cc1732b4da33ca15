package app.accessibility;

/**
 * Holds a single wrapped object.
 */
public class WrappedObject {
    /**
     * Set once in the constructor. get returns that same reference.
     */
    private final Object value;

    public WrappedObject(Object value) {
        this.value = value;
    }

    /**
     * @return The unwrapped value.
     */
    public Object get() {
        return value;
    }
}
