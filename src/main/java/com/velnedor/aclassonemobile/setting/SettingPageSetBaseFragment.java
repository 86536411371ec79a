/*
 * Provides the shared frame for the single-value settings pages: a title, a content area, a
 * confirm button and a back button. onCreateView inflates the common layout and calls initValue
 * before initView, so a subclass can load its data before building views into pageSetLayout. It
 * then routes the confirm button to okButtonClick. The back button asks the FragmentChangeListener
 * for the settings overview.
 */
package com.velnedor.aclassonemobile.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.velnedor.aclassonemobile.R;
import com.velnedor.aclassonemobile.setting.fragment_strategy.SettingStrategy;

public abstract class SettingPageSetBaseFragment extends Fragment {
    protected LinearLayout pageSetLayout;
    protected TextView settingTitleText;
    protected ImageButton settingBacktolist;
    private Button pageSetButton;
    /**
     * Kept private, so a subclass that needs the listener keeps its own copy.
     */
    private FragmentChangeListener fragmentChangeListener;

    /**
     * Used by the subclasses' no-argument constructors, through which the fragment manager
     * recreates a page (after a rotation).
     */
    public SettingPageSetBaseFragment(){
    }

    public SettingPageSetBaseFragment(FragmentChangeListener fragmentChangeListener){
        this.fragmentChangeListener=fragmentChangeListener;
    }

    protected abstract void initValue();
    protected abstract void initView();
    protected abstract void okButtonClick();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.setting_pageset,container,false);

        settingBacktolist=(ImageButton)view.findViewById(R.id.setting_backtolist);
        pageSetLayout=(LinearLayout)view.findViewById(R.id.page_set_layout);
        settingTitleText=(TextView)view.findViewById(R.id.setting_title_text);
        pageSetButton=(Button)view.findViewById(R.id.page_set_button);

        // initValue runs first because initView can display what it loaded; the email page, for
        // example, fills its edit box from the value read here.
        initValue();
        initView();
        pageSetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                okButtonClick();
            }
        });
        settingBacktolist.setOnClickListener(backToSetting);
        return view;
    }
    @Override
    public void onResume() {
        super.onResume();
    }
    private View.OnClickListener backToSetting=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Back always returns to the overview through a new SettingStrategy.
            SettingStrategy settingStrategy=new SettingStrategy();
            fragmentChangeListener.fragmentChange(settingStrategy);
        }
    };
}
