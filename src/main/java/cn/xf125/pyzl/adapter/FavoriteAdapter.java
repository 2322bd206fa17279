/*
 * Feeds a ListView with FavoriteBo rows, each showing the favourite's remark and address in a
 * favorite_item row. The list is kept by reference and the adapter has no add method, so rows
 * change only when the caller's list changes and notifyDataSetChanged is called. Rows are inflated
 * once and then reused through a ViewHolder in each row's tag.
 */
package cn.xf125.pyzl.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.xf125.pyzl.R;
import cn.xf125.pyzl.bo.FavoriteBo;

import java.util.ArrayList;
import java.util.List;

/**
 * 收藏列表适配器
 *
 */
public class FavoriteAdapter extends BaseAdapter {
	private List<FavoriteBo> mFavorites;
	private Context mContext;
	
	/**
	 * A null list shows no rows.
	 */
	public FavoriteAdapter(Context mContext, List<FavoriteBo> list){
		if(list==null){
			list = new ArrayList<FavoriteBo>();
		}
		mFavorites = list;
		this.mContext = mContext;
	}
	
	@Override
	public int getCount() {
		return mFavorites.size();
	}

	@Override
	public Object getItem(int pos) {
		return mFavorites.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int pos, View view, ViewGroup parent) {
		FavoriteBo bo = mFavorites.get(pos);
		ViewHolder viewHolder = null;
		// Inflate and cache the two TextViews only for a new row; a recycled row takes its holder
		// back from the tag.
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(
					R.layout.favorite_item, parent, false);
			viewHolder.tvRemark = (TextView) view.findViewById(R.id.favorite_remark);
			viewHolder.tvAddress = (TextView) view.findViewById(R.id.favorite_address);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		// Both fields are rebound each time so that a reused row drops its old texts.
		viewHolder.tvRemark.setText(bo.getRemark());
		viewHolder.tvAddress.setText(bo.getAddress());
		return view;
	}

	final static class ViewHolder {
		TextView tvRemark;
		TextView tvAddress;
	}
}
