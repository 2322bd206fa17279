/*
 * Feeds a ListView with Baidu place suggestions, showing each SuggestionInfo's key and city in a
 * suggestion_item row. setDatas swaps in a new list, and the constructor routes through it so that
 * null handling lives in one place. getDatas returns that same list, letting a caller map a
 * clicked position to its suggestion. Rows are recycled with a ViewHolder kept in the row's tag.
 */
package cn.xf125.pyzl.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.xf125.pyzl.R;

import com.baidu.mapapi.search.sug.SuggestionResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 地点联想结果适配器
 *
 */
public class SuggestionAdapter extends BaseAdapter {
	private List<SuggestionResult.SuggestionInfo> mDatas;
	private Context mContext;
	
	public SuggestionAdapter(Context mContext, List<SuggestionResult.SuggestionInfo> list){
		this.mContext = mContext;
		setDatas(list);
	}
	
	/**
	 * A null list shows no rows; the caller calls notifyDataSetChanged.
	 */
	public void setDatas(List<SuggestionResult.SuggestionInfo> list){
		if(list==null){
			list = new ArrayList<SuggestionResult.SuggestionInfo>();
		}
		mDatas = list;
	}
	
	/**
	 * The returned list is the one the rows read, so changes to it change what is shown.
	 */
	public List<SuggestionResult.SuggestionInfo> getDatas(){
		return mDatas;
	}
	
	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public Object getItem(int pos) {
		return mDatas.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int pos, View view, ViewGroup parent) {
		SuggestionResult.SuggestionInfo info = mDatas.get(pos);
		ViewHolder viewHolder = null;
		// Inflate and cache the TextViews only when there is no row to recycle.
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(
					R.layout.suggestion_item, parent, false);
			viewHolder.tvKey = (TextView) view.findViewById(R.id.suggestion_key);
			viewHolder.tvCity = (TextView) view.findViewById(R.id.suggestion_city);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		// key and city are public fields of SuggestionInfo. A null value leaves the field empty,
		// since TextView shows null text as "".
		viewHolder.tvKey.setText(info.key);
		viewHolder.tvCity.setText(info.city);
		return view;
	}

	final static class ViewHolder {
		TextView tvKey;
		TextView tvCity;
	}
}
