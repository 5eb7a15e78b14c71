/*
 * Registration step where the user picks a user type from an expandable list of three groups, each
 * with fixed child descriptions. Each group row carries a ViewHolderGroup tag, and the adapter
 * records the holders for positions 0, 1 and 2 in vh1, vh2 and vh3. The click listener and the
 * adapter share those holders' isCheck flags, counta and userType. The first bind of the rows
 * preselects group 0 and sets userType to 1. The next button proceeds only for the register action
 * with a nonzero userType, starting MobileVerifyActivity with type "0" and the chosen usertype.
 */
package com.galvevik;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.callatro.pay.R;
import com.lk.qf.pay.activity.BaseActivity;
import com.lk.qf.pay.activity.MobileVerifyActivity;
import com.lk.qf.pay.wedget.CommonTitleBar;
import com.lk.qf.pay.wedget.NestedExpandaleListView;

public class ServiceTypeActivity2 extends BaseActivity implements View.OnClickListener {

    private CommonTitleBar titleBar;
    private Button bt;
    private EditText etPhone, etphoneVerify;
    private Button btnGetVerify, btnNext;
    private String userName, userPasswd;
    private TextView tv_fw;
    private NestedExpandaleListView el;

    private boolean hasSend;// 是否已经发送了验证码
    private Context context;
    /**
     * Indexed by group position; str_child_items_ must have one row per entry here, because
     * getChildrenCount indexes it by the same position.
     */
    String[] str_group_items_ = {"商业用户", "家庭用户", "网贷用户",};
    String[][] str_child_items_ = {
            {"1.商户收款", "2.信用卡周转", "3.代缴费等"},
            {"1.信用卡还款", "2.资金归集（T+1到账）", "3.生活缴费等"},
            {"1.P2P用户身份鉴权"}};
    private String title;
    private ViewHolderGroup vh1;
    private ViewHolderGroup vh2;
    private ViewHolderGroup vh3;
    private int userType;
    private MyExpandableListViewAdapter mv;
    private ImageView iv_line;


