/*
 * A preference row that shows a title and a Spinner holding the entries of the string array named
 * by the dropdownstrings attribute. The chosen index is stored as an int in the default
 * SharedPreferences under the preference key. It is read once in the constructor, falling back to
 * defaultselection, and written again on each selection. The inner adapter draws each entry and
 * colours the entry at current differently, so the adapter and the listener share the field
 * current.
 */
package com.valdatia.basic.customMenu;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrixColorFilter;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.valdatia.basic.R;
import app.ui.Typography;

/**
 *
 * <code>
 * <pre>
 * <com.valdatia.basic.customMenu.CMDropDown
 *       android:defaultValue=""
 *       android:key="p02"
 *       android:title="Uhr Typo"
 *       android:selectable="false" 
 *       dds:dropdownstrings="@array/dropdown_entries"
 *       dds:defaultselection=""
 *       />
 * <pre>
 * </code>
 */
public class CMDropDown extends Preference {
    
    /**
     * Index into strings of the selected entry, kept in step with the stored preference.
     */
    int current;

    String[] strings;

    public CMDropDown ( Context context , AttributeSet attrs ) {
        this(context,attrs,0);
    }
    public CMDropDown(Context context, AttributeSet attrs, int defStyle) {
        // defStyle is not passed on; 0 is always used.
        super(context, attrs, 0);
        setLayoutResource(R.layout.custom_menu_dropdown );

        TypedArray aa = context.obtainStyledAttributes(attrs, R.styleable.customMenu);
        
        int id = aa.getResourceId(R.styleable.customMenu_dropdownstrings, 0);
        // A missing dropdownstrings attribute makes inflating the preference fail at once with an
        // exception.
        if (id == 0) {
            throw new IllegalArgumentException("keine string array id");
        }
        strings = context.getResources().getStringArray(id);
        
        // The fallback index is 0 when the attribute is absent.
        int defaulselection = aa.getInt(R.styleable.customMenu_defaultselection, 0);
        
        aa.recycle();
        
        current = PreferenceManager.getDefaultSharedPreferences(context).getInt(getKey(), defaulselection);
    }
    
    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        
        TextView tv = ( TextView ) view.findViewById(android.R.id.title);
        Typography.applyTextSize(tv , 0.05f);
        
        Spinner dd = ( Spinner ) view.findViewById(R.id.spinner );
        // Farben des Hintergrunds invertieren
        ColorFilter colorFilter_Negative = new ColorMatrixColorFilter(new float[]{
            -1, 0, 0, 0, 255,
            0, -1, 0, 0, 255,
            0, 0, -1, 0, 255,
            0, 0, 0, 1, 0});
        dd.getBackground().setColorFilter(colorFilter_Negative);
        
        dd.setAdapter(new DropDownArrayAdapter());
        // Selects the stored entry before the listener is attached.
        dd.setSelection(current);
        dd.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View clickedView, int position, long rowId) {
                current = position;
                // commit writes at once; notifyDataSetChanged then makes getView redraw the rows,
                // so the highlight follows the new current.
                PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putInt(getKey(), position).commit();
                ((BaseAdapter)adapterView.getAdapter()).notifyDataSetChanged();
            }
            
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                return;
            }
        });
    }
    
    public class DropDownArrayAdapter extends BaseAdapter {
        
        @Override
        public int getCount() {
            return CMDropDown.this.strings.length;
        }
        
        @Override
        public Object getItem(int position) {
            return (Object) CMDropDown.this.strings[position];
        }
        
        @Override
        public long getItemId(int position) {
            return position;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView v;
            // A reused view keeps the style and padding it was created with; colour, background
            // and text are set again below on every call.
            if ( convertView != null ) {
                v = (TextView) convertView;
            } else {
                v = new TextView(CMDropDown.this.getContext()) ;
                Typography.applyTextStyle(v , 0.07f , false );
                // Padding comes from the text size: at 60 px, ts is 30, giving 30 px on the left
                // and right and 15 px on the top and bottom.
                int ts = ( int ) ((double) v.getTextSize() * 0.5d);
                v.setGravity(Gravity.RIGHT);
                v.setPadding(ts, ts/2, ts, ts/2);
            }
            // The row at current gets the selected colour and every other row is white.
            if ( position == current ) {
                v.setTextColor(CMDropDown.this.getContext().getResources().getColor(R.color.color_selected));
            } else {
                v.setTextColor(Color.WHITE);
            }
            v.setBackgroundColor(Color.DKGRAY);
            
            v.setText(( String ) getItem(position));
            
            return v;
        }
    }
}
