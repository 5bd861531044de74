/*
 * Shows the activities screen: a title bar, a looping banner pager that turns by itself, and a
 * pull-to-refresh list of activities. The view is inflated once and reused. Loading starts with a
 * banner request on a worker thread. When the banner handler succeeds, it rebuilds the pager pages
 * and dots, starts the rotation timer, and then asks for the first page of the list. Each list
 * request sends its first-page flag to getsportHandler, which either replaces or appends rows and
 * moves the lastid cursor to the last row's _id. Results from the detail screen adjust the like
 * count of the row that was tapped.
 */
package com.drarovan.xiakeschool;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.drarovan.adapterpackage.SportAdapter;
import com.drarovan.listcontrol.XListView;
import com.drarovan.staticPackage.AlertWindow;
import com.drarovan.staticPackage.StaticData;
import com.drarovan.urlget.ErrorReport;
import com.drarovan.urlget.Json;
import com.drarovan.urlget.UrLClient;
import com.drarovan.urlget.UrlVO;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as the list's refresh/load-more listener and as the banner pager's page listener, so both
 * sets of callbacks land in this one object.
 */
public class SportFragment extends Fragment implements XListView.IXListViewListener,ViewPager.OnPageChangeListener {// 活动界面

	private LayoutInflater inflater;
	private RelativeLayout titlebar;
	private TextView bartitleTxt;
	private Button barleftbtn;
	private Button barrightbtn;
	private RelativeLayout sporttitlebar;
	private AlertWindow alertpop;
	private ImageView wifiimg;
	private Button sportcreatebtn;
	private RelativeLayout sportcontent;
	private XListView sportviewlist;
	private ViewPager viewpager;
	private LinearLayout paperdot;

	/**
	 * Shared by both handlers; they run on the main thread, so they never use it at the same time.
	 */
	private Json jsonGet = new Json();
	private UrLClient urlclient;
	private View parentView;
	/**
	 * Banner rows keyed _id, picture, type and content. Type "2" means content is a web address;
	 * any other type means content is a sport id.
	 */
	private ArrayList<HashMap<String, Object>> bannerlist;
	/**
	 * Pager pages. With two or more banners this holds one copy of the last banner, every banner
	 * in order, then one copy of the first.
	 */
	private ArrayList<LinearLayout> views;
	private LinearLayout view1;
	private SimpleDraweeView homeviewimg;
	/**
	 * One dot per page in views, so a dot's index equals its page index.
	 */
	private List<ImageView> dotList;
	private Uri uri;

	private int start = 0;
	/**
	 * Request code for creating an activity; rows opened from the list use request code 2.
	 */
	private static final int CREAT_SPORT = 1;

	/**
	 * List index of the row last opened, read back in onActivityResult.
	 */
	private int nowpos;
	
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
		this.inflater = inflater;

		// The view and its listeners are built only on the first call. Later calls return the same
		// tree with its loaded data.
		if (parentView == null) {
			parentView = inflater.inflate(R.layout.fragment_sport, null);
			setTitle(parentView);
			setUI(parentView);
			barrightbtn.setOnClickListener(new searchclick());
			barleftbtn.setOnClickListener(new caleclick());
			sportcreatebtn.setOnClickListener(new sportcreateclick());
			getBannerlist(UrlVO.banner_Url);//此处获取banner广告
		}

