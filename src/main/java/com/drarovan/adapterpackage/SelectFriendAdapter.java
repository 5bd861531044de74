/*
 * Binds a sorted list of SortModel friends into rows with a letter header, photo, name and select
 * button, and acts as a SectionIndexer keyed by the first character of each item's sort letters.
 * For non-top items, getView shows the header only on the first item whose sort letters start with
 * that character. Items flagged as top hide both the photo and the header. The button image is
 * chosen from isshare and then getIsdelete. A click on the button or the row body tags the view
 * with its row position and passes it to the Callback, while a photo click on a non-top row opens
 * HisHomeActivity.
 */
package com.drarovan.adapterpackage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.drarovan.staticPackage.SortModel;
import com.drarovan.staticPackage.StaticData;
import com.drarovan.urlget.UrlVO;
import com.drarovan.xiakeschool.HisHomeActivity;
import com.drarovan.xiakeschool.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SelectFriendAdapter extends BaseAdapter implements SectionIndexer{

    /**
     * Must not be null, because getCount reads its size without a guard.
     */
    private List<SortModel> list = null;
    private Context mContext;
    private ViewHolder viewHolder;
    private int postion;
    /**
     * Receives the clicked button or row body, tagged with the row index as an Integer, and is
     * called on every such click.
     */
    private Callback mCallback;
    public interface Callback {
        void click(View v);
    }

    public SelectFriendAdapter(Context mContext, List<SortModel> list, Callback callback) {
        this.mContext = mContext;
        this.list = list;
        mCallback = callback;
    }

    /**
     * 当ListView数据发生变化时,调用此方法来更新ListView
     * @param list
     */
    public void updateListView(List<SortModel> list){
        // Swaps in the whole new list, then redraws every visible row against it.
        this.list = list;
        notifyDataSetChanged();
    }

    public int getCount() {
        return this.list.size();
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    int currentID = -1,currentpos=-1;

    private ArrayList<HashMap<String ,Integer>> pos=new ArrayList<HashMap<String, Integer>>();

    private Boolean selecttype=false;
    private ArrayList<Button> selectbtnarr=new ArrayList<Button>();
    private String name;

    private HashMap<Integer ,Boolean> isSelected;
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Cleared first so the holder always comes from this call, either freshly built or read
        // from the recycled view's tag.
        viewHolder = null;
        final SortModel mContent = list.get(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.selectfriend_list_item, null);
            viewHolder = new ViewHolder();

            viewHolder.selectfriendletterTxt= (TextView) convertView.findViewById(R.id.selectfriendletterTxt);
            viewHolder.selectfriendcontent= (LinearLayout) convertView.findViewById(R.id.selectfriendcontent);
            viewHolder.selectfriendbtn= (Button) convertView.findViewById(R.id.selectfriendbtn);
            viewHolder.selectfriendphoto= (SimpleDraweeView) convertView.findViewById(R.id.selectfriendphoto);
            viewHolder.selectfriendTxt= (TextView) convertView.findViewById(R.id.selectfriendTxt);
            viewHolder.selectfriendline= (ImageView) convertView.findViewById(R.id.selectfriendline);

            // Sizes are applied once per inflated view through StaticData helpers, and recycled
            // views keep them.
            StaticData.textviewnowscale(viewHolder.selectfriendletterTxt,51,0);
            StaticData.linearlayoutnowscale(viewHolder.selectfriendcontent,100,0);
            StaticData.buttonnowscale(viewHolder.selectfriendbtn,42,42);
            StaticData.imageviewnowscale(viewHolder.selectfriendphoto,80,80);
            StaticData.imageviewnowscale(viewHolder.selectfriendline,2,710);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Appended on every bind, including recycled views, so the same Button object can be added
        // many times.
        selectbtnarr.add(viewHolder.selectfriendbtn);

        viewHolder.selectfriendTxt.setText(list.get(position).getName());

        Uri uri = Uri.parse(UrlVO.Host_Url + UrlVO.getimg_Url + "?id=" + list.get(position).getImgurl());
        viewHolder.selectfriendphoto.setImageURI(uri);

        //当有顶部的时候
        if (list.get(position).istop()) {
            // Top rows hide both photo and header, and the photo click listener ignores them as
            // well.
            viewHolder.selectfriendphoto.setVisibility(View.GONE);
            viewHolder.selectfriendletterTxt.setVisibility(View.GONE);
        } else {
            // The photo must be made visible again, because a recycled view may come from a top
            // row that hid it.
            viewHolder.selectfriendphoto.setVisibility(View.VISIBLE);
            //根据position获取分类的首字母的Char ascii值
            int section = getSectionForPosition(position);
            //如果当前位置等于该分类首字母的Char的位置 ，则认为是第一次出现
            if(position == getPositionForSection(section)){
                // With sort letters A, A, B: position 0 has section 65 and
                // getPositionForSection(65) returns 0, so it shows "A". Position 1 also maps to 0,
                // so its header is hidden. Position 2 maps to 2, so it shows "B".
                viewHolder.selectfriendletterTxt.setVisibility(View.VISIBLE);
                viewHolder.selectfriendletterTxt.setText(mContent.getSortLetters());
            }else{
                viewHolder.selectfriendletterTxt.setVisibility(View.GONE);
            }
        }



        if(list.get(position).isshare()){
            viewHolder.selectfriendbtn.setBackgroundResource(R.drawable.selectfriendok);
        }else{
            viewHolder.selectfriendbtn.setBackgroundResource(R.drawable.selectfriendno);
        }

        // Every branch sets the background, so getIsdelete decides the final image. A value of 0
        // gives the "no" image, 1 gives "ok", and any other value gives "ok" with clicks disabled.
        if(list.get(position).getIsdelete()==0){
            viewHolder.selectfriendbtn.setBackgroundResource(R.drawable.selectfriendno);
            viewHolder.selectfriendbtn.setClickable(true);
        }else if(list.get(position).getIsdelete()==1){
            viewHolder.selectfriendbtn.setBackgroundResource(R.drawable.selectfriendok);
            viewHolder.selectfriendbtn.setClickable(true);
        }else{
            viewHolder.selectfriendbtn.setBackgroundResource(R.drawable.selectfriendok);
            viewHolder.selectfriendbtn.setClickable(false);
        }

        // New listeners are attached on each bind, so a recycled view's handlers capture the
        // current position rather than the one it was first built for.
        viewHolder.selectfriendphoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // istop is read again at click time, from whatever list the adapter holds then.
                if(!list.get(position).istop()) {
                    Intent i = new Intent(mContext, HisHomeActivity.class);
                    // mContext must be an Activity, or the cast below throws ClassCastException.
                    i.putExtra("personid",list.get(position).getId());
                    ((Activity)mContext).startActivity(i);
                }
            }
        });

        viewHolder.selectfriendbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button and the row body share one callback, which can tell them apart only
                // by the view passed in. The tag carries the row index.
                v.setTag(position);
                mCallback.click(v);
            }
        });

        viewHolder.selectfriendcontent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setTag(position);
                mCallback.click(v);
            }
        });

        return convertView;
    }


    public class ViewHolder {
        TextView selectfriendTxt,selectfriendletterTxt;
        SimpleDraweeView selectfriendphoto;
        Button selectfriendbtn;
        LinearLayout selectfriendcontent;
        ImageView selectfriendline;
    }





    public int getSectionForPosition(int position) {
        // Returns the raw first character code without upper-casing, while getPositionForSection
        // upper-cases. A match therefore needs sort letters that already start in upper case. It
        // throws on null or empty sort letters.
        return list.get(position).getSortLetters().charAt(0);
    }

    /**
     * 根据分类的首字母的Char ascii值获取其第一次出现的位置
     */
    public int getPositionForSection(int section) {
        // A linear scan on each call that skips null sort letters and returns -1 when no item
        // matches, so every getView costs time that grows with list length.
        for (int i = 0; i < getCount(); i++) {
            String sortStr = list.get(i).getSortLetters();
            if(sortStr !=null) {
                char firstChar = sortStr.toUpperCase().charAt(0);
                if (firstChar == section) {
                    return i;
                }
            }
        }

        return -1;
    }

    /**
     * 提取英文的首字母，非英文字母用#代替。
     *
     * @param str
     * @return
     */
    private String getAlpha(String str) {
        String sortStr = str.trim().substring(0, 1).toUpperCase();
        // 正则表达式，判断首字母是否是英文字母
        if (sortStr.matches("[A-Z]")) {
            return sortStr;
        } else {
            return "#";
        }
    }


    @Override
    public Object[] getSections() {
        return null;
    }
}
