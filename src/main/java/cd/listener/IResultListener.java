/*
 * Adds a no-argument success callback to the inherited error-code callback.
 */
package cd.listener;

public interface IResultListener extends IErrorListener {
	/**
	 * 功能描述:成功调用
	 */
	void onSuccess();
}
