package me.albenia.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 通讯录右侧 A-Z 字母索引
 */
public class LetterSideBar extends View {
	/**
	 * "#" is the section of the recent contacts (PhoneAdapter's section 35).
	 */
	public static final String[] LETTERS = { "#", "A", "B", "C", "D", "E", "F", "G", "H", "I",
			"J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

	private OnTouchingLetterChangedListener mListener;
	private TextView mOverlay;
	private int mChoose = -1;// 当前选中的字母，-1 为无
	private Paint mPaint = new Paint();

	public LetterSideBar(Context context) {
		super(context);
	}

	/**
	 * Used when inflated from a layout.
	 */
	public LetterSideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		mListener = listener;
	}

	/**
	 * The TextView that shows the touched letter; hidden again on release.
	 */
	public void setOverlay(TextView overlay) {
		mOverlay = overlay;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getHeight();
		int width = getWidth();
		float singleHeight = (float) height / LETTERS.length;
		for (int i = 0; i < LETTERS.length; i++) {
			mPaint.reset();
			mPaint.setAntiAlias(true);
			mPaint.setTextSize(singleHeight * 0.7f);
			mPaint.setColor(i == mChoose ? Color.RED : Color.GRAY);
			float x = (width - mPaint.measureText(LETTERS[i])) / 2;
			float y = singleHeight * (i + 1) - singleHeight * 0.2f;
			canvas.drawText(LETTERS[i], x, y, mPaint);
		}
	}

	/**
	 * Down and move report each new letter under the finger; a touch above or below the bar
	 * keeps the last one. Up and cancel hide the overlay.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		int height = getHeight();
		int index = height > 0 ? (int) Math.floor(event.getY() / height * LETTERS.length) : -1;
		switch (action) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mChoose = -1;
			if (mOverlay != null) {
				mOverlay.setVisibility(View.GONE);
			}
			invalidate();
			break;
		default:
			if (index != mChoose && index >= 0 && index < LETTERS.length) {
				mChoose = index;
				if (mListener != null) {
					mListener.onTouchingLetterChanged(LETTERS[index]);
				}
				if (mOverlay != null) {
					mOverlay.setText(LETTERS[index]);
					mOverlay.setVisibility(View.VISIBLE);
				}
				invalidate();
			}
			break;
		}
		return true;
	}

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String letter);
	}
}
