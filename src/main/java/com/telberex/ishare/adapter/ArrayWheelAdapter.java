/*
 * Shows an array in a wheel, one slot per element by its toString, with out-of-range indexes
 * giving null.
 */
package com.telberex.ishare.adapter;

/**
 * 滚轮控件的数组适配器，每项显示元素的 toString()
 */
public class ArrayWheelAdapter<T> implements WheelAdapter {

	private T[] mItems = null;		// 滚轮的各项

	public ArrayWheelAdapter(T[] items) {
		mItems = items;
	}

	@Override
	public int getItemsCount() {
		return mItems.length;
	}

	@Override
	public String getItem(int index) {
		if (index >= 0 && index < mItems.length) {
			return mItems[index].toString();
		}
		return null;
	}

	@Override
	public int getMaximumLength() {
		// For example, items {"Red","Yellow"} give 6; an empty array gives 0.
		int max = 0;
		for (T item : mItems) {
			max = Math.max(max, item.toString().length());
		}
		return max;
	}
}
