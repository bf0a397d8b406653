package jp.co.calvero.fs;

/**
 * Transfer limits of the driver.
 */
public class TransferSetting {

	/**
	 * Most bytes moved by one READ(10) or WRITE(10); longer transfers are split.
	 */
	public static int MAX_TRANSFER = 1024 * 512;
}
