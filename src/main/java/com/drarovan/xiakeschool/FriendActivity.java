/*
 * Shows the user's chat contacts as a list indexed by letter, with options to open a chat or
 * delete a contact. Each onResume reads the contact usernames from the EaseMob contact manager on
 * a background thread and posts them to the server. getfriendlistHandler turns the reply into
 * SortModel entries and pushes them, together with the current user, into the chat helper's
 * contact map and the UserDao. initmyattentionlist then removes blacklisted ids, sorts by pinyin
 * initial and binds a new adapter. A confirmed delete from DeletePopWindow calls the delete
 * endpoint, and a successful reply reloads the list. Every callback first checks whether
 * myfriendtitlebar is null, because onDestroy sets it to null to mark the page as gone.
 */
package com.drarovan.xiakeschool;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.exceptions.EaseMobException;
import com.drarovan.adapterpackage.FriendAdapter;
import com.drarovan.chatpackage.DemoHXSDKHelper;
import com.drarovan.chatpackage.controller.HXSDKHelper;
import com.drarovan.chatpackage.db.UserDao;
import com.drarovan.chatpackage.domain.User;
import com.drarovan.staticPackage.AlertWindow;
import com.drarovan.staticPackage.CharacterParser;
import com.drarovan.staticPackage.MyApplication;
import com.drarovan.staticPackage.PinyinComparator;
import com.drarovan.staticPackage.SideletterBar;
import com.drarovan.staticPackage.SortModel;
import com.drarovan.staticPackage.StaticData;
import com.drarovan.urlget.ErrorReport;
import com.drarovan.urlget.Json;
import com.drarovan.urlget.UrLClient;
import com.drarovan.urlget.UrlVO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 好友列表
 *
 */
public class FriendActivity extends BaseActivity {
	private LayoutInflater inflater;
	private RelativeLayout titlebar;
	private TextView bartitleTxt;
	private Button barleftbtn;
	private Button barrightbtn;
	private RelativeLayout myfriendtitlebar;
	private ListView myfriendlistview;
	private ImageView wifiimg;
	private int currentID =-1 ;
	/**
	 * Holds the contact usernames. It is rebuilt on the UI thread before getfriendlist starts its
	 * thread, and that thread reads it into the request body.
	 */
	private JSONArray friendarr;
	
	/**
	 * Kept so that a new long press can dismiss the popup that is still open before creating
	 * another.
	 */
	private DeletePopWindow deletepop;
	/**
	 * Kept so that at most one error alert is open: each new failure dismisses the previous one
	 * first.
	 */
	private AlertWindow alertpop;
	private UrLClient urlclient;
	private Json jsonGet = new Json();
	
	/**汉字转换成拼音 */
	private CharacterParser characterParser;
	private List<SortModel> SourceDateList;
	private FriendAdapter myfriendAdapter;

	/** 根据拼音来排列ListView里面的数据类 */
	private PinyinComparator pinyinComparator;
	
	private SideletterBar myfriendletterbar;
	
