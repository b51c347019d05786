/*
 * Declares a single void getCount method with no arguments.
 */
package com.ixtano.gbz.service;

/**
 * 后台服务的接口定义
 */
public interface IBackGroupService {
	public void getCount();
}
