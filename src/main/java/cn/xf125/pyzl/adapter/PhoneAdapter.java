/*
 * Supplies a contact ListView whose rows show a name, a number and an optional group header. The
 * constructor puts the recommended contacts from PhoneHelper ahead of the given list. For each
 * row, getView shows the header only when the row is the first one in its group. A row's group is
 * the upper-cased first char of its sort key, and getPositionForSection finds the group's first
 * row by scanning from the top. The '#' group is labelled as recent contacts.
 */
package cn.xf125.pyzl.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.xf125.pyzl.PhoneHelper;
import cn.xf125.pyzl.R;
import cn.xf125.pyzl.bo.PhoneBo;

import java.util.ArrayList;
import java.util.List;

import me.albenia.util.StringUtils;

/**
 * 通讯录适配器
 *
 */
public class PhoneAdapter extends BaseAdapter {
	/**
	 * Backing list read by getCount, getItem and getView; update replaces it with the caller's
	 * list.
	 */
	private List<PhoneBo> mAllPhones = new ArrayList<PhoneBo>();
	private List<PhoneBo> mRecommendPhones = null;
    private Context mContext;
	
    public PhoneAdapter(Context mContext,List<PhoneBo> list){
    	// A null list is treated as empty.
    	if(list==null){
    		list = new ArrayList<PhoneBo>();
    	}
    	// Recommended contacts are fetched once here; a null result becomes an empty list so the
    	// addAll below cannot fail.
    	mRecommendPhones = PhoneHelper.getInstance(mContext).getRecommentContacts();
    	if(mRecommendPhones==null){
    		mRecommendPhones = new ArrayList<PhoneBo>();
    	}
    	mAllPhones.addAll(mRecommendPhones);
    	mAllPhones.addAll(list);
    	this.mContext = mContext;
    }
    
    public void update(List<PhoneBo> list){
    	// Keeps the caller's list itself, so recommended contacts stay only if the caller includes
    	// them.
    	mAllPhones = list;
    	notifyDataSetChanged();
    }
    
	@Override
	public int getCount() {
		return mAllPhones.size();
	}

	@Override
	public Object getItem(int pos) {
		return mAllPhones.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int pos, View view, ViewGroup parent) {
		PhoneBo bo = mAllPhones.get(pos);
		ViewHolder viewHolder = null;
		// The three TextViews are looked up once and kept in a ViewHolder tag, which recycled rows
		// reuse.
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(
					R.layout.phonelist_item, null);
			viewHolder.tvName = (TextView) view.findViewById(R.id.name);
			viewHolder.tvLetter = (TextView) view.findViewById(R.id.catalog);
			viewHolder.tvNumber = (TextView) view.findViewById(R.id.number);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		
		// Example: keys "bai", "Bei", "chen" give groups 'B', 'B', 'C', and
		// getPositionForSection('B') returns 0, so rows 0 and 2 show a header and row 1 hides it.
		int section = getSectionForPosition(pos);
		if (pos == getPositionForSection(section)) {
			viewHolder.tvLetter.setVisibility(View.VISIBLE);
			// 35 ('#') 为最近联系分组
			if(section==35){
				viewHolder.tvLetter.setText("最近联系");
			}else{
				viewHolder.tvLetter.setText(bo.getSortkey().charAt(0)+"");
			}
		} else {
			// GONE frees the header's space, and the header must be reset here because a recycled
			// row may still show it.
			viewHolder.tvLetter.setVisibility(View.GONE);
		}
		
		//若联系人没有名字，直接显示电话号码，隐藏下面的电话
		if(StringUtils.isEmpty(bo.getName())){
			viewHolder.tvName.setText(bo.getNumber());
			viewHolder.tvNumber.setVisibility(View.GONE);
		}else{
			viewHolder.tvName.setText(bo.getName());
			viewHolder.tvNumber.setText(bo.getNumber());
			// Set visible again because a recycled row may have hidden the number.
			viewHolder.tvNumber.setVisibility(View.VISIBLE);
		}
		return view;

	}

	final static class ViewHolder {
		TextView tvLetter;
		TextView tvName;
		TextView tvNumber;
	}
	
	public List<PhoneBo> getPhones(){
		return mAllPhones;
	}

	/**
	 * Linear scan run for every row drawn; returns the first index whose upper-cased key initial
	 * equals section, or -1. Every sort key must be non-empty, or charAt(0) throws.
	 */
	public int getPositionForSection(int section) {
		for (int i = 0; i < getCount(); i++) {
			String sortStr = mAllPhones.get(i).getSortkey();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Upper-cased like getPositionForSection, so a lower-case key finds its own section.
	 */
	private int getSectionForPosition(int position) {
		return mAllPhones.get(position).getSortkey().toUpperCase().charAt(0);
	}

	public Object[] getSections() {
		return null;
	}

}
