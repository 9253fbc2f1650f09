/**
 * Builds a new TrackInfo from the submit form's track path and typed song and singer names, then
 * resets the submit service and submits it with the track's duration, the account id and the value
 * 3.
 */
final class SongSubmitTask implements Runnable {
	private final SubmitForm panel;

	SongSubmitTask(SubmitForm panel) {
		this.panel = panel;
	}

	public final void run() {
		PlatformInfo.submitService.reset();
		TrackInfo songData = new TrackInfo(this.panel.track.path);
		songData.songName = this.panel.songNameField.getString();
		songData.singerName = this.panel.singerNameField.getString();

		PlatformInfo.submitService.submit(songData, this.panel.track.duration, PlatformInfo.accountId, 3);
	}
}
