/*
 * Keeps the local merchant table for the logged-in account in step with the server and answers
 * questions from it. initMerchant fetches the account's merchants and turns each JSON entry into a
 * MerchantInfo. It marks which entries can trade and which is the default, then replaces the
 * account's stored rows with the sorted list. It also records in shared preferences whether a
 * merchant may be created, and reports to the optional callback. The other methods query
 * MerchantInfoManager afresh by the current account's uAccount and swallow any exception, while
 * the default merchant number is kept in shared preferences under DEFAULT_MNO.
 */
package com.lk.qf.pay.tool;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.lk.qf.pay.activity.BaseActivity;
import com.lk.qf.pay.db.MerchantInfoManager;
import com.lk.qf.pay.db.entity.MerchantInfo;
import com.lk.qf.pay.dialog.MyDialog;
import com.lk.qf.pay.golbal.MApplication;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class MerchantInfoTools {
    private List<MerchantInfo> allMerchant;

    /**
     * Re-queries on every call and caches the result in the field; if the query throws, for
     * example because no user is available, it returns null rather than the earlier list.
     */
    public List<MerchantInfo> getAllMerchant() {
        try {
            allMerchant = merchantInfoManager.queryAll(MApplication.getInstance().getUser_2().uAccount);
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
        return allMerchant;
    }
    private List<MerchantInfo> canUseMerchant;

    public List<MerchantInfo> getCanUseMerchant() {
        try {
            canUseMerchant = merchantInfoManager.queryCanUseAll(MApplication.getInstance().getUser_2().uAccount);
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
        return canUseMerchant;
    }


    private List<MerchantInfo> authMerchant;

    /**
     * Runs the same queryAuth lookup as getAuthMerchant, but stores the result in
     * haveDataMerchant; returns null on any exception.
     */
    public List<MerchantInfo> getHaveDataMerchant() {
        try {
            haveDataMerchant = merchantInfoManager.queryAuth(MApplication.getInstance().getUser_2().uAccount);
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
        return haveDataMerchant;
    }

    private List<MerchantInfo> haveDataMerchant;

    public List<MerchantInfo> getAuthMerchant() {
        try {
            authMerchant = merchantInfoManager.queryAuth(MApplication.getInstance().getUser_2().uAccount);
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
        return authMerchant;
    }

    private Context context;
    private String checkUrl;
    private MerchantInfoManager merchantInfoManager;
    /**
     * Takes the manager singleton from the given context; the four lists start out empty, not
     * null, which matters to isHaveMerchant and isCanTrade when their query throws.
     */
    public MerchantInfoTools(Context context) {
        this.context = context;
        if(merchantInfoManager == null){
            merchantInfoManager = MerchantInfoManager.getInstance(context);
        }
        if(allMerchant == null){
            allMerchant =new ArrayList<>();
        }
        if(canUseMerchant == null){
            canUseMerchant =new ArrayList<>();
        }
        if(authMerchant == null){
            authMerchant =new ArrayList<>();
        }
        if(haveDataMerchant == null){
            haveDataMerchant =new ArrayList<>();
        }
    }

    private BaseActivity baseActivity;
    /**
     * Raw-typed and public, so it can be set directly or through initMerchant(callback); success
     * is always called with null.
     */
    public com.lk.qf.pay.tool.Callback callback;
    private MyDialog dialog;

    public void initMerchant(){
     // The request path ends with the user's uId and uAccount, so getUser_2() must return a user
     // before this runs.
     checkUrl = "http://www.chinaeasypay.cn/elproject/dl.php/mpos/"+MApplication.getInstance().getUser_2().uId+"/"+MApplication.getInstance().getUser_2().uAccount;
        MyHttpClient.get3(checkUrl,new AsyncHttpResponseHandler(){
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The body is decoded with the platform's default charset.
                String result = new String(responseBody);
                Logger.json(result);
                Log.i("jin4","初始化商户信息"+result);
                try {
                    JSONObject responseObject = new JSONObject(result);
                    if(responseObject != null){
                        String code = responseObject.getString("code");
                        // "00" means a merchant list follows, "01" means the account has none and
                        // local rows are cleared, and any other code stores "false" for
                        // isCanCreateMerchant.
                        if(code.equals("00")){
                            MApplication.getInstance().getMySharedPref().putSharePrefString("isCanCreateMerchant","true");
                            JSONArray result2 = responseObject.getJSONArray("result");
                            // An empty array leaves the stored rows untouched, yet the callback
                            // still reports success; a missing "result" key throws and skips the
                            // callback.
                            if(result2 != null && result2.length() > 0){
                                List<MerchantInfo> tempList = new ArrayList<>();
                                for (int i = 0;i < result2.length();i++){
                                    JSONObject responseData = result2.getJSONObject(i);
                                    MerchantInfo merchantInfo = new MerchantInfo();
                                    merchantInfo.phone = MApplication.getInstance().getUser_2().uAccount;
                                    // getString throws on any missing key, which aborts the loop
                                    // before clearMerchant runs, so the stored rows stay as they
                                    // were and the callback is not called.
                                    merchantInfo.mtype = responseData.getString("mtype");
                                    merchantInfo.qgdmc = responseData.getString("qgdmc");
                                    merchantInfo.comment = responseData.getString("comment");
                                    merchantInfo.shstatus= responseData.getString("shstatus");
                                    merchantInfo.ywyno= responseData.getString("ywyno");
                                    merchantInfo.city= responseData.getString("city");
                                    merchantInfo.mcc= responseData.getString("mcc");
                                    merchantInfo.mno= responseData.getString("mno");
                                    merchantInfo.mname= responseData.getString("mname");
                                    merchantInfo.sxf_per= responseData.getString("sxf_per");
                                    merchantInfo.sxf_max= responseData.getString("sxf_max");
                                    merchantInfo.ywslfs= responseData.getString("ywslfs");
                                    merchantInfo.remoteStatus= responseData.getString("remoteStatus");
                                    merchantInfo.pospstatus= responseData.getString("pospstatus");
                                    merchantInfo.jszq= responseData.getString("jszq");
                                    merchantInfo.isDefault = 0;

                                    // A lone merchant is made default whatever its status.
                                    if(result2.length() == 1){
                                       merchantInfo.isDefault = 1;
                                    }
                                    // Only a merchant with remoteStatus "1", shstatus "4" and
                                    // pospstatus "1" can trade, and only such a merchant is
                                    // flagged default here by matching DEFAULT_MNO.
                                    if(merchantInfo.remoteStatus.equals("1") && merchantInfo.shstatus.equals("4") && merchantInfo.pospstatus.equals("1")){
                                        merchantInfo.canUse = 1;
                                        String default_mno = MApplication.getInstance().getMySharedPref().getSharePrefString("DEFAULT_MNO");
                                        if(!TextUtils.isEmpty(default_mno)){
                                            if(merchantInfo.mno.equals(default_mno)){
                                                merchantInfo.isDefault = 1;
                                            }
                                        }
                                    }else {
                                        merchantInfo.canUse = 0;
                                    }
                                    tempList.add(merchantInfo);
                                }

                                // Clearing first makes the insert a replacement rather than an
                                // append. getSortList then rewrites isDefault whenever DEFAULT_MNO
                                // is set: an unusable merchant matching it becomes default again,
                                // and a lone merchant that does not match drops to 0.
                                clearMerchant();
                              List<MerchantInfo> sortMerchant =   getSortList(tempList);
                              boolean istrue=  merchantInfoManager.insertList(sortMerchant);
                                Log.i("all","all+"+getAllMerchant().size());
                                Log.i("jinjin",""+sortMerchant+istrue);
                            }
                        }else if(code.equals("01")){
                            clearMerchant();
                            MApplication.getInstance().getMySharedPref().putSharePrefString("isCanCreateMerchant","true");
                        }else {
                            MApplication.getInstance().getMySharedPref().putSharePrefString("isCanCreateMerchant","false");
                        }
                        // Reached for every code as long as parsing got this far.
                        if(callback != null){
                            callback.success(null);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A network failure marks creation as unavailable but leaves the stored rows
                // alone.
                MApplication.getInstance().getMySharedPref().putSharePrefString("isCanCreateMerchant","false");
                if(callback != null){
                    callback.failure();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * The callback stays in the field, so later calls to initMerchant() without an argument report
     * to it too.
     */
    public void initMerchant(com.lk.qf.pay.tool.Callback callback){
        this.callback = callback;
        initMerchant();
    }

    public void clearMerchant(){
        try {
            // Deletes only the rows stored under the current account.
            merchantInfoManager.deleteAll(MApplication.getInstance().getUser_2().uAccount);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns true at the first stored row whose shstatus is not "0", and false when there are no
     * rows. If the query throws, it checks whatever allMerchant already held, which is the empty
     * list from the constructor unless an earlier query filled it.
     */
    public boolean isHaveMerchant(){
        boolean isHaveMerchant = false;
        try {
            Log.i("uaccount","uaccount"+MApplication.getInstance().getUser_2().uAccount);
            allMerchant =  merchantInfoManager.queryAll(MApplication.getInstance().getUser_2().uAccount);
            Log.i("all","allaa+"+allMerchant.size());
        }catch (Exception e){
            e.printStackTrace();
        }
        if(allMerchant!=null && allMerchant.size() > 0){
            for (int i = 0; i < allMerchant.size();i++){
                MerchantInfo merchantInfo = allMerchant.get(i);
                if(!merchantInfo.shstatus.equals("0")){
                    isHaveMerchant = true;
                    return isHaveMerchant;
                }
            }
        }
        return isHaveMerchant;
    }


    /**
     * True exactly when the manager returns at least one usable row; if the query throws, the
     * previously cached canUseMerchant decides.
     */
    public boolean isCanTrade(){
        try {
            canUseMerchant = merchantInfoManager.queryCanUseAll(MApplication.getInstance().getUser_2().uAccount);
        }catch (Exception e){
            e.printStackTrace();
        }
        if(canUseMerchant!= null && canUseMerchant.size() > 0){
            return true;
        }
        return false;
    }

    /**
     * Saves the number before reloading, so getSortList moves that merchant to the front with
     * isDefault 1 and rewrites the account's rows. The number is not checked: if no row matches,
     * every row ends up with isDefault 0.
     */
    public void setDefault(String mno){
        try {
            List<MerchantInfo> tempList;
            MApplication.getInstance();
            MApplication.getInstance().getMySharedPref().putSharePrefString("DEFAULT_MNO",mno);
            allMerchant = merchantInfoManager.queryAll(MApplication.getInstance().getUser_2().uAccount);
            tempList = getSortList(allMerchant);
            clearMerchant();
            merchantInfoManager.insertList(tempList);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Delegates to the manager for the current account; an exception yields false, which looks the
     * same as a real false.
     */
    public boolean isHaveStandard(){
        boolean isHaveStandard = false;
        try {
            isHaveStandard = merchantInfoManager.isHaveStandard(MApplication.getInstance().getUser_2().uAccount);
        }catch (Exception e){
            e.printStackTrace();
        }
        return isHaveStandard;
    }

    /**
     * Same delegation as isHaveStandard: false on any exception.
     */
    public boolean checkStandard1(){
        boolean checkStandard1 = false;
        try {
            checkStandard1 = merchantInfoManager.checkStandard1(MApplication.getInstance().getUser_2().uAccount);
        }catch (Exception e){
            e.printStackTrace();
        }
        return checkStandard1;
    }

    /**
     * 是否开通了t+0功能
     */
    public boolean isT0(){
        boolean isT0 = false;
        try {
            isT0 = merchantInfoManager.isT0(MApplication.getInstance().getUser_2().uAccount);
        }catch (Exception e){
            e.printStackTrace();
        }
        return  isT0;
    }


    /**
     * 是否开通了t+0功能
     * @param merchantNo 商户编号
     */
    public boolean isT0(String  merchantNo){
        boolean isT0 = false;
        try {
            isT0 = merchantInfoManager.isT0(MApplication.getInstance().getUser_2().uAccount,merchantNo);
        }catch (Exception e){
            e.printStackTrace();
        }
        return  isT0;
    }


    /**
     * Partitions the list in two passes that keep the original order, and it changes isDefault on
     * the caller's own objects. Example: [A, B, C] with DEFAULT_MNO equal to B's mno gives [B(1),
     * A(0), C(0)], and every row sharing that mno is marked default. With no stored default, or
     * with null or empty input, the input is returned unchanged and its flags are kept.
     */
    public  List<MerchantInfo> getSortList(List<MerchantInfo> tempList){
        if(tempList != null && tempList.size() > 0){
            String default_mno = MApplication.getInstance().getMySharedPref().getSharePrefString("DEFAULT_MNO");
            if(!TextUtils.isEmpty(default_mno)){
                List<MerchantInfo> list = new ArrayList<>();
                // default merchant first, then the rest
                for (int i = 0;i < tempList.size();i++){
                    MerchantInfo cardAccounts = tempList.get(i);
                    if(cardAccounts.mno.equals(default_mno)){
                        cardAccounts.isDefault = 1;
                        list.add(cardAccounts);
                    }
                }
                for (int i = 0;i < tempList.size();i++){
                    MerchantInfo cardAccounts = tempList.get(i);
                    if(!cardAccounts.mno.equals(default_mno)){
                        cardAccounts.isDefault = 0;
                        list.add(cardAccounts);
                    }
                }
                return list;
            }
            return tempList;
        }
        return tempList ;
    }
}
