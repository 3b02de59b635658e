/*
 * Home screen that holds five fragments in a ViewPager, with a row of five TextView tabs. Clicking
 * a tab moves the pager. Every page change recolours the tabs and broadcasts the matching RECIVERS
 * action with type 1, so that fragment loads its page. The back key goes to the fragment in front,
 * which answers through BackCallBack whether the activity should finish. fragments, RECIVERS and
 * tabs share one index order, so position i means the same tab in all three.
 */
package com.example.webapp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.example.webapp.fragment.FiveFragment;
import com.example.webapp.fragment.FourFragment;
import com.example.webapp.fragment.OneFragment;
import com.example.webapp.fragment.ThreeFragment;
import com.example.webapp.fragment.TwoFragment;
import com.example.webappmgame.R;

/**
 * 首页：五个标签页
 */
public class IndexActivity extends FragmentActivity {
	/**
	 * Indexed by pager position; reordering it breaks the link between a page and the receiver
	 * that is told to load it.
	 */
	private static final String[] RECIVERS = { "ONE_RECIVER", "TWO_RECIVER",
			"THREE_RECIVER", "FOUR_RECIVER", "FIVE_RECIVER" };
	private ViewPager viewpager;
	private TextView[] tabs;
	private OneFragment oneFragment = new OneFragment();
	private TwoFragment twoFragment = new TwoFragment();
	private ThreeFragment threeFragment = new ThreeFragment();
	private FourFragment fourFragment = new FourFragment();
	private FiveFragment fiveFragment = new FiveFragment();
	private Fragment[] fragments = { oneFragment, twoFragment, threeFragment,
			fourFragment, fiveFragment };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_index);
		initTabs();
	}

	private void initTabs() {
		// 新的首页要重新加载其余标签页
		Constant.isOpenTwoFragment = false;
		Constant.isOpenThreeFragment = false;
		Constant.isOpenFourFragment = false;
		Constant.isOpenFiveFragment = false;
		tabs = new TextView[] { (TextView) findViewById(R.id.index_one),
				(TextView) findViewById(R.id.index_two),
				(TextView) findViewById(R.id.index_three),
				(TextView) findViewById(R.id.index_four),
				(TextView) findViewById(R.id.index_five) };
		viewpager = (ViewPager) findViewById(R.id.viewpager);
		// A limit of length - 1, which is four, keeps all five fragments created at once, so none
		// is torn down when the user moves away and each keeps its loaded page.
		viewpager.setOffscreenPageLimit(fragments.length - 1);
		viewpager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return fragments[position];
			}

			@Override
			public int getCount() {
				return fragments.length;
			}
		});
		// onPageSelected fires only when the position changes. The starting page 0 gets no
		// broadcast from here, and clicking the tab already in front sends nothing.
		viewpager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectTab(position);
				//通知该标签页加载
				Intent intent = new Intent(RECIVERS[position]);
				intent.putExtra("type", 1);
				sendBroadcast(intent);
			}
		});
		for (int i = 0; i < tabs.length; i++) {
			// Copied into a final local so each listener keeps its own index rather than the loop
			// variable.
			final int position = i;
			tabs[i].setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					viewpager.setCurrentItem(position);
				}
			});
		}
		// Marks the first tab as selected at start, because no page-change event reports the
		// initial page.
		selectTab(0);
	}

	private void selectTab(int position) {
		for (int i = 0; i < tabs.length; i++) {
			tabs[i].setTextColor(getResources().getColor(
					i == position ? R.color.holo_blue_dark : R.color.black));
		}
	}

	/**
	 * 监听返回键：当前标签页的网页能后退则后退，否则退出
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Other keys keep the default handling. Back is always consumed by returning true, and
		// whether the screen closes is left to the fragment's answer.
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}
		BackCallBack callBack = new BackCallBack();
		// Positions 0 to 3 map to their own fragments; default sends any other value, normally 4,
		// to fiveFragment.
		switch (viewpager.getCurrentItem()) {
		case 0:
			oneFragment.getOneBack(callBack);
			break;
		case 1:
			twoFragment.getTwoBack(callBack);
			break;
		case 2:
			threeFragment.getThreeBack(callBack);
			break;
		case 3:
			fourFragment.getFourBack(callBack);
			break;
		default:
			fiveFragment.getFiveBack(callBack);
			break;
		}
		return true;
	}

	/**
	 * 标签页回答 true 时（网页不能再后退）退出
	 */
	private class BackCallBack implements OneFragment.CallBackOne,
			TwoFragment.CallBackTwo, ThreeFragment.CallBackThree,
			FourFragment.CallBackFour, FiveFragment.CallBack {
		/**
		 * This one getResult satisfies all five interfaces at once. false keeps the screen open,
		 * for example when the fragment went back in its page instead.
		 */
		@Override
		public void getResult(boolean flag) {
			if (flag) {
				finish();
			}
		}
	}
}
