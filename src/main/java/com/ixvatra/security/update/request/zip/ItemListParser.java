/*
 * Turns the ad resource JSON into ZipItem objects. parse reads a top-level ver and a data array
 * and builds one ZipItem per array entry; any field missing from an entry becomes an empty string.
 */
package com.ixvatra.security.update.request.zip;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ItemListParser {
    /**
     * Cleared at the start of every parse, so it holds only the last document's items; getItems
     * returns this same list, not a copy.
     */
    private ArrayList items = new ArrayList();
    private String version = null;

     // 获取版本
    private String getVersion() {
        return version;
    }

    public ArrayList getItems() {
        return items;
    }

    private void parseItem(JSONObject jo) {
        ZipItem item = new ZipItem(this);
        item.name = jo.optString("name", "");
        item.version = jo.optString("ver", ""); // 版本
        item.id = jo.optString("id", "");
        item.url = jo.optString("url", ""); // 下载URL

        item.allow = jo.optString("allow", ""); // 下载条件
        
        item.validate = jo.optString("validate", ""); // 验证数据
        item.md5 = jo.optString("md5",""); 
        
        items.add(item);
        // prepare runs after the item is added to the list; ZipItemsDownloader calls it again
        // before downloading.
        item.prepare();
    }

    public boolean parse(String str) {
        boolean bSuccess = false;
        items.clear();
        try {            
            JSONObject jo = new JSONObject(str);// 先获取版本号
            this.version = jo.optString("ver", "");
            AutoUpLogger.getInstance().log("version = " + version);

            JSONArray array = jo.optJSONArray("data"); // 数据列表
            // A missing data array makes optJSONArray return null, the length call then throws,
            // and parse returns false. Items added before an exception stay in the list.
            int nLen = array.length(); // 长度
            for (int i = 0; i < nLen; i++) { // 创建项                
                parseItem(array.optJSONObject(i));
            }
            bSuccess = true;
        } catch (Exception e1) {
            e1.printStackTrace();
            bSuccess = false;
        }
        return bSuccess;
    }

}
