package com.ixtano.gbz.service.antiCrash;

/**
 * 防崩溃服务层接口
 */
public interface IAntiCrashService {

}
