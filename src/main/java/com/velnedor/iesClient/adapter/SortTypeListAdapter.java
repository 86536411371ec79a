/*
 * Binds a list of SortType objects to rows built from one layout, both for the closed view and for
 * the drop-down. The constructor stores the layout id and the list, and setListItemFieldResourceID
 * gives the ids of the two TextViews. getCustomView inflates a row or reuses one, then writes the
 * sort type's display name and its getSortType value into that row.
 */
package com.velnedor.iesClient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.velnedor.iesClient.metadata.SortType;

import java.util.List;

public class SortTypeListAdapter extends ArrayAdapter<SortType>{

	private SortType sortType;
	private LayoutInflater inflater;

	private int sortTypeListItemLayoutResID;
	private int sortTypeNameViewResID;
	private int hiddenSortTypeViewResID;
	
	private List<SortType> sortTypeList; 
	
	private TextView sortTypeNameText;
	private TextView hiddenSortTypeText;

	public SortTypeListAdapter(Context context, int textViewResourceId, List<SortType> sortList) {
		super(context, textViewResourceId, sortList);
		
	    inflater = LayoutInflater.from(context);
		
	    sortTypeListItemLayoutResID = textViewResourceId;
	    sortTypeList = sortList;
		
	}
	
	/**
	 * Call before the first row is drawn, because both ids default to 0 and getCustomView looks up
	 * views with them.
	 */
	public void setListItemFieldResourceID(int sortTypeNameViewResID, int hiddenSortTypeViewResID){
	    
		this.sortTypeNameViewResID = sortTypeNameViewResID;
		this.hiddenSortTypeViewResID = hiddenSortTypeViewResID;
		
	}
	
	@Override
    public int getCount() {
        // Counts the list passed to the constructor, the same list ArrayAdapter holds.
        return sortTypeList.size();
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
	    
	    if (convertView == null) {
	        // A missing row is inflated without attaching it to parent; a recycled row is reused
	        // and only its texts change.
	        convertView = inflater.inflate(sortTypeListItemLayoutResID, null);  
	    } 
	    // A position past the end returns the row unfilled, so a recycled row keeps whatever texts
	    // it had.
	    if (position < sortTypeList.size()) {
	    	
	    	//取出第position項資料   
            sortType = sortTypeList.get(position);  
  
            //取出TextView物件   
            sortTypeNameText = (TextView) convertView.findViewById(sortTypeNameViewResID);  
            
            //把要顯示的文字內容填入TextView  
            sortTypeNameText.setText(sortType.getSortTypeName());
            
            hiddenSortTypeText = (TextView) convertView.findViewById(hiddenSortTypeViewResID);
            // The getSortType value is written unchanged, next to the display name set above.
            hiddenSortTypeText.setText(sortType.getSortType());
            
	    }
	    
	    return convertView;
	    
	}
	
}
