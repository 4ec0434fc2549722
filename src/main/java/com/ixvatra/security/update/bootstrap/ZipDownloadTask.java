/*
 * Downloads a zip archive through a delegate task and extracts it. download forwards to the
 * delegate with this task as listener, so every delegate event passes through onStatus. Start and
 * progress are relayed, and a failed finish deletes the archive. A successful finish unzips into
 * savePath + ".unzip" before the final STATE_DONE reaches the caller's listener. The expected MD5
 * given to the constructor picks which delegate checks the archive.
 */
package com.ixvatra.security.update.bootstrap;

import com.ixvatra.security.update.FileReplacer;
import com.ixvatra.security.update.request.zip.AutoUpLogger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipDownloadTask extends DownloadTask implements DownloadStatusListener {
	
	private String expectedMd5 = null;
	/**
	 * Chosen once in the constructor and reused for every download call on this task.
	 */
	protected DownloadTask delegate = null;
	
	public ZipDownloadTask(String md5) {
		this.expectedMd5 = md5;
		// Example: "" or null gives an HttpDownloadTask with no check, while "abc" gives an
		// Md5HttpDownloadTask that later receives "abc" as the expected digest.
		if(this.expectedMd5 !=null && this.expectedMd5.length()!=0 ){ 
			this.delegate= new Md5HttpDownloadTask();			
		}else{
			this.expectedMd5 = null;
			delegate= new HttpDownloadTask();
		}
	}

	@Override
	public void download(String url, String savePath,
			DownloadStatusListener listener,Object arg) {
		this.url = url;
		this.savePath = savePath;
		this.listener = listener;
		// The delegate owns the connection and the file; this task only sees its events.
		delegate.download(url,savePath,this,expectedMd5);	
	}
	
	//接收delegate的下载状态并转发给listener，下载成功时先解压
	@Override
	public void onStatus(int state, int downloadResult, int downloadedBytes,
			Object arg) {
		if (state == STATE_START) {
            this.listener.onStatus(state, downloadResult, downloadedBytes, arg);
        }
        else if (state == STATE_PROGRESS) {
            this.downloadedBytes = downloadedBytes;
            this.listener.onStatus(state, downloadResult, downloadedBytes, arg);
        }
        else if (state == STATE_DONE) {//完成了下载下载下来的只能是zip包，需要解压出来       	   	
            if(downloadResult != DownloadTask.CODE_OK){
            	// Removes the partial or unverified archive before the caller hears of the
            	// failure; an MD5 mismatch also lands here.
            	deleteSavedFile();
            	this.listener.onStatus(state, downloadResult, downloadedBytes, arg);
            }else{ 
            	this.downloadedBytes = downloadedBytes;
            	//下载文件的全路径，srcpath
            	String srcpath  = delegate.getSavePath();
            	//解压文件的全路径 despath
            	String despath = srcpath+".unzip";
            AutoUpLogger.getInstance().trace("srcpath="+srcpath+ " despath = "+despath);

				boolean unzipCode = unzip(srcpath,despath );
				if(unzipCode!=true){
					// Any extraction failure, not only an empty archive, is reported as
					// ERR_EMPTY_ZIP.
					downloadResult = DownloadTask.ERR_EMPTY_ZIP;
				}	
				//ZipDownloadTask 解压完毕
				this.listener.onStatus(state, downloadResult, downloadedBytes, arg);
            }
        }
		
	}
	private void deleteSavedFile(){
		// Same path the delegate wrote, since download passes savePath through unchanged.
		String path = this.savePath;
		AutoUpLogger.getInstance().trace(" remove the logs " + path);
		File file = new File(path);
		if(file != null&& file.exists()){
			file.delete();
		}
	}
	/**
	 * Extracts every entry under despath, keeping entry names as relative paths, then passes
	 * despath and the archive path to FileReplacer.replace. Returns false on any IOException and
	 * true otherwise.
	 */
	public boolean unzip( String path,String despath){

        File file          = new File ( path ) ;                        
        File fileDirectory = new File ( despath ) ;                                
        // mkdir's result is ignored, so an existing directory is reused and extracted files
        // overwrite any with the same name.
        fileDirectory.mkdir( ) ; // 创建与zip包同名目录

        ZipFile zipFile = null;
        try{
    		boolean thisIsFirstEntry = true;                                
                          
            zipFile = new ZipFile( file ,ZipFile.OPEN_READ  ) ; 
            Enumeration<?> enums = zipFile.entries( ) ; 
            String firstEntryPath = despath; 
            // The canonical form resolves ".." and links, so the prefix test below compares real
            // locations.
            String directoryPath = fileDirectory.getCanonicalPath( ) ; 
            while( enums.hasMoreElements( ) ) {             
                ZipEntry entry = ( ZipEntry ) enums.nextElement( ) ;        
                    
                 String fileName    = entry.getName( ) ; 
                 //拿到第一个zip包中的文件夹名
                 if(thisIsFirstEntry == true && fileName.contains(File.separator)){                            
                        AutoUpLogger.getInstance().trace("currently have seperator");
                        String dirNameString = fileName.substring(0,fileName.indexOf(File.separator));
                        firstEntryPath = firstEntryPath+File.separator+dirNameString;
                       thisIsFirstEntry = false;           
                   }
                AutoUpLogger.getInstance().trace("currentEntry is " + fileName);
                File theFile = new File( fileDirectory , fileName ) ; 
                String entryPath = theFile.getCanonicalPath( ) ; 
                // An entry such as "../x" resolves outside despath, so the archive is closed and
                // the IOException makes the method return false before FileReplacer.replace;
                // entries extracted earlier stay on disk. An entry such as "a/b" passes.
                if( !entryPath.equals( directoryPath )
                        && !entryPath.startsWith( directoryPath + File.separator ) ) { 
                    zipFile.close( ) ; 
                    throw new IOException( "Zip entry outside target directory: " + fileName ) ; 
                } 
                // Parents are created here, so a file entry works even when the archive has no
                // directory entry for it.
                File dir     = theFile.getParentFile( ) ; 
                if( !dir.exists( ) ) { 
                    dir.mkdirs( ) ; 
                } 
                
                // A directory entry gets no directory of its own here; that directory appears once
                // a file inside it is extracted.
                if( !entry.isDirectory( ) ) {             
                    BufferedInputStream bis = new BufferedInputStream ( zipFile.getInputStream( entry ) ) ; 
                    
                    int    count;                                
                    byte[] data = new byte[ 2048 ] ;                             
                                                                
                    FileOutputStream    fos = new FileOutputStream ( theFile ) ; 
                    BufferedOutputStream bos = new BufferedOutputStream ( fos , 2048 ) ; 
                    try {
                    while( ( count = bis.read( data , 0 , 2048 ) ) != -1 ) { 
                        bos.write ( data , 0 , count ) ; 
                    } 
                    
                    bos.flush ( ) ; 
                    } finally {
                    bos.close ( ) ; 
                    bis.close ( ) ; 
                    }
                }
            }                      
            // Reached only when every entry was extracted; the archive is closed before despath
            // and the archive path go to FileReplacer.replace.
            zipFile.close();
            //然后替换释放文件
    		FileReplacer.replace(despath,path );      
            
        } catch( IOException errMessage ) {
            errMessage.printStackTrace( ) ; 
            return false ;
        } finally {
            try { if( zipFile != null ) zipFile.close( ) ; } catch( IOException e ) { }
        }
        return true;
 }
}
