/*
 * Shows a static about screen; both the back button and its surrounding layout close it.
 */
package com.cn.quaroro.lingmao;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

public class AboutActivity extends Activity implements View.OnClickListener{
	private Button about_us_back;
	private RelativeLayout about_us_back_ly;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_us_activity);
		initLayout();
		initData();
	}

	private void initData() {
		
	}

	private void initLayout() {
		about_us_back=(Button) findViewById(R.id.about_us_back);
		about_us_back_ly=(RelativeLayout) findViewById(R.id.about_us_back_ly);
		about_us_back.setOnClickListener(this);
		about_us_back_ly.setOnClickListener(this);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// Both registered views share this handler, so either one drops the view references and
		// finishes without checking ids.
		about_us_back_ly=null;
		about_us_back=null;
		finish();
	}
	
}
