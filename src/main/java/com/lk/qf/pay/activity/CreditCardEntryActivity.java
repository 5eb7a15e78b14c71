/*
 * Shows a fixed list of nine banks built from three parallel arrays of names, icons and
 * backgrounds through CreditCardEntryAdapter. Tapping any row opens WebViewActivity with the same
 * URL and the title "信用卡申请", whichever row is tapped. onCreate runs initView, initData and
 * initAdapter in that order, because the adapter needs both lv_bank and arraylist.
 */
package com.lk.qf.pay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.callatro.pay.R;
import com.lk.qf.pay.adapter.CreditCardEntryAdapter;
import com.lk.qf.pay.beans.Bank;
import com.lk.qf.pay.wedget.CommonTitleBar;

import java.util.ArrayList;
import java.util.List;

public class CreditCardEntryActivity extends BaseActivity {

    private ListView lv_bank;
    private CommonTitleBar titleBar;

    /**
     * Parallel to banknames and bg. initData loops over banknames.length, so this array and bg
     * need at least that many entries, or an ArrayIndexOutOfBoundsException is thrown.
     */
    private int[] bankflags = {R.drawable.ic_launcher, R.drawable.ic_launcher,
            R.drawable.ic_launcher, R.drawable.ic_launcher, R.drawable.ic_launcher,
            R.drawable.ic_launcher, R.drawable.ic_launcher, R.drawable.ic_launcher, R.drawable.ic_launcher};
    private String[] banknames = {"中国工商银行", "浦发银行",
            "中国农业银行", "中国工商银行", "浦发银行",
            "中国农业银行", "中国工商银行", "浦发银行", "中国农业银行"};
    /**
     * Cycles three shapes, so rows 0, 3 and 6 share the first background, rows 1, 4 and 7 the blue
     * one, and so on.
     */
    private int[] bg ={ R.drawable.layout_shape,R.drawable.layout_shape_blue,R.drawable.layout_shape_green,
            R.drawable.layout_shape,R.drawable.layout_shape_blue,R.drawable.layout_shape_green,
            R.drawable.layout_shape,R.drawable.layout_shape_blue,R.drawable.layout_shape_green};
    private List<Bank> arraylist;

    private CreditCardEntryAdapter creditCardEntryAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit_card_entry);
        initView();
        initData();
        initAdapter();
    }

    private void initAdapter() {
        creditCardEntryAdapter = new CreditCardEntryAdapter(this, arraylist);
        lv_bank.setAdapter(creditCardEntryAdapter);

        lv_bank.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The clicked index i is not used, so every row opens the same page.
                Intent intent = new Intent(CreditCardEntryActivity.this, WebViewActivity.class);
                intent.putExtra("url","http://www.baidu.com");
                intent.putExtra("title","信用卡申请");
                startActivity(intent);
            }
        });
    }

    private void initData() {
        // Entry i takes name, icon and background from index i of each array. For example, i = 1
        // gives the second name with the blue background.
        arraylist = new ArrayList<Bank>();
        for (int i = 0; i < banknames.length; i++) {
            Bank bank = new Bank();
            bank.bankName = banknames[i];
            bank.bankFlag = bankflags[i];
            bank.bankBackGround = bg[i];
            arraylist.add(bank);
        }

    }

    private void initView() {
        lv_bank = (ListView) findViewById(R.id.listView_bank);
        titleBar = (CommonTitleBar) findViewById(R.id.titlebar_entry);

        titleBar.setActName("银行").setCanClickDestory(this, true);

    }
}
