package com.mg.sqsdk;

import com.mg.gamesdk.AppTestBase;

import org.junit.Test;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class URLUtilTest extends AppTestBase {

    @Test
    public void readsTheQueryFields() {
        String url = "mjsdkapi://pay?server_id=2&cp_order_num=o1&total_fee=6";
        Map<String, String> fields = new HashMap<>();
        fields.put("server_id", "2");
        fields.put("cp_order_num", "o1");
        fields.put("total_fee", "6");
        assertEquals(fields, URLUtil.getRequestParamMap(url));
        assertEquals("o1", URLUtil.getValueByName(url, "cp_order_num"));
        assertEquals("", URLUtil.getValueByName(url, "ext"));
        assertEquals("b", URLUtil.getValueByName("x?role_name=a&name=b", "name"));
        assertEquals("next=1", URLUtil.getValueByName("x?ext=next=1", "ext"));
    }

    /** No query, an empty value and a repeated name: the map and the lookup differ. */
    @Test
    public void edgeCasesOfTheMapAndTheLookup() {
        assertNull(URLUtil.getRequestParamMap(null));
        assertNull(URLUtil.getRequestParamMap("http://h/p"));
        assertEquals("", URLUtil.getValueByName("http://h/p", "uid"));
        String url = "http://h/p?a=&b=1&b=2";
        assertEquals(Collections.singletonMap("b", "2"), URLUtil.getRequestParamMap(url));
        assertEquals("", URLUtil.getValueByName(url, "a"));
        assertEquals("1", URLUtil.getValueByName(url, "b"));
    }
}
