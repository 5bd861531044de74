/*
 * Feeds a list of incoming requests. Each row is one map whose "_userfk" value is a JSON string
 * describing the sender, plus a "type" and, for activities, a "func" and "au_content". getView
 * inflates a row or reuses one, keeping its child views in a ViewHolder stored as the row's tag,
 * then fills in avatar, nickname and message text from the map. Clicks on the text block and on
 * the agree and refuse buttons all go to the one Callback, with the row position put in the
 * clicked view's tag. Tapping the avatar opens the sender's home page unless the sender's "_id"
 * matches the stored "personid".
 */
package com.drarovan.adapterpackage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.drarovan.staticPackage.StaticData;
import com.drarovan.urlget.Json;
import com.drarovan.urlget.UrlVO;
import com.drarovan.xiakeschool.HisHomeActivity;
import com.drarovan.xiakeschool.R;

import java.util.ArrayList;
import java.util.HashMap;

public class MessageAdapter extends BaseAdapter {
    /**
     * Backing rows. The list is held by reference, replaced by setmoredata and shrunk by
     * removeitem. getView calls toString() on the "_userfk", "type" and "au_content" values, and
     * on "func" for activity rows, so these values must be present.
     */
    private ArrayList<HashMap<String, Object>> messagelist;
    /**
     * Holder of the row being bound in the current getView call; it is reassigned on every call.
     */
    private ViewHolder viewHolder;
    private String[] contentarr;
    private Json jsonGet=new Json();
    private Context context;
    private String content;
    private Callback mCallback;
        /**
         * The callback receives every click on a row's text block, agree button and refuse button.
         */
        public MessageAdapter (Context context,ArrayList<HashMap<String, Object>> messagelist,Callback callback){
            this.messagelist=messagelist;
            this.context=context;
            this.mCallback=callback;
        }
    /**
     * Takes the new list reference as it is and asks the list to redraw.
     */
    public void setmoredata(ArrayList<HashMap<String, Object>> datas) {
        this.messagelist = datas;
        this.notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows rather than failing.
        return messagelist == null ? 0 : messagelist.size();
    }
    /**
     * Removing an index shifts every later row down by one; the redraw that follows rebinds those
     * rows, so their click tags carry the new positions.
     */
    public void removeitem(int pos){
         messagelist.remove(pos);
         notifyDataSetChanged();
    }
    @Override
    public Object getItem(int position) {
        return messagelist.get(position);
    }
    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order and change after a removal.
        return position;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Only a freshly inflated row gets a new holder, scaling and divider bitmap. A recycled
        // row keeps all of these and gets its holder back from the tag.
        if (convertView == null) {
            Log.d("MyBaseAdapter", "新convertView,position="+position);
            convertView= LayoutInflater.from(context).inflate(R.layout.message_list_item, null);
            viewHolder = new ViewHolder();
            viewHolder.messageimg = (SimpleDraweeView)convertView.findViewById(R.id.messageimg);
            viewHolder.messagetxtcontent = (LinearLayout)convertView.findViewById(R.id.messagetxtcontent);
            viewHolder.messageuserTxt= (TextView)convertView.findViewById(R.id.messageuserTxt);
            viewHolder.messagecontentTxt= (TextView)convertView.findViewById(R.id.messagecontentTxt);
            viewHolder.agreebtn= (Button)convertView.findViewById(R.id.agreebtn);
            viewHolder.refusebtn= (Button)convertView.findViewById(R.id.refusebtn);
            viewHolder.messageline= (ImageView)convertView.findViewById(R.id.messageline);


            //控件自适应

            StaticData.imageviewnowscale(viewHolder.messageimg,80,80);
            StaticData.buttonnowscale(viewHolder.agreebtn,50,106);
            StaticData.buttonnowscale(viewHolder.refusebtn,50,106);
            StaticData.imageviewnowscale(viewHolder.messageline,2,710);
            //载入图片
            viewHolder.messageline.setImageBitmap(StaticData.readBitMap(context,R.drawable.xiacricleline));
            // Storing the holder here is what lets the recycled-row branch recover it with
            // getTag().
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            Log.d("MyBaseAdapter","convertView,position="+position);
        }

