/*
 * Full-screen activity without a title bar; its layout resource and the id of its ImageView both
 * come from intent extras.
 */
package com.lanbedex.android.clientapi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.lanbedex.app.base.view.ActivityView;

public class SplashActivity extends BaseActivity implements ActivityView {

	private ImageView splashImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android only accepts requestWindowFeature before content is added, so this must stay
		// ahead of setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		Intent intent = getIntent();
		setContentView(intent.getIntExtra("com.lanbedex.android.clientapi.activity.SplashActivity.layout", 0));
		splashImage = (ImageView)findViewById(intent.getIntExtra("com.lanbedex.android.clientapi.activity.SplashActivity.id", 0));
	}
}
