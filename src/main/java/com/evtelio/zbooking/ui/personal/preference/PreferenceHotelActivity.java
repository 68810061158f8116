/*
 * Lets the user pick up to three hotel brands and passes them on to the room-type step. The brand
 * list comes from the preference response cached on the User singleton. When none is cached, it
 * comes from a getPreference request whose GET_HOTEL reply is applied and cached in onSuccess. The
 * selection lives in the owned flag of each PreferenceModel in list, which the activity and
 * GridAdapter share; the adapter flips the flags and relabels the next button. On next, the owned
 * brands become a query-string fragment in the request model, which goes to
 * PreferenceRoomTypeActivity along with the photo address. initView must run before initData,
 * because initData needs the adapter and image view that initView creates.
 */
package com.evtelio.zbooking.ui.personal.preference;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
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

import java.util.ArrayList;
import java.util.List;

import net.nova123.lib.ui.roundimage.RoundImageView;

public class PreferenceHotelActivity extends BaseActivity {
	/**
	 * Singleton request executor; the replies to requests made with a request code are handled in
	 * onSuccess under that code.
	 */
	private ThreadPoolExecutor mThreadPoolExecutor;
	/**
	 * Brands shown by the grid. It starts as an empty list so the adapter can be bound before any
	 * data arrives, and it is later replaced whole by the fetched or cached brandsList.
	 */
	private List<PreferenceModel> list;
	private List<Boolean> boolList;
	private GridView mGridView;
	private Button nextBtn;
	private GridAdapter mGridAdapter;
	private ImageLoader imageLoader;
	private RoundImageView roundImageView;
	private User mUser = User.getUser();
	private Context mContext;
	private PreferenceRequestModel mPreferenceRequestModel;
	/**
	 * Avatar image address, forwarded as data_2 to whichever screen follows.
	 */
	private String photoAddress;
	/**
	 * Request codes that onSuccess matches to tell the brand fetch from the save reply.
	 */
	private static final int GET_HOTEL = 111;
	private static final int SET_HOTEL = 222;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preference_hotel);
		mThreadPoolExecutor = ThreadPoolExecutor.getINSTANCE();
		mContext = this;
		initView();
		initOnClick();
		initData();
		setBackBtn(R.id.btn_back);
	}

	@Override
	public void onClick(View v) {
		if (v == nextBtn) {// 下一步
				// The button reads next only while some brand is owned, because getView and
				// onClickImageView set it so. Otherwise brandsId is cleared and no brand
				// preference is sent.
				if (nextBtn.getText().toString().equals(getString(R.string.next))) {
					StringBuffer stringBuffer = new StringBuffer();
					boolean isFirst = true;
					// Joins the owned brands as repeated parameters. For owned ids 3 and 7 the
					// result is brandsId=3&brandsId=7, and with none owned it stays empty.
					for (int i = 0; i < list.size(); i++) {
						if (list.get(i).owned) {
							if (isFirst) {
								stringBuffer.append("brandsId="
										+ list.get(i).brandsId);
								isFirst = false;
							} else {
								stringBuffer.append("&brandsId="
										+ list.get(i).brandsId);
							}
						}
					}
					if (mPreferenceRequestModel != null) {
						mPreferenceRequestModel.brandsId = stringBuffer
								.toString();
					}
					Log.e("...", "mPreferenceRequestModel.brandsId=="
							+ mPreferenceRequestModel.brandsId
							+ "...stringBuffer.toString()=="
							+ stringBuffer.toString());
				} else {
					mPreferenceRequestModel.brandsId = "";
				}
			Intent intent = new Intent(mContext,
					PreferenceRoomTypeActivity.class);
			// Only data_1 values 555 and 666 are forwarded, and any other value is dropped. The
			// 555 case also logs an event through StatService.
			if (getIntent().getIntExtra("data_1", 0) == 555) {
				intent.putExtra("data_1", 555);
				StatService.onEvent(mContext, "preference_hotel", "跳过编好设置-品牌", 1);
			} else if (getIntent().getIntExtra("data_1", 0) == 666) {
				intent.putExtra("data_1", getIntent().getIntExtra("data_1", 0));
			}
			intent.putExtra("data_2", photoAddress);
			// Goes as a Serializable extra under the same data key that initData reads it from.
			intent.putExtra("data", mPreferenceRequestModel);
			startActivity(intent);
		}
	}

	@Override
	protected void onSuccess(int requestCode, Object obj) {
		dismissWaiting();
		// The fetched response is cached on the user so this and the other preference screens can
		// skip the request next time. A null brandsList just shows an empty grid, since getCount
		// returns 0 for it.
		if (requestCode == GET_HOTEL) {
			list = ((PreferenceResponseModel) obj).brandsList;
			mGridAdapter.notifyDataSetChanged();
			mUser.setPreferenceResponseModel((PreferenceResponseModel) obj);
		} else if (requestCode == SET_HOTEL) {
			Intent intent = new Intent(mContext,
					PreferenceServiceActivity.class);
			if (getIntent().getIntExtra("data_1", 0) == 555) {
				intent.putExtra("data_1", 555);
			}
			intent.putExtra("data_2", photoAddress);
			startActivity(intent);
		}
	}

	private void initData() {
		if (imageLoader == null) {
			imageLoader = ImageLoader.getInstance();
		}
		photoAddress = getIntent().getStringExtra("data_2");
		// Falls back to the user's head image when the previous screen passed no address. Nothing
		// is drawn if both are empty or if the image loader is not initialised.
		if (TextUtils.isEmpty(photoAddress)) {
			photoAddress = mUser.getHeadImg();
		}
		if (!TextUtils.isEmpty(photoAddress) && imageLoader.isInited())
			imageLoader.displayImage(photoAddress, roundImageView,
					new DisplayImageOptions.Builder().cacheInMemory(true)
							.cacheOnDisk(true).considerExifParams(true)
							.bitmapConfig(Bitmap.Config.ARGB_8888).build());
		// With no cached response, a waiting dialog stays up until onSuccess dismisses it, and the
		// grid is empty until then.
		if (mUser.getPreferenceResponseModel() == null) {
			showWaitingDialog();
			mThreadPoolExecutor.getPreference(GET_HOTEL, this);
		} else {
			list = mUser.getPreferenceResponseModel().brandsList;
		}
		// The adapter is attached after list is set, so a cached list shows at once.
		mGridView.setAdapter(mGridAdapter);
		// The request model is built by the previous screen; a new one stands in if the extra is
		// absent.
		mPreferenceRequestModel = (PreferenceRequestModel) getIntent()
				.getSerializableExtra("data");
		if (mPreferenceRequestModel == null)
			mPreferenceRequestModel = new PreferenceRequestModel();
	}

	private void initOnClick() {
		nextBtn.setOnClickListener(this);
	}

	private void initView() {
		mGridView = (GridView) findViewById(R.id.grid_service);
		nextBtn = (Button) findViewById(R.id.btn_next);
		roundImageView = (RoundImageView) findViewById(R.id.roundImageView);
		list = new ArrayList<PreferenceModel>();
		mGridAdapter = new GridAdapter();
		if (imageLoader == null) {
			imageLoader = ImageLoader.getInstance();
		}
	}

	/**
	 * getCount, getItem and getItemId guard against a null list, and getView relies on getCount
	 * returning 0 in that case.
	 */
	class GridAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return list == null ? null : list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return list == null ? 0 : position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_gridview, null);
				holder = new ViewHolder();
				holder.layout = (LinearLayout) convertView
						.findViewById(R.id.linearLayout);
				holder.roundImageView = (RoundImageView) convertView
						.findViewById(R.id.roundImageView);
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.imageView);
				holder.nameTextView = (TextView) convertView
						.findViewById(R.id.textView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Listeners are rebound on every call because a recycled row may now stand for a
			// different position.
			holder.layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onClickImageView(position, holder);
				}
			});
			holder.roundImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onClickImageView(position, holder);
				}
			});
			PreferenceModel mPreferenceModel = list.get(position);
			if (mPreferenceModel != null && !TextUtils.isEmpty(mPreferenceModel.brandsName)){
				// Names of nine or more characters are cut to nine plus an ellipsis. ABCDEFGHIJ
				// shows as ABCDEFGHI..., and a name of exactly nine characters also gets the
				// ellipsis.
				if(mPreferenceModel.brandsName.length() >= 9){
				holder.nameTextView.setText(mPreferenceModel.brandsName
						.substring(0, 9)
						+ "..."); 
				}else{
					holder.nameTextView.setText(mPreferenceModel.brandsName); 
				}
			}
			// Drawing an owned brand, such as one preselected in the cached response, switches the
			// next button to its next label. Nothing here switches it back.
			if (mPreferenceModel.owned) {
				holder.imageView.setVisibility(View.VISIBLE);
				holder.imageView.setImageResource(R.mipmap.is_checked2);
				holder.roundImageView
						.setBackgroundResource(R.drawable.round_blue_bg);
				nextBtn.setText(R.string.next);
			} else {
				holder.imageView.setVisibility(View.GONE);
				holder.roundImageView
						.setBackgroundResource(R.drawable.round_white_bg);
			}
			// Logos load only when the global ImageLoader is initialised.
			if (imageLoader.isInited())
				imageLoader.displayImage(
						mPreferenceModel.brandsLogo,
						holder.roundImageView,
						new DisplayImageOptions.Builder().cacheInMemory(true)
								.cacheOnDisk(true).considerExifParams(true)
								.bitmapConfig(Bitmap.Config.ARGB_8888).build());
			return convertView;
		}

		/**
		 * Toggles one brand and updates the tapped row's views directly instead of redrawing the
		 * grid.
		 */
		public void onClickImageView(final int position, final ViewHolder holder) {
			if (list.get(position).owned == false) {
				// at most three brands may be selected
				int i = 0;
				// Counting stops at the third owned brand. With three already owned, the toast
				// shows and the tap changes nothing; with two owned, the new brand becomes the
				// third.
				for (PreferenceModel mPreferenceModel : list) {
					if (mPreferenceModel.owned) {
						i++;
						if (i >= 3) {
							showToast(R.string.chose_three, false);
							return;
						}
					}
				}
				list.get(position).owned = true;
				holder.imageView.setVisibility(View.VISIBLE);
				holder.imageView.setImageResource(R.mipmap.is_checked2);
				holder.roundImageView
						.setBackgroundResource(R.drawable.round_blue_bg);
				holder.roundImageView.invalidate();
			} else {
				list.get(position).owned = false;
				holder.imageView.setVisibility(View.GONE);
				holder.imageView.setImageResource(R.mipmap.not_checked);
				holder.roundImageView
						.setBackgroundResource(R.drawable.round_white_bg);
			}
			// Ends on next if any brand is owned, else on not_setting. Unowned brands before the
			// first owned one each write not_setting, and the first owned one overwrites that and
			// stops the loop.
			for (PreferenceModel mPreferenceModel : list) {
				if (mPreferenceModel.owned) {
					nextBtn.setText(R.string.next);
					break;
				} else {
					nextBtn.setText(R.string.not_setting);
				}
			}
		}

		/**
		 * Caches a row's child views in the row's tag so that recycled rows skip findViewById.
		 */
		class ViewHolder {
			public LinearLayout layout;
			public RoundImageView roundImageView;
			public ImageView imageView;
			public TextView nameTextView;
		}
	}
}
