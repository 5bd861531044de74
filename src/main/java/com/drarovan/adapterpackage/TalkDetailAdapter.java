/*
 * Adapts a list of HashMap rows for a talk-detail ListView, where position 0 is the original post
 * and every later position is a reply with its own layout. getView asks getItemViewType for the
 * row's type, inflates and caches a matching holder through setTag on first use, and then binds
 * text, avatar URI and click listeners from the row's map. Reply rows keep their author and
 * mentioned user as JSON strings under "_userfk" and "_at", which the Json helper reads. Content
 * clicks hand the row position to the Callback, and avatar clicks open HisHomeActivity unless the
 * id equals the stored "personid".
 */
package com.drarovan.adapterpackage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.drarovan.staticPackage.StaticData;
import com.drarovan.urlget.Json;
import com.drarovan.urlget.UrlVO;
import com.drarovan.xiakeschool.HisHomeActivity;
import com.drarovan.xiakeschool.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.HashMap;

public class TalkDetailAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Both holder fields are reassigned on every getView call, so they only hold the holder of the
	 * row being bound at that moment; the click listeners never read them.
	 */
	private ViewHolder viewHolder;
	private ViewHolder1 viewHolder1;

	private LayoutInflater inflater;
	/**
	 * receivearr is rebuilt for each reply row and read only within that bind.
	 */
	private ArrayList<HashMap<String, Object>> talkdetaillist,receivearr;
	private Json jsonGet=new Json();
	/**
	 * Scratch strings that are overwritten on each bind and carry no state between rows.
	 */
	private String tiemstr,talktiemstr,reciveuser;
	/**
	 * Keys handed to getnotitleJSONArray to pick fields out of each element of a reply's "_at"
	 * JSON.
	 */
	private String[]receivekey={"_filefk","_id","nickname"};
	
	private DisplayImageOptions optionsperson; 
		/**图片滚动工具**/
		private void intImageUtil(){
			// The loading, empty-URI and failure cases all show the same headdefault drawable.
			optionsperson = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.headdefault) // resource or drawable
			.cacheOnDisc(true)
			.cacheInMemory(true)
			.showImageForEmptyUri(R.drawable.headdefault) // resource or drawable
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.showImageOnFail(R.drawable.headdefault) // resource or drawable
			.build();
		}
		
		
	//定义回调函数
	public interface Callback {
		/**
		 * v is the clicked content area, and its tag holds the row position as an Integer.
		 */
		void click(View v);

	}
	// 初始化用于回调传值的实例
	private Callback mCallback;
	
	

	// 自定义构造函数，首先获取数据，然后获取context上下文
	public TalkDetailAdapter(Context context,
			ArrayList<HashMap<String, Object>> talkdetaillist, Callback callback) {
		// The list is kept by reference, not copied, so changes made by the caller need
		// notifyDataSetChanged before the ListView shows them.
		this.talkdetaillist = talkdetaillist;
		this.context = context;
		mCallback = callback;
		intImageUtil();
	}
	/**刷新**/
	public void setmoredata(ArrayList<HashMap<String, Object>> datas){
		// datas may be null, because getCount then reports 0 rows.
		talkdetaillist=datas;
		notifyDataSetChanged();
	}
	
	/****
	 * 获得数据集大小，若为空返回0
	 ****/
	@Override
	public int getCount() {

		return talkdetaillist == null ? 0 : talkdetaillist.size();
	}

	/**删除**/
	public void removeitem(int pos){
		// Types depend only on position, so after index 0 is removed the next row is bound by the
		// first-item branch and read with its keys.
		talkdetaillist.remove(pos);
		notifyDataSetChanged();
	}
	
	/***
	 * 获得数据
	 ***/
	@Override
	public Object getItem(int position) {

		return talkdetaillist.get(position);
	}

	/***
	 * 获得数据下标
	 ***/
	@Override
	public long getItemId(int position) {

		return position;
	}


	/**选择显示什么类型**/
	@Override
	public int getItemViewType(int position) {
		// Row 0 is the header whatever its data holds. For example, positions 0, 1 and 2 give
		// types 0, 1 and 1.
		if(position==0){
		return 0;
		}else{
		return 1;
		}
	}
	
	/**返回listview有几个种类数**/
	@Override
	public int getViewTypeCount() {
		// This must equal the number of distinct types returned above, so the ListView recycles
		// each layout in its own pool and the casts of getTag below get a matching holder.
		return 2;
	}
	
	/**获取列表单元格，并且设置资源**/
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		int type=getItemViewType(position);
		if (convertView == null) {
			// Logged only when a new row view is inflated, not when one is recycled.
			Log.d("MyBaseAdapter", "新convertView,position="+position);
			inflater = LayoutInflater.from(context);
			switch (type) {
			case 0:
				convertView = inflater.inflate(R.layout.sportdetail2_list_item,
						parent, false);

				viewHolder = new ViewHolder();
				viewHolder.sporttalkimg = (SimpleDraweeView) convertView
						.findViewById(R.id.sporttalkimg);
				viewHolder.sportuserTxt = (TextView) convertView
						.findViewById(R.id.sportuserTxt);
				viewHolder.sporttimeTxt = (TextView) convertView
						.findViewById(R.id.sporttimeTxt);
				viewHolder.sporttalkcontentTxt = (TextView) convertView
						.findViewById(R.id.sporttalkcontentTxt);
				viewHolder.sporttalkline=(ImageView) convertView
						.findViewById(R.id.sporttalkline);
				viewHolder.sportdetail2content=(LinearLayout)convertView.findViewById(R.id.sportdetail2content);
				
				// Sizes are applied once at inflation, so recycled views keep them without being
				// set again.
				StaticData.imageviewnowscale(
						 viewHolder.sporttalkimg, 78, 78);
				StaticData.imageviewnowscale(
						 viewHolder.sporttalkline, 2, 710);
				// Only the header row's divider gets this bitmap here, and the reply layout's line
				// image is left as inflated.
				viewHolder.sporttalkline.setImageBitmap(StaticData.readBitMap(
						context, R.drawable.xiacricleline));
	            
				convertView.setTag(viewHolder);
				break;
			case 1:
				convertView = inflater.inflate(R.layout.sportdetail3_list_item,
						parent, false);
				
				viewHolder1 = new ViewHolder1();
				viewHolder1.sporttalkback1 = (RelativeLayout) convertView
						.findViewById(R.id.sporttalkback1);
				viewHolder1.sporttalkimg1 = (SimpleDraweeView) convertView
						.findViewById(R.id.sporttalkimg1);
				viewHolder1.sportuserTxt1 = (TextView) convertView
						.findViewById(R.id.sportuserTxt1);
				viewHolder1.sporttimeTxt1 = (TextView) convertView
						.findViewById(R.id.sporttimeTxt1);
				viewHolder1.sporttalkcontentTxt1 = (TextView) convertView
						.findViewById(R.id.sporttalkcontentTxt1);
				viewHolder1.sporttalkline1=(ImageView) convertView
						.findViewById(R.id.sporttalkline1);
				viewHolder1.sportdetail3content=(LinearLayout)convertView.findViewById(R.id.sportdetail3content);

				//设置图片大小
				StaticData.relativeLayoutnowscale(
						 viewHolder1.sporttalkback1, 80, 80);
				StaticData.imageviewnowscale(
						 viewHolder1.sporttalkimg1, 78, 78);
				StaticData.imageviewnowscale(
						 viewHolder1.sporttalkline1, 2, 710);
				convertView.setTag(viewHolder1);
				break;

			}

		} else {
			switch (type) {
			case 0:
				viewHolder = (ViewHolder) convertView.getTag();
				break;
			case 1:
				viewHolder1 = (ViewHolder1) convertView.getTag();
				break;
			}

		}
		
		if (type == 0) {
			// For example, a userimg of "abc" gives Host_Url + getimg_Url + "?id=abc".
			Uri uri = Uri.parse(UrlVO.Host_Url+UrlVO.getimg_Url+"?id="
					+ talkdetaillist.get(position).get("userimg").toString());
			viewHolder.sporttalkimg.setImageURI(uri);
			
			viewHolder.sportuserTxt.setText(talkdetaillist.get(position).get("username").toString());
			// An empty talktime leaves the time blank, so the date conversion never sees an empty
			// string.
			if(!talkdetaillist.get(position).get("talktime").toString().equals("")){
			talktiemstr=StaticData.GTMToLocal(talkdetaillist.get(position).get("talktime").toString());
			viewHolder.sporttimeTxt.setText(StaticData.getStandardDate(talktiemstr));
			}else{
			viewHolder.sporttimeTxt.setText("");	
			}
			viewHolder.sporttalkcontentTxt.setText(talkdetaillist.get(position).get("talkcontent").toString());
			
			// Listeners are set on every bind and capture the final position, so a recycled view
			// acts on the row it now shows.
			viewHolder.sporttalkimg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//判断是否是自己
					if(!talkdetaillist.get(position).get("userid").toString().equals(UrlVO.getShareData("personid", context))){
					Intent i=new Intent(context, HisHomeActivity.class);
					i.putExtra("personid", talkdetaillist.get(position).get("userid").toString());
					((Activity)context).startActivity(i);	
					}

				}
			});
			
			
			viewHolder.sportdetail2content.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
					// The tag carries the position so the callback can tell which row was tapped.
					v.setTag(position);//将position作为参数传过去
					mCallback.click(v);
				}
			});
			
			
		}else{
			
			// "_userfk" holds a JSON string, and getReturnValue pulls one field from it per call,
			// here "_filefk" for the avatar id and later "nickname" and "_id".
			String imgurl=jsonGet.getReturnValue(talkdetaillist.get(position).get("_userfk").toString(), "_filefk");
			Uri uri = Uri.parse(UrlVO.Host_Url+UrlVO.getimg_Url+"?id="
					+ imgurl);
			viewHolder1.sporttalkimg1.setImageURI(uri);
			viewHolder1.sportuserTxt1.setText(jsonGet.getReturnValue(talkdetaillist.get(position).get("_userfk").toString(), "nickname"));
			// Reply timestamps go through the same GTMToLocal then getStandardDate chain as the
			// header.
			tiemstr=StaticData.GTMToLocal(talkdetaillist.get(position).get("date").toString());
			    viewHolder1.sporttimeTxt1.setText(StaticData.getStandardDate(tiemstr));			   
				//发送人
			    String senduser=jsonGet.getReturnValue(talkdetaillist.get(position).get("_userfk").toString(), "nickname");
				//被回复人
			    receivearr=new ArrayList<HashMap<String, Object>>();
			    // The list built just above is filled from the "_at" JSON with the receivekey
			    // fields, and the returned list replaces it.
			    receivearr=jsonGet.getnotitleJSONArray(receivearr, talkdetaillist.get(position).get("_at").toString(), receivekey);
			    // Only the first mentioned user is shown. With none, the name is blank.
			    if(receivearr.size()!=0){
			    reciveuser=receivearr.get(0).get("nickname").toString();
			    }else{
			    reciveuser="";
			    }
			    // For example, sender "Ann", receiver "Bob" and content "hi" give "Ann@Bob：hi".
			    // With no receiver the text is "Ann@：hi".
			    viewHolder1.sporttalkcontentTxt1.setText(senduser+"@"+reciveuser+"："+talkdetaillist.get(position).get("content").toString());
			    
	    		viewHolder1.sportdetail3content.setOnClickListener(new View.OnClickListener() {			
	    			@Override
	    			public void onClick(View v) {
	    		        v.setTag(position);//将position作为参数传过去
	    				mCallback.click(v);
	    			}
	    		});
	    		
	    		// In reply rows the tap target is the avatar's background layout, not the image,
	    		// and the user id is taken from "_id" in "_userfk".
	    		viewHolder1.sporttalkback1.setOnClickListener(new View.OnClickListener() {			
					@Override
					public void onClick(View v) {
						//判断是否是自己
						if(!jsonGet.getReturnValue(talkdetaillist.get(position).get("_userfk").toString(), "_id").equals(UrlVO.getShareData("personid", context))){
						Intent i=new Intent(context, HisHomeActivity.class);
						i.putExtra("personid", jsonGet.getReturnValue(talkdetaillist.get(position).get("_userfk").toString(), "_id"));
						((Activity)context).startActivity(i);	
						}

					}
				});
			
			
	    		
			
		}
		// The returned view carries the holder of its own type, ready for reuse at a position of
		// the same type.
		return convertView;
	}
	
	/**第一项的视图缓存**/
	public class ViewHolder {

		/**
		 * These views are looked up once per inflated header row so rebinding skips findViewById.
		 */
		SimpleDraweeView sporttalkimg;
		TextView sportuserTxt,sporttimeTxt,sporttalkcontentTxt;
		ImageView sporttalkline;
		LinearLayout sportdetail2content;
		

	}
	/**回复项的视图缓存**/
	public class ViewHolder1 {

		/**
		 * The reply holder also keeps the avatar's background layout, which takes the avatar
		 * clicks.
		 */
		RelativeLayout sporttalkback1;//头像背景
		SimpleDraweeView sporttalkimg1;
		TextView sportuserTxt1,sporttimeTxt1,sporttalkcontentTxt1;
		ImageView sporttalkline1;
		LinearLayout sportdetail3content;
	}

}
