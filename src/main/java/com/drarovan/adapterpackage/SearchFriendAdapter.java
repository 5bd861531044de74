/*
 * Supplies a list view with one row per person found, each row read from a string-keyed map. On a
 * new row view, getView inflates the shared friend-row layout, hides its letter header and select
 * button, and sizes the photo, body and divider through StaticData. It then caches the views in a
 * ViewHolder stored as the view's tag. Every call fills in the nickname and loads the photo from a
 * URL built from the UrlVO paths and the row's "_filefk" value. setmoredata swaps the whole
 * backing list, removeitem deletes one row, and both trigger a redraw.
 */
package com.drarovan.adapterpackage;

import android.content.Context;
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
import com.drarovan.urlget.UrlVO;
import com.drarovan.xiakeschool.R;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchFriendAdapter extends BaseAdapter {
    private Context context;
    /**
     * Each map must hold non-null "nickname" and "_filefk" values, because getView calls toString
     * on both. The list itself may be null, and getCount then reports no rows.
     */
    private ArrayList<HashMap<String,Object>> personlist;
    /**
     * Reassigned on every getView call, so it only refers to the row being bound during that call.
     */
    private ViewHolder viewHolder;
    public SearchFriendAdapter(Context context, ArrayList<HashMap<String,Object>> personlist) {
        this.personlist=personlist;
        this.context=context;
    }

    /**
     * Replaces the list reference rather than appending, so a caller wanting extra rows must pass
     * the whole combined list.
     */
    public void setmoredata(ArrayList<HashMap<String,Object>> personlist) {
        this.personlist=personlist;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {

        // A null list reports zero rows, so the view never calls getItem or getView on it.
        if(personlist==null){
            return 0;
        }else {
            return personlist.size();
        }
    }

    /**
     * pos must be a valid index, or remove throws. The stored list is the same object the caller
     * passed in, so the caller sees the removal too.
     */
    public void removeitem(int pos){
        personlist.remove(pos);
        notifyDataSetChanged();
    }

    @Override
    public Object getItem(int position) {
        return personlist.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so every id after pos shifts down by one after removeitem.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Setup below runs only for a freshly inflated view. Recycled views keep their hidden
        // header, hidden button and scaled sizes.
        if(convertView==null){
            Log.d("MyBaseAdapter", "新convertView,position="+position);
            convertView = LayoutInflater.from(context).inflate(R.layout.selectfriend_list_item,null);
            viewHolder = new ViewHolder();

            viewHolder.selectfriendletterTxt= (TextView) convertView.findViewById(R.id.selectfriendletterTxt);
            viewHolder.selectfriendcontent= (LinearLayout) convertView.findViewById(R.id.selectfriendcontent);
            viewHolder.selectfriendbtn= (Button) convertView.findViewById(R.id.selectfriendbtn);
            viewHolder.selectfriendphoto= (SimpleDraweeView) convertView.findViewById(R.id.selectfriendphoto);
            viewHolder.selectfriendTxt= (TextView) convertView.findViewById(R.id.selectfriendTxt);
            viewHolder.selectfriendline= (ImageView) convertView.findViewById(R.id.selectfriendline);
            // Nothing in this adapter makes the header or button visible again, so they stay
            // hidden on every row.
            viewHolder.selectfriendletterTxt.setVisibility(View.GONE);
            viewHolder.selectfriendbtn.setVisibility(View.GONE);
            StaticData.imageviewnowscale(viewHolder.selectfriendphoto,80,80);
            StaticData.linearlayoutnowscale(viewHolder.selectfriendcontent,100,0);
            StaticData.imageviewnowscale(viewHolder.selectfriendline,2,710);

            convertView.setTag(viewHolder);
        } else{
            viewHolder = (ViewHolder) convertView.getTag();
            Log.d("MyBaseAdapter", "convertView,position="+position);
        }

        // Runs for new and recycled views alike, so a reused row always shows the current
        // position's nickname.
        viewHolder.selectfriendTxt.setText(personlist.get(position).get("nickname").toString());

        // The id is appended without encoding. For example, an "_filefk" of "15" gives Host_Url +
        // getimg_Url + "?id=15".
        Uri uri = Uri.parse(UrlVO.Host_Url + UrlVO.getimg_Url + "?id=" + personlist.get(position).get("_filefk").toString());
        viewHolder.selectfriendphoto.setImageURI(uri);

        return convertView;
    }

    public class ViewHolder {
        TextView selectfriendTxt,selectfriendletterTxt;
        SimpleDraweeView selectfriendphoto;
        Button selectfriendbtn;
        LinearLayout selectfriendcontent;
        ImageView selectfriendline;
    }

}
