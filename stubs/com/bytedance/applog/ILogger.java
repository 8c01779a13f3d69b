// Stand-in for the outside AppLog SDK (com.bytedance.applog); only the members the project calls.
package com.bytedance.applog;

/**
 * AppLog 日志输出
 */
public interface ILogger {
    void log(String msg, Throwable t);
}
