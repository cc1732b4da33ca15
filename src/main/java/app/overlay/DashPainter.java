/*
 * Sets up one shared set of drawing resources for the overlay. The constructor reads the display
 * sides and loads bitmaps through BitmapCache, each sized as a fraction of the short side. It then
 * configures the Paint objects and number formats that other drawing code reads from static
 * fields. Every field is static, so a constructor call acts as a global initializer, and the
 * non-final paint and alias fields stay null until it runs. Text sizes are not fixed numbers: most
 * come from measuring a sample string and scaling it to a share of the long side.
 */
package app.overlay;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;

import app.cache.BitmapCache;
import app.ui.DisplayInfo;
import app.ui.Typography;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * All results land in static fields, so the instance itself carries no state, and a second
 * construction overwrites what the first one set.
 */
public final class DashPainter
{
	/**
	 * Final paints keep the same object for the whole process. A later construction reconfigures
	 * them in place, so any holder of the reference sees the new settings.
	 */
	public static final Paint	defaultPaint			= new Paint();
	public static final Paint	lightGrayPaint			= new Paint();
	public static final Paint	translucentBlackPaint	= new Paint();
	public static final Paint	valueTextPaint			= new Paint();
	public static final Paint	smallGrayTextPaint		= new Paint();
	/**
	 * These are created in initPaints as copies of paints that are already configured. They are
	 * null before the constructor runs and do not follow later changes to their source paints.
	 */
	public static Paint			valueTextRightPaint;
	public static Paint			smallGrayTextLeftPaint;
	public static Paint			grayValueTextRightPaint;
	public static final Paint	mediumWhiteTextPaint	= new Paint();
	public static final Paint	translucentWhiteTextPaint	= new Paint();
	public static final Paint	translucentBlackTextPaint	= new Paint();
	public static final Paint	accentPaint				= new Paint();
	public static final Paint	blackPaint				= new Paint();
	public static final Paint	blackOutlinePaint		= new Paint();
	public static final Paint	smallWhiteTextPaint		= new Paint();
	public static final Paint	blackTextPaint			= new Paint();
	public static final Paint	greenLinePaint			= new Paint();
	public static final Paint	blackStrokePaint		= new Paint();
	public static final Paint	accentLinePaint			= new Paint();
	public static final Paint	grayLinePaint			= new Paint();
	public static final Paint	thinGrayLinePaint		= new Paint();
	public static final Paint	plainPaint				= new Paint();
	public static final Paint	decimalValueTextPaint	= new Paint();
	public static final Paint	smallDecimalTextPaint	= new Paint();
	public static final Paint	dimPaint				= new Paint();
	public static final Paint	faintGrayStrokePaint	= new Paint();
	public static final Paint	grayShadowStrokePaint	= new Paint();
	public static final Paint	redShadowStrokePaint	= new Paint();
	public static final Paint	roundedPathPaint		= new Paint();
	public static final Paint	fillPaint				= new Paint();
	public static final Paint	boldLabelPaint			= new Paint();
	public static final Paint	smallBoldLabelPaint		= new Paint();
	public static final Paint	redStrokePaint			= new Paint();
	public static final Paint	titleOutlinePaint		= new Paint();
	public static final Paint	titleTextPaint			= new Paint();
	public static final Paint	recordOutlinePaint		= new Paint();
	public static final Paint	recordTextPaint			= new Paint();
	public static final Paint	redSubtitlePaint		= new Paint();
	public static final Paint	counterBlackPaint		= new Paint(Paint.ANTI_ALIAS_FLAG);
	public static final Paint	counterWhitePaint		= new Paint(Paint.ANTI_ALIAS_FLAG);
	public static final Paint	counterPaint			= new Paint(Paint.ANTI_ALIAS_FLAG);
	public static final Paint	counterTextPaint		= new Paint(Paint.ANTI_ALIAS_FLAG);
	public static final Paint	counterTextOutlinePaint	= new Paint(Paint.ANTI_ALIAS_FLAG);
	public static final Paint	orangeStrokePaint		= new Paint();
	public static final Paint	antiAliasPaint			= new Paint();
	/**
	 * Each pattern keeps at least one integer digit and exactly one or two fraction digits:
	 * 3.14159 gives "3.1" and "3.14", and 0.5 gives "0.5" and "0.50". The separators come from the
	 * default locale. DecimalFormat is not synchronized, so a shared instance suits use from one
	 * thread at a time.
	 */
	public static final DecimalFormat	decimalFormatOneDigit	= new DecimalFormat ("0.0");
	public static final DecimalFormat	decimalFormatTwoDigits	= new DecimalFormat ("0.00");
	/**
	 * The constructor sets its decimal separator to a comma and its grouping separator to a dot,
	 * which fixes them for any formatter given these symbols.
	 */
	public static DecimalFormatSymbols	germanSymbols			= new DecimalFormatSymbols (Locale.GERMAN);
	/**
	 * screenWidth holds the short side and screenHeight the long side as DisplayInfo reports them,
	 * so the names do not follow the orientation.
	 */
	public static int			screenWidth;
	public static int			screenHeight;
	/**
	 * These are set in initCounterPaints. On a 1920 by 1080 display, topMargin is 10% of the long
	 * side (192) and rightEdge is 91% of the short side (982.8).
	 */
	public static float			topMargin;
	public static float			rightEdge;
	public static int			gearCount;

