/*
 * Binds a list of rows in which each shows a name, a picture and an optional red unread dot, all
 * read from string-keyed maps under "name", "img" and "isunread". Row views are inflated once,
 * scaled, and then reused through the holder kept in the view's tag.
 */
package com.drarovan.adapterpackage;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarovan.staticPackage.MyApplication;
import com.drarovan.staticPackage.StaticData;
import com.drarovan.xiakeschool.R;

import java.util.ArrayList;
import java.util.HashMap;

public class PersonAdapter extends BaseAdapter {

	/**
	 * Reassigned on each getView call to the holder of the row being bound.
	 */
	private ViewHolder viewHolder;
	private ArrayList<HashMap<String, Object>> personlist;
	private Context context;
	public PersonAdapter(Context mContext,
			ArrayList<HashMap<String, Object>> personlist) {
		this.personlist = personlist;
		this.context = mContext;
	}
	public void setmoredata(ArrayList<HashMap<String, Object>> datas) {
		this.personlist = datas;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return personlist == null ? 0 : personlist.size();
	}

	public void removeitem(int pos) {
		personlist.remove(pos);
		this.notifyDataSetChanged();
	}

	@Override
	public Object getItem(int position) {
		return personlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			Log.d("MyBaseAdapter", "新convertView,position=" + position);
			// Inflates with the application context; the adapter's own context is used only when
			// reading the bitmap.
			convertView = LayoutInflater.from(MyApplication.getInstance().getApplicationContext()).inflate(R.layout.person_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.personsetimg=(ImageView)convertView.findViewById(R.id.personsetimg);
			viewHolder.personsetTxt=(TextView)convertView.findViewById(R.id.personsetTxt);
			viewHolder.personcollectitem=(LinearLayout)convertView.findViewById(R.id.personcollectitem);
			viewHolder.personredicon=(ImageView)convertView.findViewById(R.id.personredicon);

			StaticData.imageviewnowscale(viewHolder.personsetimg, 48, 52);
			// Sizes are applied once when the row is created, not on reuse.
			StaticData.linearlayoutnowscale(viewHolder.personcollectitem, 86, 0);
			StaticData.imageviewnowscale(viewHolder.personredicon,20, 20);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
			Log.d("MyBaseAdapter", "convertView,position=" + position);
		}
		viewHolder.personsetTxt.setText(personlist.get(position).get("name").toString());
		// "img" must hold an integer in text form, which is passed with the context to readBitMap;
		// non-numeric text makes Integer.valueOf throw NumberFormatException.
		viewHolder.personsetimg.setImageBitmap(StaticData.readBitMap(context, Integer.valueOf(personlist.get(position).get("img").toString())));
		// Only the exact string "true" shows the dot, and every other value sets it GONE, so a
		// reused row never keeps a stale dot.
		if (personlist.get(position).get("isunread").toString().equals("true")) {
			viewHolder.personredicon.setVisibility(View.VISIBLE);
		}else{
			viewHolder.personredicon.setVisibility(View.GONE);
		}

		return convertView;
	}

	public class ViewHolder {
		LinearLayout personcollectitem;
		ImageView personsetimg,personredicon;
		TextView personsetTxt;
	}
}
