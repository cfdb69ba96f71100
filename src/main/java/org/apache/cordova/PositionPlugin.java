/*
 * Answers the page's position request from values already held in GlobalStore: the names of nearby
 * points are copied into a JSON array, then latitude, longitude, address text, that array, city
 * code and city name go back in one JSON object. Any other action is passed to the base
 * CordovaPlugin.
 */
package org.apache.cordova;

import com.ai.fyancard.main.global.GlobalStore;
import com.baidu.location.Poi;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PositionPlugin extends CordovaPlugin {
    private final String GET_POSINTION_INFO = "get_position_info";
    private JSONArray array;
    private JSONObject jsonObject;
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        if (GET_POSINTION_INFO.equals(action)) {
            // A new array is built on each call, so names from an earlier request never carry
            // over; a null list leaves it empty instead of failing.
            array =  new JSONArray();
            List<Poi> poiList = GlobalStore.getPoiList();
            if(null!=poiList){
                for (Poi poi:poiList)
                    array.put(poi.getName());
            }
            jsonObject =  new JSONObject();
            jsonObject.put("latitude", GlobalStore.getLatitude());//纬度
            jsonObject.put("longitude", GlobalStore.getLongitude());//经度
            jsonObject.put("addrStr", GlobalStore.getAddrStr());//位置描述
            jsonObject.put("nearbyList", array);//附近地点
            jsonObject.put("cityCode", GlobalStore.getCityCode());//城市编码
            jsonObject.put("cityName", GlobalStore.getCityName());//城市名称
            callbackContext.success(jsonObject);
            return true;
        }else{
            return super.execute(action, args, callbackContext);
        }
    }
}
