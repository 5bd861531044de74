package com.drarovan.xiakeschool;

import android.os.Bundle;

// 由issue 9b实现
public class ReplyMessageActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_null);
	}
}
