/*
 * Adapts a two-level city list for an ExpandableListView: each group map supplies a "groupName"
 * label and each child map a "cityName" label, and both levels are drawn with the same
 * standart_listview_item layout. The lists are index-aligned, so children.get(g) is the child list
 * for groups.get(g), and children needs at least as many entries as groups or child lookups throw
 * IndexOutOfBoundsException. The constructor keeps the caller's lists by reference.
 */
package com.beldario.appid1427.binder_module;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldario.appid1427.R;

import java.util.ArrayList;
import java.util.Map;

public class CityExpandableAdapter extends BaseExpandableListAdapter {
	
	Context context;

	/**
	 * Group rows in display order; getGroupCount, getGroup and getGroupView index straight into
	 * it.
	 */
	ArrayList<Map<String,String>> groups;
	ArrayList<ArrayList<Map<String,String>>> children;
	ArrayList<Map<String,String>> extraItems;
	
	public CityExpandableAdapter(Context context, ArrayList<Map<String,String>> groups, ArrayList<ArrayList<Map<String,String>>> children, ArrayList<Map<String,String>> extraItems) {
		this.context = context;
		this.groups = groups;
		this.children = children;
		this.extraItems = extraItems;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		
		return children.get(groupPosition).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		
		// IDs are just positions, and hasStableIds reports false, so the list does not treat them
		// as lasting identities.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		
		View v = convertView;
		
		// A non-null convertView is a recycled row, so the layout is inflated only when nothing
		// can be reused.
		if (v == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.standart_listview_item, parent, false);
        }

		TextView label = (TextView) v.findViewById(R.id.standart_listview_item_text);
        
        label.setText(children.get(groupPosition).get(childPosition).get("cityName"));
        
        return v;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		
		return children.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		
		return groups.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		
		return groups.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		
		View v = convertView;
		
		if (v == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.standart_listview_item, parent, false);
        }
		
		TextView label = (TextView) v.findViewById(R.id.standart_listview_item_text);
        
        label.setText(groups.get(groupPosition).get("groupName"));
        
        ImageView icon = (ImageView) v.findViewById(R.id.standart_listview_item_icon);
        // Group rows always make the icon visible, while child rows never touch it. Expanded
        // groups show the right chevron and collapsed ones the expand-more arrow.
        icon.setVisibility(View.VISIBLE);
        if(isExpanded)
        	icon.setImageResource(R.drawable.ic_chevron_right_grey600_24dp);
        else
        	icon.setImageResource(R.drawable.ic_expand_more_grey600_24dp);
        
        return v;
	}

	@Override
	public boolean hasStableIds() {
		
		// False because the IDs are positions, which shift whenever groups or children are
		// inserted or removed.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		
		return true;
	}

}
