/*
 * Maps the skin preference string to a numeric variant and answers every style question for the
 * gauge from it: colors, marker sizes, ring and label geometry, and which drawable to load for
 * each dial part. Each load method picks a resource id by variant, and for the marks also by face
 * type, then asks BitmapCache for it at the requested size. Two answers also read the general
 * elmEnabled preference at call time, so they can change without a new FaceStyle.
 */
package app.clock;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;

import app.cache.BitmapCache;
import app.prefs.PrefRegistry;
import res.ResDrawables;

final public class FaceStyle
{
	// 0 = standard, 1 = prestige white, 2 = prestige black
	private final int variant;
	
	public FaceStyle(final String commaSeparatedString)
	{
		// The match is exact and case-sensitive, and any other value gives variant 0.
		if (commaSeparatedString.equals("pschwarz")) {
			variant = 2;
		} else if (commaSeparatedString.equals("pweiss")) {
			variant = 1;
		} else {
			variant = 0;
		}
	}

	/**
	 * Same test as isNeutral. ClockFace uses this one to choose the full tick ring and the other
	 * to draw the ring arc.
	 */
	public boolean isDefault() {
		return variant == 0;
	}

	public int getBorderColor() {
		return variant != 0
			? 0xff000000 // prestige
			: 0xFFA0A0A0; // standard
	}

	public int getAccentColor() {
		return 0xFF00A000;
	}

	public int getHandColor() {
		// The elmEnabled preference overrides the hand color for every variant and is read on each
		// call.
		if (PrefRegistry.GeneralPrefs.elmEnabled.getValue()) {
			return 0xFFFF1010;
		}
		return variant != 0
			? 0xFFA00000 // prestige
			: 0xFFF7A520; // standard
	}

	public float getMarkerSize(ClockFace.FaceType jtt) {
		// Base half-width of a tick as a fraction of the face width, which ClockFace applies on
		// both sides of the center.
		float size = variant == 0
			? 0.014f // default
			: 0.010f; // prestige

		// Face types with fewer ticks get larger markers. For example, standard zwei_sieben gives
		// 0.014 * 32 / 14 = 0.032, while vier_acht keeps 0.014.
		switch (jtt) {
			case vier_sieben:
				return size * 32/28;
			case drei_acht:
				return size * 32/24;
			case drei_sieben:
				return size * 32/21;
			case zwei_acht:
				return size * 32/16;
			case zwei_sieben:
				return size * 32/14;
			default:
				return size;
		}
	}

	public Bitmap loadFaceBitmap(final Context context, final int width, final int height)
	{
		int id = ResDrawables.face;

		// Variant 2 maps to the same drawable as the standard one.
		switch (variant) {
			case 1: id = ResDrawables.faceWhite; break;
			case 2: id = ResDrawables.face; break;
		}

		return BitmapCache.getBitmap(context.getResources(), id, width, height, true);
	}

	public Bitmap loadBezel(final Context context, final int width, final int height)
	{
		int id = ResDrawables.bezel;
		return BitmapCache.getBitmap(context.getResources(), id, width, height, true);
	}

	public Bitmap loadHourHand(final Context context, final int width, final int height)
	{
		int id = ResDrawables.hourHand;

		switch (variant) {
			case 1: id = ResDrawables.hourHandWhite; break;
			case 2: id = ResDrawables.hourHand; break;
		}

		return BitmapCache.getBitmap(context.getResources(), id, width, height, true);
	}

	public Bitmap loadCrown(final Context context, final int width, final int height)
	{
		int id = ResDrawables.crown;

		return BitmapCache.getBitmap(context.getResources(), id, width, height, true);
	}

	public Bitmap loadMinuteHand(final Context context, final int width, final int height)
	{
		int id = ResDrawables.minuteHand;

		switch (variant) {
			case 1: id = ResDrawables.minuteHandWhite; break;
			case 2: id = ResDrawables.minuteHand; break;
		}

		return BitmapCache.getBitmap(context.getResources(), id, width, height, true);
	}

	public Bitmap loadSecondHand(final Context context, final int width, final int height)
	{
		int id = ResDrawables.secondHand;

		switch (variant) {
			case 1: id = ResDrawables.secondHandWhite; break;
			case 2: id = ResDrawables.secondHand; break;
		}

		return BitmapCache.getBitmap(context.getResources(), id, width, height, true);
	}

