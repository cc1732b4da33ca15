/*
 * Wraps platform WindowInsets behind an InsetsImpl chain, so callers read, consume and shrink
 * insets through one type. Every instance built from a platform object gets the most derived
 * implementation, InsetsImpl29, whose lazily cached getters and consume methods read from that
 * object. The base InsetsImpl supplies neutral defaults for instances with no platform object.
 * Builder wraps a platform WindowInsets.Builder and returns a new wrapper from build. EMPTY is
 * produced by building default insets and then consuming the cutout, the stable insets and the
 * system window insets in turn.
 */
package app.insets;

import android.view.WindowInsets;

import app.font.Insets;
import app.util.ObjectUtil;
import app.util.Preconditions;

import java.util.Objects;

/**
 * Wrapper around the framework's {@link WindowInsets}.
 */
public class WindowInsetsCompat {
    private final InsetsImpl mImpl;

    private WindowInsetsCompat(WindowInsets insets) {
        // Always picks InsetsImpl29, so every wrapper created from a platform object gets the full
        // set of overrides.
        mImpl = new InsetsImpl29(this, insets);
    }

    public WindowInsetsCompat(WindowInsetsCompat src) {
        if (src != null) {
            final InsetsImpl srcImpl = src.mImpl;
            // The checks run from the most derived class down because each implementation extends
            // the one below it; testing InsetsImpl20 first would match all four and lose the more
            // specific overrides.
            if (srcImpl instanceof InsetsImpl29) {
                mImpl = new InsetsImpl29(this, (InsetsImpl29) srcImpl);
            } else if (srcImpl instanceof InsetsImpl28) {
                mImpl = new InsetsImpl28(this, (InsetsImpl28) srcImpl);
            } else if (srcImpl instanceof InsetsImpl21) {
                mImpl = new InsetsImpl21(this, (InsetsImpl21) srcImpl);
            } else if (srcImpl instanceof InsetsImpl20) {
                mImpl = new InsetsImpl20(this, (InsetsImpl20) srcImpl);
            } else {
                // A source holding the base implementation is copied as a fresh base
                // implementation bound to this wrapper.
                mImpl = new InsetsImpl(this);
            }
        } else {
            // A null source yields a wrapper with only the base defaults; the no-argument
            // BuilderBase constructor uses this as its host.
            mImpl = new InsetsImpl(this);
        }
    }

    /**
     * A builder for {@link WindowInsetsCompat} objects.
     */
    public static final class Builder {
        /**
         * Holds all builder state; every setter writes through to it, and build reads from it.
         */
        private final BuilderBase mImpl;

        public Builder() {
            mImpl = new BuilderImpl();
        }

        /**
         * Constructs a Builder that starts from the values of the given
         * {@link WindowInsetsCompat}. Any setter overrides the values taken from it.
         *
         * @param insets the insets to start from
         */
        public Builder(WindowInsetsCompat insets) {
            // The insets argument must be non-null because BuilderImpl calls toWindowInsets on it;
            // a wrapper without a platform object starts from an empty platform builder.
            mImpl = new BuilderImpl(insets);
        }

        public Builder setSystemWindowInsets(Insets insets) {
            mImpl.setSystemWindowInsets(insets);
            return this;
        }

        public Builder setStableInsets(Insets insets) {
            mImpl.setStableInsets(insets);
            return this;
        }

        /**
         * Builds a {@link WindowInsetsCompat} object from the current set of properties.
         *
         * @return a new {@link WindowInsetsCompat} object based on the currently set insets.
         */
        public WindowInsetsCompat build() {
            return mImpl.build();
        }
    }

    private abstract static class BuilderBase {
        private final WindowInsetsCompat mHost;

        BuilderBase() {
            // The cast selects the copy constructor; a bare null would match both constructors and
            // fail to compile as ambiguous.
            this(new WindowInsetsCompat((WindowInsetsCompat) null));
        }

        BuilderBase(WindowInsetsCompat host) {
            mHost = host;
        }

        abstract void setSystemWindowInsets(Insets insets);

        abstract void setStableInsets(Insets insets);

        abstract WindowInsetsCompat build();
    }

    /**
     * Builder backed by a platform {@link WindowInsets.Builder}.
     */
    private static class BuilderImpl extends BuilderBase {
        final WindowInsets.Builder mBuilder;

        BuilderImpl() {
            mBuilder = new WindowInsets.Builder();
        }

