/*
 * Part of the backend stand-in (see Backend): the endpoints of the video feed, search and record/upload.
 *
 * A video row in b.videos: id (= relate_id), store_id, uid (uploader, "" for a shop's own video), type
 * ("1" user upload, "2"/"3" shop), desc, title, file, cover, gif, width, height, duration,
 * video_status ("2" = shown), recommend ("1" = recommended), share_count, comment_count (numbers),
 * collectors (user ids), created (unix seconds). item(v, user) turns a row into the JSON the app reads.
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class VideoApi {

    /** The buckets of the BOS stand-in. */
    public final String videoBucket = "mtx-video";
    public final String imageBucket = "mtx-image";
    /** Meters around the point that the surround feed (type 2) covers. */
    public static final double SURROUND_METERS = 5000;

    private final Backend b;
    private final Map<String, JSONObject> bosKeys = new HashMap<>(); // user id -> {ak, sk}
    private final Map<String, String> uploadKeys = new HashMap<>(); // object key made -> user id

    VideoApi(Backend b) {
        this.b = b;
        b.route("/v1/client/video/list", this::listV1);
        b.route("/v2/client/video/list", req -> feed(req, req.p("type", "1"), "2".equals(req.p("recommend"))));
        b.route("/v1/client/video/recommend/list", req -> feed(req, req.p("type", "1"), true));
        b.route("/v1/client/video/detail", this::detail);
        b.route("/v1/client/video/search/store/list", this::search);
        b.route("/v1/client/video/share/title", this::shareTitle);
        b.route("/v1/client/video/gen/file", this::genFile);
        b.route("/v1/client/bos/sts", this::bosSts);
        b.route("/v1/client/video/upload", this::upload);
        b.route("/v1/client/store/simple/list", this::simpleList);
        b.route("/v1/client/store/simple/search", this::simpleSearch);
    }

    // ---- rows -------------------------------------------------------------------------------

    /** Whether the user collected the video. */
    public boolean collected(JSONObject v, JSONObject user) {
        JSONArray c = v.getJSONArray("collectors");
        return user != null && c != null && c.contains(user.getString("id"));
    }

    /** The video as the app's lists and detail read it (every value a string). */
    public JSONObject item(JSONObject v, JSONObject user) {
        JSONObject shop = b.shopById(v.getString("store_id"));
        JSONObject uploader = b.userById(v.getString("uid"));
        boolean byUser = "1".equals(v.getString("type")) && uploader != null;
        JSONArray photos = shop == null ? null : shop.getJSONArray("photos");
        JSONArray collectors = v.getJSONArray("collectors");
        JSONObject o = new JSONObject(true);
        o.put("relate_id", v.getString("id"));
        o.put("video_id", v.getString("id"));
        o.put("uid", v.getString("uid") == null ? "" : v.getString("uid"));
        o.put("store_id", v.getString("store_id"));
        o.put("store_name", shop == null ? "" : shop.getString("name"));
        o.put("longitude", shop == null ? "0" : shop.getString("longitude"));
        o.put("latitude", shop == null ? "0" : shop.getString("latitude"));
        o.put("upload_name", byUser ? uploader.getString("name") : o.getString("store_name"));
        o.put("head", byUser ? uploader.getString("head")
                : photos != null && !photos.isEmpty() ? photos.getString(0) : "");
        for (String k : new String[]{"desc", "title", "video_status", "file", "cover", "gif", "width", "height", "type"}) {
            o.put(k, v.getString(k) == null ? "" : v.getString(k));
        }
        o.put("collect", String.valueOf(collected(v, user)));
        o.put("collect_count", String.valueOf(collectors == null ? 0 : collectors.size()));
        o.put("share_count", String.valueOf(v.getIntValue("share_count")));
        o.put("comment_count", String.valueOf(v.getIntValue("comment_count")));
        return o;
    }

    /** The user of a given token (10000 when unknown), or null when no token is sent. */
    private static JSONObject viewer(Backend.Req req) {
        return req.p("token", "").isEmpty() ? null : req.user();
    }

    private JSONObject videoOrFail(String id) {
        JSONObject v = b.videoById(id);
        if (v == null || !"2".equals(v.getString("video_status"))) {
            throw new Backend.Fail("视频不存在");
        }
        return v;
    }

    private List<JSONObject> shown() {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject v : b.videos) {
            if ("2".equals(v.getString("video_status"))) {
                out.add(v);
            }
        }
        out.sort((x, y) -> Long.compare(y.getLongValue("created"), x.getLongValue("created")));
        return out;
    }

    private double meters(JSONObject v, double lat, double lon) {
        JSONObject s = b.shopById(v.getString("store_id"));
        return s == null ? Double.MAX_VALUE : Backend.distance(lat, lon, s.getDoubleValue("latitude"), s.getDoubleValue("longitude"));
    }

    /** One page of items as {current_page, perPage, data}. */
    private JSONObject pageOf(List<JSONObject> rows, int page, int perPage, JSONObject user) {
        JSONArray data = new JSONArray();
        for (JSONObject v : Backend.page(rows, page, perPage)) {
            data.add(item(v, user));
        }
        JSONObject d = new JSONObject(true);
        d.put("current_page", page);
        d.put("perPage", perPage);
        d.put("data", data);
        return d;
    }

    // ---- feeds ------------------------------------------------------------------------------

    /**
     * type 3: the shops' own videos, nearest shop first; type 2: every video within
     * SURROUND_METERS, nearest first; type 1: every video, newest first. recommend: only the
     * recommended ones, most collected and shared first.
     */
    private List<JSONObject> select(String type, boolean recommend, double lat, double lon) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject v : shown()) {
            if (recommend && !"1".equals(v.getString("recommend"))) {
                continue;
            }
            if ("3".equals(type) && "1".equals(v.getString("type"))) {
                continue;
            }
            if ("2".equals(type) && meters(v, lat, lon) > SURROUND_METERS) {
                continue;
            }
            rows.add(v);
        }
        if (recommend) {
            rows.sort((x, y) -> Integer.compare(popularity(y), popularity(x)));
        } else if ("2".equals(type) || "3".equals(type)) {
            rows.sort((x, y) -> Double.compare(meters(x, lat, lon), meters(y, lat, lon)));
        }
        return rows;
    }

    private static int popularity(JSONObject v) {
        JSONArray c = v.getJSONArray("collectors");
        return (c == null ? 0 : c.size()) + v.getIntValue("share_count");
    }

    private Object feed(Backend.Req req, String type, boolean recommend) {
        JSONObject user = viewer(req);
        List<JSONObject> rows = select(type, recommend, req.d("latitude", 0), req.d("longitude", 0));
        return pageOf(rows, Math.max(1, req.i("page", 1)), Math.max(1, req.i("perPage", 30)), user);
    }

    /** The older feed: 10 a page of every video, nearest first, with next_page (0 after the last). */
    private Object listV1(Backend.Req req) {
        JSONObject user = viewer(req);
        double lat = req.d("latitude", 0), lon = req.d("longitude", 0);
        List<JSONObject> rows = shown();
        rows.sort((x, y) -> Double.compare(meters(x, lat, lon), meters(y, lat, lon)));
        int page = Math.max(1, req.i("page", 1));
        JSONObject d = pageOf(rows, page, 10, user);
        d.remove("perPage");
        d.put("next_page", page * 10 < rows.size() ? page + 1 : 0);
        return d;
    }

    private Object detail(Backend.Req req) {
        return item(videoOrFail(req.p("relateID")), viewer(req));
    }

    /** The shops' videos whose shop name or description holds the keyword. */
    private Object search(Backend.Req req) {
        JSONObject user = viewer(req);
        String key = req.p("searchName", "").trim();
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject v : shown()) {
            JSONObject s = b.shopById(v.getString("store_id"));
            if (!key.isEmpty() && ((s != null && s.getString("name").contains(key)) || String.valueOf(v.getString("desc")).contains(key))) {
                rows.add(v);
            }
        }
        return pageOf(rows, Math.max(1, req.i("page", 1)), Math.max(1, req.i("perPage", 20)), user);
    }

    private Object shareTitle(Backend.Req req) {
        JSONObject v = videoOrFail(req.p("relateID"));
        JSONObject s = b.shopById(v.getString("store_id"));
        String title = v.getString("title");
        JSONObject d = new JSONObject();
        d.put("title", title != null && !title.isEmpty() ? title : (s == null ? "" : s.getString("name")) + "的美食视频");
        return d;
    }

    // ---- upload -----------------------------------------------------------------------------

    /** A fresh object key in the video bucket for the user. */
    private Object genFile(Backend.Req req) {
        JSONObject u = req.user();
        String key = "video/" + u.getString("id") + "/" + UUID.randomUUID().toString().replace("-", "") + ".mp4";
        uploadKeys.put(key, u.getString("id"));
        JSONArray path = new JSONArray();
        path.add(key);
        JSONObject d = new JSONObject(true);
        d.put("domain", "https://bos.example/" + videoBucket + "/");
        d.put("path", path);
        return d;
    }

    /** The user's BOS keys (made once per user) and the two buckets. */
    private Object bosSts(Backend.Req req) {
        JSONObject u = req.user();
        JSONObject keys = bosKeys.computeIfAbsent(u.getString("id"), id -> {
            JSONObject k = new JSONObject();
            k.put("ak", "ak" + UUID.randomUUID().toString().replace("-", ""));
            k.put("sk", "sk" + UUID.randomUUID().toString().replace("-", ""));
            return k;
        });
        JSONObject d = new JSONObject(true);
        d.put("accessKeyId", keys.getString("ak"));
        d.put("secretAccessKey", keys.getString("sk"));
        d.put("sessionToken", "st" + b.newId());
        d.put("videoBucket", videoBucket);
        d.put("imageBucket", imageBucket);
        return d;
    }

    /** The uploaded object becomes the user's video linked to the shop; a key is used once. */
    private Object upload(Backend.Req req) {
        JSONObject u = req.user();
        String key = req.p("sourceKey", "");
        if (!u.getString("id").equals(uploadKeys.get(key))) {
            throw new Backend.Fail("上传文件不存在");
        }
        JSONObject shop = b.shopById(req.p("storeID"));
        if (shop == null) {
            throw new Backend.Fail("商户不存在");
        }
        String desc = req.p("desc", "").trim();
        if (desc.isEmpty()) {
            throw new Backend.Fail("请输入视频内容");
        }
        if (Backend.find(b.videos, "source_key", key) == null) {
            JSONObject v = new JSONObject(true);
            v.put("id", b.newId());
            v.put("store_id", shop.getString("id"));
            v.put("uid", u.getString("id"));
            v.put("type", "1");
            v.put("desc", desc);
            v.put("title", "");
            v.put("file", "https://bos.example/" + videoBucket + "/" + key);
            v.put("cover", "");
            v.put("gif", "");
            v.put("width", "1080");
            v.put("height", "1920");
            v.put("duration", req.p("duration", ""));
            v.put("hash", req.p("hash", ""));
            v.put("source_key", key);
            v.put("video_status", "2");
            v.put("recommend", "0");
            v.put("share_count", 0);
            v.put("comment_count", 0);
            v.put("collectors", new JSONArray());
            v.put("created", Backend.now());
            b.videos.add(v);
        }
        return null;
    }

    // ---- shops to link ----------------------------------------------------------------------

    private static JSONObject simpleShop(JSONObject s) {
        JSONObject o = new JSONObject(true);
        o.put("sid", s.getString("id"));
        o.put("storeName", s.getString("name"));
        o.put("districtAdCode", s.getString("adcode") == null ? "" : s.getString("adcode"));
        o.put("address", s.getString("address"));
        o.put("longitude", s.getString("longitude"));
        o.put("latitude", s.getString("latitude"));
        JSONObject district = new JSONObject();
        district.put("name", s.getString("district") == null ? "" : s.getString("district"));
        o.put("disdrict", district);
        o.put("facade", s.getJSONArray("photos") == null ? new JSONArray() : s.getJSONArray("photos"));
        return o;
    }

    /** The shops of storeID "[a,b]", in that order. */
    private Object simpleList(Backend.Req req) {
        req.user();
        JSONArray out = new JSONArray();
        for (String id : req.p("storeID", "").replaceAll("[\\[\\]\"\\s]", "").split(",")) {
            JSONObject s = b.shopById(id);
            if (s != null) {
                out.add(simpleShop(s));
            }
        }
        return out;
    }

    /** The shops whose name holds the text. */
    private Object simpleSearch(Backend.Req req) {
        req.user();
        String name = req.p("name", "").trim();
        JSONArray out = new JSONArray();
        for (JSONObject s : b.shops) {
            if (!name.isEmpty() && s.getString("name").contains(name)) {
                out.add(simpleShop(s));
            }
        }
        return out;
    }
}
