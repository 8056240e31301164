package com.solsatia;

/**
 * 网络检查结束后加载Wall首页
 */
class LoadTask implements Runnable {
	final YoA owner;

	LoadTask(YoA owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		// Loads with false, the same as a config refresh.
		owner.refreshPage(false);
	}
}
