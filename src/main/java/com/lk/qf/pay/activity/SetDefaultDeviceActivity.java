/*
 * Lets the user pick one of three terminal types and stores the choice as an integer under one key
 * in a private preferences file. Choices are put into a single editor as the radio group changes,
 * but they reach the file only when the confirm button commits that editor. The top back button
 * finishes without committing, so pending choices are dropped.
 */
package com.lk.qf.pay.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.callatro.pay.R;

/**
 *设置默认设备
 *
 */
public class SetDefaultDeviceActivity extends BaseActivity {
    private RadioGroup mRadiogroup;
    private RadioButton mRadio0,mRadio1,mRadio2,mRadio3;
    private SharedPreferences sp;
    private SharedPreferences.Editor edit;
    private String SET_DEFAULT_DEVICE = "set_default_device";
    private String key = "set_default_device_key";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_default_device);
        sp = getSharedPreferences(SET_DEFAULT_DEVICE, Context.MODE_PRIVATE);
        edit = sp.edit();
        initTopTitle();
        initRadioGroup();
        Button bt = (Button) findViewById(R.id.bt_set_default_device);
        bt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The commit writes everything put since the editor was created, including the
                // default 3 that initRadioGroup stages.
                edit.commit();
                finish();
            }
        });
    }
    
    private void initRadioGroup(){
        mRadiogroup = (RadioGroup) findViewById(R.id.type_radioGroup);
        mRadio1 = (RadioButton) findViewById(R.id.type_radio1);
        mRadio2 = (RadioButton) findViewById(R.id.type_radio2);
        mRadio3 = (RadioButton) findViewById(R.id.type_radio3);
        // The default 3 is staged before the saved value is read, but the editor is uncommitted,
        // so the getInt below still returns the stored value and not this one.
        edit.putInt(key,3);
        mRadiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Buttons map to stored values as 1→3, 2→2 and 3→4; an unmatched id leaves the
                // staged value unchanged.
                if(checkedId == mRadio1.getId()){
                    edit.putInt(key, 3);
                }
                else if(checkedId == mRadio2.getId()){
                    edit.putInt(key, 2);
                }
                else if(checkedId == mRadio3.getId()){
                    edit.putInt(key, 4);
                }
            }
        });
        //获取已保存的设备类型
        int deviceType = sp.getInt(key, 3);
        if(deviceType == 1){
          //无
        }
        else if(deviceType == 3){
            mRadio1.setChecked(true);
        }else if(deviceType == 2){
            mRadio2.setChecked(true);
        }else if(deviceType == 4){
            mRadio3.setChecked(true);
        }
    }
    
    
    private void initTopTitle() {
        View layout = findViewById(R.id.bound_top);
        // 初始化标题栏
        Button topBack = (Button) layout.findViewById(R.id.top_back);
        TextView top_title = (TextView) layout.findViewById(R.id.top_title);
        top_title.setText("终端类型");
        topBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

}
