/*
 * Lets the user pick a place to search for. A ViewPager with two fragments (local search history
 * and favourites) sits under tab labels with a sliding underline, and a keyword box asks the Baidu
 * map SDK for place suggestions in the current city on every text change. Choosing a suggestion,
 * or pressing send/enter with non-empty text, saves a SearchRecordBo through AppPreference, opens
 * ACT_Main_Tab with action "search" and that record, and finishes this screen. MyAdapter both
 * supplies the fragments and, as page-change listener, moves the underline and recolours the tabs.
 */
package cn.xf125.pyzl.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.xf125.pyzl.R;
import cn.xf125.pyzl.adapter.SuggestionAdapter;
import cn.xf125.pyzl.bo.SearchRecordBo;

import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;

import me.albenia.AppPreference;
import me.albenia.util.StringUtils;

public class ACT_Search extends FragmentActivity {

	/**
	 * These page indices are used by the tab clicks, by getItem and by the colour switch in
	 * onPageScrolled.
	 */
	public static final int LOCAL_INDEX = 0; // 搜索历史标签
	public static final int FAVORITE_INDEX = 1; // 收藏

	// 根据标签数确定ViewPager的页面个数
	private static int PAGE_COUNT = 2;
	private TextView mLocalTab;
	private TextView mFavoriteTab;
	private View mTabContainer;
	private RelativeLayout mBottomSelectLineLay;
	private TextView mBottomSelectLineText;
	private ViewPager mViewPager = null;
	private MyAdapter mViewPagerAdapter;
	/**
	 * Stays 0 until the first layout where the container has a width; until then onPageScrolled
	 * computes 0 and the underline does not move.
	 */
	private int mTabWidgetWidth = 0;
	private Fragment_FavoriteRecord favoriteFragment;
	private Fragment_SearchLocalRecord localRecordFragment;

	private ListView mSuggListView;// 地区联想结果
	private SuggestionAdapter mSuggestionAdapter;
	private SuggestionSearch mSuggestionSearch;
	private String mCurrentCity; // 当前位置城市
	private EditText etKeyword;

