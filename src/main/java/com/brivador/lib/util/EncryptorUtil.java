/*
 * Encrypts and decrypts strings with AES and exchanges ciphertext as Base64 without padding.
 * getEncryptString and getDecryptedString use the bare "AES" transformation with only a key. The
 * Secure pair uses AES/CBC/PKCS7Padding with one IV kept in an app-private file named IV. That
 * file is written by the first secure encryption and read by every later secure call, so secure
 * decryption before any secure encryption yields null. All four string methods take their key from
 * generateKey, which seeds it from an ID stored through SaveLoginInfo. Text encrypted here
 * decrypts only while that stored ID is unchanged.
 */
package com.brivador.lib.util;

import android.content.Context;
import android.util.Base64;

import com.brivador.lib.auth.entity.SaveLoginInfo;
import com.brivador.lib.common.BrivadorCommonUtil;
import com.brivador.lib.common.Log;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.Security;
import java.util.UUID;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Class Name : EncryptorUtil
 * Package Name : com.brivador.lib.util
 * <p/>
 * File Overview Base64 + AESを用いた暗号化処理ユーティリティ
 */
public final class EncryptorUtil
{

    /**
     * Serves both as the bare Cipher transformation name and as the algorithm for SecretKeySpec
     * and KeyGenerator.
     */
    private static final String KEY_ALGORITHM = "AES";
    /** 初期ベクトルファイル */
    private static final String IV_FILE = "IV";
    /** 暗号化トランスフォームパラメータ */
    private static final String TRANSFORMATION = "AES/CBC/PKCS7Padding";
    /** 共通鍵パラメータ */
    private static final String SEC_PROVIDER = "Crypto";
    /**
     * KEY_LENGTH_BITS and KEY_LENGTH_BYTES describe the same 128-bit AES key. getKey uses the byte
     * count and KeyGenerator uses the bit count.
     */
    private static final int KEY_LENGTH_BITS = 128;
    private static final int KEY_LENGTH_BYTES = 16;
    /**
     * SecureRandom algorithm requested from SEC_PROVIDER when seeding the key generator in
     * generateKey.
     */
    private static final String SEC_ALGORITHM = "SHA1PRNG";

    /**
     * バイトデータをSecretKeyで暗号化を取得する
     *
     * @param src 暗号化データ
     * @param key 共通鍵
     * @return 暗号化データ
     * @throws NoSuchPaddingException
     * @throws IllegalBlockSizeException
     * @throws BadPaddingException
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeyException
     */
    public static byte[] encrypt(byte[] src, Key key) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException
    {
        // No IV is passed or kept, so the matching decrypt below reverses this with the key alone.
        Cipher cipher = Cipher.getInstance(KEY_ALGORITHM);
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return cipher.doFinal(src);
    }

