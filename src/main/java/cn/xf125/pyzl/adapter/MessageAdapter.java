/*
 * Feeds a ListView with MessageBo rows in the message_item layout, showing the sender phone,
 * address and message text. These are the same three fields ChatAdapter shows, but there is no add
 * method: the list is kept by reference, and rows change only through the caller's list and
 * notifyDataSetChanged. A ViewHolder in each row's tag spares repeated findViewById calls on
 * recycled rows.
 */
package cn.xf125.pyzl.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.xf125.pyzl.R;
import cn.xf125.pyzl.bo.MessageBo;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息列表适配器
 *
 */
public class MessageAdapter extends BaseAdapter {
	private List<MessageBo> mMessages;
	private Context mContext;
	
	/**
	 * A null list shows no rows.
	 */
	public MessageAdapter(Context mContext, List<MessageBo> list){
		if(list==null){
			list = new ArrayList<MessageBo>();
		}
		mMessages = list;
		this.mContext = mContext;
	}
	
	@Override
	public int getCount() {
		return mMessages.size();
	}

	@Override
	public Object getItem(int pos) {
		return mMessages.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		// Ids are positions, so they follow the row rather than the message.
		return pos;
	}

	@Override
	public View getView(int pos, View view, ViewGroup parent) {
		MessageBo bo = mMessages.get(pos);
		ViewHolder viewHolder = null;
		// Only a new row is inflated; attachToRoot stays false because the ListView adds the row
		// itself.
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(
					R.layout.message_item, parent, false);
			viewHolder.tvFrom = (TextView) view.findViewById(R.id.message_from);
			viewHolder.tvAddress = (TextView) view.findViewById(R.id.message_address);
			viewHolder.tvMessage = (TextView) view.findViewById(R.id.message_content);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		// All three texts are set on every call, because a recycled row keeps the values of its
		// last message.
		viewHolder.tvFrom.setText(bo.getFrom_phone());
		viewHolder.tvAddress.setText(bo.getAddress());
		viewHolder.tvMessage.setText(bo.getMessage());
		return view;
	}

	final static class ViewHolder {
		TextView tvFrom;
		TextView tvAddress;
		TextView tvMessage;
	}
}
