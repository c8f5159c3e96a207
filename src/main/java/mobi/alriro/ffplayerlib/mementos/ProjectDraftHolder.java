/*
 * Holds one process-wide ProjectDraft and runs save, replace, undo and redo for it on a single
 * background thread, so draft file work runs one task at a time in submission order. Each task
 * reads the static draft when it runs, not when it is submitted. Listener callbacks and
 * restoreFromMemento run on that executor thread. Saving always calls the listener, even when
 * nothing was saved; undo and redo call it only when a step was actually restored.
 */
package mobi.alriro.ffplayerlib.mementos;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import mobi.alriro.ffplayerlib.core.VideoProject;

/**
 * 管理工程的跌代管理
 */

public class ProjectDraftHolder {
    private static ProjectDraft projectDraft;
    /**
     * A single worker thread keeps pushes, replacements, undos and redos from overlapping on the
     * draft's index and files.
     */
    private static final ExecutorService DRAFT_EXECUTOR = Executors.newSingleThreadExecutor();

    /**
     * 设置草稿箱
     *
     * @param projectDraft
     */
    public static void SetProjectDraft(ProjectDraft projectDraft) {
        ProjectDraftHolder.projectDraft = projectDraft;
    }

    /**
     * 获得草稿箱
     * @return
     */
    public static ProjectDraft GetProjectDraft() {
        return projectDraft;
    }

    public interface DraftOperateListener {
        /**
         * 当草稿箱操作完成
         */
        void draftOperateFinish();
    }


    /**
     * 把videoProject工程，记录到草稿箱中
     *
     * @param videoProject       工程
     * @param draftOperateListener 草稿箱操作完成监听
     */
    public static void SaveMementosToDraft(final VideoProject videoProject, final DraftOperateListener draftOperateListener) {
        // The listener fires even when the draft or project is null, so callers are always
        // notified.
        DRAFT_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                if (projectDraft != null && videoProject != null) {
                    ProjectMemento projectMemento = videoProject.buildProjectMemento();
                    projectDraft.pushMemento(projectMemento);
                }
                if (draftOperateListener != null) {
                    draftOperateListener.draftOperateFinish();
                }
            }
        });
    }

    /**
     * 用videoProject工程替换草稿箱中最新的一步
     *
     * @param videoProject       工程
     */
    public static void ReplaceLatestMemento(final VideoProject videoProject) {
        // Runs without a listener, so callers get no completion signal for a replacement.
        DRAFT_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                if (projectDraft != null ) {
                    ProjectMemento projectMemento = videoProject.buildProjectMemento();
                    projectDraft.replaceLatestMemento(projectMemento);
                }
            }
        });
    }

    /**
     * 从草稿箱后退一步，并恢复videoProject工程
     *
     * @param videoProject 原来的工程
     * @param draftOperateListener 草稿箱操作完成监听
     */
    public static void UndoOperation(final VideoProject videoProject, final DraftOperateListener draftOperateListener) {
        // The draft is checked at submission and again when the task runs, since SetProjectDraft
        // may change it in between.
        if (projectDraft != null) {
            DRAFT_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    if (projectDraft != null) {
                        ProjectMemento projectMemento = projectDraft.undoMemento();
                        if (projectMemento != null) {
                            // The project is restored on the executor thread, and the listener is
                            // called only after a restore.
                            videoProject.restoreFromMemento(projectMemento);
                            if (draftOperateListener != null) {
                                draftOperateListener.draftOperateFinish();
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * 从草稿箱前进一步，并恢复videoProject工程
     *
     * @param videoProject 原来的工程
     * @param draftOperateListener 草稿箱操作完成监听
     */
    public static void ReUndoOperation(final VideoProject videoProject, final DraftOperateListener draftOperateListener) {
        if (projectDraft != null) {
            DRAFT_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    if (projectDraft != null) {
                        ProjectMemento projectMemento = projectDraft.reUndoMemento();
                        if (projectMemento != null) {
                            videoProject.restoreFromMemento(projectMemento);
                            if (draftOperateListener != null) {
                                draftOperateListener.draftOperateFinish();
                            }
                        }
                    }
                }
            });
        }
    }

}
