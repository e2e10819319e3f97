/*
 * Wraps a ListView below a header that grows as the user drags down from the top of the list, with
 * a footer that loads more when tapped. Touches are taken over only when the list is at its top
 * and the finger has moved past the touch slop; the header then follows half the drag, and letting
 * go at or past its full height calls onRefresh. Loading more comes from a footer tap or, when
 * enabled, from scrolling to the end. The owner must call notifyDidRefresh or notifyDidMore
 * afterwards to reset the state.
 */
package com.brirolor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brirolor.uhome.merchant.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 下拉刷新、加载更多的列表：下拉超过头部高度后松开刷新；滚动到列表末尾（自动加载时）或点击底部加载更多。
 */
public class PullDownView extends LinearLayout implements AbsListView.OnScrollListener {

	/** 刷新、加载更多的回调 */
	public interface OnPullDownListener {
		void onRefresh();
		void onMore();
	}

	/**
	 * mState goes from IDLE to PULL in onInterceptTouchEvent, from PULL to REFRESHING or back to
	 * IDLE on release, and from REFRESHING back to IDLE only through notifyDidRefresh or
	 * restorePullDownView.
	 */
	private static final int STATE_IDLE = 0; // 头部隐藏
	private static final int STATE_PULL = 1; // 下拉中
	private static final int STATE_REFRESHING = 2; // 刷新中

	private ListView mListView;
	private View mHeader;
	private ImageView mHeaderArrow;
	private TextView mHeaderText;
	private TextView mHeaderDate;
	private ProgressBar mHeaderLoading;
	private TextView mFooterText;
	private ProgressBar mFooterLoading;
	private OnPullDownListener mListener;

	private int mHeaderHeight;
	private int mState = STATE_IDLE;
	private float mDownY;
	/**
	 * Set while a load-more is pending, so any further fetchMore call is ignored until
	 * notifyDidMore clears it.
	 */
	private boolean mIsFetchMoreing;
	private boolean mEnableAutoFetchMore;
	/** 列表至少有这么多条时才自动加载更多 */
	private int mAutoFetchIndex;
	/** 上次加载更多时列表的条数，条数增加后才再次自动加载 */
	private int mFetchedCount;

	public PullDownView(Context context) {
		super(context);
		init(context);
	}

