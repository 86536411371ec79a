/*
 * Fragment that shows the score summary layout and holds no state or logic of its own.
 */
package com.velnedor.aclassonemobile.scoreRecord;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.velnedor.aclassonemobile.R;

public class ScoreSummaryBackFragement extends Fragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With attachToRoot false, the container only supplies layout params; the fragment manager
        // adds the view.
        return inflater.inflate(R.layout.score_detail_summary, container, false);
    }
}
