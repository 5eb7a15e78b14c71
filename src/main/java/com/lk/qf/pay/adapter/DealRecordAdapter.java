/*
 * Binds a list of TradeBean trade records into deal_record_item rows and runs the withdrawal
 * requests started from those rows. getView picks each row's label and status from the order type.
 * It wires the withdraw button to either a rules dialog followed by next() or a direct withdawT0()
 * call, depending on payWay, and wires the fee button to getfee(). next() posts to
 * Urls.WITHFRAWBAWHITELIST; on success it chains into initwithfrew(), which posts the withdrawal,
 * and otherwise it hands off to WithdrawDepositActivity. The custId and params fields are shared
 * across rows and requests, and each of the four requests shows the activity's loading dialog from
 * start to finish.
 */
package com.lk.qf.pay.adapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.callatro.pay.R;
import com.lk.qf.pay.activity.ShowMsgActivity;
import com.lk.qf.pay.activity.TradeListActivity;
import com.lk.qf.pay.activity.WithdrawDepositActivity;
import com.lk.qf.pay.beans.BasicResponse;
import com.lk.qf.pay.beans.TradeBean;
import com.lk.qf.pay.golbal.MApplication;
import com.lk.qf.pay.golbal.Urls;
import com.lk.qf.pay.tool.Logger;
import com.lk.qf.pay.tool.MerchantInfoTools;
import com.lk.qf.pay.tool.MyHttpClient;
import com.lk.qf.pay.tool.T;
import com.lk.qf.pay.utils.AmountUtils;
import com.lk.qf.pay.utils.ResponseUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class DealRecordAdapter extends BaseAdapter {
    /**
     * Rows in display order; getView, getItem and getfee index straight into it by position, and
     * refreshValues replaces the reference.
     */
    private List<TradeBean> list;
    private String date;
    /**
     * Serves as the context for inflation, dialogs, HTTP posts and intents, and supplies the
     * showLoadingDialog, dismissLoadingDialog, initData and networkError hooks.
     */
    private TradeListActivity activity;
    /**
     * Request body shared by withdawT0, next and initwithfrew; each of them assigns a new map
     * before filling it rather than clearing the previous one.
     */
    private HashMap<String, Object> params;
    private MerchantInfoTools merchantInfoTools;
    /**
     * custId carries the agent id into initwithfrew, which reads the field rather than a
     * parameter; tfee holds the fee text last shown by getfee.
     */
    private String custId, casstatus, prdordno, ordamt, tfee, bankCardNo;
    private TradeBean detail;

    public DealRecordAdapter(TradeListActivity activity, List<TradeBean> list, String date) {
        this.activity = activity;
        this.list = list;
        this.date = date;
        merchantInfoTools = new MerchantInfoTools(activity);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    /**
     * Only swaps the list reference; unlike DeviceAdapter.refreshValues it does not notify the
     * data set, so the caller has to trigger the redraw.
     */
    public void refreshValues(List<TradeBean> val) {
        this.list = val;
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Takes the ViewHolder from the view tag when convertView is recycled, so any text or
     * visibility a branch below does not set keeps the value from the row previously bound to that
     * view.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(activity).inflate(R.layout.deal_record_item, null);
            holder.orderName = (TextView) convertView.findViewById(R.id.tv_deal_record_name);
            holder.orderAmt = (TextView) convertView.findViewById(R.id.tv_deal_record_amount);
            holder.orderDate = (TextView) convertView.findViewById(R.id.tv_deal_record_date);
            holder.orderStatus = (TextView) convertView.findViewById(R.id.tv_deal_record_status);
            holder.withdraw = (Button) convertView.findViewById(R.id.btn_my_account_withdraw);
            holder.my_fee_withdraw = (Button) convertView.findViewById(R.id.btn_my_fee_withdraw);
            holder.type = (TextView) convertView.findViewById(R.id.tv_type);

            convertView.setTag(holder);
        }
        // custId and casstatus are adapter-wide fields overwritten on every bind. The withdraw
        // click sets custId again from the clicked row before next() reads it.
        custId = toS(list.get(position).getAgentId());
        casstatus = toS(list.get(position).getCasstatus());
        final TradeBean bean = list.get(position);
        list.get(position).getTranState();
        holder.orderAmt.setText(list.get(position).getTranAmt() + " 元");
        holder.orderDate.setText(bean.getTarnTime());
        // Order type "SK" rows clear the status and type text and hide both buttons; prdordtype
        // "01" and "02" choose the row name, and any other value leaves orderName as it was.
        if (bean.getOrdertype().equals("SK")) {
            holder.type.setText("");
            holder.orderStatus.setText("");
            holder.type.setVisibility(View.GONE);
            holder.withdraw.setVisibility(View.GONE);
            holder.my_fee_withdraw.setVisibility(View.GONE);
            if (bean.getPrdordtype().equals("01")) {
                holder.orderName.setText("收款");

            } else if (bean.getPrdordtype().equals("02")) {
                holder.orderName.setText("转账");
            }

        } else if (bean.getOrdertype().equals("TX")) {
            // Order type "TX" rows get a fixed name and also hide the type label and both buttons;
            // only the status is looked up.
            holder.orderName.setText("提现");
            holder.type.setVisibility(View.GONE);
            holder.withdraw.setVisibility(View.GONE);
            holder.my_fee_withdraw.setVisibility(View.GONE);
            if (bean.getKey() != null && !bean.getKey().equals("")) {
                holder.type.setText(bean.getKey());
            }

            // TX_ORDSTATUS_CODE and TX_ORDSTATUS_DES are parallel arrays. The index of the first
            // code equal to tranState selects the description, so a match at index 2 shows
            // TX_ORDSTATUS_DES[2]. With no match the status text is left untouched.
            for (int i = 0; i < TradeBean.TX_ORDSTATUS_CODE.length; i++) {
                if (bean.getTranState().equals(TradeBean.TX_ORDSTATUS_CODE[i])) {
                    holder.orderStatus.setText(TradeBean.TX_ORDSTATUS_DES[i]);
                    break;
                }
            }
        }

        // When the current user's cardNum is 0, neither button is shown, whatever the order type.
        if (MApplication.getInstance().getUser_2().cardNum == 0) {
            holder.withdraw.setVisibility(View.GONE);
            holder.my_fee_withdraw.setVisibility(View.GONE);
        }

        // bean is captured as a final local per bind, so the click acts on the row it was bound
        // with even though the adapter fields change on later binds. payWay "0" requires agreeing
        // to the rules dialog before next(), "1" goes straight to withdawT0, and any other value
        // does nothing.
        holder.withdraw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bean.getPayWay().equals("0")){
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle("快速提现交易规则");
                builder.setMessage("基本规则\n" +
                        "1.新注册当日不能T+0提现；\n" +
                        "2.老用户T+1交易成功后可选择发起T+0提现；\n" +
                        "3.T+0提现失败后，默认T+1到账。\n" +
                        "2、交易时间及到账时效\n" +
                        "1.提现时间为每日的11:30、14:30、16:00三个时间前提交T+0申请\n" +
                        "2.当日三个时间段内的成功提现，清算成功后约1小时左右到账；注：每个银行到账时间可能有不同程度的到账延迟。\n" +
                        "3、手续费计算方式\n" +
                        "提现手续费为0.2%\n" +
                        "举例：T+1民生类（手续费0.5%）交易10000元，交易成功后提现,\n" +
                        "  到账金额计算方式：10000*（1-0.005）*（1-0.002）=9930.1元。\n" +
                        "4、差错处理\n" +
                        "有任何差错，我司表示歉意。\n" +
                        "如您发现差错，尽可能及时通知我们，\n" +
                        "为了工作效率，需要您配合的，请积极配合。\n" +
                        "4、客户服务热线\n" +
                        "全国客服：400-000-0000\n" +
                        "7、法律声明:示例支付有权修改以上交易规则，请关注；\n" +
                        "最终解释权归示例支付所有。\n");
                builder.setPositiveButton("同意", new DialogInterface.OnClickListener() {


                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        // This passes the clicked row's bean values and sets custId from the
                        // clicked row first.
                        custId = toS(bean.getAgentId());
                        // The card number, order number and amount come straight from the clicked
                        // bean and travel through next into initwithfrew or the
                        // WithdrawDepositActivity extras.
                        next(bean.getBankCardNo(), bean.getPrdOrdNO(), bean.getTranAmt());
                    }
                });


                // Cancel only closes the dialog; no request is sent.
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();

                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();


            } else if (bean.getPayWay().equals("1")){
               withdawT0(bean);
                }
            }
        });

        // position is read again when clicked, so getfee uses whatever entry the current list
        // holds at that index, even if refreshValues replaced the list after binding.
        holder.my_fee_withdraw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                getfee(position);
            }
        });
        return convertView;

    }

    /**
     * T0 提现
     */
    public void withdawT0(TradeBean tradeBean){

         // Sends the clicked row's merchant id, order number, pay number and amount to
         // Urls.T0_APPLY.
         params = new HashMap<String, Object>();
        params.put("merchantId", tradeBean.getMerchantId());
        params.put("prdordNo", tradeBean.getPrdOrdNO());
        params.put("payNo",tradeBean.getPayNo());
        params.put("amount", tradeBean.getAmount());

        MyHttpClient.post(activity, Urls.T0_APPLY, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                activity.showLoadingDialog();
            }

            @Override
            public void onFinish() {
                activity.dismissLoadingDialog();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                Logger.json("[订单列表]", responseBody);
                Log.i("jin12", "[订单列表]" + responseBody);
                try {
                    // On success the activity's initData runs; on a non-success result the server
                    // message and RSPCOD are shown as a short toast.
                    BasicResponse res = new BasicResponse(responseBody, activity).getResult();
                    if (res.isSuccess()) {
                        activity.initData();
                    } else {
                        T.ss(res.getMsg() + "\n错误码:" + res.getRSPCOD());

                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {


            }
        });




    }

    /**
     * Cached child views of one row, stored as the row view's tag so findViewById runs only when a
     * row is inflated.
     */
    class ViewHolder {
        TextView orderName, orderAmt, orderDate, orderStatus,type;
        Button withdraw,my_fee_withdraw;
    }

    /**
     * Turns null into "" and anything else into its toString, so custId and casstatus are never
     * null.
     */
    private String toS(Object str) {
        if (str == null) {
            return "";
        }
        return str.toString();
    }
    /*
	 * 获取手续费
	 */

    private void getfee(final int position) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        // The row's tranAmt passes through AmountUtils.changeY2F and is sent as txamt together
        // with casType "1".
        String Amt = AmountUtils.changeY2F(list.get(position).getTranAmt());
        params.put("txamt", Amt);
        params.put("casType", "1");

        Logger.d(params + "===================params");
        MyHttpClient.post(activity, Urls.CALC_FEE, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                activity.showLoadingDialog();

            }

            @Override
            public void onFinish() {
                activity.dismissLoadingDialog();

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Logger.json(responseBody);
                Logger.d("-----------风飞沙---------到这了");
                try {
                    // The result sits under REP_BODY; a non-JSON body or a missing key throws
                    // JSONException, which is only printed, so the user sees no dialog.
                    JSONObject json = new JSONObject(new String(responseBody)).getJSONObject("REP_BODY");
                    Logger.d("--------------------到这了");
                    // "000000" shows the fee dialog, the three codes in the next branch go to
                    // ResponseUtil.response, and any other RSPCOD gives the user no feedback.
                    if (json.getString("RSPCOD").equals("000000")) {
                        String tfees = json.optString("fee");
                        // optString yields "" when fee is absent; the value goes through
                        // AmountUtils.changeFen2Yuan and is kept in tfee before it is shown.
                        tfee = AmountUtils.changeFen2Yuan(tfees);

                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setTitle("提示：");
                        builder.setMessage("提现手续费：" + tfee + "元");
                        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();

                            }
                        });
                        AlertDialog dialog = builder.create();
                        dialog.show();

                    } else if (json.getString("RSPCOD").equals("888888") || json.getString("RSPCOD").equals("888889") || json.getString("RSPCOD").equals("900001")) {
                        ResponseUtil.response(activity, json.getString("RSPCOD"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Transport failures show a long toast with the error message.
                T.sl("网络错误:" + error.getMessage());
            }
        });
    }

    /**
     * 下一步
     */
    private void next(final String cardNo, final String prdordno, final String ordamt) {
        System.err.println("--------------PrdOrdNO----------------->>>>>" + prdordno);
        // custId is copied into a final local, so both callback paths use the value set by the
        // click, not whatever later getView binds write into the field.
        final String agentId = custId;
        params = new HashMap<String, Object>();
        params.put("custId", agentId);
        params.put("cardNO", cardNo);

        MyHttpClient.post(activity, Urls.WITHFRAWBAWHITELIST, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                activity.showLoadingDialog();
            }

            @Override
            public void onFinish() {
                activity.dismissLoadingDialog();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    BasicResponse r = new BasicResponse(responseBody, activity).getResult();
                    if (r.isSuccess()) {
                        Logger.d("获取白名单成功");
                        // initwithfrew reads the custId field, so the field is reset to the
                        // snapshot just before the call.
                        custId = agentId;
                        initwithfrew(cardNo, prdordno, ordamt);
                    } else {
                        // A non-success answer does not post the withdrawal here; it opens
                        // WithdrawDepositActivity with the same custId, card, order number and
                        // amount as extras.
                        Logger.d("获取白名单失败");
                        Intent in = new Intent(activity, WithdrawDepositActivity.class);
                        in.putExtra("custId",agentId);
                        in.putExtra("cardNO",cardNo);
                        in.putExtra("PrdOrdNO",prdordno);
                        in.putExtra("TranAmt",ordamt);
						activity.startActivity(in);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // Network failures go to the activity's networkError with the HTTP status and
                    // cause.
                    activity.networkError(statusCode, error);
            }
        });
    }

    /*
	 * 发起提现
	 */

    private void initwithfrew(String cardNo, String prdordno, String ordamt) {
        // Posts to Urls.WITHFRAWADD with casType "00", while getfee sends "1"; the amount is sent
        // as received from the row, unconverted.
        params = new HashMap<String, Object>();
        params.put("custId", custId);
        params.put("cardNO", cardNo);
        params.put("prdOrdNO", prdordno);
        params.put("txamt", ordamt);
        params.put("casType", "00");
        Logger.d("--------------------------------->>>" + params.toString());

        MyHttpClient.post(activity, Urls.WITHFRAWADD, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                activity.showLoadingDialog();
            }

            @Override
            public void onFinish() {
                activity.dismissLoadingDialog();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Logger.d("提现" + responseBody);
                try {
                    BasicResponse re = new BasicResponse(responseBody, activity).getResult();
                    // Success opens ShowMsgActivity with the server message, code true and action
                    // "WITHFRAWADD"; failure only shows a toast.
                    if (re.isSuccess()) {
                        Intent in = new Intent(activity, ShowMsgActivity.class);
                        in.putExtra("msg", re.getMsg());
                        in.putExtra("code", true);
                        in.setAction("WITHFRAWADD");
                        activity.startActivity(in);

                    } else {
                        T.ss(re.getMsg() + "\n错误码:" + re.getRSPCOD());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                activity.networkError(statusCode, error);
            }
        });
    }
}