	@SuppressLint("HandlerLeak")
	Handler getfriendlistHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 页面已销毁（onDestroy清空了控件）时不再处理应答
			if (myfriendtitlebar == null) {
				return;
			}
			// Each request thread puts its own client in msg.obj, so the reply and any error text
			// are read from the client that made the request.
			UrLClient urlclient = (UrLClient) msg.obj;
			// obtainMessage starts with what at 0, so a request that finishes without "success"
			// and without an exception also arrives as case 0; the empty-input check below makes
			// that case return.
			switch (msg.what) {
			case 0:
				String httpstr = urlclient.getInput();
				if (httpstr == null || httpstr.equals("")) {
					return;
				}
				// The server reports success as the field "success" equal to "1"; otherwise its
				// "code" field is mapped to a readable message by ErrorReport.
				if (jsonGet.getReturnValue(httpstr, "success").equals("1")) {
					if (list != null) {
						list.clear();
					}
					list = new ArrayList<SortModel>();
					// The previous list object is cleared and replaced, and the new one is filled
					// from the reply's "data" field.
					list = jsonGet.getsortfriendJSONArray(list,jsonGet.getReturnValue(httpstr, "data"));
					
					    Map<String, User> userlist = new HashMap<String, User>();
					    ArrayList<String> usernames = new ArrayList<String>();
					    // Built from the still-empty map, so users starts empty and receives the
					    // same users that are put into the map.
					    List<User> users = new ArrayList<User>(userlist.values());
					    User user1 = new User();
					    // The logged-in user goes in first so that the chat helper and the
					    // database also hold their own nick and avatar.
					    user1.setUsername(UrlVO.getShareData("personid", FriendActivity.this));      
					    user1.setNick(UrlVO.getShareData("nickname", FriendActivity.this));
					    // The literal string "null" is stored as the avatar when no photo id is
					    // saved; otherwise the avatar is the image endpoint URL with the id as the
					    // query.
					    String userphoto = "null";
						if (!UrlVO.getShareData("photo", FriendActivity.this).equals("")) {
							userphoto = UrlVO.Host_Url + UrlVO.getimg_Url + "?id="+ UrlVO.getShareData("photo", FriendActivity.this);
						}
						user1.setAvatar(userphoto);
						userlist.put(user1.getUsername(),user1);
						users.add(user1);
						usernames.add(user1.getUsername());	
					    for (int i=0; i<list.size(); i++) {
					    	User user = new User();
					    	user.setUsername(list.get(i).getId());
					    	user.setNick(list.get(i).getName());
					    	String imgurl = "null";
							if (!list.get(i).getImgurl().equals("")) {
								imgurl = UrlVO.Host_Url + UrlVO.getimg_Url + "?id="+ list.get(i).getImgurl().toString();
							}
							user.setAvatar(imgurl);
							// A username that appears twice overwrites its map entry, but both
							// copies are added to users.
							userlist.put(user.getUsername(),user);
							users.add(user);
							usernames.add(user.getUsername());
					    }
						((DemoHXSDKHelper) HXSDKHelper.getInstance()).setContactList(userlist);
						UserDao dao = new UserDao(FriendActivity.this);
						dao.saveContactList(users);
				    initmyattentionlist();
				} else {
					if (alertpop != null) {
						alertpop.dismiss();
					}
					alertpop = new AlertWindow(FriendActivity.this,myfriendtitlebar, ErrorReport.ErrorReportStr(jsonGet.getReturnValue(httpstr, "code")),false);
				}
				break;
			case 1:
				Toast.makeText(FriendActivity.this, urlclient.wrongstr,Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Declared after the handler but used by it. Each load clears it and puts a new list in its
	 * place; initmyattentionlist() then removes blacklisted users from it in place.
	 */
	private ArrayList<SortModel> list = new ArrayList<SortModel>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friend);
		MyApplication.getInstance().addActivity(this);
		inflater = LayoutInflater.from(this);
		setTitle();
		setUI();
		// Listeners are attached only after setTitle, because setTitle is what assigns barleftbtn
		// and barrightbtn.
		barleftbtn.setOnClickListener(new backclick());
		barrightbtn.setOnClickListener(new balckclick());
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The roster option is set before every reload, ahead of the contact-name query in
		// loadAndShowData.
		EMChatManager.getInstance().getChatOptions().setUseRoster(true);
		// Reloading in onResume refreshes the list after returning from the blacklist or a chat
		// screen.
		loadAndShowData();
	}

