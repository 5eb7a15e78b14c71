/*
 * Shows one past transfer record that arrives in the Intent as a serialized TradeBean under the
 * key "item". onCreate loads the layout, then initView binds the title bar and the five text
 * views, and only then initData fills them. initData needs initView to have run first, because it
 * writes into those view fields. Each field is shown only when its value is non-empty; otherwise
 * the layout's default text stays. Both card numbers are masked through Utils.hiddenCardNo, and
 * any exception is printed and leaves the remaining views unfilled.
 */
package com.lk.qf.pay.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.callatro.pay.R;
import com.lk.qf.pay.beans.TradeBean;
import com.lk.qf.pay.db.TransferHistoryManager;
import com.lk.qf.pay.utils.Utils;

public class TransferHistoryDetailActivity extends BaseActivity {
    public TextView stateText;
    public TextView amountText;
    public TextView outCardNumText;
    public TextView inCardNumText;
    public TextView timeText;
    public TradeBean item;
    TransferHistoryManager transferHistoryManager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer_history_detail);
        initView();
        initData();
    }

    private void initTopTitle() {
        View top = findViewById(R.id.bound_top);
        Button btnBack = (Button) top.findViewById(R.id.top_back);
        TextView title = (TextView) top.findViewById(R.id.top_title);

        title.setText("账单详情");
        // The back button only closes this screen; the previous one in the task's back stack shows
        // again.
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }

    public void initView() {
        initTopTitle();
        stateText = (TextView) findViewById(R.id.stateText);
        amountText = (TextView) findViewById(R.id.amountText);
        outCardNumText = (TextView) findViewById(R.id.outCardNumText);
        inCardNumText = (TextView) findViewById(R.id.inCardNumText);
        timeText = (TextView) findViewById(R.id.timeText);
    }

    public void initData() {
        transferHistoryManager = TransferHistoryManager.getInstance(this);
        try {
            // If extras exist but hold no "item", item is null, and the call below throws inside
            // the try, so every view keeps its layout text.
            if (getIntent().getExtras() != null) {
                item = (TradeBean) getIntent().getSerializableExtra("item");
                // Only the exact string "Succeeded" maps to the success label; any other non-empty
                // state, such as "Failed" or "Pending", shows the failure label.
                if (!TextUtils.isEmpty(item.getTranState()))
                    if (item.getTranState().equals("Succeeded"))
                        stateText.setText("成功");
                    else
                        stateText.setText("失败");
                if (!TextUtils.isEmpty(item.getTranAmt()))
                    amountText.setText(item.getTranAmt());
                if (!TextUtils.isEmpty(item.getBankCardNo()))
                    outCardNumText.setText(Utils.hiddenCardNo(item.getBankCardNo()));
                if (!TextUtils.isEmpty(item.getTime()))
                    timeText.setText(item.getTime());
                if (!TextUtils.isEmpty(item.getInCardNo()))
                    inCardNumText.setText(Utils.hiddenCardNo(item.getInCardNo()));
            }

        } catch (Exception e) {
            // Errors go only to the log, so a bad record leaves a partly filled screen rather than
            // closing it.
            e.printStackTrace();
        }
    }

}
