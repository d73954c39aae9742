/*
 * Shows a live quote table for one exchange. Each code in the exchange's comma-separated code list
 * becomes one row, and a self-reposting three-second Handler task fetches quotes for the rows on
 * screen and updates those rows in place. setExchange must be called before the view is created,
 * because the code list, server ip, chart settings and market time all come from it. The poll
 * task, onScroll and GetDataTaskGetCodeX share firstitem, itemshowcount, iftime and flushflag,
 * which decide when a fetch may start and which rows it covers. Horizontal drags on the header or
 * the list scroll the header, and the header's scroll is mirrored into every row.
 */
package com.wk.xianhuobao.fragment.hqextend;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.futures.ConstUtil;
import com.android.futures.common.BaseFragment;
import com.android.futures.util.MyHttpUtil;
import com.wk.oem.R;
import com.wk.xianhuobao.activity.HqlibActivity;
import com.wk.xianhuobao.entity.CommonBean;
import com.wk.xianhuobao.entity.Exchange;
import com.wk.xianhuobao.entity.ViewNews;
import com.wk.xianhuobao.ui.MyHScrollView;

import java.io.StringReader;
import java.util.LinkedList;

import org.xmlpull.v1.XmlPullParser;

public class ExchangeFragment extends BaseFragment implements AbsListView.OnScrollListener {

	private View view;

	private ListView listView;
	private HqAdapter hqAdapter;
	private LinkedList<CommonBean> listcb;
	/**
	 * Backs the adapter with one bean per code, in code-list order. The background task writes
	 * quote fields into these same beans.
	 */
	protected LinkedList<CommonBean> listviewitems;
	private String listcode;
	private Exchange exchange;
	private LinearLayout main,hq_query_btn_ll;
	private RelativeLayout mhead;
	/**
	 * Cleared when the poll task starts a fetch; set again in onPostExecute or onResume. A tick
	 * starts a fetch only while it is true.
	 */
	private boolean flushflag = true;
	/**
	 * Set true when the first visible row changes; otherwise it is replaced after every tick by
	 * ConstUtil.getiftime for the exchange's market time.
	 */
	private boolean iftime = true;
	/**
	 * firstitem and itemshowcount give the window of rows to fetch, as reported by onScroll.
	 */
	private int firstitem = 0;
	private int itemshowcount = 0;

