/*
 * Builds a traffic-fine payment order. The user picks a province and city from spinners, enters a
 * six-character plate and frame number, and fills one or more fine rows held by PayInfoAdapter.
 * Totals are recomputed when the layout grows back after the keyboard hides, and again when OK is
 * pressed. OK then runs checkValue, saves the car through CarHistoryManager and passes a PayOrder
 * to WZJFOrderConfirmActivity. A result from CarHistoryActivity refills province, city, plate and
 * frame, with pendingCity carrying the city across the later spinner selection callback.
 */
package com.lk.qf.pay.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.callatro.pay.R;
import com.lk.qf.pay.adapter.PayInfoAdapter;
import com.lk.qf.pay.beans.PayInfo;
import com.lk.qf.pay.beans.PayOrder;
import com.lk.qf.pay.db.CarHistoryManager;
import com.lk.qf.pay.db.entity.CarHistory;
import com.lk.qf.pay.golbal.MApplication;
import com.lk.qf.pay.utils.AmountUtil;

public class IllegalPaymentActivity extends BaseActivity implements View.OnClickListener,View.OnLayoutChangeListener{

    TextView carHistoryText;//查询查多历史记录
    ImageView historyImage;;
    Button addButton;//添加订单按纽
    public TextView serviceNoteText;//服务注意事项

    TextView totalText;
    TextView tip1Text;
    TextView carNumText1;

    Spinner proviceSpinner;//省份的Spinner
    Spinner citySpinner;//城市的Spinner
    private ArrayAdapter<String> adapter1;
    private ArrayAdapter<String> adapter2;

    EditText carNumEdit;//车牌号码
    EditText frameEdit;//车架号码
    ListView payInfoList;
    TextView okbutton;//确定按纽

    /**
     * Request code matched in onActivityResult to recognise the car-history pick.
     */
    public static final int REQUEST_CAR_HISTORY = 1;
    PayInfoAdapter adapter;

    Button    deleteButton;//删除按纽

