/*
 * Feeds a list of collected items, each a HashMap read by its title, date and picture keys, into
 * sport_list_item rows that show a thumbnail, a title, a body text and a time. Rows are inflated
 * only when no recycled view is offered, and their child views are cached in a ViewHolder kept as
 * the view's tag. Every getView call rebinds all the texts and the image from the map at that
 * position, and it hides the heart icon and count on every row. setmoredata replaces the backing
 * list and removeitem drops one entry, each followed by a list refresh.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.drarovan.staticPackage.AlertWindow;
import com.drarovan.staticPackage.StaticData;
import com.drarovan.urlget.Json;
import com.drarovan.urlget.UrLClient;
import com.drarovan.urlget.UrlVO;
import com.drarovan.xiakeschool.R;

import java.util.ArrayList;
import java.util.HashMap;

public class CollectAdapter extends BaseAdapter{

	private Context context;
	private ViewHolder viewHolder;
	private ArrayList<HashMap<String, Object>> collect;
	/**
	 * These scratch fields are overwritten on every getView call and carry nothing from one row to
	 * the next.
	 */
	private String tiemstr;
	private String fengestr;
	private String[] fengearr;
	private UrLClient urlclient;
    private Json jsonGet = new Json();
    private AlertWindow alertpop;

	public CollectAdapter(Context context,ArrayList<HashMap<String, Object>> collect) {
		super();
		this.collect = collect;
		this.context = context;
	}
	public void setmoredata(ArrayList<HashMap<String, Object>> datas){
		this.collect = datas;
		notifyDataSetChanged();
	}
	public int getCount() {
		// A null list counts as empty, so nothing is drawn until data is set.
		return (collect == null) ? 0 : collect.size();
	}
	public void removeitem(int pos){
		// The list is the caller's own object, so removing from it here changes the caller's data
		// too.
		collect.remove(pos);
		notifyDataSetChanged();
	}

	public Object getItem(int position) {

		return collect.get(position);
	}

	public long getItemId(int position) {
		// Ids are positions, so they shift after removeitem.
		return position;
	}
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView==null){
			Log.d("MyBaseAdapter", "新convertView,position="+position);			
	        convertView = LayoutInflater.from(context).inflate(R.layout.sport_list_item, null);
	        viewHolder = new ViewHolder();   
	        
	        viewHolder.sportlistback = (LinearLayout) convertView.findViewById(R.id.sportlistback);
	        viewHolder.sportlistimg = (SimpleDraweeView) convertView.findViewById(R.id.sportlistimg);    
	        viewHolder.sportlisttxtcontent = (LinearLayout) convertView.findViewById(R.id.sportlisttxtcontent); 
	        viewHolder.sportlisttitleTxt = (TextView) convertView.findViewById(R.id.sportlisttitleTxt);
	        viewHolder.sportlistcontentTxt = (TextView) convertView.findViewById(R.id.sportlistcontentTxt);
	        
	        viewHolder.sportlistheartimg = (ImageView) convertView.findViewById(R.id.sportlistheartimg);
	        
	        viewHolder.sportlistheartnumTxt = (TextView) convertView.findViewById(R.id.sportlistheartnumTxt);
	        viewHolder.sportlisttimeTxt = (TextView) convertView.findViewById(R.id.sportlisttimeTxt);
	        

	        
	        StaticData.linearlayoutnowscale(viewHolder.sportlistback, 174, 750);
	        StaticData.imageviewnowscale(viewHolder.sportlistimg, 148, 197);
	        StaticData.linearlayoutnowscale(viewHolder.sportlisttxtcontent, 148, 0);
	        StaticData.imageviewnowscale(viewHolder.sportlistheartimg, 22, 25);

	        
	        convertView.setTag(viewHolder);
		}else {  
	          viewHolder = (ViewHolder) convertView.getTag();  
	          Log.d("MyBaseAdapter", "convertView,position="+position);  
	    }
		// title and content are joined by the [xkfg] separator
		fengestr = collect.get(position).get("title").toString();
		// split takes a regular expression, so the brackets are escaped. A title of
		// "Run[xkfg]Daily" gives ["Run", "Daily"], while a title without the marker gives a
		// one-element array.
		fengearr = fengestr.split("\\[xkfg\\]");
		
		viewHolder.sportlisttitleTxt.setText(fengearr[0]);
		viewHolder.sportlistcontentTxt.setText("");
        // When no separator is present, the body shows a fixed placeholder sentence instead of
        // staying blank.
        if (fengearr.length == 1) {
        	viewHolder.sportlistcontentTxt.setText("这个人很懒 什么都没留下");
        } else {
        	viewHolder.sportlistcontentTxt.setText(fengearr[1]);
        }
        
        // Both views are hidden on every bind, so a recycled row never shows them.
        viewHolder.sportlistheartnumTxt.setVisibility(View.GONE);
        viewHolder.sportlistheartimg.setVisibility(View.GONE);
        
        tiemstr = StaticData.GTMToLocal(collect.get(position).get("date").toString());
        // The date is first passed through StaticData.GTMToLocal, and then its last three
        // characters are cut; a converted value ending in "10:30:15" is shown ending in "10:30".
        viewHolder.sportlisttimeTxt.setText(tiemstr.substring(0, tiemstr.length()-3));
        
		// The thumbnail address is Host_Url, then getimg_Url, then "?id=" and the item's picture
		// value.
		Uri uri = Uri.parse(UrlVO.Host_Url+UrlVO.getimg_Url+"?id="+collect.get(position).get("picture").toString());//取值
		viewHolder.sportlistimg.setImageURI(uri);
		
		return convertView;
		
	}
	public class ViewHolder{  
		LinearLayout sportlistback;
		SimpleDraweeView sportlistimg;
		LinearLayout sportlisttxtcontent;
        TextView sportlisttitleTxt;
        TextView sportlistcontentTxt;
        ImageView sportlistheartimg;
        TextView sportlistheartnumTxt;
        TextView sportlisttimeTxt;

    }  

}
