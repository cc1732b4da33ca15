package app.wheel.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Text wheel adapter implementation base
 */
public abstract class TextWheelAdapter extends WheelAdapterBase {

    protected Context context;
    protected LayoutInflater inflater;

    protected int itemLayoutId; // Items layout id. If is is not set, TextView is used
    protected int emptyLayoutId; // Layout id for empty item. If is is not set, default text color and text size is used

    protected int textViewId; // TextView id for item layout
    private int textColor = 0xFFAAAAAA;
    private int textSize = 24;
    
    private boolean styleLongItems = false;
    
	/**
	 * Constructor
	 * @param context the current context
	 */
	protected TextWheelAdapter(Context context) {
		// -1 makes getItem create a plain TextView in code and style it through configureTextView.
		this(context, -1);
	}
	
	/**
	 * Constructor
	 * @param context the current context
	 * @param itemLayoutId the resource ID for a layout file
	 */
	protected TextWheelAdapter(Context context, int itemLayoutId) {
		// textViewId 0 means the item view itself must be the TextView.
		this(context, itemLayoutId, 0);
	}
	
	/**
     * Constructor
     * @param context the current context
     * @param itemLayoutId the resource ID for a layout file
     * @param textViewId the identifier of a TextView inside layout
     */
	protected TextWheelAdapter(Context context, int itemLayoutId, int textViewId) {
		this.context = context;
		this.itemLayoutId = itemLayoutId;
    	this.textViewId = textViewId;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * Gets text item from the resource id, or null if resource is not set.
	 * 
	 * @param index the item index
	 * @return the string value
	 */
	protected abstract CharSequence getItemText(int index);
	
	/**
	 * Configures the default text view.
	 * @param view the text view
	 */
	protected abstract void configureTextView(TextView view);
    
	/**
	 * With id 0, the view is returned only if it is itself a TextView, otherwise null. A
	 * non-TextView found under a nonzero id raises IllegalStateException.
	 */
	private TextView findTextView(View view, int textViewId) {
        TextView text = null;
        try {
            if (textViewId == 0 && view instanceof TextView) {
        		text = (TextView) view;
            } else if (textViewId != 0) {
            	text = (TextView) view.findViewById(textViewId);
            }
        } catch (ClassCastException e) {
            throw new IllegalStateException("AbstractWheelAdapter requires the resource ID to be a TextView", e);
        }
        return text;
	}
	

    /**
     * -1 builds a bare TextView and 0 returns null. Any other id is inflated with parent supplying
     * layout params only, without attaching to it.
     */
    private View createItemView(int layoutId, ViewGroup parent) {
    	View view = null;
        if (layoutId == -1) {
        	view = new TextView(context);
        } else if (layoutId != 0) {
            view = inflater.inflate(layoutId, parent, false);
        }
        return view;
    }

	/**
	 * Gets a wheel item by index.
	 * 
	 * @param index the item index
	 * @param cachedView the old view for reusing if possible
	 * @param parent the parent that this view will eventually be attached to
	 * @return the value view
	 */
	@Override
	public View getItem(int index, View cachedView, ViewGroup parent) {
		View view = null;
		// Indexes outside [0, getItemsCount()) return null without creating or filling a view.
		if (index>=0 && index<getItemsCount()) {
		    view = cachedView;
	        if (view == null) {
	            view = createItemView(itemLayoutId, parent);
	        }
	        TextView text = findTextView(view, textViewId);
	        if (text != null) {
                CharSequence itemText = getItemText(index);
                // A null text is shown as empty, so the length check below is always valid.
                if (itemText == null) {
                    itemText = "";
                }
                
                int len = itemText.length();
                // Only texts longer than 7 chars are styled: chars 0-5 are white, bold and 1.1x,
                // char 6 is plain, and chars 7 onward are 0.7x. For example, a 10-char text gives
                // 6 large, 1 plain and 3 small.
                if ( styleLongItems && len > 7) { 
                    SpannableStringBuilder builder = new SpannableStringBuilder(itemText);
                    ForegroundColorSpan fcs1 = new ForegroundColorSpan(Color.rgb(255, 255, 255));
                    StyleSpan bss = new StyleSpan(Typeface.BOLD); // Span to set bold text
                    builder.setSpan(new RelativeSizeSpan(0.7f), 7, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); // set size
                    builder.setSpan(new RelativeSizeSpan(1.1f), 0, 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    builder.setSpan(fcs1, 0, 6, Spanned.SPAN_INCLUSIVE_INCLUSIVE); // set color
                    builder.setSpan(bss, 0, 6, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    text.setText(builder); 
                }
                else {
                    text.setText(itemText);
                }
	            // Only code-created TextViews are configured, and this runs on reused views too.
	            // Inflated layouts keep their own styling.
	            if (itemLayoutId == -1) {
	            	configureTextView(text);
	            }
	        }
		}
		return view;
	}
	

	/**
	 * Gets a empty item view, or null if there is no empty item.
	 * 
	 * @param cachedView the old view for reusing if possible
	 * @param parent the parent that this view will eventually be attached to
	 * @return the empty item View, or null
	 */
	@Override
	public View getEmptyItem(View cachedView, ViewGroup parent) {
	    // emptyLayoutId defaults to 0, so without a cached view this returns null, meaning no
	    // empty item.
	    View view = cachedView;
	    if (view == null) {
	        view = createItemView(emptyLayoutId, parent);
	    }
	    if (emptyLayoutId == -1 && view instanceof TextView) {
	    	configureTextView((TextView) view);
	    }
		return view;
	}

}
