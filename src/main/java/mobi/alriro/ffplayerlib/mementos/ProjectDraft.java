/*
 * Keeps a linear undo/redo history of ProjectMemento objects as Java-serialized files in one draft
 * folder, each named by its step number in four digits (step 1 is "0001"). draftCount is the
 * number of stored steps and nowDraftIndex is the current one. Pushing deletes any redo steps
 * above the current one and writes the next file. Undo and redo move the index and read that step,
 * caching it in nowProjectMemento, which getTime, checkDamage and getSaveVideoPath read. New
 * drafts are named by the current time in milliseconds; opened drafts take their name from the
 * last path segment and count the entries already in the folder.
 */
package mobi.alriro.ffplayerlib.mementos;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.DecimalFormat;

/**
 * 草稿箱工作
 */

public class ProjectDraft {
    /**
     * 获取一个新的草稿箱管理
     *
     * @return
     */
    public static ProjectDraft CreateNewDraft() {
        return new ProjectDraft();

    }

    /**
     * 获取一个原有的草稿箱
     *
     * @param draftPath
     * @return
     */
    public static ProjectDraft OpenDraft(String draftPath) {
        return new ProjectDraft(draftPath);

    }

    private ProjectDraft() {
        createProjectDraftPath();
        format = new DecimalFormat("0000");
    }
    DecimalFormat format;
    /**
     * draftPath is assigned before the check, and a null or empty path raises
     * NullPointerException.
     */
    private ProjectDraft(String draftPath) {
        this.draftPath = draftPath;
        if (draftPath == null || "".equals(draftPath)) {
            throw new NullPointerException(" draftPath is null ");
        }
        // The name is the text after the last '/', so "/a/b/123" gives "123".
        this.draftName = draftPath.substring(this.draftPath.lastIndexOf("/") + 1, draftPath.length());
        format = new DecimalFormat("0000");
        File PctPath = new File(this.draftPath);
        if (!PctPath.exists()) {
            PctPath.mkdirs();
        }
        // draftCount becomes the number of entries in the folder, and the current step starts at
        // the last one.
        File[] files = PctPath.listFiles();

        if (files != null) {
            draftCount = files.length;
        }
        nowDraftIndex = draftCount;
    }


    /**
     * 时间是草稿的名字
     */
    private void createProjectDraftPath() {
        // The millisecond time is used as the name, which ProjectDraftManager parses back into a
        // long to sort drafts.
        draftName = "" + System.currentTimeMillis();
        // Asks the manager for the root folder, so creating a draft also creates the manager
        // singleton if it does not exist yet.
        draftPath = ProjectDraftManager.getInstance().getDraftFolder() + "/" + draftName;
        File PctPath = new File(draftPath);
        if (!PctPath.exists()) {
            PctPath.mkdirs();
        }
        File[] files = PctPath.listFiles();
        if (files != null) {
            draftCount = files.length;
        }
        nowDraftIndex = draftCount;
    }

    /**
     * 工程的总长
     *
     * @return
     */
    public long getTime() {
        // Returns 0 when no step can be loaded, for example for a new draft whose index is 0.
        ProjectMemento projectMemento = getNowMemento();
        if (projectMemento != null) {
            return projectMemento.getDuration();
        }
        return 0;
    }

    /**
     * Reports damage when the current step cannot be loaded, which includes an empty draft at
     * index 0 and a file that fails to deserialize.
     */
    public boolean checkDamage() {
        ProjectMemento projectMemento = getNowMemento();
        if (projectMemento == null) {
            return true;
        }
        return false;
    }

    public String getSaveVideoPath() {
        ProjectMemento projectMemento = getNowMemento();
        if (projectMemento != null) {
            return projectMemento.getSaveVideoPath();
        }
        return null;
    }

    /**
     * 换掉最新的操作
     *
     * @param projectMemento
     */
    public void replaceLatestMemento(ProjectMemento projectMemento) {
        // Steps back one, then pushes, so the push truncates the old latest step and writes the
        // new one in its place. Example: count 3 and index 3 give index 2; the push deletes 0003,
        // sets count to 2 then 3, and writes a new 0003. At index 0 it acts as a plain push.
        if (nowDraftIndex > 0) {
            nowDraftIndex--;
        }
        pushMemento(projectMemento);
    }

