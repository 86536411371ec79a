/*
 * Binds a list of Course objects to rows built from one layout and uses the same rows for the
 * closed view and the drop-down, as in a Spinner. The constructor keeps the layout id and the
 * list. setListItemFieldResourceID supplies the ids of three TextViews. getCustomView then
 * inflates a row or reuses one and writes the course name, number and student count into it.
 */
package com.velnedor.iesClient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.velnedor.iesClient.metadata.Course;

import java.util.List;

public class CourseListAdapter extends ArrayAdapter<Course> {
	
	private Course course;
	private LayoutInflater inflater;

	/**
	 * Layout inflated for each new row; it is the same resource id handed to ArrayAdapter.
	 */
	private int courseListItemLayoutResID;
	private int courseNameViewResID;
	private int hiddenCourseNoViewResID;
	private int hiddenCourseStuCountViewResID;
	
	private List<Course> courseList; 
	
	private TextView courseNameText;
	private TextView hiddenCourseNoText;
	private TextView hiddenCourseStuCountText;

	public CourseListAdapter(Context context, int textViewResourceId, List<Course> cList) {
		super(context, textViewResourceId, cList);
		
	    inflater = LayoutInflater.from(context);
	    
	    courseListItemLayoutResID = textViewResourceId;
	    
	    courseList = cList;
	}
	
	/**
	 * Must run before the first row is drawn, because until then all three ids are 0 and
	 * getCustomView looks up views with those values.
	 */
	public void setListItemFieldResourceID(int courseNameViewResID, int hiddenCourseNoViewResID, int hiddenCourseStuCountViewResID){
	    
		this.courseNameViewResID = courseNameViewResID;
		this.hiddenCourseNoViewResID = hiddenCourseNoViewResID;
		this.hiddenCourseStuCountViewResID = hiddenCourseStuCountViewResID;
		
	}
	
	@Override
    public int getCount() {
        return courseList.size();
    }
	
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) { 
	    // The drop-down rows and the closed view share one layout and one filling routine.
	    return getCustomView(position, convertView, parent);  
	}  
  
	@Override  
	public View getView(int position, View convertView, ViewGroup parent) {  
	    return getCustomView(position, convertView, parent);  
	}
	
	public View getCustomView(int position, View convertView, ViewGroup parent) {
	    
	    // A recycled row is reused as is and only its texts are rewritten; a new row is inflated
	    // without attaching it to parent.
	    if (convertView == null) {
	        convertView = inflater.inflate(courseListItemLayoutResID, null);  
	    } 
	    // A position past the end returns the row unfilled, so a recycled row keeps its earlier
	    // texts.
	    if (position < courseList.size()) {
	    	
	    	//取出第position項資料   
            course = courseList.get(position);  
  
            //取出TextView物件   
            courseNameText = (TextView) convertView.findViewById(courseNameViewResID);  
            
            //把要顯示的文字內容填入TextView  
            courseNameText.setText(course.getCourseName());
            
            hiddenCourseNoText = (TextView) convertView.findViewById(hiddenCourseNoViewResID);
            // The number is written as decimal text, so course number 42 shows as "42"; the
            // student count below is converted the same way.
            hiddenCourseNoText.setText(Integer.toString(course.getCourseNo()));
            
            hiddenCourseStuCountText = (TextView) convertView.findViewById(hiddenCourseStuCountViewResID);
            hiddenCourseStuCountText.setText(Integer.toString(course.getStudentCount()));
            
	    }
	    
	    return convertView;
	    
	}

}
