/*
 * A login page view that inflates the team model ID layout and fills itself with it.
 */
package com.velnedor.aclassonemobile.login.viewpager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.velnedor.aclassonemobile.R;

public class TeamModelIdPage extends ConstraintLayout {
    private final View mView;

    public TeamModelIdPage(Context context) {
        super(context);
        // Inflated with no parent, so the layout's root params are dropped; MATCH_PARENT is set in
        // addView instead.
        mView = LayoutInflater.from(context).inflate(R.layout.loginstudent_teammodelid, null);
        addView(mView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }
}