        BuilderImpl(WindowInsetsCompat host) {
            final WindowInsets oldInsets = host.toWindowInsets();
            // Starting from the old platform insets carries every value over, so the setters
            // replace only the properties they are called for.
            mBuilder = oldInsets != null ? new WindowInsets.Builder(oldInsets)
                    : new WindowInsets.Builder();
        }

        @Override
        void setStableInsets(Insets insets) {
            // Both setters convert to platform Insets, so a null argument fails with
            // NullPointerException on toPlatformInsets.
            mBuilder.setStableInsets(insets.toPlatformInsets());
        }

        @Override
        void setSystemWindowInsets(Insets insets) {
            mBuilder.setSystemWindowInsets(insets.toPlatformInsets());
        }

        @Override
        WindowInsetsCompat build() {
            // Each call wraps the platform builder's result, giving a new InsetsImpl29-backed
            // wrapper.
            return WindowInsetsCompat.fromWindowInsets(mBuilder.build());
        }
    }

    /**
     * Implementation backed by a platform {@link WindowInsets} object.
     */
    private static class InsetsImpl20 extends InsetsImpl {
        final WindowInsets mPlatformInsets;

        /**
         * Caches the system window insets; null means they have not yet been read from the
         * platform object.
         */
        private Insets mSystemInsets = null;

        InsetsImpl20(WindowInsetsCompat host,
                     WindowInsets insets) {
            super(host);
            mPlatformInsets = insets;
        }

        InsetsImpl20(WindowInsetsCompat host,
                     InsetsImpl20 insets) {
            // Wraps a new platform WindowInsets built from the source's object instead of sharing
            // it; the cached Insets fields start empty and are read again on first use.
            this(host, new WindowInsets(insets.mPlatformInsets));
        }

        @Override
        boolean isRound() {
            return mPlatformInsets.isRound();
        }

        /**
         * Reads the four platform values once and reuses the same Insets on later calls, since
         * mPlatformInsets never changes.
         */
        final Insets getSystemWindowInsets() {
            if (mSystemInsets == null) {
                mSystemInsets = Insets.of(
                        mPlatformInsets.getSystemWindowInsetLeft(),
                        mPlatformInsets.getSystemWindowInsetTop(),
                        mPlatformInsets.getSystemWindowInsetRight(),
                        mPlatformInsets.getSystemWindowInsetBottom());
            }
            return mSystemInsets;
        }

        @Override
        WindowInsetsCompat inset(int left, int top, int right, int bottom) {
            // Starts from a wrapper of this object, then shrinks the system window and stable
            // insets with subtractInsets, clamping each side at zero, and builds a new wrapper.
            final Builder builder = new Builder(WindowInsetsCompat.fromWindowInsets(mPlatformInsets));
            builder.setSystemWindowInsets(subtractInsets(getSystemWindowInsets(), left, top,
                    right, bottom));
            builder.setStableInsets(subtractInsets(getStableInsets(), left, top,
                    right, bottom));
            return builder.build();
        }
    }

    /**
     * Adds stable insets and consuming of insets.
     */
    private static class InsetsImpl21 extends InsetsImpl20 {
        /**
         * Caches the stable insets in the same way mSystemInsets caches the system window insets.
         */
        private Insets mStableInsets = null;

        InsetsImpl21(WindowInsetsCompat host,
                     WindowInsets insets) {
            super(host, insets);
        }

        InsetsImpl21(WindowInsetsCompat host,
                     InsetsImpl21 insets) {
            super(host, insets);
        }

        @Override
        boolean isConsumed() {
            return mPlatformInsets.isConsumed();
        }

        @Override
        WindowInsetsCompat consumeSystemWindowInsets() {
            // The platform call returns a new WindowInsets, which is wrapped again instead of
            // changing this wrapper.
            return WindowInsetsCompat.fromWindowInsets(mPlatformInsets.consumeSystemWindowInsets());
        }

        final Insets getStableInsets() {
            if (mStableInsets == null) {
                mStableInsets = Insets.of(
                        mPlatformInsets.getStableInsetLeft(),
                        mPlatformInsets.getStableInsetTop(),
                        mPlatformInsets.getStableInsetRight(),
                        mPlatformInsets.getStableInsetBottom());
            }
            return mStableInsets;
        }

        @Override
        WindowInsetsCompat consumeStableInsets() {
            return WindowInsetsCompat.fromWindowInsets(mPlatformInsets.consumeStableInsets());
        }
    }

