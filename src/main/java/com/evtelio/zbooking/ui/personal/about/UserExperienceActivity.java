/*
 * Runs a five-question survey and submits it as a list of five question/answer models. Every radio
 * group reports to onCheckedChanged, which writes question one's answer straight into list entry 0
 * and stores each other choice as a "label/choice" line in its own string field. On submit,
 * verification checks the required answers in screen order and stops at the first missing one with
 * a toast. getList then fills entries 1 to 4 from those strings and the text box, and the list is
 * sent under USER_EXPERIENCE; onSuccess shows a toast and closes the screen one second later.
 */
package com.evtelio.zbooking.ui.personal.about;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.evtelio.zbooking.R;
import com.evtelio.zbooking.RequestModel.UserExperienceRequestModel;
import com.evtelio.zbooking.http.ThreadPoolExecutor;
import com.evtelio.zbooking.ui.BaseActivity;
import com.evtelio.zbooking.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 类功能说明：用户体验调查
 * 
 */
public class UserExperienceActivity extends BaseActivity implements
		RadioGroup.OnCheckedChangeListener {
	private ThreadPoolExecutor mThreadPoolExecutor;
	private RadioGroup oneRg;
	private RadioGroup second_1Rg;
	private RadioGroup second_2Rg;
	private RadioGroup second_3Rg;
	private RadioGroup second_4Rg;
	private RadioGroup second_5Rg;
	private RadioGroup second_6Rg;
	private RadioGroup third_1Rg;
	private RadioGroup third_2Rg;
	private RadioGroup third_3Rg;
	private EditText edit_fourth;
	private RadioGroup fifth_1Rg;
	private RadioGroup fifth_2_1Rg;
	private RadioGroup fifth_2_2Rg;
	private Button submitBtn;
	/**
	 * Each of these is checked by onCheckedChanged after a choice in one of the two age groups.
	 */
	private RadioButton rb1, rb2;

	/**
	 * Request code for the submission, matched in onSuccess.
	 */
	private static final int USER_EXPERIENCE = 111;

	private UserExperienceRequestModel model;
	/**
	 * Holds five entries, one per question, created in initView; entry 0 is filled when question
	 * one is answered, and entries 1 to 4 are filled by getList just before sending.
	 */
	private List<UserExperienceRequestModel> list;
	/**
	 * Each of these fields holds one "label/choice" line ending in a newline once its group is
	 * answered, and stays empty until then; verification tests for that empty value.
	 */
	private String second_1 = "";
	private String second_2 = "";
	private String second_3 = "";
	private String second_4 = "";
	private String second_5 = "";
	private String second_6 = "";
	private String third_1 = "";
	private String third_2 = "";
	private String third_3 = "";
	private String fifth_1 = "";
	private String fifth_2 = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_experience);

		mThreadPoolExecutor = ThreadPoolExecutor.getINSTANCE();

		initView();
		initOnClick();
		setBackBtn(R.id.btn_back);
		CommonUtils.hideKeyboard(edit_fourth);
	}

	@Override
	public void onClick(View v) {
		if (v == submitBtn) {
			// Nothing is sent and no waiting dialog appears unless verification passes, and
			// getList runs only afterwards, so answers are built from the final selections.
			if (verification()) {
				showWaitingDialog(1);
				mThreadPoolExecutor.userExperience(USER_EXPERIENCE, getList(),
						this);
			}
		}
	}

	@Override
	protected void onSuccess(int requestCode, Object obj) {
		dismissWaiting();
		if (requestCode == USER_EXPERIENCE) {
			showToast("提交成功", false);
			// finish runs 1000 ms later, after the success toast has been posted.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					finish();
				}
			}, 1000);
		}
	}

	private void initOnClick() {
		oneRg.setOnCheckedChangeListener(this);
		second_1Rg.setOnCheckedChangeListener(this);
		second_2Rg.setOnCheckedChangeListener(this);
		second_3Rg.setOnCheckedChangeListener(this);
		second_4Rg.setOnCheckedChangeListener(this);
		second_5Rg.setOnCheckedChangeListener(this);
		second_6Rg.setOnCheckedChangeListener(this);
		third_1Rg.setOnCheckedChangeListener(this);
		third_2Rg.setOnCheckedChangeListener(this);
		third_3Rg.setOnCheckedChangeListener(this);
		fifth_1Rg.setOnCheckedChangeListener(this);
		fifth_2_1Rg.setOnCheckedChangeListener(this);
		fifth_2_2Rg.setOnCheckedChangeListener(this);
		submitBtn.setOnClickListener(this);
	}

	private void initView() {
		oneRg = (RadioGroup) findViewById(R.id.rg_one);
		second_1Rg = (RadioGroup) findViewById(R.id.rg_second_1);
		second_2Rg = (RadioGroup) findViewById(R.id.rg_second_2);
		second_3Rg = (RadioGroup) findViewById(R.id.rg_second_3);
		second_4Rg = (RadioGroup) findViewById(R.id.rg_second_4);
		second_5Rg = (RadioGroup) findViewById(R.id.rg_second_5);
		second_6Rg = (RadioGroup) findViewById(R.id.rg_second_6);
		third_1Rg = (RadioGroup) findViewById(R.id.rg_third_1);
		third_2Rg = (RadioGroup) findViewById(R.id.rg_third_2);
		third_3Rg = (RadioGroup) findViewById(R.id.rg_third_3);
		fifth_1Rg = (RadioGroup) findViewById(R.id.fifth_1);
		fifth_2_1Rg = (RadioGroup) findViewById(R.id.fifth_2_1);
		fifth_2_2Rg = (RadioGroup) findViewById(R.id.fifth_2_2);
		edit_fourth = (EditText) findViewById(R.id.edit_fourth);
		submitBtn = (Button) findViewById(R.id.btn_submit);
		rb1 = (RadioButton) findViewById(R.id.rb_tag1);
		rb2 = (RadioButton) findViewById(R.id.rb_tag2);

		model = new UserExperienceRequestModel();
		list = new ArrayList<UserExperienceRequestModel>();
		// Exactly five entries are created so that onCheckedChanged and getList can index 0 to 4.
		for (int i = 0; i < 5; i++)
			list.add(new UserExperienceRequestModel());
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (group == oneRg) {
			list.get(0).question = "1.您对“蜘蛛订房Z-Booking”的总体感受打分，您会给多少分？";
			// Unlike the other questions, this answer goes straight into entry 0, so verification
			// reads it from the list.
			list.get(0).answer = getRadioButtonText(checkedId);
		} else if (group == second_1Rg) {
			// Choosing a button whose text is 5 sets second_1 to "操作方便/5\n", and a later choice
			// overwrites it, so each aspect contributes one line.
			second_1 = "操作方便/" + getRadioButtonText(checkedId) + "\n";
		} else if (group == second_2Rg) {
			second_2 = "简单易学/" + getRadioButtonText(checkedId) + "\n";
		} else if (group == second_3Rg) {
			second_3 = "界面美观/" + getRadioButtonText(checkedId) + "\n";
		} else if (group == second_4Rg) {
			second_4 = "布局合理/" + getRadioButtonText(checkedId) + "\n";
		} else if (group == second_5Rg) {
			second_5 = "性能稳定/" + getRadioButtonText(checkedId) + "\n";
		} else if (group == second_6Rg) {
			second_6 = "加载迅速/" + getRadioButtonText(checkedId) + "\n";
		} else if (group == third_1Rg) {
			third_1 = "产品查找/" + getRadioButtonText(checkedId) + "\n";
		} else if (group == third_2Rg) {
			third_2 = "订单填写/" + getRadioButtonText(checkedId) + "\n";
		} else if (group == third_3Rg) {
			third_3 = "支付方式/" + getRadioButtonText(checkedId) + "\n";
		} else if (group == fifth_1Rg) {
			fifth_1 = "性别/" + getRadioButtonText(checkedId) + "\n";
		} else if (group == fifth_2_1Rg) {
			// Both age groups write the same fifth_2 field, so the latest choice in either group
			// is the one submitted.
			fifth_2 = "年龄（岁）/" + getRadioButtonText(checkedId) + "\n";
			((RadioButton) findViewById(checkedId)).setChecked(true);
			rb2.setChecked(true);
		} else if (group == fifth_2_2Rg) {
			fifth_2 = "年龄（岁）/" + getRadioButtonText(checkedId) + "\n";
			((RadioButton) findViewById(checkedId)).setChecked(true);
			rb1.setChecked(true);
		}
	}

	/**
	 * Answers are the buttons' display text, not their ids.
	 */
	private String getRadioButtonText(int id) {
		RadioButton rb = (RadioButton) findViewById(id);
		return rb.getText().toString();
	}

	private List<UserExperienceRequestModel> getList() {
		list.get(1).question = "2.您对“蜘蛛订房Z-Booking”以下感受如何？";
		// Lines are joined in fixed aspect order, so "a/1\n" and "b/2\n" give "a/1\nb/2\n".
		list.get(1).answer = second_1 + second_2 + second_3 + second_4
				+ second_5 + second_6;

		list.get(2).question = "3.您对“蜘蛛订房Z-Booking”酒店预订感受？";
		list.get(2).answer = third_1 + third_2 + third_3;

		list.get(3).question = "4.您在使用“蜘蛛订房Z-Booking”时遇到的问题或建议：";
		// The free text is read at send time, after verification has checked that it is non-empty
		// and passes checkFace.
		list.get(3).answer = edit_fourth.getText().toString();

		list.get(4).question = "5.请填写您的个人信息";
		list.get(4).answer = fifth_1 + fifth_2;

		return this.list;
	}

	private boolean verification() {
		// Checks run in screen order, so the toast names the first unanswered item and later gaps
		// are reported on the next tap.
		if (TextUtils.isEmpty(list.get(0).answer)) {
			showToast("第一题为必选题哦！", false);
			return false;
		} else if (TextUtils.isEmpty(second_1)) {
			showToast("第二题的‘操作方便’为必选题哦！", false);
			return false;
		} else if (TextUtils.isEmpty(second_2)) {
			showToast("第二题的‘简单易学’为必选题哦！", false);
			return false;
		} else if (TextUtils.isEmpty(second_3)) {
			showToast("第二题的‘界面美观’为必选题哦！", false);
			return false;
		} else if (TextUtils.isEmpty(second_4)) {
			showToast("第二题的‘布局合理’为必选题哦！", false);
			return false;
		} else if (TextUtils.isEmpty(second_5)) {
			showToast("第二题的‘性能稳定’为必选题哦！", false);
			return false;
		} else if (TextUtils.isEmpty(second_6)) {
			showToast("第二题的‘加载迅速’为必选题哦！", false);
			return false;
		} else if (TextUtils.isEmpty(third_1)) {
			showToast("第三题的‘产品查找’为必选题哦！", false);
			return false;
		} else if (TextUtils.isEmpty(third_2)) {
			showToast("第三题的‘订单填写’为必选题哦！", false);
			return false;
		} else if (TextUtils.isEmpty(third_3)) {
			showToast("第三题的‘支付方式’为必选题哦！", false);
			return false;
		} else if (TextUtils.isEmpty(edit_fourth.getText().toString())) {
			showToast("第四题为必答题哦！", false);
			return false;
		} else if (CommonUtils.checkFace(edit_fourth.getText().toString())) {
			showToast(R.string.four_question_face,false);
			return false;
		}  else if (TextUtils.isEmpty(fifth_1)) {
			showToast("第五题的‘性别’为必选题哦！", false);
			return false;
		} else if (TextUtils.isEmpty(fifth_2)) {
			showToast("第五题的‘年龄（岁）’为必选题哦！", false);
			return false;
		}
		// This is reached only when every answer tested above is non-empty and the text passes
		// checkFace.
		return true;
	}

}
