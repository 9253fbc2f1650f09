/*
 * Handles the submit and cancel commands of the new-playlist text field. On submit, the name must
 * pass TextUtil.isValidName and be non-empty, and it is compared against the base names of the
 * existing playlist keys. The outcome is a registered .m3u path with a PlaylistCreateTask thread,
 * screen 3 for a duplicate, or an error dialog for an invalid name. Submit and cancel both return
 * the display to the main canvas in full-screen mode.
 */
import java.util.Enumeration;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.TextField;

//实现对象监听器，主要用于处理创建列表UI事件
final class PlaylistCreateListener implements ItemCommandListener{

	private final TextField nameField;
	final TrackInfo song;
	final PlaylistCanvas canvas;

	PlaylistCreateListener(final PlaylistCanvas canvas, final TextField nameField, final TrackInfo song) {
		this.canvas = canvas;
		this.nameField = nameField;
		this.song = song;
	}

	public final void commandAction(final Command command, final Item item) {
		//按下提交按钮后，输入的文件夹名进行检查，并将其创建于文件系统 
		if(command.getLabel().equals(PlatformInfo.labels[17])){//提交			
			String name = this.nameField.getString();
			
			System.out.println(name);
			
			//检查列表名是否合法
			boolean checkfolder=TextUtil.isValidName(name);
			
			//判断表单数据合法且不为空，继续创建列表
			if(checkfolder&&name.length()>0){
				
				//如果列表已经存在，则提示用户不能建立列表
				boolean exists=false ;
				// Each playlist key is reduced with baseName before it is compared with the typed
				// name, and a null base name is skipped.
				for(Enumeration e = this.canvas.playlist.playlists.keys(); e.hasMoreElements(); ) {
					String key = (String)e.nextElement();
					key=TextUtil.baseName( key );					
					System.out.println("key:"+key);
					if(key==null) continue;
					if(key.equals(name)){
						exists=true;
						break;
					}
				}
				KuGouPlayer.display.setCurrent(KuGouPlayer.mainCanvas);
				this.canvas.setFullScreenMode(true);
				
				if(!exists){
				
					final String path =new StringBuffer().append(PlatformInfo.storageRoot).append("KuGou/kugouplaylist/")
							.append(name).append(".m3u").toString();
					
					//将创建文件系统文件的过程放入到线程中
					this.canvas.playlist.addPlaylist( path );
					PlatformInfo.loadingState = 3;
					new Thread(new PlaylistCreateTask(this,path,name)).start();
				}
				else{//列表已存在
					PlatformInfo.screenManager.showScreen(3);
				}

			}//end if(checkfolder&&name.length()>0)
			else{//列表名不合法
				PlatformInfo.screenManager.showDialog(new MessageDialog(PlatformInfo.labels[54], name+"\n"+PlatformInfo.labels[55], PlatformInfo.labels[17], null, Resources.icons[0]));
				KuGouPlayer.display.setCurrent(KuGouPlayer.mainCanvas);
				this.canvas.setFullScreenMode(true);
			}
		}else if(command.getLabel().equals(PlatformInfo.labels[53])){//取消按钮，返回上一级目录
			KuGouPlayer.display.setCurrent(KuGouPlayer.mainCanvas);
			this.canvas.setFullScreenMode(true);
		}
	}//end commandAction
}
