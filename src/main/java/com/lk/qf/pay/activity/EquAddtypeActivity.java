/*
 * Lets the user pick a card-reader type or type in a device serial number, then forwards to either
 * the Bluetooth binding screen or the add-confirmation screen. Clicks on every button and on the
 * help text go to a single click handler, which toggles the layout groups between a type-choice
 * view and a serial-entry view. The radio group's listener keeps the Devtype field in step with
 * the selected button, and intoBounBDActivity passes that value on. The serial can be typed or
 * filled in from the QR scan result that onActivityResult receives. Touches outside a focused text
 * field close the soft keyboard.
 */
package com.lk.qf.pay.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.callatro.pay.R;
import com.lk.qf.pay.activity.swing.BoundBlueDeviceActivity;
import com.zxing.CaptureActivity;

public class EquAddtypeActivity extends BaseActivity implements View.OnClickListener {
    private Context mContext;

    RadioGroup mRadiogroup;

    RadioButton mRadio0, mRadio1, mRadio2, mRadio3;
    private ImageView mImageView;

    /**
     * Device type sent to the binding screen; 3 matches mRadio1, which init() checks first, so an
     * untouched choice still forwards 3.
     */
    private int Devtype = 3;
    LinearLayout typelay1, typelay2, typelay3, typelay4;
    private LinearLayout typeHelplay, typeAddlay;
    private TextView mTvhelp;
    TextView titlename;
    Button mBtnGonext, mBtnksn, mBtnGoback, mBtnScancode;
    EditText mEtksn;

    /**
     * Preference file name and key under which a default device type is stored; onCreate reads
     * them, and nothing in this class writes them.
     */
    private String SET_DEFAULT_DEVICE = "set_default_device";
    private String key = "set_default_device_key";

