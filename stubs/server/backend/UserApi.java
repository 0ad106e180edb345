/*
 * Part of the backend stand-in (see Backend): the endpoints of the user centre, coupons,
 * invoices/company and income.
 */
package backend;

import com.alibaba.fastjson.JSONObject;

public class UserApi {

    private final Backend b;

    UserApi(Backend b) {
        this.b = b;
        b.route("/v1/client/user/detail", this::detail);
    }

    private Object detail(Backend.Req r) {
        JSONObject u = r.user();
        JSONObject d = new JSONObject();
        d.put("userName", u.getString("name"));
        d.put("mobile", u.getString("phone"));
        d.put("isCompanyUser", u.getString("isCompanyUser"));
        d.put("isCompanyLeader", u.getString("isCompanyLeader"));
        d.put("head", u.getString("head"));
        d.put("pic_id", u.getString("pic_id"));
        d.put("cuid", u.getString("id"));
        d.put("isPromoter", u.getString("isPromoter"));
        return d;
    }
}
