/*
 * A form for adding a linked bank account. The name and card number are prefilled from the
 * logged-in user, and the bank name is fixed and cannot be edited. On save, the card number is
 * checked locally, then the name and card are sent as JSON, DES-encrypted and posted in a single
 * ostr field. When the server returns the success code, the account is stored through
 * BankAccountManager and the screen closes. Other result codes, empty bodies, parse errors and
 * network failures each end in a toast.
 */
package com.lk.qf.pay.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.callatro.pay.R;
import com.google.gson.Gson;
import com.lk.qf.pay.db.BankAccountManager;
import com.lk.qf.pay.db.entity.BankAccount;
import com.lk.qf.pay.golbal.MApplication;
import com.lk.qf.pay.tool.Logger;
import com.lk.qf.pay.tool.MyHttpClient;
import com.lk.qf.pay.utils.DESUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONObject;

public class AddBankAccountActivity extends BaseActivity {

    /**
     * The server result code for a passed card check. Only this code leads to saving the account.
     */
    public static final String RESULT_SUCCESS = "RP000000";
    public static final String RESULT_NOT_SXH = RESULT_SUCCESS;
    public static final String RESULT_NOT_MATCH = RESULT_SUCCESS;
    public static final String RESULT_OTHER = RESULT_SUCCESS;


    public EditText nameEdit;
    public EditText bankEdit;
    public EditText cardNumEdit;
    public Button saveButton;

    public String nameStr;
    public String bankStr;
    public String cardNumStr;

    public BankAccountManager bankAccountManager;
    String url = "http://203.0.113.10:8061/CardAuth/Index";
    /**
     * requestMap holds the plain request fields that become the JSON. requestMap2 carries only the
     * encrypted string that is actually posted.
     */
    HashMap<String, Object> requestMap;
    HashMap<String, String> requestMap2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_bank_account);
        initView();
        initData();
    }

    private void initTopTitle() {
        View layout = (View) findViewById(R.id.bound_top);
        Button top_back = (Button) layout.findViewById(R.id.top_back);
        TextView topName = (TextView) layout.findViewById(R.id.top_title);
        topName.setText("添加新账户");

        top_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void initView() {
        initTopTitle();
        nameEdit = (EditText) findViewById(R.id.nameEdit);
        bankEdit = (EditText) findViewById(R.id.bankEdit);
        cardNumEdit = (EditText) findViewById(R.id.cardNumEdit);
        saveButton = (Button) findViewById(R.id.saveButton);

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    nameStr = nameEdit.getText().toString().trim();
                    bankStr = bankEdit.getText().toString().trim();
                    cardNumStr = cardNumEdit.getText().toString().trim();


                    // Only emptiness and the lower length bound are checked here. A 15-character
                    // entry is rejected, while longer entries go to the server check. The name is
                    // not validated.
                    if (TextUtils.isEmpty(cardNumStr)) {
                        showToast("卡号不能为空");
                    } else if (cardNumStr.length() < 16) {
                        showToast("卡号应为16-19位数字");
                    } else {
                        checkAccount();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Requires the logged-in user and its card info when the screen opens, because this line
        // runs directly inside onCreate.
        cardNumEdit.setText(MApplication.getInstance().getUser_2().cardInfo.getCardNo());   //设置默认结算卡号为签约时候的卡号
    }

    public void initData() {
        // The manager is set here, after initView. It is used only in the response callback, which
        // comes after a click, so it is ready by then.
        bankAccountManager = BankAccountManager.getInstance(AddBankAccountActivity.this);
        nameEdit.setText(MApplication.getInstance().getUser_2().uName);
        bankEdit.setText("山西省农村信用社");
        // The bank field is disabled, so bankStr always holds this fixed name.
        bankEdit.setEnabled(false);

    }

    public void checkAccount() {
        requestMap = new HashMap<>();
        // certid is sent as an empty string, so the server check relies on the card number and
        // name only.
        requestMap.put("code", "RQ100001");
        requestMap.put("account", cardNumStr);
        requestMap.put("name", nameStr);
        requestMap.put("certid", "");


        Gson gson = new Gson();
        String jsonString = gson.toJson(requestMap);
        String encryptStr = null;
        try {
            // If encryption throws, the exception is only logged. encryptStr stays null and is
            // still placed in the request.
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
                    // An empty body counts as a failed save.
                    if (!TextUtils.isEmpty(content)) {
                        JSONObject jsonObject = new JSONObject(content);
                        // A missing rescode makes getString throw. The catch below then shows the
                        // failure toast.
                        String rescode = jsonObject.getString("rescode");
                        if (rescode.equals(RESULT_SUCCESS)) {
                            // mainCard comes from the user's profile card, not the form.
                            // relateCard is the card that was entered and checked.
                            BankAccount item = new BankAccount();
                            item.phone = MApplication.getInstance().getUser_2().uAccount;
                            item.name = nameStr;
                            item.mainCard = MApplication.getInstance().getUser_2().cardInfo.getCardNo();
                            item.relateCard = cardNumStr;
                            item.bankName = bankStr;
                            // The account is stored only after the server check passes. The screen
                            // closes only when the local insert reports success.
                            boolean isSuccess = bankAccountManager.insertOne(item);

                            if (isSuccess) {
                                showToast("保存成功");
                                finish();
                            } else {
                                showToast("保存失败");
                            }
                        } else if (rescode.equals("RP100005")) {
                            showToast("不是山西省农村信用社的银行卡，无法添加");
                        } else if (rescode.equals("RP100001")) {
                            showToast("姓名和卡号不符");
                        } else {
                            showToast("保存失败");
                        }
                    } else {
                        showToast("保存失败");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast("保存失败");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Network and HTTP errors give the same generic failure toast as a rejected check.
                showToast("保存失败");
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

}
