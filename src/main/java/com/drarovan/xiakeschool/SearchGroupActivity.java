/*
 * Searches the chat groups fetched from the server by name. setUI starts loadAndShowData, which
 * fetches the groups on a background thread and, on the UI thread, copies them into list (the rows
 * shown) and searchlist (the full set). Pressing the keyboard's Done action filters searchlist
 * into a fresh list and rebuilds the adapter over it. Loading never sets an adapter, so no groups
 * appear until the first search.
 */
package com.drarovan.xiakeschool;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.drarovan.adapterpackage.GroupAdapter;
import com.drarovan.staticPackage.AlertWindow;
import com.drarovan.staticPackage.MyApplication;
import com.drarovan.staticPackage.StaticData;

import java.util.ArrayList;
import java.util.List;

public class SearchGroupActivity extends BaseActivity {
	private LayoutInflater inflater;
	private Button barleftbtn, barrightbtn;
	
	private RelativeLayout titlebar, searchgrouptitlebar;
	private TextView bartitleTxt;
	private ImageView wifiimg;
	
	private AlertWindow alertpop;
	private RelativeLayout searchgroupback, searchgroupwriteback;
	private EditText searchgroupkeyTxt;
	private TextView nosearchgroupTxt;
	private ListView groupsearchviewlist;
	private GroupAdapter adapater;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//显示软键盘  
		this.getWindow().setSoftInputMode(  
		WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE); 
		setContentView(R.layout.activity_search_group);
		MyApplication.getInstance().addActivity(this);
		
		
		inflater = LayoutInflater.from(this);
		setTitle();
		setUI();
		barleftbtn.setOnClickListener(new backclick());
	}
	
	
	/**
	 * Builds the shared title bar the same way as other pages: back button, Wi-Fi icon chosen by
	 * StaticData.hasxiawifi, scaled sizes, and a hidden right button.
	 */
	private void setTitle(){
		titlebar = (RelativeLayout) inflater.inflate(R.layout.sport_title_bar, null);
		searchgrouptitlebar = (RelativeLayout) findViewById(R.id.searchgrouptitlebar);
		searchgrouptitlebar.addView(titlebar);
		
		bartitleTxt = (TextView) titlebar.findViewById(R.id.bartitleTxt);
		barleftbtn = (Button) titlebar.findViewById(R.id.barleftbtn);
		barrightbtn = (Button) titlebar.findViewById(R.id.barrightbtn);
		wifiimg = (ImageView) titlebar.findViewById(R.id.wifiimg);
		
		barrightbtn.setVisibility(View.INVISIBLE);
		
		if(!StaticData.hasxiawifi){
			wifiimg.setImageBitmap(StaticData.readBitMap(this, R.drawable.wifiimg));
		}else{
			wifiimg.setImageBitmap(StaticData.readBitMap(this, R.drawable.wifion));
		}
		
		barleftbtn.setBackgroundResource(R.drawable.back_btn);
		
		StaticData.buttonnowscale(barleftbtn, 88, 120);
		StaticData.buttonnowscale(barrightbtn, 88, 106);
		StaticData.imageviewnowscale(wifiimg, 88, 45);
		
		StaticData.relativeLayoutnowscale(searchgrouptitlebar, 88, 0);
		// The back listener is attached in onCreate after this method, since barleftbtn is only
		// assigned here.
		bartitleTxt.setText("搜索");
	}
	
	private void setUI(){
		searchgroupback = (RelativeLayout) findViewById(R.id.searchgroupback);
		searchgroupwriteback = (RelativeLayout) findViewById(R.id.searchgroupwriteback);
		searchgroupkeyTxt = (EditText) findViewById(R.id.searchgroupkeyTxt);
		nosearchgroupTxt = (TextView) findViewById(R.id.nosearchgroupTxt);
		groupsearchviewlist = (ListView) findViewById(R.id.groupsearchviewlist);
		
		StaticData.relativeLayoutnowscale(searchgroupback, 88, 0);
		StaticData.relativeLayoutnowscale(searchgroupwriteback, 49, 710);
		
		// The fetch starts before the Done listener is attached; if Done is pressed before it
		// finishes, searchlist is still empty and no group matches.
		loadAndShowData();
		
		searchgroupkeyTxt.setOnEditorActionListener(new TextView.OnEditorActionListener() {  
			  
            @Override  
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {  
            	// Only the Done action filters; returning false for other actions leaves them to
            	// default handling.
            	if (actionId == EditorInfo.IME_ACTION_DONE) {  
            		nosearchgroupTxt.setVisibility(View.GONE);
            		InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);  
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    if(list!=null){
                    	list.clear();
                    }
					list = new ArrayList<EMGroup>();
                    for(int i=0;i<searchlist.size();i++){
                    	// Case-sensitive substring match on the trimmed keyword. Example: "art"
                    	// matches "Smart Club" but not "Art Club". An empty keyword matches every
                    	// group, because indexOf("") returns 0.
                    	if(searchlist.get(i).getGroupName().toString().indexOf(searchgroupkeyTxt.getText().toString().trim())!=-1){
                    		list.add(searchlist.get(i));
                    	}
                    }
                    // When nothing matches, the "no results" text shows over an empty list; the
                    // adapter is replaced either way, as the old one held the list cleared above.
                    if(list.size()==0){
                    	nosearchgroupTxt.setVisibility(View.VISIBLE);
                    	initlist();
                    }else{
                    	initlist();
                    }
                    return true;  
                }  
                return false;  
            }  
        }); 
	}
	
	/**
	 * list is what the adapter shows; searchlist keeps every fetched group and is only replaced
	 * when a fetch succeeds.
	 */
	List<EMGroup> list=new ArrayList<EMGroup>();
	List<EMGroup> searchlist=new ArrayList<EMGroup>();
	private void loadAndShowData() {
        new Thread(new Runnable() {
            public void run() {
                try {
                	//从服务器获取群组
                	final List<EMGroup> result = EMGroupManager.getInstance().getGroupsFromServer();
                	
                    runOnUiThread(new Runnable() {
                        public void run() {
                        	if(list!=null){
                            	list.clear();
                            }
        					// New list objects are made for both fields, so filtering list later
        					// never changes searchlist.
        					list = new ArrayList<EMGroup>();
                        	if(searchlist!=null){
                            	searchlist.clear();
                            }
                        	searchlist = new ArrayList<EMGroup>();
                        	for(int i=0;i<result.size();i++){
        						list.add(result.get(i));
        						searchlist.add(result.get(i));
        					}
                        	
                        }
                    });
                } catch (EaseMobException e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(SearchGroupActivity.this, "加载数据失败，请检查网络或稍后重试", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();

    }
	
	/**
	 * A new adapter is made over the current list each time, because Done swaps in a new list
	 * object.
	 */
	private void initlist(){
		adapater = new GroupAdapter(this, list);
		groupsearchviewlist.setAdapter(adapater);
	}
	
	private class backclick implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			finish();
		}
		
	}
	
	@Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
        	finish();
        	return true;        	
        }else{
        	return super.onKeyDown(keyCode, event);
        }
    } 
	@Override
    protected void onPause() {
        System.gc();
        super.onPause();
    }
	
	@Override
	protected void onDestroy() {
		// Detaches the title bar, drops view references and swaps in an empty layout; the group
		// fetch thread is not stopped and may still post to the UI thread.
		searchgrouptitlebar.removeAllViews();
		searchgrouptitlebar = null;
		searchgroupback = null;
		searchgroupwriteback = null;
		searchgroupkeyTxt = null;
		nosearchgroupTxt = null;
		adapater = null;
		groupsearchviewlist = null;
		setContentView(R.layout.view_null);
		System.gc();
		super.onDestroy();
	}
	
}