    public static final String ACTION_REGISTER = "0";// 注册
    public static final String ACTION_FORGET_LOGIN_PWD = "1";// 忘记登录密码
    public static final String ACTION_FORGET_PAY_PWD = "2";// 忘记支付密码
    private EditText userPsw;
    /**
     * Overwritten in onCreate by the "type" extra; nextStep calls equals on it, so that extra must
     * be present.
     */
    private String action = "-1";// 接放请求类型
    private int count = 1;
    private int countaa = 0;
    /**
     * 0 means no group has been preselected yet, and 30 means group 0 is drawn as selected; only
     * getGroupView and the click listener change it.
     */
    private int counta = 0;
    private LinearLayout ll;
    private int[] iv3 = {R.drawable.regist_jiantou_up, R.drawable.regist_jiantou_up};
    boolean b = true;
    int current = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any failure while inflating or wiring the views is printed and swallowed, so the
        // activity stays open.
        try {
            setContentView(R.layout.service_type);
            context = this;
            action = getIntent().getStringExtra("type");
            initView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        titleBar = (CommonTitleBar) findViewById(R.id.titlebar_service_type);
        bt = (Button) findViewById(R.id.btn_service_type_next);
        title = "用户类型";
        bt.setText("下一步");
        titleBar.setActName(title);
        titleBar.setCanClickDestory(this, true);

        // Same view as bt: its text is set through bt and its click listener through btnNext.
        btnNext = (Button) findViewById(R.id.btn_service_type_next);
        btnNext.setOnClickListener(this);
        tv_fw = (TextView) findViewById(R.id.tv_fw);
        tv_fw.setTextColor(Color.parseColor("#63AEFF"));

        el = (NestedExpandaleListView) this.findViewById(R.id.regist_el);
        iv_line = (ImageView) this.findViewById(R.id.iv_line);
        tv_fw = (TextView) this.findViewById(R.id.tv_fw);

        // Hides the default indicator; arrowImage in each row shows expansion instead.
        el.setGroupIndicator(null);
        el.setVerticalScrollBarEnabled(false);
        mv = new MyExpandableListViewAdapter(this.context);
        el.setAdapter(mv);
        // Returning true consumes the tap, so tapping a row never expands or collapses it; only
        // the ll_img listener set in getGroupView does that.
        el.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View v, int groupPosition, long id) {
                // countaa is never changed, so this branch always runs: a checked row is first
                // cleared and then re-checked below. For a tap on group 0 that is checked, isCheck
                // goes true, then false, then true again, and vh2 and vh3 are cleared.
                if (countaa == 0) {
                    if (((ViewHolderGroup) v.getTag()).isCheck == true) {
                        ((ViewHolderGroup) v.getTag()).isCheck = false;
                    }
                }

                Log.i("aa", "groupposition" + ((ViewHolderGroup) v.getTag()).isCheck);
                if (((ViewHolderGroup) v.getTag()).isCheck == false) {
                    ((ViewHolderGroup) v.getTag()).isCheck = true;
                    Log.i("aa", "groupposition" + groupPosition);
                    if (groupPosition == 0) {
                        // Relies on getGroupView having already stored vh2 and vh3 for rows 1 and
                        // 2.
                        vh2.isCheck = false;
                        vh3.isCheck = false;
                        counta = 30;
                        userType = 1;
                    }
                }
                // Rebinds the rows so the radio images reflect the updated flags and counta.
                mv.notifyDataSetChanged();
                return true;
            }
        });
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.btn_service_type_next:
                nextStep();
                break;
        }
    }

    private void nextStep() {
        // Only the register flow reacts; for any other action the button does nothing.
        if (action.equals(ACTION_REGISTER)) {// 注册

                // 0 means no type chosen; group 0 sets it to 1.
                if (userType == 0) {
                    Toast.makeText(this, "请选择用户类型", Toast.LENGTH_SHORT).show();
                } else {
                    startActivity(new Intent(this, MobileVerifyActivity.class).putExtra("type", "0").putExtra("usertype", userType));
                    finish();
                }

        }
    }

    /**
     * Per-row holder stored as the row view's tag; isCheck carries the selection state that both
     * the click listener and getGroupView read.
     */
    class ViewHolderGroup {
        TextView txt_groups;
        ImageView radioImage, arrowImage;
        boolean isCheck;
        RelativeLayout rl_group;
        LinearLayout ll_img;
    }


    class MyExpandableListViewAdapter extends BaseExpandableListAdapter {
        Context context;

        public MyExpandableListViewAdapter(Context context) {
            this.context = context;
        }

        /**
         * 每次调用的时候，要return ,要显示多少组数据
         */
        public int getGroupCount() {
            return str_group_items_.length;
        }

        public int getChildrenCount(int groupPosition) {
            return str_child_items_[groupPosition].length;
        }

        public Object getGroup(int groupPosition) {
            return str_group_items_[groupPosition];
        }

        public Object getChild(int groupPosition, int childPosition) {
            return str_child_items_[groupPosition][childPosition];
        }

        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        public boolean hasStableIds() {
            return false;
        }

        public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, ViewGroup parent) {
            ViewHolderGroup viewHolder;
            // A recycled view keeps its holder, but every child view is still looked up again on
            // each bind.
            if (convertView == null) {
                viewHolder = new ViewHolderGroup();
                convertView = LayoutInflater.from(context).inflate(R.layout.groups, null);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolderGroup) convertView.getTag();
            }
            viewHolder.txt_groups = (TextView) convertView.findViewById(R.id.textgroup);
            viewHolder.rl_group = (RelativeLayout) convertView.findViewById(R.id.rl_group);
            viewHolder.txt_groups.setText(str_group_items_[groupPosition]);
            viewHolder.radioImage = (ImageView) convertView.findViewById(R.id.radioImage);
            viewHolder.arrowImage = (ImageView) convertView.findViewById(R.id.arrowImage);
            viewHolder.ll_img = (LinearLayout) convertView.findViewById(R.id.ll_img);
            viewHolder.arrowImage.setTag(viewHolder);
            Log.i("aa", "group" + groupPosition);
            // Remembers the holder bound at each position so the click listener can reach the
            // other groups' flags.
            if (groupPosition == 0) {
                vh1 = viewHolder;
            } else if (groupPosition == 1) {
                vh2 = viewHolder;
            } else if (groupPosition == 2) {
                vh3 = viewHolder;
            }
            if (vh1 != null) {
                if (groupPosition == 0) {
                    // 30 draws group 0 as selected, with the filled radio and blue text; 20 draws
                    // it unselected.
                    if (counta == 20) {
                        viewHolder.radioImage.setImageResource(R.drawable.regist_radio_no);
                        viewHolder.txt_groups.setTextColor(Color.BLACK);
                    }
                    else if (counta == 30) {
                        viewHolder.radioImage.setImageResource(R.drawable.regist_radio_yes);
                        viewHolder.txt_groups.setTextColor(Color.parseColor("#63AEFF"));
                    }
                }
            }
            if (vh2 != null) {
                if (groupPosition == 1) {
                    // Rows 1 and 2 have only an unselected look, with an empty radio and grey
                    // background, so group 0 is the only row ever drawn as selected.
                    if (vh2.isCheck == false) {
                        viewHolder.radioImage.setImageResource(R.drawable.regist_radio_no);
                        viewHolder.rl_group.setBackgroundColor(Color.parseColor("#EBEBEB"));
                    }
                }
            }
            if (vh3 != null) {
                if (groupPosition == 2) {
                    if (vh3.isCheck == false) {
                        viewHolder.radioImage.setImageResource(R.drawable.regist_radio_no);
                        viewHolder.rl_group.setBackgroundColor(Color.parseColor("#EBEBEB"));
                    }
                }
            }
            if (isExpanded) {
                viewHolder.arrowImage.setImageResource(R.drawable.regist_jiantou_down);
            } else {
                viewHolder.arrowImage.setImageResource(R.drawable.regist_jiantou_up);
            }

            // Only the first pass with counta at 0 acts: it checks group 0, sets userType to 1 and
            // counta to 30, so later passes and binds skip it. It relies on vh1 already being set.
            for (int i = 0; i <3; i++) {
                if (counta == 0) {
                    vh1.isCheck=true;
                    userType = 1;
                    counta = 30;
                }
            }
            notifyDataSetChanged();
            // Only group 0 toggles expansion. isExpanded is the state at bind time, and the toggle
            // makes the list rebind with the new state.
            viewHolder.ll_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(groupPosition==0) {
                        if (isExpanded) {
                            el.collapseGroup(groupPosition);
                        } else {
                            el.expandGroup(groupPosition);
                        }
                    }
                }
            });
            Log.i("type", "usertype" + userType);
            return convertView;
        }



        /**
         * Child rows are plain text from str_child_items_, and the inflated view is reused when
         * one is supplied.
         */
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.childs, null);
            }
            TextView txt_child = (TextView) convertView.findViewById(R.id.textchild);
            txt_child.setText(str_child_items_[groupPosition][childPosition]);
            return convertView;
        }

        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }
}
