/*
 * Shows a full-screen popup with a message and one confirm button, displayed at the top of parent
 * as soon as it is constructed. Pressing the button dismisses it. For three exact message texts it
 * also clears the stored profile and login fields, opens LoginActivity and finishes the current
 * activity. For any other text it finishes the activity only when isfinish is true. mContext must
 * be an Activity, since the click handler casts it.
 */
package com.drarovan.staticPackage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drarovan.urlget.UrlVO;
import com.drarovan.xiakeschool.LoginActivity;
import com.drarovan.xiakeschool.R;

/**
 * 展示提示框
 * 
 *
 */
public class AlertWindow extends PopupWindow{
	
	private TextView poppayTxt;
	private Button poppaysurebtn;
	private LinearLayout alertcontent;
	
	public AlertWindow(final Context mContext,View parent, final String txt,final boolean isfinish){
		super(parent);
		View view = View.inflate(mContext, R.layout.alert_pop_window, null);
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.MATCH_PARENT);
		// Focusable so the popup takes input, and outside touches are not passed to it.
		this.setFocusable(true);
		this.setOutsideTouchable(false);
		this.setContentView(view);
		//设置位置,设置了获取焦点属性之后,所有的位置都使用坐标,注意位置不能给其他View继续弹出PopupWindow使用
		this.showAtLocation(parent, Gravity.TOP, 0, 0);
		this.update();
		//找到控件
		alertcontent = (LinearLayout)view.findViewById(R.id.alertcontent);
		poppayTxt  = (TextView)view.findViewById(R.id.poppayTxt);
		poppaysurebtn = (Button)view.findViewById(R.id.poppaysurebtn);
		poppayTxt.setText(txt);
		StaticData.linearlayoutnowscale(alertcontent, 264, 584);
		StaticData.buttonnowscale(poppaysurebtn, 66, 390);
		//添加监听
		poppaysurebtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
				// Matching is exact string equality, so for example "修改密码成功" triggers the logout
				// path while a differently worded success text does not.
				if(txt.equals("验证失败或无此权限") || txt.equals("修改密码成功") || txt.equals("修改手机号成功")){
					// Seventeen stored keys are cleared, covering the profile fields plus islogin
					// and isrember.
					UrlVO.clearShareData("personid", mContext);
					UrlVO.clearShareData("phone", mContext);
					UrlVO.clearShareData("photo", mContext);
					UrlVO.clearShareData("nickname", mContext);
					UrlVO.clearShareData("underwrite", mContext);
					UrlVO.clearShareData("sex", mContext);
					UrlVO.clearShareData("email", mContext);
					UrlVO.clearShareData("identity", mContext);
					UrlVO.clearShareData("job", mContext);
					UrlVO.clearShareData("tag", mContext);
					UrlVO.clearShareData("friends", mContext);
					UrlVO.clearShareData("ispublic", mContext);
					UrlVO.clearShareData("schoolid", mContext);
					UrlVO.clearShareData("schoolname", mContext);
					UrlVO.clearShareData("city", mContext);
					UrlVO.clearShareData("islogin", mContext);
					UrlVO.clearShareData("isrember", mContext);
					Intent i = new Intent(mContext, LoginActivity.class);
					// With CLEAR_TOP, an existing LoginActivity in the task is brought forward and
					// the activities above it are finished.
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					mContext.startActivity(i);
					((Activity) mContext).finish();
				}else if(isfinish == true){
					((Activity) mContext).finish();
				}
			}
		});
	}
}
