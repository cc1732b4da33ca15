package app.ui;

/**
 * This compile-time constant is inlined into callers, so a changed value needs the callers
 * recompiled.
 */
public abstract class LayoutIds2 {
    public static final int containerLayout = 2131624099;
}
