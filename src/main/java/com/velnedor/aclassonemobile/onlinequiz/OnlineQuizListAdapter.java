/*
 * Binds each Exercise to the shared list row: its name, its course name, a small status image
 * strip, and a deadline line whose text and color depend on the days left as computed by
 * OnlineQuizListTimeTextUtil. The exercise status sets both the look and the click target. "O" is
 * drawn at full strength and opens OnlineQuizSummaryActivity with the serialized exercise. "CT" is
 * dimmed, shows the finished ball and opens ScoreSummaryActivity with the course, exercise number
 * and type. Server end dates arrive as "yyyy-MM-dd HH:mm:ss" and are shown as "yyyy/MM/dd".
 */
package com.velnedor.aclassonemobile.onlinequiz;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velnedor.aclassonemobile.R;
import com.velnedor.aclassonemobile.scoreRecord.ScoreSummaryActivity;
import com.velnedor.commonutils.utils.StringUtils;
import com.velnedor.iesClient.metadata.Exercise;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

public class OnlineQuizListAdapter extends RecyclerView.Adapter<OnlineQuizListAdapter.ViewHolder> {
    private List<Exercise> exerciseList;
    private Context context;

    /**
     * Static formatters shared by all instances. An end date is parsed with SERVER_DATE_PARSER and
     * printed again with DATE_PARSER, which drops the time of day.
     */
    private static SimpleDateFormat DATE_PARSER = new SimpleDateFormat("yyyy/MM/dd");
    private static SimpleDateFormat SERVER_DATE_PARSER = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout onlinequizListItemLayout;
        ImageView onlinequizListItemImageview;
        TextView onlinequizListItemLayoutTitleText, onlinequizListItemLayoutMakeText, onlinequizListItemLayoutTimeText;
        LinearLayout onlinequizListItemImageviewLayout;
        public ViewHolder(View itemView) {
            super(itemView);
            onlinequizListItemLayout = itemView.findViewById(R.id.common_list_item_layout);
            onlinequizListItemImageview = itemView.findViewById(R.id.common_list_item_imageview);
            onlinequizListItemLayoutTitleText = itemView.findViewById(R.id.common_list_item_layout_title_text);
            onlinequizListItemLayoutMakeText = itemView.findViewById(R.id.common_list_item_layout_make_text);
            onlinequizListItemLayoutTimeText = itemView.findViewById(R.id.common_list_item_layout_time_text);
            onlinequizListItemImageviewLayout = itemView.findViewById(R.id.common_list_item_imageview_layout);
        }
    }

    public OnlineQuizListAdapter(List<Exercise> mExerciseList, Context mContext) {
        exerciseList = mExerciseList;
        context = mContext;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View exerciseView = LayoutInflater.from(parent.getContext()).inflate(R.layout.common_list_layout_item,
                parent,
                false);
        ViewHolder holder = new ViewHolder(exerciseView);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Exercise exercise = exerciseList.get(position);

        holder.onlinequizListItemImageview.setImageResource(R.drawable.datalist_enote_enote_01);
        holder.onlinequizListItemLayoutTitleText.setText(exercise.getExName());
        holder.onlinequizListItemLayoutMakeText.setText(exercise.getCourseName());

        // The status strip is cleared and inflated again on each bind so a recycled row never
        // collects several strips. Inflating with a null parent means the strip's root layout
        // params are not applied.
        holder.onlinequizListItemImageviewLayout.removeAllViews();
        View statusContainer = LayoutInflater.from(context).inflate(R.layout.online_quiz_list_image, null);
        holder.onlinequizListItemImageviewLayout.addView(statusContainer);

        ImageView onlineQuizQuestionImageView = statusContainer.findViewById(R.id.online_quiz_question_imageView);
        ImageView onlineQuizStatusImageView = statusContainer.findViewById(R.id.online_quiz_status_imageView);

        // The cast requires the strip container to sit inside a LinearLayout. The size is fixed at
        // 60 by 30 dp and converted to pixels.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.onlinequizListItemImageviewLayout.getLayoutParams();
        params.width = dip2px(context, 60f);
        params.height = dip2px(context, 30f);
        holder.onlinequizListItemImageviewLayout.setLayoutParams(params);

        // Starts with the undone ball. Only the "CT" branch below swaps it and makes it visible.
        onlineQuizStatusImageView.setImageResource(R.drawable.flippedclassroom_prompt_ball_undone);

        try {
            // parseDateLine returns 0 when the date cannot be parsed, so a bad date shows the
            // under-one-day text instead of throwing.
            Long deadlineNumberOfDays = OnlineQuizListTimeTextUtil.getInstance().parseDateLine(exercise.getEndDTDate());

            // 若超過7天，直接顯示結束日期
            if (deadlineNumberOfDays > 7) {
                holder.onlinequizListItemLayoutTimeText.setTextColor(Color.BLACK);
                // The string resource named up_3days is the template used for this
                // more-than-7-days case, and its "date" placeholder receives the reformatted end
                // date.
                String deadlineDateText = StringUtils.replaceLocalize(
                        context.getString(R.string.exercise_list_deadline_up_3days),
                        new String[][]{{"date", DATE_PARSER.format(SERVER_DATE_PARSER.parse(exercise.getEndDTDate()))}}
                );
                holder.onlinequizListItemLayoutTimeText.setText(deadlineDateText);

            } else {

                if (3 <= deadlineNumberOfDays && deadlineNumberOfDays <= 7) {
                    holder.onlinequizListItemLayoutTimeText.setTextColor(Color.BLACK);
                    holder.onlinequizListItemLayoutTimeText.setText(
                            StringUtils.replaceLocalize(
                                    context.getString(R.string.exercise_list_deadline),
                                    new String[][]{{"day", String.valueOf(deadlineNumberOfDays)}}
                            )
                    );

                } else if (0 < deadlineNumberOfDays && deadlineNumberOfDays < 3) {
                    holder.onlinequizListItemLayoutTimeText.setTextColor(Color.RED);
                    holder.onlinequizListItemLayoutTimeText.setText(
                            StringUtils.replaceLocalize(
                                    context.getString(R.string.exercise_list_deadline),
                                    new String[][]{{"day", String.valueOf(deadlineNumberOfDays)}}
                            )
                    );

                } else if (deadlineNumberOfDays == 0) {
                    holder.onlinequizListItemLayoutTimeText.setTextColor(Color.RED);
                    holder.onlinequizListItemLayoutTimeText.setText(
                            context.getResources().getString(R.string.exercise_list_deadline_under_1day)
                    );

                } else{
                    holder.onlinequizListItemLayoutTimeText.setTextColor(Color.RED);
                    holder.onlinequizListItemLayoutTimeText.setText(
                            context.getResources().getString(R.string.exercise_list_close)
                    );
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // The status runs after the deadline colors and can override them. "O" keeps the deadline
        // color and hides the ball. Every other status sets the time text to the dim color too.
        // 0x8D is 141, so the dimmed text matches the 141/255 image alpha, about 55% opacity.
        if(exercise.getStatus().equals("O")) {
            onlineQuizQuestionImageView.setImageAlpha(255);
            onlineQuizStatusImageView.setImageAlpha(255);
            holder.onlinequizListItemLayoutTitleText.setTextColor(Color.BLACK);
            holder.onlinequizListItemLayoutMakeText.setTextColor(Color.BLACK);
            onlineQuizStatusImageView.setVisibility(View.INVISIBLE);

        } else if (exercise.getStatus().equals("CT")) {
            onlineQuizStatusImageView.setVisibility(View.VISIBLE);
            onlineQuizStatusImageView.setImageResource(R.drawable.flippedclassroom_prompt_ball_finished);
            onlineQuizQuestionImageView.setImageAlpha(141);
            onlineQuizStatusImageView.setImageAlpha(141);
            holder.onlinequizListItemLayoutTitleText.setTextColor(0x8D000000);
            holder.onlinequizListItemLayoutMakeText.setTextColor(0x8D000000);
            holder.onlinequizListItemLayoutTimeText.setTextColor(0x8D000000);

        } else {
            onlineQuizStatusImageView.setVisibility(View.INVISIBLE);
            onlineQuizQuestionImageView.setImageAlpha(141);
            onlineQuizStatusImageView.setImageAlpha(141);
            holder.onlinequizListItemLayoutTitleText.setTextColor(0x8D000000);
            holder.onlinequizListItemLayoutMakeText.setTextColor(0x8D000000);
            holder.onlinequizListItemLayoutTimeText.setTextColor(0x8D000000);
        }

        // The listener holds the final exercise bound at this position. Statuses other than "O"
        // and "CT", "CF" among them, do nothing on click.
        holder.onlinequizListItemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(exercise.getStatus().equals("O")) {
                    Intent onlineQuizSummaryIntent = new Intent(context, OnlineQuizSummaryActivity.class);
                    onlineQuizSummaryIntent.setAction(Intent.ACTION_VIEW);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("exercise", exercise);
                    onlineQuizSummaryIntent.putExtras(bundle);
                    context.startActivity(onlineQuizSummaryIntent);

                } else if(exercise.getStatus().equals("CT")) {
                    Intent scoreSummaryIntent = new Intent(context, ScoreSummaryActivity.class);
                    scoreSummaryIntent.setAction(Intent.ACTION_VIEW);
                    Bundle bundle = new Bundle();
                    bundle.putInt("currentCourseNo",exercise.getCourseNo());
                    bundle.putInt("currentExNo",exercise.getExNo());
                    bundle.putString("currentExType",exercise.getExType());
                    // A fixed student count of 0 is passed to the score summary.
                    bundle.putInt("studentCount", 0);
                    scoreSummaryIntent.putExtras(bundle);
                    context.startActivity(scoreSummaryIntent);

                } else if(exercise.getStatus().equals("CF")) {
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return exerciseList.size();
    }

    /**
     * Converts dp to pixels with the display density and truncates the result. At density 2.0, 60
     * dp becomes 120 px.
     */
    private int dip2px(Context context, float f) {
        return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, f, context.getResources().getDisplayMetrics());
    }
}
