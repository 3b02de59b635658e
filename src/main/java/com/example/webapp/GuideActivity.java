/*
 * Guide screen for the first start. Its single button stores isFrist = false in the private
 * "config" preferences, opens IndexActivity and finishes itself, so back does not return here.
 */
package com.example.webapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.example.webappmgame.R;

/**
 * 第一次启动时的引导页
 */
public class GuideActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_guide);
		findViewById(R.id.btn_experience).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//记录已经不是第一次启动
				getSharedPreferences("config", Context.MODE_PRIVATE).edit()
						.putBoolean("isFrist", false).commit();
				// commit() writes synchronously, so the flag is stored before the next screen
				// starts.
				startActivity(new Intent(GuideActivity.this, IndexActivity.class));
				finish();
			}
		});
	}
}
