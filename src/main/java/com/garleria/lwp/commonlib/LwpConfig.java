package com.garleria.lwp.commonlib;

import com.garleria.dreamutils.AppConfig;

/**
 * LWP配置
 */
public class LwpConfig extends AppConfig {
}
