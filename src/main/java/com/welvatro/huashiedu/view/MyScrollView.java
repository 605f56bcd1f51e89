/*
 * NestedScrollView that reports each scroll offset change to one optional listener, after the
 * superclass has handled it.
 */
package com.welvatro.huashiedu.view;

import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;

public class MyScrollView extends NestedScrollView {

	private OnScollChangedListener onScollChangedListener = null;
	
	public MyScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyScrollView(Context context) {
		super(context);
	}
	
	public void setOnScollChangedListener(OnScollChangedListener onScollChangedListener){
		this.onScollChangedListener = onScollChangedListener;
	}
	
	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy) {
		super.onScrollChanged(x, y, oldx, oldy);
		// The listener gets this view and the new and old x and y offsets.
		if(onScollChangedListener!=null){
			onScollChangedListener.onScrollChanged(this, x, y, oldx, oldy);
		}
	}

	public interface OnScollChangedListener {
		public void onScrollChanged(MyScrollView scrollView, int x, int y, int oldx, int oldy);
	}

}
