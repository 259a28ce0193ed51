package jp.co.galterix.android;

import java.security.GeneralSecurityException;

/**
 * GARRONIA_SERVER_URL の復号化クラス
 * <PRE>
 * GARRONIA_SERVER_URL は読み手から意図的に隠されています。
 * その復号器はこのソースに含まれていません(The decoder is not part of this source)。
 */
public class Encryptor {

	/**
	 * 暗号化された文字列を復号化します。
	 * <PRE>
	 * The decoder is not part of this source: this method always throws, and
	 * BaseAdManager then refuses the URL ("Invalid GARRONIA_SERVER_URL").
	 *
	 * @param encrypted 暗号化された文字列
	 * @return 復号化した文字列(返ることはありません)
	 * @throws GeneralSecurityException 常に
	 */
	public static String decrypt(String encrypted) throws GeneralSecurityException {
		throw new GeneralSecurityException("GARRONIA_SERVER_URL decoder is not part of this source");
	}
}