        // Avatar URL is host + image path + "?id=" + the "_filefk" field read from the sender
        // JSON; for example, a "_filefk" of "abc" gives a URL ending in "?id=abc".
        String imgurl= UrlVO.Host_Url+UrlVO.getimg_Url+"?id="+ jsonGet.getReturnValue(messagelist.get(position).get("_userfk").toString(),"_filefk");
        Uri uri = Uri.parse(imgurl);
        viewHolder.messageimg.setImageURI(uri);

        viewHolder.messageuserTxt.setText(jsonGet.getReturnValue(messagelist.get(position).get("_userfk").toString(),"nickname"));
        // 先设监听（它会把控件设为可点），下面各分支再设可点与否
        viewHolder.messagetxtcontent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is set before calling back so the receiver can read the row index with
                // v.getTag().
                v.setTag(position);
                mCallback.click(v);
            }
        });
        // Three cases: an activity "join" shows both buttons with a clickable text block; any
        // other activity func hides the buttons and keeps the text clickable; any non-activity
        // type shows the buttons and makes the text unclickable. Every branch sets both visibility
        // and clickability because a recycled row still holds whatever the previous row set.
        if (messagelist.get(position).get("type").toString().equals("activity")){
            if (messagelist.get(position).get("func").toString().equals("join")){

                viewHolder.messagecontentTxt.setText("申请参加“"+messagelist.get(position).get("au_content").toString()+"”");
                viewHolder.agreebtn.setVisibility(View.VISIBLE);
                viewHolder.refusebtn.setVisibility(View.VISIBLE);
                viewHolder.messagetxtcontent.setClickable(true);

            }else {
                viewHolder.messagecontentTxt.setText("分享了一个“"+messagelist.get(position).get("au_content").toString()+"”活动，等待您的加入！");
                viewHolder.agreebtn.setVisibility(View.GONE);
                viewHolder.refusebtn.setVisibility(View.GONE);
                viewHolder.messagetxtcontent.setClickable(true);

            }
        }else {
            viewHolder.messagecontentTxt.setText("申请成为您的好友");
            viewHolder.agreebtn.setVisibility(View.VISIBLE);
            viewHolder.refusebtn.setVisibility(View.VISIBLE);
            viewHolder.messagetxtcontent.setClickable(false);
        }


        //同意
        viewHolder.agreebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Agree and refuse report through the same callback, so the receiver must tell
                // them apart by the view it is handed.
                v.setTag(position);
                mCallback.click(v);
            }
        });
        //拒绝

        viewHolder.refusebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setTag(position);
                mCallback.click(v);
            }
        });
        //打开该用户主页
        viewHolder.messageimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The profile only opens when the sender's "_id" differs from the stored
                // "personid". The cast needs the adapter to be built with an Activity context.
                if (!jsonGet.getReturnValue(messagelist.get(position).get("_userfk").toString(),"_id").equals(UrlVO.getShareData("personid",context))) {
                    Intent i = new Intent(context, HisHomeActivity.class);
                    i.putExtra("personid",jsonGet.getReturnValue(messagelist.get(position).get("_userfk").toString(),"_id"));
                    ((Activity) context).startActivity(i);
                }
            }
        });

        return convertView;
    }
    /**
     * Child views of one row, created once per inflated row and reused through the row's tag.
     */
    public class ViewHolder {
        SimpleDraweeView messageimg;
        TextView messageuserTxt;
        TextView messagecontentTxt;
        Button agreebtn;
        Button refusebtn;
        ImageView messageline;
        LinearLayout messagetxtcontent;
    }
    /**
     * Single click sink shared by the text block and the agree and refuse buttons.
     */
    public interface Callback{
        public void click(View v);
    }
    }
