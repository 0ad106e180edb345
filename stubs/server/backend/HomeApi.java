/*
 * Part of the backend stand-in (see Backend): the endpoints of the start, login, home map and main screen.
 *
 * Login: SMS codes made by the server (b.smsCodes); a WeChat identity is bound to a user by "wx_openid".
 * Reservations (this class's `reservations`): a user asks shops around a point; of the asked shops, those
 * of the asked category ("全部菜系" = any), within RESERVE_METERS of the point, open at the asked time and,
 * for a private room (balcony "2"), with rooms ("boxes" > 0) accept one after another, the n-th (nearest
 * first) `acceptSeconds * n` after the request, while the wait (`waitSeconds`) lasts. From the first
 * acceptance the user has `chooseSeconds` to take one: that makes an order in b.orders. Status of a
 * reservation row: "1" open, "3" taken, "4" cancelled, "5" expired.
 * Coupons made here go to b.coupons as the app reads them (typeID "1" new user, "2" daily; status "0" unused).
 */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class HomeApi {

    /** Metres around the map point that the shop list covers. */
    public static final double SHOP_METERS = 5000;
    /** Metres around the asked point within which shops take a reservation. */
    public static final double RESERVE_METERS = 3000;
    /** Code of a WeChat identity that no phone is bound to yet. */
    public static final int WX_UNBOUND = 10001;

    public int acceptSeconds = 5;
    public int waitSeconds = 120;
    public int chooseSeconds = 300;
    public final List<JSONObject> reservations = new ArrayList<>();
    public final List<JSONObject> notices, ads, releases, redEnvelops; // seed rows

    private final Backend b;

    HomeApi(Backend b) {
        this.b = b;
        notices = rows("notices");
        ads = rows("ads");
        releases = rows("releases");
        redEnvelops = rows("red_envelops");
        b.route("/v1/client/user/token/check", this::checkToken);
        b.route("/v1/client/user/login/code", r -> {
            String phone = r.p("phoneNumber", "");
            if (!phone.matches("1\\d{10}")) {
                throw new Backend.Fail("请输入正确的手机号");
            }
            b.makeSmsCode(phone);
            return null;
        });
        b.route("/v1/client/user/login", r -> token(b.userForPhone(checkCode(r))));
        b.route("/v1/client/user/jpush", r -> {
            r.user().put("jPushId", r.p("jPushId"));
            return null;
        });
        b.route("/v1/client/user/wx/login", r -> {
            JSONObject u = Backend.find(b.users, "wx_openid", r.p("open_id", ""));
            if (u == null) {
                throw new Backend.Fail(WX_UNBOUND, "请绑定手机号");
            }
            return token(u);
        });
        b.route("/v1/client/user/wx/bind", r -> {
            String openId = r.p("open_id", "");
            if (openId.isEmpty()) {
                throw new Backend.Fail("微信授权信息错误");
            }
            JSONObject u = b.userForPhone(checkCode(r));
            u.put("wx_openid", openId);
            u.put("wx_token", r.p("wx_token"));
            return token(u);
        });
        b.route("/v1/client/store/category/list", r -> {
            optUser(r);
            JSONArray out = new JSONArray();
            for (JSONObject c : b.categories) {
                out.add(new JSONObject(true).fluentPut("categoryID", c.getString("id")).fluentPut("title", c.getString("name")));
            }
            return out;
        });
        b.route("/v1/client/store/distance/list", r -> {
            double lat = r.d("latitude", 0), lon = r.d("longitude", 0);
            JSONArray out = new JSONArray();
            for (JSONObject s : b.shopsAround(lat, lon, SHOP_METERS)) {
                out.add(new JSONObject(true).fluentPut("storeID", s.getString("id"))
                        .fluentPut("categoryID", s.getString("category_id"))
                        .fluentPut("latitude", s.getString("latitude")).fluentPut("longitude", s.getString("longitude"))
                        .fluentPut("distance", String.valueOf((int) metres(s, lat, lon))));
            }
            return out;
        });
        b.route("/v1/client/store/map/detail", r -> {
            JSONObject s = shop(r.p("storeID"));
            return new JSONObject(true).fluentPut("sid", s.getString("id")).fluentPut("storeName", s.getString("name"))
                    .fluentPut("latitude", s.getString("latitude")).fluentPut("longitude", s.getString("longitude"))
                    .fluentPut("category", category(s)).fluentPut("capitaConsume", money(s.getString("price")))
                    .fluentPut("address", s.getString("address"));
        });
        b.route("/v1/client/notice/info", r -> {
            optUser(r);
            JSONObject n = current(notices);
            return new JSONObject().fluentPut("content", n == null ? "" : n.getString("content"));
        });
        b.route("/v1/client/ad/banner", r -> {
            optUser(r);
            JSONObject a = current(ads);
            return new JSONObject().fluentPut("img", a == null ? "" : a.getString("img"));
        });
        b.route("/v1/client/version/info", this::version);
        b.route("/v1/client/activity/red/new/user", r -> grant(r.user(), "1", "new"));
        b.route("/v1/client/activity/red/everyday", r -> grant(r.user(), "2", "everyday"));
        b.route("/v1/client/order/replace/latest", r -> {
            String id = r.user().getString("id"), latest = "";
            for (JSONObject o : b.orders) {
                if (id.equals(o.getString("replaceCuid")) && Arrays.asList("2", "4", "6").contains(o.getString("status"))) {
                    latest = o.getString("id");
                }
            }
            return new JSONObject().fluentPut("orderID", latest);
        });
        b.route("/v1/client/repast/create", this::create);
        b.route("/v1/client/repast/status", this::status);
        b.route("/v1/client/repast/accept/list", this::acceptList);
        b.route("/v1/client/repast/accept", this::accept);
        b.route("/v1/client/repast/cancel", r -> {
            JSONObject res = open(r.user());
            if (res != null) {
                res.put("status", "4");
            }
            return null;
        });
    }

    private List<JSONObject> rows(String name) {
        List<JSONObject> out = new ArrayList<>();
        JSONArray a = b.seed.getJSONArray(name);
        for (int i = 0; a != null && i < a.size(); i++) {
            out.add(a.getJSONObject(i));
        }
        return out;
    }

    // ---- login ----------------------------------------------------------------------------------

    private Object checkToken(Backend.Req r) {
        String token = r.p("token", "");
        if (!token.isEmpty()) {
            r.user();
        }
        return new JSONObject().fluentPut("token", token);
    }

    /** The phone whose last SMS code is the one given; the code is used up. */
    private String checkCode(Backend.Req r) {
        String phone = r.p("phoneNumber", ""), code = b.smsCodes.get(phone);
        if (code == null || !code.equals(r.p("code"))) {
            throw new Backend.Fail("验证码错误");
        }
        b.smsCodes.remove(phone);
        return phone;
    }

    private JSONObject token(JSONObject u) {
        return new JSONObject().fluentPut("token", b.login(u));
    }

    /** The token's user, null without a token; an unknown token fails with 10000. */
    private JSONObject optUser(Backend.Req r) {
        return r.p("token", "").isEmpty() ? null : r.user();
    }

    // ---- shops --------------------------------------------------------------------------------

    private JSONObject shop(String id) {
        JSONObject s = b.shopById(id);
        if (s == null) {
            throw new Backend.Fail("商户不存在");
        }
        return s;
    }

    private static double metres(JSONObject s, double lat, double lon) {
        return Backend.distance(lat, lon, s.getDoubleValue("latitude"), s.getDoubleValue("longitude"));
    }

    private JSONObject category(JSONObject s) {
        JSONObject c = Backend.find(b.categories, "id", s.getString("category_id"));
        return new JSONObject().fluentPut("title", c == null ? "" : c.getString("name"));
    }

    private static String money(String yuan) {
        return String.format("%.2f", Double.parseDouble(yuan == null || yuan.isEmpty() ? "0" : yuan));
    }

    // ---- notice, ad, version, coupons --------------------------------------------------------

    /** The first row whose startAt..endAt (unix seconds, 0 = open) holds now. */
    private static JSONObject current(List<JSONObject> list) {
        long now = Backend.now();
        for (JSONObject o : list) {
            long start = o.getLongValue("startAt"), end = o.getLongValue("endAt");
            if (start <= now && (end == 0 || now <= end)) {
                return o;
            }
        }
        return null;
    }

    /** The newest release; the minimum version is the newest forced release (or the oldest one). */
    private Object version(Backend.Req r) {
        optUser(r);
        JSONObject latest = null;
        int min = Integer.MAX_VALUE, forced = 0;
        for (JSONObject v : releases) {
            int code = v.getIntValue("versionCode");
            min = Math.min(min, code);
            if (latest == null || code > latest.getIntValue("versionCode")) {
                latest = v;
            }
            if (v.getBooleanValue("forced")) {
                forced = Math.max(forced, code);
            }
        }
        if (latest == null) {
            throw new Backend.Fail("暂无版本信息");
        }
        return new JSONObject(true).fluentPut("versionCode", latest.getString("versionCode"))
                .fluentPut("versionMinCode", String.valueOf(forced > 0 ? forced : min))
                .fluentPut("updateTitle", latest.getString("title"))
                .fluentPut("updateMessage", latest.getJSONArray("messages"))
                .fluentPut("updateUrl", latest.getString("url"));
    }

    /**
     * New-user coupons (typeID "1") once per user; a daily coupon (typeID "2") once per day, the
     * day's envelope picked by the day. Answers the coupons made now (none when already given).
     */
    private Object grant(JSONObject u, String typeID, String kind) {
        String today = time(Backend.now()).substring(0, 10);
        for (JSONObject c : Backend.where(b.coupons, "cuid", u.getString("id"))) {
            if (typeID.equals(c.getString("typeID")) && ("1".equals(typeID) || c.getString("createAt").startsWith(today))) {
                return new JSONArray();
            }
        }
        List<JSONObject> kinds = Backend.where(redEnvelops, "kind", kind);
        if ("2".equals(typeID) && !kinds.isEmpty()) {
            kinds = Collections.singletonList(kinds.get((int) (Backend.now() / 86400 % kinds.size())));
        }
        JSONArray out = new JSONArray();
        long now = Backend.now();
        for (JSONObject e : kinds) {
            JSONObject red = new JSONObject(true);
            for (String k : new String[]{"title", "type", "money", "moneyOff", "discount", "discountOff"}) {
                red.put(k, e.getString(k));
            }
            JSONObject c = new JSONObject(true).fluentPut("id", b.newId()).fluentPut("typeID", typeID)
                    .fluentPut("status", "0").fluentPut("cuid", u.getString("id")).fluentPut("startAt", time(now))
                    .fluentPut("expireAt", time(now + e.getLongValue("days") * 86400))
                    .fluentPut("remind", e.getString("remind")).fluentPut("createAt", time(now))
                    .fluentPut("updateAt", time(now)).fluentPut("red_envelop", red);
            b.coupons.add(c);
            out.add(c);
        }
        return out;
    }

    static String time(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(seconds * 1000));
    }

    // ---- reservations -------------------------------------------------------------------------

    private Object create(Backend.Req r) {
        JSONObject u = r.user();
        if (open(u) != null) {
            throw new Backend.Fail("您有正在进行的订座申请");
        }
        long when;
        try {
            when = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(r.p("subscribeTime")).getTime() / 1000;
        } catch (Exception e) {
            throw new Backend.Fail("订座时间有误");
        }
        if (r.i("subscribePeople", 0) < 1) {
            throw new Backend.Fail("请选择用餐人数");
        }
        double lat = r.d("latitude", 0), lon = r.d("longitude", 0);
        String dish = r.p("dishName", "全部菜系"), hhmm = time(when).substring(11, 16);
        List<JSONObject> takers = new ArrayList<>();
        JSONArray asked = JSON.parseArray(r.p("storeID", "[]"));
        for (JSONObject s : b.shopsAround(lat, lon, RESERVE_METERS)) {
            String[] open = s.getString("open_time").split("-");
            if (asked.contains(s.getIntValue("id")) || asked.contains(s.getString("id"))) {
                if (("全部菜系".equals(dish) || dish.equals(category(s).getString("title")))
                        && hhmm.compareTo(open[0]) >= 0 && hhmm.compareTo(open[1]) <= 0
                        && (!"2".equals(r.p("subscribeBalcony")) || s.getIntValue("boxes") > 0)) {
                    takers.add(s);
                }
            }
        }
        JSONArray ids = new JSONArray();
        for (JSONObject s : takers) {
            ids.add(s.getString("id"));
        }
        String id = b.newId();
        JSONObject res = new JSONObject(true).fluentPut("id", id).fluentPut("serial", "R" + id)
                .fluentPut("cuid", u.getString("id")).fluentPut("stores", ids).fluentPut("status", "1")
                .fluentPut("subscribePeople", r.p("subscribePeople")).fluentPut("subscribeTime", r.p("subscribeTime"))
                .fluentPut("subscribeBalcony", r.p("subscribeBalcony")).fluentPut("dishName", dish)
                .fluentPut("latitude", String.valueOf(lat)).fluentPut("longitude", String.valueOf(lon))
                .fluentPut("created", Backend.now());
        reservations.add(res);
        return new JSONObject().fluentPut("serial", res.getString("serial")).fluentPut("expire", String.valueOf(waitSeconds));
    }

    /** The shops that have accepted the reservation by now, nearest first. */
    private List<String> accepted(JSONObject res) {
        List<String> out = new ArrayList<>();
        JSONArray ids = res.getJSONArray("stores");
        long created = res.getLongValue("created"), now = Backend.now();
        for (int i = 0; i < ids.size(); i++) {
            long at = created + (long) acceptSeconds * (i + 1);
            if (at <= now && at <= created + waitSeconds) {
                out.add(ids.getString(i));
            }
        }
        return out;
    }

    private long chooseDeadline(JSONObject res) {
        return res.getLongValue("created") + acceptSeconds + chooseSeconds;
    }

    /** The user's open reservation (expiring it when its time is up), or null. */
    private JSONObject open(JSONObject u) {
        long now = Backend.now();
        for (JSONObject res : Backend.where(reservations, "cuid", u.getString("id"))) {
            if ("1".equals(res.getString("status"))) {
                boolean none = accepted(res).isEmpty();
                if (none && now > res.getLongValue("created") + waitSeconds || !none && now > chooseDeadline(res)) {
                    res.put("status", "5");
                    return null;
                }
                return res;
            }
        }
        return null;
    }

    private Object status(Backend.Req r) {
        JSONObject res = open(r.user());
        JSONObject d = new JSONObject(true);
        if (res == null) {
            return d.fluentPut("serial", "").fluentPut("status", "0").fluentPut("latitude", "")
                    .fluentPut("longitude", "").fluentPut("expire", "0");
        }
        boolean none = accepted(res).isEmpty();
        long left = (none ? res.getLongValue("created") + waitSeconds : chooseDeadline(res)) - Backend.now();
        return d.fluentPut("serial", res.getString("serial")).fluentPut("status", none ? "1" : "2")
                .fluentPut("latitude", res.getString("latitude")).fluentPut("longitude", res.getString("longitude"))
                .fluentPut("expire", String.valueOf(Math.max(0, left)));
    }

    private Object acceptList(Backend.Req r) {
        JSONObject u = r.user(), res = open(u);
        List<JSONObject> rows = new ArrayList<>();
        for (String sid : res == null ? new ArrayList<String>() : accepted(res)) {
            JSONObject s = shop(sid);
            JSONArray photos = s.getJSONArray("photos") == null ? new JSONArray() : s.getJSONArray("photos");
            String[] open = s.getString("open_time").split("-");
            JSONObject store = new JSONObject(true).fluentPut("sid", sid).fluentPut("storeName", s.getString("name"))
                    .fluentPut("districtAdCode", s.getString("adcode")).fluentPut("capitaConsume", money(s.getString("price")))
                    .fluentPut("announcement", s.getString("notice")).fluentPut("longitude", s.getString("longitude"))
                    .fluentPut("latitude", s.getString("latitude")).fluentPut("address", s.getString("address"))
                    .fluentPut("openStartTime", open[0]).fluentPut("openEndTime", open[1]).fluentPut("category", category(s))
                    .fluentPut("details", new JSONObject(true).fluentPut("boxAmount", s.getString("box_fee"))
                            .fluentPut("serviceFee", s.getString("service_fee")).fluentPut("boxBaseline", s.getString("box_min"))
                            .fluentPut("parkingInfo", s.getString("parking")))
                    .fluentPut("disdrict", new JSONObject().fluentPut("name", s.getString("district")))
                    .fluentPut("facadePhoto", photos.isEmpty() ? new JSONArray() : new JSONArray(photos.subList(0, 1)))
                    .fluentPut("instorePhoto", photos.size() < 2 ? new JSONArray() : new JSONArray(photos.subList(1, photos.size())));
            rows.add(new JSONObject(true).fluentPut("id", res.getString("id") + "-" + sid).fluentPut("serial", res.getString("serial"))
                    .fluentPut("cuid", u.getString("id")).fluentPut("companyID", u.getString("company_id") == null ? "0" : u.getString("company_id"))
                    .fluentPut("suid", sid).fluentPut("storeID", sid).fluentPut("expireTime", time(chooseDeadline(res)))
                    .fluentPut("expire", String.valueOf(Math.max(0, chooseDeadline(res) - Backend.now()))).fluentPut("store", store));
        }
        int page = r.i("page", 1);
        return new JSONObject(true).fluentPut("current_page", page).fluentPut("data", Backend.page(rows, page, r.i("perPage", 10)));
    }

    /** The user takes an accepting shop: the order is made. */
    private Object accept(Backend.Req r) {
        JSONObject u = r.user(), res = open(u);
        String sid = r.p("storeID");
        if (res == null || !res.getString("serial").equals(r.p("serial"))) {
            throw new Backend.Fail("订座申请已失效");
        }
        if (!accepted(res).contains(sid)) {
            throw new Backend.Fail("该商户未接单");
        }
        long now = Backend.now();
        String id = b.newId();
        JSONObject order = new JSONObject(true).fluentPut("id", id)
                .fluentPut("orderNum", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(now * 1000)) + id)
                .fluentPut("serial", res.getString("serial")).fluentPut("repastRequireID", res.getString("id"))
                .fluentPut("status", "0").fluentPut("cuid", u.getString("id"))
                .fluentPut("companyID", u.getString("company_id") == null ? "0" : u.getString("company_id"))
                .fluentPut("suid", sid).fluentPut("storeID", sid).fluentPut("replaceCuid", "")
                .fluentPut("createAt", time(now)).fluentPut("updateAt", time(now))
                .fluentPut("payCount", "0").fluentPut("amount", "0")
                .fluentPut("requirements", new JSONObject(true).fluentPut("subscribePeople", res.getString("subscribePeople"))
                        .fluentPut("subscribeTime", res.getString("subscribeTime"))
                        .fluentPut("subscribeBalcony", res.getString("subscribeBalcony")).fluentPut("remark", ""))
                .fluentPut("menu", new JSONObject());
        b.orders.add(order);
        res.put("status", "3");
        res.put("orderID", id);
        return new JSONObject(true).fluentPut("order", order.getString("orderNum")).fluentPut("id", id)
                .fluentPut("serial", res.getString("serial"));
    }
}
