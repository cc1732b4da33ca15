package app.ui;

/**
 * These are compile-time constants inlined into callers, so a changed value needs the callers
 * recompiled.
 */
public abstract class AttrIds {
    public static final int attrPrimary = 2130771992;
    public static final int attrSecondary = 2130771993;

}
