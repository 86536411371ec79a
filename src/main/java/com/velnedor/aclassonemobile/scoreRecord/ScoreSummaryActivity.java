/*
 * Hosts one exam's score screens as three tabs in a FragmentTabHost: a back tab, the summary and
 * the question list. All three fragments get the same bundle taken from the launching intent's
 * extras. The activity opens on the summary tab. It then narrows the back tab to a transparent
 * fixed-width button that leaves the screen. The other tabs are tinted gray with 18sp gray text
 * that is not upper-cased.
 */
package com.velnedor.aclassonemobile.scoreRecord;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TabWidget;
import android.widget.TextView;

import androidx.fragment.app.FragmentTabHost;

import com.velnedor.aclassonemobile.BaseActivity;
import com.velnedor.aclassonemobile.R;

public class ScoreSummaryActivity extends BaseActivity
implements View.OnClickListener {
    private Bundle bundle = null;
	
    /* Methods ********************************************************************************** */
    @Override
	public void onCreate(Bundle savedInstanceState){
        this.setContentView(R.layout.score_summary);
        super.onCreate(savedInstanceState);
        /* 從上一個活動取得成績摘要資訊 */
        this.bundle = this.getIntent().getExtras();
        FragmentTabHost tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        tabHost.setup(this, this.getSupportFragmentManager(), android.R.id.tabcontent);
        // The back tab has an icon and no title; its click listener set below leaves the screen
        // instead of switching tabs.
        tabHost.addTab(tabHost.newTabSpec("Back").
        		setIndicator("", getResources().getDrawable(R.drawable.commonitem_backtolist)),
        		ScoreSummaryBackFragement.class, this.bundle);
        tabHost.addTab(tabHost.newTabSpec(this.getString(R.string.score_summary_tab_summary)).
        		setIndicator(this.getString(R.string.score_summary_tab_summary), null),
        		ScoreSummaryFragment.class, this.bundle);
        tabHost.addTab(tabHost.newTabSpec(this.getString(R.string.score_summary_tab_view)).
        		setIndicator(this.getString(R.string.score_summary_tab_view), null),
        		ScoreDetailTestItemInfoFragment.class, this.bundle);
        // Index 1 is the summary tab, so the screen never opens on the back tab.
        tabHost.setCurrentTab(1);
        TabWidget tabWidget = (TabWidget) tabHost.findViewById(android.R.id.tabs);
        ((LinearLayout.LayoutParams) tabHost.getTabWidget().getChildAt(0).getLayoutParams()).weight = 0;
        tabHost.getTabWidget().getChildAt(0).getLayoutParams().width = 150;
        tabHost.getTabWidget().getChildAt(0).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				/* go back to the previous screen. */
				ScoreSummaryActivity.this.onBackPressed();
			}
		});
        // Multiplying by color 0, whose alpha is zero, makes the back tab's background
        // transparent.
        tabHost.getTabWidget().getChildAt(0).getBackground().
		    setColorFilter(0, PorterDuff.Mode.MULTIPLY);
        // Starts at 1 to skip the back tab, which has no title text to style.
        for(int i = 1; i < tabWidget.getChildCount(); i++){
        	tabHost.getTabWidget().getChildAt(i).getBackground().
        	        setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
        	TextView tabWidgetText = (TextView) tabWidget.getChildTabViewAt(i).
        			                               findViewById(android.R.id.title);
            tabWidgetText.setTextSize(18);
            tabWidgetText.setAllCaps(false);
        	tabWidgetText.setTextColor(Color.GRAY);
        }
	}
    
    @Override
	public void onBackPressed(){
		super.onBackPressed();
	}
    
    @Override
    public void onClick(View v){
   	 	super.onClick(v);
    }

    @Override
    public void onAlert() {

    }
}
