/*
 * A Spinner whose setList only reports whether any item's id differs from "all"; it does not store
 * the list or change the spinner.
 */
package com.braretix.intelem.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

import com.braretix.intelem.bean.Product;

import java.util.ArrayList;

/** 布局中使用的下拉框，setList 告知要显示的列表中是否有可选项（id 为 "all" 的是"请选择"占位） */
public class CustomerSpinner extends Spinner {

	public CustomerSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 返回列表中是否有占位以外的项 */
	public boolean setList(ArrayList<Product> list) {
		for (Product p : list) {
			// A null id counts as a real item; an empty list, or one holding only "all", gives
			// false.
			if (!"all".equals(p.getId())) {
				return true;
			}
		}
		return false;
	}
}
