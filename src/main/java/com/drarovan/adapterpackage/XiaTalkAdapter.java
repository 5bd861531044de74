/*
 * Binds a list of recent chat contacts to list rows, each showing an avatar, a display name, an
 * unread badge and a digest of the last message. On every bind, getView looks up the contact's
 * conversation in EMChatManager by username and reads its counts and last message. Row views are
 * recycled through a ViewHolder stored in each row's tag. The shared viewHolder field is
 * reassigned on every call. setmoredata and removeitem change the backing list and then call
 * notifyDataSetChanged so the list redraws.
 */
package com.drarovan.adapterpackage;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContact;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMMessage;
import com.drarovan.chatpackage.utils.CommonUtils;
import com.drarovan.chatpackage.utils.SmileUtils;
import com.drarovan.chatpackage.utils.UserUtils;
import com.drarovan.imgcontrol.CircularImage;
import com.drarovan.staticPackage.StaticData;
import com.drarovan.xiakeschool.R;

import java.util.List;

public class XiaTalkAdapter extends BaseAdapter{
	// 填充数据的list
	private List<EMContact> recentlist;
	// 上下文
	private Context context;

	/**
	 * Points at the holder of the row bound most recently; it carries nothing from one getView
	 * call to the next.
	 */
	private ViewHolder viewHolder;
	
	public XiaTalkAdapter(Context context,List<EMContact> recentlist) {
		this.recentlist = recentlist;
		this.context = context;
	}
	
	/**
	 * Keeps the given list itself rather than a copy, so changes the caller makes to it later show
	 * up at the next redraw.
	 */
	public void setmoredata(List<EMContact> datas){
    	recentlist = datas;
		this.notifyDataSetChanged();
    }

	@Override
	// 决定ListView有几行可见
	public int getCount() {
		// A null list counts as empty, so the ListView shows no rows instead of failing.
		return recentlist == null ? 0: recentlist.size();
	}
	
	/**
	 * pos must be a valid index into the current list, or List.remove throws.
	 */
	public void removeitem(int pos){
		recentlist.remove(pos);
		this.notifyDataSetChanged();
	}

	@Override
	// 指定索引指向的数据项
	public EMContact getItem(int position) {
		return recentlist.get(position);
	}

	@Override
	// 指定索引指向的数据项ID
	public long getItemId(int position) {
		// The position doubles as the id, so an id changes after removeitem or setmoredata.
		return position;
	}
	
	public class ViewHolder{
		CircularImage xiatalkimg;
		LinearLayout xiatalktxtcontent;
		TextView xiatalkuserTxt;
		TextView xiatalkcontentTxt;
		ImageView xiatalkline;
		RelativeLayout xiatalkimgcontent;
		TextView unreadTxt;
	}

	@Override
	// 返回每一项的视图对象
	// int position 表示行数，取值从0开始，也就是数据项的索引
	// 这个索引会映射到数组中具体数据的索引，索引由ListView自动指定
	// View convertView getView() 缓存的对象(历史缓存查看数据)
	// ViewGroup parent 取得ListView的对象
	public View getView(int position, View convertView,ViewGroup parent) {  
		// A new row is inflated, its views are found once and sized through StaticData; a recycled
		// row already carries these views and sizes in its tag.
		if (convertView == null) {
			Log.d("MyBaseAdapter", "新convertView,position=" + position);
			convertView = LayoutInflater.from(context).inflate(R.layout.xiatalk_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.xiatalkimg = (CircularImage) convertView.findViewById(R.id.xiatalkimg);
			viewHolder.xiatalktxtcontent = (LinearLayout) convertView.findViewById(R.id.xiatalktxtcontent);
			viewHolder.xiatalkuserTxt = (TextView) convertView.findViewById(R.id.xiatalkuserTxt);
			viewHolder.xiatalkcontentTxt = (TextView) convertView.findViewById(R.id.xiatalkcontentTxt);
			viewHolder.xiatalkline = (ImageView) convertView.findViewById(R.id.xiatalkline);
			viewHolder.xiatalkimgcontent = (RelativeLayout) convertView.findViewById(R.id.xiatalkimgcontent);
			viewHolder.unreadTxt = (TextView) convertView.findViewById(R.id.unreadTxt);
			StaticData.textviewnowscale(viewHolder.unreadTxt,30,30);
			StaticData.relativeLayoutnowscale(viewHolder.xiatalkimgcontent, 90, 120);
			StaticData.imageviewnowscale(viewHolder.xiatalkimg, 80, 80);
			StaticData.imageviewnowscale(viewHolder.xiatalkline, 2, 710);
			StaticData.linearlayoutnowscale(viewHolder.xiatalktxtcontent, 80, 0);
			convertView.setTag(viewHolder);// 缓存viewHolder对象
		} else {
			viewHolder = (ViewHolder) convertView.getTag();// 重新获取viewHolder对象
			Log.d("MyBaseAdapter", "convertView,position=" + position);
		}	
		//显示最后一条聊天记录
		viewHolder.xiatalkcontentTxt.setText("聊天内容");
		//获取与此用户/群组的会话
		EMContact user=recentlist.get(position);
		// Both branches set an image, so a recycled row never keeps the previous contact's
		// picture.
		if(user instanceof EMGroup)
			viewHolder.xiatalkimg.setImageBitmap(StaticData.readBitMap(context,R.drawable.chatgrouphead));
        else
             UserUtils.setUserAvatar(context, user.getUsername(), viewHolder.xiatalkimg);
        String username = user.getUsername();
        EMConversation conversation = EMChatManager.getInstance().getConversation(username);
        // Falls back to the username when the contact has no nick.
        viewHolder.xiatalkuserTxt.setText(user.getNick() != null ? user.getNick() : username);
        //判断是否存在未读或者未阅读的消息
        if (conversation.getUnreadMsgCount() > 0) {
        	// Counts above 99 show as "99": for example, 150 shows "99" and 7 shows "7".
        	if(conversation.getUnreadMsgCount()>99){
        		viewHolder.unreadTxt.setText("99");
		    }else{
		        viewHolder.unreadTxt.setText(String.valueOf(conversation.getUnreadMsgCount()));
		    }
            viewHolder.unreadTxt.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the badge's space, so the row layout does not
            // shift.
            viewHolder.unreadTxt.setVisibility(View.INVISIBLE);
        }
		// With no messages the placeholder text set above stays; setting it on every bind keeps a
		// recycled row from showing another contact's last message.
		if (conversation.getMsgCount() != 0) {
			//获取最后一条聊天记录
			EMMessage lastMessage = conversation.getLastMessage();
			//最后一条记录的内容(文本转显式样)
			viewHolder.xiatalkcontentTxt.setText(SmileUtils.getSmiledText(context, CommonUtils.getMessageDigest(lastMessage, (context))),TextView.BufferType.SPANNABLE);
        }
		return convertView;
	}
}
