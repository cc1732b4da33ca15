package app.overlay;

/**
 * Holds the string-array id of the currency names, read from the generated R class.
 */
public abstract class DrawableIds
{
    public static final int		currencyNames			= R.array.waehrungen_name;
}
