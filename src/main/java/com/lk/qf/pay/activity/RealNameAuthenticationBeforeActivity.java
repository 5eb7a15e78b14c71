/*
 * Collects a user's name and ID number for real-name verification, checks them locally and then
 * opens RealNameAuthenticationActivity with both values. onCreate binds the input fields and the
 * next button, and onClick does the work when that button is pressed. The values come from the
 * fields or from shared preferences saved by an earlier pass. Names are accepted only if every
 * char passes the block check in isChinese.
 */
package com.lk.qf.pay.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.callatro.pay.R;
import com.lk.qf.pay.golbal.MApplication;
import com.lk.qf.pay.tool.IDCard;
import com.lk.qf.pay.wedget.CommonTitleBar;

import java.text.ParseException;

public class RealNameAuthenticationBeforeActivity extends BaseActivity implements View.OnClickListener
{
    private Button btn_real_next;
    private EditText et_name;
    private String custName;
    private EditText editTxtID;
    private String txtID;
    private Context context;
    private CommonTitleBar title;
    private MApplication mApplication;
    private String custname;
    private String textid;
    private LinearLayout btn_back;
    private LinearLayout ll_txtId;
    /**
     * onClick reads et_name, editTxtID and btn_real_next, so they must be bound here before any
     * click can arrive.
     */
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(com.callatro.pay.R.layout.real_name);
        this.context = this;
        this.mApplication = ((MApplication)getApplication());
        this.et_name = ((EditText)findViewById(com.callatro.pay.R.id.et_name));
        this.editTxtID = ((EditText)findViewById(com.callatro.pay.R.id.editTxtID));
        this.btn_real_next = ((Button)findViewById(com.callatro.pay.R.id.btn_real_next));
        this.btn_real_next.setOnClickListener(this);
        this.title = ((CommonTitleBar)findViewById(com.callatro.pay.R.id.titlebar_mobile_verify));
        this.title.setActName("实名认证").setCanClickDestory(this,true);
    }
    
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case com.callatro.pay.R.id.btn_real_next:
            	// When usertype is 3, the name and ID saved by an earlier pass are used, as HuoTiActivity
            	// does for that type.
            	if(MApplication.getInstance().getUser_2().usertype != 3){
            		this.custName = this.et_name.getText().toString();
            		this.txtID =this.editTxtID.getText().toString();
            	}else{
            		this.custName = MApplication.getInstance().getMySharedPref().getSharePrefString("custname");
            		this.txtID = MApplication.getInstance().getMySharedPref().getSharePrefString("txtid");
            	}
                // Checks run in order: name empty, name characters, ID empty, then full ID
                // validation. The first failure shows a toast and nothing is saved or started.
                if (TextUtils.isEmpty(custName)) {
                    Toast.makeText(this, "姓名不能为空!", Toast.LENGTH_SHORT).show();
                } else if (!checkNameChese(custName)) { 
                    Toast.makeText(this, "姓名必须为中文汉字!", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(txtID)) {
                    Toast.makeText(this, "身份证号不能为空!", Toast.LENGTH_SHORT).show();
                } else {
                	IDCard idCard = new IDCard();
                	Log.i("aa", "validating ID number");
					try
					{
						// A non-empty returned string is treated as an error message: it is shown
						// and the flow stops. An empty or null result lets the flow continue.
						String temp = idCard.IDCardValidate(txtID);
						if(!TextUtils.isEmpty(temp)){
							Toast.makeText(this, temp, Toast.LENGTH_SHORT).show();
							return;
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}
	                // These are the same keys the usertype 3 branch reads, so a later pass reuses
	                // them. The intent extra for the ID is named "textid", not "txtid".
	                MApplication.getInstance().getMySharedPref().putSharePrefString("custname", custName);
	                MApplication.getInstance().getMySharedPref().putSharePrefString("txtid", txtID);
	                startActivity(new Intent(this, RealNameAuthenticationActivity.class).putExtra("custname",this.custName).putExtra("textid", this.txtID));
                }
                break;
        }
    }
    
    /**
     * Matches by Unicode block, not by ideographs alone. A fullwidth 'Ａ' (Halfwidth and Fullwidth
     * Forms) and General Punctuation marks pass, while ASCII 'A' (Basic Latin) fails.
     */
    public boolean isChinese(char c)
    {
        Character.UnicodeBlock unicodeBlock = Character.UnicodeBlock.of(c);
        if ((unicodeBlock == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS) || (unicodeBlock == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS) || (unicodeBlock == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A) || (unicodeBlock == Character.UnicodeBlock.GENERAL_PUNCTUATION) || (unicodeBlock == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION) || (unicodeBlock == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS))
        {						
        	return true;
        }
        return false;
    }
    
    /**
     * Stops at the first rejected char. For example, "张三" returns true, and "张3" returns false at
     * index 1. An empty name returns true, which onClick prevents by checking for an empty name
     * first. Characters outside the BMP are split into surrogate halves, which are in surrogate
     * blocks and are rejected.
     */
    public boolean checkNameChese(String name)
    {
        boolean result = true;
        char[] chars = name.toCharArray();
        int i = 0;
        while (i < name.length()) {
            if (isChinese(chars[i])) {
            	i++;
            	continue;
            } else {
            	result = false;
            	break;
            }
        }
        return result;
    }

    /**
     * Only delegates to the parent class, so the back key behaves as it does there.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
