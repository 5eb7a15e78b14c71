/*
 * Lists the user's credit cards, fetched by HTTP GET from a URL built from the current user's id
 * and account. The title's back control finishes the activity and the more icon opens an intro
 * screen. The add button opens AddCreditCardActivity for a result, but only once merchant checks
 * pass. initData must create merchantInfoTools before any click, since onClick uses it. A
 * RESULT_OK from either request code reloads the list.
 */
package com.lk.qf.pay.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.callatro.pay.R;
import com.lk.qf.pay.adapter.CreditCardAdapter;
import com.lk.qf.pay.beans.CreditCard;
import com.lk.qf.pay.golbal.MApplication;
import com.lk.qf.pay.tool.Logger;
import com.lk.qf.pay.tool.MerchantInfoTools;
import com.lk.qf.pay.tool.MyHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class CreditCardListActivity extends BaseActivity implements View.OnClickListener {

    private ListView listView;
    /**
     * Filled by getCardList and passed to the add screen as a Serializable extra. The cast holds
     * because ArrayList is Serializable.
     */
    private List<CreditCard> dataList = new ArrayList<CreditCard>();
    private CreditCardAdapter adapter;
    private Button addButton;
    public MerchantInfoTools merchantInfoTools;
    public static final int REQUEST_ADD_CARD = 1;
    public static final int REQUEST_MANAGE_CARD = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit_card_list);
        // An error in setup is only printed, and the activity stays open without its data.
        try {
            initView();
            initData();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void initView() {
        TextView topBack = (TextView) findViewById(R.id.common_title_tv_btnback_des);
        TextView titleTv = (TextView) findViewById(R.id.common_title_name);
        titleTv.setText("信用卡还款");
        topBack.setOnClickListener(this);

        ImageView historyImage = (ImageView) findViewById(R.id.common_title_more);
        historyImage.setOnClickListener(this);

        listView = (ListView) findViewById(R.id.listView);


        addButton = (Button) findViewById(R.id.addButton);
        addButton.setOnClickListener(this);
    }

    public void initData() {
        merchantInfoTools = new MerchantInfoTools(this);
        getCardList();
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_title_tv_btnback_des:
                finish();
                break;
            case R.id.common_title_more:
                startActivity(new Intent(this, OpenCreditCardIntroActivity.class));
                break;
            case R.id.addButton:
                // Checked in order: no merchant at all shows the first toast; a null or empty
                // authenticated list shows the second toast; otherwise the add screen opens.
                if (!merchantInfoTools.isHaveMerchant()) {
                    showToast("请先完善商户信息，信息完善成功后方可添加信用卡！");
                } else if (merchantInfoTools.getAuthMerchant() == null || merchantInfoTools.getAuthMerchant().size() == 0) {
                    showToast("商户认证审核中，暂不能添加信用卡");
                } else {
                    startActivityForResult(new Intent(this, AddCreditCardActivity.class).putExtra("list", (Serializable) dataList), REQUEST_ADD_CARD);
                }

                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // Both request codes lead to the same reload of the card list.
            if (requestCode == REQUEST_ADD_CARD) {
                getCardList();
            } else if (requestCode == REQUEST_MANAGE_CARD) {
                getCardList();
            }
        }
    }


    /**
     * Rebuilt on every getCardList call, so it always reflects the current user.
     */
    private String checkUrl;

    public void getCardList() {
        // Appends /uId/uAccount to the base path, so id 7 and account abc give a URL ending in
        // /7/abc.
        checkUrl = "http://cards.example/elproject/dl.php/cc_mpos/" + MApplication.getInstance().getUser_2().uId
                + "/" + MApplication.getInstance().getUser_2().uAccount
        ;
        Logger.i("checkUrl:" + checkUrl);
        MyHttpClient.get3(checkUrl, new AsyncHttpResponseHandler() {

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

            @Override
            public void onSuccess(int i, Header[] headers, byte[] responseBody) {
                String response = new String(responseBody);
                try {
                    JSONObject object = new JSONObject(response);
                    // Only a "code" of "00" is processed. Any other code leaves the list
                    // unchanged, and a missing code throws and is caught below.
                    if (object != null && object.getString("code").equals("00")) {
                        JSONArray array = object.getJSONArray("result");
                        // An empty array skips both the clear and the adapter reset, so the cards
                        // from an earlier load stay on screen.
                        if (array != null && array.length() > 0) {
                            // Cleared before refilling so that reloads after add or manage do not
                            // duplicate cards.
                            dataList.clear();
                            for (int j = 0; j < array.length(); j++) {
                                JSONObject itemObj = array.getJSONObject(j);
                                CreditCard item = new CreditCard();
                                // getString throws when a field is missing, which stops parsing.
                                // Cards added so far are then in dataList, but the adapter is not
                                // rebuilt.
                                item.name = itemObj.getString("accountName");
                                item.bankName = itemObj.getString("bankname");
                                item.cardNo = itemObj.getString("accountNo");
                                item.mno = itemObj.getString("mno");
                                item.shstatus = itemObj.getString("shstatus");
                                // canUse is set to 1 only when remoteStatus is "1", shstatus is
                                // "4" and pospstatus is "1". With shstatus "3", for example, it
                                // keeps the CreditCard default.
                                if (itemObj.optString("remoteStatus").equals("1") && itemObj.optString("shstatus").equals("4") && itemObj.optString("pospstatus").equals("1")) {
                                    item.canUse = 1;
                                }
                                dataList.add(item);
                            }

                            // A new adapter is built on each successful load instead of refreshing
                            // the old one.
                            adapter = new CreditCardAdapter(CreditCardListActivity.this, dataList);
                            listView.setAdapter(adapter);

                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // Network or HTTP failures go to the base class's error dialog, and the list is
                // left as it was.
                showDialog_net_error(throwable);
            }
        });
    }


}
