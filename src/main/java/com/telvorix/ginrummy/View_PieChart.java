package com.telvorix.ginrummy;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

/**
 * Pie chart with one wedge per PieItem. Nothing is drawn until setData is called.
 */
public class View_PieChart extends View {
	private int mGapLeft;
	private int mGapTop;
	private int mGapRight;
	private int mGapBottom;
	private int mWidth;
	private final Paint mBgPaints = new Paint();//背景画笔
	private final Paint mLinePaints = new Paint();//线画笔
	private List<PieItem> mDataArray;
	private int mMaxConnection;
	private int mBgColor;
	private float mStart;
	private float mSweep;
	private int mHeight;
	private int mOverlayId;//覆盖圆形Id
	private static final float START_INC = 30f; // starting angle of the first slice

	private static final int WAIT = 0;
	private static final int IS_READY_TO_DRAW = 1;
	private static final int IS_DRAW = 2;

	private int mState = WAIT;//开始什么都不显示，即WAIT=0

	public View_PieChart(Context context) {
		super(context);
	}

	public View_PieChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Only IS_READY_TO_DRAW renders. WAIT and IS_DRAW show nothing beyond super.onDraw.
		if (mState == IS_READY_TO_DRAW) { // render the next frame.
			canvas.drawColor(mBgColor);        
			mBgPaints.setAntiAlias(true);
			mBgPaints.setStyle(Paint.Style.FILL);
			mBgPaints.setColor(0x88FF0000);
			mBgPaints.setStrokeWidth(0.5f);
			mLinePaints.setAntiAlias(true);
			mLinePaints.setStyle(Paint.Style.STROKE);
			mLinePaints.setColor(0xff000000);
			mLinePaints.setStrokeWidth(0.5f);
			// The oval bounds are the given width and height, inset by the gap on each side.
			RectF mOvals = new RectF(mGapLeft,mGapTop,mWidth - mGapRight,mHeight - mGapBottom);
			mStart = START_INC;
			for(int i=0;i< mDataArray.size() ;i++){
				PieItem Item = mDataArray.get(i);
				mBgPaints.setColor(Item.color);
				// The sweep is in degrees: count 25 of MaxConnection 100 gives 90. Counts must
				// total MaxConnection for the slices to close the circle.
				mSweep = 360f * ((float) Item.count / mMaxConnection);
				/*oval - The bounds of oval used to define the shape and size of the arc
				startAngle - Starting angle (in degrees) where the arc begins 开始角度
				sweepAngle - Sweep angle (in degrees) measured clockwise 开始角度开始写圆形
				useCenter - true to include the center of the oval in the arc, and close it if it is being stroked. This will draw a wedge
				paint - The paint used to draw the arc  线rounding*/
				canvas.drawArc(mOvals,mStart,mSweep,true,mBgPaints);
				// Draws the outline over the fill of the same wedge.
				canvas.drawArc(mOvals,mStart,mSweep,true,mLinePaints);
				// The next slice starts where this one ended. The first starts at 30 degrees and
				// slices go clockwise.
				mStart += mSweep;
			}
		}
	}

	/**
	 * 设置尺寸数据
	 * @param Width
	 * @param Height
	 * @param GapLeft
	 * @param GapRight
	 * @param GapTop
	 * @param GapBottom
	 * @param OverlayId
	 */
	public void setGeometry(int Width, int Height,int GapLeft,int GapRight,int GapTop,int GapBottom,int OverlayId) {
		mWidth = Width ;
		mHeight = Height;
		mGapLeft = GapLeft;
		mGapRight = GapRight;
		mGapTop = GapTop;
		mGapBottom = GapBottom;
		mOverlayId= OverlayId;
	}

	/**
	 * 设置皮肤参数
	 * @param BgColor
	 */
	public void setSkinParams(int BgColor) {
		mBgColor = BgColor;
	}

	/**
	 * 初始化数据
	 * @param Data
	 * @param MaxConnection
	 */
	public void setData(List<PieItem> Data,int MaxConnection) {
		// The list is kept as given, so later changes to it show on the next draw.
		mDataArray = Data;
		mMaxConnection=MaxConnection;
	 mState =IS_READY_TO_DRAW;//在这里改变state
	}



	/**
	 * 设置绘制状态
	 * @param State
	 */
	public void setState(int State) {
		mState = State;
	}

	/**
	 * Index 索引
	 * @param Index 最大值的索引号
	 * @return int Color值
	 */
	public int getColorValue(int Index){
		// No data gives color 0. A negative index gives the first item's color.
		if (mDataArray == null) {
			return 0;
		}
		if (Index<0) {
			return mDataArray.get(0).color;
		}
		if (Index >= mDataArray.size()) {
			return mDataArray.get(mDataArray.size()-1).color;
		}
		return mDataArray.get(Index).color;
	}
}
