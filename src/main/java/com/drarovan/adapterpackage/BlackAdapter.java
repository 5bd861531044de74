/*
 * Supplies rows for a list of SortModel entries, each row showing a remote avatar and a name above
 * a divider image. A row is inflated from groupfriend_list_item only when no recycled view is
 * offered, and its child views are cached in a ViewHolder stored as the view's tag, so later
 * getView calls only rebind the image URI and the text. setmoredata swaps the whole backing list
 * and removeitem deletes one entry, and both call notifyDataSetChanged so the list redraws.
 */
package com.drarovan.adapterpackage;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.drarovan.staticPackage.SortModel;
import com.drarovan.staticPackage.StaticData;
import com.drarovan.urlget.UrlVO;
import com.drarovan.xiakeschool.R;

import java.util.ArrayList;

public class BlackAdapter extends BaseAdapter{
	private Context context;
	private ViewHolder viewHolder;
	private ArrayList<SortModel> blacklist;
	public BlackAdapter(Context context,ArrayList<SortModel> blacklist) {
		super();
		this.blacklist = blacklist;
		this.context = context;		
	}
	public void setmoredata(ArrayList<SortModel> datas){
		this.blacklist = datas;
		notifyDataSetChanged();
	}
	public int getCount() {
		// A null list counts as empty, so the adapter can be built before any data arrives.
		return (blacklist == null) ? 0 : blacklist.size();
	}
	public void removeitem(int pos){
		// The list object handed in by the caller is modified here, because the adapter keeps that
		// same reference.
		blacklist.remove(pos);
		notifyDataSetChanged();
	}

	public Object getItem(int position) {

		return blacklist.get(position);
	}

	public long getItemId(int position) {
		// Ids are plain positions, so after removeitem every later row's id moves down by one.
		return position;
	}
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView==null){
			Log.d("MyBaseAdapter", "新convertView,position="+position);			
	        convertView = LayoutInflater.from(context).inflate(R.layout.groupfriend_list_item, null);
	        viewHolder = new ViewHolder();
	        viewHolder.groupfriendimg = (SimpleDraweeView) convertView.findViewById(R.id.groupfriendimg);
	        viewHolder.groupfriendTxt = (TextView) convertView.findViewById(R.id.groupfriendTxt);
	        viewHolder.groupfriendline = (ImageView) convertView.findViewById(R.id.groupfriendline);
	                
	        StaticData.imageviewnowscale(viewHolder.groupfriendimg, 80, 80);
	        StaticData.imageviewnowscale(viewHolder.groupfriendline, 2, 710);
	        
	        // The divider bitmap is set only when a row is first inflated, and recycled rows keep
	        // it.
	        viewHolder.groupfriendline.setImageBitmap(StaticData.readBitMap(context, R.drawable.xiacricleline));

	        convertView.setTag(viewHolder);
		}else {  
	          viewHolder = (ViewHolder) convertView.getTag();  
	          Log.d("MyBaseAdapter", "convertView,position="+position);  
	    }
		// The avatar address is Host_Url, then getimg_Url, then "?id=" and the entry's image id;
		// an image id of 42 ends the URL in "?id=42".
		Uri uri = Uri.parse(UrlVO.Host_Url+UrlVO.getimg_Url+"?id="+blacklist.get(position).getImgurl());//取值
		viewHolder.groupfriendimg.setImageURI(uri);
		viewHolder.groupfriendTxt.setText(blacklist.get(position).getName());
		return convertView;
		
	}
	public class ViewHolder{  
		SimpleDraweeView groupfriendimg;
		TextView groupfriendTxt;
		ImageView groupfriendline;
    }  

}
