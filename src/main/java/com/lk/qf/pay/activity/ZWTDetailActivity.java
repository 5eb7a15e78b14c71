package com.lk.qf.pay.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.callatro.pay.R;
import com.google.gson.Gson;
import com.lk.qf.pay.adapter.TradeAdapter;
import com.lk.qf.pay.db.BankMessageManager;
import com.lk.qf.pay.db.BankMessageParseManager;
import com.lk.qf.pay.db.RegularManager;
import com.lk.qf.pay.db.entity.BankMessage;
import com.lk.qf.pay.db.entity.BankMessageParse;
import com.lk.qf.pay.db.entity.Regular;
import com.lk.qf.pay.golbal.MApplication;
import com.lk.qf.pay.tool.Logger;
import com.lk.qf.pay.tool.MyHttpClient;
import com.lk.qf.pay.utils.AmountUtils;
import com.lk.qf.pay.utils.DESUtil;
import com.lk.qf.pay.utils.Utils;
import com.lk.qf.pay.wedget.LetterSpacingTextView;
import com.lk.qf.pay.wedget.OnTvGlobalLayoutListener;
import com.lk.qf.pay.wedget.flashview.ImageLoaderTools;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class ZWTDetailActivity extends BaseActivity implements View.OnClickListener {

    private TextView cardTypeText, tab1, tab2;
    private TextView bankNameText;
    private LetterSpacingTextView cardNumText;

    private Typeface face;

    private String bankName, phone, cardType, id, tail;
    private ImageView bankIcon;
    private ListView tradeList;
    private LinearLayout tradeDetailLayout;
    private TradeAdapter adapter1;
    private ArrayAdapter<String> adapter2;
    private List<String> messageList;
    private int tabIndex = 1;//1:交易明细；2：消息通知
    private BankMessageManager bankMessageManager;

    public BankMessageParseManager bankMessageParseManager;

    public RegularManager regularManager;

    ImageLoaderTools imageLoaderTools;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zwt_detail);
        initView();
        initData();
    }

    public void initView() {

        try {
            initTopTitle();

            id = getIntent().getStringExtra("id");
            bankNameText = (TextView) findViewById(R.id.bankName);
            bankIcon = (ImageView) findViewById(R.id.bankicon);
            cardTypeText = (TextView) findViewById(R.id.cardType);
            cardNumText = (LetterSpacingTextView) findViewById(R.id.cardNum);
            tradeList = (ListView) findViewById(R.id.tradeList);
            tradeDetailLayout = (LinearLayout) findViewById(R.id.tradeDetailLayout);

            tab1 = (TextView) findViewById(R.id.tab1);
            tab2 = (TextView) findViewById(R.id.tab2);
            tab1.setOnClickListener(this);
            tab2.setOnClickListener(this);

            findViewById(R.id.jymx).setOnClickListener(this);
            findViewById(R.id.yecx).setOnClickListener(this);
            findViewById(R.id.lxkf).setOnClickListener(this);

            tradeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    try {
                        String message = "";

                        if (tabIndex == 1) {
                            if (adapter1 != null) {
                                String messageCode = adapter1.getItem(position).MessageCode;
                                BankMessage item = bankMessageManager.queryOne(messageCode);
                                message = item.message;
                            }
                        } else if (tabIndex == 2) {
                            if (adapter2 != null) {
                                message = messageList.get(position);
                            }
                        }

                        if (!TextUtils.isEmpty(message)) {

                            final AlertDialog alertDialog = new AlertDialog.Builder(ZWTDetailActivity.this).create();
                            alertDialog.show();
                            Window window = alertDialog.getWindow();
                            window.setContentView(R.layout.dialog_1);
                            TextView tv_message = (TextView) window.findViewById(R.id.contentText);
                            tv_message.setText(message);

                            tv_message.getViewTreeObserver().addOnGlobalLayoutListener(new OnTvGlobalLayoutListener(tv_message));

                            Button okButton = (Button) window.findViewById(R.id.btn_ok);
                            okButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    alertDialog.dismiss();
                                }
                            });
                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    private void initTopTitle() {
        View layout = findViewById(R.id.bound_top);
        Button topBack = (Button) layout.findViewById(R.id.top_back);
        TextView topTitle = (TextView) layout.findViewById(R.id.top_title);
        topTitle.setText("账务通");
        topBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.lxkf) {
            Intent it = new Intent("android.intent.action.CALL",
                    Uri.parse("tel:55500"));
            startActivity(it);
        } else if (id == R.id.yecx) {
            if (MApplication.getInstance().getUser_2().cardInfo != null) {
                queryBalance();
            }
        } else if (id == R.id.jymx) {
            startActivity(new Intent(this, ZWTTradeDetailActivity.class));
        } else if (id == R.id.tab1) {
            tabIndex = 1;
            tab1.setBackgroundColor(Color.WHITE);
            tab2.setBackgroundColor(getResources().getColor(R.color.gray_light));

            if (adapter1 != null) {
                tradeList.setAdapter(adapter1);
                tradeDetailLayout.setVisibility(View.VISIBLE);
            } else {
                tradeDetailLayout.setVisibility(View.GONE);
            }
        } else if (id == R.id.tab2) {
            tabIndex = 2;
            tab2.setBackgroundColor(Color.WHITE);
            tab1.setBackgroundColor(getResources().getColor(R.color.gray_light));

            if (adapter2 != null) {
                tradeList.setAdapter(adapter2);
                tradeDetailLayout.setVisibility(View.VISIBLE);
            } else {
                tradeDetailLayout.setVisibility(View.GONE);
            }
        }
    }

    public void initData() {
        try {
            bankMessageManager = BankMessageManager.getInstance(this);
            bankMessageParseManager = BankMessageParseManager.getInstance(this);

            if (MApplication.getInstance().getUser_2().cardInfo != null) {
                String bankName = MApplication.getInstance().getUser_2().cardInfo.getBank();
                String cardNum = MApplication.getInstance().getUser_2().cardInfo.getCardNo();

                bankNameText.setText(bankName);
                cardNumText.setText(Utils.hiddenCardNo(cardNum));
            }

            cardTypeText.setText("储蓄卡");

            List<BankMessageParse> dataList = bankMessageParseManager.queryAll(MApplication.getInstance().getUser_2().uAccount, MApplication.getInstance().getUser_2().cardInfo.getBankId());
            if (dataList != null && dataList.size() > 0) {

                messageList = new ArrayList<>();
                List<String> showMessageList = new ArrayList<>();

                List<BankMessageParse> dataList1 = new ArrayList<>();

                for (int i = 0; i < dataList.size(); i++) {
                    BankMessageParse item = dataList.get(i);
                    if (TextUtils.isEmpty(item.tradeTime) || TextUtils.isEmpty(item.tradeContent) || TextUtils.isEmpty(item.tradeNum) || TextUtils.isEmpty(item.balance)) {
                        //放到消息列表
                        BankMessage bankMessage = bankMessageManager.queryOne(item.MessageCode);
                        if (bankMessage == null || TextUtils.isEmpty(bankMessage.message)) {
                            return;
                        }

                        messageList.add(bankMessage.message);
                        String message = "通知：" + bankMessage.message;
                        showMessageList.add(message);
                    } else {
                        dataList1.add(item);
                    }

                }

                if (dataList1.size() > 0) {
                    adapter1 = new TradeAdapter(this, dataList1);
                    tradeList.setAdapter(adapter1);
                    tradeDetailLayout.setVisibility(View.VISIBLE);
                }

                if (messageList.size() > 0) {
                    adapter2 = new ArrayAdapter<>(this, R.layout.zwt_message_item, showMessageList);
                }
            }


            imageLoaderTools = ImageLoaderTools.getInstance(this);
            regularManager = RegularManager.getInstance(this);

            Regular regular = regularManager.queryOne(MApplication.getInstance().getUser_2().cardInfo.getBankId());
            if (regular != null && !TextUtils.isEmpty(regular.BankPicUrl)) {
                String iconPath = "http://203.0.113.10:60063/" + regular.BankPicUrl;
                Logger.i("iconPath:" + iconPath);
                imageLoaderTools.displayImage(iconPath, bankIcon);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    //---------------------------------------------------------------------------查询余额-start
    HashMap<String, Object> requestMap;
    HashMap<String, String> requestMap2;
    String url = "http://203.0.113.20:8061/CardAuth/Index";
    String balanceY;

    //查询余额
    public void queryBalance() {
        requestMap = new HashMap<>();
        requestMap.put("code", "RQ200001");
        requestMap.put("account", MApplication.getInstance().getUser_2().cardInfo.getCardNo());
        requestMap.put("name", MApplication.getInstance().getUser_2().uName);
        requestMap.put("certid", "");
        Gson gson = new Gson();
        String jsonString = gson.toJson(requestMap);

        String encryptStr = null;
        try {
            encryptStr = DESUtil.encrypt(jsonString, "YOUR_KEY");
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.i("encryptStr:" + encryptStr);

        requestMap2 = new HashMap<>();
        requestMap2.put("ostr", encryptStr);

        MyHttpClient.post3(url, requestMap2, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                try {
                    String content = new String(responseBody);
                    Logger.json(content);
                    if (!TextUtils.isEmpty(content)) {
                        JSONObject jsonObject = new JSONObject(content);
                        String rescode = jsonObject.getString("rescode");

                        if (rescode.equals("RP000000")) {
                            String balanceStr = jsonObject.getString("balance");
                            int balance = Integer.valueOf(balanceStr);


                            balanceY = AmountUtils.changeFen2Yuan(String.valueOf(balance));
                            showDialog("余额为" + balanceY + "元");
                        } else {
                            showToast("查询失败");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast("查询失败");
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                showToast("查询失败");
            }

            @Override
            public void onStart() {
                super.onStart();
                showLoadingDialog();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissLoadingDialog();
            }
        });
    }

    //---------------------------------------------------------------------------查询余额-end

}
