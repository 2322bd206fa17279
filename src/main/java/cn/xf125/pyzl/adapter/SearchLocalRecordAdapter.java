/*
 * Feeds a ListView with SearchRecordBo rows, showing each record's keyword and city in a
 * search_record_item row. The record's location is not shown. The list is held by reference, so
 * the caller edits it and calls notifyDataSetChanged to refresh. Rows are inflated once and reused
 * through a ViewHolder kept in the row's tag.
 */
package cn.xf125.pyzl.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.xf125.pyzl.R;
import cn.xf125.pyzl.bo.SearchRecordBo;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索历史适配器
 *
 */
public class SearchLocalRecordAdapter extends BaseAdapter {
	private List<SearchRecordBo> mRecords;
	private Context mContext;
	
	/**
	 * A null list shows no rows.
	 */
	public SearchLocalRecordAdapter(Context mContext, List<SearchRecordBo> list){
		if(list==null){
			list = new ArrayList<SearchRecordBo>();
		}
		mRecords = list;
		this.mContext = mContext;
	}
	
	@Override
	public int getCount() {
		return mRecords.size();
	}

	@Override
	public Object getItem(int pos) {
		return mRecords.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		// The position doubles as the row id.
		return pos;
	}

	@Override
	public View getView(int pos, View view, ViewGroup parent) {
		SearchRecordBo bo = mRecords.get(pos);
		ViewHolder viewHolder = null;
		// A new row is inflated without attaching it, and its TextViews are cached; a recycled row
		// reads its holder from the tag instead.
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(
					R.layout.search_record_item, parent, false);
			viewHolder.tvKeyword = (TextView) view.findViewById(R.id.record_keyword);
			viewHolder.tvCity = (TextView) view.findViewById(R.id.record_city);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		// Both texts are set on every bind, so a recycled row shows the current record.
		viewHolder.tvKeyword.setText(bo.getKeyword());
		viewHolder.tvCity.setText(bo.getCity());
		return view;
	}

	final static class ViewHolder {
		TextView tvKeyword;
		TextView tvCity;
	}
}
