/*
 * Shows the search history kept in AppPreference and, on a tap, reopens the main tab to run that
 * search again. The history is read synchronously before the adapter is built, so no loading state
 * is needed. An empty history shows the layout's empty view.
 */
package cn.xf125.pyzl.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.xf125.pyzl.R;
import cn.xf125.pyzl.adapter.SearchLocalRecordAdapter;
import cn.xf125.pyzl.bo.SearchRecordBo;

import java.util.ArrayList;
import java.util.List;

import me.albenia.AppPreference;

public class Fragment_SearchLocalRecord extends Fragment {
	private ListView mListview;
	private SearchLocalRecordAdapter mAdapter;
	private List<SearchRecordBo> mDatas = new ArrayList<SearchRecordBo>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater.inflate(R.layout.fragment_address_list, container,
				false);
		mListview = (ListView) v.findViewById(R.id.listview);
		mListview.setEmptyView(v.findViewById(R.id.empty_view));
		initDatas();
		// Must come after initDatas, which replaces mDatas with the stored list; built earlier,
		// the adapter would hold the initial empty list.
		mAdapter = new SearchLocalRecordAdapter(getActivity(), mDatas);
		mListview.setAdapter(mAdapter);

		mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The chosen record is saved again before the main tab opens with action "search"
				// and the record as an extra; the host activity then finishes.
				AppPreference.getInstance().saveSearchRecord(mDatas.get(position));
				Intent intent = new Intent(getActivity(), ACT_Main_Tab.class);
				intent.putExtra("action", "search");
				intent.putExtra("searchrecordbo", mDatas.get(position));
				startActivity(intent);
				getActivity().finish();
			}
		});
		return v;
	}

	private void initDatas() {
		mDatas = AppPreference.getInstance().getSearchRecord();
	}
}
