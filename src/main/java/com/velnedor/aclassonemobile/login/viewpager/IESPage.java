package com.velnedor.aclassonemobile.login.viewpager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.velnedor.aclassonemobile.R;

/**
 * The IES school-account page of the login pager: server address, account, password and the login
 * button. LoginActivity looks its views up and handles them.
 */
public class IESPage extends ConstraintLayout {
    private final View mView;

    public IESPage(Context context) {
        super(context);
        // Inflated with no parent and added full size, like TeamModelIdPage.
        mView = LayoutInflater.from(context).inflate(R.layout.loginstudent_ies, null);
        addView(mView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }
}