    /**
     * Adds display cutout support and equality based on the platform insets.
     */
    private static class InsetsImpl28 extends InsetsImpl21 {
        InsetsImpl28(WindowInsetsCompat host,
                     WindowInsets insets) {
            super(host, insets);
        }

        InsetsImpl28(WindowInsetsCompat host,
                     InsetsImpl28 insets) {
            super(host, insets);
        }

        @Override
        DisplayCutout getDisplayCutout() {
            return DisplayCutout.create(mPlatformInsets.getDisplayCutout());
        }

        @Override
        WindowInsetsCompat consumeDisplayCutout() {
            return WindowInsetsCompat.fromWindowInsets(mPlatformInsets.consumeDisplayCutout());
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            // Equality rests on the platform objects alone, so two wrappers with equal platform
            // insets are equal whatever their cached fields hold.
            if (!(o instanceof InsetsImpl28)) {
                return false;
            }
            final InsetsImpl28 otherImpl = (InsetsImpl28) o;
            return Objects.equals(mPlatformInsets, otherImpl.mPlatformInsets);
        }

        @Override
        public int hashCode() {
            // Matches equals by hashing only the platform object.
            return mPlatformInsets.hashCode();
        }
    }

    /**
     * Uses the platform's own inset operation.
     */
    private static class InsetsImpl29 extends InsetsImpl28 {
        private Insets mSystemGestureInsets = null;
        private Insets mMandatorySystemGestureInsets = null;
        private Insets mTappableElementInsets = null;

        InsetsImpl29(WindowInsetsCompat host,
                     WindowInsets insets) {
            super(host, insets);
        }

        InsetsImpl29(WindowInsetsCompat host,
                     InsetsImpl29 insets) {
            super(host, insets);
        }

        @Override
        WindowInsetsCompat inset(int left, int top, int right, int bottom) {
            // Delegates to the platform's own inset, so InsetsImpl20's builder-based version is
            // not used for these wrappers.
            return WindowInsetsCompat.fromWindowInsets(
                    mPlatformInsets.inset(left, top, right, bottom));
        }
    }

    /**
     * Base implementation for wrappers without a platform object: not round, not consumed, no
     * cutout, Insets.NONE for both inset sets, and consume methods that return the host itself
     * unchanged.
     */
    private static class InsetsImpl {
        final WindowInsetsCompat mHost;

        InsetsImpl(WindowInsetsCompat host) {
            mHost = host;
        }

        boolean isRound() {
            return false;
        }

        boolean isConsumed() {
            return false;
        }

        WindowInsetsCompat consumeStableInsets() {
            return mHost;
        }

        WindowInsetsCompat consumeSystemWindowInsets() {
            return mHost;
        }

        WindowInsetsCompat consumeDisplayCutout() {
            return mHost;
        }

        DisplayCutout getDisplayCutout() {
            return null;
        }

        Insets getSystemWindowInsets() {
            return Insets.NONE;
        }

        Insets getStableInsets() {
            return Insets.NONE;
        }