	public static Bitmap		largeBitmapFirst;
	public static Bitmap		hugeBitmap;
	public static Bitmap		mediumBitmap;
	public static Bitmap		mediumLargeBitmap;
	public static Bitmap		largeBitmapSecond;
	public static Bitmap		largeBitmapThird;
	public static Bitmap		flatBitmapFirst;
	public static Bitmap		flatBitmapSecond;
	public static Bitmap		flatBitmapThird;
	public static Bitmap		flatBitmapFourth;
	public static Bitmap		smallBitmap;
	public static Bitmap		wideBitmap;

	private static int			paddingLarge;
	private static int			paddingMediumLarge;
	private static int			paddingMedium;
	private static int			paddingSmall;
	private static int			paddingTiny;
	private static int			paddingMinimal;

	/**
	 * Further shared paints and bitmaps under the names the layers, graphs and info items use.
	 * They are set by the constructor from the paints above.
	 */
	public static int			displayWidth;
	public static int			displayHeight;
	public static Paint			labelPaint, unitPaint, valuePaint, titlePaint, textPaint, baseTextPaint;
	public static Paint			backgroundPaint, barPaint, knobPaint, linePaint, bitmapPaint, itemBackgroundPaint, itemValuePaint, itemLinePaint;
	public static Paint			activeValuePaint, inactiveValuePaint, baselinePaint, cursorLinePaint, dividerPaint;
	public static Paint			headerBackgroundPaint, labelTextPaint;
	public static Bitmap		startMarkerIcon, endMarkerIcon, pointMarkerIcon, markerBitmap, positionMarker;
	public static Bitmap		firstActiveIcon, secondActiveIcon, thirdActiveIcon, inactiveIcon;

