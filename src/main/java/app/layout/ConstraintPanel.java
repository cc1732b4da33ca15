package app.layout;

import app.insets.Themeable;

import androidx.constraintlayout.widget.ConstraintLayout;

public abstract class ConstraintPanel extends ConstraintLayout implements Themeable
{
    public static boolean enabled = false;

    protected ConstraintPanel()
    {
        // Subclasses get no context and no attribute set from this constructor.
        super(null, null);
    }
}
