/*
 * Fetches singer information for one track on the screen's worker thread, picks one of the
 * returned singer images at random, and shows it. The run asks the screen for info, applies the
 * returned settings and any notice, and for status 0 records the singer on the track and in the
 * playlist's artist groups. It then looks for a stored image under the storage root by each known
 * extension, and otherwise downloads, decodes, shows and saves the image. Progress, flags and
 * messages pass through static PlatformInfo fields, and several stages recheck that the current
 * thread is still the screen's worker, so a replaced task stops early.
 */
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Image;

final class ArtistImageTask implements Runnable {
	private final TrackInfo song;
	private final Playlist playlist;
	/**
	 * When true, the search of the local singer folder is skipped and the image goes straight to
	 * download.
	 */
	private final boolean fromCache;
	/**
	 * Its worker field decides whether this task may keep running; the image, path, timer and
	 * downloader on it are written by this task.
	 */
	final SingerScreen screen;

	ArtistImageTask(SingerScreen screen,final TrackInfo song,final Playlist playlist,final boolean fromCache) {
		this.screen=screen;
		this.song = song;
		this.playlist = playlist;
		this.fromCache = fromCache;
	}

	public final void run() {     
		PlatformInfo.fetchMode = 1;
		PlatformInfo.fetching = true;
		Thread thread = Thread.currentThread();
		// Locking on the worker object serialises runs, and a task whose thread is no longer the
		// screen's worker leaves at once.
		synchronized (this.screen.worker) {
			if (thread != this.screen.worker) {
				return;
			}

			if (PlatformInfo.backgroundMode || PlatformInfo.fetchMode == 1) {
				TextUtil.showProgress(0);
			}

			// A null result is handled by the final else branch, which reports message 5 only when
			// the screen has a downloader.
			final SingerInfoResult result = this.screen.requestInfo(this.song);
			if (result != null) {

				SingerScreen.log("获取列表成功");
				SessionConfig.update(result.settings);

				// A notice is shown at most once, guarded by noticeShown: type 1 just shows screen
				// 17, type 2 also marks it mandatory, and a mandatory notice stops the task here
				// with fetching cleared, so nothing else is loaded.
				if (result.noticeText != null && !PlatformInfo.noticeShown){
					int noticeType = result.noticeType();

					if (noticeType == 1) {
						PlatformInfo.noticeText = result.noticeText;
						PlatformInfo.noticeShown = true;
						PlatformInfo.screenManager.showScreen(17);
					} else if (noticeType == 2) {
						PlatformInfo.mandatoryNotice = true;
						PlatformInfo.noticeText = result.noticeText;
						PlatformInfo.noticeShown = true;
						PlatformInfo.screenManager.showScreen(17);
					}

					if (PlatformInfo.mandatoryNotice){
						PlatformInfo.fetching = false;
						return;
					}
				}

				if (PlatformInfo.backgroundMode || PlatformInfo.fetchMode == 1) {
					TextUtil.showProgress(1);
				}


				// Status 0 carries images; status 1 reports a fixed message, other codes report
				// the server's own message text, and 100 does nothing.
				switch (result.status()) {
				case 0: {
					if (thread != this.screen.worker) {
						return;
					}

					int index = result.images.size();
					// The unsigned shift clears the sign bit so the remainder is never negative;
					// for example nextInt() of -2 becomes 2147483647, and with three images
					// 2147483647 % 3 picks index 1.
					index = ((this.screen.random.nextInt() >>> 1) % index);
					SingerImage entry = null;
					if (index >= 0 && index < result.images.size())
						entry = (SingerImage)result.images.elementAt(index);
				
					if (entry.url != null) {
						// The base name of the image URL becomes both the artist key and the local
						// file name, so the same singer maps to the same stored file.
						String singer = TextUtil.baseName(entry.url );
						System.out.println("歌手名："+result.singer);
						
						// 记录歌手名以及分组用的歌手键
						this.song.sortArtist = result.singer;
						this.song.artistKey = singer;

						// Marks the playlist as changed, since the track now carries new artist
						// fields.
						this.playlist.modified = true;

						// When artist grouping is active, the track joins the group named by its
						// artist key, or by its plain artist if the key is null; the group vector
						// is created on first use, and the contains check keeps a track from being
						// added twice.
						if (this.playlist.artistGroups != null) {
							//将当前歌曲加入到该歌手项。
							String artist = this.song.artistKey;
							if (artist == null) {
								artist = this.song.artist;
							}
							if (artist != null) {
								if (!this.playlist.artistGroups.containsKey(artist)) {
									this.playlist.artistGroups.put(artist, new Vector(5));
								}
								if (!((Vector)this.playlist.artistGroups.get(artist)).contains(this.song)) {
									((Vector)this.playlist.artistGroups.get(artist)).addElement(this.song);
								}
								// In view mode 1, if this is the current track, the view switches
								// to its group and the selected index is re-synced to the track's
								// position in the list.
								if(PlatformInfo.viewMode==1){
									if(this.playlist.current!=null&&this.playlist.current.equals(this.song)){
										this.playlist.selectGroup( artist, 1 );
										this.playlist.currentIndex = this.playlist.tracks.indexOf(this.song);
										PlatformInfo.selectedIndex = this.playlist.currentIndex;
										this.playlist.refresh();
									}
								}
								 this.playlist.updateView();
							}

						} else{
							 this.playlist.updateView();
						}

						// Each known extension is tried in order and the first existing file is
						// loaded, which ends the task; if no file exists, control falls through to
						// the download below.
						if (!this.fromCache) {
							for (int i = 0, len = PlatformInfo.imageExtensions.length; i < len; ++i) {
								 // rawFileNames decides whether the singer name is used as is or
								 // passed through toFileName; the save path after download uses
								 // the same rule, so saved files are found here later.
								 if ( PlatformInfo.rawFileNames ) {
									 this.screen.imagePath = new StringBuffer().append(PlatformInfo.storageRoot).append("KuGou/singerres/")
											 .append( singer ).append(PlatformInfo.imageExtensions[i]).toString();
								 }
								 else {
									 this.screen.imagePath = new StringBuffer().append( PlatformInfo.storageRoot ).append( "KuGou/singerres/" )
											 .append( TextUtil.toFileName( singer ) ).append( PlatformInfo.imageExtensions[i] ).toString();
								 }

								 if ( FileOpener.exists( this.screen.imagePath ) ) {
									 try {
										 // At memory level 2 the old image is dropped and the
										 // screen updated before decoding, so the old and new
										 // images are not held together; other levels update only
										 // after the new image is set.
										 if ( PlatformInfo.memoryLevel == 2 ) {

											 this.screen.image = null;
											 SingerScreen.update();
										 }

										 // JPEG files are read straight from the stream; any other
										 // extension is read whole into a buffer and passed
										 // through the screen's decoder first.
										 if ( PlatformInfo.imageExtensions[i].toLowerCase()
												 .equals( ".jpg" ) ) {

											 InputStream imageStream = FileOpener.open( this.screen.imagePath, null );
											 if ( imageStream == null ) {
												 Resources.setLoadFailed( true );
												 TextUtil.showMessage( PlatformInfo.messages[7], 50 );
												 PlatformInfo.fetching=false;
												 return;
											 }

											 try {
												 this.screen.image = Image.createImage( imageStream );
											 } finally {
												 imageStream.close();
											 }
										 } 
										  else {
											  // The one-slot array lets FileOpener hand back the
											  // file length along with the stream, and that length
											  // sizes the read buffer.
											  int[] length = new int[1];
											  InputStream fis = FileOpener.open( this.screen.imagePath, length);
											  if ( fis == null ) {
												  Resources.setLoadFailed( true );
												  TextUtil.showMessage( PlatformInfo.messages[7], 50 );
												  PlatformInfo.fetching=false;
												  return;
											  }
											  byte[] data = new byte[length[0]];
											  new DataInputStream( fis ).readFully( data );
											  fis.close();
											  data = this.screen.decoder.decode( data );
											  this.screen.image = Image.createImage( data, 0, data.length );

										  }

									  if ( PlatformInfo.memoryLevel != 2 ) {
										  SingerScreen.update();
									  }
									  // A hit in the local folder counts as already saved, so
									  // imageSaved is set as well as imageLoaded.
									  this.screen.hasImage = true;
									  PlatformInfo.imageSaved = true;
									  PlatformInfo.imageLoaded = true;
									  this.screen.currentSinger = singer;
									  PlatformInfo.imageChanged=true;
									  PlatformInfo.needsRepaint=true;
									  PlatformInfo.fetching=false;
									  return;
								  }
								  catch (Exception e) {
									  Resources.setLoadFailed( true );
									  TextUtil.showMessage( PlatformInfo.messages[7], 50 );
									  PlatformInfo.fetching=false;
									  return;
								  }
								  catch (OutOfMemoryError e) {
									  Resources.setLoadFailed( true );
									  TextUtil.showMessage( PlatformInfo.messages[7], 50 );
									  PlatformInfo.fetching=false;
									  return;
								  }
							  }
						}
					}
					if (thread != this.screen.worker) {
						return;
					}

					if (PlatformInfo.backgroundMode || PlatformInfo.fetchMode == 1) {
						TextUtil.showProgress( 2 );
					}
				
					try {

						// Only the file name is URL-encoded, so the folder part and extension stay
						// as they are; for example a URL ending in /p/ab c.jpg splits into base
						// .../p/, name ab c and extension .jpg.
						String basePath = entry.url.substring(0, entry.url.lastIndexOf('/') + 1);
						String fileName = entry.url.substring(entry.url.lastIndexOf('/') + 1, entry.url.lastIndexOf('.'));
						String extension = entry.url.substring(entry.url.lastIndexOf('.'));
						entry.url = basePath + UrlEncoder.encode( fileName, "UTF-8" ) + extension;

						SingerScreen.log("联网下载:"+entry.url);

						// A 30-second timeout task is scheduled on a new timer held by the screen
						// before the blocking download starts.
						DownloadTimeout timeout = new DownloadTimeout(this);
						this.screen.timer = new Timer();
						this.screen.timer.schedule(timeout, 30000L);
						
						if (thread != this.screen.worker) {
							return;
						}

						if (PlatformInfo.memoryLevel == 2) {
							this.screen.image = null;
							SingerScreen.update();
						}

						// The worker is checked again after this call, because the screen may have
						// started another task while the download ran.
						this.screen.downloader.download(entry.url,PlatformInfo.networkSetting);
						

						if (thread != this.screen.worker) {
							return;
						}

						HttpLoader loader=this.screen.downloader;
						// On failure, message 8 is either stored as the status line in background
						// mode or shown, and the break leaves the switch so the final repaint and
						// fetching flags are still set.
						if (!loader.succeeded) {
							if (PlatformInfo.backgroundMode) {
								PlatformInfo.statusMessage=PlatformInfo.messages[8];
								break;
							} else {
								TextUtil.showMessage(PlatformInfo.messages[8], 50 );
								break;
							}
						}

						// The downloaded bytes are kept as they are for saving, while only the
						// decoded copy is turned into an image.
						byte[] imageBytes = loader.data;

						loader.close();
						byte[] decoded = this.screen.decoder.decode( imageBytes );
						this.screen.image = Image.createImage(decoded, 0, decoded.length);

						if (PlatformInfo.memoryLevel != 2) {
							SingerScreen.update();
						}

						PlatformInfo.imageLoaded = true;
						this.screen.currentSinger = singer;
						PlatformInfo.imageChanged=true;

						if (thread != this.screen.worker) {
							return;
						}

						// The save path uses the same folder and naming rule as the local lookup,
						// but takes its extension from the download URL.
						if (PlatformInfo.rawFileNames ) {
							this.screen.imagePath = new StringBuffer().append( PlatformInfo.storageRoot ).append( "KuGou/singerres/" ).append( singer ).append( extension ).toString();
						} else {
							this.screen.imagePath = new StringBuffer().append( PlatformInfo.storageRoot ).append( "KuGou/singerres/" ).append( TextUtil.toFileName(singer) ).append( extension ).toString();
						}

						FileOpener.save( this.screen.imagePath, imageBytes );
						this.screen.hasImage = true;
						PlatformInfo.imageSaved = true;


					} catch (NullPointerException e) {
						Resources.setLoadFailed( true );
						TextUtil.showMessage( PlatformInfo.messages[7], 50 );
						PlatformInfo.needsRepaint=true;
						PlatformInfo.fetching=false;
						return;
					} catch (OutOfMemoryError e) {
						Resources.setLoadFailed( true );
						TextUtil.showMessage( PlatformInfo.messages[7], 50 );
						PlatformInfo.needsRepaint=true;
						PlatformInfo.fetching=false;
						return;
					} catch (Exception e) {
						Resources.setLoadFailed( true );
						TextUtil.showMessage( PlatformInfo.messages[7], 50 );
						PlatformInfo.needsRepaint=true;
						PlatformInfo.fetching=false;
						return;
					}                    
					}

					break;
				}
				case 1:
					if (PlatformInfo.backgroundMode) {
						PlatformInfo.statusMessage=PlatformInfo.messages[23];
						break;
					} 
					TextUtil.showMessage(PlatformInfo.messages[23], 50 );

					break;
				case 100:
					break;
				default:
					if (PlatformInfo.backgroundMode) {
						PlatformInfo.statusMessage=result.message;
						break;
					} 
					TextUtil.showMessage(result.message, 50 );

					break;
				}          
			} else {
				if (this.screen.downloader != null) {
					if (PlatformInfo.backgroundMode) {
						PlatformInfo.statusMessage=PlatformInfo.messages[5];
					} else {
						TextUtil.showMessage(PlatformInfo.messages[5], 50 );
					}
				}
			}
		}
		// Reached after every switch case and after the no-result branch: a repaint is requested
		// and fetching is marked as done.
		PlatformInfo.needsRepaint=true;
		PlatformInfo.fetching=false;
	}
}
