/*
 * Binds a list of circle posts (XiaCircleVO) into recycled list rows. Each row shows the author, a
 * local-time stamp, text that may be an activity share, up to three photos, an optional location,
 * a like marker with a liker summary, and a collapsible list of replies. getView fills a
 * ViewHolder once per inflated row and then rewrites every data-dependent view on each bind, while
 * initreply rebuilds the reply rows inside the row's reply container. Clicks on photos, the heart,
 * the reply button and reply text go to the Callback, with the row position or reply data stored
 * in view tags; avatar clicks open HisHomeActivity directly. Each post's isopen flag is flipped by
 * the toggle and read on every bind, and it decides whether all replies or only the first are
 * shown.
 */
package com.drarovan.adapterpackage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.text.Spannable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.drarovan.staticPackage.STextView;
import com.drarovan.staticPackage.SmileUtils;
import com.drarovan.staticPackage.StaticData;
import com.drarovan.staticPackage.XiaCircleVO;
import com.drarovan.urlget.Json;
import com.drarovan.urlget.UrlVO;
import com.drarovan.xiakeschool.HisHomeActivity;
import com.drarovan.xiakeschool.R;
import com.drarovan.xiakeschool.SportDetailActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class XiaCricleAdapter extends BaseAdapter {

    /**
     * Scratch holders for the local-time strings of the post being bound and of the reply being
     * built; their values only matter during one getView or initreply call.
     */
    private String tiemstr,talktiemstr;
    /**
     * Backing list read directly by every binding method; setmoredata and removeitem change which
     * list or which items it holds, and getCount treats null as empty.
     */
    private ArrayList<XiaCircleVO> xiacriclelist;
    private Context context;
    /**
     * These reply-row view fields are reassigned for each reply inflated in initreply, so after a
     * call they point at the last reply built; the click handlers there read views and tags, not
     * these fields.
     */
    private RelativeLayout xiacirclereplback;
    private SimpleDraweeView xiacirclereplimg;
    /**
     * One JSON helper shared by all binds; getReturnValue pulls a named key such as "_id",
     * "nickname" or "_filefk" out of a JSON string stored in a like or reply map.
     */
    private Json jsonGet = new Json();
    private TextView xiacirclerepluserTxt;
    private TextView xiacirclereplytimeTxt;
    private TextView xiacirclereplycontentTxt;
    private LinearLayout replycontent,xiacirclereplycontent;
    /**
     * Receives every click this adapter does not handle itself; click is called on it directly, so
     * it must be non-null whenever those views can be tapped.
     */
    private Callback mCallback;
    /**
     * Holds the holder of the row bound most recently; getView assigns it before use on each call,
     * so its earlier value is never read.
     */
    private ViewHolder viewHolder;

    public XiaCricleAdapter(Context context, ArrayList<XiaCircleVO> xiacriclelist,
                            Callback callback) {
        this.xiacriclelist = xiacriclelist;
        this.context = context;
        mCallback = callback;
    }

    // 设置更多数据
    public void setmoredata(ArrayList<XiaCircleVO> datas) {
        // Swaps in the given list reference without copying or appending, so the adapter shows
        // exactly the passed list, not old items plus new ones, and later edits to it appear on
        // the next notify.
        xiacriclelist = datas;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list yields zero rows, so the framework asks for no row views while the list is
        // unset.
        return xiacriclelist == null ? 0 : xiacriclelist.size();
    }

    // 移除数据
    public void removeitem(int pos) {
        // pos indexes the current list; an out-of-range value makes ArrayList throw
        // IndexOutOfBoundsException, and after removal every later post moves up one position on
        // the rebind.
        xiacriclelist.remove(pos);
        notifyDataSetChanged();
    }

    @Override
    public Object getItem(int position) {
        return xiacriclelist.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable: after removeitem or setmoredata
        // the same post can report a different id.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A row is inflated and its holder filled only when there is no view to recycle; the
        // lookups and fixed sizing below run once per inflated view, and the holder travels with
        // the view through setTag.
        if (convertView == null) {
            Log.d("MyBaseAdapter", "新convertView," + "position=" + position);
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.xiacricle_list_item, null);
            viewHolder = new ViewHolder();
            viewHolder.xiacriclephotoimg = (SimpleDraweeView) convertView
                    .findViewById(R.id.xiacriclephotoimg);
            viewHolder.xiacriclenameTxt = (TextView) convertView
                    .findViewById(R.id.xiacriclenameTxt);
            viewHolder.xiacricletimeTxt = (TextView) convertView
                    .findViewById(R.id.xiacricletimeTxt);
            viewHolder.xiacriclecontentTxt = (STextView) convertView
                    .findViewById(R.id.xiacriclecontentTxt);
            viewHolder.xiacricleimg1 = (SimpleDraweeView) convertView
                    .findViewById(R.id.xiacricleimg1);
            viewHolder.xiacricleimg2 = (SimpleDraweeView) convertView
                    .findViewById(R.id.xiacricleimg2);
            viewHolder.xiacricleimg3 = (SimpleDraweeView) convertView
                    .findViewById(R.id.xiacricleimg3);
            viewHolder.xiacriclelocationimg = (ImageView) convertView
                    .findViewById(R.id.xiacriclelocationimg);
            viewHolder.xiacriclelocationTxt = (TextView) convertView
                    .findViewById(R.id.xiacriclelocationTxt);
            viewHolder.xiacriclereplybtn = (Button) convertView
                    .findViewById(R.id.xiacriclereplybtn);
            viewHolder.xiacricleothercontent = (LinearLayout) convertView
                    .findViewById(R.id.xiacricleothercontent);
            viewHolder.xiacriclelistline = (ImageView) convertView
                    .findViewById(R.id.xiacriclelistline);
            viewHolder.xiacricleheartbtn = (Button) convertView
                    .findViewById(R.id.xiacricleheartbtn);
            viewHolder.xiacriclezanTxt = (TextView) convertView
                    .findViewById(R.id.xiacriclezanTxt);
            viewHolder.xiacriclezanline = (ImageView) convertView
                    .findViewById(R.id.xiacriclezanline);
            viewHolder.xiacircleimgcontent = (LinearLayout) convertView
                    .findViewById(R.id.xiacircleimgcontent);
            viewHolder.xiacricleotheropenbtn = (TextView) convertView
                    .findViewById(R.id.xiacricleotheropenbtn);
            viewHolder.canceltxtdetail = (LinearLayout) convertView
                    .findViewById(R.id.canceltxtdetail);
            //全文下划线和抗锯齿
            viewHolder.xiacricleotheropenbtn.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG );
            // setFlags replaces the whole flag set with underline only, which clears
            // anti-aliasing, so setAntiAlias has to run after it to turn smoothing back on.
            viewHolder.xiacricleotheropenbtn.getPaint().setAntiAlias(true);
            // Sizes are applied here rather than on each bind because they do not depend on the
            // post.
            StaticData.imageviewnowscale(viewHolder.xiacriclephotoimg, 100, 100);
            StaticData.imageviewnowscale(viewHolder.xiacricleimg1, 170, 170);
            StaticData.imageviewnowscale(viewHolder.xiacricleimg2, 170, 170);
            StaticData.imageviewnowscale(viewHolder.xiacricleimg3, 170, 170);
            StaticData.imageviewnowscale(viewHolder.xiacriclelocationimg, 24,
                    17);
            StaticData.buttonnowscale(viewHolder.xiacriclereplybtn, 23, 27);
            StaticData.imageviewnowscale(viewHolder.xiacriclelistline, 2, 710);
            StaticData.buttonnowscale(viewHolder.xiacricleheartbtn, 22, 25);
            StaticData.imageviewnowscale(viewHolder.xiacriclezanline, 2, 462);
            convertView.setTag(viewHolder);
        } else {
            // A recycled view still carries the data of the post it showed last, so each branch
            // below sets every view it touches, visible or not, for every post.
            viewHolder = (ViewHolder) convertView.getTag();
            Log.d("MyBaseAdapter", "convertView," + "position=" + position);
        }
        // The post date is converted by GTMToLocal and then formatted by getStandardDate; replies
        // use the same pair in initreply, but only when their date contains a "T".
        tiemstr = StaticData
                .GTMToLocal(xiacriclelist.get(position).getDate());
        viewHolder.xiacricletimeTxt.setText(StaticData
                .getStandardDate(tiemstr));
        //分享类型的文字改成自己的颜色显示和点击事件
        final String content=xiacriclelist.get(position).getContent();
        // The regex escapes the brackets so the literal marker [xkfg] splits the text:
        // "id[xkfg]name" gives contentarr[0] as the activity id and contentarr[1] as its name, and
        // parts past the second are ignored. Text without the marker, or "id[xkfg]" with nothing
        // after it, yields one element because split drops trailing empty strings, so the plain
        // branch runs.
        final String contentarr[]=content.split("\\[xkfg\\]");
        if(contentarr.length>1){
            // The sentence is set as plain text, then turned into an emoticon span by SmileUtils
            // and handed to setSpecifiedtwoclickTextsColorSize with the activity name, a colour
            // and the activity id.
            viewHolder.xiacriclecontentTxt.setText("分享了一个活动“"+contentarr[1]+"”，等待您的加入！");
            Spannable span = SmileUtils.getSmiledText(context,
                    "分享了一个活动“"+contentarr[1]+"”，等待您的加入！");
            viewHolder.xiacriclecontentTxt.setSpecifiedtwoclickTextsColorSize(span, contentarr[1], 0xff655dfd, context,contentarr[0]);
            // Tapping the text opens SportDetailActivity with the id under "sportid"; the cast
            // needs the adapter's context to be an Activity, or it throws ClassCastException.
            viewHolder.xiacriclecontentTxt.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    Intent i=new Intent(context, SportDetailActivity.class);
                    i.putExtra("sportid",contentarr[0]);
                    ((Activity) context).startActivity(i);
                }
            });
       }else{
            viewHolder.xiacriclecontentTxt.setText(content);
            // 复用的行可能还带着分享活动的点击
            viewHolder.xiacriclecontentTxt.setOnClickListener(null);
        }

        // An empty location hides icon and text with INVISIBLE, so they keep their space; equals
        // is called on getLocation, so it must not be null.
        if(xiacriclelist.get(position).getLocation().equals("")){
            viewHolder.xiacriclelocationimg.setVisibility(View.INVISIBLE);
            viewHolder.xiacriclelocationTxt.setVisibility(View.INVISIBLE);
        }else{
            viewHolder.xiacriclelocationimg.setVisibility(View.VISIBLE);
            viewHolder.xiacriclelocationTxt.setVisibility(View.VISIBLE);
            viewHolder.xiacriclelocationTxt.setText(xiacriclelist.get(position)
                    .getLocation());
        }
        // Avatar and photo URLs share one form: host, image path, then "?id=" followed by the
        // stored image id.
        Uri uri = Uri.parse(UrlVO.Host_Url + UrlVO.getimg_Url + "?id="
                + xiacriclelist.get(position).getUserimg());
        viewHolder.xiacriclephotoimg.setImageURI(uri);
        viewHolder.xiacriclenameTxt.setText(xiacriclelist.get(position)
                .getUsername());
        // Zero images collapses the photo strip with GONE; one or two fill that many slots and
        // keep the rest INVISIBLE, holding their space; three or more show only the first three,
        // so a post with five images loads indexes 0, 1 and 2.
        if (xiacriclelist.get(position).getImagearr().size() == 0) {
            viewHolder.xiacircleimgcontent.setVisibility(View.GONE);
            viewHolder.xiacricleimg1.setVisibility(View.INVISIBLE);
            viewHolder.xiacricleimg2.setVisibility(View.INVISIBLE);
            viewHolder.xiacricleimg3.setVisibility(View.INVISIBLE);
        } else if (xiacriclelist.get(position).getImagearr().size() == 1) {
            Uri uri1 = Uri.parse(UrlVO.Host_Url + UrlVO.getimg_Url + "?id="
                    + xiacriclelist.get(position).getImagearr().get(0).toString());
            viewHolder.xiacricleimg1.setImageURI(uri1);
            viewHolder.xiacircleimgcontent.setVisibility(View.VISIBLE);
            viewHolder.xiacricleimg1.setVisibility(View.VISIBLE);
            viewHolder.xiacricleimg2.setVisibility(View.INVISIBLE);
            viewHolder.xiacricleimg3.setVisibility(View.INVISIBLE);
        } else if (xiacriclelist.get(position).getImagearr().size() == 2) {
            Uri uri1 = Uri.parse(UrlVO.Host_Url + UrlVO.getimg_Url + "?id="
                    + xiacriclelist.get(position).getImagearr().get(0).toString());
            viewHolder.xiacricleimg1.setImageURI(uri1);
            Uri uri2 = Uri.parse(UrlVO.Host_Url + UrlVO.getimg_Url + "?id="
                    + xiacriclelist.get(position).getImagearr().get(1).toString());
            viewHolder.xiacricleimg2.setImageURI(uri2);
            viewHolder.xiacircleimgcontent.setVisibility(View.VISIBLE);
            viewHolder.xiacricleimg1.setVisibility(View.VISIBLE);
            viewHolder.xiacricleimg2.setVisibility(View.VISIBLE);
            viewHolder.xiacricleimg3.setVisibility(View.INVISIBLE);
        } else {
            Uri uri1 = Uri.parse(UrlVO.Host_Url + UrlVO.getimg_Url + "?id="
                    + xiacriclelist.get(position).getImagearr().get(0).toString());
            viewHolder.xiacricleimg1.setImageURI(uri1);
            Uri uri2 = Uri.parse(UrlVO.Host_Url + UrlVO.getimg_Url + "?id="
                    + xiacriclelist.get(position).getImagearr().get(1).toString());
            viewHolder.xiacricleimg2.setImageURI(uri2);
            Uri uri3 = Uri.parse(UrlVO.Host_Url + UrlVO.getimg_Url + "?id="
                    + xiacriclelist.get(position).getImagearr().get(2).toString());
            viewHolder.xiacricleimg3.setImageURI(uri3);
            viewHolder.xiacircleimgcontent.setVisibility(View.VISIBLE);
            viewHolder.xiacricleimg1.setVisibility(View.VISIBLE);
            viewHolder.xiacricleimg2.setVisibility(View.VISIBLE);
            viewHolder.xiacricleimg3.setVisibility(View.VISIBLE);
        }
        //设置赞
        boolean iszan = false;
        // The post counts as liked by the current user when any like's "_userfk" JSON has an "_id"
        // equal to the stored "personid"; the loop keeps going after a match, which leaves the
        // result unchanged.
        for (int i = 0; i < xiacriclelist.get(position).getGoodarr().size(); i++) {
            if (UrlVO.getShareData("personid", context).equals(
                    jsonGet.getReturnValue(
                            xiacriclelist
                                    .get(position)
                                    .getGoodarr()
                                    .get(i)
                                    .get("_userfk")
                                    .toString(), "_id"))) {
                iszan = true;
            }
        }
        if (iszan) {
            viewHolder.xiacricleheartbtn
                    .setBackgroundResource(R.drawable.hearticon);
        } else {
            viewHolder.xiacricleheartbtn
                    .setBackgroundResource(R.drawable.konghearticon);
        }
        // goodnum is compared as the string "0", so only that exact text hides the liker line; the
        // names come from goodarr while the shown total comes from goodnum, so the two can differ.
        if (xiacriclelist.get(position).getGoodnum().equals("0")) {
            viewHolder.xiacriclezanTxt.setVisibility(View.GONE);
            viewHolder.xiacriclezanline.setVisibility(View.GONE);
        } else {
            String zanperson = "";
            // More than three likes lists only the first three nicknames, otherwise all of them,
            // joined with "、" and nothing after the last: likes from A, B, C and D with goodnum
            // "4" give "A、B、C等4名好友都觉得很赞！".
            if (xiacriclelist.get(position).getGoodarr().size() > 3) {
                for (int i = 0; i < 3; i++) {
                    if (2 == i) {
                        zanperson = zanperson
                                + jsonGet.getReturnValue(xiacriclelist
                                .get(position).getGoodarr().get(i)
                                .get("_userfk").toString(), "nickname");
                    } else {
                        zanperson = zanperson
                                + jsonGet.getReturnValue(xiacriclelist
                                .get(position).getGoodarr().get(i)
                                .get("_userfk").toString(), "nickname")
                                + "、";
                    }

                }
            } else {
                for (int i = 0; i < xiacriclelist.get(position).getGoodarr()
                        .size(); i++) {
                    if (xiacriclelist.get(position).getGoodarr().size() - 1 == i) {

                        zanperson = zanperson
                                + jsonGet.getReturnValue(xiacriclelist
                                .get(position).getGoodarr().get(i)
                                .get("_userfk").toString(), "nickname");
                    } else {
                        zanperson = zanperson
                                + jsonGet.getReturnValue(xiacriclelist
                                .get(position).getGoodarr().get(i)
                                .get("_userfk").toString(), "nickname")
                                + "、";
                    }
                }
            }
            viewHolder.xiacriclezanTxt.setText(zanperson + "等"
                    + xiacriclelist.get(position).getGoodnum() + "名好友都觉得很赞！");
            viewHolder.xiacriclezanTxt.setVisibility(View.VISIBLE);
            viewHolder.xiacriclezanline.setVisibility(View.VISIBLE);
        }
        // No replies hides the box and the toggle; exactly one is always shown with no toggle; two
        // or more show the toggle and either all replies or only the first, depending on the
        // post's isopen flag.
        if (xiacriclelist.get(position).getWordarr().size() == 0) {
            viewHolder.xiacricleothercontent.setVisibility(View.GONE);
            viewHolder.xiacricleotheropenbtn.setVisibility(View.GONE);
        } else {
            if (xiacriclelist.get(position).getWordarr().size() == 1) {
                // 直接默认展示
                viewHolder.xiacricleothercontent.setVisibility(View.VISIBLE);
                viewHolder.xiacricleotheropenbtn.setVisibility(View.GONE);
                initreply(xiacriclelist.get(position).getWordarr().size(),
                        xiacriclelist.get(position).getWordarr(),
                        viewHolder.xiacricleothercontent,position);
            } else {
                viewHolder.xiacricleothercontent.setVisibility(View.VISIBLE);
                viewHolder.xiacricleotheropenbtn.setVisibility(View.VISIBLE);
                if (xiacriclelist.get(position).isopen()) {
                    // 展开的情况
                    initreply(xiacriclelist.get(position).getWordarr().size(),
                            xiacriclelist.get(position).getWordarr(),
                            viewHolder.xiacricleothercontent, position);
                    viewHolder.xiacricleotheropenbtn.setText("点击收起全部评论");
                } else {
                    // 不展开的情况
                    initreply(1, xiacriclelist.get(position).getWordarr(),
                            viewHolder.xiacricleothercontent, position);
                    viewHolder.xiacricleotheropenbtn.setText("点击展开全部评论");
                }
            }
        }
        // **********监听*******************//
        viewHolder.xiacricleimg1.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                arg0.setTag(position);
                mCallback.click(arg0);
            }
        });
        viewHolder.xiacricleimg2.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                arg0.setTag(position);
                mCallback.click(arg0);
            }
        });
        viewHolder.xiacricleimg3.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                arg0.setTag(position);
                mCallback.click(arg0);
            }
        });
        viewHolder.xiacricleheartbtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                arg0.setTag(position);
                mCallback.click(arg0);
            }
        });

        viewHolder.xiacriclereplybtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                arg0.setTag(position);
                mCallback.click(arg0);
            }
        });
        viewHolder.xiacricleotheropenbtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Flipping isopen and calling notifyDataSetChanged rebinds the rows, and the
                // isopen branch above is what actually expands or collapses the replies.
                if (xiacriclelist.get(position).isopen()) {
                    xiacriclelist.get(position).setIsopen(false);
                } else {
                    xiacriclelist.get(position).setIsopen(true);
                }
                notifyDataSetChanged();
            }
        });
        viewHolder.xiacriclephotoimg.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The profile opens only when the post's user id differs from the stored
                // "personid"; tapping one's own avatar does nothing.
                if (!xiacriclelist.get(position).getUserid().equals(UrlVO.getShareData("personid", context))) {
                    Intent i = new Intent(context, HisHomeActivity.class);
                    i.putExtra("personid", (xiacriclelist.get(position).getUserid()));
                    ((Activity) context).startActivity(i);
                }
            }
        });

        viewHolder.canceltxtdetail.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the photo, heart and reply buttons, this view reaches the callback
                // without a position tag set here.
                mCallback.click(view);
            }
        });

        return convertView;
    }

    /**
     * @param num    回复数量
     * @param wordarr 文字内容
     * @param layout 显示的布局
     * @param pos     现在的posiitin,外面的
     */
    private void initreply(int num,
                           final ArrayList<HashMap<String, Object>> wordarr,
                           LinearLayout layout, final int pos) {

        // Clearing first matters because the container belongs to a recycled row and would
        // otherwise keep the replies of the post it showed before. num must not exceed wordarr's
        // size; the calls in getView pass either the full size or 1 on a non-empty list.
        if (layout != null) {
            layout.removeAllViews();
        }
        for (int i = 0; i < num; i++) {
            // Each reply gets its own freshly inflated row, added in order, so reply i becomes
            // child i of the container.
            replycontent = (LinearLayout) LayoutInflater.from(context).inflate(
                    R.layout.xiacirclereply_style, null);
            xiacirclereplycontent=(LinearLayout)replycontent
                    .findViewById(R.id.xiacirclereplycontent);
            xiacirclereplback = (RelativeLayout) replycontent
                    .findViewById(R.id.xiacirclereplback);
            xiacirclereplimg = (SimpleDraweeView) replycontent
                    .findViewById(R.id.xiacirclereplimg);
            xiacirclerepluserTxt = (TextView) replycontent
                    .findViewById(R.id.xiacirclerepluserTxt);
            xiacirclereplytimeTxt = (TextView) replycontent
                    .findViewById(R.id.xiacirclereplytimeTxt);
            xiacirclereplycontentTxt = (TextView) replycontent
                    .findViewById(R.id.xiacirclereplycontentTxt);
            // The plain tag on the avatar area holds the reply index for the profile click below.
            xiacirclereplback.setTag(i);
            // The index also goes under a key on the text row, because its click handler
            // overwrites the plain tag with the author JSON and the keyed slot keeps the index
            // valid for later taps.
            xiacirclereplycontent.setTag(R.id.xiacirclereplycontent, i);
            StaticData.relativeLayoutnowscale(xiacirclereplback, 54, 54);
            StaticData.imageviewnowscale(xiacirclereplimg, 52, 52);
            // A reply's "_userfk" entry is a JSON string; "nickname" gives the shown name and
            // "_filefk" the avatar image id.
            xiacirclerepluserTxt.setText(jsonGet.getReturnValue(wordarr.get(i)
                    .get("_userfk").toString(), "nickname"));
            String imgurl = jsonGet.getReturnValue(wordarr.get(i).get("_userfk")
                    .toString(), "_filefk");
            Uri uri = Uri.parse(UrlVO.Host_Url + UrlVO.getimg_Url + "?id="
                    + imgurl);
            xiacirclereplimg.setImageURI(uri);
            // Dates containing "T" are converted by GTMToLocal first; any other date goes to
            // getStandardDate unchanged.
            if (wordarr.get(i).get("date").toString().contains("T")) {
				talktiemstr=StaticData.GTMToLocal(wordarr.get(i).get("date").toString());
            } else {
				talktiemstr=wordarr.get(i).get("date").toString();

            }

			xiacirclereplytimeTxt.setText(StaticData.getStandardDate(talktiemstr));

            xiacirclereplycontentTxt.setText(wordarr.get(i).get("content")
                    .toString());
            layout.addView(replycontent);
            xiacirclereplback.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The reply is looked up again in xiacriclelist by pos and the tagged index,
                    // so it reflects the list at click time; the profile opens only when the
                    // author's "_id" differs from the stored "personid".
                    int index = Integer.valueOf(v.getTag().toString());
                    if (!jsonGet
                            .getReturnValue(
                                    xiacriclelist.get(pos).getWordarr()
                                            .get(index).get("_userfk")
                                            .toString(), "_id").equals(
                                    UrlVO.getShareData("personid", context))) {
                        // 访问的不是自己的
                        Intent i = new Intent(context, HisHomeActivity.class);
                        i.putExtra("personid", jsonGet.getReturnValue(xiacriclelist
                                .get(pos).getWordarr().get(index).get("_userfk")
                                .toString(), "_id"));
                        ((Activity) context).startActivity(i);
                    }
                }
            });
            xiacirclereplycontent.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The reply index is kept under its own key; the plain tag carries that
                    // reply's "_userfk" JSON string and the post's position goes with it, so
                    // the callback gets the author and the post.
                    int index = (Integer) v.getTag(R.id.xiacirclereplycontent);
                    v.setTag(xiacriclelist.get(pos).getWordarr().get(index)
                            .get("_userfk").toString());
                    v.setTag(R.id.xiacricleothercontent, pos);
                    mCallback.click(v);
                }
            });
        }
    }

    /**
     * Caches a row's views, found once at inflation, so rebinds skip findViewById; it rides on the
     * row view as its tag.
     */
    public class ViewHolder {
        SimpleDraweeView xiacriclephotoimg;
        TextView xiacriclenameTxt;
        TextView xiacricletimeTxt;
        STextView xiacriclecontentTxt;
        SimpleDraweeView xiacricleimg1;
        SimpleDraweeView xiacricleimg2;
        SimpleDraweeView xiacricleimg3;
        ImageView xiacriclelocationimg;
        TextView xiacriclelocationTxt;
        Button xiacriclereplybtn;
        LinearLayout xiacricleothercontent;
        ImageView xiacriclelistline;
        TextView xiacricleotheropenbtn;
        Button xiacricleheartbtn;
        TextView xiacriclezanTxt;
        ImageView xiacriclezanline;
        LinearLayout xiacircleimgcontent;
        LinearLayout canceltxtdetail;
    }

    // 组件的click接口
    public interface Callback {
        /**
         * Gets the clicked view: for photos, heart and reply button its tag is the Integer row
         * position; for reply text the tag is the author's JSON string, with the post position
         * under R.id.xiacricleothercontent.
         */
        void click(View v);
    }
}
