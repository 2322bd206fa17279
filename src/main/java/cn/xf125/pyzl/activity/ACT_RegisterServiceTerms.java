/*
 * Shows the service terms page from the server in a WebView, and pull-to-refresh reloads it. Link
 * clicks load in the same WebView, and page progress drives the refresh spinner so it shows during
 * any load and hides at 100%.
 */
package cn.xf125.pyzl.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.xf125.pyzl.R;
import cn.xf125.pyzl.RSApplication;

import me.albenia.ACT_Network;

public class ACT_RegisterServiceTerms extends ACT_Network{
	private WebView mWebView;
	private static final String serviceTermsUrl = RSApplication.BASE_URL + "serviceTerms?";
	private SwipeRefreshLayout swipeLayout;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_register_service_terms);
		initView();
		mWebView.loadUrl(serviceTermsUrl);
	}
	
	private void initView(){
		mWebView = (WebView) findViewById(R.id.webView);
		swipeLayout = (SwipeRefreshLayout)findViewById(R.id.swipe_container);
		
		mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);  
		mWebView.requestFocus();
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the URL here and returning true keeps navigation inside this WebView
				// instead of handing links elsewhere.
				view.loadUrl(url);
		        return true;			
			}
		});
		// 下拉时触发SwipeRefreshLayout的下拉动画，动画完毕之后就会回调这个方法
		swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
				@Override
				public void onRefresh() {
					 mWebView.reload();
				 }
			 });

		mWebView.setWebChromeClient(new WebChromeClient() {
				@Override
				public void onProgressChanged(WebView view, int newProgress) {
					if (newProgress == 100) {
						// 网页加载完毕,关闭下拉刷新
						swipeLayout.setRefreshing(false);
					} else {
						// Guarding with isRefreshing avoids re-setting the spinner on every
						// progress step. Loads started by links or by the initial loadUrl also
						// show it.
						if (!swipeLayout.isRefreshing()) {
							// 开始加载网页时显示下拉刷新进度条
							swipeLayout.setRefreshing(true);
						}
					}
					super.onProgressChanged(view, newProgress);
				}
			});
	}
}
