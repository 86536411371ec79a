/*
 * Supplies one grid cell per exercise attachment for the quiz summary's GridView. Each cell shows
 * an icon and a label chosen by the attachment's file type: "external", "pdf", "movie", or
 * anything else as a generic download. The list from the constructor is kept by reference and read
 * on every call. Item ids are plain positions, so the activity's click handler can index that same
 * list. Inflated cells are reused through a ViewHolder kept in the view's tag.
 */
package com.velnedor.aclassonemobile.onlinequiz;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.velnedor.aclassonemobile.R;
import com.velnedor.iesClient.metadata.ExerciseAttach;

import java.util.List;

public class OnlineQuizSummaryResourceAdapter extends BaseAdapter {
    /**
     * Caches a cell's child views. It is attached as the tag when the cell is first inflated and
     * read back whenever the cell is recycled.
     */
    private static class ViewHolder {
        private ImageView onlineQuizSummaryResourceImageView;
        private TextView onlineQuizSummaryResourceText;
        private ConstraintLayout onlineQuizSummaryResourceConstraintLayout;
    }

    private Context context;
    private List<ExerciseAttach> exerciseAttachList;

    public OnlineQuizSummaryResourceAdapter(Context context, List<ExerciseAttach> exerciseAttachList) {
        this.context = context;
        this.exerciseAttachList = exerciseAttachList;
    }

    @Override
    public int getCount() {
        return exerciseAttachList.size();
    }

    @Override
    public Object getItem(int i) {
        return exerciseAttachList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is the position itself; for example, the third attachment has id 2.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        ExerciseAttach exerciseAttach = exerciseAttachList.get(position);

        // A recycled view already carries its ViewHolder, so inflation and findViewById lookups
        // happen only for newly created cells.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate( R.layout.onlinequiz_summary_resource_adapter, null);
            holder = new OnlineQuizSummaryResourceAdapter.ViewHolder();
            holder.onlineQuizSummaryResourceImageView = (ImageView) convertView.findViewById(R.id.online_quiz_summary_resource_image_view);
            holder.onlineQuizSummaryResourceText = (TextView) convertView.findViewById(R.id.online_quiz_summary_resource_text);
            holder.onlineQuizSummaryResourceConstraintLayout = (ConstraintLayout) convertView.findViewById(R.id.online_quiz_summary_resource_constraint_layout);
            convertView.setTag(holder);
        } else {
            holder = (OnlineQuizSummaryResourceAdapter.ViewHolder) convertView.getTag();
        }

        // Every branch sets both the icon and the text, so a recycled cell never keeps the
        // previous attachment's look. Unknown types fall through to the download style.
        if(exerciseAttach.getFileType().equals("external")) {
            holder.onlineQuizSummaryResourceImageView.setImageResource(R.drawable.flippedclassroom_tags_resource_webpage_highlight_01);
            holder.onlineQuizSummaryResourceText.setText(this.context.getResources().getString(R.string.exercise_summary_external));
        } else if(exerciseAttach.getFileType().equals("pdf")) {
            holder.onlineQuizSummaryResourceImageView.setImageResource(R.drawable.flippedclassroom_tags_resource_pdf_highlight_01);
            holder.onlineQuizSummaryResourceText.setText(this.context.getResources().getString(R.string.exercise_summary_pdf));
        } else if(exerciseAttach.getFileType().equals("movie")) {
            holder.onlineQuizSummaryResourceImageView.setImageResource(R.drawable.flippedclassroom_tags_resource_clips_highlight_01);
            holder.onlineQuizSummaryResourceText.setText(this.context.getResources().getString(R.string.exercise_summary_movie));
        } else {
            holder.onlineQuizSummaryResourceImageView.setImageResource(R.drawable.flippedclassroom_tags_resource_accessory_highlight_01);
            holder.onlineQuizSummaryResourceText.setText(this.context.getResources().getString(R.string.exercise_summary_download));
        }

        return convertView;
    }
}
