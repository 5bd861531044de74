/*
 * Backs a two-layout list for one sport activity. Position 0 shows the activity's detail card:
 * photo, like and collect state, time, place, cost, action buttons and up to five participant
 * avatars. Every later position shows a comment row. Rows come from sportdetaillist and
 * participants from personlist; both are kept by reference, and setmoredata and removeitem change
 * the rows and then call notifyDataSetChanged. Recycled views keep their bound widgets in
 * ViewHolder or ViewHolder1 tags. Clicks are passed to the Callback given at construction, except
 * that a comment avatar tap opens HisHomeActivity itself.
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

public class SportDetailAdapter extends BaseAdapter {

    /**
     * Parses the "_userfk" string of a comment row through getReturnValue, to read that
     * commenter's avatar id, nickname and "_id".
     */
    private Json jsonGet=new Json();
    private LayoutInflater inflater;
    /**
     * viewHolder and viewHolder1 hold the holder of the row bound most recently. getView sets them
     * before it reads them on each call, so they carry no state from one row to the next.
     */
    private ViewHolder viewHolder;
    private ViewHolder1 viewHolder1;
    /**
     * Index 0 must be the activity map and every later index a comment map, because
     * getItemViewType picks the layout from the position alone.
     */
    private ArrayList<HashMap<String,Object>> sportdetaillist;
    /**
     * Participants of the activity. getView reads its size whenever row 0 is bound, so it must be
     * non-null by then; it is consulted for both the attendance check and the avatar strip.
     */
    private ArrayList<HashMap<String,Object>> personlist;
    /**
     * Scratch strings overwritten on every bind of the matching row type; they are only read
     * within the same call.
     */
    private String starttiemstr;
    private String endtimestr;
    private String datestr;
    private Context context;
    /**
     * Receives every click on the detail card's controls and on comment rows, so it must be
     * non-null before the user can tap anything.
     */
    private Callback mCallback;

    /**
     * Stores both lists as given, without copying them, so later changes a caller makes to these
     * lists show up on the next redraw.
     */
    public SportDetailAdapter(Context context, ArrayList<HashMap<String,Object>> sportdetaillist,ArrayList<HashMap<String,Object>> personlist,Callback callback) {

        this.sportdetaillist = sportdetaillist;
        this.context=context;
        this.mCallback=callback;
        this.personlist=personlist;
    }
    /**
     * Replaces the row list reference instead of appending to it; the caller must pass the full
     * list, with the activity still at index 0.
     */
    public void setmoredata(ArrayList<HashMap<String,Object>> datas){
        this.sportdetaillist=datas;
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        // A null row list yields zero rows, so the ListView never calls getView or getItem while
        // the adapter has no data.
        return sportdetaillist==null ? 0:sportdetaillist.size();
    }
    /**
     * ArrayList.remove throws for an index outside 0..size-1. Removing index 0 makes the first
     * comment render as the detail card, since the layout type follows the position.
     */
    public void removeitem(int pos){
        this.sportdetaillist.remove(pos);
        notifyDataSetChanged();
    }

    @Override
    public Object getItem(int position) {
        // Unlike getCount, this has no null guard; it is safe only because the ListView asks only
        // for positions below getCount.
        return sportdetaillist.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift after removeitem and cannot identify a comment
        // across changes.
        return position;
    }

    /**
     * 根据position返回相应的Item Type：
     * 第一项（0）为活动详情布局，其余（1）为评论布局。
     *
     * @param position
     * @return
     */
    @Override
    public int getItemViewType(int position) {
        // Only position 0 gets type 0; positions 1, 2, 3 and onward all get type 1.
        return position == 0 ? 0 : 1;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct values getItemViewType returns (0 and 1). The ListView
        // then recycles each type in its own pool, which keeps the getTag casts in getView matched
        // to the holder class.
        return 2;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The type is worked out once, so the inflate branch, the reuse branch and the binding
        // code below all agree on the layout.
        int type = getItemViewType(position);
        if (convertView == null) {
            Log.d("MyBaseAdapter", "新convertView,position="+position);
            // A fresh LayoutInflater is taken from the context whenever a new view must be built.
            inflater = LayoutInflater.from(context);
            switch (type) {
                // 第一种Item布局
                case 0:
                    // Inflating with the parent but attachToRoot false gives the row the parent's
                    // layout params without adding it; the ListView adds it itself.
                    convertView = inflater.inflate(R.layout.sportdetail1_list_item, parent, false);
                    viewHolder = new ViewHolder();
                    viewHolder.sportdimgcontent=(RelativeLayout)convertView.findViewById(R.id.sportdimgcontent);
                    viewHolder.sportdimg=(SimpleDraweeView) convertView.findViewById(R.id.sportdimg);
                    viewHolder.sportdtopimg=(Button)convertView.findViewById(R.id.sportdtopimg);
                    viewHolder.sportdcollectbtn=(Button)convertView.findViewById(R.id.sportdcollectbtn);
                    viewHolder.sportdheartimg=(ImageView)convertView.findViewById(R.id.sportdheartimg);
                    viewHolder.sportdheartTxt=(TextView)convertView.findViewById(R.id.sportdheartTxt);
                    viewHolder.sportdtimeTxt=(TextView)convertView.findViewById(R.id.sportdtimeTxt);
                    viewHolder.sportdaddTxt=(TextView)convertView.findViewById(R.id.sportdaddTxt);
                    viewHolder.sportdmoneyTxt=(TextView)convertView.findViewById(R.id.sportdmoneyTxt);
                    viewHolder.sportdnumTxt=(TextView)convertView.findViewById(R.id.sportdnumTxt);
                    viewHolder.sportdphoneTxt=(TextView)convertView.findViewById(R.id.sportdphoneTxt);
                    viewHolder.sportdleaderTxt=(TextView)convertView.findViewById(R.id.sportdleaderTxt);
                    viewHolder.sportdtypeTxt=(TextView)convertView.findViewById(R.id.sportdtypeTxt);
                    viewHolder.sportddetailTxt=(TextView)convertView.findViewById(R.id.sportddetailTxt);
                    viewHolder.sportdjoinbtn=(Button)convertView.findViewById(R.id.sportdjoinbtn);
                    viewHolder.sportdpeoplecontent=(LinearLayout) convertView.findViewById(R.id.sportdpeoplecontent);
                    viewHolder.sportdpeopletitleTxt=(TextView)convertView.findViewById(R.id.sportdpeopletitleTxt);
                    viewHolder.dpersonimg1=(SimpleDraweeView) convertView.findViewById(R.id.dpersonimg1);
                    viewHolder.dpersonTxt1=(TextView)convertView.findViewById(R.id.dpersonTxt1);
                    viewHolder.dpersonimg2=(SimpleDraweeView) convertView.findViewById(R.id.dpersonimg2);
                    viewHolder.dpersonTxt2=(TextView)convertView.findViewById(R.id.dpersonTxt2);
                    viewHolder.dpersonimg3=(SimpleDraweeView) convertView.findViewById(R.id.dpersonimg3);
                    viewHolder.dpersonTxt3=(TextView)convertView.findViewById(R.id.dpersonTxt3);
                    viewHolder.dpersonimg4=(SimpleDraweeView) convertView.findViewById(R.id.dpersonimg4);
                    viewHolder.dpersonTxt4=(TextView)convertView.findViewById(R.id.dpersonTxt4);
                    viewHolder.dpersonimg5=(SimpleDraweeView) convertView.findViewById(R.id.dpersonimg5);
                    viewHolder.dpersonTxt5=(TextView)convertView.findViewById(R.id.dpersonTxt5);
                    viewHolder.jiantou=(ImageView)convertView.findViewById(R.id.jiantou);
                    viewHolder.sportdotherbtn=(Button)convertView.findViewById(R.id.sportdotherbtn);
                    viewHolder.sportdbtncontent=(LinearLayout)convertView.findViewById(R.id.sportdbtncontent);
                    viewHolder.sportdheartbtn=(LinearLayout)convertView.findViewById(R.id.sportdheartbtn);

                    // The second button starts hidden and is shown only in the owner states during
                    // binding. Recycled views keep whatever visibility the last bind left.
                    viewHolder.sportdotherbtn.setVisibility(View.GONE);
                    // The StaticData scaling runs once per inflated view, not on each rebind. Only
                    // the join button is rescaled later, because its size changes with the button
                    // state.
                    StaticData.relativeLayoutnowscale(viewHolder.sportdimgcontent,346,0);
                    StaticData.imageviewnowscale(viewHolder.sportdimg,346,0);

                    StaticData.buttonnowscale(viewHolder.sportdtopimg,346,0);
                    StaticData.buttonnowscale(viewHolder.sportdcollectbtn,48,50);
                    StaticData.imageviewnowscale(viewHolder.sportdheartimg,22,25);
                    StaticData.textviewnowscale(viewHolder.sportdheartTxt,0,84);
                    StaticData.buttonnowscale(viewHolder.sportdjoinbtn,91,632);
                    StaticData.linearlayoutnowscale(viewHolder.sportdbtncontent,0,632);
                    StaticData.linearlayoutnowscale(viewHolder.sportdpeoplecontent,180,0);
                    StaticData.imageviewnowscale(viewHolder.dpersonimg1,80,80);
                    StaticData.imageviewnowscale(viewHolder.dpersonimg2,80,80);
                    StaticData.imageviewnowscale(viewHolder.dpersonimg3,80,80);
                    StaticData.imageviewnowscale(viewHolder.dpersonimg4,80,80);
                    StaticData.imageviewnowscale(viewHolder.dpersonimg5,80,80);
                    StaticData.imageviewnowscale(viewHolder.jiantou,28,16);



                    // The holder is stored as the view's tag so the reuse branch can fetch it
                    // instead of repeating every findViewById.
                    convertView.setTag(viewHolder);
                    break;
                // 第二种Item布局
                case 1:
                    convertView = inflater.inflate(R.layout.sportdetail2_list_item, parent, false);
                    viewHolder1 = new ViewHolder1();
                    viewHolder1.sporttalkimg=(SimpleDraweeView) convertView.findViewById(R.id.sporttalkimg);
                    viewHolder1.sportuserTxt=(TextView)convertView.findViewById(R.id.sportuserTxt);
                    viewHolder1.sporttimeTxt=(TextView)convertView.findViewById(R.id.sporttimeTxt);
                    viewHolder1.sporttalkcontentTxt=(TextView)convertView.findViewById(R.id.sporttalkcontentTxt);
                    viewHolder1.sporttalkline=(ImageView)convertView.findViewById(R.id.sporttalkline);
                    viewHolder1.sportdetail2content=(LinearLayout)convertView.findViewById(R.id.sportdetail2content);
                    viewHolder1.sporttalkreplyicon=(ImageView)convertView.findViewById(R.id.sporttalkreplyicon);
                    viewHolder1.sporttalkreplynumTxt=(TextView)convertView.findViewById(R.id.sporttalkreplynumTxt);

                    StaticData.imageviewnowscale(viewHolder1.sporttalkimg,78,78);
                    StaticData.imageviewnowscale(viewHolder1.sporttalkline,2,710);
                    StaticData.imageviewnowscale(viewHolder1.sporttalkreplyicon,23,27);

                    // Both bitmaps are decoded once per new comment view; recycled comment views
                    // keep them.
                    viewHolder1.sporttalkreplyicon.setImageBitmap(StaticData.readBitMap(context, R.drawable.replybtn));
                    viewHolder1.sporttalkline.setImageBitmap(StaticData.readBitMap(context,R.drawable.xiacricleline));
                    viewHolder1.sporttalkreplyicon.setVisibility(View.VISIBLE);
                    viewHolder1.sporttalkreplynumTxt.setVisibility(View.VISIBLE);
                    convertView.setTag(viewHolder1);
                    break;
            }
        } else {
            // For a recycled view, the tag is cast to the holder class of this position's type;
            // the cast holds because each type has its own recycle pool.
            switch (type) {
                case 0:
                    viewHolder = (ViewHolder) convertView.getTag();
                    break;
                case 1:
                    viewHolder1 = (ViewHolder1) convertView.getTag();
                    break;
            }
        }
        if (type==0){
            // The image URL is the host, the image path and an "id" query from the row's "photo"
            // value; a photo value of abc ends the URL with ?id=abc. Any missing key makes
            // toString throw, here and in the lines below.
            Uri uri= Uri.parse(UrlVO.Host_Url+UrlVO.getimg_Url+"?id="+sportdetaillist.get(position).get("photo").toString());
            viewHolder.sportdimg.setImageURI(uri);
            viewHolder.sportdheartTxt.setText(sportdetaillist.get(position).get("thinkgoodnum").toString());
            // The flag is compared as text: only exactly "false" shows the unselected drawable.
            // Any other value, such as "False" or "0", shows the selected one; the like flag below
            // works the same way.
            if (sportdetaillist.get(position).get("hasCollected").toString().equals("false")){
                viewHolder.sportdcollectbtn.setBackgroundResource(R.drawable.collectbtn);
            }else{
                viewHolder.sportdcollectbtn.setBackgroundResource(R.drawable.collectbtnselect);
            }
            if (sportdetaillist.get(position).get("hasThinkGood").toString().equals("false")){
                viewHolder.sportdheartimg.setBackgroundResource(R.drawable.konghearticon);
            }else{
                viewHolder.sportdheartimg.setBackgroundResource(R.drawable.hearticon);
            }
            // Both times pass through GTMToLocal, and then the last three characters are cut off.
            // A result ending in 10:30:45 shows as ending in 10:30, and a result shorter than
            // three characters would throw StringIndexOutOfBoundsException.
            starttiemstr= StaticData.GTMToLocal(sportdetaillist.get(position).get("startdate").toString());
            endtimestr=StaticData.GTMToLocal(sportdetaillist.get(position).get("enddate").toString());
            viewHolder.sportdtimeTxt.setText("活动时间："+starttiemstr.substring(0,starttiemstr.length()-3)+"~"+endtimestr.substring(0,endtimestr.length()-3));
            viewHolder.sportdaddTxt.setText("活动地点："+sportdetaillist.get(position).get("address").toString());
            // The text from StaticData.iszore sits between the label and the unit; the same
            // applies to the member count on the next line.
            viewHolder.sportdmoneyTxt.setText("活动费用："+StaticData.iszore(sportdetaillist.get(position).get("cost").toString())+"元/人");
            viewHolder.sportdnumTxt.setText("活动人数："+StaticData.iszore(sportdetaillist.get(position).get("membermax").toString())+"人");
            viewHolder.sportdphoneTxt.setText("联系人电话："+sportdetaillist.get(position).get("phone").toString());
            viewHolder.sportdleaderTxt.setText("组织人："+sportdetaillist.get(position).get("contactname").toString());
            viewHolder.sportdtypeTxt.setText("活动类型："+sportdetaillist.get(position).get("type").toString());
            viewHolder.sportddetailTxt.setText("活动描述："+sportdetaillist.get(position).get("subscribe").toString());

            // 重用的行可能留着审核中、已开始时的禁用，先恢复可点，需要时下面再禁用
            viewHolder.sportdjoinbtn.setClickable(true);
            viewHolder.sportdjoinbtn.setEnabled(true);
            // The owner check compares the raw "userfk" value with the stored "personid" using
            // Object.equals. The value must therefore be a String with the same text for the owner
            // branch to be taken. A null "userfk" throws before any button text is set.
            if (sportdetaillist.get(position).get("userfk").equals(UrlVO.getShareData("personid",context))){//说明是发布活动的人
                // The status is compared with String literals using Object.equals, so it must be a
                // String. An Integer 1 would fail every check and fall into the branch that hides
                // both buttons.
                if (sportdetaillist.get(position).get("status").equals("1")){
                    viewHolder.sportdjoinbtn.setText("开始活动");
                    viewHolder.sportdjoinbtn.setBackgroundResource(R.drawable.dismisssport_btn);
                    viewHolder.sportdotherbtn.setText("编辑活动");
                    viewHolder.sportdotherbtn.setBackgroundResource(R.drawable.editsport_btn);
                    viewHolder.sportdjoinbtn.setVisibility(View.VISIBLE);
                    viewHolder.sportdotherbtn.setVisibility(View.VISIBLE);

                    // In the owner states both buttons get the same size. The single-button states
                    // further down set the join button back to the size it got at inflation.
                    StaticData.buttonnowscale(viewHolder.sportdjoinbtn,63,285);
                    StaticData.buttonnowscale(viewHolder.sportdotherbtn,63,285);
                }else if (sportdetaillist.get(position).get("status").equals("2")){//已经开始了
                    viewHolder.sportdjoinbtn.setText("结束活动");
                    viewHolder.sportdjoinbtn.setBackgroundResource(R.drawable.dismisssport_btn);
                    viewHolder.sportdotherbtn.setText("编辑活动");
                    viewHolder.sportdotherbtn.setBackgroundResource(R.drawable.editsport_btn);
                    viewHolder.sportdjoinbtn.setVisibility(View.VISIBLE);
                    viewHolder.sportdotherbtn.setVisibility(View.VISIBLE);

                    StaticData.buttonnowscale(viewHolder.sportdjoinbtn,63,285);
                    StaticData.buttonnowscale(viewHolder.sportdotherbtn,63,285);

                }else{
                    //编辑按钮隐藏，加入活动按钮隐藏
                    viewHolder.sportdotherbtn.setVisibility(View.GONE);
                    viewHolder.sportdjoinbtn.setVisibility(View.GONE);
                }
            }else{//有可能是没有参加了活动，有可能是已经参加了活动
                if (sportdetaillist.get(position).get("status").equals("1")){
                    //可以退出活动，也可以参加活动
                    boolean isattend = false;
                    // Compares the logged-in user's id with each participant's "_id". The loop
                    // scans the whole list without stopping early, so duplicate entries do no
                    // harm, and an empty list leaves isattend false.
                    for (int i=0;i<personlist.size();i++){
                        if (UrlVO.getShareData("personid",context).equals(personlist.get(i).get("_id"))){
                            isattend = true;
                        }
                    }
                    // Before the start, someone who is not the owner gets either a join label or a
                    // quit label, picked by the attendance check above; the second button stays
                    // hidden.
                    if (!isattend){//没有参加
                        viewHolder.sportdjoinbtn.setText("我要参加");
                        viewHolder.sportdjoinbtn.setBackgroundResource(R.drawable.join_btn);
                    }else{//参加了
                        viewHolder.sportdjoinbtn.setText("退出活动");
                        viewHolder.sportdjoinbtn.setBackgroundResource(R.drawable.outsport_btn);
                    }
                    viewHolder.sportdjoinbtn.setVisibility(View.VISIBLE);
                    viewHolder.sportdotherbtn.setVisibility(View.GONE);
                    StaticData.buttonnowscale(viewHolder.sportdjoinbtn,91,632);
                }else if (sportdetaillist.get(position).get("status").equals("2")){//活动进行中

                    boolean isattend = false;
                    for (int i=0;i<personlist.size();i++){
                        if (UrlVO.getShareData("personid",context).equals(personlist.get(i).get("_id"))){
                            isattend = true;
                        }
                    }
                    // Once the activity has started, a user who is not attending gets a disabled
                    // notice instead of a join button. The reset before the owner check re-enables
                    // the button if this view is later bound in another state.
                    if (!isattend){//没有参加
                        //已开始，不能再参加
                        viewHolder.sportdotherbtn.setVisibility(View.GONE);
                        viewHolder.sportdjoinbtn.setVisibility(View.VISIBLE);
                        viewHolder.sportdjoinbtn.setText("活动已开始，不能参加");
                        viewHolder.sportdjoinbtn.setBackgroundResource(R.drawable.hasstartsportbtn);
                        StaticData.buttonnowscale(viewHolder.sportdjoinbtn,91,632);
                        viewHolder.sportdjoinbtn.setClickable(false);
                        viewHolder.sportdjoinbtn.setEnabled(false);
                    }else {//已经参加
                        //只有退出，没有参加
                        viewHolder.sportdjoinbtn.setText("退出活动");
                        viewHolder.sportdjoinbtn.setBackgroundResource(R.drawable.outsport_btn);
                        viewHolder.sportdjoinbtn.setVisibility(View.VISIBLE);
                        viewHolder.sportdotherbtn.setVisibility(View.GONE);
                        StaticData.buttonnowscale(viewHolder.sportdjoinbtn,91,632);
                    }

                }else if (sportdetaillist.get(position).get("status").equals("5")){//审核中
                    // Status "5" shows a disabled review label whether or not the user attends,
                    // and skips the attendance scan entirely.
                    viewHolder.sportdjoinbtn.setText("审核中");
                    viewHolder.sportdjoinbtn.setBackgroundResource(R.drawable.inshenhebtn);
                    viewHolder.sportdjoinbtn.setClickable(false);
                    viewHolder.sportdjoinbtn.setEnabled(false);
                    viewHolder.sportdjoinbtn.setVisibility(View.VISIBLE);
                    viewHolder.sportdotherbtn.setVisibility(View.GONE);
                    StaticData.buttonnowscale(viewHolder.sportdjoinbtn,91,632);
                }else{
                    // For any other status, users who are not the owner see no action buttons.
                    viewHolder.sportdotherbtn.setVisibility(View.GONE);
                    viewHolder.sportdjoinbtn.setVisibility(View.GONE);
                }
            }
            //人员显示
            if (personlist.size()==0){
                viewHolder.dpersonimg1.setVisibility(View.GONE);
                viewHolder.dpersonTxt1.setVisibility(View.GONE);
                viewHolder.dpersonimg2.setVisibility(View.GONE);
                viewHolder.dpersonTxt2.setVisibility(View.GONE);
                viewHolder.dpersonimg3.setVisibility(View.GONE);
                viewHolder.dpersonTxt3.setVisibility(View.GONE);
                viewHolder.dpersonimg4.setVisibility(View.GONE);
                viewHolder.dpersonTxt4.setVisibility(View.GONE);
                viewHolder.dpersonimg5.setVisibility(View.GONE);
                viewHolder.dpersonTxt5.setVisibility(View.GONE);
            }else if (personlist.size()==1){
                // Each avatar URL uses the participant's "_filefk" as the image id, and the label
                // uses "nickname". Both values must be present, or toString throws.
                Uri uri1= Uri.parse(UrlVO.Host_Url+UrlVO.getimg_Url+"?id="+personlist.get(0).get("_filefk").toString());
                viewHolder.dpersonimg1.setImageURI(uri1);
                viewHolder.dpersonTxt1.setText(personlist.get(0).get("nickname").toString());
                viewHolder.dpersonimg1.setVisibility(View.VISIBLE);
                viewHolder.dpersonTxt1.setVisibility(View.VISIBLE);
                viewHolder.dpersonimg2.setVisibility(View.INVISIBLE);
                viewHolder.dpersonTxt2.setVisibility(View.INVISIBLE);
                viewHolder.dpersonimg3.setVisibility(View.INVISIBLE);
                viewHolder.dpersonTxt3.setVisibility(View.INVISIBLE);
                viewHolder.dpersonimg4.setVisibility(View.INVISIBLE);
                viewHolder.dpersonTxt4.setVisibility(View.INVISIBLE);
                viewHolder.dpersonimg5.setVisibility(View.INVISIBLE);
                viewHolder.dpersonTxt5.setVisibility(View.INVISIBLE);
            }else if (personlist.size()==2){
                Uri uri1= Uri.parse(UrlVO.Host_Url+UrlVO.getimg_Url+"?id="+personlist.get(0).get("_filefk").toString());
                viewHolder.dpersonimg1.setImageURI(uri1);
                viewHolder.dpersonTxt1.setText(personlist.get(0).get("nickname").toString());
                viewHolder.dpersonTxt2.setText(personlist.get(1).get("nickname").toString());
                Uri uri2=Uri.parse(UrlVO.Host_Url+UrlVO.getimg_Url+"?id="+personlist.get(1).get("_filefk").toString());
                viewHolder.dpersonimg2.setImageURI(uri2);
                viewHolder.dpersonimg1.setVisibility(View.VISIBLE);
                viewHolder.dpersonTxt1.setVisibility(View.VISIBLE);
                viewHolder.dpersonimg2.setVisibility(View.VISIBLE);
                viewHolder.dpersonTxt2.setVisibility(View.VISIBLE);

                viewHolder.dpersonimg3.setVisibility(View.INVISIBLE);
                viewHolder.dpersonTxt3.setVisibility(View.INVISIBLE);
                viewHolder.dpersonimg4.setVisibility(View.INVISIBLE);
                viewHolder.dpersonTxt4.setVisibility(View.INVISIBLE);
                viewHolder.dpersonimg5.setVisibility(View.INVISIBLE);
                viewHolder.dpersonTxt5.setVisibility(View.INVISIBLE);
            }else if (personlist.size()==3){
                viewHolder.dpersonTxt1.setText(personlist.get(0).get("nickname").toString());
                Uri uri1= Uri.parse(UrlVO.Host_Url+UrlVO.getimg_Url+"?id="+personlist.get(0).get("_filefk").toString());
                viewHolder.dpersonimg1.setImageURI(uri1);
                viewHolder.dpersonTxt2.setText(personlist.get(1).get("nickname").toString());
                Uri uri2=Uri.parse(UrlVO.Host_Url+UrlVO.getimg_Url+"?id="+personlist.get(1).get("_filefk").toString());
                viewHolder.dpersonimg2.setImageURI(uri2);
                viewHolder.dpersonTxt3.setText(personlist.get(2).get("nickname").toString());
                Uri uri3=Uri.parse(UrlVO.Host_Url+UrlVO.getimg_Url+"?id="+personlist.get(2).get("_filefk").toString());
                viewHolder.dpersonimg3.setImageURI(uri3);

                viewHolder.dpersonimg1.setVisibility(View.VISIBLE);
                viewHolder.dpersonTxt1.setVisibility(View.VISIBLE);
                viewHolder.dpersonimg2.setVisibility(View.VISIBLE);
                viewHolder.dpersonTxt2.setVisibility(View.VISIBLE);
                viewHolder.dpersonimg3.setVisibility(View.VISIBLE);
                viewHolder.dpersonTxt3.setVisibility(View.VISIBLE);

                viewHolder.dpersonimg4.setVisibility(View.INVISIBLE);
                viewHolder.dpersonTxt4.setVisibility(View.INVISIBLE);
                viewHolder.dpersonimg5.setVisibility(View.INVISIBLE);
                viewHolder.dpersonTxt5.setVisibility(View.INVISIBLE);
            }else if(personlist.size()==4){
                viewHolder.dpersonTxt1.setText(personlist.get(0).get("nickname").toString());
                Uri uri1= Uri.parse(UrlVO.Host_Url+UrlVO.getimg_Url+"?id="+personlist.get(0).get("_filefk").toString());
                viewHolder.dpersonimg1.setImageURI(uri1);
                viewHolder.dpersonTxt2.setText(personlist.get(1).get("nickname").toString());
                Uri uri2=Uri.parse(UrlVO.Host_Url+UrlVO.getimg_Url+"?id="+personlist.get(1).get("_filefk").toString());
                viewHolder.dpersonimg2.setImageURI(uri2);
                viewHolder.dpersonTxt3.setText(personlist.get(2).get("nickname").toString());
                Uri uri3=Uri.parse(UrlVO.Host_Url+UrlVO.getimg_Url+"?id="+personlist.get(2).get("_filefk").toString());
                viewHolder.dpersonimg3.setImageURI(uri3);

                viewHolder.dpersonTxt4.setText(personlist.get(3).get("nickname").toString());
                Uri uri4=Uri.parse(UrlVO.Host_Url+UrlVO.getimg_Url+"?id="+personlist.get(3).get("_filefk").toString());
                viewHolder.dpersonimg4.setImageURI(uri4);

                viewHolder.dpersonimg1.setVisibility(View.VISIBLE);
                viewHolder.dpersonTxt1.setVisibility(View.VISIBLE);
                viewHolder.dpersonimg2.setVisibility(View.VISIBLE);
                viewHolder.dpersonTxt2.setVisibility(View.VISIBLE);
                viewHolder.dpersonimg3.setVisibility(View.VISIBLE);
                viewHolder.dpersonTxt3.setVisibility(View.VISIBLE);

                viewHolder.dpersonimg4.setVisibility(View.VISIBLE);
                viewHolder.dpersonTxt4.setVisibility(View.VISIBLE);
                viewHolder.dpersonimg5.setVisibility(View.INVISIBLE);
                viewHolder.dpersonTxt5.setVisibility(View.INVISIBLE);
            }else{
                viewHolder.dpersonTxt1.setText(personlist.get(0).get("nickname").toString());
                Uri uri1= Uri.parse(UrlVO.Host_Url+UrlVO.getimg_Url+"?id="+personlist.get(0).get("_filefk").toString());
                viewHolder.dpersonimg1.setImageURI(uri1);
                viewHolder.dpersonTxt2.setText(personlist.get(1).get("nickname").toString());
                Uri uri2=Uri.parse(UrlVO.Host_Url+UrlVO.getimg_Url+"?id="+personlist.get(1).get("_filefk").toString());
                viewHolder.dpersonimg2.setImageURI(uri2);
                viewHolder.dpersonTxt3.setText(personlist.get(2).get("nickname").toString());
                Uri uri3=Uri.parse(UrlVO.Host_Url+UrlVO.getimg_Url+"?id="+personlist.get(2).get("_filefk").toString());
                viewHolder.dpersonimg3.setImageURI(uri3);

                viewHolder.dpersonTxt4.setText(personlist.get(3).get("nickname").toString());
                Uri uri4=Uri.parse(UrlVO.Host_Url+UrlVO.getimg_Url+"?id="+personlist.get(3).get("_filefk").toString());
                viewHolder.dpersonimg4.setImageURI(uri4);

                viewHolder.dpersonTxt5.setText(personlist.get(4).get("nickname").toString());
                Uri uri5=Uri.parse(UrlVO.Host_Url+UrlVO.getimg_Url+"?id="+personlist.get(4).get("_filefk").toString());
                viewHolder.dpersonimg5.setImageURI(uri5);
                viewHolder.dpersonimg1.setVisibility(View.VISIBLE);
                viewHolder.dpersonTxt1.setVisibility(View.VISIBLE);
                viewHolder.dpersonimg2.setVisibility(View.VISIBLE);
                viewHolder.dpersonTxt2.setVisibility(View.VISIBLE);
                viewHolder.dpersonimg3.setVisibility(View.VISIBLE);
                viewHolder.dpersonTxt3.setVisibility(View.VISIBLE);
                viewHolder.dpersonimg4.setVisibility(View.VISIBLE);
                viewHolder.dpersonTxt4.setVisibility(View.VISIBLE);
                viewHolder.dpersonimg5.setVisibility(View.VISIBLE);
                viewHolder.dpersonTxt5.setVisibility(View.VISIBLE);
            }
            // Listeners are set again on every bind, so a recycled view never keeps an earlier
            // listener. Each one passes only the clicked view, so the callback must tell the
            // controls apart by the view itself.
            viewHolder.sportdheartbtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCallback.click(v);
                }
            });
            viewHolder.sportdcollectbtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCallback.click(v);
                }
            });
            viewHolder.sportdjoinbtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCallback.click(v);
                }
            });
            viewHolder.sportdotherbtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCallback.click(v);
                }
            });
            viewHolder.sportdpeoplecontent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCallback.click(v);
                }
            });
            viewHolder.sportdtopimg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCallback.click(v);
                }
            });
        }else {
            // Commenter details are read from the stringified "_userfk" value: its "_filefk"
            // becomes the avatar's image id, and the next lines take its "nickname".
            String imgurl=jsonGet.getReturnValue(sportdetaillist.get(position).get("_userfk").toString(),"_filefk");
            Uri uri=Uri.parse(UrlVO.Host_Url+UrlVO.getimg_Url+"?id="+imgurl);
            viewHolder1.sporttalkimg.setImageURI(uri);
            viewHolder1.sportuserTxt.setText(jsonGet.getReturnValue(sportdetaillist.get(position).get("_userfk").toString(),"nickname"));
            // The comment time is converted to local time first and then formatted by
            // StaticData.getStandardDate for display.
            datestr=StaticData.GTMToLocal(sportdetaillist.get(position).get("date").toString());
            viewHolder1.sporttimeTxt.setText(StaticData.getStandardDate(datestr));
            viewHolder1.sporttalkcontentTxt.setText(sportdetaillist.get(position).get("content").toString());
            viewHolder1.sporttalkreplynumTxt.setText(sportdetaillist.get(position).get("reply_num").toString());
            viewHolder1.sportdetail2content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag is set on the inner content layout, not on convertView, so the
                    // holder tag survives. It is written at click time, so the callback reads the
                    // position of the row that was tapped.
                    v.setTag(position);
                    mCallback.click(v);
                }
            });
            viewHolder1.sporttalkimg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping your own avatar does nothing; any other commenter's avatar opens
                    // HisHomeActivity with that user's "_id" as the "personid" extra. The context
                    // must be an Activity, or the cast throws ClassCastException.
                    if (!jsonGet.getReturnValue(sportdetaillist.get(position).get("_userfk").toString(),"_id").equals(UrlVO.getShareData("personid",context))) {
                        Intent i = new Intent(context, HisHomeActivity.class);
                        i.putExtra("personid", jsonGet.getReturnValue(sportdetaillist.get(position).get("_userfk").toString(), "_id"));
                        ((Activity) context).startActivity(i);
                    }
                }
            });

        }


        // Returns the new or recycled view, now bound to this position.
        return  convertView;
   }

    /**
     * The single sink for the adapter's clicks. The implementer tells the sources apart from the
     * View it receives, and for comment rows reads the position from that view's tag.
     */
    public interface Callback{
        void click(View v);
    }

    /**
     * Caches the detail card's widgets so that rebinding row 0 needs no findViewById; it is stored
     * as the tag of type-0 views.
     */
    public class ViewHolder {
        RelativeLayout sportdimgcontent;
        SimpleDraweeView sportdimg;
        Button  sportdtopimg,sportdcollectbtn;
        ImageView sportdheartimg;
        LinearLayout sportdheartbtn;
        TextView sportdheartTxt,sportdtimeTxt,sportdaddTxt,sportdmoneyTxt,sportdnumTxt,sportdphoneTxt,sportdleaderTxt,sportdtypeTxt,sportddetailTxt;
        Button sportdjoinbtn,sportdotherbtn;
        LinearLayout sportdpeoplecontent,sportdbtncontent;
        TextView sportdpeopletitleTxt;
        SimpleDraweeView dpersonimg1,dpersonimg2,dpersonimg3,dpersonimg4,dpersonimg5;
        TextView dpersonTxt1,dpersonTxt2,dpersonTxt3,dpersonTxt4,dpersonTxt5;
        ImageView jiantou;

    }
    /**
     * Caches one comment row's widgets; it is stored as the tag of type-1 views and fetched again
     * when they are recycled.
     */
    public class ViewHolder1 {
        SimpleDraweeView sporttalkimg;
        TextView sportuserTxt,sporttimeTxt,sporttalkcontentTxt,sporttalkreplynumTxt;
        ImageView sporttalkline,sporttalkreplyicon;
        LinearLayout sportdetail2content;
    }
}
