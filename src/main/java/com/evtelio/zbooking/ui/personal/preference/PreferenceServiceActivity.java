/*
 * Lets the user pick services from a grid and write a free-text note, then saves them as one query
 * together with the fields carried in the intent's request model. Service items come from the
 * user's cached preference response, or are fetched with GET_SERVICE when none is cached; the
 * adapter reads the shared list, and each click flips an item's owned flag. The next button's
 * label records whether any item is owned, and that decides whether itemId is rebuilt. After
 * SET_SERVICE succeeds, preferences are fetched again and the activity closes back to a screen
 * chosen by the data_1 extra.
 */
package com.evtelio.zbooking.ui.personal.preference;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evtelio.zbooking.R;
import com.evtelio.zbooking.RequestModel.PreferenceRequestModel;
import com.evtelio.zbooking.ResponseModel.PreferenceModel;
import com.evtelio.zbooking.ResponseModel.PreferenceResponseModel;
import com.evtelio.zbooking.http.ThreadPoolExecutor;
import com.evtelio.zbooking.ui.BaseActivity;
import com.evtelio.zbooking.ui.HomeActivity;
import com.evtelio.zbooking.ui.personal.PersonalCenterActivity;
import com.evtelio.zbooking.user.User;
import com.evtelio.zbooking.utils.CommonUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import net.nova123.lib.ui.roundimage.RoundImageView;

public class PreferenceServiceActivity extends BaseActivity {
	private GridView mGridView;
	/**
	 * Shared by the adapter and onClick. It is replaced wholesale when the cache or a response is
	 * read, and can become null from serviceList, which getCount treats as empty.
	 */
	private List<PreferenceModel> list;
	private GridAdapter mGridAdapter;
	private Context mContext;
	private RoundImageView roundImageView;
	private ImageLoader imageLoader;
	private String photoAddress;
	private Button nextBtn;
	private EditText ServiceEditText;
	private TextView definedServiceTextView;
	private LinearLayout linearLayout,tagLayout;
	private User mUser=User.getUser();
	/**
	 * Taken from the intent with no fallback, so it can be null; onClick then leaves itemId unset
	 * and query stays "".
	 */
	private PreferenceRequestModel mPreferenceRequestModel;

