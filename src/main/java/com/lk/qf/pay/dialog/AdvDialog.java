/*
 * Full-screen dialog that shows one image loaded from a URL and reacts to taps: the close image
 * dismisses it, and the image itself dismisses it and opens a screen for the stored link. Callers
 * construct it, call showImage to set the image, link and link type, then show it. The link and
 * its type sit in two fields that onClick reads.
 */
package com.lk.qf.pay.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.callatro.pay.R;
import com.lk.qf.pay.activity.GgActivity;
import com.lk.qf.pay.activity.WebViewActivity;
import com.lk.qf.pay.wedget.flashview.ImageLoaderTools;

public class AdvDialog extends Dialog implements View.OnClickListener{

    private Context context;
    private ImageView iv_close;
    private ImageView iv_adv;
    private String outurl;
    private int urltype;

    public AdvDialog(Context context, int theme) {
        super(context, R.style.Dialog_Fullscreen);
        this.context = context;
        init();
    }

    public AdvDialog(Context context) {
        super(context, R.style.Dialog_Fullscreen);
        this.context = context;
        init();
    }

    private void init(){
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_adv);
        iv_close = (ImageView) findViewById(R.id.iv_close);
        iv_adv = (ImageView) findViewById(R.id.iv_adv);
        iv_close.setOnClickListener(this);
        iv_adv.setOnClickListener(this);
    }

    /**
     * Stores the link and its type for onClick before the image load starts; calling it again
     * replaces both.
     */
    public void showImage(String image,String outurl,int urltype){
        this.outurl = outurl;
        this.urltype =urltype;
        ImageLoaderTools.getInstance(context).displayImage(image, iv_adv);
    }
    
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_close){
            dismiss();
        }else if(v.getId() == R.id.iv_adv){
            // With an empty or null link a tap on the image does nothing, not even dismiss.
            // urltype 0 sends the link to GgActivity as the content extra, 1 sends it to
            // WebViewActivity as url, and any other value only dismisses.
            if (!TextUtils.isEmpty(outurl)){

                dismiss();
              if (urltype==0){
                  context.startActivity(new Intent(context, GgActivity.class).putExtra("content",outurl));
              }else if (urltype==1){
                  context.startActivity(new Intent(context, WebViewActivity.class).putExtra("url",outurl));
              }
            }
        }
    }
}
