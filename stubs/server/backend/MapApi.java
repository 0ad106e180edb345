/*
 * Part of the backend stand-in (see Backend): what the Baidu map search stand-in asks this machine
 * for (place suggestions), answered from the stand-in's shops.
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class MapApi {

    private final Backend b;

    MapApi(Backend b) {
        this.b = b;
        // The shops whose name or address holds the keyword, each as a place at the shop's point.
        b.route("/map/suggestion", req -> {
            String keyword = req.p("keyword", "").trim();
            String city = req.p("city", "");
            JSONArray places = new JSONArray();
            if (keyword.isEmpty()) {
                return places;
            }
            for (JSONObject s : b.shops) {
                if (s.getString("name").contains(keyword) || String.valueOf(s.getString("address")).contains(keyword)) {
                    JSONObject p = new JSONObject(true);
                    p.put("name", s.getString("name"));
                    p.put("city", s.containsKey("city") ? s.getString("city") : city);
                    p.put("district", s.containsKey("district") ? s.getString("district") : "");
                    p.put("latitude", s.getDoubleValue("latitude"));
                    p.put("longitude", s.getDoubleValue("longitude"));
                    places.add(p);
                }
            }
            return places;
        });
    }
}