	public PullDownView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		LayoutInflater inflater = LayoutInflater.from(context);
		mHeader = inflater.inflate(R.layout.pulldown_header, null);
		mHeaderArrow = (ImageView) mHeader.findViewById(R.id.pulldown_header_arrow);
		mHeaderText = (TextView) mHeader.findViewById(R.id.pulldown_header_text);
		mHeaderDate = (TextView) mHeader.findViewById(R.id.pulldown_header_date);
		mHeaderLoading = (ProgressBar) mHeader.findViewById(R.id.pulldown_header_loading);
		// The header starts at height 0, so it stays hidden until setHeaderHeight changes its
		// layout params.
		addView(mHeader, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		// The full header height is 60dp in pixels, e.g. 90px at density 1.5; pulling this far
		// arms the refresh.
		mHeaderHeight = (int) (60 * context.getResources().getDisplayMetrics().density);

		mListView = new ListView(context);
		View footer = inflater.inflate(R.layout.pulldown_footer, null);
		mFooterText = (TextView) footer.findViewById(R.id.pulldown_footer_text);
		mFooterLoading = (ProgressBar) footer.findViewById(R.id.pulldown_footer_loading);
		footer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fetchMore();
			}
		});
		mListView.addFooterView(footer);
		mListView.setOnScrollListener(this);
		addView(mListView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public ListView getListView() {
		return mListView;
	}

	public void setOnPullDownListener(OnPullDownListener listener) {
		mListener = listener;
	}

	/**
	 * 滚动到列表末尾时自动加载更多
	 * 
	 * @param enable
	 * @param index 列表至少有index条时才自动加载
	 */
	public void enableAutoFetchMore(boolean enable, int index) {
		mEnableAutoFetchMore = enable;
		mAutoFetchIndex = index;
	}

	/** 第一次加载完成 */
	public void notifyDidLoad() {
		showFooterIdle();
	}

	/** 刷新完成 */
	public void notifyDidRefresh() {
		// Resetting mFetchedCount lets auto loading fire again even when the refreshed list is no
		// longer than before.
		mFetchedCount = 0;
		setHeaderHeight(0);
		mState = STATE_IDLE;
		mHeaderDate.setText("更新于：" + new SimpleDateFormat("MM-dd HH:mm").format(new Date()));
		showFooterIdle();
	}

	/** 加载更多完成 */
	public void notifyDidMore() {
		mIsFetchMoreing = false;
		showFooterIdle();
	}

	/** 恢复初始状态 */
	public void restorePullDownView(Context context) {
		mState = STATE_IDLE;
		mIsFetchMoreing = false;
		mFetchedCount = 0;
		setHeaderHeight(0);
		showFooterIdle();
	}

	private void showFooterIdle() {
		mFooterLoading.setVisibility(View.GONE);
		mFooterText.setText("更多");
	}

	private void fetchMore() {
		if (mIsFetchMoreing || mState == STATE_REFRESHING) {
			return;
		}
		mIsFetchMoreing = true;
		// The count includes the footer, as totalItemCount in onScroll does, so auto loading fires
		// again only after new rows arrive.
		mFetchedCount = mListView.getCount();
		mFooterLoading.setVisibility(View.VISIBLE);
		mFooterText.setText("加载中...");
		if (mListener != null) {
			mListener.onMore();
		}
	}

	private void refresh() {
		mState = STATE_REFRESHING;
		setHeaderHeight(mHeaderHeight);
		mHeaderArrow.setVisibility(View.GONE);
		mHeaderLoading.setVisibility(View.VISIBLE);
		mHeaderText.setText("刷新中...");
		if (mListener != null) {
			mListener.onRefresh();
		}
	}

	private void setHeaderHeight(int height) {
		LayoutParams lp = (LayoutParams) mHeader.getLayoutParams();
		lp.height = height;
		mHeader.setLayoutParams(lp);
		// While refreshing, the header keeps its spinner and text; otherwise the arrow and text
		// flip once the height reaches the full header height.
		if (mState != STATE_REFRESHING) {
			boolean release = height >= mHeaderHeight;
			mHeaderArrow.setVisibility(View.VISIBLE);
			mHeaderArrow.setImageResource(release ? R.drawable.z_arrow_up : R.drawable.z_arrow_down);
			mHeaderLoading.setVisibility(View.GONE);
			mHeaderText.setText(release ? "松开刷新" : "下拉刷新");
		}
	}

	private boolean isListAtTop() {
		// An empty list counts as being at the top; otherwise the first row must be position 0 and
		// its top must not be scrolled above the list.
		return mListView.getChildCount() == 0
				|| (mListView.getFirstVisiblePosition() == 0 && mListView.getChildAt(0).getTop() >= 0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Only a downward move past the touch slop takes over the gesture, so taps and upward
			// scrolls still reach the list.
			if (mState != STATE_REFRESHING && isListAtTop()
					&& ev.getY() - mDownY > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
				mState = STATE_PULL;
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mState != STATE_PULL) {
			return super.onTouchEvent(ev);
		}
		// 下拉距离的一半作为头部高度
		int height = Math.max(0, (int) ((ev.getY() - mDownY) / 2));
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			setHeaderHeight(height);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (height >= mHeaderHeight) {
				refresh();
			} else {
				mState = STATE_IDLE;
				setHeaderHeight(0);
			}
			break;
		}
		return true;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// 最后一条（底部）可见时自动加载更多
		if (mEnableAutoFetchMore && totalItemCount > mFetchedCount && totalItemCount - 1 >= mAutoFetchIndex
				&& firstVisibleItem + visibleItemCount >= totalItemCount) {
			fetchMore();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
