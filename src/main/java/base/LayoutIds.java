/*
 * Constant names for the disclaimer, info and splash layout ids.
 */
package base;

import com.valdatia.bmw.R;

public abstract class LayoutIds {
    public static final int disclaimer = R.layout.disclaimer;
    public static final int info = R.layout.info;
    public static final int splash = R.layout.splash;
}
