/*
 * Compound settings row that inflates a fixed layout into itself and exposes a tip label and an
 * editable text field through setters and a getter.
 */
package com.velnedor.aclassonemobile.setting;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnedor.aclassonemobile.R;

public class SettingEditView extends LinearLayout {
    private TextView pageSetTip;
    private EditText pageSetEdittext;

    public SettingEditView(Context context) {
        super(context);

        LayoutInflater inflater = (LayoutInflater)context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        // Passing this view as the root attaches the inflated views to this LinearLayout, so the
        // lookups below search its own subtree.
        inflater.inflate(R.layout.setting_pageset_edit, this);
        pageSetTip = (TextView)findViewById(R.id.page_set_tip);
        pageSetEdittext = (EditText)findViewById(R.id.page_set_edittext);
    }

    public void setPageSetTipString(String text) {
        pageSetTip.setText(text);
    }

    public void setPageSetEdittextString(String text) {
        pageSetEdittext.setText(text);
    }

    /**
     * Gives an empty string, not null, when the field holds no text.
     */
    public String getPageSetEdittextString() {
        return pageSetEdittext.getText().toString();
    }

    public void setPageSetEdittextPasswordInputType() {
        // setInputType replaces the field's whole input type with this combined value rather than
        // adding to the current one.
        pageSetEdittext.setInputType(128 | 1);
    }
}
