/*
 * Singleton that owns the draft root folder, <external storage>/<PlayerSettings.appName>/.drafts,
 * which it creates on first use, and an in-memory list of drafts. searchNativeDrafts rebuilds that
 * list by opening each entry in the folder as a ProjectDraft. It deletes any draft whose current
 * step cannot be loaded and sorts the rest newest first by numeric name. getCount and getDraft
 * read the list built by the last search.
 */
package mobi.alriro.ffplayerlib.mementos;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import mobi.alriro.ffplayerlib.player.PlayerSettings;

/**
 * 工程管理器
 */

public class ProjectDraftManager {
    private static ProjectDraftManager draftManager;



    public static ProjectDraftManager getInstance() {
        // The instance and its folders are created on the first call.
        if (draftManager == null) {
            draftManager = new ProjectDraftManager();
        }
        return draftManager;
    }

    private ProjectDraftManager() {
        iniFolder();
    }

    public int getCount() {
        return draftList.size();
    }

    public ProjectDraft getDraft(int i) {
        // An index past the end returns null; a negative index reaches List.get, which throws
        // IndexOutOfBoundsException.
        if (i < draftList.size()) {
            return draftList.get(i);
        }
        return null;
    }

    public String getDraftFolder() {
        return draftFolder;
    }

    private String draftFolder;

    public synchronized void searchNativeDrafts() {
        // A fresh list replaces the old one on each search, and the lock is taken on that new
        // list.
        draftList = new ArrayList<>();
        synchronized (draftList) {
            File file = new File(draftFolder);
            File[] files = file.listFiles();
            if (files != null) {
                for (File f : files) {
                    try {
                        ProjectDraft projectDraft = ProjectDraft.OpenDraft(f.getAbsolutePath());
                        // Drafts with no loadable current step are deleted from disk rather than
                        // listed.
                        if (projectDraft.checkDamage()) {
                            projectDraft.delProjectDraft();
                        } else {
                            draftList.add(projectDraft);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
            // Sorts in descending order: names "1700" and "1600" compare as -1, so "1700" comes
            // first. A name that is not a number makes the pair compare equal.
            Collections.sort(draftList, new Comparator<ProjectDraft>() {
                @Override
                public int compare(ProjectDraft o1, ProjectDraft o2) {
                    int i = 0;
                    try {
                        String name1 = o1.getDraftName();
                        String name2 = o2.getDraftName();
                        long time1 = Long.valueOf(name1);
                        long time2 = Long.valueOf(name2);
                        if (time1 > time2) {
                            i = -1;
                        } else if (time1 < time2) {
                            i = 1;
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    return i;
                }
            });
        }
    }

    private List<ProjectDraft> draftList = new ArrayList<>();

    /**
     * Removes the draft only from the in-memory list; this method does not touch files on disk.
     */
    public void delProjectDraft(ProjectDraft projectDraft) {
        try {
            draftList.remove(projectDraft);
        }catch (Exception e){
            e.printStackTrace();
        }


    }

    private void iniFolder() {
        File file = Environment.getExternalStorageDirectory();
        // If external storage gives no directory, the method returns early and draftFolder stays
        // null.
        if (file == null) {
            return;
        }
        String path = file.getAbsolutePath()+"/"+ PlayerSettings.appName;
        file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        // The folder name starts with a dot, so file browsers that hide dot-prefixed entries do
        // not show it.
        draftFolder = path+"/.drafts";
        file = new File(draftFolder);
        if (!file.exists()) {
            file.mkdirs();
        }
    }
}
