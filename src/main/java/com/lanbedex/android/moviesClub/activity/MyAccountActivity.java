/*
 * Shows the account screen. The base onCreate builds its usual wrapper first; this method then
 * sets the layout again and replaces that wrapper with a DefaultListWrapper on the new container.
 */
package com.lanbedex.android.moviesClub.activity;

import android.os.Bundle;

import com.lanbedex.android.moviesClub.att.R;
import com.lanbedex.app.base.view.ListController;

public class MyAccountActivity extends MoviesListActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		setContentView(R.layout.list_container);
		listController = new DefaultListWrapper(this, (ListController) getViewListener(), findViewById(R.id.list_container));			
	}
}
