/*
 * Part of the backend stand-in (see Backend): the endpoints of the shop, orders and pay.
 *
 * State. Shop rows (b.shops): collectors (user ids that collected the shop). Video rows (b.videos, see
 * VideoApi): collectors, share_count and comment_count are kept here as collects, comments and shares
 * happen; the comments themselves are in `comments` (id, relateID, uid, content, create_at seconds).
 * Menus from seed: `menuTypes` (id, store_id, name, sort) and `dishes` (id, store_id, type_id, title,
 * desc, pic[], price in fen, sort, version, recommend "1"). Order rows (b.orders, made by HomeApi on
 * repast/accept): id, orderNum, serial, repastRequireID, status, cuid, companyID, suid, storeID,
 * replaceCuid (the user asked to pay), createAt, updateAt, payCount (fen: the help-pay amount, or the
 * sum paid), amount (fen), requirements{...}, menu ({} or {desc, goods[...]}), and here also billID,
 * unpaidStatus (the status a pending payment goes back to), pays{orderID,createAt,payCount},
 * refund{status,refundCount}. Status: 0 reserved, 1 cancelled, 2 help-pay asked, 3 own payment
 * pending, 4 the friend's payment pending, 5 unpaid again after a help-pay was cancelled, 7 paid,
 * 8 paid by the friend, 9/10 refund. `payments` (id, orderID, uid, payType, payCount, amount, redID,
 * billID, status "0" unpaid / "2" cancelled, createAt): the billing stand-ins never confirm one, so
 * nothing here ever marks a payment paid. Invoice titles are UserApi's `bills`; the valid coupons and
 * the bill list are served by UserApi, the video detail by VideoApi.
 */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ShopApi {

    public final List<JSONObject> menuTypes = new ArrayList<>();
    public final List<JSONObject> dishes = new ArrayList<>();
    public final List<JSONObject> comments = new ArrayList<>();
    public final List<JSONObject> payments = new ArrayList<>();
    /** The WeChat app id the pay content names. */
    public String wxAppId = "wx0000000000000000";

    private static final List<String> UNPAID = Arrays.asList("0", "2", "3", "4", "5", "6");
    private static final List<String> PAID = Arrays.asList("7", "8");
    private static final List<String> REFUND = Arrays.asList("9", "10");
    private static final List<String> HELP = Arrays.asList("2", "4", "6", "8", "10");

    private final Backend b;

    ShopApi(Backend b) {
        this.b = b;
        load("menu_types", menuTypes);
        load("dishes", dishes);
        // shop
        b.route("/v1/client/store/detail", this::storeDetail);
        b.route("/v1/client/store/dish/list", this::dishList);
        b.route("/v1/client/store/video/list", this::storeVideos);
        b.route("/v1/client/user/collect/store/create", r -> collect(shopOrFail(r.p("storeID")), r.user(), true));
        b.route("/v1/client/user/collect/store/cancel", r -> collect(shopOrFail(r.p("storeID")), r.user(), false));
        b.route("/v1/client/user/collect/video/create", r -> collect(videoOrFail(r.p("relateID")), r.user(), true));
        b.route("/v1/client/user/collect/video/cancel", r -> { // an offline video too: the favourites offer to drop it
            JSONObject v = b.videoById(r.p("relateID"));
            return collect(v != null ? v : videoOrFail(r.p("relateID")), r.user(), false);
        });
        b.route("/v1/client/video/comment/create", this::addComment);
        b.route("/v1/client/video/comment/list", this::commentList);
        b.route("/v1/client/video/count/list", this::countList);
        b.route("/v1/client/video/share", r -> {
            JSONObject v = videoOrFail(r.p("relateID"));
            v.put("share_count", v.getIntValue("share_count") + 1);
            return null;
        });
        // orders
        b.route("/v1/client/order/list", this::orderList);
        b.route("/v1/client/order/detail", this::orderDetail);
        b.route("/v1/client/store/menu/list", this::menuList);
        b.route("/v1/client/order/menu/deal", this::menuDeal);
        b.route("/v1/client/order/menu/cancel", r -> {
            JSONObject o = own(r, "0", "3", "5");
            o.put("menu", new JSONObject());
            touch(o);
            return null;
        });
        b.route("/v1/client/order/cancel", r -> {
            JSONObject o = own(r, "0", "3", "5");
            closePayments(o);
            o.put("status", "1");
            touch(o);
            return null;
        });
        b.route("/v1/client/order/replace/cancel", this::cancelHelp);
        b.route("/v1/client/bill/company", this::companyBill);
        // pay
        b.route("/v1/client/pay/order", this::payOrder);
        b.route("/v1/client/pay/cancel", this::payCancel);
        b.route("/v1/client/user/exist", r -> {
            r.user();
            return new JSONObject().fluentPut("isExist", String.valueOf(b.userByPhone(r.p("phone")) != null));
        });
        b.route("/v1/client/order/replace", this::askHelp);
    }

    private void load(String name, List<JSONObject> into) {
        JSONArray rows = b.seed.getJSONArray(name);
        for (int i = 0; rows != null && i < rows.size(); i++) {
            into.add(rows.getJSONObject(i));
        }
    }

    private static String s(JSONObject o, String k) {
        String v = o == null ? null : o.getString(k);
        return v == null ? "" : v;
    }

    /** The user of a given token (10000 when unknown), or null when no token is sent. */
    private static JSONObject viewer(Backend.Req r) {
        return r.p("token", "").isEmpty() ? null : r.user();
    }

    private JSONObject shopOrFail(String id) {
        JSONObject s = b.shopById(id);
        if (s == null) {
            throw new Backend.Fail("商家不存在");
        }
        return s;
    }

    private JSONObject videoOrFail(String id) {
        JSONObject v = b.videoById(id);
        if (v == null || !"2".equals(v.getString("video_status"))) {
            throw new Backend.Fail("视频不存在");
        }
        return v;
    }

    private static JSONArray photos(JSONObject shop) {
        JSONArray p = shop == null ? null : shop.getJSONArray("photos");
        return p == null ? new JSONArray() : p;
    }

    private static JSONArray firstOf(JSONArray a) {
        return a.isEmpty() ? new JSONArray() : new JSONArray(new ArrayList<Object>(a.subList(0, 1)));
    }

    // ---- shop -------------------------------------------------------------------------------

    /** Adds the user to (or takes them off) the row's collectors. */
    private Object collect(JSONObject row, JSONObject u, boolean on) {
        JSONArray c = row.getJSONArray("collectors");
        if (c == null) {
            row.put("collectors", c = new JSONArray());
        }
        c.remove(u.getString("id"));
        if (on) {
            c.add(u.getString("id"));
        }
        return null;
    }

    private List<JSONObject> dishesOf(String storeID) {
        List<JSONObject> out = Backend.where(dishes, "store_id", storeID);
        out.sort((x, y) -> Integer.compare(x.getIntValue("sort"), y.getIntValue("sort")));
        return out;
    }

    /** The newest shown video of the shop itself (types 2/3), or null. */
    private JSONObject shopVideo(String storeID) {
        JSONObject best = null;
        for (JSONObject v : storeVideoRows(storeID)) {
            if (!"1".equals(v.getString("type")) && best == null) {
                best = v;
            }
        }
        return best;
    }

    private List<JSONObject> storeVideoRows(String storeID) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject v : Backend.where(b.videos, "store_id", storeID)) {
            if ("2".equals(v.getString("video_status"))) {
                out.add(v);
            }
        }
        out.sort((x, y) -> Long.compare(y.getLongValue("created"), x.getLongValue("created")));
        return out;
    }

    private Object storeDetail(Backend.Req r) {
        JSONObject u = viewer(r), s = shopOrFail(r.p("storeID"));
        String sid = s.getString("id"), adcode = s(s, "adcode");
        String[] open = s(s, "open_time").split("-");
        List<String> recommend = new ArrayList<>();
        for (JSONObject d : dishesOf(sid)) {
            if ("1".equals(d.getString("recommend"))) {
                recommend.add(d.getString("id"));
            }
        }
        JSONObject c = Backend.find(b.categories, "id", s.getString("category_id"));
        JSONArray collectors = s.getJSONArray("collectors");
        JSONObject video = shopVideo(sid);
        JSONObject d = new JSONObject(true);
        d.put("sid", sid);
        d.put("storeName", s(s, "name"));
        d.put("contactName", s(s, "name"));
        d.put("contactNumber", s(s, "phone"));
        d.put("receptionNumber", s(s, "phone"));
        d.put("districtAdCode", adcode);
        d.put("cityAdCode", adcode.length() < 4 ? adcode : adcode.substring(0, 4) + "00");
        d.put("provinceAdCode", adcode.length() < 2 ? adcode : adcode.substring(0, 2) + "0000");
        d.put("address", s(s, "address"));
        d.put("longitude", s(s, "longitude"));
        d.put("latitude", s(s, "latitude"));
        d.put("openStartTime", open[0] + ":00");
        d.put("openEndTime", (open.length > 1 ? open[1] : open[0]) + ":00");
        d.put("capitaConsume", s(s, "price"));
        d.put("announcement", s(s, "notice"));
        d.put("mainCategoryId", s(s, "category_id"));
        d.put("collect", String.valueOf(u != null && collectors != null && collectors.contains(u.getString("id"))));
        d.put("relate_id", video == null ? "" : video.getString("id"));
        d.put("is_menu", String.valueOf(!dishesOf(sid).isEmpty()));
        d.put("disdrict", new JSONObject().fluentPut("name", s(s, "district")));
        d.put("details", new JSONObject(true).fluentPut("boxAmount", String.valueOf(s.getIntValue("boxes")))
                .fluentPut("serviceFee", positive(s, "service_fee")).fluentPut("boxBaseline", positive(s, "box_min"))
                .fluentPut("parkingInfo", s(s, "parking")).fluentPut("recommend_dishes", String.join(",", recommend)));
        d.put("category", new JSONObject().fluentPut("title", c == null ? "" : c.getString("name")));
        d.put("facade", firstOf(photos(s)));
        d.put("inStore", photos(s));
        return d;
    }

    /** The money value of the shop row, or "" when it is nothing. */
    private static String positive(JSONObject s, String k) {
        try {
            return Double.parseDouble(s(s, k)) > 0 ? s(s, k) : "";
        } catch (NumberFormatException e) {
            return "";
        }
    }

    private Object dishList(Backend.Req r) {
        viewer(r);
        JSONArray out = new JSONArray();
        for (String id : r.p("dishID", "").split(",")) {
            JSONObject dish = Backend.find(dishes, "id", id.trim());
            if (dish != null) {
                out.add(new JSONObject(true).fluentPut("url", firstOr(dish.getJSONArray("pic")))
                        .fluentPut("title", s(dish, "title")).fluentPut("description", s(dish, "desc")));
            }
        }
        return out;
    }

    private static String firstOr(JSONArray a) {
        return a == null || a.isEmpty() ? "" : a.getString(0);
    }

    private Object storeVideos(Backend.Req r) {
        JSONObject u = viewer(r);
        shopOrFail(r.p("storeID"));
        int page = Math.max(1, r.i("page", 1));
        JSONArray data = new JSONArray();
        for (JSONObject v : Backend.page(storeVideoRows(r.p("storeID")), page, Math.max(1, r.i("perPage", 120)))) {
            data.add(b.video.item(v, u));
        }
        return new JSONObject(true).fluentPut("current_page", page).fluentPut("data", data);
    }

    private Object addComment(Backend.Req r) {
        JSONObject u = r.user(), v = videoOrFail(r.p("relateID"));
        String content = r.p("content", "").trim();
        if (content.isEmpty()) {
            throw new Backend.Fail("请输入评论内容");
        }
        comments.add(new JSONObject(true).fluentPut("id", b.newId()).fluentPut("relateID", v.getString("id"))
                .fluentPut("uid", u.getString("id")).fluentPut("content", content).fluentPut("create_at", Backend.now()));
        v.put("comment_count", v.getIntValue("comment_count") + 1);
        return null;
    }

    private Object commentList(Backend.Req r) {
        viewer(r);
        JSONObject v = videoOrFail(r.p("relateID"));
        List<JSONObject> rows = Backend.where(comments, "relateID", v.getString("id"));
        rows.sort((x, y) -> Long.compare(y.getLongValue("create_at"), x.getLongValue("create_at")));
        JSONArray out = new JSONArray();
        for (JSONObject c : rows) {
            JSONObject author = b.userById(c.getString("uid"));
            out.add(new JSONObject(true).fluentPut("head", s(author, "head")).fluentPut("user_name", s(author, "name"))
                    .fluentPut("content", c.getString("content")).fluentPut("create_at", c.getString("create_at")));
        }
        return out;
    }

    private Object countList(Backend.Req r) {
        JSONArray ids = JSON.parseArray(r.p("relateIDs", "[]"));
        JSONArray out = new JSONArray();
        for (int i = 0; i < ids.size(); i++) {
            JSONObject v = b.videoById(ids.getString(i));
            if (v != null) {
                JSONArray c = v.getJSONArray("collectors");
                out.add(new JSONObject(true).fluentPut("relate_id", v.getString("id"))
                        .fluentPut("share_count", String.valueOf(v.getIntValue("share_count")))
                        .fluentPut("collect_count", String.valueOf(c == null ? 0 : c.size()))
                        .fluentPut("comment_count", String.valueOf(v.getIntValue("comment_count"))));
            }
        }
        return out;
    }

    // ---- orders -----------------------------------------------------------------------------

    private static void touch(JSONObject o) {
        o.put("updateAt", HomeApi.time(Backend.now()));
    }

    /** The order the user may see: their own, or one they were asked to pay. */
    private JSONObject visible(JSONObject u, String orderID) {
        JSONObject o = b.orderById(orderID);
        String id = u.getString("id");
        if (o == null || !(id.equals(o.getString("cuid")) || id.equals(o.getString("replaceCuid")) && HELP.contains(o.getString("status")))) {
            throw new Backend.Fail("订单不存在");
        }
        return o;
    }

    /** The user's own order, in one of the given statuses. */
    private JSONObject own(Backend.Req r, String... statuses) {
        JSONObject u = r.user(), o = visible(u, r.p("orderID"));
        if (!u.getString("id").equals(o.getString("cuid"))) {
            throw new Backend.Fail("不是您的订单");
        }
        if (!Arrays.asList(statuses).contains(o.getString("status"))) {
            throw new Backend.Fail("订单状态已变更");
        }
        return o;
    }

    private JSONObject person(String uid) {
        JSONObject p = b.userById(uid);
        return new JSONObject(true).fluentPut("userName", s(p, "name")).fluentPut("mobile", s(p, "phone"));
    }

    private Object orderList(Backend.Req r) {
        JSONObject u = r.user();
        String id = u.getString("id");
        List<String> kinds = "1".equals(r.p("type")) ? PAID : "2".equals(r.p("type")) ? REFUND : UNPAID;
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject o : b.orders) {
            boolean mine = id.equals(o.getString("cuid")), asked = id.equals(o.getString("replaceCuid")) && HELP.contains(o.getString("status"));
            if ((mine || asked) && kinds.contains(o.getString("status"))) {
                rows.add(o);
            }
        }
        rows.sort((x, y) -> s(y, "createAt").compareTo(s(x, "createAt")));
        int page = Math.max(1, r.i("page", 1));
        JSONArray data = new JSONArray();
        for (JSONObject o : Backend.page(rows, page, Math.max(1, r.i("perPage", 20)))) {
            JSONObject shop = b.shopById(o.getString("storeID"));
            JSONObject req = o.getJSONObject("requirements");
            JSONObject item = new JSONObject(true);
            for (String k : new String[]{"id", "repastRequireID", "orderNum", "serial", "storeID", "status", "cuid", "replaceCuid", "createAt"}) {
                item.put(k, s(o, k));
            }
            item.put("companyusers", person(o.getString("cuid")));
            item.put("requirements", new JSONObject(true).fluentPut("subscribePeople", s(req, "subscribePeople"))
                    .fluentPut("subscribeTime", s(req, "subscribeTime")));
            item.put("store", new JSONObject(true).fluentPut("storeName", s(shop, "name")).fluentPut("facadePic", firstOf(photos(shop))));
            if (o.getJSONObject("pays") != null) {
                item.put("pays", o.getJSONObject("pays"));
            }
            data.add(item);
        }
        return new JSONObject(true).fluentPut("current_page", page).fluentPut("cuid", id).fluentPut("data", data);
    }

    private Object orderDetail(Backend.Req r) {
        JSONObject u = r.user(), o = visible(u, r.p("orderID"));
        String status = o.getString("status");
        JSONObject shop = b.shopById(o.getString("storeID"));
        JSONObject d = new JSONObject(true);
        for (String k : new String[]{"id", "orderNum", "serial", "repastRequireID", "status", "cuid", "companyID", "suid", "storeID", "createAt", "updateAt"}) {
            d.put(k, s(o, k));
        }
        d.put("currentCuid", u.getString("id"));
        d.put("payCount", o.getString("payCount") == null ? "0" : o.getString("payCount"));
        d.put("amount", o.getString("amount") == null ? "0" : o.getString("amount"));
        d.put("store", new JSONObject(true).fluentPut("storeName", s(shop, "name")).fluentPut("longitude", s(shop, "longitude"))
                .fluentPut("latitude", s(shop, "latitude")).fluentPut("address", s(shop, "address"))
                .fluentPut("districtAdCode", s(shop, "adcode")).fluentPut("receptionNumber", s(shop, "phone"))
                .fluentPut("facade", firstOf(photos(shop))).fluentPut("inStore", photos(shop)));
        JSONObject req = o.getJSONObject("requirements");
        d.put("requirements", new JSONObject(true).fluentPut("subscribePeople", s(req, "subscribePeople"))
                .fluentPut("subscribeTime", s(req, "subscribeTime")).fluentPut("subscribeBalcony", s(req, "subscribeBalcony"))
                .fluentPut("remark", s(req, "remark")));
        d.put("companyusers", person(o.getString("cuid")));
        d.put("isCompanyUser", String.valueOf("1".equals(u.getString("isCompanyUser"))));
        d.put("menu", o.getJSONObject("menu") == null ? new JSONObject() : o.getJSONObject("menu"));
        if (!Arrays.asList("0", "1", "3", "5").contains(status)) {
            JSONObject bill = Backend.find(b.user.bills, "id", o.getString("billID"));
            d.put("bill", new JSONObject(true).fluentPut("repastOrderID", o.getString("id"))
                    .fluentPut("title", s(bill, "title")).fluentPut("identifyNumber", s(bill, "identifyNumber")));
        }
        if (PAID.contains(status) || REFUND.contains(status)) {
            d.put("pays", o.getJSONObject("pays"));
        }
        if (REFUND.contains(status)) {
            d.put("refund", o.getJSONObject("refund"));
        }
        if (HELP.contains(status)) {
            JSONObject friend = b.userById(o.getString("replaceCuid"));
            d.put("replace_user", new JSONObject(true).fluentPut("cuid", s(friend, "id"))
                    .fluentPut("userName", s(friend, "name")).fluentPut("mobile", s(friend, "phone")));
        }
        return d;
    }

    private Object menuList(Backend.Req r) {
        r.user();
        String sid = shopOrFail(r.p("storeID")).getString("id");
        List<JSONObject> types = Backend.where(menuTypes, "store_id", sid);
        types.sort((x, y) -> Integer.compare(x.getIntValue("sort"), y.getIntValue("sort")));
        JSONArray out = new JSONArray();
        for (JSONObject t : types) {
            JSONArray goods = new JSONArray();
            for (JSONObject dish : dishesOf(sid)) {
                if (t.getString("id").equals(dish.getString("type_id"))) {
                    JSONObject g = new JSONObject(true);
                    for (String k : new String[]{"id", "title", "desc", "price", "sort", "store_id", "version"}) {
                        g.put(k, s(dish, k));
                    }
                    g.put("pic", dish.getJSONArray("pic") == null ? new JSONArray() : dish.getJSONArray("pic"));
                    goods.add(g);
                }
            }
            out.add(new JSONObject(true).fluentPut("type", new JSONObject(true).fluentPut("id", t.getString("id"))
                    .fluentPut("name", s(t, "name")).fluentPut("sort", s(t, "sort")).fluentPut("store_id", sid)).fluentPut("goods", goods));
        }
        return out;
    }

    /** The chosen dishes of the order: [{type,id,version,num,store}] as the app sends them. */
    private Object menuDeal(Backend.Req r) {
        JSONObject o = own(r, "0", "3", "5");
        JSONArray chosen = JSON.parseArray(r.p("menu", "[]"));
        JSONArray goods = new JSONArray();
        int sum = 0;
        for (int i = 0; i < chosen.size(); i++) {
            JSONObject c = chosen.getJSONObject(i);
            JSONObject dish = Backend.find(dishes, "id", c.getString("id"));
            int num = c.getIntValue("num");
            if (dish == null || !dish.getString("store_id").equals(o.getString("storeID")) || num <= 0) {
                throw new Backend.Fail("菜品信息有误，请重新点菜");
            }
            if (!s(dish, "version").equals(c.getString("version"))) {
                throw new Backend.Fail("菜品已更新，请重新点菜");
            }
            sum += dish.getIntValue("price") * num;
            goods.add(new JSONObject(true).fluentPut("goods_id", dish.getString("id")).fluentPut("title", s(dish, "title"))
                    .fluentPut("pic", dish.getJSONArray("pic") == null ? new JSONArray() : dish.getJSONArray("pic"))
                    .fluentPut("desc", s(dish, "desc")).fluentPut("price", s(dish, "price"))
                    .fluentPut("version", s(dish, "version")).fluentPut("num", String.valueOf(num)));
        }
        if (goods.isEmpty()) {
            throw new Backend.Fail("您还未选择菜");
        }
        if (r.i("money", -1) != sum) {
            throw new Backend.Fail("菜品价格已变更，请重新点菜");
        }
        o.put("menu", new JSONObject(true).fluentPut("desc", r.p("desc", "")).fluentPut("goods", goods));
        touch(o);
        return null;
    }

    /** The owner or the asked friend drops a help-pay request: the order is unpaid again (5). */
    private Object cancelHelp(Backend.Req r) {
        JSONObject u = r.user(), o = visible(u, r.p("orderID"));
        if (!Arrays.asList("2", "4", "6").contains(o.getString("status"))) {
            throw new Backend.Fail("订单状态已变更");
        }
        closePayments(o);
        o.put("status", "5");
        o.put("replaceCuid", "");
        o.put("payCount", "0");
        touch(o);
        return null;
    }

    private Object companyBill(Backend.Req r) {
        JSONObject u = r.user();
        JSONObject bill = u.getString("company_id") == null ? null : b.user.companyBill(u.getString("company_id"));
        JSONObject d = new JSONObject(true);
        if (bill != null) {
            for (String k : new String[]{"id", "title", "identifyNumber", "address", "mobile", "bankName", "bankAccount"}) {
                d.put(k, s(bill, k));
            }
        }
        return d;
    }

    // ---- pay --------------------------------------------------------------------------------

    /** Cancels the order's pending payments. */
    private void closePayments(JSONObject o) {
        for (JSONObject p : Backend.where(payments, "orderID", o.getString("id"))) {
            if ("0".equals(p.getString("status"))) {
                p.put("status", "2");
            }
        }
    }

    /**
     * The owner pays an unpaid order (0/3/5), or the asked friend a help-pay order (2/4/6): a new unpaid
     * payment replaces any pending one, and the order shows it (3 own, 4 the friend's).
     */
    private Object payOrder(Backend.Req r) {
        JSONObject u = r.user(), o = visible(u, r.p("orderID"));
        String status = o.getString("status");
        boolean owner = u.getString("id").equals(o.getString("cuid"));
        boolean help = Arrays.asList("2", "4", "6").contains(status);
        if (help ? owner : !owner || !Arrays.asList("0", "3", "5").contains(status)) {
            throw new Backend.Fail("订单状态已变更");
        }
        int payCount = r.i("payCount", 0);
        if (payCount <= 0) {
            throw new Backend.Fail("请输入正确的付款金额");
        }
        String payType = r.p("payType", "");
        if (!Arrays.asList("0", "1", "2").contains(payType)) {
            throw new Backend.Fail("不支持的支付方式");
        }
        int amount = payCount;
        String redID = r.p("redID", "");
        if (!redID.isEmpty()) {
            JSONObject c = Backend.find(b.coupons, "id", redID);
            if (c == null || !u.getString("id").equals(c.getString("cuid")) || !"0".equals(c.getString("status"))
                    || s(c, "expireAt").compareTo(HomeApi.time(Backend.now())) <= 0) {
                throw new Backend.Fail("优惠券不可用");
            }
            amount = r.i("amount", payCount);
        }
        if (!r.p("billID", "").isEmpty()) {
            o.put("billID", r.p("billID"));
        }
        closePayments(o);
        JSONObject p = new JSONObject(true).fluentPut("id", b.newId()).fluentPut("orderID", o.getString("id"))
                .fluentPut("uid", u.getString("id")).fluentPut("payType", payType).fluentPut("bankType", r.p("bankType", ""))
                .fluentPut("payCount", payCount).fluentPut("amount", amount).fluentPut("redID", redID)
                .fluentPut("billID", r.p("billID", "")).fluentPut("status", "0").fluentPut("createAt", HomeApi.time(Backend.now()));
        payments.add(p);
        if (!"3".equals(status) && !"4".equals(status)) {
            o.put("unpaidStatus", status);
        }
        o.put("status", help ? "4" : "3");
        touch(o);
        String yuan = String.format("%.2f", payCount / 100.0), no = "P" + p.getString("id");
        JSONObject shop = b.shopById(o.getString("storeID"));
        JSONObject d = new JSONObject(true);
        if ("1".equals(payType)) {
            // The Alipay order string here carries only out_trade_no, total_amount and subject,
            // with no app_id, method or sign, unlike the signed order string Alipay's app payment
            // expects.
            d.put("aliPay", new JSONObject().fluentPut("content", "out_trade_no=" + no + "&total_amount=" + yuan
                    + "&subject=" + s(shop, "name")));
        } else if ("0".equals(payType)) {
            // The WeChat content has a fixed partnerid, and its sign is only the hex
            // String.hashCode of the trade number plus the yuan amount, not a signature made with
            // a merchant key as WeChat Pay requires, so the WeChat SDK would not accept this
            // request as a real payment.
            d.put("weChat", new JSONObject().fluentPut("content", new JSONObject(true).fluentPut("appid", wxAppId)
                    .fluentPut("partnerid", "1000000001").fluentPut("prepayid", "wx" + no).fluentPut("noncestr", no)
                    .fluentPut("timestamp", String.valueOf(Backend.now())).fluentPut("package", "Sign=WXPay")
                    .fluentPut("sign", Integer.toHexString((no + yuan).hashCode())).toJSONString()));
        } else {
            d.put("unionPay", new JSONObject(true).fluentPut("content", "https://pay.example/union/pay?tradeNo=" + no + "&amount=" + yuan)
                    .fluentPut("frontUrl", "https://h5.example/pay/success?orderID=" + o.getString("id")));
        }
        return d;
    }

    /** Drops the order's pending payment: the order goes back to what it was before (3 to 0/5, 4 to 2/6). */
    private Object payCancel(Backend.Req r) {
        JSONObject u = r.user(), o = visible(u, r.p("orderID"));
        closePayments(o);
        if ("3".equals(o.getString("status")) || "4".equals(o.getString("status"))) {
            String back = o.getString("unpaidStatus");
            o.put("status", back != null ? back : "3".equals(o.getString("status")) ? "0" : "2");
            touch(o);
        }
        return null;
    }

    /** The owner asks the user of `phone` to pay `payCount` fen of an unpaid order. */
    private Object askHelp(Backend.Req r) {
        JSONObject o = own(r, "0", "3", "5");
        JSONObject friend = b.userByPhone(r.p("phone"));
        if (friend == null) {
            throw new Backend.Fail("该手机号还未注册");
        }
        if (friend.getString("id").equals(o.getString("cuid"))) {
            throw new Backend.Fail("不能请自己代付");
        }
        int payCount = r.i("payCount", 0);
        if (payCount <= 0) {
            throw new Backend.Fail("请输入正确的付款金额");
        }
        closePayments(o);
        o.put("replaceCuid", friend.getString("id"));
        o.put("payCount", String.valueOf(payCount));
        if (!r.p("billID", "0").equals("0")) {
            o.put("billID", r.p("billID"));
        }
        o.put("status", "2");
        touch(o);
        return null;
    }
}
