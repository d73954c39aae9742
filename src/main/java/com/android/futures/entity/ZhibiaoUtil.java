/*
 * Computes a moving average over the front of a candle list kept from construction.
 */
package com.android.futures.entity;

import java.util.List;

public class ZhibiaoUtil {

	//移动均线
	public static final int OPT_CLOSE = 0;
	public static final int OPT_OPEN = 1;
	
	private List<OHLCEntity> list = null;

	/**
	 * 基于一个分时数据集合进行操作，计算一个指标
	 * @param l
	 */
	public ZhibiaoUtil(List<OHLCEntity> l){
		if(l!=null && l.size()>0)
			this.list = l;
	}

	/**
	 * Averages the close or open of the first multi entries, capping multi at the list size:
	 * closes 10, 12, 14 with multi 5 give 36/3 = 12. An empty list gives 0; multi 0 gives NaN.
	 */
	public double MA(int opt, Integer multi){

		double r = 0;
		if(this.list!=null && this.list.size()>0){
			if(multi>this.list.size()){ //如果移动次数超过了实际数据，则用实际数据的数量
				multi = this.list.size();
			}
			double sum = 0;
			for(int i=0;i<multi;i++){
				switch(opt){
					case OPT_CLOSE:
						sum += this.list.get(i).getClose();
					break;
					case OPT_OPEN:
						sum += this.list.get(i).getOpen();
					break;
					
				}
			}
			r = sum/multi;
		}
		
		return r ;
	}
}