		// A cached view can still be attached to the container from before. Adding a view that
		// already has a parent throws, so it is detached first.
		ViewGroup parent = (ViewGroup) parentView.getParent();
		if (parent != null) {
			parent.removeView(parentView);
		}
		return parentView;
	}

	/**
	 * Runs the banner request off the main thread. The result travels as msg.what, 0 for success
	 * and 1 for an exception, and is handled on the main thread by getbannerHandler.
	 */
	private void getBannerlist(final String url) {
		new Thread() {
			@Override
			public void run() {
				// 需要做的事:发送消息
				Message msg = getbannerHandler.obtainMessage();
				try {
					UrLClient urlclient = new UrLClient();
					// 这次请求的client随消息交给Handler，轮播图和列表的请求互不覆盖
					msg.obj = urlclient;
					// obtainMessage starts with what 0, so a result other than "success" with no
					// exception still reaches case 0, where the response body decides.
					if (urlclient.getSendCookiesData(url, getActivity())
							.equals("success")) {
						msg.what = 0;
					}
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = 1;
				}
				getbannerHandler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Same pattern as getBannerlist, but the reply goes to getsportHandler together with arg1,
	 * which is 1 when lastid was empty at send time.
	 */
	private void getsportlist(final String url) {
		// 发出时lastid为空的是第一页，随消息交给Handler：应答到时lastid可能已被别的刷新或加载改了
		final int firstpage = lastid.equals("") ? 1 : 0;
		new Thread() {
			@Override
			public void run() {
				// 需要做的事:发送消息
				Message msg = getsportHandler.obtainMessage();
				msg.arg1 = firstpage;
				try {
					UrLClient urlclient = new UrLClient();
					// 这次请求的client随消息交给Handler，轮播图和列表的请求互不覆盖
					msg.obj = urlclient;
					if (urlclient.getSendCookiesData(url, getActivity())
							.equals("success")) {
						msg.what = 0;
					}
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = 1;
				}
				getsportHandler.sendMessage(msg);
			}
		}.start();
	}

	private void setTitle(View parentView) {
		titlebar = (RelativeLayout) inflater
				.inflate(R.layout.sport_title_bar, null);
		sporttitlebar = (RelativeLayout) parentView
				.findViewById(R.id.sporttitlebar);
		sporttitlebar.addView(titlebar);

		bartitleTxt = (TextView) titlebar.findViewById(R.id.bartitleTxt);
		barleftbtn = (Button) titlebar.findViewById(R.id.barleftbtn);
		barrightbtn = (Button) titlebar.findViewById(R.id.barrightbtn);
		wifiimg = (ImageView) titlebar.findViewById(R.id.wifiimg);

		// Each control is scaled by StaticData to the screen's current scale.
		StaticData.buttonnowscale(barleftbtn, 88, 120);
		StaticData.buttonnowscale(barrightbtn, 88, 106);
		StaticData.imageviewnowscale(wifiimg, 88, 45);

		// Picks the wifi icon from the shared StaticData flag.
		if (!StaticData.hasxiawifi) {
			wifiimg.setImageBitmap(StaticData.readBitMap(getActivity(),
					R.drawable.wifiimg));
		} else {
			wifiimg.setImageBitmap(StaticData.readBitMap(getActivity(),
					R.drawable.wifion));
		}
		StaticData.relativeLayoutnowscale(sporttitlebar, 88, 0);

		bartitleTxt.setText("活动");// 设置标题
	}

	private void setUI(View parentView) {
		sportcreatebtn = (Button) parentView.findViewById(R.id.sportcreatebtn);
		sportcontent = (RelativeLayout) parentView
				.findViewById(R.id.sportcontent);
		viewpager = (ViewPager) parentView.findViewById(R.id.viewpager);
		paperdot = (LinearLayout) parentView.findViewById(R.id.paperdot);
		sportviewlist = (XListView) parentView.findViewById(R.id.sportviewlist);

		// Enables both pull-down refresh and pull-up loading, and routes both to onRefresh and
		// onLoadMore.
		sportviewlist.setPullRefreshEnable(true);
		sportviewlist.setPullLoadEnable(true);
		sportviewlist.setXListViewListener(this);
		

		StaticData.relativeLayoutnowscale(sportcontent, 308, 0);
		StaticData.buttonnowscale(sportcreatebtn, 101, 0);
	}
	
	/**
	 * Rebuilds every pager page from bannerlist. Does nothing beyond clearing when the list is
	 * empty.
	 */
	private void initViewPager() {
		StaticData.viewpaperscarle(viewpager, 308, 0);
		
		// Old pages are dropped so that a reload never stacks pages from earlier banners.
		viewpager.removeAllViews();
		if (views != null) {
			views.clear();
		}
		views = new ArrayList<LinearLayout>();

		LayoutInflater mInflater = LayoutInflater.from(getActivity());

		// Two or more banners get two extra wrap pages. A single banner gets exactly one page and
		// no looping.
		int length;
		if (bannerlist.size() != 0) {
			if (bannerlist.size() == 1) {
				length = 1;
			} else {
				length = bannerlist.size() + 2;
			}

			for (int i = 0; i < length; i++) {

				// Page i shows banner i-1, except the two ends. With 3 banners, length is 5: i=0
				// gives 5-3=2 (the last banner), i=1..3 give 0..2, and i=4 gives 0, so the pages
				// are [b2,b0,b1,b2,b0]. With 1 banner, i=0 is also the last page, so it becomes 0.
				int postion = i - 1;

				if (i == 0) {
					postion = length - 3;
				}

				if (i == length - 1) {
					postion = 0;
				}

				view1 = (LinearLayout) mInflater.inflate(
						R.layout.view_paper_img, null);
				homeviewimg = (SimpleDraweeView) view1
						.findViewById(R.id.homeviewimg);
				StaticData.imageviewnowscale(homeviewimg, 308, 0);

				uri = Uri.parse(UrlVO.Host_Url
						+ UrlVO.getimg_Url
						+ "?id="
						+ bannerlist.get(postion).get("picture").toString());

				homeviewimg.setImageURI(uri);

				views.add(view1);
			}
			// 设置适配器
			viewpager.setAdapter(new myPagerAdapter());
			// Page 1 is the first real banner, which leaves the wrap copy at page 0 free to swipe
			// back to.
			viewpager.setCurrentItem(1);
			viewpager.setOnPageChangeListener(this);
		}
	}

	/**
	 * Serves the prebuilt views list by position, and each page object is the view itself.
	 */
	class myPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		/**
		 * Removes the page view without discarding it, so instantiateItem can add the same
		 * instance again.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView(views.get(position));
		}

		/**
		 * Adds the stored page and sets its click handler each time it is shown.
		 */
		@Override
		public Object instantiateItem(View container, final int position) {
			((ViewPager) container).addView(views.get(position));
			
			if (views.get(position) != null) {
				views.get(position).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// With one banner the only page is banner 0, and the position offset does
						// not apply.
						if (bannerlist.size() == 1) {
							if (bannerlist.get(0).get("type")
									.toString().equals("2")) {
								Intent i = new Intent(getActivity(),
										WebActivity.class);
								i.putExtra("url", bannerlist
										.get(0).get("content")
										.toString());
								startActivity(i);
							} else {
								Intent i = new Intent(getActivity(),
										SportDetailActivity.class);
								i.putExtra("sportid", bannerlist
										.get(0).get("content")
										.toString());
								startActivity(i);
							}
						} else {
							// For the middle pages, page p shows banner p-1, matching the mapping
							// in initViewPager.
							if (bannerlist.get(position - 1)
									.get("type").toString()
									.equals("2")) {
								Intent i = new Intent(getActivity(),
										WebActivity.class);
								i.putExtra(
										"url",
										bannerlist
												.get(position - 1)
												.get("content")
												.toString());
								startActivity(i);
							} else {
								Intent i = new Intent(getActivity(),
										SportDetailActivity.class);
								i.putExtra(
										"sportid",
										bannerlist
												.get(position - 1)
												.get("content")
												.toString());
								startActivity(i);
							}

						}
					}
				});
			}
			return views.get(position);
		}
	}
	/**
	 * Builds one dot per page. The dots for the two wrap pages are GONE, so with 3 banners there
	 * are 5 dots, dots 1 to 3 are visible, and dot 1 starts selected.
	 */
	private void initDot() {
		paperdot.removeAllViews();
		if (dotList != null) {
			dotList.clear();
		}
		dotList = new ArrayList<ImageView>();

		for (int i = 0; i < views.size(); i++) {

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
			params.setMargins(0, 0, (int) (12.0f * StaticData.nowscale), 0);

			ImageView dot = new ImageView(getActivity());
			// Page 0 and the last page are wrap copies, so their dots are hidden.
			if (i == 0) {
				dot.setVisibility(View.GONE);
			} else if (i == 1) {
				dot.setVisibility(View.VISIBLE);
				dot.setBackgroundResource(R.drawable.viewpointselect);
			} else if (i > 1 && i < views.size() - 1) {
				dot.setVisibility(View.VISIBLE);
				dot.setBackgroundResource(R.drawable.viewpoint);
			} else {
				dot.setVisibility(View.GONE);
			}
			dot.setLayoutParams(params);

			StaticData.imageviewnowscale(dot, 16, 16);

			paperdot.addView(dot);
			dotList.add(dot);
		}
	}
	
	/**
	 * Pager index the next rotation tick moves to. onPageSelected also rewrites it.
	 */
	private int currentItem = 1;
	TaggleHandler taggletHandler = new TaggleHandler();
	/**
	 * Drives banner rotation by sending itself a what-0 message, which moves the pager and
	 * schedules the next tick.
	 */
	class TaggleHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			viewpager.setCurrentItem(currentItem);
			// The next tick is booked before the index advances, so rotation continues until
			// messages are removed.
			taggletHandler.sleep(3000);

			// Advances one page per tick and goes back to page 1 once currentItem has reached
			// views.size().
			if (currentItem >= views.size()) {
				currentItem = 1;
			} else {
				currentItem++;
			}
		}

		/**
		 * Clears any pending tick before posting, so at most one tick is ever queued and repeated
		 * calls do not speed the rotation up.
		 */
		public void sleep(long delayMillis) {
			this.removeMessages(0);
			sendMessageDelayed(obtainMessage(0), delayMillis);
		}
	}

	/**
	 * Maps the wrap pages onto their real copies. With 3 banners (5 pages), landing on page 0
	 * jumps to page 3, which shows the same image, and landing on page 4 jumps to page 1.
	 */
	@Override
	public void onPageSelected(int position) {
		int pageIndex = position;
		if (position == 0) {
			// 当视图在第一个时，将页面号设置为图片的倒数第二张
			pageIndex = bannerlist.size();
		} else if (position == bannerlist.size() + 1) {
			// 当视图在倒数第一个时,将页面号设置为图片的第一张
			pageIndex = 1;
		}

		if (position != pageIndex) {
			currentItem = pageIndex;
		} else {
			currentItem = position;
		}

		// Jumping without animation makes the swap from a wrap copy to the real page invisible.
		viewpager.setCurrentItem(currentItem, false);

		// Marks only the dot whose index equals the page now shown.
		for (int i = 0; i < dotList.size(); i++) {
			if (i == currentItem) {
				dotList.get(i).setBackgroundResource(R.drawable.viewpointselect);
			} else {
				dotList.get(i).setBackgroundResource(R.drawable.viewpoint);
			}
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {

	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	/**
	 * Rows of the activity list, keyed date, name, _id, think_good_num, subscribe and photo.
	 */
	ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	private SportAdapter adapater;
	private boolean isfrist;

	/**
	 * Called only for a first-page response. It installs a fresh adapter over the new list and
	 * hooks up opening a row.
	 */
	private void initlist() {

		adapater = new SportAdapter(getActivity(), list);
		sportviewlist.setAdapter(adapater);
		// 每次下拉刷新都重新请求，加载后不再跳过下一次
		isfrist = false;
		sportviewlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// List positions are one ahead of list indexes: position 1 is row 0.
				nowpos = position-1;
				
				Intent intent = new Intent(getActivity(),
						SportDetailActivity.class);
				intent.putExtra("sportid",
						list.get(position - 1).get("_id").toString());
				// Request code 2 brings the like change back to onActivityResult.
				startActivityForResult(intent, 2);
			}

		});
	}

	@Override
	public void onRefresh() {
		// A pull resets the cursor and reloads the first page (initlist leaves isfrist false).
		if (isfrist) {
			stopload();
			isfrist = false;
		} else {
			lastid = "";
			nowimgnum = 0;
			getsportlist(UrlVO.searchsport_Url + "?&last_id=" + lastid);
		}
	}

	/**
	 * Continues from the last row's _id. If lastid is still empty, the request counts as a first
	 * page and replaces the list.
	 */
	@Override
	public void onLoadMore() {
		getsportlist(UrlVO.searchsport_Url + "?&last_id=" + lastid);
	}

	/**
	 * Ends both refresh and load-more spinners and stamps the current time as the last refresh
	 * time.
	 */
	private void stopload() {
		sportviewlist.stopRefresh();
		sportviewlist.stopLoadMore();
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm"); // 设置日期格式
		Date curDate = new Date(System.currentTimeMillis()); // 获取当前时间
		String nowdatestr = formatter.format(curDate);
		sportviewlist.setRefreshTime(nowdatestr);
	}

	private class searchclick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent i = new Intent(getActivity(), SearchSportActivity.class);
			startActivity(i);

		}
	}

	private class caleclick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent i = new Intent(getActivity(), DateWeatherActivity.class);
			startActivity(i);

		}
	}

	private class sportcreateclick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent i = new Intent(getActivity(), CreateSportActivity.class);
			// Waits for a result so that a successful create can reload the screen.
			startActivityForResult(i, CREAT_SPORT);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A new activity reloads everything: the banner request, on success, also reloads the
		// first list page.
		if (requestCode == CREAT_SPORT && resultCode == Activity.RESULT_OK) {
			lastid = "";
			nowimgnum = 0;
			getBannerlist(UrlVO.banner_Url);//此处获取banner广告
		}
		
		// "add" raises and "minus" lowers the tapped row's think_good_num by one. The count is
		// stored back as a String, since it is parsed from toString each time.
		if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
			if(data.getStringExtra("type").equals("add")){
				HashMap<String, Object> thinkdata = new HashMap<String, Object>();
				thinkdata = list.get(nowpos);
				int num = Integer.valueOf(thinkdata.get("think_good_num").toString())+1;
				thinkdata.put("think_good_num", String.valueOf(num));
				list.set(nowpos, thinkdata);
				adapater.notifyDataSetChanged();
				// Keeps the list scrolled to the row that was changed.
				sportviewlist.setSelection(nowpos);
			}else if(data.getStringExtra("type").equals("minus")){
				HashMap<String, Object> thinkdata = new HashMap<String, Object>();
				thinkdata = list.get(nowpos);
				int num = Integer.valueOf(thinkdata.get("think_good_num").toString())-1;
				thinkdata.put("think_good_num", String.valueOf(num));
				list.set(nowpos, thinkdata);
				adapater.notifyDataSetChanged();
				sportviewlist.setSelection(nowpos);
			}
		}
	}

	private static int refreshCnt = 0;
	// 获取banner广告
	@SuppressLint("HandlerLeak")
	Handler getbannerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The client comes from this request's own message, so a list request in flight cannot
			// replace it.
			UrLClient urlclient = (UrLClient) msg.obj;
			switch (msg.what) {
			case 0:
				String httpstr = urlclient.getInput();
				// An empty body ends handling early, with no alert or toast.
				if (httpstr == null || httpstr.equals("")) {
					return;
				}

				if (jsonGet.getReturnValue(httpstr, "success").equals("1")) {

					if (bannerlist != null) {
						bannerlist.clear();
					}

					bannerlist = new ArrayList<HashMap<String, Object>>();
					String[] sportkey = new String[] { "_id", "picture", "type",
							"content" };

					// Passes the new list in and keeps the list that is returned as the banner
					// data.
					bannerlist = jsonGet.getJSONArraytitle(bannerlist, httpstr,
							sportkey, "data");
					
					initViewPager();
					initDot();
					
					// The first rotation tick waits 4 s, and later ones wait 3 s.
					taggletHandler.sleep(4000);
					
					// The list is fetched only after the banners load, with the cursor reset so
					// the reply counts as a first page.
					nowimgnum = 0;
					lastid = "";
					getsportlist(UrlVO.searchsport_Url + "?&last_id=" + lastid);

				} else {
					// Only one alert is shown at a time; an earlier one is dismissed before the
					// next is created.
					if (alertpop != null) {
						alertpop.dismiss();
					}
					alertpop = new AlertWindow(
							getActivity(),
							sporttitlebar,
							ErrorReport.ErrorReportStr(jsonGet.getReturnValue(
									httpstr, "code")), false);
				}
				break;
			// The worker thread hit an exception, so the client's error text is shown.
			case 1:
				Toast.makeText(getActivity(), urlclient.wrongstr,
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}

	};

	/**
	 * Cursor for paging: the _id of the last row loaded, with "" meaning start from the first
	 * page.
	 */
	private String lastid="";
	private int nowimgnum=0;
	// 刷新活动列表
	@SuppressLint("HandlerLeak")
	Handler getsportHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			UrLClient urlclient = (UrLClient) msg.obj;
			// 这次请求发出时是不是第一页（见getsportlist）
			boolean firstpage = msg.arg1 == 1;
			// The spinners stop before any outcome is checked, so they end even on an empty body
			// or an error.
			stopload();
			switch (msg.what) {
			case 0:
				String httpstr = urlclient.getInput();
				if (httpstr == null || httpstr.equals("")) {
					return;
				}

				if (jsonGet.getReturnValue(httpstr, "success").equals("1")) {
					// A request sent with an empty lastid is a fresh load: the list is replaced
					// and a new adapter is installed; otherwise rows are appended and passed to
					// the existing adapter.
					if (firstpage) {
						// A first page replaces the rows; later pages keep the existing list and
						// add to it.
						if (list != null) {
							list.clear();
						}

						list = new ArrayList<HashMap<String, Object>>();
					}
					String[] sportkey = new String[] { "date", "name", "_id",
							"think_good_num", "subscribe", "photo" };

					// The same list object is passed in and taken back, so appended pages build on
					// the rows already held.
					list = jsonGet.getJSONArraytitle(list, httpstr, sportkey,
							"data");

					// A first page needs a new adapter over the new list; later pages hand the
					// grown list to the existing adapter.
					if (firstpage) {
						initlist();
					} else {
						adapater.setmoredata(list);
					}
					
					// An empty reply leaves lastid unchanged, so the next load repeats the same
					// cursor.
					if(list.size()!=0){
						lastid = list.get(list.size()-1).get("_id").toString();
					}							

				} else {

					if (alertpop != null) {
						alertpop.dismiss();
					}
					alertpop = new AlertWindow(
							getActivity(),
							sporttitlebar,
							ErrorReport.ErrorReportStr(jsonGet.getReturnValue(
									httpstr, "code")), false);
				}
				break;
			case 1:
				Toast.makeText(getActivity(), urlclient.wrongstr,
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}

	};
	
	@Override
	public void onPause() {
		// Pending responses are dropped while paused so the handlers do not touch views while the
		// fragment is in the background; the banner also stops turning until onResume.
		getsportHandler.removeCallbacksAndMessages(null);
		getbannerHandler.removeCallbacksAndMessages(null);
		taggletHandler.removeCallbacksAndMessages(null);
		// Asks the runtime for a garbage collection while the screen is in the background.
		System.gc();
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// 轮播图已加载过时，回来接着转
		if (views != null) {
			// Rotation restarts only when pager pages exist; before the first banner load, views
			// is still null.
			taggletHandler.sleep(3000);
		}
	}

}
