package com.mg.gamesdk.util;

import java.util.Map;
import java.util.TreeMap;

/**
 * 签名参数排序
 */
public class Arrays {

    /**
     * 按 key 升序拼成 k=v&k=v，null 值写为空
     */
    public static String sort(Map<String, String> map) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<>(map).entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(entry.getKey()).append('=').append(entry.getValue() == null ? "" : entry.getValue());
        }
        return sb.toString();
    }
}
