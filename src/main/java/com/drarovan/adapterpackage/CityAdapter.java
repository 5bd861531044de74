/*
 * Lists city or school entries with a letter heading above the first row of each group. getView
 * asks getPositionForSection for the first row whose sort letter matches this row's, and shows the
 * heading only when that row is the current one. Rows of one letter must therefore sit together,
 * as a PinyinComparator sort leaves them. A ViewHolder kept in the row's tag saves repeated
 * findViewById calls on recycled rows.
 */
package com.drarovan.adapterpackage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drarovan.staticPackage.SortModel;
import com.drarovan.xiakeschool.R;

import java.util.List;

/**
 * 城市、学校列表，每组第一项显示拼音首字母
 */
public class CityAdapter extends BaseAdapter {
	private Context mContext;
	private List<SortModel> list;

	public CityAdapter(Context mContext, List<SortModel> list) {
		this.mContext = mContext;
		this.list = list;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.city_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.citycatalogTxt = (TextView) convertView.findViewById(R.id.citycatalogTxt);
			viewHolder.citynameTxt = (TextView) convertView.findViewById(R.id.citynameTxt);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// 该组第一项显示首字母
		if (position == getPositionForSection(list.get(position).getSortLetters().charAt(0))) {
			viewHolder.citycatalogTxt.setVisibility(View.VISIBLE);
			viewHolder.citycatalogTxt.setText(list.get(position).getSortLetters());
		} else {
			viewHolder.citycatalogTxt.setVisibility(View.GONE);
		}
		viewHolder.citynameTxt.setText(list.get(position).getName());
		return convertView;
	}

	/**
	 * 根据首字母的char值获取其第一次出现的位置，没有返回-1
	 */
	public int getPositionForSection(int section) {
		// Scans from the top on every call, so each row bind walks the list up to its group's
		// start; rows with a null sort letter are skipped.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = list.get(i).getSortLetters();
			if (sortStr != null && sortStr.toUpperCase().charAt(0) == section) {
				return i;
			}
		}
		return -1;
	}

	final static class ViewHolder {
		TextView citycatalogTxt;
		TextView citynameTxt;
	}
}
