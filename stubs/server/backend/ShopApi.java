/*
 * Part of the backend stand-in (see Backend): the endpoints of the shop, orders and pay.
 */
package backend;

public class ShopApi {

    private final Backend b;

    ShopApi(Backend b) {
        this.b = b;
    }
}