	/**
	 * The order of steps matters. The display sides come first, since every size below derives
	 * from them, and the bitmaps are loaded next. initSharedNames runs last because it copies
	 * paints configured in initPaints and reuses bitmaps loaded here.
	 */
	public DashPainter (Activity activity, Context context)
	{
		screenHeight = DisplayInfo.getLongSide ();
		screenWidth = DisplayInfo.getShortSide ();

		// With a short side of 1080 px, the paddings are round(36.45)=36, round(29.7)=30,
		// round(24.3)=24, round(20.25)=20, round(8.1)=8 and round(16.2)=16.
		float factor = 0.03375f;
		paddingLarge = Math.round (screenWidth * factor);
		factor = 0.0275f;
		paddingMediumLarge = Math.round (screenWidth * factor);
		factor = 0.0225f;
		paddingMedium = Math.round (screenWidth * factor);
		paddingSmall = Math.round (screenWidth * 0.01875f);
		paddingTiny = Math.round (screenWidth * 0.0075f);
		paddingMinimal = Math.round (screenWidth * 0.0150f);

		// The cast truncates: 1080 * 0.15 = 162, so the wide bitmap is 648 by 162 and the three
		// large ones are 162 square.
		int dim = (int) (screenWidth * 0.15f);
		wideBitmap = BitmapCache.getBitmap (context.getResources (), Drawables.iconWide, dim * 4, dim, true);
		largeBitmapFirst = BitmapCache.getBitmap (context.getResources (), Drawables.iconLargeFirst, dim, dim, true);
		largeBitmapSecond = BitmapCache.getBitmap (context.getResources (), Drawables.iconLargeSecond, dim, dim, true);
		largeBitmapThird = BitmapCache.getBitmap (context.getResources (), Drawables.iconLargeThird, dim, dim, true);

		dim = (int) (screenWidth * 0.1f);
		mediumBitmap = BitmapCache.getBitmap (context.getResources (), Drawables.iconMedium, dim, dim, true);
		dim = (int) (screenWidth * 0.11f);
		mediumLargeBitmap = BitmapCache.getBitmap (context.getResources (), Drawables.iconMediumLarge, dim, dim, true);
		dim = (int) (screenWidth * 0.25f);
		hugeBitmap = BitmapCache.getBitmap (context.getResources (), Drawables.iconHuge, dim, dim, true);

		dim = (int) (screenWidth * 0.09f);
		// The division runs before the multiplication, so the integer part is cut first. A dim of
		// 97 gives 97 / 3 = 32 and 32 * 5 = 160, where 97 * 5 / 3 would give 161.
		int wide = dim / 3 * 5;
		flatBitmapFirst = BitmapCache.getBitmap (context.getResources (), Drawables.iconFlatFirst, wide, dim, true);
		flatBitmapSecond = BitmapCache.getBitmap (context.getResources (), Drawables.iconFlatSecond, wide, dim, true);
		flatBitmapThird = BitmapCache.getBitmap (context.getResources (), Drawables.iconFlatThird, wide, dim, true);
		flatBitmapFourth = BitmapCache.getBitmap (context.getResources (), Drawables.iconFlatFourth, wide, dim, true);
		dim = (int) (screenWidth * 0.05f);
		smallBitmap = BitmapCache.getBitmap (context.getResources (), Drawables.iconSmall, dim, dim, true);

		initPaints (context);
		germanSymbols.setDecimalSeparator (',');
		germanSymbols.setGroupingSeparator ('.');

		initCounterPaints ();

		antiAliasPaint.setAntiAlias (true);
		orangeStrokePaint.setStrokeWidth (2f);
		orangeStrokePaint.setAntiAlias (true);
		orangeStrokePaint.setColor (Color.argb (255, 255, 150, 23));
		orangeStrokePaint.setStrokeCap (Paint.Cap.ROUND);
		orangeStrokePaint.setStyle (Paint.Style.STROKE);
		orangeStrokePaint.setStrokeJoin (Paint.Join.ROUND);

		initSharedNames (context);
	}

	/**
	 * Gives the base paints the names that other drawing code uses. Fields set with new Paint(...)
	 * are independent copies of the source's current settings. Fields assigned directly, such as
	 * baseTextPaint or backgroundPaint, share the object, so a change made through either name
	 * shows under both.
	 */
	private void initSharedNames (Context context)
	{
		// Display width and height are the long and the short side.
		displayWidth = screenHeight;
		displayHeight = screenWidth;
		labelPaint = new Paint (mediumWhiteTextPaint);
		labelPaint.setTextAlign (Paint.Align.CENTER);
		unitPaint = new Paint (smallGrayTextLeftPaint);
		valuePaint = new Paint (valueTextPaint);
		titlePaint = new Paint (boldLabelPaint);
		textPaint = new Paint (smallWhiteTextPaint);
		baseTextPaint = valueTextPaint;
		backgroundPaint = translucentBlackPaint;
		barPaint = new Paint (fillPaint);
		// knobPaint and linePaint start from fresh anti-aliased paints. linePaint gets no color
		// here, so it draws in the default Paint color, opaque black.
		knobPaint = new Paint (Paint.ANTI_ALIAS_FLAG);
		knobPaint.setColor (Color.WHITE);
		linePaint = new Paint (Paint.ANTI_ALIAS_FLAG);
		linePaint.setStyle (Paint.Style.STROKE);
		linePaint.setStrokeWidth (3f);
		linePaint.setStrokeCap (Paint.Cap.ROUND);
		linePaint.setStrokeJoin (Paint.Join.ROUND);
		// Several names point at one object here. translucentBlackPaint serves as backgroundPaint,
		// itemBackgroundPaint and headerBackgroundPaint, and grayLinePaint serves as both
		// itemLinePaint and dividerPaint.
		bitmapPaint = plainPaint;
		itemBackgroundPaint = translucentBlackPaint;
		itemValuePaint = valueTextPaint;
		itemLinePaint = grayLinePaint;
		activeValuePaint = new Paint (smallWhiteTextPaint);
		inactiveValuePaint = new Paint (smallGrayTextPaint);
		baselinePaint = thinGrayLinePaint;
		cursorLinePaint = accentLinePaint;
		dividerPaint = grayLinePaint;
		headerBackgroundPaint = translucentBlackPaint;
		labelTextPaint = smallGrayTextPaint;
		int dim = (int) (screenWidth * 0.06f);
		startMarkerIcon = BitmapCache.getBitmap (context.getResources (), Drawables.startMarker, dim, dim, true);
		endMarkerIcon = BitmapCache.getBitmap (context.getResources (), Drawables.endMarker, dim, dim, true);
		pointMarkerIcon = BitmapCache.getBitmap (context.getResources (), Drawables.pointMarker, dim, dim, true);
		markerBitmap = BitmapCache.getBitmap (context.getResources (), Drawables.maxMarker, dim, dim, true);
		// These reuse bitmaps the constructor has already loaded, so they must be assigned after
		// those loads.
		positionMarker = smallBitmap;
		firstActiveIcon = flatBitmapFirst;
		secondActiveIcon = flatBitmapSecond;
		thirdActiveIcon = flatBitmapThird;
		inactiveIcon = flatBitmapFourth;
	}

