/*
 * Tab host with two tabs, each running its own activity: personal norms first, recommended norms
 * second. It opens on the first tab unless the intent's data string is exactly
 * "recommended_norms".
 */
package com.jf.shapingdiet.free;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.jf.shapingdiet.free.usage.ActivityInitializer;

public class NormsDiet extends TabActivity{
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.norms_diet);
		new ActivityInitializer(this).initialize();
		
		TabHost tabHost = getTabHost();
		
		Resources resources = getResources(); 
		Intent intent01 = new Intent().setClass(this, PersonalNorms.class);
		tabHost.addTab(tabHost.newTabSpec("presonal")
				.setIndicator(resources.getString(R.string.individual_norms), 
						resources.getDrawable(R.drawable.ic_tab_individual_norms))
				.setContent(intent01));
		
		Intent intent02 = new Intent().setClass(this, RecommendedNorms.class);
		tabHost.addTab(tabHost.newTabSpec("recommended")
				.setIndicator(resources.getString(R.string.recommended_norms), 
						resources.getDrawable(R.drawable.ic_tab_recommended_norms))
				.setContent(intent02));
		
		final TabWidget tabWidget = tabHost.getTabWidget();

		// Runs after both tabs exist, so every tab view gets the same background.
		for (int i = 0; i < tabWidget.getChildCount(); i++) {
			final View tabView = tabWidget.getChildAt(i);
			tabView.setBackgroundResource(R.drawable.tab_view);
		}
		
		tabHost.setCurrentTab(0);

		// The data string is null-checked first, because equals is called on it.
		if (getIntent().getDataString() != null && getIntent().getDataString().equals("recommended_norms")) {
			tabHost.setCurrentTab(1);
		}
	}
}
