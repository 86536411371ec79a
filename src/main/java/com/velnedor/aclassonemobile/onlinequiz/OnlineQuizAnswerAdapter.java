/*
 * Shows one numbered button per quiz option and highlights the buttons whose number matches an
 * answer already stored for this exercise and item. Each bind first puts the button back to the
 * look it was inflated with, then reads the stored answers for exNo and itemIndex and marks any
 * match. The option list only sets how many buttons there are.
 */
package com.velnedor.aclassonemobile.onlinequiz;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.velnedor.aclassonemobile.R;
import com.velnedor.aclassonemobile.util.DatabaseProvider;
import com.velnedor.iesClient.metadata.ExerciseAnswer;
import com.velnedor.iesClient.metadata.Qoption;
import com.velnedor.iesClient.metadata.TestItemInfo;

import java.util.List;

public class OnlineQuizAnswerAdapter extends RecyclerView.Adapter<OnlineQuizAnswerAdapter.ViewHolder> {

    private List<Qoption> qoptionList;
    private Context context;
    private TestItemInfo testItemInfo;
    private int itemIndex;
    private int exNo;

    /**
     * Keeps the button's inflated background and text colors so a recycled holder can be returned
     * to its plain look before highlighting is applied again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        Button answerSelectButton;
        Drawable defaultBackground;
        ColorStateList defaultTextColors;
        public ViewHolder(View itemView) {
            super(itemView);
            answerSelectButton = itemView.findViewById(R.id.answer_select_button);
            defaultBackground = answerSelectButton.getBackground();
            defaultTextColors = answerSelectButton.getTextColors();
        }
    }

    public OnlineQuizAnswerAdapter(List<Qoption> mQoptionList, Context mContext,int mItemIndex,int mExNo,TestItemInfo mTestItemInfo) {
        qoptionList = mQoptionList;
        context = mContext;
        itemIndex = mItemIndex;
        exNo = mExNo;
        testItemInfo = mTestItemInfo;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View answerSelectView = LayoutInflater.from(parent.getContext()).inflate(R.layout.online_quiz_answer_select,
                parent,
                false);
        ViewHolder holder = new ViewHolder(answerSelectView);
        return holder;
    }

    @Override
    public void onBindViewHolder( ViewHolder holder, int position) {
        // Labels are 1-based, and the stored answer string is compared with this same label, so
        // position 2 shows "3" and is highlighted when an answer equals "3".
        int optionIndex = position + 1;

        holder.answerSelectButton.setText(String.valueOf(optionIndex));
        // Holders are reused, so without this reset a highlight left from an earlier bind would
        // stay on an option that is not selected.
        holder.answerSelectButton.setBackground(holder.defaultBackground);
        holder.answerSelectButton.setTextColor(holder.defaultTextColors);
        // Stored answers are looked up on every bind by exercise number and item index; a null
        // list leaves every button plain.
        List<ExerciseAnswer> existAnswerList = DatabaseProvider.getInstance().getExerciseAnswerDAO().getExerciseAnswerItemIndexList(exNo,itemIndex);
        if (existAnswerList != null) {
            for (int i = 0; i < existAnswerList.size(); i++) {
                // If several stored answers match, the same highlight is just applied again.
                if (existAnswerList.get(i).getAnswer().equals(String.valueOf(optionIndex))) {
                    holder.answerSelectButton.setBackgroundResource(R.drawable.quiz_ui_selectbutton_highlight);
                    holder.answerSelectButton.setTextColor(Color.DKGRAY);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // Only the size of the option list is used; the option objects themselves are never read
        // here.
        return qoptionList.size();
    }

}
