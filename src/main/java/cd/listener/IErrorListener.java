package cd.listener;

/**
 * Base callback; errno carries one of the negative codes from CommonStatus.
 */
public interface IErrorListener {
	/**
	 * 功能描述:onError返回调用失败的错误码
	 *
	 * @param errno 返回失败的错误码
	 */
	void onError(int errno);
}
