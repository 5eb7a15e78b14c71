package com.lk.qf.pay.wedget;

import android.support.v4.app.DialogFragment;

/**
 * 省份列表对话框 (DialogFragment). WithdrawDepositActivity 只在退出时检查 isVisible() 并 dismiss(),
 * 目前没有地方创建或显示它, 因此没有列表内容.
 */
public class ShowProvinceListDialog extends DialogFragment {
}
