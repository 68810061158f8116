/*
 * The encrypting Cipher is built and initialized once in the constructor, and that instance is
 * reused by every encrypt call. getInstance lazily keeps one shared instance, while the public
 * constructor can still make separate ones. The MD5 and DES steps both end in the same hex
 * formatting.
 */
package com.evtelio.zbooking.utils;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * 密码加密：先取密码的 MD5（32 位小写十六进制），再用本类持有的密钥做 DES 加密，结果转成十六进制文本。
 * 同一密码总得到同一结果（ECB，无随机量），因为保存下来的密文会在静默登录时原样再发给后台。
 */
public class PwdMd5DESPlus {

	/** DES 密钥（取前 8 个字节） */
	private static final String KEY = "zbooking";

	private static PwdMd5DESPlus INSTANCE;

	private Cipher encryptCipher;

	public static synchronized PwdMd5DESPlus getInstance() throws Exception {
		if (INSTANCE == null) {
			INSTANCE = new PwdMd5DESPlus();
		}
		return INSTANCE;
	}

	public PwdMd5DESPlus() throws Exception {
		SecretKey key = SecretKeyFactory.getInstance("DES").generateSecret(
				new DESKeySpec(KEY.getBytes("UTF-8")));
		encryptCipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		// Initialized once here; the key and mode never change afterwards.
		encryptCipher.init(Cipher.ENCRYPT_MODE, key);
	}

	/**
	 * 加密密码
	 * 
	 * @param strIn 明文密码
	 * @return MD5 后再 DES 加密的十六进制文本
	 */
	public synchronized String encrypt(String strIn) throws Exception {
		// synchronized because the one Cipher is shared. The MD5 hex is 32 ASCII bytes, a multiple
		// of 8, so PKCS5 adds a full 8-byte block: 40 bytes out, 80 hex characters.
		return byteArr2HexStr(encryptCipher.doFinal(md5(strIn).getBytes("UTF-8")));
	}

	private static String md5(String strIn) throws Exception {
		MessageDigest digest = MessageDigest.getInstance("MD5");
		return byteArr2HexStr(digest.digest(strIn.getBytes("UTF-8")));
	}

	private static String byteArr2HexStr(byte[] arrB) {
		StringBuilder sb = new StringBuilder(arrB.length * 2);
		for (byte b : arrB) {
			// & 0xff keeps a negative byte from sign-extending: byte -1 becomes 255 and "ff", not
			// "ffffffff".
			int v = b & 0xff;
			if (v < 16) {
				// Pads one-digit values, so 10 gives "0a" and every byte takes exactly two
				// characters.
				sb.append('0');
			}
			sb.append(Integer.toHexString(v));
		}
		return sb.toString();
	}
}
