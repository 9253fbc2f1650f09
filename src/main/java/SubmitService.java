import java.io.InputStream;

/** Sends a song's name, singer, file and duration to the service. */
final class SubmitService {

    /** The outcome shown for the last submit, or null */
    String result;

    final void reset() {
        result = null;
    }

    /** Sends the song's songName and singerName; duration in microseconds. */
    final void submit(TrackInfo song, long duration, String account, int type) {
        HttpRequester requester = new HttpRequester();
        result = "提交失败";
        try {
            InputStream in = requester.open(PlatformInfo.serverUrl + "submit?title=" + UrlEncoder.encode(song.songName, "UTF-8")
                    + "&artist=" + UrlEncoder.encode(song.singerName, "UTF-8")
                    + "&file=" + UrlEncoder.encode(song.fileName + "." + song.extension, "UTF-8")
                    + "&duration=" + Math.max(duration, 0) / 1000000 + "&account=" + UrlEncoder.encode(account, "UTF-8")
                    + "&type=" + type, PlatformInfo.networkSetting);
            if (in != null) {
                in.close();
                result = "提交成功";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        requester.close();
        TextUtil.showMessage(result, 20);
    }
}
