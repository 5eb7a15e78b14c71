/*
 * Shows the signed-in user's saved delivery addresses and lets them add, edit or delete one.
 * getalldata posts the user's account to the server, rebuilds arrayList_manage from the returned
 * takegoodInfoList and hands it to initAdapter, which switches between the list and the
 * empty-state view. Edit and delete both act on the row the adapter reports as checked. Delete
 * goes through a confirmation dialog, then deleteAddress, and on success reloads through
 * getalldata. The list is fetched in onCreate and again in every onResume, so changes made in
 * AddressActivity show up on return.
 */
package com.lk.qf.pay.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callatro.pay.R;
import com.lk.qf.pay.adapter.AddressManageAdapter;
import com.lk.qf.pay.beans.AddressInfo;
import com.lk.qf.pay.golbal.MApplication;
import com.lk.qf.pay.tool.Logger;
import com.lk.qf.pay.tool.MyHttpClient;
import com.lk.qf.pay.tool.T;
import com.lk.qf.pay.wedget.MyListView;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressManagementActivity extends BaseActivity
        implements View.OnClickListener {
    private TextView titlebar_title;
    private LinearLayout titlebar_back;
    private ImageView title_image, iv_address_delete, iv_address_redact;
    private LinearLayout ll_img, ll_zwsj;
    private Context context;
    private AddressManageAdapter mAdapter;
    private MyListView mlistview;
    /**
     * Current address list, replaced by a new list on each successful getalldata and indexed by
     * the adapter's checked position; it is null until the first response or an initData call
     * fills it.
     */
    private List<AddressInfo> arrayList_manage;
    private LayoutInflater inflater;
    /**
     * Kept in a field so the confirm and cancel listeners created in deleteAddressDialog can
     * dismiss the same dialog.
     */
    private AlertDialog dialogs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_management);
        context = this;
        initView();
        // onResume runs right after onCreate and calls getalldata too, so a fresh launch sends the
        // list request twice.
        getalldata();
    }

    private void initView() {
        // One try covers every lookup, so an exception from any view skips the rest of the setup
        // and is only printed.
        try {
            titlebar_title = (TextView) findView(R.id.titlebar_title);
            titlebar_title.setText("管理");
            titlebar_back = (LinearLayout) findViewById(R.id.titlebar_back);
            titlebar_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            title_image = (ImageView) findViewById(R.id.title_image);
            title_image.setImageResource(R.drawable.manage_add_address);
            ll_img = (LinearLayout) findViewById(R.id.ll_img);
            // The add button starts AddressActivity with no extra, unlike the edit button, which
            // passes the selected address.
            ll_img.setOnClickListener(this);
            ll_img.setVisibility(View.VISIBLE);
            mlistview = (MyListView) findViewById(R.id.mlv);
            ll_zwsj = (LinearLayout) findViewById(R.id.ll_zwsj);
            iv_address_delete = (ImageView) findViewById(R.id.iv_address_delete);
            iv_address_delete.setOnClickListener(this);
            iv_address_redact = (ImageView) findViewById(R.id.iv_address_redact);
            iv_address_redact.setOnClickListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initAdapter() {
        // Needs arrayList_manage to be non-null. With zero items the list is hidden and the
        // empty-state layout is shown, and an existing adapter still gets the empty list so it
        // drops its old rows.
        if (arrayList_manage.size() == 0) {
            mlistview.setVisibility(View.GONE);
            if (mAdapter != null) {
                mAdapter.refreshValues(arrayList_manage);
            }
            ll_zwsj.setVisibility(View.VISIBLE);
        } else {
            mlistview.setVisibility(View.VISIBLE);
            ll_zwsj.setVisibility(View.GONE);
            // The adapter is created only once; later calls just hand it the new list.
            if (mAdapter == null) {

                mAdapter = new AddressManageAdapter(AddressManagementActivity.this
                        , arrayList_manage);
                mlistview.setAdapter(mAdapter);
                // Single-choice mode keeps one checked row, whose index edit and delete read
                // through getCheckIndex.
                mlistview.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
            } else {
                mAdapter.refreshValues(arrayList_manage);
            }
        }
    }


    public void initData() {
        try {

            // Takes the list from the launching intent's address_list extra instead of the server,
            // then renders it the same way getalldata does.
            arrayList_manage = (List<AddressInfo>) getIntent().getSerializableExtra("address_list");
            initAdapter();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetching on every resume picks up addresses added or edited in AddressActivity.
        getalldata();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_address_delete:
                // Guards against an empty or unloaded list, because the get on the checked index
                // below would throw on an empty list.
                if (arrayList_manage == null || arrayList_manage.size() == 0) {
                    showDialog("地址不能为空");
                } else {
                    deleteAddressDialog();
                }
                break;
            case R.id.iv_address_redact:
                if (arrayList_manage == null || arrayList_manage.size() == 0) {
                    showDialog("地址不能为空");
                } else {
                    // Passes the checked AddressInfo under the redact key.
                    startActivity(new Intent(AddressManagementActivity.this, AddressActivity.class)
                            .putExtra("redact", arrayList_manage.get(mAdapter.getCheckIndex())));
                }

                break;
            case R.id.ll_img:
                startActivity(new Intent(AddressManagementActivity.this, AddressActivity.class));
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clears the base activity's back dialog reference whenever the screen is paused.
        mBackDialog = null;
    }

    /**
     * 删除地址对话框
     */
    private void deleteAddressDialog() {
        // Builds the confirmation dialog from a custom layout: Cancel only dismisses it, while
        // Delete dismisses it and then calls deleteAddress.
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout) inflater.inflate(
                R.layout.itme_dialog_delete_address, null);
        LinearLayout ll_delete = (LinearLayout) layout.findViewById(R.id.ll_delete);
        LinearLayout ll_cancel = (LinearLayout) layout.findViewById(R.id.ll_cancel);
        ll_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogs.dismiss();
            }
        });
        ll_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogs.dismiss();

                deleteAddress();
            }
        });

        dialogs = new AlertDialog.Builder(AddressManagementActivity.this).create();
        // show() comes before the window's setContentView because the AlertDialog installs its own
        // content when it is first shown, which would replace a layout set earlier.
        dialogs.show();
        dialogs.setCanceledOnTouchOutside(false);
        dialogs.getWindow().setContentView(layout);
        // Clearing these flags lets the dialog window take focus and input-method interaction, and
        // the soft keyboard starts hidden.
        dialogs.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        dialogs.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /**
     * 删除地址
     */
    public void deleteAddress() {
        try {
            // Sends the account phone and the id of the checked address. The int id becomes a
            // string by concatenation, so id 7 is sent as "7".
            HashMap<String, String> param = new HashMap<>();
            param.put("phone", MApplication.getInstance().getUser_2().uAccount);
            param.put("id", arrayList_manage.get(mAdapter.getCheckIndex()).getId() + "");
            MyHttpClient.post_wang_new("/UserInfoAPI/DeleteAddress", param, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    Log.i("jin", "删除地址++" + new String(responseBody));
                    try {
                        String content = new String(responseBody);
                        Logger.json(content);
                        JSONObject jsonObject = new JSONObject(content);
                        // Code 0 means the delete succeeded. The list is then reloaded from the
                        // server instead of removing the row locally. Any other code shows the
                        // server's message in a dialog.
                        if (jsonObject.optInt("code") == 0) {
                            T.ss("删除成功");
                            getalldata();
                        } else {
                            showDialog(jsonObject.optString("message"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    showDialog(error.getMessage());
                }

                @Override
                public void onStart() {
                    super.onStart();
                    // The loading dialog opens when the request starts and closes in onFinish,
                    // which runs after either success or failure.
                    showLoadingDialog();
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    dismissLoadingDialog();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void getalldata() {
        // Uses the same account phone as deleteAddress, so the list and the deletions refer to one
        // user.
        HashMap<String, String> param = new HashMap<>();
        param.put("phone", MApplication.getInstance().getUser_2().uAccount);

        MyHttpClient.post_wang_new("/UserAllInfo/GetUserInfo", param,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        String content = new String(responseBody);
                        Log.i("jin", "所有数据接口" + content);
                        try {
                            JSONObject jsonObject = new JSONObject(content);

                            // With a nonzero code none of the branches below run, so the screen
                            // keeps its previous list and shows no message.
                            if (jsonObject.optInt("code") == 0) {
                                // A new list on every successful reply, so a reply with an empty
                                // takegoodInfoList leaves zero items and initAdapter shows the
                                // empty view.
                                arrayList_manage = new ArrayList<>();
                                JSONObject dataObject = jsonObject.getJSONObject("data");
                                if (dataObject != null) {
                                    JSONArray jsonArray = dataObject.getJSONArray("takegoodInfoList");
                                    if (jsonArray != null && jsonArray.length() > 0) {

                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject itemObject = jsonArray.getJSONObject(i);
                                            if (itemObject != null) {
                                                AddressInfo addressinfo = new AddressInfo();
                                                // optInt and optString yield 0 or "" for missing
                                                // fields rather than throwing, so one incomplete
                                                // entry does not abort the loop.
                                                addressinfo.setId(itemObject.optInt("id"));
                                                addressinfo.setProvice(itemObject.optString("provice"));
                                                addressinfo.setCity(itemObject.optString("city"));
                                                addressinfo.setArea(itemObject.optString("area"));
                                                addressinfo.setAddress(itemObject.optString("address"));
                                                addressinfo.setUser_id(itemObject.optString("user_id"));
                                                addressinfo.setInsert_time(itemObject.optString("insert_time"));
                                                addressinfo.setPhone(itemObject.optString("phone"));
                                                addressinfo.setName(itemObject.optString("name"));
                                                // Entries whose name is empty or the literal text
                                                // "null" (which optString returns for a JSON null)
                                                // are dropped. For names "A", "" and "null", only
                                                // the entry named "A" is listed.
                                                if (!TextUtils.isEmpty(addressinfo.getName())
                                                        && addressinfo.getName() != null
                                                        && !addressinfo.getName().equals("null")) {
                                                    arrayList_manage.add(addressinfo);
                                                }
                                            }
                                        }
                                    }
                                    initAdapter();
                                } else {
                                    // This message is shown only when the data object is null.
                                    T.ss(jsonObject.optString("message"));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFinish() {
                        dismissLoadingDialog();
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        showLoadingDialog();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                          Throwable error) {
                        // Network or HTTP failures go to the base activity's network-error dialog
                        // rather than the plain showDialog used by deleteAddress.
                        showDialog_net_error(error);
                    }
                });
    }
}
