/*
 * Keeps the app's saved settings in the private "config" SharedPreferences file. Objects such as
 * the logged-in user, the current city and the hot-city list are turned into bytes with Java
 * serialization, Base64-encoded and stored as strings under fixed keys. The typed getters reverse
 * that and return null when the key is absent, the data cannot be read, or the stored object has
 * another class. Plain strings go through a lazily created singleton that shares the same file
 * through a static handle.
 */
package com.evtelio.zbooking.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.evtelio.zbooking.ResponseModel.CityHotResponseModel;
import com.evtelio.zbooking.ResponseModel.CityTimeModel;
import com.evtelio.zbooking.application.MyApplication;
import com.evtelio.zbooking.user.NetUser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class SharePreferenceUtils {
	/**
	 * Set only inside getINSTANCE, so the instance string methods depend on getINSTANCE having run
	 * first.
	 */
	private static SharedPreferences sharedPreferences;
	private static final String USER_INFO = "user_info";
	private static final String CITY = "city";
	private static final String CITY_HOT = "city_hot";
	private static final String SEARCH_KEY_HISTORY = "search_key_history";

	private static final String SHAREPREFERENCE_NAME = "config";
	private SharedPreferences.Editor editor;
	private static SharePreferenceUtils INSTANCE;

	public final static String ACCOUNT = "account";

	/**
	 * Lazy creation that builds the handle from MyApplication.mContext, which must already be set
	 * before the first call.
	 */
	public static SharePreferenceUtils getINSTANCE() {
		if (INSTANCE == null) {
			INSTANCE = new SharePreferenceUtils();
			if (sharedPreferences == null)
				sharedPreferences = MyApplication.mContext.getSharedPreferences(
						SHAREPREFERENCE_NAME, Context.MODE_PRIVATE);
		}
		return INSTANCE;
	}

	/**
	 * A null value stores a null string, which SharedPreferences treats as removing the key. The
	 * method returns false only when serialization throws an IOException, for example when any
	 * object in the graph is not Serializable.
	 */
	final static boolean saveObject(Context context, String key, Object at) {
		SharedPreferences sp = context.getSharedPreferences(SHAREPREFERENCE_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor mEditor = sp.edit();
		if (at == null) {
			mEditor.putString(key, null);
			mEditor.commit();
		} else {
			ByteArrayOutputStream baos = null;
			ObjectOutputStream oos = null;
			try {
				baos = new ByteArrayOutputStream();
				oos = new ObjectOutputStream(baos);
				// Every object reachable from the value must be Serializable, or the catch below
				// returns false and nothing is stored.
				oos.writeObject(at);
				// 将byte[]把对象保存下来
				String at64 = new String(Base64.encode(baos.toByteArray(),
						Base64.DEFAULT));
				// 将at64这个字符串保存下来
				mEditor.putString(key, at64);
				mEditor.commit();
				return true;
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			} finally {
				try {
					if (baos != null)
						baos.close();
					if (oos != null)
						oos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return true;
	}

	/**
	 * Returns null when the key is missing. It also returns null when deserialization fails, for
	 * example when the saved class has changed shape since it was written, and only the stack
	 * trace is printed.
	 */
	final static Object getObject(Context context, String key) {
		ByteArrayInputStream bais = null;
		ObjectInputStream ois = null;
		Object retObject = null;
		SharedPreferences sp = context.getSharedPreferences(SHAREPREFERENCE_NAME,
				Context.MODE_PRIVATE);
		String productBase64 = sp.getString(key, null);
		if (productBase64 == null) {
			return null;
		}
		// 读取字节
		byte[] base64 = Base64.decode(productBase64.getBytes(), Base64.DEFAULT);
		// 封装到字节流
		try {
			bais = new ByteArrayInputStream(base64);
			// 再次封装
			ois = new ObjectInputStream(bais);
			// 读取对象
			retObject = ois.readObject();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (bais != null)
					bais.close();
				if (ois != null) {
					ois.close();

				}
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
		return retObject;
	}

	/**
	 * Any false result from saveObject is dropped. Passing null clears the saved user.
	 */
	public final static void saveUserInfo(Context context, NetUser saveUser) {
		saveObject(context, USER_INFO, saveUser);
	}

	public final static NetUser getUserInfo(Context context) {
		Object obj = getObject(context, USER_INFO);
		// The instanceof check rejects a value of another class under this key rather than letting
		// the cast throw. Because instanceof is already false for null, a missing entry also
		// yields null.
		if (obj != null && obj instanceof NetUser) {
			obj = (NetUser) obj;
		} else {
			obj = null;
		}

		return (NetUser) obj;
	}

	public final static void saveCity(Context context, CityTimeModel mCityTimeModel) {
		saveObject(context, CITY, mCityTimeModel);
	}

	public final static CityTimeModel getCity(Context context) {
		Object obj = getObject(context, CITY);
		if (obj != null && obj instanceof CityTimeModel) {
			obj = (CityTimeModel) obj;
		} else {
			obj = null;
		}

		return (CityTimeModel) obj;
	}

	public final static void saveHotCity(Context context, CityHotResponseModel mCityHotResponseModel) {
		saveObject(context, CITY_HOT, mCityHotResponseModel);
	}

	public final static CityHotResponseModel getHotCity(Context context) {
		Object obj = getObject(context, CITY_HOT);
		if (obj != null && obj instanceof CityHotResponseModel) {
			obj = (CityHotResponseModel) obj;
		} else {
			obj = null;
		}

		return (CityHotResponseModel) obj;
	}

	/**
	 * The editor is dropped after each synchronous commit, so every call starts from a fresh
	 * editor.
	 */
	public void putStringValue(String Key, String Value) {
		if (editor == null)
			editor = sharedPreferences.edit();
		editor.putString(Key, Value);
		editor.commit();
		editor = null;
	}

	public String getStringValue(String key) {
		// Gives null rather than an empty string when the key was never stored.
		return sharedPreferences.getString(key, null);
	}
}