	private ThreadPoolExecutor mThreadPoolExecutor;
	/**
	 * Request codes passed to the executor and matched in onSuccess to tell the fetch from the
	 * save.
	 */
	private static final int GET_SERVICE = 111;
	private static final int SET_SERVICE = 222;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preference_service);
		// The executor must be set before initData, which may start a fetch. initView must precede
		// initData because it creates the list and the adapter that initData attaches.
		mThreadPoolExecutor = ThreadPoolExecutor.getINSTANCE();
		mContext=this;
		initView();
		initData();
		initOnClick();
		initEvent();
	}

	private void initEvent() {
		ServiceEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					hideEditText();
				}
				// Returning true consumes every editor action, not only Done.
				return true;
			}
		});
	}

	private void initOnClick() {
		nextBtn.setOnClickListener(this);
		definedServiceTextView.setOnClickListener(this);
		linearLayout.setOnClickListener(this);
		// The back button gets this activity's handler, which hides the keyboard before finishing.
		findViewById(R.id.btn_back).setOnClickListener(this);

	}

	private void initData() {
		if(imageLoader==null){
			imageLoader= ImageLoader.getInstance();
		}
		photoAddress=getIntent().getStringExtra("data_2");
		if(TextUtils.isEmpty(photoAddress)){
			photoAddress=mUser.getHeadImg();
		}
		if(!TextUtils.isEmpty(photoAddress)&&imageLoader.isInited()){
			imageLoader.displayImage(photoAddress,roundImageView,
					new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.ARGB_8888).build());
		}
		// With no cache, a fetch starts and onSuccess fills the list later. With a cache, the list
		// is the cached serviceList object itself, so flipping owned also changes the cached
		// items.
		if (mUser.getPreferenceResponseModel()==null){
			showWaitingDialog();
			mThreadPoolExecutor.getPreference(GET_SERVICE, this);
		}else {
			list = mUser.getPreferenceResponseModel().serviceList;
			// The note is read from the first item's customNotes only.
			if (list!=null&&list.size()!=0&&!TextUtils.isEmpty(list.get(0).customNotes)){
				definedServiceTextView.setText(list.get(0).customNotes);
			}
		}
		mGridView.setAdapter(mGridAdapter);
		mPreferenceRequestModel=(PreferenceRequestModel)getIntent().getSerializableExtra("data");


	}

	@Override
	public void onClick(View v) {
		String query = "";
		if (v==nextBtn){
			// itemId is rebuilt only while the label reads finish; otherwise the model keeps the
			// itemId it arrived with. Example: items 3 and 7 owned give "itemId=3&itemId=7".
			if (getString(R.string.finish).equals(nextBtn.getText().toString())){
				StringBuffer stringBuffer = new StringBuffer();
				boolean isFirst = true;
				for (int i = 0;i<list.size();i++){
					if (list.get(i).owned){
						if(isFirst){
							stringBuffer.append("itemId=" + list.get(i).itemId);
							isFirst = false;
						}else {
							stringBuffer.append("&itemId=" + list.get(i).itemId);
						}
					}
				}
				if (mPreferenceRequestModel!=null){
					mPreferenceRequestModel.itemId = stringBuffer.toString();
				}
			}
			// The note is whatever the text view shows, as set from the server data or by
			// hideEditText.
			String customNotes = definedServiceTextView.getText().toString();
			// the notes go into a query string, so they are always URL-encoded
			try {
				customNotes = URLEncoder.encode(customNotes,"UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// The first non-empty field of avgPrice, brandsId, bedType and itemId starts the
			// string, and the order of the rest depends on which one that was. avgPrice and
			// brandsId are appended with no key of their own. Example: avgPrice "a", bedType "2",
			// note "x" gives "a&bedType=2&customNotes=x". If all four are empty, query stays
			// "" and the note is not included.
			if (mPreferenceRequestModel!=null){
				if (!TextUtils.isEmpty(mPreferenceRequestModel.avgPrice)){
					query = mPreferenceRequestModel.avgPrice;
					if (!TextUtils.isEmpty(mPreferenceRequestModel.brandsId)){
						query = query +"&"+ mPreferenceRequestModel.brandsId;
					}
					if (!TextUtils.isEmpty(mPreferenceRequestModel.itemId)){
						query = query +"&"+ mPreferenceRequestModel.itemId;
					}
					if (!TextUtils.isEmpty(mPreferenceRequestModel.bedType)){
						query = query +"&bedType="+ mPreferenceRequestModel.bedType;
					}
					if (!TextUtils.isEmpty(customNotes)){
						query = query +"&customNotes="+ customNotes;
					}
				}else if (!TextUtils.isEmpty(mPreferenceRequestModel.brandsId)){
					query = mPreferenceRequestModel.brandsId;
					if (!TextUtils.isEmpty(mPreferenceRequestModel.bedType)){
						query = query +"&bedType="+ mPreferenceRequestModel.bedType;
					}
					if (!TextUtils.isEmpty(mPreferenceRequestModel.itemId)){
						query = query +"&"+ mPreferenceRequestModel.itemId;
					}
					if (!TextUtils.isEmpty(customNotes)){
						query = query +"&customNotes="+ customNotes;
					}
				}else if (!TextUtils.isEmpty(mPreferenceRequestModel.bedType)){
					query = "bedType="+mPreferenceRequestModel.bedType;
					if (!TextUtils.isEmpty(mPreferenceRequestModel.itemId)){
						query = query +"&"+ mPreferenceRequestModel.itemId;
					}
					if (!TextUtils.isEmpty(customNotes)){
						query = query +"&customNotes="+ customNotes;
					}
				}else if (!TextUtils.isEmpty(mPreferenceRequestModel.itemId)){
					query = mPreferenceRequestModel.itemId;
					if (!TextUtils.isEmpty(customNotes)){
						query = query +"&customNotes="+ customNotes;
					}
				}
			}
			// The save request is sent even when query is empty.
			showWaitingDialog();
			mThreadPoolExecutor.setPreference(SET_SERVICE, query, this);
		}else if (definedServiceTextView==v){
			showEditText();
		}else if (linearLayout==v){
			// Clicks on the outer layout close the editor only while it is open.
			if (View.VISIBLE==ServiceEditText.getVisibility()){
				hideEditText();
			}
		}else if (R.id.btn_back==v.getId()){
			CommonUtils.hideKeyboard(ServiceEditText);
			finish();
		}
	}

	@Override
	protected void onSuccess(int responseCode, Object responseObject) {
		// GET_SERVICE refreshes the list, the grid and the user's cache; SET_SERVICE starts a new
		// fetch and then navigates.
		dismissWaiting();
		if(responseCode == GET_SERVICE){
			list = ((PreferenceResponseModel)responseObject).serviceList;
			if (list!=null&&list.size()!=0&&!TextUtils.isEmpty(list.get(0).customNotes)){
				definedServiceTextView.setText(list.get(0).customNotes);
			}
			mGridAdapter.notifyDataSetChanged();
			mUser.setPreferenceResponseModel((PreferenceResponseModel)responseObject);
		}else if (responseCode==SET_SERVICE){
			mThreadPoolExecutor.getPreference(GET_SERVICE, this);
			// A data_1 of 666 returns to HomeActivity. Otherwise the stack closes back to
			// PersonalCenterActivity, and 555 additionally starts HomeActivity on top of it.
			if (getIntent().getIntExtra("data_1", 0)==666){
				closeBackActivitysTo(HomeActivity.class);
			}else {
				closeBackActivitysTo(PersonalCenterActivity.class);
				if (getIntent().getIntExtra("data_1", 0)==555) {
					Intent intent =new Intent(this,HomeActivity.class);
					startActivity(intent);
				}
			}
			finish();
			overridePendingTransition(R.anim.null_hide,R.anim.hide_translatey_top);
		}
	}
	/**
	 * Fades out the grid, button and tag area with one shared animation. When it ends, the note
	 * view is swapped for the editor, tagLayout's weight grows to 7.5, and focus and keyboard
	 * follow 500 ms later.
	 */
	private void showEditText() {
		Animation anim= AnimationUtils.loadAnimation(this,R.anim.hide_anim);
		mGridView.startAnimation(anim);
		nextBtn.startAnimation(anim);
		tagLayout.startAnimation(anim);
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mGridView.setVisibility(View.GONE);
				nextBtn.setVisibility(View.GONE);
				definedServiceTextView.setVisibility(View.GONE);
				ServiceEditText.setVisibility(View.VISIBLE);
				LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,0,7.5f);
				tagLayout.setLayoutParams(params);
				Animation animation1=AnimationUtils.loadAnimation(PreferenceServiceActivity.this,R.anim.show_anim);
				ServiceEditText.startAnimation(animation1);
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						ServiceEditText.requestFocus();
						CommonUtils.showKeyboard(ServiceEditText);
					}
				},500);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
	}
	/**
	 * Reverses showEditText: once the editor's animation ends, tagLayout returns to weight 3.3 and
	 * the grid and button fade back in.
	 */
	private void hideEditText() {
		Animation anim= AnimationUtils.loadAnimation(this,R.anim.hide_anim2);
		ServiceEditText.startAnimation(anim);
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				ServiceEditText.setVisibility(View.GONE);
				mGridView.setVisibility(View.VISIBLE);
				nextBtn.setVisibility(View.VISIBLE);
				definedServiceTextView.setVisibility(View.VISIBLE);
				LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,0,3.3f);
				tagLayout.setLayoutParams(params);
				Animation anim=AnimationUtils.loadAnimation(PreferenceServiceActivity.this,R.anim.show_anim2);
				mGridView.startAnimation(anim);
				nextBtn.startAnimation(anim);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		// Runs right away, not at the end of the animation. An empty editor leaves the previous
		// note in place, so the note cannot be cleared through this path.
		String customNotes = ServiceEditText.getText().toString();
		if (!TextUtils.isEmpty(customNotes)){
			definedServiceTextView.setText(customNotes);
		}
		CommonUtils.hideKeyboard(ServiceEditText);
	}

	private void initView() {
		mGridView=(GridView)findViewById(R.id.grid_service);
		nextBtn=(Button)findViewById(R.id.btn_next);
		roundImageView=(RoundImageView)findViewById(R.id.roundImageView);
		definedServiceTextView=(TextView)findViewById(R.id.text_definedService);
		ServiceEditText=(EditText)findViewById(R.id.edit_service);
		linearLayout=(LinearLayout)findViewById(R.id.linearLayout);
		tagLayout=(LinearLayout)findViewById(R.id.linear_tag);

		list = new ArrayList<PreferenceModel>();
		mGridAdapter = new GridAdapter();
		if(imageLoader==null){
			imageLoader= ImageLoader.getInstance();
		}
	}
	class GridAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return list == null?0:list.size();
		}

		@Override
		public Object getItem(int position) {
			return list == null?null:list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id.
			return list == null?0:position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder mViewHolder;
			// New rows cache their child views in a ViewHolder stored as the tag; recycled rows
			// reuse it.
			if(convertView == null){
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_gridview,null);
				mViewHolder = new ViewHolder();
				mViewHolder.layout = (LinearLayout)convertView.findViewById(R.id.linearLayout);
				mViewHolder.roundImageView = (RoundImageView)convertView.findViewById(R.id.roundImageView);
				mViewHolder.imageView = (ImageView)convertView.findViewById(R.id.imageView);
				mViewHolder.nameTextView = (TextView)convertView.findViewById(R.id.textView);
				convertView.setTag(mViewHolder);
			}else {
				mViewHolder = (ViewHolder) convertView.getTag();
			}
			// Reset first, because a recycled row may still carry another item's selected
			// background.
			mViewHolder.roundImageView.setBackgroundResource(R.drawable.round_transparent_bg_blue_border_btn);
			final ViewHolder holder = mViewHolder;
			// Listeners are set again on every bind so that the captured position and holder match
			// the item now shown.
			mViewHolder.layout.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					onClickImageView(position, holder);
				}
			});
			mViewHolder.roundImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onClickImageView(position, holder);
				}
			});
			PreferenceModel model = list.get(position);
			mViewHolder.nameTextView.setText(model.itemName);
			if(model.owned){
				mViewHolder.imageView.setVisibility(View.VISIBLE);
				mViewHolder.imageView.setImageResource(R.mipmap.is_checked2);
				mViewHolder.roundImageView.setBackgroundResource(R.drawable.round_blue_bg);
				// Drawing any owned item sets the label to finish, and getView never sets it back,
				// so items owned from the server make the save rebuild itemId.
				nextBtn.setText(R.string.finish);
			}else {
				mViewHolder.imageView.setVisibility(View.GONE);
			}
			if (imageLoader.isInited()) {
				imageLoader.displayImage(model.itemIcon, mViewHolder.roundImageView,
						new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.ARGB_8888).build());
			}
			return convertView;
		}
		/**
		 * Updates the clicked row's views directly, without notifyDataSetChanged, then recomputes
		 * the label from the whole list.
		 */
		public void onClickImageView(int position, ViewHolder mViewHolder){
			if(list.get(position).owned){
				list.get(position).owned = false;
				mViewHolder.imageView.setVisibility(View.GONE);
				mViewHolder.imageView.setImageResource(R.mipmap.not_checked);
				mViewHolder.roundImageView.setBackgroundResource(R.drawable.round_transparent_bg_blue_border_btn);
			}else{
				list.get(position).owned =true;
				mViewHolder.imageView.setVisibility(View.VISIBLE);
				mViewHolder.imageView.setImageResource(R.mipmap.is_checked2);
				mViewHolder.roundImageView.setBackgroundResource(R.drawable.round_blue_bg);

			}
			mViewHolder.roundImageView.invalidate();
			// The label ends as finish if any item is owned and as not_setting otherwise. Example:
			// flags [false, true] set not_setting, then finish, and the loop stops. An empty list
			// leaves the label unchanged.
			for (PreferenceModel model:list){
				if (model.owned){
					nextBtn.setText(R.string.finish);
					break;
				}
				nextBtn.setText(R.string.not_setting);
			}
		}
		/**
		 * Child views of one grid row, kept as that row's tag.
		 */
		class ViewHolder{
			public LinearLayout layout;
			public RoundImageView roundImageView;
			public ImageView imageView;
			public TextView nameTextView;
		}
	}
}
