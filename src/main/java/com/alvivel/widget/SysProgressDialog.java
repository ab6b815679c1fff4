/*
 * The platform progress dialog, unchanged, built from a context.
 */
package com.alvivel.widget;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 系统进度对话框
 */
public class SysProgressDialog extends ProgressDialog {

	public SysProgressDialog(Context context) {
		super(context);
	}
}