	private void setTitle(){
		titlebar = (RelativeLayout) inflater.inflate(R.layout.sport_title_bar,null);
		myfriendtitlebar = (RelativeLayout) findViewById(R.id.myfriendtitlebar);
		myfriendtitlebar.addView(titlebar);
		bartitleTxt = (TextView)titlebar.findViewById(R.id.bartitleTxt);
		barleftbtn = (Button)titlebar.findViewById(R.id.barleftbtn);
		barrightbtn =(Button) titlebar.findViewById(R.id.barrightbtn);
		wifiimg = (ImageView) titlebar.findViewById(R.id.wifiimg);
		barleftbtn.setBackgroundResource(R.drawable.back_btn);
		barrightbtn.setBackgroundResource(R.drawable.black_btn);
		if (!StaticData.hasxiawifi) {
			wifiimg.setImageBitmap(StaticData.readBitMap(this, R.drawable.wifiimg));
		} else {
			wifiimg.setImageBitmap(StaticData.readBitMap(this, R.drawable.wifion));
		}
		StaticData.buttonnowscale(barleftbtn, 88, 120);
		StaticData.buttonnowscale(barrightbtn, 88, 130);
		StaticData.imageviewnowscale(wifiimg, 88, 45);
		StaticData.relativeLayoutnowscale(myfriendtitlebar, 88, 0);
		bartitleTxt.setText("好友列表");
	}
	
