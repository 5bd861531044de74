/*
 * Reuses the SelectFriendAdapter row, then hides the view with id selectfriendbtn and makes the
 * content and photo views non-clickable so taps and long presses reach the list.
 */
package com.drarovan.adapterpackage;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.drarovan.staticPackage.SortModel;
import com.drarovan.xiakeschool.R;

import java.util.List;

/**
 * 好友列表：按拼音首字母分组，每组第一行显示字母，行显示头像和昵称。
 * 行和分组定位同SelectFriendAdapter，只是不选人：整行的点击、长按交给列表
 */
public class FriendAdapter extends SelectFriendAdapter {

	public FriendAdapter(Context mContext, List<SortModel> list) {
		super(mContext, list, null);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The parent binds the row first, and the changes below are applied after it on every
		// bind, including recycled rows.
		convertView = super.getView(position, convertView, parent);
		convertView.findViewById(R.id.selectfriendbtn).setVisibility(View.GONE);
		convertView.findViewById(R.id.selectfriendcontent).setClickable(false);
		convertView.findViewById(R.id.selectfriendphoto).setClickable(false);
		return convertView;
	}
}