    /**
     * Cached in initView before the spinners and their listener read string arrays from it.
     */
    Resources res;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_illegal_payment);
        initView();
    }

    public void initView(){
        res = getResources();
        // Must be assigned before the layout listener is attached further down in this method.
        rootLayout = findViewById(R.id.rootLayout);
        // title
        TextView topBack = (TextView) findViewById(R.id.common_title_tv_btnback_des);
        TextView titlename = (TextView) findViewById(R.id.common_title_name);
        titlename.setText("违章缴费");
        historyImage = (ImageView)findViewById(R.id.common_title_more);
        topBack.setOnClickListener(this);
        historyImage.setOnClickListener(this);

        payInfoList = (ListView)findViewById(R.id.payInfoList);
        adapter = new PayInfoAdapter(this);
        // One row is added before the adapter is attached, so the list opens with a row ready to
        // fill.
        adapter.addItem();
        payInfoList.setAdapter(adapter);

        addButton = (Button)findViewById(R.id.addButton);//添加订单按纽
        addButton.setOnClickListener(this);

        totalText =(TextView)findViewById(R.id.totalText);
        tip1Text=(TextView)findViewById(R.id.tip1Text);
        carNumText1=(TextView)findViewById(R.id.carNumText1);


        okbutton = (TextView)findViewById(R.id.okbutton);//确定子XML中的按纽
        okbutton.setOnClickListener(this);
        carNumEdit = (EditText)findViewById(R.id.carNumEdit);//车牌号码
        frameEdit = (EditText)findViewById(R.id.frameEdit);//车架号码

        carHistoryText=(TextView)findViewById(R.id.carHistoryText);//查询查多历史记录
        carHistoryText.setOnClickListener(this);


        rootLayout.addOnLayoutChangeListener(this);

        proviceSpinner = (Spinner)findViewById(R.id.proviceSpinner);
        citySpinner = (Spinner) findViewById(R.id.citySpinner) ;
        // Index i in provinceArray, cityArray and province_jc must all refer to the same province,
        // because every lookup below uses the same position.
        provinceArray=res.getStringArray(R.array.province);
        adapter1 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, provinceArray);
        adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        proviceSpinner.setAdapter(adapter1);



        proviceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
                // Only the first cityArray.length positions have a city list. A province beyond
                // them keeps whatever city adapter was set before.
                if(position<cityArray.length) {

                    // A new adapter resets the city spinner to its first entry, which is why
                    // pendingCity is applied right after.
                    String[] city = res.getStringArray(cityArray[position]);
                    adapter2 = new ArrayAdapter<String>(IllegalPaymentActivity.this, android.R.layout.simple_spinner_item, city);
                    adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    citySpinner.setAdapter(adapter2);
                    // pendingCity is set by onActivityResult when a history pick changes the
                    // province. Without it the restored city would be lost when this adapter
                    // replaces the old one.
                    if (pendingCity != null) {
                        for (int j = 0; j < city.length; j++) {
                            if (pendingCity.equals(city[j])) {
                                citySpinner.setSelection(j);
                                break;
                            }
                        }
                    }
                }
                // Cleared after every selection so a later manual province change does not reapply
                // an old city.
                pendingCity = null;

                String[] jc=res.getStringArray(R.array.province_jc);
                if(position<jc.length) {
                    // The plate prefix shown beside the plate field is the abbreviation at the
                    // same position. It is later joined to the six typed characters.
                    carNumText1.setText(jc[position]);
                }


            }
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        serviceNoteText = (TextView)findViewById(R.id.serviceNoteText);

        //加下划线
        serviceNoteText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        //去除锯齿
        serviceNoteText.getPaint().setAntiAlias(true);
        serviceNoteText.setOnClickListener(this);
    }

    String[] provinceArray;
    String pendingCity;//待选中的城市
    /**
     * Twelve city string-array ids in province order, indexed by spinner position.
     */
    int[] cityArray={
            R.array.shan1xi,
            R.array.hebei,
            R.array.jilin,
            R.array.anhui,
            R.array.guangdong,
            R.array.guangxi,
            R.array.sichuan,
            R.array.guizhou,
            R.array.yunan,
            R.array.qinghai,
            R.array.ningxia,
            R.array.xinjiang
    };

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.serviceNoteText) {//服务注意事项
            startActivity(new Intent(IllegalPaymentActivity.this, NoteDialogActivity.class).putExtra("title", "服务须知（必读）").putExtra("content",getString(R.string.wzjf_note)));
        } else if (id == R.id.common_title_more) {//缴费订单记录
            startActivity(new Intent(this, WZJFOrderActivity.class));
        } else if (id == R.id.carHistoryText) {//查询查多历史记录
            startActivityForResult(new Intent(this, CarHistoryActivity.class), REQUEST_CAR_HISTORY);
        } else if (id == R.id.common_title_tv_btnback_des) {//返回
            finish();
        } else if (id == R.id.addButton) {//添加订单按纽
            adapter.addItem();
        } else if (id == R.id.okbutton) {//确定子XML中的按纽
                // Totals are refreshed before validation, so the screen shows the latest amounts
                // even when validation fails.
                updateTotal();
                if(checkValue()){
                    // The uppercased plate is written back to the field before use, so carNum is
                    // the prefix plus six uppercase characters.
                    carNumEdit.setText(carNumEdit.getText().toString().toUpperCase());
                    PayOrder payOrder = new PayOrder();
                    payOrder.provice=proviceSpinner.getSelectedItem().toString();
                    payOrder.city=citySpinner.getSelectedItem().toString();
                    payOrder.carNum=carNumText1.getText().toString()+carNumEdit.getText().toString();
                    payOrder.frame=frameEdit.getText().toString();
                    payOrder.orderList=adapter.getDataList();
                    payOrder.totalMoney=AmountUtil.KeepTwo(adapter.getTotal());
                    payOrder.totalLatefee=AmountUtil.KeepTwo(adapter.getTotalLatefee());
                    payOrder.totalCounterfee=AmountUtil.KeepTwo(adapter.getTotalCounterfee());

                    CarHistory carHistory = new CarHistory();
                    carHistory.phone = MApplication.getInstance().getUser_2().uAccount;
                    carHistory.province = payOrder.provice;
                    carHistory.city = payOrder.city;
                    carHistory.carNum = payOrder.carNum;
                    carHistory.frame = payOrder.frame;
                    // A failed history save only prints a stack trace. The order still continues
                    // to the confirmation screen.
                    try {
                        CarHistoryManager chm = CarHistoryManager.getInstance(this);
                        chm.insertOne(carHistory);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    Intent intent = new Intent(this,WZJFOrderConfirmActivity.class);
                    intent.putExtra("IJFOrderDetail", payOrder);
                    startActivity(intent);
                }
        }

    }

    View rootLayout;
    boolean popKeyBoard=false;
    /**
     * Height change in pixels that must be exceeded to count as the keyboard appearing or
     * disappearing.
     */
    int keyHeight=100;
    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

        // Zero bottoms, as on the first layout, are ignored. Example: a bottom going from 1800 to
        // 1000 (shrinks 800, more than 100) means the keyboard opened, and nothing happens. Going
        // back from 1000 to 1800 calls onHiddleKeyBoard. Changes of 100 or less do nothing.
        if(oldBottom!=0&&bottom!=0 && (oldBottom-bottom)>keyHeight ){
            //键盘弹出时不处理

        }else if(oldBottom!=0&&bottom!=0 && (bottom-oldBottom)>keyHeight){
            onHiddleKeyBoard();

        }
    }

    //监听到键盘隐藏时
    public void onHiddleKeyBoard(){
        // Redraws the rows before totalling, so the list and the totals reflect what was typed
        // while the keyboard was open.
        adapter.notifyDataSetChanged();
        updateTotal();
    }

    public void updateTotal(){
        totalText.setText(AmountUtil.KeepTwo(adapter.getTotal()));
        // The late fee is formatted with KeepTwo, and the counter fee is inserted as the adapter
        // returns it.
        tip1Text.setText("含滞纳金"+AmountUtil.KeepTwo(adapter.getTotalLatefee())+"元，手续费"+adapter.getTotalCounterfee()+"元");

    }

    /**
     * The first failing rule shows its toast and returns false. Emptiness is tested on trimmed
     * text but length on raw text, so " AB12C", a space plus five characters, passes both plate
     * checks.
     */
    public boolean checkValue(){

        if(TextUtils.isEmpty(carNumEdit.getText().toString().trim())){
            showToast("车牌号不能为空！");
            return false;
        }
        if(TextUtils.isEmpty(frameEdit.getText().toString().trim())){
            showToast("车架号不能为空！");
            return false;
        }

        if(carNumEdit.getText().toString().length()!=6){
            showToast("车牌号应为6位！");
            return false;
        }

        if(frameEdit.getText().toString().length()!=6){
            showToast("车架号应为6位！");
            return false;
        }

        // Each row needs a non-empty 16-character number. Fine and late fee may not both be 0, and
        // the fine may be at most 5000, so exactly 5000 passes.
        for(int i=0;i<adapter.getDataList().size();i++){
            PayInfo info = (PayInfo) adapter.getDataList().get(i);
            if(TextUtils.isEmpty(info.getNum())){
                showToast("违章缴费单号不能为空！");
                return false;
            }
            if(info.getNum().length()!=16 ){
                showToast("违章缴费单号应为16位！");
                return false;
            }
            if(info.getFine()==0&& info.getLateFee()==0){
                showToast("罚款金额和滞纳金不能都为0！");
                return false;
            }
            if(info.getFine()>5000){
                showToast("罚款金额不能大于5000！");

                return false;
            }

        }


        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled, so a cancelled history screen leaves the form unchanged.
        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {
                    case REQUEST_CAR_HISTORY: {
                        CarHistory serializableExtra = (CarHistory) data.getSerializableExtra("CarHistory");
                        String province = serializableExtra.province;
                        String city = serializableExtra.city;
                        String carNum = serializableExtra.carNum;
                        String frame = serializableExtra.frame;

                        // Stays 0 when no province name matches, so the first province's city list
                        // is searched below.
                        int provicePosition = 0;
                        int i = 0;
                        for (i=0;i<provinceArray.length;i++) {
                            if (province.equals(provinceArray[i])) {
                                // setSelection fires onItemSelected only when the position
                                // changes. In that case the city adapter is replaced later, so the
                                // city is handed over through pendingCity. Otherwise the direct
                                // selection below is enough.
                                if (proviceSpinner.getSelectedItemPosition() != i) {
                                    pendingCity = city;
                                }
                                proviceSpinner.setSelection(i);
                                provicePosition = i;
                                break;
                            }
                        }
                        String[] citys = res.getStringArray(cityArray[provicePosition]);
                        for (i=0;i<citys.length;i++) {
                            if (city.equals(citys[i])) {
                                citySpinner.setSelection(i);
                                break;
                            }
                        }
                        // Keeps the last six characters, dropping the province prefix stored with
                        // the plate. For example, a one-character prefix plus "AB1234" becomes
                        // "AB1234".
                        carNumEdit.setText(carNum.substring(carNum.length() - 6, carNum.length()));
                        frameEdit.setText(frame);
                    }
                    break;
                }
                break;
        }
    }

}
