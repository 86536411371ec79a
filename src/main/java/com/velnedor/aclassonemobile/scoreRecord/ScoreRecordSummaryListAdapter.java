/*
 * Turns each Score into a list card with an exam-type icon, a shortened exam name, the course name
 * and the record's creation time. Records not marked "T" as complete also get a light-gray
 * not-participated label. Tapping a card finds the record's course in courseList and opens
 * ScoreSummaryActivity with the course number, exam number, exam type and that course's student
 * count. The receiving tabs read those keys back.
 */
package com.velnedor.aclassonemobile.scoreRecord;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velnedor.aclassonemobile.R;
import com.velnedor.aclassonemobile.util.LogHelper;
import com.velnedor.commonutils.utils.StringUtils;
import com.velnedor.iesClient.metadata.Course;
import com.velnedor.iesClient.metadata.Score;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

public class ScoreRecordSummaryListAdapter 
   extends RecyclerView.Adapter<ScoreRecordSummaryListAdapter.ViewHolder> {
	/**
	 * The server sends "yyyy-MM-dd HH:mm:ss"; cards show "yyyy/MM/dd HH:mm", so seconds are
	 * dropped.
	 */
	private static SimpleDateFormat DATE_PARSER = new SimpleDateFormat("yyyy/MM/dd HH:mm");
	private static SimpleDateFormat SERVER_DATE_PARSER =
           new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Names shorter than 19 characters show whole; a 25-character name shows its first 19 plus
	 * "...", and a name of exactly 19 still gets "..." appended.
	 */
	private final int TITLE_TEXT_LENGTH = 19;
	private List<Score> scoreList = null;
	private List<Course> courseList = null;
	private Score score = null;
	
	/**
     * An adapter which turn a list which include score like object to a list with card style.
     */
    public ScoreRecordSummaryListAdapter(List<Score> scoreList, List<Course> courseList,
            Context context){
        this.context = context;
        this.scoreList = scoreList;
        this.courseList = courseList;
    }
    
    @Override
    public int getItemCount(){
       // scoreList must be non-null; ScoreRecordListActivity only builds this adapter for a
       // non-empty list.
       return scoreList.size();
    }
    
    @Override
    public ScoreRecordSummaryListAdapter.ViewHolder onCreateViewHolder(
    	      ViewGroup parent, int viewType){
        View view = LayoutInflater.from(parent.getContext()).
               inflate(R.layout.common_list_layout_item, parent, false);
        return new ViewHolder(view);
    }
    
    @Override
    public void onBindViewHolder(ViewHolder holder, int position){
    	// This local shadows the unused field, and the click listener below captures it, so each
    	// card opens its own record.
    	Score score = this.scoreList.get(position);
    	/* 1. Set images */
        holder.listItemImageview.
               setImageResource(this.getExTypeImageResID(score.getExType()));
        /* 2. Set title */
        if(score.getExName().length() < TITLE_TEXT_LENGTH){
            holder.listItemLayoutTitleText.setText(score.getExName());
        }
        else{
            holder.listItemLayoutTitleText.
                   setText(score.getExName().substring(0, TITLE_TEXT_LENGTH) + "...");
        }
        /* 3. Set course name */
        holder.listItemLayoutMakeText.setText(score.getCourseName());
        // Both branches parse the server date, so one catch covers them; a ParseException blanks
        // the time text and logs it.
        try {
	   		/* MyHasComplete other than "T" means not participated */
	   		if(score.getMyHasComplete().equals("T")){
	   			holder.listItemLayoutTimeTextNoUse.setVisibility(View.GONE);
	   			// The reformatted creation time goes in under the key "date" to fill the localized
	   			// time template.
	   			String hintText = StringUtils.replaceLocalize(this.context.
								        getString(R.string.common_list_time_text),
								        new String[][]{{"date", DATE_PARSER.
										format(SERVER_DATE_PARSER.parse(
												       score.getCreatedDT().getDate()))}});
		   	    holder.listItemLayoutTimeText.setText(hintText);
	   		}
	   		else{
	   			String notParticipiated = this.context.
	   					      getString(R.string.common_list_not_participated_text);
	   			SpannableString notParticipatedSpannable =
	   					        new SpannableString(notParticipiated);
	   			// The gray span covers the whole string, and the exclusive flags keep it from
	   			// spreading to text inserted at either end.
	   			notParticipatedSpannable.setSpan(new ForegroundColorSpan(Color.LTGRAY),
	   					       0, notParticipiated.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                String hintText = StringUtils.replaceLocalize(this.context.
					              getString(R.string.common_list_time_text),
					              new String[][]{{"date", DATE_PARSER.format(
							              SERVER_DATE_PARSER.parse(score.getCreatedDT().getDate()))}});
	   			holder.listItemLayoutTimeText.setText(hintText);
	   			holder.listItemLayoutTimeTextNoUse.setVisibility(View.VISIBLE);
	   		    holder.listItemLayoutTimeTextNoUse.setText(notParticipatedSpannable);
	   		}
		}
		catch (ParseException e){
			holder.listItemLayoutTimeText.setText("");
			LogHelper.printStackTrace(e);
		}
        /* 點選列表時進入該項目的成績摘要 */
        holder.listItemLayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Linear search by course number; with no match the student count sent is 0.
				Course course = null;
				for(Course courseCandidate: courseList){
					if(courseCandidate.getCourseNo() == score.getCourseNo()){
						course = courseCandidate;
						break;
					}
				}
				// ScoreSummaryActivity forwards this bundle unchanged as arguments to its tabs,
				// which read these same keys.
				Intent intent = new Intent(context, ScoreSummaryActivity.class);
				intent.setAction(Intent.ACTION_VIEW);
				Bundle bundle = new Bundle();
				bundle.putInt("currentCourseNo", score.getCourseNo());
				bundle.putInt("currentExNo", score.getExNo());
				bundle.putString("currentExType", score.getExType());
				if(course != null){
					bundle.putInt("studentCount", course.getStudentCount());
				}
				else{
					bundle.putInt("studentCount", 0);
				}
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
        });
    }
    
    /**
     * Maps type codes H, O, A, K and L to their icons, shows the online quiz icon for null, and
     * returns 0 for any other code.
     */
    private int getExTypeImageResID(String type){
    	if(type != null){
    		if(type.equals("H")){
    			return R.drawable.datalist_assessmentrecords_hiteach_01;
    		}
    		else if(type.equals("O")){
    			return R.drawable.datalist_assessmentrecords_marking;
    		}
    		else if(type.equals("A")){
    			return R.drawable.datalist_assessmentrecords_onlinequiz;
    		}
			else if(type.equals("K")){
    			return R.drawable.datalist_assessmentrecords_competition;
    		}
			else if(type.equals("L")){
    			return R.drawable.datalist_assessmentrecords_event;
    		}
    	}
    	else{
    		return R.drawable.datalist_assessmentrecords_onlinequiz;
    	}
    	return 0;
    }

    /**
     * Using to show the detail of card view.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
    	LinearLayout listItemLayout;
        ImageView listItemImageview;
        TextView listItemLayoutTitleText;
        TextView listItemLayoutMakeText;
        TextView listItemLayoutTimeText;
        TextView listItemLayoutTimeTextNoUse;

        public ViewHolder(View itemView) {
    		super(itemView);
    		listItemLayout = (LinearLayout) itemView.findViewById(R.id.common_list_item_layout);
    		listItemImageview = (ImageView) itemView.findViewById(R.id.common_list_item_imageview);
    		listItemLayoutTitleText =
    				(TextView) itemView.findViewById(R.id.common_list_item_layout_title_text);
    		listItemLayoutMakeText =
    				(TextView) itemView.findViewById(R.id.common_list_item_layout_make_text);
    		listItemLayoutTimeText =
    				(TextView) itemView.findViewById(R.id.common_list_item_layout_time_text);
    		listItemLayoutTimeTextNoUse =
                    (TextView) itemView.findViewById(R.id.common_list_item_layout_time_text_nouse);
    	}
    }
}
