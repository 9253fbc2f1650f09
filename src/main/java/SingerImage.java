/** An image of a singer offered by the service. */
final class SingerImage {

    String url;
}
