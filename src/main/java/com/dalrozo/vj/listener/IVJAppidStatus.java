package com.dalrozo.vj.listener;

/**
 * appid 状态回调，取值见 IVJAPI.VJ_*
 */
public interface IVJAppidStatus {

	/**
	 * Receives one of the IVJAPI.VJ_* status constants.
	 */
	void appidStatus(int status);
}
