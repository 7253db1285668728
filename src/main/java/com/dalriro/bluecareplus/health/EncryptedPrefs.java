/*
 * Wraps a private SharedPreferences file so that string values are stored AES-encrypted and
 * Base64-encoded, with keys optionally encrypted too. The constructor derives one key from the
 * caller's secret by SHA-256 and sets up three ciphers: two CBC ciphers for values and one ECB
 * cipher for keys. All three are initialized once and reused for every call. put and getString
 * encrypt a key the same way each time, so a later lookup finds the stored entry. getInt,
 * getBoolean and edit work on the raw file with plain keys and no encryption.
 */
package com.dalriro.bluecareplus.health;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class EncryptedPrefs {

	/**
	 * Only its leading bytes are used, as the IV in createIv; it plays no part in the key.
	 */
	private static final String ENCRYPTION_KEY = "fldsjfodasjifudslfjdsaofshaufihadsf";
	private final Cipher encryptCipher;
	private final Cipher decryptCipher;
	private final Cipher keyCipher;
	private final SharedPreferences prefs;
	/**
	 * When true, every key passes through keyCipher before reaching the file, so stored entry
	 * names are Base64 ciphertext rather than the caller's keys.
	 */
	private final boolean encryptKeys;


	/**
	 * Unchecked wrapper, so callers need not handle the many checked crypto and encoding
	 * exceptions.
	 */
	public static class CryptoException extends RuntimeException {
		public CryptoException(Throwable t) {
			super(t);
		}
	}

	/**
	 * The ciphers must exist before initCiphers runs, because createIv reads encryptCipher's block
	 * size. Any setup failure surfaces as CryptoException.
	 */
	public EncryptedPrefs(Context context, String preferenceName, String secretKey, boolean encryptKeys) {
		try {
			encryptCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			decryptCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			keyCipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			initCiphers(secretKey);
			prefs = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
			this.encryptKeys = encryptKeys;
		} catch (GeneralSecurityException e) {
			throw new CryptoException(e);
		} catch (UnsupportedEncodingException e) {
			throw new CryptoException(e);
		}
	}

	/**
	 * doFinal leaves the cipher ready for reuse with the same key and IV, which lets the shared
	 * instances serve every call.
	 */
	private static byte[] doCipher(Cipher c, byte[] data) {
		try {
			return c.doFinal(data);
		} catch (Exception e) {
			throw new CryptoException(e);
		}
	}
	private void putEncrypted(String encryptedKey, String value) {
		String encryptedValue = encryptString(value, encryptCipher);
		// commit writes synchronously, and its success flag is ignored.
		prefs.edit().putString(encryptedKey, encryptedValue).commit();
	}

	private String encodeKey(String key) {
		// The key cipher has no IV, so equal keys always encrypt to equal text, which is what
		// makes lookup by key possible.
		return (encryptKeys)? encryptString(key, keyCipher) : key;
	}

	protected String encryptString(String value, Cipher cipher) {
		byte[] byteData;
		try {
			byteData = value.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new CryptoException(e);
		}
		return Base64.encodeToString(doCipher(cipher, byteData), Base64.NO_WRAP);
	}

	protected IvParameterSpec createIv(){
		// For AES the block size is 16, so the IV is the first 16 bytes of the constant's
		// default-charset encoding. The constant must be at least that long or arraycopy throws.
		byte[] ivArr = new byte[encryptCipher.getBlockSize()];
		System.arraycopy(ENCRYPTION_KEY.getBytes(), 0, ivArr, 0, encryptCipher.getBlockSize());
		return new IvParameterSpec(ivArr);
	}

	protected void initCiphers(String secretKey) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException {
		IvParameterSpec ivSpec = createIv();
		SecretKeySpec skeySpec = createKey(secretKey);
		encryptCipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivSpec);
		decryptCipher.init(Cipher.DECRYPT_MODE, skeySpec, ivSpec);
		keyCipher.init(Cipher.ENCRYPT_MODE, skeySpec);
	}

	public void put(String key, String value) {
		if (value == null)
			prefs.edit().remove(encodeKey(key)).commit();
		else
			putEncrypted(encodeKey(key), value);
	}

	public SharedPreferences.Editor edit(){
		return prefs.edit();
	}

	protected SecretKeySpec createKey(String secretKey) throws UnsupportedEncodingException, NoSuchAlgorithmException {
		// SHA-256 always yields 32 bytes, so a secret of any length becomes a 256-bit AES key.
		byte[] keyBytes = sha256(secretKey);
		SecretKeySpec key = new SecretKeySpec(keyBytes, "AES/CBC/PKCS5Padding");
		return key;
	}

	protected byte[] sha256(String s) throws UnsupportedEncodingException, NoSuchAlgorithmException {
		final MessageDigest digest = MessageDigest.getInstance("SHA-256");
		digest.reset();
		byte[] sha256 = digest.digest( s.getBytes("UTF-8") );
		return sha256;
	}

	public String getString(String key) {
		// A missing key gives an empty string, the same as a stored empty value. The key is
		// encrypted again for the read, which yields the same text as for the contains check.
		if (prefs.contains(encodeKey(key)))
		{
			return decrypt(prefs.getString(encodeKey(key), ""));
		}
		return "";
	}

	/**
	 * Reverses encryptString: Base64 decode, decrypt, then UTF-8 decode. Data written with another
	 * secret, or corrupted, usually fails the padding check and throws CryptoException.
	 */
	protected String decrypt(String encryptedString) {
		byte[] encryptedData = Base64.decode(encryptedString, Base64.NO_WRAP);
		byte[] decrypedData = doCipher(decryptCipher, encryptedData);
		try {
			return new String(decrypedData, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new CryptoException(e);
		}
	}
	/**
	 * Reads the plain key, not the encoded one, so it finds values written through edit(). A
	 * missing key gives 0, and false for getBoolean.
	 */
	public int getInt(String key) {
		return prefs.getInt(key, 0);
	}
	public boolean getBoolean(String key){
		return prefs.getBoolean(key, false);
	}
}
