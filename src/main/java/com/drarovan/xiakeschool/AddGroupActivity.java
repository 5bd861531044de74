/*
 * Screen that lets the user pick friends from their chat contacts and create a private chat group
 * under a typed name. On create it builds a scaled title bar and input area, then a worker thread
 * asks the chat SDK for contact user names. If there are any, a second thread posts them to the
 * server, and the handler parses the reply, registers the current user plus each friend as chat
 * users in the SDK helper and local database, and builds the list. The list drops blacklisted ids,
 * is sorted by pinyin initial, and each row's selected flag is toggled through the adapter
 * callback. The finish button collects the name and the selected ids on a worker thread and
 * creates the group.
 */
package com.drarovan.xiakeschool;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.drarovan.adapterpackage.SelectFriendAdapter;
import com.drarovan.chatpackage.DemoHXSDKHelper;
import com.drarovan.chatpackage.controller.HXSDKHelper;
import com.drarovan.chatpackage.db.UserDao;
import com.drarovan.chatpackage.domain.User;
import com.drarovan.staticPackage.AlertWindow;
import com.drarovan.staticPackage.CharacterParser;
import com.drarovan.staticPackage.CustomLengthFilter;
import com.drarovan.staticPackage.MyApplication;
import com.drarovan.staticPackage.PinyinComparator;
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
 * Implements the adapter callback so the row views can report taps back here, where the selected
 * flag in SourceDateList is toggled.
 */
public class AddGroupActivity extends BaseActivity implements SelectFriendAdapter.Callback{
	
	/**
	 * 标题栏
	 */
	private RelativeLayout addgroupttitlebar;
	
	/**
	 * 标题栏上层panel
	 */
	private RelativeLayout titlebar;
	
	/**
	 * 标题栏中间文字内容
	 */
	private TextView bartitleTxt;
	
	/**
	 * 标题左侧的返回按钮
	 */
	private Button barleftbtn;
	
	/**
	 * 标题栏右侧的完成按钮，用于结束创建群组
	 */
	private Button barrightbtn;
	
	/**
	 * 标题栏wifi图标
	 */
	private ImageView wifiimg;
	
	/**
	 * 好友节点数据
	 */
	private JSONArray friendarr;

	/**
	 * 输入布局
	 */
	private LinearLayout addgroupwritecontent;
	
	/**
	 * 输入群组名字的输入框
	 */
	private EditText addgroupTxt;
	
	/**
	 * 显示好友列表的listView
	 */
	private ListView addgroupviewlist;
	
	private CharacterParser characterParser;
	
	private PinyinComparator pinyinComparator;
	
	private SelectFriendAdapter selectfriendAdapter;

	/**
	 * 左侧名称+右侧是否已选择的列表
	 */
	private List<SortModel> SourceDateList;
	
	/**
	 * 用于标记当前选择的对象编号
	 */
	private int tag;
	
	/**
	 * 对本程序的界面进行扩展
	 */
	private LayoutInflater inflater;
	
	/**
	 * 弹出框显示错误信息
	 */
	private AlertWindow alertpop;
	
	/**
	 * 等待框
	 */
	private ProgressDialog dialog;
	
	private UrLClient urlclient;
	
	private int currentID = -1;
	
	//json解析类，用来解析入参
	private Json jsonGet = new Json();
	

	
	
