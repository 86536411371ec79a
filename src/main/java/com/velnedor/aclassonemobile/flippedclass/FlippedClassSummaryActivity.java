/*
 * Lists an outline's parts in a horizontal row and shows a fragment for whichever part is clicked.
 * onCreate reads the outline and course from the intent and builds combinedResourceList: a null
 * summary entry first, then learn resources sorted by display type, then learn targets sorted by
 * type. It hands that list to FlippedClassDetailListAdapter with this activity as click listener.
 * onResourceClicked replaces the contents of resource_item_container with a fragment chosen by the
 * item's class and type, under a fixed tag. onActivityResult finds the showing fragment by those
 * tags to forward results, so the tags used in both places must match.
 */
package com.velnedor.aclassonemobile.flippedclass;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velnedor.aclassonemobile.BaseActivity;
import com.velnedor.aclassonemobile.R;
import com.velnedor.aclassonemobile.dto.FlippedClassDTO;
import com.velnedor.aclassonemobile.dto.TestItemInfoDTO;
import com.velnedor.iesClient.metadata.Course;
import com.velnedor.iesClient.metadata.LearnResource;
import com.velnedor.iesClient.metadata.LearnTarget;
import com.velnedor.iesClient.metadata.Outline;
import com.velnedor.iesClient.metadata.OutlineAttach;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FlippedClassSummaryActivity extends BaseActivity implements ResourceItemClickListener {
    private Outline outline;
    private Course course;
    /**
     * Cached list width and height, recorded on the first animateOpen call while they are still
     * zero.
     */
    private int resourceListViewWidth = 0;
    private int resourceListViewHeight = 0;
    /**
     * Passed to the adapter once at creation; 0 is the position of the summary entry.
     */
    private int lastClickedIndex = 0;
    /**
     * onResourceClicked indexes this list with the clicked position, so its order must stay as
     * built in onCreate.
     */
    private List<OutlineAttach> combinedResourceList;
    /**
     * Taken from the course, 0 when none was passed, and handed to each item fragment.
     */
    private int studentCount = 0;

    private RecyclerView resourceListView = null;
    private FrameLayout resourceItemContainer = null;

    private TextView flippedOverviewOutline;
    private ImageButton backToList;


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        this.setContentView(R.layout.flipped_class_summary);
        super.onCreate(savedInstanceState);
        backToList=(ImageButton) this.findViewById(R.id.backtolist);
        flippedOverviewOutline=(TextView) this.findViewById(R.id.flipped_overview_outline);

        resourceListView = (RecyclerView) findViewById(R.id.resource_list_view);
        resourceItemContainer = (FrameLayout) findViewById(R.id.resource_item_container);

        // The launching intent must carry extras. Either value inside may be missing, and a
        // missing outline leaves the row without an adapter.
        Bundle extras = getIntent().getExtras();
        String key = "outline";
        outline = (Outline)extras.get(key);
        course = (Course)extras.get("course");
        studentCount = (course== null)? 0:course.getStudentCount();
        flippedOverviewOutline.setText((outline == null)? "":outline.getName());
        if(outline!=null){
            //Resource list of detail.
            combinedResourceList = new ArrayList<>();
            // The null at index 0 stands for the outline summary. For example, 2 resources and 3
            // targets put the resources at positions 1 to 2 and the targets at 3 to 5.
            combinedResourceList.add(0, null);
            if(outline.getLearnResourceList() != null) {

                /* Sort learn resource by display type, by creating Comparator class. */
                Collections.sort(outline.getLearnResourceList(), new Comparator<LearnResource>() {

                    @Override
                    public int compare(LearnResource learnTarget, LearnResource t1) {
                        return learnTarget.getDisplayType().compareTo(t1.getDisplayType());
                    }
                });
                combinedResourceList.addAll(outline.getLearnResourceList());
            }
            if(outline.getLearnTargetList() != null) {

                /* Sort learn target by type, by creating Comparator class. */
                Collections.sort(outline.getLearnTargetList(), new Comparator<LearnTarget>() {

                    @Override
                    public int compare(LearnTarget learnTarget, LearnTarget t1) {
                        return learnTarget.getType().compareTo(t1.getType());
                    }
                });
                combinedResourceList.addAll(outline.getLearnTargetList());
            }

            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
            // Receives the combined list, lastClickedIndex and this activity as
            // ResourceItemClickListener.
            FlippedClassDetailListAdapter adapter = new FlippedClassDetailListAdapter(combinedResourceList, lastClickedIndex, this);
            resourceListView.setAdapter(adapter);
            resourceListView.setLayoutManager(linearLayoutManager);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Listeners are set again on every resume; onClick below handles both views.
        backToList.setOnClickListener(this);
        flippedOverviewOutline.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // BaseActivity's own click handling runs first for every click.
        super.onClick(v);
        if(v.getId() == R.id.backtolist || v.getId() == R.id.flipped_overview_outline) {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onAlert() {

    }

    @Override
    public void onResourceClicked(OutlineAttach item, int position) {
        // The item is read back from this activity's list by position, so the entry in
        // combinedResourceList decides which fragment is shown.
        item = combinedResourceList.get(position);
        resourceItemContainer.removeAllViews();
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides any keyboard left open, for example by the reply field of
        // FlippedClassReplyFragment.
        imm.hideSoftInputFromWindow(resourceListView.getWindowToken(), 0);
        FragmentManager fragmentManager = getSupportFragmentManager();

        if (item instanceof LearnTarget) {
            LearnTarget learnTarget = (LearnTarget)item;
            // Type "1" opens the working sheet, "2" and "4" the online exam, and "3" the reply
            // view. Any other type leaves the container with its views removed and no new fragment
            // added.
            if (learnTarget.getType().equals("1")) {
                fragmentManager.beginTransaction().replace(R.id.resource_item_container, FlippedClassWorkingSheetFragment.newInstance(learnTarget, studentCount), "FlippedClassWorkingSheetFragment").commit();
            }else if (learnTarget.getType().equals("2") || learnTarget.getType().equals("4")) {
                fragmentManager.beginTransaction().replace(R.id.resource_item_container, FlippedClassOnlineExamFragment.newInstance(learnTarget, studentCount), "FlippedClassOnlineExamFragment").commit();
            }else if (learnTarget.getType().equals("3")){
                fragmentManager.beginTransaction().replace(R.id.resource_item_container, FlippedClassReplyFragment.newInstance(learnTarget, studentCount), "FlippedClassReplyFragment").commit();
            }

        }else if (item instanceof LearnResource){
            LearnResource learnResource = (LearnResource)item;
            fragmentManager.beginTransaction().replace(R.id.resource_item_container, FlippedClassLearnResourceFragment.newInstance(learnResource, studentCount, outline), "FlippedClassLearnResourceFragment").commit();
        }else {
            // Only the null summary entry at index 0 reaches this branch; its tag is not looked up
            // in onActivityResult.
            fragmentManager.beginTransaction().replace(R.id.resource_item_container, FlippedClassSummaryFragment.newInstance(course, outline),"FlippedClassSummaryFragment2").commit();
        }
    }

    @Override
    protected void animateOpen(View root) {
        // Only the first call records the size, while the stored value is still zero.
        if (this.resourceListViewWidth == 0) {
            this.resourceListViewWidth = this.resourceListView.getWidth();
        }
        if (this.resourceListViewHeight == 0) {
            this.resourceListViewHeight = this.resourceListView.getHeight();
        }

        // The list is pinned to fixed pixel params equal to its current size before the inherited
        // createDropAnimator grows root from 0 to menuHeight. The same params are applied again
        // when the animation ends.
        final LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(this.resourceListView.getWidth(), this.resourceListView.getHeight());
        this.resourceListView.setLayoutParams(param);
        root.setVisibility(View.VISIBLE);
        ValueAnimator va = createDropAnimator(root, 0, menuHeight);
        va.addListener(
                new AnimatorListenerAdapter() {

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        resourceListView.setLayoutParams(param);
                    }
                }
        );

        va.start();
    }

    @Override
    protected void animateClose(final View root) {

        // Mirrors animateOpen: the list is pinned to its current size and root shrinks from
        // menuHeight to 0. Root is set to GONE only after the animation ends, so it stays visible
        // while shrinking.
        final LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(this.resourceListView.getWidth(), this.resourceListView.getHeight());
        this.resourceListView.setLayoutParams(param);

        int origHeight = menuHeight;
        ValueAnimator va = createDropAnimator(root, origHeight, 0);
        va.addListener(
                new AnimatorListenerAdapter() {

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        resourceListView.setLayoutParams(param);
                        root.setVisibility(View.GONE);
                    }
                }
        );

        va.start();
    }

    @Override
    public void onActivityResult(int requestCode,int resultCode,Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // learn resource result code
        if(resultCode==100 || resultCode==101 || resultCode==102)
        {
            FlippedClassLearnResourceFragment fragment = (FlippedClassLearnResourceFragment) getSupportFragmentManager().findFragmentByTag("FlippedClassLearnResourceFragment");
            if (fragment != null) {
                FlippedClassDTO result=(FlippedClassDTO)data.getSerializableExtra("result");
                fragment.updateForums(resultCode,result);
            }
        }
        // online exam result code
        else if (resultCode == 99){
            FlippedClassOnlineExamFragment fragment = (FlippedClassOnlineExamFragment) getSupportFragmentManager().findFragmentByTag("FlippedClassOnlineExamFragment");
            if (fragment != null) {
                TestItemInfoDTO testItemInfoDTO = (TestItemInfoDTO)data.getSerializableExtra("result");
                fragment.updateExamResult(testItemInfoDTO);
            }
        }
    }
}