	/**
	 * Most text sizes are derived rather than fixed. A paint is set to a reference size, a sample
	 * string is measured, and widthHeighDRatio = target share of screenHeight / measured width.
	 * Each size is then that ratio times a reference size, minus 1. The ratio carries over to the
	 * following paints until the next measurement replaces it.
	 */
	private void initPaints (Context context)
	{
		translucentBlackPaint.setColor (Color.BLACK);
		// The alpha is set after setColor because setColor also sets alpha; the reverse order
		// would leave the paint opaque.
		translucentBlackPaint.setAlpha (200);
		lightGrayPaint.setColor (Color.LTGRAY);
		valueTextPaint.setColor (Color.WHITE);
		valueTextPaint.setTextSize (100.0f);
		valueTextPaint.setTextAlign (Paint.Align.CENTER);
		valueTextPaint.setAntiAlias (true);
		valueTextPaint.setTypeface (Typography.getDefaultTypeface ());
		// scale the text so that "5555" fits into a tenth of the screen height
		float widthD = valueTextPaint.measureText ("5555");
		double widthHeighDRatio = screenHeight * 0.1 / widthD;

		// On displays with an aspect ratio above 1.8, every size taken from this ratio shrinks by
		// 13%. That covers the paints down to smallWhiteTextPaint, but not the sizes measured
		// again further down.
		if (DisplayInfo.getAspectRatio () > 1.8)
			widthHeighDRatio *= 0.87;
		// Example: screenHeight 1920 and a measured width of 240 px give 192 / 240 = 0.8. The size
		// becomes 0.8 * 100 - 1 = 79, so "5555" spans just under 192 px. With the aspect-ratio cut
		// it is 0.696 * 100 - 1 = 68.6.
		valueTextPaint.setTextSize ((float) (widthHeighDRatio * 100) - 1);
		smallGrayTextPaint.setColor (Color.LTGRAY);
		// With the ratio 0.8 from the example above, this size is 39; mediumWhiteTextPaint gets 43
		// and the two translucent paints get 47.
		smallGrayTextPaint.setTextSize ((float) (widthHeighDRatio * 50) - 1);
		smallGrayTextPaint.setAntiAlias (true);
		smallGrayTextPaint.setTextAlign (Paint.Align.CENTER);
		smallGrayTextPaint.setTypeface (Typography.getDefaultTypeface ());
		// The copies are made only after the source paints have their final sizes, so the right-
		// and left-aligned versions match them. grayValueTextRightPaint copies the right-aligned
		// copy and changes only the color.
		valueTextRightPaint = new Paint (valueTextPaint);
		valueTextRightPaint.setTextAlign (Paint.Align.RIGHT);
		smallGrayTextLeftPaint = new Paint (smallGrayTextPaint);
		smallGrayTextLeftPaint.setTextAlign (Paint.Align.LEFT);
		grayValueTextRightPaint = new Paint (valueTextRightPaint);
		grayValueTextRightPaint.setColor (Color.GRAY);
		mediumWhiteTextPaint.setColor (Color.WHITE);
		mediumWhiteTextPaint.setTextSize ((float) (widthHeighDRatio * 55) - 1);
		mediumWhiteTextPaint.setAntiAlias (true);
		mediumWhiteTextPaint.setTextAlign (Paint.Align.CENTER);
		mediumWhiteTextPaint.setTypeface (Typography.getDefaultTypeface ());
		translucentWhiteTextPaint.setColor (Color.WHITE);
		translucentWhiteTextPaint.setTextSize ((float) (widthHeighDRatio * 60) - 1);
		translucentWhiteTextPaint.setAntiAlias (true);
		translucentWhiteTextPaint.setTextAlign (Paint.Align.LEFT);
		translucentWhiteTextPaint.setAlpha (200);
		translucentWhiteTextPaint.setTypeface (Typography.getDefaultTypeface ());
		translucentBlackTextPaint.setColor (Color.BLACK);
		translucentBlackTextPaint.setTextSize ((float) (widthHeighDRatio * 60) - 1);
		translucentBlackTextPaint.setAntiAlias (true);
		translucentBlackTextPaint.setTextAlign (Paint.Align.CENTER);
		translucentBlackTextPaint.setAlpha (200);
		translucentBlackTextPaint.setTypeface (Typography.getDefaultTypeface ());
		accentPaint.setColor (context.getResources ().getColor (Colors.accent));
		blackPaint.setColor (Color.BLACK);
		blackOutlinePaint.setColor (Color.BLACK);
		blackOutlinePaint.setAlpha (200);
		blackOutlinePaint.setStyle (Paint.Style.STROKE);
		blackOutlinePaint.setStrokeWidth (5.0f);
		smallWhiteTextPaint.setColor (Color.WHITE);
		smallWhiteTextPaint.setTextAlign (Paint.Align.CENTER);
		smallWhiteTextPaint.setTypeface (Typography.getDefaultTypeface ());
		smallWhiteTextPaint.setTextSize ((float) (widthHeighDRatio * 50) - 1);
		smallWhiteTextPaint.setAntiAlias (true);
		smallWhiteTextPaint.setTypeface (Typography.getDefaultTypeface ());
		blackTextPaint.setColor (Color.BLACK);
		blackTextPaint.setTextSize (100.0f);
		blackTextPaint.setTextAlign (Paint.Align.CENTER);
		blackTextPaint.setTypeface (Typography.getDefaultTypeface ());
		accentLinePaint.setColor (context.getResources ().getColor (Colors.accent));
		accentLinePaint.setStrokeCap (Paint.Cap.ROUND);
		accentLinePaint.setStrokeWidth (12f);
		accentLinePaint.setAntiAlias (true);
		grayLinePaint.setColor (Color.LTGRAY);
		grayLinePaint.setStrokeCap (Paint.Cap.ROUND);
		grayLinePaint.setStrokeWidth (12f);
		grayLinePaint.setAntiAlias (true);
		blackStrokePaint.setColor (Color.BLACK);
		blackStrokePaint.setStrokeCap (Paint.Cap.ROUND);
		blackStrokePaint.setStrokeWidth (12f);
		blackStrokePaint.setAntiAlias (true);
		blackStrokePaint.setStyle (Paint.Style.STROKE);
		blackStrokePaint.setStrokeJoin (Paint.Join.ROUND);
		thinGrayLinePaint.setColor (Color.LTGRAY);
		thinGrayLinePaint.setStrokeCap (Paint.Cap.ROUND);
		thinGrayLinePaint.setStrokeWidth (10f);
		thinGrayLinePaint.setAntiAlias (true);
		greenLinePaint.setColor (0xff336633);
		greenLinePaint.setStrokeCap (Paint.Cap.ROUND);
		greenLinePaint.setStrokeWidth (1f);
		greenLinePaint.setAntiAlias (true);
		redStrokePaint.setColor (0xffFF1010);
		redStrokePaint.setStrokeCap (Paint.Cap.ROUND);
		redStrokePaint.setStrokeWidth (12f);
		redStrokePaint.setAntiAlias (true);
		redStrokePaint.setStyle (Paint.Style.STROKE);
		redStrokePaint.setStrokeJoin (Paint.Join.ROUND);
		decimalValueTextPaint.setColor (Color.WHITE);
		decimalValueTextPaint.setTextAlign (Paint.Align.CENTER);
		decimalValueTextPaint.setAntiAlias (true);
		decimalValueTextPaint.setTextSize (50.0f);
		decimalValueTextPaint.setTypeface (Typography.getDefaultTypeface ());
		// The string is measured at reference size 50 but the paint is scaled at 40, so "5555.0"
		// fills 80% of a tenth of screenHeight. smallDecimalTextPaint, at 30, fills 60%. The
		// aspect-ratio cut is not applied to this ratio.
		widthD = decimalValueTextPaint.measureText ("5555.0");
		widthHeighDRatio = screenHeight * 0.1 / widthD;
		decimalValueTextPaint.setTextSize ((float) (widthHeighDRatio * 40) - 1);
		smallDecimalTextPaint.setColor (Color.WHITE);
		smallDecimalTextPaint.setTextAlign (Paint.Align.CENTER);
		smallDecimalTextPaint.setAntiAlias (true);
		smallDecimalTextPaint.setTextSize ((float) (widthHeighDRatio * 30) - 1);
		smallDecimalTextPaint.setTypeface (Typography.getDefaultTypeface ());
		dimPaint.setColor (Color.BLACK);
		dimPaint.setAlpha (200);
		faintGrayStrokePaint.setColor (Color.LTGRAY);
		faintGrayStrokePaint.setAlpha (60);
		faintGrayStrokePaint.setStyle (Paint.Style.STROKE);
		faintGrayStrokePaint.setStrokeWidth (2f);
		grayShadowStrokePaint.setColor (Color.LTGRAY);
		grayShadowStrokePaint.setStyle (Paint.Style.STROKE);
		grayShadowStrokePaint.setStrokeWidth (3.0f);
		grayShadowStrokePaint.setShadowLayer (3.0f, 2.0f, -1.0f, Color.BLACK);
		redShadowStrokePaint.setColor (Color.RED);
		redShadowStrokePaint.setStyle (Paint.Style.STROKE);
		redShadowStrokePaint.setStrokeWidth (3.0f);
		redShadowStrokePaint.setShadowLayer (3.0f, 2.0f, -1.0f, Color.BLACK);
		roundedPathPaint.setStyle (Paint.Style.STROKE);
		roundedPathPaint.setStrokeWidth (2.0f);
		roundedPathPaint.setPathEffect (new CornerPathEffect (5));
		roundedPathPaint.setAntiAlias (true);
		roundedPathPaint.setShadowLayer (3.0f, 2.0f, 0.0f, Color.BLACK);
		fillPaint.setStyle (Paint.Style.FILL);
		boldLabelPaint.setColor (Color.WHITE);
		// These sizes come straight from the short side, 4% and 3%, which is 43.2 and 32.4 px at
		// 1080.
		boldLabelPaint.setTextSize (screenWidth * 0.040f);
		boldLabelPaint.setTextAlign (Paint.Align.CENTER);
		boldLabelPaint.setFakeBoldText (true);
		boldLabelPaint.setAntiAlias (true);
		boldLabelPaint.setTypeface (Typography.getDefaultTypeface ());
		smallBoldLabelPaint.setColor (Color.WHITE);
		smallBoldLabelPaint.setTextSize (screenWidth * 0.030f);
		smallBoldLabelPaint.setTextAlign (Paint.Align.CENTER);
		smallBoldLabelPaint.setFakeBoldText (true);
		smallBoldLabelPaint.setAntiAlias (true);
		smallBoldLabelPaint.setTypeface (Typography.getDefaultTypeface ());
		recordTextPaint.setColor (Color.RED);
		recordTextPaint.setTextSize (100.0f);
		recordTextPaint.setTextAlign (Paint.Align.LEFT);
		recordTextPaint.setFakeBoldText (true);
		recordTextPaint.setAntiAlias (true);
		recordTextPaint.setTypeface (Typography.getDefaultTypeface ());
		// The new ratio makes "# REC" span a tenth of screenHeight. recordOutlinePaint gets the
		// same size, so its 5 px stroke traces the red fill when both draw the same text at the
		// same point.
		widthD = recordTextPaint.measureText ("# REC");
		widthHeighDRatio = screenHeight * 0.1 / widthD;
		recordTextPaint.setTextSize ((float) (widthHeighDRatio * 100) - 1);
		recordOutlinePaint.setColor (Color.BLACK);
		recordOutlinePaint.setTextSize ((float) (widthHeighDRatio * 100) - 1);
		recordOutlinePaint.setTextAlign (Paint.Align.LEFT);
		recordOutlinePaint.setFakeBoldText (true);
		recordOutlinePaint.setStyle (Paint.Style.STROKE);
		recordOutlinePaint.setStrokeWidth (5.0f);
		recordOutlinePaint.setAntiAlias (true);
		recordOutlinePaint.setTypeface (Typography.getDefaultTypeface ());
		titleTextPaint.setColor (Color.WHITE);
		titleTextPaint.setTextSize (100.0f);
		titleTextPaint.setTypeface (Typography.getDefaultTypeface ());
		// The title is measured with a target of 30% of screenHeight. The text scale of 1.1 is set
		// after measuring, so the drawn title is about 10% wider than the target: about 634 px
		// instead of 576 at a height of 1920.
		widthD = titleTextPaint.measureText ("Analyse Ansicht");
		widthHeighDRatio = screenHeight * 0.3 / widthD;
		titleTextPaint.setTextSize ((float) (widthHeighDRatio * 100) - 1);
		titleTextPaint.setTextAlign (Paint.Align.LEFT);
		titleTextPaint.setAntiAlias (true);
		titleTextPaint.setTextScaleX (1.1f);
		titleTextPaint.setTypeface (Typography.getDefaultTypeface ());
		titleOutlinePaint.setColor (Color.BLACK);
		titleOutlinePaint.setTextSize ((float) (widthHeighDRatio * 100) - 1);
		titleOutlinePaint.setTextAlign (Paint.Align.LEFT);
		titleOutlinePaint.setStyle (Paint.Style.STROKE);
		titleOutlinePaint.setStrokeWidth (3.0f);
		titleOutlinePaint.setAntiAlias (true);
		titleOutlinePaint.setTextScaleX (1.1f);
		titleOutlinePaint.setTypeface (Typography.getDefaultTypeface ());
		redSubtitlePaint.setColor (Color.RED);
		redSubtitlePaint.setTextSize ((float) (widthHeighDRatio * 70) - 1);
		redSubtitlePaint.setTextAlign (Paint.Align.LEFT);
		redSubtitlePaint.setFakeBoldText (true);
		redSubtitlePaint.setAntiAlias (true);
		redSubtitlePaint.setTypeface (Typography.getDefaultTypeface ());
	}