	/**
	 * Receives the result of getfriendlist on the main thread and reads the reply from the shared
	 * urlclient field that the worker thread set before sending.
	 */
	@SuppressLint("HandlerLeak")
	Handler getfriendlistHandler = new Handler() {
		public void handleMessage(Message msg) {
			// 页面已销毁（onDestroy清空了控件）时不再处理应答
			if (addgroupttitlebar == null) {
				return;
			}
			switch (msg.what) {
			// The message's what starts at 0 from obtainMessage, so this case also runs when the
			// post returns something other than success without throwing; the null and empty check
			// on the input guards that case.
			case 0:
				String httpstr = urlclient.getInput();
				if(httpstr != null && !httpstr.equals("")){
					if(jsonGet.getReturnValue(httpstr, "success").equals("1")){
						//成功后清空原来的数据
						if(myselectlist != null){
				    		myselectlist.clear();
				    	}
						// A fresh list replaces the old one, so entries from an earlier load never
						// mix with the new reply.
						myselectlist = new ArrayList<SortModel>();
						//解析原始json数据，生成SortModel
						myselectlist = jsonGet.getsortfriendJSONArray(myselectlist, jsonGet.getReturnValue(httpstr, "data"));
						//将新增项加入到本地存储区
						Map<String, User> userlist = new HashMap<String, User>();
	                    ArrayList<String> usernames = new ArrayList<String>();
	                    // Built from a map that is still empty, so the list starts empty and is
	                    // filled in step with the map below.
	                    List<User> users = new ArrayList<User>(userlist.values());
	                    // The current user, read from shared preferences, is registered alongside
	                    // the friends so the SDK helper and database hold a profile for them too.
	                    User user1 = new User();
	                    user1.setUsername(UrlVO.getShareData("personid", AddGroupActivity.this));
	                    user1.setNick(UrlVO.getShareData("nickname", AddGroupActivity.this));
						// An empty photo id gives the literal text "null" as avatar, the same rule
						// applied to each friend below.
						if(!UrlVO.getShareData("photo", AddGroupActivity.this).equals(""))
                			user1.setAvatar(UrlVO.Host_Url + UrlVO.getimg_Url + "?id=" + UrlVO.getShareData("photo", AddGroupActivity.this));
						else
							user1.setAvatar("null");
	                    userlist.put(user1.getUsername(), user1);
	                    users.add(user1);
	                    usernames.add(user1.getUsername());
						for(int i = 0; i < myselectlist.size(); i++){
							User user = new User();
                            user.setUsername(myselectlist.get(i).getId());// 班级编号或个人ID
                            user.setNick(myselectlist.get(i).getName());
                            String imgurl = "null";
                            if(!myselectlist.get(i).getImgurl().equals(""))
                            	imgurl = UrlVO.Host_Url + UrlVO.getimg_Url + "?id=" + myselectlist.get(i).getImgurl().toString();
                            user.setAvatar(imgurl);
                            // The map is keyed by user name, so a repeated id replaces the earlier
                            // map entry, while the users list and the name list keep both copies.
                            userlist.put(user.getUsername(), user);
                            users.add(user);
                            usernames.add(user.getUsername());
						}
						((DemoHXSDKHelper) HXSDKHelper.getInstance()).setContactList(userlist);
						// 存入数据库
                        UserDao dao = new UserDao(AddGroupActivity.this);
                        dao.saveContactList(users);
						//显示列表
						initmyattentionlist();
					}
					else{
						if (alertpop != null) {
							alertpop.dismiss();
						}
						// Any earlier alert is dismissed first so only one error window is open;
						// the message comes from ErrorReport using the reply's code field.
						alertpop = new AlertWindow(AddGroupActivity.this, addgroupttitlebar, ErrorReport.ErrorReportStr(jsonGet.getReturnValue(httpstr, "code")), false);
					}
				}
				break;
			case 1:
				// Reached only when the post threw, and it shows the error text kept by the
				// client.
				Toast.makeText(AddGroupActivity.this, urlclient.wrongstr, Toast.LENGTH_SHORT).show();
				break;
			}
			super.handleMessage(msg);
		};
	};
	
	
	/**
	 * 保存最新选择的好友列表
	 */
	private ArrayList<SortModel> myselectlist = new ArrayList<SortModel>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_group);
		inflater = LayoutInflater.from(this);
		// setTitle must run before the listeners are set on the next lines, because it is what
		// creates the two title bar buttons.
		MyApplication.getInstance().addActivity(this);
		setTitle();
		setUI();
		//设定左侧的返回按钮
		barleftbtn.setOnClickListener(new backclick());
		//设定右侧的完成按钮
		barrightbtn.setOnClickListener(new finishclick());
		//环信的初始化好友方式
		EMChatManager.getInstance().getChatOptions().setUseRoster(true);
		//获取好友列表
        loadAndShowData();
	}
	
	/**
	 * 获取好友数据并显示
	 */
	private void loadAndShowData() {
		new Thread(new Runnable() {
			public void run() {
				try {
					// 从环信服务器获取最新数据
					final List<String> usernames = EMContactManager.getInstance().getContactUserNames();
					runOnUiThread(new Runnable() {
						public void run() {
							friendarr = new JSONArray();
							for(int i = 0; i < usernames.size(); i++){
								friendarr.put(usernames.get(i));
							}
							// With no contacts the server is not asked at all, and an empty list
							// is shown instead.
							if(friendarr.length() != 0)
								getfriendlist(UrlVO.getpersonlist_Url);
							else{
								//清空原有数据
					    		if(myselectlist != null){
						    		myselectlist.clear();
						    	}
								myselectlist = new ArrayList<SortModel>();

								//显示列表
								initmyattentionlist();
							}
						}
					});
				} catch (EaseMobException e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						public void run() {
							// A failed contact fetch leaves the list unset, so the screen shows no
							// rows.
							Toast.makeText(AddGroupActivity.this, "加载数据失败，请检查网络或稍后重试", Toast.LENGTH_SHORT).show();
						}
					});
				}

			}
		}).start();
	}
	
	/**
	 * Posts the JSON body {"id": [contact names]} with the stored cookies on a new thread and
	 * always sends exactly one message to the handler, what 0 on success and 1 on an exception.
	 */
	private void getfriendlist(final String url) {
		Thread th = new Thread() {
			public void run() {
				Message msg = getfriendlistHandler.obtainMessage();
				try {
	    			// A new client is stored in the shared field on each call; the handler reads
	    			// its input and error text from whichever client was set last.
	    			urlclient = new UrLClient();
	    			JSONObject obj = new JSONObject();
	    			obj.put("id", friendarr);
					if (urlclient.postsendCookiesData(url, obj, AddGroupActivity.this).equals(
							"success")) {
						msg.what = 0;
					}
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = 1;
				}
				getfriendlistHandler.sendMessage(msg);
			}
		};
		th.start();
	}
	
	/**
	 * 设置标题布局
	 */
	private void setTitle(){
		// The title bar layout is inflated and added into the activity's container, so its buttons
		// and views are looked up inside that inflated layout.
		titlebar = (RelativeLayout)inflater.inflate(R.layout.sport_title_bar, null);
		addgroupttitlebar = (RelativeLayout)findViewById(R.id.addgroupttitlebar);
		addgroupttitlebar.addView(titlebar);
		bartitleTxt = (TextView) titlebar.findViewById(R.id.bartitleTxt);
		barleftbtn = (Button) titlebar.findViewById(R.id.barleftbtn);
		barrightbtn = (Button) titlebar.findViewById(R.id.barrightbtn);
		wifiimg = (ImageView) titlebar.findViewById(R.id.wifiimg);
		// The wifi icon picks one of two images from the StaticData flag once, when the screen is
		// built.
		if(!StaticData.hasxiawifi)
    		wifiimg.setImageBitmap(StaticData.readBitMap(this, R.drawable.wifiimg));
    	else
    		wifiimg.setImageBitmap(StaticData.readBitMap(this, R.drawable.wifion));
		barleftbtn.setBackgroundResource(R.drawable.back_btn);
		barrightbtn.setBackgroundResource(R.drawable.finishgroup_btn);
		//比例缩放
		StaticData.buttonnowscale(barleftbtn, 88, 120);
		StaticData.buttonnowscale(barrightbtn, 88, 106);
		StaticData.imageviewnowscale(wifiimg, 88, 45);
		StaticData.relativeLayoutnowscale(addgroupttitlebar, 88, 0);
		bartitleTxt.setText("创建组群");
	}
	
	/**
	 * 对人员列表以外的UI布局进行初始化
	 */
	private void setUI(){
		addgroupwritecontent = (LinearLayout) findViewById(R.id.addgroupwritecontent);
		addgroupTxt = (EditText) findViewById(R.id.addgroupTxt);
		
		//设定输入框最多输入字符数
		InputFilter[] filters = {new CustomLengthFilter(30)};
		// The group name input is limited by CustomLengthFilter with a limit of 30.
		addgroupTxt.setFilters(filters);
		//比例缩放
		StaticData.linearlayoutnowscale(addgroupwritecontent, 100, 0);
		
		addgroupviewlist = (ListView) findViewById(R.id.addgroupviewlist);
		
		characterParser = CharacterParser.getInstance();
		
		pinyinComparator = new PinyinComparator();
	}
	
	/**
	 * 对数据进行解析并显示为一个ListView
	 */
	private void initmyattentionlist(){
		
		//去除已经存在于黑名单中的用户
    	List<String> usernames =  EMContactManager.getInstance().getBlackListUsernames();
    	// A removal shifts the next element down to index i, so i is stepped back to revisit it;
    	// break stops after the first match. Example: list [a, b, c] with b blacklisted removes b
    	// at i = 1, i goes to 0, then the loop increments it to 1, which now holds c.
    	for (int i = 0; i < myselectlist.size(); i++)
 		{
    		for(int j = 0; j < usernames.size(); j++){
    			if (myselectlist.get(i)
    	                .getId().equals(usernames.get(j).toString()))
    			{
    				myselectlist.remove(i);
    				i--;
    				break;
    			}
    		}
 		}
		
		// Copies are made, so every row's selected flag starts at 0 whenever the list is rebuilt.
		SourceDateList = filledData(myselectlist);

		//根据a-z进行排序源数据 
		Collections.sort(SourceDateList, pinyinComparator);
		selectfriendAdapter = new SelectFriendAdapter(AddGroupActivity.this, SourceDateList, this);
		addgroupviewlist.setAdapter(selectfriendAdapter);
	}
	
	/**
	 * 根据数据中的汉字首个字符串获得对应的拼音
	 * @param data
	 * @return
	 */
	private List<SortModel> filledData(ArrayList<SortModel> data){
		// Builds a new SortModel for each item, keeping name, image and id and adding an index
		// letter taken from the name's pinyin.
		List<SortModel> mSortList = new ArrayList<SortModel>();
		
		for(int i=0; i<data.size(); i++){
			SortModel sortModel = new SortModel();
			sortModel.setName(data.get(i).getName());
			sortModel.setImgurl(data.get(i).getImgurl());
			sortModel.setId(data.get(i).getId());
			//代表该人员是否处于选择的状态，0-未选择状态，1-已选择状态
			sortModel.setIsdelete(0);
			//汉字转换成拼音
			String pinyin = characterParser.getSelling(data.get(i).getName());
			if(pinyin.equals("")){
				sortModel.setSortLetters("#");
			}
			else{
				// Only the first pinyin character counts: a pinyin of "zhang" gives "Z", while one
				// starting with a digit or symbol, or an empty pinyin, gives "#".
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

	 //自定义按钮点击响应接口回调，响应好友列表的标签选择逻辑
	@Override
	public void click(View v) {
		// Both the whole row and its button toggle the same flag; the view's tag holds the row's
		// position in SourceDateList.
		switch (v.getId()) {
		case R.id.selectfriendcontent:
			//选择当前
			tag = Integer.valueOf(v.getTag().toString());
			// Only 0 and 1 flip; any other flag value is left unchanged, and the adapter is
			// redrawn either way.
			if(SourceDateList.get(tag).getIsdelete() == 0){
				SourceDateList.get(tag).setIsdelete(1);
			}
			else if(SourceDateList.get(tag).getIsdelete() == 1){
				SourceDateList.get(tag).setIsdelete(0);
			}
			selectfriendAdapter.notifyDataSetChanged();
			break;
		case R.id.selectfriendbtn:
			tag = Integer.valueOf(v.getTag().toString());
			if(SourceDateList.get(tag).getIsdelete() == 0){
				SourceDateList.get(tag).setIsdelete(1);
			}
			else if(SourceDateList.get(tag).getIsdelete() == 1){
				SourceDateList.get(tag).setIsdelete(0);
			}
			selectfriendAdapter.notifyDataSetChanged();
			break;
		}
	}
	
	//退出界面
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes at once on key down, so the key-up event never reaches the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
	        finish();
	        return true;
		}
	    return super.onKeyDown(keyCode, event);
	}
	
    /*
     * 释放标题栏资源
     */
    protected void onDestroy() {
    	// The title bar's children are removed before the field is cleared; the null value is what
    	// the handler checks to ignore late replies.
    	addgroupttitlebar.removeAllViews();
    	addgroupttitlebar = null;
    	addgroupwritecontent = null;
    	addgroupTxt = null;
    	setContentView(R.layout.view_null);
    	System.gc();
		super.onDestroy();
	}
	
	/**
	 * 点击返回按钮后，退出此界面
	 */
	private class backclick implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			finish();
		}
		
	}
	
	/**
	 * 点击完成后，依照步骤进行群组的创建操作，包含输入群名和发送选择好的人员列表
	 */
	private class finishclick implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			// The empty check runs on the trimmed text, so a name of only spaces is asked for
			// again, the same as an empty one.
			if(addgroupTxt.getText().toString().trim().equals("")){
				
				if (alertpop != null) {
					alertpop.dismiss();
				}
				alertpop = new AlertWindow(AddGroupActivity.this, addgroupttitlebar, "请输入群组名称", false);
			}
			else{
				new Thread(new Runnable() {
					public void run() {
						// The name is trimmed before use, matching the empty check in onClick, so
						// surrounding spaces never reach the group name.
						String groupName = addgroupTxt.getText().toString().trim();
						String[] members = null;
						List<String> memberlist = new ArrayList<String>();
						// 好友列表还没加载时没有选中的人
						for(int i = 0; SourceDateList != null && i < SourceDateList.size(); i++){
							if(SourceDateList.get(i).getIsdelete() == 1){
								memberlist.add(SourceDateList.get(i).getId());
							}
						}
						// With nothing selected this gives an empty array, not null.
						members = memberlist.toArray(new String[0]);
						try {
							// Blocking create call, kept on this worker thread; only on success
							// does the screen return RESULT_OK to its caller and close.
							EMGroupManager.getInstance().createPrivateGroup(groupName, "",
									members, true, 200);
							runOnUiThread(new Runnable() {
								public void run() {
									setResult(RESULT_OK);
									finish();
								}
							});
						} catch (final EaseMobException e) {
							// On failure the screen stays open with its name and selections
							// intact, so the user can press finish again.
							runOnUiThread(new Runnable() {
								public void run() {
									Toast.makeText(AddGroupActivity.this, "建群失败", Toast.LENGTH_LONG).show();
								}
							});
						}
					}
				}).start();
			}
		}
	}
	
	
}
