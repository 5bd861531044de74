/*
 * Binds a feed list in which position 0 is always one circle post and every later position is a
 * reply to it, each with its own layout and holder type. Rows are read from string-keyed maps: the
 * post row uses date, content, address, userimg, username, img, HasThinkGood and userid, while
 * reply rows use content, date and _userfk, a JSON string read through Json.getReturnValue. Taps
 * on the post images, the heart button and a reply's content are handed to the Callback with a tag
 * on the tapped view. Taps on an avatar open HisHomeActivity for that user unless the id matches
 * the stored personid. Post content holding the [xkfg] marker is shown as a shared activity that
 * opens SportDetailActivity.
 */
package com.drarovan.adapterpackage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.Spannable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.drarovan.staticPackage.STextView;
import com.drarovan.staticPackage.SmileUtils;
import com.drarovan.staticPackage.StaticData;
import com.drarovan.urlget.Json;
import com.drarovan.urlget.UrlVO;
import com.drarovan.xiakeschool.HisHomeActivity;
import com.drarovan.xiakeschool.R;
import com.drarovan.xiakeschool.SportDetailActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class OneXiaCircleAdapter extends BaseAdapter {

	/**
	 * Reassigned on every getView call to the holder of the row being bound, so it is only
	 * meaningful inside that call.
	 */
	private ViewHolder viewHolder;

	private ViewHolder1 viewHolder1;
	/**
	 * Every value read in getView must be non-null, because each one is turned into text with
	 * toString().
	 */
	private ArrayList<HashMap<String, Object>> xiacriclelist;
	private Context context;

	private Callback mCallback;

	/**
	 * Scratch values holding the converted post and reply times; they are read only within the
	 * getView call that sets them.
	 */
	private String tiemstr;
	private String talktiemstr;

	private Json jsonGet = new Json();

	/**
	 * Keeps the caller's list object itself, so later changes to it show after
	 * notifyDataSetChanged; the callback receives all tap events the adapter forwards.
	 */
	public OneXiaCircleAdapter(Context context,
                               ArrayList<HashMap<String, Object>> xiaciclelist, Callback callback) {
		this.xiacriclelist = xiaciclelist;
		this.context = context;
		this.mCallback = callback;
	}

	/**
	 * Replaces the whole list and redraws; a null list makes getCount return 0.
	 */
	public void setmoredata(ArrayList<HashMap<String, Object>> datas) {
		this.xiacriclelist = datas;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return xiacriclelist == null ? 0 : xiacriclelist.size();
	}

	/**
	 * pos must lie in 0..size-1 or the list throws IndexOutOfBoundsException; rows after pos move
	 * up one place and are rebound.
	 */
	public void removeitem(int pos) {
		xiacriclelist.remove(pos);
		this.notifyDataSetChanged();
	}

	@Override
	public Object getItem(int position) {
		return xiacriclelist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// Position 0 gets the post layout, and any other position gets the reply layout, e.g. 0
		// gives 0 and 5 gives 1.
		return position==0?0:1;
	}

	@Override
	public int getViewTypeCount() {
		// Must equal the number of distinct values getItemViewType returns, so that ListView keeps
		// a separate recycle pool for each layout.
		return 2;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The same type value picks both the layout to inflate or reuse and the binding branch
		// below.
		final int type=getItemViewType(position);
		if (convertView == null) {
			Log.d("MyBaseAdapter", "新convertView,position=" + position);
			switch (type){
				case 0:{
					convertView = LayoutInflater.from(context).inflate(R.layout.xiacricle_list_item, null);
					viewHolder = new ViewHolder();
					viewHolder.xiacriclephotoimg=(SimpleDraweeView)convertView.findViewById(R.id.xiacriclephotoimg);
					viewHolder.xiacriclenameTxt=(TextView)convertView.findViewById(R.id.xiacriclenameTxt);
					viewHolder.xiacricletimeTxt=(TextView)convertView.findViewById(R.id.xiacricletimeTxt);
					viewHolder.xiacriclecontentTxt=(STextView)convertView.findViewById(R.id.xiacriclecontentTxt);

					viewHolder.xiacricleimg1=(SimpleDraweeView)convertView.findViewById(R.id.xiacricleimg1);
					viewHolder.xiacricleimg2=(SimpleDraweeView)convertView.findViewById(R.id.xiacricleimg2);
					viewHolder.xiacricleimg3=(SimpleDraweeView)convertView.findViewById(R.id.xiacricleimg3);


					viewHolder.xiacriclelocationimg=(ImageView)convertView.findViewById(R.id.xiacriclelocationimg);
					viewHolder.xiacriclelocationTxt=(TextView)convertView.findViewById(R.id.xiacriclelocationTxt);

					viewHolder.xiacriclereplybtn=(Button)convertView.findViewById(R.id.xiacriclereplybtn);

					viewHolder.xiacricleothercontent=(LinearLayout)convertView.findViewById(R.id.xiacricleothercontent);
					viewHolder.xiacriclelistline=(ImageView)convertView.findViewById(R.id.xiacriclelistline);
					viewHolder.xiacricleheartbtn=(Button)convertView.findViewById(R.id.xiacricleheartbtn);
					viewHolder.xiacriclezanTxt=(TextView)convertView.findViewById(R.id.xiacriclezanTxt);

					viewHolder.xiacriclezanline=(ImageView)convertView.findViewById(R.id.xiacriclezanline);
					viewHolder.xiacircleimgcontent=(LinearLayout)convertView.findViewById(R.id.xiacircleimgcontent);

					viewHolder.xiacricleotheropenbtn=(TextView)convertView.findViewById(R.id.xiacricleotheropenbtn);

					// Scaling is applied only when a row is first inflated, since a reused view
					// keeps the sizes set here.
					StaticData.imageviewnowscale(viewHolder.xiacriclephotoimg, 100, 100);
					StaticData.imageviewnowscale(viewHolder.xiacricleimg1, 170, 170);
					StaticData.imageviewnowscale(viewHolder.xiacricleimg2, 170, 170);
					StaticData.imageviewnowscale(viewHolder.xiacricleimg3, 170, 170);
					StaticData.imageviewnowscale(viewHolder.xiacriclelocationimg, 24,17);
					StaticData.buttonnowscale(viewHolder.xiacriclereplybtn, 23, 27);

					StaticData.imageviewnowscale(viewHolder.xiacriclelistline, 2, 710);
					StaticData.buttonnowscale(viewHolder.xiacricleheartbtn, 22, 25);

					StaticData.imageviewnowscale(viewHolder.xiacriclezanline, 2, 462);

					// These views are hidden once at creation and nothing in this adapter shows
					// them again, so reused rows keep them hidden.
					viewHolder.xiacriclelistline.setVisibility(View.GONE);
					viewHolder.xiacricleotheropenbtn.setVisibility(View.GONE);

					viewHolder.xiacricleothercontent.setVisibility(View.GONE);

					viewHolder.xiacriclezanTxt.setVisibility(View.GONE);
					viewHolder.xiacriclezanline.setVisibility(View.GONE);
					convertView.setTag(viewHolder);
					break;
				}
				case 1:{
					convertView = LayoutInflater.from(context).inflate(R.layout.xiacirclereply_style, parent, false);
					viewHolder1 = new ViewHolder1();
					viewHolder1.xiacirclereplycontent=(LinearLayout)convertView.findViewById(R.id.xiacirclereplycontent);
					viewHolder1.xiacirclereplback=(RelativeLayout)convertView.findViewById(R.id.xiacirclereplback);
					viewHolder1.xiacirclereplimg=(SimpleDraweeView)convertView.findViewById(R.id.xiacirclereplimg);
					viewHolder1.xiacirclerepluserTxt=(TextView)convertView.findViewById(R.id.xiacirclerepluserTxt);
					viewHolder1.xiacirclereplytimeTxt=(TextView)convertView.findViewById(R.id.xiacirclereplytimeTxt);
					viewHolder1.xiacirclereplycontentTxt=(TextView)convertView.findViewById(R.id.xiacirclereplycontentTxt);

					StaticData.relativeLayoutnowscale(viewHolder1.xiacirclereplback, 54, 54);
					StaticData.imageviewnowscale(viewHolder1.xiacirclereplimg, 52, 52);
					convertView.setTag(viewHolder1);
					break;
				}
			}
		} else {
			switch (type){
				case 0:
					// ListView only passes back a recycled view of the same type, so the tag cast
					// matches the layout inflated for that type.
					viewHolder = (ViewHolder) convertView.getTag();
					break;
				case 1:
					viewHolder1 = (ViewHolder1) convertView.getTag();
					break;
			}
		}
		if (type==0){
			// The raw date goes through GTMToLocal and then getStandardDate to produce the
			// displayed time text.
			tiemstr = StaticData.GTMToLocal(xiacriclelist.get(position)
					.get("date").toString());
			viewHolder.xiacricletimeTxt.setText(StaticData
					.getStandardDate(tiemstr));

			//内容显示，分享的活动以[xkfg]分隔活动id和名称
			String content=xiacriclelist.get(position).get("content").toString();
			// Splitting "42[xkfg]Run" gives ["42", "Run"], the activity id and name; content
			// without the marker, or with nothing after it, gives one element, because Java's
			// split drops trailing empty strings.
			final String[] contentarr=content.split("\\[xkfg\\]");
			if (contentarr.length >1) {
				viewHolder.xiacriclecontentTxt.setText("分享了一个活动“" + contentarr[1] + "”，等待您的加入！");

				//创建表情span
				Spannable span = SmileUtils.getSmiledText(context,"分享了一个活动“" + contentarr[1] + "”，等待您的加入！");
				//设置活动名称的颜色和点击
				viewHolder.xiacriclecontentTxt.setSpecifiedtwoclickTextsColorSize(span,contentarr[1],Color.parseColor("#655dfd"),context,contentarr[0]);
				// Tapping the content opens the activity's detail page with its id; context must
				// be an Activity, because it is cast to one for startActivity.
				viewHolder.xiacriclecontentTxt.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent i=new Intent(context, SportDetailActivity.class);
						i.putExtra("sportid",contentarr[0]);
						((Activity)context).startActivity(i);
					}
				});
			}else{
				viewHolder.xiacriclecontentTxt.setText(content);
				// 复用的行可能还带着分享活动的点击
				viewHolder.xiacriclecontentTxt.setOnClickListener(null);
			}
			// An empty address hides the icon and text as INVISIBLE, which keeps their space in
			// the layout.
			if (xiacriclelist.get(position).get("address").toString()
					.equals("")) {
				viewHolder.xiacriclelocationimg.setVisibility(View.INVISIBLE);
				viewHolder.xiacriclelocationTxt.setVisibility(View.INVISIBLE);
			} else {
				viewHolder.xiacriclelocationimg.setVisibility(View.VISIBLE);
				viewHolder.xiacriclelocationTxt.setVisibility(View.VISIBLE);
				viewHolder.xiacriclelocationTxt.setText(xiacriclelist
						.get(position).get("address").toString());
			}

			// Image URLs are built as host + image path + "?id=" + image id; SimpleDraweeView then
			// loads the picture itself.
			Uri uri = Uri.parse(UrlVO.Host_Url + UrlVO.getimg_Url
					+ "?id="
					+ xiacriclelist.get(position).get("userimg").toString());
			viewHolder.xiacriclephotoimg.setImageURI(uri);

			viewHolder.xiacriclenameTxt.setText(xiacriclelist.get(position)
					.get("username").toString());

			// The image count picks the branch: 0 hides the whole strip, 1 or 2 fill that many
			// slots and leave the rest INVISIBLE, and 3 or more show the first three and ignore
			// any others.
			if (((ArrayList<String>) xiacriclelist.get(position).get("img"))
					.size() == 0) {
				viewHolder.xiacircleimgcontent.setVisibility(View.GONE);

				viewHolder.xiacricleimg1.setVisibility(View.INVISIBLE);
				viewHolder.xiacricleimg2.setVisibility(View.INVISIBLE);
				viewHolder.xiacricleimg3.setVisibility(View.INVISIBLE);
			} else if (((ArrayList<String>) xiacriclelist.get(position)
					.get("img")).size() == 1) {

				Uri uri1 = Uri.parse(UrlVO.Host_Url + UrlVO.getimg_Url
						+ "?id="
						+ ((ArrayList<String>) xiacriclelist.get(position).get(
						"img")).get(0).toString());
				viewHolder.xiacricleimg1.setImageURI(uri1);

				viewHolder.xiacircleimgcontent.setVisibility(View.VISIBLE);

				viewHolder.xiacricleimg1.setVisibility(View.VISIBLE);
				viewHolder.xiacricleimg2.setVisibility(View.INVISIBLE);
				viewHolder.xiacricleimg3.setVisibility(View.INVISIBLE);
			} else if (((ArrayList<String>) xiacriclelist.get(position).get(
					"img")).size() == 2) {

				Uri uri1 = Uri.parse(UrlVO.Host_Url + UrlVO.getimg_Url
						+ "?id="
						+ ((ArrayList<String>) xiacriclelist.get(position).get(
						"img")).get(0).toString());
				viewHolder.xiacricleimg1.setImageURI(uri1);

				Uri uri2 = Uri.parse(UrlVO.Host_Url
						+ UrlVO.getimg_Url
						+ "?id="
						+ ((ArrayList<String>) xiacriclelist.get(position)
						.get("img")).get(1).toString());
				viewHolder.xiacricleimg2.setImageURI(uri2);
				viewHolder.xiacircleimgcontent.setVisibility(View.VISIBLE);

				viewHolder.xiacricleimg1.setVisibility(View.VISIBLE);
				viewHolder.xiacricleimg2.setVisibility(View.VISIBLE);
				viewHolder.xiacricleimg3.setVisibility(View.INVISIBLE);
			} else {

				Uri uri1 = Uri.parse(UrlVO.Host_Url + UrlVO.getimg_Url
						+ "?id="
						+ ((ArrayList<String>) xiacriclelist.get(position).get(
						"img")).get(0).toString());
				viewHolder.xiacricleimg1.setImageURI(uri1);

				Uri uri2 = Uri.parse(UrlVO.Host_Url
						+ UrlVO.getimg_Url
						+ "?id="
						+ ((ArrayList<String>) xiacriclelist.get(position)
						.get("img")).get(1).toString());
				viewHolder.xiacricleimg2.setImageURI(uri2);

				Uri uri3 = Uri.parse(UrlVO.Host_Url
						+ UrlVO.getimg_Url
						+ "?id="
						+ ((ArrayList<String>) xiacriclelist.get(position)
						.get("img")).get(2).toString());
				viewHolder.xiacricleimg3.setImageURI(uri3);
				viewHolder.xiacircleimgcontent.setVisibility(View.VISIBLE);

				viewHolder.xiacricleimg1.setVisibility(View.VISIBLE);
				viewHolder.xiacricleimg2.setVisibility(View.VISIBLE);
				viewHolder.xiacricleimg3.setVisibility(View.VISIBLE);
			}

			//点赞情况
			if (xiacriclelist.get(position).get("HasThinkGood").toString().equals("false")) {
				viewHolder.xiacricleheartbtn
						.setBackgroundResource(R.drawable.konghearticon);
			} else {
				viewHolder.xiacricleheartbtn
						.setBackgroundResource(R.drawable.hearticon);
			}
			//点击大图
			viewHolder.xiacricleimg1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					v.setTag(position);
					mCallback.click(v);
				}
			});
			viewHolder.xiacricleimg2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					v.setTag(position);
					mCallback.click(v);
				}
			});
			viewHolder.xiacricleimg3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					v.setTag(position);
					mCallback.click(v);
				}
			});
			//点击爱心点赞
			viewHolder.xiacricleheartbtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					v.setTag(position);
					mCallback.click(v);
				}
			});
			//点击头像
			viewHolder.xiacriclephotoimg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A user tapping their own avatar gets no action, because the post's userid is
					// checked against the personid stored by UrlVO.getShareData.
					if (!xiacriclelist.get(position).get("userid").toString().equals(UrlVO.getShareData("personid",context))) {
						Intent i = new Intent(context, HisHomeActivity.class);
						i.putExtra("personid", xiacriclelist.get(position).get("userid").toString());
						((Activity) context).startActivity(i);
					}
				}
			});
		}else{
			// The replier's nickname, image id (_filefk) and user id (_id) are all read from the
			// same _userfk JSON string.
			viewHolder1.xiacirclerepluserTxt.setText(jsonGet
					.getReturnValue(xiacriclelist.get(position).get("_userfk")
									.toString(),
							"nickname"));
			String imgurl = jsonGet.getReturnValue(xiacriclelist.get(position)
					.get("_userfk").toString(), "_filefk");

			Uri uri = Uri.parse(UrlVO.Host_Url + UrlVO.getimg_Url
					+ "?id=" + imgurl);
			viewHolder1.xiacirclereplimg.setImageURI(uri);
			viewHolder1.xiacirclereplycontentTxt.setText(xiacriclelist
					.get(position).get("content").toString());

			ArrayList<HashMap<String, Object>> replyothc = new ArrayList<HashMap<String, Object>>();
			talktiemstr = StaticData.GTMToLocal(xiacriclelist.get(position)
					.get("date").toString());
			viewHolder1.xiacirclereplytimeTxt.setText(StaticData
					.getStandardDate(talktiemstr));

			//不是自己的才打开他人主页
			viewHolder1.xiacirclereplback.setTag(position);
			viewHolder1.xiacirclereplback.setOnClickListener(new View.OnClickListener() {
				// The tag (the row position) is parsed as an integer before the check;
				// talkposition itself is not used.
				@Override
				public void onClick(View v) {
					int talkposition=Integer.valueOf(v.getTag().toString()).intValue();
					// The replier's _id from the JSON is compared with the stored personid, so
					// tapping one's own reply opens nothing.
					if (!jsonGet.getReturnValue(xiacriclelist.get(position)
											.get("_userfk").toString(), "_id").equals(
							UrlVO.getShareData("personid",context))) {
						Intent i=new Intent(context, HisHomeActivity.class);
						i.putExtra("personid", jsonGet.getReturnValue(xiacriclelist.get(position).get("_userfk").toString(), "_id"));
						((Activity)context).startActivity(i);
					}
				}
			});
			viewHolder1.xiacirclereplycontent.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Unlike the other forwarded taps, this one tags the view with the replier's
					// _userfk JSON string, not the row position.
					v.setTag(xiacriclelist.get(position).get("_userfk").toString());
					mCallback.click(v);
				}
			});
		}
		return convertView;
	}

	/**
	 * Views of the post row, looked up once at inflation and kept in the row's tag.
	 */
	public class ViewHolder {
		SimpleDraweeView xiacriclephotoimg;
		TextView xiacriclenameTxt;
		TextView xiacricletimeTxt;
		STextView xiacriclecontentTxt;

		SimpleDraweeView xiacricleimg1,xiacricleimg2,xiacricleimg3;

		ImageView xiacriclelocationimg;
		TextView xiacriclelocationTxt;

		Button xiacriclereplybtn;

		LinearLayout xiacricleothercontent;
		ImageView xiacriclelistline;
		Button xiacricleheartbtn;
		TextView xiacriclezanTxt;
		ImageView xiacriclezanline;

		LinearLayout xiacircleimgcontent;
		TextView xiacricleotheropenbtn;

	}

	/**
	 * Views of a reply row, kept in the row's tag the same way.
	 */
	public class ViewHolder1{
		LinearLayout replycontent,xiacirclereplycontent;
		RelativeLayout xiacirclereplback;
		SimpleDraweeView xiacirclereplimg;
		TextView xiacirclerepluserTxt,xiacirclereplytimeTxt,xiacirclereplycontentTxt;

	}


	/**
	 * 回调函数
	 */
	public interface Callback{
		/**
		 * Receives each forwarded tap, with data in the tapped view's tag set just before the
		 * call.
		 */
		public void click(View v);
	}
}
