/*
 * Builds one per-question result row for item i of the given list. It inflates the row layout into
 * the container, then fills in a right-or-wrong icon, the question subject and a question number
 * padded to two digits for indices below 10.
 */
package com.velnedor.aclassonemobile.flippedclass;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnedor.aclassonemobile.R;
import com.velnedor.iesClient.metadata.TestItemInfo;

import java.util.List;

public class FlippedClassQuizDataItem {

    private View view = null;
    private Context context;

    TextView flippedClassQuizdataItemItemNo;
    TextView flippedClassQuizdataItemSubject;
    ImageView flippedClassQuizdataItemCurrectImage;

    private List<TestItemInfo> testItemInfoList = null;
    private TestItemInfo testItemInfo = null;

    public FlippedClassQuizDataItem(Context context, ViewGroup container, List<TestItemInfo> testItemInfoList, int i) {
        this.context = context;
        this.testItemInfoList = testItemInfoList;
        this.testItemInfo = testItemInfoList.get(i);
        // Because a non-null root is given, the layout is attached to the container and the
        // container itself is returned, so the later findViewById calls search within it.
        view = LayoutInflater.from(context).inflate(R.layout.flipped_class_detail_onlinequiz_item, container);
        initializeView();
    }

    public void initializeView() {
        flippedClassQuizdataItemCurrectImage = (ImageView)view.findViewById(R.id.item_state);
        flippedClassQuizdataItemItemNo = (TextView)view.findViewById(R.id.item_question_no);
        flippedClassQuizdataItemSubject = (TextView)view.findViewById(R.id.item_question_subject);
        /* if correct ("T"), show check image. Else, show wrong image */
        if(testItemInfo.getMyIsCorrect().equals("T"))
            flippedClassQuizdataItemCurrectImage.setImageResource(R.drawable.assessmentrecords_topiclist_righttopic_01);
        else
            flippedClassQuizdataItemCurrectImage.setImageResource(R.drawable.assessmentrecords_topiclist_wrongtopic_01);
        flippedClassQuizdataItemSubject.setText(testItemInfo.getQSubject());
        // The string resource is a format with one placeholder. Indices below 10 get a leading
        // zero, so 7 becomes "07", while 12 stays "12".
        String tmp = this.context.getResources().getString(R.string.flipped_quiz_no);
        if(testItemInfo.getItemIndex() < 10)
            tmp = String.format(tmp, ("0" + testItemInfo.getItemIndex()));
        else
            tmp = String.format(tmp, String.valueOf(testItemInfo.getItemIndex()));
        flippedClassQuizdataItemItemNo.setText(tmp);
    }
}
