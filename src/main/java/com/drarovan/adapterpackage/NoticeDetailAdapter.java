/*
 * Shows a notice detail screen as one list. Position 0 is the notice itself: image, title,
 * content, publish time, like count and a heart that reflects whether it was liked. Every later
 * position is a comment: author avatar, nickname, relative time, text and reply count.
 * getItemViewType splits these into two view types, so the list only recycles a row into one of
 * the same kind, and getView keeps a separate holder class per type in the row's tag. Clicks on
 * the like block and on a comment body go to the shared Callback; a comment click puts its
 * position in the view tag first, while the like click does not. Tapping a comment avatar opens
 * that author's home page unless the author's "_id" matches the stored "personid".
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

import java.util.ArrayList;
import java.util.HashMap;

public class NoticeDetailAdapter extends BaseAdapter {
    /**
     * Row 0 must be the notice map and every later row a comment map, because getItemViewType
     * decides the layout by position alone.
     */
    private ArrayList<HashMap<String, Object>> noticedetaillist;
    /**
     * Holds the notice row's views. It is only valid while getView is binding a type 0 row.
     */
    private ViewHolder viewHolder;
    /**
     * Holds a comment row's views. It is only valid while getView is binding a type 1 row.
     */
    private ViewHolder1 viewHolder1;
    private Json jsonGet=new Json();
    private Context context;

    /**
     * Inflater used when a new row has to be created; it is looked up again on each such call.
     */
    private LayoutInflater inflater;
    private String tiemstr;
    private String talktiemstr;
    private boolean iszan;
    /**
     * Receives like-block clicks from the notice row and body clicks from comment rows.
     */
    private Callback mCallback;
        public NoticeDetailAdapter(Context context, ArrayList<HashMap<String, Object>> noticedetaillist, Callback callback){
            this.noticedetaillist=noticedetaillist;
            this.context=context;
            this.mCallback=callback;

        }
    /**
     * Replaces the list reference as it is and redraws, so the notice must stay at index 0 in the
     * new list.
     */
    public void setmoredata(ArrayList<HashMap<String, Object>> datas) {
        this.noticedetaillist = datas;
        this.notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        // A null list yields zero rows, which means neither the notice nor any comments are shown.
        return noticedetaillist == null ? 0 : noticedetaillist.size();
    }
    public void removeitem(int pos){
         // Removing index 0 would make the first comment take the notice layout, since the type
         // comes from the position only.
         noticedetaillist.remove(pos);
         notifyDataSetChanged();
    }
    @Override
    public Object getItem(int position) {
        return noticedetaillist.get(position);
    }
    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids shift whenever rows are removed.
        return position;
    }
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 0;
        } else {
            return 1;
        }
    }
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        // A new row is inflated with the layout that matches its type. Passing the parent with
        // false applies the parent's layout params without attaching the view yet.
        if (convertView == null) {
        Log.d("MyBaseAdapter", "新convertView,position=" + position);
            inflater = LayoutInflater.from(context);

            switch (type) {
                case 0:
                    // 载入活动布局
                    convertView = inflater.inflate(R.layout.noticedetail_list_item, parent, false);
                    viewHolder = new ViewHolder();
                    viewHolder.noticedimgcontent = (RelativeLayout)convertView.findViewById(R.id.noticedimgcontent);
                    viewHolder.noticedimg = (SimpleDraweeView)convertView.findViewById(R.id.noticedimg);
                    viewHolder.noticezancontent = (LinearLayout)convertView.findViewById(R.id.noticezancontent);
                    viewHolder.noticedheartimg = (ImageView)convertView.findViewById(R.id.noticedheartimg);
                    viewHolder.noticedheartTxt= (TextView)convertView.findViewById(R.id.noticedheartTxt);
                    viewHolder.noticedtitleTxt= (TextView)convertView.findViewById(R.id.noticedtitleTxt);
                    viewHolder.noticedcontentTxt= (TextView)convertView.findViewById(R.id.noticedcontentTxt);
                    viewHolder.noticedtimeTxt= (TextView)convertView.findViewById(R.id.noticedtimeTxt);


                    //控件自适应
                    StaticData.relativeLayoutnowscale(viewHolder.noticedimgcontent,358,0);
                    // Scaling and the fixed bitmaps are set only on inflation; recycled rows of
                    // the same type keep them.
                    StaticData.imageviewnowscale(viewHolder.noticedimg,358,0);
                    StaticData.linearlayoutnowscale(viewHolder.noticezancontent,36,114);
                    StaticData.imageviewnowscale(viewHolder.noticedheartimg,26,29);
                    convertView.setTag(viewHolder);
                    break;

                case 1:
                    // 载入评论布局
                    convertView = inflater
                            .inflate(R.layout.sportdetail2_list_item, parent, false);
                    viewHolder1 = new ViewHolder1();
                    viewHolder1.sporttalkimg = (SimpleDraweeView) convertView.findViewById(R.id.sporttalkimg);
                    viewHolder1.sportuserTxt = (TextView) convertView.findViewById(R.id.sportuserTxt);
                    viewHolder1.sporttimeTxt = (TextView) convertView.findViewById(R.id.sporttimeTxt);
                    viewHolder1.sporttalkcontentTxt = (TextView) convertView.findViewById(R.id.sporttalkcontentTxt);
                    viewHolder1.sporttalkline = (ImageView) convertView.findViewById(R.id.sporttalkline);
                    viewHolder1.sportdetail2content = (LinearLayout) convertView.findViewById(R.id.sportdetail2content);
                    viewHolder1.sporttalkreplyicon= (ImageView)convertView.findViewById(R.id.sporttalkreplyicon);
                    viewHolder1.sporttalkreplynumTxt= (TextView)convertView.findViewById(R.id.sporttalkreplynumTxt);

                    //通用自适应
                    StaticData.imageviewnowscale(viewHolder1.sporttalkimg, 78, 78);
                    StaticData.imageviewnowscale(viewHolder1.sporttalkline, 2, 710);
                    //评论
                    StaticData.imageviewnowscale(viewHolder1.sporttalkreplyicon, 23, 27);
                    // The reply icon and line bitmaps are loaded once per inflated comment row.
                    viewHolder1.sporttalkreplyicon.setImageBitmap(StaticData.readBitMap(context, R.drawable.replybtn));
                    viewHolder1.sporttalkline.setImageBitmap(StaticData.readBitMap(context, R.drawable.xiacricleline));

                    // These are made visible once at inflation, and no binding step hides them
                    // afterwards.
                    viewHolder1.sporttalkreplyicon.setVisibility(View.VISIBLE);
                    viewHolder1.sporttalkreplynumTxt.setVisibility(View.VISIBLE);



                    convertView.setTag(viewHolder1);
                    break;
            }
        } else {
            // The list only hands back a view of the same type, so casting the tag to the holder
            // for that type matches what was stored.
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
            //咨询


            Uri uri = Uri.parse(UrlVO.Host_Url+UrlVO.getimg_Url+"?id="+ noticedetaillist.get(position).get("image").toString());
            // The notice image id is the row's "image" value, used directly in the URL.
            viewHolder.noticedimg.setImageURI(uri);
            viewHolder.noticedheartTxt.setText(noticedetaillist.get(position).get("thinkgoodnum").toString());
            // Only the exact string "false" shows the empty heart; any other value, including
            // "true", shows the filled heart.
            if (noticedetaillist.get(position).get("hasthinkgood").toString().equals("false")){
                viewHolder.noticedheartimg.setImageBitmap(StaticData.readBitMap(context,R.drawable.konghearticon));
            }else {
                viewHolder.noticedheartimg.setImageBitmap(StaticData.readBitMap(context,R.drawable.hearticon));
            }
            tiemstr=StaticData.GTMToLocal(noticedetaillist.get(position).get("date").toString());
            // The date is converted to local time, its last three characters are cut, and a
            // publish label is put in front.
            viewHolder.noticedtimeTxt.setText("发布于："+tiemstr.substring(0,tiemstr.length()-3));
            viewHolder.noticedtitleTxt.setText(noticedetaillist.get(position).get("title").toString());
            viewHolder.noticedcontentTxt.setText(noticedetaillist.get(position).get("content").toString());
            // The like click does not tag the view with a position, so the receiver only gets the
            // like container itself.
            viewHolder.noticezancontent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCallback.click(v);
                }
            });



        }else {
            //评论
             String imgurl= jsonGet.getReturnValue(noticedetaillist.get(position).get("_userfk").toString(),"_filefk");
            // The comment avatar id is the "_filefk" field read from the author JSON in "_userfk".
            Uri uri = Uri.parse(UrlVO.Host_Url+UrlVO.getimg_Url+"?id="+ imgurl);
            viewHolder1.sporttalkimg.setImageURI(uri);
            viewHolder1.sportuserTxt.setText(jsonGet.getReturnValue(noticedetaillist.get(position).get("_userfk").toString(),"nickname"));
            talktiemstr= StaticData.GTMToLocal(noticedetaillist.get(position).get("date").toString());
            // The date is converted to local time, then getStandardDate produces the display form.
            viewHolder1.sporttimeTxt.setText(StaticData.getStandardDate(talktiemstr));
            viewHolder1.sporttalkcontentTxt.setText(noticedetaillist.get(position).get("content").toString());
            viewHolder1.sporttalkreplynumTxt.setText(noticedetaillist.get(position).get("reply_num").toString());
            viewHolder1.sporttalkimg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The author's home page opens only when their "_id" differs from the stored
                    // "personid"; the context must be an Activity for the cast.
                    if (!jsonGet.getReturnValue(noticedetaillist.get(position).get("_userfk").toString(),"_id").equals(UrlVO.getShareData("personid",context))) {
                        Intent i = new Intent(context, HisHomeActivity.class);
                        i.putExtra("personid",jsonGet.getReturnValue(noticedetaillist.get(position).get("_userfk").toString(),"_id"));
                        ((Activity) context).startActivity(i);
                    }
                }
            });
            viewHolder1.sportdetail2content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The comment position is placed in the tag so the callback can find which
                    // comment was tapped.
                    v.setTag(position);
                    mCallback.click(v);
                }
            });

        }


        return convertView;
    }
    /**
     * Child views of a comment row, including the reply icon and count that are shown at
     * inflation.
     */
    public class ViewHolder1 {

        SimpleDraweeView sporttalkimg;
        TextView sportuserTxt;
        TextView sporttimeTxt;
        TextView sporttalkcontentTxt;
        ImageView sporttalkline;
        ImageView sporttalkreplyicon;
        TextView sporttalkreplynumTxt;
        LinearLayout sportdetail2content;
    }
    /**
     * Child views of the single notice row at position 0.
     */
    public class ViewHolder {

        RelativeLayout noticedimgcontent;
        SimpleDraweeView noticedimg;
        TextView noticedtitleTxt;
        TextView noticedcontentTxt;
        TextView noticedheartTxt;
        ImageView noticedheartimg;
        LinearLayout noticezancontent;
        TextView noticedtimeTxt;
    }
    /**
     * Click sink for the like block and comment bodies; only comment clicks carry a position tag.
     */
    public interface Callback{
        public void click(View v);
    }
    }
