/*
 * Shows the signed-in user's profile tab: a title bar, the avatar over a blurred copy of it, the
 * nickname and signature read from shared data, and an eight-entry menu that opens other screens.
 * onCreateView builds the view tree once and returns the same tree afterwards. onResume reloads
 * the profile and rebuilds the menu each time the tab comes back. Tapping the avatar opens
 * PhotoPopWindow with the large image, and a long press there opens SaveWindow, which writes a
 * captured bitmap to external storage. Both popups are inner classes so they can use the
 * fragment's titlebar, imageurl and savepop fields.
 */
package com.drarovan.xiakeschool;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.drarovan.adapterpackage.PersonAdapter;
import com.drarovan.android.GestureImageView;
import com.drarovan.staticPackage.AlertWindow;
import com.drarovan.staticPackage.AsyncImageLoader;
import com.drarovan.staticPackage.BoxBlur;
import com.drarovan.staticPackage.ListViewForScrollView;
import com.drarovan.staticPackage.StaticData;
import com.drarovan.urlget.Json;
import com.drarovan.urlget.UrLClient;
import com.drarovan.urlget.UrlVO;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class PersonFragment extends Fragment{
	private static int refreshCnt=0;
	private UrLClient urlclient;
	/**
	 * Reused by every menu click to hold the intent being started; nothing is carried from one
	 * click to the next.
	 */
	private Intent i;
	private int start=0;
	// 动态添加组件
	private LayoutInflater inflater;
	private Json jsonGet=new Json();
	// 自定义控件
	private View parentView;
	private RelativeLayout persontitlebar;
	private RelativeLayout personcotent;
	private RelativeLayout titlebar;
	private ImageView wifiimg;
	private TextView bartitleTxt;
	private Button barleftbtn;
	private Button barrightbtn;
	private Button personjianbtn;
	private ImageView persontouxingback;
	private SimpleDraweeView personphoto;
	private TextView personnameTxt;
	private TextView personmarkTxt;
	private ListViewForScrollView personlist;
	/**
	 * Parallel to listimg: entry n of one pairs with entry n of the other, so both must keep the
	 * same length and order, because the click switch in initlist and the unread checks in
	 * setlistData depend on these positions (6 is messages, 7 is replies).
	 */
	private String[] listname={"缴费","我发布的活动","我进行中的活动","我的历史活动","我的收藏","设置","消息","回复我的消息"};
	private int[] listimg={R.drawable.jiaofeiicon,R.drawable.fabuicon,R.drawable.nowicon,R.drawable.lishiicon,R.drawable.shoucangicon,R.drawable.shezhiicon,R.drawable.xiaoxiicon,R.drawable.huifuicon};
	private HashMap<String,Object> listmap;
	private PersonAdapter adapater;
	/**
	 * Rows for PersonAdapter; each map holds "name", "img" and "isunread", the last as the string
	 * "true" or "false".
	 */
	private ArrayList<HashMap<String,Object>> listarr = new ArrayList<HashMap<String,Object>>();
	private ImageView myback;
	private PhotoPopWindow photopop;
	private AlertWindow alertpop;
	private File mfile;
	private Bitmap backbitmap;
	/**
	 * Built by setData and read by PhotoPopWindow, so the popup loads whatever URL the last resume
	 * produced.
	 */
	private String imageurl;
	/**
	 * Only one save popup is kept: a new long press dismisses the previous one before creating
	 * another.
	 */
	private SaveWindow savepop;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	private ContextThemeWrapper getApplicationContext() {
		return null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Stored first because setTitle inflates the title bar through this field, not through the
		// parameter.
		this.inflater=inflater;
		// parentView outlives onCreateView calls, so inflation, view lookups and click listeners
		// happen only on the first call; later calls just detach and return the same tree.
		if(this.parentView==null){
			parentView=inflater.inflate(R.layout.fragment_person, null);
			setTitle(parentView);
			setUI(parentView);
			// Listeners are attached after setUI because that is where personjianbtn and
			// personphoto are looked up.
			personjianbtn.setOnClickListener(new personjianclick());
			personphoto.setOnClickListener(new personphotoclick());

		}else{
			//检测该view是否有了父组件，如果有需要删除，否则无法加入新的父组件会出错。
			ViewGroup parent=(ViewGroup) this.parentView.getParent();
			if(parent!=null){
				parent.removeView(this.parentView);
			}
		}
		return parentView;
	}

	/**
	 * Inflates the shared title bar into persontitlebar. The left button is removed from the
	 * layout (GONE), while the right one is hidden but still takes its space (INVISIBLE).
	 */
	private void setTitle(View parentView){
		titlebar=(RelativeLayout)inflater.inflate(R.layout.sport_title_bar, null);
		persontitlebar=(RelativeLayout)parentView.findViewById(R.id.persontitlebar);
		persontitlebar.addView(titlebar);
		bartitleTxt=(TextView)titlebar.findViewById(R.id.bartitleTxt);
		barleftbtn=(Button)titlebar.findViewById(R.id.barleftbtn);
		barrightbtn=(Button)titlebar.findViewById(R.id.barrightbtn);
		wifiimg=(ImageView)titlebar.findViewById(R.id.wifiimg);
		barleftbtn.setVisibility(View.GONE);
		barrightbtn.setVisibility(View.INVISIBLE);
		// Because setTitle runs only when parentView is first built, the icon shows hasxiawifi as
		// it was then; later changes to the flag are not redrawn here.
		if(!StaticData.hasxiawifi){
			wifiimg.setImageBitmap(StaticData.readBitMap(getActivity(),  R.drawable.wifiimg));
		}else{
			wifiimg.setImageBitmap(StaticData.readBitMap(getActivity(),  R.drawable.wifion));
		}
		StaticData.buttonnowscale(barleftbtn,88, 120);
		StaticData.buttonnowscale(barrightbtn,88, 106);
		StaticData.imageviewnowscale(wifiimg,88, 45);
		StaticData.relativeLayoutnowscale(persontitlebar, 88, 0);
		bartitleTxt.setText("我的");
	}

	private void setUI(View parentView){
		personcotent=(RelativeLayout)parentView.findViewById(R.id.personcotent);
		persontouxingback=(ImageView)parentView.findViewById(R.id.persontouxingback);
		personphoto=(SimpleDraweeView)parentView.findViewById(R.id.personphoto);
		personnameTxt=(TextView)parentView.findViewById(R.id.personnameTxt);
		personmarkTxt=(TextView)parentView.findViewById(R.id.personmarkTxt);
		personjianbtn=(Button)parentView.findViewById(R.id.personjianbtn);
		myback=(ImageView)parentView.findViewById(R.id.myback);
		personlist=(ListViewForScrollView)parentView.findViewById(R.id.personlist);
		StaticData.relativeLayoutnowscale(personcotent, 450, 0);
		StaticData.imageviewnowscale(persontouxingback, 450, 0);
		StaticData.imageviewnowscale(personphoto, 178, 178);
		StaticData.buttonnowscale(personjianbtn, 450, 64);
		myback.setImageBitmap(StaticData.readBitMap(getActivity(),  R.drawable.popback));
	}

	/**
	 * Rebuilds every row. Example: with hasunreadmessage true and hasunreadreply false, row 6 gets
	 * "true", row 7 "false", and all other rows "false".
	 */
	private void setlistData(){
		if(listarr!=null){
			listarr.clear();
		}
		// A new list object is assigned, so an adapter built over the old list no longer sees the
		// rows; initlist must run after this to bind the new list.
		listarr=new ArrayList<HashMap<String,Object>>();
		for(int i=0;i<this.listname.length;i++){
			listmap=new HashMap<String,Object>();
			listmap.put("name", listname[i]);
			listmap.put("img", listimg[i]);
			if(i==7){
				if(StaticData.hasunreadreply){
					listmap.put("isunread", "true");
				}else{
					listmap.put("isunread", "false");
				}
			}else if(i==6){
				if(StaticData.hasunreadmessage){
					listmap.put("isunread", "true");
				}else{
					listmap.put("isunread", "false");
				}
			}else{
				listmap.put("isunread", "false");
			}
			listarr.add(listmap);
		}
	}
	/**
	 * Each call creates a fresh PersonAdapter over the current listarr and registers the click
	 * listener again; click positions match listname indices.
	 */
	private void initlist(){
		adapater=new PersonAdapter(getActivity(),listarr);
		personlist.setAdapter(adapater);
		personlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				switch(position){
				case 0:
					// Position 0 opens WebActivity on a page whose host name is built from the
					// "shortname" shared value.
					i = new Intent(getActivity(), WebActivity.class);
					i.putExtra("url", "http://"+UrlVO.getShareData("shortname", getActivity())+".schoolpay.example/weblt/login.jsp");
					startActivity(i);
					break;
				// Positions 1 to 4 all open MyAndOtherSportActivity and differ only in the
				// "titlename" extra, which equals the menu label.
				case 1:
					i=new Intent(getActivity(),MyAndOtherSportActivity.class);
					i.putExtra("titlename","我发布的活动");
					startActivity(i);
					break;
				case 2:
					i=new Intent(getActivity(),MyAndOtherSportActivity.class);
					i.putExtra("titlename","我进行中的活动");
					startActivity(i);
					break;
				case 3:
					i=new Intent(getActivity(),MyAndOtherSportActivity.class);
					i.putExtra("titlename","我的历史活动");
					startActivity(i);
					break;
				case 4:
					i=new Intent(getActivity(),MyAndOtherSportActivity.class);
					i.putExtra("titlename","我的收藏");
					startActivity(i);
					break;
				case 5:
					i = new Intent(getActivity(), SetActivity.class);
					startActivity(i);
					break;
				case 6:
					i = new Intent(getActivity(), MessageActivity.class);
					startActivity(i);
					break;
				case 7:
					i = new Intent(getActivity(), ReplyMessageActivity.class);
					startActivity(i);
					break;
				}
			}
		});
	}
	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so the photo, nickname, signature and unread marks are read again
		// from shared data each time the tab returns.
		setData();
	}

	/**
	 * 未读的应答到了，按StaticData的标记重画菜单的红点
	 */
	void showunread(){
		// Same menu rebuild as the end of setData, without reloading the photo or the text.
		setlistData();
		initlist();
	}

	private void setData(){
		// The avatar is loaded by URI, with the image id taken from the "photo" shared value.
		Uri uri=Uri.parse(UrlVO.Host_Url+UrlVO.getimg_Url+"?id="+UrlVO.getShareData("photo", getActivity()));
		personphoto.setImageURI(uri);
		// 首先验证该文件是否存在
		mfile = new File(getActivity().getFilesDir(),
				UrlVO.getShareData("photo", getActivity())+".jpg");
		imageurl=UrlVO.Host_Url+UrlVO.getimg_Url+"?id="+UrlVO.getShareData("photo", getActivity());
		// An empty photo id means there is no avatar, so the header falls back to the blurred
		// headdefault drawable.
		if(!UrlVO.getShareData("photo", getActivity()).equals("")){
			// The cached file is named after the photo id plus ".jpg" in the app files directory.
			// If it exists, it is cropped to 750x450 times nowscale (0.5 gives 375x225) and then
			// passed to BoxBlur with 2. If it does not exist, AsyncImageLoader is given the URL,
			// the header view, backbitmap and mfile.
			if (mfile.exists()) {
				backbitmap=StaticData.centerSquareScaleBitmap(StaticData.getLoacalBitmap(mfile.getPath()), (int)(750*StaticData.nowscale), (int)(450*StaticData.nowscale));
				// If decoding or cropping returns null, the default head drawable is blurred
				// instead, so this branch always sets a bitmap.
				if(backbitmap==null){
					Drawable drawable=getResources().getDrawable(R.drawable.headdefault);
					backbitmap=StaticData.drawableToBitmap(drawable);
					backbitmap=BoxBlur.blurBitmap(backbitmap ,2,getActivity());
				}else{
					backbitmap=BoxBlur.blurBitmap(backbitmap ,2,getActivity());
				}
				persontouxingback.setImageBitmap(backbitmap);
			} else {
				// 本地不存在 从网络获取
				AsyncImageLoader.setImageViewFromUrl(getActivity(),
						UrlVO.Host_Url+UrlVO.getimg_Url+"?id="+UrlVO.getShareData("photo", getActivity()), persontouxingback,backbitmap,mfile);
			}
		}else {
			Drawable drawable=getResources().getDrawable(R.drawable.headdefault);
			backbitmap=StaticData.drawableToBitmap(drawable);
			backbitmap=BoxBlur.blurBitmap(backbitmap ,2,getActivity());
			persontouxingback.setImageBitmap(backbitmap);
		}
		// "underwrite" holds the signature line shown under the name.
		personnameTxt.setText(UrlVO.getShareData("nickname", getActivity()));
		personmarkTxt.setText(UrlVO.getShareData("underwrite", getActivity()));
		setlistData();
		initlist();
	}

	/**
	 * Opens PersonCompleteActivity to edit the profile.
	 */
	private class personjianclick implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			Intent i=new Intent(getActivity(),PersonCompleteActivity.class);
			startActivity(i);
		}

	}

	private class personphotoclick implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// Keeps at most one photo popup; the constructor itself shows the window, so creating
			// it is enough to display it.
			if (photopop!=null) {
				photopop.dismiss();
			}
			photopop=new PhotoPopWindow(getActivity(), titlebar);
		}

	}
	/**
	 * Full-screen popup anchored at the top of titlebar that loads imageurl into a
	 * GestureImageView.
	 */
	public class PhotoPopWindow extends PopupWindow{
		private GestureImageView touxiangbig;
		private final File newmfile;
		public PhotoPopWindow(Context mContext,  View parent) {
			super(parent);
			View view = View.inflate(mContext, R.layout.touxiang_pop_window, null);
			setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
			setFocusable(true);
			// 设置不允许在外点击消失
			setOutsideTouchable(false);
			// 设置弹出窗体的布局
			setContentView(view);
			setBackgroundDrawable(getResources().getDrawable(R.drawable.popback));
			showAtLocation(parent, Gravity.TOP, 0,0);
			update();
			// A relative file named by the current time in milliseconds, handed to the loader
			// together with the image URL.
			this.newmfile=new File(System.currentTimeMillis()+".jpg");
			touxiangbig=(GestureImageView)view.findViewById(R.id.touxiangbig);
			AsyncImageLoader.setImageViewOtherFromUrl(getActivity(), imageurl, touxiangbig, newmfile);
			// A tap on the background or on the image closes the popup; only a long press leads to
			// saving.
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
			touxiangbig.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
			touxiangbig.setOnLongClickListener(new View.OnLongClickListener() {
				public boolean onLongClick(View v) {
					// Copies what the view currently draws from its drawing cache, so SaveWindow
					// receives its own bitmap.
					v.buildDrawingCache();
					Bitmap obmp = Bitmap.createBitmap(v.getDrawingCache());
					if (savepop!=null) {
						savepop.dismiss();
					}
					savepop=new SaveWindow(getActivity(), titlebar,obmp);
					// Returning true consumes the long press, so the tap listener that dismisses
					// the popup does not also fire.
					return true;
				}
			});
		}
	}
	/**
	 * Confirmation popup asking whether to save the image; its confirm button writes obmp to
	 * external storage.
	 */
	public class SaveWindow extends PopupWindow {
		private LinearLayout alertcontent;
		private TextView poppayTxt;
		private Button poppaysurebtn;

		public SaveWindow(Context mContext, View parent,
				final Bitmap obmp) {
			super(parent);
			View view = View.inflate(mContext, R.layout.alert_pop_window, null);
			setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
			setFocusable(true);
			// 设置不允许在外点击消失
			setOutsideTouchable(false);
			// 设置弹出窗体的布局
			setContentView(view);
			showAtLocation(parent, Gravity.TOP, 0, 0);
			update();
			alertcontent = (LinearLayout) view.findViewById(R.id.alertcontent);
			poppayTxt = (TextView) view.findViewById(R.id.poppayTxt);
			poppaysurebtn = (Button) view.findViewById(R.id.poppaysurebtn);
			poppayTxt.setText("是否保存图片");
			StaticData.linearlayoutnowscale(alertcontent, 264, 584);
			StaticData.buttonnowscale(poppaysurebtn, 66, 390);
			poppaysurebtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Creates the "Xiake" folder on external storage if needed; each save gets a
					// new name from the current milliseconds, so earlier saves are not
					// overwritten.
					File file = new File(Environment.getExternalStorageDirectory() + "/Xiake");
					if (!file.exists()) {
						file.mkdirs();
					}
					File newfile = new File(Environment.getExternalStorageDirectory() + "/Xiake", System.currentTimeMillis()+ ".jpg");
					StaticData.savePic(obmp, newfile.getPath(), getActivity());
					dismiss();
				}
			});
			// A tap anywhere else on the popup cancels without saving.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		}
	}
	@Override
	public void onPause() {
		// Drops the fragment's reference to the blurred header; setData creates a new one on the
		// next resume.
		if(backbitmap!=null&&!backbitmap.isRecycled()){
			backbitmap=null;
		}
		System.gc();
		super.onPause();
	}
}
