package com.dalrozo.vj.listener;

/**
 * 任务页面的标记接口
 */
public interface ActivityCallback {
}
