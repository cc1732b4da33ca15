package app.ui;

/**
 * These are compile-time constants inlined into callers, so a changed value needs the callers
 * recompiled.
 */
public abstract class ViewIds2 {
    public static final int titleView = 2131558554;
    public static final int valueView = 2131558629;
    public static final int labelView = 2131558795;
    public static final int buttonView = 2131558899;
}
