/*
 * Declares an empty class with no fields or methods.
 */
package com.wk.xianhuobao.ui;

public class MyHScrollListView {
}
