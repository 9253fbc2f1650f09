/*
 * Handles the submit and cancel commands of the playlist rename field. Submitting the unchanged
 * name just returns to the main canvas. A changed name must pass TextUtil.isValidName, be
 * non-empty and not match the base name of any existing playlist key. A valid name becomes a .m3u
 * path in the old playlist's folder and goes to a PlaylistRenameTask thread; a duplicate shows
 * screen 3, and an invalid name shows an error dialog.
 */
import java.util.Enumeration;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.TextField;

final class PlaylistRenameListener implements ItemCommandListener {
	
	// 实现对象监听器，主要用于处理列表重命名UI事件
	private final TextField nameField;
	/**
	 * The name the field started with; submitting it unchanged renames nothing.
	 */
	private final String oldName;
	/**
	 * The current playlist path; its parent folder receives the renamed file.
	 */
	final String folderPath;
	final PlaylistCanvas canvas;
	
	PlaylistRenameListener(final PlaylistCanvas canvas,final TextField nameField,final String oldName,final String folderPath){
		this.canvas = canvas;
		this.nameField = nameField;
		this.oldName = oldName;
		this.folderPath = folderPath;
	}
	
	public final void commandAction(final Command command, final Item item) {
		//按下提交按钮后，输入的列表名进行检查，并将列表重命名
		if(command.getLabel().equals(PlatformInfo.labels[17])){//提交			
			System.out.println("列表重命名！！");
			String name = this.nameField.getString();

			System.out.println(name);
			if(!oldName.equals(name)){
				//检查列表名是否合法
				boolean checkfolder=TextUtil.isValidName(name);

				//判断表单数据合法且不为空，继续重命名列表
				if(checkfolder&&name.length()>0){

					//如果列表已经存在，则提示用户不能使用该列表名
					boolean exists=false ;
					// Each key is reduced with baseName, so the typed name is compared with
					// playlist names rather than full paths.
					for(Enumeration e = this.canvas.playlist.playlists.keys(); e.hasMoreElements();) {
						String key = (String)e.nextElement();
						key=TextUtil.baseName( key );					
						if(key.equals(name)){
							exists=true;
							break;
						}
					}				
					KuGouPlayer.display.setCurrent(KuGouPlayer.mainCanvas);
					this.canvas.setFullScreenMode(true);
					
					if(!exists){
						final String path =TextUtil.parentPath(this.folderPath)+name+".m3u";

						//将重命名的过程放入到线程中
						PlatformInfo.loadingState = 3;
						// The canvas is repainted and flushed with serviceRepaints before the
						// thread starts, so loading state 3 is drawn before renaming begins.
						canvas.repaint();
						canvas.serviceRepaints();
						new Thread(new PlaylistRenameTask(this, name, path)).start();
					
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
			}else{
				KuGouPlayer.display.setCurrent(KuGouPlayer.mainCanvas);
				this.canvas.setFullScreenMode(true);
			}
		}else if(command.getLabel().equals(PlatformInfo.labels[53])){//取消按钮，返回上一级目录
			KuGouPlayer.display.setCurrent(KuGouPlayer.mainCanvas);
			this.canvas.setFullScreenMode(true);
		}
	}//end commandAction

}
