package app.overlay;

/**
 * Holds the drawable resource id read from the generated R class.
 */
public abstract class DrawableIds
{
    public static final int		iconResId			= R.array.waehrungen_name;
}
