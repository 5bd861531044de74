package com.drarovan.xiakeschool;

import android.os.Bundle;
import android.view.View;

/**
 * 编辑资料（我的→资料按钮）：与完善资料同一张表，可以返回，保存后回到“我的”
 */
public class PersonCompleteActivity extends CompleteInfoActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		barleftbtn.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onsaved() {
		finish();
	}
}
