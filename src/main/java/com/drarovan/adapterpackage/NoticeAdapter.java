/*
 * Binds notice maps to rows showing a cover image, title, content, like count and local time. Rows
 * are recycled through a ViewHolder kept in the view tag. Scaling and the heart icon are set only
 * when a row is first inflated, and the per-row text and image are rebound on every call. The
 * cover image id is the first entry that getJSONnonamekeytitle extracts from the "image" value.
 */
package com.drarovan.adapterpackage;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.drarovan.staticPackage.StaticData;
import com.drarovan.urlget.Json;
import com.drarovan.urlget.UrlVO;
import com.drarovan.xiakeschool.R;

import java.util.ArrayList;
import java.util.HashMap;

public class NoticeAdapter extends BaseAdapter {
    /**
     * Backing rows. getView calls toString() on each row's "image", "title", "content",
     * "think_good_num" and "date" values, so all of them must be present.
     */
    private ArrayList<HashMap<String, Object>> noticelist;
    private ViewHolder viewHolder;
    private Json jsonGet=new Json();
    private Context context;
    /**
     * Scratch holder for the converted time of the row being bound; it is overwritten on each
     * getView call.
     */
    private String tiemstr;
        public NoticeAdapter (Context context,ArrayList<HashMap<String, Object>> noticelist){
            this.noticelist=noticelist;
            this.context=context;

        }
    /**
     * Replaces the list reference without copying it and triggers a redraw.
     */
    public void setmoredata(ArrayList<HashMap<String, Object>> datas) {
        this.noticelist = datas;
        this.notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        // A null list is treated as zero rows.
        return noticelist == null ? 0 : noticelist.size();
    }
    /**
     * Later rows move down one index and are rebound on the redraw.
     */
    public void removeitem(int pos){
         noticelist.remove(pos);
         notifyDataSetChanged();
    }
    @Override
    public Object getItem(int position) {
        return noticelist.get(position);
    }
    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Inflation, scaling and the heart bitmap happen once per new row; a recycled row reuses
        // them through its tag.
        if (convertView == null) {
            Log.d("MyBaseAdapter", "新convertView,position="+position);
            convertView= LayoutInflater.from(context).inflate(R.layout.sport_list_item, null);
            viewHolder = new ViewHolder();
            viewHolder.sportlistback = (LinearLayout)convertView.findViewById(R.id.sportlistback);
            viewHolder.sportlistimg = (SimpleDraweeView)convertView.findViewById(R.id.sportlistimg);
            viewHolder.sportlisttxtcontent = (LinearLayout)convertView.findViewById(R.id.sportlisttxtcontent);
            viewHolder.sportlisttitleTxt= (TextView)convertView.findViewById(R.id.sportlisttitleTxt);
            viewHolder.sportlistcontentTxt= (TextView)convertView.findViewById(R.id.sportlistcontentTxt);
            viewHolder.sportlistheartimg= (ImageView)convertView.findViewById(R.id.sportlistheartimg);
            viewHolder.sportlistheartnumTxt= (TextView)convertView.findViewById(R.id.sportlistheartnumTxt);
            viewHolder.sportlisttimeTxt= (TextView)convertView.findViewById(R.id.sportlisttimeTxt);
            //控件自适应
            StaticData.linearlayoutnowscale(viewHolder.sportlistback,174,750);
            // Fixed sizes are handed to the shared scaling helpers so the row adapts to the
            // screen.
            StaticData.imageviewnowscale(viewHolder.sportlistimg,148,197);
            StaticData.linearlayoutnowscale(viewHolder.sportlisttxtcontent,148,0);
            StaticData.imageviewnowscale(viewHolder.sportlistheartimg,22,25);
            //载入图片
            viewHolder.sportlistheartimg.setImageBitmap(StaticData.readBitMap(context,R.drawable.hearticon));

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            Log.d("MyBaseAdapter","convertView,position="+position);
        }
        // Filled from the row's "image" value; only the first entry is used, as the cover.
        ArrayList<String> imglist=new ArrayList<String>();
        imglist= jsonGet.getJSONnonamekeytitle(imglist, noticelist.get(position).get("image").toString());
        // With no image ids, an empty entry is added so get(0) still works, and the URL then ends
        // in "?id=" with nothing after it.
        if (imglist.size()==0){
            imglist.add("");
        }
        Uri uri = Uri.parse(UrlVO.Host_Url+UrlVO.getimg_Url+"?id="+ imglist.get(0).toString());
        viewHolder.sportlistimg.setImageURI(uri);
        viewHolder.sportlisttitleTxt.setText(noticelist.get(position).get("title").toString());
        viewHolder.sportlistcontentTxt.setText(noticelist.get(position).get("content").toString());
        viewHolder.sportlistheartnumTxt.setText(noticelist.get(position).get("think_good_num").toString());
        // The "date" value goes through GTMToLocal. The last three characters of the result are
        // cut before display, so the converted string must be at least three characters long or
        // substring throws.
        tiemstr= StaticData.GTMToLocal(noticelist.get(position).get("date").toString());
        viewHolder.sportlisttimeTxt.setText(tiemstr.substring(0,tiemstr.length()-3));
        return convertView;
    }
    /**
     * Child views of one notice row, filled once on inflation and reused through the row's tag.
     */
    public class ViewHolder {

        LinearLayout sportlistback;
        SimpleDraweeView sportlistimg;
        LinearLayout sportlisttxtcontent;
        TextView sportlisttitleTxt;
        TextView sportlistcontentTxt;
        ImageView sportlistheartimg;
        TextView sportlistheartnumTxt;
        TextView sportlisttimeTxt;
    }
    }
