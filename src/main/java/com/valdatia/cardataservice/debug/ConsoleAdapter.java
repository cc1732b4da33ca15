package com.valdatia.cardataservice.debug;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.valdatia.basic.debug.Entry;
import com.valdatia.cardataservice.R;

import java.util.LinkedList;

public class ConsoleAdapter extends ArrayAdapter<Entry> {

	public ConsoleAdapter(Context context, LinkedList<Entry> liste) {
		super(context, R.layout.console_entry, R.id.text, liste);
	}
	
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Let the default adapter do the layout work
        View view = super.getView(position, convertView, parent);
        // Fill in specific entry data
        Entry e = getItem(position);
        // Text to display in text view
        TextView text = (TextView) view.findViewById(R.id.text);
        text.setPadding(0, 0, 0, 0);
        text.setText(e.text);
        // Color of the entry
        text.setTextColor(e.color);
        TextView ttext = (TextView) view.findViewById(R.id.timetext);
        ttext.setPadding(0, 0, 0, 0);
        ttext.setText(e.timetext);
        ttext.setTextColor(e.color);
        return view;
    }
}