    /**
     * バイトデータをSecretKeyで復号化を取得する
     *
     * @param src 暗号化データ
     * @param key 共通鍵
     * @return 復号化データ
     */
    public static byte[] decrypt(byte[] src, Key key)
    {
        // Returns null instead of throwing on any security failure. Both string wrappers turn that
        // null into a null result.
        try
        {
            Cipher cipher = Cipher.getInstance(KEY_ALGORITHM);
            cipher.init(Cipher.DECRYPT_MODE, key);
            return cipher.doFinal(src);
        }
        catch (BadPaddingException e)
        {
            // BadPaddingException is a subclass of GeneralSecurityException, so it must be caught
            // first to get its own log line. A wrong key commonly shows up here because the
            // padding check fails.
            Log.d("Key mismatch");
            e.printStackTrace();
        }
        catch (GeneralSecurityException e)
        {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * SecretKeyを取得する
     *
     * @param rawKey 共通鍵
     * @return SecretKey
     */
    public static Key getKey(byte[] rawKey)
    {
        // Copies the first 16 bytes of rawKey and leaves any further positions zero. A 32-byte
        // SHA-256 digest keeps bytes 0 to 15, and a 10-byte input leaves bytes 10 to 15 zero. A
        // null rawKey throws NullPointerException.
        byte[] key = new byte[KEY_LENGTH_BYTES];
        for (int i = 0; i < KEY_LENGTH_BYTES; i++)
        {
            if (i < rawKey.length)
            {
                key[i] = rawKey[i];
            }
            else
            {
                key[i] = 0;
            }
        }
        return new SecretKeySpec(key, KEY_ALGORITHM);
    }

    /**
     * 暗号化された文字列を取得する
     *
     * @param context アプリケーションコンテキスト
     * @param data    変換対象文字列
     * @return 暗号化された文字列<br>
     * 引数エラー、その他Exception発生時はnull
     */
    public static String getEncryptString(Context context, String data)
    {
        // Whatever BrivadorCommonUtil.isEmpty treats as empty returns null without touching the
        // stored ID or deriving a key.
        if (!BrivadorCommonUtil.isEmpty(data))
        {
            // generateKey sits outside the try, and it wraps failures in RuntimeException, which
            // the GeneralSecurityException catch would not handle anyway. Those failures propagate
            // to the caller.
            Key key = generateKey(context);
            try
            {
                // getBytes uses the platform default charset, and the decrypting methods rebuild
                // text with new String in the same charset. Base64.NO_PADDING drops trailing '='
                // signs, so decoding must pass the same flag.
                return Base64.encodeToString(encrypt(data.getBytes(), key), Base64.NO_PADDING);
            }
            catch (GeneralSecurityException e)
            {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * 復号化された文字列を取得する
     *
     * @param context アプリケーションコンテキスト
     * @param data    Base64+AESで暗号化された文字列
     * @return 復号化された文字列<br>
     * 引数エラー、その他Exception発生時はnull
     */
    public static String getDecryptedString(Context context, String data)
    {
        if (!BrivadorCommonUtil.isEmpty(data))
        {
            Key key = generateKey(context);
            try
            {
                byte[] dec = decrypt(Base64.decode(data, Base64.NO_PADDING), key);
                // When decrypt returns null, new String(null) throws NullPointerException. The
                // catch below absorbs it, so the method returns null.
                return new String(dec);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * バイトデータをSecretKeyで暗号化を取得する<br>
     * 初期ベクトルは最初の暗号化でIVファイルに保存し、以降はそれを使う
     *
     * @param context アプリケーションコンテキスト
     * @param src     暗号化データ
     * @param key     共通鍵
     * @return 暗号化データ
     * @throws NoSuchPaddingException
     * @throws IllegalBlockSizeException
     * @throws BadPaddingException
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeyException
     * @throws InvalidAlgorithmParameterException
     * @throws IOException IVファイルを読み書きできない場合
     */
    public static byte[] encrypt(Context context, byte[] src, Key key) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, InvalidAlgorithmParameterException, IOException
    {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        byte[] iv;

        // Once the IV file exists, every secure ciphertext from this install shares that one IV.
        // That is what lets the secure decrypt read a single file instead of storing an IV with
        // each message.
        if (context.getFileStreamPath(IV_FILE).exists())
        {
            // 保存済みの初期ベクトルを使い続け、先に暗号化したデータも復号できるようにする
            FileInputStream fis = context.openFileInput(IV_FILE);
            // available() is taken as the file size. The IV file holds only the 16 bytes written
            // by the else branch below.
            iv = new byte[fis.available()];
            fis.read(iv);
            fis.close();
            cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
        }
        else
        {
            // Initialising without an IvParameterSpec makes the cipher generate a random IV. getIV
            // reads it back so it can be saved before doFinal runs.
            cipher.init(Cipher.ENCRYPT_MODE, key);
            FileOutputStream fos = context.openFileOutput(IV_FILE, Context.MODE_PRIVATE);
            iv = cipher.getIV();
            fos.write(iv);
            fos.close();
        }
        return cipher.doFinal(src);
    }

    /**
     * バイトデータをSecretKeyで復号化を取得する<br>
     * 初期ベクトルはIVファイルから読み込む
     *
     * @param context アプリケーションコンテキスト
     * @param src     暗号化データ
     * @param key     共通鍵
     * @return 復号化データ
     */
    public static byte[] decrypt(Context context, byte[] src, Key key)
    {
        try
        {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // If no secure encryption has happened yet, openFileInput throws
            // FileNotFoundException. It is caught below, and the method returns null.
            FileInputStream fis = context.openFileInput(IV_FILE);
            IvParameterSpec iv;
            byte[] buffer = new byte[fis.available()];

            fis.read(buffer);
            fis.close();
            iv = new IvParameterSpec(buffer);

            // The IV must be the one used at encryption. In CBC a different IV garbles only the
            // first 16-byte block, so a replaced IV file can return wrong text instead of null.
            cipher.init(Cipher.DECRYPT_MODE, key, iv);
            return cipher.doFinal(src);
        }
        catch (BadPaddingException e)
        {
            Log.d("Key mismatch");
            e.printStackTrace();
        }
        catch (GeneralSecurityException e)
        {
            e.printStackTrace();
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 暗号化された文字列を取得する<br>
     * 初期ベクトルはIVファイルに保存する
     *
     * @param context アプリケーションコンテキスト
     * @param data    変換対象文字列
     * @return 暗号化された文字列<br>
     * 引数エラー、その他Exception発生時はnull
     */
    public static String getSecureEncryptString(Context context, String data)
    {
        if (!BrivadorCommonUtil.isEmpty(data))
        {
            Key key = generateKey(context);
            try
            {
                // Same charset and Base64 flag pairing as getEncryptString. Text produced here
                // decrypts only through getSecureDecryptedString, because the plain pair neither
                // uses the IV nor the CBC transformation.
                return Base64.encodeToString(encrypt(context, data.getBytes(), key), Base64.NO_PADDING);
            }
            catch (GeneralSecurityException e)
            {
                e.printStackTrace();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * 復号化された文字列を取得する<br>
     * 初期ベクトルはIVファイルから読み込む
     *
     * @param context アプリケーションコンテキスト
     * @param data    Base64+AESで暗号化された文字列
     * @return 復号化された文字列<br>
     * 引数エラー、その他Exception発生時はnull
     */
    public static String getSecureDecryptedString(Context context, String data)
    {
        if (!BrivadorCommonUtil.isEmpty(data))
        {
            Key key = generateKey(context);
            try
            {
                // A null from decrypt makes new String throw NullPointerException. The catch of
                // Exception turns that into a null result.
                byte[] dec = decrypt(context, Base64.decode(data, Base64.NO_PADDING), key);
                return new String(dec);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * 保存済みIDを種にして共通鍵を生成する
     *
     * @param context アプリケーションコンテキスト
     * @return 共通鍵<br/>
     * IDが存在しない場合はUUIDを生成して保存する
     */
    public static Key generateKey(Context context)
    {
        try
        {
            // SaveLoginInfo reads the stored ID. If it is empty, a fresh random UUID is stored and
            // becomes the seed for this and every later key.
            SaveLoginInfo info = new SaveLoginInfo(context);
            if (BrivadorCommonUtil.isEmpty(info.getId()))
            {
                String uuid = UUID.randomUUID().toString();
                info.setId(uuid);
            }

            KeyGenerator keygen;
            SecureRandom random;
            keygen = KeyGenerator.getInstance(KEY_ALGORITHM);
            byte[] seed = info.getId().getBytes();
            // getProvider returns null when no provider of that name is installed. The key then
            // becomes the first 16 bytes of SHA-256 of the ID via getKey. For example, a
            // 36-character UUID gives a 32-byte digest, of which bytes 0 to 15 are kept.
            if (Security.getProvider(SEC_PROVIDER) == null)
            {
                // Cryptoプロバイダのない端末では、IDのSHA-256から共通鍵を作る
                return getKey(MessageDigest.getInstance("SHA-256").digest(seed));
            }
            // setSeed is called before the generator produces any output, which makes its output
            // follow the seed. Repeated calls with the same ID therefore produce the same key.
            random = SecureRandom.getInstance(SEC_ALGORITHM, SEC_PROVIDER);
            random.setSeed(seed);

            keygen.init(KEY_LENGTH_BITS, random);
            return keygen.generateKey();
        }
        catch (Exception e)
        {
            // Every failure, including a missing algorithm, becomes unchecked and escapes all four
            // string methods, because each calls generateKey outside its try.
            throw new RuntimeException(e);
        }
    }
}
