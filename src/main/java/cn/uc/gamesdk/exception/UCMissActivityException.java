package cn.uc.gamesdk.exception;

/**
 * 缺少 {@link android.app.Activity Activity} 时抛出的异常。
 */
public class UCMissActivityException extends Exception {

	/**
	 * default serialVersion id.
	 */
	private static final long serialVersionUID = 8098911006835834014L;

	/**
	 * Only a message can be given here. No cause can be attached.
	 */
	public UCMissActivityException(String msg) {
		super(msg);
	}
}
