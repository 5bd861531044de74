/*
 * Supplies list rows for sport entries held as string-keyed maps, each showing a picture, title,
 * description, like count and time. On a new view, getView inflates the row, fixes the scaled
 * sizes, sets the heart icon, and caches the views in a ViewHolder tag. On every call it fills the
 * texts from the "name", "subscribe", "think_good_num" and "date" values and loads the image by
 * the "photo" id. setmoredata swaps the whole list, removeitem deletes one entry, both trigger a
 * redraw, and getCount treats a null list as empty.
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
import com.drarovan.urlget.UrlVO;
import com.drarovan.xiakeschool.R;

import java.util.ArrayList;
import java.util.HashMap;

public class SportAdapter extends BaseAdapter {
    private Context context;
    /**
     * Each map needs non-null "name", "subscribe", "think_good_num", "date" and "photo" values,
     * since getView calls toString on all of them.
     */
    private ArrayList<HashMap<String,Object>> sportlist;
    private ViewHolder viewHolder;
    public SportAdapter(Context context, ArrayList<HashMap<String,Object>> sportlist) {
        this.sportlist=sportlist;
        this.context=context;
    }

    /**
     * Replaces rather than appends, so the caller must pass the full list it wants shown.
     */
    public void setmoredata(ArrayList<HashMap<String,Object>> sportlist) {
        this.sportlist=sportlist;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {

        if(sportlist==null){
            return 0;
        }else {
            return sportlist.size();
        }
    }

    /**
     * pos must be a valid index. The removal also changes the caller's list, since the adapter
     * holds the same object.
     */
    public void removeitem(int pos){
        sportlist.remove(pos);
        notifyDataSetChanged();
    }

    @Override
    public Object getItem(int position) {
        return sportlist.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift after removeitem.
        return position;
    }

    /**
     * Scratch values overwritten on each getView, shared across all rows.
     */
    private String tiemstr;

    private Uri uri;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if(convertView==null){
            Log.d("MyBaseAdapter", "新convertView,position="+position);
            convertView = LayoutInflater.from(context).inflate(R.layout.sport_list_item,null);
            viewHolder = new ViewHolder();

            viewHolder.sportlistback= (LinearLayout) convertView.findViewById(R.id.sportlistback);
            viewHolder.sportlistimg= (SimpleDraweeView) convertView.findViewById(R.id.sportlistimg);
            viewHolder.sportlisttxtcontent= (LinearLayout) convertView.findViewById(R.id.sportlisttxtcontent);
            viewHolder.sportlisttitleTxt= (TextView) convertView.findViewById(R.id.sportlisttitleTxt);
            viewHolder.sportlistcontentTxt= (TextView) convertView.findViewById(R.id.sportlistcontentTxt);
            viewHolder.sportlistheartimg= (ImageView) convertView.findViewById(R.id.sportlistheartimg);
            viewHolder.sportlistheartnumTxt= (TextView) convertView.findViewById(R.id.sportlistheartnumTxt);
            viewHolder.sportlisttimeTxt= (TextView) convertView.findViewById(R.id.sportlisttimeTxt);


            StaticData.linearlayoutnowscale(viewHolder.sportlistback,174,750);
            StaticData.imageviewnowscale(viewHolder.sportlistimg, 148, 197);
            StaticData.linearlayoutnowscale(viewHolder.sportlisttxtcontent,148,0);

            StaticData.imageviewnowscale(viewHolder.sportlistheartimg,22,25);
            // The heart bitmap is decoded once per inflated view, and recycled views reuse it.
            viewHolder.sportlistheartimg.setImageBitmap(StaticData.readBitMap(context,R.drawable.hearticon));

            convertView.setTag(viewHolder);
        } else{
            viewHolder = (ViewHolder) convertView.getTag();
            Log.d("MyBaseAdapter", "convertView,position="+position);
        }

        viewHolder.sportlisttitleTxt.setText(sportlist.get(position).get("name").toString());

        // An empty "subscribe" value shows fixed placeholder text instead of a blank line.
        if(sportlist.get(position).get("subscribe").toString().equals("")){
            viewHolder.sportlistcontentTxt.setText("这个人很懒 什么都没留下");
        }else{
            viewHolder.sportlistcontentTxt.setText(sportlist.get(position).get("subscribe").toString());
        }

        viewHolder.sportlistheartnumTxt.setText(sportlist.get(position).get("think_good_num").toString());

        tiemstr= StaticData.GTMToLocal(sportlist.get(position).get("date").toString());
        // Drops the last three characters of the converted time, so a 19-character result keeps
        // its first 16. A result shorter than three characters makes substring throw.
        viewHolder.sportlisttimeTxt.setText(tiemstr.substring(0,tiemstr.length()-3));

        // The photo value is appended unencoded as the id query parameter on the UrlVO host and
        // image paths.
        uri = Uri.parse(UrlVO.Host_Url + UrlVO.getimg_Url + "?id=" + sportlist.get(position).get("photo").toString());
        viewHolder.sportlistimg.setImageURI(uri);

        return convertView;
    }

    public class ViewHolder {
        TextView sportlistheartnumTxt,sportlistcontentTxt,sportlisttitleTxt,sportlisttimeTxt;
        SimpleDraweeView sportlistimg;
        LinearLayout sportlistback,sportlisttxtcontent;
        ImageView sportlistheartimg;
    }

}
