/*
 * Lets the user choose a user type from an expandable list of three groups (business, family,
 * loan), each with child lines that list its features. Selection state is spread over each group's
 * ViewHolderGroup.isCheck flag, the three holders the adapter captures while binding rows, and the
 * fields counta and userType. The first time getGroupView binds a row, the business group becomes
 * selected by default, which sets userType to 1. Group taps are consumed, so a group opens or
 * closes only through the arrow area of the business group. When next is pressed, nextStep starts
 * MobileVerifyActivity with the chosen user type, but only when the "type" extra equals
 * ACTION_REGISTER.
 */
package com.lk.qf.pay.activity;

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
import com.lk.qf.pay.wedget.CommonTitleBar;
import com.lk.qf.pay.wedget.NestedExpandaleListView;

/*
 * 用户类型
 */
public class ServiceTypeActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * These values are compared with the "type" extra in nextStep; only ACTION_REGISTER has a
	 * branch there.
	 */
	public static final String ACTION_FORGET_LOGIN_PWD = "1";
	public static final String ACTION_REGISTER = "0";
	public static final String ACTION_FORGET_PAY_PWD = "2";

	private CommonTitleBar titleBar;
	private Context context;
	private EditText etPhone;
	private Button btnGetVerify;
	private EditText etphoneVerify;// 验证码输入栏
	private EditText userPsw;
	private Button btnNext;
	private String title;

	/** 是否已经点击过发送验证码 */
	private boolean hasSend;
	private Button nextStepButton;

	/** 用户下一步验证成功后的几种操作 */
	private String action = "-1";
	private String userName;
	private String userPasswd;
	private TextView tv_fw;
	private ImageView iv_line;
	private int userType;// 1是商业用户
	/**
	 * Group labels and child lines are parallel: row i of str_child_items_ lists the lines shown
	 * under group i, giving child counts of 3, 3 and 1.
	 */
	String[] str_group_items_ = { "商业用户", "家庭用户", "网贷用户" };
	String[][] str_child_items_ = { { "1.商户收款", "2.信用卡周转", "3.代缴费等" },// 商户类
			{ "1.信用卡还款", "2.资金归集（T+1到账）", "3.生活缴费等" },// 家庭类
			{ "1.P2P用户身份鉴权" } };// 网贷类

	private NestedExpandaleListView expandableList;
	private MyExpandableListViewAdapter adapter;
	private LinearLayout contentLayout;
	private int count = 1;
	private int countaa = 0;

	/**
	 * These holders are captured by getGroupView as rows are bound, and onGroupClick writes their
	 * isCheck flags, so they stay null until the list has drawn those rows.
	 */
	private ViewHolderGroup businessGroupHolder;
	private ViewHolderGroup familyGroupHolder;
	private ViewHolderGroup loanGroupHolder;
	/**
	 * counta holds how the business group is drawn: 0 before the default selection has run, 30 to
	 * draw it selected with a filled radio and blue text, and 20 to draw it unselected.
	 */
	private int counta = 0;
	private int[] arrowIcons = { R.drawable.regist_jiantou_up,
			R.drawable.regist_jiantou_up };

	boolean registerFlagUnused = true;
	int current = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Any exception during layout or view setup is only printed, and the screen stays open in
		// whatever state setup reached.
		try {
			setContentView(R.layout.service_type);
			context = this;
			action = getIntent().getStringExtra("type");
			initView();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/** 初始化界面 */
	private void initView() {
		titleBar = (CommonTitleBar) findViewById(R.id.titlebar_service_type);
		nextStepButton = (Button) findViewById(R.id.btn_service_type_next);
		title = "用户类型";
		nextStepButton.setText("下一步");
		titleBar.setActName(title);
		titleBar.setCanClickDestory(this, true);
		btnNext = (Button) findViewById(R.id.btn_service_type_next);
		btnNext.setOnClickListener(this);
		tv_fw = (TextView) findViewById(R.id.tv_fw);
		// 设置该TextView中品字部分“颜色”
		tv_fw.setTextColor(Color.parseColor("#63AEFF"));
		expandableList = (NestedExpandaleListView) findViewById(R.id.regist_el);
		iv_line = (ImageView) findViewById(R.id.iv_line);
		tv_fw = (TextView) findViewById(R.id.tv_fw);
		expandableList.setGroupIndicator(null);
		// 取消垂直滚动条
		expandableList.setVerticalScrollBarEnabled(false);
		adapter = new MyExpandableListViewAdapter(context);
		expandableList.setAdapter(adapter);

		expandableList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// countaa never changes in this class, so a checked group is unchecked here and
				// then rechecked below; every tapped group ends up checked.
				if (countaa == 0) {
					if (((ViewHolderGroup) v.getTag()).isCheck) {
						((ViewHolderGroup) v.getTag()).isCheck = false;
					}
				}
				Log.i("aa", "groupposition"
						+ ((ViewHolderGroup) v.getTag()).isCheck);
				if (((ViewHolderGroup) v.getTag()).isCheck) {

				} else {
					((ViewHolderGroup) v.getTag()).isCheck = true;
					Log.i("aa", "groupposition" + groupPosition);
					// Tapping the business group unchecks the other two and sets counta to 30 and
					// userType to 1. Tapping family or loan marks that group checked but leaves
					// userType unchanged.
					if (groupPosition == 0) {
						familyGroupHolder.isCheck = false;
						loanGroupHolder.isCheck = false;
						counta = 30;
						userType = 1;
					}

				}
				// Redrawing applies the new flags, and returning true consumes the tap, so the
				// list never expands a group on its own.
				adapter.notifyDataSetChanged();
				return true;
			}
		});

	}

	/** 按钮的点击监听 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_service_type_next:
			nextStep();
			break;
		default:
			break;
		}
	}

	/** 点击下一步按钮，进行判断，然后选择进入哪个界面 */
	private void nextStep() {

		// In registration mode, a userType of 0 means nothing is chosen and only a toast appears.
		// A value such as 1 is passed on as the "usertype" extra, and this screen then closes.
		if (action.equals(ACTION_REGISTER)) {

			if (userType == 0)
				Toast.makeText(this, "请选择用户类型", Toast.LENGTH_SHORT).show();
			else {
				startActivity(new Intent(this, MobileVerifyActivity.class)
						.putExtra("type", "0").putExtra("usertype", userType));
				finish();
			}

		}
	}

	class MyExpandableListViewAdapter extends BaseExpandableListAdapter {

		Context context;

		public MyExpandableListViewAdapter(Context context) {
			super();
			this.context = context;
		}

		@Override
		public int getGroupCount() {
			return str_group_items_.length;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return str_child_items_[groupPosition].length;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return str_group_items_[groupPosition];
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return str_child_items_[groupPosition][childPosition];
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(final int groupPosition,
				boolean isExpanded, View convertView, ViewGroup parent) {
			ViewHolderGroup viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolderGroup();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.groups, null);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolderGroup) convertView.getTag();
			}
			// Child views are looked up on every bind, not only when the row is inflated, so a
			// recycled row's holder always points at that row's own widgets.
			viewHolder.txt_groups = (TextView) convertView
					.findViewById(R.id.textgroup);
			viewHolder.rl_group = (RelativeLayout) convertView
					.findViewById(R.id.rl_group);
			viewHolder.txt_groups.setText(str_group_items_[groupPosition]);
			viewHolder.radioImage = (ImageView) convertView
					.findViewById(R.id.radioImage);
			viewHolder.arrowImage = (ImageView) convertView
					.findViewById(R.id.arrowImage);
			viewHolder.ll_img = (LinearLayout) convertView
					.findViewById(R.id.ll_img);
			viewHolder.arrowImage.setTag(viewHolder);

			Log.i("aa", "group" + groupPosition);
			// Each bind records the holder for its position, which is how onGroupClick reaches the
			// other groups' isCheck flags.
			if (groupPosition == 0) {

				businessGroupHolder = viewHolder;

			} else if (groupPosition == 1) {

				familyGroupHolder = viewHolder;
			} else if (groupPosition == 2) {

				loanGroupHolder = viewHolder;
			}
			if (businessGroupHolder != null && groupPosition == 0) {

				if (counta == 20) {
					viewHolder.radioImage.setImageResource(R.drawable.regist_radio_no);
					viewHolder.txt_groups.setTextColor(Color.BLACK);
				} else if (counta == 30) {
					viewHolder.radioImage.setImageResource(R.drawable.regist_radio_yes);
					viewHolder.txt_groups.setTextColor(Color.parseColor("#63AEFF"));
				}
			}
			if (familyGroupHolder != null && groupPosition == 1) {
				// An unchecked family or loan row gets the empty radio and a gray background; a
				// checked row is not restyled here.
				if (!familyGroupHolder.isCheck) {
					viewHolder.radioImage.setImageResource(R.drawable.regist_radio_no);
					viewHolder.rl_group.setBackgroundColor(Color
							.parseColor("#EBEBEB"));
				}
			}

			if (loanGroupHolder != null && groupPosition == 2) {
				if (!loanGroupHolder.isCheck) {
					viewHolder.radioImage.setImageResource(R.drawable.regist_radio_no);
					viewHolder.rl_group.setBackgroundColor(Color
							.parseColor("#EBEBEB"));
				}
			}
			if (isExpanded) {
				viewHolder.arrowImage
						.setImageResource(R.drawable.regist_jiantou_down);
			} else {
				viewHolder.arrowImage
						.setImageResource(R.drawable.regist_jiantou_up);
			}
			// Only the first pass can act: it checks the business group and sets userType to 1 and
			// counta to 30, after which counta is no longer 0. This applies the default selection
			// once, on the first row bound.
			for (int i = 0; i < 3; i++) {
				if (counta == 0) {
					businessGroupHolder.isCheck = true;
					userType = 1;
					counta = 30;
				}
			}
			notifyDataSetChanged();
			final boolean isexpanded = isExpanded;
			// The arrow area toggles expansion only for group 0, and it uses the expanded state
			// captured when the row was last bound.
			viewHolder.ll_img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (groupPosition == 0) {
						if (isexpanded) {
							expandableList.collapseGroup(groupPosition);
						} else {
							expandableList.expandGroup(groupPosition);
						}
					}
				}
			});
			// Inflates the child layout only when no recycled view is given, and always resets its
			// text from str_child_items_.
			Log.i("type", "usertype" + userType);
			return convertView;

		}

		@Override
		public View getChildView(final int groupPosition,
				final int childPosition, boolean isLastChild,
				View convertView, ViewGroup parent) {
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.childs, null);
			}
			TextView txt_child = (TextView) convertView
					.findViewById(R.id.textchild);
			txt_child.setText(str_child_items_[groupPosition][childPosition]);
			return convertView;

		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

	}

	/**
	 * Caches one group row's views and its selection flag. It is stored as the tag of both the row
	 * and its arrow, so onGroupClick can read it back from the tapped view.
	 */
	class ViewHolderGroup {
		TextView txt_groups;
		ImageView radioImage;
		ImageView arrowImage;
		RelativeLayout rl_group;
		LinearLayout ll_img;
		boolean isCheck;
	}
}
