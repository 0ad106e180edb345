/*
 * Part of the backend stand-in (see Backend): the endpoints of the user centre, coupons,
 * invoices/company and income.
 *
 * State: user rows (b.users) also carry name, head, company_id, isCompanyUser, isCompanyLeader,
 * isPromoter ("1"/"0"), realName (as an employee), balance (earnings in
 * yuan), ali_name/ali_account (bound Alipay). Coupons: b.coupons rows as HomeApi makes them (cuid,
 * status "0" unused, expireAt, red_envelop). Here: bills (invoice titles:
 * uid, type "" personal / "1" company with company_id), applications (company teams asked for), rewards (uid the
 * promoter, friend, kind, order_price, price in fen), withdrawals, feedbacks, actions. The version
 * info is HomeApi's (its releases); the APKs of the releases are served here.
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class UserApi {

    public final List<JSONObject> bills = new ArrayList<>();
    public final List<JSONObject> applications = new ArrayList<>();
    public final List<JSONObject> rewards = new ArrayList<>();
    public final List<JSONObject> withdrawals = new ArrayList<>();
    public final List<JSONObject> feedbacks = new ArrayList<>();
    public final List<JSONObject> actions = new ArrayList<>();

    private final Backend b;

    UserApi(Backend b) {
        this.b = b;
        load("bills", bills);
        load("rewards", rewards);
        load("actions", actions);
        serveApks();
        // user
        b.route("/v1/client/user/detail", this::detail);
        b.route("/v1/client/user/modify", this::modifyName);
        b.route("/v1/client/user/head/modify", this::modifyHead);
        b.route("/v1/client/pic/gen/file", this::picGenFile);
        b.route("/v1/client/feedback/create", this::feedback);
        b.route("/v1/client/user/collect/store/list", this::collectedShops);
        b.route("/v1/client/user/collect/video/list", this::collectedVideos);
        b.route("/v1/client/user/video/list", this::uploadedVideos);
        b.route("/v1/client/user/video/delete", this::deleteVideo);
        // coupons and campaigns
        b.route("/v1/client/activity/red/valid/list", this::validCoupons);
        b.route("/v1/client/activity/list", r -> new JSONArray(new ArrayList<Object>(actions)));
        b.route("/v1/client/distribution/mark", r -> "?mark=" + inviteCode(r.user()));
        // invoices and company
        b.route("/v1/client/bill/list", this::billList);
        b.route("/v1/client/bill/create", this::billCreate);
        b.route("/v1/client/bill/detail", r -> billOut(billOf(r.user(), r.p("billID"), false)));
        b.route("/v1/client/bill/modify", this::billModify);
        b.route("/v1/client/bill/delete", this::billDelete);
        b.route("/v1/client/company/apply", this::companyApply);
        b.route("/v1/client/company/employee/list", this::employeeList);
        b.route("/v1/client/company/employee/create", this::employeeCreate);
        b.route("/v1/client/company/employee/modify", this::employeeModify);
        b.route("/v1/client/company/employee/delete", this::employeeDelete);
        // income
        b.route("/v1/client/distribution/info", this::incomeInfo);
        b.route("/v1/client/distribution/friend/list", this::friendList);
        b.route("/v1/client/distribution/withdraw/list", this::withdrawList);
        b.route("/v1/client/distribution/withdraw", this::withdraw);
        b.route("/v1/client/user/third/info", this::thirdInfo);
        b.route("/v1/client/user/ali/bind", this::aliBind);
        b.route("/v1/client/user/ali/auth", this::aliAuth);
    }

    private void load(String name, List<JSONObject> into) {
        JSONArray rows = b.seed.getJSONArray(name);
        for (int i = 0; rows != null && i < rows.size(); i++) {
            into.add(rows.getJSONObject(i));
        }
    }

    static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    private static String s(JSONObject o, String key) {
        String v = o == null ? null : o.getString(key);
        return v == null ? "" : v;
    }

    private static String flag(JSONObject u, String key) {
        return String.valueOf("1".equals(u.getString(key)) || "true".equals(u.getString(key)));
    }

    private static String required(Backend.Req r, String name, String msg) {
        String v = r.p(name, "").trim();
        if (v.isEmpty()) {
            throw new Backend.Fail(msg);
        }
        return v;
    }

    private static JSONObject pageOf(List<?> rows, Backend.Req r, int perPage) {
        int page = Math.max(1, r.i("page", 1));
        JSONObject d = new JSONObject(true);
        d.put("current_page", page);
        d.put("data", new JSONArray(new ArrayList<Object>(Backend.page(rows, page, Math.max(1, r.i("perPage", perPage))))));
        return d;
    }

    // ---- user ---------------------------------------------------------------------------------

    private Object detail(Backend.Req r) {
        JSONObject u = r.user();
        JSONObject d = new JSONObject(true);
        d.put("userName", s(u, "name"));
        d.put("mobile", s(u, "phone"));
        d.put("isCompanyUser", flag(u, "isCompanyUser"));
        d.put("isCompanyLeader", flag(u, "isCompanyLeader"));
        d.put("head", s(u, "head"));
        d.put("pic_id", s(u, "pic_id"));
        d.put("cuid", u.getString("id"));
        d.put("isPromoter", flag(u, "isPromoter"));
        return d;
    }

    private Object modifyName(Backend.Req r) {
        JSONObject u = r.user();
        u.put("name", required(r, "name", "请输入姓名"));
        return null;
    }

    /** The avatar url must be an object uploaded under a key made for this user. */
    private Object modifyHead(Backend.Req r) {
        JSONObject u = r.user();
        String url = required(r, "url", "上传图片异常");
        String prefix = "https://bos.example";
        if (!url.startsWith(prefix) || !b.objects.containsKey(url.substring(prefix.length()))) {
            throw new Backend.Fail("图片不存在");
        }
        u.put("head", url);
        return null;
    }

    /** num fresh object keys in the image bucket, and the url prefix they are served under. */
    private Object picGenFile(Backend.Req r) {
        JSONObject u = r.user();
        JSONArray path = new JSONArray();
        for (int i = 0; i < Math.max(1, r.i("num", 1)); i++) {
            path.add("head/" + u.getString("id") + "/" + UUID.randomUUID().toString().replace("-", "") + ".jpg");
        }
        JSONObject d = new JSONObject(true);
        d.put("domain", "https://bos.example/" + b.video.imageBucket + "/");
        d.put("path", path);
        return d;
    }

    private Object feedback(Backend.Req r) {
        JSONObject f = new JSONObject(true);
        f.put("id", b.newId());
        f.put("msg", required(r, "msg", "还没有编辑任何反馈哦~"));
        JSONObject u = r.userOrNull();
        f.put("uid", u == null ? "" : u.getString("id"));
        f.put("created", time(System.currentTimeMillis()));
        feedbacks.add(f);
        return null;
    }

    /** Each release's APK (a few bytes made from the release) on the path of its url, for the update download. */
    private void serveApks() {
        for (JSONObject v : b.home.releases) {
            String url = s(v, "url");
            int path = url.indexOf('/', url.indexOf("//") + 2);
            if (path > 0) {
                b.objects.put(url.substring(path), ("APK " + s(v, "versionName") + " (" + s(v, "versionCode") + ")")
                        .getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    // ---- collections and videos --------------------------------------------------------------

    /** The shops the user collected: shop rows whose "collectors" hold the user's id. */
    private Object collectedShops(Backend.Req r) {
        JSONObject u = r.user();
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject shop : b.shops) {
            JSONArray c = shop.getJSONArray("collectors");
            if (c != null && c.contains(u.getString("id"))) {
                JSONObject o = new JSONObject(true);
                o.put("sid", shop.getString("id"));
                o.put("storeName", s(shop, "name"));
                o.put("capitaConsume", s(shop, "price"));
                o.put("longitude", s(shop, "longitude"));
                o.put("latitude", s(shop, "latitude"));
                o.put("disdrictName", s(shop, "district"));
                o.put("categoryTitle", s(Backend.find(b.categories, "id", shop.getString("category_id")), "name"));
                o.put("facade", shop.getJSONArray("photos") == null ? new JSONArray() : shop.getJSONArray("photos"));
                rows.add(o);
            }
        }
        return pageOf(rows, r, 20);
    }

    /** userID given: that user's page (shown videos only, no token needed); else the token's user. */
    private JSONObject owner(Backend.Req r) {
        if (!r.p("userID", "").isEmpty()) {
            JSONObject u = b.userById(r.p("userID"));
            if (u == null) {
                throw new Backend.Fail("用户不存在");
            }
            return u;
        }
        return r.user();
    }

    /** The videos the user likes (collected), newest first. */
    private Object collectedVideos(Backend.Req r) {
        JSONObject owner = owner(r);
        boolean others = !r.p("userID", "").isEmpty();
        JSONObject viewer = r.p("token", "").isEmpty() ? null : r.userOrNull();
        List<JSONObject> rows = new ArrayList<>();
        for (int i = b.videos.size() - 1; i >= 0; i--) {
            JSONObject v = b.videos.get(i);
            JSONArray c = v.getJSONArray("collectors");
            if (c != null && c.contains(owner.getString("id")) && (!others || "2".equals(v.getString("video_status")))) {
                JSONObject o = b.video.item(v, others ? viewer : owner);
                o.put("collect_id", v.getString("id"));
                o.put("media_id", v.getString("id"));
                rows.add(o);
            }
        }
        return pageOf(rows, r, 60);
    }

    /** The videos the user uploaded, newest first (every status for the user's own list). */
    private Object uploadedVideos(Backend.Req r) {
        JSONObject owner = owner(r);
        boolean others = !r.p("userID", "").isEmpty();
        JSONObject viewer = r.p("token", "").isEmpty() ? null : r.userOrNull();
        List<JSONObject> rows = new ArrayList<>();
        for (int i = b.videos.size() - 1; i >= 0; i--) {
            JSONObject v = b.videos.get(i);
            if (owner.getString("id").equals(v.getString("uid")) && (!others || "2".equals(v.getString("video_status")))) {
                rows.add(b.video.item(v, others ? viewer : owner));
            }
        }
        return pageOf(rows, r, 20);
    }

    private Object deleteVideo(Backend.Req r) {
        JSONObject u = r.user();
        JSONObject v = b.videoById(r.p("relateID"));
        if (v == null || !u.getString("id").equals(v.getString("uid"))) {
            throw new Backend.Fail("视频不存在");
        }
        b.videos.remove(v);
        return null;
    }

    // ---- coupons and campaigns ---------------------------------------------------------------

    /** The user's unused coupons (rows as HomeApi makes them) that have not expired, soonest expiry first. */
    private Object validCoupons(Backend.Req r) {
        JSONObject u = r.user();
        String now = time(System.currentTimeMillis());
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject c : Backend.where(b.coupons, "cuid", u.getString("id"))) {
            if ("0".equals(c.getString("status")) && s(c, "expireAt").compareTo(now) > 0) {
                rows.add(c);
            }
        }
        rows.sort((x, y) -> s(x, "expireAt").compareTo(s(y, "expireAt")));
        return new JSONArray(new ArrayList<Object>(rows));
    }

    /** The user's invite code, made once. */
    private String inviteCode(JSONObject u) {
        if (u.getString("invite_code") == null) {
            u.put("invite_code", "M" + u.getString("id") + Integer.toHexString(UUID.randomUUID().hashCode() & 0xffff));
        }
        return u.getString("invite_code");
    }

    // ---- invoices and company ----------------------------------------------------------------

    private static JSONObject billOut(JSONObject bill) {
        JSONObject o = new JSONObject(true);
        for (String k : new String[]{"id", "title", "identifyNumber", "address", "mobile", "bankName", "bankAccount"}) {
            o.put(k, s(bill, k));
        }
        return o;
    }

    /** A bill the user may see: the user's own, or the company bill of the user's company (changed by its leader only). */
    private JSONObject billOf(JSONObject u, String id, boolean change) {
        JSONObject bill = Backend.find(bills, "id", id);
        boolean own = bill != null && !"1".equals(bill.getString("type")) && u.getString("id").equals(bill.getString("uid"));
        boolean company = bill != null && "1".equals(bill.getString("type")) && u.getString("company_id") != null
                && u.getString("company_id").equals(bill.getString("company_id"));
        if (!own && !company) {
            throw new Backend.Fail("发票信息不存在");
        }
        if (company && change && !"1".equals(u.getString("isCompanyLeader"))) {
            throw new Backend.Fail("只有团队负责人可以修改团队发票");
        }
        return bill;
    }

    private void fillBill(JSONObject bill, Backend.Req r) {
        bill.put("title", required(r, "title", "请输入发票抬头信息"));
        bill.put("identifyNumber", required(r, "identifyNumber", "请输入纳税人识别号"));
        for (String k : new String[]{"address", "mobile", "bankName", "bankAccount"}) {
            bill.put(k, r.p(k, "").trim());
        }
    }

    /** The user's personal bills (paged) and the company bill of the user's company. */
    private Object billList(Backend.Req r) {
        JSONObject u = r.user();
        List<JSONObject> personal = new ArrayList<>();
        JSONArray company = new JSONArray();
        for (JSONObject bill : bills) {
            if ("1".equals(bill.getString("type"))) {
                if (u.getString("company_id") != null && u.getString("company_id").equals(bill.getString("company_id"))) {
                    company.add(billOut(bill));
                }
            } else if (u.getString("id").equals(bill.getString("uid"))) {
                personal.add(billOut(bill));
            }
        }
        JSONObject d = pageOf(personal, r, 20);
        d.put("companyBill", company);
        return d;
    }

    /** type "1": the company bill of the leader's company (one per company); else a personal bill. */
    private Object billCreate(Backend.Req r) {
        JSONObject u = r.user();
        JSONObject bill = new JSONObject(true);
        bill.put("id", b.newId());
        bill.put("uid", u.getString("id"));
        if ("1".equals(r.p("type"))) {
            if (!"1".equals(u.getString("isCompanyLeader")) || u.getString("company_id") == null) {
                throw new Backend.Fail("只有团队负责人可以添加团队发票");
            }
            if (companyBill(u.getString("company_id")) != null) {
                throw new Backend.Fail("团队发票已存在");
            }
            bill.put("type", "1");
            bill.put("company_id", u.getString("company_id"));
        } else {
            bill.put("type", "");
        }
        fillBill(bill, r);
        bills.add(bill);
        return null;
    }

    /** The company bill of a company, or null. */
    public JSONObject companyBill(String companyId) {
        for (JSONObject bill : bills) {
            if ("1".equals(bill.getString("type")) && companyId != null && companyId.equals(bill.getString("company_id"))) {
                return bill;
            }
        }
        return null;
    }

    private Object billModify(Backend.Req r) {
        JSONObject bill = billOf(r.user(), r.p("billID"), true);
        fillBill(bill, r);
        return null;
    }

    private Object billDelete(Backend.Req r) {
        bills.remove(billOf(r.user(), r.p("billID"), true));
        return null;
    }

    /** An application to become a company team; no login needed. */
    private Object companyApply(Backend.Req r) {
        JSONObject a = new JSONObject(true);
        a.put("id", b.newId());
        a.put("companyName", required(r, "companyName", "请输入团队名称"));
        a.put("name", required(r, "name", "请输入团队负责人名称"));
        String mobile = required(r, "mobile", "请输入团队负责人电话");
        if (!mobile.matches("1\\d{10}")) {
            throw new Backend.Fail("请输入正确的手机号");
        }
        for (JSONObject other : applications) {
            if (mobile.equals(other.getString("mobile")) && "0".equals(other.getString("status"))) {
                throw new Backend.Fail("您的申请正在审核中");
            }
        }
        a.put("mobile", mobile);
        JSONObject u = r.userOrNull();
        a.put("uid", u == null ? "" : u.getString("id"));
        a.put("status", "0");
        a.put("created", time(System.currentTimeMillis()));
        applications.add(a);
        return null;
    }

    /** The token's user, who must lead a company. */
    private JSONObject leader(Backend.Req r) {
        JSONObject u = r.user();
        if (!"1".equals(u.getString("isCompanyLeader")) || u.getString("company_id") == null) {
            throw new Backend.Fail("您不是团队负责人");
        }
        return u;
    }

    private static JSONObject employeeOut(JSONObject u) {
        JSONObject o = new JSONObject(true);
        o.put("cuid", u.getString("id"));
        o.put("realName", u.getString("realName") != null ? u.getString("realName") : s(u, "name"));
        o.put("mobile", s(u, "phone"));
        return o;
    }

    private JSONObject employeeOf(JSONObject leader, String id) {
        JSONObject e = b.userById(id);
        if (e == null || !leader.getString("company_id").equals(e.getString("company_id"))) {
            throw new Backend.Fail("员工不存在");
        }
        return e;
    }

    /** The company's employees, newest added first. */
    private Object employeeList(Backend.Req r) {
        JSONObject leader = leader(r);
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject u : Backend.where(b.users, "company_id", leader.getString("company_id"))) {
            rows.add(0, employeeOut(u));
        }
        return pageOf(rows, r, 20);
    }

    private Object employeeCreate(Backend.Req r) {
        JSONObject leader = leader(r);
        String name = required(r, "name", "请输入员工姓名");
        String mobile = required(r, "mobile", "请输入员工手机");
        if (!mobile.matches("1\\d{10}")) {
            throw new Backend.Fail("请输入正确的手机号");
        }
        JSONObject e = b.userByPhone(mobile);
        if (e != null && e.getString("company_id") != null && !e.getString("company_id").isEmpty()) {
            throw new Backend.Fail("该员工已加入团队");
        }
        e = b.userForPhone(mobile);
        b.users.remove(e);
        b.users.add(e); // the newest employee last, so first in the list
        e.put("company_id", leader.getString("company_id"));
        e.put("isCompanyUser", "1");
        e.put("isCompanyLeader", "0");
        e.put("realName", name);
        return employeeOut(e);
    }

    private Object employeeModify(Backend.Req r) {
        JSONObject e = employeeOf(leader(r), r.p("id"));
        e.put("realName", required(r, "name", "请输入员工姓名"));
        return employeeOut(e);
    }

    private Object employeeDelete(Backend.Req r) {
        JSONObject leader = leader(r);
        JSONObject e = employeeOf(leader, r.p("id"));
        if (e == leader) {
            throw new Backend.Fail("不能删除自己的员工信息");
        }
        e.remove("company_id");
        e.remove("realName");
        e.put("isCompanyUser", "0");
        return null;
    }

    // ---- income -------------------------------------------------------------------------------

    /** The user's withdrawable balance in fen. */
    public int balance(JSONObject u) {
        return (int) Math.round(u.getDoubleValue("balance") * 100);
    }

    private Object incomeInfo(Backend.Req r) {
        JSONObject u = r.user();
        int registerMoney = 0, history = 0;
        List<String> friends = new ArrayList<>();
        boolean pending = false;
        for (JSONObject w : Backend.where(rewards, "uid", u.getString("id"))) {
            if ("register".equals(w.getString("kind"))) {
                registerMoney += w.getIntValue("price");
            }
            if (!friends.contains(w.getString("friend"))) {
                friends.add(w.getString("friend"));
            }
        }
        for (JSONObject w : Backend.where(withdrawals, "uid", u.getString("id"))) {
            if ("0".equals(w.getString("status")) || "1".equals(w.getString("status"))) {
                history += w.getIntValue("amount");
            }
            pending |= "0".equals(w.getString("status"));
        }
        JSONObject d = new JSONObject(true);
        d.put("totalMoney", String.valueOf(balance(u)));
        d.put("registerMoney", String.valueOf(registerMoney));
        d.put("registerPeople", String.valueOf(friends.size()));
        d.put("historyMoney", String.valueOf(history));
        d.put("withdraw", String.valueOf(pending));
        return d;
    }

    /** The friends the user invited: name, their orders' total and the reward they brought (fen). */
    private Object friendList(Backend.Req r) {
        JSONObject u = r.user();
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject w : Backend.where(rewards, "uid", u.getString("id"))) {
            JSONObject row = Backend.find(rows, "friend", w.getString("friend"));
            if (row == null) {
                row = new JSONObject(true);
                row.put("friend", w.getString("friend"));
                row.put("name", s(b.userById(w.getString("friend")), "name"));
                row.put("order_price", "0");
                row.put("price", "0");
                rows.add(row);
            }
            row.put("order_price", String.valueOf(row.getIntValue("order_price") + w.getIntValue("order_price")));
            row.put("price", String.valueOf(row.getIntValue("price") + w.getIntValue("price")));
        }
        for (JSONObject row : rows) {
            row.remove("friend");
        }
        return pageOf(rows, r, 20);
    }

    private Object withdrawList(Backend.Req r) {
        JSONObject u = r.user();
        List<JSONObject> rows = Backend.where(withdrawals, "uid", u.getString("id"));
        rows.sort((x, y) -> s(y, "create_at").compareTo(s(x, "create_at")) != 0
                ? s(y, "create_at").compareTo(s(x, "create_at")) : y.getIntValue("id") - x.getIntValue("id"));
        return pageOf(rows, r, 20);
    }

    /** Withdraws the whole balance to the bound Alipay; one pending withdrawal at a time (27403). */
    private Object withdraw(Backend.Req r) {
        JSONObject u = r.user();
        for (JSONObject w : Backend.where(withdrawals, "uid", u.getString("id"))) {
            if ("0".equals(w.getString("status"))) {
                throw new Backend.Fail(27403, "已有提现在处理中");
            }
        }
        if (!"2".equals(r.p("type"))) {
            throw new Backend.Fail("不支持的提现方式");
        }
        if (u.getString("ali_account") == null) {
            throw new Backend.Fail("请先绑定支付宝账号");
        }
        int money = r.i("money", -1);
        if (money != balance(u)) {
            throw new Backend.Fail("提现金额与余额不符");
        }
        if (money < 100) {
            throw new Backend.Fail("余额不足1元，无法提现");
        }
        String now = time(System.currentTimeMillis());
        JSONObject w = new JSONObject(true);
        w.put("id", b.newId());
        w.put("uid", u.getString("id"));
        w.put("type", "2");
        w.put("amount", String.valueOf(money));
        w.put("status", "0");
        w.put("create_at", now);
        w.put("update_at", now);
        withdrawals.add(w);
        u.put("balance", String.format("%.2f", (balance(u) - money) / 100.0));
        JSONObject d = new JSONObject(true);
        d.put("money", String.valueOf(money));
        d.put("time", now);
        return d;
    }

    /** The user's bound account of a type ("2" Alipay), or an empty list. */
    private Object thirdInfo(Backend.Req r) {
        JSONObject u = r.user();
        JSONArray out = new JSONArray();
        if ("2".equals(r.p("type")) && u.getString("ali_account") != null) {
            JSONObject o = new JSONObject(true);
            o.put("type", "2");
            o.put("img", s(u, "head"));
            o.put("nick_name", s(u, "name"));
            o.put("real_name", s(u, "ali_name"));
            o.put("account", s(u, "ali_account"));
            out.add(o);
        }
        return out;
    }

    private Object aliBind(Backend.Req r) {
        JSONObject u = r.user();
        String name = required(r, "name", "请输入您的真实姓名");
        String account = required(r, "account", "请输入您的支付宝账号");
        u.put("ali_name", name);
        u.put("ali_account", account);
        JSONObject d = new JSONObject(true);
        d.put("name", name);
        d.put("account", account);
        return d;
    }

    /** The authorisation request the Alipay SDK is started with, made for this user. */
    private Object aliAuth(Backend.Req r) {
        JSONObject u = r.user();
        return "apiname=com.alipay.account.auth&app_name=mc&auth_type=AUTHACCOUNT&biz_type=openservice"
                + "&method=alipay.open.auth.sdk.code.get&product_id=APP_FAST_LOGIN&scope=kuaijie&target_id="
                + u.getString("id") + "_" + System.currentTimeMillis();
    }
}
