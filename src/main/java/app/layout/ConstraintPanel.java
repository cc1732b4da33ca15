package app.layout;

import app.insets.Themeable;

import android.content.Context;

import androidx.constraintlayout.widget.ConstraintLayout;

public abstract class ConstraintPanel extends ConstraintLayout implements Themeable
{
    public static boolean enabled = false;

    protected ConstraintPanel(Context context)
    {
        // Subclasses get no attribute set from this constructor.
        super(context, null);
    }
}
