/*
 * Supplies the text rows a WheelView draws. getItem and getEmptyItem reuse a recycled view or
 * build one through createView, then write the item's text, or an empty string, into the TextView
 * that getTextView finds. Subclasses supply only the count and getItemText. The item layout and
 * text id come from the constructor; the one-argument constructor makes styled TextViews itself.
 */
package com.evtelio.zbooking.choicebox;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evtelio.zbooking.utils.ViewUtils;

/**
 * Wheel adapter whose items are text: each item view is inflated from itemResource (or, without
 * one, a plain TextView made here) and getItemText(index) is written into its TextView
 * itemTextResource (or into the item view itself when that is the TextView).
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

	/** No item layout: the adapter makes a TextView itself */
	private static final int TEXT_VIEW_ITEM_RESOURCE = -1;
	/**
	 * itemTextResourceId value meaning the item view itself is the TextView that takes the text.
	 */
	private static final int NO_RESOURCE = 0;

	private static final int DEFAULT_TEXT_COLOR = Color.rgb(0x33, 0x33, 0x33);
	private static final int DEFAULT_TEXT_SIZE = 18;

	private Context context;
	private LayoutInflater inflater;
	private int itemResourceId;
	private int itemTextResourceId;
	private int textSize = DEFAULT_TEXT_SIZE;
	/**
	 * Observers added through registerDataSetObserver, such as WheelView's rebuild trigger, are
	 * kept here.
	 */
	private DataSetObservable dataSetObservable = new DataSetObservable();

	protected AbstractWheelTextAdapter(Context context) {
		this(context, TEXT_VIEW_ITEM_RESOURCE, NO_RESOURCE);
	}

	protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
		this.context = context;
		this.itemResourceId = itemResource;
		this.itemTextResourceId = itemTextResource;
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * Sets the id of the TextView inside the item layout that shows the text.
	 */
	public void setItemTextResource(int itemTextResourceId) {
		this.itemTextResourceId = itemTextResourceId;
	}

	/**
	 * Text size in sp, for the TextViews this adapter makes itself.
	 */
	public void setTextSize(int textSize) {
		// Views already created and recycled keep their old size; only views that createView makes
		// afterwards use this.
		this.textSize = textSize;
	}

	/**
	 * Returns the text of the item at index.
	 */
	protected abstract CharSequence getItemText(int index);

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		// Reuses a view the wheel hands back when there is one; it came from this adapter's
		// createView, so it has the same shape.
		if (convertView == null) {
			convertView = createView(parent);
		}
		getTextView(convertView).setText(getItemText(index));
		return convertView;
	}

	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = createView(parent);
		}
		// Rows outside the data range still get a full-size item, so the wheel's rows keep an even
		// height.
		getTextView(convertView).setText("");
		return convertView;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		dataSetObservable.registerObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		dataSetObservable.unregisterObserver(observer);
	}

	private View createView(ViewGroup parent) {
		// Default path: a centred single-line TextView with 10dp above and below, which sets each
		// row's height.
		if (itemResourceId == TEXT_VIEW_ITEM_RESOURCE) {
			TextView textView = new TextView(context);
			textView.setTextColor(DEFAULT_TEXT_COLOR);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
			textView.setGravity(Gravity.CENTER);
			textView.setSingleLine(true);
			int padding = ViewUtils.dipTopx(context, 10);
			textView.setPadding(0, padding, 0, padding);
			return textView;
		}
		// attachToRoot is false because the wheel adds the view to its own column; parent only
		// supplies layout params.
		return inflater.inflate(itemResourceId, parent, false);
	}

	private TextView getTextView(View view) {
		// Without a text id the whole item view is cast, so an itemResource whose root is not a
		// TextView fails here with ClassCastException.
		if (itemTextResourceId == NO_RESOURCE) {
			return (TextView) view;
		}
		return (TextView) view.findViewById(itemTextResourceId);
	}
}