    AudioManager localAudioManager;
    private static final int SCANNIN_GREQUEST_CODE = 1;
    /**
     * Updates the next button's clickability and background as the serial field changes; it is
     * attached only when the user switches to the serial-entry view.
     */
    TextWatcher mTextWatcher = new TextWatcher() {
        private CharSequence temp;
        private int editStart;
        private int editEnd;

        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            temp = s;
        }

        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        public void afterTextChanged(Editable s) {
            editStart = mEtksn.getSelectionStart();
            editEnd = mEtksn.getSelectionEnd();

            // A serial of 14 characters is the target: shorter stays clickable with the plain
            // background, exactly 14 gets the normal-state background, and 15 or more disables the
            // button and warns the user.
            if (temp.length() < 14) {
                mBtnGonext.setClickable(true);
                mBtnGonext.setBackgroundResource(R.drawable.selector_nextstep);
            } else if (temp.length() == 14) {
                mBtnGonext.setClickable(true);
                mBtnGonext.setBackgroundResource(R.drawable.selector_next_normal);
            } else if (temp.length() > 14) {
                mBtnGonext.setClickable(false);
                mBtnGonext.setBackgroundResource(R.drawable.selector_nextstep);
                showDialog("你输入的字数已经超过了限制！");
            }
        }
    };
    /**
     * Request code that onActivityResult checks to pick out the scanner's reply.
     */
    private int QR_REQUEST_CODE = 0xaabb;
    private int BD_REQUEST_CODE = 0xaacc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.equ_add_type);
        mContext = this;
        init();
        // getInt returns 0 when nothing is stored, and 0 means "no saved default". A stored type
        // such as 2 skips this screen and goes straight to binding with that type.
        SharedPreferences sp = getSharedPreferences(SET_DEFAULT_DEVICE, MODE_PRIVATE);
        Devtype = sp.getInt(key, 0);
        // init() has already run, so the views exist even when the activity finishes here at once.
        if (Devtype != 0) {
            intoBounBDActivity();
        } else {
            Devtype = 3;
        }
    }

    private void init() {
        findViewById(R.id.btn_type_back).setOnClickListener(this);
        findViewById(R.id.imgbtn_type_help).setOnClickListener(this);
        findViewById(R.id.equ_choose_confirm_btn).setOnClickListener(this);
        findViewById(R.id.equ_confirm_btn).setOnClickListener(this);
        findViewById(R.id.imgbtn_scan_ksn).setOnClickListener(this);
        findViewById(R.id.equ_back_btn).setOnClickListener(this);
        findViewById(R.id.imgbtn_clear).setOnClickListener(this);
        // The help panel and the serial-entry groups (typelay3 and typelay4) start hidden, so the
        // screen opens on the type choice.
        typeHelplay = (LinearLayout) findViewById(R.id.type_help_lay);
        typeHelplay.setVisibility(View.GONE);

        mTvhelp = (TextView) findViewById(R.id.tv_type_help);
        mTvhelp.setOnClickListener(this);
        mTvhelp.setVisibility(View.GONE);

        mBtnGonext = (Button) findViewById(R.id.equ_type_go_btn);
        mBtnGonext.setOnClickListener(this);
        mEtksn = (EditText) findViewById(R.id.et_ksn);

        titlename = (TextView) findViewById(R.id.equtype_title_name);
        titlename.setText("选择设备类型");

        typeAddlay = (LinearLayout) findViewById(R.id.type_add_lay);
        typeAddlay.setVisibility(View.VISIBLE);
        typelay1 = (LinearLayout) findViewById(R.id.type_lay1);
        typelay1.setVisibility(View.VISIBLE);
        typelay2 = (LinearLayout) findViewById(R.id.type_lay2);
        typelay2.setVisibility(View.VISIBLE);
        typelay3 = (LinearLayout) findViewById(R.id.type_lay3);
        typelay3.setVisibility(View.GONE);
        typelay4 = (LinearLayout) findViewById(R.id.type_lay4);
        typelay4.setVisibility(View.GONE);

        mRadiogroup = (RadioGroup) findViewById(R.id.type_radioGroup);
        mRadio1 = (RadioButton) findViewById(R.id.type_radio1);
        mRadio2 = (RadioButton) findViewById(R.id.type_radio2);
        mRadio3 = (RadioButton) findViewById(R.id.type_radio3);
        localAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        mRadio1.setChecked(true);
        mRadiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps the checked button to a device type: mRadio1 gives 3, mRadio2 gives 2 and
                // mRadio3 gives 4.
                if (checkedId == mRadio1.getId()) {
                    Devtype = 3;
                } else if (checkedId == mRadio2.getId()) {
                    Devtype = 2;
                } else if (checkedId == mRadio3.getId()) {
                    Devtype = 4;
                } else if (checkedId == mRadio0.getId()) {
                    Devtype = 1;
                }
            }
        });


    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.btn_type_back) {
            finish();
        } else if (i == R.id.imgbtn_type_help) {
            // The help button toggles: if the help text is hidden it replaces the add panel,
            // otherwise the add panel comes back.
            if (mTvhelp.getVisibility() == View.GONE) {
                typeHelplay.setVisibility(View.VISIBLE);
                mTvhelp.setVisibility(View.VISIBLE);
                typeAddlay.setVisibility(View.GONE);
            } else {
                mTvhelp.setVisibility(View.GONE);
                typeHelplay.setVisibility(View.GONE);
                typeAddlay.setVisibility(View.VISIBLE);
            }
        } else if (i == R.id.tv_type_help) {
            mTvhelp.setVisibility(View.GONE);
            typeHelplay.setVisibility(View.GONE);
            typeAddlay.setVisibility(View.VISIBLE);
        } else if (i == R.id.equ_choose_confirm_btn) {//配对设备
            goBundingPos();

        } else if (i == R.id.equ_confirm_btn) {//绑定设备或自由刷卡
            // Switches to the serial-entry view and starts watching the serial field's length.
            titlename.setText("输入设备系列号");
            typelay3.setVisibility(View.VISIBLE);
            typelay4.setVisibility(View.VISIBLE);

            typelay1.setVisibility(View.GONE);
            typelay2.setVisibility(View.GONE);
            mBtnGonext.setBackgroundResource(R.drawable.selector_nextstep);

            mEtksn.addTextChangedListener(mTextWatcher);
        } else if (i == R.id.equ_back_btn) {
            // Returns to the type-choice view, clearing the serial so an old value cannot be
            // carried into the next entry.
            mEtksn.clearFocus();
            mEtksn.setText("");
            titlename.setText("选择设备类型");

            typelay1.setVisibility(View.VISIBLE);
            typelay2.setVisibility(View.VISIBLE);
            typelay3.setVisibility(View.GONE);
            typelay4.setVisibility(View.GONE);
        } else if (i == R.id.imgbtn_clear) {
            mEtksn.setText("");
        } else if (i == R.id.imgbtn_scan_ksn) {
            // Opens the QR scanner and waits for a result under QR_REQUEST_CODE.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            intent.setClassName(this, CaptureActivity.class.getName());
            startActivityForResult(intent, QR_REQUEST_CODE);

        } else if (i == R.id.equ_type_go_btn) { //点击开始设备 刷卡
            // Checks empty input before length so the user gets a message that fits the case.
            if (TextUtils.isEmpty(mEtksn.getText())) {
                showDialog("请输入刷卡器系列号！系列号可以在刷卡器背面，或者产品包装盒获得；您也可以选择右边按键扫描设备二维码获得系列号！");
            } else if (mEtksn.getText().length() != 14) {
                showDialog("输入的系列号不正确，请核对后重新输入！系列号可以在刷卡器背面，或者产品包装盒获得；您也可以选择右边按键扫描设备二维码获得系列号！");
            } else {
                Intent it = new Intent(EquAddtypeActivity.this, EquAddConfirmActivity.class);
                // The length check above makes this exactly 14, so the substring is the whole
                // entry.
                String ksn = mEtksn.getText().toString().substring(0, 14);
                it.putExtra("ksn", ksn);
                startActivity(it);
                // Finishing removes this screen from the back stack, so going back from the
                // confirm screen skips it.
                finish();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only a successful scan is handled; a cancelled scan leaves the screen as it was.
        if (requestCode == QR_REQUEST_CODE && resultCode == RESULT_OK) {
            titlename.setText("输入设备系列号");
            typelay1.setVisibility(View.GONE);
            typelay2.setVisibility(View.GONE);
            typelay3.setVisibility(View.VISIBLE);
            typelay4.setVisibility(View.VISIBLE);
            final String str = intent.getStringExtra("QRCODE");
            mEtksn.setText(str);
            // Set after setText, so the button stays clickable even if the scanned text was over
            // 14 characters; the length check in onClick still blocks a wrong serial.
            mBtnGonext.setClickable(true);
        }
    }

    /**
     * Pairing forwards the currently selected Devtype to the binding screen.
     */
    private void goBundingPos() {
        intoBounBDActivity();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only a finger-down decides whether to hide the keyboard; other events skip
        // super.dispatchTouchEvent and go straight to the window.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            // The focused view is only an EditText while the user is typing, so the keyboard
            // closes only when the touch lands outside that field.
            if (isShouldHideInput(v, ev)) {

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        // Reached when no view in the window consumed the event.
        return onTouchEvent(ev);
    }

    public boolean isShouldHideInput(View v, MotionEvent event) {
        // Compares the touch point with the field's bounds in window coordinates. For a field at
        // (20,100) sized 300x50, a touch at (50,120) is inside and returns false, while (50,200)
        // returns true; a touch exactly on an edge counts as outside because the comparisons are
        // strict.
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {
                return true;
            }
        }
        // A focused view that is not an EditText, or no focus at all, never hides the keyboard.
        return false;
    }

    private void intoBounBDActivity() {
        Intent intent = new Intent(this, BoundBlueDeviceActivity.class);
        // The binding screen reads the type from the "Devtype" extra; this activity finishes so
        // back navigation does not return here.
        intent.putExtra("Devtype", Devtype);
        startActivity(intent);
        finish();
    }
}
