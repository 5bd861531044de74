/*
 * Lists selectable strings in down_list_item rows and shows a check image beside the one equal to
 * selectyear, the value given to the constructor. Each row's text view and check image are cached
 * in a ViewHolder kept as the view's tag, and each getView call resets the text and the image's
 * visibility. setmoredata and removeitem change the backing list and call notifyDataSetChanged,
 * while selectyear stays fixed after construction.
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
import com.drarovan.xiakeschool.R;

import java.util.ArrayList;

public class DownSelectAdapter extends BaseAdapter{
	private Context context;
	private ViewHolder viewHolder;
	private ArrayList<String> selectlist;
	private String selectyear;
	public DownSelectAdapter(Context context,ArrayList<String> selectlist,String selectyear) {
		super();
		this.selectlist = selectlist;
		this.context = context;
		this.selectyear = selectyear;
	}
	public void setmoredata(ArrayList<String> datas){
		this.selectlist = datas;
		notifyDataSetChanged();
	}
	public int getCount() {
		// A null list counts as empty.
		return (selectlist == null) ? 0 : selectlist.size();
	}
	public void removeitem(int pos){
		// This removes from the caller's own list object, since the adapter holds that reference.
		selectlist.remove(pos);
		notifyDataSetChanged();
	}

	public Object getItem(int position) {

		return selectlist.get(position);
	}

	public long getItemId(int position) {
		// Ids are positions and shift after a removal.
		return position;
	}
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView==null){
			Log.d("MyBaseAdapter", "convertView,position="+position);			
	        convertView = LayoutInflater.from(context).inflate(R.layout.down_list_item, null);
	        viewHolder = new ViewHolder();      
	        viewHolder.downlistbtn = (TextView) convertView.findViewById(R.id.downyearTxt);
	        viewHolder.downyearimg = (ImageView) convertView.findViewById(R.id.downyearimg);
	        StaticData.imageviewnowscale(viewHolder.downyearimg, 26, 28);
	        // The check bitmap is loaded once per inflated row, and recycled rows keep it.
	        viewHolder.downyearimg.setImageBitmap(StaticData.readBitMap(context, R.drawable.yeargou));
	        convertView.setTag(viewHolder);
		}else {  
	          viewHolder = (ViewHolder) convertView.getTag();  
	          Log.d("MyBaseAdapter", "convertView,position="+position);  
	    }   
		viewHolder.downlistbtn.setText(selectlist.get(position).toString());
		// Visibility is set in both branches because a recycled row may still carry the check from
		// an earlier position. INVISIBLE keeps the image's space, so the row layout does not
		// shift.
		if (!(selectyear.equals(selectlist.get(position).toString()))) {
			viewHolder.downyearimg.setVisibility(View.INVISIBLE);
		} else {
			viewHolder.downyearimg.setVisibility(View.VISIBLE);
		}
		return convertView;
	}
	
	public class ViewHolder{  
      TextView downlistbtn;
      ImageView downyearimg;
    }  
    
}
