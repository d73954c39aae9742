/*
 * Callback through which an implementer is handed a TimesView and a KChartsView.
 */
package com.android.futures.listener;

import com.android.futures.view.KChartsView;
import com.android.futures.view.TimesView;

public interface OnGetMyView {
	void setTimesView(TimesView timesView);
	void setKChartView(KChartsView kChartsView);
}
