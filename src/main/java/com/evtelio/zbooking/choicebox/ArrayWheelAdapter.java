/*
 * Backs a wheel with an array kept by reference and shown through the default self-made TextViews;
 * each row's text comes from toString, so a null element throws when its row is built.
 */
package com.evtelio.zbooking.choicebox;

import android.content.Context;

/**
 * Wheel adapter over an array: item i shows items[i].toString().
 *
 * @param <T> the element type
 */
public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {

	private T[] items;

	public ArrayWheelAdapter(Context context, T[] items) {
		super(context);
		this.items = items;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	@Override
	protected CharSequence getItemText(int index) {
		return items[index].toString();
	}
}