	/**
	 * counterTextPaint and counterTextOutlinePaint share the same size (4% of the short side),
	 * centering and fake bold. As a result, the white 2 px stroke outlines the black text when
	 * both draw the same string at one point.
	 */
	private void initCounterPaints ()
	{
		topMargin = screenHeight * 0.10f;
		rightEdge = screenWidth * 0.91f;

		gearCount = 4;

		counterBlackPaint.setColor (Color.BLACK);
		counterWhitePaint.setColor (Color.WHITE);

		counterTextPaint.setColor (Color.BLACK);
		counterTextPaint.setTextSize (screenWidth * 0.04f);
		counterTextPaint.setTextAlign (Paint.Align.CENTER);
		counterTextPaint.setFakeBoldText (true);
		counterTextPaint.setTypeface (Typography.getDefaultTypeface ());

		counterTextOutlinePaint.setColor (Color.WHITE);
		counterTextOutlinePaint.setTextSize (screenWidth * 0.04f);
		counterTextOutlinePaint.setTextAlign (Paint.Align.CENTER);
		counterTextOutlinePaint.setFakeBoldText (true);
		counterTextOutlinePaint.setStyle (Paint.Style.STROKE);
		counterTextOutlinePaint.setStrokeWidth (2.0f);
		counterTextOutlinePaint.setTypeface (Typography.getDefaultTypeface ());
	}
}
