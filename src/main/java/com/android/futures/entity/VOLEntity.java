/*
 * Splits a candle list into two parallel lists, one volume and one color per candle, in order, so
 * index i of each matches candle i.
 */
package com.android.futures.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 成交量
 * <p/>
 */
public class VOLEntity {

    private List<Double> VOLS = new ArrayList<Double>();//成交量
    private List<Integer> VOLColors = new ArrayList<Integer>();//成交量颜色，比收盘价和开盘价 开盘价>收盘价0  ，  开盘价<收盘价1


    public VOLEntity(List<OHLCEntity> OHLCData) {
        // A null or empty list leaves both lists empty.
        if (OHLCData != null && OHLCData.size() > 0) {

            for (int i = 0; i < OHLCData.size(); i++) {
                OHLCEntity ohlcData = OHLCData.get(i);
                VOLS.add(Double.valueOf(ohlcData.getVol()));
                // Open above close gives 0; equal or lower open gives 1, e.g. open 10, close 10
                // gives 1.
                if (ohlcData.getOpen() > ohlcData.getClose()) {
                    VOLColors.add(0);
                } else {
                    VOLColors.add(1);
                }
            }
        }
    }


    /**
     * Returns the live list, so a caller's changes show up here.
     */
    public List<Double> getVOLS() {
        return VOLS;
    }


    public List<Integer> getVOLColors() {
        return VOLColors;
    }

   
}
