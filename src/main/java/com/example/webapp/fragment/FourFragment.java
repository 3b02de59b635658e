/*
 * Shows one web page in a pull-to-refresh web view that stays empty until a "FOUR_RECIVER"
 * broadcast asks for setup. onCreateView inflates the shared fragment_five layout and registers
 * the receiver. A type-1 intent runs initView once, type 2 clears the back history and type 3
 * reloads. Navigations, refreshes and the first load clear isDisplayWebProgress and set it again
 * after Constant.WEB_DISPLAY_LENGHT, and the progress callback uses that flag to show or hide the
 * spinner.
 */
package com.example.webapp.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.example.webapp.Constant;
import com.example.webapp.JavaScriptInterface;
import com.example.webapp.utils.DownLoadUtil;
import com.example.webapp.utils.MySwipeRefresh;
import com.example.webapp.utils.MyWebView;
import com.example.webappmgame.R;

public class FourFragment extends Fragment {

	private View view;
	/**
	 * Static and null until initView runs, so getFourBack and the type-2 broadcast need initView
	 * to have run first.
	 */
	public static MyWebView webview_five;
	/**
	 * Home URL, assigned in initView and compared through removeOnOtherSite on each navigation.
	 */
	private String url = "";

	private MySwipeRefresh swipeLayout;
	/**
	 * False opens a window in which progress below 100 shows the spinner; after the delayed task
	 * sets it true, every callback hides the spinner.
	 */
	private Boolean isDisplayWebProgress = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		registerBoradcastReceiver();
		view = inflater.inflate(R.layout.fragment_five, container, false);
		return view;

	}

	/**
	 * Runs only from the type-1 broadcast and reads view, so onCreateView must already have
	 * inflated the layout.
	 */
	private void initView() {
		url = "http://www.163.com";
		webview_five = (MyWebView) view.findViewById(R.id.webview_five);
		webview_five.setDownloadListener(new MyWebViewDownLoadListener());

		JavaScriptInterface jsInterface = new JavaScriptInterface(getActivity());
		webview_five.addJavascriptInterface(jsInterface, "JSInterface");

		webview_five.getSettings().setCacheMode(
				WebSettings.LOAD_DEFAULT);
		webview_five.getSettings().setDomStorageEnabled(true);
		webview_five.getSettings().setDatabaseEnabled(true);
		webview_five.getSettings().setJavaScriptEnabled(true);

		// The load starts with the flag false; the delayed task at the end of this method ends its
		// spinner window.
		webview_five.loadUrl(url);
		webview_five.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				isDisplayWebProgress = false;
				JavaScriptInterface.removeOnOtherSite(view, url, FourFragment.this.url);
				// Returning true after this call stops the WebView from also loading the URL
				// itself.
				view.loadUrl(url);

				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						isDisplayWebProgress = true;
					}
				}, Constant.WEB_DISPLAY_LENGHT);
				return true;
			}
		});

		webview_five.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(
					WebView view, int newProgress) {
				// Example: right after a click, progress 30 shows the spinner and 100 hides it;
				// after the delay, even 30 hides it.
				if (isDisplayWebProgress) {
					swipeLayout.setRefreshing(false);
				} else {
					if (newProgress == 100) {
						swipeLayout.setRefreshing(false);
					} else {
						if (!swipeLayout.isRefreshing()) {
							swipeLayout.setRefreshing(true);
						}
					}
				}
			}
		});
		// Assigned after the chrome client that reads it, and before any progress callback can use
		// it.
		swipeLayout = (MySwipeRefresh) view.findViewById(R.id.swipe_container);
		swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				isDisplayWebProgress = false;
				// Pull-to-refresh reloads the current URL and gives it the same spinner window as
				// a link click.
				webview_five.loadUrl(webview_five.getUrl());

				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						isDisplayWebProgress = true;
					}
				}, Constant.WEB_DISPLAY_LENGHT);
			}
		});
		swipeLayout.setColorScheme(R.color.holo_blue_bright,
				R.color.holo_green_light, R.color.holo_orange_light,
				R.color.holo_red_light);

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				isDisplayWebProgress = true;
			}
		}, Constant.WEB_DISPLAY_LENGHT);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/** 下载监听，交给DownLoadUtil处理 **/
	private class MyWebViewDownLoadListener implements DownloadListener {
		/**
		 * The download is handed to DownLoadUtil by URL alone; the other arguments are ignored.
		 */
		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			DownLoadUtil mDownLoadUtil = new DownLoadUtil(getActivity());
			mDownLoadUtil.downLoad(url);
		}
	}
	
	//回调监听
	public interface CallBackFour{
		void getResult(boolean flag);
	}
	
	/**
	 * Passes false when the web view consumed the back press by going back one page, and true when
	 * it had nothing to go back to.
	 */
	public void getFourBack(CallBackFour callBack){
		if(webview_five.canGoBack()){
			webview_five.goBack();
			callBack.getResult(false);
		}else{
			callBack.getResult(true);
		}
	}
	
	public void registerBoradcastReceiver() {  
		   IntentFilter myIntentFilter = new IntentFilter();  
		   myIntentFilter.addAction("FOUR_RECIVER");  
		   getActivity().registerReceiver(mBroadcastReceiver, myIntentFilter);  
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		getActivity().unregisterReceiver(mBroadcastReceiver);
	}
	
	 private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {  

	  @Override  
	  public void onReceive(Context context, Intent intent) {  
	   String action = intent.getAction();  
	   if(action.equals("FOUR_RECIVER")){  
	    // An intent without a "type" extra reads as 0 and falls through every branch.
	    int type=intent.getIntExtra("type", 0);
	    if(type==2){
	    	Boolean flag=webview_five.canGoBack();
	    	// Keeps going back until canGoBack is false, landing on the earliest page in history.
	    	while(flag){
	    		webview_five.goBack();
	    		flag=webview_five.canGoBack();
	    	}
	    }else if(type==1){
	    	// While this global flag is true, repeated type-1 broadcasts leave the existing setup
	    	// alone.
	    	if(!Constant.isOpenFourFragment){
	    		Constant.isOpenFourFragment=true;
		    	initView();
	    	}
	    }else if(type==3){
	    	// Before initView has run, type 3 is ignored.
	    	if(webview_five!=null){
	    		webview_five.reload();
	    	}
	    }
	   }  
	   
	  }  
	  
	 };  
	
}