        WindowInsetsCompat inset(int left, int top, int right, int bottom) {
            // Shrinking insets that have no platform object returns the shared EMPTY wrapper
            // instead of a modified copy.
            return EMPTY;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof InsetsImpl)) {
                return false;
            }
            final InsetsImpl other = (InsetsImpl) o;
            // Compares all five observable properties through the overridable getters, so a
            // subclass without its own equals is still compared by value.
            return isRound() == other.isRound()
                    && isConsumed() == other.isConsumed()
                    && ObjectUtil.equals(getSystemWindowInsets(), other.getSystemWindowInsets())
                    && ObjectUtil.equals(getStableInsets(), other.getStableInsets())
                    && ObjectUtil.equals(getDisplayCutout(), other.getDisplayCutout());
        }

        @Override
        public int hashCode() {
            // Hashes the same five properties that equals compares, so equal objects get equal
            // hashes.
            return ObjectUtil.hash(isRound(),
                    isConsumed(),
                    getSystemWindowInsets(),
                    getStableInsets(),
                    getDisplayCutout());
        }
    }

    /**
     * Convert a {@link android.view.WindowInsets} into a WindowInsetsCompat
     */
    public static WindowInsetsCompat fromWindowInsets(WindowInsets insets) {
        // The result is always backed by InsetsImpl29 through the private constructor.
        return new WindowInsetsCompat(
                Preconditions.requireNonNull(insets));
    }

    /**
     * @param left   the left inset in pixels
     * @param top    the top inset in pixels
     * @param right  the right inset in pixels
     * @param bottom the bottom inset in pixels
     * @return a Insets instance with the appropriate values
     */
    static Insets subtractInsets(Insets a, int left, int top, int right, int bottom) {
        // Each side is clamped at zero: a left of 10 reduced by 15 gives 0, not -5. A negative
        // amount makes that side larger instead.
        int newLeft = Math.max(0, a.left - left);
        int newTop = Math.max(0, a.top - top);
        int newRight = Math.max(0, a.right - right);
        int newBottom = Math.max(0, a.bottom - bottom);
        // When nothing changed, the same Insets object is returned without a new allocation, e.g.
        // when all four amounts are zero.
        return (newLeft == a.left && newTop == a.top && newRight == a.right
                && newBottom == a.bottom)
                ? a : Insets.of(newLeft, newTop, newRight, newBottom);
    }

    /**
     * Returns insets reduced by the given amounts on each side.
     */
    public WindowInsetsCompat inset(int left, int top, int right, int bottom) {
        // The result depends on the implementation: platform-backed wrappers return a new, smaller
        // wrapper, and the base implementation returns EMPTY.
        return mImpl.inset(left, top, right, bottom);
    }

    /**
     * Convert a WindowInsetsCompat into a {@link android.view.WindowInsets} with the same inset
     * values.
     *
     * @return A WindowInsets object with the same inset data as this WindowInsetsCompat or null
     * if these insets are not backed by a platform object.
     */
    public WindowInsets toWindowInsets() {
        if (mImpl instanceof InsetsImpl20) {
            // Returns the held platform object itself, not a copy; InsetsImpl20 and every class
            // below it hold one.
            return ((InsetsImpl20) mImpl).mPlatformInsets;
        }
        return null;
    }

    /**
     * Returns the bottom system window inset in pixels.
     */
    public int getSystemWindowInsetBottom() {
        // All four side getters read from getSystemWindowInsets, so on platform-backed wrappers
        // they share one cached Insets.
        return getSystemWindowInsets()
                .bottom;
    }

    /**
     * Returns the left system window inset in pixels.
     */
    public int getSystemWindowInsetLeft() {
        return getSystemWindowInsets().left;
    }

    /**
     * Returns the right system window inset in pixels.
     */
    public int getSystemWindowInsetRight() {
        return getSystemWindowInsets().right;
    }

    /**
     * Returns the top system window inset in pixels.
     */
    public int getSystemWindowInsetTop() {
        return getSystemWindowInsets().top;
    }

    /**
     * Returns the system window insets.
     */
    public Insets getSystemWindowInsets() {
        return mImpl.getSystemWindowInsets();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof WindowInsetsCompat)) {
            return false;
        }
        WindowInsetsCompat other = (WindowInsetsCompat) o;
        // Equality is delegated to the implementations, so the InsetsImpl28 rule applies to
        // platform-backed wrappers.
        return ObjectUtil.equals(mImpl, other.mImpl);
    }

    @Override
    public int hashCode() {
        // Hashes the implementation to stay consistent with equals.
        return mImpl == null ? 0 : mImpl.hashCode();
    }

    /**
     * Returns insets with the stable insets consumed.
     */
    public WindowInsetsCompat consumeStableInsets() {
        // Base implementations return this wrapper; platform-backed ones return a new wrapper
        // around the consumed platform object.
        return mImpl.consumeStableInsets();
    }

    /**
     * Returns insets with the system window insets consumed.
     */
    public WindowInsetsCompat consumeSystemWindowInsets() {
        return mImpl.consumeSystemWindowInsets();
    }

    /**
     * Returns insets with the display cutout consumed.
     *
     * @see DisplayCutout
     */
    public WindowInsetsCompat consumeDisplayCutout() {
        return mImpl.consumeDisplayCutout();
    }

    /**
     * Built at class initialisation. A default platform builder yields a wrapper, and each consume
     * call in turn returns a new one, so EMPTY is platform-backed; the base inset reads it only at
     * call time.
     */
    public static final WindowInsetsCompat EMPTY = new Builder().build()
            .consumeDisplayCutout()
            .consumeStableInsets()
            .consumeSystemWindowInsets();
}
