/*
 * Shows one web page in a WebView with a pull-to-refresh spinner, and routes the user to the guide
 * screen or the index screen when they leave. initView pulls the URL and TYPE extras, inflates the
 * WebView, and registers the link, progress, title and refresh callbacks; these coordinate through
 * the isDisplayWebProgress flag. The header back button, the close text and the back key all end
 * in backHandle. backHandle starts push work and posts a message that the handler turns into the
 * next screen. Other code can launch the screen with open() and end it with close() through the
 * static instance.
 */
package com.example.webapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.android.pushservice.PushConstants;
import com.baidu.android.pushservice.PushManager;
import com.example.webapp.utils.MyWebView;
import com.example.webappmgame.R;

@SuppressLint("SetJavaScriptEnabled")
public class TwoNewPageActivity extends Activity {
	private RelativeLayout back_layout;
	private String url = "";
	private MyWebView webview_five;//点击广告后展示的webview
	private SwipeRefreshLayout swipeLayout;//点击广告后展示的layout
	/**
	 * false lets the spinner follow load progress; true forces it off on every progress callback.
	 * Each navigation or refresh resets it to false and arms a delayed set back to true.
	 */
	private Boolean isDisplayWebProgress = false; //是否显示滚动圈
	private LinearLayout webview_lay;
	private TextView close_view;
	private ImageView back_image_view;
	/**
	 * 0 unless the launching intent carries TYPE; only type 0 puts the page title in the title
	 * view.
	 */
	private int type = 0;
	/**
	 * The last screen created; close() finishes it, and onDestroy clears it.
	 */
	public static TwoNewPageActivity instance;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The click listeners need the views that initView assigns, so it runs first; instance is
		// set only after setup.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_advert);
		initView();
		back_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Goes back one page while the WebView has history; only on the first page does it
				// fall through to backHandle.
				if (webview_five.canGoBack()) {
					webview_five.goBack();
				}else {
					backHandle();
				}
				
			}
		});
		
		close_view.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				backHandle();
				
			}
		});
		instance = this;
	}
	/**
	 * The preference "isFrist" defaults to true when missing; push work is started before choosing
	 * the target screen.
	 */
	private void backHandle(){
		SharedPreferences sharedPreferences = getSharedPreferences("config", Context.MODE_PRIVATE);
		//取出存在SharedPreferences 里面的 Boolean值，没有为true
		boolean isFrist = sharedPreferences.getBoolean("isFrist", true);
		//设置开启百度推送
		PushManager.startWork(getApplicationContext(),
				PushConstants.LOGIN_TYPE_API_KEY,
				"YOUR_BAIDU_PUSH_API_KEY");
		// Example: with no stored value, isFrist is true, so message 0 is sent after a 1000 ms
		// sleep on a new thread; a stored false sends message 1 immediately.
		if (isFrist) {
			new Thread(){
				public void run() {
					try {
						// If the sleep is interrupted, the trace is printed and the message is
						// still sent.
						sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					Message msg = Message.obtain();
					msg.what = 0;
					handler.sendMessage(msg);
				};
			}.start();
		}else {
			Message msg = Message.obtain();
			msg.what = 1;
			handler.sendMessage(msg);
		}
		// finish() runs before the handler acts, and the handler's startActivity still runs
		// afterwards on the main looper.
		finish();
	}
	private void initView() {
		// A missing URL extra leaves url null, and that is what loadUrl below receives.
		type = getIntent().getIntExtra("TYPE", 0);
		url = getIntent().getStringExtra("URL");
		webview_lay = (LinearLayout) findViewById(R.id.webview_lay);
		// The WebView and swipe container live in the inflated fragment_five view, which is
		// attached to webview_lay before lookup.
		View view = LayoutInflater.from(this).inflate(R.layout.fragment_five, null);
		webview_lay.addView(view);
		webview_five =  (MyWebView) view.findViewById(R.id.webview_five);
		
		back_layout = (RelativeLayout) findViewById(R.id.back_layout);
		close_view = (TextView) findViewById(R.id.close_view);
		back_image_view = (ImageView) findViewById(R.id.back_image_view);
		back_image_view.setBackgroundResource(R.drawable.blue_ksy_back_normal);
		JavaScriptInterface jsInterface = new JavaScriptInterface(this);// 添加JavaScript 
		webview_five.addJavascriptInterface(jsInterface, "JSInterface");
		/**
		 * 1. 加载js
		 * 2. 与js 交互
		 * 3. js调用本地方法
		 */
		webview_five.getSettings().setJavaScriptEnabled(true);
		webview_five.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT); 
		webview_five.getSettings().setDomStorageEnabled(true);
		webview_five.getSettings().setDatabaseEnabled(true);
		webview_five.loadUrl(url);
		// 设置 wrebView 的 setWebViewClient
		webview_five.setWebViewClient(new WebViewClient(){
			/**
			 * 点击超链接是跳转， 和跳转前先显示滚动圈的
			 */
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 先设置不显示滚动圈
				isDisplayWebProgress = false;
				// The outer field is named explicitly because the callback parameter url shadows
				// it.
				JavaScriptInterface.removeOnOtherSite(view, url, TwoNewPageActivity.this.url);
				// 显示点击后的界面
				view.loadUrl(url);
				//设置延迟，显示滚动圈
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						// 设置显示滚动圈
						isDisplayWebProgress = true;
						
					}
				}, Constant.WEB_DISPLAY_LENGHT);
				// true tells the WebView this method handled the link, so it does not load it a
				// second time.
				return true;
			}
		});
		//设置 webChromeClient 停止或显示滚动圈
		webview_five.setWebChromeClient(new WebChromeClient(){
			public void onProgressChanged(WebView view, int newProgress) {
				
				// Example: on the first load the flag is false, so progress 30 turns the spinner
				// on and 100 turns it off. After WEB_DISPLAY_LENGHT the flag is true, and the next
				// callback turns it off whatever the progress.
				if (isDisplayWebProgress) {
					// 如果没有设置不显示滚动圈则停止滚动圈
					swipeLayout.setRefreshing(false);
				}else {
					if (newProgress == 100) {
						// 如果加载进度为100停止滚动圈
						swipeLayout.setRefreshing(false);
					}else {
						// 显示滚动圈
						if (!swipeLayout.isRefreshing()) {
							swipeLayout.setRefreshing(true);
						}
					}
				}
				
			};
			public void onReceivedTitle(WebView view, String title) {
				TextView title_text_view = (TextView) findViewById(R.id.title_text_view);  
				// Only screens started without TYPE (0) show the page title; open() passes 1, so
				// its screens get an empty title.
				if (type==0) {
					title_text_view.setText(title);
				}else {
					title_text_view.setText("");
				}
				super.onReceivedTitle(view, title);
			};
		});
		// 设置滚动圈
		swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
		swipeLayout.setOnRefreshListener(new OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				// 设置为不显示滚动圈
				isDisplayWebProgress = false;
				// The refresh reloads the current page, which may differ from the starting url
				// after the user follows links.
				webview_five.loadUrl(webview_five.getUrl());
				/**
				 * 刷新后延迟设置显示
				 */
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						isDisplayWebProgress = true;
						
					}
				}, Constant.WEB_DISPLAY_LENGHT);
				
				
			}
		});
		swipeLayout.setColorScheme(R.color.holo_blue_bright,//设置颜色
				R.color.holo_green_light,
				R.color.holo_orange_light, 
				R.color.holo_red_light);
		/**
		 * 初始化时延迟设置出现滚动圈
		 */
		new Handler().postDelayed(new Runnable() {
			
			// This starts the same window as a tap or a refresh: until it ends, the spinner
			// follows the first load.
			@Override
			public void run() {
					// 设置允许显示
					isDisplayWebProgress = true;
				
				
			}
		}, Constant.WEB_DISPLAY_LENGHT);
	}
	/**
	 * 监听返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key skips web history and exits through backHandle; the event is then passed on
		// to super as well.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
				backHandle();
		}
		return super.onKeyDown(keyCode, event); 
	};
	
	
	public void onPause() {
		super.onPause();
		webview_five.onPause(); 
		// pauseTimers is process-wide for WebViews; onResume restarts them with resumeTimers
		// before calling the view's onResume.
		webview_five.pauseTimers();  //当应用程序(存在webview)被切换到后台时
		
	}
	public void onResume() {
		super.onResume();
		webview_five.resumeTimers();
		webview_five.onResume();  
		
		
	}
	@Override
	protected void onDestroy() {
		
    	webview_five.destroy();
    	webview_five = null;
		// The check keeps a newer screen's reference if one replaced this one before it was
		// destroyed.
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}
	
	
	/**
	 * 跳转至该WebViewActivity 的跳转 
	 * @param context
	 * @param url
	 */
	public static void open (Context context, String url){
		// The context must be an Activity because of the cast below; TYPE 1 blanks the title, and
		// the request code is 1.
		Intent intent = new Intent();
		intent.putExtra("URL", url);
		intent.putExtra("TYPE", 1);
		intent.setClass(context, TwoNewPageActivity.class);
		((Activity)context).startActivityForResult(intent, 1);
	}
	/**
	 * A no-op when no screen is alive.
	 */
	public static void close() {
		if (instance != null) {
			instance.finish();
		}
	}
	/**
	 * Created with the activity on the main thread, so messages from the worker thread in
	 * backHandle run on the UI thread. 0 goes to the guide screen, 1 to the index screen, and
	 * others are ignored.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				/**
				 * 跳转到引导页面
				 */
				Intent intent = new Intent(TwoNewPageActivity.this, GuideActivity.class);
				startActivity(intent);
				finish();
				break;
			case 1:
				/**
				 * 跳转到首页
				 */
				Intent intent2 = new Intent(TwoNewPageActivity.this, IndexActivity.class);
				startActivity(intent2);
				finish();
				break;
			default:
				break;
			}
			
			
		}
	};
}
