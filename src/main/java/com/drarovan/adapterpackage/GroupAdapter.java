/*
 * Shows chat groups as rows made of the group name and a fixed group icon, and a tap on a row
 * opens a group chat screen after the members' profiles are loaded. The tap stores the group's id,
 * description and owner in fields and calls updateGroup, which fetches the group from the chat
 * server on a worker thread. Back on the UI thread, updateGroup puts the member ids into jsonarr,
 * and getfriendlist then posts them to the profile list URL on another thread.
 * getfriendlistHandler receives the reply, builds User records for the current user and each
 * member, saves them to memory and to the database, and starts ConnectActivity. The context must
 * be an Activity, since it is cast for runOnUiThread and startActivityForResult.
 */
package com.drarovan.adapterpackage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.facebook.drawee.view.SimpleDraweeView;
import com.drarovan.chatpackage.DemoHXSDKHelper;
import com.drarovan.chatpackage.controller.HXSDKHelper;
import com.drarovan.chatpackage.db.UserDao;
import com.drarovan.chatpackage.domain.User;
import com.drarovan.staticPackage.AlertWindow;
import com.drarovan.staticPackage.SortModel;
import com.drarovan.staticPackage.StaticData;
import com.drarovan.urlget.ErrorReport;
import com.drarovan.urlget.Json;
import com.drarovan.urlget.UrLClient;
import com.drarovan.urlget.UrlVO;
import com.drarovan.xiakeschool.ConnectActivity;
import com.drarovan.xiakeschool.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupAdapter extends BaseAdapter{

	private Context context;
	private ViewHolder viewHolder;
	/**
	 * The same list is read again by position at tap time, not only when the row is bound.
	 */
	private List<EMGroup> myfriendcirclelist;
	private UrLClient urlclient;
    private Json jsonGet = new Json();
    private ArrayList<SortModel> list; 
    private String groupid;
    private String groupintroduct;
    private String groupowner;
    private JSONArray jsonarr; 
    private AlertWindow alertpop;
    private ProgressDialog dialog;

	public GroupAdapter(Context context,List<EMGroup> myfriendcirclelist) {
		super();
		this.myfriendcirclelist = myfriendcirclelist;
		this.context = context;		
	}
	public void setmoredata(List<EMGroup> datas){
		this.myfriendcirclelist = datas;
		notifyDataSetChanged();
	}
	public int getCount() {
		return (myfriendcirclelist == null) ? 0 : myfriendcirclelist.size();
	}
	public void removeitem(int pos){
		myfriendcirclelist.remove(pos);
		notifyDataSetChanged();
	}

	public Object getItem(int position) {

		return myfriendcirclelist.get(position);
	}

	public long getItemId(int position) {
		return position;
	}
	/**
	 * position is final because the click listener reads it after getView has returned.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		if(convertView==null){
			Log.d("MyBaseAdapter", "新convertView,position="+position);			
	        convertView = LayoutInflater.from(context).inflate(R.layout.groupfriend_list_item, null);
	        viewHolder = new ViewHolder();
	        viewHolder.groupfriendcontent = (LinearLayout) convertView.findViewById(R.id.groupfriendcontent);
	        viewHolder.groupfriendimg = (SimpleDraweeView) convertView.findViewById(R.id.groupfriendimg);
	        viewHolder.groupfriendTxt = (TextView) convertView.findViewById(R.id.groupfriendTxt);
	        viewHolder.groupfriendline = (ImageView) convertView.findViewById(R.id.groupfriendline);
	                
	        StaticData.imageviewnowscale(viewHolder.groupfriendimg, 80, 80);
	        StaticData.imageviewnowscale(viewHolder.groupfriendline, 2, 710);
	        
	        convertView.setTag(viewHolder);
		}else {  
	          viewHolder = (ViewHolder) convertView.getTag();  
	          Log.d("MyBaseAdapter", "convertView,position="+position);  
	    }
		viewHolder.groupfriendTxt.setText(myfriendcirclelist.get(position).getGroupName());
	    viewHolder.groupfriendimg.setImageBitmap(StaticData.readBitMap(context, R.drawable.chatgrouphead));
	    // A new listener is set on every bind and replaces the one from the row's previous
	    // position, so a recycled row opens the group it now shows.
	    viewHolder.groupfriendcontent.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
		    	// These fields are read later by the handler for the intent extras, so a second
		    	// tap made before the reply arrives overwrites them.
		    	groupid = myfriendcirclelist.get(position).getGroupId();
	    		groupintroduct = myfriendcirclelist.get(position).getDescription();
	    		groupowner = myfriendcirclelist.get(position).getOwner();
	    		updateGroup(myfriendcirclelist.get(position).getGroupId());
			}
	    });
		return convertView;
		
	}
	protected void updateGroup(final String groupid) {
	
		new Thread(new Runnable() {
			public void run() {
				try {
					// getGroupFromServer blocks, which is why it runs off the UI thread. If it
					// throws, the catch below runs an empty UI task and the tap leads nowhere.
					final EMGroup returnGroup = EMGroupManager.getInstance().getGroupFromServer(groupid);
					// 收集群成员并获取其资料
					((Activity) context).runOnUiThread(new Runnable() {
						public void run() {
							// The member ids are copied into jsonarr on the UI thread before
							// getfriendlist starts its thread, so the request thread reads a
							// complete array.
							List<String> members = new ArrayList<String>();
							members.addAll(returnGroup.getMembers());
							jsonarr = new JSONArray();
							for (int i = 0; i < members.size(); i++) {  
								jsonarr.put(members.get(i));
				    		}
							getfriendlist(UrlVO.getpersonlist_Url);
						}
					});
				} catch (Exception e) {
					((Activity) context).runOnUiThread(new Runnable() {
						public void run() {
						}
					});
				}
			}
		}).start();
	}
    //获取好友列表
    @SuppressLint("HandlerLeak")
	Handler getfriendlistHandler = new Handler() {
		public void handleMessage(Message msg) {
			String httpstr;
			// A what of 0 means the post step returned normally and the body is in urlclient. A
			// what of 1 means the request threw an exception, and urlclient.wrongstr is shown
			// instead.
			switch (msg.what) {
				case 0:
					httpstr = urlclient.getInput();
					if (httpstr == null || httpstr.equals("")) {
						return;
					}
					// Only a "success" value of "1" builds contacts and opens the chat. Any other
					// value shows the text that ErrorReport maps from the reply's "code".
					if (jsonGet.getReturnValue(httpstr, "success").equals("1")) {
    					if (list != null){
    						list.clear();
    					}
    					list = new ArrayList<>();
    					list = jsonGet.getsortfriendJSONArray(list,jsonGet.getReturnValue(httpstr, "data"));
    					// userlist is keyed by username, so a member whose id equals an earlier
    					// one replaces that map entry, while users and usernames keep both.
    					Map<String, User> userlist = new HashMap<String, User>();
    					ArrayList<String> usernames = new ArrayList<String>();
    					
    					List<User> users = new ArrayList<User>(userlist.values());  
						User user1 = new User();//当前登录用户自己
						user1.setUsername(UrlVO.getShareData("personid", context));
						user1.setNick(UrlVO.getShareData("nickname", context));
						// An empty stored photo gives the literal avatar string "null" rather than
						// a URL, and members with an empty image id get the same.
						if (!(UrlVO.getShareData("photo", context).equals(""))) {
							user1.setAvatar(UrlVO.Host_Url+UrlVO.getimg_Url+"?id="+UrlVO.getShareData("photo", context));
						} else {
							user1.setAvatar("null");
						}
						userlist.put(user1.getUsername(), user1);
						users.add(user1);
						usernames.add(user1.getUsername());
						for (int i = 0; i < list.size();i++) {
							User user = new User();//创建对象，添加一个新好友
							user.setUsername(list.get(i).getId());
							user.setNick(list.get(i).getName());
							String avatar = "null";
							if (!(list.get(i).getImgurl().equals(""))) {
								avatar = UrlVO.Host_Url+UrlVO.getimg_Url+"?id="+list.get(i).getImgurl().toString();
							}
							user.setAvatar(avatar);
							userlist.put(user.getUsername(), user);
							users.add(user);
							usernames.add(user.getUsername());
						}
					
						// 存入内存
						((DemoHXSDKHelper) HXSDKHelper.getInstance()).setContactList(userlist);
						// 存入db
						UserDao dao = new UserDao(context);
						dao.saveContactList(users);
						Intent intent = new Intent(context, ConnectActivity.class);
						// ConnectActivity receives chat type 2 together with the group id,
						// description and owner saved by the row tap.
						intent.putExtra("chatType", 2);
						intent.putExtra("groupId", groupid);
						intent.putExtra("groupIntroduct", groupintroduct);
						intent.putExtra("groupowner", groupowner);
						((Activity) context).startActivityForResult(intent, 0);
					} else {
						Toast.makeText(context, ErrorReport.ErrorReportStr(jsonGet.getReturnValue(httpstr, "code")), Toast.LENGTH_SHORT).show();
					}
					break;
				case 1:
					Toast.makeText(context, urlclient.wrongstr, Toast.LENGTH_SHORT).show();
					
					
					break;
				default:
					break;
			}
			super.handleMessage(msg);
		}
	};
	private void getfriendlist(final String url){
		new Thread() {
			@Override
			public void run() {
				// The message is taken before the request so that both the success path and the
				// failure path send exactly one message.
				Message msg = getfriendlistHandler.obtainMessage();	
				try {
					urlclient = new UrLClient();
					JSONObject obj=new JSONObject();  
					// The request body has the form {"id": [member ids]}; members "a" and "b" give
					// {"id":["a","b"]}.
					obj.put("id", jsonarr);
					if (urlclient.postsendCookiesData(url,obj,context).equals("success")) {
						// what is set to 0 only when postsendCookiesData returns "success". An
						// exception sets it to 1 in the catch.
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

	public class ViewHolder{  
		LinearLayout groupfriendcontent;
		SimpleDraweeView groupfriendimg;
		TextView groupfriendTxt;
		ImageView groupfriendline;
    }  

}
