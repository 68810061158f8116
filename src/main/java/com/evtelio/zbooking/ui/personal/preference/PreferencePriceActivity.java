/*
 * Collects the price preference, either one of three preset price bands or a typed custom amount,
 * and hands it to the room-type step. The presets and any saved price come from the preference
 * response cached on the User singleton, or from a GET_PRICE request whose reply setData applies
 * and caches. Checkbox taps and the amount field update marking and chosenPrice. Opening the
 * amount field animates the other boxes and the next button out, and closing it parses the typed
 * value. On next, chosenPrice becomes an avgPrice fragment in a new PreferenceRequestModel sent to
 * PreferenceRoomTypeActivity.
 */
package com.evtelio.zbooking.ui.personal.preference;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evtelio.zbooking.R;
import com.evtelio.zbooking.RequestModel.PreferenceRequestModel;
import com.evtelio.zbooking.ResponseModel.PreferenceModel;
import com.evtelio.zbooking.ResponseModel.PreferenceResponseModel;
import com.evtelio.zbooking.http.ThreadPoolExecutor;
import com.evtelio.zbooking.ui.BaseActivity;
import com.evtelio.zbooking.user.User;
import com.evtelio.zbooking.utils.CommonUtils;

import java.util.List;

import net.nova123.lib.ui.roundimage.RoundImageView;

/**
 * The user picks one of three preset price bands from priceList or types a custom amount. marking
 * records the choice: 0 for none, 1 to 3 for the presets, 4 for custom. chosenPrice holds the
 * chosen price, and 0 means no preference.
 */
