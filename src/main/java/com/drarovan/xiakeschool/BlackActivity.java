/*
 * Lists the users on the chat SDK's blacklist and lets the user remove one. Each onResume reads
 * the blacklisted usernames from EMContactManager on a worker thread, then posts them as the "id"
 * array to the person-list URL. getfriendlistHandler parses the reply into the shared list, merges
 * those users and the current user into the chat helper's contact map and UserDao, and binds list
 * to blacklistview. Tapping a row opens BlackPopWindow, whose confirm button calls removeBlack,
 * and the title bar's right button opens AddBlackActivity. Network and SDK calls run on plain
 * threads, and their results are handed back to the UI thread.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.drarovan.adapterpackage.BlackAdapter;
import com.drarovan.chatpackage.DemoHXSDKHelper;
import com.drarovan.chatpackage.controller.HXSDKHelper;
import com.drarovan.chatpackage.db.UserDao;
import com.drarovan.chatpackage.domain.User;
import com.drarovan.staticPackage.AlertWindow;
import com.drarovan.staticPackage.MyApplication;
import com.drarovan.staticPackage.SortModel;
import com.drarovan.staticPackage.StaticData;
import com.drarovan.urlget.ErrorReport;
import com.drarovan.urlget.Json;
import com.drarovan.urlget.UrLClient;
import com.drarovan.urlget.UrlVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BlackActivity extends BaseActivity {
	private LayoutInflater inflater;
	private RelativeLayout blacktitlebar;
	private ListView blacklistview;
	private UrLClient urlclient;
	private BlackAdapter adapater;
	private Button barrightbtn;
	private Button barleftbtn;
	private BlackPopWindow blackpop;
	private RelativeLayout titlebar;
	private TextView bartitleTxt;
	private AlertWindow alertpop;
	private ImageView wifiimg;
	/**
	 * Blacklisted usernames as a JSON array, filled on the UI thread and read by getfriendlist's
	 * worker thread as the request body.
	 */
	private JSONArray friendarr;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_black);
		MyApplication.getInstance().addActivity(this);
		inflater = LayoutInflater.from(this);
		setTitle();
		setUI();
		barleftbtn.setOnClickListener(new backclick());
		barrightbtn.setOnClickListener(new addblackclick());
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so coming back from AddBlackActivity reloads the blacklist.
		EMChatManager.getInstance().getChatOptions().setUseRoster(true);
		loadAndShowData();
	}
	private void loadAndShowData() {
        new Thread(new Runnable() {
			public void run() {
				try {
					// The SDK call runs off the UI thread; any exception here shows a load-failure
					// toast and leaves the current list as it is.
					List<String> usernames = EMContactManager.getInstance().getBlackListUsernames();
					runOnUiThread(new Runnable() {
						public void run() {
							friendarr = new JSONArray();
							for(int i=0;i<usernames.size();i++){
								friendarr.put(usernames.get(i));
							}
							// An empty blacklist skips the server request and binds an empty list,
							// so rows from an earlier load disappear.
							if(friendarr.length()!=0){
								getfriendlist(UrlVO.getpersonlist_Url);
							}else{
								if(list!=null){
									list.clear();
								}
								list = new ArrayList<SortModel>();
								initlist();
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(BlackActivity.this, "加载数据失败，请检查网络或稍后重试", Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}).start();
    }
	/**
	 * Parser the handler uses to read the reply's fields and build the sorted friend list.
	 */
	private Json jsonGet = new Json();
	/*
	 * 获取好友列表
	 * */
	private void getfriendlist(final String url){
		new Thread(){
			@Override 
			public void run(){
				// The message is taken before the request so it can be sent after either outcome:
				// what 0 after a successful post, 1 after an exception.
				Message msg = getfriendlistHandler.obtainMessage();
				try{
					// Kept in a field because the handler reads the response body and error text
					// from this same instance.
					urlclient = new UrLClient();
					JSONObject obj = new JSONObject();
					obj.put("id", friendarr);
					if(urlclient.postsendCookiesData(url,obj,BlackActivity.this).equals("success")){
						msg.what=0;
					}
				}catch(Exception e){
					e.printStackTrace();
					msg.what=1;
				}
				getfriendlistHandler.sendMessage(msg);
			}
		}.start();
	}
	@SuppressLint("HandlerLeak")
	Handler getfriendlistHandler = new Handler(){
		public void handleMessage(Message msg){
			// 页面已销毁（onDestroy清空了控件）时不再处理应答
			if (blacktitlebar == null) {
				return;
			}
			switch(msg.what){
				case 0:
					// An empty or missing body is ignored and leaves the list unchanged.
					String httpstr = urlclient.getInput();
					if(httpstr==null||httpstr.equals("")){
						
					}else{
						// Only a "success" field of "1" counts as success; any other value shows
						// an AlertWindow with the text ErrorReport gives for the reply's "code".
						if(jsonGet.getReturnValue(httpstr, "success").equals("1")){
							if(list!=null){
								list.clear();
							}
							list = new ArrayList<SortModel>();
							list = jsonGet.getsortfriendJSONArray(list, jsonGet.getReturnValue(httpstr, "data"));
							// Besides drawing the list, this adds the blacklisted users to the chat
							// helper's contact map and saves the contacts through UserDao.
							// 在已有的联系人上添加，不丢掉其他好友
							Map<String, User> userlist = new HashMap<String, User>(((DemoHXSDKHelper) HXSDKHelper.getInstance()).getContactList());
							ArrayList<String> usernames = new ArrayList<String>();
							// users starts with the existing contacts, so the list saved through
							// UserDao covers them as well as the additions.
							List<User> users = new ArrayList<User>(userlist.values());
							
							// The current user, built from shared preferences, is added as a
							// contact too; an empty photo id gives the literal avatar string
							// "null".
							User user1 = new User();
							user1.setUsername(UrlVO.getShareData("personid", BlackActivity.this));
							user1.setNick(UrlVO.getShareData("nickname", BlackActivity.this));
							if(!UrlVO.getShareData("photo", BlackActivity.this).equals("")){
								user1.setAvatar(UrlVO.Host_Url+UrlVO.getimg_Url+"?id="+UrlVO.getShareData("photo", BlackActivity.this));
							}else{
								user1.setAvatar("null");
							}
							userlist.put(user1.getUsername(), user1);
							users.add(user1);
							usernames.add(user1.getUsername());
							
							for(int i=0;i<list.size();i++){
								User user = new User();
								user.setUsername(list.get(i).getId());
								user.setNick(list.get(i).getName());
								// The avatar URL is the host plus image path with the photo id as
								// the id query, e.g. id 42 gives Host_Url+getimg_Url+"?id=42"; an
								// empty id keeps "null".
								String imgurl = "null";
								if(list.get(i).getImgurl().equals("")){
								
								}else{
									imgurl = UrlVO.Host_Url+UrlVO.getimg_Url+"?id="+list.get(i).getImgurl().toString();
								}
								user.setAvatar(imgurl);
								// put replaces any contact with the same username, so a
								// blacklisted user already in the map gets the new nick and
								// avatar.
								userlist.put(user.getUsername(), user);
								users.add(user);
								usernames.add(user.getUsername());
							}
							((DemoHXSDKHelper) HXSDKHelper.getInstance()).setContactList(userlist);
							UserDao dao = new UserDao(BlackActivity.this);
							dao.saveContactList(users);
							
							initlist();
						}else{
							if(alertpop!=null){
								alertpop.dismiss();
							}
							alertpop = new AlertWindow(BlackActivity.this,
									blacktitlebar, ErrorReport.ErrorReportStr(jsonGet.getReturnValue(httpstr, "code")),false);
						}
					}
					break;
				case 1:
					// wrongstr is read from the same client instance that the failed request used.
					Toast.makeText(BlackActivity.this, urlclient.wrongstr, Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
			}
			super.handleMessage(msg);
		}
	};
	private void setTitle(){
		titlebar = (RelativeLayout)inflater.inflate(R.layout.sport_title_bar, null);
		blacktitlebar = (RelativeLayout) findViewById(R.id.blacktitlebar);
		blacktitlebar.addView(titlebar);
		bartitleTxt = (TextView)titlebar.findViewById(R.id.bartitleTxt);
		barleftbtn = (Button)titlebar.findViewById(R.id.barleftbtn);
		barrightbtn = (Button)titlebar.findViewById(R.id.barrightbtn);
		wifiimg = (ImageView)titlebar.findViewById(R.id.wifiimg);
		barleftbtn.setBackgroundResource(R.drawable.back_btn);
		// The wifi icon shows wifion when StaticData.hasxiawifi is true and wifiimg otherwise.
		if(!StaticData.hasxiawifi){
			wifiimg.setImageBitmap(StaticData.readBitMap(BlackActivity.this, R.drawable.wifiimg));
		}else{
			wifiimg.setImageBitmap(StaticData.readBitMap(BlackActivity.this, R.drawable.wifion));
		}
		barrightbtn.setBackgroundResource(R.drawable.addblack_btn);
		StaticData.buttonnowscale(barleftbtn, 88, 120);
		StaticData.buttonnowscale(barrightbtn, 88, 106);
		StaticData.imageviewnowscale(wifiimg, 88, 45);
		StaticData.relativeLayoutnowscale(blacktitlebar, 88, 0);
		bartitleTxt.setText("黑名单");
	}
	private class backclick implements OnClickListener {
		@Override
		public void onClick(View v) {
			finish();
		}
	}
	private class addblackclick implements OnClickListener {
		public void onClick(View v) {
			Intent i = new Intent(BlackActivity.this,AddBlackActivity.class);
			startActivity(i);
		}
	}
	private void setUI(){
		blacklistview = (ListView)findViewById(R.id.blacklistview);
	}
	ArrayList<SortModel> list = new ArrayList<SortModel>();
	/**
	 * Builds a new adapter over the current list on each call, so list must already hold the rows
	 * to show.
	 */
	private void initlist(){
		adapater = new BlackAdapter(BlackActivity.this, list);
		blacklistview.setAdapter(adapater);
		blacklistview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(blackpop!=null){
					blackpop.dismiss();
				}
				// Any open confirmation popup is dismissed first so only one exists; the row's id
				// is what removeBlack later sends to the SDK.
				blackpop = new BlackPopWindow(BlackActivity.this,blacktitlebar,list.get(position).getId());
			}
		});
	}
	/**
	 * Full-screen confirmation popup that shows itself as soon as it is constructed; callers keep
	 * the reference only to dismiss it.
	 */
	public class BlackPopWindow extends PopupWindow {
		private LinearLayout poppaycontent;
		private TextView poppayTxt;
		private Button poppaysurebtn;
		private Button poppaycancelbtn;

		public BlackPopWindow(Context mContext, View parent,final String useris) {
			super(parent);
			View view = View.inflate(mContext, R.layout.pay_pop_window, null);
			setWidth(LayoutParams.FILL_PARENT);
			setHeight(LayoutParams.FILL_PARENT);
			setFocusable(true);
			setOutsideTouchable(false);
			setContentView(view);
			// Shown before its child views are looked up; the content view is already set, so the
			// lookups below still find them.
			showAtLocation(parent, Gravity.TOP, 0, 0);
			update();
			poppaycontent = (LinearLayout) view
					.findViewById(R.id.poppaycontent);
			poppayTxt = (TextView) view.findViewById(R.id.poppayTxt);
			poppaysurebtn = (Button) view.findViewById(R.id.poppaysurebtn);
			poppaycancelbtn = (Button) view.findViewById(R.id.poppaycancelbtn);
			poppayTxt.setText("将用户移出黑名单");
			StaticData.linearlayoutnowscale(poppaycontent, 264, 584);
			StaticData.buttonnowscale(poppaysurebtn, 66, 197);
			StaticData.buttonnowscale(poppaycancelbtn, 66, 197);
			poppaysurebtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					BlackPopWindow.this.dismiss();
					removeBlack(useris);
				}
			});
			poppaycancelbtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					BlackPopWindow.this.dismiss();
				}
			});
		}
	}
	/**
     * 移出黑名单
     * 
     * @param useris
     */
    private void removeBlack(final String useris) {
        // The SDK removal runs on a worker thread. Success shows a toast and closes the activity
        // instead of reloading the list, and an EaseMobException shows the load-failure toast.
        new Thread(new Runnable() {
            public void run() {
                try {
                	EMContactManager.getInstance().deleteUserFromBlackList(useris);
                    runOnUiThread(new Runnable() {
                        public void run() {
                        	Toast.makeText(BlackActivity.this, "移除成功", Toast.LENGTH_SHORT).show();
                        	finish();
                        } 
                    });
                } catch (EaseMobException e) {
                	e.printStackTrace();
                	runOnUiThread(new Runnable() {
                        public void run() {
                        	Toast.makeText(BlackActivity.this, "加载数据失败，请检查网络或稍后重试", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();
    }
    @Override
	public boolean onKeyDown(int keyCode,KeyEvent event){
		if(keyCode==KeyEvent.KEYCODE_BACK&&event.getAction()== KeyEvent.ACTION_DOWN){
			finish();
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}
    @Override
    protected void onDestroy() {
    	// Pending handler messages are dropped and blacktitlebar is set to null, which the handler
    	// checks, so a reply arriving after destroy is not processed.
    	getfriendlistHandler.removeCallbacksAndMessages(null);
    	blacktitlebar.removeAllViews();
    	blacktitlebar = null;
    	setContentView(R.layout.view_null);
		System.gc();
		super.onDestroy();
    }
}
