/*
 * Part of the backend stand-in (see Backend): the endpoints of the video feed, search and record/upload.
 */
package backend;

public class VideoApi {

    private final Backend b;

    VideoApi(Backend b) {
        this.b = b;
    }
}