public class PreferencePriceActivity extends BaseActivity {
	private ThreadPoolExecutor mThreadPoolExecutor;
	private List<PreferenceModel> list;
	private CheckBox firstBox, secondBox, thirdBox, otherBox;
	private EditText moneyEditText;
	private RoundImageView roundImageView;
	private Button nextBtn;
	private LinearLayout linearLayout;
	private ImageButton backBtn;
	private User mUser = User.getUser();
	private ImageLoader imageLoader;
	private String photoAddress;
	private static final int GET_PRICE = 111;
	private static final int SET_PRICE = 222;
	private double chosenPrice = 0;
	/**
	 * Created fresh here rather than read from the intent, so avgPrice is the only field this
	 * screen sets on what it sends.
	 */
	private PreferenceRequestModel mPreferenceRequestModel = new PreferenceRequestModel();
	private Context mContext;
	private int marking;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preference_price);
		mThreadPoolExecutor = ThreadPoolExecutor.getINSTANCE();
		mContext = this;
		initView();
		initOnClick();
		initEvent();
		initData();
	}

	@Override
	public void onClick(View v) {
		// A CheckBox toggles itself before this runs, so every box is unchecked first and the
		// tapped one is then set explicitly. Tapping the box that is already marked clears the
		// choice instead: chosenPrice becomes 0 and the button shows not_setting.
		if (v == firstBox || v == secondBox || v == thirdBox || v == otherBox) {
			nextBtn.setText(R.string.next);
			resetChecked();
			if (v == otherBox) {
				if (marking == 4) {
					chosenPrice = 0;
					otherBox.setChecked(false);
					nextBtn.setText(R.string.not_setting);
					marking = 0;
				} else {
					// Opening the amount field leaves chosenPrice alone; hideMoneyEditText sets it
					// from the typed text when the field closes.
					marking = 4;
					showMoneyEditText();
					firstBox.setChecked(false);
					secondBox.setChecked(false);
					thirdBox.setChecked(false);
				}
			} else if (v == firstBox) {
				if (marking == 1) {
					chosenPrice = 0;
					firstBox.setChecked(false);
					nextBtn.setText(R.string.not_setting);
					marking = 0;
				} else {
					marking = 1;
					// When the list is too short the previous chosenPrice is kept, because
					// resetChecked does not clear it.
					if (list != null && list.size() > 0) {
						chosenPrice = list.get(0).avgPrice;
					}
					firstBox.setChecked(true);
					// The first box is the only one left visible while the amount field is open.
					// Tapping it closes the field, and hideMoneyEditText then overwrites
					// chosenPrice with any typed amount.
					if (moneyEditText.getVisibility() == View.VISIBLE) {
						hideMoneyEditText();
						firstBox.setChecked(false);
					}
				}
			} else if (v == secondBox) {
				if (marking == 2) {
					chosenPrice = 0;
					secondBox.setChecked(false);
					nextBtn.setText(R.string.not_setting);
					marking = 0;
				} else {
					marking = 2;
					if (list != null && list.size() > 1) {
						chosenPrice = list.get(1).avgPrice;
					}
					secondBox.setChecked(true);
				}
			} else if (v == thirdBox) {
				if (marking == 3) {
					chosenPrice = 0;
					thirdBox.setChecked(false);
					nextBtn.setText(R.string.not_setting);
					marking = 0;
				} else {
					marking = 3;
					if (list != null && list.size() > 2) {
						chosenPrice = list.get(2).avgPrice;
					}
					thirdBox.setChecked(true);
				}
			}
		} else if (v == linearLayout) {
			if (moneyEditText.getVisibility() == View.VISIBLE) {
				hideMoneyEditText();
			}
		} else if (v == backBtn) {
			// Hides the keyboard, then leaves with the same exit animation as onBackPressed.
			CommonUtils.hideKeyboard(moneyEditText);
			finish();
			overridePendingTransition(R.anim.null_hide,
					R.anim.hide_translatey_top);
		} else if (v == nextBtn) {// 下一步
				// A non-zero price goes out as a query fragment. A price of 300 becomes
				// avgPrice=300.0, because a concatenated double keeps its decimal part, and 0
				// sends an empty string.
				if (chosenPrice != 0) {
					mPreferenceRequestModel.avgPrice = "avgPrice="
							+ chosenPrice;
				} else {
					mPreferenceRequestModel.avgPrice = "";
				}
				Intent intent = new Intent(mContext,
						PreferenceRoomTypeActivity.class);
				intent.putExtra("data_2", photoAddress);
				intent.putExtra("data", mPreferenceRequestModel);
				// Only data_1 values 555 and 666 are forwarded, and 555 also logs an event through
				// StatService.
				if (getIntent().getIntExtra("data_1", 0) == 555) {
					intent.putExtra("data_1", getIntent()
							.getIntExtra("data_1", 0));
					StatService.onEvent(mContext, "preference_price", "跳过编好设置-价格",
							1);
				} else if (getIntent().getIntExtra("data_1", 0) == 666) {
					intent.putExtra("data_1", getIntent()
							.getIntExtra("data_1", 0));
				}
				startActivity(intent);
		}
	}

	@Override
	protected void onSuccess(int requestCode, Object obj) {
		dismissWaiting();
		// Caching the response lets the other preference screens and later visits skip the
		// request.
		if (requestCode == GET_PRICE) {
			setData((PreferenceResponseModel) obj);
			mUser.setPreferenceResponseModel((PreferenceResponseModel) obj);
		} else if (requestCode == SET_PRICE) {
			Intent intent = new Intent(mContext,
					PreferenceHotelActivity.class);
			intent.putExtra("data_2", photoAddress);
			intent.putExtra("data_1", getIntent().getIntExtra("data_1", 0));
			startActivity(intent);
		}
	}

	private void setData(PreferenceResponseModel mPreferenceResponseModel) {
		list = mPreferenceResponseModel.priceList;
		// Box labels are replaced only when at least three presets exist; otherwise the layout's
		// own labels stay.
		if (list != null && list.size() > 2) {
			firstBox.setText(list.get(0).name);
			secondBox.setText(list.get(1).name);
			thirdBox.setText(list.get(2).name);
		}
		// The saved price is compared to the presets in order by exact double equality, and the
		// first match wins. A non-zero price that matches none, say 250, is shown in the custom
		// box as money_day formatted with 250.0, and marking becomes 4.
		if (mPreferenceResponseModel.favorPrice != null) {
			double favorPrice = mPreferenceResponseModel.favorPrice.avgPrice;
			if (list != null && list.size() > 0 && list.get(0).avgPrice == favorPrice) {
				firstBox.setChecked(true);
				nextBtn.setText(R.string.next);
				marking = 1;
			} else if (list != null && list.size() > 1 && list.get(1).avgPrice == favorPrice) {
				secondBox.setChecked(true);
				nextBtn.setText(R.string.next);
				marking = 2;
			} else if (list != null && list.size() > 2 && list.get(2).avgPrice == favorPrice) {
				thirdBox.setChecked(true);
				nextBtn.setText(R.string.next);
				marking = 3;
			} else {
				if (favorPrice != 0) {
					otherBox.setText(getString(R.string.money_day, favorPrice + ""));
					otherBox.setChecked(true);
					nextBtn.setText(R.string.next);
					marking = 4;
				}
			}
			// chosenPrice takes the saved value even when it matched nothing. A saved 0 therefore
			// leaves no preference and leaves the button as it was.
			chosenPrice = favorPrice;
		}
	}

	private void initData() {
		// With data_1 equal to 555, the back button is made invisible but keeps its space in the
		// layout.
		if (getIntent().getIntExtra("data_1", 0) == 555) {
			backBtn.setVisibility(View.INVISIBLE);
		} else {
			backBtn.setVisibility(View.VISIBLE);
		}
		if (imageLoader == null)
			imageLoader = ImageLoader.getInstance();
		photoAddress = getIntent().getStringExtra("data_2");
		if (TextUtils.isEmpty(photoAddress))
			photoAddress = mUser.getHeadImg();
		if (!TextUtils.isEmpty(photoAddress) && imageLoader.isInited())
			imageLoader.displayImage(photoAddress, roundImageView,
					new DisplayImageOptions.Builder().cacheInMemory(true)
							.cacheOnDisk(true).considerExifParams(true)
							.bitmapConfig(Bitmap.Config.ARGB_8888).build());
		// Without a cached response, a waiting dialog shows until onSuccess dismisses it and
		// applies the presets.
		if (mUser.getPreferenceResponseModel() == null) {
			showWaitingDialog();
			mThreadPoolExecutor.getPreference(GET_PRICE, this);
		} else {
			setData(mUser.getPreferenceResponseModel());
		}
	}

	private void initEvent() {
		moneyEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textView, int i,
					KeyEvent keyEvent) {
				// Done on the keyboard closes the field. Returning true consumes every editor
				// action, so the IME's default handling never runs.
				if (i == EditorInfo.IME_ACTION_DONE) {
					hideMoneyEditText();
				}
				return true;
			}
		});

	}

	private void initOnClick() {
		otherBox.setOnClickListener(this);
		linearLayout.setOnClickListener(this);
		firstBox.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		secondBox.setOnClickListener(this);
		thirdBox.setOnClickListener(this);
		nextBtn.setOnClickListener(this);
	}

	private void initView() {
		firstBox = (CheckBox) findViewById(R.id.check_first);
		secondBox = (CheckBox) findViewById(R.id.check_second);
		thirdBox = (CheckBox) findViewById(R.id.check_third);
		otherBox = (CheckBox) findViewById(R.id.check_other);
		moneyEditText = (EditText) findViewById(R.id.edit_money);
		nextBtn = (Button) findViewById(R.id.btn_next);
		linearLayout = (LinearLayout) findViewById(R.id.linearLayout);
		backBtn = (ImageButton) findViewById(R.id.btn_back);
		roundImageView = (RoundImageView) findViewById(R.id.roundImageView);
	}

	/**
	 * Animates the second, third and custom boxes and the next button out with one loaded
	 * animation. When it ends, those views are removed and the amount field takes their place.
	 */
	private void showMoneyEditText() {
		Animation animup = AnimationUtils.loadAnimation(this, R.anim.hide_anim);
		secondBox.startAnimation(animup);
		thirdBox.startAnimation(animup);
		otherBox.startAnimation(animup);
		nextBtn.startAnimation(animup);
		animup.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				secondBox.setVisibility(View.GONE);
				thirdBox.setVisibility(View.GONE);
				nextBtn.setVisibility(View.GONE);
				otherBox.setVisibility(View.GONE);
				moneyEditText.setVisibility(View.VISIBLE);
				Animation showAnim = AnimationUtils.loadAnimation(
						PreferencePriceActivity.this, R.anim.show_anim);
				moneyEditText.startAnimation(showAnim);
				// Focus and the keyboard come 500 ms after the field starts its show animation.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						moneyEditText.requestFocus();
						CommonUtils.showKeyboard(moneyEditText);
					}
				}, 500);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
	}

	/**
	 * The hidden views come back only when the animation ends, but the amount below is parsed and
	 * applied at once, so chosenPrice is already current when this returns.
	 */
	private void hideMoneyEditText() {
		Animation hideAnim = AnimationUtils.loadAnimation(this,
				R.anim.hide_anim2);
		moneyEditText.startAnimation(hideAnim);
		hideAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				moneyEditText.setVisibility(View.GONE);
				secondBox.setVisibility(View.VISIBLE);
				thirdBox.setVisibility(View.VISIBLE);
				otherBox.setVisibility(View.VISIBLE);
				nextBtn.setVisibility(View.VISIBLE);
				Animation showAnim = AnimationUtils.loadAnimation(
						PreferencePriceActivity.this, R.anim.show_anim2);
				secondBox.startAnimation(showAnim);
				thirdBox.startAnimation(showAnim);
				otherBox.startAnimation(showAnim);
				nextBtn.startAnimation(showAnim);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
		String money = moneyEditText.getText().toString();
		// A lone decimal point (the field takes digits and one point) counts as empty input.
		if (!TextUtils.isEmpty(money.replace(".", ""))) {
			// Typing 150 gives a price of 150.0 and a box label built from the typed text 150.
			// Anything under 100, such as 80, also shows the low-price toast.
			chosenPrice = Double.parseDouble(moneyEditText.getText().toString());
			otherBox.setText(getString(R.string.money_day, money));
			otherBox.setChecked(true);
			if (Double.parseDouble(money) < 100) {
				showToast(R.string.preference_low_price, true);
			}
		} else {
			// Empty input resets the custom box to its user_defined label and clears the price.
			otherBox.setText(R.string.user_defined);
			otherBox.setChecked(false);
			nextBtn.setText(R.string.not_setting);
			chosenPrice = 0;
		}
		CommonUtils.hideKeyboard(moneyEditText);
	}

	/**
	 * Unchecks the four boxes only; marking and chosenPrice are left for the caller to set.
	 */
	private void resetChecked() {
		firstBox.setChecked(false);
		secondBox.setChecked(false);
		thirdBox.setChecked(false);
		otherBox.setChecked(false);
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.null_hide, R.anim.hide_translatey_top);
	}
}
