/*
 * Feeds a ListView with MessageBo rows, each showing the sender phone, message text and address in
 * a chat_item row. Every call reads the adapter's list directly, so a message added with
 * addMessage shows once the view is told the data changed. Rows are recycled, with their TextViews
 * cached in a ViewHolder stored in each row's tag.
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
 * 聊天记录适配器
 *
 */
public class ChatAdapter extends BaseAdapter {
	private List<MessageBo> mMessages;
	private Context mContext;
	
	/**
	 * Keeps the caller's list by reference, so the caller's positions match the rows and
	 * addMessage adds to it too; a null list starts empty.
	 */
	public ChatAdapter(Context mContext, List<MessageBo> list){
		if(list==null){
			list = new ArrayList<MessageBo>();
		}
		mMessages = list;
		this.mContext = mContext;
	}
	
	/**
	 * Appends the message as the last row; the caller calls notifyDataSetChanged.
	 */
	public void addMessage(MessageBo msg){
		mMessages.add(msg);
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
		// The row's position serves as its id.
		return pos;
	}

	@Override
	public View getView(int pos, View view, ViewGroup parent) {
		MessageBo bo = mMessages.get(pos);
		ViewHolder viewHolder = null;
		// A null view means there is no row to recycle, so one is inflated and its TextViews are
		// cached in the tag. attachToRoot is false because the ListView adds the row itself.
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(
					R.layout.chat_item, parent, false);
			viewHolder.tvFrom = (TextView) view.findViewById(R.id.chat_from);
			viewHolder.tvMessage = (TextView) view.findViewById(R.id.chat_message);
			viewHolder.tvAddress = (TextView) view.findViewById(R.id.chat_address);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		// Every field is set on each call, since a recycled row still shows the texts of the row
		// it last held.
		viewHolder.tvFrom.setText(bo.getFrom_phone());
		viewHolder.tvMessage.setText(bo.getMessage());
		viewHolder.tvAddress.setText(bo.getAddress());
		return view;
	}

	/**
	 * Static, so a holder keeps no reference to the adapter.
	 */
	final static class ViewHolder {
		TextView tvFrom;
		TextView tvMessage;
		TextView tvAddress;
	}
}
