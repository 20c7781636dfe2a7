/*
 * Extracts a zip archive into a target folder. The constructor stores the archive, target path,
 * delete flag and callback; either unZip overload then runs upZipFile, which creates folders,
 * copies each file entry, optionally records entry names and deletes the archive. It reports the
 * outcome both through the callback and as UNZIP_STATUS_OK or UNZIP_STATUS_FAIL. isInsideDir
 * checks each file path against the target folder before anything is written.
 */
package com.alnora.hbbssz.downloadPack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

public class UnZipClass {

    /**
     * Copy buffer of 6 MB, allocated anew for every file entry.
     */
    private static final int BUFF_SIZE = 1024 * 1024 * 6; // 6M Byte

    private File zipFile;//所需解压的文件对象
    private String folderPath;//解压内容存放的路径
    private boolean isDelete;//是否要解压完成后删除ZIP文件
    /**
     * Return codes of unZip; a failure is also passed to the callback as false.
     */
    public static int UNZIP_STATUS_OK   =111;
    public static int UNZIP_STATUS_FAIL =222;

    private OnUnZipFinish onUnZipFinish;

    /**
     * 释放zip文件（先初始化参数后，再执行unZip方法）
     * @param zipFile
     * @param floderPath
     * @param isDelete 是否删除压缩文件
     * @param onUnZipFinish
     */
    public UnZipClass(File zipFile, String floderPath, boolean isDelete, OnUnZipFinish onUnZipFinish){
        this.zipFile = zipFile;
        this.folderPath = floderPath;
        this.isDelete = isDelete;
        this.onUnZipFinish = onUnZipFinish;
    }

    /**
     * 释放zip文件
     * @return
     */
    public int unZip(){
        return upZipFile(this.zipFile, this.folderPath, isDelete, null);
    }

    /**
     * 释放zip文件
     * @param fileList  释放出来的文件名
     * @return
     */
    public int unZip(List<String>fileList){
        return upZipFile(this.zipFile, this.folderPath, isDelete, fileList);
    }

    /**
     * 删除源文件
     */
    public void deleteFile(){
        if (zipFile!=null) {
            zipFile.delete();
        }
    }

    /**
     * 解压缩功能.
     * 将zipFile文件解压到folderPath目录下.
     * @param zipFile  zip源文件目录
     * @param folderPath file存放目录
     * @param isDelete 是否删除压缩文件
     * @param fileList 如果下载完后，需要获取文件列表
     * @return UnZipClass.UNZIP_STATUS_OK =111 / UnZipClass.UNZIP_STATUS_FAIL =222 
     */
    private int upZipFile(File zipFile, String folderPath, boolean isDelete, List<String>fileList) {

        //先将folderPath 建立目录
    	File desDir =new File(folderPath);
    	if (!desDir.exists())
    		desDir.mkdirs();

        // Stays OK unless a ZipException or IOException is caught; entries written before a
        // failure remain on disk.
        int status=UnZipClass.UNZIP_STATUS_OK;
        ZipFile zf ;
        try{
            zf = new ZipFile(zipFile);
            for(Enumeration<?> entries = zf.entries(); entries.hasMoreElements();){

                ZipEntry entry = ((ZipEntry)entries.nextElement());

                if (entry.isDirectory()){
                    String dirName = entry.getName();
                    // The name's bytes are taken as ISO-8859-1 and read back as GB2312, so the
                    // directory is created under the re-decoded name.
                    String localdirName=new String(dirName.getBytes("8859_1"), "GB2312");
                    File newDir = new File(folderPath + File.separator + localdirName);
                    newDir.mkdir();
                    continue;
                }

                String fileName=entry.getName();
                String fileFullName = folderPath + File.separator + fileName;

                // The whole target path is re-decoded the same way before the containment check,
                // so the check sees the exact name that will be written.
                fileFullName=new String(fileFullName.getBytes("8859_1"), "GB2312");
                File desFile = new File(fileFullName);
                // A path that resolves outside desDir, such as an entry named ../x, aborts the
                // whole extraction through the ZipException handler below.
                if (!isInsideDir(desDir, desFile)) {
                    throw new ZipException("Entry outside target folder: " + fileName);
                }

                InputStream in = zf.getInputStream(entry);

                //判断文件的上级文件夹是否存在，不存在则先建上级文件夹
                if (!desFile.exists() ){

                    File fileParentDir = desFile.getParentFile();
                    if(!fileParentDir.exists()){
                        fileParentDir.mkdirs();
                    }
                    desFile.createNewFile();
                }



                // FileOutputStream truncates an existing file, so extracting again overwrites
                // earlier content.
                OutputStream out = new FileOutputStream(desFile);
                byte buffer[] = new byte[BUFF_SIZE];
                int realLength = 0;
                // read returns -1 at the end of the entry, which ends the loop.
                while((realLength = in.read(buffer)) > 0){
                    out.write(buffer, 0, realLength);
                }
                if (fileList!=null) {
                    // Records the entry name as stored in the archive, not the re-decoded path.
                    fileList.add(fileName);
                }

                in.close();
                out.close();
            }

            // The archive is deleted only after every entry has been written, and before the
            // success callback runs.
            if (isDelete)
                zipFile.delete();

            if (onUnZipFinish!=null){
                onUnZipFinish.onUnZipFinish(true,this);
            }

        }catch(ZipException e){
            // Any failure, including a path outside the folder, keeps the archive, sends false to
            // the callback and returns UNZIP_STATUS_FAIL.
            e.printStackTrace();
            if (onUnZipFinish!=null){
                onUnZipFinish.onUnZipFinish(false,this);
            }
            status=UNZIP_STATUS_FAIL;
        }catch(IOException e){
            e.printStackTrace();
            if (onUnZipFinish!=null){
                onUnZipFinish.onUnZipFinish(false,this);
            }
            status=UNZIP_STATUS_FAIL;
        }
        return status;
    }

    /**
     * Compares canonical paths, so ".." segments and symbolic links are resolved first; the
     * trailing separator stops a sibling such as /data/out2 from matching base /data/out.
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }

    public interface OnUnZipFinish{
        /**
         * 当解压完成后
         * @param status 是否解压成功
         * @param unZipClass 解压对象，随时可以删除原文件，释放内存
          */
         void onUnZipFinish(boolean status,UnZipClass unZipClass);
    }
}
