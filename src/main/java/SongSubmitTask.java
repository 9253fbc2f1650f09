final class SongSubmitTask implements Runnable {
	private final SubmitForm panel;

	SongSubmitTask(SubmitForm panel) {
		this.panel = panel;
	}

	public final void run() {
		PlatformInfo.submitService.reset();
		TrackInfo songData = new TrackInfo(this.panel.track.path);
		songData.extraText = this.panel.extraField.getString();
		songData.extraText2 = this.panel.extraField2.getString();

		PlatformInfo.submitService.submit(songData, this.panel.track.lastPlayed, PlatformInfo.accountId, 3);
	}
}