	public void setExchange(Exchange exchange) {
		this.exchange = exchange;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is built once and kept, so a later onCreateView returns the same view and list
		// without adding the rows again.
		if (view == null) {
			view = inflater.inflate(R.layout.hqexchange, null);
			listcb = new LinkedList<CommonBean>();
			listviewitems = new LinkedList<CommonBean>();
			listView = (ListView) view.findViewById(R.id.listView);
			mhead = (RelativeLayout) view.findViewById(R.id.head);
			mhead.setFocusable(true);
			mhead.setClickable(true);
			// Header and list both forward touches to the header's scroll view, which then drives
			// every row through OnScrollChangedListenerImp.
			mhead.setOnTouchListener(new ListViewAndHeadViewTouchLinstener());
			listView.setOnTouchListener(new ListViewAndHeadViewTouchLinstener());
			if (exchange!=null){
				listcode = exchange.getCodelist();
			}
			listView.setOnScrollListener(this); 
			listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View itemView,
						int position, long id) {

					return false;
				}
			});
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							Intent intent = new Intent(getActivity(),
									HqlibActivity.class);
							// position indexes listviewitems directly, since the list view has no
							// header rows added here.
							intent.putExtra("code", listviewitems.get(position).getCode());
							intent.putExtra("listcode", listcode);
							intent.putExtra("zqmc", listviewitems.get(position).getZqmc());
							intent.putExtra("ip", exchange.getIp());
							intent.putExtra("xaxis", exchange.getXaxis());
							intent.putExtra("maxcount", exchange.getMaxcount());
							intent.putExtra("timestype", exchange.getTimestype());
							intent.putExtra("timezone", exchange.getTimezone());
							startActivity(intent);
						}
					});
			hqAdapter = new HqAdapter(context, R.layout.selfstockitem,
					listviewitems);
			listView.setAdapter(hqAdapter);
			// Each code becomes a row that holds only its code until a fetch fills it; "A,B,C"
			// gives three rows.
			if (!listcode.isEmpty()) {
				String[] listcodearr = listcode.split(",");
				for (int i=0;i<listcodearr.length;i++){
					CommonBean cb = new CommonBean();
					cb.setCode(listcodearr[i]);
					listviewitems.add(cb);
				}
				hqAdapter.notifyDataSetChanged();
				// Five rows are assumed visible until onScroll reports the real count.
				itemshowcount = 5;
			}
		}
		return view;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	private boolean selfflag = false;
	private boolean ifflushlistflag = true;
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// iftime is forced true only when the first visible row changes, so scrolling to new rows
		// allows the next tick to fetch regardless of getiftime.
		this.itemshowcount = visibleItemCount;
		if (firstitem!=firstVisibleItem) {
			firstitem = firstVisibleItem;
			iftime=true;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.w("w", "----------onResume");
		Log.w("w", "listcode=>" +listcode);
		// Lets the first tick after resuming fetch at once, even if a fetch begun before the stop
		// has not yet reported back.
		ifflushlistflag=false; 
		flushflag = true;
		// A resume after a pause without a stop finds the loop still running: it is restarted,
		// not doubled.
		handler.removeCallbacks(task);
		// post runs the first tick immediately; each tick then queues the next one.
		handler.post(task); 
	}

	@Override
	public void onStop() {
		// The loop lives only in the Handler queue, so removing the callback stops it.
		handler.removeCallbacks(task);
		Log.w("w", "----------onStop");
		super.onStop();
	}

	@Override
	public void onDestroy() {
		Log.w("w", "----------onDestroy");
		handler.removeCallbacks(task);
		super.onDestroy();
	}

	 private Handler handler = new Handler();
	 private Runnable task = new Runnable() { 
	
	  @Override
	  public void run() { 
	    // The next tick is queued before any work, so ticks stay three seconds apart from their
	    // start, whatever a fetch takes.
	    handler.postDelayed(this, 3000);// 间隔3秒
	    // The non-short-circuit & still needs both flags true before a fetch starts.
	    if(flushflag&iftime){
	    	flushflag = false;
	    	// An empty or missing code list clears the rows instead of fetching.
	    	if (listcode==null||listcode.equals("")){
	    		if (listviewitems!=null){
	    			listviewitems.clear();
	    		}
	    		if (hqAdapter!=null){
	    			hqAdapter.notifyDataSetChanged();
	    		}
	    	}else{
	    		// The whole code array is passed, and doInBackground picks the visible window out
	    		// of it.
	    		new GetDataTaskGetCodeX().execute((listcode).split(","));
	    	}
	    }
    	// Runs on every tick, so whether the next tick fetches depends on the market time, unless
    	// a scroll sets iftime first.
    	iftime = ConstUtil.getiftime(exchange.getMarktime());
	  } 
	 };
	/**
	 * Requests quotes for the visible codes and parses the XML reply into CommonBean records. It
	 * then copies each record into the displayed row with the same code, and onPostExecute redraws
	 * the list and re-arms the poll.
	 */
	@SuppressWarnings("null")
	private class GetDataTaskGetCodeX extends
			AsyncTask<String, Void, LinkedList<CommonBean>> {
		@Override
		protected void onPreExecute() {
		}
		@Override
		protected LinkedList<CommonBean> doInBackground(String... codes) { 
			LinkedList<CommonBean> templist = new LinkedList<CommonBean>();
			try {
				boolean flag = false;
				String code = "";
				CommonBean templistViewitem = null;
				XmlPullParser xpp = Xml.newPullParser();
				// 只请求当前可见的行情代码
				for (int i=firstitem;i<=firstitem+itemshowcount;i++ ){
					if (i>=codes.length){
						break;
					}
						code += ConstUtil.getMarkCode(codes[i])+",";
				}
				// Drops the trailing comma. With no codes in the window the string is empty and
				// substring throws, which the catch below absorbs, so nothing is updated.
				code = code.substring(0, code.length()-1);
				Log.e("str------------------", code);
					// The query is the hexin_shishi resource with "%%" collapsed to "%" and the
					// joined codes filled in by String.format, sent to the exchange's ip.
					xpp.setInput(new StringReader(
							MyHttpUtil.getHexinExtend(
									context,
									exchange.getIp(),
						String.format(
								getResources().getString(R.string.hexin_shishi)
										.replace("%%", "%"), code))));
				// Only the first pass parses, running until END_DOCUMENT or an ErrorCode tag. Each
				// later pass either finds END_DOCUMENT at once or stops on the set flag without
				// adding records.
				for (int i = 0; i <codes.length; i++) {
					int eventCode = xpp.getEventType();
					while (eventCode != XmlPullParser.END_DOCUMENT) {
						switch (eventCode) {
						case XmlPullParser.START_DOCUMENT:
							break;
						case XmlPullParser.START_TAG:
							String tagName = xpp.getName();
							// An ErrorCode tag stops parsing; records closed before it are still
							// kept and copied.
							if (tagName.equalsIgnoreCase("ErrorCode")) {
								xpp.nextText();
								flag = true;
							} else if (tagName.equalsIgnoreCase("Record")) {
								// Each Record starts a fresh bean. Items before the first Record
								// are ignored while the bean is still null.
								templistViewitem = new CommonBean();
							} else if (templistViewitem != null
									&& tagName.equalsIgnoreCase("Item")) {
								// A missing or non-numeric Id throws, which ends the whole fetch
								// through the catch.
								int jbqkid = Integer.parseInt(xpp
										.getAttributeValue(null, "Id"));
								switch (jbqkid) {
								case 5:
									// Needs the value wrapped in a child element that directly
									// follows the Item start tag. next() steps onto that child's
									// start tag, and nextText() reads its text; any other event
									// there makes nextText throw.
									xpp.next();
									templistViewitem.setCode(xpp.nextText());
									break;
								case 6:// 昨收
									xpp.next();
									templistViewitem.setZuoshou(xpp.nextText());
									break;
								case 7:
									xpp.next();
									templistViewitem.setKaipan(xpp.nextText());
									break;
								case 8:// 最高
									xpp.next();
									templistViewitem.setZuigao(xpp.nextText());
									break;
								case 9:// 最低
									xpp.next();
									templistViewitem.setZuidi(xpp.nextText());
									break;
								case 10:// 现价
									xpp.next();
									templistViewitem.setXianjia(xpp.nextText());
									break;
								case 55:
									xpp.next();
									templistViewitem.setZqmc(xpp.nextText());
									break;

								case 199112:
									xpp.next();
									templistViewitem.setZhangfu(xpp.nextText());
									break;
								case 264648:
									xpp.next();
									templistViewitem.setZhangdie(xpp.nextText());
									break;
								default:
									break;
								}

							}
							break;
						case XmlPullParser.END_TAG:
							// A record is kept only at its closing tag, so a reply cut off
							// mid-record drops that record.
							if (xpp.getName().equalsIgnoreCase("Record")) {
								if (templistViewitem != null)
									templist.add(templistViewitem);
							}
							break;

						default:
							break;
						}
						if (flag) {
							break;
						}
						eventCode = xpp.next();
					}
				} 
				// Unlike the request window, this bound is exclusive. Rows with no matching record
				// are left untouched.
				for (int i=firstitem;i<firstitem+itemshowcount;i++ ){ 
					if (i>=listviewitems.size()){
						break;
					}
					for(int k=0;k<templist.size();k++){
						// The list's raw code is compared with the code returned in Item 5, while
						// the request sent ConstUtil.getMarkCode of each code. A row updates only
						// when the returned code equals the raw one.
						if (listviewitems.get(i).getCode().equals(templist.get(k).getCode())){
							listviewitems.get(i).copy(templist.get(k));
						    break;
						}
					}
				}
			} catch (Exception e) {
				System.out.println("获取err:" + e.getMessage());
			}
			// On a failure, records parsed before it are still returned, and matched rows that
			// were already updated stay updated.
			return templist;
		}
		@Override
		protected void onPostExecute(LinkedList<CommonBean> linkedlist1) {
			// The records have already been copied into listviewitems, so the returned list is
			// only cleared, and the notify redraws the rows from the updated beans.
			linkedlist1.clear();
			if (hqAdapter != null) {
				hqAdapter.notifyDataSetChanged();
			}
			super.onPostExecute(linkedlist1);
			flushflag = true;
			ifflushlistflag = false;
		}
	}
	class ListViewAndHeadViewTouchLinstener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View touchedView, MotionEvent event) {
			// A horizontal drag anywhere moves the header. Returning false lets the touched view
			// handle the event as well.
			HorizontalScrollView headSrcrollView = (HorizontalScrollView) mhead
					.findViewById(R.id.horizontalScrollView1);
			headSrcrollView.onTouchEvent(event);
			return false;
		}
	}

	class OnScrollChangedListenerImp implements
			MyHScrollView.OnScrollChangedListener {
		MyHScrollView mScrollViewArg;

		public OnScrollChangedListenerImp(MyHScrollView scrollViewar) {
			mScrollViewArg = scrollViewar;
		}

		@Override
		public void onScrollChanged(int l, int t, int oldl, int oldt) {
			// Keeps a row's scroll view at the header's horizontal offset.
			mScrollViewArg.smoothScrollTo(l, t);
		}
	}

	class HqAdapter extends ArrayAdapter<CommonBean> {
		private LayoutInflater mInflater;
		private LinkedList<CommonBean> list = new LinkedList<CommonBean>();

		public HqAdapter(Context context, int textViewResourceId,
				LinkedList<CommonBean> objects) {
			super(context, textViewResourceId, objects);
			mInflater = LayoutInflater.from(context);
			// The adapter holds the same LinkedList the fragment fills, so getView sees in-place
			// changes once notifyDataSetChanged is called.
			list = objects;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewNews holder;
			CommonBean cb = list.get(position);
			// Each newly inflated row registers its scroll view with the header. Recycled rows
			// reuse the holder and register nothing new.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.selfstockitemx,
						null);
				holder = new ViewNews();
				MyHScrollView scrollView = (MyHScrollView) convertView
						.findViewById(R.id.horizontalScrollView1);
				holder.setScrollView(scrollView);
				holder.setTitle((TextView) convertView
						.findViewById(R.id.textView_code));
				holder.setTime((TextView) convertView
						.findViewById(R.id.textView1x));
				holder.setTv_glid((TextView) convertView
						.findViewById(R.id.textView2));
				holder.setTv_sid((TextView) convertView
						.findViewById(R.id.textView3));
				holder.setTv_zhangdie((TextView) convertView
						.findViewById(R.id.textView4));
				holder.setTv_zuigao((TextView) convertView
						.findViewById(R.id.textView5));
				holder.setTv_zuidi((TextView) convertView
						.findViewById(R.id.textView6));
				holder.setTv_zuoshou((TextView) convertView
						.findViewById(R.id.textView7));

				// 添加滑动监听
				MyHScrollView headSrcrollView = (MyHScrollView) mhead
						.findViewById(R.id.horizontalScrollView1);
				headSrcrollView
						.AddOnScrollChangedListener(new OnScrollChangedListenerImp(
								scrollView));
				convertView.setTag(holder);
			} else {
				holder = (ViewNews) convertView.getTag();
			}
			// Colour is picked before the "-" to "0" rewrite below. "-1.2" shows green, while
			// "0.5" and an empty value show red.
			if (!cb.getZhangfu().startsWith("-")) {
				holder.getTv_glid().setTextColor(
						getContext().getResources().getColor(
								R.color.red));
				holder.getTv_sid().setTextColor(
						getContext().getResources().getColor(
								R.color.red));
				holder.getTv_zhangdie().setTextColor(
						getContext().getResources().getColor(
								R.color.red));
			} else {
				holder.getTv_glid().setTextColor(
						getContext().getResources().getColor(
								R.color.green));
				holder.getTv_sid().setTextColor(
						getContext().getResources().getColor(
								R.color.green));
				holder.getTv_zhangdie().setTextColor(
						getContext().getResources().getColor(
								R.color.green));
			}

			holder.getTime().setText(cb.getZqmc());
		    // A "-" or empty field is written back to the bean as "0" so that Float.valueOf below
		    // does not fail. A zuigao of "-" therefore shows 0.00.
		    if (cb.getXianjia().equals("-")||cb.getXianjia().equals("")){
		    	cb.setXianjia("0");
		    }  
		    if (cb.getZuigao().equals("-")||cb.getZuigao().equals("")){
		    	cb.setZuigao("0");
		    } 
		    if (cb.getZuidi().equals("-")||cb.getZuidi().equals("")){
		    	cb.setZuidi("0");
		    }
		    if (cb.getZuoshou().equals("-")||cb.getZuoshou().equals("")){
		    	cb.setZuoshou("0");
		    }
			// The current price is shown as the raw string, unlike the figures below, which are
			// reformatted.
			holder.getTv_glid().setText(cb.getXianjia());
			if (cb.getZhangfu().equals("-")||cb.getZhangfu().equals("")){
			    cb.setZhangfu("0");
			}  
			if (cb.getZhangdie().equals("-")||cb.getZhangdie().equals("")){
			    cb.setZhangdie("0");
			}
			holder.getTitle().setText(cb.getCode());
			// Figures are shown with two decimals, and the change percent gets a "%" suffix. A
			// zhangfu of "1.234" shows 1.23%.
			holder.getTv_sid().setText(String.format("%.2f", Float.valueOf(cb.getZhangfu())) + "%");
			holder.getTv_zuigao().setText(String.format("%.2f",Float.valueOf(cb.getZuigao())));
			holder.getTv_zhangdie().setText(String.format("%.2f", Float.valueOf(cb.getZhangdie())));
			holder.getTv_zuidi().setText(String.format("%.2f", Float.valueOf(cb.getZuidi())));
			holder.getTv_zuoshou().setText(String.format("%.2f", Float.valueOf(cb.getZuoshou())));
			return convertView;
		}
	}
}
