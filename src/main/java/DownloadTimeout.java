import java.util.TimerTask;

/** Ends a singer image download that is still running. */
final class DownloadTimeout extends TimerTask {

    private final ArtistImageTask task;

    DownloadTimeout(ArtistImageTask task) {
        this.task = task;
    }

    public final void run() {
        Thread worker = task.screen.worker;
        if (worker != null && worker.isAlive()) {
            task.screen.downloader.close();
            task.screen.worker = null;
        }
    }
}
