/*
 * Binds a list of ExerciseType objects to rows built from one layout and serves both the closed
 * view and the drop-down. The constructor keeps the layout id and the list, and
 * setListItemFieldResourceID supplies the ids of two TextViews. getCustomView then inflates a row
 * or reuses one and writes the type's display name and its getExType value into it.
 */
package com.velnedor.iesClient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.velnedor.iesClient.metadata.ExerciseType;

import java.util.List;

public class ExTypeListAdapter extends ArrayAdapter<ExerciseType> {
	
	private ExerciseType exType;
	private LayoutInflater inflater;

	private int exTypeListItemLayoutResID;
	private int exTypeNameViewResID;
	private int hiddenExTypeViewResID;
	
	private List<ExerciseType> exTypeList; 
	
	private TextView exTypeNameText;
	private TextView hiddenExTypeText;


	public ExTypeListAdapter(Context context, int textViewResourceId, List<ExerciseType> exList) {
		super(context, textViewResourceId, exList);
		
	    inflater = LayoutInflater.from(context);
		
	    exTypeListItemLayoutResID = textViewResourceId;
	    exTypeList = exList;
		
	}
	
	/**
	 * Must run before the first row is drawn, because both ids stay 0 until then and getCustomView
	 * looks up views with them.
	 */
	public void setListItemFieldResourceID(int exTypeNameViewResID, int hiddenExTypeViewResID){
	    
		this.exTypeNameViewResID = exTypeNameViewResID;
		this.hiddenExTypeViewResID = hiddenExTypeViewResID;
		
	}
	
	@Override
    public int getCount() {
        // Counts the list given to the constructor, the same one ArrayAdapter holds.
        return exTypeList.size();
    }
	
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) { 
	    // Drop-down rows and the closed view share one layout and one filling routine.
	    return getCustomView(position, convertView, parent);  
	}  
  
	@Override  
	public View getView(int position, View convertView, ViewGroup parent) {  
	    return getCustomView(position, convertView, parent);  
	}  

	public View getCustomView(int position, View convertView, ViewGroup parent) {
	    
	    // Only a missing row is inflated; a reused row just has its texts replaced.
	    if (convertView == null) {
	        convertView = inflater.inflate(exTypeListItemLayoutResID, null);  
	    } 
	    // A position past the end returns the row unfilled, so a recycled row would keep its old
	    // texts.
	    if (position < exTypeList.size()) {
	    	
	    	//取出第position項資料   
            exType = exTypeList.get(position);  
  
            //取出TextView物件   
            exTypeNameText = (TextView) convertView.findViewById(exTypeNameViewResID);  
            
            //把要顯示的文字內容填入TextView  
            exTypeNameText.setText(exType.getExTypeName());
            
            hiddenExTypeText = (TextView) convertView.findViewById(hiddenExTypeViewResID);
            // The getExType value is written as is, next to the display name set above.
            hiddenExTypeText.setText(exType.getExType());
            
	    }
	    
	    return convertView;
	    
	}

}