	public Bitmap loadFaceMarks(final Context context, final int width, final int height, ClockFace.FaceType face_type)
	{
		int id = 0;

		// drei_acht falls to the default branch.
		switch (face_type) {
			case vier_sieben:
				switch (variant) {
					case 1: id = ResDrawables.marksVierSiebenWhite; break;
					case 2: id = ResDrawables.marksVierSiebenBlack; break;
					default: id = ResDrawables.marksVierSieben; break;
				}
				break;
			case vier_acht:
				switch (variant) {
					case 1: id = ResDrawables.marksVierAchtWhite; break;
					case 2: id = ResDrawables.marksVierAchtBlack; break;
					default: id = ResDrawables.marksVierAcht; break;
				}
				break;
			case drei_sieben:
				switch (variant) {
					case 1: id = ResDrawables.marksDreiSiebenWhite; break;
					case 2: id = ResDrawables.marksDreiSiebenBlack; break;
					default: id = ResDrawables.marksDreiSieben; break;
				}
				break;
			case zwei_acht:
				switch (variant) {
					case 1: id = ResDrawables.marksZweiAchtWhite; break;
					case 2: id = ResDrawables.marksZweiAchtBlack; break;
					default: id = ResDrawables.marksZweiAcht; break;
				}
				break;
			case zwei_sieben:
				switch (variant) {
					case 1: id = ResDrawables.marksZweiSiebenWhite; break;
					case 2: id = ResDrawables.marksZweiSiebenBlack; break;
					default: id = ResDrawables.marksZweiSieben; break;
				}
				break;
			default:
				switch (variant) {
					case 1: id = ResDrawables.marksDreiAchtWhite; break;
					case 2: id = ResDrawables.marksDreiAchtBlack; break;
					default: id = ResDrawables.marksDreiAcht; break;
				}
				break;
		}

		return BitmapCache.getBitmap(context.getResources(), id, width, height, true);
	}

	public int getTextColor()
	{
		return variant == 1
			? 0xFF000000
			: 0xFFFFFFFF;
	}

	public float getShadowRadius() {
		// Shadow radius and offset apply only to the standard variant. ClockFace adds the offset
		// to the tick band's top and bottom, moving the band up by half a percent of the height.
		return variant == 0 ? 0.1f : 0f;
	}

	public float getShadowOffset() {
		return variant == 0 ? -0.005f : 0f;
	}

	public int getVariant() {
		return variant;
	}

	public float getRingRatio() {
		// Labels sit at this fraction of half the face height from the center, e.g. 0.72 * 300 =
		// 216 px on a 600 px face for the standard variant.
		return variant == 0 ? 0.72f : 0.80f;
	}

	public Bitmap loadBrand(Context context, int width, int height)
	{
		int id = ResDrawables.brand;
		float scale = 0.83f;

		switch (variant) {
			case 1: id = ResDrawables.brandPrestige; scale = 1f; break;
			case 2: id = ResDrawables.brandPrestige; scale = 1f; break;
			default:
				if (PrefRegistry.GeneralPrefs.elmEnabled.getValue()) {
					id = ResDrawables.brandPrestige;
				}
				break;
		}

		// The standard variant draws the brand at 83% size, so a 600 px request gives 498 px, and
		// the elmEnabled swap keeps that scale.
		return BitmapCache.getBitmap(context.getResources(), id, (int) (width * 1f * scale), (int) (height * 1f * scale), true);
	}

	public Bitmap loadSubdial(Context context, int width, int height) {
		int id;

		// Variant 2 uses the standard subdial.
		switch (variant) {
			case 1: id = ResDrawables.subdialWhite; break;
			default: id = ResDrawables.subdial; break;
		}

		return BitmapCache.getBitmap(context.getResources(), id, width, height, true);
	}

	public Bitmap loadDateWindow(Context context, int width, int height)
	{
		int id = ResDrawables.dateWindow;

		switch (variant) {
			case 1: id = ResDrawables.dateWindowWhite; break;
			case 2: id = ResDrawables.dateWindowBlack; break;
		}

		return BitmapCache.getBitmap(context.getResources(), id, width, height, true);
	}

	/**
	 * Scales the center coordinates themselves rather than offsets within the bounds, so the
	 * result depends on where the bounds start. With bounds 0..600, the standard variant gives
	 * (396, 423) and variants 1 and 2 give (405, 442).
	 */
	public Point getCenterPoint(Rect ifcBounds_capped) {
		switch (variant) {
			default:
				return new Point(
						(int) (ifcBounds_capped.centerX() * 1.32f),
						(int) (ifcBounds_capped.centerY() * 1.41f));
			case 2:
				return new Point(
						(int) (ifcBounds_capped.centerX() * 1.35f),
						(int) (ifcBounds_capped.centerY() * 1.475f));
			case 1:
				return new Point(
						(int) (ifcBounds_capped.centerX() * 1.35f),
						(int) (ifcBounds_capped.centerY() * 1.475f));
		}
	}

	public Bitmap loadSecondHandTip(Context context, int width, int height)
	{
		// Only variant 1 has its own tip drawable.
		int id = variant == 1 ? ResDrawables.secondHandTipWhite : ResDrawables.secondHandTip;

		return BitmapCache.getBitmap(context.getResources(), id, width, height, true);
	}

	public boolean isNeutral() {
		return variant == 0;
	}
}