    /**
     * 向草稿箱中添加一步操作
     *
     * @param projectMemento
     */
    public void pushMemento(ProjectMemento projectMemento) {
        // Drops the redo tail. Example: count 5 and index 2 delete 0003 to 0005 and set the count
        // to 2; the new step is then written as 0003 and the index becomes 3.
        if (nowDraftIndex < draftCount) {
            for (int i = nowDraftIndex + 1; i <= draftCount; i++) {
                File temp = new File(draftPath + "/" + format.format(i));
                if (temp.exists()) {
                    temp.delete();
                }
            }
            draftCount = nowDraftIndex;
        }
        draftCount++;
        ObjectOutputStream oos = null;
        try {
            oos = new ObjectOutputStream(new FileOutputStream(draftPath + "/" + format.format(draftCount)));
            oos.writeObject(projectMemento);
            oos.flush();
            // The index and the cached memento advance only after a successful write.
            nowDraftIndex++;
            nowProjectMemento = projectMemento;
        } catch (IOException e) {
            // Undoes the count increment on failure; the index and cache are unchanged, but
            // truncated redo files stay deleted.
            draftCount--;
            e.printStackTrace();
        } finally {
            if (oos != null) {
                try {
                    oos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 后退到一步操作
     *
     * @return
     */
    public ProjectMemento undoMemento() {
        // Stops at step 1, so undo never goes below the first step; it returns null and leaves the
        // index unchanged.
        if (nowDraftIndex > 1) {
            nowDraftIndex--;
            return findMementoByIndex(nowDraftIndex);
        }
        return null;
    }


    /**
     * 向前操作一步
     *
     * @return
     */
    public ProjectMemento reUndoMemento() {
        // Returns null at the newest step, leaving the index unchanged.
        if (nowDraftIndex < getDraftCount()) {
            nowDraftIndex++;
            return findMementoByIndex(nowDraftIndex);
        }
        return null;
    }

    private ProjectMemento nowProjectMemento;

    /**
     * 找到当前正在用的这一步数据
     *
     * @return
     */
    public ProjectMemento getNowMemento() {
        if (nowProjectMemento == null) {
            // Called only for its side effect: findMementoByIndex fills the cache on success. If
            // the index is 0 or the read fails, the cache stays null.
            findMementoByIndex(nowDraftIndex);
        }
        return nowProjectMemento;
    }


    /**
     * 删除整个草稿箱
     */
    public void delProjectDraft() {
        delFolder(draftPath);

    }

    /**
     * Empties the folder recursively, then deletes the folder itself; exceptions are printed, not
     * thrown.
     */
    private void delFolder(String folderPath) {
        try {
            delAllFile(folderPath);
            String filePath = folderPath;
            filePath = filePath.toString();
            File myFilePath = new File(filePath);
            myFilePath.delete();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //删除指定文件夹下所有文件
//param path 文件夹完整绝对路径
    private boolean delAllFile(String path) {
        // Returns true only if at least one subdirectory was found. Plain files are deleted either
        // way.
        boolean flag = false;
        File file = new File(path);
        if (!file.exists()) {
            return flag;
        }
        if (!file.isDirectory()) {
            return flag;
        }
        String[] tempList = file.list();
        File temp = null;
        for (int i = 0; i < tempList.length; i++) {
            if (path.endsWith(File.separator)) {
                temp = new File(path + tempList[i]);
            } else {
                temp = new File(path + File.separator + tempList[i]);
            }
            if (temp.isFile()) {
                temp.delete();
            }
            if (temp.isDirectory()) {
                // Empties the subfolder, then removes it through delFolder, which repeats the
                // emptying before deleting the folder.
                delAllFile(path + "/" + tempList[i]);//先删除文件夹里面的文件
                delFolder(path + "/" + tempList[i]);//再删除空文件夹
                flag = true;
            }
        }
        return flag;
    }


    /**
     * On success this also replaces the cached nowProjectMemento, so the cache follows the last
     * step read. Indexes of 0 or below, I/O errors and class errors return null and leave the
     * cache as it was.
     */
    public ProjectMemento findMementoByIndex(int index) {
        ProjectMemento projectMemento = null;
        if (index > 0) {
            ObjectInputStream ois = null;
            try {
                ois = new ObjectInputStream(new FileInputStream(draftPath + "/" + format.format(index)));
                Object object = ois.readObject();
                if (object instanceof ProjectMemento) {
                    nowProjectMemento = (ProjectMemento) object;
                    projectMemento = nowProjectMemento;
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } finally {
                if (ois != null) {
                    try {
                        ois.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

        }
        return projectMemento;
    }

    private int draftCount;

    public int getDraftCount() {
        return draftCount;
    }


    private String draftPath;
    private String draftName;
    /**
     * One-based index of the step in use; 0 means no step has been written yet.
     */
    private int nowDraftIndex;

    public int getNowDraftIndex() {
        return nowDraftIndex;
    }

    public String getDraftName() {
        return draftName;
    }


    private boolean isNoResource;


}
