/*
 * Shows a static about page with the app's shared title bar. onCreate inflates the title bar
 * layout into this page's title container and styles it: back icon, hidden right button, a Wi-Fi
 * icon chosen by StaticData.hasxiawifi, and scaled sizes. It then sets the shared typeface on the
 * about text. The title back button and the hardware back key both just finish the activity, and
 * onDestroy empties the container before the base teardown.
 */
package com.drarovan.xiakeschool;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarovan.staticPackage.MyApplication;
import com.drarovan.staticPackage.StaticData;

public class AboutUsActivity extends BaseActivity {

	private LayoutInflater inflater;
	private RelativeLayout titlebar,aobutustitlebar;
	
	private TextView bartitleTxt;
	private Button barleftbtn ,barrightbtn;
	private ImageView wifiimg;

	private TextView aboutusTxt;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);
		MyApplication.getInstance().addActivity(this);
		inflater = LayoutInflater.from(this);
		
		setTitle();
		setUI();
		barleftbtn.setOnClickListener(new backclick());
	}
	
	private void setTitle(){
		// Inflated with a null root, so its own root layout params are not resolved against a
		// container; it is attached by the addView call just below.
		titlebar = (RelativeLayout) inflater.inflate(R.layout.sport_title_bar,null);
		aobutustitlebar = (RelativeLayout)findViewById(R.id.aobutustitlebar);
		aobutustitlebar.addView(titlebar);
		
		bartitleTxt = (TextView)titlebar.findViewById(R.id.bartitleTxt);
		barleftbtn = (Button)titlebar.findViewById(R.id.barleftbtn);
		barrightbtn = (Button)titlebar.findViewById(R.id.barrightbtn);
		wifiimg = (ImageView)titlebar.findViewById(R.id.wifiimg);
		barleftbtn.setBackgroundResource(R.drawable.back_btn);
		// INVISIBLE, not GONE, so the right button keeps its space and the title bar lays out the
		// same as on pages that show it.
		barrightbtn.setVisibility(View.INVISIBLE);
		// The icon reflects a flag held in StaticData; it is read once here and not refreshed
		// while the page is open.
		if(!StaticData.hasxiawifi){
			wifiimg.setImageBitmap(StaticData.readBitMap(this, R.drawable.wifiimg));			
		}else{
			wifiimg.setImageBitmap(StaticData.readBitMap(this, R.drawable.wifion));	
		}
		StaticData.buttonnowscale(barleftbtn,88,120);
		StaticData.buttonnowscale(barrightbtn,88,106);
		StaticData.imageviewnowscale(wifiimg,88,45);
		StaticData.relativeLayoutnowscale(aobutustitlebar, 88,0);
		bartitleTxt.setText("关于我们");
	}
	private void setUI(){
		aboutusTxt = (TextView)findViewById(R.id.aboutusTxt);
		aboutusTxt.setTypeface(StaticData.getTypeface());
	}
	private class backclick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			AboutUsActivity.this.finish();
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the ACTION_DOWN of the back key is consumed; returning true stops the default back
		// handling, and every other key goes to the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onDestroy() {
		// The title bar added in setTitle is detached from its container, and the page is swapped
		// for an empty layout before the base class tears down.
		aobutustitlebar.removeAllViews();
		aobutustitlebar = null;
		setContentView(R.layout.view_null);
		System.gc();
		super.onDestroy();
	}
}
