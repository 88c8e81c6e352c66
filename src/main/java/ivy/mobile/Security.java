/*
 * Turns a device id and a secret into one shared AES-256 key and IV, then uses them to encrypt and
 * decrypt bytes with AES/CBC/PKCS5Padding. The string versions wrap the byte versions, using UTF-8
 * for text and Base64 for the ciphertext. An MD5 hex helper is also provided. The key and iv are
 * static and set only by init, so init must run before any encrypt or decrypt call.
 */
package ivy.mobile;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Security
{
	/// The key and iv for encryption
	/// AES 256
	protected static byte[] key;
	protected static byte[] iv;
	
	/// Creates the key and iv for encryption
	public static void init(String deviceId, String secretKey)
	{
		key = new byte[32];
		iv = new byte[16];
				
		// Java's "UTF-16" encoding writes a 2-byte byte order mark and then 2 bytes per char, so
		// at least 7 chars are needed to fill the 16-byte iv. For example, "abc" becomes
		// "abc00000000", which encodes to 24 bytes.
		if(secretKey.length() < 8)
		{
			secretKey = secretKey + "00000000";
		}
		
		try 
		{
			byte[] keys = secretKey.getBytes("UTF-16");
			// The iv is the first 16 encoded bytes: the byte order mark followed by the first 7
			// chars of the secret.
			System.arraycopy(keys, 0, iv, 0, 16);
		} 
		catch(UnsupportedEncodingException e)
		{
			// Fixed 16-byte iv, used only when the UTF-16 charset is unavailable.
			byte[] default_iv = {1, 2, 2, 4, 4, 4, 4, 8, 8, 8, 8, 8, 8, 8, 8, 15};
			iv = default_iv;				
		}
		
		Debug.log("iv len: " + iv.length);
		
		try
		{
			MessageDigest md = MessageDigest.getInstance("MD5");
  		// The device id is hashed using the platform default charset, so the same id must be
  		// hashed the same way each time or the key changes.
  		md.update(deviceId.getBytes());
  		
  		byte[] mkey = md.digest();
  		// The key is the 16-byte MD5 of the device id in the first half and the 16 iv bytes in the
  		// second half, giving the 32 bytes that AES-256 needs.
  		System.arraycopy(mkey, 0, key, 0, 16);
  		System.arraycopy(iv, 0, key, 16, 16);
		} 
		catch(NoSuchAlgorithmException e) 
		{
			Debug.log("Cannot md5!");
			// Without MD5, both halves of the key are copies of the iv.
			System.arraycopy(iv, 0, key, 0, 16);
  		System.arraycopy(iv, 0, key, 16, 16);
		}
		
		Debug.log("key len: " + key.length);
	}
	
	/** Encrypt plain text to bytes */
	public static byte[] encrypt(byte[] plainText)
	{
		// Any cipher failure is logged and ends with a null return, so callers must check for
		// null.
		try
		{
			AlgorithmParameterSpec ivSpec = new IvParameterSpec(iv);

			SecretKeySpec newKey = new SecretKeySpec(key, "AES");
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, newKey, ivSpec);
			return cipher.doFinal(plainText);
		}
		catch(InvalidKeyException e)
		{
			Debug.log("Encrypt error " + e.getMessage());
		}
		catch(NoSuchAlgorithmException e)
		{
			Debug.log("Encrypt error " + e.getMessage());
		}
		catch(NoSuchPaddingException e)
		{
			Debug.log("Encrypt error " + e.getMessage());
		}
		catch(InvalidAlgorithmParameterException e)
		{
			Debug.log("Encrypt error " + e.getMessage());
		}
		catch(IllegalBlockSizeException e)
		{
			Debug.log("Encrypt error " + e.getMessage());
		}
		catch(BadPaddingException e)
		{
			Debug.log("Encrypt error " + e.getMessage());
		}

		return null;
	}

	/** Encrypt plain text to a readable string */
	public static String encrypt(String plainText)
	{
		String value = "";

		// Null or empty input returns "" without touching the cipher.
		if(plainText == null || plainText.length() == 0)
		{
			return value;
		}

		try 
		{
			// The output is Base64 with Base64.DEFAULT, so decrypt(String) must decode with the
			// same flag.
			value = Base64.encodeToString(encrypt(plainText.getBytes("UTF-8")), Base64.DEFAULT);
		}
		catch(UnsupportedEncodingException e)
		{
		}
		
		return value;
	}
	
	/** Decrypt encrypted bytes */
	public static byte[] decrypt(byte[] encrypted)
	{
		try
		{
			AlgorithmParameterSpec ivSpec = new IvParameterSpec(iv);

			SecretKeySpec newKey = new SecretKeySpec(key, "AES");
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, newKey, ivSpec);
			return cipher.doFinal(encrypted);
		}
		catch(InvalidKeyException e)
		{
			Debug.log("Decrypt error " + e.getMessage());
		}	
		catch(NoSuchAlgorithmException e)
		{
			Debug.log("Decrypt error " + e.getMessage());
		}
		catch(NoSuchPaddingException e)
		{
			Debug.log("Decrypt error " + e.getMessage());
		}
		catch(InvalidAlgorithmParameterException e)
		{
			Debug.log("Decrypt error " + e.getMessage());
		}
		catch(IllegalBlockSizeException e)
		{
			Debug.log("Decrypt error " + e.getMessage());
		}
		catch(BadPaddingException e)
		{
			Debug.log("Decrypt error " + e.getMessage());
		}
		
		return null;
	}

	/** Decrypt string to plain text */
	public static String decrypt(String encrypted)
	{
		String value = "";

		if(encrypted == null || encrypted.length() == 0)
		{
			return value;
		}

		try 
		{
			// If decryption fails, value stays "", so a failure looks the same as an empty input.
			byte[] decrypted = decrypt(Base64.decode(encrypted, Base64.DEFAULT));
			if(decrypted != null)
			{
				value = new String(decrypted, "UTF-8");
			}
		}
		catch(UnsupportedEncodingException e)
		{
		}

		return value;
	}

	/** Converts text to MD5 hash */
	public static String md5(String text) 
	{
		String result = "";
		
		try
		{
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(text.getBytes());
			byte[] bytes = md.digest();
			StringBuffer sb = new StringBuffer();
			for(int i = 0; i < bytes.length; i++) 
			{
				// Masking with 0xFF maps a signed byte to 0..255. For example, -1 gives "ff" and
				// 10 gives "a", which the loop pads to "0a", so the result is always 32 hex chars.
				String s = Integer.toHexString(bytes[i] & 0xFF);
				while(s.length() < 2) 
				{
					s = "0" + s;
				}
				
				sb.append(s);
			}
		
			result = sb.toString();
		}
		catch(NoSuchAlgorithmException e)
		{
		  e.printStackTrace();
		}
		
		 return result;
	}

}
