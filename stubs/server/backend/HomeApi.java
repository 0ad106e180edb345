/*
 * Part of the backend stand-in (see Backend): the endpoints of the start, login, home map and main screen.
 */
package backend;

public class HomeApi {

    private final Backend b;

    HomeApi(Backend b) {
        this.b = b;
    }
}
