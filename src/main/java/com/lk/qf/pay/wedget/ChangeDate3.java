package com.lk.qf.pay.wedget;

import android.app.Dialog;
import android.content.Context;
import android.widget.DatePicker;

/**
 * 选择日期的对话框 (内容为一个 DatePicker). OtherDataActivity 只声明了这个类型的字段, 目前没有地方创建它.
 */
public class ChangeDate3 extends Dialog {

	public ChangeDate3(Context context) {
		super(context);
		setContentView(new DatePicker(context));
	}
}
