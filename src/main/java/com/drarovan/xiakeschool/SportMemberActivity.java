/*
 * Shows the members of an activity as a grid of avatar-and-nickname tiles, five per row, under a
 * scaled title bar. onCreate builds the title bar first. setUI then copies the member maps from
 * SportDetailActivity.personlist, and initcheckbtn turns each map into a tile. Each map must carry
 * "nickname", "_filefk" and "_id" values, because toString is called on all three. Tapping another
 * member's tile opens HisHomeActivity for that member's id, and the left title button closes the
 * screen.
 */
package com.drarovan.xiakeschool;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.drarovan.staticPackage.MyApplication;
import com.drarovan.staticPackage.StaticData;
import com.drarovan.urlget.UrlVO;

import java.util.ArrayList;
import java.util.HashMap;

public class SportMemberActivity extends BaseActivity {

	private RelativeLayout titlebar;
	private RelativeLayout sportmembertitlebar;	
	private TextView bartitleTxt;
	private Button barleftbtn;
	private Button barrightbtn;
	private ImageView wifiimg;
	private LayoutInflater inflater;
	private LinearLayout sportmembercontent;
	private LinearLayout childBtn;
	private LinearLayout memberitem;
	private RelativeLayout memberimgback;
	private SimpleDraweeView memberimg;
	private TextView memberTxt;
	private ArrayList<HashMap<String,Object>> memberlist;
	/**
	 * Tiles waiting to be placed in the row being built; emptied each time a row is added to the
	 * content.
	 */
	private ArrayList<LinearLayout> childBtns=new ArrayList<LinearLayout>(); 
	/**
	 * Inner clickable item of every tile, in member order; unlike childBtns it is not emptied per
	 * row.
	 */
	private ArrayList<LinearLayout> childselectBtns=new ArrayList<LinearLayout>(); 
	/**
	 * Counts the tiles in the current row, running 1 to 5; reset to 0 whenever a row is flushed.
	 */
	private int totoalBtns=0;
	private String biaoqianstr="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sport_member);
		MyApplication.getInstance().addActivity(this);
		inflater=LayoutInflater.from(this); 
	    // setTitle must run before the listener below is attached, because barleftbtn is only
	    // assigned inside it.
	    setTitle();
		setUI();
		barleftbtn.setOnClickListener(new backclick());		
	}
	private void setTitle(){

		titlebar=(RelativeLayout) inflater.inflate(R.layout.sport_title_bar, null);
		sportmembertitlebar=(RelativeLayout)findViewById(R.id.sportmembertitlebar);
		sportmembertitlebar.addView(titlebar);
		bartitleTxt=(TextView)titlebar.findViewById(R.id.bartitleTxt);
		barleftbtn=(Button)titlebar.findViewById(R.id.barleftbtn);
		barrightbtn=(Button)titlebar.findViewById(R.id.barrightbtn);
		wifiimg=(ImageView)titlebar.findViewById(R.id.wifiimg);
		barleftbtn.setBackgroundResource(R.drawable.back_btn);
		// INVISIBLE keeps the right button's space in the bar, so the title stays where it is on
		// other screens, while hiding a button this screen has no use for.
		barrightbtn.setVisibility(View.INVISIBLE);
		
		// The title bar icon follows the shared StaticData.hasxiawifi flag.
		if (!StaticData.hasxiawifi) {
			wifiimg.setImageBitmap(StaticData.readBitMap(
					SportMemberActivity.this, R.drawable.wifiimg));
		} else {
			wifiimg.setImageBitmap(StaticData.readBitMap(
					SportMemberActivity.this, R.drawable.wifion));
		}
		// Sizes are given in design units and scaled by StaticData to the screen.
		StaticData.buttonnowscale(barleftbtn,88, 120);					
		StaticData.buttonnowscale(barrightbtn,88, 106);					
		StaticData.imageviewnowscale(wifiimg,88, 45);				
		StaticData.relativeLayoutnowscale(sportmembertitlebar,88,0);		
		bartitleTxt.setText("活动成员");
	}
	private void setUI(){
		sportmembercontent=(LinearLayout)findViewById(R.id.sportmembercontent);	
		if (memberlist != null){
			memberlist.clear();
		}
		memberlist=new ArrayList<HashMap<String, Object>>();
		// Copies the entries of the detail screen's static list into a new list, so the indexes
		// stored as tile tags refer to this list; the maps themselves are shared.
		memberlist.addAll(SportDetailActivity.personlist);
		initcheckbtn();
	}
	private void initcheckbtn(){
		if (childselectBtns != null){
			childselectBtns.clear();
		}
		childselectBtns=new ArrayList<LinearLayout>();
		if (childBtns != null){
			childBtns.clear();
		}
		childBtns=new ArrayList<LinearLayout>();
		sportmembercontent.removeAllViews();
	    // One set of row parameters is reused for every row: full width, a left margin of 25 and a
	    // bottom margin of 40 scaled units. With a stored "nowscarle" of 1.5 that is 37 and 60
	    // pixels after int truncation.
	    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);      
	    params.setMargins((int) (25*Float.valueOf(UrlVO.getShareData("nowscarle", SportMemberActivity.this))), 0, 0, (int) (40*Float.valueOf(UrlVO.getShareData("nowscarle", SportMemberActivity.this))));							
		for(int i=0;i<memberlist.size();i++){
			String item=memberlist.get(i).get("nickname").toString();	
		    LinearLayout.LayoutParams params2= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);      
		    totoalBtns++;
		    // Leaves a gap of 32 scaled units to the right of each tile.
		    params2.setMargins(0, 0, (int) (32*Float.valueOf(UrlVO.getShareData("nowscarle", SportMemberActivity.this))), 0);							
			childBtn=(LinearLayout) inflater.inflate(R.layout.member_style, null);
			memberitem=(LinearLayout)childBtn.findViewById(R.id.memberitem);
			memberimgback=(RelativeLayout) childBtn.findViewById(R.id.memberimgback);
			memberimg=(SimpleDraweeView) childBtn.findViewById(R.id.memberimg);
			memberTxt=(TextView) childBtn.findViewById(R.id.memberTxt);
			StaticData.relativeLayoutnowscale(memberimgback,112, 112);					
			StaticData.imageviewnowscale(memberimg,110, 110);					
			// The avatar is requested by file id from the image endpoint, and the SimpleDraweeView
			// loads it from that Uri.
			Uri uri = Uri.parse(UrlVO.Host_Url + UrlVO.getimg_Url + "?id="
						+ memberlist.get(i).get("_filefk").toString());
			memberimg.setImageURI(uri);
			memberTxt.setText(item);
			// The list index is stored as the tag so the click handler can find this member's map.
			memberitem.setTag(i);
			childBtn.setTag(i);
			childBtn.setLayoutParams(params2);
	    	childBtns.add(childBtn);
	    	childselectBtns.add(memberitem);
	    	// five members per row
	    	if(totoalBtns%5 == 0){
				// With 7 members, the row holding tiles 0 to 4 is added when totoalBtns reaches 5
				// at i=4; tiles 5 and 6 wait for the flush after the loop.
				LinearLayout horizLL=new LinearLayout(this);
				horizLL.setOrientation(LinearLayout.HORIZONTAL);
				horizLL.setLayoutParams(params);
				for (LinearLayout cld: childBtns) {
					horizLL.addView(cld);
				}
				sportmembercontent.addView(horizLL);
				childBtns.clear();
				totoalBtns=0;
			}
	    	memberitem.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View arg0) {
					// Compares the logged-in user's stored "personid" with the tapped member's
					// "_id", so tapping one's own tile does nothing.
					int tag = Integer.valueOf(arg0.getTag().toString());
					if (!UrlVO.getShareData("personid", SportMemberActivity.this).equals(
						memberlist.get(tag).get("_id").toString())) {
						Intent i = new Intent(SportMemberActivity.this,
								HisHomeActivity.class);
						i.putExtra("personid",
							memberlist.get(tag).get("_id").toString());
						startActivity(i);
					}
									
				}
	    		
	    	});
		}
    	// Adds a final partial row. With an exact multiple of five members, childBtns is already
    	// empty here and nothing is added.
    	if(!childBtns.isEmpty()){
    		LinearLayout horizLL=new LinearLayout(this);
    		horizLL.setOrientation(LinearLayout.HORIZONTAL);
    		horizLL.setLayoutParams(params);
    		for (LinearLayout cld: childBtns) {
    			horizLL.addView(cld);
    		}
    		sportmembercontent.addView(horizLL);						
    		childBtns.clear();
    		totoalBtns=0;
    	}									
	}
    private class backclick implements View.OnClickListener{
        @Override
        public void onClick(View v) {
        	SportMemberActivity.this.finish();
        }
    }
    @Override
    protected void onDestroy(){
    	// Detaches views and drops references, then swaps in an empty layout before the superclass
    	// teardown.
    	sportmembertitlebar.removeAllViews();
    	sportmembertitlebar=null;
    	if(childBtns!=null){
    		childBtns.clear();
    		childBtns=null;
    	}
    	if(childselectBtns!=null){
    		childselectBtns.clear();
    		childselectBtns=null;
    	}
    	sportmembercontent.removeAllViews();
    	sportmembercontent=null;
		setContentView(R.layout.view_null);
		System.gc();
        super.onDestroy();
    }
}