	private void setUI(){
		myfriendlistview = (ListView) findViewById(R.id.myfriendlistview);
		myfriendletterbar = (SideletterBar) findViewById(R.id.myfriendletterbar);
		characterParser = CharacterParser.getInstance();  
		pinyinComparator = new PinyinComparator();
		myfriendletterbar.setOnTouchingLetterChangedListener(new SideletterBar.OnTouchingLetterChangedListener() {
			
			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				// 列表还没加载时不跳
				int position = myfriendAdapter == null ? -1 : myfriendAdapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					myfriendlistview.setSelection(position);
				}
			}
		});
	}
	
	/**
	 * The contact query runs off the main thread and its result is applied through runOnUiThread.
	 * If there are no contacts, the server request is skipped and an empty list is still bound, so
	 * old rows disappear.
	 */
	private void loadAndShowData() {
		new Thread(new Runnable() {
			public void run() {
				try {
					final List<String> usernames = EMContactManager.getInstance().getContactUserNames();
					runOnUiThread(new Runnable() {
						public void run() {
							// 页面已销毁（onDestroy清空了控件）时不再处理
							if (myfriendtitlebar == null) {
								return;
							}
							friendarr = new JSONArray();
							for (int i= 0; i < usernames.size(); i ++) {
								friendarr.put(usernames.get(i));
							}
							if (friendarr.length() != 0) {
								getfriendlist(UrlVO.getpersonlist_Url);
							} else {
								if (list != null) {
									list.clear();
								}
								list = new ArrayList<SortModel>();
								initmyattentionlist();
							}
						}
					});
				} catch (EaseMobException e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(FriendActivity.this, "加载数据失败，请检查网络或稍后重试",Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}).start();
	}
	
	/**
	 * Sends {"id": [usernames]} with cookies on a new thread. The result always reaches
	 * getfriendlistHandler, with what at 0 on a "success" return or 1 on an exception.
	 */
	private void getfriendlist(final String url) {
		new Thread() {
			public void run() {
				Message msg = getfriendlistHandler.obtainMessage();
				try {
					UrLClient urlclient = new UrLClient();
					// 这次请求的client随消息交给Handler，两次请求互不覆盖
					msg.obj = urlclient;
					JSONObject obj = new JSONObject();
					obj.put("id", friendarr);
					if (urlclient.postsendCookiesData(url, obj,
							FriendActivity.this).equals("success")) {
						msg.what = 0;
					}
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = 1;
				}
				getfriendlistHandler.sendMessage(msg);
			}
		}.start();
	}
		
	 /**为ListView填充数据*/
    private void initmyattentionlist() {
    	// 去掉黑名单中的用户
    	List<String> usernames = EMContactManager.getInstance().getBlackListUsernames();
    	// Removing at index i shifts the next item into i, so i-- makes the loop check that item
    	// again. Example: list [a,b,c] with a blacklisted: a is removed, i goes to -1 then 0, and
    	// b is checked next.
    	for (int i = 0; i < list.size(); i++) {
    		for (int j = 0; j < usernames.size(); j++) {
    			if (list.get(i).getId().equals(usernames.get(j).toString())) {
    				list.remove(i);
    				i--;
    				// One match is enough to remove the item, so the inner loop stops there.
    				break;
    			}
    		}
    	}
    	// 根据a-z进行排序源数据
		SourceDateList = filledData(list);
		// 根据a-z进行排序
		Collections.sort(SourceDateList, pinyinComparator);
    	// A new adapter is made on each load; the letter bar's listener reads this field to find
    	// section positions.
    	myfriendAdapter = new FriendAdapter(this,SourceDateList);
		myfriendlistview.setAdapter(myfriendAdapter);
		myfriendlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				((DemoHXSDKHelper) HXSDKHelper.getInstance()).getContactList();
				// Tapping your own entry shows a message instead of opening a chat with yourself.
				if (SourceDateList.get(position).getId().equals(MyApplication.getInstance().getUserName())) {
					Toast.makeText(FriendActivity.this, "无法与自己聊天", Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent(FriendActivity.this, ConnectActivity.class);
					// The contact id is passed both as userId and as phone.
					intent.putExtra("chatType", 1);
					intent.putExtra("userId", SourceDateList.get(position).getId());
					intent.putExtra("phone", SourceDateList.get(position).getId());
					startActivity(intent);
				}
			}
		});
		
		myfriendlistview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (deletepop != null) {
					deletepop.dismiss();
				}
				// DeletePopWindow shows itself from its constructor, so creating it is enough.
				deletepop = new DeletePopWindow(FriendActivity.this,
						myfriendtitlebar,SourceDateList.get(position).getId(),
						SourceDateList.get(position).getName());
				// Returning true consumes the long press so the item click does not also open a
				// chat.
				return true;
			}
		});
	}
    
    /**
     * Sends a cookie-carrying GET request to the given URL, which already holds the friend id, and
     * reports the result to deletefriendHandler the same way getfriendlist does.
     */
    private void deletefriend(final String url) {
		new Thread() {
			public void run() {
				Message msg = deletefriendHandler.obtainMessage();
				try {
					UrLClient urlclient = new UrLClient();
					// 这次请求的client随消息交给Handler，两次请求互不覆盖
					msg.obj = urlclient;
					if (urlclient.getSendCookiesData(url,
							FriendActivity.this).equals("success")) {
						msg.what = 0;
					}
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = 1;
				}
				deletefriendHandler.sendMessage(msg);
			}
		}.start();
	}
    
    @SuppressLint("HandlerLeak")
	Handler deletefriendHandler = new Handler() {
		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(Message msg) {
			// 页面已销毁（onDestroy清空了控件）时不再处理应答
			if (myfriendtitlebar == null) {
				return;
			}
			UrLClient urlclient = (UrLClient) msg.obj;
			switch (msg.what) {
			case 0:
				String httpstr = urlclient.getInput();
				if (httpstr == null || httpstr.equals("")) {
					return;
				}
				if (jsonGet.getReturnValue(httpstr, "success").equals("1")) {
					Toast.makeText(FriendActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
					// After a successful delete, the whole list is fetched again from the contact
					// manager and the server rather than edited in place.
					loadAndShowData();
				} else {
					if (alertpop != null) {
						alertpop.dismiss();
					}
					alertpop = new AlertWindow(FriendActivity.this,myfriendtitlebar, ErrorReport.ErrorReportStr(jsonGet.getReturnValue(httpstr, "code")),false);
				}
				break;
			case 1:
				Toast.makeText(FriendActivity.this, urlclient.wrongstr,Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	/**为ListView填充数据*/
    private List<SortModel> filledData(ArrayList<SortModel> data){
		List<SortModel> mSortList = new ArrayList<SortModel>();
		String pinyin;
		// Example: a name whose pinyin is "zhang" gets "Z"; pinyin starting with a digit or other
		// non-letter, or empty pinyin, gets "#".
		for(int i=0; i<data.size(); i++){
			SortModel sortModel = new SortModel();
			sortModel.setName(data.get(i).getName());
			sortModel.setImgurl(data.get(i).getImgurl());
			sortModel.setPhone(data.get(i).getPhone());
			sortModel.setId(data.get(i).getId());
			//汉字转换成拼音
			pinyin = characterParser.getSelling(data.get(i).getName());
			
			if(pinyin.equals("")){
				sortModel.setSortLetters("#");
			}else{
				// Only the first character of the pinyin is used, upper-cased before the A–Z test.
				String sortString = pinyin.substring(0, 1).toUpperCase();
				// 正则表达式，判断首字母是否是英文字母
				if(sortString.matches("[A-Z]")){
					sortModel.setSortLetters(sortString.toUpperCase());
				}else{
					sortModel.setSortLetters("#");
				}
			}
			mSortList.add(sortModel);
		}
		return mSortList;
		
	}
    
    /**
     * A full-screen, focusable popup that ignores touches outside it and asks whether to delete
     * one contact. Confirm closes it and starts deletefriend; cancel only closes it.
     */
    public class DeletePopWindow extends PopupWindow{
		private TextView poppayTxt ;
		private LinearLayout poppaycontent;
		private Button poppaysurebtn;
		private Button poppaycancelbtn;
		public DeletePopWindow(Context mContext , View parent,final String friendid,String name) {
	        super(parent);
	        View view = View.inflate(mContext, R.layout.pay_pop_window, null);   
	        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
	        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            setFocusable(true);
            setOutsideTouchable(false);
            setContentView(view);
	        // Shown at the top of the parent during construction; the views are looked up
	        // afterwards from the inflated content view.
	        showAtLocation(parent, Gravity.TOP, 0, 0);  
	        update();
	        
	        poppaycontent = (LinearLayout) view.findViewById(R.id.poppaycontent);
	        poppayTxt = (TextView)view.findViewById(R.id.poppayTxt);
	        poppaysurebtn = (Button) view.findViewById(R.id.poppaysurebtn);
	        poppaycancelbtn = (Button) view.findViewById(R.id.poppaycancelbtn);
	        StaticData.linearlayoutnowscale(poppaycontent, 264, 584);
	        StaticData.buttonnowscale(poppaysurebtn, 66, 197);
	        StaticData.buttonnowscale(poppaycancelbtn, 66, 197);
	        poppayTxt.setText("是否删除"+name);
	        poppaysurebtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
					// The friend id is appended as the "id" query parameter of the delete URL.
					deletefriend(UrlVO.deletefriend_Url+"?id="+friendid);
				}
			});
	        poppaycancelbtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back acts only on key-down and closes the page, with the same effect as the title bar's
		// left button.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onPause() {
		// Pending replies are dropped while paused; onResume reloads the list anyway.
		getfriendlistHandler.removeCallbacksAndMessages(null);
		deletefriendHandler.removeCallbacksAndMessages(null);
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		getfriendlistHandler.removeCallbacksAndMessages(null);
		deletefriendHandler.removeCallbacksAndMessages(null);
		// Setting these views to null is the signal that both handlers and the load callback check
		// before touching the UI.
		myfriendtitlebar.removeAllViews();
		myfriendtitlebar = null;
		myfriendAdapter = null;
		myfriendlistview = null;
		myfriendletterbar = null;
		// Swaps in an empty layout so the activity stops holding the list layout.
		setContentView(R.layout.view_null);
		System.gc();
		super.onDestroy();
	}
	
	private class backclick implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			finish();
		}
	}
	
	private class balckclick implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			Intent i = new Intent(FriendActivity.this, BlackActivity.class);
			startActivity(i);
		}
	}
	
}
