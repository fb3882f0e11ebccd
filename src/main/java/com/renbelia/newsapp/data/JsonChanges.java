/*
 * Turns share JSON into ShareModel objects, either a whole array through fastjson or a single
 * object read key by key with org.json.
 */
package com.renbelia.newsapp.data;

import com.alibaba.fastjson.JSON;

import java.util.List;

import org.json.JSONObject;

public class JsonChanges {
    // 分享JSON转实体
    public static List<ShareModel> getShareList(String json) throws Throwable {
        // fastjson fills each ShareModel from one array element by matching property names.
        return JSON.parseArray(json,
                ShareModel.class);
    }

    public static ShareModel getsharJson(String json) throws Throwable {
        ShareModel model = new ShareModel();
        // getString throws when a key is missing, so the object must carry all nine keys; the
        // error leaves through the throws clause.
        JSONObject jsonObject = new JSONObject(json);
        model.setType(jsonObject.getString("type"));
        model.setTitle(jsonObject.getString("title"));
        model.setUrl(jsonObject.getString("url"));
        model.setPic(jsonObject.getString("pic"));
        model.setDescription(jsonObject.getString("description"));
        model.setUserid(jsonObject.getString("userid"));
        model.setAppid(jsonObject.getString("appid"));
        model.setAppsecret(jsonObject.getString("appsecret"));
        model.setTo(jsonObject.getString("to"));
        return model;
    }
}
