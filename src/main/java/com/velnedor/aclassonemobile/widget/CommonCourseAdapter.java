package com.velnedor.aclassonemobile.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnedor.aclassonemobile.R;
import com.velnedor.iesClient.metadata.Course;

import java.util.List;

/**
 * Course Search資料
 */
public class CommonCourseAdapter extends BaseAdapter {

    /**
     * Caches the row's child views on the recycled view, so findViewById runs only when a row is
     * first inflated.
     */
    private static class ViewHolder {

        /**
         * Course名稱
         */
        TextView courseItemText;

        /**
         * Course選擇狀態
         */
        ImageView courseItemPointer;
    }
    /**
     * 輸入介面的LayoutInflater
     */
    private LayoutInflater inflater = null;
    /**
     * Course資訊列表
     */
    private List<Course> courseList = null;
    /**
     * 選擇項目
     */
    private int selection = 0;
    /**
     * 系統資源
     */
    private Context context = null;

    /**
     * 初始化
     * @param context 系統資源
     * @param courseList Course資訊列表
     * @param selection 選擇項目
     */
    public CommonCourseAdapter(Context context, List<Course> courseList, int selection) {
        /*Get the LayoutInflater from the currently running activity*/
        inflater = LayoutInflater.from(context);

        /*Set the courses for this course searching*/
        this.courseList = courseList;

        // Kept to resolve the highlight color resource in getView.
        this.context = context;

        // Index of the highlighted row. A value outside 0 to count minus 1 highlights no row.
        this.selection = selection;
    }

    /**
     * 取得Course資料數目
     * @return Course資料數目
     */
    @Override
    public int getCount() {
        /*Get the number of courses*/
        return courseList.size();
    }

    /**
     * 取得course資料
     * @param position course索引
     * @return Course資料
     */
    @Override
    public Object getItem(int position) {
        /*Get the course from the list of courses*/
        return courseList.get(position);
    }

    /**
     * 取得item ID
     * @param position item索引
     * @return item id
     */
    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not follow an item when the list changes.
        return position;
    }

    /**
     * 取得item view
     * @param position item索引
     * @param convertView list layout view
     * @param parent parent view
     * @return item的view
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        Course course = courseList.get(position);

        // A null convertView means no recycled row is available; otherwise its tag holds the
        // ViewHolder set below.
        if(convertView == null) {
            /*Init Item's Layout*/
            convertView = inflater.inflate(R.layout.common_list_layout_course_item, parent, false);

            holder = new ViewHolder();
            holder.courseItemText = (TextView) convertView.findViewById(R.id.course_item_text);
            holder.courseItemPointer = (ImageView) convertView.findViewById(R.id.course_item_pointer);

            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder)convertView.getTag();
        }

        // Text, color and pointer are set on every call, because a recycled row keeps the previous
        // row's state.
        holder.courseItemText.setText(course.getCourseName());

        if(selection == position){
            /*Highlight the selected item and show its pointer*/
            holder.courseItemText.setTextColor(context.getResources().getColor(R.color.main_background_color_white));
            holder.courseItemPointer.setVisibility(View.VISIBLE);
        }
        else{
            /*Set unselected item text as blue and hide its pointer*/
            holder.courseItemText.setTextColor(0xFF547CC5);
            // INVISIBLE keeps the pointer's space, so text stays aligned with the selected row.
            holder.courseItemPointer.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }
}
