/*
 * Binds a list of replies addressed to the user, each row being a single line of text with a
 * divider under it. The line is built from the replier's nickname, read from the JSON string under
 * "_userfk", followed by a fixed phrase and the reply's "content". Row views are inflated once and
 * reused through the holder stored in the view's tag.
 */
package com.drarovan.adapterpackage;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarovan.staticPackage.StaticData;
import com.drarovan.urlget.Json;
import com.drarovan.xiakeschool.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ReplyAdapter extends BaseAdapter {

	private ViewHolder viewHolder;

	private ArrayList<HashMap<String, Object>> replylist;
	private Context context;

	/**
	 * Reads single fields, here "nickname", out of the JSON string held under "_userfk".
	 */
	private Json jsonGet = new Json();
	/**
	 * Fields not used by this adapter.
	 */
	private String[] contentarr;
	private String content;
	public ReplyAdapter(Context context,
			ArrayList<HashMap<String, Object>> replylist) {
		this.replylist = replylist;
		this.context = context;
	}
	public void setmoredata(ArrayList<HashMap<String, Object>> datas) {
		this.replylist = datas;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list, for example after setmoredata(null), counts as empty rather than throwing.
		return replylist == null ? 0 : replylist.size();
	}

	public void removeitem(int pos) {
		replylist.remove(pos);
		this.notifyDataSetChanged();
	}

	@Override
	public Object getItem(int position) {
		return replylist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			Log.d("MyBaseAdapter", "新convertView,position=" + position);
			convertView = LayoutInflater.from(context).inflate(R.layout.reply_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.replyTxt=(TextView)convertView.findViewById(R.id.replyTxt);
			viewHolder.replyline=(ImageView)convertView.findViewById(R.id.replyline);


			// The divider is scaled once when the row is created and keeps that size on reuse.
			StaticData.imageviewnowscale(viewHolder.replyline, 2, 710);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
			Log.d("MyBaseAdapter", "convertView,position=" + position);
		}
		// For a nickname X and content "ok", the text reads X, then the fixed reply phrase, then
		// "ok"; both map values must be non-null for toString.
		viewHolder.replyTxt.setText(jsonGet
				.getReturnValue(replylist.get(position).get("_userfk").toString(),
						"nickname")+ "对您进行了回复：" + replylist.get(position).get("content").toString());
		return convertView;
	}

	public class ViewHolder {
		TextView replyTxt;
		ImageView replyline;
	}
}
