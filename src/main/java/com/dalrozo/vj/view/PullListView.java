package com.dalrozo.vj.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新、上拉（或点击底部）加载更多的列表。第 0 行是刷新头，最后一行是底部栏。
 */
public class PullListView extends ListView implements AbsListView.OnScrollListener {

	public interface RefreshListener {
		void onRefresh();
	}

	public interface LoadMoreListener {
		void onLoadMore();
	}

	private final TextView headerText;
	private final TextView footer;
	private RefreshListener refreshListener;
	private LoadMoreListener loadMoreListener;
	private boolean refreshing, loading;
	private float downY = -1, pullDistance;
	private final float threshold;

	public PullListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Pull distance needed to refresh is 60 dp in pixels, e.g. 180 px at density 3.
		threshold = 60 * context.getResources().getDisplayMetrics().density;
		LinearLayout header = new LinearLayout(context);
		headerText = label(context);
		headerText.setVisibility(View.GONE);
		header.addView(headerText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		addHeaderView(header, null, false);
		footer = label(context);
		footer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMore();
			}
		});
		// getCount includes the header and the footer, so a list with no data rows has a count of
		// 2.
		addFooterView(footer, null, false);
		setFooterState(1);
		// The list is its own scroll listener; a later setOnScrollListener call would replace it
		// and stop load-on-scroll.
		setOnScrollListener(this);
	}

	private static TextView label(Context context) {
		TextView text = new TextView(context);
		text.setGravity(Gravity.CENTER);
		text.setPadding(0, 24, 0, 24);
		text.setTextColor(Color.DKGRAY);
		return text;
	}

	public void setOnRefreshListener(RefreshListener listener) {
		refreshListener = listener;
	}

	public void setOnGetMoreListener(LoadMoreListener listener) {
		loadMoreListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A pull counts only if it starts while the header row is the first visible row; -1
			// marks a gesture that cannot refresh.
			downY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
			pullDistance = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			if (downY >= 0 && !refreshing) {
				// Measured from the down point; upward moves give negative values and leave the
				// header unchanged.
				pullDistance = ev.getY() - downY;
				if (pullDistance > 0) {
					headerText.setVisibility(View.VISIBLE);
					headerText.setText(pullDistance > threshold ? "松开刷新" : "下拉刷新");
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// CANCEL is treated like UP. A refresh starts only past the threshold with a listener
			// set, and refreshing stays true until onRefreshComplete or reset.
			if (downY >= 0 && !refreshing && pullDistance > threshold && refreshListener != null) {
				refreshing = true;
				headerText.setText("正在刷新...");
				refreshListener.onRefresh();
			} else if (!refreshing) {
				headerText.setVisibility(View.GONE);
			}
			downY = -1;
			break;
		}
		// Every event still reaches ListView, so normal scrolling keeps working.
		return super.onTouchEvent(ev);
	}

	public void onRefreshComplete() {
		refreshing = false;
		headerText.setVisibility(View.GONE);
	}

	/** 复位刷新与加载状态 */
	public void reset() {
		onRefreshComplete();
		setFooterState(1);
	}

	/** 1 可加载（或已完成），2 加载失败 */
	public void setFooterState(int state) {
		// Any footer state also ends the current load, which allows the next loadMore.
		loading = false;
		footer.setText(state == 2 ? "加载失败，点击重试" : "点击加载更多");
	}

	/**
	 * Ignored while loading or refreshing, so only one load runs at a time and none runs during a
	 * refresh.
	 */
	private void loadMore() {
		if (!loading && !refreshing && loadMoreListener != null) {
			loading = true;
			footer.setText("正在加载...");
			loadMoreListener.onLoadMore();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loads once scrolling stops with the footer as the last visible row. A count above 2
		// means there is at least one data row besides the header and footer.
		if (scrollState == SCROLL_STATE_IDLE && getCount() > 2 && getLastVisiblePosition() == getCount() - 1) {
			loadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