	/**
	 * The city goes into the intent extra city, which onCreate reads to limit suggestions.
	 */
	public static void launch(Context ctx, String currentCity) {
		Intent i = new Intent(ctx, ACT_Search.class);
		i.putExtra("city", currentCity);
		ctx.startActivity(i);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去除标题栏
		setContentView(R.layout.act_search);
		findViews();

		// This is null if the activity was started without the city extra; it is passed unchanged
		// to the suggestion query and to search records.
		mCurrentCity = getIntent().getStringExtra("city");

		mLocalTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) { // 搜索历史
				if (mViewPager.getCurrentItem() != LOCAL_INDEX) {
					mViewPager.setCurrentItem(LOCAL_INDEX);
				}
			}
		});
		mFavoriteTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) { // 收藏点
				if (mViewPager.getCurrentItem() != FAVORITE_INDEX) {
					mViewPager.setCurrentItem(FAVORITE_INDEX);
				}
			}
		});

		// Fragments are created once here and returned by getItem, so they must exist before the
		// adapter is set.
		localRecordFragment = new Fragment_SearchLocalRecord();
		favoriteFragment = new Fragment_FavoriteRecord();

		// mViewPager must be assigned before MyAdapter is built, because its constructor registers
		// the page-change listener on it.
		mViewPager = (ViewPager) findViewById(R.id.orderlist_pager);
		// With two pages, a limit of 1 keeps both fragments alive while switching.
		mViewPager.setOffscreenPageLimit(PAGE_COUNT - 1);

		mLocalTab.setTextColor(getResources().getColor(R.color.orange)); // 进来默认显示的是搜索历史
		mFavoriteTab.setTextColor(getResources().getColor(R.color.assist));

		mViewPagerAdapter = new MyAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(mViewPagerAdapter);

		mTabContainer.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						// Runs on every layout but acts only once the width is known. For example,
						// a 720 px container gives 360 px per tab, and on page 1 the underline
						// layout scrolls to -360, shifting its content one tab to the right.
						if (mTabWidgetWidth == 0
								&& mViewPagerAdapter.getCount() > 0
								&& mTabContainer != null) {
							mTabWidgetWidth = mTabContainer.getWidth() / PAGE_COUNT;
							mBottomSelectLineText.setWidth(mTabWidgetWidth);
							mBottomSelectLineLay.scrollTo(mTabWidgetWidth * -1
									* mViewPager.getCurrentItem(), 0);
						}
					}
				});

		mSuggestionSearch = SuggestionSearch.newInstance();
		mSuggestionSearch.setOnGetSuggestionResultListener(mSuggestListener);
		// Starts with no data, so the empty view shows until suggestions arrive.
		mSuggestionAdapter = new SuggestionAdapter(this, null);
		mSuggListView.setEmptyView(findViewById(R.id.empty_view));
		mSuggListView.setAdapter(mSuggestionAdapter);
		mSuggListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// position indexes the adapter's current list, which mSuggestListener replaces on
				// each result.
				SuggestionResult.SuggestionInfo info = mSuggestionAdapter
						.getDatas().get(position);
				SearchRecordBo srb = new SearchRecordBo(info.key, info.city,
						info.pt);
				AppPreference pref = AppPreference.getInstance();
				pref.saveSearchRecord(srb);
				Intent intent = new Intent(ACT_Search.this, ACT_Main_Tab.class);
				intent.putExtra("action", "search");
				intent.putExtra("searchrecordbo", srb);
				startActivity(intent);
				ACT_Search.this.finish();
			}
		});

		etKeyword.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				String keyword = etKeyword.getText().toString();
				if (StringUtils.isEmpty(keyword)) {
					mSuggestionAdapter.setDatas(null);
					mSuggestionAdapter.notifyDataSetChanged();
				} else {
					// Each keystroke sends a new request; results arrive asynchronously in
					// mSuggestListener.
					mSuggestionSearch.requestSuggestion((new SuggestionSearchOption())
							.keyword(keyword).city(mCurrentCity));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		etKeyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
										  KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_SEND
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					String keyword = etKeyword.getText().toString();
					if (!StringUtils.isEmpty(keyword)) {
						// Typed keywords carry no coordinates, unlike records built from a chosen
						// suggestion.
						SearchRecordBo srb = new SearchRecordBo(keyword,
								mCurrentCity, null);
						AppPreference pref = AppPreference.getInstance();
						pref.saveSearchRecord(srb);
						Intent intent = new Intent(ACT_Search.this,
								ACT_Main_Tab.class);
						intent.putExtra("action", "search");
						intent.putExtra("searchrecordbo", srb);
						startActivity(intent);
						ACT_Search.this.finish();
					}
					// The action counts as handled even for empty text, so the key is consumed
					// without leaving the screen.
					handled = true;
				}
				return handled;
			}
		});
	}

	private void findViews() {
		mBottomSelectLineLay = (RelativeLayout) findViewById(R.id.bottom_select_line_lay);
		mBottomSelectLineText = (TextView) findViewById(R.id.bottom_select_line_text);
		mTabContainer = findViewById(R.id.tab_container);
		mLocalTab = (TextView) findViewById(R.id.local);
		mFavoriteTab = (TextView) findViewById(R.id.favorite);
		mSuggListView = (ListView) findViewById(R.id.suggestionList);
		etKeyword = (EditText) findViewById(R.id.key);
	}

	/**
	 *
	 * the FragmentPagerAdapter
	 *
	 */
	private class MyAdapter extends FragmentPagerAdapter implements
			ViewPager.OnPageChangeListener {

		public MyAdapter(FragmentManager fm) {
			super(fm);
			// Registers the adapter as the pager's listener, which is why mViewPager must already
			// be set.
			mViewPager.setOnPageChangeListener(this);
		}

		@Override
		public int getCount() {
			return PAGE_COUNT;
		}

		@Override
		public Fragment getItem(int position) {
			if (position == LOCAL_INDEX) {
				return localRecordFragment;
			} else {
				return favoriteFragment;
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
								   int positionOffsetPixels) {
			// position is the left visible page and positionOffset is how far it has scrolled. For
			// example, width 360, position 0 and offset 0.5 give -180, so the underline sits
			// halfway between the tabs.
			int trans = position * -1 * mTabWidgetWidth
					- (int) (mTabWidgetWidth * positionOffset);
			mBottomSelectLineLay.scrollTo(trans, 0);
			// Colours switch on the left page index, so during a swipe from page 0 they change
			// only once page 1 becomes the left page.
			if (position == FAVORITE_INDEX) {
				mLocalTab.setTextColor(getResources().getColor(
						R.color.assist));
				mFavoriteTab.setTextColor(getResources()
						.getColor(R.color.orange));
			} else if (position == LOCAL_INDEX) {
				mFavoriteTab.setTextColor(getResources().getColor(
						R.color.assist));
				mLocalTab.setTextColor(getResources()
						.getColor(R.color.orange));
			}
		}

		@Override
		public void onPageSelected(int position) {
		}
	}

	public void onClick_back(View v) {
		this.finish();
	}

	/**
	 * Initialised with the activity, so it is already set when onCreate registers it with
	 * SuggestionSearch.
	 */
	OnGetSuggestionResultListener mSuggestListener = new OnGetSuggestionResultListener() {

		@Override
		public void onGetSuggestionResult(SuggestionResult res) {
			// Each result replaces the whole list shown by the suggestion ListView.
			mSuggestionAdapter.setDatas(res.getAllSuggestions());
			mSuggestionAdapter.notifyDataSetChanged();
		}
	};
}
