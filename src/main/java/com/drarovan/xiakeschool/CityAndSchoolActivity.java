/*
 * Shows a pick list of either cities or schools, chosen by the "type" intent extra, and hands the
 * picked name, plus an id for schools, back to the caller as the activity result. onCreate builds
 * the title bar, then setUI starts a background thread that fetches JSON through UrLClient and
 * posts what 0 or 1 to a handler on the main thread. On success the handler parses the response
 * into list and calls initmyattentionlist, which makes pinyin-lettered copies, sorts them and
 * binds them to the ListView. The side letter bar only jumps once that adapter exists, and both
 * back paths return empty strings.
 */
package com.drarovan.xiakeschool;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drarovan.adapterpackage.CityAdapter;
import com.drarovan.staticPackage.AlertWindow;
import com.drarovan.staticPackage.CharacterParser;
import com.drarovan.staticPackage.MyApplication;
import com.drarovan.staticPackage.PinyinComparator;
import com.drarovan.staticPackage.SideletterBar;
import com.drarovan.staticPackage.SortModel;
import com.drarovan.staticPackage.StaticData;
import com.drarovan.urlget.ErrorReport;
import com.drarovan.urlget.Json;
import com.drarovan.urlget.UrLClient;
import com.drarovan.urlget.UrlVO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CityAndSchoolActivity extends BaseActivity{

	private LayoutInflater inflater;
	private ListView citylistview;
	/**
	 * Raw parsed entries from the last successful response; each success replaces it entirely.
	 */
	private ArrayList<SortModel> list = new ArrayList<SortModel>();
	private RelativeLayout titlebar;
	private RelativeLayout citytitlebar;
	private ImageView wifiimg;
	
	private TextView bartitleTxt;
	private Button barleftbtn;
	private Button barrightbtn;
	private CityAdapter mycityAdapter;
	/**
	 * "city" selects the city URL, title and an empty dataid; any other value takes the school
	 * path. It must not be null, because setTitle, setUI and the click handler call equals on it.
	 */
	private String type;

	private SideletterBar cityletterbar;

	private CharacterParser characterParser;
	/**
	 * Sorted copies shared by the adapter and the item click, so list view positions index into
	 * this list rather than into list.
	 */
	private List<SortModel> SourceDateList;//用于存拼音的数据
	private PinyinComparator pinyinComparator;//字符串比较
	
	/**
	 * Assigned by the worker thread and read by the handlers through getInput and wrongstr after
	 * the message arrives.
	 */
	private UrLClient urlclient;
	private int currentID=-1;
	private Json jsonGet = new Json();
	/**
	 * Only one error popup is kept; any earlier one is dismissed before a new one is shown.
	 */
	private AlertWindow alertpop;
	
	/**
	 * Runs on the main thread. Case 0 reads the body, and when "success" is "1" it parses "data"
	 * as cities and rebuilds the list. Any other value maps "code" through ErrorReport into a
	 * popup anchored on the letter bar. A null or empty body is ignored.
	 */
	@SuppressLint("HandlerLeak")
	Handler getcityHandler = new Handler() 
	{
       @Override
       public void handleMessage(Message msg) 
       {
       	String httpstr="";
       	switch(msg.what)
       	{
       	case 0:
       		//服务器操作成功
       		httpstr = urlclient.getInput();
       		if(httpstr!=null&&!httpstr.equals("")){
       			if(jsonGet.getReturnValue(httpstr, "success").equals("1")){
       				if(list!=null)						list.clear();
       				list = new ArrayList<SortModel>();
       				// getCityArray fills the fresh list passed in, and its return value becomes
       				// list.
       				list = jsonGet.getCityArray(list, jsonGet.getReturnValue(httpstr, "data"));
       				initmyattentionlist();
       			}
       			else{
       				if(alertpop!=null)						alertpop.dismiss();
       				alertpop = new AlertWindow(CityAndSchoolActivity.this, cityletterbar, ErrorReport.ErrorReportStr(jsonGet.getReturnValue(httpstr, "code")), false);
       			}
       		}
       		break;
       	case 1:
       		//服务器操作失败
       		Toast.makeText(CityAndSchoolActivity.this, urlclient.wrongstr, Toast.LENGTH_SHORT).show();
       		break;
       	}
           super.handleMessage(msg);
       }
   };
   
   /**
    * Same flow as the city handler, but getSchoolArray is used, so the entries carry the ids that
    * the item click returns.
    */
   @SuppressLint("HandlerLeak")
   	Handler getschoolHandler = new Handler() 
 	{
        @Override
        public void handleMessage(Message msg) 
        {
        	String httpstr="";
        	switch(msg.what)
        	{
        	case 0:
        		//服务器操作成功
        		httpstr = urlclient.getInput();
        		if(httpstr!=null&&!httpstr.equals("")){
        			if(jsonGet.getReturnValue(httpstr, "success").equals("1")){
        				if(list!=null)						list.clear();
        				list = new ArrayList<SortModel>();
        				list = jsonGet.getSchoolArray(list, jsonGet.getReturnValue(httpstr, "data"));
        				initmyattentionlist();
        			}
        			else{
        				if(alertpop!=null)						alertpop.dismiss();
        				alertpop = new AlertWindow(CityAndSchoolActivity.this, cityletterbar, ErrorReport.ErrorReportStr(jsonGet.getReturnValue(httpstr, "code")), false);
        			}
        		}
        		break;
        	case 1:
        		//服务器操作失败
        		Toast.makeText(CityAndSchoolActivity.this, urlclient.wrongstr, Toast.LENGTH_SHORT).show();
        		break;
        	}
            super.handleMessage(msg);
        }
    };
	
    @Override
	protected void onCreate(Bundle savedInstanceState) 
	{	
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city_and_school);
        MyApplication.getInstance().addActivity(this);

        inflater=LayoutInflater.from(this);
        
        // Read before setTitle and setUI, since both branch on it.
        type = getIntent().getStringExtra("type");
        
        setTitle();
        setUI();//设置页面
        
        // Must come after setTitle, which is where barleftbtn is looked up.
        barleftbtn.setOnClickListener(new backclick());
	}
	
	private void setTitle()
	{
		// The bar is inflated without a parent and then added to the container, so its child views
		// are looked up on titlebar rather than on the activity.
		titlebar=(RelativeLayout) inflater.inflate(R.layout.sport_title_bar, null);
		citytitlebar=(RelativeLayout)findViewById(R.id.citytitlebar);
		citytitlebar.addView(titlebar);
		bartitleTxt=(TextView)titlebar.findViewById(R.id.bartitleTxt);
		barleftbtn=(Button)titlebar.findViewById(R.id.barleftbtn);
		barrightbtn=(Button)titlebar.findViewById(R.id.barrightbtn);
		wifiimg=(ImageView)titlebar.findViewById(R.id.wifiimg);
		
		barleftbtn.setBackgroundResource(R.drawable.back_btn);
		barrightbtn.setVisibility(View.INVISIBLE);
		// The wifi icon reflects StaticData.hasxiawifi only at creation time.
		if(!StaticData.hasxiawifi)		wifiimg.setImageBitmap(StaticData.readBitMap(this, R.drawable.wifiimg));
		else						wifiimg.setImageBitmap(StaticData.readBitMap(this, R.drawable.wifion));
		
		//适配
		StaticData.buttonnowscale(barleftbtn, 88, 120);
		StaticData.buttonnowscale(barrightbtn, 88, 130);
		
		StaticData.imageviewnowscale(wifiimg, 88,45);
		StaticData.relativeLayoutnowscale(citytitlebar, 88, 0);
		
		if(type.equals("city"))					bartitleTxt.setText("城市");
		else{								bartitleTxt.setText("学校");}
		
	}
	/*初始化某些组件*/
	private void setUI()
	{
		citylistview = (ListView)findViewById(R.id.citylistview);
		cityletterbar=(SideletterBar)findViewById(R.id.cityletterbar);
		
		characterParser=CharacterParser.getInstance();
		pinyinComparator=new PinyinComparator();
		
		//实现右侧导航条的功能
		cityletterbar.setOnTouchingLetterChangedListener(new SideletterBar.OnTouchingLetterChangedListener() 
		{
			@Override
			public void onTouchingLetterChanged(String s)
			{
				//数据未加载时不处理
				if(mycityAdapter == null){
					return;
				}
				// The first character of the touched letter selects the section; -1 means no entry
				// starts with it, and the list does not move.
				int position = mycityAdapter.getPositionForSection(s.charAt(0));
				if(position != -1){
					citylistview.setSelection(position);
				}
			}
		});
		
		// The fetch starts last, after the listener is set; touches that arrive before the data
		// are ignored by the null adapter check.
		if(type.equals("city"))				getcitydata(UrlVO.city_Url);
		else{								getschooldata(UrlVO.school_Url);}
		
	}
	
	/**
	 * The network call runs off the main thread, as Android requires, and the result reaches the
	 * UI only through getcityHandler.
	 */
	private void getcitydata(final String url)
	{
		new Thread(){
			public void run(){
				// Obtained from the handler so that sendMessage routes it to the main thread; what
				// is 1 only when the call throws.
				Message msg=getcityHandler.obtainMessage();
				try{
					urlclient = new UrLClient();
					if(urlclient.getSendCookiesData(url, CityAndSchoolActivity.this).equals("success")){
						msg.what = 0;
					}
				}catch(Exception e){
					e.printStackTrace();
					msg.what = 1;
				}
				getcityHandler.sendMessage(msg);
			}
		}.start();
					
	}
	
    private void getschooldata(final String url)
	{
		new Thread(){
			public void run(){
				Message msg=getschoolHandler.obtainMessage();
				try{
					urlclient = new UrLClient();
					if(urlclient.getSendCookiesData(url, CityAndSchoolActivity.this).equals("success")){
						msg.what = 0;
					}
				}catch(Exception e){
					e.printStackTrace();
					msg.what = 1;
				}
				getschoolHandler.sendMessage(msg);
			}
		}.start();
					
	}
	
	/**
	 * Called from a handler on the main thread. Each call builds a new adapter and sets the click
	 * listener again.
	 */
	private void initmyattentionlist()
	{
		SourceDateList=filledData(list); //将列表数据转换为拼音形式的数据
		Collections.sort(SourceDateList,pinyinComparator); //排序
		mycityAdapter=new CityAdapter(this,SourceDateList);
		citylistview.setAdapter(mycityAdapter);
		
		citylistview.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) 
			{
				
				Intent i=new Intent();
				i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT); 
				// position indexes SourceDateList, the sorted list the adapter shows.
				i.putExtra("datastr", SourceDateList.get(position).getName().toString());
				// City results send an empty dataid; school results send the entry's id.
				if(type.equals("city"))			i.putExtra("dataid", "");
				else{							i.putExtra("dataid", SourceDateList.get(position).getId().toString());}
				// The back paths also send RESULT_OK, so an empty datastr is what marks a cancel.
				CityAndSchoolActivity.this.setResult(RESULT_OK, i);
				CityAndSchoolActivity.this.finish();
			}
		});
	}
	
	/*填充数据*/
	private List<SortModel> filledData(ArrayList<SortModel> data)
	{
		// Builds new SortModel copies so the entries in data are not changed. For example, a name
		// with pinyin "beijing" gets "B"; empty pinyin, or pinyin starting with a digit, gets "#".
		List<SortModel> mSortList=new ArrayList<SortModel>();
		for(int i=0;i<data.size();i++)
		{
			SortModel sortModel=new SortModel();
			sortModel.setName(data.get(i).getName());//设置名字
			sortModel.setImgurl(data.get(i).getImgurl());//设置图片
			sortModel.setPhone(data.get(i).getPhone());//设置电话
			sortModel.setId(data.get(i).getId());//id
			String pinyin=characterParser.getSelling(data.get(i).getName());//汉字转换成拼音
			
			if(pinyin.equals(""))
			{
				sortModel.setSortLetters("#");
			}
			else
			{
				String sortString=pinyin.substring(0, 1).toUpperCase();
				// Only a single letter A–Z is accepted as a section; anything else falls into "#".
				if(sortString.matches("[A-Z]"))//上面获取到的字母匹配 A-Z
				{
					sortModel.setSortLetters(sortString.toUpperCase());
				}
				else
				{
					sortModel.setSortLetters("#");
				}
			}
			mSortList.add(sortModel);
		}	
		return mSortList;
	}
	
    @Override
	protected void onPause() {
		super.onPause();
		// Drops responses already queued; they are not requested again on resume.
		getcityHandler.removeCallbacksAndMessages(null);
		getschoolHandler.removeCallbacksAndMessages(null);
	}
    
    @Override 
    protected void onDestroy()
    { 
    	getcityHandler.removeCallbacksAndMessages(null);
   	    getschoolHandler.removeCallbacksAndMessages(null);
    	// Views are detached and their references cleared, and a placeholder layout is set before
    	// super.onDestroy.
    	citytitlebar.removeAllViews();
    	citytitlebar=null; 
    	citylistview=null; 
    	cityletterbar=null; 
    	setContentView(R.layout.view_null);
    	System.gc();
        super.onDestroy(); 
    }
    
    /**
     * Returns empty datastr and dataid, the same result the hardware back key produces.
     */
    private class backclick implements View.OnClickListener
	{
		@Override
		public void onClick(View v) 
		{
			Intent i=new Intent();
			i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT); 
			i.putExtra("datastr", "");
			i.putExtra("dataid", "");
			CityAndSchoolActivity.this.setResult(RESULT_OK, i);
			CityAndSchoolActivity.this.finish();
		}
	}
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
		// Only the down action of the back key is handled, and returning true consumes it so the
		// default back handling does not also run.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)
		{
			Intent i=new Intent();
			i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT); 
			i.putExtra("datastr", "");
			i.putExtra("dataid", "");
			CityAndSchoolActivity.this.setResult(RESULT_OK, i);
			CityAndSchoolActivity.this.finish();
	        return true;
		}
		else
	    	return super.onKeyDown(keyCode, event);
    }

}
