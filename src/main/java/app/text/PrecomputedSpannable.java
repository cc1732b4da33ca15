/*
 * Only the nested PrecomputedParams type is shown here. It wraps a PrecomputedText.Params and
 * copies out its paint, text direction, break strategy and hyphenation frequency.
 * isSameTextMetrics compares the settings that affect measurement. equals builds on it and adds
 * the text direction. hashCode hashes a subset of what equals compares, so two equal instances
 * always get equal hashes.
 */
package app.text;

import android.text.PrecomputedText;
import android.text.Spannable;
import android.text.TextDirectionHeuristic;
import android.text.TextPaint;
import android.text.TextUtils;

import app.util.ObjectUtils;

/**
 * Declared abstract while implementing Spannable, so subclasses must supply the Spannable methods.
 */
public abstract class PrecomputedSpannable implements Spannable {

    public static final class PrecomputedParams {
        private final TextPaint textPaint;

        private final TextDirectionHeuristic textDirection;

        private final int breakStrategy;

        private final int hyphenationFrequency;

        /**
         * The original params object is kept alongside the copied fields, for package-level use.
         */
        final PrecomputedText.Params params;


        public PrecomputedParams(PrecomputedText.Params params) {
            this.textPaint = params.getTextPaint();
            this.textDirection = params.getTextDirection();
            this.breakStrategy = params.getBreakStrategy();
            this.hyphenationFrequency = params.getHyphenationFrequency();
            this.params = params;
        }

        /**
         * Checks break strategy, hyphenation, then each paint setting in turn, and returns false
         * at the first difference. Text direction is left out, so two params that differ only in
         * direction still pass.
         */
        public boolean isSameTextMetrics(PrecomputedParams pinParams) {
            if (breakStrategy != pinParams.getBreakStrategy()) return false;
            if (hyphenationFrequency != pinParams.getHyphenationFrequency()) return false;
            // Floats are compared with != for exact equality, so a size of 14.0 and one of 14.0001
            // count as different.
            if (textPaint.getTextSize() != pinParams.getTextPaint().getTextSize()) return false;
            if (textPaint.getTextScaleX() != pinParams.getTextPaint().getTextScaleX()) return false;
            if (textPaint.getTextSkewX() != pinParams.getTextPaint().getTextSkewX()) return false;
            if (textPaint.getLetterSpacing() != pinParams.getTextPaint().getLetterSpacing()) return false;
            if (textPaint.isElegantTextHeight() != pinParams.getTextPaint().isElegantTextHeight()) return false;
            if (!TextUtils.equals(textPaint.getFontFeatureSettings(), pinParams.getTextPaint().getFontFeatureSettings())) return false;
            if (textPaint.getFlags() != pinParams.getTextPaint().getFlags()) return false;
            if (!textPaint.getTextLocales().equals(pinParams.getTextPaint().getTextLocales())) return false;
            // A null typeface on both sides counts as a match. Otherwise the typeface's equals
            // decides.
            if (textPaint.getTypeface() == null) {
                if (pinParams.getTextPaint().getTypeface() != null) return false;
            } else {
                if (!textPaint.getTypeface().equals(pinParams.getTextPaint().getTypeface()))
                    return false;
            }

            return true;
        }

        public int getBreakStrategy() {
            return this.breakStrategy;
        }

        public int getHyphenationFrequency() {
            return this.hyphenationFrequency;
        }

        public TextDirectionHeuristic getTextDirection() {
            return this.textDirection;
        }

        public TextPaint getTextPaint() {
            return this.textPaint;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            } else if (!(o instanceof PrecomputedParams)) {
                return false;
            } else {
                PrecomputedParams other = (PrecomputedParams)o;
                if (!this.isSameTextMetrics(other)) {
                    return false;
                } else {
                    // Direction heuristics are compared by identity rather than equals.
                    return this.textDirection == other.getTextDirection();
                }
            }
        }

        @Override
        public int hashCode() {
            // Font feature settings are not hashed even though equals checks them. This keeps the
            // rule that equal objects get equal hashes, because every hashed field is also
            // compared in equals.
            return ObjectUtils.hash(this.textPaint.getTextSize(), this.textPaint.getTextScaleX(), this.textPaint.getTextSkewX(), this.textPaint.getLetterSpacing(), this.textPaint.getFlags(), this.textPaint.getTextLocales(), this.textPaint.getTypeface(), this.textPaint.isElegantTextHeight(), this.textDirection, this.breakStrategy, this.hyphenationFrequency);
        }

        @Override
        public String toString() {
            String s1 = "textSize=" + this.textPaint.getTextSize();
            String s2 = ", textScaleX=" + this.textPaint.getTextScaleX();
            String s3 = ", textSkewX=" + this.textPaint.getTextSkewX();
            String s4 = ", letterSpacing=" + this.textPaint.getLetterSpacing();
            String s5 = ", elegantTextHeight=" + this.textPaint.isElegantTextHeight();
            String s6 = ", textLocale=" + this.textPaint.getTextLocales();
            String s7 = ", typeface=" + this.textPaint.getTypeface();
            // Variation settings are printed here but are not compared by equals.
            String s8 = ", variationSettings=" + this.textPaint.getFontVariationSettings();
            String s9 = ", textDir=" + this.textDirection;
            String s10 = ", breakStrategy=" + this.breakStrategy;
            String s11 = ", hyphenationFrequency=" + this.hyphenationFrequency;
            return "{" + s1 + s2 + s3 + s4 + s5 + s6 + s7 + s8 + s9 + s10 + s11 + "}";
        }
    }

}
