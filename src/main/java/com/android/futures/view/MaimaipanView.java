/*
 * Draws a quote side panel with three modes, chosen by the current tab title: five-level bid/ask
 * quotes ("五档"), a list of recent trades ("明细"), or a pie chart with a legend of buy/sell money by
 * order size ("成交"). setMaimaiPan supplies the data, the reference price and the tab titles, then
 * schedules a redraw. onDraw draws the border, then drawtab, then drawMaimai, which may call
 * drawpie. Every touch-down moves to the next tab, which changes mTabTitle through onTabClick.
 * DEFAULT_DETAILS_SIZE is shared state: drawtab sets it to the 12-unit font size, drawMaimai
 * resets it to the 10-unit size, and drawpie uses whatever is left.
 */
package com.android.futures.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

import com.android.futures.ConstUtil;
import com.android.futures.R;
import com.android.futures.entity.Chengjiao;
import com.android.futures.entity.CommonBean;
import com.android.futures.entity.PieEntity;
import com.android.futures.entity.StockInfo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class MaimaipanView extends GridView
{

	private boolean showTopTitles;// 是否显示顶部标题
	private float topTitleHeight;// 顶部标题的文本高度

	public static int DEFAULT_AXIS_TITLE_SIZE = 50;
	private String[] mLowerChartTabTitles = null;// 下部的tab

	private final String[] chengjiaostr =
	{ "特大", "大单", "中单", "小单", "特大", "大单", "中单", "小单" };// 成交统计里面的文字
	/**
	 * Set on each drawtab pass to the view width divided by the tab count; it stays 0 until tabs
	 * have been drawn at least once.
	 */
	private float mTabWidth;// tab宽
	private String mTabTitle;// 中间显示的内容，如五档或者明细

	/**
	 * Starts at 40, but it is overwritten during every draw pass, so layout math uses the value
	 * set by the most recent drawtab or drawMaimai call.
	 */
	private int DEFAULT_DETAILS_SIZE = 40;

	private boolean showTopTitlesx = true;
	private boolean showLowerChartTabs = true;

	private float LOWER_CHART_TOP = 40;// 下边tab头的上边距

	private float UPER_CHART_BOTTOM = 10;// 上面的下边距

	private float mTabHeight = 50;// tab高

	/**
	 * Index into mLowerChartTabTitles of the highlighted tab; onTouchEvent advances it and wraps
	 * it back to 0.
	 */
	private int mTabIndex = 0;// 记录tab的焦点

	private StockInfo stockInfo;

	/**
	 * Reference price that every quote and trade price is compared against: red above it, green
	 * below it, the normal colour when equal.
	 */
	private double zuoshou;

	private List<CommonBean> listcb;

	private Chengjiao cj;

	public float getTopTitleHeight()
	{
		return topTitleHeight;
	}

	public void setTopTitleHeight(float topTitleHeight)
	{
		this.topTitleHeight = topTitleHeight;
	}

	public MaimaipanView(Context context)
	{
		super(context);
		init();
	}

	public MaimaipanView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	public MaimaipanView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Any touch-down cycles to the next tab wherever it lands. The raw coordinates and visible
		// rect are read but do not choose the tab. For example, with 3 titles the index steps 0,
		// 1, 2, 0.
		boolean flag = false;
		switch (event.getAction())
		{
		case MotionEvent.ACTION_DOWN: //手指第一次接触屏幕
			flag = true;
			Rect rect2 = new Rect();
			this.getGlobalVisibleRect(rect2);
			float x = event.getRawX();
			float y = event.getRawY();
			// The touch is consumed but the tab does not change until drawtab has set a positive
			// tab width.
			if (mTabWidth <= 0)
			{
				return true;
			}
			if (!(mLowerChartTabTitles == null || mLowerChartTabTitles.length <= 0))
			{
				// 切换mTabIndex
				if (mTabIndex < mLowerChartTabTitles.length - 1)
				{
					mTabIndex++;
				}
				else
				{
					mTabIndex = 0;
				}
				onTabClick(mTabIndex);// 触发事件
			}
			break;
		case MotionEvent.ACTION_MOVE:
			break;
		case MotionEvent.ACTION_UP:
			break;
		}
		return flag;
	}

	private void init()
	{
		// Defaults so the first draw shows the five-level mode with an empty quote and an empty
		// trade list.
		this.setBackgroundColor(getContext().getResources().getColor(R.color.DEFAULT_BACKGROUD));
		stockInfo = new StockInfo();
		listcb = new ArrayList<CommonBean>();
		mTabTitle = "五档";
	}

	/**
	 * Draws a row of tabs, each as wide as the view divided by the tab count. A separator line is
	 * drawn at the left edge of each tab, and the selected tab's text is red.
	 */
	private void drawtab(Canvas canvas, int height, int width)
	{
		if (mLowerChartTabTitles == null || mLowerChartTabTitles.length <= 0)
		{
			return;
		}
		Paint paint = new Paint();
		paint.setColor(getContext().getResources().getColor(R.color.DEFAULT_AXIS_COLOR));
		paint.setAlpha(150);
		DEFAULT_DETAILS_SIZE = ConstUtil.getFontSize(getContext(), 12);
		// 头部显示
		if (showTopTitlesx)
		{
			// Horizontal rule under the tab row. It uses the same y, topTitleHeight + 2 * size +
			// 3, as the bottom end of the separators drawn below.
			canvas.drawLine(0, topTitleHeight + DEFAULT_DETAILS_SIZE * 2 + 1 + 2, width, topTitleHeight
					+ DEFAULT_DETAILS_SIZE * 2 + 1 + 2, paint);
		}

		// 严格控制在一个屏幕的宽度内部
		mTabWidth = (width / mLowerChartTabTitles.length);

		// tab文字画笔
		Paint paint2 = new Paint();
		paint2.setColor(getContext().getResources().getColor(R.color.color_normal));
		paint2.setTextSize(DEFAULT_DETAILS_SIZE);
		paint2.setFakeBoldText(true);
		for (int i = 0; i < mLowerChartTabTitles.length; i++)
		{
			// With width divided evenly this rarely triggers, since mTabWidth * count never
			// exceeds width.
			if (mTabWidth * (i + 1) > width)
			{// 超过屏幕的不会画出来
				break;
			}

			canvas.drawLine(i * mTabWidth, topTitleHeight, i * mTabWidth, topTitleHeight + DEFAULT_DETAILS_SIZE * 2 + 1
					+ 2, paint);
			// 字体颜色
			if (i == mTabIndex)
			{
				paint2.setColor(getContext().getResources().getColor(R.color.color_red));
			}
			else
			{
				paint2.setColor(getContext().getResources().getColor(R.color.color_normal));
			}
			// Centers the text roughly. Half the character count is taken with integer division
			// and multiplied by the font size, so "五档" (length 2) and a 3-character title both
			// shift left by one font size from the tab center.
			canvas.drawText(mLowerChartTabTitles[i], mTabWidth * i + (mTabWidth / 2) - mLowerChartTabTitles[i].length()
					/ 2 * DEFAULT_DETAILS_SIZE, LOWER_CHART_TOP + DEFAULT_DETAILS_SIZE - mTabHeight / 2
					+ topTitleHeight, paint2);
		}

	}

	public String[] getLowerChartTabTitles()
	{
		return mLowerChartTabTitles;
	}

	public void setLowerChartTabTitles(String[] LowerChartTabTitles)
	{
		this.mLowerChartTabTitles = LowerChartTabTitles;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		Paint paint = new Paint();
		paint.setStrokeWidth(2.0f);

		int height = this.getHeight();
		int width = this.getWidth();
		// Recomputed on every draw, so the tab row and content below always start under the title
		// area derived from the resource size.
		topTitleHeight = ConstUtil.getFontSize(getContext(),
				getContext().getResources().getInteger(R.integer.DEFAULT_AXIS_TITLE_SIZE)) + 2;

		// 渲染边框
		paint.setColor(getContext().getResources().getColor(R.color.color_red));
		canvas.drawLine(0 + 1, topTitleHeight + 1, width - 1, topTitleHeight + 1, paint);
		canvas.drawLine(width - 1, height - 1, width - 1, topTitleHeight + 1, paint);
		canvas.drawLine(width - 1, height - 1, 0 + 1, height - 1, paint);

		// This applies the value left over from the previous pass, 10 units after the first draw,
		// because drawtab and drawMaimai reassign it afterward.
		paint.setTextSize(DEFAULT_DETAILS_SIZE);
		// 渲染下面的tab
		drawtab(canvas, height, width);
		// 渲染买卖盘
		drawMaimai(canvas);
	}

	/**
	 * Draws the content for whichever mode mTabTitle names. A title matching none of the three
	 * draws nothing. Each row is 2 * DEFAULT_DETAILS_SIZE high and starts below the tab row at
	 * topbianju.
	 */
	private void drawMaimai(Canvas canvas)
	{
		if (mTabTitle == null)
		{
			return;
		}
		Paint paint = new Paint();

		DEFAULT_DETAILS_SIZE = ConstUtil.getFontSize(getContext(), 10);

		paint.setStrokeWidth(ConstUtil.getFontSize(getContext(), 1));

		paint.setTextSize(DEFAULT_DETAILS_SIZE);
		paint.setColor(getContext().getResources().getColor(R.color.color_normal));

		float topbianju = topTitleHeight + DEFAULT_DETAILS_SIZE * 2;
		if (mTabTitle.trim().equalsIgnoreCase("五档"))
		{// 五档
			if (stockInfo == null || stockInfo.getSell().length == 0)
			{
				return;
			}
			// Ask levels are drawn bottom-up: level i goes in row 5 - i. So with 5 levels, 卖5 sits
			// in row 1 and 卖1 in row 5, just above the bids. Rows are positioned assuming at most
			// 5 levels.
			for (int i = stockInfo.getSell().length - 1; i >= 0; i--)
			{
				if (stockInfo.getSell()[i] > zuoshou)
				{
					paint.setColor(getResources().getColor(R.color.color_red));
				}
				else if (stockInfo.getSell()[i] < zuoshou)
				{
					paint.setColor(getResources().getColor(R.color.color_green));
				}
				else
				{
					paint.setColor(getResources().getColor(R.color.color_normal));
				}
				canvas.drawText("卖" + (i + 1), 10, topbianju + DEFAULT_DETAILS_SIZE * 2 * (5 - i), paint);
				canvas.drawText(String.format("%.2f", stockInfo.getSell()[i]), 10 + DEFAULT_DETAILS_SIZE * 2, topbianju
						+ DEFAULT_DETAILS_SIZE * 2 * (5 - i), paint);
				// Volume is divided by 100 and rounded half up for display, e.g. 12350 becomes
				// 123.5 and shows as 124.
				canvas.drawText(" " + new BigDecimal(stockInfo.getSellcount()[i] / 100.00).setScale(0, BigDecimal.ROUND_HALF_UP),
						10 + DEFAULT_DETAILS_SIZE * 4.5f, topbianju + DEFAULT_DETAILS_SIZE * 2 * (5 - i), paint);
			}

			// Moves the baseline past the five ask rows, so bid j starts at row j + 1 right below
			// 卖1.
			topbianju += DEFAULT_DETAILS_SIZE * 2 * 5;// 5个空格的位置
			// 画买的那部分
			for (int j = 0; j < stockInfo.getBuy().length; j++)
			{
				if (stockInfo.getBuy()[j] > zuoshou)
				{
					paint.setColor(getResources().getColor(R.color.color_red));
				}
				else if (stockInfo.getBuy()[j] < zuoshou)
				{
					paint.setColor(getResources().getColor(R.color.color_green));
				}
				else
				{
					paint.setColor(getResources().getColor(R.color.color_normal));
				}
				canvas.drawText("买" + (j + 1), 10, topbianju + DEFAULT_DETAILS_SIZE * 2 * (j + 1), paint);
				canvas.drawText(String.format("%.2f", stockInfo.getBuy()[j]), 10 + DEFAULT_DETAILS_SIZE * 2, topbianju
						+ DEFAULT_DETAILS_SIZE * 2 * (j + 1), paint);
				canvas.drawText(" " + new BigDecimal(stockInfo.getBuycount()[j] / 100.00).setScale(0, BigDecimal.ROUND_HALF_UP),
						10 + DEFAULT_DETAILS_SIZE * 4.5f, topbianju + DEFAULT_DETAILS_SIZE * 2 * (j + 1), paint);
			}
			// Faint divider drawn half a text height below the bid block's starting baseline.
			paint.setColor(getContext().getResources().getColor(R.color.color_shuxian));
			paint.setAlpha(50);
			canvas.drawLine(0, topbianju + DEFAULT_DETAILS_SIZE / 2.0f, getWidth(),
					topbianju + DEFAULT_DETAILS_SIZE / 2.0f, paint);
		}
		else if (mTabTitle.trim().equalsIgnoreCase("明细"))
		{// 明细
			if (listcb == null || listcb.size() == 0)
			{
				return;
			}
			topbianju = topTitleHeight + DEFAULT_DETAILS_SIZE * 2;
			int size = listcb.size();
			// Iterates from the last entry to the first. Entry i goes in row size - i, so the last
			// list element appears in the top row.
			for (int i = size - 1; i >= 0; i--)
			{
				// An empty price or volume counts as 0.
				float temp = Float.valueOf(ConstUtil.trimemptytodouble(listcb.get(i).getXianjia(), "0"));
				if (temp > zuoshou)
				{
					paint.setColor(getResources().getColor(R.color.color_red));
				}
				else if (temp < zuoshou)
				{
					paint.setColor(getResources().getColor(R.color.color_green));
				}
				else
				{
					paint.setColor(getResources().getColor(R.color.color_normal));
				}
				// The trade time is treated as seconds and multiplied by 1000 to get milliseconds
				// before formatting.
				canvas.drawText(ConstUtil.formatDateTimeOnlyTime(Long.valueOf(listcb.get(i).getTime()) * 1000), 4, topbianju + DEFAULT_DETAILS_SIZE
						* 2 * (size - i), paint);
				canvas.drawText(String.format("%.2f", Float.valueOf(ConstUtil.trimemptytodouble(listcb.get(i).getXianjia(), "0"))),
						DEFAULT_DETAILS_SIZE * 3, topbianju + DEFAULT_DETAILS_SIZE * 2 * (size - i), paint);
				// Volume is shown divided by 100 and rounded, matching the five-level display.
				canvas.drawText(String.format("%d", (Math.round(Float.valueOf(ConstUtil.trimemptytodouble(listcb.get(i).getVol(), "0")) / 100))), DEFAULT_DETAILS_SIZE * 5.5f,
						topbianju + DEFAULT_DETAILS_SIZE * 2 * (size - i), paint);
			}

		}
		else if (mTabTitle.trim().equalsIgnoreCase("成交"))
		{// 成交
			if (cj == null)
			{
				return;
			}

			// Builds exactly 8 slices in a fixed order: buy money from largest to smallest order
			// size (reds), then sell money from smallest to largest (greens). Sell money is read
			// in reverse, 4 down to 1. Values are scaled down by 10000.
			List<PieEntity> listpie = new ArrayList<PieEntity>();
			for (int j = 0; j < 8; j++)
			{
				PieEntity pieEntity = new PieEntity();
				switch (j)
				{
				case 0:// 特大
					pieEntity.setPiecolor(Color.parseColor("#FF0000"));
					pieEntity.setTitle("特大");
					pieEntity.setPievalue(cj.getBigbuymoney1() / 10000.0f);
					break;
				case 1:// 大单
					pieEntity.setPiecolor(Color.parseColor("#B90000"));
					pieEntity.setTitle("大单");
					pieEntity.setPievalue(cj.getBigbuymoney2() / 10000.0f);
					break;
				case 2:// 中单
					pieEntity.setPiecolor(Color.parseColor("#910000"));
					pieEntity.setTitle("中单");
					pieEntity.setPievalue(cj.getBigbuymoney3() / 10000.0f);
					break;
				case 3:// 小单
					pieEntity.setPiecolor(Color.parseColor("#5F0000"));
					pieEntity.setTitle("小单");
					pieEntity.setPievalue(cj.getBigbuymoney4() / 10000.0f);
					break;
				case 4:// 小单
					pieEntity.setPiecolor(Color.parseColor("#005F00"));
					pieEntity.setTitle("小单");
					pieEntity.setPievalue(cj.getBigsellmoney4() / 10000.0f);
					break;
				case 5:// 中单
					pieEntity.setPiecolor(Color.parseColor("#009100"));
					pieEntity.setTitle("中单");
					pieEntity.setPievalue(cj.getBigsellmoney3() / 10000.0f);
					break;
				case 6:// 大单
					pieEntity.setPiecolor(Color.parseColor("#00B900"));
					pieEntity.setTitle("大单");
					pieEntity.setPievalue(cj.getBigsellmoney2() / 10000.0f);
					break;
				case 7:// 特大
					pieEntity.setPiecolor(Color.parseColor("#00FF00"));
					pieEntity.setTitle("特大");
					pieEntity.setPievalue(cj.getBigsellmoney1() / 10000.0f);
					break;

				default:
					break;
				}

				listpie.add(pieEntity);
			}

			drawpie(canvas, listpie);

		}

	}

	/**
	 * Lays out a title, vertical side labels, a pie and an 8-row legend table, all relative to a
	 * circle whose radius is a quarter of the view width. It reads DEFAULT_DETAILS_SIZE as
	 * drawMaimai left it.
	 */
	protected void drawpie(Canvas canvas, List<PieEntity> listpie)
	{
		if (listpie == null || listpie.size() == 0)
		{
			return;
		}
		float height = this.getHeight();
		float ScrWidth = this.getWidth();

		Paint paint = new Paint();

		float cirX = ScrWidth / 2.0f;// 圆心
		float rad = ScrWidth / 4.0f;// 半径
		// The circle is placed one diameter plus the tab and title heights below the top. For
		// example, with width 400, tab 50, size 30 and title 32, rad = 100 and cirY = 200 + 50 +
		// 60 + 32 = 342.
		float cirY = rad * 2 + mTabHeight + DEFAULT_DETAILS_SIZE * 2 + topTitleHeight;// 圆心y方向

		// 画表头
		paint.setColor(getResources().getColor(R.color.color_normal));
		paint.setTextSize(DEFAULT_DETAILS_SIZE);
		canvas.drawText("成交统计", (ScrWidth - DEFAULT_DETAILS_SIZE * 4) / 2, cirY - rad
				- DEFAULT_DETAILS_SIZE, paint);

		paint.setColor(getResources().getColor(R.color.color_green));
		mydrawText2(canvas, new String[]
		{ "主", "动", "卖" }, DEFAULT_DETAILS_SIZE / 2, topTitleHeight + (cirY - rad), paint);

		paint.setColor(getResources().getColor(R.color.color_red));
		mydrawText2(canvas, new String[]
		{ "主", "动", "买" }, DEFAULT_DETAILS_SIZE / 2 + (cirX + rad), topTitleHeight + (cirY - rad), paint);

		// 画饼图
		canvas.drawCircle(cirX, cirY, rad, paint);
		float cirLeft = cirX - rad;
		float cirtop = cirY - rad;
		float cirright = cirX + rad;
		float cirbottom = cirY + rad;
		RectF f = new RectF(cirLeft, cirtop, cirright, cirbottom);

		// 计算总额
		float total = 0;
		for (int i = 0; i < listpie.size(); i++)
		{
			total += listpie.get(i).getPievalue();
		}
		// 每单位数值对应的角度
		float rper = 360 / total;
		// 起始角度
		float startangle = 270;
		for (int i = 0; i < listpie.size(); i++)
		{
			paint.setColor(listpie.get(i).getPiecolor());
			paint.setAntiAlias(true);
			if (i == 0)
			{
				canvas.drawArc(f, startangle, listpie.get(i).getPievalue() * rper, true, paint);
			}
			else
			{
				// Each slice starts where the previous one ended. For example, values 1, 1, 2 give
				// rper = 90, so the slices run from 270 sweeping 90, from 360 sweeping 90, and
				// from 450 sweeping 180.
				startangle += listpie.get(i - 1).getPievalue() * rper;

				canvas.drawArc(f, startangle, listpie.get(i).getPievalue() * rper, true, paint);

			}

		}

		paint.setColor(getResources().getColor(R.color.color_normal));

		float drawrectx = DEFAULT_DETAILS_SIZE / 2;// 左坐标
		float drawrecty = cirY + rad + DEFAULT_DETAILS_SIZE;
		float drawrectxx = cirX + rad + DEFAULT_DETAILS_SIZE;
		float drawrectyy = drawrecty + 2 * DEFAULT_DETAILS_SIZE * 8;

		// 顶部横线
		canvas.drawLine(drawrectx, drawrecty, drawrectxx, drawrecty, paint);

		// 左边
		canvas.drawLine(drawrectx, drawrecty, drawrectx, drawrectyy, paint);
		// 右边
		canvas.drawLine(drawrectxx, drawrecty, drawrectxx, drawrectyy, paint);
		// 底部
		canvas.drawLine(drawrectx, drawrectyy, drawrectxx, drawrectyy, paint);
		// 列间竖线
		canvas.drawLine(drawrectx + DEFAULT_DETAILS_SIZE * 4, drawrecty, drawrectx + DEFAULT_DETAILS_SIZE * 4,
				drawrectyy, paint);

		// 行间
		for (int j = 0; j < listpie.size(); j++)
		{
			// Rows 0 to 3 show the buy slices in list order.
			if (j < 4)
			{
				canvas.drawText(listpie.get(j).getTitle(), drawrectx + DEFAULT_DETAILS_SIZE, drawrecty
						+ (2 * DEFAULT_DETAILS_SIZE * (j + 1)) - DEFAULT_DETAILS_SIZE / 3.0f, paint);// 标题
				canvas.drawText(String.format("%d%%", (Math.round(listpie.get(j).getPievalue() / total * 100))), drawrectx
						+ DEFAULT_DETAILS_SIZE * 4 + DEFAULT_DETAILS_SIZE / 8, drawrecty + (2 * DEFAULT_DETAILS_SIZE * (j + 1))
						- DEFAULT_DETAILS_SIZE / 3.0f, paint);// 百分比

				// 画方块
				paint.setColor(listpie.get(j).getPiecolor());
				canvas.drawRect(drawrectx, drawrecty + 2 * DEFAULT_DETAILS_SIZE * j, drawrectx + DEFAULT_DETAILS_SIZE / 2.0f,
						drawrecty + 2 * DEFAULT_DETAILS_SIZE * (j + 1), paint);
			}
			else
			{
				// Rows 4 to 7 show slices 7, 6, 5, 4. The sell side therefore reads 特大 down to 小单,
				// the same order as the buy rows above.
				canvas.drawText(listpie.get(11 - j).getTitle(), drawrectx + DEFAULT_DETAILS_SIZE, drawrecty
						+ (2 * DEFAULT_DETAILS_SIZE * (j + 1)) - DEFAULT_DETAILS_SIZE / 3.0f, paint);// 标题
				// The percentage is the slice's share of the total rounded to a whole number, e.g.
				// 1 out of 4 shows "25%".
				canvas.drawText(String.format("%d%%", (Math.round(listpie.get(11 - j).getPievalue() / total * 100))), drawrectx
						+ DEFAULT_DETAILS_SIZE * 4 + DEFAULT_DETAILS_SIZE / 8, drawrecty + (2 * DEFAULT_DETAILS_SIZE * (j + 1))
						- DEFAULT_DETAILS_SIZE / 3.0f, paint);// 百分比

				// 画方块
				paint.setColor(listpie.get(11 - j).getPiecolor());
				canvas.drawRect(drawrectx, drawrecty + 2 * DEFAULT_DETAILS_SIZE * j, drawrectx + DEFAULT_DETAILS_SIZE / 2.0f,
						drawrecty + 2 * DEFAULT_DETAILS_SIZE * (j + 1), paint);
			}

			// 行间横线
			paint.setColor(getResources().getColor(R.color.color_normal));
			canvas.drawLine(drawrectx, drawrecty + 2 * DEFAULT_DETAILS_SIZE * (j + 1), drawrectxx, drawrecty + 2
					* DEFAULT_DETAILS_SIZE * (j + 1), paint);
		}

	}

	/**
	 * Stacks the strings vertically, one per step of DEFAULT_DETAILS_SIZE, starting one step below
	 * topy.
	 */
	protected void mydrawText2(Canvas canvas, String[] text, float topx, float topy, Paint paint)
	{
		for (int i = 0; i < text.length; i++)
		{
			canvas.drawText(text[i], topx, topy + DEFAULT_DETAILS_SIZE * (i + 1), paint);
		}

	}

	/**
	 * Rotates the canvas about the text anchor, draws the text, then rotates back so later drawing
	 * is not tilted.
	 */
	protected void mydrawText(Canvas canvas, String text, float x, float y, Paint paint, float angle)
	{
		if (angle != 0)
		{
			canvas.rotate(angle, x, y);
		}
		canvas.drawText(text, x, y, paint);
		if (angle != 0)
		{
			canvas.rotate(-angle, x, y);
		}
	}

	/**
	 * Replaces all displayed data and the tab titles at once. mTabIndex and mTabTitle are left as
	 * they are. postInvalidate schedules the redraw so this can be called from a non-UI thread.
	 */
	public void setMaimaiPan(StockInfo info, List<CommonBean> listcb, Chengjiao cj, double zuoshou, String[] tabstring)
	{
		this.stockInfo = info;
		this.listcb = listcb;
		this.zuoshou = zuoshou;
		this.cj = cj;
		this.setLowerChartTabTitles(tabstring);

		postInvalidate();
	}

	public String getmTabTitle()
	{
		return mTabTitle;
	}

	public void setmTabTitle(String mTabTitle)
	{
		this.mTabTitle = mTabTitle;
	}

	/**
	 * Indexes outside the title array are ignored. Otherwise the chosen title becomes mTabTitle,
	 * which drawMaimai matches against the three mode names.
	 */
	public void onTabClick(int index)
	{
		if (mLowerChartTabTitles == null || mLowerChartTabTitles.length == 0 || index < 0 || index > mLowerChartTabTitles.length - 1)
		{
			return;
		}
		mTabTitle = mLowerChartTabTitles[index];
		postInvalidate();
	}

}
