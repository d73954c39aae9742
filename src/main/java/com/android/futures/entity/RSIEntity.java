/*
 * Holds no fields; the constructor does not use its list.
 */
package com.android.futures.entity;

import java.util.List;

/**
 * 强弱指标
 * <p/>
 */
public class RSIEntity {
     public RSIEntity(List<OHLCEntity> OHLCData) {
    	//未实现
    }

}
