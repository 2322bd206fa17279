/*
 * Lists the user's saved favourites fetched from the server's getFavoriteList endpoint and opens
 * the main tab on the one tapped. onCreateView shows a progress bar and hands the URL to the
 * inherited initDatas. This class supplies parseJson, which decodes the reply with Gson into
 * mDatas, and loadDatas, which hides the progress bar and binds mDatas to a new adapter.
 */
package cn.xf125.pyzl.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.xf125.pyzl.R;
import cn.xf125.pyzl.RSApplication;
import cn.xf125.pyzl.adapter.FavoriteAdapter;
import cn.xf125.pyzl.bo.FavoriteBo;
import cn.xf125.pyzl.bo.FavoriteListResp;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import me.albenia.Frag_Network;

import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_FavoriteRecord extends Frag_Network {
	private ListView mListview;
	private FavoriteAdapter mAdapter;
	/**
	 * Starts empty so the list is never null; parseJson replaces it rather than adding to it.
	 */
	private List<FavoriteBo> mDatas = new ArrayList<FavoriteBo>();
	private View progressbar;
	private static String URL = RSApplication.BASE_URL + "getFavoriteList.json?";

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater.inflate(R.layout.fragment_address_list, container,
				false);
		mListview = (ListView) v.findViewById(R.id.listview);
		mListview.setEmptyView(v.findViewById(R.id.empty_view));
		progressbar = v.findViewById(R.id.progressbar);
		progressbar.setVisibility(View.VISIBLE);
		initDatas(URL);
		
		mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(getActivity(), ACT_Main_Tab.class);
				intent.putExtra("action", "showFavorite");
				// The position indexes mDatas, the list handed to the adapter in loadDatas, so it
				// matches the visible row; the host activity is finished after the main tab
				// starts.
				intent.putExtra("favorite", mDatas.get(position));
				startActivity(intent);
				getActivity().finish();
			}
		});
		return v;
	}

	@Override
	protected int parseJson(JSONObject result) throws JSONException {
		FavoriteListResp resp = new Gson().fromJson(result.toString(), FavoriteListResp.class);
		mDatas = resp.getList();
		// Returns 0 whenever parsing completes.
		return 0;
	}

	@Override
	protected void loadDatas() {
		progressbar.setVisibility(View.GONE);
		mAdapter = new FavoriteAdapter(getActivity(), mDatas);
		mListview.setAdapter(mAdapter);
	}
}
