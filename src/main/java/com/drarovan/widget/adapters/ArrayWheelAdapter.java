/*
 * Wraps an array for WheelViewAdapter, showing each element's toString in a centred TextView. Any
 * index outside the array gives an empty TextView, which is also how getEmptyItem works.
 */
package com.drarovan.widget.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 数组的滚轮适配器，每项一个TextView
 */
public class ArrayWheelAdapter<T> implements WheelViewAdapter {
	private Context context;
	private T[] items;

	public ArrayWheelAdapter(Context context, T[] items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		// Reuses convertView when it is already a TextView; otherwise it creates one with the
		// stored context.
		TextView txt = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		txt.setGravity(Gravity.CENTER);
		txt.setText(index >= 0 && index < items.length ? items[index].toString() : "");
		return txt;
	}

	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		// -1 is always out of range, so this returns a centred TextView with no text.
		return getItem(-1, convertView, parent);
	}

	// 数组不会变，无需通知
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
	}
}
