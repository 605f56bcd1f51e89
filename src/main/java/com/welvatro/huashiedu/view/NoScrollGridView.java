/*
 * GridView that measures tall enough to show every row without scrolling itself.
 */
package com.welvatro.huashiedu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class NoScrollGridView extends GridView {

	public NoScrollGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		/*
		 * 重写onMeasure方法，设置NoScrollGridView的高度为最大值，使其完全展开。
		 */
		int expandSpec = MeasureSpec.makeMeasureSpec(
				Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);

		// Shifting keeps the size inside the measure spec's size bits, which leaves room for the
		// mode.
		super.onMeasure(widthMeasureSpec, expandSpec);

	}
}
