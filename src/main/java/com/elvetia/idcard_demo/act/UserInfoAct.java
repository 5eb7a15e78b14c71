/*
 * Collects a holder name and an ID number, shows a clear icon beside each field only while that
 * field has text, and checks both when the next button is pressed before moving on to the face
 * verification screen with them. initView looks up the views and attaches the watchers and the
 * shared click listener. The watchers and onClick use the fields that initView assigns, so it must
 * run before any text change or click. checkData fills mName and mIDCaRd, and onClick then passes
 * those values on.
 */
package com.elvetia.idcard_demo.act;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.callatro.pay.R;
import com.elvetia.idcard_demo.util.IDCard;
import com.elvetia.idcard_demo.util.ToastUtil;

/**
 *
 * 描述：填写用户信息
 */
public class UserInfoAct extends BaseAct implements View.OnClickListener {


    private ImageView act_user_info_iv_del_name;
    private ImageView act_user_info_iv_del_id;

    private EditText act_user_info_et_name;
    private EditText act_user_info_et_id;

    /**
     * Only checkData fills these, from the current field text, so onClick reads them right after
     * calling it.
     */
    private String mIDCaRd;
    private String mName;

    /**
     * Shows the name clear icon while the name field holds any text and hides it with GONE when
     * the field is empty, for example right after the clear icon empties it.
     */
    TextWatcher nameTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            int length = charSequence.length();
            if (length > 0) {
                act_user_info_iv_del_name.setVisibility(View.VISIBLE);
            } else {
                act_user_info_iv_del_name.setVisibility(View.GONE);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };
    /**
     * Applies the same show or hide rule as nameTextWatcher to the ID field and its clear icon.
     */
    TextWatcher idTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            int length = charSequence.length();
            if (length > 0) {
                act_user_info_iv_del_id.setVisibility(View.VISIBLE);
            } else {
                act_user_info_iv_del_id.setVisibility(View.GONE);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    @Override
    public int getContentViewLayoutId() {
        // initView looks up the views by id in this layout, so each id it uses must exist here.
        return R.layout.act_user_info;
    }

    @Override
    public void onClick(View v) {
        // One listener serves the back button, both clear icons and the next button, and tells
        // them apart by view id.
        switch (v.getId()) {
            case R.id.layout_top_tv_left://返回操作
                finish();
                break;
            case R.id.act_user_info_iv_del_name:
                // Setting empty text fires the watcher with length 0, which hides this icon again.
                act_user_info_et_name.setText("");
                break;
            case R.id.act_user_info_iv_del_id:
                act_user_info_et_id.setText("");
                break;
            case R.id.act_user_info_btn_next:
                if (checkData()) {
                    // The keys id_holder and id_card pair by position with mName and mIDCaRd, and
                    // nothing is passed on unless checkData returned true.
                    skip(new String[]{"id_holder", "id_card"},
                            new String[]{mName, mIDCaRd},
                            FaceVerifyAct.class, false);
                }
                break;
        }
    }

    /***
     * 功能：验证数据合法性
     */
    private boolean checkData() {
        // The checks run in order and stop at the first failure, so only one toast shows and an
        // empty name is reported before a bad ID. TextUtils.isEmpty checks only null and length,
        // so a name of spaces passes.
        boolean flag = false;
        mName = act_user_info_et_name.getText().toString();
        mIDCaRd = act_user_info_et_id.getText().toString();
        if (TextUtils.isEmpty(mName)) {
            ToastUtil.showShort(R.string.tips_name_error);
        } else if (TextUtils.isEmpty(mIDCaRd) || !new IDCard().verify(mIDCaRd)) {
            ToastUtil.showShort(R.string.tips_id_error);
        } else {
            flag = true;
        }

        return flag;
    }

    @Override
    protected void initView() {
        super.initView();
        // The next button and the title are locals because only initView uses them.
        Button act_user_info_btn_next = (Button) findViewById(R.id.act_user_info_btn_next);
        TextView layout_top_tv_title = (TextView) findViewById(R.id.layout_top_tv_title);
        act_user_info_iv_del_id = (ImageView) findViewById(R.id.act_user_info_iv_del_id);
        act_user_info_iv_del_name = (ImageView) findViewById(R.id.act_user_info_iv_del_name);
        act_user_info_et_name = (EditText) findViewById(R.id.act_user_info_et_name);
        act_user_info_et_id = (EditText) findViewById(R.id.act_user_info_et_id);
        // The watchers are attached only after both icon fields are assigned, because their
        // callbacks use those fields.
        act_user_info_et_name.addTextChangedListener(nameTextWatcher);
        act_user_info_et_id.addTextChangedListener(idTextWatcher);
        act_user_info_btn_next.setOnClickListener(this);
        act_user_info_iv_del_name.setOnClickListener(this);
        act_user_info_iv_del_id.setOnClickListener(this);
        layout_top_tv_title.setText("请输入姓名和身份证");
    }
}
